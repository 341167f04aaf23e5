/*
 * Shows one feed entry's photo in a zoomable view and fills a text panel with the entry's title,
 * date and description, all taken from the intent's string extras. onCreate starts the photo load
 * through a Volley ImageLoader backed by ImageCache. onResponse or onErrorResponse then hides the
 * progress bar. A delivered bitmap is kept in mBitmap and triggers a menu rebuild, which enables
 * the wallpaper item. Boolean extras decide which menu items are visible, TEXT_SHOWN carries the
 * panel state across recreation, and onDestroy cancels the pending request and stops the queue
 * this activity created.
 */
package com.mivorio.dev86290.app246320;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;

/**
 * One feed entry's photo, zoomable, with the options the opening screen's extras turn on: set as
 * wallpaper (PHOTO_WALLPAPER), save the photo (PHOTO_DOWNLOAD) and the entry's text in a sliding
 * panel (PHOTO_TEXT).
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageLoader.ImageListener
{
	/**
	 * Bundle key under which onSaveInstanceState stores mbTextShown and onCreate reads it back.
	 */
	private static final String TEXT_SHOWN = "TextShown";

	private ImageViewTouch mPhotoView = null;
	private ProgressBar mProgress = null;
	private SlidingPanel mTextPanel = null;
	/**
	 * Whether the text panel was last toggled open; only the toggle item flips it, and it is
	 * restored from TEXT_SHOWN.
	 */
	private boolean mbTextShown = false;
	/**
	 * Null until the photo arrives, which keeps the wallpaper item disabled until then.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Queue owned by this activity; onDestroy stops it.
	 */
	private RequestQueue mQueue = null;
	/**
	 * Handle of the photo request, kept so that onDestroy can cancel it.
	 */
	private ImageLoader.ImageContainer mRequest = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_content);

		mPhotoView = (ImageViewTouch) findViewById(R.id.photo_view);
		mProgress = (ProgressBar) findViewById(R.id.photo_progress);
		mTextPanel = (SlidingPanel) findViewById(R.id.photo_text_panel);
		// Only a recreated activity has saved state, so a fresh one starts with the flag false.
		if (savedInstanceState != null)
			mbTextShown = savedInstanceState.getBoolean(TEXT_SHOWN, false);

		String title = getExtra(RSSActivityBase.ENTRY_TITLE);
		setTitle(title);
		TextView text = (TextView) findViewById(R.id.photo_text);
		// The description is rendered from HTML and follows a blank line. A missing extra
		// contributes an empty string, because getExtra never returns null.
		text.setText(TextUtils.concat(title, "\n", getExtra(RSSActivityBase.ENTRY_DATE), "\n\n",
				Html.fromHtml(getExtra(RSSActivityBase.ENTRY_DESCRIPTION))));

		// ImageLoader checks ImageCache before it queues a request, so a photo that is already
		// cached can be answered at once.
		mQueue = Volley.newRequestQueue(this);
		ImageLoader loader = new ImageLoader(mQueue, ImageCache.getInstance());
		// The loader calls onResponse straight away, with or without a bitmap, and later calls
		// onResponse or onErrorResponse once the fetch ends.
		mRequest = loader.get(getExtra(RSSActivityBase.ENTRY_PHOTO), this);
	}

	/**
	 * Missing string extras become empty strings, so setTitle, TextUtils.concat, Html.fromHtml and
	 * Uri.parse never receive null from here.
	 */
	private String getExtra(String name)
	{
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(TEXT_SHOWN, mbTextShown);
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling first keeps a late response from reaching the views of this finished
		// activity.
		if (mRequest != null)
			mRequest.cancelRequest();
		if (mQueue != null)
			mQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
	{
		// An immediate answer without a bitmap only says the request has started.
		if (response.getBitmap() != null)
		{
			mBitmap = response.getBitmap();
			mProgress.setVisibility(View.GONE);
			mPhotoView.setImageBitmap(new BitmapHolder(mBitmap), true);
			// Rebuilds the menu, so onCreateOptionsMenu sees the non-null mBitmap and enables the
			// wallpaper item.
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		mProgress.setVisibility(View.GONE);
		Toast.makeText(this, R.string.photo_load_failed, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.photo_content_menu, menu);
		// Each item is shown only when the opening intent set its boolean extra to true; an absent
		// extra hides it.
		menu.findItem(R.id.photo_wallpaper).setVisible(getIntent().getBooleanExtra("PHOTO_WALLPAPER", false));
		menu.findItem(R.id.photo_download).setVisible(getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false));
		menu.findItem(R.id.photo_text_toggle).setVisible(getIntent().getBooleanExtra("PHOTO_TEXT", false));
		// The wallpaper needs the photo itself.
		menu.findItem(R.id.photo_wallpaper).setEnabled(mBitmap != null);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.photo_wallpaper)
		{
			setWallpaper();
			return true;
		}
		if (id == R.id.photo_download)
		{
			savePhoto();
			return true;
		}
		if (id == R.id.photo_text_toggle)
		{
			// The stored flag changes first, so the panel and the value saved in
			// onSaveInstanceState stay in step.
			mbTextShown = !mbTextShown;
			mTextPanel.setOpen(mbTextShown, true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setWallpaper()
	{
		try
		{
			// Reachable only once mBitmap is set, because the wallpaper item stays disabled before
			// then.
			WallpaperManager.getInstance(this).setBitmap(mBitmap);
			Toast.makeText(this, R.string.photo_wallpaper_set, Toast.LENGTH_SHORT).show();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this, R.string.photo_wallpaper_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Has the download manager fetch the photo into the public Pictures folder, under the name
	 * the photo has on the server.
	 */
	private void savePhoto()
	{
		Uri photo = Uri.parse(getExtra(RSSActivityBase.ENTRY_PHOTO));
		// getLastPathSegment returns null for an address with no path, hence the fallback file
		// name below.
		String name = photo.getLastPathSegment();
		DownloadManager.Request request = new DownloadManager.Request(photo);
		request.setTitle(getExtra(RSSActivityBase.ENTRY_TITLE));
		// The notification stays after completion so that the user can open the saved file.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, name == null ? "photo.jpg" : name);
		((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		Toast.makeText(this, R.string.photo_download_started, Toast.LENGTH_SHORT).show();
	}
}
