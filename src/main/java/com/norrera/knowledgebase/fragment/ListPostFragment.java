/*
 * Shows the posts of one term as a scrolling list of cards, and tints the action bar and status
 * bar with the term's colour. onCreateView reads the term from the fragment arguments and starts
 * LoadData, which reads the term's posts from the database in the background and then builds one
 * CardPost per post on the UI thread. Each card, when bound to a row, shows either a quiz entry
 * (last result, or a download button that hands the work to DownloadService) or a text entry whose
 * HTML LoadBackground parses off the UI thread. Parsed text, video and image flags, bitmaps and
 * category names are cached per post id in fragment-level maps, so recycled rows rebind without
 * parsing again. A broadcast receiver, registered from onResume to onPause, rebinds the list when
 * a quiz download notification arrives.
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
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.activity.QuizActivity;
import com.norrera.knowledgebase.activity.ReadingActivity;
import com.norrera.knowledgebase.db.Bookmark;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.DoneQuiz;
import com.norrera.knowledgebase.db.ParentMap;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.service.DownloadService;
import com.norrera.knowledgebase.tools.Asyntasktool;
import com.norrera.knowledgebase.tools.Content;
import com.norrera.knowledgebase.tools.ContentFilter;
import com.norrera.knowledgebase.tools.HtmlTagHandler;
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

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.xml.sax.XMLReader;

public class ListPostFragment extends Fragment {

	public static final String FRAGMENT_TAG = "listpost";
	/**
	 * Month labels indexed by Calendar.MONTH, 0 for the first month through 11 for the last; used
	 * only to format the date a quiz was last taken.
	 */
	private static String[] month = { "Jan", "Feb", "Mac", "Apr", "Mei", "Jun",
			"Jul", "Ogos", "Sep", "Okt", "Nov", "Dis" };

	// Key under which the current position is saved
	static final String ARG_POSITION = "position";
	// The current position, kept across state saves
	int mCurrentPosition = -1;

	/**
	 * The framework recreates fragments through a public no-argument constructor, so the term, its
	 * id and its colour travel in the arguments Bundle read in onCreateView.
	 */
	public ListPostFragment() {

	}

	/**
	 * Static, so every instance shares one tracker; it is replaced each time a fragment with
	 * arguments creates its view.
	 */
	private static Tracker mTracker;

	/**
	 * Filled by LoadData on a background thread and read by loadCard on the UI thread only after
	 * that thread finishes.
	 */
	private ArrayList<Post> postList = null;

	/**
	 * The same list object backs mCardArrayAdapter, so loadCard changes it in place and then
	 * notifies the adapter.
	 */
	private ArrayList<Card> cards = null;
	private CardArrayAdapter mCardArrayAdapter;

	private LoadData task;
	
	/**
	 * Holds only the most recently started parse task, so onDetach can cancel that one; tasks
	 * started for earlier rows keep running.
	 */
	private LoadBackground loadBackgroud;

	/**
	 * Key for the post query; LoadData parses it with Integer.valueOf, so it must be a decimal
	 * integer string. It defaults to "0" when the argument is absent.
	 */
	private String termId;
	/**
	 * Colour string given to Color.parseColor, for example "#3F51B5", and passed on to
	 * ReadingActivity.
	 */
	private String color;
	private Term term;
	
	/**
	 * Static context, set in onCreateView; the receiver is registered on it, and LoadBackground
	 * hands it to ContentFilter.
	 */
	private static Context ctx;
	
	private ActionBar ab;

	private CardListView listView;
	
	private SwingBottomInAnimationAdapter animCardArrayAdapter;

	/**
	 * Parsed content per post id, written by LoadBackground.onPostExecute. A present entry means
	 * the post was already parsed, so the card does not start another parse task.
	 */
	private HashMap<String, Spanned> hashMap;
	
	/**
	 * Whether the parsed content held a video item, per post id; a missing entry means not parsed
	 * yet, and the video badge stays hidden.
	 */
	private HashMap<String, Boolean> hashMapVideo;
	
	/**
	 * Whether the parsed content held an image item, per post id; the flag is set when parsing
	 * ends, which can be before the bitmap arrives.
	 */
	private HashMap<String, Boolean> hashhasImage;
	
	/**
	 * Bitmaps per post id, filled from the image loader's disc cache or from its asynchronous
	 * load.
	 */
	private HashMap<String, Bitmap> hashMapImage;
	
	/**
	 * Category colour per post id, stored together with hashCat by the category lookup, so a
	 * cached name always has a cached colour.
	 */
	private HashMap<String, String> hashColor;
	
	private HashMap<String, String> hashCat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Called each time the view is created; the caches below are created anew here, so a new
		// view parses every post again.
		View view = inflater.inflate(R.layout.fragment_listpost, container,
				false);
		
		// Set before anything else, because the receiver and the parse tasks read this static
		// field.
		ctx = getActivity();
		
		// Restore last state for checked position.
		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);

			// If the fragment was hidden when its state was saved, it is hidden again after
			// recreation.
			if (savedInstanceState.getBoolean("isHidden", false)) {
				getFragmentManager().beginTransaction().hide(this).commit();
			}

		}

		hashMap = new HashMap<String, Spanned>();
		
		hashMapVideo = new HashMap<String, Boolean>();
		
		hashhasImage = new HashMap<String, Boolean>();
		
		hashMapImage = new HashMap<String, Bitmap>();
		
		hashColor = new HashMap<String, String>();
		
		hashCat = new HashMap<String, String>();
		
		Bundle bundle = this.getArguments();

		// Arguments carry "id" (the term id as a string), "term" (a Serializable Term) and
		// "color".
		if (bundle != null) {
			termId = bundle.getString("id", "0");
			term = (Term) bundle.getSerializable("term");
			color = bundle.getString("color");
			Log.v("", "masuk list post fragment: " + term.getName());
			MainApplication application = (MainApplication) getActivity()
					.getApplication();
			mTracker = application.getDefaultTracker();
			Log.i("Senarai Topik", "Senarai Topik fragment");
			mTracker.setScreenName("Topik " + term.getName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		// Styling uses term and color, which come only from the arguments, so the fragment expects
		// to be created with a Bundle.
		ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		ab.setTitle(term.getName());

		// A coloured status bar needs API 21, and the window must draw the system bar backgrounds
		// for setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(color));
		}

		postList = new ArrayList<Post>();

		cards = new ArrayList<Card>();

		// The adapter wraps the cards list itself; later changes to cards appear after
		// notifyDataSetChanged.
		mCardArrayAdapter = new CardArrayAdapter(getActivity(), cards);

		listView = (CardListView) view.findViewById(R.id.postList);
		
		listView.setScrollingCacheEnabled(false);
		
		// The animation adapter wraps the card adapter and needs the list view to run its
		// appearance animations; the list receives both adapters.
		animCardArrayAdapter = new SwingBottomInAnimationAdapter(
				mCardArrayAdapter);
		animCardArrayAdapter.setAbsListView(listView);
		listView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);

		// The list stays empty until LoadData.onPostExecute calls loadCard.
		task = new LoadData(getActivity());
		Asyntasktool.execute(task);

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
			ab.setTitle(term.getName());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getActivity().getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor(color));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save our current displayed position so we can return to it if
		// orientation changes etc.
		outState.putInt(ARG_POSITION, mCurrentPosition);

		// Remember whether the fragment is hidden
		outState.putBoolean("isHidden", isHidden());
	}

	/**
	 * Reads the term's posts in doInBackground and builds the cards in onPostExecute, so database
	 * work stays off the UI thread and adapter changes stay on it.
	 */
	public class LoadData extends AsyncTask<Void, Void, Void> {

		private String json = "";
		private Context ctx;

		public LoadData(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected Void doInBackground(Void... params) {

			loadDataDb();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadCard();
		}

		private void loadDataDb() {
			// The query runs through the shared DatabaseManager, which hands the executor a
			// database to build a Dao on.
			DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
				@Override
				public void run(SQLiteDatabase database) {

					Dao dao = new Dao(database, ctx.getApplicationContext());

					ArrayList<Post> postListTmp = new ArrayList<Post>();

					// A termId that is not numeric makes Integer.valueOf throw
					// NumberFormatException on the background thread.
					List<Post> listPost = dao.getAllPosts(Integer
							.valueOf(termId));

					for (Post t : listPost) {
						postListTmp.add(t);
					}

					// postList is cleared and refilled in one step so loadCard sees only this
					// term's posts.
					postList.clear();
					postList.addAll(postListTmp);
				}
			});
		}
	}

	/**
	 * Runs on the UI thread after LoadData; it rebuilds one card per post in postList order, and
	 * an empty postList leaves an empty list.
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
	 * One post's card. Its view fields are set again every time the card is bound to a row, so
	 * they point at the row that shows this card now.
	 */
	public class CardPost extends Card {

		private Context ctx;
		private Post post;

		private TextView category;

		private ImageButton ibBookmark;
		private ImageButton btnShare;

		private HtmlTextView content;
		private View layoutQuiz;
		private ImageButton play;
		private RelativeLayout progressBar;
		private ImageButton read;
		private TextView quizInfo;
		
		private RelativeLayout imgHasVideo;
		private RelativeLayout imgHasImage;
		
		private View progressBarImg;
		
		private ImageView imagePost;
		
		private String strColor;

		/**
		 * The Post object is kept for the card's lifetime; its download status is refreshed from
		 * the database at each bind of a quiz card.
		 */
		public CardPost(Context context, Post post) {
			super(context, R.layout.card_post);
			this.ctx = context;
			this.post = post;

			init();
		}

		private void init() {

			// Add Header
			CustomHeaderPost header = new CustomHeaderPost(ctx);
			addCardHeader(header);

			// A tap on the content opens the post in ReadingActivity; quiz posts ignore the tap
			// and are reached through the play button instead.
			OnCardClickListener onCardClickListener = new OnCardClickListener() {
				@Override
				public void onClick(Card card, View view) {
					if (!post.getContent().contains("[mlw_quizmaster")) {
						Intent intent = new Intent(ctx, ReadingActivity.class);
						intent.putExtra("post", post);
						intent.putExtra("color", color);
						startActivity(intent);
					}
				}
			};
			
			addPartialOnClickListener(
					Card.CLICK_LISTENER_CONTENT_VIEW, onCardClickListener);
		}

		/**
		 * Called each time the card is bound to a row. The "[mlw_quizmaster" marker in the content
		 * picks the quiz layout; any other post gets the text layout. The bookmark, share and
		 * category parts run for both kinds.
		 */
		@Override
		public void setupInnerViewElements(ViewGroup parent, View view) {

			if (view == null) {

			} else {
				// Parses the stored completion date of a quiz; only the day, month and year are
				// shown from it.
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				
				content = (HtmlTextView) view.findViewById(R.id.content);
				// Tells LoadBackground which post the row shows now.
				content.setTag(R.id.content, post.getId());

				layoutQuiz = view.findViewById(R.id.layoutQuiz);
				progressBar = (RelativeLayout) view
						.findViewById(R.id.progressBar);
				play = (ImageButton) view.findViewById(R.id.next);
				
				imgHasVideo = (RelativeLayout) view
						.findViewById(R.id.hasVideo);
				
				imgHasImage = (RelativeLayout) view
						.findViewById(R.id.hasImage);
				
				imagePost = (ImageView) view.findViewById(R.id.imagePost);
				
				progressBarImg = view.findViewById(R.id.progressBarImg);
				
				quizInfo = (TextView) view.findViewById(R.id.quizInfo);
				read = (ImageButton) view.findViewById(R.id.read);
				
				category = (TextView) view.findViewById(R.id.category);
				
				ibBookmark = (ImageButton) view.findViewById(R.id.bookmark);
				
				btnShare = (ImageButton) view.findViewById(R.id.share);
				
				// The trimmed content is both the text searched for the quiz marker and the input
				// LoadBackground parses.
				String str = post.getContent().trim();
				
				if (str.contains("[mlw_quizmaster")) {
					
					imgHasVideo.setVisibility(View.GONE);
					imgHasImage.setVisibility(View.GONE);
					read.setVisibility(View.GONE);
					
					// This needs "quiz=" somewhere after the marker, or index 1 is out of bounds.
					// For "[mlw_quizmaster quiz=12]", the text after "quiz=" is "12]" and id becomes "12".
					final String id = str.split("quiz=")[1].split("]")[0];
					
					// Opens QuizActivity with the extracted quiz id. strColor is the category
					// colour set by the category lookup further down, so it stays null if that
					// lookup found no parent term.
					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(ctx, QuizActivity.class);
							intent.putExtra("quizId", id);
							intent.putExtra("quizTitle",
									post.getTitle());
							intent.putExtra("color", strColor);
							startActivity(intent);
						}
					});

					// The quiz layout depends on whether questions for this quiz id are stored
					// locally, and on the last result if one exists.
					DatabaseManager.getInstance().executeQuery(
							new QueryExecutor() {
								@Override
								public void run(SQLiteDatabase database) {
									Dao dao = new Dao(database,
											ctx.getApplicationContext());

									int count = dao.getQuestionCount(id);
									DoneQuiz quizDone = dao
											.getSingleDoneQUiz(id);

									Date date = null;

									content.setVisibility(View.GONE);
									
									// A positive question count means the quiz is already
									// downloaded, so play is offered instead of the download
									// button.
									if (count > 0) {
										quizInfo.setVisibility(View.VISIBLE);
										layoutQuiz.setVisibility(View.GONE);
										play.setVisibility(View.VISIBLE);
										progressBar.setVisibility(View.GONE);

										// With day 7, Calendar.MONTH 2, 8 correct out of 10, the
										// text shows "7", month[2] and the year, followed by the
										// score "8/10".
										if (quizDone != null) {
											try {
												date = dateFormat
														.parse(quizDone
																.getDate());
											} catch (ParseException e) {
												e.printStackTrace();
											}
											Calendar c = Calendar
													.getInstance();
											c.setTime(date);
											int d = c
													.get(Calendar.DAY_OF_MONTH);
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
													+ "/"
													+ quizDone.getTotal());
										} else {
											quizInfo.setText("Anda masih belum menjalani kuiz ini.");
										}
									} else {

										// No questions are stored yet, so the card offers a
										// download unless one is already running.
										play.setVisibility(View.INVISIBLE);
										// While the stored status is "downloading", only the
										// progress view shows, so the download button cannot be
										// pressed twice. A tap on download changes only the
										// stored status, so it is read again here.
										post.setDownloadQuizStatus(dao.getSinglePost(post.getId()).getDownloadQuizStatus());
										if (post.getDownloadQuizStatus()
												.equals("downloading")) {
											progressBar
													.setVisibility(View.VISIBLE);
											layoutQuiz.setVisibility(View.GONE);
										} else {
											layoutQuiz
													.setVisibility(View.VISIBLE);
											progressBar.setVisibility(View.GONE);
											quizInfo.setVisibility(View.GONE);
											play.setVisibility(View.INVISIBLE);

											// Looked up on the bound row view, so the listener
											// belongs to the row that shows this card now.
											ImageView imgDownload = (ImageView) view
													.findViewById(R.id.imgDownload);
											imgDownload.setClickable(true);
											imgDownload
													.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(
																View view) {
															// The progress view replaces the download button at
															// once, before the database write and the service
															// start.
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

																					// The status is written before the service starts,
																					// so a rebind during the download reads
																					// "downloading" and keeps showing progress. The
																					// service gets the type "quiz", the post id and the
																					// quiz id; its notification broadcast then makes the
																					// list rebind, and the card reads the question count
																					// again.
																					dao.updateDownloadQuizStatus(
																							post.getId(),
																							"downloading");

																					Intent intent = new Intent(
																							ctx,
																							DownloadService.class);
																					intent.putExtra(
																							"type",
																							"quiz");
																					intent.putExtra(
																							"postId",
																							post.getId());
																					intent.putExtra(
																							"quizId",
																							id);
																					ctx.startService(intent);
																				}
																			});

														}
													});
										}

									}

								}
							});
				} else {

					// Text post: the content view and the read marker are shown, and the image
					// progress view stays visible until a bitmap is set.
					quizInfo.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					layoutQuiz.setVisibility(View.GONE);
					read.setVisibility(View.VISIBLE);
					progressBarImg.setVisibility(View.VISIBLE);
					
					// A null flag means the post has not been parsed yet; the badge stays hidden
					// until LoadBackground sets it.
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
					
					// The image flag is known as soon as parsing ends, but the bitmap may be
					// cached later by the image load.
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
					
					// Cached content that is empty after trimming hides the content view instead
					// of leaving a blank area.
					Spanned tmpContent = hashMap.get(post.getId());

					if (tmpContent != null) {
						if (tmpContent.toString().trim().length() > 0) {
							content.setText(tmpContent);
							content.setVisibility(View.VISIBLE);
						} else {
							content.setVisibility(View.GONE);
						}
					} else {
						
						// This is the only place parsing starts. The task writes its results into
						// the caches and into this card's views when it finishes, while its row
						// still shows this post.
						loadBackgroud = new LoadBackground(str, this);
						loadBackgroud.execute();
						
					}

					// For text posts the play button opens the same reading screen as a tap on the
					// content.
					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(ctx,
									ReadingActivity.class);
							intent.putExtra("post", post);
							intent.putExtra("color", color);
							startActivity(intent);
						}
					});

					// The read marker shows its pressed icon when at least one done record exists
					// for this post.
					DatabaseManager.getInstance().executeQuery(
							new QueryExecutor() {
								@Override
								public void run(SQLiteDatabase database) {
									Dao dao = new Dao(database,
											ctx.getApplicationContext());
									int count = dao.getDoneCount(post.getId());
									if (count > 0) {
										read.setImageResource(R.drawable.ic_selesaibaca_press);
									} else {
										read.setImageResource(R.drawable.ic_selesaibaca);
									}
								}
							});

				}

				// The bookmark icon reflects the stored state each time the row is bound, for quiz
				// and text posts alike.
				DatabaseManager.getInstance().executeQuery(
						new QueryExecutor() {
							@Override
							public void run(SQLiteDatabase database) {
								Dao dao = new Dao(database, ctx
										.getApplicationContext());

								int count = dao.getBookmarkCount(post.getId());
								if (count > 0) {
									ibBookmark
											.setImageResource(R.drawable.ic_bookmark_press);
								} else {
									ibBookmark
											.setImageResource(R.drawable.ic_bookmark);
								}

							}
						});

				// Toggles the bookmark. The count is read again at tap time rather than taken from
				// the icon; an existing bookmark is deleted, otherwise one is added with the
				// current time in 24-hour "yyyy-MM-dd HH:mm:ss" form.
				ibBookmark.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DatabaseManager.getInstance().executeQuery(
								new QueryExecutor() {
									@Override
									public void run(SQLiteDatabase database) {
										Dao dao = new Dao(database, ctx
												.getApplicationContext());

										int count = dao.getBookmarkCount(post
												.getId());
										if (count > 0) {
											dao.deleteBookmark(post.getId());

											ibBookmark
													.setImageResource(R.drawable.ic_bookmark);
										} else {
											Date date = new Date();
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
				
				// Shares the content text. Text of 200 characters or fewer after trimming is sent
				// whole and trimmed; longer text sends its first 200 characters untrimmed. A
				// 150-character text goes whole, and a 350-character one is cut to 200.
				btnShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						String msgTxt;
						
						if (content.getText().toString().trim().length() <= 200) {
							msgTxt = content.getText().toString().trim();
						} else {
							msgTxt = content.getText().toString().substring(0, 200);
						}
					     
						// A fixed invitation text is appended to every shared message.
						msgTxt = msgTxt + " -  Anda boleh muat turun aplikasi Ilmu Mukmin di  https://play.google.com/store/apps/details?id=com.norrera.knowledgebase";
						
						// A plain-text ACTION_SEND intent goes through a chooser, so the user
						// picks the receiving app.
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
					     shareIntent.putExtra(Intent.EXTRA_TEXT, msgTxt);
					     shareIntent.setType("text/plain");
					    
					     //Launching the Share Activity
					     Intent openInChooser = Intent.createChooser(shareIntent, "Open in...");
					     startActivity(openInChooser);
						
					}
				});
				
				// A cached category name and colour skip the database lookup.
				String tmpCat =  hashCat.get(post.getId());
				String tmpColor =  hashColor.get(post.getId());
				
				if (tmpCat != null) {
					category.setText(tmpCat);
					category.setTextColor(Color.parseColor(tmpColor));
				} else {
				
				// Walks the application's parentMap for entries whose id equals the post's term
				// id, loads each match's parent term and uses its name and colour. If several
				// entries match, the last one wins; if none match, the category text is left as
				// the row had it and nothing is cached.
				DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
							@Override
							public void run(SQLiteDatabase database) {
								Dao dao = new Dao(database, ctx.getApplicationContext());
								
								for (int i = 0; i < MainApplication.getInstance().parentMap.size(); i++) {
									ParentMap pm = MainApplication.getInstance().parentMap.get(i);
									if (post.getTermId().equals(pm.getId())) {
										Term tm = dao.getSingleTerm(pm.getParent());
										category.setText(tm.getName());
										category.setTextColor(Color.parseColor(tm.getColor()));
										strColor = tm.getColor();
										hashCat.put(post.getId(), tm.getName());
										hashColor.put(post.getId(), tm.getColor());
									}
								}
							}
						});
				}
			}
		}

		/**
		 * This class provides a simple Inner Layout
		 */
		public class CustomHeaderPost extends CardHeader {

			/**
			 * Inflates the inner header layout; setupInnerViewElements fills in the title of the
			 * enclosing card's post.
			 */
			public CustomHeaderPost(Context context) {
				super(context, R.layout.card_inner_post);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {

				if (view == null) {

				} else {

					TextView title = (TextView) view.findViewById(R.id.title);

					title.setText(post.getTitle());

				}
			}
		}
	}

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
	 * A quiz download notification rebinds the visible rows, so quiz cards read the question count
	 * and download status again.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			mCardArrayAdapter.notifyDataSetChanged();

		}
	};

	@Override
	public void onStart() {
		super.onStart();
		mCardArrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (loadBackgroud != null)
			loadBackgroud.cancel(true);

	}
	
	/**
	 * Html.TagHandler that renders ul and ol items as bulleted or numbered lines, indented by 15
	 * per nesting level. The stack of open list tags decides which style each closing li gets.
	 */
	public class ListTagHandler implements Html.TagHandler {
		private int m_index = 0;
		private List<String> m_parents = new ArrayList<String>();

		@Override
		public void handleTag(boolean opening, String tag,
				Editable output, XMLReader xmlReader) {

			// Opening list tags are pushed; a closing tag removes the first matching entry.
			// Numbering restarts at every list boundary, both opening and closing.
			if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
				if (opening) {
					m_parents.add(tag);
				} else
					m_parents.remove(tag);

				m_index = 0;
			} else if (tag.equals("li") && !opening)
				handleListTag(output);
		}

		/**
		 * Appends a newline, then finds where the last line starts. For output "a\nItem",
		 * appending gives "a\nItem\n", and split drops the trailing empty string, giving ["a",
		 * "Item"], so start = 7 - 4 - 1 = 2, the position of "I". A ul item gets a BulletSpan from
		 * start to the end; two nested levels give a width of 30.
		 */
		private void handleListTag(Editable output) {
			if (m_parents.get(m_parents.size() - 1).equals("ul")) {
				output.append("\n");
				String[] split = output.toString().split("\n");

				int lastIndex = split.length - 1;
				int start = output.length() - split[lastIndex].length() - 1;
				output.setSpan(new BulletSpan(
						m_parents.size() * 15), start,
						output.length(), 0);
			} else if (m_parents.get(m_parents.size() - 1)
					.equals("ol")) {
				// An ol item gets its running number: the first item after a list boundary has "1.
				// " inserted at start, followed by a leading margin span of 15 per level.
				m_index++;

				output.append("\n");
				String[] split = output.toString().split("\n");

				int lastIndex = split.length - 1;
				int start = output.length() - split[lastIndex].length() - 1;
				output.insert(start, m_index + ". ");
				output.setSpan(new LeadingMarginSpan.Standard(
						m_parents.size() * 15), start,
						output.length(), 0);

			}
		}
	}
	
	/**
	 * Parses one text post's HTML off the UI thread into a Spanned, and notes whether it holds a
	 * video and which image comes first. onPostExecute fills the caches and the card's views.
	 */
	private class LoadBackground extends AsyncTask<Void, Void, Void> {

		
		private JSONObject jObj = null;
		private String json = "";
		private Spanned spanned;
		private Boolean hasVideo = false;
		private Boolean hasImage = false;
		private String strImage = "";
		private String id;
		CardPost cardPost; 
		TextView txtContent;
		String str;
		RelativeLayout imgHasVideo;
		RelativeLayout imgHasImage;
		ImageView imagePost;
		
		public LoadBackground(String str,
				CardPost cardPost) {
			
			this.txtContent = this.txtContent;
			this.str = str;
			this.imgHasVideo = imgHasVideo;
			this.imgHasImage = imgHasImage;
			this.imagePost = imagePost;
			// The post id is captured at creation and compared later with the content view's tag,
			// to tell whether the row still shows this post.
			this.id = cardPost.post.getId();
			this.cardPost = cardPost;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// ContentFilter splits the content into typed items; only "text", "image" and "video"
			// are acted on below.
			ContentFilter contentFilter = new ContentFilter(ctx, str);

			ArrayList<Content> dataList = new ArrayList<Content>();
			
			dataList = contentFilter.filterContent();
			
			String finalStr = "";
			
			for(Content c : dataList) {
				
				if (c.getType().equals("text")) {
					
					String tmp = c.getText().trim();

					// A text chunk ending in an opening paragraph tag loses those three characters
					// before joining, so "Hello<p>" becomes "Hello".
					if (tmp.endsWith("<p>")) {
						tmp = tmp.substring(0, tmp.length() - 3);
					}
					
					finalStr += tmp;
				} else if (c.getType().equals("image")) {
					
					// Only the first image counts; its text is used as the image URI for loading.
					if (!hasImage) {
						strImage = c.getText();
						hasImage = true;
					}
					
				} else if (c.getType().equals("video")) {
					hasVideo = true;
				}
				
			}
			
			// The joined text is trimmed and converted with HtmlTagHandler handling the tags that
			// Html.fromHtml does not.
			spanned = Html.fromHtml(finalStr.trim(), null, new HtmlTagHandler());
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A row recycled for another post meanwhile is left alone, and nothing is cached, so
			// this post's next bind parses it again.
			if (!id.equals(cardPost.content.getTag(R.id.content)))
				return;
			
			// Caching happens only when the row still shows this post; the next bind of this post
			// then uses these values instead of parsing.
			hashMap.put(id, spanned);
			 
			hashMapVideo.put(id, hasVideo);
			
			hashhasImage.put(id, hasImage);
			
			// Content that is empty after trimming hides the content view, as the cached path does
			// in setupInnerViewElements.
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
				// A disc-cached file is decoded at once on the UI thread; otherwise the image
				// loader fetches the URI asynchronously.
				File file = ImageLoader.getInstance().getDiscCache().get(strImage);
				if (file == null) {
					
					// The callback can arrive after the row has been recycled, so the tag is
					// checked again before the views are touched.
					ImageLoader.getInstance().loadImage(strImage, new SimpleImageLoadingListener() {
			            @Override
			            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			            	// A row recycled for another post meanwhile is left alone; only the
			            	// cache takes the bitmap.
			            	if (!id.equals(cardPost.content.getTag(R.id.content))) {
			            		hashMapImage.put(id, loadedImage);
			            		return;
			            	}
			            	cardPost.imgHasImage.setVisibility(View.VISIBLE);
			                if (loadedImage != null) {
			                	hashMapImage.put(id, loadedImage);
			                	cardPost.imagePost.setImageBitmap(loadedImage);
			                	cardPost.progressBarImg.setVisibility(View.GONE);
			                }
			            }

			            @Override
			            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			            }
			        });

				} else {
					// The decoded bitmap is cached by post id, so later binds set it straight from
					// hashMapImage.
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					hashMapImage.put(id, bitmap);
					cardPost.imagePost.setImageBitmap(bitmap);
					cardPost.progressBarImg.setVisibility(View.GONE);
				}
				
				// The image area is shown at once; its progress view stays until a bitmap is set.
				cardPost.imgHasImage.setVisibility(View.VISIBLE);
			} else {
				cardPost.imgHasImage.setVisibility(View.GONE);
			}
			
		}
	}

}
