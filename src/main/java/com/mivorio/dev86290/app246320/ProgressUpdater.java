/*
 * Copies the audio service position to the list screen's seek bar and time label, and reposts
 * itself every second while playing; without a seek bar it calls updateProgressBar instead.
 */
package com.mivorio.dev86290.app246320;

final class ProgressUpdater implements Runnable {
	final Podcast3998 podcast;
	
	ProgressUpdater(Podcast3998 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		if (null != podcast.audioService) {
			if (null != podcast.seekBar) {
				int ms = podcast.audioService.getPosition();
				// A position of -1 shows as 0:00 in the label.
				if (-1 != ms) {
					podcast.seekBar.setProgress(ms);
					podcast.setCurrentTime(TimeFormat.formatTime(ms));
				} else {
					podcast.seekBar.setProgress(ms);
					podcast.setCurrentTime("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
				}
			} else {
				podcast.updateProgressBar();
			}
		}
	}
}
