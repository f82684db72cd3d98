/*
 * Fetches posts or quizzes from Global.webserviceurl on an IntentService worker thread, stores
 * them through Dao, and broadcasts the outcome. onHandleIntent picks one of three tasks from the
 * type extra: a term sync (GETPOST), a single post (GETSINGLEPOST) or a quiz (GETQUIZ). Each task
 * uses SyncHttpClient, whose handler callbacks run before post returns, so parsing and the result
 * broadcast happen before onHandleIntent ends. Each parsed record is written by submitting a
 * QueryExecutor to DatabaseManager. The result codes differ: the sync and quiz broadcasts send 0
 * for success and 1 for failure, while the single-post broadcast sends 1 for success and 0 for
 * failure.
 */
package com.norrera.knowledgebase.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrera.knowledgebase.Global;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.db.Answer;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Post;
import com.norrera.knowledgebase.db.Question;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends IntentService {

    /**
     * This holds the raw body of the latest response. Each onSuccess overwrites it, and all three
     * handlers share it.
     */
    String json = "";
    /**
     * The field is set to the service itself, and the query callbacks use it to reach the
     * application context.
     */
    private Context ctx = this;

    /**
     * Action for the term sync result, carrying termId and result extras.
     */
    public static final String NOTIFICATION = "com.norrera.knowledgebase.syncNotification";
    /**
     * Action for the quiz result, carrying only the result extra.
     */
    public static final String NOTIFICATIONQUIZ = "com.norrera.knowledgebase.quizDownloadNotification";
    /**
     * Action for the single-post result, carrying type, success and postId extras.
     */
    public static final String NOTIFICATIONPOST = "com.norrera.knowledgebase.downloadPost";


    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public DownloadService() {
        super("DownloadService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String type = intent.getStringExtra("type");
        // The type extra must be present, since equals is called on it. Any value other than quiz
        // or downloadPost falls through to a term sync.
        if(type.equals("quiz")){
            String quizId = intent.getStringExtra("quizId");
            String postId = intent.getStringExtra("postId");
            downloadQuiz(quizId,postId);
        }
        else if(type.equals("downloadPost")){
            String postId = intent.getStringExtra("postId");
            downloadPost(postId);
        }
        else{
            String termId = intent.getStringExtra("termId");
            String lastModified = intent.getStringExtra("lastModified");
            syncData(termId,lastModified);
        }
    }

    /**
     * Posts GETPOST for one term and upserts each returned post with fromSearch set to the empty
     * string. It then submits a query that updates the term count only when the server reports
     * hasNext as "no". Every path through the handler ends in publishResults.
     */
    private void syncData(final String termId, final String lastModified){
        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("task", "GETPOST");
        params.put("termid", termId);
        // A null lastModified omits the parameter, and an empty one sends "0". Any other value is
        // sent as given, so "" becomes lastmodified=0 while null sends no lastmodified at all.
        if(lastModified != null){
            if(lastModified.length() > 0)
                params.put("lastmodified", lastModified);
            else
                params.put("lastmodified", "0");
        }
        // With SyncHttpClient this call blocks until onSuccess or onFailure has run on this same
        // worker thread.
        client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                json = new String(response);
                Log.v("json",json);
                JSONObject jObj = null;
                if(json != null){
                    try {
                        jObj = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                    if(jObj != null){
                        // parseJson returning true maps to result 0 and false to 1. A body that is
                        // not a JSON object leaves jObj null and also reports 1.
                        publishResults(termId,parseJson(jObj) ? 0 : 1);
                    }
                    else{
                        publishResults(termId,1);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network or HTTP error nothing is stored, but publishResults still clears
                // the term's status.
                publishResults(termId,1);
            }

            public boolean parseJson(JSONObject json){
                try {
                    // total is compared as a string. A "0" skips all parsing, and the caller
                    // broadcasts result 0.
                    if(!json.getString("total").equals("0")){

                        JSONArray results = json.getJSONArray("results");

                        for(int i =0;i<results.length();i++){
                            JSONObject rec = results.getJSONObject(i);
                            Post post = new Post();
                            // Each listed key must be present. A missing one throws JSONException,
                            // which ends the loop and skips the hasNext step, and the caller
                            // reports result 1.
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
                            post.setMenuOrder(rec.getString("menu_order").trim());
                            post.setDownloadQuizStatus("");
                            post.setFromSearch("");

                            // The id feeds the callback's existence check: a count of 0 adds the
                            // post, and any other count updates it. A post already stored is
                            // therefore updated in place rather than added again.
                            final String id = rec.getString("ID").trim();
                            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                                @Override
                                public void run(SQLiteDatabase database) {
                                    Dao dao = new Dao(database, ctx.getApplicationContext());
                                    if(dao.getSingleRecordsCount(Integer.valueOf(id)) == 0)
                                        dao.addPost(post);
                                    else
                                        dao.updatePost(post);
                                }
                            });
                        }

                        // hasNext is read only after every record in results has been submitted.
                        // When it is exactly "no", the term count is updated; any other value
                        // leaves the count alone.
                        final String hasNext = json.getString("hasNext").trim();
                        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                            @Override
                            public void run(SQLiteDatabase database) {
                                Dao dao = new Dao(database, ctx.getApplicationContext());
                                List<Post> p = dao.getAllPosts(Integer.valueOf(termId));
                                if(p.size() > 0){
                                }
                                if(hasNext.equals("no")){
                                    dao.updateTermCount(termId);
                                }
                            }
                        });


                    }
                    else{
                        Log.v("aa","aa");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Submits a query that clears the term's status to the empty string, then broadcasts termId
     * and result on NOTIFICATION. syncData calls this on every outcome, so the status is cleared
     * whether or not the sync worked.
     */
    private void publishResults(final String termId, int result) {
        Intent intent = new Intent(NOTIFICATION);



        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database, MainApplication.ctx.getApplicationContext());
                dao.updateTermStatus(termId,"");
            }
        });

        intent.putExtra("termId", termId);
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }

    /**
     * Only broadcasts the outcome. Unlike publishResults and publishResultsQuiz, it submits no
     * query to clear a status.
     */
    private void publishResultsPost(int success, String postId) {
        Intent intent = new Intent(NOTIFICATIONPOST);
        intent.putExtra("type", "downloadPost");
        intent.putExtra("success", success);
        intent.putExtra("postId", postId);
        sendBroadcast(intent);
    }

    /**
     * Fetches one post by id and upserts it the same way syncData does, except that fromSearch is
     * set to "yes". There is no hasNext read and no term count update.
     */
    private void downloadPost(final String postId){
        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("task", "GETSINGLEPOST");
        params.put("postId", postId);
        client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                json = new String(response);
                Log.v("json",json);
                // When parsing fails, a log line is written and failure 0 is broadcast.
                if(json != null){
                    try {
                        JSONObject jObj = new JSONObject(json);
                        if(jObj != null){
                            // The true/false mapping here is 1 and 0, the reverse of the sync and
                            // quiz broadcasts.
                            publishResultsPost(parseJson(jObj) ? 1 : 0,postId);
                        }
                        else{
                            publishResultsPost(0,postId);
                        }
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        publishResultsPost(0,postId);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                publishResultsPost(0,postId);
            }

            public boolean parseJson(JSONObject json){
                try {
                    // A total of "0" stores nothing yet still returns true, so the caller
                    // broadcasts success 1.
                    if(!json.getString("total").equals("0")){

                        JSONArray results = json.getJSONArray("results");

                        for(int i =0;i<results.length();i++){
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
                            post.setMenuOrder(rec.getString("menu_order").trim());
                            post.setDownloadQuizStatus("");
                            post.setFromSearch("yes");

                            final String id = rec.getString("ID").trim();
                            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                                @Override
                                public void run(SQLiteDatabase database) {
                                    Dao dao = new Dao(database, ctx.getApplicationContext());
                                    if(dao.getSingleRecordsCount(Integer.valueOf(id)) == 0)
                                        dao.addPost(post);
                                    else
                                        dao.updatePost(post);
                                }
                            });
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Fetches every question of one quiz with its answers, replacing the rows stored for that quiz
     * id. Each question is tied to the postId from the intent. The outcome goes through
     * publishResultsQuiz, which also clears the post's download-quiz status.
     */
    private void downloadQuiz(final String quizId, final String postId){
        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("task", "GETQUIZ");
        params.put("quizId", quizId);
        client.post(Global.webserviceurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                json = new String(response);
                JSONObject jObj = null;
                if(json != null){
                    try {
                        jObj = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                    if(json != null){
                        try {
                            jObj = new JSONObject(json);
                        } catch (JSONException e) {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                        }
                        if(jObj != null){
                            // As in the sync, true gives 0, while false or an unparsable body
                            // gives 1.
                            publishResultsQuiz(postId,parseJson(jObj) ? 0 : 1);
                        }
                        else{
                            publishResultsQuiz(postId,1);
                        }
                    }
                }
            }

            public boolean parseJson(JSONObject json){
                try {
                    if(!json.getString("total").equals("0")){
                        // The delete for this quizId is submitted before results is read. If
                        // results is missing, the delete has already been submitted and result 1
                        // is reported.
                        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                            @Override
                            public void run(SQLiteDatabase database) {
                                Dao dao = new Dao(database, ctx.getApplicationContext());
                                dao.deleteAllQuiz(Integer.valueOf(quizId));
                            }
                        });
                        JSONArray results = json.getJSONArray("results");

                        for(int i =0;i<results.length();i++){
                            JSONObject rec = results.getJSONObject(i);

                            // The question is final so the query callback can capture it; one
                            // callback is submitted per question before its answers are handled.
                            final Question question = new Question();
                            question.setId(rec.getString("question_id").trim());
                            question.setQuizId(rec.getString("quiz_id").trim());
                            question.setName(rec.getString("question_name").trim());
                            // postId comes from the intent rather than the response, linking each
                            // stored question to the post that requested the quiz.
                            question.setPostId(postId);
                            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                                @Override
                                public void run(SQLiteDatabase database) {
                                    Dao dao = new Dao(database, ctx.getApplicationContext());
                                    dao.addQuestion(question);
                                }
                            });
                            // A question without an answer_array key throws JSONException and ends
                            // parsing with result 1, although questions submitted earlier stay
                            // submitted.
                            JSONArray answers = rec.getJSONArray("answer_array");

                            for(int j =0;j<answers.length();j++){

                                // Each answer is a positional array: index 0 is the text, index 1
                                // goes to setNo and index 2 to setYes. For example, ["A", "0",
                                // "1"] gives no "0" and yes "1". Fewer than three elements throws
                                // JSONException, and the caller reports result 1.
                                JSONArray answer = answers.getJSONArray(j);
                                final Answer ans = new Answer();
                                // Each answer takes its question and quiz ids from its parent
                                // record, not from the answer array.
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
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network or HTTP error nothing new is stored, and result 1 is broadcast
                // after the status is cleared.
                publishResultsQuiz(postId,1);
            }
        });
    }

    /**
     * Submits a query that clears the post's download-quiz status to the empty string, then
     * broadcasts result on NOTIFICATIONQUIZ. postId is not put in the broadcast, so receivers get
     * only the result code.
     */
    private void publishResultsQuiz(final String postId, int result) {
        Intent intent = new Intent(NOTIFICATIONQUIZ);

        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database, MainApplication.ctx.getApplicationContext());
                dao.updateDownloadQuizStatus(postId,"");
            }
        });

        intent.putExtra("result", result);
        sendBroadcast(intent);
    }
}
