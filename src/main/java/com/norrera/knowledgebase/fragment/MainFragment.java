/*
 * Shows the home screen: a grid of top-level terms read from a local SQLite database, headed by a
 * rotating sponsor banner, with background sync of terms and ads from a web service. onCreateView
 * builds the grid and fills it from the database. onStart starts the first sync in the process,
 * and the sync menu item starts later ones. Each sync posts to Global.webserviceurl and hands the
 * JSON reply to an AsyncTask that writes it into the database; the grid or the ad list is then
 * reloaded from there. A Handler runnable swaps the banner every 10 seconds while the fragment is
 * resumed and visible, skipping ads outside their date window.
 */
package com.norrera.knowledgebase.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.norrera.knowledgebase.Global;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Ads;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.db.TermLastModified;
import com.norrera.knowledgebase.tools.Asyntasktool;
import com.norrera.knowledgebase.tools.HeaderGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll callbacks only so that an upward scroll hides the action bar and a
 * downward scroll shows it; the other two callbacks do nothing.
 */
public class MainFragment extends Fragment implements ObservableScrollViewCallbacks {
    public static final String FRAGMENT_TAG = "default";

    /**
     * Delay in milliseconds before the swing-in animation of the first grid cell starts; it is
     * passed to the animation adapter's view animator.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;
    /**
     * Key under which the current position is saved.
     */
    static final String ARG_POSITION = "position";
    private Context ctx;
    /**
     * Stays -1 unless a saved instance state supplies a value, and is written back under
     * ARG_POSITION in onSaveInstanceState.
     */
    int mCurrentPosition = -1;
    private Tracker mTracker;
    private RelativeLayout progressBar;
    private HeaderGridView gridView;
    /**
     * Top-level terms shown in the grid. MenuGridAdapter holds this same list object, so
     * loadDataToGrid refills it in place rather than replacing it.
     */
    private ArrayList<Term> dataTerm = null;
    private LinearLayout emptyView;
    private TextView emptyText;

    private MenuGridAdapter adapter;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private SharedPreferences pref;
    /**
     * Guards for this fragment's own sync requests: set when a request starts, cleared when it
     * ends or fails. MainApplication.isLoadingData and isLoadingDataAds do the same job for the
     * automatic sync in onStart.
     */
    private Boolean dataIsLoad = false;
    private Boolean dataIsLoadAds = false;
    /**
     * Runs the banner runnable; every post and removal of that runnable goes through this one
     * instance.
     */
    private Handler handler = new Handler();
    /**
     * Lets the first empty grid load keep the layout's default empty text; later empty loads
     * replace it.
     */
    private Boolean firstTime=true;

    private Toolbar toolbar;
    private AnimatorSet mAnimationSet;
    /**
     * Set in onStop before the pulse is cancelled, so the end listener does not restart it.
     */
    private boolean pulseStopped;
    private AsyncHttpClient client;

    private LoadData task;

    private LoadDataAds taskAds;

    /**
     * Body of the most recent HTTP response; both sync requests write to it.
     */
    private String json = "";

    private View header;
    private ImageView imgAds;
    private ArrayList<Ads> listAds;
    private AdView mAdView;
    /**
     * URL opened when the banner header is tapped. It starts as a default and is replaced by the
     * URL of each ad that setAds shows.
     */
    private String activeAdsUrl;
    private ActionBar ab;

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.fragment_main, container, false);

        ctx = getActivity();
        // Read later in loadDataFromServer, where a non-empty userId decides whether a term sync
        // is sent at all.
        pref = getActivity().getApplicationContext().getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE);


        // After recreation, restore the saved position and re-hide the fragment if it was hidden
        // behind a topic fragment when its state was saved; otherwise both fragments would be
        // visible.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
            if(savedInstanceState.getBoolean("isHidden",false)) {
                getFragmentManager().beginTransaction()
                        .hide(this)
                        .commit();
            }
        }
        // Builds mAnimationSet, which onStart starts, so this has to run before onStart.
        loadAnimation(view);


        ab = ((ActionBarActivity) getActivity()).getSupportActionBar();


        // Paints the action bar and, on Lollipop and later, the status bar in the same green.
        // onHiddenChanged repeats these steps when the fragment is shown again.
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6db33f")));
        ab.setTitle("");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
// let the window draw the system bar backgrounds:
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
            window.setStatusBarColor(Color.parseColor("#6db33f"));
        }


        setHasOptionsMenu(true);

        progressBar = (RelativeLayout) view.findViewById(R.id.progressBar);

        dataTerm = new ArrayList<>();
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.emptyText);

        gridView = (HeaderGridView) view.findViewById(R.id.grid);
        activeAdsUrl = "http://www.sponsor.example";
        // The advertisement layout becomes the grid's header. Its image view shows the banner that
        // setAds picks, and the item listener treats position 0 as a tap on it.
        header = inflater.inflate(R.layout.advertisement, null);
        imgAds = (ImageView) header.findViewById(R.id.imgAds);
        listAds = new ArrayList<Ads>();
        gridView.addHeaderView(header);

        adapter = new MenuGridAdapter(getActivity(), dataTerm);


        // Wraps the term adapter so that cells swing in from the bottom; setAbsListView attaches
        // it to the grid its animations run in.
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(gridView);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

        gridView.setAdapter(swingBottomInAnimationAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                FragmentManager fragmentManager = getFragmentManager();
                // mTracker is assigned in onResume, which runs before the grid can take taps. The
                // event label is the tapped term's name, or the banner URL for position 0.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Main Screen")
                        .setAction("click")
                        .setLabel(position > 0 ? dataTerm.get(position-3).getName() : activeAdsUrl)
                        .build());
                // Positions above 0 map to term index position minus 3, so a tap at position 5
                // sends dataTerm.get(2) to ListTopicBreadcrumbFragment.
                if (position > 0) {
                    Fragment fragment;
                    fragment = new ListTopicBreadcrumbFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("term", dataTerm.get(position-3));
                    fragment.setArguments(args);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    // The topic fragment is added under the tag "topic" and this fragment is
                    // hidden, not removed, so its grid and state survive. The back-stack entry
                    // lets Back pop the topic and show this fragment again, which fires
                    // onHiddenChanged(false).
                    ft.add(R.id.fragment, fragment, "topic")
                            .hide(MainFragment.this)
                            .addToBackStack(MainFragment.class.getName())
                            .commit();
                }else{

                    // Position 0 is the banner; it opens the current ad URL with ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activeAdsUrl));
                    startActivity(browserIntent);

                }
            }
        });
        TextView slogan = (TextView) view.findViewById(R.id.slogan);
        final Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/DancingScript-Bold.ttf");
        slogan.setTypeface(font);
        // Fills the grid from what the database already holds; a server sync, if onStart starts
        // one, refreshes it later.
        loadDataToGrid();

        return view;
    }

    /**
     * Copies every stored ad into listAds, which setAds rotates through. It is called only when an
     * ads sync finishes, so until then listAds stays empty and setAds only resets its index.
     */
    private void loadAds() {
        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase db) {
                Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                ArrayList<Ads> tmpListAds = new ArrayList<Ads>();
                List<Ads> listAdsTmp = dao.getAllAds();
                for (Ads ads : listAdsTmp) {
                    tmpListAds.add(ads);
                }
                // The list is cleared and refilled in place after the query returns, so the
                // rotation keeps working on the same list object.
                listAds.clear();
                listAds.addAll(tmpListAds);


            }
        });
    }

    /**
     * Index of the next ad that setAds will consider. Each setAds call moves it one step, wrapping
     * from the last index to 0.
     */
    private int currentAdsPosition = 0;

    /**
     * Entry point for the runnable; starts a fresh round with no ads skipped yet.
     */
    private void setAds() {
        setAds(0);
    }

    // checkedAds counts the ads already skipped in this round, so the search
    // stops once every ad has been looked at
    private void setAds(int checkedAds) {
        Date date = new Date();


        Date startDate,endDate;
        startDate = null;
        endDate = null;
        // Start dates are parsed as bare yyyy-MM-dd, which is midnight at the start of that day.
        // End dates get 23:59:59 appended, so the window includes the whole end day. A blank or
        // unparsable date stays null and is treated as no bound on that side.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Boolean showAds = false;
        if(listAds.size()>0) {
            // On this call only the ad at the rotation index is a candidate; if it is skipped, the
            // recursion below hands over to the next one.
            final Ads ads = listAds.get(currentAdsPosition);
            if(ads.getStartDate()!=null && ads.getStartDate().trim().length()>0){
                try {
                    startDate = dateFormat.parse(ads.getStartDate());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if(ads.getEndDate()!=null && ads.getEndDate().trim().length()>0) {
                try {
                    endDate = dateTimeFormat.parse(ads.getEndDate() + " 23:59:59");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Show the ad only inside its start and end dates
            if(startDate != null && endDate == null){
                // With only a start date the window has no end, with only an end date it has no
                // start, and with neither the ad is always shown. Both comparisons include the
                // boundary instant.
                if(date.compareTo(startDate)>=0){
                    showAds=true;
                }
            }else if(startDate == null && endDate !=null){
                if(date.compareTo(endDate)<=0){
                    showAds=true;
                }
            }else if(startDate != null && endDate !=null){
                if(date.compareTo(startDate)>=0 && date.compareTo(endDate)<=0){
                    showAds=true;
                }
            }else if(startDate == null && endDate ==null){
                showAds =true;
            }
            if(showAds){
                activeAdsUrl = ads.getUrl();
                // A banner already in the disk cache is shown straight from its file. Otherwise
                // the image is fetched asynchronously and set only if a bitmap arrives, so the
                // previous banner stays up if loading fails.
                File file = ImageLoader.getInstance().getDiscCache().get(ads.getBanner());

                if (file==null)
                    ImageLoader.getInstance().loadImage(ads.getBanner(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                imgAds.setImageBitmap(loadedImage);
                            }
                        }
                    });
                else
                    imgAds.setImageURI(Uri.parse(file.getAbsolutePath()));

                // Advance the rotation so the next tick starts from the following ad, wrapping
                // from the last index to 0.
                if(currentAdsPosition==listAds.size()-1){
                    currentAdsPosition = 0;

                }else{
                    currentAdsPosition++;

                }
            }else{
                if(currentAdsPosition==listAds.size()-1){
                    currentAdsPosition = 0;

                }else{
                    currentAdsPosition++;

                }
                // Try the next ad at once, but stop after every ad has been checked once. With 3
                // ads, none in its window, calls run with checkedAds 0, 1 and 2, each moving the
                // index one step, so the index ends where it began and the banner is unchanged.
                if (checkedAds + 1 < listAds.size()) {
                    setAds(checkedAds + 1);
                }
            }
        }else {
            // No ads yet: keep the index at 0 so it is valid once loadAds fills the list.
            currentAdsPosition = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApplication application = (MainApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("Main Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Removing before posting leaves a single pending runnable, so resuming again does not
        // double the banner rate. The first swap comes 10 seconds after resume.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops banner rotation while the fragment is not in the foreground.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Shown again after a topic fragment is popped: restart banner rotation and restore the
        // green bars. While hidden, rotation stays stopped.
        if(!hidden){
            handler.postDelayed(runnable, 10000);
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6db33f")));
            ab.setTitle("");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
// let the window draw the system bar backgrounds:
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
                window.setStatusBarColor(Color.parseColor("#6db33f"));
            }
        }else{
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Swaps the banner and reposts itself every 10 seconds until removed in onPause, in
     * onHiddenChanged or at the start of loadDataToGrid.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setAds();
            handler.postDelayed(this, 10000);
        }


    };

    @Override
    public void onStart() {
        super.onStart();
        // Clear the stop flag before starting so the end listener keeps looping the pulse.
        pulseStopped = false;
        mAnimationSet.start();
        // Global.mainFragmenthasStarted is static and set true just below, so only the first start
        // in the process syncs on its own. The MainApplication flags skip a sync of either kind
        // that is already running; later syncs come from the menu.
        if (!Global.mainFragmenthasStarted) {
            if (!MainApplication.isLoadingData)
                loadDataFromServer();
            if (!MainApplication.isLoadingDataAds)
            loadAdsFromServer();
        }
        Global.mainFragmenthasStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        pulseStopped = true;
        mAnimationSet.cancel();
    }

    /**
     * Builds the repeating sun pulse kept in mAnimationSet for onStart and onStop, and runs a
     * one-time slide-in of the title text.
     */
    private void loadAnimation(View v) {
        ImageView sun = (ImageView) v.findViewById(R.id.matahari);
        // Alpha goes from 1 to 0.5 over 3 seconds, then back to 1 over 3 seconds.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(sun, "alpha",  1f,0.5f);
        fadeOut.setDuration(3000);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(sun, "alpha", 0.5f,1f);
        fadeIn.setDuration(3000);

        mAnimationSet = new AnimatorSet();

        mAnimationSet.play(fadeIn).after(fadeOut);

        // Restarting on every end but the cancel in onStop makes the fade-out and fade-in pair loop
        // as one 6-second pulse.
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!pulseStopped)
                    mAnimationSet.start();
            }
        });

        TextView raudhah = (TextView) v.findViewById(R.id.raudhah);
        // Slides the text from 300 pixels left of its place to its laid-out position in 1.5
        // seconds, once each time the view is created.
        ObjectAnimator translate = ObjectAnimator.ofFloat(raudhah, "translationX", -300,0f);
        translate.setDuration(1500);
        AnimatorSet slideIn = new AnimatorSet();
        slideIn.play(translate);
        slideIn.start();

        TextView view1 = (TextView) v.findViewById(R.id.slogan);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the position and visibility in case the fragment is recreated
        outState.putInt(ARG_POSITION, mCurrentPosition);
        // Read back in onCreateView to re-hide the restored fragment.
        outState.putBoolean("isHidden", isHidden());
    }

    /**
     * Writes a term sync reply into the database off the main thread, then reloads the grid on the
     * main thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Void> {

        private AtomicInteger tasksAlive;

        private Context ctx;

        private JSONObject jsonObject;

        public LoadData(Context ctx, JSONObject jsonObject) {
            this.ctx = ctx;
            this.jsonObject = jsonObject;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Term counts are updated before the reply is applied; both steps run on the task's
            // background thread.
            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                @Override
                public void run(SQLiteDatabase db) {
                    Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                    dao.updateTermCount();
                }
            });
            parseJson(jsonObject);


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the main thread: reload the grid from the updated database, hide the
            // progress overlay, enable the grid and clear both term sync guards.
            loadDataToGrid();
            progressBar.setVisibility(View.GONE);
            gridView.setEnabled(true);
            dataIsLoad=false;
            MainApplication.isLoadingData = false;
        }

        /**
         * A reply whose total is "0" leaves the stored terms untouched. Otherwise every stored
         * term is deleted and each result is inserted with its fields trimmed and an empty status.
         * A JSONException partway through stops the inserts, so only the terms before the bad
         * record remain.
         */
        public void parseJson(JSONObject json) {
            try {
                // A missing total throws here, before anything is deleted, and the catch below
                // skips the whole update.
                if (!json.getString("total").equals("0")) {
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase db) {
                            Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                            dao.deleteAllTerms();
                        }
                    });
                    JSONArray results = json.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        final JSONObject rec = results.getJSONObject(i);

                        final Term term = new Term();
                        term.setId(rec.getString("term_id").trim());
                        term.setName(rec.getString("name").trim());
                        term.setParent(rec.getString("parent").trim());
                        term.setDescription(rec.getString("description").trim());
                        term.setGambar(rec.getString("gambar").trim());
                        term.setCount(rec.getString("count").trim());
                        term.setColor(rec.getString("color").trim());
                        term.setTermOrder(rec.getString("term_order").trim());
                        term.setClassOfService(rec.getString("classofservice").trim());
                        term.setStatus("");
                        Log.v("gambar",rec.getString("gambar").trim());
                        // Each term is inserted through its own executeQuery call.
                        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                            @Override
                            public void run(SQLiteDatabase db) {
                                Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                                dao.addTerm(term);

                            }
                        });

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        private void addConcurrent(final CountDownLatch signal, final Term term) {
            DatabaseManager.getInstance().executeQueryTask(new QueryExecutor() {
                @Override
                public void run(SQLiteDatabase db) {
                    Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                    dao.addTerm(term);


                    // Release the latch once the last running task has finished
                    if (tasksAlive.decrementAndGet()==0){
                        signal.countDown();
                    }
                }
            });
        }
    }


    /**
     * Stores an ads sync reply off the main thread, then reloads the in-memory ad list.
     */
    public class LoadDataAds extends AsyncTask<Void, Void, Void> {

        private Context ctx;

        private JSONObject jsonObject;

        public LoadDataAds(Context ctx, JSONObject jsonObject) {
            this.ctx = ctx;
            this.jsonObject = jsonObject;
        }

        @Override
        protected Void doInBackground(Void... params) {


            parseJson(jsonObject);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reload listAds from the database on the main thread, so the next banner tick can use
            // the new ads, and clear both ads sync guards.
            loadAds();
            dataIsLoadAds=false;
            MainApplication.isLoadingDataAds = false;
        }

        /**
         * Unlike the term sync, nothing is deleted first: each result is inserted when no stored
         * ad has its ID and updated otherwise, so ads missing from the reply stay stored. A total
         * of "0" changes nothing.
         */
        public void parseJson(JSONObject json) {
            try {
                if (!json.getString("total").equals("0")) {



                    JSONArray results = json.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        final JSONObject rec = results.getJSONObject(i);

                        final Ads ads = new Ads();
                        ads.setId(rec.getString("ID").trim());
                        ads.setDate(rec.getString("post_date").trim());
                        ads.setTitle(rec.getString("post_title").trim());
                        ads.setContent(rec.getString("post_content").trim());
                        ads.setModified(rec.getString("post_modified").trim());
                        ads.setStatus(rec.getString("post_status").trim());
                        ads.setBanner(rec.getString("banner").trim());
                        ads.setStartDate(rec.getString("start_date").trim());
                        ads.setEndDate(rec.getString("end_date").trim());
                        ads.setUrl(rec.getString("url").trim());
                        final String id = rec.getString("ID").trim();
                        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                            @Override
                            public void run(SQLiteDatabase db) {
                                // Uses the task's own context, which comes from the fragment's ctx
                                // when the task is created.
                                Dao dao = new Dao(db, LoadDataAds.this.ctx.getApplicationContext());
                                if(dao.getSingleAdsRecordsCount(Integer.valueOf(id))==0)
                                    dao.addAds(ads);
                                else
                                    dao.updateAds(ads);

                            }
                        });

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the grid from the database and refreshes the app-wide term list. The banner runnable
     * is removed first and reposted once the lists are filled, so the next swap comes 10 seconds
     * after a reload.
     */
    private void loadDataToGrid() {handler.removeCallbacks(runnable);
        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase db) {
                Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());

                ArrayList<Term> dataTermTmp = new ArrayList<Term>();
                // getAllTerms(0) supplies the grid rows. The plain getAllTerms() below supplies
                // MainApplication.allListTerm, after which the application's loadParent is called.
                List<Term> listTerm = dao.getAllTerms(0);
                for (Term t : listTerm) {
                    dataTermTmp.add(t);
                }
                // Refilled in place because the adapter holds this same list.
                dataTerm.clear();
                dataTerm.addAll(dataTermTmp);
                listTerm = dao.getAllTerms();
                dataTermTmp.clear();
                for (Term t : listTerm) {
                    dataTermTmp.add(t);
                }
                adapter.notifyDataSetChanged();

                handler.postDelayed(runnable, 10000);

                MainApplication.getInstance().allListTerm.clear();
                MainApplication.getInstance().allListTerm.addAll(dataTermTmp);
                MainApplication.getInstance().loadParent();

                // Visibility follows the size of the full term list from getAllTerms(), not the
                // number of grid rows.
                if (listTerm.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // Only the second and later empty loads in this fragment instance replace the
                    // empty text.
                    if (firstTime) {
                        firstTime = false;
                    }
                    else
                        emptyText.setText("Gagal mendapatkan data. \n Sila cuba lagi.");
                }
            }
        });
    }

    /**
     * Scroll offsets and down events are ignored; only the end of a gesture changes the action
     * bar.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        // The activity is null once the fragment is detached, and then nothing changes.
        if (activity != null) {

            ActionBar ab = activity.getSupportActionBar();

            // The isShowing checks keep a hide or show that is already in effect from being
            // repeated.
            if (scrollState == ScrollState.UP) {
                if (ab.isShowing()) {
                    ab.hide();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!ab.isShowing()) {
                    ab.show();
                }
            }
        }
    }

    /**
     * Grid adapter over the shared dataTerm list. Each cell shows a term's name beside a coloured
     * triangle and plays a flip animation every time it is bound.
     */
    public class MenuGridAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<Term> terms = null;
        private LayoutInflater mInflater;


        public MenuGridAdapter(Context c, ArrayList<Term> dataTerm) {
            mContext = c;
            mInflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            terms = dataTerm;
        }

        public int getCount() {
            return terms.size();
        }

        public Object getItem(int position) {
            return terms.get(position);
        }

        /**
         * The position doubles as the id, so after a reload the same id can refer to a different
         * term.
         */
        public long getItemId(int position) {
            return position;
        }

        // inflate a grid cell for the term and run its flip animation
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            v = convertView;
            // A recycled cell is reused as it is; the triangle colour and the title below are
            // reset for the new term, so neither carries over from the cell's previous term.
            if (convertView == null)
                v = mInflater.inflate(R.layout.main_grid_row, null);
            {
                Term term = terms.get(position);
                String color = "#6db33f";
                View triangle = v.findViewById(R.id.triangle);
                // mutate() gives this cell its own drawable state, so setting one triangle's
                // colour does not recolour other cells that use the same resource.
                LayerDrawable triangleLayers = (LayerDrawable) getResources().getDrawable(R.drawable.triangle).mutate();
                RotateDrawable triangleRotate = (RotateDrawable) triangleLayers.findDrawableByLayerId(R.id.triangleShape);
                GradientDrawable triangleShape = ((GradientDrawable) triangleRotate.getDrawable());
                color = "#6db33f";
                // A term without a non-blank colour keeps the default green.
                if(term.getColor()!=null && term.getColor().trim().length()>0)
                    color = term.getColor();
                triangleShape.setColor(Color.parseColor(color));
                triangle.setBackground(triangleLayers);
                TextView textView = (TextView) v.findViewById(R.id.title);

                textView.setText(term.getName());
                if (term.getGambar() != null && term.getGambar().trim().length() > 0) {

                }
            }

            // pick animation and delay from the item's column (position modulo 5)
            double posdecimal = (double) ((float) position/5) % 1;

            // position/5 is computed in float and its fractional part is cut to three characters.
            // Position 6 gives 0.2000000476... and "0.2", so flipx with a 250 ms delay. Position 7
            // gives 1.4f, whose fraction 0.3999999... becomes "0.3" and falls to the last branch
            // (flipx, 500 ms). The fraction is never negative, so the string always has at least
            // three characters.
            String strValue = String.valueOf(posdecimal).substring(0, 3);

            ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipy);
            int delay = 1000;
            // flipy stays the animation unless a branch loads flipx in its place.
            if (strValue.equals("0.0")) {
                delay = 1000;
            } else if (strValue.equals("0.2")) {
                anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipx);
                delay = 250;
            } else if (strValue.equals("0.4")) {
                delay = 500;
            } else if (strValue.equals("0.6")) {
                delay = 1000;
                anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipx);
            } else if (strValue.equals("0.8")) {
                delay = 250;
            } else {
                anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipx);
                delay = 500;
            }

            // The one-second flip runs after its position-based delay every time the cell is
            // bound, including when a recycled cell is bound again.
            anim.setTarget(v);
            anim.setDuration(1000);
            anim.end();
            anim.setStartDelay(delay);
            anim.start();
            return v;
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the fragment's menu items; action_sync is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.main_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            // Manual sync: each request is sent only if this fragment is not already waiting on
            // one of that kind, and the item counts as handled either way.
            case R.id.action_sync:

                if(!dataIsLoad)
                    loadDataFromServer();
                if(!dataIsLoadAds)
                    loadAdsFromServer();

                success = true;

                break;

            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /**
     * Sends the term sync only when a userId is stored; otherwise nothing happens and no progress
     * is shown. While a request is out, the grid is disabled and the progress overlay shown, until
     * LoadData.onPostExecute or one of the failure paths below undoes this.
     */
    private void loadDataFromServer() {
        //Check if user login
        if (pref.getString("userId", "").length() > 0) {
            dataIsLoad=true;
            MainApplication.isLoadingData = true;
            gridView.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                @Override
                public void run(SQLiteDatabase db) {
                    Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                    ArrayList<TermLastModified> termLastModified = new ArrayList<TermLastModified>();
                    List<TermLastModified> dataTmp = dao.getTermLastModified();
                    // Every stored term record goes into the request; a null last-modified value
                    // is sent as "0".
                    for (TermLastModified record : dataTmp) {
                        if (record.getLastmodified() == null)
                            record.setLastmodified("0");
                        termLastModified.add(record);
                    }
                    Gson gson = new Gson();
                    // The records go as a Gson JSON array in the data parameter, alongside task
                    // GETTERM.
                    String data = gson.toJson(termLastModified);
                    client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("task","GETTERM");
                    params.put("data",data);
                    client.post(ctx, Global.webserviceurl, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // called when response HTTP status is "200 OK"
                            json = new String(response);

                            Log.v("json11",json);
                            if (json != null) {
                                try {
                                    JSONObject jObj = new JSONObject(json);
                                    if (jObj != null) {
                                        // A new reply cancels any earlier LoadData that is still
                                        // pending before it starts its own task.
                                        if (task != null)
                                            Asyntasktool.cancel(task);
                                        task = new LoadData(getActivity(), jObj);
                                        Asyntasktool.execute(task);
                                    } else {
                                        dataIsLoad=false;
                                        progressBar.setVisibility(View.GONE);
                                        gridView.setEnabled(true);

                                    }

                                } catch (JSONException e) {
                                    dataIsLoad=false;
                                    progressBar.setVisibility(View.GONE);
                                    gridView.setEnabled(true);
                                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                                }


                            }

                        }

                        // On an HTTP error status or a failed connection, undo the waiting state,
                        // clear both term sync guards and show a toast.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                            dataIsLoad=false;
                            progressBar.setVisibility(View.GONE);
                            gridView.setEnabled(true);
                            MainApplication.isLoadingData = false;
                            Toast.makeText(ctx, "Sambungan ke server gagal!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }

    }

    /**
     * Unlike the term sync, this request has no login check and no progress overlay. It sends task
     * ADS along with the stored ads' last-modified value.
     */
    private void loadAdsFromServer() {
        dataIsLoadAds = true;
        MainApplication.isLoadingDataAds = true;
        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase db) {
                Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());
                String lastModified = dao.getAdsLastModified();

                RequestParams params = new RequestParams();
                params.put("task", "ADS");
                // A non-empty value is sent as it is, an empty one as "0", and a null one leaves
                // the parameter out.
                if (lastModified != null) {
                    if (lastModified.length() > 0)
                        params.put("lastmodified", lastModified);
                    else
                        params.put("lastmodified", "0");

                }
                client = new AsyncHttpClient();
                client.post(ctx, Global.webserviceurl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when response HTTP status is "200 OK"
                        json = new String(response);

                        Log.v("json11", json);
                        if (json != null) {
                            try {
                                JSONObject jObj = new JSONObject(json);
                                if (jObj != null) {
                                    // Cancel any earlier ads task before starting the new one.
                                    if (taskAds != null)
                                        Asyntasktool.cancel(taskAds);
                                    taskAds = new LoadDataAds(ctx, jObj);
                                    Asyntasktool.execute(taskAds);
                                } else {
                                    dataIsLoadAds = false;
                                }

                            } catch (JSONException e) {
                                dataIsLoadAds = false;
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }


                        }

                    }

                    // Clears both ads guards so the next start or sync can try again; nothing is
                    // shown to the user.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        dataIsLoadAds = false;
                        MainApplication.isLoadingDataAds = false;
                    }
                });
            }

        });
    }

}
