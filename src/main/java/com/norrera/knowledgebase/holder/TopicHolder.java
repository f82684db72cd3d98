/*
 * Renders one topic node of a tree view as a card whose header shows the topic's post,
 * subcategory, downloaded and unread counts, along with a class-of-service badge and sync and play
 * buttons. createNodeView stores the node's term and builds a CardTopic, which creates the
 * CustomHeaderTopic; once the header's views are bound, loadData reads the counts from the
 * database and fills them in. The sync button, gated by the class value kept in shared
 * preferences, marks the term as downloading and starts DownloadService, while play pushes a
 * ListPostFragment over the hidden ListTopicFragment. updateProgress reloads the header so a
 * changed status shows, and syncData posts to the web service and stores each returned post.
 */
package com.norrera.knowledgebase.holder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnkil.print.PrintView;
import com.norrera.knowledgebase.Global;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.fragment.ListPostFragment;
import com.norrera.knowledgebase.fragment.ListTopicFragment;
import com.norrera.knowledgebase.service.DownloadService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unnamed.b.atv.model.TreeNode;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem>  {

	private Context ctx;
	private PrintView arrowView;
    private CustomHeaderTopic header;
    private String color;
    /**
     * Set in createNodeView and read by every header callback, so it belongs to the node most
     * recently built by this holder.
     */
    private Term term;
    private ListTopicFragment listTopicFragment;
    /**
     * Read for the classofservice value that gates the sync button.
     */
    private SharedPreferences pref;




    public TopicHolder(Context context,ListTopicFragment listTopicFragment,String color) {
        super(context);
		ctx=context;
        this.listTopicFragment=listTopicFragment;
        this.color=color;
        pref = ctx.getApplicationContext().getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE);

	}

	@Override
	public View createNodeView(final TreeNode node, IconTreeItemHolder.IconTreeItem value) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		 View view = inflater.inflate(R.layout.layout_topic_node, null, false);
        // Must be set before the card is built, because the header's loadData reads it.
        term=value.term;



        arrowView = (PrintView)view.findViewById(R.id.arrow_icon);

        // Building the card creates the header and stores it in the holder's header field.
        CardTopic card = new CardTopic(ctx);


        CardView cardView = (CardView) view.findViewById(R.id.cardview);
        cardView.setCard(card);

        return view;
	}

	@Override
	public void toggle(boolean active) {
        // Shows a down arrow when the node is expanded and a right arrow when it is collapsed.
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
	}


    @Override
    public int getContainerStyle() {
        return R.style.TreeNodeStyleCustom;
    }

    /**
     * Card with an empty body; all of its visible content comes from its header.
     */
    public class CardTopic extends Card {

        Context ctx;

        public CardTopic(Context context) {
            super(context, R.layout.card_topic);

            this.ctx=context;
            init();

        }

        private void init() {

            //Create a CardHeader
            header = new CustomHeaderTopic(ctx);

            //Add Header to card
             addCardHeader(header);
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {


        }


    }

    /**
     * status is not read; the header simply reloads from the database, which also rereads the
     * term's status. header is null until createNodeView has run.
     */
    public void updateProgress(int status) {
        header.loadData();

    }

    /**
     * Header that binds the topic views and fills them from the database.
     */
    public class CustomHeaderTopic extends CardHeader {

        private RelativeLayout titleBg;
        TextView txtTopic,totalPost,totalCat,txtClass,totalDownloaded,totalUnread;
        /**
         * Holds the last response body received by syncData.
         */
        String json="";
        private ImageButton imgSync,play;
        private ProgressBar progressBar;
        private LinearLayout layoutCategory,layoutPost,layoutDownloaded,layoutUnread;

        public CustomHeaderTopic(Context context) {
            super(context, R.layout.card_inner_topic);
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, final View view) {
            //Add elements to the header

            if (view != null) {
                titleBg = (RelativeLayout) view.findViewById(R.id.titleBg);
                layoutCategory=(LinearLayout)view.findViewById(R.id.layoutCategory);
                layoutDownloaded=(LinearLayout)view.findViewById(R.id.layoutDownloaded);
                layoutPost=(LinearLayout)view.findViewById(R.id.layoutPost);
                layoutUnread=(LinearLayout)view.findViewById(R.id.layoutUnread);
                totalPost=(TextView)view.findViewById(R.id.totalPost);
                totalCat=(TextView)view.findViewById(R.id.totalCat);
                totalDownloaded=(TextView)view.findViewById(R.id.totalDownloaded);
                txtClass=(TextView)view.findViewById(R.id.class_of_service);
                totalUnread=(TextView)view.findViewById(R.id.totalUnread);
                txtTopic = (TextView) view.findViewById(R.id.topic);
                imgSync=(ImageButton)view.findViewById(R.id.imgSync);
                progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
                play=(ImageButton)view.findViewById(R.id.play);



                // Runs only after every view above is bound, since loadData writes to each of
                // them.
                loadData();

            }



        }
        /**
         * Reads every count in one database job, then updates the views and sets the click
         * handlers again; it runs on each bind and each updateProgress, so the listeners are
         * replaced every time.
         */
        private void loadData() {
            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                @Override
                public void run(SQLiteDatabase database) {
                    Dao dao = new Dao(database, ctx.getApplicationContext());
                    // The term id is a numeric string; some DAO calls take it parsed as an int and
                    // others take the raw string.
                    int totalPostCount = dao.getPostCount(Integer.valueOf(term.getId()));
                    final int totalTermCount=dao.getTermCount(Integer.valueOf(term.getId()));
                    // The download count comes back as text; a null or empty value means none.
                    final String downloadCountTxt=dao.getTermDownloadCount(term.getId());
                    // Captured here for the sync handler, which passes it on to DownloadService.
                    final String lastModified=dao.getLastModified(Integer.valueOf(term.getId()));
                    // A sync tap changes only the stored status, so it is read again here.
                    term.setStatus(dao.getSingleTerm(term.getId()).getStatus());

                    totalPost.setText(""+totalPostCount);
                    if(totalPostCount>0) { layoutPost.setVisibility(View.VISIBLE); } else { layoutPost.setVisibility(View.GONE); }

                    totalCat.setText(""+totalTermCount);
                    if(totalTermCount>0) { layoutCategory.setVisibility(View.VISIBLE); } else { layoutCategory.setVisibility(View.GONE); }


                    totalDownloaded.setText(""+downloadCountTxt);
                    // Hidden when the text is null, empty or zero, e.g. 0 hides the row and 3
                    // shows it.
                    if(downloadCountTxt!=null && downloadCountTxt.length()>0 && Integer.valueOf(downloadCountTxt)>0) { layoutDownloaded.setVisibility(View.VISIBLE); } else { layoutDownloaded.setVisibility(View.GONE); }

                    int readCount = dao.getReadCount(term.getId());
                    // Unread is total minus read, e.g. 12 posts with 9 read shows 3.
                    int unreadCount =(totalPostCount-readCount);
                    totalUnread.setText(""+unreadCount);
                    if(unreadCount>0) { layoutUnread.setVisibility(View.VISIBLE); } else { layoutUnread.setVisibility(View.GONE);}

                    String classOfServiceTxt="";
                    // Default badge colour, which vip keeps and normal replaces; a value other
                    // than the three cases keeps empty text and leaves the badge visibility as it
                    // was.
                    String classColor="#E6B800";

                    if(term.getClassOfService()!=null) {
                        if(term.getClassOfService().trim().length()>0) {
                            // The switch on a String is case-sensitive, so only these exact
                            // lowercase values match.
                            switch (term.getClassOfService()) {
                                case "normal" :
                                    classOfServiceTxt="Ahli";
                                    classColor="#00008F";
                                    txtClass.setVisibility(View.VISIBLE);
                                    break;
                                case "vip" :
                                    classOfServiceTxt="VIP";
                                    txtClass.setVisibility(View.VISIBLE);
                                    break;
                                case "all" :
                                    classOfServiceTxt="Semua";
                                    txtClass.setVisibility(View.GONE);
                                    break;

                            }

                        } else { txtClass.setVisibility(View.GONE); }

                    } else {
                        txtClass.setVisibility(View.GONE);
                    }


                    txtClass.setText(classOfServiceTxt);
                    // The background is set even when the badge is hidden.
                    txtClass.setBackgroundColor(Color.parseColor(classColor));

                    titleBg.setBackgroundColor(Color.parseColor(color));

                    // Topic names may contain HTML markup or entities, so they are rendered
                    // through Html.fromHtml.
                    if(txtTopic!=null) { txtTopic.setText(Html.fromHtml(term.getName())); }

                    int downloadCount=0;
                    if(downloadCountTxt!=null) {
                        if(downloadCountTxt.length()>0) {
                            // Parsed again here as an int so the branch below can compare it; a
                            // non-numeric value would throw NumberFormatException.
                            downloadCount= Integer.valueOf(downloadCountTxt);
                        }
                    }

                    // The spinner is hidden by default; only a term with downloads and the status
                    // downloading shows it.
                    progressBar.setVisibility(View.INVISIBLE);

                    // Sync is offered only once something has been downloaded for this term;
                    // otherwise the button is hidden and gets no new listener.
                    if(downloadCount>0) {

                        // This is the status just reread from the database, so a download started
                        // earlier keeps its spinner after a rebind.
                        if (term.getStatus().equals("downloading"))  {
                            imgSync.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            imgSync.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        imgSync.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A normal term needs a stored class other than empty or nonmeber,
                                // a vip term needs exactly vip, and all, empty or any other value
                                // allows the download.
                                Boolean canDownload=true;
                                if(term.getClassOfService()!=null) {
                                    if(term.getClassOfService().trim().length()>0) {
                                        switch (term.getClassOfService()) {
                                            case "normal" :

                                                if(pref.getString("classofservice","").equals("") || pref.getString("classofservice","").equals("nonmeber")) {
                                                    Toast.makeText(ctx, "Hanya untuk ahli sahaja", Toast.LENGTH_SHORT).show();
                                                    canDownload=false;
                                                }
                                                break;
                                            case "vip" :
                                                    Log.v("classof",pref.getString("classofservice",""));
                                                if(!(pref.getString("classofservice","").equals("vip"))) {
                                                    Toast.makeText(ctx, "Hanya untuk ahli VIP sahaja", Toast.LENGTH_SHORT).show();
                                                    canDownload=false;
                                                }
                                                break;

                                        }
                                    }
                                }


                                if(canDownload) {
                                    imgSync.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);

                                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                                        @Override
                                        public void run(SQLiteDatabase database) {
                                            Dao dao = new Dao(database, MainApplication.ctx.getApplicationContext());
                                            // The status is written before the service starts, so
                                            // a rebind during the download still shows the
                                            // spinner.
                                            dao.updateTermStatus(term.getId(), "downloading");

                                            // The service receives the type post, the term id and
                                            // the lastModified value read earlier.
                                            Intent intent = new Intent(ctx, DownloadService.class);
                                            intent.putExtra("type", "post");
                                            intent.putExtra("lastModified", lastModified);
                                            intent.putExtra("termId", term.getId());
                                            ctx.startService(intent);


                                        }
                                    });
                                }



                            }
                        });


                    } else {

                        imgSync.setVisibility(View.INVISIBLE);

                    }


                    play.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // ctx must be a FragmentActivity, or this cast throws
                            // ClassCastException.
                            FragmentManager fragmentManager = ((FragmentActivity) ctx).getSupportFragmentManager();
                            ListPostFragment listPostFragment = new ListPostFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString("id",term.getId());
                            bundle.putSerializable("term", term);
                            bundle.putString("color", color);
                            listPostFragment.setArguments(bundle);

                            FragmentTransaction transaction = fragmentManager
                                    .beginTransaction();
                            transaction.setCustomAnimations(R.anim.enter,
                                    R.anim.exit, R.anim.pop_enter,
                                    R.anim.pop_exit);

                            // The post list is added over the topic list, which is hidden rather
                            // than removed, and the back stack entry lets Back bring the topic
                            // list back.
                            transaction.add(R.id.fragment, listPostFragment)
                                    .hide(listTopicFragment).addToBackStack(ListTopicFragment.class.getName())
                                    .commit();


                        }
                    });


                    // Play is offered only when the term has at least one post.
                    if(totalPostCount>0) { play.setVisibility(View.VISIBLE); } else { play.setVisibility(View.GONE); }




                }
            });
        }

        /**
         * Sends task GETPOST with the term id and a lastmodified value, then stores or updates
         * each post in the response.
         */
        private void syncData(final String lastModified) {
            AsyncHttpClient client = new AsyncHttpClient();
            final RequestParams params = new RequestParams();

            params.put("task", "GETPOST");
            params.put("termid", ""+term.getId());



            // A null lastModified leaves the parameter out; an empty one sends 0.
            if(lastModified!=null) {
                if(lastModified.length()>0) {
                    params.put("lastmodified", lastModified);
                } else {
                    params.put("lastmodified", "0");
                }

            }



            client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Decodes the body with the platform default charset.
                    json = new String(response);
                    JSONObject jObj = null;
                    if (json != null) {

                        try {
                            jObj = new JSONObject(json);
                        } catch (JSONException e) {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                        }


                        // A body that is not valid JSON leaves jObj null, and the sync button
                        // comes back.
                        if (jObj != null) {

                            parseJson(jObj);

                            // After a parse both controls are hidden; the visibility of play is
                            // set by the database job inside parseJson.
                            imgSync.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);

                        } else {
                            imgSync.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    imgSync.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);

                }


                public void parseJson(JSONObject obj) {

                    try {

                        // A total of 0 means the rest of the object is not read and nothing is
                        // stored.
                        if (!obj.getString("total").equals("0")) {

                            final JSONArray results = obj.getJSONArray("results");
                            final int n = results.length();
                            for (int i = 0; i < n; ++i) {
                                final JSONObject rec = results.getJSONObject(i);

                                final Post post=new Post();

                                // Each field is trimmed; a missing key throws JSONException, which
                                // ends the loop and skips the remaining records as well as the
                                // hasNext step.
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



                                final String id = rec.getString("ID").trim();
                                final String type = rec.getString("post_status").trim();


                                // Inserts the post when the count for its id is 0 and updates it
                                // otherwise.
                                DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                                    @Override
                                    public void run(SQLiteDatabase database) {
                                        Dao dao = new Dao(database, ctx.getApplicationContext());

                                        int postCount=dao.getSingleRecordsCount(Integer.valueOf(id));
                                        if(postCount==0) {
                                            dao.addPost(post);
                                        } else {
                                            dao.updatePost(post);
                                        }


                                    }
                                });
                            }

                            // A hasNext value of no marks the last page, and only then is the
                            // term's stored count updated.
                            final String hasNext = obj.getString("hasNext").trim();



                            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                                @Override
                                public void run(SQLiteDatabase database) {
                                    Dao dao = new Dao(database, ctx.getApplicationContext());


                                    // Play is shown or hidden according to the posts now stored
                                    // for the term.
                                    List<Post> listPost=dao.getAllPosts(Integer.valueOf(term.getId()));
                                    if(listPost.size()>0) { play.setVisibility(View.VISIBLE); } else { play.setVisibility(View.GONE); }

                                    if (hasNext.equals("no")) {
                                        dao.updateTermCount(term.getId());
                                    }


                                }
                            });



                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            });
        }




    }
}
