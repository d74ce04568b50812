package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Subclasses supply the schema. The default callbacks build it from getCreateStatements() and
 * rebuild it from scratch on upgrade.
 */
public abstract class AppDatabaseHelper extends SQLiteOpenHelper {
	public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getDatabase() {
		return this.getWritableDatabase();
	}
	
	/**
	 * Returns a list of create statements to be executed in onCreate()
	 * @return List<String>
	 */
	public abstract List<String> getCreateStatements();
	
	/**
	 * Returns a list of table names to be dropped in onUpgrade()
	 * Return list must be in the order that they need to be dropped
	 * @return List<String>
	 */
	public abstract List<String> getTableNames();
	
	/**
	 * Default implementation, override if necessary
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		for (String stmt : getCreateStatements()) {
			database.execSQL(stmt);
		}
	}
	
	/**
	 * Default implementation, this will WIPE OUT the database and create fresh.
	 * Override as necessary.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int currentVersion, int newVersion) {
		// Tables are dropped in list order and then recreated, so every row is lost whatever the
		// old and new versions are.
		for (String d : getTableNames()) {
			database.execSQL("DROP TABLE IF EXISTS " + d);
		}
		
		for (String stmt : getCreateStatements()) {
			database.execSQL(stmt);
		}
	}
}
