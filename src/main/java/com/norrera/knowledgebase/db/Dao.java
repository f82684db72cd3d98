/*
 * Wraps a SQLite database that the caller has already opened, giving typed read and write methods
 * for the app's local tables: terms, posts, reading and quiz progress, bookmarks, notes, videos,
 * search suggestions, users and ads. Each read runs raw SQL and walks the returned Cursor, copying
 * columns by position into plain model objects, then closes the cursor before returning. Writes
 * use bound arguments, ContentValues inserts and updates, or spliced SQL strings. Rows written to
 * posts, done, doneQuiz, quiz, bookmark, note and video are tagged with the user id read from
 * shared preferences when the Dao is built, and most reads of those tables filter on it. Queries
 * that touch only terms, question, answer, the suggestion tables, users or ads do not filter on
 * it.
 */
package com.norrera.knowledgebase.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The class keeps no cursor between calls. Each query opens its own Cursor and closes it before
 * returning, so one instance can serve many calls. All of them share the single user id captured
 * at construction.
 */
public class Dao {
    /**
     * Database handle supplied by the caller. No method here opens or closes it.
     */
    private SQLiteDatabase mDatabase;
    private Context mContext;
    /**
     * Shared preferences that the current user id is read from. They are consulted only in the
     * constructor.
     */
    private SharedPreferences pref;
    /**
     * Current user id held as text. User-scoped methods either splice it into SQL or bind it as an
     * argument. It is fixed once the object is built.
     */
    private String userId;
    public Dao(SQLiteDatabase database, Context context) {
        // Uses the application context, so the preferences lookup does not depend on the lifetime
        // of the context that was passed in.
        pref = context.getApplicationContext().getSharedPreferences("MukminKbPref", Context.MODE_PRIVATE);
        this.mDatabase = database;
        this.mContext = context;
        // Read only once. If the stored id changes later, an existing Dao keeps querying with the
        // old value, so a new Dao is needed to pick up the new one. When no id is stored, the
        // string "0" is used.
        userId = pref.getString("userId", "0");
    }

    /**
     * Null-tolerant close used by the query methods, so each cursor's resources are released
     * before its method returns.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Returns every term sorted by term_order ascending, or an empty list when the table has no
     * rows. Columns are read by position 0 to 9, which assumes the table's column order matches
     * the column list in addTerm's INSERT.
     */
    public List<Term> getAllTerms() {
        List<Term> recordList = new ArrayList<Term>();
        String selectQuery = "SELECT  * FROM terms ORDER BY term_order ASC";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty result. The do-while body therefore never runs for
        // zero rows and never reads from an unpositioned cursor.
        if (cursor.moveToFirst()) {
            do {
                Term term = new Term();
                term.setId(cursor.getString(0));
                term.setName(cursor.getString(1));
                term.setParent(cursor.getString(2));
                term.setDescription(cursor.getString(3));
                term.setGambar(cursor.getString(4));
                term.setCount(cursor.getString(5));
                term.setColor(cursor.getString(6));
                term.setStatus(cursor.getString(7));
                term.setTermOrder(cursor.getString(8));
                term.setClassOfService(cursor.getString(9));
                recordList.add(term);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);

        return recordList;
    }
    /**
     * Same mapping as getAllTerms, but only for the direct children of the given parent id, still
     * in term_order order.
     */
    public List<Term> getAllTerms(int parent) {
        List<Term> recordList = new ArrayList<Term>();
        String selectQuery = "SELECT  * FROM terms WHERE parent="+parent+" ORDER BY term_order ASC";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Term term = new Term();
                term.setId(cursor.getString(0));
                term.setName(cursor.getString(1));
                term.setParent(cursor.getString(2));
                term.setDescription(cursor.getString(3));
                term.setGambar(cursor.getString(4));
                term.setCount(cursor.getString(5));
                term.setColor(cursor.getString(6));
                term.setStatus(cursor.getString(7));
                term.setTermOrder(cursor.getString(8));
                term.setClassOfService(cursor.getString(9));
                recordList.add(term);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);

        return recordList;
    }
    /**
     * Inserts one term using bound arguments. Binding is positional, so the ten values in bindArgs
     * must stay in the same order as the column list. execSQL throws an SQLException if the insert
     * fails.
     */
    public void addTerm(Term t) {
        final String sql = "INSERT INTO terms (id, name, parent, description,gambar,count," +
                "color,status,term_order,class_of_service) " +
                "VALUES (?, ?, ?, ?,?,?,?,?,?,?);";
        final Object[] bindArgs = new Object[]{t.getId(), t.getName(), t.getParent()
                ,t.getDescription(),t.getGambar(),t.getCount(),t.getColor(),t.getStatus(),t.getTermOrder(),t.getClassOfService()};
        mDatabase.execSQL(sql, bindArgs);
    }
    /**
     * For each term that has at least one post of the current user, returns the term id and the
     * largest post_modified among those posts. The WHERE on posts.userId drops the null-extended
     * rows the outer join produces for terms without posts, so such terms are absent from the
     * list.
     */
    public List<TermLastModified> getTermLastModified() {
        List<TermLastModified> recordList = new ArrayList<TermLastModified>();
        String selectQuery = "SELECT T.id, MAX(T.post_modified) FROM (SELECT terms.id, posts.post_modified FROM " +
                "terms LEFT OUTER JOIN posts ON terms.id=posts.termId WHERE posts.userId="+userId+" ORDER by " +
                "posts.post_modified) AS T GROUP BY T.id";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TermLastModified term = new TermLastModified();
                term.setId(cursor.getString(0));
                term.setLastmodified(cursor.getString(1));
                recordList.add(term);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Removes every term row. Posts that reference those terms are not touched.
     */
    public void deleteAllTerms() {
        final String sql = "DELETE FROM terms";
        mDatabase.execSQL(sql);
    }
    /**
     * Resets the count column to 0 on every term. The overload below does the same for a single
     * id.
     */
    public void updateTermCount() {
        final String sql = "UPDATE terms SET count=0";
        mDatabase.execSQL(sql);
    }
    /**
     * The id is spliced into the SQL unquoted, so it must be a bare numeric literal. An id with no
     * matching row makes this a no-op.
     */
    public void updateTermCount(String id) {
        final String sql = "UPDATE terms SET count=0 WHERE id="+id;
        mDatabase.execSQL(sql);
    }
    public void updateTermStatus(String id,String status) {
        // The status text is wrapped in single quotes inside the SQL, while the id stays unquoted.
        final String sql = "UPDATE terms SET status='"+status+"' WHERE id="+id;
        mDatabase.execSQL(sql);
    }
    /**
     * Looks up one term by id. Returns null when no row matches, and maps only the first row when
     * several match.
     */
    public Term getSingleTerm(String id) {
        Term term=null;
        String selectQuery = "SELECT * FROM terms WHERE id="+id;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        // Checking getCount before moving lets the method return null instead of reading from an
        // empty cursor.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            term =new Term();
            term.setId(cursor.getString(0));
            term.setName(cursor.getString(1));
            term.setParent(cursor.getString(2));
            term.setDescription(cursor.getString(3));
            term.setGambar(cursor.getString(4));
            term.setCount(cursor.getString(5));
            term.setColor(cursor.getString(6));
            term.setStatus(cursor.getString(7));
            term.setTermOrder(cursor.getString(8));
            term.setClassOfService(cursor.getString(9));
        }
        closeCursor(cursor);
        return term;
    }
    /**
     * Returns the number of terms whose parent is parentId, that is, how many child terms it has.
     * COUNT always yields exactly one row, so the loop runs once and k takes that value, which is
     * 0 when there are no children.
     */
    public int getTermCount(int parentId) {
        int k = 0;
        String selectQuery = "SELECT COUNT(id) FROM terms WHERE parent="+parentId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    /**
     * Returns the count column of one term as text. Returns the empty string when the id is not
     * found, and null when the stored count is NULL, because getString returns null for NULL.
     */
    public String getTermDownloadCount(String id) {
        String cnt = "";
        String selectQuery = "SELECT count FROM terms WHERE id="+id;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
               cnt = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return cnt;
    }
    /**
     * Counts the published posts of the current user under one term. The single COUNT row is
     * parsed with Integer.valueOf.
     */
    public int getPostCount(int termId) {
        int k = 0;
        String selectQuery = "SELECT COUNT(id) FROM posts WHERE termId="+termId+" AND postType='publish'  AND userId=" + userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    /**
     * Splits the current user's published posts in a term into those whose content contains the
     * text "[mlw_quizmaster" and the rest. Passing type "kuiz" returns the first group's size; any
     * other type returns the second. Example: 10 published posts, 3 of which contain the text,
     * give 3 for "kuiz" and 10 - 3 = 7 otherwise.
     */
    public int getPostCount(int termId,String type) {
        int countAll = 0;
        String selectQuery = "SELECT COUNT(id) FROM posts WHERE termId="+termId+" AND postType='publish' AND userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                countAll = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        int countQuiz = 0;
        // This query adds only the content match to the same filters as the first one, so
        // countQuiz counts a subset of the rows behind countAll. The subtraction below therefore
        // cannot go negative while the data is unchanged between the two queries.
        selectQuery = "SELECT COUNT(id) FROM posts WHERE termId="+termId+" AND post_content LIKE '%[mlw_quizmaster%' AND postType='publish' AND userId="+userId;
        cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                countQuiz = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        int k = 0;
        // The comparison is case-sensitive, and a null type throws NullPointerException here.
        if (type.equals("kuiz"))
            k = countQuiz;
        else
            k = countAll-countQuiz;

        return k;
    }
    /**
     * Returns the newest post_modified among the current user's posts, or the empty string when
     * there is none. termId 0 searches across all terms; any other value searches within that
     * term.
     */
    public String getLastModified(int termId) {
        String max_date = "";
        String selectQuery = "";
        // Rows whose fromSearch is 'yes' are excluded. Because a comparison with NULL is never
        // true in SQL, rows with a NULL fromSearch are excluded as well.
        if (termId == 0)
            selectQuery = "SELECT post_modified FROM posts  WHERE userId=" + userId + " AND fromSearch<>'yes' ORDER BY post_modified DESC LIMIT 1";
        else
            selectQuery = "SELECT post_modified FROM posts  WHERE termId=" + termId + " AND userId=" + userId +" AND fromSearch<>'yes' ORDER BY post_modified DESC LIMIT 1";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                max_date = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return max_date;
    }
    /**
     * Returns how many rows exist for a post id and the current user. A result of 0 means the post
     * is not stored for this user.
     */
    public int getSingleRecordsCount(int id) {
        int count=0;
        String countQuery = "SELECT * FROM posts WHERE id="+id+" AND userId="+userId;
        Cursor cursor = mDatabase.rawQuery(countQuery, null);
        // The count comes from the cursor over full rows, not from a COUNT query; only the number
        // is kept.
        count = cursor.getCount();
        closeCursor(cursor);
        return count;
    }
    /**
     * Inserts one post. The userId column always takes this Dao's userId. SQLiteDatabase.insert
     * returns -1 on failure instead of throwing, and that return value is not used here.
     */
    public void addPost(Post post) {
        final ContentValues values = new ContentValues();
        values.put("id", post.getId());
        values.put("post_date", post.getDate());
        values.put("post_title", post.getTitle());
        values.put("post_content", post.getContent());
        values.put("post_modified", post.getModified());
        values.put("guid", post.getGuid());
        values.put("tahap", post.getTahap());
        values.put("termId", post.getTermId());
        values.put("postType", post.getPostType());
        values.put("featureImage", post.getFeatureImage());
        values.put("downloadQuizStatus", post.getDownloadQuizStatus());
        values.put("menu_order", post.getMenuOrder());
        values.put("userId", userId);
        values.put("fromSearch", post.getFromSearch());

        mDatabase.insert("posts", null, values);
    }
    /**
     * Deletes only the current user's copy of the post. Rows with the same id that belong to other
     * users remain.
     */
    public void deletePost(String id) {
        final String sql = "DELETE FROM posts WHERE id="+id+" AND userId="+userId;
        mDatabase.execSQL(sql);
    }
    /**
     * Overwrites every column of the matching post, id and userId included. The match is on the
     * quoted id plus the current userId. Returns the number of rows changed, so 0 means this user
     * has no stored post with that id.
     */
    public int updatePost(Post post) {
        final ContentValues values = new ContentValues();
        values.put("id", post.getId());
        values.put("post_date", post.getDate());
        values.put("post_title", post.getTitle());
        values.put("post_content", post.getContent());
        values.put("post_modified", post.getModified());
        values.put("guid", post.getGuid());
        values.put("tahap", post.getTahap());
        values.put("termId", post.getTermId());
        values.put("postType", post.getPostType());
        values.put("featureImage", post.getFeatureImage());
        values.put("downloadQuizStatus", post.getDownloadQuizStatus());
        values.put("menu_order", post.getMenuOrder());
        values.put("userId", userId);
        values.put("fromSearch", post.getFromSearch());

        return mDatabase.update("posts",values,"id='"+post.getId()+"' AND userId="+userId,null);
    }
    public void updateDownloadQuizStatus(String id,String status){
        // The status is quoted inside the SQL; the id and userId are spliced unquoted.
        final String sql = "UPDATE posts SET downloadQuizStatus='"+status+"' WHERE id="+id+" AND userId="+userId;
        mDatabase.execSQL(sql);
    }
    /**
     * Published posts of one term for the current user, ordered by menu_order ascending. Positions
     * 0 to 11 and 13 are mapped and position 12 is skipped, so the table must keep fromSearch at
     * position 13.
     */
    public List<Post> getAllPosts(int termId) {
        List<Post> recordList = new ArrayList<Post>();
        String selectQuery = "SELECT * FROM posts WHERE termId="+termId+" AND userId="+userId+" AND postType='publish' ORDER BY menu_order ASC";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Post post = new Post();
                post.setId(cursor.getString(0));
                post.setDate(cursor.getString(1));
                post.setTitle(cursor.getString(2));
                post.setContent(cursor.getString(3));
                post.setModified(cursor.getString(4));
                post.setGuid(cursor.getString(5));
                post.setTahap(cursor.getString(6));
                post.setTermId(cursor.getString(7));
                post.setPostType(cursor.getString(8));
                post.setFeatureImage(cursor.getString(9));
                post.setDownloadQuizStatus(cursor.getString(10));
                post.setMenuOrder(cursor.getString(11));
                post.setFromSearch(cursor.getString(13));
                recordList.add(post);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Returns one published post of the current user by id, or null when none matches. A stored
     * row with any other postType is treated as missing.
     */
    public Post getSinglePost(String id) {
        Post post = null;
        String countQuery = "SELECT * FROM posts WHERE id="+id+" AND userId="+userId+" AND postType='publish'";
        Cursor cursor = mDatabase.rawQuery(countQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            post =new Post();
            post.setId(cursor.getString(0));
            post.setDate(cursor.getString(1));
            post.setTitle(cursor.getString(2));
            post.setContent(cursor.getString(3));
            post.setModified(cursor.getString(4));
            post.setGuid(cursor.getString(5));
            post.setTahap(cursor.getString(6));
            post.setTermId(cursor.getString(7));
            post.setPostType(cursor.getString(8));
            post.setFeatureImage(cursor.getString(9));
            post.setDownloadQuizStatus(cursor.getString(10));
            post.setMenuOrder(cursor.getString(11));
            post.setFromSearch(cursor.getString(13));
        }
        closeCursor(cursor);
        return post;
    }
    /**
     * Same mapping as getAllPosts, limited to published posts whose content contains
     * "[mlw_quizmaster". These are the same rows that getPostCount(termId, "kuiz") counts.
     */
    public List<Post> getAllPostsQuiz(int termId) {
        List<Post> recordList = new ArrayList<Post>();
        String selectQuery = "SELECT * FROM posts  WHERE termId="+termId+" AND userId="+userId+" AND postType='publish'  " +
                "AND post_content LIKE '%[mlw_quizmaster%' ORDER BY menu_order ASC";

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Post post = new Post();
                post.setId(cursor.getString(0));
                post.setDate(cursor.getString(1));
                post.setTitle(cursor.getString(2));
                post.setContent(cursor.getString(3));
                post.setModified(cursor.getString(4));
                post.setGuid(cursor.getString(5));
                post.setTahap(cursor.getString(6));
                post.setTermId(cursor.getString(7));
                post.setPostType(cursor.getString(8));
                post.setFeatureImage(cursor.getString(9));
                post.setDownloadQuizStatus(cursor.getString(10));
                post.setMenuOrder(cursor.getString(11));
                post.setFromSearch(cursor.getString(13));
                recordList.add(post);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Counts the current user's posts in a term that have a matching done row. Because this is an
     * inner join, a post with two done rows for the same user is counted twice. addDoneReading
     * inserts a row on every call, so getDoneCount is the way to check whether a post is already
     * marked.
     */
    public int getReadCount(String termId) {
        int k = 0;
        String selectQuery = "SELECT COUNT(*) FROM posts   INNER JOIN done ON posts.id=done.id  AND posts.userId=done.userId  " +
                "WHERE posts.termId=" + termId+" AND done.userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    /**
     * Returns how many done rows the current user has for one post id. A value above 0 means the
     * post is already marked.
     */
    public int getDoneCount(String id) {
        int k = 0;
        String selectQuery = "SELECT COUNT(id) FROM done WHERE id=" + id+" AND userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    /**
     * Appends a done row for the current user without checking whether one already exists.
     */
    public void addDoneReading(String id) {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("userId", userId);
        mDatabase.insert("done", null, values);
    }
    /**
     * Same join pattern as getReadCount, but against doneQuiz. Counts the term's posts for which
     * the current user has a stored quiz result.
     */
    public int getQuizDoneCount(String termId) {
        int k = 0;
        String selectQuery = "SELECT COUNT(*) FROM posts   INNER JOIN doneQuiz ON posts.id=doneQuiz.id  " +
                "AND posts.userId=doneQuiz.userId WHERE posts.termId=" + termId+" AND doneQuiz.userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return k;
    }
    /**
     * Counts the stored questions for a quiz id. Question rows are not filtered by user.
     */
    public int getQuestionCount(String quizId) {
        int k = 0;
        String selectQuery = "SELECT COUNT(id) FROM question WHERE quizId=" + quizId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    /**
     * Returns the first doneQuiz row for a quiz id and the current user, or null. Positions 0 to 4
     * are read as id, quizId, date, correct and total.
     */
    public DoneQuiz getSingleDoneQUiz(String quizId) {
        DoneQuiz dq = null;
        String selectQuery = "SELECT * FROM doneQuiz WHERE quizId="+quizId+" AND userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            dq =new DoneQuiz();
            dq.setId(cursor.getString(0));
            dq.setQuizId(cursor.getString(1));
            dq.setDate(cursor.getString(2));
            dq.setCorrect(cursor.getString(3));
            dq.setTotal(cursor.getString(4));
        }
        closeCursor(cursor);
        return dq;
    }

    /**
     * Returns the current user's quiz results for one term, each paired with the title of its
     * post. The select list names its columns explicitly, so positions 0 to 5 do not depend on the
     * table layout.
     */
    public List<DoneQuiz> getAllDoneQUiz(String termId) {
        DoneQuiz dq;
        List<DoneQuiz> recordList = new ArrayList<DoneQuiz>();
        String selectQuery = "SELECT doneQuiz.id, doneQuiz.quizId, doneQuiz.date, doneQuiz.correct, doneQuiz.total, posts.post_title " +
                "FROM doneQuiz INNER JOIN posts ON doneQuiz.id=posts.id AND doneQuiz.userId=posts.userId WHERE posts.termid="+termId+" AND doneQuiz.userId="+userId;

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                dq =new DoneQuiz();
                dq.setId(cursor.getString(0));
                dq.setQuizId(cursor.getString(1));
                dq.setDate(cursor.getString(2));
                dq.setCorrect(cursor.getString(3));
                dq.setTotal(cursor.getString(4));
                dq.setName(cursor.getString(5));
                recordList.add(dq);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Clears everything stored for one quiz id. Questions and answers are deleted for all users,
     * while the quiz and doneQuiz rows are deleted only for the current user. The four statements
     * run one after another, each through its own execSQL call.
     */
    public void deleteAllQuiz(int quizId) {
        String sql = "DELETE FROM question WHERE quizId="+quizId;
        mDatabase.execSQL(sql);

        sql = "DELETE FROM answer WHERE quizId="+quizId;
        mDatabase.execSQL(sql);

        sql = "DELETE FROM quiz WHERE quizId="+quizId+" AND userId="+userId;
        mDatabase.execSQL(sql);

        sql = "DELETE FROM doneQuiz WHERE quizId="+quizId+" AND userId="+userId;
        mDatabase.execSQL(sql);
    }
    /**
     * Inserts one question. Question rows are not tagged with a user.
     */
    public void addQuestion(Question question) {
        final ContentValues values = new ContentValues();

        values.put("id", question.getId());
        values.put("quizId", question.getQuizId());
        values.put("name", question.getName());
        values.put("postId", question.getPostId());

        mDatabase.insert("question", null, values);
    }
    /**
     * Inserts one answer option. No id column is put, and no user tag is added.
     */
    public void addAnswer(Answer answer) {
        final ContentValues values = new ContentValues();
        values.put("questionId", answer.getQuestionId());
        values.put("quizId", answer.getQuizId());
        values.put("answer", answer.getAnswer());
        values.put("yes", answer.getYes());
        values.put("no", answer.getNo());

        mDatabase.insert("answer", null, values);
    }
    /**
     * Returns all questions of one quiz, in whatever order SQLite yields because there is no ORDER
     * BY. Positions 0 to 3 are read as id, quizId, name and postId.
     */
    public List<Question> getAllQuetion(String quizId) {
        List<Question> recordList = new ArrayList<Question>();
        String selectQuery = "SELECT * FROM question WHERE quizId="+quizId;

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Question question = new Question();
                question.setId(cursor.getString(0));
                question.setQuizId(cursor.getString(1));
                question.setName(cursor.getString(2));
                question.setPostId(cursor.getString(3));
                recordList.add(question);
            } while (cursor.moveToNext());
        }

        closeCursor(cursor);

        return recordList;
    }
    /**
     * Returns all answers for one question. Positions 0 to 4 are mapped as questionId, quizId,
     * answer, yes and no.
     */
    public List<Answer> getAllAnswer(String questionId) {
        List<Answer> recordList = new ArrayList<Answer>();
        String selectQuery = "SELECT * FROM answer WHERE questionId="+questionId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Answer answer = new Answer();
                answer.setQuestionId(cursor.getString(0));
                answer.setQuizId(cursor.getString(1));
                answer.setAnswer(cursor.getString(2));
                answer.setYes(cursor.getString(3));
                answer.setNo(cursor.getString(4));
                recordList.add(answer);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Counts the current user's quiz rows for a question. updateQuiz matches on the same
     * questionId and userId, so a count of 0 means an update would change nothing.
     */
    public int getQuizCount(String questionId) {
        int k = 0;
        String selectQuery = "SELECT COUNT(*) FROM quiz WHERE questionId=" + questionId+" AND userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    /**
     * Deletes the current user's result rows for one quiz id, leaving other users' results in
     * place.
     */
    public void deleteDoneQuiz(String quizId){
        String sql = "DELETE FROM doneQuiz WHERE quizId="+quizId+" AND userId="+userId;
        mDatabase.execSQL(sql);
    }
    /**
     * Inserts one quiz result for the current user without checking for an existing row. When
     * duplicates exist, getSingleDoneQUiz returns only the first of them.
     */
    public void addDoneQuiz(DoneQuiz d) {
        final ContentValues values = new ContentValues();
        values.put("id", d.getId());
        values.put("quizId", d.getQuizId());
        values.put("date", d.getDate());
        values.put("total", d.getTotal());
        values.put("correct", d.getCorrect());
        values.put("userId", userId);
        mDatabase.insert("doneQuiz", null, values);
    }
    /**
     * Returns the current user's quiz rows for one quiz id. Positions 0 to 4 are read as
     * questionId, quizId, answer, correct and postId.
     */
    public List<Quiz> getAllQuiz(String quizId) {
        List<Quiz> recordList = new ArrayList<Quiz>();
        String selectQuery = "SELECT * FROM quiz WHERE quizId="+quizId+" AND userId="+userId;

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Quiz quiz = new Quiz();
                quiz.setQuestionId(cursor.getString(0));
                quiz.setQuizId(cursor.getString(1));
                quiz.setAnswer(cursor.getString(2));
                quiz.setCorrect(cursor.getString(3));
                quiz.setPostId(cursor.getString(4));
                recordList.add(quiz);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Inserts one quiz row tagged with the current user.
     */
    public void addQuiz(Quiz quiz) {
        final ContentValues values = new ContentValues();
        values.put("questionId", quiz.getQuestionId());
        values.put("quizId", quiz.getQuizId());
        values.put("answer", quiz.getAnswer());
        values.put("correct", quiz.getCorrect());
        values.put("postId", quiz.getPostId());
        values.put("userId", userId);

        mDatabase.insert("quiz", null, values);
    }
    /**
     * Overwrites the current user's rows for the question id; quizId plays no part in the match.
     * Returns the number of rows changed, which is 0 when none exist.
     */
    public int updateQuiz(Quiz quiz) {
        final ContentValues values = new ContentValues();
        values.put("questionId", quiz.getQuestionId());
        values.put("quizId", quiz.getQuizId());
        values.put("answer", quiz.getAnswer());
        values.put("correct", quiz.getCorrect());
        values.put("postId", quiz.getPostId());
        values.put("userId", userId);
        return mDatabase.update("quiz",values,"questionId='"+quiz.getQuestionId()+"' AND userId="+userId,null);
    }
    /**
     * Returns the current user's bookmarked posts, newest bookmark date first. Only positions 0 to
     * 9 are mapped, so downloadQuizStatus, menuOrder and fromSearch stay unset on these Post
     * objects.
     */
    public List<Post> getAllBookmark() {
        List<Post> recordList = new ArrayList<Post>();
        String selectQuery = "SELECT posts.* FROM posts INNER JOIN bookmark ON  posts.id=bookmark.id AND posts.userId=bookmark.userId  WHERE bookmark.userId= "+userId+" ORDER BY bookmark.date DESC";

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Post post = new Post();
                post.setId(cursor.getString(0));
                post.setDate(cursor.getString(1));
                post.setTitle(cursor.getString(2));
                post.setContent(cursor.getString(3));
                post.setModified(cursor.getString(4));
                post.setGuid(cursor.getString(5));
                post.setTahap(cursor.getString(6));
                post.setTermId(cursor.getString(7));
                post.setPostType(cursor.getString(8));
                post.setFeatureImage(cursor.getString(9));
                recordList.add(post);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);

        return recordList;
    }
    /**
     * Inserts a bookmark for the current user without a duplicate check. getBookmarkCount reports
     * whether the id is already bookmarked.
     */
    public void addBookmark(Bookmark bm) {
        final ContentValues values = new ContentValues();

        values.put("id", bm.getId());
        values.put("date", bm.getDate());
        values.put("userId", userId);

        mDatabase.insert("bookmark", null, values);
    }
    /**
     * Returns how many bookmark rows the current user has for one post id. COUNT yields a single
     * row.
     */
    public int getBookmarkCount(String id) {
        int k = 0;
        String selectQuery = "SELECT COUNT(*) FROM bookmark  WHERE id=" + id+" AND userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    public void deleteBookmark(String id) {
        // Both the id and the user id are bound as arguments rather than spliced into the SQL
        // text.
        String sql = "DELETE FROM bookmark WHERE id=? AND userId=?";
        mDatabase.execSQL(sql, new Object[]{id, userId});
    }
    /**
     * Returns the current user's notes, newest date first. Positions 0 to 4 are read as id, date,
     * title, content and termId.
     */
    public List<Note> getAllNote() {
        List<Note> recordList = new ArrayList<Note>();
        String selectQuery = "SELECT * FROM note  WHERE userId=" + userId +" ORDER by date DESC";

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Note note = new Note();
                note.setId(cursor.getString(0));
                note.setDate(cursor.getString(1));
                note.setTitle(cursor.getString(2));
                note.setContent(cursor.getString(3));
                note.setTermId(cursor.getString(4));
                recordList.add(note);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * No id is put, so the row's id is whatever the table assigns on insert.
     */
    public void addNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("date", note.getDate());
        values.put("title", note.getTitle());
        values.put("content", note.getContent());
        values.put("termId", note.getTermId());
        values.put("userId", userId);
        mDatabase.insert("note", null, values);
    }
    /**
     * Matches on id alone, not on userId, and sets userId to the current user on the matched row.
     * Returns the number of rows changed.
     */
    public int updateNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("date", note.getDate());
        values.put("title", note.getTitle());
        values.put("content", note.getContent());
        values.put("termId", note.getTermId());
        values.put("userId", userId);
        return mDatabase.update("note",values,"id='"+note.getId()+"'",null);
    }
    /**
     * Deletes by id alone, whichever user the note belongs to.
     */
    public void deleteNote(String id) {
        String sql = "DELETE FROM note WHERE id="+id;
        mDatabase.execSQL(sql);
    }
    /**
     * Inserts a video row for the current user. No id is put.
     */
    public void addVideo(Video video){
        ContentValues values = new ContentValues();
        values.put("url", video.getUrl());
        values.put("downloadId", video.getDownloadId());
        values.put("name", video.getName());
        values.put("status", video.getStatus());
        values.put("localUrl", video.getLocalUrl());
        values.put("type", video.getType());
        values.put("userId", userId);
        mDatabase.insert("video", null, values);
    }
    /**
     * The match is on downloadId only, bound as an argument. Every column, including id and
     * userId, is overwritten, and the number of rows changed is returned.
     */
    public int updateVideo(Video video) {
        ContentValues values = new ContentValues();
        values.put("id", video.getId());
        values.put("url", video.getUrl());
        values.put("downloadId", video.getDownloadId());
        values.put("name", video.getName());
        values.put("status", video.getStatus());
        values.put("localUrl", video.getLocalUrl());
        values.put("type", video.getType());
        values.put("userId", userId);
        return mDatabase.update("video",values,"downloadId=?",new String[]{String.valueOf(video.getDownloadId())});
    }
    /**
     * Finds the current user's video by url when type is "url", and by downloadId otherwise, with
     * the search value bound. Returns null when none matches. Positions are read as id,
     * downloadId, name, url, status, localUrl and type. This differs from the order addVideo puts
     * them in, which is harmless because insert works by column name.
     */
    public Video getSingleVideo(String search,String type) {
        Video video = null;
        String selectQuery = "";
        if (type.equals("url"))
            selectQuery = "SELECT * FROM video WHERE url=? AND userId="+userId;
        else
            selectQuery = "SELECT * FROM video WHERE downloadId=? AND userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(search)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            video =new Video();
            video.setId(cursor.getString(0));
            video.setDownloadId(cursor.getString(1));
            video.setName(cursor.getString(2));
            video.setUrl(cursor.getString(3));
            video.setStatus(cursor.getString(4));
            video.setLocalUrl(cursor.getString(5));
            video.setType(cursor.getString(6));

        }
        closeCursor(cursor);
        return video;
    }
    /**
     * Returns the number of the current user's video rows with exactly this url. The url is bound,
     * so its quotes need no escaping.
     */
    public int getVideoCount(String url) {
        int k = 0;
        String selectQuery = "SELECT * FROM video WHERE url=? AND userId="+userId;
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        k = cursor.getCount();
        closeCursor(cursor);
        return k;
    }
    /**
     * Changes only status and localUrl on the rows with this downloadId, for any user. Returns the
     * number of rows changed.
     */
    public int updateStatus(String downloadId,String status,String localUrl) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("localUrl", localUrl);

        return mDatabase.update("video",values,"downloadId=?",new String[]{String.valueOf(downloadId)});
    }
    /**
     * Deletes by downloadId for any user.
     */
    public void deleteVideo(String downloadId) {
        String sql = "DELETE FROM video WHERE downloadId=?";
        mDatabase.execSQL(sql, new Object[]{String.valueOf(downloadId)});
    }
    /**
     * Adds a word to the suggestion table only if it is not already there. The INSERT ... SELECT
     * produces one row when NOT EXISTS holds and none otherwise, so repeating a word inserts
     * nothing. A null word throws NullPointerException at replace.
     */
    public void addSuggestion(String word){
        // Doubling single quotes keeps the word inside one SQL string literal. For example, don't
        // becomes don''t and is stored as don't.
        word = word.replace("'", "''");
        String sql = "INSERT INTO suggestion (word)         SELECT * FROM (SELECT '"+word+"') AS tmp        " +
                "WHERE NOT EXISTS (                SELECT word FROM suggestion WHERE word = '"+word+"'        ) LIMIT 1";
        mDatabase.execSQL(sql);
    }
    public List<String> getAllSuggest(String word) {
        List<String> recordList = new ArrayList<String>();
        // Matches suggestions containing the word anywhere. SQLite's LIKE ignores case for ASCII
        // letters by default.
        String selectQuery = "SELECT * FROM suggestion WHERE word LIKE '%"+word.replace("'", "''")+"%'";

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                recordList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Returns the current user's published posts whose title or content contains the search text.
     * Like getAllBookmark, it maps only positions 0 to 9.
     */
    public List<Post> getSearch(String searchItem) {
        List<Post> recordList = new ArrayList<Post>();
        searchItem = searchItem.replace("'", "''");
        // userId is passed as a bound argument while the search text is spliced in, so only the
        // text needs its quotes doubled.
        String selectQuery = "SELECT * FROM posts WHERE postType='publish' AND userId=? AND " +
                "(post_title LIKE '%"+searchItem+"%'  OR post_content LIKE '%"+searchItem+"%')";
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{userId});
        if (cursor.moveToFirst()) {
            do {
                Post post = new Post();
                post.setId(cursor.getString(0));
                post.setDate(cursor.getString(1));
                post.setTitle(cursor.getString(2));
                post.setContent(cursor.getString(3));
                post.setModified(cursor.getString(4));
                post.setGuid(cursor.getString(5));
                post.setTahap(cursor.getString(6));
                post.setTermId(cursor.getString(7));
                post.setPostType(cursor.getString(8));
                post.setFeatureImage(cursor.getString(9));
                recordList.add(post);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Same conditional insert as addSuggestion, but into suggestionLogin. String.valueOf turns a
     * null word into the text "null", so such a word is stored as that text instead of throwing.
     */
    public void addSuggestionLogin(String word){
        word = String.valueOf(word).replace("'", "''");
        String sql = "INSERT INTO suggestionLogin (word)         SELECT * FROM (SELECT '"+word+"') AS tmp        " +
                "WHERE NOT EXISTS (                SELECT word FROM suggestionLogin WHERE word = '"+word+"'        ) LIMIT 1";
        mDatabase.execSQL(sql);
    }
    /**
     * Returns every stored login suggestion from the first column, with no ordering.
     */
    public List<String> getAllSuggestLogin() {
        List<String> recordList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM suggestionLogin";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                recordList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        closeCursor(cursor);
        return recordList;
    }
    /**
     * Returns every user row, mapping positions 0 to 13 in the same order as addUser lists its
     * columns.
     */
    public List<User> getAllUser() {
        List<User> recordList = new ArrayList<User>();
        String selectQuery = "SELECT * FROM users";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                User user =new User();
                user.setId(cursor.getString(0));
                user.setName(cursor.getString(1));
                user.setEmail(cursor.getString(2));
                user.setMobileno(cursor.getString(3));
                user.setGcmregid(cursor.getString(4));
                user.setStatus(cursor.getString(5));
                user.setTypeofservice(cursor.getString(6));
                user.setImage(cursor.getString(7));
                user.setLocation(cursor.getString(8));
                user.setProfession(cursor.getString(9));
                user.setInterest(cursor.getString(10));
                user.setUsername(cursor.getString(11));
                user.setSex(cursor.getString(12));
                user.setDob(cursor.getString(13));

                recordList.add(user);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }

    /**
     * Finds a user by exact username, with quotes doubled. Returns null when none matches and maps
     * the first row when several do. A null username is searched as the text "null".
     */
    public User getSingleUser(String username) {
        User user = null;
        String selectQuery = "SELECT * FROM users WHERE username='"+String.valueOf(username).replace("'", "''")+"'";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            user =new User();
            user.setId(cursor.getString(0));
            user.setName(cursor.getString(1));
            user.setEmail(cursor.getString(2));
            user.setMobileno(cursor.getString(3));
            user.setGcmregid(cursor.getString(4));
            user.setStatus(cursor.getString(5));
            user.setTypeofservice(cursor.getString(6));
            user.setImage(cursor.getString(7));
            user.setLocation(cursor.getString(8));
            user.setProfession(cursor.getString(9));
            user.setInterest(cursor.getString(10));
            user.setUsername(cursor.getString(11));
            user.setSex(cursor.getString(12));
            user.setDob(cursor.getString(13));
        }
        closeCursor(cursor);
        return user;
    }

    /**
     * Inserts a user. Unlike the per-user tables, user rows get no userId column from this Dao.
     */
    public void addUser(User user){
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("name", user.getName());
        values.put("email", user.getEmail());
        values.put("mobileno", user.getMobileno());
        values.put("gcmregid", user.getGcmregid());
        values.put("status", user.getStatus());
        values.put("typeofservice", user.getTypeofservice());
        values.put("image", user.getImage());
        values.put("location", user.getLocation());
        values.put("profession", user.getProfession());
        values.put("interest", user.getInterest());
        values.put("username", user.getUsername());
        values.put("sex", user.getSex());
        values.put("dob", user.getDob());

        mDatabase.insert("users", null, values);
    }
    /**
     * Rewrites the rows whose username equals the User's username. Since the match and the new
     * value are the same, the username cannot be changed through this method. Returns the number
     * of rows changed.
     */
    public int updateUser(User user){
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("name", user.getName());
        values.put("email", user.getEmail());
        values.put("mobileno", user.getMobileno());
        values.put("gcmregid", user.getGcmregid());
        values.put("status", user.getStatus());
        values.put("typeofservice", user.getTypeofservice());
        values.put("image", user.getImage());
        values.put("location", user.getLocation());
        values.put("profession", user.getProfession());
        values.put("interest", user.getInterest());
        values.put("username", user.getUsername());
        values.put("sex", user.getSex());
        values.put("dob", user.getDob());
        return mDatabase.update("users",values,"username='"+String.valueOf(user.getUsername()).replace("'", "''")+"'",null);
    }

    /**
     * Counts users with exactly this username. COUNT yields a single row, which is parsed once.
     */
    public int getUserCount(String username) {
        int k = 0;
        String selectQuery = "SELECT count(*) FROM users WHERE username='"+String.valueOf(username).replace("'", "''")+"'";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    /**
     * Same lookup and mapping as getSingleUser, matched on email instead of username.
     */
    public User getSingleUserEmail(String email) {
        User user = null;
        String selectQuery = "SELECT * FROM users WHERE email='"+String.valueOf(email).replace("'", "''")+"'";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            user =new User();
            user.setId(cursor.getString(0));
            user.setName(cursor.getString(1));
            user.setEmail(cursor.getString(2));
            user.setMobileno(cursor.getString(3));
            user.setGcmregid(cursor.getString(4));
            user.setStatus(cursor.getString(5));
            user.setTypeofservice(cursor.getString(6));
            user.setImage(cursor.getString(7));
            user.setLocation(cursor.getString(8));
            user.setProfession(cursor.getString(9));
            user.setInterest(cursor.getString(10));
            user.setUsername(cursor.getString(11));
            user.setSex(cursor.getString(12));
            user.setDob(cursor.getString(13));
        }
        closeCursor(cursor);
        return user;
    }
    /**
     * Counts users with exactly this email, with quotes doubled.
     */
    public int getUserCountEmail(String email) {
        int k = 0;
        String selectQuery = "SELECT count(*) FROM users WHERE email='"+String.valueOf(email).replace("'", "''")+"'";
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                k = Integer.valueOf(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return k;
    }
    /**
     * Same as updateUser, but matched on email. Here the username can change while the email stays
     * fixed.
     */
    public int updateUserEmail(User user){
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("name", user.getName());
        values.put("email", user.getEmail());
        values.put("mobileno", user.getMobileno());
        values.put("gcmregid", user.getGcmregid());
        values.put("status", user.getStatus());
        values.put("typeofservice", user.getTypeofservice());
        values.put("image", user.getImage());
        values.put("location", user.getLocation());
        values.put("profession", user.getProfession());
        values.put("interest", user.getInterest());
        values.put("username", user.getUsername());
        values.put("sex", user.getSex());
        values.put("dob", user.getDob());
        return mDatabase.update("users",values,"email='"+String.valueOf(user.getEmail()).replace("'", "''")+"'",null);
    }

    /**
     * Returns ads whose status is 'publish', oldest post_modified first, mapped by positions 0 to
     * 9.
     */
    public List<Ads> getAllAds() {
        List<Ads> recordList = new ArrayList<Ads>();
        String selectQuery = "SELECT * FROM ads  WHERE status='publish'" +
                "ORDER BY post_modified ASC";

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Ads ad = new Ads();
                ad.setId(cursor.getString(0));
                ad.setDate(cursor.getString(1));
                ad.setTitle(cursor.getString(2));
                ad.setContent(cursor.getString(3));
                ad.setModified(cursor.getString(4));
                ad.setStatus(cursor.getString(5));
                ad.setBanner(cursor.getString(6));
                ad.setStartDate(cursor.getString(7));
                ad.setEndDate(cursor.getString(8));
                ad.setUrl(cursor.getString(9));
                recordList.add(ad);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return recordList;
    }
    /**
     * Returns the newest post_modified across all ads regardless of status, or the empty string
     * when the table has no rows.
     */
    public String getAdsLastModified() {
        String max_date = "";
        String selectQuery = "SELECT post_modified FROM ads  ORDER BY post_modified DESC LIMIT 1";

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                max_date = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return max_date;
    }
    /**
     * Returns how many ads rows have this id, where 0 means the ad is not stored yet. Ads are not
     * scoped to a user.
     */
    public int getSingleAdsRecordsCount(int id) {
        int count=0;
        String countQuery = "SELECT * FROM ads WHERE id="+id;
        Cursor cursor = mDatabase.rawQuery(countQuery, null);
        count = cursor.getCount();
        closeCursor(cursor);

        return count;
    }
    /**
     * Inserts one ad. insert returns -1 on failure, and that result is not used.
     */
    public void addAds(Ads ad) {
        final ContentValues values = new ContentValues();
        values.put("id", ad.getId());
        values.put("post_date", ad.getDate());
        values.put("post_title", ad.getTitle());
        values.put("post_content", ad.getContent());
        values.put("post_modified", ad.getModified());
        values.put("status", ad.getStatus());
        values.put("banner", ad.getBanner());
        values.put("start_date", ad.getStartDate());
        values.put("end_date", ad.getEndDate());
        values.put("url", ad.getUrl());

        mDatabase.insert("ads", null, values);
    }
    /**
     * Overwrites the ad with the same id, which is spliced unquoted into the WHERE. Returns the
     * number of rows changed, which is 0 when the ad is not stored.
     */
    public int updateAds(Ads ad) {
        final ContentValues values = new ContentValues();
        values.put("id", ad.getId());
        values.put("post_date", ad.getDate());
        values.put("post_title", ad.getTitle());
        values.put("post_content", ad.getContent());
        values.put("post_modified", ad.getModified());
        values.put("status", ad.getStatus());
        values.put("banner", ad.getBanner());
        values.put("start_date", ad.getStartDate());
        values.put("end_date", ad.getEndDate());
        values.put("url", ad.getUrl());

        return mDatabase.update("ads",values,"id="+ad.getId(),null);
    }
}
