/*
 * Builds a title-less dialog whose whole content is one ImageView, filled by the shared image
 * loader from the "url" argument.
 */
package com.norrera.knowledgebase.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Shows the image at argument "url" (an image tapped in a post). */
public class ImageDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requested here, before the dialog's window shows any content, so no title bar is drawn.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(getActivity());
		// Lets the view resize to the image's aspect ratio instead of keeping a fixed box.
		image.setAdjustViewBounds(true);
		ImageLoader.getInstance().displayImage(getArguments().getString("url"), image);
		return image;
	}
}
