package dd.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shares one writable database between all callers. The database is opened by the first caller
 * and closed when the last one is done, so nested and concurrent queries use the same connection.
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	private final SQLiteOpenHelper helper;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private int openCounter;
	private SQLiteDatabase database;

	private DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		instance = new DatabaseManager(helper);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	private synchronized SQLiteDatabase openDatabase() {
		if (openCounter++ == 0) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	private synchronized void closeDatabase() {
		if (--openCounter == 0) {
			database.close();
		}
	}

	/** Runs the query on the caller's thread. */
	public void executeQuery(QueryExecutor executor) {
		SQLiteDatabase db = openDatabase();
		try {
			executor.run(db);
		} finally {
			closeDatabase();
		}
	}

	/** Runs the query on a background thread. */
	public void executeQueryTask(final QueryExecutor queryExecutor) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				executeQuery(queryExecutor);
			}
		});
	}
}
