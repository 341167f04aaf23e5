/*
 * Choices for what a feed screen does when an entry is tapped.
 */
package com.mivorio.dev86290.app246320;

/**
 * What a feed screen does with a tapped entry. SHOW_RSS_CONTENT opens the entry in the screen's
 * detail activity.
 */
enum ViewMode
{
	SHOW_RSS_CONTENT
}
