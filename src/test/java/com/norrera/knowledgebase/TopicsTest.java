/*
 * Exercises the topic screens reached from the home grid: the term colour and breadcrumb, the
 * count rows on each card, drilling down and back, syncing a term's posts through DownloadService,
 * the post list and its actions, quizzes, and the ListTopicFragment tree. Each test starts with
 * home(), which calls Host.freshServer, writes a signed-in user into the shared preferences and
 * waits for the grid. Helpers then act as the user does (openTerm, tap, sync), card() finds a card
 * in the window by its title, and counts() reads a card back as text. Stored rows are checked with
 * direct queries through DatabaseManager, and runDownload starts and waits for the download job
 * itself.
 */
package com.norrera.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.norrera.knowledgebase.activity.QuizActivity;
import com.norrera.knowledgebase.activity.ReadingActivity;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.DoneQuiz;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.fragment.ListTopicFragment;
import com.norrera.knowledgebase.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;
import it.gmariotti.cardslib.library.view.CardView;

/** On a tall screen, so each list shows all its cards at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TopicsTest {

	/**
	 * The suffix expected after a post's text when it is shared; the share assertion compares the
	 * content followed by exactly this string.
	 */
	static final String STORE_LINK = " -  Anda boleh muat turun aplikasi Ilmu Mukmin di  https://play.google.com/store/apps/details?id=com.norrera.knowledgebase";

	/** MainActivity for a signed-in user of the given class of service, once the home grid shows the terms. */
	static MainActivity home(String classOfService) throws Exception {
		Host.freshServer();
		Application app = RuntimeEnvironment.getApplication();
		// The user is written before MainActivity launches, so the activity sees a signed-in user
		// when it is created; commit writes synchronously.
		app.getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE).edit().putString("type", "user").putString("userId", "1")
				.putString("email", "ali@example.com").putString("classofservice", classOfService).commit();
		MainActivity main = Host.launch(MainActivity.class, new Intent(app, MainActivity.class));
		GridView grid = (GridView) main.findViewById(R.id.grid);
		// Idles in 100 ms steps, up to 300 of them, until the grid has six cells; the extra 200 ms
		// lets the cell views lay out. If the grid never reaches six cells, the method still
		// returns and later lookups fail.
		for (int i = 0; i < 300 && grid.getCount() < 6; i++)
			Host.idle(100);
		Host.idle(200);
		return main;
	}

	/** Taps the home grid's cell of the top-level term at index (in term order). */
	static void openTerm(MainActivity main, int index) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.grid);
		// Top-level terms begin at grid position 3, so index 0 is position 3 and index 1 is
		// position 4. The child view's index is the position minus the first visible position:
		// position 4 with first visible 0 is child 4.
		int pos = 3 + index;
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, grid.getItemIdAtPosition(pos));
		Host.idle(300);
	}

	/** Taps a view as a finger would: the nearest view, itself or up, that takes clicks. */
	static void tap(View view) throws Exception {
		// The assertion stops a test from clicking a view that a user could not see.
		assertTrue("tapped view is on screen", view.isShown());
		// Climbs from the tapped view, such as a text view inside a card, to the first ancestor
		// with a click listener, which may be the card itself.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		Host.idle(300);
	}

	/** The shown card whose title (header R.id.topic or R.id.title) is the given text. */
	static CardView card(View root, String title) {
		// Only shown cards match, so cards in a hidden fragment, such as the topic list behind an
		// open post list, are never returned.
		if (root instanceof CardView && root.isShown()) {
			View t = root.findViewById(R.id.topic) != null ? root.findViewById(R.id.topic) : root.findViewById(R.id.title);
			if (t != null && ((TextView) t).getText().toString().equals(title))
				return (CardView) root;
		}
		// Searches depth first in child order, so when two cards share a title, the first one in
		// the tree is returned.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				CardView c = card(((ViewGroup) root).getChildAt(i), title);
				if (c != null)
					return c;
			}
		return null;
	}

	/** The card with that title once it is on screen (null if it doesn't come). */
	static CardView card(MainActivity main, String title) {
		CardView card = card(main.getWindow().getDecorView(), title);
		// Retries up to 50 times with 50 ms idles so that lists built asynchronously can appear;
		// if the card never appears, it returns null.
		for (int i = 0; i < 50 && card == null; i++) {
			Host.idle(50);
			card = card(main.getWindow().getDecorView(), title);
		}
		return card;
	}

	/** A topic card's shown counts and class label, as the user reads them. */
	static String counts(View card) {
		// Each pair is a row container and its count TextView. A count is read only when its
		// container is VISIBLE, always in this order. A card showing one subtopic and three new
		// posts without a class label reads "subtopik 1, baru 3, ", keeping the trailing
		// separator.
		int[][] parts = {{R.id.layoutPost, R.id.totalPost}, {R.id.layoutCategory, R.id.totalCat},
				{R.id.layoutDownloaded, R.id.totalDownloaded}, {R.id.layoutUnread, R.id.totalUnread}};
		String[] names = {"artikel", "subtopik", "baru", "belum dibaca"};
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			if (card.findViewById(parts[i][0]).getVisibility() == View.VISIBLE)
				s.append(names[i]).append(' ').append(text(card, parts[i][1])).append(", ");
		// The class-of-service label comes last and has no separator, so a card showing only the
		// label reads "Ahli".
		if (card.findViewById(R.id.class_of_service).getVisibility() == View.VISIBLE)
			s.append(text(card, R.id.class_of_service));
		return s.toString();
	}

	static String text(View v, int id) {
		// The text is trimmed, so padding in the layout does not affect the compared counts.
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String breadcrumb(MainActivity main) {
		// The topic screen is the fragment tagged "topic". After one drill-down its breadcrumb
		// reads "Akidah > Rukun Iman".
		return text(main.getSupportFragmentManager().findFragmentByTag("topic").getView(), R.id.breadcrumbs);
	}

	/** Runs the DownloadService job the app asked for, as Android runs an IntentService. */
	static void runDownload(String type) throws Exception {
		// Takes the next started service intent and removes it from the queue, so each call
		// consumes one request; the type extra names the job that was asked for.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type, intent.getStringExtra("type"));
		// The intent runs with start id 1. The loop then idles in 50 ms steps, up to 200 of them,
		// until the service has called stopSelf with that id, which marks the job as done.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		for (int i = 0; i < 200 && shadowOf(service.get()).getStopSelfId() != 1; i++)
			Host.idle(50);
		// A final idle lets the screen react to the stored posts before the test asserts.
		Host.idle(300);
	}

	/** Taps a card's sync button and lets the download run. */
	static void sync(MainActivity main, String title) throws Exception {
		tap(card(main, title).findViewById(R.id.imgSync));
		runDownload("post");
	}

	static int count(final String sql, final String... args) {
		// The one-element array lets the anonymous executor hand the count back; it stays 0 if run
		// never executes.
		final int[] n = new int[1];
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				Cursor c = db.rawQuery(sql, args);
				// Only the first column of the first row is read, so the SQL must return a single
				// number such as COUNT(*).
				c.moveToFirst();
				n[0] = c.getInt(0);
				c.close();
			}
		});
		return n[0];
	}

	static Term term(final String id) {
		// As in count(), the array carries the term out of the executor; it stays null if run
		// never executes.
		final Term[] t = new Term[1];
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				t[0] = new Dao(db, MainApplication.ctx).getSingleTerm(id);
			}
		});
		return t[0];
	}

	@Test
	public void topicScreenShowsTheTermInItsColourWithABreadcrumbAndACardPerChildTerm() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 0);

		// The first term's colour must reach the action bar, the status bar and the toolbar alike.
		assertEquals("Akidah", main.getSupportActionBar().getTitle());
		assertEquals(Color.parseColor("#2E7D32"), main.getWindow().getStatusBarColor());
		assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
		assertEquals("Akidah", breadcrumb(main));
		// The two child cards differ: one has a subtopic and three new posts but no class label,
		// the other has one new post and the "Ahli" label.
		assertEquals("subtopik 1, baru 3, ", counts(card(main, "Rukun Iman")));
		assertEquals("baru 1, Ahli", counts(card(main, "Sifat Allah")));
	}

	@Test
	public void tappingACardWithChildTermsOpensTheNextLevelAndBackGoesUp() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 0);

		// Tapping a card with child terms shows that term's children and extends the breadcrumb;
		// its sibling card must leave the window.
		tap(card(main, "Rukun Iman"));
		assertEquals("Akidah > Rukun Iman", breadcrumb(main));
		assertEquals("baru 1, Ahli", counts(card(main, "Iman kepada Malaikat")));
		assertNull(card(main.getWindow().getDecorView(), "Sifat Allah"));

		// Back pops one level: the breadcrumb shortens, the siblings return and the grandchild
		// card is gone.
		main.onBackPressed();
		Host.idle(300);
		assertEquals("Akidah", breadcrumb(main));
		assertTrue(card(main, "Sifat Allah") != null && card(main.getWindow().getDecorView(), "Iman kepada Malaikat") == null);
	}

	@Test
	public void syncOnACardStoresItsPostsAndTheCardShowsThem() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 1);
		CardView solat = card(main, "Solat");

		// Right after the tap, before the job has run, the card swaps its sync icon for a progress
		// bar, and the term's status is stored as "downloading".
		tap(solat.findViewById(R.id.imgSync));
		assertTrue(shown(solat, R.id.progressBar) && !shown(solat, R.id.imgSync));
		assertEquals("downloading", term("21").getStatus());
		runDownload("post");

		// After the job, two posts for this user are stored, the status is reset to empty, and the
		// card shows two unread articles with play in place of sync.
		assertEquals(2, count("SELECT COUNT(*) FROM posts WHERE termId=21 AND userId=1"));
		assertEquals("", term("21").getStatus());
		assertEquals("artikel 2, belum dibaca 2, Ahli", counts(solat));
		assertTrue(shown(solat, R.id.play) && !shown(solat, R.id.imgSync) && !shown(solat, R.id.progressBar));
	}

	@Test
	public void syncFollowsTheClassOfServiceRule() throws Exception {
		MainActivity main = home("");
		openTerm(main, 1);
		Application app = RuntimeEnvironment.getApplication();
		// Each case lists the class of service, the card title, and the expected toast or null.
		// Empty and "nonmeber" get the first toast on the members' card. "normal" is refused on
		// the VIP card but may sync the members' card, and "vip" may sync the VIP card. A toast
		// and a started service must never occur together.
		String[][] cases = {{"", "Solat", "Hanya untuk ahli sahaja"}, {"nonmeber", "Solat", "Hanya untuk ahli sahaja"},
				{"normal", "Puasa", "Hanya untuk ahli VIP sahaja"}, {"normal", "Solat", null}, {"vip", "Puasa", null}};
		assertEquals("baru 1, VIP", counts(card(main, "Puasa")));
		for (String[] c : cases) {
			// Only the preference changes between cases while the screen stays open, so the rule
			// is checked against the current preference on each tap.
			app.getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE).edit().putString("classofservice", c[0]).commit();
			// The toast record is cleared so that a null latest toast means this tap showed none.
			ShadowToast.reset();
			tap(card(main, c[1]).findViewById(R.id.imgSync));
			// Reading the started service removes it from the queue, so a refused case cannot see
			// the service started by an earlier case.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
			assertEquals(c[0] + " " + c[1], c[2] == null, started != null);
		}
	}

	@Test
	public void syncPagesThroughTheTermsPostsAndClearsItsCountOnTheLastPage() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 0);

		// The first sync stores two of the term's three posts and leaves its new count at 3, so
		// the card keeps its sync button for the next page.
		sync(main, "Rukun Iman");
		assertEquals(2, count("SELECT COUNT(*) FROM posts WHERE termId=11"));
		assertEquals("3", term("11").getCount());
		CardView card = card(main, "Rukun Iman");
		assertEquals("artikel 2, subtopik 1, baru 3, belum dibaca 2, ", counts(card));
		assertTrue(shown(card, R.id.imgSync) && !shown(card, R.id.progressBar));

		// The second sync stores the third post, and the new count drops to 0. The "baru" row
		// disappears, and the card shows neither the sync button nor the progress bar.
		sync(main, "Rukun Iman");
		assertEquals(3, count("SELECT COUNT(*) FROM posts WHERE termId=11"));
		assertEquals("0", term("11").getCount());
		card = card(main, "Rukun Iman");
		assertEquals("artikel 3, subtopik 1, belum dibaca 3, ", counts(card));
		assertTrue(!shown(card, R.id.imgSync) && !shown(card, R.id.progressBar));
	}

	@Test
	public void playOrTappingACardWithPostsOpensItsPostList() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 1);
		sync(main, "Solat");

		// Both the play button and a tap on the card itself open the post list, titled with the
		// term.
		tap(card(main, "Solat").findViewById(R.id.play));
		assertEquals("Solat", main.getSupportActionBar().getTitle());
		assertTrue(card(main, "Cara Berwuduk") != null && card(main, "Bacaan dalam Solat") != null);

		main.onBackPressed();
		Host.idle(300);
		tap(card(main, "Solat"));
		assertEquals("Solat", main.getSupportActionBar().getTitle());
		assertTrue(card(main, "Cara Berwuduk") != null);
	}

	@Test
	public void postListShowsEachPostAndItsActionsWork() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 1);
		sync(main, "Solat");
		tap(card(main, "Solat").findViewById(R.id.play));
		Host.idle(500);

		CardView post = card(main, "Cara Berwuduk");
		assertEquals("Tonton cara berwuduk yang betul.\n\nMulakan dengan niat.", text(post, R.id.content));
		// The first post has a video and no image; the second post has no video.
		assertTrue(shown(post, R.id.hasVideo) && !shown(post, R.id.hasImage));
		assertEquals("Ibadah", text(post, R.id.category));
		// The read icon is checked by the resource id it was created from, because drawables
		// cannot be compared directly.
		assertEquals(R.drawable.ic_selesaibaca, shadowOf(((ImageView) post.findViewById(R.id.read)).getDrawable()).getCreatedFromResId());
		assertTrue(!shown(card(main, "Bacaan dalam Solat"), R.id.hasVideo));

		// Bookmark toggles: the first tap stores post 106 for user 1, and the second tap removes
		// it for every user.
		tap(post.findViewById(R.id.bookmark));
		assertEquals(1, count("SELECT COUNT(*) FROM bookmark WHERE id=106 AND userId=1"));
		tap(post.findViewById(R.id.bookmark));
		assertEquals(0, count("SELECT COUNT(*) FROM bookmark WHERE id=106"));

		tap(post.findViewById(R.id.share));
		// Sharing starts a chooser, and the actual send intent is carried in the chooser's
		// EXTRA_INTENT.
		Intent share = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Tonton cara berwuduk yang betul.\n\nMulakan dengan niat." + STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

		// Tapping the content opens ReadingActivity with the Post passed as a serializable extra.
		tap(post.findViewById(R.id.content));
		Intent read = Host.nextStarted();
		assertEquals(ReadingActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("106", ((Post) read.getSerializableExtra("post")).getId());
	}

	@Test
	public void postPreviewKeepsTheTextAroundAnImageAndShowsTheFirstImage() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 0);
		sync(main, "Rukun Iman");
		tap(card(main, "Rukun Iman").findViewById(R.id.play));
		// The longer idle gives the first image time to load before the preview is checked.
		Host.idle(1000);

		CardView post = card(main, "Beriman kepada Allah");
		assertEquals("Beriman kepada Allah ialah rukun iman yang pertama.\n\nIman itu diucapkan, diyakini dan diamalkan.", text(post, R.id.content));
		assertTrue(shown(post, R.id.hasImage) && !shown(post, R.id.progressBarImg));
		assertTrue(((ImageView) post.findViewById(R.id.imagePost)).getDrawable() != null);
	}

	@Test
	public void quizPostDownloadsItsQuestionsAndThenPlays() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 0);
		sync(main, "Rukun Iman");
		// Two syncs are needed because the quiz post comes only with the second page of the term's
		// posts.
		sync(main, "Rukun Iman");
		tap(card(main, "Rukun Iman").findViewById(R.id.play));

		CardView quiz = card(main, "Kuiz Rukun Iman");
		// Before its questions are downloaded, a quiz card shows only its download layout, with
		// neither the content nor the next button.
		assertTrue(shown(quiz, R.id.layoutQuiz) && !shown(quiz, R.id.next) && !shown(quiz, R.id.content));
		tap(quiz.findViewById(R.id.imgDownload));
		assertTrue(shown(quiz, R.id.progressBar));
		// peek leaves the intent in the queue, so runDownload can still take it.
		Intent job = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals("7", job.getStringExtra("quizId"));
		runDownload("quiz");

		assertEquals(3, count("SELECT COUNT(*) FROM question WHERE quizId=7 AND postId=103"));
		// Three questions with three answers each make nine answers.
		assertEquals(9, count("SELECT COUNT(*) FROM answer WHERE quizId=7"));
		quiz = card(main, "Kuiz Rukun Iman");
		assertEquals("Anda masih belum menjalani kuiz ini.", text(quiz, R.id.quizInfo));
		assertTrue(shown(quiz, R.id.next) && !shown(quiz, R.id.layoutQuiz) && !shown(quiz, R.id.progressBar));

		tap(quiz.findViewById(R.id.next));
		Intent play = Host.nextStarted();
		assertEquals(QuizActivity.class.getName(), play.getComponent().getClassName());
		// The quiz launch carries the quiz id, its title and the term's colour as string extras.
		assertEquals("7 Kuiz Rukun Iman #2E7D32", play.getStringExtra("quizId") + " " + play.getStringExtra("quizTitle") + " " + play.getStringExtra("color"));

		// A finished attempt is written straight to the database; when the list is reopened, it
		// must show the last date and the score built from correct and total, 2/3.
		final DoneQuiz done = new DoneQuiz();
		done.setId("103");
		done.setQuizId("7");
		done.setDate("2016-03-05 15:30:00");
		done.setCorrect("2");
		done.setTotal("3");
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				new Dao(db, MainApplication.ctx).addDoneQuiz(done);
			}
		});
		main.onBackPressed();
		Host.idle(300);
		tap(card(main, "Rukun Iman").findViewById(R.id.play));
		assertEquals("Kali terakhir : 5 Mac 2016\n\nMarkah : 2/3", text(card(main, "Kuiz Rukun Iman"), R.id.quizInfo));
	}

	/** Shows the topic tree of term 1 over the home, as a ListTopicFragment. */
	static Fragment openTree(MainActivity main) throws Exception {
		// The tree gets term 1 as a serializable argument. It is added over the hidden home
		// fragment with a back-stack entry and is tagged "topic", like the topic screen opened
		// from the grid.
		Bundle args = new Bundle();
		args.putSerializable("term", term("1"));
		Fragment tree = new ListTopicFragment();
		tree.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().add(R.id.fragment, tree, "topic")
				.hide(main.getSupportFragmentManager().findFragmentByTag("main")).addToBackStack(null).commit();
		Host.idle(300);
		return tree;
	}

	@Test
	public void topicTreeShowsTheTermsCardsExpandsSyncsAndPlays() throws Exception {
		MainActivity main = home("normal");
		Fragment tree = openTree(main);
		assertEquals("Akidah", main.getSupportActionBar().getTitle());
		assertEquals("subtopik 1, baru 3, ", counts(card(main, "Rukun Iman")));
		assertEquals("baru 1, Ahli", counts(card(main, "Sifat Allah")));

		tap(card(main, "Rukun Iman"));
		assertEquals("baru 1, Ahli", counts(card(main, "Iman kepada Malaikat")));
		View node = card(main, "Rukun Iman");
		// The arrow belongs to the tree node that wraps the card, so the search climbs until an
		// ancestor contains it; after expanding, it must show the down arrow.
		while (node.findViewById(R.id.arrow_icon) == null)
			node = (View) node.getParent();
		assertEquals(main.getString(R.string.ic_keyboard_arrow_down), ((PrintView) node.findViewById(R.id.arrow_icon)).getIconText().toString());

		tap(card(main, "Sifat Allah").findViewById(R.id.imgSync));
		// Hidden and shown again while the download runs, the card still shows its progress.
		main.getSupportFragmentManager().beginTransaction().hide(tree).commit();
		Host.idle(300);
		main.getSupportFragmentManager().beginTransaction().show(tree).commit();
		Host.idle(300);
		assertTrue(shown(card(main, "Sifat Allah"), R.id.progressBar) && !shown(card(main, "Sifat Allah"), R.id.imgSync));
		runDownload("post");
		CardView card = card(main, "Sifat Allah");
		assertEquals("artikel 1, belum dibaca 1, Ahli", counts(card));
		tap(card.findViewById(R.id.play));
		// Playing from the tree opens the term's post list and hides the tree fragment.
		assertTrue(card(main, "Sifat Dua Puluh") != null && tree.isHidden());
	}

	@Test
	public void aTermWithAnEmptyNewCountShowsItsCardWithoutTheCount() throws Exception {
		MainActivity main = home("normal");
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				// An empty count must be handled as no new posts, both on the grid path and in the
				// tree.
				db.execSQL("UPDATE terms SET count='' WHERE id=12");
			}
		});
		openTerm(main, 0);
		assertEquals("Ahli", counts(card(main, "Sifat Allah")));

		main.onBackPressed();
		Host.idle(300);
		openTree(main);
		assertEquals("Ahli", counts(card(main, "Sifat Allah")));
	}

	@Test
	public void theTopicScreenIsDestroyedAfterItsStateIsSaved() throws Exception {
		MainActivity main = home("normal");
		openTerm(main, 0);
		// As on rotation: the state is saved, then the activity is destroyed.
		ActivityController<?> activity = ReflectionHelpers.getField(shadowOf(main), "controller");
		activity.pause().saveInstanceState(new Bundle()).stop().destroy();
	}
}
