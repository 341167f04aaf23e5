/*
 * Keeps the styleable attribute arrays in one place for the custom views to read.
 */
package com.mivorio.dev86290.app246320;

/**
 * Attribute sets of the app's custom views, as aapt generates them in R.styleable.
 */
final class StyleableResources
{
	/**
	 * SlidingPanel's attributes; index 0 is panelDuration, the slide's length in milliseconds.
	 */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;

	private StyleableResources()
	{
	}
}
