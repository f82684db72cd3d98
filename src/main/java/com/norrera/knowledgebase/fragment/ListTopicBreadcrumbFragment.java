/*
 * Shows a drill-down list of topic terms under a breadcrumb bar, starting from the Term passed in
 * the arguments. The outer fragment stores that term and other shared objects (context, fragment
 * manager, preferences, tracker, colour) in static fields. It colours the action bar and status
 * bar, sends an analytics screen view, and hosts a SubTopicFragment in R.id.simple_fragment.
 * SubTopicFragment loads the child terms of one parent id into CardTopic cards, and each card's
 * CustomHeaderTopic shows post, category, download and unread counts along with sync and play
 * buttons. Tapping a card either pushes a deeper SubTopicFragment through addFragmentToStack or
 * opens a ListPostFragment. The nested classes read the static fields, so onCreateView must have
 * run before any of them is used.
 */
package com.norrera.knowledgebase.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentBreadCrumbs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.service.DownloadService;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer host fragment; its static fields always hold the values from the most recently created
 * instance.
 */
public class ListTopicBreadcrumbFragment extends Fragment {

	/**
	 * Assigned in onCreateView and read by the static nested classes and by addFragmentToStack,
	 * which have no instance of their own.
	 */
	private static Context ctx;
	private static FragmentManager fragmentManager;
	/**
	 * Depth of the sub-topic stack; incremented for each drill-down, passed as "num" to
	 * SubTopicFragment, and saved and restored under "level".
	 */
	private static int mStackLevel = 0;
	private static int selected = 0;
	private static String selectedName = "";
	private ActionBar ab;
	/**
	 * Root term read from the "term" argument; termId is its string id, which is parsed with
	 * Integer.valueOf for the first level.
	 */
	private static Term term;
	private static String termId;
	/**
	 * Points to the adapter of the latest SubTopicFragment so that onHiddenChanged can redraw that
	 * list.
	 */
	private static CardArrayAdapter cardArrayAdapter;
	/**
	 * Colour string of the root term; it paints every header's title background and is passed on
	 * to ListPostFragment.
	 */
	private static String color;
	private static Tracker mTracker;
	/**
	 * Preferences file whose "classofservice" entry decides whether a sync tap may start a
	 * download.
	 */
	private static SharedPreferences pref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_topicbreadcrumb,
				container, false);
		final ViewGroup containerView = (ViewGroup) view
				.findViewById(R.id.container);

		// The statics are set before anything else because nested classes and callbacks created
		// later read them.
		ctx = getActivity();
		fragmentManager = getFragmentManager();
		pref = ctx.getApplicationContext().getSharedPreferences(
				"MukminKbPref", Context.MODE_PRIVATE);
		Log.v("Raudhah", "list topic breadcrumb fragment");

		Bundle bundle = getArguments();
		// With arguments present, the analytics screen name is "Topik: " plus the term name.
		if (bundle != null) {
			// analytics google
			term = (Term) bundle.getSerializable("term");
			termId = term.getId();
			MainApplication application = (MainApplication) getActivity()
					.getApplication();
			mTracker = application.getDefaultTracker();
			mTracker.setScreenName("Topik: " + term.getName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		}

		color = term.getColor();
		// set color status bar
		ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named colour and throws
		// IllegalArgumentException on any other string.
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(term
				.getColor())));
		ab.setTitle(term.getName());
		// setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
		// set for the colour to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(term.getColor()));
		}

		final FragmentBreadCrumbs breadCrumbs = (FragmentBreadCrumbs) containerView
				.findViewById(R.id.breadcrumbs);
		// Binding to the activity makes the breadcrumbs follow its fragment back stack, so each
		// title set in addFragmentToStack appears as a crumb after this root title.
		breadCrumbs.setActivity(getActivity());

		breadCrumbs.setTitle(term.getName(), null);
		selectedName = term.getName();

		// Do not add SubTopicFragment again when restoring state
		if (savedInstanceState == null) {
			// On a fresh start the first level lists the children of the root term id.
			Fragment newFragment = SubTopicFragment.newInstance(mStackLevel,
					Integer.valueOf(termId));

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// The "subtopic" tag is the one onDestroy searches for when it removes these
			// fragments.
			ft.add(R.id.simple_fragment, newFragment, "subtopic");
			ft.commit();

		} else {
			// On restore, the child fragment is re-attached by the framework; only the hidden flag
			// and the level saved in onSaveInstanceState are reapplied here.
			if (savedInstanceState.getBoolean("isHidden", false))
				getFragmentManager().beginTransaction().hide(this).commit();
			mStackLevel = savedInstanceState.getInt("level");
		}

		return view;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Entries in getFragments can be null, hence the null check. Removal of "subtopic"
		// fragments is skipped entirely when Build.MODEL is "GT-I9205", and when the activity
		// itself is destroyed (e.g. on rotation), whose fragments go, or come back, with it.
		for (Fragment frag : getFragmentManager().getFragments()) {
			if (!android.os.Build.MODEL.equals("GT-I9205") && !getFragmentManager().isDestroyed()) {
				// Each matching fragment is removed in its own transaction.
				if (frag != null && frag.getTag() != null
						&& frag.getTag().equals("subtopic"))
					getFragmentManager().beginTransaction().remove(frag)
							.commit();
			}

		}
	}

	/**
	 * Card header for one term: it binds its views, then loadData fills them from the database
	 * each time the header view is set up.
	 */
	public static class CustomHeaderTopic extends CardHeader {
		private Term termTopic;

		public CustomHeaderTopic(Context context, Term term) {
			super(context, R.layout.card_inner_topic);
			this.termTopic = term;
		}

		/**
		 * View references filled in setupInnerViewElements; loadData writes to all of them.
		 */
		private RelativeLayout titleBg;
		LinearLayout layoutDownloaded, layoutPost, layoutCategory,
				layoutUnread;
		TextView totalPost, totalCat, totalDownloaded, txtTopic, txtClass,
				totalUnread;
		private ProgressBar progressBar;

		@Override
		public void setupInnerViewElements(ViewGroup parent, View view) {

			// A null view leaves the header empty and skips the query.
			if (view != null) {

				titleBg = (RelativeLayout) view.findViewById(R.id.titleBg);
				layoutCategory = (LinearLayout) view
						.findViewById(R.id.layoutCategory);
				layoutDownloaded = (LinearLayout) view
						.findViewById(R.id.layoutDownloaded);
				layoutPost = (LinearLayout) view.findViewById(R.id.layoutPost);
				layoutUnread = (LinearLayout) view.findViewById(R.id.layoutUnread);
				totalPost = (TextView) view.findViewById(R.id.totalPost);
				totalCat = (TextView) view.findViewById(R.id.totalCat);
				totalDownloaded = (TextView) view
						.findViewById(R.id.totalDownloaded);
				txtClass = (TextView) view.findViewById(R.id.class_of_service);
				totalUnread = (TextView) view.findViewById(R.id.totalUnread);
				txtTopic = (TextView) view.findViewById(R.id.topic);

				imgSync = (ImageButton) view.findViewById(R.id.imgSync);
				progressBar = (ProgressBar) view
						.findViewById(R.id.progressBar);
				play = (ImageButton) view.findViewById(R.id.play);
				// Called last, because loadData needs every view lookup above to be done.
				loadData();
			}

		}

		private ImageButton imgSync;
		private ImageButton play;

		/**
		 * Counts are queried by term id, and each section is shown only when its count is above
		 * zero.
		 */
		private void loadData() {
			DatabaseManager.getInstance().executeQuery(new QueryExecutor() {

				@Override
				public void run(SQLiteDatabase db) {
					Dao dataSource = new Dao(db, ctx.getApplicationContext());

					// Term ids are strings, so they are parsed with Integer.valueOf; a non-numeric
					// id throws NumberFormatException.
					int totalPostCount = dataSource.getPostCount(Integer
							.valueOf(termTopic.getId()));
					int totalCatCount = dataSource.getTermCount(Integer
							.valueOf(termTopic.getId()));

					String totalDownloadedCount = dataSource
							.getTermDownloadCount(termTopic.getId());
					// Declared final so the sync click handler can pass it to DownloadService.
					final String lastModified = dataSource
							.getLastModified(Integer.valueOf(termTopic.getId()));
					// Status is read back from the database so that a "downloading" state set by
					// an earlier tap shows again on redraw.
					termTopic.setStatus(dataSource.getSingleTerm(termTopic.getId()).getStatus());

					totalPost.setText(totalPostCount + "");
					if (totalPostCount > 0) {
						layoutPost.setVisibility(View.VISIBLE);
					} else {
						layoutPost.setVisibility(View.GONE);
					}

					totalCat.setText(totalCatCount + "");
					if (totalCatCount > 0) {
						layoutCategory.setVisibility(View.VISIBLE);
					} else {
						layoutCategory.setVisibility(View.GONE);
					}

					totalDownloaded.setText(totalDownloadedCount + "");
					// The download count arrives as a String and is parsed here for the visibility
					// check; a null or empty count hides the section.
					if (totalDownloadedCount != null && totalDownloadedCount.length() > 0
							&& Integer.valueOf(totalDownloadedCount) > 0) {
						layoutDownloaded.setVisibility(View.VISIBLE);
					} else {
						layoutDownloaded.setVisibility(View.GONE);
					}
					//untuk layout belum baca
					int readCount = dataSource.getReadCount(termTopic.getId());
					// Unread equals posts minus read; for example, 12 posts with 5 read shows 7,
					// and a result of 0 or less hides the section.
					int totalUnreadCount = totalPostCount - readCount;
					
					totalUnread.setText(totalUnreadCount+"");


					if (totalUnreadCount > 0) {
						layoutUnread.setVisibility(View.VISIBLE);
					} else {
						layoutUnread.setVisibility(View.GONE);
					}

					// "vip" keeps the default colour #E6B800, "normal" switches to #00008F, and
					// "all" hides the label. Any other non-empty value leaves the label's
					// visibility unchanged with empty text.
					String classText = "";
					String classColor = "#E6B800";
					if (termTopic.getClassOfService() != null) {
						if (termTopic.getClassOfService().trim().length() > 0) {
							switch (termTopic.getClassOfService()) {
							case "vip":
								classText = "VIP";
								txtClass.setVisibility(View.VISIBLE);
								break;

							case "normal":
								classText = "Ahli";
								classColor = "#00008F";
								txtClass.setVisibility(View.VISIBLE);
								break;

							case "all":
								txtClass.setVisibility(View.GONE);
								classText = "Semua";
								break;
							}
						} else {
							txtClass.setVisibility(View.GONE);
						}
					} else {
						txtClass.setVisibility(View.GONE);
					}
					txtClass.setText(classText);
					txtClass.setBackgroundColor(Color.parseColor(classColor));

					// set COLOR
					titleBg.setBackgroundColor(Color.parseColor(color));

					if (txtTopic != null) {
						// Term names are rendered through Html.fromHtml, so HTML entities and tags
						// in the name are interpreted.
						txtTopic.setText(Html.fromHtml(termTopic.getName()));
					}

					// The download count is parsed again here to decide on the sync button; an
					// empty or null string counts as 0.
					int totalDownload = 0;
					if (totalDownloadedCount != null
							&& totalDownloadedCount.length() > 0) {
						totalDownload = Integer.valueOf(totalDownloadedCount);
					}
					// kalau ada download, show image sync
					progressBar.setVisibility(View.INVISIBLE);
					if (totalDownload > 0) {
						if (termTopic.getStatus().equals("downloading")) {
							imgSync.setVisibility(View.INVISIBLE);
							progressBar.setVisibility(View.VISIBLE);
						} else {
							imgSync.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.INVISIBLE);
						}

						imgSync.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A "vip" term requires the stored class "vip", and a "normal"
								// term refuses an empty class or "nonmeber". Any other value, or a
								// term with no class, allows the download.
								Boolean canDownload = true;
								if (termTopic.getClassOfService()!=null && termTopic.getClassOfService().trim().length()>0){
									
									switch(termTopic.getClassOfService()){
									
									case "vip" :
										if (!pref.getString("classofservice", "").equals("vip")){
											canDownload=false;
											Toast.makeText(ctx, "Hanya untuk ahli VIP sahaja", Toast.LENGTH_SHORT).show();
										}
										break;
									
									case "normal" :
										if (pref.getString("classofservice", "").equals("") || pref.getString("classofservice", "").equals("nonmeber")){
											canDownload=false;
											Toast.makeText(ctx, "Hanya untuk ahli sahaja", Toast.LENGTH_SHORT).show();
										}
										break;
									
									}
										
									
								}
								
								if (canDownload){
								
								// The view switches to the progress indicator at once, before the
								// database update runs.
								imgSync.setVisibility(View.INVISIBLE);
								progressBar.setVisibility(View.VISIBLE);
								DatabaseManager.getInstance().executeQuery(
										new QueryExecutor() {

											@Override
											public void run(SQLiteDatabase db) {
												Dao dataSource = new Dao(db,
														MainApplication.ctx
																.getApplicationContext());

												// Status is set in memory and in the database before
												// the service starts, so any redraw during the
												// download shows progress.
												termTopic.setStatus("downloading");
												dataSource.updateTermStatus(
														termTopic.getId(),
														"downloading");
				
												// DownloadService receives type "post", the
												// lastModified value read in loadData, and the term
												// id.
												Intent intent = new Intent(ctx,
														DownloadService.class);
												intent.putExtra("type", "post");
												intent.putExtra("lastModified",
														lastModified);
												intent.putExtra("termId",
														termTopic.getId());
												ctx.startService(intent);
				
											}
										});
								}
							}
						});

					} else {
						imgSync.setVisibility(View.INVISIBLE);
					}

					// Opens the term's posts over the "topic" fragment in R.id.fragment; because
					// the entry is on the back stack, Back restores the topic list.
					play.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FragmentManager fm = ((FragmentActivity) ctx)
									.getSupportFragmentManager();
							Fragment frag = fm.findFragmentByTag("topic");

							ListPostFragment listPostFragment = new ListPostFragment();
							Bundle bundle = new Bundle();
							bundle.putString("id", termTopic.getId());
							bundle.putSerializable("term", termTopic);
							bundle.putString("color", color);

							listPostFragment.setArguments(bundle);
							FragmentTransaction fragmentTransaction = fm
									.beginTransaction();
							fragmentTransaction.setCustomAnimations(
									R.anim.enter, R.anim.exit,
									R.anim.pop_enter, R.anim.pop_exit);
							fragmentTransaction.add(R.id.fragment,
									listPostFragment).hide(frag)
									.addToBackStack(
											ListTopicFragment.class.getName())
									.commit();
						}
					});
					// The play button appears only when the term has at least one post.
					if (totalPostCount > 0) {
						play.setVisibility(View.VISIBLE);
					} else {
						play.setVisibility(View.GONE);
					}

				}
			});
		}
	}

	/**
	 * Pushes the next level: the level goes up by one (0 to 1 on the first tap), the sub-list in
	 * R.id.simple_fragment is replaced, and the breadcrumb title is the tapped term's name.
	 */
	private static void addFragmentToStack(int selectedTermId,
			String selectedTermName) {

		mStackLevel++;
		selected = selectedTermId;
		selectedName = selectedTermName;

		Fragment newFragment = SubTopicFragment.newInstance(mStackLevel,
				selectedTermId);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setBreadCrumbTitle(selectedTermName);
		// Replace whatever is in the fragment container with this fragment
		ft.replace(R.id.simple_fragment, newFragment, "subtopic");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		// The back-stack entry lets Back pop to the previous level, and its breadcrumb title
		// disappears at the same time.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * When this fragment is shown again, for example after a post list is popped, the action bar
	 * and status bar get the root term's colour and title back, and the latest list is redrawn.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false) {
			ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(term
					.getColor())));
			ab.setTitle(term.getName());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getActivity().getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor(term.getColor()));
			}
			cardArrayAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Both values are read back in onCreateView when savedInstanceState is not null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("level", mStackLevel);
		outState.putBoolean("isHidden", this.isHidden());
	}

	/*
	 * Sub Topic Fragment
	 */
	public static class SubTopicFragment extends Fragment {
		/**
		 * mNum comes from "num"; id comes from "activeId" and is the parent term whose children
		 * this fragment lists.
		 */
		int mNum;
		int id;
		private CardListView listView;
		private CardArrayAdapter mCardArrayAdapter;
		private SwingBottomInAnimationAdapter animCardArrayAdapter;
		private static LinearLayout empty;

		/**
		 * Create a new instance of SubTopicFragment, providing "num" and
		 * "activeId" as arguments.
		 */
		static SubTopicFragment newInstance(int num, int id) {
			SubTopicFragment f = new SubTopicFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			args.putInt("activeId", id);
			f.setArguments(args);

			return f;
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// mNum falls back to 1 when no arguments are set.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
			id = getArguments().getInt("activeId");
		}

		/**
		 * Shows the sub topics of the active term as a list of cards.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_listsubtopic,
					container, false);
			// The empty view stays visible until the query adds at least one card.
			empty = (LinearLayout) v.findViewById(R.id.empty_view);
			empty.setVisibility(View.VISIBLE);
			final ArrayList<Card> cards = new ArrayList<Card>();
			mCardArrayAdapter = new CardArrayAdapter(getActivity(), cards);
			// Publishes this adapter so the outer fragment can refresh it in onHiddenChanged.
			cardArrayAdapter=mCardArrayAdapter;

			listView = (CardListView) v.findViewById(R.id.subTopicList);
			listView.setScrollingCacheEnabled(false);
			// The swing-in adapter wraps the card adapter to animate rows as they appear; the list
			// receives both, the wrapper for display and the inner adapter for the cards.
			animCardArrayAdapter = new SwingBottomInAnimationAdapter(
					mCardArrayAdapter);
			animCardArrayAdapter.setAbsListView(listView);
			listView.setExternalAdapter(animCardArrayAdapter,
					mCardArrayAdapter);

			DatabaseManager.getInstance().executeQuery(new QueryExecutor() {

				@Override
				public void run(SQLiteDatabase db) {
					Dao dataSource = new Dao(db, ctx.getApplicationContext());
					// The list is cleared before refilling so that repeated queries do not
					// duplicate cards.
					if (cards != null)
						cards.clear();

					List<Term> listTerm = dataSource.getAllTerms(id);
					for (Term t : listTerm) {
						CardTopic card = new CardTopic(ctx, t);
						cards.add(card);

					}
					mCardArrayAdapter.notifyDataSetChanged();
					// With no child terms, the empty view stays shown.
					if (mCardArrayAdapter.getCount() > 0) {
						empty.setVisibility(View.GONE);
					}
				}
			});

			return v;
		}

		/**
		 * On the sync broadcast, the cards are redrawn so that headers reload their counts and
		 * download status.
		 */
		public BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mCardArrayAdapter.notifyDataSetChanged();
			}
		};

		@Override
		public void onResume() {
			super.onResume();
			// Registered in onResume and unregistered in onPause on the same static context, so
			// each register call is paired with one unregister.
			IntentFilter filter = new IntentFilter(
					"com.norrera.knowledgebase.syncNotification");
			ctx.registerReceiver(receiver, filter);
		}

		@Override
		public void onPause() {
			super.onPause();
			ctx.unregisterReceiver(receiver);
		}
	}

	/**
	 * Card for one child term; a click decides whether to drill down or to open the term's posts.
	 */
	public static class CardTopic extends Card {

		private Term termTopic;
		Context ctx;
		private CustomHeaderTopic header;

		public CardTopic(Context context, Term term) {
			super(context, R.layout.card_topic);
			this.ctx = context;
			this.termTopic = term;
			init();
		}

		private void init() {

			// The header supplies all of the card's counts and buttons.
			header = new CustomHeaderTopic(ctx, termTopic);
			addCardHeader(header);

			setOnClickListener(new Card.OnCardClickListener() {

				@Override
				public void onClick(Card card, View view) {
					DatabaseManager.getInstance().executeQuery(
							new QueryExecutor() {

								@Override
								public void run(SQLiteDatabase db) {
									Dao dataSource = new Dao(db, ctx
											.getApplicationContext());
									int totalPost = dataSource
											.getPostCount(Integer
													.valueOf(termTopic.getId()));
									int totalTerm = dataSource
											.getTermCount(Integer.valueOf(termTopic
													.getId()));

									// kalau ada lagi category baru keluarkan
									if (totalTerm > 0) {
										// Child terms take priority over posts: a term with 3
										// children and 10 posts drills down, one with 0 children
										// and 10 posts opens its posts, and one with neither does
										// nothing.
										addFragmentToStack(Integer
												.valueOf(termTopic.getId()),
												termTopic.getName());
									} else if (totalPost > 0) {

										FragmentManager fm = ((FragmentActivity) ctx)
												.getSupportFragmentManager();
										Fragment frag = fm
												.findFragmentByTag("topic");

										ListPostFragment listPostFragment = new ListPostFragment();
										Bundle bundle = new Bundle();
										bundle.putString("id", termTopic.getId());
										bundle.putSerializable("term",
												termTopic);
										bundle.putString("color", color);

										// The analytics event uses the root term name as its
										// category and the tapped term name as its label.
										mTracker.send(new HitBuilders.EventBuilder().setCategory(term.getName()).setAction("click")
												.setLabel(termTopic.getName()).build());

										
										listPostFragment.setArguments(bundle);
										FragmentTransaction fragmentTransaction = fm
												.beginTransaction();
										fragmentTransaction
												.setCustomAnimations(
														R.anim.enter,
														R.anim.exit,
														R.anim.pop_enter,
														R.anim.pop_exit);
										fragmentTransaction.add(R.id.fragment,
												listPostFragment).hide(frag)
												.addToBackStack(
														ListTopicFragment.class
																.getName())
												.commit();

									}
								}
							});
				}
			});
		}

		/**
		 * Nothing is bound here; the header added in init fills the card.
		 */
		@Override
		public void setupInnerViewElements(ViewGroup parent, View view) {

		}

	}
}
