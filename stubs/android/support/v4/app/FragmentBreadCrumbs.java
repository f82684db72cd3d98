// Stand-in for Hansel and Gretel's FragmentBreadCrumbs (android.support.v4.app), which no registry
// here serves: one line showing the root title, then the breadcrumb title of each entry of the
// activity's support back stack that has one, kept up to date as the back stack changes.
package android.support.v4.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class FragmentBreadCrumbs extends TextView implements FragmentManager.OnBackStackChangedListener {

	private FragmentManager mManager;
	private CharSequence mTitle;

	public FragmentBreadCrumbs(Context context) {
		this(context, null);
	}

	public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.START);
	}

	public void setActivity(FragmentActivity activity) {
		mManager = activity.getSupportFragmentManager();
		listen(true);
		onBackStackChanged();
	}

	/** The root title, shown before the back stack's titles; shortTitle is not used. */
	public void setTitle(CharSequence title, CharSequence shortTitle) {
		mTitle = title;
		onBackStackChanged();
	}

	@Override
	public void onBackStackChanged() {
		StringBuilder text = new StringBuilder(mTitle == null ? "" : mTitle);
		for (int i = 0; mManager != null && i < mManager.getBackStackEntryCount(); i++) {
			CharSequence crumb = mManager.getBackStackEntryAt(i).getBreadCrumbTitle();
			if (crumb != null)
				text.append(text.length() > 0 ? " > " : "").append(crumb);
		}
		setText(text);
	}

	private void listen(boolean on) {
		if (mManager == null)
			return;
		mManager.removeOnBackStackChangedListener(this);
		if (on)
			mManager.addOnBackStackChangedListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		listen(true);
		onBackStackChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		listen(false);
		super.onDetachedFromWindow();
	}
}
