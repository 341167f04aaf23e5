/*
 * Binds each row of the kept feed entries to a layout, filling R.id.title with the entry's title.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Shows the kept feed entries, one entry layout per row, with the entry's title in R.id.title
 * where the layout has one.
 */
class FeedListAdapter extends ResourceCursorAdapter
{
	FeedListAdapter(Context context, Cursor cursor, int layout)
	{
		// Flags 0 means no automatic requery or content observer, and queryEntries returns _id,
		// which CursorAdapter requires.
		super(context, layout, cursor, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView title = (TextView) view.findViewById(R.id.title);
		// Layouts without a title view get nothing bound, but a cursor without the title column
		// throws.
		if (title != null)
			title.setText(cursor.getString(cursor.getColumnIndexOrThrow(FeedDatabase.COLUMN_TITLE)));
	}
}
