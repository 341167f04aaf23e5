/*
 * Holds one parse result: the track list, the playlist info and a completion flag.
 */
package com.mivorio.dev86290.app246320;

import java.util.List;

public final class ParsedPlaylist
{
	public List tracks;
	public PlaylistInfo info;
	public boolean complete;
}
