/*
 * Exercises ReadingActivity and the app's media download flow under Robolectric, using JSON
 * fixtures read from stubs/kbserver/data. setUp signs a user in through shared preferences and
 * stores the fixture terms. It loads them into MainApplication's static term lists and registers a
 * "downloads" content provider that answers queries with the file paths recorded in the downloads
 * map. open() launches a post and reports the page as loaded. Tests then tap links through the
 * WebViewClient's shouldOverrideUrlLoading, read the page HTML or the last script from the shadow
 * WebView, and finish downloads through finishDownload or finishUnder. Both of these broadcast
 * DOWNLOAD_COMPLETE in device order through deliver.
 */
package com.norrera.knowledgebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norrera.knowledgebase.activity.ReadingActivity;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.db.Video;
import com.norrera.knowledgebase.fragment.AddNoteDialog;
import com.norrera.knowledgebase.fragment.ImageDialog;
import com.norrera.knowledgebase.service.DownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dd.database.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	private Application app;
	/** Files the platform's download provider holds, by download id. */
	private final Map<Long, String> downloads = new HashMap<Long, String>();

	/**
	 * Lets each lambda passed to db() receive a Dao bound to the executor's database.
	 */
	interface DaoWork {
		void run(Dao dao);
	}

	static void db(final DaoWork work) {
		// Each call builds a new Dao over the SQLiteDatabase that DatabaseManager hands to the
		// executor.
		DatabaseManager.getInstance().executeQuery(d -> work.run(new Dao(d, MainApplication.ctx)));
	}

	static JSONArray data(String name) throws Exception {
		// The path is relative to the working directory, and the file must hold a JSON array
		// encoded as UTF-8.
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/kbserver/data", name)), "UTF-8"));
	}

	/** A post of the stand-in's data, as the app's sync builds it. */
	static Post post(String id) throws Exception {
		JSONArray posts = data("posts.json");
		for (int i = 0; i < posts.length(); i++) {
			JSONObject r = posts.getJSONObject(i);
			// The first row whose ID matches is copied field by field, including post_status into
			// postType; downloadQuizStatus and fromSearch start empty, and an unknown id fails the
			// test.
			if (r.getString("ID").equals(id)) {
				Post p = new Post();
				p.setId(id);
				p.setDate(r.getString("post_date"));
				p.setTitle(r.getString("post_title"));
				p.setContent(r.getString("post_content"));
				p.setTermId(r.getString("term_taxonomy_id"));
				p.setPostType(r.getString("post_status"));
				p.setFeatureImage(r.getString("featured_image"));
				p.setMenuOrder(r.getString("menu_order"));
				p.setDownloadQuizStatus("");
				p.setFromSearch("");
				return p;
			}
		}
		throw new AssertionError("no post " + id);
	}

	/** Signed in; the stand-in's terms stored and loaded as MainFragment loads them. */
	@Before
	public void setUp() throws Exception {
		Host.freshServer();
		app = RuntimeEnvironment.getApplication();
		// Stores userId "1" and type "user", which mark the app as signed in.
		app.getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE).edit().putString("userId", "1").putString("type", "user").commit();
		JSONArray json = data("terms.json");
		final List<Term> terms = new ArrayList<Term>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject r = json.getJSONObject(i);
			Term t = new Term();
			t.setId(r.getString("term_id"));
			t.setName(r.getString("name"));
			t.setParent(r.getString("parent"));
			t.setColor(r.getString("color"));
			t.setTermOrder(r.getString("term_order"));
			// Every term starts with a count of "0".
			t.setCount("0");
			terms.add(t);
		}
		db(dao -> {
			for (Term t : terms) {
				dao.addTerm(t);
			}
			// allListTerm is filled from the stored rows, and loadParent is called only after
			// that.
			MainApplication.allListTerm.addAll(dao.getAllTerms());
		});
		MainApplication.loadParent();
		ShadowContentResolver.registerProviderInternal("downloads", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// The single row has one value, the recorded path. MatrixCursor.addRow throws when
				// the row length differs from the column count, so a caller must ask for exactly
				// one column.
				MatrixCursor c = new MatrixCursor(projection);
				c.addRow(new Object[] {downloads.get(ContentUris.parseId(uri))});
				return c;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			// The remaining operations return null or zero and change nothing.
			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** Opens the post as ListPostFragment/ListSearchFragment do; the web view then reports the page loaded. */
	ReadingActivity open(Post post, boolean fromSearch) {
		Intent in = new Intent(app, ReadingActivity.class);
		in.putExtra("post", post);
		in.putExtra("color", "#43A047");
		if (fromSearch) {
			// The extra is added only for search results; the bookmark test relies on it to store
			// fromSearch as "yes".
			in.putExtra("fromSearch", "yes");
		}
		ReadingActivity a = Host.launch(ReadingActivity.class, in);
		// No real page loads under the shadow WebView, so onPageFinished is called by hand with
		// the asset base URL.
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "file:///android_asset/");
		return a;
	}

	static WebView web(ReadingActivity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	static String page(ReadingActivity a) {
		// The data of the last loadDataWithBaseURL call, which is the post's built HTML.
		return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
	}

	/** The last script the app ran in the page, its string escapes undone. */
	static String script(ReadingActivity a) {
		Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(shadowOf(web(a)).getLastLoadedUrl());
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement is needed because a decoded $ or backslash would otherwise be read
			// as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		return m.appendTail(sb).toString();
	}

	/** Taps the link in html whose href starts with prefix: the web view resolves it against the page's base URL. */
	static boolean tap(ReadingActivity a, String html, String prefix) {
		// The prefix is quoted, so characters such as = or . match literally. Only the first
		// matching href is used, and a missing link fails with the prefix and the HTML in the
		// message.
		Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
		assertTrue(prefix + " in " + html, m.find());
		// Html.fromHtml undoes entities such as &amp; in the href, and the asset base is prefixed
		// as the web view would resolve a relative link.
		return tap(a, "file:///android_asset/" + Html.fromHtml(m.group(1)));
	}

	static boolean tap(ReadingActivity a, String url) {
		// Returns whether the app's client took over the URL instead of letting the web view load
		// it.
		return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
	}

	static DownloadManager downloadManager() {
		return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Plays the platform finishing download id: on success it fetches the request's URL into its
	 * own file and reports that under a content URI (the app sets no destination), then it
	 * broadcasts DOWNLOAD_COMPLETE.
	 */
	void finishDownload(long id, int status) throws Exception {
		DownloadManager.Request request = shadowOf(downloadManager()).getRequest(id);
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			File file = File.createTempFile("download", null);
			// The request's URI is read with java.net.URL, so it must be reachable from the test
			// JVM.
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			downloads.put(id, file.getPath());
			// A content URI, unlike finishUnder's file URI, makes the app's lookup go through the
			// provider from setUp, which returns the temp file's path.
			request.setDestinationUri(Uri.parse("content://downloads/all_downloads/" + id));
		}
		// The status is set for failures too; a failed download gets no file and no destination.
		shadowOf(request).setStatus(status);
		deliver(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	/**
	 * Delivers a broadcast in a device's order: receivers registered at run time before the
	 * manifest's at the same priority. Robolectric registers the manifest's at start, so it would
	 * run them first.
	 */
	void deliver(Intent intent) {
		// Collects the class names of the receivers the manifest declares for this intent.
		List<String> declared = new ArrayList<String>();
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			declared.add(r.activityInfo.name);
		}
		List<ShadowApplication.Wrapper> first = new ArrayList<ShadowApplication.Wrapper>();
		List<ShadowApplication.Wrapper> manifest = new ArrayList<ShadowApplication.Wrapper>();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Matching registered receivers are split: those whose class the manifest declares go
			// last, and all others run first.
			if (w.getIntentFilter().matchAction(intent.getAction())) {
				(declared.contains(w.getBroadcastReceiver().getClass().getName()) ? manifest : first).add(w);
			}
		}
		// Every manifest receiver must appear exactly once among the registered ones; a missing or
		// doubled one fails here.
		assertEquals(declared.size(), manifest.size());
		first.addAll(manifest);
		for (ShadowApplication.Wrapper w : first) {
			// onReceive is called directly and synchronously, so assertions right after deliver
			// see its effects.
			w.getBroadcastReceiver().onReceive(w.getContext(), intent);
		}
	}

	static Video video(final String url) {
		final Video[] v = new Video[1];
		// Looks the row up by its url column. A one-element array carries the result out of the
		// lambda, and tests read a null result as the row having been dropped.
		db(dao -> v[0] = dao.getSingleVideo(url, "url"));
		return v[0];
	}

	@Test
	public void openingAPostShowsItsImageTitleBodyAndTopLevelColour() throws Exception {
		ReadingActivity a = open(post("101"), false);
		// The idle gives the feature image time to load before its drawable is checked.
		Host.idle(1500);

		assertNotNull(((ImageView) a.findViewById(R.id.image)).getDrawable());
		assertEquals("Beriman kepada Allah", ((TextView) a.findViewById(R.id.title)).getText().toString());
		String page = page(a);
		assertTrue(page.contains("Beriman kepada Allah ialah rukun iman yang pertama."));
		assertTrue(page.contains("Iman itu diucapkan, diyakini dan diamalkan."));
		assertTrue(page.contains("<a href=\"image=http://knowledge.example/media/picture.png\">"));
		// The launch colour is #43A047, but the image background must be #2E7D32; the colour
		// therefore comes from the post's term data and not from the intent extra.
		assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) a.findViewById(R.id.image).getBackground()).getColor());
	}

	@Test
	public void aPostFiledUnderATopLevelTermOpensWithoutAColour() throws Exception {
		Post p = post("102");
		// Moves post 102 under term 1; the test checks only that the activity opens and shows the
		// title.
		p.setTermId("1");
		ReadingActivity a = open(p, false);
		Host.idle(500);
		assertEquals("Enam Rukun Iman", ((TextView) a.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void selesaiBacaStoresTheDoneRowAndShowsTheReadMarks() throws Exception {
		ReadingActivity a = open(post("102"), false);
		TextView done = (TextView) a.findViewById(R.id.done);
		assertEquals("Selesai baca?", done.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_read).getVisibility());

		// One click stores one done row and swaps both icons to their pressed drawables; constant
		// states are compared because each getDrawable call returns a new instance.
		a.findViewById(R.id.layout_read).performClick();

		final int[] count = new int[1];
		db(dao -> count[0] = dao.getDoneCount("102"));
		assertEquals(1, count[0]);
		assertEquals("Selesai", done.getText().toString());
		assertEquals(a.getDrawable(R.drawable.ic_selesaibaca_press).getConstantState(), ((ImageView) a.findViewById(R.id.imgDone)).getDrawable().getConstantState());
		assertEquals(a.getDrawable(R.drawable.ic_openbook_press).getConstantState(), ((ImageView) a.findViewById(R.id.imgRead)).getDrawable().getConstantState());
	}

	@Test
	public void actionButtonsShareBookmarkResizeAndAddANote() throws Exception {
		ReadingActivity a = open(post("108"), true);

		a.findViewById(R.id.action_share).performClick();
		// Sharing goes through a chooser, so the SEND intent is read from its EXTRA_INTENT.
		Intent send = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Niat puasa dibuat pada malam hari sebelum fajar."));

		final int[] count = new int[2];
		final Post[] stored = new Post[1];
		a.findViewById(R.id.action_bookmark).performClick();
		db(dao -> {
			count[0] = dao.getBookmarkCount("108");
			stored[0] = dao.getSinglePost("108");
		});
		assertEquals(1, count[0]);
		assertEquals("yes", stored[0].getFromSearch());
		// A second tap removes the bookmark, leaving a count of 0.
		a.findViewById(R.id.action_bookmark).performClick();
		db(dao -> count[1] = dao.getBookmarkCount("108"));
		assertEquals(0, count[1]);

		int zoom = web(a).getSettings().getTextZoom();
		a.findViewById(R.id.action_sizeplus).performClick();
		// Each tap changes the text zoom by 10, so one plus and two minus taps end 10 below the
		// start.
		assertEquals(zoom + 10, web(a).getSettings().getTextZoom());
		a.findViewById(R.id.action_sizeminus).performClick();
		a.findViewById(R.id.action_sizeminus).performClick();
		assertEquals(zoom - 10, web(a).getSettings().getTextZoom());

		a.findViewById(R.id.action_note).performClick();
		Host.idle(100);
		AddNoteDialog note = (AddNoteDialog) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		assertTrue(note.getDialog().isShowing());
		assertEquals("2", ((Term) ((Spinner) note.getView().findViewById(R.id.spinner)).getSelectedItem()).getId());
	}

	@Test
	public void aVideoLinkDownloadsWaitsThenPlaysTheCopyInTheCache() throws Exception {
		ReadingActivity a = open(post("106"), false);
		String url = "http://knowledge.example/media/clip.mp4";
		tap(a, page(a), "video1=");
		// Tapping video1= stores a video row whose downloadId is the id of the request queued with
		// DownloadManager for the clip URL.
		long id = Long.parseLong(video(url).getDownloadId());
		assertEquals(url, shadowOf(shadowOf(downloadManager()).getRequest(id)).getUri().toString());
		assertEquals("In progress", video(url).getStatus());
		assertTrue(script(a).contains("Sila tunggu sebentar"));

		finishDownload(id, DownloadManager.STATUS_SUCCESSFUL);
		Video v = video(url);
		assertEquals("complete", v.getStatus());
		// The finished download is copied into the cache under the URL's file name, and the copy
		// must match the fixture byte for byte.
		assertEquals(new File(a.getCacheDir(), "clip.mp4").getPath(), v.getLocalUrl());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/kbserver/data/media/clip.mp4")), Files.readAllBytes(Paths.get(v.getLocalUrl())));
		String shown = script(a);
		assertTrue(shown.contains("images/ic_play.png"));

		tap(a, shown, "video2=");
		Intent view = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(v.getLocalUrl(), view.getDataString());
		assertEquals("video/*", view.getType());
	}

	@Test
	public void aPostIdOpensTheStoredPostAtOnceOrFetchesItFirst() throws Exception {
		final Post stored = post("105");
		db(dao -> dao.addPost(stored));
		// Post 105 is already stored, so the app opens it without any fetch.
		Host.launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("postid", "105"));
		assertEquals("Sifat Dua Puluh", readingPost().getTitle());

		Host.launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("postid", "109"));
		Intent service;
		// Post 109 is not stored, so the app starts DownloadService with type downloadPost; other
		// services it starts are skipped.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!"downloadPost".equals(service.getStringExtra("type")));
		// Robolectric does not run started services, so the service is built and given a start
		// command by hand.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		Post fetched = readingPost();
		assertEquals("Adab Makan", fetched.getTitle());
		assertEquals("yes", fetched.getFromSearch());
	}

	/** The post of the next ReadingActivity the app starts, waiting for it a while. */
	static Post readingPost() {
		// Polls up to 50 times and idles 100 ms whenever nothing has been started, which waits
		// about five seconds in all; other activities are skipped.
		for (int i = 0; i < 50; i++) {
			Intent next = Host.nextStarted();
			if (next == null) {
				Host.idle(100);
			} else if (next.getComponent().getClassName().equals(ReadingActivity.class.getName())) {
				return (Post) next.getSerializableExtra("post");
			}
		}
		throw new AssertionError("no post opened");
	}

	@Test
	public void bodyLinksShowTheImageFetchAndPlayAudioOrOpenTheBrowser() throws Exception {
		ReadingActivity a = open(post("101"), false);
		tap(a, page(a), "image=");
		Host.idle(1000);
		// The image dialog is looked up under the empty tag.
		ImageDialog dialog = (ImageDialog) a.getSupportFragmentManager().findFragmentByTag("");
		assertEquals("http://knowledge.example/media/picture.png", dialog.getArguments().getString("url"));
		assertNotNull(((ImageView) dialog.getView()).getDrawable());

		// An outside link is taken over by the app's client, which returns true and opens it in a
		// browser.
		assertTrue(tap(a, "http://www.sponsor.example/"));
		Intent browser = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.sponsor.example/", browser.getDataString());

		ReadingActivity b = open(post("107"), false);
		String url = "http://knowledge.example/media/sound.mp3";
		tap(b, page(b), "audio1=");
		long id = Long.parseLong(video(url).getDownloadId());
		assertEquals("audio/mp3", shadowOf(shadowOf(downloadManager()).getRequest(id)).getMimeType());
		assertEquals("audio", video(url).getType());
		assertEquals("In progress", video(url).getStatus());
		assertTrue(script(b).contains("Sila tunggu sebentar"));

		final String file = new File(b.getCacheDir(), "sound.mp3").getPath();
		// Marks the audio row complete without writing a file; the next line tells
		// ShadowMediaPlayer that this path has a duration of 1000 ms and no preparation delay, so
		// the player can prepare and start.
		db(dao -> dao.updateStatus("" + id, "complete", file));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(b, "file:///android_asset/audio2=" + url);
		MediaPlayer player = ReflectionHelpers.getField(b, "mp");
		assertTrue(player.isPlaying());
		// audio4= pauses the player, and the script that follows offers audio2= again.
		tap(b, script(b), "audio4=");
		assertFalse(player.isPlaying());
		assertTrue(script(b).contains("audio2="));
		// Playing again releases the earlier player, and leaving releases the last one.
		tap(b, script(b), "audio2=");
		MediaPlayer again = ReflectionHelpers.getField(b, "mp");
		assertTrue(again.isPlaying());
		// Starting a second play must release the first player, which leaves it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Destroying the activity must release the player that is still playing.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(b);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
	}

	@Test
	public void aFinishedDownloadCompletesItsRowAndAFailedOneDropsIt() throws Exception {
		ReadingActivity a = open(post("107"), false);
		String audio = "http://knowledge.example/media/sound.mp3";
		tap(a, page(a), "audio1=");
		long id = Long.parseLong(video(audio).getDownloadId());
		finishDownload(id, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("complete", video(audio).getStatus());
		assertTrue(new File(a.getCacheDir(), "sound.mp3").isFile());
		// Once the completion is handled, the request is gone from DownloadManager.
		assertNull(shadowOf(downloadManager()).getRequest(id));
		assertTrue(script(a).contains("<audio controls><source src=\"" + a.getCacheDir() + "/sound.mp3\""));

		ReadingActivity b = open(post("106"), false);
		String clip = "http://knowledge.example/media/clip.mp4";
		tap(b, page(b), "video1=");
		id = Long.parseLong(video(clip).getDownloadId());
		// A failed download removes both the video row and the request, and the page shows the
		// download image again.
		finishDownload(id, DownloadManager.STATUS_FAILED);
		assertNull(video(clip));
		assertNull(shadowOf(downloadManager()).getRequest(id));
		assertTrue(script(b).contains("images/video_download.png"));
	}

	@Test
	public void mediaBlocksFollowTheVideoTableAndTheDownloadState() throws Exception {
		Post clip = post("106");
		String url = "http://knowledge.example/media/clip.mp4";
		ReadingActivity a = open(clip, false);
		assertTrue(page(a).contains("Muat turun video"));
		tap(a, page(a), "video1=");
		final String id = video(url).getDownloadId();
		DownloadManager.Request request = shadowOf(downloadManager()).getRequest(Long.parseLong(id));
		// Each reopening builds the media block from the row and the request status: running shows
		// the wait text, failed offers the download again, and a complete row gives a video2=
		// link.
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		assertTrue(page(open(clip, false)).contains("Sila tunggu sebentar"));
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		assertTrue(page(open(clip, false)).contains("Muat turun video"));
		db(dao -> dao.updateStatus(id, "complete", "/cache/clip.mp4"));
		assertTrue(page(open(clip, false)).contains("clip.mp4 <br /><a href=\"video2=" + url));

		Post sound = post("107");
		assertTrue(page(open(sound, false)).contains("Muat turun audio"));
		// The audio row is stored directly with download id 77, which has no request in the shadow
		// DownloadManager; the test still expects the waiting text for it.
		final Video s = new Video();
		s.setUrl("http://knowledge.example/media/sound.mp3");
		s.setName("sound.mp3");
		s.setDownloadId("77");
		s.setStatus("In progress");
		s.setType("audio");
		s.setLocalUrl("/cache/sound.mp3");
		db(dao -> dao.addVideo(s));
		assertTrue(page(open(sound, false)).contains("Sila tunggu sebentar"));
		db(dao -> dao.updateStatus("77", "complete", "/cache/sound.mp3"));
		assertTrue(page(open(sound, false)).contains("<source src=\"/cache/sound.mp3\""));
	}

	@Test
	public void aBodyWithOtherTagsStartingWithAAndAnImageWithoutASlashOpens() throws Exception {
		Post p = post("101");
		// The body holds a tag that starts with a, which is not a link, and an img without a
		// closing slash whose source names localhost.
		p.setContent("<p>Allah <abbr>SWT</abbr> Maha Esa.</p><img src=\"http://localhost/media/picture.png\" width=\"300\"><p>Iman itu diamalkan.</p>");
		String page = page(open(p, false));
		// The image must become a centered image= link whose source now uses the same media host
		// as the fixtures, with the text around it left unchanged.
		assertTrue(page, page.contains("<abbr>SWT</abbr> Maha Esa.</p><center><a href=\"image=http://knowledge.example/media/picture.png\">"));
		assertTrue(page, page.contains("</center><p>Iman itu diamalkan.</p>"));
	}

	/** Reports download id finished under a file URI, as some devices' DownloadManager does. */
	void finishUnder(long id, File local) {
		// Unlike finishDownload, this neither fetches nor records anything in the downloads map;
		// the destination is the given file itself.
		DownloadManager.Request request = shadowOf(downloadManager()).getRequest(id);
		request.setDestinationUri(Uri.fromFile(local));
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		deliver(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	@Test
	public void aDownloadUnderAFileUriIsCopiedAndOneWhoseFileIsGoneDropsItsRow() throws Exception {
		ReadingActivity a = open(post("106"), false);
		String clip = "http://knowledge.example/media/clip.mp4";
		tap(a, page(a), "video1=");
		File file = File.createTempFile("download", null);
		Files.copy(Paths.get("stubs/kbserver/data/media/clip.mp4"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The file at the file URI must be copied into the cache, and the stored local path must
		// then hold identical bytes.
		finishUnder(Long.parseLong(video(clip).getDownloadId()), file);
		assertEquals("complete", video(clip).getStatus());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(Paths.get(video(clip).getLocalUrl())));

		ReadingActivity b = open(post("107"), false);
		String audio = "http://knowledge.example/media/sound.mp3";
		tap(b, page(b), "audio1=");
		// The reported file does not exist, so the audio row is dropped and no cache copy appears.
		finishUnder(Long.parseLong(video(audio).getDownloadId()), new File(file.getParent(), "gone.mp3"));
		assertNull(video(audio));
		assertFalse(new File(b.getCacheDir(), "sound.mp3").exists());
	}
}
