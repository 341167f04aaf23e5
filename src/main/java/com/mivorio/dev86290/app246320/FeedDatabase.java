/*
 * SQLite helper for one entries table, keyed by feed address. replaceEntries swaps a feed's rows
 * inside one transaction. queryEntries reads them back by ascending _id, which is insertion order
 * and so the order the parser listed them. FeedLoadTask calls both on its background thread and
 * closes the helper when it is cancelled.
 */
package com.mivorio.dev86290.app246320;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's database of feed entries. Each feed's entries are kept under the feed address, in the
 * order the feed lists them, until the feed is read again.
 */
final class FeedDatabase extends SQLiteOpenHelper
{
	static final String DATABASE_NAME = "feeds.db";
	/**
	 * Raising the version runs onUpgrade, which discards every kept entry.
	 */
	static final int DATABASE_VERSION = 1;

	static final String TABLE_ENTRIES = "entries";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_FEED = "feed";
	static final String COLUMN_TITLE = "title";
	static final String COLUMN_LINK = "link";
	static final String COLUMN_DESCRIPTION = "description";
	static final String COLUMN_DATE = "date";
	static final String COLUMN_PHOTO = "photo";
	/**
	 * These names are also the ContentValues keys FeedParser fills and the column FeedListAdapter
	 * reads, so renaming one means changing those too.
	 */
	static final String COLUMN_THUMBNAIL = "thumbnail";

	FeedDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// Only feed is NOT NULL. The parser may store null for any other column when a feed item
		// lacks that element.
		db.execSQL("CREATE TABLE " + TABLE_ENTRIES + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_FEED + " TEXT NOT NULL, "
				+ COLUMN_TITLE + " TEXT, "
				+ COLUMN_LINK + " TEXT, "
				+ COLUMN_DESCRIPTION + " TEXT, "
				+ COLUMN_DATE + " TEXT, "
				+ COLUMN_PHOTO + " TEXT, "
				+ COLUMN_THUMBNAIL + " TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Entries are dropped rather than migrated; each feed's rows come back on its next
		// successful read.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTRIES);
		onCreate(db);
	}

	/**
	 * Replaces the entries kept for feedUrl with the given ones, all or nothing.
	 */
	final void replaceEntries(String feedUrl, List<ContentValues> entries)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			// The delete and the inserts share one transaction, so an exception rolls back to the
			// old rows instead of leaving the feed empty.
			db.delete(TABLE_ENTRIES, COLUMN_FEED + " = ?", new String[] { feedUrl });
			for (ContentValues entry : entries)
			{
				// The values are copied, so the feed column is added to the copy and the caller's
				// list is left as it was.
				ContentValues values = new ContentValues(entry);
				values.put(COLUMN_FEED, feedUrl);
				db.insert(TABLE_ENTRIES, null, values);
			}
			// Without this mark, endTransaction rolls back the delete and all the inserts.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * The entries kept for feedUrl, in feed order.
	 */
	final Cursor queryEntries(String feedUrl)
	{
		SQLiteDatabase db = getReadableDatabase();
		// AUTOINCREMENT never reuses ids, so rows inserted by a later replace always sort after
		// any older ones.
		return db.query(TABLE_ENTRIES, null, COLUMN_FEED + " = ?", new String[] { feedUrl },
				null, null, COLUMN_ID + " ASC");
	}
}
