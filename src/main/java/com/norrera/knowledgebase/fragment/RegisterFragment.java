/*
 * Runs a two-step sign-up screen. In step one the user enters an e-mail, prefilled from device
 * accounts, and a password, and checkEmail posts a CHECKEMAIL task to the web service; on success
 * layoutNo cross-fades to layoutName. In step two the user enters a name and may pick a profile
 * picture through ImageCropActivity. Proceeding shows a terms dialog; accepting it gets a GCM
 * registration id on a worker thread, then register posts a REGISTER task and stores the returned
 * user locally before starting MainActivity. The fields json, regId and imgPath carry state
 * between these asynchronous steps.
 */
package com.norrera.knowledgebase.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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
import com.norrera.knowledgebase.imagecrop.ImageCropActivity;
import com.norrera.knowledgebase.imagecrop.PicModeSelectDialogFragment;
import com.norrera.knowledgebase.tools.RoundedImageView;
import com.norrera.knowledgebase.tools.UserEmailFetcher;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

	/**
	 * Set in onCreateView to the hosting activity and used later for the accounts lookup, dialogs,
	 * toasts and GCM, so none of those work before the view is created.
	 */
	private Context ctx;

	/**
	 * Private "MukminKbPref" preferences; the guest and register paths both write type, email,
	 * username, userId and classofservice, so the rest of the app can tell a guest from a
	 * registered user.
	 */
	private SharedPreferences pref;

	/**
	 * layoutNo holds step one (e-mail and password), layoutName holds step two (name and picture),
	 * and progressBar covers the screen while CHECKEMAIL is in flight.
	 */
	private RelativeLayout layoutName,layoutNo,progressBar;

	private Button btnNext,btnProceed,btnCancel,btnGuest;
	private EditText etName;
	private AutoCompleteTextView  etEmail;
	private EditText etPassword;

	/**
	 * Stays empty until a crop returns a path; register() tests its length to decide whether to
	 * attach a file.
	 */
	private String imgPath = "";

	private RoundedImageView profileImage;

	/**
	 * regId is written in doInBackground on a worker thread, then read in onPostExecute and
	 * register() on the main thread.
	 */
	private String json = "", regId="";

	private GoogleCloudMessaging gcmObj;

	/**
	 * Assigned only in onResume, so the guest button and the register success handler depend on
	 * the fragment having resumed first.
	 */
	private Tracker mTracker;

	private static int RESULT_LOAD_IMG = 1;

	private Uri outputFileUri;
	/**
	 * Request code for ImageCropActivity; onActivityResult acts only on results carrying this
	 * code.
	 */
	public static final int REQUEST_CODE_UPDATE_PIC = 1;
	private String imgUri;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

	private TextView txtTeruskan;

	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register, container, false);

		ctx = getActivity();

		pref = getActivity().getApplicationContext().getSharedPreferences("MukminKbPref", getActivity().MODE_PRIVATE);

		// Used only as a fallback when no device account name matches EMAIL_PATTERN.
		String google_mail = UserEmailFetcher.getEmail(getActivity());

		layoutNo = (RelativeLayout) v.findViewById(R.id.layoutNo);

		layoutName = (RelativeLayout) v.findViewById(R.id.layoutName);

		progressBar = (RelativeLayout) v.findViewById(R.id.progressBar);

		etEmail  =  (AutoCompleteTextView ) v.findViewById(R.id.etEmail);

		etPassword = (EditText) v.findViewById(R.id.etPassword);
		
		etName = (EditText) v.findViewById(R.id.etName);

		btnNext = (Button) v.findViewById(R.id.btnNext);
		btnProceed = (Button) v.findViewById(R.id.btnProceed);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnGuest = (Button) v.findViewById(R.id.btnGuest);


		profileImage = (RoundedImageView)v.findViewById(R.id.imageProfile);

		// Collect the device accounts that look like e-mail addresses for the suggestion list
		String first_email = "";
		AccountManager manager = AccountManager.get(ctx);
		Account[] accounts = manager.getAccounts();
		Set<String> emailSet = new HashSet<String>();
		// first_email keeps the first match in account order, while the HashSet drops duplicate
		// names; the dropdown therefore follows set order, not account order.
		for (Account account : accounts) {
			if (EMAIL_PATTERN.matcher(account.name).matches()) {
				if (first_email.length() == 0) {
					first_email=account.name;
				}
				emailSet.add(account.name);
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(emailSet));
		etEmail.setAdapter(adapter);

		if(first_email.length()>0){
			etEmail.setText(first_email);
		}else{
			etEmail.setText(google_mail);
		}

		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only from four characters on; for example "abc" keeps it
				// disabled and "abcd" enables it.
				if(s.length() >=4){

					btnNext.setEnabled(true);
				}else{

					btnNext.setEnabled(false);
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkEmail();
			}
		});
		
		// Enter calls checkEmail directly, which only requires a non-empty password, not the four
		// characters that gate the Next button.
		etPassword.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						checkEmail();
						handled = true;
						break;

					default:
						break;
					}
				}
				return handled;
			}
		});
		
		profileImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
				dialogFragment.setiPicModeSelectListener(new PicModeSelectDialogFragment.IPicModeSelectListener() {

					@Override
					public void onPicModeSelected(String mode) {
						// Any mode other than "Kamera", compared without case, maps to the gallery
						// action.
						String action = mode.equalsIgnoreCase("Kamera")?"action-camera":"action-gallery";
						actionProfilePic(action);
					}
				});
				dialogFragment.show(getActivity().getFragmentManager(),"picModeSelector");
			}
		});
		
		btnGuest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guest mode stores userId "0" and empty identity fields, so nothing is sent to
				// the server.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("type","guest");
				editor.putString("email", "");
				editor.putString("username", "");
				editor.putString("userId", "0");
				editor.putString("classofservice","");
				editor.commit();

				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Welcome Screen")
				.setAction("Not Registered")
				.setLabel("Click Viewing As a Guest")
				.build());
				
				Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
				// CLEAR_TOP together with finishWelcome and finish removes the welcome screens, so
				// Back from MainActivity does not return here.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				WelcomeActivity.finishWelcome(true);
				getActivity().finish();
			}
		});
		
		btnProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBeforeRegister();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step 1 lets the user swipe to login again. The set runs fade-out, then fade-in,
				// 250 ms each, so 500 ms in total. Visibility changes only in onAnimationEnd, so
				// both layouts stay laid out during the fades.
				WelcomeActivity.pager.setPagingEnabled(true);
				ObjectAnimator firstOut = ObjectAnimator.ofFloat(layoutName, "alpha", 1f, 0f);
				firstOut.setDuration(250);
				ObjectAnimator secondIn = ObjectAnimator.ofFloat(layoutNo, "alpha", 0f, 1f);
				secondIn.setDuration(250);

				AnimatorSet animationSet = new AnimatorSet();
				animationSet.play(secondIn).after(firstOut);
				animationSet.addListener(new AnimatorListenerAdapter() {
					@Override public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						layoutNo.setVisibility(View.VISIBLE);
						layoutName.setVisibility(View.GONE);
					}
				});
				animationSet.start();

				etName.setText("");
				etPassword.setText("");

				etPassword.requestFocus();
			}
		});
		
		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Proceed needs two characters, but Enter goes to checkBeforeRegister, which
				// accepts any non-empty trimmed name, such as "A".
				if(s.length() >=2){

					btnProceed.setEnabled(true);
				}else{

					btnProceed.setEnabled(false);
				}
			}
		});
		
		etName.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						checkBeforeRegister();
						handled = true;
						break;

					default:
						break;
					}
				}
				return handled;
			}
		});

		return v;
	}

	/**
	 * The tracker is fetched from the application on every resume, with advertising-id collection
	 * turned on.
	 */
	public void onResume(){
		super.onResume();
		MainApplication application = (MainApplication) getActivity().getApplication();
		mTracker  = application.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Passes "action-camera" or "action-gallery" as the ACTION extra and waits for the cropped
	 * result in onActivityResult.
	 */
	private void actionProfilePic(String mode){
		Intent intent = new Intent(getActivity(), ImageCropActivity.class);
		intent.putExtra("ACTION", mode);
		startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == REQUEST_CODE_UPDATE_PIC) {
			if (resultCode == getActivity().RESULT_OK) {
				imgPath = result.getStringExtra("image-path");
				showCroppedImage(imgPath);
			}
		}
	}

	private void showCroppedImage(String imagePath) {
		if (imagePath != null) {
			profileImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
	}

	/**
	 * Any code other than SUCCESS returns false. Recoverable codes show a toast, others are only
	 * logged, and both network tasks refuse to run on false.
	 */
	private boolean checkPlayServices() {
		boolean available = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Toast.makeText(getActivity(),"Sila pastikan anda mempunyai Google Play Store di dalam peranti ini.", Toast.LENGTH_LONG).show();
			} else {
				Log.i("Raudhah", "Peranti ini tidak disokong.");
			}
			available = false;
		}
		return available;
	}

	/**
	 * Checks run in order: e-mail filled, password filled, e-mail format, then Play Services. The
	 * first check that fails sets its error and stops, so only one error shows at a time.
	 */
	public void checkEmail() {
		if (etEmail.getText().toString().trim().equals("")) {
			etEmail.setError("Wajib diisi!");
		} else {
			if (etPassword.getText().toString().trim().equals("")) {
				etPassword.setError("Wajib diisi!");
			} else {
				if (isEmailValid(etEmail.getText().toString().trim())) {
					if(checkPlayServices()){
						progressBar.setVisibility(View.VISIBLE);
						// layoutNo is disabled so the step cannot be used again while the request
						// is pending; every exit below re-enables it.
						layoutNo.setEnabled(false);

						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.put("task", "CHECKEMAIL");
						params.put("email", etEmail.getText().toString().trim());

						client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
								// Decoded with the platform default charset before JSON parsing.
								json = new String(response);
								Log.v("json11", json);

								JSONObject jObj = null;
								if(json!=null){
									try{
										jObj = new JSONObject(json);
									}
									catch (JSONException e) {
										progressBar.setVisibility(View.GONE);
										layoutNo.setEnabled(true);
										Log.e("JSON Parser", "Error parsing data " + e.toString());
									}
									if(jObj != null){
										parseJson(jObj);
										progressBar.setVisibility(View.GONE);
										layoutNo.setEnabled(true);
									}
								}
							}


							public void parseJson(JSONObject json) {
								try {
									// The server's "success" flag is compared as the string "1". A
									// missing key throws JSONException, which the catch below
									// turns into a progress reset.
									if (json.getString("success").equals("1")) {

										// Swiping is locked while step two is showing; btnCancel
										// unlocks it again.
										WelcomeActivity.pager.setPagingEnabled(false);
										ObjectAnimator firstOut = ObjectAnimator.ofFloat(layoutNo, "alpha", 1f, 0f);
										firstOut.setDuration(250);
										ObjectAnimator secondIn = ObjectAnimator.ofFloat(layoutName, "alpha", 0f, 1f);
										secondIn.setDuration(250);

										AnimatorSet animationSet = new AnimatorSet();
										animationSet.play(secondIn).after(firstOut);
										animationSet.addListener(new AnimatorListenerAdapter() {
											@Override public void onAnimationEnd(Animator animation) {
												super.onAnimationEnd(animation);
												layoutNo.setVisibility(View.GONE);
												layoutName.setVisibility(View.VISIBLE);
											}
										});
										animationSet.start();

										etName.requestFocus();
									}
									else {
										// The server's error text is shown both as a toast and as
										// the e-mail field error.
										Toast.makeText(getActivity(), json.getString("error_msg"), Toast.LENGTH_LONG)
												.show();

										etEmail.setError(json.getString("error_msg"));

									}
								} catch (JSONException e) {
									progressBar.setVisibility(View.GONE);
									layoutNo.setEnabled(true);
									e.printStackTrace();
								}
							}


							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
								// Called for network errors and non-2xx replies; it undoes the
								// in-flight state and shows a connection-failure toast.
								progressBar.setVisibility(View.GONE);
								layoutNo.setEnabled(true);
								Toast.makeText(ctx, "Sambungan ke server gagal!", Toast.LENGTH_LONG).show();

							}
						});
					}else
						Toast.makeText(getActivity(), "Tiada Google Play Store dikesan di dalam peranti ini. Pastikan peranti ini mempunyai Google Play Store diinstall.", Toast.LENGTH_LONG).show();
				} else {
					etEmail.setError("Sila periksa email anda");
				}
			}
		}
	}
	
	/**
	 * The name must be non-empty after trimming; otherwise only a field error is set and no dialog
	 * opens.
	 */
	private void checkBeforeRegister(){
		if(etName.getText().toString().trim().length()>0){
			final Dialog termDialog = new Dialog(ctx);
			// The window feature must be requested before setContentView, because Android refuses
			// feature requests once content has been added.
			termDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			termDialog.setContentView(R.layout.dialog_term);
			termDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			TextView txtSetuju = (TextView)termDialog.findViewById(R.id.txtSetuju);
			txtSetuju.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is closed before registration starts; declining only closes it
					// and leaves the user on step two with their input kept.
					termDialog.dismiss();
					registerInBackground();
				}
			});
			TextView txtTakSetuju = (TextView)termDialog.findViewById(R.id.txtTakSetuju);
			txtTakSetuju.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					termDialog.dismiss();
				}
			});
			
			WebView webView = (WebView) termDialog.findViewById(R.id.webView);
			
			// Wraps the terms string in a minimal HTML page with justified 11px text, so the
			// WebView can render it through loadData.
			String syarat = "<html><body style=\"text-align: justify; font-size:11px; line-height: 1.5;\">"
                    + getString(R.string.syarat) + "</body></html>";
            webView.loadData(syarat, "text/html", "utf-8");
			
			termDialog.show();
		}
		else{
			etName.setError("Sila letakkan nama anda");
		}
	}

	/**
	 * GCM register blocks, so it runs in doInBackground; gcmObj is created lazily once and reused
	 * if the user retries.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String msg = "";
				try {

					if (gcmObj == null) {
						gcmObj = GoogleCloudMessaging.getInstance(ctx.getApplicationContext());
					}
					regId = gcmObj.register("YOUR_GCM_SENDER_ID");
					msg = "Registration ID :" + regId;
					Log.v("gcmid", "Registration ID received");

				} catch (IOException ex) {

					// Only the message records the failure; onPostExecute decides from regId, and
					// msg is appended to the toast text.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// The id is committed to preferences before the REGISTER request, so it is stored
				// even if that request later fails.
				if (!TextUtils.isEmpty(regId)) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("gcmId", regId);
					editor.commit();
					register();
				} else {

					Toast.makeText(ctx, "Either you haven't enabled Internet or GCM server is busy right now. Make sure you enabled Internet and try registering again after some time." + msg, Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Sends the trimmed e-mail, password and name together with the GCM id; it is reached only
	 * from onPostExecute after a non-empty regId.
	 */
	public void register(){
		if(checkPlayServices()){
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("task", "REGISTER");
			params.put("email", etEmail.getText().toString().trim());
			params.put("password", etPassword.getText().toString().trim());
			params.put("name", etName.getText().toString().trim());
			params.put("gcm_regid", regId);
			params.put("app_id", "YOUR_GCM_SENDER_ID");

			if(imgPath.length()>0){
				File myFile = new File(imgPath);
				try {
					// Throws FileNotFoundException when imgPath no longer points to a file; the
					// request then goes out with hasPic "no" and no upload.
					params.put("uploaded_file", myFile);
					params.put("hasPic", "yes");
				} catch (FileNotFoundException e) {
					params.put("hasPic", "no");
				}
			}else{
				params.put("hasPic", "no");
			}

			client.post(Global.webserviceurl,params ,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					json = new String(response);
					Log.v("json11", json);

					JSONObject jObj = null;
					if(json!=null){
						try{
							jObj = new JSONObject(json);
							// The "Registered" event is sent once the body parses as JSON, before
							// the success flag is checked.
							mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Welcome Screen")
							.setAction("Registered")
							.setLabel("registered on Raudhah")
							.build());
						}
						catch (JSONException e) {
							Log.e("JSON Parser", "Error parsing data " + e.toString());
						}
						if(jObj != null){
							parseJson(jObj);
						}
					}
				}


				public void parseJson(JSONObject json) {
					try {
						if (json.getString("success").equals("1")) {

							// The user is built from the response rather than from the form, so
							// server-side values such as id and status come from the reply.
							final User user = new User();
							user.setId(json.getString("id").trim());
							user.setName(json.getString("name").trim());
							user.setEmail(json.getString("email_id").trim());
							user.setMobileno(json.getString("mobile_no").trim());
							user.setGcmregid(json.getString("gcm_regid").trim());
							user.setStatus(json.getString("status").trim());

							user.setTypeofservice(json.getString("typeofservice").trim());
							user.setImage(json.getString("profile_image").trim());
							user.setLocation(json.getString("location"));
							user.setProfession(json.getString("profession"));
							user.setInterest(json.getString("interest"));
							user.setUsername(json.getString("username"));
							user.setSex(json.getString("sex"));
							user.setDob(json.getString("date_of_birth"));

							json.getString("username").trim();
							final String email = json.getString("email_id").trim();
							json.getString("id").trim();

							// The database work runs through DatabaseManager.executeQuery. The
							// record is keyed on e-mail: a count of zero inserts the user, and any
							// other count updates the existing row.
							DatabaseManager.getInstance().executeQuery(new QueryExecutor() {

								@Override
								public void run(SQLiteDatabase database) {
									Dao dao = new Dao(database, MainApplication.ctx.getApplicationContext());
									if(dao.getUserCountEmail(email)==0)
										dao.addUser(user);
									else
										dao.updateUserEmail(user);

									dao.addSuggestionLogin(email);

									// Type "user", as opposed to "guest", marks a registered
									// session; commit writes synchronously before MainActivity
									// starts.
									SharedPreferences.Editor editor = pref.edit();
									editor.putString("email", user.getEmail());
									editor.putString("username", user.getUsername());
									editor.putString("userId", user.getId());
									editor.putString("classofservice", user.getTypeofservice());
									editor.putString("type","user");
									editor.commit();

									
									/******* Launch Main Activity *******/
									Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									WelcomeActivity.finishWelcome(true);
									getActivity().finish();
								}
							});
						}
						else {
							// A refused registration shows the server's message and leaves the
							// user on step two to try again.
							Toast.makeText(getActivity(), json.getString("error_msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					// Unlike checkEmail, this path shows no progress overlay, so only a toast is
					// needed on failure.
					Toast.makeText(ctx, "Sambungan ke server gagal!", Toast.LENGTH_LONG).show();
				}
			});
		}else
			Toast.makeText(getActivity(), "Tiada Google Play Store dikesan di dalam peranti ini. Pastikan peranti ini mempunyai Google Play Store diinstall.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
