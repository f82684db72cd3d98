/*
 * Gives subclass activities a helper that reads the current theme's action bar height.
 */
package com.norrera.knowledgebase.tools;

import android.content.res.TypedArray;
import android.support.v7.app.ActionBarActivity;

import com.norrera.knowledgebase.R;

public abstract class BaseActivity extends ActionBarActivity {

	/** The theme's actionBarSize in pixels. */
	protected int getActionBarSize() {
		TypedArray a = obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		// Falls back to 0 when the theme leaves actionBarSize unset; recycle then releases the
		// TypedArray.
		int size = a.getDimensionPixelSize(0, 0);
		a.recycle();
		return size;
	}
}
