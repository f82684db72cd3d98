/*
 * Shows one stored user's details without editing. onCreate reads the signed-in email from the
 * "MukminKbPref" preferences and asks the shared DatabaseManager to run a query. That query loads
 * the matching user through Dao and fills eight labelled text views and a picture. show formats
 * each line, and the up arrow in the action bar closes the screen through onOptionsItemSelected.
 */
package com.norrera.knowledgebase.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

/**
 * Shows the stored profile of the signed-in user, the users row of the pref "email".
 */
public class ProfileActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Profil");

		final String email = getSharedPreferences("MukminKbPref", MODE_PRIVATE).getString("email", "");
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				// The user lookup and every view update happen inside the executor callback, so
				// the views are filled only when this query code runs.
				User user = new Dao(database, getApplicationContext()).getSingleUserEmail(email);
				show(R.id.name, "Nama", user.getName());
				show(R.id.email, "E-mel", user.getEmail());
				show(R.id.mobileno, "No. Telefon", user.getMobileno());
				show(R.id.location, "Lokasi", user.getLocation());
				show(R.id.profession, "Pekerjaan", user.getProfession());
				show(R.id.interest, "Minat", user.getInterest());
				show(R.id.sex, "Jantina", user.getSex());
				show(R.id.dob, "Tarikh Lahir", user.getDob());
				ImageLoader.getInstance().displayImage(user.getImage(), (ImageView) findViewById(R.id.image));
			}
		});
	}

	/**
	 * Writes "label: value" and shows null as nothing; for example, show(R.id.sex, "Jantina",
	 * null) sets the text to "Jantina: ".
	 */
	private void show(int id, String label, String value) {
		((TextView) findViewById(id)).setText(label + ": " + (value == null ? "" : value));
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
