/*
 * Hosts a two-page pager, login first and then registration, built by an inline
 * FragmentPagerAdapter that creates a fresh fragment for each position. The current instance and
 * the pager are kept in statics, so other code can switch pages and close this screen.
 */
package com.norrera.knowledgebase.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBarActivity;

import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.fragment.LoginFragment;
import com.norrera.knowledgebase.fragment.RegisterFragment;
import com.norrera.knowledgebase.tools.CustomViewPager;

/**
 * Login (page 0) and registration (page 1) in one pager. The fragments reach the pager and
 * finishWelcome through the statics.
 */
public class WelcomeActivity extends ActionBarActivity {

	public static CustomViewPager pager;
	private static WelcomeActivity welcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Stored before the pager is built, so finishWelcome can close this instance later.
		welcome = this;

		pager = (CustomViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gives RegisterFragment; getCount limits positions to 0
				// and 1.
				return position == 0 ? new LoginFragment() : new RegisterFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	/**
	 * Does nothing when finish is false or the screen is already closed; clearing welcome makes a
	 * second call a no-op.
	 */
	public static void finishWelcome(boolean finish) {
		if (finish && welcome != null) {
			welcome.finish();
			welcome = null;
		}
	}
}
