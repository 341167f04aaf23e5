/*
 * Adds a thumbnail to the inherited row binding: after the feed adapter binds the row, its image
 * view is given the cursor's thumbnail address and the shared ImageLoader.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed entries with their thumbnails, loaded into the R.id.thumbnail NetworkImageView through the
 * ImageLoader last given to setImageLoader.
 */
final class PhotoCursorAdapter extends FeedListAdapter
{
	/**
	 * Static, so setImageLoader affects every instance, and each binding uses the loader set most
	 * recently.
	 */
	private static ImageLoader imageLoader = null;

	PhotoCursorAdapter(Context context, Cursor cursor, int layout)
	{
		super(context, cursor, layout);
	}

	static void setImageLoader(ImageLoader loader)
	{
		imageLoader = loader;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		super.bindView(view, context, cursor);
		NetworkImageView thumbnail = (NetworkImageView) view.findViewById(R.id.thumbnail);
		thumbnail.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(FeedDatabase.COLUMN_THUMBNAIL)), imageLoader);
	}
}
