/*
 * Each run flips the current-time view between visible and invisible, so repeated posting makes it
 * blink; showTimeOnNextBlink holds the phase and only changes when the view exists.
 */
package com.mivorio.dev86290.app246320;

import android.view.View;

final class BlinkTask implements Runnable {
	final Podcast3998 podcast;
	
	BlinkTask(Podcast3998 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		if (null != podcast.timeCurrentView) {
			if (podcast.showTimeOnNextBlink) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			podcast.showTimeOnNextBlink = !podcast.showTimeOnNextBlink;
		} 
	}
}
