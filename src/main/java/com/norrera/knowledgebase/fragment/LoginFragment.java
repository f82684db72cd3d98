/*
 * Login screen offering three ways in: sign in against the web service, request a password reset,
 * or continue as a guest. Sign-in needs a GCM registration id. A non-blank cached "gcmId"
 * preference is reused; otherwise getGcm registers in the background, stores the id, and then
 * calls loginToServer. A successful login response is upserted into the local user table, its
 * email and username are saved as autocomplete suggestions, and the identity goes into shared
 * preferences before MainActivity starts and the welcome screen and host activity finish. Guests
 * skip the server and get a blank identity with userId "0".
 */
package com.norrera.knowledgebase.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrera.knowledgebase.Global;
import com.norrera.knowledgebase.MainActivity;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.activity.WelcomeActivity;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.User;
import com.norrera.knowledgebase.tools.UserEmailFetcher;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

	private AutoCompleteTextView inputUsername;
	private EditText inputPassword;
	private Button login;
	private TextView forgot;
	private Button guest;
	/**
	 * Created lazily on the first registration and reused after that.
	 */
	private GoogleCloudMessaging gcmObj;

	private SharedPreferences pref;
	private RelativeLayout layoutLogin;
	private RelativeLayout progressBar;

	/**
	 * Registration id sent with the login request; empty until read from preferences or filled by
	 * getGcm.
	 */
	private String regId="";
	private Context ctx;
	/**
	 * Raw body of the most recent response; both the login and the reset handlers write it.
	 */
	private String json = "";
	private Tracker mTracker;
	
	public LoginFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, container, false);

		// One preferences file holds gcmId, type, email, username, userId and classofservice for
		// every flow below.
		pref = getActivity().getApplicationContext().getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE);
		ctx = getActivity();
	
		// Used to prefill the username only when no login suggestions are stored.
		final String google_mail = UserEmailFetcher.getEmail(getActivity());

		layoutLogin = (RelativeLayout) v.findViewById(R.id.layoutLogin);
		progressBar = (RelativeLayout) v.findViewById(R.id.progressBar);
		inputUsername = (AutoCompleteTextView) v.findViewById(R.id.etUsername);
		
		// The HashSet removes duplicate suggestions, so the dropdown follows set iteration order.
		// The prefill uses the first suggestion in stored order.
		DatabaseManager.getInstance().executeQuery(
				new QueryExecutor() {
					@Override
					public void run(SQLiteDatabase database) {
						Dao dao = new Dao(database,MainApplication.ctx.getApplicationContext());
						List<String> suggestion = new ArrayList<String>();
						suggestion = dao.getAllSuggestLogin();
						
						Set<String> emailSet = new HashSet<String>();
						
						for (String word : suggestion ){
							emailSet.add(word);
						}
						
						inputUsername
						.setAdapter(new ArrayAdapter<String>(ctx,
										android.R.layout.simple_dropdown_item_1line,
										new ArrayList<String>(emailSet)));
						
						if ( suggestion.size() > 0 )
							inputUsername.setText(suggestion.get(0));
						else
							inputUsername.setText(google_mail);						
					}
				});
		
		inputPassword = (EditText) v.findViewById(R.id.etPassword);

		login = (Button) v.findViewById(R.id.btnLogin);
		forgot = (TextView) v.findViewById(R.id.forgotTv);
		guest = (Button) v.findViewById(R.id.btnGuest);
		
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A blank cached id falls through to getGcm, which calls loginToServer itself once
				// registration succeeds.
				if (pref.getString("gcmId", "").trim().length() > 0) {
					regId = pref.getString("gcmId", "");
					loginToServer();
				} else
					getGcm();
			}
		});

		forgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// custom dialog
				final Dialog forgotPasswordDialog = new Dialog(ctx);
				forgotPasswordDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				forgotPasswordDialog.setContentView(R.layout.dialog_forgot_password);
				forgotPasswordDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				TextView txtCancel = (TextView) forgotPasswordDialog
						.findViewById(R.id.txtCancel);
				txtCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						forgotPasswordDialog.dismiss();
					}
				});

				TextView title = (TextView) forgotPasswordDialog
						.findViewById(R.id.title);

				TextView txtOk = (TextView) forgotPasswordDialog
						.findViewById(R.id.txtOk);
				final EditText etEmail = (EditText) forgotPasswordDialog
						.findViewById(R.id.etName);
				final RelativeLayout progressBar = (RelativeLayout) forgotPasswordDialog
						.findViewById(R.id.progressBar);

				final ViewGroup formLayout = (ViewGroup) forgotPasswordDialog
						.findViewById(R.id.layout1);

				// Starts the reset email with whatever is currently typed as the username.
				etEmail.append(inputUsername.getText());

				txtOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Whitespace-only input shows an error; otherwise the untrimmed text is
						// sent.
						if (etEmail.getText().toString().trim().length() > 0) {
							forgotPassword(etEmail.getText().toString(),
									forgotPasswordDialog, formLayout, progressBar);
						} else
							etEmail.setError("Sila masukkan email anda");

					}
				});

				forgotPasswordDialog.show();
			}
		});
		// Keeps the login button enabled only while the password is non-empty.
		inputPassword.addTextChangedListener(passwordWatcher);
		
		inputPassword.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean consumed = false;
			    // Only the key-down of Enter starts the login path and is consumed; every other
			    // key and event goes on to the EditText.
			    if ((event.getAction() == KeyEvent.ACTION_DOWN)&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (pref.getString("gcmId", "").trim().length() > 0) {
						regId = pref.getString("gcmId", "");
						loginToServer();
					} else
						getGcm();
			        consumed = true;
			    }
			    return consumed;
			}
		});

		
		guest.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// A guest gets empty identity fields, userId "0" and type "guest". commit writes
				// them synchronously, before MainActivity is started.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("type", "guest");
				editor.putString("email", "");
				editor.putString("username", "");
				editor.putString("userId", "0");
				editor.putString("classofservice", "");
				editor.commit();

				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Welcome Screen")
				.setAction("Not Registered")
				.setLabel("Click Viewing As a Guest")
				.build());

				// CLEAR_TOP with the welcome screen and host finished leaves MainActivity as the
				// screen to return to.
				Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(i);
				WelcomeActivity.finishWelcome(true);
				getActivity().finish();
			}
		});
	    // Obtain the shared Tracker instance.
	    MainApplication application = (MainApplication) getActivity().getApplication();
	    mTracker = application.getDefaultTracker();

	    Log.i("Login Fragment", "Login fragment");
        mTracker.setScreenName("Login Fragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		return v;
	}


	
	/**
	 * A blank username sets a field error and sends no request. Otherwise the progress overlay is
	 * shown, the form is disabled, and task LOGIN is posted with the trimmed credentials and
	 * regId.
	 */
	private void loginToServer() {

		if (inputUsername.getText().toString().trim().length() == 0) {
			inputUsername.setError("Sila masukkan KB ID anda");
		} else {
			progressBar.setVisibility(View.VISIBLE);
			layoutLogin.setEnabled(false);

			String username = inputUsername.getText().toString().trim();
			String password = inputPassword.getText().toString().trim();

			AsyncHttpClient client = new AsyncHttpClient();

			RequestParams params = new RequestParams();
			params.put("task", "LOGIN");
			params.put("username", username);
			params.put("password", password);
			params.put("regid", regId);

			client.post(Global.webserviceurl, params,
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							// Decoded with the platform default charset.
							json = new String(responseBody);
							Log.v("json11", "" + json);

							// Stays null when parsing fails, which selects the toast branch below.
							JSONObject jObj = null;

							if (json != null) {
								try {
									jObj = new JSONObject(json);
								} catch (JSONException e) {
									Log.e("JSON Parser",
											"Error parsing data " + e.toString());
								}

								if (jObj != null) {
									parseJson(jObj);
									// This runs right after parseJson returns, while the queued
									// database work may still be pending.
									progressBar.setVisibility(View.GONE);
									layoutLogin.setEnabled(true);
								} else {
									Toast.makeText(ctx, "Sila periksa Internet anda",
											Toast.LENGTH_SHORT).show();
									progressBar.setVisibility(View.GONE);
									layoutLogin.setEnabled(true);
								}
							}
						}

						// A "total" of "0" means rejection, and the server's "error" text is
						// shown. Otherwise each entry of "results" becomes a User. A missing key
						// throws JSONException, which is caught below and restores the form.
						public void parseJson(JSONObject json) {

							try {
								if (json.getString("total").equals("0")) {

									Toast.makeText(getActivity(), json.getString("error"),
											Toast.LENGTH_LONG).show();

								} else{
									JSONArray results = json
											.getJSONArray("results");

									for (int i = 0; i < results.length(); i++) {
										JSONObject rec = results.getJSONObject(i);
										final User user = new User();
										user.setId(rec.getString("id").trim());
										user.setName(rec.getString("name").trim());
										user.setEmail(rec.getString("email_id").trim());
										user.setMobileno(rec.getString("mobile_no").trim());
										user.setGcmregid(rec.getString("gcm_regid").trim());
										user.setStatus(rec.getString("status").trim());
										user.setTypeofservice(rec.getString("typeofservice").trim());
										user.setImage(rec.getString("profile_image").trim());
										user.setLocation(rec.getString("location"));
										user.setProfession(rec.getString("profession"));
										user.setInterest(rec.getString("interest"));
										user.setUsername(rec.getString("username"));
										user.setSex(rec.getString("sex"));
										user.setDob(rec.getString("date_of_birth"));
										
										// Trimmed copies are captured for the database job, which
										// runs later on the executor.
										final String username = rec.getString("username").trim();
										final String email = rec.getString("email_id").trim();
										rec.getString("id").trim();
										
										DatabaseManager.getInstance().executeQuery(
												new QueryExecutor() {
													@Override
													public void run(SQLiteDatabase database) {
														Dao dao = new Dao(database,MainApplication.ctx.getApplicationContext());
														// Upsert by email: with no row for the email the
														// user is inserted; otherwise the stored row is
														// updated.
														int count = dao.getUserCountEmail(email);
														
														if (count == 0){
															dao.addUser(user);
														} else {
															dao.updateUserEmail(user);
														}

														Log.v("username", username);
														// The email is always stored as a suggestion, and
														// the username only when non-empty; these feed the
														// autocomplete next time.
														dao.addSuggestionLogin(email);
														
														if ( username.length() > 0 ){
															dao.addSuggestionLogin(username);
														}
														
														SharedPreferences.Editor editor = pref.edit();
														editor.putString("email", user.getEmail());
														editor.putString("username", user.getUsername());
														editor.putString("userId", user.getId());
														editor.putString("classofservice", user.getTypeofservice());
														// Type "user" is how this login is told apart from
														// the guest path, which stores "guest".
														editor.putString("type", "user");
														editor.commit();
														
														// Each result record queues its own job, and each
														// job ends by starting MainActivity and finishing
														// this activity.
														Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
														i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
														startActivity(i);
														WelcomeActivity.finishWelcome(true);
														getActivity().finish();
													}
												});
									
										}
								}
							} catch (JSONException e) {
								progressBar.setVisibility(View.GONE);
								layoutLogin.setEnabled(true);
								e.printStackTrace();
							}
						}

						// On an HTTP or network failure the user gets a message and the form is
						// restored so they can retry.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(ctx, "Sambungan ke server gagal!",
									Toast.LENGTH_LONG).show();
							progressBar.setVisibility(View.GONE);
							layoutLogin.setEnabled(true);

						}
					});
		}
	}

	/**
	 * Hides the dialog form behind its own progress view and posts the email with a ForgotPassword
	 * field. The dialog closes only when the server reports success.
	 */
	private void forgotPassword(final String email, final Dialog forgotPasswordDialog,
			final ViewGroup formLayout, final RelativeLayout progressBar) {

		formLayout.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("ForgotPassword", "");
		final String urlForgotPassword = "http://kb.example/reset/change.php";
		client.post(urlForgotPassword, params,
				new AsyncHttpResponseHandler() {
					// Called after success or failure, so the dialog form always comes back.
					@Override
					public void onFinish() {

						formLayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);

					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						json = new String(responseBody);
						Log.v("json11", "" + json);
						Log.v("tengok2", "" + email);
						if (json != null) {
							try {
								JSONObject jObj = new JSONObject(json);

								parseJson(jObj);

							} catch (JSONException e) {
								Toast.makeText(ctx,
										"Sila periksa Internet anda",
										Toast.LENGTH_SHORT).show();
								Log.e("JSON Parser",
										"Error parsing data " + e.toString());
							}
						}

					}

					public void parseJson(JSONObject json) {
						try {

							// A "success" of "1" closes the dialog and shows "msg". Any other
							// value shows "error" and leaves the dialog open for another try.
							if (json.getString("success").equals("1")) {
								forgotPasswordDialog.dismiss();
								Toast.makeText(getActivity(),
										json.getString("msg"),
										Toast.LENGTH_LONG).show();

							} else

								Toast.makeText(getActivity(),
										json.getString("error"),
										Toast.LENGTH_LONG).show();

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(ctx, "Sambungan ke server gagal!",
								Toast.LENGTH_SHORT).show();
						formLayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				});

	}

	private final TextWatcher passwordWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// do nothing

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// do nothing
		}

		// An empty password disables login, and any text enables it; this listener handles the
		// button state, while the key listener checks only the username.
		public void afterTextChanged(Editable s) {

			if (s.length() == 0) {
				login.setEnabled(false);
			} else {
				login.setEnabled(true);
			}
		}
	};
	
	/**
	 * Returns true only when Play services report SUCCESS. Otherwise it returns false, showing a
	 * toast for user-recoverable errors and only logging the rest.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Toast.makeText(getActivity(),
						"Sila pastikan anda mempunyai Google Play Store di dalam peranti ini.",
						Toast.LENGTH_LONG).show();
			} else {
				Log.i("Raudhah", "Peranti ini tidak disokong.");
			}
			return false;
		}
		return true;
	}

	/**
	 * register blocks on the network, so it runs in doInBackground. onPostExecute then runs on the
	 * UI thread: a non-empty regId is cached under "gcmId" before loginToServer is called;
	 * otherwise a toast shows the returned message.
	 */
	private void getGcm() {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcmObj == null) {
						gcmObj = GoogleCloudMessaging.getInstance(ctx.getApplicationContext());
					}

					// An IOException skips this assignment, so regId keeps its earlier value and
					// msg carries the error text.
					regId = gcmObj.register("YOUR_GCM_SENDER_ID");
					msg = "Registration ID :" + regId;
					Log.v("gcmid", msg);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				if (!TextUtils.isEmpty(regId)) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("gcmId", regId);
					editor.commit();
					loginToServer();
				} else {
					Toast.makeText(
							ctx,
							"Either you haven't enabled Internet or GCM server is busy right now. Make sure you enabled Internet and try registering again after some time."
									+ msg, Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}
    /**
     * Nothing beyond the superclass state is saved; the fields are rebuilt in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
