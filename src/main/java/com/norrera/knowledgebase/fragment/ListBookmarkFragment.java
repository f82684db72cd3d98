/*
 * Shows the user's bookmarked posts as a list of cards. When the view is created, LoadData reads
 * every bookmark from the database off the main thread and fills postList, and loadCard then
 * rebuilds the cards from it. Each CardPost binds one row: quiz posts show the quiz status and a
 * play or download control, and other posts show parsed content that LoadBackground produces and
 * caches by post id. The bookmark, read and category states are read from the database on each
 * bind, and a broadcast receiver refreshes the list when a quiz download notification arrives.
 * loadDataFromServer and ParseJson fetch a quiz from the web service and store its questions and
 * answers.
 */
package com.norrera.knowledgebase.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrera.knowledgebase.Global;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.activity.QuizActivity;
import com.norrera.knowledgebase.activity.ReadingActivity;
import com.norrera.knowledgebase.db.Answer;
import com.norrera.knowledgebase.db.Bookmark;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.DoneQuiz;
import com.norrera.knowledgebase.db.ParentMap;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.Question;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.service.DownloadService;
import com.norrera.knowledgebase.tools.Asyntasktool;
import com.norrera.knowledgebase.tools.Content;
import com.norrera.knowledgebase.tools.ContentFilter;
import com.norrera.knowledgebase.tools.HtmlTagHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ListBookmarkFragment extends Fragment {
	/**
	 * Static, so it is shared by every instance and overwritten on each onCreateView.
	 * LoadBackground uses it for its ContentFilter, and onResume and onPause use it to register
	 * and unregister the receiver.
	 */
	private static Context ctx;
	/**
	 * Indexed by Calendar.MONTH, which runs from 0 for January to 11, to format the date a quiz
	 * was last taken.
	 */
	private static String month[] = { "Jan", "Feb", "Mac", "Apr", "Mei", "Jun",
			"Jul", "Ogos", "Sep", "Okt", "Nov", "Dis" };
	private ArrayList<Post> postList = null;
	private ArrayList<Card> cards = null;
	private CardListView listView;
	private CardArrayAdapter mCardArrayAdapter;
	private SwingBottomInAnimationAdapter animCardArrayAdapter;
	private ActionBar ab;
	/**
	 * Raw body of the last successful quiz response from the server, kept so it can be parsed into
	 * a JSONObject.
	 */
	private String json = "";
	/**
	 * Read from the "id" argument, giving "0" when that key is absent; it stays null when the
	 * fragment has no arguments.
	 */
	private String termId;
	private LoadData task;
	/**
	 * The quiz parse that is running now. A new server response cancels it before starting
	 * another.
	 */
	private ParseJson parseJson;
	/**
	 * Parsed content per post id. Together with the video, image and bitmap maps below, it lets a
	 * rebound row skip parsing again.
	 */
	private HashMap<String, Spanned> hashMap;
	private HashMap<String, Boolean> hashMapVideo;
	private HashMap<String, Boolean> hashhasImage;
	private HashMap<String, Bitmap> hashMapImage;
	/**
	 * hashColor and hashCat are written together in the category lookup, so a post id present in
	 * one is present in the other.
	 */
	private HashMap<String, String> hashColor;
	private HashMap<String, String> hashCat;
	/**
	 * Only the most recently started parse is held here, so onDetach can cancel only that one.
	 */
	private LoadBackground loadBackgroud;

	public ListBookmarkFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listpost, container,
				false);
		ctx = getActivity();

		// Restores the hidden state saved by onSaveInstanceState by hiding this fragment again.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("isHidden", false)) {
				getFragmentManager().beginTransaction().hide(this).commit();
			}
		}

		// The same green is used for the action bar and, on newer devices, the status bar.
		String color = "#6db33f";
		ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		ab.setTitle("Penanda");

		// Window.setStatusBarColor exists only from API 21. The draws-system-bar-backgrounds flag
		// must be set for the colour to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(color));
		}

		// The caches are recreated with each view, so content parsed for an earlier view is parsed
		// again.
		hashMap = new HashMap<String, Spanned>();
		hashMapVideo = new HashMap<String, Boolean>();
		hashhasImage = new HashMap<String, Boolean>();
		hashMapImage = new HashMap<String, Bitmap>();
		hashColor = new HashMap<String, String>();
		hashCat = new HashMap<String, String>();

		Bundle extras = getArguments();
		if (extras != null) {
			termId = extras.getString("id", "0");
		}
		// postList and cards are this instance's own and reset on every view creation. The adapter
		// holds this cards list itself, so loadCard changes it in place and then notifies.
		postList = new ArrayList<Post>();
		cards = new ArrayList<Card>();
		mCardArrayAdapter = new CardArrayAdapter(getActivity(), cards);

		listView = (CardListView) rootView.findViewById(R.id.postList);
		// Wraps the card adapter so rows animate in from the bottom. setAbsListView gives the
		// wrapper the list it animates.
		animCardArrayAdapter = new SwingBottomInAnimationAdapter(
				mCardArrayAdapter);
		animCardArrayAdapter.setAbsListView(listView);

		// The list needs both the animating wrapper and the plain card adapter underneath it.
		listView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);
		listView.setEmptyView(rootView.findViewById(R.id.empty_view));

		// Runs the bookmark query in the background. Its onPostExecute calls loadCard on the main
		// thread.
		task = new LoadData(getActivity());
		Asyntasktool.execute(task);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView to hide the fragment again after recreation.
		outState.putBoolean("isHidden", isHidden());
	}

	/**
	 * Rebuilds one CardPost per post in postList, in the same order, then tells the adapter to
	 * redraw. It must run on the main thread because it changes the adapter's backing list.
	 */
	private void loadCard() {
		if (cards != null) {
			cards.clear();
		}

		for (Post post : postList) {
			CardPost card = new CardPost(getActivity(), post);
			cards.add(card);
		}

		mCardArrayAdapter.notifyDataSetChanged();
	}

	/**
	 * One list row for a post. It keeps references to the row's views so that async work started
	 * during a bind can update them later.
	 */
	public class CardPost extends Card {
		private Context ctx;
		private Post post;
		private HtmlTextView content;
		private ImageButton read;
		private ImageButton btnShare;
		private RelativeLayout imgHasVideo;
		private RelativeLayout imgHasImage;
		private ImageView imagePost;
		private TextView category;
		private View layoutQuiz;
		private RelativeLayout progressBar;
		private ImageButton ibBookmark;
		private ImageButton play;
		private String strColor;
		private View progressBarImg;
		private TextView quizInfo;

		public CardPost(Context context, Post post) {
			super(context, R.layout.card_post);
			this.ctx = context;
			this.post = post;
			init();

		}

		private void init() {

			// The header only shows the post title.
			CustomHeaderPost header = new CustomHeaderPost(ctx);

			addCardHeader(header);

			// A tap on the content opens the post for reading only for non-quiz posts. Quiz posts
			// start through the play button set up in setupInnerViewElements.
			OnCardClickListener clickListener = new OnCardClickListener() {

				@Override
				public void onClick(Card card, View view) {
					if (!post.getContent().contains("[mlw_quizmaster")) {
						Intent in = new Intent(ctx, ReadingActivity.class);
						in.putExtra("post", post);
						startActivity(in);
					}
				}
			};

			this.addPartialOnClickListener(Card.CLICK_LISTENER_CONTENT_VIEW,
					clickListener);

		}

		/**
		 * Called by the card library each time a row is bound. Row views can be reused for another
		 * post, which is why the content view is tagged with the post id. Quiz posts and reading
		 * posts take separate branches, and the bookmark, share and category handling is common to
		 * both.
		 */
		@Override
		public void setupInnerViewElements(ViewGroup parent, View view) {

			if (view != null) {
				// Parses the stored date of a finished quiz; only the day, month and year are
				// shown.
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				content = (HtmlTextView) view.findViewById(R.id.content);
				// Tells LoadBackground which post the row shows now.
				content.setTag(R.id.content, post.getId());
				layoutQuiz = view.findViewById(R.id.layoutQuiz);
				progressBar = (RelativeLayout) view.findViewById(R.id.progressBar);
				play = (ImageButton) view.findViewById(R.id.next);
				imgHasVideo = (RelativeLayout) view.findViewById(R.id.hasVideo);
				imgHasImage = (RelativeLayout) view.findViewById(R.id.hasImage);
				imagePost = (ImageView) view.findViewById(R.id.imagePost);
				progressBarImg = view.findViewById(R.id.progressBarImg);
				quizInfo = (TextView) view.findViewById(R.id.quizInfo);
				read = (ImageButton) view.findViewById(R.id.read);
				category = (TextView) view.findViewById(R.id.category);
				ibBookmark = (ImageButton) view.findViewById(R.id.bookmark);
				btnShare = (ImageButton) view.findViewById(R.id.share);

				// The trimmed content decides the branch: content with the quiz marker is a quiz,
				// and anything else is a readable post.
				final String str = post.getContent().trim();

				if (str.contains("[mlw_quizmaster")) {
					imgHasVideo.setVisibility(View.GONE);
					imgHasImage.setVisibility(View.GONE);
					read.setVisibility(View.GONE);

					// The quiz id is the text between "quiz=" and the next "]". For example,
					// "[mlw_quizmaster quiz=12]" gives "12". The content must contain "quiz="
					// after the marker, or the split has no index 1.
					final String id = str.split("quiz=")[1].split("]")[0];
					// strColor is set only by the category lookup at the end of this method, so
					// the colour passed here comes from that lookup.
					play.setOnClickListener(new ImageButton.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent in = new Intent(ctx,
									QuizActivity.class);
							in.putExtra("quizId", id);
							in.putExtra("quizTitle", post.getTitle());
							in.putExtra("color", strColor);
							startActivity(in);
						}
					});

					// The question count and the last result decide which of the play, download
					// and progress views this row shows.
					DatabaseManager.getInstance().executeQuery(
							new QueryExecutor() {

								@Override
								public void run(SQLiteDatabase database) {
									Dao dao = new Dao(database, ctx
											.getApplicationContext());
									int countq = dao.getQuestionCount(id);
									DoneQuiz quizDone = dao.getSingleDoneQUiz(id);
									Date date = null;

									content.setVisibility(View.GONE);

									// Questions already stored locally mean the quiz can be
									// played. With no questions, the row offers a download, or
									// shows progress if a download is running.
									if (countq > 0) {
										quizInfo.setVisibility(View.VISIBLE);
										layoutQuiz.setVisibility(View.GONE);
										play.setVisibility(View.VISIBLE);
										progressBar.setVisibility(View.GONE);

										if (quizDone != null) {
											try {
												date = dateFormat.parse(quizDone
														.getDate());
											} catch (ParseException e) {
												e.printStackTrace();
											}
											Calendar c = Calendar
													.getInstance();
											c.setTime(date);
											// For example, a stored date of "2015-03-07 10:20:30"
											// gives d=7, m=2 and y=2015, so the text shows "7 Mac
											// 2015". A result with 8 correct out of 10 then shows
											// as "8/10".
											int d = c.get(Calendar.DAY_OF_MONTH);
											int m = c.get(Calendar.MONTH);
											int y = c.get(Calendar.YEAR);

											quizInfo.setText("Kali terakhir : "
													+ d
													+ " "
													+ month[m]
													+ " "
													+ y
													+ "\n\nMarkah : "
													+ quizDone.getCorrect()
													+ "/" + quizDone.getTotal());
										} else {
											quizInfo.setText("Anda masih belom menjalani kuiz ini.");
										}

									} else {

										play.setVisibility(View.INVISIBLE);

										// A status of "downloading" means a download was started
										// earlier, so the row shows the spinner instead of the
										// download button.
										if (post.getDownloadQuizStatus()
												.equals("downloading")) {
											progressBar.setVisibility(View.VISIBLE);
											layoutQuiz.setVisibility(View.GONE);
										} else {

											layoutQuiz.setVisibility(View.VISIBLE);
											progressBar.setVisibility(View.GONE);
											quizInfo.setVisibility(View.GONE);
											play.setVisibility(View.INVISIBLE);
											// The download button is looked up in the row passed
											// to this bind.
											ImageView imgDownload = (ImageView) view
													.findViewById(R.id.imgDownload);
											imgDownload.setClickable(true);

											imgDownload
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// The spinner is shown before the database write so
															// the tap has visible feedback at once.
															progressBar
																	.setVisibility(View.VISIBLE);
															layoutQuiz
																	.setVisibility(View.GONE);
															DatabaseManager
																	.getInstance()
																	.executeQuery(
																			new QueryExecutor() {

																				@Override
																				public void run(
																						SQLiteDatabase database) {
																					Dao dao = new Dao(
																							database,
																							MainApplication.ctx
																									.getApplicationContext());
																					// Stores "downloading" so a later bind of this row
																					// shows progress while the service runs. The service
																					// gets the type, post id and quiz id to fetch the
																					// quiz.
																					dao.updateDownloadQuizStatus(
																							post.getId(),
																							"downloading");

																					Intent intetService = new Intent(
																							ctx,
																							DownloadService.class);
																					intetService
																							.putExtra(
																									"type",
																									"quiz");
																					intetService
																							.putExtra(
																									"postId",
																									post.getId());
																					intetService
																							.putExtra(
																									"quizId",
																									id);
																					ctx.startService(intetService);
																				}
																			});

														}
													});
										}

									}
								}
							});

				} else {
					// A reading post shows its content and read button and hides the quiz views.
					quizInfo.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					layoutQuiz.setVisibility(View.GONE);
					read.setVisibility(View.VISIBLE);
					// The image spinner stays visible until a bitmap is set, here from the cache
					// or later by LoadBackground.
					progressBarImg.setVisibility(View.VISIBLE);
					
					// A missing entry means the content has not been parsed yet, and it is treated
					// like having no video.
					Boolean tmpHasVideo = hashMapVideo.get(post.getId());
					if (tmpHasVideo != null) {
						if (tmpHasVideo) {
							imgHasVideo.setVisibility(View.VISIBLE);
						} else {
							imgHasVideo.setVisibility(View.GONE);
						}
					} else {
						imgHasVideo.setVisibility(View.GONE);
					}

					// Both image values come from LoadBackground. The flag is written when parsing
					// ends, and the bitmap is written when the image has loaded.
					Bitmap tmpImage = hashMapImage.get(post.getId());
					Boolean tmpHasImage = hashhasImage.get(post.getId());
					if (tmpHasImage != null) {
						if (tmpHasImage) {
							imagePost.setImageBitmap(tmpImage);
							imgHasImage.setVisibility(View.VISIBLE);
							progressBarImg.setVisibility(View.GONE);
						} else {
							imgHasImage.setVisibility(View.GONE);
						}
					} else {
						imgHasImage.setVisibility(View.GONE);
					}

					// Cached content is shown at once. Without it, LoadBackground parses the
					// content and fills the caches, and an empty result hides the content view.
					Spanned tmpContent = hashMap.get(post.getId());
					if (tmpContent != null) {
						if (tmpContent.toString().trim().length() > 0) {
							content.setText(tmpContent);
							content.setVisibility(View.VISIBLE);
						} else {
							content.setVisibility(View.GONE);
						}
					} else {
						// Passing this card lets the task update this row's views when it
						// finishes.
						loadBackgroud = new LoadBackground(str, this);
						loadBackgroud.execute();
					}

					// For reading posts the play button opens the post for reading, as a tap on
					// the content does.
					play.setOnClickListener(new ImageButton.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent in = new Intent(ctx, ReadingActivity.class);
							in.putExtra("post", post);
							startActivity(in);

						}
					});

					DatabaseManager.getInstance().executeQuery(
							new QueryExecutor() {

								@Override
								public void run(SQLiteDatabase database) {
									Dao dao = new Dao(database, ctx
											.getApplicationContext());
									// A post with at least one done record gets the pressed read
									// icon.
									int countDone = dao.getDoneCount(post
											.getId());

									if (countDone > 0) {

										read.setImageResource(R.drawable.ic_selesaibaca_press);

									} else {

										read.setImageResource(R.drawable.ic_selesaibaca);
									}

								}
							});

				}

				// Sets the bookmark icon from the stored bookmark count for both kinds of post.
				DatabaseManager.getInstance().executeQuery(
						new QueryExecutor() {

							@Override
							public void run(SQLiteDatabase database) {
								Dao dao = new Dao(database, ctx
										.getApplicationContext());
								int countBookmark = dao.getBookmarkCount(post
										.getId());

								if (countBookmark > 0) {

									ibBookmark
											.setImageResource(R.drawable.ic_bookmark_press);

								} else {

									ibBookmark
											.setImageResource(R.drawable.ic_bookmark);
								}

							}
						});

				ibBookmark.setOnClickListener(new ImageButton.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						DatabaseManager.getInstance().executeQuery(
								new QueryExecutor() {

									@Override
									public void run(SQLiteDatabase database) {
										Dao dao = new Dao(database, ctx
												.getApplicationContext());
										int countb = dao.getBookmarkCount(post
												.getId());

										// The bookmark toggles. An existing bookmark is deleted,
										// and otherwise one is added with the current time.
										if (countb > 0) {
											dao.deleteBookmark(post.getId());
											ibBookmark
													.setImageResource(R.drawable.ic_bookmark);

										} else {
											// The bookmark time uses the 24-hour HH pattern.
											java.util.Date date = new java.util.Date();
											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											String sDate = dateFormat
													.format(date);

											Bookmark bm = new Bookmark();
											bm.setId(post.getId());
											bm.setDate(sDate);
											dao.addBookmark(bm);
											ibBookmark
													.setImageResource(R.drawable.ic_bookmark_press);
										}

									}
								});

					}
				});

				// Shares the visible content text as plain text through a chooser.
				btnShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String msgTxt = "";
						// Text of at most 200 characters after trimming is shared trimmed. Longer
						// text is cut to its first 200 characters before trimming, so 350
						// characters become the first 200.
						if (content.getText().toString().trim().length() <= 200) {
							msgTxt = content.getText().toString().trim();
						} else {
							msgTxt = content.getText().toString().substring(0, 200);
						}

						// A fixed sentence pointing to the app's download page is appended to
						// every shared text.
						msgTxt = msgTxt
								+ " -  Anda bole muat turun aplikasi Raudhah di  https://play.google.com/store/apps/details?id=com.norrera.knowledgebase";

						Intent sharingIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								msgTxt);
						sharingIntent.setType("text/plain");
						Intent openInChooser = Intent.createChooser(
								sharingIntent, "Open in...");
						startActivity(openInChooser);

					}
				});

				// A cached category avoids the database lookup below.
				String tmpCat = hashCat.get(post.getId());
				String tmpColor = hashColor.get(post.getId());

				// The two maps are filled together, so tmpColor is set whenever tmpCat is.
				if (tmpCat != null) {
					category.setText(tmpCat);
					category.setTextColor(Color.parseColor(tmpColor));

				} else {
					DatabaseManager.getInstance().executeQuery(
							new QueryExecutor() {

								@Override
								public void run(SQLiteDatabase database) {
									Dao dao = new Dao(database,
											ctx.getApplicationContext());
									// Scans the application's parent map for the entry whose id
									// equals the post's term id. That entry's parent term gives
									// the category name and colour. If several entries match, the
									// last one wins.
									for (int i = 0; i < MainApplication
											.getInstance().parentMap.size(); i++) {
										ParentMap pm = MainApplication
												.getInstance().parentMap.get(i);
										if (post.getTermId().equals(
												pm.getId())) {
											Term tm = dao
													.getSingleTerm(pm
															.getParent());
											category.setText(tm.getName());
											category.setTextColor(Color
													.parseColor(tm.getColor()));
											strColor = tm.getColor();

											hashCat.put(post.getId(),
													tm.getName());
											hashColor.put(post.getId(),
													tm.getColor());
										}

									}

								}
							});
				}

			}
		}

		/**
		 * Header of each card; it shows only the post title.
		 */
		public class CustomHeaderPost extends CardHeader {

			public CustomHeaderPost(Context context) {
				super(context, R.layout.card_inner_post);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {

				if (view != null) {

					TextView title = (TextView) view.findViewById(R.id.title);

					title.setText(post.getTitle());
				}

			}
		}
	}

	/**
	 * A quiz download notification only redraws the list. Rebinding then reads the question counts
	 * again, so a finished download turns into a playable quiz.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			mCardArrayAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Reads the bookmarked posts off the main thread and hands them to loadCard.
	 */
	public class LoadData extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private String json = "";

		public LoadData(Context ctx) {

			this.ctx = ctx;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			loadDataDb();

			return null;
		}

		/**
		 * Runs on the main thread after the query, so the card list and adapter are changed there.
		 */
		protected void onPostExecute(Void result) {

			loadCard();

		}

		private void loadDataDb() {

			DatabaseManager.getInstance().executeQuery(new QueryExecutor() {

				@Override
				public void run(SQLiteDatabase database) {

					Dao dao = new Dao(database, ctx.getApplicationContext());
					ArrayList<Post> postListTmp = new ArrayList<>();
					// The order of the bookmarks here becomes the order of the cards.
					List<Post> listPost = dao.getAllBookmark();
					for (Post t : listPost) {
						postListTmp.add(t);
					}

					// The posts are collected into a temporary list first, so postList is only
					// touched after getAllBookmark has returned. The list is refilled in place
					// because loadCard reads this same list.
					postList.clear();
					postList.addAll(postListTmp);

				}
			});

		}

	}

	/**
	 * Asks the web service for the questions of one quiz with task GETQUIZ. A parsable response is
	 * handed to ParseJson, which stores it and updates the given row views. A failure only
	 * restores those views.
	 */
	private void loadDataFromServer(final Context ctx, final int id,
			final RelativeLayout progressBar, final View view,
			final ImageButton play, final String postId) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("task", "GETQUIZ");
		params.put("quizId", "" + id);

		client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The response bytes are decoded with the platform's default charset.
				ListBookmarkFragment.this.json = new String(response);
				JSONObject jObj = null;

				if (ListBookmarkFragment.this.json != null) {

					try {

						jObj = new JSONObject(
								ListBookmarkFragment.this.json);

					} catch (JSONException e) {
						// On a parse error jObj stays null, so no parse task is started.
						Log.e("JSON Parser",
								"Error parsing data " + e.toString());
					}

					if (jObj != null) {

						// Cancels any earlier parse before starting one for this response, so only
						// one ParseJson is held at a time.
						if (parseJson != null) {
							Asyntasktool.cancel(parseJson);
						}

						parseJson = new ParseJson(ctx, id, jObj, progressBar,
								view, play, postId);
						Asyntasktool.execute(parseJson);
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				// On failure the spinner is hidden and the download layout comes back, so the user
				// can retry.
				progressBar.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Stores a quiz's questions and answers in the background, then switches the row from progress
	 * to the play button.
	 */
	public class ParseJson extends AsyncTask<Void, Void, Void> {

		private JSONObject jsonObject;
		private Context ctx;
		private RelativeLayout progressBar;
		private View view;
		private ImageButton play;
		private String postId;
		private int id;

		public ParseJson(Context ctx, int id, JSONObject jsonObject,
				RelativeLayout progressBar, View view, ImageButton play,
				String postId) {
			this.ctx = ctx;
			this.id = id;
			this.jsonObject = jsonObject;
			this.progressBar = progressBar;
			this.view = view;
			this.play = play;
			this.postId = postId;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			parseJson(jsonObject);

			return null;
		}

		/**
		 * Runs on the main thread and hides both the spinner and the download layout whether or
		 * not any questions were stored.
		 */
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);

			mCardArrayAdapter.notifyDataSetChanged();

		}

		/**
		 * A "total" of "0" leaves the stored quiz unchanged. Otherwise the quiz's existing rows
		 * are deleted first, then each result is added as a question followed by its answers.
		 */
		public void parseJson(JSONObject json) {
			try {
				if (!json.getString("total").equals("0")) {

					DatabaseManager.getInstance().executeQuery(
							new QueryExecutor() {

								@Override
								public void run(SQLiteDatabase database) {

									Dao dao = new Dao(database, ctx
											.getApplicationContext());

									// Deleting before inserting keeps a repeated download from
									// duplicating questions.
									dao.deleteAllQuiz(id);

								}
							});

					JSONArray rs = json.getJSONArray("results");

					for (int i = 0; i < rs.length(); i++) {
						JSONObject rec = rs.getJSONObject(i);
						final Question question = new Question();

						// The question and quiz ids are trimmed because they are also used as keys
						// for the answers below.
						question.setId(rec.getString("question_id").trim());
						question.setQuizId(rec.getString("quiz_id").trim());
						question.setName(rec.getString("question_name").trim());
						question.setPostId(postId);

						DatabaseManager.getInstance().executeQuery(
								new QueryExecutor() {

									@Override
									public void run(SQLiteDatabase database) {

										Dao dao = new Dao(database, ctx
												.getApplicationContext());

										dao.addQuestion(question);

									}
								});

						JSONArray ams = rec.getJSONArray("answer_array");

						for (int j = 0; j < ams.length(); j++) {
							// Each answer is a small array. Index 0 becomes the answer text, index
							// 2 yes and index 1 no, so ["A", "0", "1"] gives answer "A", no "0"
							// and yes "1".
							JSONArray am = ams.getJSONArray(j);
							final Answer ans = new Answer();

							ans.setQuestionId(rec.getString("question_id").trim());
							ans.setQuizId(rec.getString("quiz_id").trim());
							ans.setAnswer(String.valueOf(am.get(0)));
							ans.setYes(String.valueOf(am.get(2)));
							ans.setNo(String.valueOf(am.get(1)));

							DatabaseManager.getInstance().executeQuery(
									new QueryExecutor() {

										@Override
										public void run(SQLiteDatabase database) {

											Dao dao = new Dao(database, ctx
													.getApplicationContext());

											dao.addAnswer(ans);

										}
									});

						}

					}
				}

			} catch (JSONException e) {

				// A JSON error stops the loop. Rows added before it stay, and the earlier delete
				// is not undone.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Parses a post's content off the main thread. It caches the text, the video flag, the image
	 * flag and the bitmap by post id, then updates the card that started it, while its row still
	 * shows that post.
	 */
	private class LoadBackground extends AsyncTask<Void, Void, Void> {
		String str;
		String id;
		/**
		 * Both flags start false and are set only when a matching part is found.
		 */
		Boolean hasVideo = false;
		Boolean hasImage = false;
		CardPost cardPost;
		Spanned spanned;
		/**
		 * Holds the first image part's text, which is used as the image loader's key and URI.
		 */
		String strImage = "";

		public LoadBackground(String str, CardPost cardPost) {
			this.str = str;
			// The id is captured now so onPostExecute can compare it with the row's current tag.
			this.id = cardPost.post.getId();
			this.cardPost = cardPost;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// ContentFilter splits the raw content into typed parts: text, image or video.
			ContentFilter contentFilter = new ContentFilter(ctx, str);
			ArrayList<Content> dataList = new ArrayList<Content>();

			dataList = contentFilter.filterContent();
			String finalStr = "";

			// Text parts are joined in order, only the first image is kept, and any video part
			// sets the flag.
			for (Content part : dataList) {
				if (part.getType().equals("text")) {
					String tmp = part.getText().trim();
					// drop a trailing opening paragraph tag
					if (tmp.length() >= 4
							&& tmp.substring(tmp.length() - 3, tmp.length())
									.equals("<p>")) {
						// For example, "Hi</p><p>" becomes "Hi</p>". A part that is only "<p>" is
						// 3 characters long and is kept.
						tmp = tmp.substring(0, tmp.length() - 3);
					}
					finalStr += tmp;
				} else if (part.getType().equals("image")) {
					if (!hasImage) {
						strImage = part.getText();
						hasImage = true;
					}
				}

				else if (part.getType().equals("video")) {
					hasVideo = true;
				}

			}
			// HtmlTagHandler handles tags that Html.fromHtml does not handle itself.
			spanned = Html.fromHtml(finalStr.trim(), null,
					new HtmlTagHandler());
			return null;
		}

		protected void onPostExecute(Void result) {
			// A row recycled for another post meanwhile is left alone, and nothing is cached, so
			// this post's next bind parses it again.
			if (!id.equals(cardPost.content.getTag(R.id.content)))
				return;

			// Caching happens only when the row still shows this post, and then always before the
			// image is loaded.
			hashMap.put(id, spanned);
			hashMapVideo.put(id, hasVideo);
			hashhasImage.put(id, hasImage);

			if (spanned.toString().trim().length() > 0) {
				cardPost.content.setText(spanned);
				cardPost.content.setVisibility(View.VISIBLE);
			} else {
				cardPost.content.setVisibility(View.GONE);
			}

			if (hasVideo) {
				cardPost.imgHasVideo.setVisibility(View.VISIBLE);
			} else {
				cardPost.imgHasVideo.setVisibility(View.GONE);
			}

			if (hasImage) {

				// An image already in the disc cache is decoded directly; otherwise the image
				// loader fetches it.
				File file = ImageLoader.getInstance()
						.getDiscCache().get(strImage);
				if (file == null) {

					// A failed load does nothing, so the image spinner stays visible.
					ImageLoader.getInstance().loadImage(strImage,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingFailed(
										String imageUri,
										View view,
										FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(
										String imageUri,
										View view,
										Bitmap loadedImage) {
									// A row recycled for another post meanwhile is left alone;
									// only the cache takes the bitmap.
									if (!id.equals(cardPost.content.getTag(R.id.content))) {
										hashMapImage.put(id, loadedImage);
										return;
									}

									cardPost.imgHasImage
											.setVisibility(View.VISIBLE);

									// A null bitmap leaves the spinner showing and caches nothing.
									if (loadedImage != null) {

										hashMapImage.put(id, loadedImage);
										cardPost.imagePost
												.setImageBitmap(loadedImage);
										cardPost.progressBarImg
												.setVisibility(View.GONE);

									}
								}
							});

				} else {
					// Decoded on the main thread inside onPostExecute, then cached like a
					// downloaded image.
					Bitmap bitmap = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					hashMapImage.put(id, bitmap);
					cardPost.imagePost.setImageBitmap(bitmap);
					cardPost.progressBarImg.setVisibility(View.GONE);

				}
				// The image area shows as soon as the post is known to have an image, even before
				// a downloaded bitmap arrives.
				cardPost.imgHasImage.setVisibility(View.VISIBLE);
			} else {
				cardPost.imgHasImage.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Registered here and unregistered in onPause, so notifications are received only while the
	 * fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ctx.registerReceiver(receiver, new IntentFilter(
				"com.norrera.knowledgebase.quizDownloadNotification"));
	}

	@Override
	public void onPause() {
		super.onPause();

		ctx.unregisterReceiver(receiver);
	}

	/**
	 * Redrawing on start rebinds the visible rows, so bookmark, read and quiz states changed
	 * elsewhere are read again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		mCardArrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cancels, with interruption, only the latest content parse. Earlier parses still run
		// their onPostExecute, where the row tag check applies.
		if (loadBackgroud != null) {
			loadBackgroud.cancel(true);
		}
	}


}
