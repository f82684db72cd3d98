/*
 * Hosts the app's main screen: a navigation drawer, a fragment container and a toolbar search box
 * with live suggestions. On creation it sends anyone with no stored account type to the intro
 * screen. Otherwise it adds the topic fragment and, if the launch intent carries a post id, opens
 * that post from the local database or asks the download service for it and waits for its
 * broadcast. Each start refreshes the stored user record from the web service and runs a
 * background connectivity check. That check's flag decides whether typed queries get suggestions
 * from the web service or from the local suggestion table. Drawer entries swap fragments over a
 * one-level back stack, and finish is wrapped so that leaving needs a second press within three
 * seconds.
 */
package com.norrera.knowledgebase;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrera.knowledgebase.activity.IntroActivity;
import com.norrera.knowledgebase.activity.ProfileActivity;
import com.norrera.knowledgebase.activity.ReadingActivity;
import com.norrera.knowledgebase.activity.WelcomeActivity;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.User;
import com.norrera.knowledgebase.fragment.AboutUsDialog;
import com.norrera.knowledgebase.fragment.ListBookmarkFragment;
import com.norrera.knowledgebase.fragment.ListSearchFragment;
import com.norrera.knowledgebase.fragment.MainFragment;
import com.norrera.knowledgebase.fragment.NoteFragment;
import com.norrera.knowledgebase.fragment.PeratusanFragment;
import com.norrera.knowledgebase.fragment.ProfileFragment;
import com.norrera.knowledgebase.service.DownloadService;
import com.heinrichreimersoftware.materialdrawer.DrawerFrameLayout;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
    /**
     * Set to this activity in onCreate's main branch; the dialogs, intents, receiver calls and
     * connectivity lookup below use it as their context.
     */
    private Context ctx;
    private MainFragment mainFragment;
    private DrawerFrameLayout drawer;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Kept in step by the toggle's callbacks so onBackPressed can close an open drawer before
     * leaving the screen.
     */
    private Boolean isDrawerOpen = false;
    /**
     * Set when a drawer entry is clicked, so the close that follows leaves the status bar colour
     * alone; onDrawerClosed clears it again.
     */
    private Boolean itemSelected = false;
    private Toolbar toolbar;
    private Window window;
    /**
     * Status bar colour saved on each drawer open and put back on a close that did not come from
     * an entry click.
     */
    private int originalColor;
    private Menu menu;
    /**
     * Suggestion rows shown by searchAdapter. refreshCursor replaces it with a new cursor built
     * from items in the same order, so a row position is also an index into items.
     */
    private MatrixCursor cursor;
    private ArrayList<String> items;
    private SearchAdapter searchAdapter;
    private SearchView search;
    private String[] columns;
    /**
     * Last raw suggestion response body, overwritten by each successful suggestion request.
     */
    private String json = "";
    /**
     * One client is shared by the suggestion requests, which lets SearchSuggest cancel earlier
     * requests tagged with ctx before it sends a new one.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Written by CheckInternet on a background thread and read by the search listeners; it holds
     * the result of the last finished check, not of one still running.
     */
    private Boolean hasInternet = false;
    /**
     * True from the moment a CheckInternet is constructed until its onPostExecute, so typing does
     * not start a second check while one is pending.
     */
    private Boolean isChecking = false;
    private CheckInternet checkInternet;
    private String userInfoJson = "";
    private SharedPreferences pref;
    private ImageView img;
    /**
     * Gate for finish. While false, the next finish only shows a toast and opens a three second
     * window; code paths that must close the activity at once set it to true first.
     */
    private boolean mCanQuit = false;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty or absent "type" means neither a guest nor a user session was chosen yet. For
        // example, a fresh install has no stored value, the default "" matches, and the intro
        // screen opens instead of this one.
        pref = getApplicationContext().getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE);
        if (pref.getString("type", "").equals("")) {
        	Intent i = new Intent(getApplicationContext(), IntroActivity.class);
        	// Closing all the Activities
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        	startActivity(i);
            // Set before finish so the double-press guard in finish lets this call through at
            // once.
            mCanQuit = true;
            finish();
        } else {
            setContentView(R.layout.activity_main);

           	window = getWindow();
            img = (ImageView) findViewById(R.id.img);
            ctx = this;
            Global.mainFragmenthasStarted = false;
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            drawer = (DrawerFrameLayout) findViewById(R.id.drawer);
            // The toggle ties the toolbar's drawer icon to the drawer, and its overrides keep
            // isDrawerOpen, the options menu and the status bar colour in step with the drawer.
            drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    isDrawerOpen = false;
                    invalidateOptionsMenu();
                    // A close by swipe, back or the icon restores the saved colour. A close caused
                    // by a drawer click keeps the drawer colour and only clears the flag, because
                    // the click handler sets itemSelected just before it calls closeDrawer.
                    if (!itemSelected) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(originalColor);
                        }
                    } else {
                        itemSelected = false;
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    isDrawerOpen = true;
                    invalidateOptionsMenu();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Saved before it is overwritten so onDrawerClosed can put it back; the
                        // status bar colour calls exist only from Lollipop, so older devices skip
                        // both steps.
                        originalColor = window.getStatusBarColor();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.parseColor("#6db33f"));
                    }
                }
            };

            setSupportActionBar(toolbar);
            drawer.setDrawerListener(drawerToggle);

            // Starts the screen with the drawer shut.
            drawer.closeDrawer();

            // Only a layout that contains the fragment container gets the topic fragment; without
            // it, the code goes straight on to the postid check.
            if (findViewById(R.id.fragment) != null) {
                // On recreation the FragmentManager restores the fragments itself, and adding
                // another MainFragment would stack a duplicate. Returning here also skips the
                // postid handling, so a restored activity does not reopen the post. The restored
                // MainFragment is taken back from the state onSaveInstanceState put it in.
                if (savedInstanceState != null) {
                    mainFragment = (MainFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mainFragment");
                    return;
                }

                // Kept in a field because the "Topik" drawer entry and onSaveInstanceState use
                // this same instance.
                mainFragment = new MainFragment();

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                // Added rather than replaced and not put on the back stack, so it stays the base
                // of the container. Later drawer and search transactions stack above it, and
                // popping them returns here.
                transaction.add(R.id.fragment, mainFragment, "main").commit();
            }

            // A launch that carries a post id opens that post. If the post is already in the local
            // database, ReadingActivity starts with it; otherwise DownloadService fetches it and
            // the receiver below opens it once the download broadcast arrives. A blank id such as
            // "  " fails the trim check and is ignored.
            String postid = getIntent().getStringExtra("postid");
            if (postid != null && postid.trim().length() > 0) {
                DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                    public void run(SQLiteDatabase db) {
                        Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                        Post post = dao.getSinglePost(postid);

                        if (post != null) {
                            Intent i = new Intent(ctx, ReadingActivity.class);
                            i.putExtra("post", post);
                            startActivity(i);
                        } else {
                            // The service is told what to fetch through "type" and "postId"; the
                            // receiver checks the same "downloadPost" type string when the result
                            // comes back.
                            Intent intent = new Intent(ctx, DownloadService.class);
                            intent.putExtra("type", "downloadPost");
                            intent.putExtra("postId", postid);
                            ctx.startService(intent);
                        }
                    }
                });
            }

            Log.v("Raudhah","Senarai kategori");
        }
    }

    /**
     * Runs on every start, so the stored user record and the connectivity flag are refreshed each
     * time the screen becomes visible; onStop cancels the check started here.
     */
    @Override
    public void onStart() {
        super.onStart();

        getUserInfo();

        checkInternet = new CheckInternet();
        checkInternet.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the base MainFragment by reference so onCreate can fetch the same restored
        // instance instead of creating a second one.
        getSupportFragmentManager().putFragment(outState, "mainFragment", mainFragment);
    }

    @Override
    public void onBackPressed() {
        // Any drawer or search screen sits one entry above the base, so popping it returns to the
        // topic list, and the drawer highlight moves back to the first entry, "Topik". Only with
        // an empty back stack does back close the drawer or, when the drawer is shut, reach the
        // default handling, which calls the guarded finish below.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            drawer.selectItem(0);
        } else {
            if (isDrawerOpen) {
                drawer.closeDrawer();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
	public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is in the foreground.
        ctx.unregisterReceiver(receiver);
    }

    @Override
	public void onResume() {
        super.onResume();
        // Listens for the download service's result so a post requested in onCreate opens when its
        // download finishes.
        ctx.registerReceiver(receiver, new IntentFilter("com.norrera.knowledgebase.downloadPost"));

        // Rebuilt on every resume so a login, logout or profile change made on another screen
        // shows up; loadDataToDrawer clears the old entries first so they are not duplicated.
        loadDataToDrawer();

        MainApplication application = (MainApplication)getApplication();
        // The tracker comes from the application object and is fetched again on each resume.
        mTracker = application.getDefaultTracker();

        mTracker.enableAdvertisingIdCollection(true);

        mTracker.setScreenName("Main Screen");

        // A screen view hit goes out on each resume, so coming back from another activity counts
        // as a new view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

	/**
	 * Reacts only to a "downloadPost" result with success 1; any other type, or a missing success
	 * extra, which defaults to 0, is ignored. It looks the post up again by the id in the
	 * broadcast and opens ReadingActivity only if the download stored it.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent != null) {
	        	String type = intent.getStringExtra("type");
	        	final int success = intent.getIntExtra("success", 0);

	           	if (type.equals("downloadPost") && success == 1) {
                    final String postid = intent.getStringExtra("postId");
                    if (postid != null && postid.trim().length() > 0) {
                        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                            public void run(SQLiteDatabase db) {
                                Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                                Post post = dao.getSinglePost(postid);

                                // A null post means the broadcast reported success but the post is
                                // still not in the local database, so nothing opens.
                                if (post != null) {
                                    Intent i = new Intent(ctx, ReadingActivity.class);
                                    i.putExtra("post", post);
                                    startActivity(i);
                                }
                            }
                        });
                    }
	        	}
	        }
	    }
	};

	/**
	 * Fills the drawer from scratch with six main entries, one fixed entry and one profile header.
	 * The click handlers dispatch on each entry's primary text, so every label in the switches
	 * must match the text given to addItem or addFixedItem exactly.
	 */
	private void loadDataToDrawer() {
        drawer.clearItems();
        drawer.clearFixedItems();
        drawer.clearProfiles();

        drawer.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.selector_topic))
                .setTextPrimary("Topik"));
        drawer.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.selector_note))
                .setTextPrimary("Nota"));
        drawer.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.selector_bookmark))
                .setTextPrimary("Penanda"));
        drawer.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.selector_peratusan))
                .setTextPrimary("Peratusan"));
        drawer.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.selector_setting))
                .setTextPrimary("Tetapan"));
        drawer.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.selector_logout))
                .setTextPrimary("Keluar"));

        drawer.addFixedItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.ic_launcher))
                .setTextPrimary("Tentang Kami"));

        drawer.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, long id, int position) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                // Every back stack entry is popped synchronously before the new transaction
                // commits, so at most one drawer or search screen ever sits above the base
                // fragment. For example, with a search result showing, picking "Penanda" first
                // pops the search screen, and back from "Penanda" then leads straight to the topic
                // list.
                FragmentManager fm = getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                for(int i = 0; i < count; ++i) {
                    fm.popBackStackImmediate();
                }

                switch (item.getTextPrimary()) {
                    case "Topik":
                        // After the pops the base fragment is back in the container. show makes it
                        // visible without adding a back stack entry, so back from here goes on to
                        // the drawer check and finish.
                        transaction.show(mainFragment).commit();
                        break;
                    case "Nota":
                        NoteFragment noteFragment = new NoteFragment();
                        // Replace together with addToBackStack lets back, or the pops in a later
                        // click, restore the topic fragment; every drawer screen shares the "main"
                        // tag.
                        transaction.replace(R.id.fragment, noteFragment, "main")
                       .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                            .addToBackStack(null)
                            .commit();
                        break;
                    case "Penanda":
                        ListBookmarkFragment listBookmarkFragment = new ListBookmarkFragment();
                        transaction.replace(R.id.fragment, listBookmarkFragment, "main")
                        .addToBackStack(null).commit();
                        break;
                    case "Peratusan":
                        PeratusanFragment peratusanFragment = new PeratusanFragment();
                        transaction.replace(R.id.fragment, peratusanFragment, "main")
                        .addToBackStack(null)
                       .commit();
                        break;
                    case "Tetapan":
                        ProfileFragment profileFragment = new ProfileFragment();
                        transaction.replace(R.id.fragment, profileFragment, "main")
                       .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                            .addToBackStack(null)
                            .commit();
                        break;
                    case "Keluar":
                        // Logging out blanks the stored identity, and the empty "type" makes the
                        // next launch go to the intro screen through onCreate's check. Guests are
                        // signed out at once; users must confirm first.
                        if (pref.getString("type", "").equals("guest")) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("username", "");
                            editor.putString("email", "");
                            editor.putString("userId", "");
                            editor.putString("type", "");
                            editor.commit();

                            Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(i);
                            // mCanQuit is set so finish closes the screen at once instead of
                            // asking for a second press.
                            mCanQuit = true;
                            finish();
                        } else {
                            android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                            alertDialogBuilder.setTitle("Log Keluar");
                            // Not cancelable, so the dialog closes only through one of its two
                            // buttons.
                            alertDialogBuilder
                                 .setMessage("Ingin log keluar dari akaun anda?")
                                 .setCancelable(false)
                                 .setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString("username", "");
                                        editor.putString("email", "");
                                        editor.putString("userId", "");
                                        editor.putString("type", "");
                                        editor.commit();

                                        Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
                                        startActivity(i);
                                        mCanQuit = true;
                                        finish();
                                    }
                                 })
                                 .setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                     }
                                });
                            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                        break;
                    default:
                        break;
                }

                // Set before closeDrawer so onDrawerClosed keeps the status bar colour and resets
                // the flag; the clicked entry is also marked as selected.
                itemSelected = true;
                drawer.selectItem(position);
                drawer.closeDrawer();
            }
        });

        drawer.setOnFixedItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, long id, int position) {
                // The fixed entry opens the about dialog over the current screen without touching
                // the back stack.
                switch (item.getTextPrimary()) {
                    case "Tentang Kami":
                        FragmentManager fm = getSupportFragmentManager();

                        // Show DialogFragment
                        AboutUsDialog aboutUsDialog = new AboutUsDialog();
                        Bundle args = new Bundle();
                        aboutUsDialog.setArguments(args);
                        aboutUsDialog.show(fm, "");
                        
                        break;
                    default:
                        break;
                }
            }
        });

        // Guests get a fixed profile with the default icon. Everyone else gets a profile built
        // from the local user row that matches the stored email, or no profile if there is no such
        // row.
        if (pref.getString("type", "").equals("guest")) {
            Bitmap avatar = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile_icon);
            
        	DrawerProfile dp = new DrawerProfile()
                    .setId(0)
                    .setRoundedAvatar(ctx, avatar)
                    .setBackground(new ColorDrawable(Color.parseColor("#6db33f")))
                    .setName("Tetamu")
                    .setDescription("");
            drawer.addProfile(dp);
        } else {
            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                public void run(SQLiteDatabase db) {
                    Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                    User user = dao.getSingleUserEmail(pref.getString("email", ""));

                    if (user != null) {
                        // Drawer User Display
                        final Bitmap avatar = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile_icon);
                    
                        final DrawerProfile dp = new DrawerProfile()
                                .setRoundedAvatar(ctx, avatar)
                                .setBackground(new ColorDrawable(Color.parseColor("#6db33f")))
                                .setName(user.getName())
                                .setDescription(user.getEmail());
                        // Added with the default icon first so the header shows at once; the
                        // user's photo, if there is one, replaces it later.
                        drawer.addProfile(dp);

                        // A non-empty image URL is looked up in the image loader's disc cache. A
                        // cached file is decoded directly; a missing or undecodable file falls
                        // back to loading the URL, and a failed load puts the default icon back.
                        if (user.getImage().trim().length() > 0) {
                            File file = ImageLoader.getInstance().getDiscCache().get(user.getImage());
                            if (file == null) {
                                ImageLoader.getInstance().loadImage(user.getImage(), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // The profile is removed and added again so the drawer
                                        // redraws the header with the new avatar.
                                        drawer.removeProfile(dp);

                                        if (loadedImage != null) {
                                            dp.setRoundedAvatar(ctx, loadedImage);
                                        } else {
                                            dp.setRoundedAvatar(ctx, avatar);
                                        }

                                        drawer.addProfile(dp);
                                    }
                                });
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                if (bitmap != null) {
                                    drawer.removeProfile(dp);
                                    dp.setRoundedAvatar(ctx, bitmap);
                                    drawer.addProfile(dp);
                                } else {
                                    ImageLoader.getInstance().loadImage(user.getImage(), new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            drawer.removeProfile(dp);

                                            if (loadedImage != null) {
                                                dp.setRoundedAvatar(ctx, loadedImage);
                                            } else {
                                                dp.setRoundedAvatar(ctx, avatar);
                                            }

                                            drawer.addProfile(dp);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
        }
        
        // Tapping the header opens the profile screen for signed-in users only; for guests it does
        // nothing.
        drawer.setOnProfileClickListener(new DrawerProfile.OnProfileClickListener() {
            @Override
            public void onClick(DrawerProfile profile, long id) {
                // Open profile detail here
            	if (!pref.getString("type", "").equals("guest")) {
	                Intent i = new Intent(ctx, ProfileActivity.class);
	               	startActivity(i);
            	}
            }
        });

        drawer.setOnProfileSwitchListener(new DrawerProfile.OnProfileSwitchListener() {
            @Override
            public void onSwitch(DrawerProfile oldProfile, long oldId, DrawerProfile newProfile, long newId) {

            }
        });
    }

	/**
	 * Runs only when an email is stored, which goes to the service as the username parameter. Each
	 * returned record is inserted into or updated in the local user table by email and copied into
	 * the preferences with type "user"; with several records, the last one processed decides the
	 * stored values. A total of "0", a body that does not parse, or a failed request leaves both
	 * stores unchanged.
	 */
	private void getUserInfo() {
        if (pref.getString("email", "").length() > 0) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            
            params.put("task", "GETUSERINFO");
            params.put("username", pref.getString("email", ""));
            
            client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {
            	@Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            		userInfoJson = new String(response);
    				JSONObject jObj = null;
    				if (userInfoJson != null) {
    					try {
    						// A body that is not JSON leaves jObj null and is only logged.
    						jObj = new JSONObject(userInfoJson);
    					} catch (JSONException e) {
    						Log.e("JSON Parser", "Error parsing data " + e.toString());
    					}
    					if (jObj != null) {
    						parseJson(jObj);
    					}
    				}
            	}
            	
            	public void parseJson(JSONObject json) {
    				try {
    					// A total of "0" means the service found no user, and nothing is stored.
    					if (json.getString("total").equals("0")) {
    						// ngga ada
    					} else {
    						JSONArray results = json.getJSONArray("results");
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

    							// The email is captured in a final local so the query callback can
    							// match the user row on it.
    							final String email = rec.getString("email_id").trim();
    				    		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
    								public void run(SQLiteDatabase db) {
    									Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());

    									// Inserts when no row has this email and updates the
    									// existing one otherwise, so repeated starts do not pile
    									// up duplicate users.
    									if (dao.getUserCountEmail(email) == 0) {
    										dao.addUser(user);
    									} else {
    										dao.updateUserEmail(user);
    									}
    	                                SharedPreferences.Editor editor = pref.edit();
    	                                editor.putString("email", user.getEmail());
    	                                editor.putString("username", user.getUsername());
    	                                editor.putString("userId", user.getId());
    	                                editor.putString("classofservice", user.getTypeofservice());
    	                                // Marks the session as a signed-in user, so the drawer and
    	                                // logout code stop treating it as a guest from their next
    	                                // check on.
    	                                editor.putString("type", "user");
    	                                editor.commit();
    								}
    				    		});
    						}
    					}

    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the toolbar search once the menu exists: a SearchView with its own icon, hint,
        // font and a cursor-backed suggestion list. Everything search related, including cursor,
        // items and searchAdapter, is created only on Honeycomb and later.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //Associate searchable configuration with the SearchView
            SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            search = (SearchView) menu.findItem(R.id.action_search).getActionView();
            search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting opens the results screen and stores the query as a local
                    // suggestion; returning false leaves the SearchView's own submit handling to
                    // run as well.
                    startSearch(s);
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        public void run(SQLiteDatabase db) {
                            Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                            dao.addSuggestion(s);
                        }
                    });

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Starts a fresh connectivity check unless one is pending, but the choice
                    // below reads the flag from the last finished check, so the source of
                    // suggestions switches one check late. For example, after the device goes
                    // offline, keys typed before the new check ends still query the web service.
                    if (!isChecking) {
                        checkInternet = new CheckInternet();
                        checkInternet.execute();
                    }

                    if (hasInternet) {
                        loadSuggestFromWeb(query);
                    } else {
                        loadSuggestFromDb(query);
                    }
                    // Returning true marks the change as handled by this listener.
                    return true;
                }
            });

            // The same search item is fetched again through MenuItemCompat to reach its search
            // button view.
            MenuItem item = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

            //Set custom search drawable
            Drawable searchIcon = getResources().getDrawable(R.drawable.ic_search);
            ImageView imgSearchIcon = (ImageView) searchView.findViewById(R.id.search_button);
            imgSearchIcon.setImageDrawable(searchIcon);
            search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));

            // The column names match what SearchAdapter and refreshCursor use: "_id" is the id
            // column CursorAdapter needs, and "text" is column 1, which bindView reads.
            columns = new String[]{"_id", "text"};
            cursor = new MatrixCursor(columns);

            getResources().getIdentifier("android:id/search_src_text", null, null);
            AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
            searchAutoCompleteTextView.setHint("Sila taipkan carian anda");

            // The font is loaded from the app's assets each time the menu is built.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            searchAutoCompleteTextView.setTypeface(font);

            //setting threshold of auto complete textView to 1
            searchAutoCompleteTextView.setThreshold(1);
            searchAdapter = new SearchAdapter(ctx, cursor);

            search.setSuggestionsAdapter(searchAdapter);

            // Holds the suggestion strings in the same order as the cursor rows, which is what
            // lets onSuggestionClick index it by position.
            items = new ArrayList<>();

            search.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // Position is the row index in the current cursor, which refreshCursor built
                    // from items in order, so items.get(position) is the text the user tapped.
                    // That text also becomes a stored suggestion.
                    if (items != null && items.size() > 0) {
                        startSearch(items.get(position));
                        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                            public void run(SQLiteDatabase db) {
                                Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                                dao.addSuggestion(items.get(position));
                            }
                        });
                    }

                    return false;
                }
            });
        }

        return true;
    }

    /**
     * Shows each suggestion row with the search_item layout; bindView puts column 1, the "text"
     * column, into its text view.
     */
    public class SearchAdapter extends CursorAdapter {

        public SearchAdapter(Context context, Cursor cursor) {
            // Passing false turns off automatic requery; the cursor is instead swapped whole
            // through changeCursor.
            super(context, cursor, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView searchItem = (TextView) view.findViewById(R.id.text);
            searchItem.setText(cursor.getString(1));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.search_item, parent, false);
            return view;
        }
    }

    /**
     * Clears the back stack first, as the drawer handler does, so a new search replaces any
     * earlier search or drawer screen. The fragment gets the query and a snapshot of hasInternet
     * taken now; a later change of the flag does not reach it.
     */
    private void startSearch(String searchItem) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        int count = fm.getBackStackEntryCount();
        for(int i = 0; i < count; ++i) {
            fm.popBackStackImmediate();
        }
        
        ListSearchFragment listSearchFragment = new ListSearchFragment();

        Bundle bundle = new Bundle();
        bundle.putString("searchItem", searchItem);
        bundle.putBoolean("hasInternet", hasInternet);
        listSearchFragment.setArguments(bundle);

        transaction.replace(R.id.fragment, listSearchFragment).addToBackStack(null).commit();
    }

    private void refreshCursor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cursor = new MatrixCursor(columns);
            for (int i = 0; i < items.size(); i++) {
                // Row ids are the list indexes, so for items ["a", "b"] the cursor holds (0, "a")
                // and (1, "b").
                cursor.addRow(new Object[]{i, items.get(i)});
            }

            // changeCursor swaps in the new cursor and closes the previous one.
            searchAdapter.changeCursor(cursor);
        }
    }

    private void loadSuggestFromDb(final String query) {
        // Cleared before the query so local results replace the previous list instead of extending
        // it.
        items.clear();

        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase db) {
                Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                List<String> list = dao.getAllSuggest(query);

                for (String str : list) {
                    items.add(str);
                }

                refreshCursor();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class SearchSuggest extends AsyncTask<Void, Void, Void> {
        private String query;

        public SearchSuggest(String str) {
            query = str;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (!isCancelled()) {
                // Cancels every request the shared client sent with ctx, including earlier
                // suggestion posts, so only the newest query can answer.
                client.cancelRequests(ctx, true);
                SystemClock.sleep(250);

                loadSuggestFromWeb(query);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {

            }
        }
    }

    /**
     * Posts the trimmed query to the web service with the SUGGEST task and fills items from the
     * "word" field of each result. The request is tagged with ctx so cancelRequests can drop it
     * later.
     */
    private void loadSuggestFromWeb(String query) {
        // Cleared up front, so the list is empty while the request is in flight.
        items.clear();

        RequestParams params = new RequestParams();

        params.put("task", "SUGGEST");
        params.put("search", query.trim());

        client.post(ctx, Global.webserviceurl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                json = new String(response);

                JSONObject jObj = null;
                if (json != null) {
                    try {
                        jObj = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }

                    if (jObj != null) {
                        // Each answer replaces the list, so answers to earlier queries still in
                        // flight neither mix in nor repeat.
                        items.clear();
                        parseJson(jObj);
                        refreshCursor();
                    }
                }
            }

            public void parseJson(JSONObject json) {
                try {
                    // A "total" of "0" means no suggestions; items stays empty, and refreshCursor
                    // then shows an empty list.
                    if (json.getString("total").equals("0")) {
                        // ngga ada
                    } else {
                        JSONArray results = json.getJSONArray("results");

                        for (int i = 0; i < results.length(); i++) {
                            JSONObject rec = results.getJSONObject(i);

                            // Words are trimmed, so " x " is shown as "x".
                            items.add(rec.getString("word").trim());
                        }
                    }

                } catch (JSONException e) {
                    // A malformed record stops the loop, leaving the words read before it in
                    // items.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // items was emptied when the request started, so a failed request clears the
                // suggestion list.
                refreshCursor();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the toolbar's drawer icon; other items go to the default
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the toggle's icon in step after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the drawer icon with the drawer state after the restore step that follows
        // onCreate.
        drawerToggle.syncState();
    }

    /**
     * Sets hasInternet from a real request rather than from network state alone. The constructor
     * runs on the creating thread, so isChecking is already true by the time execute is called.
     */
    private class CheckInternet extends AsyncTask<Void, Void, Void> {
        public CheckInternet() {
            isChecking = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Written from the background thread; the main thread reads it as a plain field and
            // does not wait for the check to finish.
            hasInternet = isInternetConnected();

            Log.v("hasInternet", String.valueOf(hasInternet));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isChecking = false;
        }

        /**
         * Returns true only when a network is active and connected and a request to the portal
         * host answers with HTTP 200 within the one second connect timeout. Any other status, or
         * an IOException such as a timeout, gives false.
         */
        public boolean isInternetConnected()  {
            boolean isInternetConnected = false;

            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.isConnected()) {
                try {
                    URL url = new URL("http://kb-portal.example/");
                    HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                    urlc.setRequestProperty("User-Agent", "test");
                    urlc.setRequestProperty("Connection", "close");
                    urlc.setConnectTimeout(1000);
                    urlc.connect();
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        isInternetConnected = true;
                    }
                    urlc.disconnect();
                } catch (IOException e) {
                    Log.i("warning", "Error checking internet connection", e);
                }
            }

            return isInternetConnected;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (checkInternet != null) {
            // Cancels the check started in onStart or by typing once the screen is no longer
            // visible.
            checkInternet.cancel(true);
        }
    }

    @Override
    public void finish() {
        // Double-press guard. The first call shows a toast, sets mCanQuit and posts a reset three
        // seconds later; a second call inside that window really finishes. For example, back at 0
        // s shows the toast and back at 2 s closes the screen, but a second back at 4 s finds the
        // flag reset and shows the toast again.
        if (mCanQuit == true) {
            super.finish();
        } else {
            Toast.makeText(this, R.string.back_again_to_quit,
                    Toast.LENGTH_SHORT).show();
            mCanQuit = true;
            new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            mCanQuit = false;
                                        }
                                    }, 3 * 1000);
        }
    }
}
