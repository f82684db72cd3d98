/*
 * Robolectric tests of MainActivity run end to end against a local HTTP server that is restarted
 * before each test. The helpers sign in or act as a guest by writing prefs and the users row, and
 * then drive time. settle runs the looper while other threads answer, frames advances the clock in
 * 16 ms steps and draws each step, and until repeats both until a condition holds. Views are found
 * by their text and tapped as a user would. The statics main and dao, the MainApplication loading
 * flags and the image loader outlive each test, so setUp and tearDown reset them. The tests cover
 * the home grid, banner rotation, sync, drawer screens, logout, search suggestions and the back
 * button.
 */
package com.norrera.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norrera.knowledgebase.activity.ProfileActivity;
import com.norrera.knowledgebase.activity.WelcomeActivity;
import com.norrera.knowledgebase.db.Ads;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.User;
import com.norrera.knowledgebase.fragment.AboutUsDialog;
import com.norrera.knowledgebase.fragment.ListBookmarkFragment;
import com.norrera.knowledgebase.fragment.ListSearchFragment;
import com.norrera.knowledgebase.fragment.ListTopicBreadcrumbFragment;
import com.norrera.knowledgebase.fragment.MainFragment;
import com.norrera.knowledgebase.fragment.NoteFragment;
import com.norrera.knowledgebase.fragment.PeratusanFragment;
import com.norrera.knowledgebase.fragment.ProfileFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import dd.database.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The picture the avatar and several ads point at; the assertions below expect it to load as
	 * 16x16.
	 */
	static final String PICTURE = "http://knowledge.example/media/picture.png";

	@Before
	public void setUp() throws Exception {
		// A new server per test, so data changed by serverWithTerms in one test does not reach the
		// next.
		Host.freshServer();
		// Statics outlive a test's application; a fresh start has no load running.
		MainApplication.isLoadingData = false;
		MainApplication.isLoadingDataAds = false;
	}

	@After
	public void tearDown() {
		// Drops the data directory serverWithTerms set, so the next test's server uses the default
		// data again.
		System.clearProperty("kbserver.data");
		// Each test is a fresh install: the next application sets the image loader up again.
		ImageLoader.getInstance().destroy();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences pref() {
		return app().getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE);
	}

	/**
	 * Reassigned by each db call and bound to the database opened for that call, so it is valid
	 * only inside the work passed in.
	 */
	static Dao dao;

	static void db(Runnable work) {
		DatabaseManager.getInstance().executeQuery(db -> {
			// The Dao is made inside executeQuery so that it uses the database this call keeps
			// open.
			dao = new Dao(db, app());
			work.run();
		});
	}

	/** The state a sign-in leaves: the prefs and the users row LoginFragment stores. */
	static void signedIn(String name) {
		// userId "1" matches the id of the users row stored below.
		pref().edit().putString("type", "user").putString("userId", "1").putString("email", "ali@example.com")
				.putString("username", "ali").putString("classofservice", "normal").commit();
		User u = new User();
		u.setId("1");
		u.setName(name);
		u.setEmail("ali@example.com");
		u.setImage(PICTURE);
		db(() -> dao.addUser(u));
	}

	static void guest() {
		// A guest has user id "0" and an empty e-mail address.
		pref().edit().putString("type", "guest").putString("userId", "0").putString("email", "").commit();
	}

	/** Restarts the web service stand-in with the given terms.json content. */
	static void serverWithTerms(String termsJson) throws Exception {
		Path dir = Files.createTempDirectory("kbdata");
		// Copies every default data file, so only terms.json differs from what the server normally
		// serves.
		for (File f : new File("stubs/kbserver/data").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), dir.resolve(f.getName()));
		Files.write(dir.resolve("terms.json"), termsJson.getBytes("UTF-8"));
		// Set before the restart, so the new server reads the copied directory.
		System.setProperty("kbserver.data", dir.toString());
		Host.freshServer();
	}

	static MainActivity main;

	/** Lets other threads answer for ms of real time while the clock stands still. */
	static void settle(long ms) {
		// idle() runs only the tasks already due and never moves the clock; the sleeps give
		// background threads real time to post their answers.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		// Picks up anything posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** n frames of 16 ms, each drawn as on a device (slides such as the drawer's move on draws). */
	static void frames(int n) {
		View decor = main.getWindow().getDecorView();
		// At least 1x1, because the decor view has no size before its first layout.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < n; i++) {
			// The clock moves 16 ms before each draw, so animations that advance on draws move one
			// frame each time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	static void until(BooleanSupplier done) {
		// At most 150 rounds of one frame plus a 60 ms settle, about 9 s of real time. The loop
		// does not fail when the condition never holds; the caller's assertions do.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			frames(1);
			settle(60);
		}
		// Two more frames let what the condition waited for be laid out and drawn.
		frames(2);
	}

	/** ms of the clock go by, then other threads answer. */
	static void later(long ms) {
		// Advances the clock, which fires delayed tasks such as the banner rotation, before giving
		// other threads half a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle(500);
		frames(2);
	}

	static MainActivity launch() {
		main = Host.launch(MainActivity.class, new Intent(app(), MainActivity.class));
		frames(2);
		return main;
	}

	/** MainActivity once the home grid shows the terms and the ads are stored. */
	static MainActivity home() {
		launch();
		// More than 3 items: the banner cell and the three top-level terms. Both loading flags
		// must also be clear, so the terms and ads are stored before a test goes on.
		until(() -> grid().getCount() > 3 && !MainApplication.isLoadingData && !MainApplication.isLoadingDataAds);
		return main;
	}

	static GridView grid() {
		return (GridView) main.findViewById(R.id.grid);
	}

	static List<String> cellTitles() {
		GridView grid = grid();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The banner cell has no title and is skipped, so only term cells are listed.
			TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.title);
			if (title != null)
				titles.add(title.getText() + " " + triangleColour(grid.getChildAt(i)));
		}
		return titles;
	}

	static String triangleColour(View cell) {
		LayerDrawable triangle = (LayerDrawable) cell.findViewById(R.id.triangle).getBackground();
		RotateDrawable shape = (RotateDrawable) triangle.findDrawableByLayerId(R.id.triangleShape);
		// The alpha byte is masked off, so 0xFF2E7D32 prints as #2E7D32.
		return String.format("#%06X", ((GradientDrawable) shape.getDrawable()).getColor().getDefaultColor() & 0xFFFFFF);
	}

	static void tapCell(int position) {
		GridView grid = grid();
		// getChildAt takes an index among the visible children, hence the subtraction of the first
		// visible position.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
		// 40 frames, about 640 ms of clock, let the fragment transition finish.
		frames(40);
	}

	static TextView find(View view, String text) {
		// Depth-first search; the first match in child order wins.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the drawer with the toolbar's menu button, as a user does. */
	static DrawerLayout openDrawer() {
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		// The toolbar's navigation button is found as an ImageButton child and clicked.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton)
				toolbar.getChildAt(i).performClick();
		// Lets the drawer slide fully open.
		frames(40);
		return (DrawerLayout) main.findViewById(R.id.drawer);
	}

	/** Taps the view showing the text, or its nearest clickable parent, once scrolled into sight. */
	static void tap(String text) {
		View v = find(main.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		// Climbs from the text to the nearest clickable view, such as a drawer row.
		while (!v.isClickable())
			v = (View) v.getParent();
		// Scrolls the drawer list so the target is on screen, as a user would have to.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		frames(2);
		Rect seen = new Rect();
		// Fails when the view is hidden or scrolled out of sight, so a tap no user could make is
		// never performed.
		assertTrue(text, v.isShown() && v.getGlobalVisibleRect(seen) && seen.height() > 0);
		v.performClick();
		frames(40);
		settle(300);
	}

	static String size(ImageView view) {
		Drawable d = view.getDrawable();
		// The drawable's intrinsic size as "WxH", or null when the view has no drawable yet.
		return d == null ? null : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
	}

	static Fragment shown() {
		// The fragment currently in the main container.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	@Test
	public void signedInLaunchShowsToolbarDrawerAndHomeGridOfTopLevelTermsUnderTheBanner() {
		signedIn("Ali Ahmad");
		MainActivity main = home();
		assertTrue(main.findViewById(R.id.toolbar).isShown());
		assertNotNull(find(main.findViewById(R.id.drawer), "Topik"));
		assertNotNull(grid().getChildAt(0).findViewById(R.id.imgAds));
		// The titles and colours come from the server's terms.json, in its order.
		assertEquals("[Akidah #2E7D32, Ibadah #1565C0, Akhlak #C62828]", cellTitles().toString());
		db(() -> {
			// Sub-terms are stored too, so the count is higher than the three cells shown.
			assertEquals(9, dao.getAllTerms().size());
			assertEquals(1, dao.getAllAds().size());
		});
		ImageView banner = (ImageView) main.findViewById(R.id.imgAds);
		// No banner is shown before the first rotation.
		assertNull(banner.getDrawable());
		// 10 s of clock brings the first rotation.
		later(10000);
		assertEquals("64x16", size(banner)); // banner.png of the stand-in's ad
	}

	static Ads ad(String id, String modified, String banner, String start, String end) {
		Ads a = new Ads();
		a.setId(id);
		a.setModified(modified);
		a.setStatus("publish");
		a.setBanner(banner);
		a.setStartDate(start);
		a.setEndDate(end);
		a.setUrl("http://www.sponsor.example/");
		return a;
	}

	static String day(int offset) {
		// Today moved by whole days, as yyyy-MM-dd; day(-1) is yesterday and day(0) today.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	// Only ads whose dates hold today rotate, the end day included.
	@Test
	public void bannerRotatesOnlyAmongAdsWhoseDatesHoldToday() {
		// Ads an earlier sync stored, older than the stand-in's ad 501, which ADS then adds.
		db(() -> {
			// Ended yesterday.
			dao.addAds(ad("502", "2015-01-01 00:00:00", PICTURE + "?ended", "2000-01-01", day(-1)));
			// Starts tomorrow and has no end date.
			dao.addAds(ad("503", "2015-01-02 00:00:00", PICTURE + "?starts", day(1), ""));
			// Has no start date and ends today, so it still counts as running.
			dao.addAds(ad("504", "2015-01-03 00:00:00", PICTURE + "?today", "", day(0)));
		});
		signedIn("Ali Ahmad");
		MainActivity main = home();
		ImageView banner = (ImageView) main.findViewById(R.id.imgAds);
		later(10000);
		assertEquals("16x16", size(banner)); // 502 ended and 503 not begun: 504's picture.png
		later(10000);
		assertEquals("64x16", size(banner)); // then 501's banner.png
		// The image loader never fetched the pictures of the two ads that are out of date.
		assertNull(ImageLoader.getInstance().getDiskCache().get(PICTURE + "?ended"));
		assertNull(ImageLoader.getInstance().getDiskCache().get(PICTURE + "?starts"));
	}

	// With no terms, once GETTERM has answered, the empty view shows the failure text.
	@Test
	public void noTermsShowsTheEmptyView() throws Exception {
		// The terms answer is an empty array.
		serverWithTerms("[]");
		guest();
		MainActivity main = launch();
		View empty = main.findViewById(R.id.empty_view);
		TextView text = (TextView) main.findViewById(R.id.emptyText);
		// Waits until the terms request has finished, not until something is shown.
		until(() -> !MainApplication.isLoadingData);
		assertTrue(empty.isShown());
		assertEquals(View.GONE, grid().getVisibility());
		assertTrue(text.getText().toString().startsWith("Gagal mendapatkan data."));
	}

	@Test
	public void startFetchesTheUserInfoIntoTheUsersRowAndPrefs() {
		signedIn("Ali");
		// Cleared so that the wait below ends only when the start-up fetch writes them again.
		pref().edit().putString("username", "").putString("classofservice", "").commit();
		launch();
		until(() -> pref().getString("username", "").length() > 0);
		assertEquals("ali", pref().getString("username", ""));
		assertEquals("normal", pref().getString("classofservice", ""));
		// The fetched name replaces "Ali", the name the sign-in stored.
		db(() -> assertEquals("Ali Ahmad", dao.getSingleUserEmail("ali@example.com").getName()));
	}

	// A term added on the server shows after sync, every cell with its own title and colour.
	@Test
	public void syncFetchesTermsAgainAndRefreshesTheGrid() throws Exception {
		signedIn("Ali Ahmad");
		MainActivity main = home();
		String terms = new String(Files.readAllBytes(new File("stubs/kbserver/data/terms.json").toPath()), "UTF-8");
		// Replacing the first '[' puts the new term at the head of the array, with term order 0.
		serverWithTerms(terms.replaceFirst("\\[", "[{\"term_id\": \"4\", \"name\": \"Sirah\", \"parent\": \"0\", \"description\": \"\", \"gambar\": \"\", \"color\": \"#6A1B9A\", \"term_order\": \"0\", \"classofservice\": \"all\"},"));
		shadowOf(main).clickMenuItem(R.id.action_sync);
		until(() -> grid().getCount() > 6 && !MainApplication.isLoadingData);
		// Gives the grid time to redraw its cells with the new data.
		later(500);
		assertEquals("[Sirah #6A1B9A, Akidah #2E7D32, Ibadah #1565C0, Akhlak #C62828]", cellTitles().toString());
	}

	@Test
	public void tappingATermOpensItsTopicsOverTheHiddenGridAndBackReturns() {
		signedIn("Ali Ahmad");
		MainActivity main = home();
		tapCell(4);
		Fragment topic = main.getSupportFragmentManager().findFragmentByTag("topic");
		assertTrue(topic instanceof ListTopicBreadcrumbFragment);
		assertTrue(topic.isVisible());
		MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("main");
		assertTrue(home.isHidden());
		// Back pops the topic fragment and shows the home grid again.
		main.onBackPressed();
		later(500);
		assertFalse(home.isHidden());
		assertTrue(grid().isShown());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("topic"));
	}

	// A tap opens the link of the ad on show, and the sponsor's before any ad shows.
	@Test
	public void tappingTheBannerOpensTheLinkOfTheAdOnShow() {
		Ads books = ad("502", "2015-01-01 00:00:00", PICTURE, "", "");
		books.setUrl("http://books.example/");
		db(() -> dao.addAds(books));
		guest();
		home();
		// The first tap comes before any ad is shown and opens the default link. Each 10 s of
		// clock then moves to the next ad and its link.
		for (String url : new String[] {"http://www.sponsor.example", "http://books.example/", "http://www.sponsor.example/"}) {
			tapCell(0);
			Intent browser = Host.nextStarted();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(url, browser.getDataString());
			later(10000);
		}
	}

	// The ads answer arrives after a rotation detached the fragment that asked; the ads
	// are still stored.
	@Test
	public void adsAnsweredAfterARotationAreStored() {
		guest();
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(app(), MainActivity.class);
		// Created and started with the choreographer paused and the looper never run, so the ads
		// request is still waiting for its answer.
		MainActivity old = Robolectric.buildActivity(MainActivity.class, intent).create().start().get();
		// Rotated before the answer is in: nothing runs the looper until the new activity.
		Bundle saved = new Bundle();
		// Stop, save and destroy in the order a rotation uses.
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(old);
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(old, saved);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(old);
		// The new activity is restored from the saved bundle, as after a rotation.
		main = Robolectric.buildActivity(MainActivity.class, intent).setup(saved).get();
		until(() -> !MainApplication.isLoadingDataAds);
		db(() -> assertEquals(1, dao.getAllAds().size()));
	}

	// Drawer item clicks reach MainActivity's listener and open their screens.
	@Test
	public void drawerItemsOpenTheirScreens() {
		guest();
		MainActivity main = home();
		// Parallel arrays: each drawer item's text and the fragment class it must show.
		Class<?>[] screens = {NoteFragment.class, ListBookmarkFragment.class, PeratusanFragment.class, ProfileFragment.class};
		String[] items = {"Nota", "Penanda", "Peratusan", "Tetapan"};
		for (int i = 0; i < items.length; i++) {
			openDrawer();
			tap(items[i]);
			assertEquals(items[i], screens[i], shown().getClass());
			// The drawer must close after each pick.
			assertFalse(((DrawerLayout) main.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));
		}
		openDrawer();
		tap("Topik");
		assertTrue(shown() instanceof MainFragment);
		openDrawer();
		tap("Tentang Kami");
		// About us is a dialog fragment added with the empty tag.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("") instanceof AboutUsDialog);
	}

	// Topik shows the home again after the activity is recreated from its saved state.
	@Test
	public void topikShowsTheHomeAfterTheActivityIsRecreated() {
		guest();
		ShadowChoreographer.setPaused(true);
		// setup() runs the whole lifecycle, so the controller can save and destroy the activity
		// later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
		main = controller.get();
		Host.idle(300);
		frames(2);
		openDrawer();
		tap("Nota");
		Bundle saved = new Bundle();
		// The saved state records that Nota was showing.
		controller.pause().stop().saveInstanceState(saved).destroy();
		main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup(saved).get();
		Host.idle(300);
		frames(2);
		// The recreated activity restores Nota, not the home screen.
		assertTrue(shown() instanceof NoteFragment);
		openDrawer();
		tap("Topik");
		assertTrue(shown() instanceof MainFragment);
		assertTrue(shown().isVisible());
	}

	// A guest's profile is "Tetamu" and opens nothing; Keluar logs out at once.
	@Test
	public void guestDrawerShowsTetamuAndKeluarLogsOutAtOnce() {
		guest();
		MainActivity main = home();
		openDrawer();
		// A guest's profile entry starts no activity.
		tap("Tetamu");
		assertNull(Host.nextStarted());
		tap("Keluar");
		// The guest is logged out with no dialog, and the type is cleared.
		assertEquals("", pref().getString("type", "x"));
		assertEquals(WelcomeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	// A user's profile shows the name, e-mail and the picture the image loader
	// fetched, and opens ProfileActivity; Keluar logs out only after the confirm.
	@Test
	public void userDrawerShowsTheProfileAndKeluarAsksFirst() {
		signedIn("Ali Ahmad");
		MainActivity main = home();
		View drawer = main.findViewById(R.id.drawer);
		assertNotNull(find(drawer, "ali@example.com"));
		// The avatar: the bundled 48x48 icon until the loader brings picture.png (16x16).
		BooleanSupplier picture = () -> "16x16".equals(size((ImageView) ((ViewGroup) find(drawer, "Ali Ahmad").getParent()).getChildAt(0)));
		// The avatar is the first child of the row that holds the name.
		until(picture);
		assertTrue(picture.getAsBoolean());
		openDrawer();
		tap("Ali Ahmad");
		assertEquals(ProfileActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		tap("Keluar");
		// Before the confirm, the user is still signed in and the activity stays.
		assertEquals("user", pref().getString("type", ""));
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		later(500);
		// Every sign-in key reads back empty rather than the "x" default, so the keys are still
		// present but cleared.
		for (String key : new String[] {"type", "userId", "email", "username"})
			assertEquals(key, "", pref().getString(key, "x"));
		assertEquals(WelcomeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	static SearchView searchBox() {
		return (SearchView) main.findViewById(R.id.action_search);
	}

	static List<String> suggestions(SearchView search) {
		List<String> words = new ArrayList<String>();
		// Column 1 of the suggestions cursor holds the word.
		Cursor c = search.getSuggestionsAdapter().getCursor();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			words.add(c.getString(1));
		return words;
	}

	// Online, typing shows SUGGEST's words; picking one saves it and opens the search.
	@Test
	public void searchSuggestsFromTheWebAndPickingOneOpensTheSearch() {
		guest();
		home();
		SearchView search = searchBox();
		search.setIconified(false);
		search.setQuery("sol", false);
		until(() -> !suggestions(search).isEmpty());
		// Picking item 0 below must open a search for the first suggested word.
		List<String> words = suggestions(search);
		((AutoCompleteTextView) search.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
		later(500);
		Fragment results = shown();
		assertTrue(results instanceof ListSearchFragment);
		assertEquals(words.get(0), results.getArguments().getString("searchItem"));
		// The picked word is saved as a suggestion.
		db(() -> assertEquals(words.subList(0, 1), dao.getAllSuggest(words.get(0))));
	}

	// Typing on before the answers come shows the words of the last query, each once.
	@Test
	public void quickTypingOnlineShowsEachSuggestionOnce() {
		guest();
		home();
		SearchView search = searchBox();
		search.setIconified(false);
		search.setQuery("so", false);
		// The second query follows before the first answer arrives. Only the last query's words
		// may show, with no duplicate from the earlier answer.
		search.setQuery("sol", false);
		until(() -> !suggestions(search).isEmpty());
		later(500);
		assertEquals("[Solat]", suggestions(search).toString());
	}

	// With no connection, typing shows the saved words; submitting saves and opens the search.
	@Test
	public void offlineSearchSuggestsSavedWordsAndSubmitOpensTheSearch() {
		db(() -> dao.addSuggestion("wuduk"));
		// No active network: the search must fall back to the saved words.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		guest();
		launch();
		later(500);
		SearchView search = searchBox();
		search.setIconified(false);
		search.setQuery("wu", false);
		later(500);
		assertEquals("[wuduk]", suggestions(search).toString());
		// true submits the query.
		search.setQuery("puasa", true);
		later(500);
		assertEquals("puasa", shown().getArguments().getString("searchItem"));
		// A prefix finds the word the submit saved.
		db(() -> assertEquals("[puasa]", dao.getAllSuggest("puas").toString()));
	}

	// Back pops a drawer screen (Topik selected again), closes an open drawer, then quits on
	// a second press within 3 seconds.
	@Test
	public void backPopsTheScreenClosesTheDrawerThenQuitsOnASecondPress() {
		guest();
		MainActivity main = home();
		openDrawer();
		tap("Nota");
		main.onBackPressed();
		later(500);
		assertTrue(shown() instanceof MainFragment);
		assertTrue(((Checkable) find(main.findViewById(R.id.drawer), "Topik")).isChecked());
		DrawerLayout drawer = openDrawer();
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		// With the drawer open, back only closes it.
		main.onBackPressed();
		frames(40);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(main.isFinishing());
		// The first back on the home screen only shows the toast.
		main.onBackPressed();
		assertEquals(main.getString(R.string.back_again_to_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2.5 s of clock is inside the 3 s window, so the next back quits.
		later(2500);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backPressesMoreThan3SecondsApartDoNotQuit() {
		guest();
		MainActivity main = home();
		main.onBackPressed();
		// 3.1 s of clock is past the 3 s window, so the second press shows a second toast instead
		// of quitting.
		later(3100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
