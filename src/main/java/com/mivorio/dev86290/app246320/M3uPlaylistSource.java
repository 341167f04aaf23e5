/*
 * Parses playlist text line by line into AudioItems held in this source's own track list, which
 * the returned ParsedPlaylist shares. #EXTINF and #DESCRIPTION lines set a pending title, length
 * and description; the next entry line turns them into one track and clears them. Text comes from
 * content when given, otherwise from the byte stream decoded as UTF-8. With neither, the result is
 * marked incomplete.
 */
package com.mivorio.dev86290.app246320;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an extended M3U playlist (UTF-8):
 * <pre>
 * #EXTM3U
 * #PLAYLIST:playlist title
 * #DESCRIPTION:playlist description
 * #EXTINF:seconds,track title
 * #DESCRIPTION:track description
 * entry
 * </pre>
 * A #DESCRIPTION line before the first #EXTINF describes the playlist, later ones the track
 * being read. An entry is an http, https or rtsp address, or a name relative to the playlist:
 * with a base address it is resolved against it (NetworkUtils.resolveUrl), and in an asset
 * playlist without one it names a file in the playlist's asset folder. A remote entry whose
 * #EXTINF length is -1 is a live stream. Blank lines and other # lines are skipped.
 */
public final class M3uPlaylistSource implements PlaylistSource
{
	/**
	 * Returned as parsed.tracks and by getTracks, so reset or the next parse also empties lists
	 * already handed out.
	 */
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private boolean ready;

	@Override
	public boolean isReady()
	{
		return ready;
	}

	@Override
	public void reset()
	{
		tracks.clear();
		ready = false;
	}

	@Override
	public ParsedPlaylist parse(ByteArrayInputStream byteArray, 
			String content,
			String uri,
			String name,
			SourceType type,
			String baseUrl)
	{
		// Clears tracks from any earlier parse and marks the source not ready until this parse
		// finishes.
		reset();
		ParsedPlaylist parsed = new ParsedPlaylist();
		parsed.info = new PlaylistInfo();
		parsed.info.title = name;
		parsed.info.description = "";
		parsed.tracks = tracks;
		
		String text = content;
		if (text == null && byteArray != null)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = byteArray.read()) != -1)
			{
				bytes.write(b);
			}
			try
			{
				text = bytes.toString("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		if (text == null)
		{
			parsed.complete = false;
			return parsed;
		}
		
		boolean hasBase = baseUrl != null && baseUrl.length() > 0;
		boolean inTrack = false;
		int duration = 0;
		String title = "";
		String description = "";
		
		String[] lines = text.split("\r\n|\r|\n");
		for (String raw : lines)
		{
			String line = raw.trim();
			// A byte order mark left at the start of the first line is dropped so that the line is
			// still recognised.
			if (line.length() > 0 && line.charAt(0) == '\uFEFF')
			{
				line = line.substring(1).trim();
			}
			if (line.length() == 0)
			{
				continue;
			}
			if (line.startsWith("#EXTINF:"))
			{
				// Example: '#EXTINF:-1,Radio' gives length -1 and title Radio. A length that is
				// not a number counts as 0.
				String value = line.substring(8);
				int comma = value.indexOf(',');
				String length = (comma >= 0) ? value.substring(0, comma) : value;
				title = (comma >= 0) ? value.substring(comma + 1).trim() : "";
				try
				{
					duration = Integer.parseInt(length.trim());
				}
				catch (NumberFormatException e)
				{
					duration = 0;
				}
				description = "";
				inTrack = true;
			}
			else if (line.startsWith("#PLAYLIST:"))
			{
				parsed.info.title = line.substring(10).trim();
			}
			else if (line.startsWith("#DESCRIPTION:"))
			{
				if (inTrack)
				{
					description = line.substring(13).trim();
				}
				else
				{
					parsed.info.description = line.substring(13).trim();
				}
			}
			else if (line.charAt(0) != '#')
			{
				String url;
				SourceType trackType;
				// With a base address every entry, even a relative one, is resolved against it and
				// treated as remote.
				if (isAbsolute(line) || hasBase)
				{
					url = hasBase ? NetworkUtils.resolveUrl(line, baseUrl) : line;
					trackType = (duration == -1) ? SourceType.LIVE_STREAM : SourceType.URI;
				}
				else if (type == SourceType.ASSET)
				{
					url = line;
					trackType = SourceType.ASSET;
				}
				else
				{
					url = line;
					trackType = SourceType.FILE;
				}
				if (title.length() == 0)
				{
					// Without an #EXTINF title the last path segment is used, so 'music/song.mp3'
					// becomes 'song.mp3'.
					title = url.substring(url.lastIndexOf('/') + 1);
				}
				// A live length of -1 is stored as 0, after it has already selected LIVE_STREAM.
				tracks.add(new AudioItem(title, "", "", trackType, url, "", "", Math.max(duration, 0), description, ""));
				inTrack = false;
				duration = 0;
				title = "";
				description = "";
			}
		}
		
		ready = true;
		parsed.complete = true;
		return parsed;
	}

	@Override
	public List getTracks()
	{
		return tracks;
	}

	private static boolean isAbsolute(String entry)
	{
		String lower = entry.toLowerCase();
		return lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("rtsp:");
	}
}
