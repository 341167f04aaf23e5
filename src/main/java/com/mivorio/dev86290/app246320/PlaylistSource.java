/*
 * Defines a playlist parser. parse takes raw bytes plus content, URI, name, type and base URL, and
 * returns a ParsedPlaylist.
 */
package com.mivorio.dev86290.app246320;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistSource
{
	public boolean isReady();
	
	public void reset();
	
	public ParsedPlaylist parse(ByteArrayInputStream byteArray, 
			String content,
			String uri,
			String name,
			SourceType type,
			String baseUrl);
	
	public List getTracks();
}
