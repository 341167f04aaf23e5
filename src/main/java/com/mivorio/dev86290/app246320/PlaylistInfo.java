/*
 * Mutable holder; buildFromAsset copies its title and description onto the Playlist.
 */
package com.mivorio.dev86290.app246320;

/**
 * What a playlist file says about itself, besides its tracks.
 */
public final class PlaylistInfo
{
	public String title;
	public String description;
}
