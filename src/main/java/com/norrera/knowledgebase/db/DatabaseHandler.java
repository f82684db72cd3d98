/*
 * Keeps a knowledge base of terms, posts, quiz questions, answers and reading and quiz progress in
 * a local SQLite database. It creates nine tables on first open and offers add, read, update and
 * delete methods for each. Terms sit in two identical tables, terms and terms1. The shared
 * preference currentTermTable names the one that reads and count resets use, while addTerm and
 * deleteAllTerms work on the other, so the inactive table can be refilled without touching the one
 * being read. Each data method opens the database, closes its cursor and the database before
 * returning, and keeps no connection between calls.
 */
package com.norrera.knowledgebase.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * onUpgrade does nothing, so raising this number leaves existing tables as they are, and
	 * schema changes in onCreate reach only databases created from scratch.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "knowledgeDb";

	/**
	 * Holds the key currentTermTable, the term table used for reads; this class only ever compares
	 * it with "terms" and writes "terms" into it.
	 */
	private SharedPreferences pref;

	public DatabaseHandler(Context context) {
		// Both the helper and the preferences are built from the application context, so the
		// helper keeps no reference to the possibly shorter-lived context it was given.
		super(context.getApplicationContext(), DATABASE_NAME, null,
				DATABASE_VERSION);

		pref = context.getApplicationContext().getSharedPreferences(
				"MukminKbPref", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		// Seeds "terms" only when the key is missing or empty, so a value already stored by an
		// earlier instance survives; commit writes synchronously even when nothing was put.
		if (pref.getString("currentTermTable", "").equals("")) {
			editor.putString("currentTermTable", "terms");
		}
		editor.commit();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: getAllTerms reads by index, 0 id, 1 name, 2 parent, 3 description,
		// 4 gambar, 5 count, 6 color.
		String CREATE_TABLE = "CREATE TABLE terms (id BIGINT, name VARCHAR(200), parent BIGINT, description TEXT,"
				+ "gambar TEXT, count int, color VARCHAR(20))";
		db.execSQL(CREATE_TABLE);

		// Must keep the same columns as terms, because either table can be the active one and both
		// are read with the same index mapping.
		CREATE_TABLE = "CREATE TABLE terms1 (id BIGINT, name VARCHAR(200), parent BIGINT, description TEXT,"
				+ "gambar TEXT, count int, color VARCHAR(20))";
		db.execSQL(CREATE_TABLE);

		// getAllPosts and getAllBookmark read these columns by index 0 to 7 in this exact order.
		CREATE_TABLE = "CREATE TABLE posts(id BIGINT, post_date VARCHAR(32), post_title TEXT, post_content TEXT,"
				+ " post_modified VARCHAR(32),guid TEXT, tahap VARCHAR(20), termId BIGINT)";
		db.execSQL(CREATE_TABLE);

		CREATE_TABLE = "CREATE TABLE question(id BIGINT, quizId BIGINT, name TEXT, postId BIGINT)";
		db.execSQL(CREATE_TABLE);

		// yes and no are stored as text, and getAllAnswer reads the five columns by position.
		CREATE_TABLE = "CREATE TABLE answer(questionId BIGINT, quizId BIGINT, answer TEXT, yes VARCHAR(10),"
				+ "no VARCHAR(10))";
		db.execSQL(CREATE_TABLE);

		// updateQuiz finds rows by questionId, and getAllQuiz reads these five columns by
		// position.
		CREATE_TABLE = "CREATE TABLE quiz(questionId BIGINT, quizId BIGINT, answer TEXT, correct int, postId BIGINT)";
		db.execSQL(CREATE_TABLE);

		// There is no key, so each addDoneReading call adds a row, and getDoneCount can go above 1
		// for one id.
		CREATE_TABLE = "CREATE TABLE done(id BIGINT, date DATETIME)";
		db.execSQL(CREATE_TABLE);

		// getSingleDoneQUiz reads SELECT * by index, so the order id, quizId, date, correct, total
		// must stay as declared.
		CREATE_TABLE = "CREATE TABLE doneQuiz(id BIGINT, quizId BIGINT, date DATETIME, correct int, total int)";
		db.execSQL(CREATE_TABLE);

		CREATE_TABLE = "CREATE TABLE bookmark(id BIGINT)";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA encoding = \"UTF-8\";");
		}
	}

	// Term functions
	public List<Term> getAllTerms() {
		List<Term> recordList = new ArrayList<Term>();
		// The constructor has already seeded the key, so this normally resolves to terms or
		// terms1.
		String termTable = pref.getString("currentTermTable", "");
		String selectQuery = "SELECT  * FROM " + termTable;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst is false on an empty result, so an empty table yields an empty list rather
		// than an error.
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
				recordList.add(term);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return recordList;
	}

	public List<Term> getAllTerms(int parent) {
		List<Term> recordList = new ArrayList<Term>();
		String termTable = pref.getString("currentTermTable", "");
		// parent is an int and goes straight into the SQL, so no quoting is needed; with terms
		// active, getAllTerms(5) runs SELECT * FROM terms WHERE parent=5.
		String selectQuery = "SELECT  * FROM " + termTable + " WHERE parent="
				+ parent;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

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
				recordList.add(term);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return recordList;
	}

	public void addTerm(Term t) {
		String termTable = "";
		// Targets the table that is not active: with currentTermTable "terms" rows go to terms1,
		// with any other value to terms.
		if (pref.getString("currentTermTable", "").equals("terms")) {
			termTable = "terms1";
		} else {
			termTable = "terms";
		}
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", t.getId());
		values.put("name", t.getName());
		values.put("parent", t.getParent());
		values.put("description", t.getDescription());
		values.put("gambar", t.getGambar());
		values.put("count", t.getCount());
		values.put("color", t.getColor());
		db.insert(termTable, null, values);

		db.close(); // Closing database connection
	}

	public void deleteAllTerms() {
		String termTable = "";
		// Picks the table the same way addTerm does, so this clears exactly the table addTerm
		// fills; insert never checks for an existing id, so rows added without clearing first pile
		// up.
		if (pref.getString("currentTermTable", "").equals("terms")) {
			termTable = "terms1";
		} else {
			termTable = "terms";
		}
		Log.v("termTable", termTable);
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + termTable);
		db.close(); // Closing database connection
	}

	public void updateTermCount() {
		String termTable = pref.getString("currentTermTable", "");
		SQLiteDatabase db = this.getWritableDatabase();
		// Resets count on every row of the active table only; the inactive table keeps its counts.
		db.execSQL("UPDATE " + termTable + " SET count=0");
		db.close(); // Closing database connection
	}

	public void updateTermCount(String id) {
		String termTable = pref.getString("currentTermTable", "");
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is bound as a parameter, so it is never spliced into the SQL text.
		db.execSQL("UPDATE " + termTable + " SET count=0 WHERE id=?",
				new Object[] { id });
		db.close(); // Closing database connection
	}

	public List<TermLastModified> getTermLastModified() {
		List<TermLastModified> recordList = new ArrayList<TermLastModified>();
		String termTable = pref.getString("currentTermTable", "");
		// One row per term id in the active table, with its latest post_modified. The LEFT OUTER
		// JOIN keeps terms that have no posts, and those rows come back with a null post_modified.
		String selectQuery = "SELECT T.id, MAX(T.post_modified) FROM (SELECT " + termTable
				+ ".id, posts.post_modified FROM " + termTable
				+ " LEFT OUTER JOIN posts ON " + termTable
				+ ".id=posts.termId ORDER by posts.post_modified) AS T GROUP BY T.id";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Terms with no posts get null from getString. MAX works on the text of post_modified, so
		// the latest date only wins if the strings sort in time order, such as "2020-01-02
		// 10:00:00".
		if (cursor.moveToFirst()) {
			do {
				TermLastModified term = new TermLastModified();
				term.setId(cursor.getString(0));
				term.setLastmodified(cursor.getString(1));
				recordList.add(term);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return recordList;
	}

	// Post function
	public List<Post> getAllPosts(int termId) {
		List<Post> recordList = new ArrayList<Post>();
		// With termId 3 the query is SELECT * FROM posts WHERE termId=3; a term with no posts
		// gives an empty list.
		String selectQuery = "SELECT * FROM posts WHERE termId=" + termId;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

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
				recordList.add(post);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return recordList;
	}

	public void deletePost(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the posts row goes; done, doneQuiz and bookmark rows with the same id remain.
		db.execSQL("DELETE FROM posts WHERE id=?", new Object[] { id });
		db.close(); // Closing database connection
	}

	public void addPost(Post post) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", post.getId());
		values.put("post_date", post.getDate());
		values.put("post_title", post.getTitle());
		values.put("post_content", post.getContent());
		values.put("post_modified", post.getModified());
		values.put("guid", post.getGuid());
		values.put("tahap", post.getTahap());
		values.put("termId", post.getTermId());
		// posts has no key, so inserting an id that already exists adds a second row;
		// getSingleRecordsCount reports how many rows carry an id.
		db.insert("posts", null, values);

		db.close(); // Closing database connection
	}

	public String getLastModified(int termId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "";
		// termId 0 widens the search to all posts instead of one term.
		if (termId == 0) {
			selectQuery = "SELECT post_modified FROM posts ORDER BY post_modified DESC LIMIT 1";
		} else {
			selectQuery = "SELECT post_modified FROM posts  WHERE termId="
					+ termId + " ORDER BY post_modified DESC LIMIT 1";
		}

		Cursor cursor = db.rawQuery(selectQuery, null);
		String modified = "";
		// LIMIT 1 makes the loop run at most once, and the empty string comes back when no post
		// matches.
		if (cursor.moveToFirst()) {
			do {
				modified = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return modified;
	}

	public int getSingleRecordsCount(int id) {
		String countQuery = "SELECT * FROM posts WHERE id=" + id;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// Counts matching rows by fetching them whole and reading the cursor size; 0 means the id
		// is absent.
		int cnt = cursor.getCount();
		cursor.close();
		db.close();
		return cnt;
	}

	public int updatePost(Post post) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", post.getId());
		values.put("post_date", post.getDate());
		values.put("post_title", post.getTitle());
		values.put("post_content", post.getContent());
		values.put("post_modified", post.getModified());
		values.put("guid", post.getGuid());
		values.put("tahap", post.getTahap());
		values.put("termId", post.getTermId());
		// Every row whose id equals post.getId() is overwritten. The returned number of changed
		// rows is 0 when none matched.
		int k = db.update("posts", values, "id=?",
				new String[] { String.valueOf(post.getId()) });
		// close db connection
		db.close();

		return k;
	}

	public int getPostCount(int termId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT COUNT(id) FROM posts WHERE termId=" + termId;
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				// COUNT always returns exactly one row, so this runs once and yields 0 when
				// nothing matches.
				count = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}

	public int getPostCount(int termId, String type) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT COUNT(id) FROM posts WHERE termId=" + termId;
		Cursor cursor = db.rawQuery(selectQuery, null);
		int countAll = 0;
		if (cursor.moveToFirst()) {
			do {
				countAll = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		// A post counts as a quiz when its content holds the literal text "[mlw_quizmaster".
		// SQLite's LIKE treats square brackets as plain characters and ignores ASCII letter case.
		selectQuery = "SELECT COUNT(id) FROM posts WHERE termId=" + termId
				+ " AND post_content LIKE '%[mlw_quizmaster%'";
		cursor = db.rawQuery(selectQuery, null);
		int countQuiz = 0;
		if (cursor.moveToFirst()) {
			do {
				countQuiz = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		int finalCount = 0;
		// With 10 posts of which 3 are quizzes, type "kuiz" gives 3 and any other type gives 7; a
		// null type throws NullPointerException.
		if (type.equals("kuiz")) {
			finalCount = countQuiz;
		} else {
			finalCount = countAll - countQuiz;
		}
		db.close();
		return finalCount;
	}

	// Quiz functions
	public int getQuestionCount(String quizId) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The id is bound as text, but SQLite converts it to a number before comparing it with a
		// BIGINT column, so "12" matches 12.
		String selectQuery = "SELECT COUNT(id) FROM question WHERE quizId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { quizId });
		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				count = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}

	public void deleteAllQuiz(int quizId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// These four deletes run as separate statements with no transaction, so a failure partway
		// keeps the deletes that already ran.
		db.execSQL("DELETE FROM question WHERE quizId=" + quizId);
		db.execSQL("DELETE FROM answer WHERE quizId=" + quizId);
		db.execSQL("DELETE FROM quiz WHERE quizId=" + quizId);
		db.execSQL("DELETE FROM doneQuiz WHERE quizId=" + quizId);
		db.close();
	}

	public void addQuestion(Question question) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", question.getId());
		values.put("quizId", question.getQuizId());
		values.put("name", question.getName());
		values.put("postId", question.getPostId());
		// No duplicate check: adding the same question twice stores two rows and doubles
		// getQuestionCount.
		db.insert("question", null, values);

		db.close(); // Closing database connection
	}

	public void addAnswer(Answer answer) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("questionId", answer.getQuestionId());
		values.put("quizId", answer.getQuizId());
		values.put("answer", answer.getAnswer());
		values.put("yes", answer.getYes());
		values.put("no", answer.getNo());
		db.insert("answer", null, values);

		db.close(); // Closing database connection
	}

	public List<Question> getAllQuetion(String quizId) {
		List<Question> recordList = new ArrayList<Question>();
		String selectQuery = "SELECT * FROM question WHERE quizId=?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { quizId });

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
		cursor.close();
		db.close();
		return recordList;
	}

	public List<Answer> getAllAnswer(String questionId) {
		List<Answer> recordList = new ArrayList<Answer>();
		String selectQuery = "SELECT * FROM answer WHERE questionId=?";

		SQLiteDatabase db = this.getReadableDatabase();
		// Filters on questionId only, so answers stored under the same questionId for different
		// quizzes are all returned.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { questionId });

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
		cursor.close();
		db.close();
		return recordList;
	}

	public void addQuiz(Quiz quiz) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("questionId", quiz.getQuestionId());
		values.put("quizId", quiz.getQuizId());
		values.put("answer", quiz.getAnswer());
		values.put("correct", quiz.getCorrect());
		values.put("postId", quiz.getPostId());
		// Always inserts; getQuizCount can be used first to tell whether a row for this questionId
		// already exists and updateQuiz applies instead.
		db.insert("quiz", null, values);

		db.close(); // Closing database connection
	}

	public int updateQuiz(Quiz quiz) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("questionId", quiz.getQuestionId());
		values.put("quizId", quiz.getQuizId());
		values.put("answer", quiz.getAnswer());
		values.put("correct", quiz.getCorrect());
		values.put("postId", quiz.getPostId());
		// Matches on questionId alone, so rows with that questionId in any quiz are overwritten,
		// quizId included.
		int k = db.update("quiz", values, "questionId=?",
				new String[] { String.valueOf(quiz.getQuestionId()) });

		// close db connection
		db.close();

		return k;
	}

	public int getQuizCount(String questionId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT COUNT(questionId) FROM quiz WHERE questionId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { questionId });
		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				count = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}

	public List<Quiz> getAllQuiz(String quizId) {
		List<Quiz> recordList = new ArrayList<Quiz>();
		String selectQuery = "SELECT * FROM quiz WHERE quizId=?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { quizId });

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
		cursor.close();
		db.close();
		return recordList;
	}

	// Done functions
	public void addDoneReading(String id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		// Only id is set, so the date column of the new row stays null.
		db.insert("done", null, values);

		db.close(); // Closing database connection
	}
	
	public int getDoneCount(String id){
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT COUNT(id) FROM done WHERE id=?";
		// Returns how many done rows carry this id, which is more than 1 after repeated
		// addDoneReading calls.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });
		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				count = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}

	public int getReadCount(String termId) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Each pair of a post in the term and a matching done row counts once, so a post marked
		// done twice adds 2 to the total.
		String selectQuery = "SELECT COUNT(*) FROM posts" + "   "
				+ "INNER JOIN done ON posts.id=done.id " + " WHERE posts.termId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { termId });
		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				count = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}
	
	public int getQuizDoneCount(String termId){
		SQLiteDatabase db = this.getReadableDatabase();
		// Same join as getReadCount but against doneQuiz, so several attempts on one post each add
		// to the count.
		String selectQuery = "SELECT COUNT(*) FROM posts" + "   "
				+ "INNER JOIN doneQuiz ON posts.id=doneQuiz.id " + " WHERE posts.termId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { termId });
		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				count = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}
	
	public int getQuizDoneCountFromQuiz(String quizId){
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts attempts for one quiz without looking at posts.
		String selectQuery = "SELECT COUNT(*) FROM doneQuiz " + " WHERE quizId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { quizId });
		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				count = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}

	public void addDoneQuiz(DoneQuiz d) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", d.getId());
		values.put("quizId", d.getQuizId());
		values.put("date", d.getDate());
		// total and correct are stored as given, and date goes into a DATETIME column as is.
		values.put("total", d.getTotal());
		values.put("correct", d.getCorrect());
		db.insert("doneQuiz", null, values);

		db.close(); // Closing database connection
	}

	public List<DoneQuiz> getAllDoneQUiz(String termId) {
		List<DoneQuiz> recordList = new ArrayList<DoneQuiz>();
		// The sixth column, post_title, becomes the DoneQuiz name. posts.termid resolves to termId
		// because SQLite column names ignore case.
		String selectQuery = "SELECT doneQuiz.id, doneQuiz.quizId, doneQuiz.date, doneQuiz.correct,"
				+ " doneQuiz.total, posts.post_title FROM doneQuiz"
				+ " INNER JOIN posts ON doneQuiz.id=posts.id WHERE posts.termid=?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { termId });

		if (cursor.moveToFirst()) {
			do {
				DoneQuiz quiz = new DoneQuiz();
				quiz.setId(cursor.getString(0));
				quiz.setQuizId(cursor.getString(1));
				quiz.setDate(cursor.getString(2));
				quiz.setCorrect(cursor.getString(3));
				quiz.setTotal(cursor.getString(4));
				quiz.setName(cursor.getString(5));
				recordList.add(quiz);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return recordList;
	}
	
	/**
	 * Looks up by quizId. Returns null when nothing matches. With
	 * several matches it returns the first row the query yields, and no order is given.
	 */
	public DoneQuiz getSingleDoneQUiz(String quizId){
		DoneQuiz quiz;
		String selectQuery = "SELECT * FROM doneQuiz WHERE quizId=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { quizId });
		
		// Checking getCount first means moveToFirst always lands on a row below.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			quiz = new DoneQuiz();
			quiz.setId(cursor.getString(0));
			quiz.setQuizId(cursor.getString(1));
			quiz.setDate(cursor.getString(2));
			quiz.setCorrect(cursor.getString(3));
			// name is not set here, unlike in getAllDoneQUiz, because no post title is joined in.
			quiz.setTotal(cursor.getString(4));
		} else {
			quiz = null;
		}
		cursor.close();
		db.close();
		return quiz;
	}
	
	public void deleteDoneQuiz(String quizId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every attempt for the quiz, not only the one getSingleDoneQUiz returned.
		db.execSQL("DELETE FROM doneQuiz WHERE quizId=?", new Object[] { quizId });
		db.close(); // Closing database connection
	}
	
	//Bookmark functions
	public void addBookmark(String id){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		// A second bookmark for the same id adds another row, so the post then appears twice in
		// getAllBookmark.
		db.insert("bookmark", null, values);

		db.close(); // Closing database connection
	}
	
	public List<Post> getAllBookmark(){
		List<Post> recordList = new ArrayList<Post>();
		// SELECT * returns the eight posts columns first and bookmark.id last, so the 0 to 7 index
		// mapping below still reads post fields.
		String selectQuery = "SELECT * FROM posts INNER JOIN bookmark ON "
				+ " posts.id=bookmark.id";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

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
				recordList.add(post);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return recordList;
	}
	
	public int getBookmarkCount(String id){
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT COUNT(*) FROM bookmark "
				+ " WHERE id=?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });

		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				// Any value above 0 means the id is bookmarked; duplicate rows push it above 1.
				count = Integer.valueOf(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
	}
	
	public void deleteBookmark(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every bookmark row for the id at once, duplicates included.
		db.execSQL("DELETE FROM bookmark WHERE id=?", new Object[] { id });
		db.close(); // Closing database connection
	}
}
