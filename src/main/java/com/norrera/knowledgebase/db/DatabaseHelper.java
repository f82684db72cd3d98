/*
 * Creates and opens the app's local SQLite database, named by DATABASE_NAME. SQLiteOpenHelper
 * calls onCreate only when the database file does not yet exist, and onCreate runs fifteen CREATE
 * TABLE statements in sequence; execSQL throws on an error, so a bad statement stops the rest.
 * Only note and video declare a primary key, so the other tables accept duplicate rows. onOpen
 * runs on every open and turns off automatic indexing for that connection.
 */
package com.norrera.knowledgebase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
 
    // Database Version
    public static final int DATABASE_VERSION = 1;
    private Context mContext;
    public static final String DATABASE_NAME = "knowledgeDb";
 
    public DatabaseHelper(Context context) {
        // A null cursor factory gives the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        String CREATE_TABLE = "CREATE TABLE terms (id BIGINT, name VARCHAR(200), parent BIGINT, description TEXT,gambar TEXT, count int, color VARCHAR(20),"
        		+ "status VARCHAR(20), term_order BIGINT, class_of_service VARCHAR(20))";
        db.execSQL(CREATE_TABLE);
        
        // terms1 repeats the column list of terms exactly, so the two tables hold rows of the same
        // shape.
        CREATE_TABLE = "CREATE TABLE terms1 (id BIGINT, name VARCHAR(200), parent BIGINT, description TEXT,gambar TEXT, count int, color VARCHAR(20),"
        		+ "status VARCHAR(20), term_order BIGINT, class_of_service VARCHAR(20))";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE posts(id BIGINT, post_date VARCHAR(32), post_title TEXT, post_content TEXT, post_modified VARCHAR(32),"
        		+ "guid TEXT, tahap VARCHAR(20), termId BIGINT, postType VARCHAR(20), featureImage TEXT, downloadQuizStatus VARCHAR(20), menu_order BIGINT, userId BIGINT, "
        		+ "fromSearch VARCHAR(5))";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE done(id BIGINT, date DATETIME, userId BIGINT)";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE question(id BIGINT, quizId BIGINT, name TEXT, postId BIGINT)";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE answer(questionId BIGINT, quizId BIGINT, answer TEXT, yes VARCHAR(10),no VARCHAR(10))";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE quiz(questionId BIGINT, quizId BIGINT, answer TEXT, correct int, postId BIGINT, userId BIGINT)";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE doneQuiz(id BIGINT, quizId BIGINT, date DATETIME, correct int, total int, userId BIGINT)";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE bookmark(id BIGINT, date DATETIME, userId BIGINT)";
        db.execSQL(CREATE_TABLE);
        
        // With AUTOINCREMENT, a newly inserted note gets an id above every earlier one.
        // AddNoteDialog relies on this when it reads max(id) right after an insert.
        CREATE_TABLE = "CREATE TABLE note(id INTEGER PRIMARY KEY AUTOINCREMENT, date DATETIME, title TEXT,content TEXT, termId BIGINT, userId BIGINT)";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE video(id INTEGER PRIMARY KEY AUTOINCREMENT, downloadId VARCHAR(30), name TEXT, url TEXT,status VARCHAR(20), localUrl TEXT, "
        		+ "type VARCHAR(20), userId BIGINT)";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE suggestion(word TEXT)";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE suggestionLogin(word TEXT)";
        db.execSQL(CREATE_TABLE);
        
        CREATE_TABLE = "CREATE TABLE users(id BIGINT, name TEXT, email TEXT, mobileno VARCHAR(20), gcmregid VARCHAR(200),"
				+ "status VARCHAR(20), typeofservice VARCHAR(30), image VARCHAR(200), location TEXT, profession VARCHAR(200), interest TEXT,"
				+ "username VARCHAR(50), sex VARCHAR(20), dob DATETIME )";
		
		db.execSQL(CREATE_TABLE);
		
		// "status tahap VARCHAR(20)" declares one column named status whose type name is "tahap
		// VARCHAR(20)". SQLite accepts multi-word type names and gives this column text affinity
		// because the name contains CHAR.
		CREATE_TABLE = "CREATE TABLE ads(id BIGINT, post_date VARCHAR(32), post_title TEXT, post_content TEXT, post_modified VARCHAR(32),"
				+ "status tahap VARCHAR(20), banner TEXT, start_date VARCHAR(32), end_date VARCHAR(32), url TEXT)";
		
		db.execSQL(CREATE_TABLE);
    }
    
    public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		db.execSQL("PRAGMA automatic_index=off;");
	}
 
    /**
     * Empty, so raising DATABASE_VERSION leaves existing tables as they are; any schema change for
     * installed databases has to be written here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
 
}
