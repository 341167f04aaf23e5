/*
 * Shows an RSS photo feed in a four-column GridView, filling in RSSActivityBase through its
 * overrides: the feed URL, the entry layout, the detail activity and the photo options added to
 * detail intents. onCreate builds the grid and its listeners before the base class's onCreate
 * runs. An adapter passed to setAdapter is always kept in mAdapter, but it is attached to the grid
 * only once mbLayedOut is true. Grid images load through one Volley request queue and ImageLoader
 * backed by ImageCache, and the queue is stopped in onDestroy. A tap opens an entry, and a long
 * press goes to the base class's long-click handling.
 */
package com.mivorio.dev86290.app246320;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

public class Flickr3145 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * onCreate applies the column count, and addPhotoExtras copies the three flags into detail
	 * intents.
	 */
	private final int      numColumns           = 4;
	private final boolean  showWallpaperOption = true;
	private final boolean  showDownloadOption  = true;
	private final boolean  showTextOption      = true;

	private GridView mGridView = null;
	/**
	 * setAdapter attaches to the grid only while this is true, and onCreate resets it to false.
	 */
	boolean mbLayedOut = false;
	private boolean mbInitialized = true;
	private boolean mbContentShown = false;
	FeedListAdapter mAdapter = null;
	/**
	 * Selects between the text and image entry layouts in getEntryLayout.
	 */
	private boolean mbUseTextLayout = false;
	private int mPreviousPosition = 0;
	private int mSelectedPosition = 0;
	private com.android.volley.RequestQueue mRequestQueue = null;
	private com.android.volley.toolbox.ImageLoader mImageLoader = null;
	int mFirstVisible = 0;
	int mLastVisible = 0;

	@Override
	protected final ViewMode getViewMode()
	{
		return ViewMode.SHOW_RSS_CONTENT;
	}

	@Override
	protected final FeedListAdapter createAdapter(Cursor cursor)
	{
		// One request queue and loader per activity, reused when the adapter is recreated for a
		// new cursor. onDestroy stops the queue's threads.
		if (mImageLoader == null)
		{
			mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
			mImageLoader = new com.android.volley.toolbox.ImageLoader(mRequestQueue, ImageCache.getInstance());
		}
		PhotoCursorAdapter adapter = new PhotoCursorAdapter(this, cursor, getEntryLayout());
		// The loader is set through a static setter on PhotoCursorAdapter, not on this adapter
		// instance.
		PhotoCursorAdapter.setImageLoader(mImageLoader);// set image loader for the grid images
		return adapter;
	}

	@Override
	protected void onDestroy()
	{
		if (mRequestQueue != null)
		{
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected final void addPhotoExtras(Intent intent)
	{
		if (intent != null)
		{
			// These extras decide which photo options the detail activity is asked to show.
			intent.putExtra("PHOTO_WALLPAPER", showWallpaperOption);
			intent.putExtra("PHOTO_DOWNLOAD", showDownloadOption);
			intent.putExtra("PHOTO_TEXT", showTextOption);
		}
	}

	@Override
	protected final void setAdapter(FeedListAdapter adapter)
	{
		mAdapter = adapter;
		// With no grid, or before layout, the adapter is only stored.
		if ((mGridView != null) && mbLayedOut)
		{
			mGridView.setAdapter(adapter);
		}
	}

	@Override
	protected final boolean supportsRefresh()
	{
		return true;
	}

	@Override
	protected final boolean isContentShown()
	{
		return mbContentShown;
	}

	@Override
	protected final String getFeedUrl()
	{
		return getString(R.string.Flickr3145_rss_feed_url);
	}

	@Override
	protected final int getEntryLayout()
	{
		return this.mbUseTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}

	@Override
	protected final ListView getListView()
	{
		// This activity uses a grid, so it returns no list view.
		return null;
	}

	@Override
	protected final String getFeedTitle()
	{
		return "RSS Photo Feed";
	}

	@Override
	protected final void onPreLoad()
	{
	}

	@Override
	protected final void onPostLoad()
	{
	}

	@Override
	protected final Class<?> getDetailActivity()
	{
		return RSSPhotoContentActivity.class;
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The grid and its listeners are set up here so they exist before the base class's
		// onCreate runs.
		setContentView(R.layout.photo_feed_grid);
		
		mbLayedOut = false;
		mGridView = (GridView)findViewById(R.id.gridview);
		if (mGridView != null)
		{
            mGridView.setOnItemClickListener(this);
            mGridView.setOnItemLongClickListener(this);

            mGridView.setNumColumns(numColumns);
            // The layout listener is given this activity.
            mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
		}

		super.onCreate(savedInstanceState);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
    	
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The grid position is passed straight to the base class to open that entry.
		openEntry(position);
	}
	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
	{
		onEntryLongClick(position);
		// Returning true consumes the long press, so it is not also delivered as a click.
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
	    super.onRestoreInstanceState(state);

	    
	}
	@Override
	protected void onResume()
	{
	    super.onResume();

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    super.onSaveInstanceState(savedInstanceState);

	}

}
