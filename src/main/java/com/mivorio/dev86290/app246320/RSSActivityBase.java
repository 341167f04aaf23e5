/*
 * Drives a feed screen's life cycle around one background FeedLoadTask at a time. onCreate opens
 * the database and starts a read. The task reports back through onFeedLoaded, which swaps in a new
 * cursor and adapter and closes the old cursor. Taps open the current row in the detail activity,
 * and long presses open its link. Subclasses supply the URL, layout, adapter and screen hooks.
 */
package com.mivorio.dev86290.app246320;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the feed screens. Reads the feed at getFeedUrl() in the background, keeps its entries
 * in the app's database and shows the kept entries through the adapter the subclass creates. A
 * feed that cannot be read leaves the kept entries in place and says so.
 */
public abstract class RSSActivityBase extends SherlockActivity
{
	/**
	 * Extras of the entry handed to the detail activity.
	 */
	static final String ENTRY_TITLE = "ENTRY_TITLE";
	static final String ENTRY_LINK = "ENTRY_LINK";
	static final String ENTRY_DESCRIPTION = "ENTRY_DESCRIPTION";
	static final String ENTRY_DATE = "ENTRY_DATE";
	static final String ENTRY_PHOTO = "ENTRY_PHOTO";
	static final String ENTRY_THUMBNAIL = "ENTRY_THUMBNAIL";

	/**
	 * Opened in onCreate and closed in onDestroy, either directly or by a read still running.
	 */
	private FeedDatabase mDatabase = null;
	/**
	 * Non-null exactly while a read is running, which is what lets loadFeed refuse to start a
	 * second one.
	 */
	private FeedLoadTask mLoadTask = null;
	/**
	 * The cursor the list is bound to; openEntry and onEntryLongClick read rows from it.
	 */
	private Cursor mCursor = null;

	protected abstract ViewMode getViewMode();

	protected abstract FeedListAdapter createAdapter(Cursor cursor);

	protected abstract void addPhotoExtras(Intent intent);

	protected abstract void setAdapter(FeedListAdapter adapter);

	protected abstract boolean supportsRefresh();

	protected abstract boolean isContentShown();

	protected abstract String getFeedUrl();

	protected abstract int getEntryLayout();

	protected abstract ListView getListView();

	protected abstract String getFeedTitle();

	protected abstract void onPreLoad();

	protected abstract void onPostLoad();

	protected abstract Class<?> getDetailActivity();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getFeedTitle());

		mDatabase = new FeedDatabase(this);
		// Every creation, including one after a configuration change, starts a fresh read.
		loadFeed();
	}

	@Override
	protected void onDestroy()
	{
		// The cursor is closed before the database or task is dealt with.
		if (mCursor != null)
			mCursor.close();
		// A read still running closes the database itself once it is done.
		if (mLoadTask != null)
			mLoadTask.cancel(false);
		else
			mDatabase.close();
		super.onDestroy();
	}

	/**
	 * Starts reading the feed, unless a read is already running.
	 */
	protected final void loadFeed()
	{
		// A refresh tapped while a read runs is ignored.
		if (mLoadTask == null)
		{
			onPreLoad();
			mLoadTask = new FeedLoadTask(this, mDatabase, getFeedUrl());
			mLoadTask.execute();
		}
	}

	/**
	 * Called by FeedLoadTask on the main thread with the kept entries.
	 */
	final void onFeedLoaded(Cursor cursor, boolean feedRead)
	{
		// Cleared first so that a later loadFeed can start a new read.
		mLoadTask = null;
		Cursor previous = mCursor;
		mCursor = cursor;
		// The new adapter is set before the old cursor is closed, so the list is never bound to a
		// closed cursor.
		setAdapter(createAdapter(cursor));
		if (previous != null)
			previous.close();

		// A failed read still shows the entries already stored, and only adds the toast.
		if (!feedRead)
			Toast.makeText(this, R.string.rss_feed_load_failed, Toast.LENGTH_LONG).show();
		onPostLoad();
	}

	/**
	 * Opens the entry at position in the detail activity.
	 */
	protected final void openEntry(int position)
	{
		// Entries open only in SHOW_RSS_CONTENT mode, and moveToPosition returns false for an
		// out-of-range position, so nothing opens.
		if (getViewMode() == ViewMode.SHOW_RSS_CONTENT && mCursor != null && mCursor.moveToPosition(position))
		{
			Intent intent = new Intent(this, getDetailActivity());
			intent.putExtra(ENTRY_TITLE, getColumn(FeedDatabase.COLUMN_TITLE));
			intent.putExtra(ENTRY_LINK, getColumn(FeedDatabase.COLUMN_LINK));
			intent.putExtra(ENTRY_DESCRIPTION, getColumn(FeedDatabase.COLUMN_DESCRIPTION));
			intent.putExtra(ENTRY_DATE, getColumn(FeedDatabase.COLUMN_DATE));
			intent.putExtra(ENTRY_PHOTO, getColumn(FeedDatabase.COLUMN_PHOTO));
			intent.putExtra(ENTRY_THUMBNAIL, getColumn(FeedDatabase.COLUMN_THUMBNAIL));
			// Subclass extras go in last, so they can replace any of the base extras.
			addPhotoExtras(intent);
			startActivity(intent);
		}
	}

	/**
	 * A long press opens the entry's web page.
	 */
	protected final void onEntryLongClick(int position)
	{
		if (mCursor != null && mCursor.moveToPosition(position))
		{
			String link = getColumn(FeedDatabase.COLUMN_LINK);
			// Entries with no link ignore the long press.
			if (!TextUtils.isEmpty(link))
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
	}

	private String getColumn(String column)
	{
		// Reads from the row the cursor was last moved to, so callers move it first; an unknown
		// column makes getColumnIndexOrThrow throw IllegalArgumentException.
		return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Screens without refresh drop the item before the menu is shown.
		if (!supportsRefresh())
			menu.removeItem(R.id.refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.refresh)
		{
			// Goes through loadFeed's guard, so a refresh during a running read does nothing but
			// still counts as handled.
			loadFeed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
