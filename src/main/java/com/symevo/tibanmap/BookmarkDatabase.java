/*
 * Stores bookmarks in one SQLite table of text columns through a single shared helper instance.
 * insert, find and getAll map Bookmark fields to columns 1 to 5 in the order the create statement
 * defines them, with the row id at 0. Rows are matched by exact latitude and longitude strings,
 * and a creation timestamp orders listings newest first. insert and getAll close the database they
 * are given, so callers pass a freshly opened one to each of these.
 */
package com.symevo.tibanmap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.database.AppDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookmarkDatabase extends AppDatabaseHelper {

	private final String tableName = "bookmark";
	private final String latColumn = "lat";
	private final String lngColumn = "lng";
	private final String nameColumn = "name";
	private final String altitudeColumn = "altitude";
	private final String memoColumn = "memo";
	private final String createdColumn = "created";
	/**
	 * The fixed-width pattern makes text order match time order, which getAll relies on when
	 * sorting the created column.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	private  BookmarkDatabase(Context context, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, dbName, cursorFactory, version);
	}

	private static BookmarkDatabase instance;
	/**
	 * Created once with the first context passed in; later calls return the same instance and
	 * ignore their argument.
	 */
	public static BookmarkDatabase getInstance(Context context) {
		
		if (instance == null) {
			instance = new BookmarkDatabase(context, "MySpots", null, 1);
		}
		return instance;
	}

	public void insert(SQLiteDatabase database, Bookmark bookmark) {

		ContentValues values = new ContentValues();
		values.put(latColumn, bookmark.getLat());
		values.put(lngColumn, bookmark.getLng());
		values.put(nameColumn, bookmark.getName());
		values.put(altitudeColumn, bookmark.getAltitude());
		values.put(memoColumn, bookmark.getMemo());
		// The creation time is set here rather than taken from the bookmark.
		values.put(createdColumn, dateFormat.format(new Date()));

		// A failed insert, such as a null field meeting a not null column, is logged and dropped,
		// and the database is still closed.
		try {
			database.insertOrThrow(tableName, null, values);
		} 
		catch (SQLException exception) {
			Log.i("Bookmark db", "Inserting failed", exception );
		}
		database.close();
	}

	public Bookmark find(SQLiteDatabase database, String lat, String lng) {

		String sql = "SELECT * FROM " + tableName + " where " + latColumn +  "=? AND " + lngColumn + "=?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(lat), String.valueOf(lng)});
		// Only the first matching row is read, and null is returned when none match. The database
		// stays open.
		if (cursor.moveToFirst()) {
			Bookmark item = new Bookmark();
			item.setLat(cursor.getString(1));
			item.setLng(cursor.getString(2));
			item.setName(cursor.getString(3));
			item.setAltitude(cursor.getString(4));
			item.setMemo(cursor.getString(5));
			cursor.close();
			return item;
		}
		cursor.close();
		return null;
	}

	@Override
	public List<String> getTableNames() {
		
		List<String> list = new ArrayList<>();
		list.add(tableName);
		return list;
	}

	@Override
	public List<String> getCreateStatements() {
		
		// Every column is text and not null, so coordinates are compared as strings: "1.50" does
		// not match "1.5".
		List<String> list = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append(tableName);
		builder.append(" (_id integer primary key autoincrement,");
		builder.append(latColumn).append(" text not null,");
		builder.append(lngColumn).append(" text not null,");
		builder.append(nameColumn).append(" text not null,");
		builder.append(altitudeColumn).append(" text not null,");
		builder.append(memoColumn).append(" text not null,");
		builder.append(createdColumn).append(" text not null)");
		list.add(builder.toString());
		return list;
	}

	public void deleteAll(SQLiteDatabase database) {
		
		database.execSQL("DELETE FROM " + tableName);
	}

	public void delete(SQLiteDatabase database, Bookmark bookmark) {

		String sql = "DELETE FROM " + tableName + " where " + latColumn +  "=? AND " + lngColumn + "=?";
		// Removes every row with the same coordinate strings, not only one.
		database.execSQL(sql, new Object[]{String.valueOf(bookmark.getLat()), String.valueOf(bookmark.getLng())});
	}
	
	public List<Bookmark> getAll(SQLiteDatabase database) {
		
		String sql = "SELECT * FROM " + tableName + " order by " + createdColumn + " DESC";
		Cursor cursor = database.rawQuery(sql, null);
		// An empty table gives an empty list, since moveToFirst returns false.
		boolean next = cursor.moveToFirst();
		List<Bookmark> bookmarks = new ArrayList<>();
		
		while (next) {
			Bookmark bookmark = new Bookmark();
			bookmark.setLat(cursor.getString(1));
			bookmark.setLng(cursor.getString(2));
			bookmark.setName(cursor.getString(3));
			bookmark.setAltitude(cursor.getString(4));
			bookmark.setMemo(cursor.getString(5));
			bookmarks.add(bookmark);
			next = cursor.moveToNext();
		}
		cursor.close();
		database.close();
		return bookmarks;
	}
}
