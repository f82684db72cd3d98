/*
 * Drives the app under Robolectric the way the launcher would. It starts the package's launch
 * intent, lets the resulting activity run, follows each activity that one starts, and stops when
 * no intent is started or the intent names no component. The last activity reached is then
 * inspected: the texts of its shown TextViews are printed depth first, and its decor view is drawn
 * into a bitmap that is saved as a PNG.
 */
package com.norrera.knowledgebase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays Android's part and no more. Creates the application from the manifest,
 * launches the launcher activity and each activity the app starts, then prints the texts on the
 * screen and writes target/screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.freshServer();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// An intent without a component is implicit, such as a view or share action, so it cannot
		// be launched here; it ends the walk and is printed below instead.
		while (next != null && next.getComponent() != null) {
			System.out.println("start: " + next.getComponent().getClassName());
			screen = Host.launch(next);
			Host.idle(3000);
			next = Host.nextStarted();
		}
		if (next != null) {
			System.out.println("start: the app asks for " + next);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getName());
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps the alpha channel
		// in the PNG.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, because isShown is false for every descendant
		// of a view that is not visible.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
