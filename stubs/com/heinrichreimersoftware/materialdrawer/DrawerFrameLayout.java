// Stand-in for MaterialDrawer's DrawerFrameLayout (com.heinrichreimersoftware.materialdrawer), which
// no registry here serves: a support DrawerLayout whose XML child is the content and whose drawer
// panel (gravity start), built here, shows the profiles, the items and the fixed items, reports
// their clicks to the listeners and marks the selected item.
package com.heinrichreimersoftware.materialdrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;

import java.util.ArrayList;
import java.util.List;

public class DrawerFrameLayout extends DrawerLayout {

	private final List<DrawerItem> mItems = new ArrayList<DrawerItem>();
	private final List<DrawerItem> mFixedItems = new ArrayList<DrawerItem>();
	private final List<DrawerProfile> mProfiles = new ArrayList<DrawerProfile>();
	private final LinearLayout mPanel, mProfileList, mItemList, mFixedItemList;
	private final int mPad;
	private DrawerItem.OnItemClickListener mItemListener, mFixedItemListener;
	private DrawerProfile.OnProfileClickListener mProfileListener;
	private DrawerProfile.OnProfileSwitchListener mProfileSwitchListener;
	private int mSelected = -1;

	public DrawerFrameLayout(Context context) {
		this(context, null);
	}

	public DrawerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		mPad = (int) (16 * dp);
		mPanel = column();
		mPanel.setBackgroundColor(Color.WHITE);
		mPanel.setClickable(true);
		mPanel.addView(mProfileList = column());
		// The items scroll when they are taller than the room between the profile and the fixed items.
		ScrollView itemScroll = new ScrollView(context);
		itemScroll.addView(mItemList = column());
		mPanel.addView(itemScroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mPanel.addView(mFixedItemList = column());
		addView(mPanel, new DrawerLayout.LayoutParams((int) (280 * dp), LayoutParams.MATCH_PARENT, GravityCompat.START));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content from XML is added after the panel; the panel must draw above it.
		mPanel.bringToFront();
	}

	private LinearLayout column() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	public void closeDrawer() {
		closeDrawer(mPanel);
	}

	public void selectItem(int position) {
		mSelected = position;
		for (int i = 0; i < mItemList.getChildCount(); i++) {
			CheckedTextView view = (CheckedTextView) mItemList.getChildAt(i);
			view.setChecked(i == position);
			view.setSelected(i == position);
			view.setBackgroundColor(i == position ? Color.parseColor("#D7EDC8") : Color.TRANSPARENT);
		}
	}

	public void addItem(DrawerItem item) {
		mItems.add(item);
		showItems(mItemList, mItems, false);
	}

	public void clearItems() {
		mItems.clear();
		showItems(mItemList, mItems, false);
	}

	public void addFixedItem(DrawerItem item) {
		mFixedItems.add(item);
		showItems(mFixedItemList, mFixedItems, true);
	}

	public void clearFixedItems() {
		mFixedItems.clear();
		showItems(mFixedItemList, mFixedItems, true);
	}

	public void setOnItemClickListener(DrawerItem.OnItemClickListener listener) {
		mItemListener = listener;
	}

	public void setOnFixedItemClickListener(DrawerItem.OnItemClickListener listener) {
		mFixedItemListener = listener;
	}

	private void showItems(LinearLayout list, final List<DrawerItem> items, final boolean fixed) {
		list.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			final DrawerItem item = items.get(i);
			CheckedTextView view = new CheckedTextView(getContext());
			view.setText(item.getTextPrimary());
			view.setTextColor(Color.parseColor("#212121"));
			view.setTextSize(16);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(mPad, mPad, mPad, mPad);
			Drawable image = item.getImage();
			if (image != null) {
				image.setBounds(0, 0, mPad * 3 / 2, mPad * 3 / 2);
				view.setCompoundDrawables(image, null, null, null);
				view.setCompoundDrawablePadding(mPad * 2);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is also passed as the id, where the library passes the item's
					// own id.
					DrawerItem.OnItemClickListener listener = fixed ? mFixedItemListener : mItemListener;
					if (listener != null)
						listener.onClick(item, position, position);
				}
			});
			list.addView(view);
		}
		if (!fixed)
			selectItem(mSelected);
	}

	public void addProfile(DrawerProfile profile) {
		mProfiles.add(profile);
		showProfiles();
	}

	public void removeProfile(DrawerProfile profile) {
		mProfiles.remove(profile);
		showProfiles();
	}

	public void clearProfiles() {
		mProfiles.clear();
		showProfiles();
	}

	public void setOnProfileClickListener(DrawerProfile.OnProfileClickListener listener) {
		mProfileListener = listener;
	}

	public void setOnProfileSwitchListener(DrawerProfile.OnProfileSwitchListener listener) {
		mProfileSwitchListener = listener;
	}

	/** The first profile is the active one; a tap on another makes it active (a switch). */
	private void showProfiles() {
		mProfileList.removeAllViews();
		for (final DrawerProfile profile : mProfiles) {
			LinearLayout row = column();
			row.setPadding(mPad, mPad, mPad, mPad);
			row.setBackground(profile.getBackground() != null ? profile.getBackground() : new ColorDrawable(Color.DKGRAY));
			ImageView avatar = new ImageView(getContext());
			avatar.setImageDrawable(profile.getAvatar());
			row.addView(avatar, new LinearLayout.LayoutParams(mPad * 4, mPad * 4));
			for (String text : new String[] { profile.getName(), profile.getDescription() }) {
				TextView line = new TextView(getContext());
				line.setText(text);
				line.setTextColor(Color.WHITE);
				row.addView(line);
			}
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DrawerProfile active = mProfiles.get(0);
					if (profile == active) {
						if (mProfileListener != null)
							mProfileListener.onClick(profile, profile.getId());
						return;
					}
					mProfiles.remove(profile);
					mProfiles.add(0, profile);
					showProfiles();
					if (mProfileSwitchListener != null)
						mProfileSwitchListener.onSwitch(active, active.getId(), profile, profile.getId());
				}
			});
			mProfileList.addView(row);
		}
	}
}
