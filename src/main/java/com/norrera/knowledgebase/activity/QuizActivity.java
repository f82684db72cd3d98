/*
 * Runs one quiz: it reads quiz id, title and color from the launching intent, tints the status and
 * action bars with that color, and loads the quiz's questions from the database into a static list
 * paged by an adapter with a line indicator. Each question gets a QuizFragment page and one extra
 * final page holds a ResultFragment. updateMark counts answered and correct entries for the
 * current quiz id into static counters and depends on onCreate having set ctx and quizId first.
 */
package com.norrera.knowledgebase.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Question;
import com.norrera.knowledgebase.db.Quiz;
import com.norrera.knowledgebase.fragment.QuizFragment;
import com.norrera.knowledgebase.fragment.ResultFragment;
import com.norrera.knowledgebase.tools.CustomViewPager;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

public class QuizActivity extends ActionBarActivity{
	private static Context ctx;
	
	private static String quizId;
	public static Boolean newQuiz = true;
	public static int totalCorrect = 0;
	public static int totalAnswered = 0;
	
	private String quizTitle;
	public static ArrayList<Question> questionsList;
	public static QuizAdapter quizAdapter;
	private String color;
	public static CustomViewPager mPager;
	private PageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		
		ctx=this;
		quizId = getIntent().getStringExtra("quizId");
		quizTitle = getIntent().getStringExtra("quizTitle");
		color = getIntent().getStringExtra("color");
		
		// setStatusBarColor exists only from Lollipop; Color.parseColor throws if the color extra
		// is not a valid color string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);		
			window.setStatusBarColor(Color.parseColor(color));
        }
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(quizTitle);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        
        questionsList = new ArrayList<Question>();
        quizAdapter = new QuizAdapter(getSupportFragmentManager());
		mPager = (CustomViewPager) findViewById(R.id.pager);
		// ViewPager raises an offscreen limit below 1 to 1, so neighbouring pages are still kept
		// alive.
		mPager.setOffscreenPageLimit(0);
		mPager.setAdapter(quizAdapter);
		
		mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database, ctx.getApplicationContext());
                List<Question> tmpQuestionList = dao.getAllQuetion(quizId);
                for(Question record : tmpQuestionList) {
                	questionsList.add(record);
                }
                // Tells the pager the page count changed once the question list is filled.
                quizAdapter.notifyDataSetChanged();
            }
        });
        
        Log.v("Alya", "ini kuiz aktiviti");
	}
	
	public static void updateMark() {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database, ctx.getApplicationContext());
                List<Quiz> listQuiz = dao.getAllQuiz(quizId);
                
                // totalAnswered is replaced by the row count on every call, while totalCorrect is
                // added to from whatever value it already holds.
                totalAnswered = listQuiz.size();
                for (Quiz quiz : listQuiz) {
                	// A correct answer is stored as the string "1".
                	if (quiz.getCorrect().equals("1")) {
                		totalCorrect++;
                	}
                }
            }
        });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the home-up arrow, acts as Back.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}
	
	private class QuizAdapter extends FragmentPagerAdapter {
		
		public QuizAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // One page per question plus a final result page
        @Override
        public int getCount() {
            // Example: 5 questions give 6 pages, positions 0 to 4 for questions and 5 for the
            // result.
            return questionsList.size()+1;
        }

        @Override
        public Fragment getItem(int position) {
        	if (position == questionsList.size()) {
        		// The result page takes its post id from the first question, so at least one
        		// question must be loaded.
        		return ResultFragment.newInstance(quizId, QuizActivity.this, quizTitle, questionsList.get(0).getPostId(), color);
        	}
        	else {
        		// The question number shown is 1-based, one more than the page position.
        		return QuizFragment.newInstance(questionsList.get(position), QuizActivity.this, position+1, color);
        	}
        	
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }
	}
}
