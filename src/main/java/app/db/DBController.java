/*
 * Keeps one pair of open SQLite handles, a main database and a caching database, and offers static
 * helpers to copy, compare and delete database files. getInstance opens both handles lazily.
 * closeDatabases closes them and clears the instance, so the next getInstance call reopens them
 * using whatever user database name AppManager reports then. Queries and updates go only to the
 * main handle; the caching handle is reachable only through its getter.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.AppManager;
import app.util.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBController {
	/**
	 * Created by getInstance and reset to null by closeDatabases; both are synchronized on the
	 * class, so opening and closing cannot interleave.
	 */
	private static DBController instance = null;
	
	private SQLiteDatabase db = null;
	private SQLiteDatabase cachingDb = null;
	
	/**
	 * With an empty user database name, both files are opened read-only from the private Org
	 * directory; otherwise the named user file and the caching file are opened from the app's
	 * files directory without the read-only flag, so they can be written.
	 */
	private DBController() {
		// try to get the user db file first
		if ( AppManager.getInstance().getUserDBName().length() == 0 ) {
			// no user db yet, so open the default databases read-only from the Org dir
			db = SQLiteDatabase.openDatabase(AppManager.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE)+File.separator + "sl_v2", null,	SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			cachingDb = 
				SQLiteDatabase.openDatabase(AppManager.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE)+File.separator + "sl_tbc_v2", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);		
			
		}
		else {				
			db = SQLiteDatabase.openDatabase(AppManager.getInstance().getContext().getFileStreamPath(AppManager.getInstance().getUserDBName()).getAbsolutePath(), null,	SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cachingDb = SQLiteDatabase.openDatabase(AppManager.getInstance().getContext().getFileStreamPath("sl_tbc_v2").getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);		
		}		
	}
		
	public static synchronized void closeDatabases() {
		if (instance != null && instance.db.isOpen()) instance.db.close();
		if (instance != null && instance.cachingDb.isOpen()) instance.cachingDb.close();
		instance = null;
	}
	
	public synchronized static DBController getInstance() {
		if (instance == null)
			instance = new DBController();
			
		return instance;
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}

	public SQLiteDatabase getDb_caching() {
		return cachingDb;
	}
	
	/**
	 * Resolves dbname as a raw resource in the app package and overwrites outFile with its bytes,
	 * returning outFile on success; any failure, including a name with no matching resource,
	 * removes the partial file and yields null.
	 */
	public static File copyRawResourceToFile(String dbname, File outFile) {
		// if exist, delete first
		if (outFile.exists()) outFile.delete();
		
		try {
			outFile.createNewFile();
			
			// copy the bundled db to the new db
			InputStream in = AppManager.getInstance().getContext().getResources().openRawResource(AppManager.getInstance().getContext().getResources().getIdentifier(dbname, "raw", AppManager.getInstance().getContext().getPackageName()));		
			FileOutputStream out = new FileOutputStream(outFile);
			
			// copy the content
			copyStream(in, out);
			
			return outFile;
		} catch (Exception e) {
			// delete if outFile exists
			if (outFile.exists())
				outFile.delete();
		
			if (ServerConfig.DEBUG_LOGGING) Log.e("DBController", "Exception while copying cache DB - "+e.getMessage());
			
			return null;
		}
	}
	
	/**
	 * Does nothing when toPath already exists, so an existing target is never overwritten; a
	 * failed copy removes the partly written target and is only logged.
	 */
	public static void copyFileIfAbsent(String fromPath, String toPath) {
		// check if target file exists first
		File outFile = new File(toPath);
		if (outFile.exists()) return;
		
		try {
			outFile.createNewFile();
			
			// copy the source db to the new db
		    InputStream in = new FileInputStream(fromPath);
			FileOutputStream out = new FileOutputStream(outFile);
			
			// copy the content
			copyStream(in, out);
		} catch (Exception e) {
			// delete if outFile exists
			if (outFile.exists())
				outFile.delete();
		
			if (ServerConfig.DEBUG_LOGGING) Log.e("DBController", "Exception while copying cache DB - "+e.getMessage());
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read reports no more data, then flushes and closes both
	 * streams, so callers must not reuse them.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		int len;
		byte[] buf = new byte[1024];
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}	
		out.flush();
		out.close();
		in.close();
	}
	
	/**
	 * Returns true only when both files exist, each holds a non-empty db_version value in
	 * system_profile, and the two strings are equal; for example versions 3 and 3 give true, while
	 * two empty or missing versions give false.
	 */
	public static boolean isSameDbVersion(File db1, File db2) {
		// open the db
		if (db1.exists() && db2.exists()) {
			SQLiteDatabase db_from = SQLiteDatabase.openDatabase(db1.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			SQLiteDatabase db_to = SQLiteDatabase.openDatabase(db2.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		
			String db1Ver = "";
			String db2Ver = "";
			
			// get db from version
			if (db_from != null && db_from.isOpen()) {
	  			Cursor cursor_from = db_from.rawQuery( "SELECT value FROM system_profile WHERE key=?", new String[]{"db_version"});
	
	  			if (cursor_from != null) {
	  				if (cursor_from.getCount() > 0) {
				  		cursor_from.moveToFirst();
		
				  		int columnIndex = cursor_from.getColumnIndex("value");
				  		db1Ver = cursor_from.getString(columnIndex);	
	  				}
	  				cursor_from.close();
	  			} 
	  			db_from.close();	
			}
			
			// get db to version
			if (db_to != null && db_to.isOpen()) {
	  			Cursor cursor_to = db_to.rawQuery( "SELECT value FROM system_profile WHERE key=?", new String[]{"db_version"});
	
	  			if (cursor_to != null) {
  					if (cursor_to.getCount() > 0) {				  		
  						cursor_to.moveToFirst();	
				  		int columnIndex = cursor_to.getColumnIndex("value");
				  		db2Ver = cursor_to.getString(columnIndex);
  					}
  					cursor_to.close();
	  			} 
	  			db_to.close();	
			}

			// compare db version
	  		if (db1Ver == null || db1Ver.length() == 0 || db2Ver == null || db2Ver.length() == 0) 
	  			return false;
	  		
	  		if (db1Ver.equals(db2Ver)) return true;
		}
		
		return false;
	}
	
	// query api
	public Cursor queryWithArgs(String query, String[] args) {
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(query, args);
	}
	
	public Cursor query(String query) {
		return db.rawQuery(query, null);
	}
	
	
	// execute API
	public boolean executeUpdate(String updateQuery, Object[] params) {
		// Runs the statement on the main handle and turns an SQLException into a false result,
		// logged only when debug logging is on.
		try {
			db.execSQL(updateQuery, params);
			return true;
		} catch (SQLException sex) {
			if (ServerConfig.DEBUG_LOGGING) Log.e("DBController", "Exception while executing SQL update - "+sex.getMessage());
			return false;
		}
	}
	
	// deletes plain files; for a directory only its contents are deleted, not the directory itself
	public static void deleteRecursively(File f) {
		if (!f.exists()) return;
		
		if (f.isDirectory()) {
			// Recursion also empties nested directories but leaves each directory entry in place,
			// since only plain files reach delete.
			for (File c : f.listFiles()) {
				deleteRecursively(c);
			}
		}
		else {
			f.delete();
		}
	}
}
