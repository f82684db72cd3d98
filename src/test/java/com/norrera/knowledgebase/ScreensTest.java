/*
 * Drives MainActivity under Robolectric against a fresh server and checks its search results and
 * the Penanda, Nota, Tetapan and Peratusan screens through their views, the intents they start and
 * the rows they store. Each test calls launch first, which writes the login preferences, can cut
 * the network and starts the activity, then reaches a screen through search or drawer. Helpers
 * find views by their shown text or id and read whole list columns. Some tests write posts,
 * bookmarks, notes and quiz results straight into the database through Dao inside DatabaseManager
 * queries. They also move the default time zone so stored dates differ, and clock undoes that
 * after every test.
 */
package com.norrera.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.norrera.knowledgebase.activity.ProfileActivity;
import com.norrera.knowledgebase.activity.QuizActivity;
import com.norrera.knowledgebase.activity.ReadingActivity;
import com.norrera.knowledgebase.activity.ReportActivity;
import com.norrera.knowledgebase.db.Bookmark;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.DoneQuiz;
import com.norrera.knowledgebase.db.Note;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

/** Search results, Penanda, Nota, Tetapan and Peratusan, opened from MainActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScreensTest {

	/**
	 * Captured when the test object is built, before any at call, so clock can put the JVM default
	 * back and later tests start from the real zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private MainActivity main;

	/**
	 * Runs before each test so every test starts from a freshly set up Host server rather than
	 * from requests a previous test made.
	 */
	@Before
	public void server() throws Exception {
		Host.freshServer();
	}

	/**
	 * at changes a JVM-wide default that Robolectric does not reset, so without this a shifted
	 * zone would carry into the next test.
	 */
	@After
	public void clock() {
		TimeZone.setDefault(zone);
	}

	/**
	 * The type decides the profile: "user" logs in as user 1 with a name, email and service class;
	 * any other type gets user id "0" and empty strings. With online false there is no active
	 * network.
	 */
	private void launch(String type, boolean online) {
		Context app = RuntimeEnvironment.getApplication();
		boolean user = type.equals("user");
		// commit writes synchronously, so the preferences are already on disk when MainActivity
		// starts and reads them.
		app.getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE).edit().putString("type", type)
				.putString("userId", user ? "1" : "0").putString("email", user ? "ali@example.com" : "")
				.putString("username", user ? "ali" : "").putString("classofservice", user ? "normal" : "").commit();
		// A null active network info makes the connectivity manager report that no network is up.
		if (!online) {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// Keeps the started activity in the main field, which every helper and test below reads.
		main = Host.launch(MainActivity.class, new Intent());
		// Terms synced, the user's profile stored and the connectivity probe answered.
		Host.idle(2500);
	}

	/** Sets the device clock's hour (same date) by moving the time zone. */
	private static void at(int hour) {
		// Example: if it is 08:xx UTC and hour is 11, the offset is (11 - 8) * 3600000 = 10800000
		// ms. The local clock then reads 11:xx. The offset can be negative.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "test"));
	}

	/**
	 * Clicks the drawer entry whose CheckedTextView text equals item, waits, and returns the view
	 * of the fragment now in R.id.fragment. If no entry has that text, find returns null and the
	 * click throws.
	 */
	private View drawer(String item) {
		find(main.findViewById(R.id.drawer), item, CheckedTextView.class).performClick();
		Host.idle(1500);
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
	}

	/**
	 * Submits the query through the toolbar's SearchView as a user would, then waits for the
	 * results to load.
	 */
	private void search(String query) {
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
		Host.idle(1500);
		// nextStarted is drained until it yields null, so the next nextStarted call in a test sees
		// only intents started after the search.
		while (Host.nextStarted() != null) {
			// drops what the SearchView's own submit handling asks for
		}
	}

	private static View find(View view, String text) {
		return find(view, text, TextView.class);
	}

	/**
	 * Depth-first and in child order, returning the first match. Text must equal exactly, and type
	 * is checked with isInstance, so a subclass such as CheckedTextView also matches when TextView
	 * is asked for.
	 */
	private static View find(View view, String text, Class<? extends TextView> type) {
		if (type.isInstance(view) && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a view as a finger would: the nearest view, itself or up, that takes clicks. */
	private static void tap(View view) {
		// Precondition: some ancestor must have a click listener; otherwise the walk reaches the
		// top of the hierarchy and fails with a cast or null error.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The row of the list or grid that shows text. */
	private static View row(ViewGroup list, String text) {
		// Checks only the list's current child views, that is the rows laid out on screen, and
		// returns the whole row rather than the matching text view.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts of the given view id in each row, top to bottom. */
	private static List<String> column(ViewGroup list, int id) {
		// Rows without that id, or whose view is not shown, are skipped, so hidden labels never
		// appear in the result.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(id);
			if (view != null && view.isShown()) {
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	private static Post stored(final String id) {
		// The anonymous QueryExecutor can only capture final locals, so the result is passed out
		// through a one-element array. It is read after executeQuery returns, so it holds a value
		// only once the query has run by then; it stays null if Dao finds no post.
		final Post[] post = new Post[1];
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				post[0] = new Dao(database, MainApplication.ctx).getSinglePost(id);
			}
		});
		return post[0];
	}

	/**
	 * Searching online for "rukun" lists three posts in server order. The test then follows one
	 * card through reading, sharing and bookmarking, and the quiz card through download and play.
	 */
	@Test
	public void searchOnlineShowsTheFoundPostsAsCardsThatOpenBookmarkShareAndPlayTheQuiz() throws Exception {
		launch("user", true);
		search("rukun");
		assertEquals("Hasil Carian", main.getSupportActionBar().getTitle());
		ListView list = (ListView) main.findViewById(R.id.postList);
		assertEquals(Arrays.asList("Beriman kepada Allah", "Enam Rukun Iman", "Kuiz Rukun Iman"), column(list, R.id.title));

		View card = row(list, "Enam Rukun Iman");
		tap(card.findViewById(R.id.content));
		Intent open = Host.nextStarted();
		assertEquals(ReadingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("102", ((Post) open.getSerializableExtra("post")).getId());
		// Waits at most 50 × 100 ms for the content to fill, because the share text below is taken
		// from the card once it holds text.
		for (int i = 0; i < 50 && ((TextView) card.findViewById(R.id.content)).length() == 0; i++) {
			Host.idle(100); // the card's text is parsed in the background
		}
		// Share starts a chooser; the text sits in the intent wrapped as EXTRA_INTENT, so it is
		// unwrapped before checking its start.
		card.findViewById(R.id.share).performClick();
		assertTrue(Host.nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getStringExtra(Intent.EXTRA_TEXT).startsWith("Rukun iman ada enam"));
		// Before the bookmark click, post 102 is not stored locally; the click stores it and marks
		// it as coming from a search.
		assertNull(stored("102"));
		card.findViewById(R.id.bookmark).performClick();
		assertEquals("yes", stored("102").getFromSearch());

		row(list, "Kuiz Rukun Iman").findViewById(R.id.imgDownload).performClick();
		// The download button starts DownloadService with the quiz id instead of fetching itself.
		// Robolectric records the start without running it, so the test runs its intent by hand.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("7", download.getStringExtra("quizId"));
		Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
		Host.idle(500);
		// The play button is only expected to show after the service has stored the quiz and the
		// screen has had time to refresh.
		View play = row(list, "Kuiz Rukun Iman").findViewById(R.id.next);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent quiz = Host.nextStarted();
		assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals("7", quiz.getStringExtra("quizId"));
	}

	@Test
	public void aSecondSearchBeforeTheFirstIsAnsweredShowsOnlyItsOwnResults() throws Exception {
		launch("user", true);
		SearchView view = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
		// Both queries are submitted with no idle between them, so the first search is still
		// unanswered when the second starts; only results for "enam" may remain.
		view.setQuery("kuiz", true);
		view.setQuery("enam", true);
		Host.idle(1500);
		assertEquals(Arrays.asList("Enam Rukun Iman"), column((ListView) main.findViewById(R.id.postList), R.id.title));
	}

	@Test
	public void searchOfflineFindsOnlyStoredPostsAndNothingFoundShowsTheEmptyView() throws Exception {
		launch("user", false);
		// Stored directly because, offline, search reads only the local database.
		Post post = new Post();
		post.setId("104");
		post.setTitle("Malaikat Jibril");
		post.setContent("<p>Jibril menyampaikan wahyu.</p>");
		post.setTermId("111");
		post.setPostType("publish");
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				new Dao(database, MainApplication.ctx).addPost(post);
			}
		});
		// Online, the web service would also find "Enam Rukun Iman" for this word.
		search("malaikat");
		ListView list = (ListView) main.findViewById(R.id.postList);
		assertEquals(Arrays.asList("Malaikat Jibril"), column(list, R.id.title));

		// A word matching nothing swaps the list for the empty view.
		search("zzz");
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.postList).getVisibility());
	}

	@Test
	public void penandaListsBookmarksNewestFirstAndDropsARemovedOneOnReload() throws Exception {
		launch("user", true);
		search("rukun");
		ListView found = (ListView) main.findViewById(R.id.postList);
		// Each bookmark is stamped with the shifted local time. 11:00 and 13:00 make "Enam Rukun
		// Iman" the newer one, so it must come first.
		at(11);
		row(found, "Beriman kepada Allah").findViewById(R.id.bookmark).performClick();
		at(13);
		row(found, "Enam Rukun Iman").findViewById(R.id.bookmark).performClick();

		ListView list = (ListView) drawer("Penanda").findViewById(R.id.postList);
		assertEquals("Penanda", main.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Enam Rukun Iman", "Beriman kepada Allah"), column(list, R.id.title));
		tap(row(list, "Beriman kepada Allah").findViewById(R.id.content));
		assertEquals("101", ((Post) Host.nextStarted().getSerializableExtra("post")).getId());

		// The bookmark button on a Penanda row removes the bookmark. Opening the drawer entry
		// again reloads the list, which must then have lost that row.
		row(list, "Enam Rukun Iman").findViewById(R.id.bookmark).performClick();
		list = (ListView) drawer("Penanda").findViewById(R.id.postList);
		assertEquals(Arrays.asList("Beriman kepada Allah"), column(list, R.id.title));
	}

	@Test
	public void penandaShowsAllOfATextThatEndsInAnOpeningParagraphTag() throws Exception {
		launch("user", true);
		// Post 104 and its bookmark are written together, so Penanda can show it without any
		// search or network.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Dao dao = new Dao(database, MainApplication.ctx);
				Post post = new Post();
				post.setId("104");
				post.setTitle("Malaikat Jibril");
				// The content ends in a paragraph that holds only a video shortcode. The content
				// column must still show all the text before that tag, and nothing of the
				// shortcode.
				post.setContent("Jibril menyampaikan wahyu<p>[video mp4=\"http://localhost/media/clip.mp4\"][/video]</p>");
				post.setTermId("111");
				post.setPostType("publish");
				dao.addPost(post);
				Bookmark bm = new Bookmark();
				bm.setId("104");
				bm.setDate("2016-02-01 10:00:00");
				dao.addBookmark(bm);
			}
		});
		ListView list = (ListView) drawer("Penanda").findViewById(R.id.postList);
		assertEquals(Arrays.asList("Jibril menyampaikan wahyu"), column(list, R.id.content));
	}

	/**
	 * Runs the action that should open the note dialog, then looks the dialog up by its fragment
	 * tag; the result is null if nothing was shown.
	 */
	private DialogFragment noteDialog(Runnable open) {
		open.run();
		Host.idle(500);
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
	}

	/**
	 * term is a spinner position, not a term id. Going by the assertions below, 0, 1 and 2 show as
	 * Akidah, Ibadah and Akhlak.
	 */
	private void write(DialogFragment dialog, int term, String text) {
		((Spinner) dialog.getView().findViewById(R.id.spinner)).setSelection(term);
		((EditText) dialog.getView().findViewById(R.id.edittext)).setText(text);
		// Backing out of the dialog dismisses it, and the dismiss is what saves the note; there is
		// no save button press.
		dialog.getDialog().onBackPressed();
		Host.idle(500);
	}

	@Test
	public void notaAddsEditsAndDeletesNotesNewestFirstWithTheirTermLabels() throws Exception {
		launch("user", true);
		final ViewGroup grid = (ViewGroup) drawer("Nota").findViewById(R.id.grid);
		assertEquals("Nota", main.getSupportActionBar().getTitle());
		Runnable add = new Runnable() {
			@Override
			public void run() {
				((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_addnote, 0);
			}
		};

		DialogFragment dialog = noteDialog(add);
		Spinner terms = (Spinner) dialog.getView().findViewById(R.id.spinner);
		// The three terms come from the sync that ran in launch.
		assertEquals(3, terms.getCount());
		// Text of only spaces saves nothing, so the grid stays empty.
		write(dialog, 0, "   ");
		assertEquals(0, grid.getChildCount());

		at(10);
		write(noteDialog(add), 1, "Niat puasa");
		assertEquals("Nota disimpan", ShadowToast.getTextOfLatestToast());
		at(11);
		write(noteDialog(add), 0, "Enam rukun");
		// Notes are ordered newest first: the 11:00 note comes before the 10:00 one.
		assertEquals(Arrays.asList("Enam rukun", "Niat puasa"), column(grid, R.id.title));
		assertEquals(Arrays.asList("Akidah", "Ibadah"), column(grid, R.id.category));

		// Editing at 12:00 restamps the note, so the edited "Adab puasa" moves above "Enam rukun".
		// Its label changes from Ibadah to Akhlak with the new position 2.
		at(12);
		dialog = noteDialog(new Runnable() {
			@Override
			public void run() {
				row(grid, "Niat puasa").performClick();
			}
		});
		assertEquals("Niat puasa", ((EditText) dialog.getView().findViewById(R.id.edittext)).getText().toString());
		assertEquals(1, ((Spinner) dialog.getView().findViewById(R.id.spinner)).getSelectedItemPosition());
		write(dialog, 2, "Adab puasa");
		assertEquals(Arrays.asList("Adab puasa", "Enam rukun"), column(grid, R.id.title));
		assertEquals(Arrays.asList("Akhlak", "Akidah"), column(grid, R.id.category));

		// The delete button removes the note straight from the grid, with no confirmation step in
		// between.
		row(grid, "Enam rukun").findViewById(R.id.delete).performClick();
		Host.idle(300);
		assertEquals(Arrays.asList("Adab puasa"), column(grid, R.id.title));
	}

	// The dialog stops when the user leaves the app and again on dismiss; the new note
	// is stored once, with the text it had at the dismiss.
	@Test
	public void notaNewNoteLeftAndReturnedToIsStoredOnce() throws Exception {
		launch("user", true);
		drawer("Nota");
		DialogFragment dialog = noteDialog(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_addnote, 0));
		EditText text = (EditText) dialog.getView().findViewById(R.id.edittext);
		text.setText("Niat puasa");
		// Stopping and starting the activity also stops the open dialog. The note must not be
		// stored at that point as well, or a second row with "Niat puasa" would appear.
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
		text.setText("Niat puasa sunat");
		dialog.getDialog().onBackPressed();
		Host.idle(500);
		List<String> notes = new ArrayList<String>();
		DatabaseManager.getInstance().executeQuery(db -> {
			for (Note note : new Dao(db, MainApplication.ctx).getAllNote()) {
				notes.add(note.getContent());
			}
		});
		// Exactly one note, and it holds the text typed after the activity returned.
		assertEquals(Arrays.asList("Niat puasa sunat"), notes);
	}

	// With no terms stored the spinner is empty, and closing the dialog saves nothing.
	@Test
	public void notaWithNoTermsClosesTheDialogAndSavesNothing() throws Exception {
		launch("user", false);
		// Runs offline so that no term sync can refill the table after it is cleared.
		DatabaseManager.getInstance().executeQuery(db -> new Dao(db, MainApplication.ctx).deleteAllTerms());
		ViewGroup grid = (ViewGroup) drawer("Nota").findViewById(R.id.grid);
		DialogFragment dialog = noteDialog(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_addnote, 0));
		assertEquals(0, ((Spinner) dialog.getView().findViewById(R.id.spinner)).getCount());
		((EditText) dialog.getView().findViewById(R.id.edittext)).setText("Niat puasa");
		dialog.getDialog().onBackPressed();
		Host.idle(500);
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void tetapanShowsTheUsersProfileCardAndProfilOpensTheStoredProfile() throws Exception {
		launch("user", true);
		// For a logged-in user the personal card shows the stored full name, and its Profil entry
		// opens ProfileActivity.
		View card = drawer("Tetapan").findViewById(R.id.card_personal);
		assertNotNull(find(card, "Ali Ahmad"));
		assertNotNull(find(card, "Tetapan"));
		tap(find(card, "Profil"));
		Intent profile = Host.nextStarted();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

		// The started intent is launched for real, so the profile fields are checked as
		// ProfileActivity shows them.
		View screen = Host.launch(profile).getWindow().getDecorView();
		for (String line : new String[] {"Nama: Ali Ahmad", "E-mel: ali@example.com", "No. Telefon: 0123456789",
				"Lokasi: Kuala Lumpur", "Pekerjaan: Guru", "Minat: Membaca", "Jantina: Lelaki", "Tarikh Lahir: 1985-04-12"}) {
			assertNotNull(line, find(screen, line));
		}
	}

	@Test
	public void tetapanShowsTetamuForAGuestAndProfilOpensNothing() throws Exception {
		// A guest sees "Tetamu" on the card, and tapping Profil must start no activity at all.
		launch("guest", true);
		View card = drawer("Tetapan").findViewById(R.id.card_personal);
		assertNotNull(find(card, "Tetamu"));
		tap(find(card, "Profil"));
		assertNull(Host.nextStarted());
	}

	@Test
	public void peratusanShowsReadingAndQuizPercentPerTopLevelTermAndTheQuizReport() throws Exception {
		launch("user", true);
		// As stored by the post list, the reader and the quiz: posts of Rukun Iman (11), its child
		// Iman kepada Malaikat (111) and Solat (21); two posts read, two quizzes done.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Dao dao = new Dao(database, MainApplication.ctx);
				// Each row is id, term id, title and trailing text; only the two quiz posts carry
				// a quiz shortcode after their paragraph.
				String[][] posts = {{"101", "11", "Beriman kepada Allah", ""}, {"102", "11", "Enam Rukun Iman", ""},
						{"103", "11", "Kuiz Rukun Iman", "[mlw_quizmaster quiz=7]"}, {"104", "111", "Malaikat Jibril", ""},
						{"106", "21", "Cara Berwuduk", ""}, {"110", "21", "Kuiz Solat", "[mlw_quizmaster quiz=8]"}};
				for (String[] p : posts) {
					Post post = new Post();
					post.setId(p[0]);
					post.setTermId(p[1]);
					post.setTitle(p[2]);
					post.setContent("<p>" + p[2] + "</p>" + p[3]);
					post.setPostType("publish");
					dao.addPost(post);
				}
				dao.addDoneReading("101");
				dao.addDoneReading("104");
				// Each row is post id, quiz id, date and correct count, with a total of 3 for
				// both.
				for (String[] q : new String[][] {{"103", "7", "2016-02-01 10:00:00", "2"}, {"110", "8", "2016-02-02 10:00:00", "1"}}) {
					DoneQuiz done = new DoneQuiz();
					done.setId(q[0]);
					done.setQuizId(q[1]);
					done.setDate(q[2]);
					done.setCorrect(q[3]);
					done.setTotal("3");
					dao.addDoneQuiz(done);
				}
			}
		});

		View screen = drawer("Peratusan");
		assertEquals("Peratusan", main.getSupportActionBar().getTitle());
		ListView reading = (ListView) screen.findViewById(R.id.reading_container).findViewById(R.id.listView);
		ListView quiz = (ListView) screen.findViewById(R.id.quiz_container).findViewById(R.id.listView);
		assertEquals(Arrays.asList("Akidah", "Ibadah", "Akhlak"), column(reading, R.id.name));
		// 66 fits two read posts, 101 and 104, out of the three Akidah posts without a quiz, 2/3
		// cut to a whole number; counting all four would give 50. Ibadah's two posts are unread,
		// so it shows 0.
		assertEquals(Arrays.asList("66%", "0%", "0%"), column(reading, R.id.percent));
		// Quiz percent counts quizzes done, not their scores. Akidah's only quiz scored 2 of 3 yet
		// shows 100%, Ibadah's only quiz is done too, and Akhlak has none done.
		assertEquals(Arrays.asList("100%", "100%", "0%"), column(quiz, R.id.percent));
		NumberProgressBar bar = (NumberProgressBar) row(reading, "Akidah").findViewById(R.id.progBar);
		assertEquals(66, bar.getProgress());
		assertEquals(Color.parseColor("#2E7D32"), bar.getReachedBarColor());

		// A click on the Akidah row of the quiz list opens ReportActivity for that term's done
		// quizzes.
		quiz.performItemClick(row(quiz, "Akidah"), 1, 1);
		Intent report = Host.nextStarted();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		ListView done = (ListView) Host.launch(report).findViewById(R.id.listView);
		Host.idle(300);
		// The report lists only quiz 7's post, with its stored date and a score written as
		// correct/total.
		assertEquals(Arrays.asList("Kuiz Rukun Iman"), column(done, R.id.name));
		assertEquals(Arrays.asList("2016-02-01 10:00:00"), column(done, R.id.date));
		assertEquals(Arrays.asList("2/3"), column(done, R.id.score));
	}
}
