// Stand-in for MaterialDrawer (com.heinrichreimersoftware.materialdrawer), which no registry here
// serves: a profile shown at the top of the drawer (round avatar, background, name, description).
package com.heinrichreimersoftware.materialdrawer.structure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

public class DrawerProfile {

	private long mId;
	private Drawable mAvatar;
	private Drawable mBackground;
	private String mName;
	private String mDescription;

	public interface OnProfileClickListener {
		void onClick(DrawerProfile profile, long id);
	}

	public interface OnProfileSwitchListener {
		void onSwitch(DrawerProfile oldProfile, long oldId, DrawerProfile newProfile, long newId);
	}

	public DrawerProfile setId(long id) {
		mId = id;
		return this;
	}

	public long getId() {
		return mId;
	}

	public DrawerProfile setRoundedAvatar(Context context, Bitmap avatar) {
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), avatar);
		drawable.setCircular(true);
		mAvatar = drawable;
		return this;
	}

	public Drawable getAvatar() {
		return mAvatar;
	}

	public DrawerProfile setBackground(Drawable background) {
		mBackground = background;
		return this;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public DrawerProfile setName(String name) {
		mName = name;
		return this;
	}

	public String getName() {
		return mName;
	}

	public DrawerProfile setDescription(String description) {
		mDescription = description;
		return this;
	}

	public String getDescription() {
		return mDescription;
	}
}
