/*
 * Builds a list of finished quizzes for one top-level term. The term id comes from the intent, and
 * the action bar title is that term's name. The shared MainApplication.parentMap supplies the
 * child terms whose done quizzes are collected. Each done quiz becomes one map row that
 * SimpleAdapter binds into report_row, and the up arrow finishes the activity.
 */
package com.norrera.knowledgebase.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.DoneQuiz;
import com.norrera.knowledgebase.db.ParentMap;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the quizzes done under the top-level term of the extra "termId" (its child terms in
 * MainApplication.parentMap), each with its post title, date and score.
 */
public class ReportActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final String termId = getIntent().getStringExtra("termId");
		// Filled by the query callback below and then handed to the adapter; each row's keys name,
		// date and score must match the from array given to SimpleAdapter.
		final List<Map<String, String>> rows = new ArrayList<>();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Dao dao = new Dao(database, getApplicationContext());
				getSupportActionBar().setTitle(dao.getSingleTerm(termId).getName());
				for (ParentMap pm : MainApplication.parentMap) {
					// Only map entries whose parent equals termId count; each matching entry's id
					// is the child term passed to the done-quiz lookup.
					if (pm.getParent().equals(termId)) {
						for (DoneQuiz dq : dao.getAllDoneQUiz(pm.getId())) {
							Map<String, String> row = new HashMap<>();
							row.put("name", dq.getName());
							row.put("date", dq.getDate());
							// correct and total are strings joined as text, so 7 and 10 give
							// "7/10"; no fraction or percentage is computed.
							row.put("score", dq.getCorrect() + "/" + dq.getTotal());
							rows.add(row);
						}
					}
				}
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView);
		// With no rows the list shows empty_view instead of blank space.
		listView.setEmptyView(findViewById(R.id.empty_view));
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.report_row,
				new String[] {"name", "date", "score"}, new int[] {R.id.name, R.id.date, R.id.score}));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
