/*
 * Robolectric tests of the data layer. Rows stored through Dao are scoped to the user id held in
 * the MukminKbPref prefs. MainApplication.loadParent maps each term to its top-level ancestor,
 * using the static allListTerm list and writing the static parentMap. The last test checks that
 * HijriConvert carries a year when a day is added or taken away. Database work goes through
 * DatabaseManager.executeQuery, whose Dao is valid only inside the callback.
 */
package com.norrera.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import com.norrera.knowledgebase.db.Bookmark;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.ParentMap;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.db.TermLastModified;
import com.norrera.knowledgebase.db.Video;
import com.norrera.knowledgebase.tools.HijriConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * A term whose order equals its id, with a count of "0"; a parent of "0" marks a top-level
	 * term.
	 */
	static Term term(String id, String parent) {
		Term t = new Term();
		t.setId(id);
		t.setName("Term " + id);
		t.setParent(parent);
		t.setCount("0");
		t.setTermOrder(id);
		return t;
	}

	static void signIn(String userId) {
		Context ctx = RuntimeEnvironment.getApplication();
		// The tests below rely on the Dao reading this user id, so switching it changes which rows
		// are seen.
		ctx.getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
	}

	/** MainApplication.parentMap as child id to top-level id. */
	static Map<String, String> topLevels() {
		// Top-level terms are not expected in parentMap, so they are absent from this map.
		Map<String, String> top = new HashMap<String, String>();
		for (ParentMap pm : MainApplication.parentMap) {
			top.put(pm.getId(), pm.getParent());
		}
		return top;
	}

	@Test
	public void loadParentMapsEveryChildToItsTopLevelTerm() {
		// Two trees, 1 > 2 > 3 and 4 > 5. Term 3 must map past its parent 2 to 1.
		final Term[] tree = {term("1", "0"), term("2", "1"), term("3", "2"), term("4", "0"), term("5", "4")};
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Dao dao = new Dao(database, MainApplication.ctx);
				for (Term t : tree) {
					dao.addTerm(t);
				}
				// loadParent reads allListTerm, so the list is refilled from the terms just
				// stored.
				MainApplication.allListTerm.clear();
				MainApplication.allListTerm.addAll(dao.getAllTerms());
			}
		});
		MainApplication.loadParent();

		Map<String, String> top = topLevels();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("2", "1");
		expected.put("3", "1");
		expected.put("5", "4");
		assertEquals(expected, top);
	}

	@Test
	public void loadParentStopsAtAnAncestorMissingFromTheList() throws Exception {
		MainApplication.allListTerm.clear();
		// Term 6's parent 9 is not in the list. The walk from 7 goes to 6 and then to 9, where it
		// must stop.
		MainApplication.allListTerm.addAll(Arrays.asList(term("1", "0"), term("2", "1"), term("6", "9"), term("7", "6")));
		// Run on its own thread with a 10 s join, so a walk that never ends fails the test instead
		// of hanging it. As a daemon, the thread does not keep the JVM alive.
		Thread load = new Thread(MainApplication::loadParent);
		load.setDaemon(true);
		load.start();
		load.join(10000);
		assertFalse("loadParent still running", load.isAlive());

		Map<String, String> top = topLevels();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("2", "1");
		expected.put("6", "9");
		expected.put("7", "9");
		assertEquals(expected, top);
	}

	@Test
	public void postsAreStoredAndReadForTheSignedInUserOnly() {
		signIn("7");
		final List<Post> mine = new ArrayList<Post>();
		final List<Post> others = new ArrayList<Post>();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Dao dao = new Dao(database, MainApplication.ctx);
				dao.addTerm(term("2", "1"));
				Post p = new Post();
				p.setId("11");
				p.setTitle("Wuduk");
				p.setTermId("2");
				p.setPostType("publish");
				p.setMenuOrder("1");
				dao.addPost(p);
				// Read while user 7 is still signed in; user 8 later reads the same term and gets
				// nothing.
				mine.addAll(dao.getAllPosts(2));
				assertEquals("Term 2", dao.getSingleTerm("2").getName());
			}
		});
		signIn("8");
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				others.addAll(new Dao(database, MainApplication.ctx).getAllPosts(2));
			}
		});
		assertEquals(1, mine.size());
		assertEquals("Wuduk", mine.get(0).getTitle());
		// A post stored without a quiz download status reads back as the empty string.
		assertEquals("", mine.get(0).getDownloadQuizStatus());
		assertTrue(others.isEmpty());
	}

	/**
	 * Runs the work on the shared database on this thread.
	 */
	static void db(final QueryExecutor work) {
		DatabaseManager.getInstance().executeQuery(work);
	}

	@Test
	public void perUserRowsGiveTheLatestModifiedDateCountVideosAndDropOnlyTheirOwnBookmark() {
		final Bookmark mark = new Bookmark();
		mark.setId("11");
		mark.setDate("2024-05-01 13:00:00");
		// Both users store the same three posts and the same bookmark; user 7 is signed in last
		// and stays signed in for the reads below.
		for (final String user : new String[] {"8", "7"}) {
			signIn(user);
			db(d -> {
				Dao dao = new Dao(d, MainApplication.ctx);
				for (String modified : new String[] {"2024-01-01 10:00:00", "2024-03-01 10:00:00", "2024-02-01 10:00:00"}) {
					Post p = new Post();
					// The id is the last digit of each stamp's month, so the three posts get ids
					// 1, 3 and 2.
					p.setId(modified.substring(6, 7));
					p.setTermId("2");
					p.setModified(modified);
					dao.addPost(p);
				}
				dao.addBookmark(mark);
			});
		}
		final List<TermLastModified> last = new ArrayList<TermLastModified>();
		final int[] count = new int[3];
		db(d -> {
			Dao dao = new Dao(d, MainApplication.ctx);
			dao.addTerm(term("2", "0"));
			// One row per term, carrying the latest of the three modified stamps, the second one.
			last.addAll(dao.getTermLastModified());
			for (String name : new String[] {"sound.mp3", "clip.mp4", "clip.mp4"}) {
				Video v = new Video();
				v.setUrl("http://knowledge.example/media/" + name);
				dao.addVideo(v);
			}
			// Two of the three videos share this URL, and both rows are kept, so the count is 2.
			count[0] = dao.getVideoCount("http://knowledge.example/media/clip.mp4");
			dao.deleteBookmark("11");
			// The delete removes user 7's bookmark only; user 8's row is counted after switching
			// back.
			count[1] = dao.getBookmarkCount("11");
		});
		signIn("8");
		db(d -> count[2] = new Dao(d, MainApplication.ctx).getBookmarkCount("11"));
		assertEquals(1, last.size());
		assertEquals("2024-03-01 10:00:00", last.get(0).getLastmodified());
		assertEquals(2, count[0]);
		assertEquals(0, count[1]);
		assertEquals(1, count[2]);
	}

	@Test
	public void hijriCalibrationCarriesIntoTheNextOrPreviousYear() {
		// The loop steps a day at a time until the date reaches day 30 of month 12, the last day
		// of the year here.
		HijriConvert end = new HijriConvert(1, 1, 2000);
		while (end.getMonth() != 12 || end.getDay() != 30) {
			end.calibrate(1);
		}
		int year = end.getYear();
		// One day past that end goes to month 1 of the next year; one day back returns to month 12
		// of the same year.
		end.calibrate(1);
		assertEquals(1, end.getMonth());
		assertEquals(year + 1, end.getYear());
		end.calibrate(-1);
		assertEquals(12, end.getMonth());
		assertEquals(year, end.getYear());
	}
}
