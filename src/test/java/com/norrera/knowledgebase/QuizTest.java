/*
 * Drives QuizActivity end to end under Robolectric. open() stores three questions with three
 * answers each for quiz 7 through Dao, then launches the activity with the quiz id, title and
 * colour extras. Helpers find each pager page by the tag the support FragmentPagerAdapter gives
 * it, click answers and the next button, and read rows back from the quiz and doneQuiz tables with
 * raw SQL. Tests assert on the views, on QuizActivity's static mPager and totalAnswered, and on
 * the stored rows. Pages are reached only by clicking and idling, so each test must choose on the
 * current page before pressing next.
 */
package com.norrera.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrera.knowledgebase.activity.QuizActivity;
import com.norrera.knowledgebase.db.Answer;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.DoneQuiz;
import com.norrera.knowledgebase.db.Question;
import com.norrera.knowledgebase.db.Quiz;
import com.norrera.knowledgebase.fragment.QuizFragment;
import com.norrera.knowledgebase.fragment.ResultFragment;
import com.viewpagerindicator.LinePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/** Quiz 7 of the stand-in (post 103), answers as [text, no, yes]: the right ones are 1, 0, 2. */
	static final String[][] QUIZ = {
			{"71", "Berapakah bilangan rukun iman?", "Lima", "Enam", "Tujuh"},
			{"72", "Apakah rukun iman yang pertama?", "Beriman kepada Allah", "Beriman kepada malaikat", "Beriman kepada hari akhirat"},
			{"73", "Malaikat manakah yang menyampaikan wahyu?", "Mikail", "Israfil", "Jibril"}};
	/**
	 * Index of the right answer among a row's three answers, counted from column 2 of QUIZ:
	 * question 71's right answer is QUIZ[0][2 + 1], "Enam".
	 */
	static final int[] RIGHT = {1, 0, 2};
	/**
	 * Sent as the colour extra; the first test expects the status bar to equal Color.parseColor of
	 * it.
	 */
	static final String COLOR = "#43A047";

	/** Stores quiz 7 as DownloadService's "quiz" work does, then opens it as the play button does. */
	static QuizActivity open() {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Dao dao = new Dao(database, MainApplication.ctx);
				for (int q = 0; q < QUIZ.length; q++) {
					Question question = new Question();
					question.setId(QUIZ[q][0]);
					question.setQuizId("7");
					question.setName(QUIZ[q][1]);
					question.setPostId("103");
					dao.addQuestion(question);
					// Each answer stores its correctness twice. The right one gets yes 1 and no 0,
					// and the others get the reverse; with RIGHT = {1, 0, 2}, question 72 gets yes
					// 1 on its first answer only.
					for (int a = 0; a < 3; a++) {
						Answer ans = new Answer();
						ans.setQuestionId(QUIZ[q][0]);
						ans.setQuizId("7");
						ans.setAnswer(QUIZ[q][2 + a]);
						ans.setNo(a == RIGHT[q] ? "0" : "1");
						ans.setYes(a == RIGHT[q] ? "1" : "0");
						dao.addAnswer(ans);
					}
				}
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
		intent.putExtra("quizId", "7");
		intent.putExtra("quizTitle", "Kuiz Rukun Iman");
		intent.putExtra("color", COLOR);
		return Host.launch(QuizActivity.class, intent);
	}

	/**
	 * findFragmentByTag returns null for a position whose fragment does not exist yet, so getView
	 * would then throw; tests only ask for pages the pager has reached.
	 */
	static View page(QuizActivity activity, int position) {
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	static View current(QuizActivity activity) {
		// Reads the page through the static mPager, so it always follows the most recently created
		// QuizActivity.
		return page(activity, QuizActivity.mPager.getCurrentItem());
	}

	/** Checks answer a on the page shown. */
	static void choose(QuizActivity activity, int a) {
		// The answer view holds the RadioGroup as its first child, and the group's buttons keep
		// the stored order, so index a matches QUIZ column 2 + a.
		RadioGroup group = (RadioGroup) ((ViewGroup) current(activity).findViewById(R.id.answer)).getChildAt(0);
		group.getChildAt(a).performClick();
		// The short idle lets work posted by the click run before the caller asserts.
		Host.idle(50);
	}

	static void next(QuizActivity activity) {
		current(activity).findViewById(R.id.next).performClick();
		// The longer idle lets the page change finish and the next page get its view before
		// current() reads it.
		Host.idle(400);
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Rows of a table for quiz 7, each as the listed columns joined by "|". */
	static List<String> rows(final String sql) {
		// out must be final because the anonymous executor fills it.
		final List<String> out = new ArrayList<String>();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Cursor c = database.rawQuery(sql, null);
				while (c.moveToNext()) {
					// Columns are read with getString, so numeric columns come back as their text
					// form, for example correct 1 reads as "1". Rows keep the cursor's order,
					// which is why callers that expect several rows add ORDER BY.
					StringBuilder row = new StringBuilder(c.getString(0));
					for (int i = 1; i < c.getColumnCount(); i++) {
						row.append("|").append(c.getString(i));
					}
					out.add(row.toString());
				}
				c.close();
			}
		});
		return out;
	}

	/**
	 * Sends one ACTION_DOWN at (100, 100) to the pager. The tests read a false return from
	 * onTouchEvent as paging being locked after the result is shown.
	 */
	static boolean swipeable() {
		long t = SystemClock.uptimeMillis();
		return QuizActivity.mPager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
	}

	@Test
	public void quizShowsAPagePerQuestionAndAResultPageUnderAColouredBar() {
		QuizActivity activity = open();

		// Three question pages plus one result page make four.
		assertEquals(4, QuizActivity.mPager.getAdapter().getCount());
		View first = current(activity);
		assertEquals("Soalan 1", text(first, R.id.questionNo));
		assertEquals(QUIZ[0][1], text(first, R.id.question));
		RadioGroup group = (RadioGroup) ((ViewGroup) first.findViewById(R.id.answer)).getChildAt(0);
		assertEquals(3, group.getChildCount());
		for (int a = 0; a < 3; a++) {
			assertEquals(QUIZ[0][2 + a], ((RadioButton) group.getChildAt(a)).getText().toString());
		}
		assertEquals("Kuiz Rukun Iman", activity.getSupportActionBar().getTitle());
		assertEquals(Color.parseColor(COLOR), activity.getWindow().getStatusBarColor());
		View indicator = activity.findViewById(R.id.indicator);
		assertTrue(indicator instanceof LinePageIndicator);
		// The indicator must be its parent's first child and must have a non-zero height, so a
		// layout that hides or collapses it fails here.
		assertEquals(indicator, ((ViewGroup) indicator.getParent()).getChildAt(0));
		assertTrue(indicator.isShown() && indicator.getHeight() > 0);
	}

	@Test
	public void choosingAnAnswerStoresItsRowAndNextMovesOn() {
		QuizActivity activity = open();
		choose(activity, RIGHT[0]);

		// Choosing index 1 of question 71 ("Enam") stores one quiz row with correct 1 and the post
		// id 103 given to every question in open().
		assertEquals(Arrays.asList("71|Enam|1|103"),
				rows("SELECT questionId, answer, correct, postId FROM quiz WHERE quizId=7"));
		assertEquals(1, QuizActivity.totalAnswered);
		next(activity);
		assertEquals(1, QuizActivity.mPager.getCurrentItem());
		assertEquals("Soalan 2", text(current(activity), R.id.questionNo));
	}

	@Test
	public void choosingAgainReplacesThatQuestionsRowAndMarksOnlyAYesAnswerCorrect() {
		QuizActivity activity = open();
		choose(activity, RIGHT[0]);
		choose(activity, 0);
		next(activity);
		choose(activity, RIGHT[1]);

		assertEquals(Arrays.asList("71|Lima|0", "72|Beriman kepada Allah|1"),
				rows("SELECT questionId, answer, correct FROM quiz WHERE quizId=7 ORDER BY questionId"));
		assertEquals(2, QuizActivity.totalAnswered);
	}

	@Test
	public void resultShowsScoreLocksPagingAndReplacesTheDoneQuizRow() {
		// An earlier result row for quiz 7, with correct 0, exists before the activity opens; the
		// result button must replace it rather than add a second row.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				DoneQuiz earlier = new DoneQuiz();
				earlier.setId("103");
				earlier.setQuizId("7");
				earlier.setDate("2016-01-07 08:00:00");
				earlier.setCorrect("0");
				earlier.setTotal("3");
				new Dao(database, MainApplication.ctx).addDoneQuiz(earlier);
			}
		});
		QuizActivity activity = open();
		choose(activity, RIGHT[0]);
		next(activity);
		choose(activity, RIGHT[1]);
		next(activity);
		// Index 0 is wrong for question 73 (its right index is 2), so the score becomes 2 out of
		// 3.
		choose(activity, 0);
		next(activity);

		View result = current(activity);
		// Read as total questions, then answered, then unanswered.
		assertEquals("3|3|0", text(result, R.id.totalQuestion) + "|" + text(result, R.id.totalAnswered)
				+ "|" + text(result, R.id.totalUnanswered));
		// Pressing the result button reveals the score, hides the button and locks paging.
		result.findViewById(R.id.btnResult).performClick();
		assertEquals("2/3", text(result, R.id.result));
		assertTrue(result.findViewById(R.id.result).isShown());
		assertFalse(result.findViewById(R.id.btnResult).isShown());
		assertFalse(swipeable());

		// Only the first ten characters of the stored date are compared, which is the day the test
		// runs.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(Arrays.asList("103|2|3|" + today),
				rows("SELECT id, correct, total, substr(date, 1, 10) FROM doneQuiz WHERE quizId=7"));
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				// getSingleDoneQUiz reads back the replaced row, whose correct is now "2" rather
				// than the earlier "0".
				assertEquals("2", new Dao(database, MainApplication.ctx).getSingleDoneQUiz("7").getCorrect());
			}
		});
	}

	@Test
	public void resultButtonShowsOnlyWhenEveryQuestionIsAnswered() {
		QuizActivity activity = open();
		// Question 72 is skipped, which gives 3|2|1, and the result button stays hidden because
		// one question is unanswered.
		choose(activity, 0);
		next(activity);
		next(activity);
		choose(activity, 0);
		next(activity);

		View result = current(activity);
		assertEquals("3|2|1", text(result, R.id.totalQuestion) + "|" + text(result, R.id.totalAnswered)
				+ "|" + text(result, R.id.totalUnanswered));
		assertFalse(result.findViewById(R.id.btnResult).isShown());
	}

	@Test
	public void redoReturnsToTheFirstPageAndUnlocksPaging() {
		QuizActivity activity = open();
		// Stores answered rows directly after the activity opens, each with a question's first
		// answer and correct 0. The test relies on the result page counting these rows, so the
		// button shows and the score reads 0/3.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				for (String[] q : QUIZ) {
					Quiz answered = new Quiz();
					answered.setQuizId("7");
					answered.setQuestionId(q[0]);
					answered.setAnswer(q[2]);
					answered.setCorrect("0");
					answered.setPostId("103");
					new Dao(database, MainApplication.ctx).addQuiz(answered);
				}
			}
		});
		// Three next clicks move from page 0 to the result page at position 3.
		for (int q = 0; q < 3; q++) {
			next(activity);
		}
		View result = current(activity);
		result.findViewById(R.id.btnResult).performClick();
		assertEquals("0/3", text(result, R.id.result));
		result.findViewById(R.id.redo).performClick();
		Host.idle(400);

		assertEquals(0, QuizActivity.mPager.getCurrentItem());
		assertEquals("Soalan 1", text(current(activity), R.id.questionNo));
		assertTrue(swipeable());
	}

	// Pages the system restores after the process died (no newInstance, so the static
	// contexts are unset) build their answers, and the result button stores the score.
	@Test
	public void pagesRestoredAfterTheProcessDiedShowTheirAnswersAndStoreTheScore() throws Exception {
		// open() is called for its stored questions and its intent; a second QuizActivity is then
		// built through an ActivityController, so its lifecycle can be driven to a saved state and
		// back.
		ActivityController<QuizActivity> quiz = Robolectric.buildActivity(QuizActivity.class, open().getIntent()).setup();
		Host.idle(300);
		for (int q = 0; q < 3; q++) {
			choose(quiz.get(), RIGHT[q]);
			next(quiz.get());
		}
		Bundle saved = new Bundle();
		// Follows the order the system uses before killing a process: pause, stop, save state,
		// destroy.
		quiz.pause().stop().saveInstanceState(saved).destroy();
		for (Class<?> page : new Class<?>[] {QuizFragment.class, ResultFragment.class}) {
			Field ctx = page.getDeclaredField("ctx");
			ctx.setAccessible(true);
			// set(null, null) works only because ctx is static on both fragment classes; clearing
			// it matches a fresh process in which the fragments were never created through
			// newInstance.
			ctx.set(null, null);
		}
		// setup(saved) hands the bundle to the new activity, so its fragment manager rebuilds the
		// pages from saved state.
		QuizActivity restored = Robolectric.buildActivity(QuizActivity.class, quiz.getIntent()).setup(saved).get();
		Host.idle(400);

		// The third question page, restored without ctx, must still build its three answers.
		RadioGroup group = (RadioGroup) ((ViewGroup) page(restored, 2).findViewById(R.id.answer)).getChildAt(0);
		assertEquals(3, group.getChildCount());
		current(restored).findViewById(R.id.btnResult).performClick();
		// All three answers were right, so the stored score is 3 of 3.
		assertEquals(Arrays.asList("3|3"), rows("SELECT correct, total FROM doneQuiz WHERE quizId=7"));
	}

	// A jump marks the result page visible before it has a view; it shows the totals.
	@Test
	public void resultPageJumpedToShowsItsTotals() {
		QuizActivity activity = open();
		// Jumps straight to the result page with nothing answered, so the totals read 3|0|3.
		QuizActivity.mPager.setCurrentItem(3);
		Host.idle(400);

		View result = current(activity);
		assertEquals("3|0|3", text(result, R.id.totalQuestion) + "|" + text(result, R.id.totalAnswered)
				+ "|" + text(result, R.id.totalUnanswered));
	}
}
