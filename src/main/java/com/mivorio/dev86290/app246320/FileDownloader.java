/*
 * Downloads one URI per queued intent to a file and reports each stage as broadcasts: DOWNLOADING,
 * PROGRESS, DOWNLOADED, ERROR and CANCELLED. onHandleIntent runs on the IntentService worker
 * thread, reads the request extras and calls downloadFile. downloadFile picks the target file,
 * holds a wifi lock and hands the transfer to HttpDownloader with a DownloadProgress built from
 * this service and the URI. onStartCommand runs on the main thread and handles CANCEL requests by
 * setting state that the worker reads, so the cancelled, fromUri and listener fields are shared
 * across the two threads.
 */
package com.mivorio.dev86290.app246320;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
	/**
	 * Set by a matching CANCEL or by onDestroy, and read by the worker after downloadFile returns
	 * to choose CANCELLED over DOWNLOADED; volatile because the writer and the reader are on
	 * different threads.
	 */
	private volatile boolean cancelled;
	/**
	 * URI of the request in progress, written by the worker and compared in onStartCommand against
	 * the URI of a cancel request.
	 */
	private volatile String fromUri;
	/**
	 * Progress listener of the current download; cancel and onDestroy set its finished flag.
	 */
	volatile DownloadProgress listener;

	public FileDownloader()
	{
		// The name passed to IntentService is used to name its worker thread.
		super("FileDownloader");
	}

	@SuppressWarnings("rawtypes")
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite)
	{
		if (fromUri == null || toPath == null)
			return null;

		File toFile = new File(toPath);

		// When the target is a directory, a file name is guessed from the URI and the file is
		// created inside that directory.
		if (toFile.isDirectory())
		{
			// name the file after the source when only a directory is given
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null)
				throw new IllegalArgumentException("Could not determine filename.");
			toFile = new File(toFile, filename);
		}

		// With overwrite false, an existing file is returned at once, with no network access and
		// no DOWNLOADING broadcast; onHandleIntent then reports it as DOWNLOADED.
		if (!overwrite && toFile.exists())
			return toFile; // file already downloaded

		// keep wifi from shutting off during the download
		WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

		try
		{
			if (wifiLock != null)
			{
				// Without reference counting, the single release in the finally block frees the
				// lock however it was acquired.
				wifiLock.setReferenceCounted(false);
				try
				{
					wifiLock.acquire();
				}
				catch (UnsupportedOperationException e)
				{
					// A failed acquire is only logged, and the download continues without the
					// lock.
					e.printStackTrace();
				}
			}

			// notify we are downloading the file
			String filePath = toFile.getAbsolutePath();
			Intent intent = new Intent("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", fromUri);
			intent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", filePath);
			sendBroadcast(intent);

			// The listener is stored before the transfer starts so that a cancel arriving
			// mid-download can reach it.
			listener = new DownloadProgress(this, fromUri);
			HttpDownloader.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, listener);
		}
		catch (IOException e)
		{
			// An IOException becomes an ERROR broadcast carrying its message, and null is
			// returned, so onHandleIntent sends no DOWNLOADED broadcast.
			e.printStackTrace();
			sendError(fromUri, e.getMessage());
			return null;
		}
		finally
		{
			// Releasing only while the lock is held covers the cases where creation or acquire
			// failed.
			if ((wifiLock != null) && wifiLock.isHeld())
			{
				wifiLock.release();
			}
		}

		// A non-null result does not mean the download finished; the caller checks the cancelled
		// flag first.
		return toFile;
	}

	private void sendCancelled(String fromUri)
	{
		Intent intent = new Intent("com.mivorio.dev86290.app246320.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void sendError(String fromUri, String errorMessage)
	{
		Intent intent = new Intent("com.mivorio.dev86290.app246320.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}

	final void sendProgress(String fromUri, long progress, long fileSize)
	{
		Intent intent = new Intent("com.mivorio.dev86290.app246320.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app246320.extra.PROGRESS_BYTES", progress);
		intent.putExtra("com.mivorio.dev86290.app246320.extra.TOTAL_BYTES", fileSize);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy()
	{
		// Leaves the same state that a CANCEL request sets.
		cancelled = true;
		if (listener != null)
			listener.finished = true;

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A cancel request was handled in onStartCommand; run as a download it would end in ERROR.
		if ("com.mivorio.dev86290.app246320.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		// Kept in a field so that a later CANCEL can be matched against it.
		this.fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app246320.extra.UNACCEPTABLE_MIME_TYPES");
		// When the extra is absent, overwrite defaults to true.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.OVERWRITE", true);

		// The ERROR broadcast for missing parameters may carry a null FROM_URI.
		if (fromUri == null || toPath == null)
		{
			sendError(fromUri, "Invalid Parameters");
			return;
		}

		File toFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// The cancelled flag is checked before the result, so a cancelled request never reports
		// DOWNLOADED, even when a file was returned.
		if (cancelled)
			sendCancelled(fromUri);
		else if (toFile != null)
		{
			// AUTOPLAY is copied from the request into the DOWNLOADED broadcast and defaults to
			// false.
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false);
			String filePath = toFile.getAbsolutePath();
			Intent downloaded = new Intent("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADED");
			downloaded.addCategory(Intent.CATEGORY_DEFAULT);
			downloaded.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", fromUri);
			downloaded.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", filePath);
			downloaded.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", autoplay);
			sendBroadcast(downloaded);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null && action.equals("com.mivorio.dev86290.app246320.FileDownloader.action.CANCEL"))
			{
				String uri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
				// A null URI cancels whatever is running, while a non-empty URI must equal the
				// current one. For example, with X in progress, a cancel for Y is ignored, and an
				// empty string matches nothing.
				if (uri == null || (uri.length() > 0 && uri.equals(fromUri)))
				{
					cancelled = true;
					if (listener != null)
						listener.finished = true;
					// The broadcast carries the current fromUri field, not the URI from the
					// request.
					sendCancelled(fromUri);
					stopSelf();
				}
			}
		}
		// Every intent, including a CANCEL, is still passed on to be queued.
		return super.onStartCommand(intent, flags, startId);
	}
}
