/*
 * Stores named playlists and the file paths in each one, in a local SQLite database with two
 * tables: a table of playlist names and a table of (name, item) pairs. The constructor opens one
 * writable database that every method shares, so callers must call close when they finish, as
 * FileBrowser does after each insert. Items are looked up by playlist name. Previous and next
 * neighbours are found by walking that playlist's rows in the order the query returns them and
 * matching the current item without regard to case.
 */
package com.belmelia.mplayer.neon.noad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DataHelper_playlist {
	private static final String DATABASE_NAME = "playlist.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME_PLAYLIST = "playlist";
	private static final String TABLE_NAME_ITEMS = "playlist_items";
	/**
	 * Values are bound to the ? placeholders with bindString, so names and paths that contain
	 * quotes are passed as data, not as SQL text.
	 */
	private static final String INSERT_PLAYLIST = "insert into " + TABLE_NAME_PLAYLIST + "(name) values (?)";
	private static final String INSERT_ITEMS = "insert into " + TABLE_NAME_ITEMS + "(name,item) values (?,?)";


	private Context context;

	private SQLiteDatabase db;
	OpenHelper openHelper;
	
	public DataHelper_playlist(Context context) {
		this.context = context;
		this.openHelper = new OpenHelper(this.context);
		// Opening the database the first time runs OpenHelper.onCreate, so the tables exist before
		// any method here runs.
		this.db = openHelper.getWritableDatabase();
	}
	
	public void close() {
		db.close();
		openHelper.close();
	}

	/**
	 * Returns the new row id from executeInsert, or 0 when an exception is caught. Playlist names
	 * are UNIQUE, so a name that already exists is not stored a second time.
	 */
	public long insert_playlist(String name) {
		long ret = 0;

		try {
			SQLiteStatement insertStmt = this.db.compileStatement(INSERT_PLAYLIST);
			insertStmt.bindString(1, name);

			ret = insertStmt.executeInsert();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * UNIQUE(name,item) lets a path be stored at most once per playlist, so adding the same file
	 * again leaves one row.
	 */
	public long insert_file(String name, String item) {
		long ret = 0;

		try {
			SQLiteStatement insertStmt = this.db.compileStatement(INSERT_ITEMS);
			insertStmt.bindString(1, name);
			insertStmt.bindString(2, item);

			ret = insertStmt.executeInsert();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public List<String> getPlaylist() {
		List<String> list = new ArrayList<String>();

		// A null selection returns every playlist. No ORDER BY is given, so the order is whatever
		// SQLite returns.
		Cursor cur = db.query(TABLE_NAME_PLAYLIST, new String[] {"name"},null,null,null,null,null);

		// moveToFirst is false on an empty result, which skips the loop and returns an empty list.
		if (cur.moveToFirst()) {
			do {
				list.add(cur.getString(0));
			} while (cur.moveToNext());		
		}

		if (cur!=null && !cur.isClosed()) {
			cur.close();                 
		}

		return list;

	}
	
	public List<String> getFiles(String whichList) {
		List<String> list = new ArrayList<String>();

		// A playlist name that is unknown or has no items gives an empty list.
		Cursor cur = db.query(TABLE_NAME_ITEMS, new String[] {"item"},"name=?",new String[] {whichList},null,null,null,null);

		if (cur.moveToFirst()) {
			do {
				list.add(cur.getString(0));
			} while (cur.moveToNext());		
		}

		if (cur!=null && !cur.isClosed()) {
			cur.close();                 
		}

		return list;

	}
	
	
	/**
	 * Scans the playlist for the first row equal to item, ignoring case, then steps back one row.
	 * With rows a, b, c and item "B" it returns "a". With item "a", moveToPrevious fails and it
	 * returns "". It also returns "" when no row matches.
	 */
	public String getPrev(String whichList, String item, int repeat) {
		String ret = "";
		Cursor cur = db.query(TABLE_NAME_ITEMS, new String[] {"item"},"name=?",new String[] {whichList},null,null,null,null);

		if (cur.moveToFirst()) {
			do {
				if (cur.getString(0).equalsIgnoreCase(item)) {
					if (cur.moveToPrevious()) {
						ret = cur.getString(0);
					}
					// Stops at the first match, so when two entries differ only in case, the
					// earlier one decides the result.
					break;
				}	
			} while (cur.moveToNext());		
		}

		if (cur!=null && !cur.isClosed()) {
			cur.close();                 
		}

		return ret;    
	}
	
	/**
	 * Returns "" when the item is absent, or is last and the repeat mode is not 2.
	 */
	public String getNext(String whichList, String item, int repeat) {
		String ret = "";
		Cursor cur = db.query(TABLE_NAME_ITEMS, new String[] {"item"},"name=?",new String[] {whichList},null,null,null,null);

		if (cur.moveToFirst()) {
			do {
				if (cur.getString(0).equalsIgnoreCase(item)) {
					// With rows a, b, c and item "c", moveToNext fails. A repeat of 2 then gives
					// "a", and any other value gives "".
					if (cur.moveToNext()) {
						ret = cur.getString(0);
					}
					else {
						// repeat mode 2 (All) wraps around to the first item
						if (repeat == 2) {
						cur.moveToFirst();
						ret = cur.getString(0);
					}
					}
					break;
				}	
			} while (cur.moveToNext());		
		}

		if (cur!=null && !cur.isClosed()) {
			cur.close();                 
		}

		return ret;    
	}
	
	public String getShuffle(String whichList) {
		String ret = "";
		Cursor cur = db.query(TABLE_NAME_ITEMS, new String[] {"item"},"name=?",new String[] {whichList},null,null,null,null);
			// An empty list gives "". nextInt(count) yields 0..count-1, so with 5 items
			// positions 0 to 4 are picked, and a list of 1 gives its file.
			if (cur.getCount() > 0) {
						cur.moveToPosition(new Random().nextInt(cur.getCount()));
						ret = cur.getString(0);
			}

		if (cur!=null && !cur.isClosed()) {
			cur.close();                 
		}

		return ret;    
	}

	/**
	 * Counts the matching rows, which is 0 for an unknown playlist.
	 */
	public int getCount(String whichList) {
		Cursor cur = db.query(TABLE_NAME_ITEMS, new String[] {"item"},"name=?",new String[] {whichList},null,null,null,null);
		int ret = cur.getCount();
		if (cur!=null && !cur.isClosed()) {
			cur.close();                 
		}

		return ret;    
	}
	
	public void deleteItem(String whichList, String item) {
		// SQLite's default "=" compares case-sensitively, so the path must match exactly, unlike
		// the equalsIgnoreCase lookups in getPrev and getNext.
		db.delete(TABLE_NAME_ITEMS, "name=? and item=?", new String[] {whichList, item});
	}
	
	public void deleteAll() {

	}
	
	/**
	 * onCreate runs only when the database file does not exist yet. onUpgrade runs when
	 * DATABASE_VERSION is higher than the stored version.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME_PLAYLIST+ "("
					+ "name TEXT UNIQUE"  
					+ ")");

			db.execSQL("CREATE TABLE " + TABLE_NAME_ITEMS+ "("
					+ "name TEXT,"  
					+ "item TEXT,"
					+ "UNIQUE(name,item)"
					+ ")");

			// Seeds a playlist called Default, so a fresh install already has one playlist to add
			// files to.
			db.execSQL("INSERT INTO " + TABLE_NAME_PLAYLIST + " values(\"Default\")");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops both tables before recreating them. Raising DATABASE_VERSION
			// therefore erases all stored playlists and items.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PLAYLIST);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ITEMS);
			onCreate(db);
		}
	}
}
