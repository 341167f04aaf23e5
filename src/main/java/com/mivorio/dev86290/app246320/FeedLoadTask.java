/*
 * Fetches and parses the feed on the background thread, stores the entries, then reads the stored
 * entries back. onPostExecute hands that Cursor and the feedRead flag to
 * RSSActivityBase.onFeedLoaded on the main thread. On cancel the cursor and the database are
 * closed instead.
 */
package com.mivorio.dev86290.app246320;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Reads the feed in the background and keeps its entries in the database. A feed that cannot be
 * read leaves the entries kept before. Either way the kept entries are handed back as a Cursor.
 */
final class FeedLoadTask extends AsyncTask
{
	final RSSActivityBase activity;
	final FeedDatabase database;
	final String feedUrl;
	/**
	 * Stays false when download or parsing threw, telling the activity that the entries it gets
	 * are from an earlier read.
	 */
	boolean feedRead = false;

	FeedLoadTask(RSSActivityBase activity, FeedDatabase database, String feedUrl)
	{
		this.activity = activity;
		this.database = database;
		this.feedUrl = feedUrl;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		try
		{
			// The whole feed is parsed before replaceEntries runs, so a network or XML failure
			// never touches the stored rows.
			database.replaceEntries(feedUrl, download(feedUrl));
			feedRead = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}

		// This query runs after a failure too, so the activity always gets a cursor, possibly
		// empty.
		Cursor cursor = database.queryEntries(feedUrl);
		// Fills the cursor window here rather than on the main thread.
		cursor.getCount();
		return cursor;
	}

	static List<ContentValues> download(String feedUrl) throws IOException, XmlPullParserException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
		try
		{
			// Both timeouts are 15 s: one to connect and one for any single read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 throws IOException, which doInBackground handles like a
			// network failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUrl);
			InputStream in = connection.getInputStream();
			try
			{
				return FeedParser.parse(in);
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			// The stream and the connection are both closed whether parsing returned or threw.
			connection.disconnect();
		}
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		activity.onFeedLoaded((Cursor) result, feedRead);
	}

	/**
	 * The activity is gone: nothing is shown and the database is closed.
	 */
	@Override
	protected final void onCancelled(Object result)
	{
		// Nobody else will receive this cursor once the task is cancelled, so it is closed here.
		if (result != null)
			((Cursor) result).close();
		database.close();
	}
}
