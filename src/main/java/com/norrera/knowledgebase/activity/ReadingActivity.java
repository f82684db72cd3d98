/*
 * Shows one post as an HTML page under a collapsing header, with floating buttons to mark it read,
 * bookmark, share, add a note, resize text and fetch or play its video and audio. onCreate joins
 * the post's filtered content into one HTML string, loads it against the asset folder and wires
 * the buttons; each database step runs through DatabaseManager.executeQuery with a new Dao. Links
 * tapped in the page come back as asset URLs whose prefix picks the action, and media states are
 * redrawn by calling the page's appendText on a div whose id is the media URL. onScrollChanged
 * moves the header, title and buttons as the page scrolls.
 */
package com.norrera.knowledgebase.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Bookmark;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.ParentMap;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.db.Video;
import com.norrera.knowledgebase.fragment.AddNoteDialog;
import com.norrera.knowledgebase.fragment.ImageDialog;
import com.norrera.knowledgebase.tools.BaseActivity;
import com.norrera.knowledgebase.tools.Content;
import com.norrera.knowledgebase.tools.ContentFilter;
import com.norrera.knowledgebase.tools.OutlineTextView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity that implements the scroll callbacks itself, so mScrollView reports every scroll offset
 * to onScrollChanged.
 */
public class ReadingActivity extends BaseActivity implements ObservableScrollViewCallbacks{

    /**
     * Largest extra scale of the title block: at the top of the page it is drawn 11% larger and
     * shrinks to normal size as the header scrolls away.
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.11f;
    /**
     * When true, the toolbar background turns fully opaque in the parent colour once the header
     * has scrolled under it.
     */
    private static final boolean TOOLBAR_IS_STICKY = true;

    private View mOverlayView;
    private ObservableScrollView mScrollView;
    private OutlineTextView mTitleView;
    private int mActionBarSize;
    /**
     * Pixel threshold for the FAB's Y translation: below it the FAB menu is hidden, at or above it
     * shown.
     */
    private int mFlexibleSpaceShowFabOffset;
    private int mFlexibleSpaceImageHeight;
    private int mFabMargin;
    /**
     * Tracks the last show or hide call so each animation starts only on a real change of state.
     */
    private boolean mFabIsShown;
    private ImageView mImageView;
    private Toolbar mToolbar;
    private int mToolbarColor;

    @SuppressWarnings("deprecation")
    private FloatingActionButton btnShare, btnBookmark, btnSizePlus, btnSizeMinus,btnNote;
    private FloatingActionsMenu mFab;
    private ObservableWebView webView;
    private Context ctx;
    private Post post;
    /**
     * Content pieces produced by ContentFilter; each has a type of text, image, video or audio
     * that decides how it becomes HTML.
     */
    private ArrayList<Content> dataList = null;
    /**
     * Bitmaps keyed by image URL, read when an image link in the page is tapped.
     */
    private HashMap<String, Bitmap> listImage;
    /**
     * parentTermId starts empty and is filled by getParentColor; color holds the parent term's
     * colour string and stays null until found.
     */
    private String parentTermId = "", color;
    /**
     * Whole HTML body built in onCreate; it is also the source text for the share button.
     */
    private String finalStr = "";
    /**
     * Intent extra that equals "yes" when the post was opened from search, which makes a bookmark
     * also store the post locally.
     */
    private String fromSearch="";

    private ViewGroup mainView;
    private View viewGradient;
    /**
     * Single MediaPlayer for in-page audio; a new one replaces it on each play tap and it is
     * released in onDestroy.
     */
    private MediaPlayer mp;

    /**
     * Block holding the title; it is the view scaled and moved by onScrollChanged.
     */
    private RelativeLayout bTitle;



    /**
     * Reads the post from the intent, fills the header image, builds and loads the page, then
     * binds every button and the link handler; getParentColor runs last because it colours the
     * buttons bound above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);
        listImage = new HashMap<String, Bitmap>();
        ctx = this;
        dataList = new ArrayList<Content>();
        post = (Post) getIntent().getSerializableExtra("post");
        fromSearch = getIntent().getStringExtra("fromSearch");
        mainView = (ViewGroup) findViewById(R.id.mainview);
        mImageView = (ImageView) findViewById(R.id.image);
        viewGradient = findViewById(R.id.view_gradient);

        Log.v("Sofea" , "ini reading activity");
        // A post with a blank feature image gets no header image and its gradient is removed
        // instead.
        if(post.getFeatureImage().trim().length() >0) {
            // An image already in the loader's disc cache is shown straight from its file;
            // otherwise it is fetched and shown when loading completes, and a failed load leaves
            // the view empty.
            File file = ImageLoader.getInstance().getDiscCache().get(post.getFeatureImage());
            if (file == null) {
                ImageLoader.getInstance().loadImage(post.getFeatureImage(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            mImageView.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                });
            } else {
                mImageView.setImageURI(Uri.parse(file.getAbsolutePath()));
            }
        }
        else
            viewGradient.setVisibility(View.GONE);

        // Status bar colour can only be set from Lollipop on, and it needs the
        // system-bar-background flag to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Black status bar
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);

        }

        // Header height and the FAB offset come from dimension resources; onScrollChanged uses
        // them to turn the scroll offset into positions.
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
        mActionBarSize = getActionBarSize();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mOverlayView = findViewById(R.id.overlay);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        bTitle = (RelativeLayout) findViewById(R.id.bTitle);
        mTitleView = (OutlineTextView) findViewById(R.id.title);
        mTitleView.setText(post.getTitle());

        mFab = (FloatingActionsMenu) findViewById(R.id.fab);
        mFabMargin = getResources().getDimensionPixelSize(R.dimen.margin_standard);
        // The FAB menu starts at scale 0, so it is invisible until the first showFab animation.
        ViewHelper.setScaleX(mFab, 0);
        ViewHelper.setScaleY(mFab, 0);

        // Runs one pass of onScrollChanged at offset 0 once layout is done, when the overlay and
        // title views have their measured heights.
        ScrollUtils.addOnGlobalLayoutListener(mScrollView, new Runnable() {
            @Override
            public void run() {
                int scrollY = 0;
                onScrollChanged(scrollY, false, false);
            }
        });
        // Posted to run after layout so the scroll view starts at the top.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
        ContentFilter contentFilter = new ContentFilter(this,post.getContent());
        webView = new ObservableWebView(getApplicationContext());
        webView = (ObservableWebView) findViewById(R.id.webView);
        // The WebView keeps an application cache of up to 8 MB in the app's cache folder so
        // visited content can be shown later.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8); // 1024*1024*8B (8MB)
        String appCachePath = "/data/data/"+getPackageName()+"/cache";
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);


        // With a live network the WebView loads normally; with none it reads only from its cache,
        // so uncached remote images stay blank.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

        dataList = contentFilter.filterContent();
        String width,imageStr;



        // Each content piece is appended to finalStr in list order; text goes in as is, images and
        // media are wrapped in markup built below.
        for(final Content content : dataList) {
            if(content.getType().equals("text")){
                finalStr = finalStr + content.getText();
            }else if(content.getType().equals("image")){
                width = content.getWidth();
                String realPath = null;
                // A cached image is linked as a local file URL; otherwise the loader is asked to
                // fetch it in the background and the page uses the remote URL for now.
                File file = ImageLoader.getInstance().getDiscCache().get(content.getText());
                if (file == null) {
                    ImageLoader.getInstance().loadImage(content.getText(), null);



                    realPath = content.getText();
                } else {
                    realPath = "file:///"+file.getAbsolutePath();
                }

                // Both URLs are HTML-encoded because they are placed inside attribute values.
                String imageLink = TextUtils.htmlEncode(content.getText());
                String imageSrc = TextUtils.htmlEncode(realPath);
                // Width "0", a non-numeric width or a width of 200 or more gives an image scaled
                // to 98% of the page; a numeric width under 200 keeps its natural size, so width
                // "150" stays small while "640" fills the line.
                if(width.equals("0")){
                    imageStr = "<center><a href=\"image=" + imageLink + "\"><img src=\"" + imageSrc + "\" width=98% height=auto /></a></center>";
                }else if(!TextUtils.isDigitsOnly(width)){
                    imageStr = "<center><a href=\"image=" + imageLink + "\"><img src=\"" + imageSrc + "\" width=98% height=auto /></a></center>";

                }else if(Integer.valueOf(width)<200){
                    imageStr = "<center><a href=\"image=" + imageLink + "\"><img src=\"" + imageSrc + "\" /></a></center>";

                }else{
                    imageStr = "<center><a href=\"image=" + imageLink + "\"><img src=\"" + imageSrc + "\" width=98% height=auto /></a></center>";

                }

                finalStr = finalStr + imageStr;
            }else if(content.getType().equals("video")){
                // Video markup depends on the stored record for this URL: none gives a download
                // link (video1), a finished record gives a play link (video2), and "In progress"
                // is checked against DownloadManager below.
                DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                    @Override public void run(SQLiteDatabase database) {
                        Dao dao = new Dao(database,ReadingActivity.this.ctx.getApplicationContext());
                        String videoStr = "";
                        Video vid = dao.getSingleVideo(content.getText().trim(),"url");
                        // The div id is the encoded trimmed URL; appendText later finds this div
                        // by the record's URL to swap its contents.
                        String id = TextUtils.htmlEncode(content.getText().trim());
                        String link = TextUtils.htmlEncode(content.getText());

                        if(vid == null)
                            videoStr = "<center><div id=\"" + id + "\"  style=\"background-color:black;color:white; font-size: 14px; font-style: italic; margin-top:10px; padding:5px 0 10px 0; \" > Muat turun video<br /><a href=\"video1=" + link + "\"><img src=\"images/ic_download.png\" width=20% height=auto /></a></div></center>";
                        else if(vid.getStatus().equals("In progress")){
                            int isdownloading = 0;
                            // A record counts as still downloading only if DownloadManager reports
                            // its id as paused, pending or running; any other status, or no row,
                            // shows the download link again so the user can restart.
                            if(vid.getDownloadId().length() >0) {
                                DownloadManager mgr = (DownloadManager) ReadingActivity.this.ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(Long.valueOf(vid.getDownloadId()));
                                Cursor cur = mgr.query(query);
                                int index = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                if (cur.moveToFirst()) {
                                    if (cur.getInt(index) == DownloadManager.STATUS_PAUSED) {
                                        isdownloading = 1;
                                    } else if (cur.getInt(index) == DownloadManager.STATUS_PENDING) {
                                        isdownloading = 1;
                                    } else if (cur.getInt(index) == DownloadManager.STATUS_RUNNING) {
                                        isdownloading = 1;
                                    }
                            }
                                cur.close();
                            }
                            if(isdownloading == 0){
                                videoStr = "<center><div id=\"" + id + "\"  style=\"background-color:black;color:white; font-size: 14px; font-style: italic; margin-top:10px; padding:5px 0 10px 0; \" > Muat turun video<br /><a href=\"video1=" + link + "\"><img src=\"images/ic_download.png\" width=20% height=auto /></a></div></center>";
                            }else{
                                videoStr = "<center><div id=\"" + id + "\"  style=\"background-color:black;color:white; font-size: 14px; font-style: italic; margin-top:10px; padding:5px 0 10px 0; \" > Sila tunggu sebentar...<br /><a href=\"video3=" + link + "\"><div class=\"loading\">    <div class=\"outer\"></div>    <div class=\"inner\"></div></div></a></div></center>";
                            }
                        }else if(vid.getStatus().equals("complete")){
                            videoStr = "<center><div id=\"" + id + "\"  style=\"background-color:black;color:white; font-size: 14px; font-style: italic; margin-top:10px; padding:5px 0 10px 0; \" >"+TextUtils.htmlEncode(vid.getName())+" <br /><a href=\"video2=" + link + "\"><img src=\"images/ic_play.png\" width=20% height=auto /></a><div></center>";
                        }

                        // Appended from inside the query callback, so this markup reaches the page
                        // only if the callback has run before loadDataWithBaseURL below.
                        finalStr = finalStr + videoStr;

                    }
                });
            }else if(content.getType().equals("audio")){
                // Audio uses the same record lookup as video, but an "In progress" record always
                // shows the waiting spinner without asking DownloadManager, and a finished one
                // embeds an audio player on the record's local URL.
                DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                    @Override public void run(SQLiteDatabase database) {
                        Dao dao = new Dao(database,ReadingActivity.this.ctx.getApplicationContext());
                        String audioStr = "";
                        Video vid = dao.getSingleVideo(content.getText().trim(),"url");
                        String id = TextUtils.htmlEncode(content.getText().trim());
                        String link = TextUtils.htmlEncode(content.getText());

                        if(vid == null)
                            audioStr = "<center><div id=\"" + id + "\"  style=\"background-color:black;color:white; font-size: 14px; font-style: italic; margin-top:10px; padding:5px 0 10px 0; \" > Muat turun audio<br /><a href=\"audio1=" + link + "\"><img src=\"images/ic_download.png\" width=20% height=auto /></a></div></center>";
                        else if(vid.getStatus().equals("In progress")){
                            audioStr = "<center><div id=\"" + id + "\"  style=\"background-color:black;color:white; font-size: 14px; font-style: italic; margin-top:10px; padding:5px 0 10px 0; \" > Sila tunggu sebentar...<br /><a href=\"audio3=" + link + "\"><div class=\"loading\">    <div class=\"outer\"></div>    <div class=\"inner\"></div></div></a></div></center>";
                        }else if(vid.getStatus().equals("complete")){
                            audioStr = "<center><div id=\"" + id + "\"  style=\"background-color:black;color:white; font-size: 14px; font-style: italic; margin-top:10px; padding:5px 0 10px 0; \" >"+TextUtils.htmlEncode(vid.getName())+" <br /><audio controls=\"controls\" preload=\"none\"  poster=\"images/ic_audio.png\" ><source src=\""+TextUtils.htmlEncode(vid.getLocalUrl())+"\" type=\"audio/mp3\"></audio><div></center>";
                        }

                        finalStr = finalStr + audioStr;

                    }
                });
            }
        }


        // The base URL is the asset folder, so style.css, the images/ icons and the relative
        // action links all resolve there. appendText, defined in the head, replaces the inner HTML
        // of the element with the given id and is how later state changes are drawn.
        webView.loadDataWithBaseURL("file:///android_asset/", "<html><head><link rel=\"stylesheet\" href=\"style.css\"><script type=\"text/javascript\">"
                + "function appendText(id ,extraStr) {"
                + "        document.getElementById(id).innerHTML = "
                + "        extraStr;"
                + "}" + "</script></head>" + "<body topmargin=\"30\" rightmargin=\"10\"  style=\"background-color: transparent;color:#000000;font-family: sans-serif-light;font-size: 16px;line-height: 1.5; padding: 5px 5px 5px 5px\">" +finalStr+ "</body></html>",
                "text/html", "utf-8", null);


        final TextView txtDone = (TextView) findViewById(R.id.done);
        final ImageView imgDone = (ImageView) findViewById(R.id.imgDone);
        final ImageView imgRead = (ImageView) findViewById(R.id.imgRead);
        final RelativeLayout btnDone = (RelativeLayout) findViewById(R.id.layout_read);

        // A post with no done record shows the not-read look and a click handler; one already done
        // shows the done look and gets no handler, so it cannot be marked twice from here.
        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database,ReadingActivity.this.ctx.getApplicationContext());
                if(dao.getDoneCount(post.getId()) == 0){

                    txtDone.setText("Selesai baca?");
                    txtDone.setTextColor(Color.parseColor("#404040"));
                    imgDone.setImageResource(R.drawable.ic_selesaibaca);
                    imgRead.setImageResource(R.drawable.ic_openbook);

                    btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stores the done record and switches the button to the done look in
                            // the same query callback.
                            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                                @Override
                                public void run(SQLiteDatabase database) {
                                    Dao dao = new Dao(database, ReadingActivity.this.ctx.getApplicationContext());
                                    dao.addDoneReading(post.getId());
                                    txtDone.setText("Selesai");
                                    txtDone.setTextColor(Color.parseColor("#196C19"));
                                    imgDone.setImageResource(R.drawable.ic_selesaibaca_press);
                                    imgRead.setImageResource(R.drawable.ic_openbook_press);

                                }
                            });
                        }
                    });


                }else{
                    txtDone.setText("Selesai");
                    txtDone.setTextColor(Color.parseColor("#196C19"));
                    imgDone.setImageResource(R.drawable.ic_selesaibaca_press);
                    imgRead.setImageResource(R.drawable.ic_openbook_press);
                }
            }
        });

        btnShare = (FloatingActionButton) findViewById(R.id.action_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Html.fromHtml runs twice: the first pass turns the page markup into text, and
                // the second parses that text again so markup that was written as entities in the
                // content is stripped too.
                Spannable output = (Spannable) Html.fromHtml(Html.fromHtml(finalStr).toString());
                // The shared text is the post body followed by a fixed line with a store link,
                // sent as plain text through a chooser.
                String txt = output.toString() + " -  Anda boleh muat turun aplikasi Ilmu Mukmin di  https://play.google.com/store/apps/details?id=com.norrera.knowledgebase";
                Log.v("output", output.toString());
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, txt);
                intent.setType("text/plain");
                Intent openInChooser = Intent.createChooser(intent, "Open in...");
                startActivity(openInChooser);
            }
        });


        btnBookmark = (FloatingActionButton) findViewById(R.id.action_bookmark);
        // The bookmark icon starts pressed if the post already has a bookmark record.
        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database,ctx.getApplicationContext());
                if(dao.getBookmarkCount(post.getId()) > 0){
                    btnBookmark.setIcon(R.drawable.ic_fab_penanda_press);
                }else{
                    btnBookmark.setIcon(R.drawable.ic_fab_penanda);
                }
            }
        });
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the bookmark: an existing record is deleted, otherwise a new one is
                // stored with the current time as "yyyy-MM-dd HH:mm:ss", and the icon follows.
                DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                    @Override
                    public void run(SQLiteDatabase database) {
                        Dao dao = new Dao(database, ReadingActivity.this.ctx.getApplicationContext());
                        if (dao.getBookmarkCount(post.getId()) > 0) {
                            dao.deleteBookmark(post.getId());
                            btnBookmark.setIcon(R.drawable.ic_fab_penanda);
                        } else {
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String sDate = dateFormat.format(date);
                            Bookmark bm = new Bookmark();
                            bm.setId(post.getId());
                            bm.setDate(sDate);
                            dao.addBookmark(bm);
                            btnBookmark.setIcon(R.drawable.ic_fab_penanda_press);
                            // A post opened from search is also inserted, or updated if a record
                            // with its id exists, with its fromSearch flag set, so the bookmark
                            // has a stored post behind it.
                            if (fromSearch != null && fromSearch.trim().length() > 0 && fromSearch.equals("yes")) {
                                post.setFromSearch("yes");
                                if (dao.getSingleRecordsCount(Integer.valueOf(post.getId())) == 0) {
                                    dao.addPost(post);
                                } else {
                                    dao.updatePost(post);
                                }
                            }
                        }
                    }
                });
            }
        });

        btnSizePlus = (FloatingActionButton) findViewById(R.id.action_sizeplus);
        btnSizePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text zoom is a percentage starting at 100; each tap changes it by 10 points, so
                // two taps give 120.
                webView.getSettings().setTextZoom(webView.getSettings().getTextZoom() + 10);
            }
        });

        btnSizeMinus = (FloatingActionButton) findViewById(R.id.action_sizeminus);
        btnSizeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.getSettings().setTextZoom(webView.getSettings().getTextZoom() - 10);
            }
        });

        btnNote = (FloatingActionButton) findViewById(R.id.action_note);
        btnNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the note dialog in "new1" mode for the parent term; parentTermId is empty
                // until getParentColor has found a parent.
                FragmentManager fm = getSupportFragmentManager();
                AddNoteDialog addNoteDialog = new AddNoteDialog();
                Bundle args = new Bundle();
                args.putString("mode", "new1");
                args.putString("termId", parentTermId);
                addNoteDialog.setArguments(args);
                addNoteDialog.show(fm, "fragment_edit_name");
            }
        });


        // All page links are handled here and every branch returns true, so the WebView itself
        // never navigates away from the post.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The done button becomes visible only after the page has finished loading.
                super.onPageFinished(view, url);
                btnDone.setVisibility(View.VISIBLE);
                webView.invalidate();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // return true if this client wants to prevent the webview from
                // loading the url
                if (url.contains("file:///android_asset/image=")) {
                    // Splitting on the prefix leaves the original image URL in str[1], which goes
                    // to ImageDialog as its "url" argument.
                    String[] str = url.split("file:///android_asset/image=");
                    Bitmap bitmap = listImage.get(str[1]);
                    Bundle args = new Bundle();
                    args.putString("url",str[1]);
                    FragmentManager fm = getSupportFragmentManager();
                    ImageDialog imageDialog = new ImageDialog();
                    imageDialog.setArguments(args);
                    imageDialog.show(fm, "");
                } else if (url.contains("file:///android_asset/video1=")) {
                    // Starts a video download: the request allows Wi-Fi or mobile data but not
                    // roaming and is titled with the last path segment of the URL.
                    final String str[] = url.split("file:///android_asset/video1=");
                    final String pathParts[] = str[1].split("/");
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    final DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(str[1]));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setMimeType("video/mp4");
                    request.setTitle(pathParts[pathParts.length - 1]);
                    request.setDescription(str[1]);
                    final long downloadId = dm.enqueue(request);
                    // Records the download with its DownloadManager id and status "In progress",
                    // then swaps the div for a spinner; the receiver uses that id to find the
                    // record when the download ends.
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {
                            Dao dao = new Dao(database,ctx.getApplicationContext());
                            Video video = new Video();
                            video.setUrl(str[1]);
                            video.setName(pathParts[pathParts.length-1]);
                            video.setDownloadId(""+downloadId);
                            video.setStatus("In progress");
                            video.setType("video");
                            dao.addVideo(video);

                            String videoStr = "Sila tunggu sebentar ...<br /><a href=\"video3=" + TextUtils.htmlEncode(str[1]) + "\"><div class=\"loading\">    <div class=\"outer\"></div>    <div class=\"inner\"></div></div></a>";
                            // Both arguments pass through jsLiteral so a URL or markup cannot
                            // break out of the JavaScript string.
                            webView.loadUrl("javascript:appendText(" + jsLiteral(video.getUrl()) + "," + jsLiteral(videoStr) + ")");

                        }
                    });

                } else if(url.contains("file:///android_asset/video2=")){
                    // Plays a downloaded video from the record's local path.
                    final String[] str = url.split("file:///android_asset/video2=");
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {
                            Dao dao = new Dao(database,ctx.getApplicationContext());
                            Video vid = dao.getSingleVideo(str[1],"url");

                            DownloadManager mgr = (DownloadManager)
                                    getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(Long.parseLong(vid.getDownloadId()));
                            Cursor cur = mgr.query(query);
                            int index = cur.getColumnIndex(DownloadManager.COLUMN_STATUS) ;
                            if (cur.moveToFirst()) {
                                if (cur.getInt(index) == DownloadManager.STATUS_SUCCESSFUL) {

                                    String uriString = cur
                                            .getString(cur
                                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                                }
                            }
                            cur.close();

                            // The file is made readable by everyone so the external player that
                            // handles the intent can open it.
                            File file = new File(vid.getLocalUrl());
                            file.setReadable(true, false);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vid.getLocalUrl()));
                            intent.setDataAndType(Uri.parse(vid.getLocalUrl()), "video/*");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                                }
                            }

                        }
                    });
                }else if(url.contains("file:///android_asset/video3=")){
                    //do nothing...
                } else if(url.contains("file:///android_asset/audio1=")){
                    // Same as the video download branch but with an audio MIME type and the record
                    // typed "audio".
                    final String str[] = url.split("file:///android_asset/audio1=");
                    final String pathParts[] = str[1].split("/");
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    final DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(str[1]));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setMimeType("audio/mp3");
                    request.setTitle(pathParts[pathParts.length - 1]);
                    request.setDescription(str[1]);
                    final long downloadId = dm.enqueue(request);
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {
                            Dao dao = new Dao(database,ctx.getApplicationContext());
                            Video video = new Video();
                            video.setUrl(str[1]);
                            video.setName(pathParts[pathParts.length-1]);
                            video.setDownloadId(""+downloadId);
                            video.setStatus("In progress");
                            video.setType("audio");
                            dao.addVideo(video);

                            String audioStr = "Sila tunggu sebentar ...<br /><a href=\"audio3=" + TextUtils.htmlEncode(str[1]) + "\"><div class=\"loading\">    <div class=\"outer\"></div>    <div class=\"inner\"></div></div></a>";
                            webView.loadUrl("javascript:appendText(" + jsLiteral(video.getUrl()) + "," + jsLiteral(audioStr) + ")");

                        }
                    });

                } else if(url.contains("file:///android_asset/audio2=")){
                    // Plays a downloaded audio file in the app, releasing any earlier player
                    // first; on any error it stops before the pause button is drawn.
                    final String[] str = url.split("file:///android_asset/audio2=");
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {

                            Dao dao = new Dao(database,ctx.getApplicationContext());
                            Video vid = dao.getSingleVideo(str[1],"url");
                            File file = new File(vid.getLocalUrl());
                            file.setReadable(true, false);

                            if (mp != null)
                                mp.release();
                            mp = new MediaPlayer();
                            try {
                                mp.setDataSource(vid.getLocalUrl());
                                mp.prepare();
                                mp.start();
                            }catch(Exception e){
                                e.printStackTrace();
                                return;
                            }

                            // After playback starts, the div shows a pause link (audio4) in place
                            // of the play link.
                            String audioStr = "<a href=\"audio4=" + TextUtils.htmlEncode(vid.getUrl()) + "\"><img src=\"images/ic_pause.png\" width=30% height=auto /></a>";

                            webView.loadUrl("javascript:appendText(" + jsLiteral(vid.getUrl()) + "," + jsLiteral(audioStr) + ")");



                        }
                    });
                } else if(url.contains("file:///android_asset/audio4=")){
                    // Stops the current player if it is playing and puts back the play link
                    // (audio2) with its label.
                    final String[] str = url.split("file:///android_asset/audio4=");
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {

                            final Dao dao = new Dao(database,ctx.getApplicationContext());
                            Video vid = dao.getSingleVideo(str[1],"url");
                            File file = new File(vid.getLocalUrl());
                            file.setReadable(true, false);

                            if(mp.isPlaying())
                                mp.stop();

                            String audioStr = "Klik untuk main audio<br /><a href=\"audio2=" + TextUtils.htmlEncode(vid.getUrl()) + "\"><img src=\"images/ic_audio.png\" width=30% height=auto /></a>";

                            webView.loadUrl("javascript:appendText(" + jsLiteral(vid.getUrl()) + "," + jsLiteral(audioStr) + ")");



                        }
                    });
                }else {
                    // Any other link opens outside the app with ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    return true;
                }


                return true;
            }
        });
        // Looks up the parent term colour once the buttons it tints have been bound.
        getParentColor(post.getTermId());


    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app's private file "myImage" and returns
     * that name, or null if any step throws.
     */
    public String createImageFromBitmap(Bitmap bitmap) {
        String fileName = "myImage";//no .png or .jpg needed
        File f = new File(fileName);
        if(f.exists())
            f.delete();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = openFileOutput(fileName,Context.MODE_PRIVATE);
            //write the bytes in file
            fo.write(bytes.toByteArray());
            fo.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.v("error", e.toString());
            fileName = null;
        }
        return fileName;
    }

    private static String jsLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append('\\').append('u').append(String.format("%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * Scans the application's parent map for entries whose id equals termId; for each match it
     * reads the parent term's colour and id, so the last match wins. A non-empty colour then tints
     * the header image background and all five floating buttons.
     */
    private void getParentColor(final String termId) {
        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database,ctx.getApplicationContext());
                for (int i=0;i<MainApplication.getInstance().parentMap.size();i++) {
                    ParentMap pm = MainApplication.getInstance().parentMap.get(i);
                    if(termId.equals(pm.getId())){
                        Term tm = dao.getSingleTerm(pm.getParent());
                        color = tm.getColor();
                        parentTermId= pm.getParent();
                    }
                }

                if(color != null && color.trim().length() > 0) {
                    mImageView.setBackgroundColor(Color.parseColor(color));
                    btnBookmark.setColorNormal(Color.parseColor(color));
                    btnNote.setColorNormal(Color.parseColor(color));
                    btnShare.setColorNormal(Color.parseColor(color));
                    btnSizeMinus.setColorNormal(Color.parseColor(color));
                    btnSizePlus.setColorNormal(Color.parseColor(color));
                }

            }
        });
    }


    /**
     * Free space on the data partition, as available blocks times block size.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Divides by 1024 at most twice, so the unit is bytes (no suffix), KB or MB, then groups
     * digits with commas from the right. For 1,500,000,000 bytes: 1464843 KB, then 1430 MB, giving
     * "1,430MB".
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas go every three digits counted from the end, so a four-digit value like 1430 gets
        // one comma after its first digit.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Handles finished downloads while the activity is resumed: it reads the status of the
     * received id from DownloadManager and redraws that record's div through appendText.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("intent", intent.getAction());
        final String action = intent.getAction();
        if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing id gives -1, which matches no download, so the cursor is empty and nothing
            // is drawn.
            final long receivedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(receivedID);
            Cursor cur = mgr.query(query);
            int index = cur.getColumnIndex(DownloadManager.COLUMN_STATUS) ;
            if (cur.moveToFirst()) {
                if(cur.getInt(index) == DownloadManager.STATUS_SUCCESSFUL){

                    String uriString = cur
                            .getString(cur
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            //download succeeded.
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {
                            Dao dao = new Dao(database,ctx.getApplicationContext());
                            Video vid = dao.getSingleVideo(""+receivedID,"downloadId");
                            String videoStr = "";
                            // A finished video gets a play link (video2); a finished audio gets an
                            // audio tag whose source is the cache folder plus the record's name.
                            if(vid.getType().equals("video"))
                                videoStr =  TextUtils.htmlEncode(vid.getName())+"<br /><a href=\"video2="+TextUtils.htmlEncode(vid.getUrl())+"\"><img src=\"images/ic_play.png\" width=20% height=auto /></a>";
                            else
                                videoStr =  TextUtils.htmlEncode(vid.getName())+" <br /><audio controls><source src=\""+ TextUtils.htmlEncode(getCacheDir()+"/"+vid.getName()) +"\" type=\"audio/mp3\"></audio>";

                            webView.loadUrl("javascript:appendText(" + jsLiteral(vid.getUrl()) + "," + jsLiteral(videoStr) + ")");
                        }
                    });

                }
                else if(cur.getInt(index) == DownloadManager.STATUS_FAILED){
                    //download failed.
                    Log.v("receivedID", "" + receivedID);
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {
                            Dao dao = new Dao(database,ctx.getApplicationContext());
                            Video vid = dao.getSingleVideo(""+receivedID,"downloadId");
                            // A failed download gets a link made from the record type plus "1=",
                            // so tapping it lands in the video1 or audio1 branch and starts the
                            // download again.
                            String videoStr = "<center><div id=\""+TextUtils.htmlEncode(vid.getUrl())+"\"><a href=\""+vid.getType()+"1="+TextUtils.htmlEncode(vid.getUrl())+"\"><img src=\"images/video_download.png\" width=30% height=auto /></a></div></center>";
                            webView.loadUrl("javascript:appendText(" + jsLiteral(vid.getUrl()) + "," + jsLiteral(videoStr) + ")");
                        }
                    });
                }
            }
            cur.close();
            Log.v("complete", "act");
        }
    }
};
    /**
     * The receiver is registered here and unregistered in onPause, so downloads that end while the
     * activity is paused are not redrawn by it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * The WebView is destroyed and removed from the layout as the activity finishes.
     */
    @Override
    public void finish() {
        super.finish();
        webView.destroy();
        mainView.removeView(webView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null)
            mp.release();
    }

    /**
     * Maps the scroll offset onto the header. With a 240 px header and a 56 px action bar the
     * flexible range is 184 px: at scrollY 92 the overlay alpha is 0.5 and the title scale is
     * clamped to 1.11, and the title returns to scale 1 by scrollY 184.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate overlay and image
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        // The overlay follows the scroll one to one and the image at half speed, both clamped so
        // they stop once only an action bar's height of the overlay is left on screen.
        int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

        // Change alpha of overlay
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));

        // Scale title text
        float scale = 1 + ScrollUtils.getFloat((flexibleRange - scrollY) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);
        // Scaling pivots on the title's top-left corner so it grows to the right and downward
        // only.
        ViewHelper.setPivotX(bTitle, 0);
        ViewHelper.setPivotY(bTitle, 0);
        ViewHelper.setScaleX(bTitle, scale);
        ViewHelper.setScaleY(bTitle, scale);

        // Translate title text
        int maxTitleTranslationY = (int) (mFlexibleSpaceImageHeight - bTitle.getHeight() * scale);
        int titleTranslationY = maxTitleTranslationY - scrollY;
        titleTranslationY = Math.max(0, titleTranslationY);
        ViewHelper.setTranslationY(bTitle, titleTranslationY);

        // Translate FAB
        int flexibleSpaceImageHeight1 = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height1);
        int maxFabTranslationY = flexibleSpaceImageHeight1;
        // FAB position is the scroll offset subtracted from a second header dimension minus 25 px,
        // clamped between the action bar height minus 25 and that dimension.
        float fabTranslationY = ScrollUtils.getFloat(
                -scrollY + flexibleSpaceImageHeight1-25,
                mActionBarSize-25,
                maxFabTranslationY);
        // Before Honeycomb view translation is not available, so the FAB is placed through its
        // layout margins instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // On pre-honeycomb, position the FAB through its layout margins.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFab.getLayoutParams();
            lp.leftMargin = mOverlayView.getWidth() - mFabMargin - mFab.getWidth();
            lp.topMargin = (int) fabTranslationY;
            mFab.requestLayout();
        } else {
            ViewHelper.setTranslationX(mFab, mOverlayView.getWidth() -  mFab.getWidth());
            ViewHelper.setTranslationY(mFab, fabTranslationY);
        }

        // Show/hide FAB
        if (fabTranslationY < mFlexibleSpaceShowFabOffset) {
            hideFab();
        } else {
            showFab();
        }

        if (TOOLBAR_IS_STICKY && color != null && color.trim().length() > 0) {
            // Change alpha of toolbar background
            if (-scrollY+mFlexibleSpaceImageHeight <= mActionBarSize) {
                mToolbar.setBackgroundColor(ScrollUtils
                        .getColorWithAlpha(1, Color.parseColor(color)));
                viewGradient.setAlpha(0);
            } else {
                mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, Color.parseColor(color)));
                viewGradient.setAlpha(1);
            }
        }

    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }


    /**
     * Cancels any running FAB animation before starting a 200 ms scale animation, and sets the
     * flag so repeated calls do nothing.
     */
    private void showFab() {
        if (!mFabIsShown) {
            ViewPropertyAnimator.animate(mFab).cancel();
            ViewPropertyAnimator.animate(mFab).scaleX(0.95f).scaleY(0.95f).setDuration(200).start();
            mFabIsShown = true;
        }
    }

    /**
     * Like showFab but for the hidden state; only runs when the flag says the FAB is shown.
     */
    private void hideFab() {
        if (mFabIsShown) {
            ViewPropertyAnimator.animate(mFab).cancel();
            ViewPropertyAnimator.animate(mFab).scaleX(1).scaleY(1).setDuration(200).start();
            mFabIsShown = false;
        }
    }

    /**
     * The save item does nothing and reports the event handled; every other item goes back and is
     * also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        boolean superResult = true;
        Log.v("aa1","aa2");
        if (id == R.id.action_save) {
        } else {
            onBackPressed();
            superResult = super.onOptionsItemSelected(item);
        }
        return superResult;
    }

    /**
     * Bridge for page script: the annotation is what lets the WebView call processHTML, which logs
     * the HTML it receives.
     */
    class MyJavaScriptInterface {

        @JavascriptInterface
        public void processHTML(String html) {
            Log.v("content1", html);
        }

    }

    /**
     * Movement method that reports every touch as handled without calling the superclass, so links
     * in a TextView using it are not followed.
     */
    public class CustomMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            return true;
        }
    }
}
