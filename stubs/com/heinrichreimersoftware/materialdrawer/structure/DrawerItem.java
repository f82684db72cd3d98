// Stand-in for MaterialDrawer (com.heinrichreimersoftware.materialdrawer), which no registry here
// serves: one drawer entry, an image and a primary text.
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

public class DrawerItem {

	private Drawable mImage;
	private String mTextPrimary;

	public interface OnItemClickListener {
		void onClick(DrawerItem item, long id, int position);
	}

	public DrawerItem setImage(Drawable image) {
		mImage = image;
		return this;
	}

	public Drawable getImage() {
		return mImage;
	}

	public DrawerItem setTextPrimary(String textPrimary) {
		mTextPrimary = textPrimary;
		return this;
	}

	public String getTextPrimary() {
		return mTextPrimary;
	}
}
