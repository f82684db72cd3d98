/*
 * Runs the entry flow from first launch. MainActivity hands over to the intro slides, which lead
 * to WelcomeActivity, where the login and registration pages sit in a ViewPager. Each test begins
 * with Host.freshServer, reaches the fields through page(), and acts with type, click, enter and
 * swipe. Server replies arrive on the main looper, so until() idles it until a condition holds.
 * Results are read back from the shared preferences, the local user table through Dao, toasts and
 * dialogs. The picture tests also drive ImageCropActivity directly and hand its result back to the
 * welcome screen.
 */
package com.norrera.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrera.knowledgebase.activity.IntroActivity;
import com.norrera.knowledgebase.activity.WelcomeActivity;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.User;
import com.norrera.knowledgebase.fragment.IntroSlide;
import com.norrera.knowledgebase.fragment.LoginFragment;
import com.norrera.knowledgebase.fragment.RegisterFragment;
import com.norrera.knowledgebase.imagecrop.ImageCropActivity;
import com.norrera.knowledgebase.tools.RoundedImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import dd.database.DatabaseManager;

/**
 * Intro, welcome, login and registration, run from the start as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Before
	public void setUp() throws Exception {
		Host.freshServer();
	}

	static SharedPreferences pref() {
		// This is the same preference file the app keeps its session in; the tests read email,
		// userId, type, classofservice and gcmId from it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (loopj answers and AsyncTasks arrive on it). */
	static void until(Callable<Boolean> done) throws Exception {
		// Waits up to ten seconds of wall-clock time, idling 50 ms each round. The final call
		// decides the outcome, so a condition that becomes true on the last round still passes.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Host.idle(50);
		}
		assertTrue("timed out", done.call());
	}

	static WelcomeActivity welcome() {
		// An empty intent is enough, because the pager and both pages are built when the activity
		// is created.
		return Host.launch(WelcomeActivity.class, new Intent());
	}

	/** The view of the welcome page the fragment type shows. */
	static View page(WelcomeActivity welcome, Class<? extends Fragment> type) {
		// Finds a page by fragment class among the activity's fragments, and the first instance
		// wins; a missing page fails the test instead of returning null.
		for (Fragment f : welcome.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	static CharSequence error(View page, int id) {
		return ((TextView) page.findViewById(id)).getError();
	}

	static void click(View page, int id) {
		// Asserting the return value fails the test when the view has no click listener.
		assertTrue(page.findViewById(id).performClick());
	}

	static void enter(View page, int id) {
		// Only a key-down Enter is dispatched to the field, which is how the tests submit from the
		// keyboard.
		page.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Waits for the app to open MainActivity and close the welcome screen. */
	static void assertInMain(WelcomeActivity welcome) throws Exception {
		// Success finishes the welcome screen, and the next started activity must then be
		// MainActivity.
		until(() -> welcome.isFinishing());
		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	static User user(String email) {
		User[] user = new User[1];
		// Looks the user up by email through Dao; the array carries the result out of the lambda.
		DatabaseManager.getInstance().executeQuery(db -> user[0] = new Dao(db, MainApplication.ctx).getSingleUserEmail(email));
		return user[0];
	}

	/** Swipes the pager from right to left or back; returns the page it lands on. */
	static int swipe(ViewPager pager, boolean toNext) {
		long t = SystemClock.uptimeMillis();
		// The drag runs along the middle height, from 90% to 10% of the width to go to the next
		// page, or the reverse to go back; on a 1000 px pager it moves from 900 to 100.
		float y = pager.getHeight() / 2f, from = pager.getWidth() * (toNext ? 0.9f : 0.1f), to = pager.getWidth() * (toNext ? 0.1f : 0.9f);
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Five moves, 10 ms apart, spread the drag evenly; the third move lies 3/5 of the way
		// along. The release comes at 60 ms.
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
		// The idle lets the pager's settling scroll finish, so getCurrentItem reports the page it
		// landed on.
		Host.idle(500);
		return pager.getCurrentItem();
	}

	@Test
	public void firstLaunchShowsTheSixSlidesAndSkipOrDoneOpenWelcome() throws Exception {
		Activity main = Host.launch(MainActivity.class, new Intent());
		// With no session stored, MainActivity finishes at once, and the intro is launched from
		// the intent it started.
		assertTrue(main.isFinishing());
		IntroActivity intro = (IntroActivity) Host.launch(Host.nextStarted());
		ViewPager slides = (ViewPager) intro.findViewById(R.id.view_pager);
		assertEquals(6, slides.getAdapter().getCount());
		assertTrue(intro.getSupportFragmentManager().getFragments().get(0) instanceof IntroSlide);
		intro.findViewById(R.id.skip).performClick();
		assertTrue(intro.isFinishing());
		assertEquals(WelcomeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		intro = Host.launch(IntroActivity.class, new Intent());
		slides = (ViewPager) intro.findViewById(R.id.view_pager);
		// The done button is checked on the last of the six slides, index 5.
		slides.setCurrentItem(5);
		Host.idle(300);
		assertEquals(View.VISIBLE, intro.findViewById(R.id.done).getVisibility());
		intro.findViewById(R.id.done).performClick();
		assertEquals(WelcomeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void welcomeShowsLoginAndRegisterPagesAndClosesOnceIn() {
		WelcomeActivity welcome = welcome();
		// Page 0 is login and page 1 is registration.
		assertEquals(0, WelcomeActivity.pager.getCurrentItem());
		assertTrue(page(welcome, LoginFragment.class).findViewById(R.id.btnLogin).isShown());
		assertEquals(1, swipe(WelcomeActivity.pager, true));
		assertTrue(page(welcome, RegisterFragment.class).findViewById(R.id.btnNext).isShown());
		WelcomeActivity.finishWelcome(true);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loginStoresTheUserAndPrefillsTheNextLoginFromIt() throws Exception {
		// A device account is added before launch so the login page can prefill its user name
		// field from it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("siti@example.com", "com.google"));
		WelcomeActivity welcome = welcome();
		View login = page(welcome, LoginFragment.class);
		assertEquals("siti@example.com", text(login, R.id.etUsername));
		type(login, R.id.etUsername, "ali");
		type(login, R.id.etPassword, "rahsia");
		click(login, R.id.btnLogin);
		assertInMain(welcome);
		// Login stores a push id and the session fields and saves the user locally. A later
		// welcome screen then prefills the stored email rather than the device account's name.
		assertTrue(pref().getString("gcmId", "").startsWith("APA91"));
		assertEquals("ali@example.com ali 1 normal user", pref().getString("email", "") + " " + pref().getString("username", "")
				+ " " + pref().getString("userId", "") + " " + pref().getString("classofservice", "") + " " + pref().getString("type", ""));
		assertEquals("Ali Ahmad", user("ali@example.com").getName());
		assertEquals("ali@example.com", text(page(welcome(), LoginFragment.class), R.id.etUsername));
	}

	@Test
	public void loginShowsTheFieldErrorForNoUsernameAndTheServerErrorForAWrongPassword() throws Exception {
		WelcomeActivity welcome = welcome();
		View login = page(welcome, LoginFragment.class);
		// A user name of a single space must produce the empty-field error.
		type(login, R.id.etUsername, " ");
		type(login, R.id.etPassword, "rahsia");
		click(login, R.id.btnLogin);
		until(() -> error(login, R.id.etUsername) != null);
		assertEquals("Sila masukkan KB ID anda", error(login, R.id.etUsername).toString());

		type(login, R.id.etUsername, "ali");
		type(login, R.id.etPassword, "salah");
		// The second attempt submits with Enter. A wrong password shows the server's toast, hides
		// the progress bar, keeps the welcome screen open and leaves no session type.
		enter(login, R.id.etPassword);
		until(() -> "Nama pengguna atau kata laluan salah".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
		assertFalse(welcome.isFinishing());
		assertEquals("", pref().getString("type", ""));
	}

	@Test
	public void forgotPasswordForAKnownEmailClosesWithTheServersMessage() throws Exception {
		View login = page(welcome(), LoginFragment.class);
		type(login, R.id.etUsername, "ali@example.com");
		Dialog dialog = forgotDialog(login);
		// The dialog's field is prefilled with what was typed as the user name.
		assertEquals("ali@example.com", ((EditText) dialog.findViewById(R.id.etName)).getText().toString());
		dialog.findViewById(R.id.txtOk).performClick();
		until(() -> !dialog.isShowing());
		assertEquals("Pautan menukar kata laluan telah dihantar ke ali@example.com", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordShowsTheErrorForAnUnknownEmailAndTheFieldErrorForNone() throws Exception {
		View login = page(welcome(), LoginFragment.class);
		type(login, R.id.etUsername, "tiada@example.com");
		Dialog dialog = forgotDialog(login);
		dialog.findViewById(R.id.txtOk).performClick();
		until(() -> "E-mel tidak berdaftar".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown email keeps the dialog open with its form visible, so the user can correct
		// the address.
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout1).getVisibility());

		EditText email = (EditText) dialog.findViewById(R.id.etName);
		email.setText("");
		dialog.findViewById(R.id.txtOk).performClick();
		// An empty email is rejected with a field error; the test reads it right after the click.
		assertEquals("Sila masukkan email anda", email.getError().toString());
	}

	@Test
	public void guestFromEitherPageOpensMainAsGuest() throws Exception {
		for (Class<? extends Fragment> page : new Class[] {LoginFragment.class, RegisterFragment.class}) {
			// Preferences are cleared before each page, so the guest values come only from this
			// tap.
			pref().edit().clear().commit();
			WelcomeActivity welcome = welcome();
			click(page(welcome, page), R.id.btnGuest);
			assertInMain(welcome);
			assertEquals("guest", pref().getString("type", ""));
			// A guest is stored with type "guest" and user id "0".
			assertEquals("0", pref().getString("userId", ""));
		}
	}

	@Test
	public void registrationInTwoStepsStoresTheNewUserAndOpensMain() throws Exception {
		WelcomeActivity welcome = welcome();
		View register = page(welcome, RegisterFragment.class);
		register(register, "siti@example.com");
		assertInMain(welcome);
		assertEquals("2", pref().getString("userId", ""));
		assertEquals("siti@example.com", pref().getString("email", ""));
		assertTrue(pref().getString("gcmId", "").startsWith("APA91"));
		assertEquals("Siti Aminah", user("siti@example.com").getName());
	}

	@Test
	public void registrationRejectsAnEmptyBadOrTakenEmailAndAnEmptyPassword() throws Exception {
		View register = page(welcome(), RegisterFragment.class);
		// The cases go in this order: empty email, malformed email, empty password, then an email
		// already taken. Only the taken email waits for the server, and the form stays on the
		// first step.
		type(register, R.id.etEmail, "");
		type(register, R.id.etPassword, "abcd");
		click(register, R.id.btnNext);
		assertEquals("Wajib diisi!", error(register, R.id.etEmail).toString());

		type(register, R.id.etEmail, "siti@example");
		click(register, R.id.btnNext);
		assertEquals("Sila periksa email anda", error(register, R.id.etEmail).toString());

		type(register, R.id.etPassword, "");
		enter(register, R.id.etPassword);
		assertEquals("Wajib diisi!", error(register, R.id.etPassword).toString());

		type(register, R.id.etEmail, "ali@example.com");
		type(register, R.id.etPassword, "abcd");
		click(register, R.id.btnNext);
		until(() -> register.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("E-mel ini telah didaftarkan", error(register, R.id.etEmail).toString());
		assertTrue(register.findViewById(R.id.layoutNo).isShown());
	}

	@Test
	public void nextAndProceedEnableAtTheirLengthsAndTakSetujuAndCancelStepBack() throws Exception {
		WelcomeActivity welcome = welcome();
		swipe(WelcomeActivity.pager, true);
		View register = page(welcome, RegisterFragment.class);
		Button next = (Button) register.findViewById(R.id.btnNext), proceed = (Button) register.findViewById(R.id.btnProceed);
		type(register, R.id.etEmail, "siti@example.com");
		// Next becomes enabled at four password characters: with three it stays off, with four it
		// turns on.
		type(register, R.id.etPassword, "abc");
		assertFalse(next.isEnabled());
		type(register, R.id.etPassword, "abcd");
		assertTrue(next.isEnabled());
		next.performClick();
		// settle runs inside the wait so the fade to the name step can finish on each round.
		until(() -> { settle(); return register.findViewById(R.id.layoutName).isShown(); });

		// While the name step is shown, a swipe back leaves the pager on page 1.
		assertEquals(1, swipe(WelcomeActivity.pager, false));
		// Proceed becomes enabled at two name characters: one keeps it off.
		type(register, R.id.etName, "S");
		assertFalse(proceed.isEnabled());
		type(register, R.id.etName, "Si");
		assertTrue(proceed.isEnabled());
		proceed.performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		// Declining the terms closes the dialog and keeps the name step.
		terms.findViewById(R.id.txtTakSetuju).performClick();
		assertFalse(terms.isShowing());
		assertTrue(register.findViewById(R.id.layoutName).isShown());

		// Cancel returns to the first step with Next disabled. Swiping back then reaches the login
		// page, and no session type is written.
		click(register, R.id.btnCancel);
		Host.idle(100);
		settle();
		assertTrue(register.findViewById(R.id.layoutNo).isShown());
		assertFalse(register.findViewById(R.id.layoutName).isShown());
		assertFalse(next.isEnabled());
		assertEquals(0, swipe(WelcomeActivity.pager, false));
		assertEquals("", pref().getString("type", ""));
	}

	@Test
	public void aPictureFromTheGalleryIsCroppedShownAndUploadedWithRegister() throws Exception {
		WelcomeActivity welcome = welcome();
		View register = page(welcome, RegisterFragment.class);
		Intent crop = choosePictureMode(welcome, 1);
		assertEquals("action-gallery", crop.getStringExtra("ACTION"));

		ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
		// The cropper asks the system picker for content; the test answers with a file URI
		// pointing to a PNG it wrote in the cache.
		Intent gallery = shadowOf(cropper).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = new File(cropper.getCacheDir(), "picked.png");
		writePicture(picked);
		shadowOf(cropper).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent result = shadowOf(cropper).getResultIntent();
		// The crop result carries the path of the saved image, and that file must not be empty.
		File saved = new File(result.getStringExtra("image-path"));
		assertTrue(saved.length() > 0);

		// Handing the crop result back to the welcome screen puts a bitmap into the profile view.
		// After registering, the user's stored image URL must serve as many bytes as the saved
		// file.
		shadowOf(welcome).receiveResult(crop, Activity.RESULT_OK, result);
		assertTrue(((RoundedImageView) register.findViewById(R.id.imageProfile)).getDrawable() instanceof BitmapDrawable);
		register(register, "siti@example.com");
		until(() -> welcome.isFinishing());
		String image = user("siti@example.com").getImage();
		assertEquals(saved.length(), new URL(image).openConnection().getContentLengthLong());
	}

	@Test
	public void kameraHasTheCameraWriteIntoTheCacheAndCropsThatPicture() throws Exception {
		WelcomeActivity welcome = welcome();
		Intent crop = choosePictureMode(welcome, 0);
		assertEquals("action-camera", crop.getStringExtra("ACTION"));
		ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
		Intent camera = shadowOf(cropper).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write through the app's FileProvider to a camera path. The test
		// then puts a picture at the matching cache file, temp_photo.jpg.
		assertEquals("content://com.norrera.knowledgebase.fileprovider/camera/temp_photo.jpg",
				String.valueOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		writePicture(new File(cropper.getCacheDir(), "temp_photo.jpg"));
		// The camera result has no data, so the cropper must read the file it named.
		shadowOf(cropper).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		assertTrue(new File(shadowOf(cropper).getResultIntent().getStringExtra("image-path")).length() > 0);
	}

	/** Taps the profile picture and picks a mode (0 Kamera, 1 Galeri); returns the crop request. */
	static Intent choosePictureMode(WelcomeActivity welcome, int mode) {
		click(page(welcome, RegisterFragment.class), R.id.imageProfile);
		Host.idle(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, mode, mode);
		// Returns the intent started for a result, which the picture tests later answer with
		// receiveResult.
		return shadowOf(welcome).getNextStartedActivityForResult().intent;
	}

	static void writePicture(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 400 by 300 PNG is enough for the cropper to decode and save.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static String text(View page, int id) {
		// Unlike the TopicsTest helper, this one does not trim the text.
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Runs the fade animations of the registration steps to their end. */
	static void settle() {
		// Advances the looper clock by 600 ms without real waiting, so delayed posts and
		// animations due in that time run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
	}

	static Dialog forgotDialog(View login) {
		// The forgot-password link opens a dialog, and the latest dialog is taken to be that one.
		click(login, R.id.forgotTv);
		return ShadowDialog.getLatestDialog();
	}

	/** Both registration steps with a free e-mail, then Setuju on the terms. */
	static void register(View register, String email) throws Exception {
		type(register, R.id.etEmail, email);
		type(register, R.id.etPassword, "abcd");
		click(register, R.id.btnNext);
		until(() -> { settle(); return register.findViewById(R.id.layoutName).isShown(); });
		type(register, R.id.etName, "Siti Aminah");
		click(register, R.id.btnProceed);
		Dialog terms = ShadowDialog.getLatestDialog();
		// The terms dialog must load HTML containing the heading into its WebView; tapping Setuju
		// then completes the registration.
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadData().data.contains("Syarat Penggunaan"));
		terms.findViewById(R.id.txtSetuju).performClick();
	}
}
