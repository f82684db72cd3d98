package dd.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work done on the open database by DatabaseManager.
 */
public interface QueryExecutor {
	void run(SQLiteDatabase database);
}
