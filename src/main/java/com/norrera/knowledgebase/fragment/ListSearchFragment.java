/*
 * Shows search results as a list of cards, one per post, loaded from the web service when the
 * hasInternet argument is set and from the local database otherwise. Both paths fill postList, and
 * loadCard turns that list into CardPost cards inside the adapter that the list view shows. Each
 * card, when bound to a row, reads per-post caches held by the fragment (display text, video and
 * image flags, bitmaps, category names and colors) and starts a LoadBackground task or a database
 * query for whatever is still missing. Quiz posts get a play button or a download control in place
 * of text. A broadcast receiver, registered in onResume and unregistered in onPause, refreshes the
 * list when a quiz download notification arrives.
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

/**
 * Fragment whose view is created in onCreateView, which picks the loading path; the inner
 * CardPost, LoadBackground and AsyncTask classes read and write this instance's fields.
 */
public class ListSearchFragment extends Fragment {
	static final String ARG_POSITION = "position";
	/**
	 * Read back from the saved state bundle in onCreateView and written again in
	 * onSaveInstanceState.
	 */
	int mCurrentPosition = -1;
	/**
	 * Each instance's own lists; onCreateView replaces them with new lists each time.
	 */
	private ArrayList<Post> postList = null;
	/**
	 * Backing list of mCardArrayAdapter; loadCard clears and refills this same object, so the
	 * adapter sees the change after notifyDataSetChanged.
	 */
	private ArrayList<Card> cards = null;
	/**
	 * Indexed by Calendar.MONTH, which counts from zero, so January gives month[0].
	 */
	private static String[] month = { "Jan", "Feb", "Mac", "Apr", "Mei", "Jun", "Jul", "Ogos", "Sep", "Okt",
			"Nov", "Dis" };

	public ListSearchFragment() {
	}

	private CardListView listView;
	private View progressbar;
	private View emptyView;
	private LoadDataFromDb task;
	private CardArrayAdapter mCardArrayAdapter;
	private SwingBottomInAnimationAdapter animCardArrayAdapter;
	/**
	 * Static, so every instance shares it and the latest onCreateView decides its value; receiver
	 * registration and ContentFilter in LoadBackground use it.
	 */
	private static Context ctx;

	/**
	 * Display text per post id, filled by LoadBackground; a missing key makes the next bind start
	 * parsing.
	 */
	private HashMap<String, Spanned> hashMap;
	/**
	 * Whether the post content holds a video part, per post id.
	 */
	private HashMap<String, Boolean> hashMapVideo;
	/**
	 * Whether the post content holds an image part, per post id; the bitmap itself arrives later
	 * in hashMapImage.
	 */
	private HashMap<String, Boolean> hashhasImage;
	private HashMap<String, Bitmap> hashMapImage;
	/**
	 * Category text color per post id, always stored together with hashCat by the category lookup,
	 * so a hit in hashCat has a color here too.
	 */
	private HashMap<String, String> hashColor;
	private HashMap<String, String> hashCat;
	private LoadBackground loadBackgroud;
	private ActionBar ab;
	private String color;
	/**
	 * Replaced by the searchItem argument when arguments are present; sent to the web service or
	 * to the local search query.
	 */
	private String searchItem = "";
	/**
	 * Chooses the loading path in onCreateView: true queries the web service, false searches the
	 * local database.
	 */
	private Boolean hasInternet = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listpost, container, false);
		ctx = getActivity();
		// After recreation, a fragment that was hidden when its state was saved is hidden again,
		// matching the flag written in onSaveInstanceState.
		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
			if (savedInstanceState.getBoolean("isHidden", false))
				getFragmentManager().beginTransaction().hide(this).commit();
		}
		// Caches start empty on every view creation, so cards built for this view parse and query
		// their posts afresh.
		hashMap = new HashMap<String, Spanned>();
		hashMapVideo = new HashMap<String, Boolean>();
		hashhasImage = new HashMap<String, Boolean>();
		hashMapImage = new HashMap<String, Bitmap>();
		hashColor = new HashMap<String, String>();
		hashCat = new HashMap<String, String>();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Bundle.getString returns null when the key is absent, which would replace the empty
			// default.
			searchItem = bundle.getString("searchItem");
			hasInternet = bundle.getBoolean("hasInternet");
		}

		// Fixed accent used for the action bar, the status bar and the color extra passed to
		// ReadingActivity.
		color = "#6db33f";

		ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		ab.setTitle("Hasil Carian");
		// setStatusBarColor exists from API 21, and the window must draw the system bar
		// backgrounds for the color to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(color));
			// set color
		}
		// Lists must exist before the adapter, which keeps the cards list it is given.
		postList = new ArrayList<Post>();
		cards = new ArrayList<Card>();
		mCardArrayAdapter = new CardArrayAdapter(getActivity(), cards);
		listView = (CardListView) view.findViewById(R.id.postList);
		progressbar = view.findViewById(R.id.progressBar);
		emptyView = view.findViewById(R.id.empty_view);

		// The swing-in wrapper animates rows as they appear; setExternalAdapter hands the list
		// both the wrapper and the underlying card adapter.
		animCardArrayAdapter = new SwingBottomInAnimationAdapter(mCardArrayAdapter);
		animCardArrayAdapter.setAbsListView(listView);
		listView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);
		if (hasInternet) {
			loadSearchFromWeb();
		} else {
			task = new LoadDataFromDb(getActivity());
			Asyntasktool.execute(task);
		}
		return view;
	}

	/**
	 * The action bar and status bar belong to the activity, so this fragment's title and colors
	 * are applied again each time it becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
			ab.setTitle("Hasil Carian");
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
		outState.putInt(ARG_POSITION, mCurrentPosition);
		// Read back in onCreateView to restore the hidden state.
		outState.putBoolean("isHidden", isHidden());
	}

	/**
	 * Rebuilds every card from postList and shows either the list or the empty view; called from
	 * LoadDataFromDb.onPostExecute and from the web request's onFinish, both on the UI thread.
	 */
	private void loadCard() {
		if (cards != null) // prevent adapter to have duplicated value
			cards.clear();
		// An empty postList, for example a failed web request or a total of "0", shows the empty
		// view instead of the list.
		if (postList.size() > 0) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		}
		for (Post post : postList) {
			CardPost card = new CardPost(getActivity(), post);

			cards.add(card);
		}
		mCardArrayAdapter.notifyDataSetChanged();
	}

	/**
	 * One card per Post; being an inner class it reads the fragment's caches and accent color
	 * while binding.
	 */
	public class CardPost extends Card {

		/**
		 * Shadows the fragment's static ctx inside the card; holds the context the card was built
		 * with.
		 */
		private Context ctx;
		private Post post;
		private HtmlTextView content;
		private View layoutQuiz;
		private RelativeLayout progressBar;
		private ImageButton play, read;
		private RelativeLayout imgHasVideo;
		private RelativeLayout imgHasImage;
		private ImageView imagePost;
		private TextView category;
		/**
		 * Parent category color found by the category lookup; stays null until that lookup has
		 * matched for this card and is passed to QuizActivity as the color extra.
		 */
		private String strColor;
		private View progressBarImg;
		private TextView quizInfo;
		private ImageButton ibBookmark, btnShare;

		public CardPost(Context context, Post post) {
			super(context, R.layout.card_post);
			ctx = context;
			this.post = post;
			init();
		}

		/**
		 * Adds the title header and a click listener on the content area; quiz posts ignore that
		 * click and rely on the play button.
		 */
		private void init() {

			// Add Header
			CustomHeaderPost header = new CustomHeaderPost(ctx);
			addCardHeader(header);

			Card.OnCardClickListener clickListener = new OnCardClickListener() {
				@Override
				public void onClick(Card card, View view) {
					if (!(post.getContent().contains("[mlw_quizmaster"))) {
						Intent in = new Intent(ctx, ReadingActivity.class);
						in.putExtra("post", post);
						in.putExtra("color", color);
						in.putExtra("fromSearch", "yes");

						startActivity(in);
					}
				}
			};
			addPartialOnClickListener(Card.CLICK_LISTENER_CONTENT_VIEW, clickListener);

		}

		/**
		 * Header that shows the post title.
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

		/**
		 * Runs each time the card is bound to a row view, so all view references are looked up
		 * again and point at the row currently showing this post.
		 */
		@Override
		public void setupInnerViewElements(ViewGroup parent, View view) {
			if (view != null) {
				// Pattern used to parse the stored date of a finished quiz.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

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
				String str = post.getContent().trim();

				// Quiz posts carry a quizmaster shortcode instead of readable content.
				if (str.contains("[mlw_quizmaster")) {
					imgHasVideo.setVisibility(View.GONE);
					imgHasImage.setVisibility(View.GONE);
					read.setVisibility(View.GONE);
					// The quiz id is the text between "quiz=" and the next "]"; for
					// "[mlw_quizmaster quiz=12]" the first split gives "12]" and the second gives
					// "12".
					final String id = str.split("quiz=")[1].split("]")[0];

					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx, QuizActivity.class);

							intent.putExtra("quizId", id);
							intent.putExtra("quizTitle", post.getTitle());
							intent.putExtra("color", strColor);
							startActivity(intent);

						}

					});
					// The number of stored questions decides the row state: a playable quiz with
					// its last result, a spinner while downloading, or a download control.
					DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
						@Override
						public void run(SQLiteDatabase database) {
							Dao dao = new Dao(database, ctx.getApplicationContext());
							int count = dao.getQuestionCount(id);
							DoneQuiz quizDone = dao.getSingleDoneQUiz(id);
							Date date = null;
							content.setVisibility(View.GONE);
							// Questions are stored locally, so the quiz can be played; the info
							// text shows the last attempt or a prompt if none exists.
							if (count > 0) {
								quizInfo.setVisibility(View.VISIBLE);
								layoutQuiz.setVisibility(View.GONE);
								play.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								if (quizDone != null) {
									try {
										date = dateFormat.parse(quizDone.getDate());
									} catch (ParseException e) {
										e.printStackTrace();
									}
									Calendar c = Calendar.getInstance();
									c.setTime(date);
									// A stored date of 2015-03-07 gives "7 " + month[2] + " 2015"
									// here, since Calendar.MONTH for March is 2.
									int d = c.get(Calendar.DAY_OF_MONTH); // parse day dari tarikh
									int m = c.get(Calendar.MONTH); // parse month dari tarikh
									int y = c.get(Calendar.YEAR); // parse year dari tarikh
									quizInfo.setText("Kali terakhir : " + d + " " + month[m] + " " + y
											+ "\n\nMarkah : " + quizDone.getCorrect() + "/" + quizDone.getTotal());
								} else {
									quizInfo.setText("Anda masih belom menjalani kuiz ini.");
								}

							} else {
								play.setVisibility(View.INVISIBLE);
								// The status is read from the in-memory Post; posts built by the
								// web search start with an empty status.
								if (post.getDownloadQuizStatus().equals("downloading")) { // jika kuiz masih lg didownload
									progressBar.setVisibility(View.VISIBLE);
									layoutQuiz.setVisibility(View.GONE);
								} else {
									layoutQuiz.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
									quizInfo.setVisibility(View.GONE);
									play.setVisibility(View.INVISIBLE);
									ImageView imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
									imgDownload.setClickable(true);
									// Marks the post as downloading in the database, then starts
									// DownloadService with the post and quiz ids; the receiver
									// refreshes the list when the download notification arrives,
									// and the rebind reads the question count again.
									imgDownload.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											progressBar.setVisibility(View.VISIBLE);
											layoutQuiz.setVisibility(View.GONE);
											DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
												@Override
												public void run(SQLiteDatabase database) {
													Dao dao = new Dao(database,
															MainApplication.ctx.getApplicationContext());
													dao.updateDownloadQuizStatus(post.getId(), "downloading");
													Intent in = new Intent(ctx, DownloadService.class);
													in.putExtra("type", "quiz");
													in.putExtra("postId", post.getId());
													in.putExtra("quizId", id);
													ctx.startService(in);
												}
											});

										}

									});
								}

							}

						}

					});

				} else {
					// Ordinary posts show text, a read marker and, when found, video and image
					// badges taken from the caches.
					quizInfo.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					layoutQuiz.setVisibility(View.GONE);
					read.setVisibility(View.VISIBLE);
					progressBarImg.setVisibility(View.VISIBLE);
					// No cached flag yet means LoadBackground has not finished for this post, so
					// the badge stays hidden until it does.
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

					// The bitmap is cached separately from the flag and can still be absent while
					// the network image load is pending.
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

					// Cached text that is blank after trimming hides the content view rather than
					// showing an empty block.
					Spanned tmpContent = hashMap.get(post.getId());
					if (tmpContent != null) {
						if (tmpContent.toString().trim().length() > 0) {
							content.setText(tmpContent);
							content.setVisibility(View.VISIBLE);
						} else {
							content.setVisibility(View.GONE);
						}
					} else {
						// The field keeps only the latest task; each task writes back to the card
						// it was given while its row still shows this post.
						loadBackgroud = new LoadBackground(str, this);

						loadBackgroud.execute();
					}

					// Opens the post for reading; unlike the content click it passes no fromSearch
					// extra.
					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent in = new Intent(ctx, ReadingActivity.class);
							in.putExtra("post", post);
							in.putExtra("color", color);
							startActivity(in);

						}

					});
					// The read marker shows the pressed icon when a done record exists for this
					// post.
					DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
						@Override
						public void run(SQLiteDatabase database) {
							Dao dao = new Dao(database, ctx.getApplicationContext());
							if (dao.getDoneCount(post.getId()) > 0) {
								read.setImageResource(R.drawable.ic_selesaibaca_press);
							} else {
								read.setImageResource(R.drawable.ic_selesaibaca);
							}

						}
					});
				}
				// The bookmark icon reflects whether a bookmark row exists for this post.
				DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
					@Override
					public void run(SQLiteDatabase database) {
						Dao dao = new Dao(database, ctx.getApplicationContext());
						if (dao.getBookmarkCount(post.getId()) > 0) {
							ibBookmark.setImageResource(R.drawable.ic_bookmark_press);
						} else {
							ibBookmark.setImageResource(R.drawable.ic_bookmark);
						}
					}
				});
				// Toggles the bookmark: an existing one is deleted; otherwise a bookmark stamped
				// with the current time is added and the post itself is saved locally with
				// fromSearch set to "yes".
				ibBookmark.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
							@Override
							public void run(SQLiteDatabase database) {
								Dao dao = new Dao(database, ctx.getApplicationContext());
								if (dao.getBookmarkCount(post.getId()) > 0) {
									dao.deleteBookmark(post.getId());
									ibBookmark.setImageResource(R.drawable.ic_bookmark);
								} else {
									Date date = new Date();
									// HH gives a 24-hour time, so 3 pm is stored as 15.
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String sDate = dateFormat.format(date);
									Bookmark bm = new Bookmark();
									bm.setId(post.getId());
									bm.setDate(sDate);
									dao.addBookmark(bm);
									ibBookmark.setImageResource(R.drawable.ic_bookmark_press);

									post.setFromSearch("yes");
									// Integer.valueOf needs a numeric post id and throws
									// NumberFormatException otherwise; an existing row is updated
									// rather than inserted twice.
									if (dao.getSingleRecordsCount(Integer.valueOf(post.getId())) == 0) {
										dao.addPost(post);
									} else {
										dao.updatePost(post);
									}
								}

							}
						});

					}
				});

				// Shares the visible content text followed by a fixed message.
				btnShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String msgTxt = "";
						// Text of 200 characters or fewer after trimming is sent whole; longer
						// text is cut to its first 200 characters, counted before trimming.
						if (content.getText().toString().trim().length() <= 200) {
							msgTxt = content.getText().toString().trim();
						} else {
							msgTxt = content.getText().toString().substring(0, 200);
						}
						msgTxt += " -  Anda bole muat turun aplikasi Raudhah di  https://play.google.com/store/apps/details?id=com.norrera.knowledgebase";
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_TEXT, msgTxt);
						intent.setType("text/plain");
						Intent openInChooser = Intent.createChooser(intent, "Open in...");
						startActivity(openInChooser);

					}
				});
				// A cached category avoids the database lookup on later binds of the same post.
				String tmpCat = hashCat.get(post.getId());
				String tmpColor = hashColor.get(post.getId());
				if (tmpCat != null) {
					category.setText(tmpCat);
					category.setTextColor(Color.parseColor(tmpColor));
				} else {
					DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
						@Override
						public void run(SQLiteDatabase database) {
							Dao dao = new Dao(database, ctx.getApplicationContext());
							// Finds the parentMap entry whose id equals the post's term id and
							// shows the name and color of that entry's parent term; if several
							// entries match, the last one wins, and no match leaves the category
							// text untouched.
							for (int i = 0; i < MainApplication.getInstance().parentMap.size(); i++) {
								ParentMap pm = MainApplication.getInstance().parentMap.get(i);
								if (post.getTermId().equals(pm.getId())) {
									Term tm = dao.getSingleTerm(pm.getParent());
									category.setText(tm.getName());
									// Color.parseColor throws IllegalArgumentException for a color
									// string it cannot parse.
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

	}

	/**
	 * Latest quiz parsing task; a newer server response cancels it before starting its own.
	 */
	private ParseJson parseJson;

	/**
	 * Download quiz dari server parse data ke local db
	 */
	private void loadDataFromServer(final Context ctx, final int id, final RelativeLayout progressBar, final View view,
			final ImageButton play, final String postId) {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("task", "GETQUIZ");
		params.put("quizId", id + "");

		client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				// A body that is not valid JSON leaves jObj null, so no task starts and the row
				// controls stay as they are.
				json = new String(response);

				JSONObject jObj = null;
				if (json != null) {
					try {
						jObj = new JSONObject(json);
					} catch (JSONException e) {
						Log.e("JSON Parser", "Error parsing data " + e.toString());
					}

					if (jObj != null) {
						if (parseJson != null)
							Asyntasktool.cancel(parseJson);
						parseJson = new ParseJson(ctx, id, jObj, progressBar, view, play, postId);
						Asyntasktool.execute(parseJson);

					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				progressBar.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);

			}
		});

	}

	private String json = "";

	/**
	 * Stores one quiz's questions and answers in the background, then shows the play button for
	 * the card whose views it was given.
	 */
	public class ParseJson extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private int id;
		private JSONObject jsonObject;
		private RelativeLayout progressBar;
		private View view;
		private ImageButton play;
		private String postId;

		public ParseJson(Context ctx, int id, JSONObject jsonObject, RelativeLayout progressBar, View layoutQuiz,
				ImageButton play, String postId) {
			this.ctx = ctx;
			this.id = id;
			this.jsonObject = jsonObject;
			this.progressBar = progressBar;
			this.view = layoutQuiz;
			this.play = play;
			this.postId = postId;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			parseJson(jsonObject);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after storing, and refreshes the adapter so rebinds read the
			// new question count.
			progressBar.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			mCardArrayAdapter.notifyDataSetChanged();

		}

		/**
		 * A total of "0" changes nothing; otherwise the quiz's stored rows are deleted first so a
		 * repeated download does not duplicate them, then each question and its answers are
		 * inserted, each write in its own query.
		 */
		public void parseJson(JSONObject json) {
			try {
				if (!json.getString("total").equals("0")) {
					DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
						@Override
						public void run(SQLiteDatabase database) {
							Dao dao = new Dao(database, ctx.getApplicationContext());
							dao.deleteAllQuiz(id);
						}
					});
					JSONArray results = json.getJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						JSONObject rec = results.getJSONObject(i);
						final Question question = new Question();
						question.setId(rec.getString("question_id").trim());
						question.setQuizId(rec.getString("quiz_id").trim());
						question.setName(rec.getString("question_name").trim());
						question.setPostId(postId);
						DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
							@Override
							public void run(SQLiteDatabase database) {
								Dao dao = new Dao(database, ctx.getApplicationContext());
								dao.addQuestion(question);
							}
						});
						JSONArray answers = rec.getJSONArray("answer_array");
						for (int j = 0; j < answers.length(); j++) {
							// Each answer is an array read by position: index 0 is the answer
							// text, index 1 goes to setNo and index 2 to setYes.
							JSONArray answer = answers.getJSONArray(j);
							final Answer ans = new Answer();
							ans.setQuestionId(rec.getString("question_id").trim());
							ans.setQuizId(rec.getString("quiz_id").trim());
							ans.setAnswer(answer.get(0).toString());
							ans.setYes(answer.get(2).toString());
							ans.setNo(answer.get(1).toString());
							DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
								@Override
								public void run(SQLiteDatabase database) {
									Dao dao = new Dao(database, ctx.getApplicationContext());
									dao.addAnswer(ans);
								}
							});
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the receiver active only while the
		// fragment is resumed, and each unregister matches an earlier register.
		ctx.registerReceiver(receiver, new IntentFilter("com.norrera.knowledgebase.quizDownloadNotification"));
	}

	@Override
	public void onPause() {
		super.onPause();
		ctx.unregisterReceiver(receiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebinding on start lets rows pick up read, bookmark and quiz changes made in other
		// screens.
		mCardArrayAdapter.notifyDataSetChanged();
	}

	/**
	 * Any quiz download notification redraws all rows, which re-reads each quiz's question count
	 * and status.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mCardArrayAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Offline search: the query runs in doInBackground, and onPostExecute builds the cards on the
	 * UI thread.
	 */
	public class LoadDataFromDb extends AsyncTask<Void, Void, Void> {
		private Context ctx;

		public LoadDataFromDb(Context ctx) {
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
			DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
				@Override
				public void run(SQLiteDatabase database) {
					Dao dao = new Dao(database, ctx.getApplicationContext());
					Log.v("searchItem", searchItem);
					ArrayList<Post> postListTmp = new ArrayList<Post>();
					List<Post> listPost = dao.getSearch(searchItem);
					for (Post t : listPost) {
						postListTmp.add(t);
					}
					// Clearing and refilling keeps the same postList object that loadCard
					// iterates.
					postList.clear();
					postList.addAll(postListTmp);

				}

			});
		}

	}

	/* ============ load data list post dari web ========== */

	private String searchJson = "";

	/**
	 * Shows the progress bar, empties postList and posts a GETSEARCH request; onFinish runs after
	 * either success or failure, so the cards are rebuilt in both cases and a failed request ends
	 * on the empty view.
	 */
	private void loadSearchFromWeb() {
		progressbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		AsyncHttpClient client = new AsyncHttpClient();
		Log.v("searchItem", searchItem);
		RequestParams params = new RequestParams();
		params.put("task", "GETSEARCH");
		params.put("searchItem", searchItem);

		// Emptied before the request so results of an earlier search are not mixed into this one.
		postList.clear();
		client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				progressbar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				loadCard();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				searchJson = new String(response);
				Log.v("json", searchJson);
				if (searchJson != null) {

					try {

						JSONObject jObj = new JSONObject(searchJson);

						if (jObj != null)
							parseJsonSearch(jObj);

					} catch (JSONException e) {
						Log.e("JSON Parser", "Error parsing data " + e.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}

			// Maps each result record to a Post; a total of "0" adds nothing, which leaves the
			// empty view showing.
			public void parseJsonSearch(JSONObject json) {
				try {
					if (!json.getString("total").equals("0")) {
						ArrayList<Post> postListTmp = new ArrayList<Post>();
						JSONArray results = json.getJSONArray("results");
						for (int i = 0; i < results.length(); i++) {
							JSONObject rec = results.getJSONObject(i);
							Post post = new Post();
							post.setId(rec.getString("ID").trim());
							post.setDate(rec.getString("post_date").trim());
							post.setTitle(rec.getString("post_title").trim());
							post.setContent(rec.getString("post_content").trim());
							post.setModified(rec.getString("post_modified").trim());
							post.setGuid(rec.getString("guid").trim());
							post.setTahap(rec.getString("meta_value").trim());
							post.setTermId(rec.getString("term_taxonomy_id").trim());
							post.setPostType(rec.getString("post_status").trim());
							post.setFeatureImage(rec.getString("featured_image").trim());
							// Given a non-null value so the card's comparison with "downloading"
							// has a string to test.
							post.setDownloadQuizStatus("");
							postListTmp.add(post);
						}
						// Records are collected in a temporary list first, so a JSONException
						// partway through leaves postList without any partial results.
						postList.addAll(postListTmp);
						json.getString("hasNext").trim();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Turns a post's content into display text and detects whether it has a video or an image,
	 * filling the fragment's caches before updating the card, while its row still shows that post.
	 */
	private class LoadBackground extends AsyncTask<Void, Void, Void> {

		String str;
		Spanned spanned;
		Boolean hasVideo = false;
		Boolean hasImage = false;
		String strImage = "";
		String id;
		CardPost cardPost;

		public LoadBackground(String str, CardPost cardPost) {
			this.str = str;
			this.id = cardPost.post.getId();
			this.cardPost = cardPost;

		}

		/**
		 * Joins the text parts of the filtered content into one HTML string, keeps the first image
		 * part's text as the image URI, notes whether any video part exists, and converts the HTML
		 * to styled text off the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			/* PICK UP CONTENT */
			ContentFilter contentFilter = new ContentFilter(ctx, str);

			ArrayList<Content> dataList = new ArrayList<Content>();
			dataList = contentFilter.filterContent();
			String finalStr = "";
			for (Content part : dataList) {
				if (part.getType().equals("text")) {
					String tmp = part.getText().trim();
					// Drops a trailing unclosed paragraph tag: "Hello<p>" becomes "Hello"; a part
					// that is exactly "<p>" is shorter than 4 and is kept.
					if (tmp.length() >= 4 && tmp.substring(tmp.length() - 3, tmp.length()).equals("<p>")) {
						tmp = tmp.substring(0, tmp.length() - 3);

					}
					finalStr += tmp;
				} else if (part.getType().equals("image")) {
					// Only the first image part is kept, so later images do not replace it.
					if (!hasImage) {
						strImage = part.getText();
						hasImage = true;
					}

				} else if (part.getType().equals("video")) {
					hasVideo = true;

				}
			}
			spanned = Html.fromHtml(finalStr.trim(), null, new HtmlTagHandler());

			return null;
		}

		/**
		 * Caches the results, then updates the card's row: text or hidden content, the video
		 * badge, and the image from the disk cache or a network load.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// A row recycled for another post meanwhile is left alone, and nothing is cached, so
			// this post's next bind parses it again.
			if (!id.equals(cardPost.content.getTag(R.id.content)))
				return;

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
				// A file in the disk cache is decoded right away on the UI thread; without one the
				// image is loaded asynchronously and cached when it arrives.
				File file = ImageLoader.getInstance().getDiscCache().get(strImage);
				if (file == null) {
					ImageLoader.getInstance().loadImage(strImage, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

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
					});
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					hashMapImage.put(id, bitmap);

					cardPost.imagePost.setImageBitmap(bitmap);
					cardPost.progressBarImg.setVisibility(View.GONE);

				}

				// The image badge shows in both cases, including while the network load is still
				// pending.
				cardPost.imgHasImage.setVisibility(View.VISIBLE);
			} else {
				cardPost.imgHasImage.setVisibility(View.GONE);
			}

		}
	}
}
