/*
 * Displays a layout chosen by resource id: newInstance stores the id in the fragment arguments,
 * and onCreateView inflates it.
 */
package com.norrera.knowledgebase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One intro slide: shows the layout given to newInstance.
 */
public class IntroSlide extends Fragment {

	private static final String ARG_LAYOUT_RES_ID = "layoutResId";

	/**
	 * Arguments are restored by the framework when the fragment is recreated, so the slide keeps
	 * its layout.
	 */
	public static IntroSlide newInstance(int layoutResId) {
		IntroSlide slide = new IntroSlide();
		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
		slide.setArguments(args);
		return slide;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getArguments().getInt(ARG_LAYOUT_RES_ID), container, false);
	}
}
