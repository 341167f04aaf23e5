/*
 * Shows one episode from a playlist and lets the user play, pause, stop, rewind, stream, download,
 * cancel a download of, or delete that episode. It does this by binding to an audio playback
 * service and an audio cache service. onStart loads the playlist, shows the chosen track, binds
 * both services and registers three broadcast receivers, each built with this activity. onStop
 * saves the cache, unbinds, unregisters and clears those references. showTrack is the central
 * refresh: it fills the text views from the playlist item at trackIndex, then sets the status,
 * progress, menu items and play/pause buttons from whatever service state is available. Playback,
 * pause, stop, download and delete requests go out as package-restricted intents through
 * startService, so most actions still work while a service is unbound.
 */
package com.mivorio.dev86290.app246320;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

/**
 * Every UI helper here treats a null audioService or cacheService as an unbound service and falls
 * back: to the raw status, to the saved position, or to hiding the item.
 */
public class Podcast3998_Episode extends SherlockActivity {
    
    /**
     * This is the position of this activity's class name in R.array.activity_classes, looked up
     * once in onCreate. It stays -1 when no entry matches, and then the action bar shows the app
     * name instead of an activity title.
     */
    int activityIndex = -1;
    /**
     * This is null until the service binding provides it, and set back to null in onStop. Each use
     * in this class checks it first, either directly or through isPlayingPlaylist or
     * isCurrentTrackActive.
     */
    AudioService audioService;
    boolean audioBound;
    /**
     * This is set just before bindService so that onStart does not bind a second time while the
     * connection has not yet reported. onStop also checks it so that an in-flight bind is released
     * too.
     */
    private boolean audioBindPending;
    /**
     * Each receiver field is non-null only while it is registered; onStop unregisters it and
     * clears it so the next onStart registers a fresh one.
     */
    private EpisodeAudioServiceReceiver audioReceiver;
    private EpisodeFileDownloaderReceiver downloaderReceiver;
    private EpisodeAudioCacheServiceReceiver cacheReceiver;
    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheBindPending;    
    /**
     * This comes from the PLAYLIST parcelable extra of the launching or new intent. Every track
     * lookup goes through it by trackIndex.
     */
    Playlist playlist;
    /**
     * This is the index of the episode on screen, or -1 when no track has been shown yet. It is
     * saved under "Track" and shown again by onStart.
     */
    int trackIndex = -1;
    private View buttonsView;
    private ImageView artwork;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    boolean showTimeOnNextBlink;
    /**
     * While this is false, onCreateOptionsMenu removes the share item instead of building a share
     * intent.
     */
    private boolean shareEnabled = false;
    /**
     * This starts as STREAM and is replaced in onStart by the stored preference. It decides what a
     * plain play tap or the context PLAY item does for a remote track that is not cached.
     */
    PlayMode playMode = PlayMode.STREAM;
    ProgressBar downloadProgress;
    final Handler handler = new Handler();
    
    /**
     * updatePlayPauseButtons swaps these two listeners onto the buttons area to match the playback
     * state; the individual buttons keep the ones set in onCreate.
     */
    private PlayClickListener playListener = new PlayClickListener();
    private ToggleClickListener pauseListener = new ToggleClickListener();

    /**
     * The same connection instances must reach unbindService in onStop as were passed to
     * bindService, which is why they are fields rather than created per call.
     */
    private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);    

    /**
     * This looks the seek bar up lazily and caches it in the field. Callers then use seekBar
     * directly, which is safe only after a non-null return; onStop clears the field so the lookup
     * repeats after a restart.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }
    
    /**
     * The cache service's own entry for the file wins, and rawStatus is only a fallback for an
     * unbound service or a NONE entry. Example: if the cache says DOWNLOADED and rawStatus is
     * PLAYING, the result is DOWNLOADED; if the cache says NONE, the result is PLAYING.
     */
    final CacheStatus resolveStatus(String filename, CacheStatus rawStatus) {
        CacheStatus status = CacheStatus.NONE;

        if (cacheService != null) {
            status = cacheService.getEntry(filename);
        }

        if (status == CacheStatus.NONE) {
            status = rawStatus;
        }

        return status;
    }

    /**
     * The running flag on the timer lets startProgressTimer and stopProgressTimer keep at most one
     * pending post of the blink task.
     */
    private ProgressTimer progressTimer = new ProgressTimer(new EpisodeBlinkTask(this));

    /**
     * updateProgressBar posts this on the seek bar one second later whenever the audio service is
     * playing the shown track.
     */
    Runnable progressUpdater = new EpisodeProgressUpdater(this);

    /**
     * This is true only for a non-empty name equal to the URL of the track at trackIndex.
     * getCurrentFile returns "" when there is no track, and empty input is rejected first, so ""
     * never counts as current.
     */
    final boolean isCurrentFile(String file) {
        boolean itemIsActive = false;

        if (file != null && file.length() > 0) {
            String nowPlayingFile = getCurrentFile();
            if (file.equals(nowPlayingFile)) {
                itemIsActive = true;
            }
        }

        return itemIsActive;
    }
    

    /**
     * This does nothing when the playlist is missing or the index has no item. trackIndex is
     * updated before anything else so that getCurrentFile, updateMenuItems and the later checks
     * all refer to the new track.
     */
    void showTrack(int index) {
        if (playlist != null) {
            AudioItem newTrack = playlist.getItem(index);

            if (newTrack != null) {
                trackIndex = index;
                
                String heading = newTrack.getTitle();
                String desc = newTrack.getDescription();
                String artistText = "";
                String dateText = "";
                // A parseable date is shown relative to now, at minute resolution and abbreviated.
                // An unparseable one is shown as the raw string. A missing date leaves dateText
                // empty, so the date view is hidden further down.
                if (newTrack.getDate() != null && newTrack.getDate().length() > 0) {
                    Date itemDate = DateParser.parse(newTrack.getDate());
                    Date now = new Date();
                    if (itemDate != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        dateText = newTrack.getDate();
                    }
                }
                
                TextView title = (TextView) findViewById(R.id.title_text);
                if (title != null) {
                    title.setText(heading);
                }

                TextView track = (TextView) findViewById(R.id.track_text);
                // The label is one-based: trackIndex 0 in a five-item playlist passes 1 and 5 to
                // the x_of_y format.
                if (trackIndex != -1 && playlist != null) {
                    String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (track != null) {
                        track.setText(trackString);
                        track.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (track != null) {
                        track.setVisibility(View.GONE);
                    }
                }

                TextView date = (TextView) findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (date != null) {
                        date.setText(dateText);
                        date.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (date != null) {
                        date.setVisibility(View.GONE);
                    }
                }
                
                TextView description = (TextView) findViewById(R.id.description_text);
                // A null description falls back to the no_description string; an empty but
                // non-null description is shown as is.
                if (description != null) {
                    if (desc != null) {
                        description.setText(desc);
                    } else {
                        description.setText(getString(R.string.no_description));
                    }
                }
                
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artist = (TextView) findViewById(R.id.artist_text);
                if (artistText.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);

                    if (artist != null) {
                        artist.setText(artistText);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artist != null) artist.setVisibility(View.GONE);
                }

                // The cached status and saved position are applied first. When the audio service
                // is bound, the state branches below may overwrite the status with the live
                // playback state.
                refreshStatusFromCache(newTrack.getUrl());
                updateProgressFromCache(newTrack.getUrl());

                // The item's duration is in seconds while the seek bar works in milliseconds, so
                // 90 seconds gives a max of 90000. An unknown duration of 0 leaves the max as
                // updateProgressFromCache set it.
                if (newTrack.getDuration() > 0) {
                    setTotalTime(TimeFormat.formatSeconds(newTrack.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(newTrack.getDuration() * 1000);
                    }                    
                }
                
                // Both menu updates read trackIndex and the services, so they must run after
                // trackIndex has changed.
                updateMenuItems();
                updateDownloadMenuItems();
                
                // Playback state is only applied once the audio service is bound. The branches
                // match the STATE_CHANGED handling in EpisodeAudioServiceReceiver.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());

                    PlaybackState state = audioService.getPlaybackState();
                    // While playing, the progress display comes from the service and the blink
                    // timer is stopped.
                    if (state == PlaybackState.Playing) {
                        updateProgressBar();
                        stopProgressTimer();
                        showStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));                        
                    } else if (state == PlaybackState.Paused) {
                        // While paused, the blink timer runs so the paused position is marked on
                        // screen.
                        startProgressTimer();
                        showStatus(CacheStatus.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        stopProgressTimer();
                        showStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        // While preparing, "buffering" is shown only for a remote track that the
                        // cache does not report as ready. Local or cached tracks keep the status
                        // set earlier in this method.
                        stopProgressTimer();

                        if (playlist != null) {
                            AudioItem currentTrack = playlist.getItem(trackIndex);
                            if (currentTrack != null && currentTrack.isRemote()) {
                                if (cacheService == null || ! cacheService.isReady(currentTrack.getUrl())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                
                Analytics.trackEvent("Podcast (" + UiHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", heading);
            }
        }
    } 

    /**
     * The service is started as well as bound so that playback outlives this activity's binding,
     * which onStop drops. audioBindPending is set before bindService so that onStart does not bind
     * again. When already bound, the progress display is refreshed at once.
     */
    void startAudioIntent(Intent intent) {
        intent.setPackage(getPackageName());
        startService(intent);
        
		if (!audioBound) { // Binding to service
            audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
            updateProgressBar();
		}
    }


    /**
     * Ids already in the menu are skipped, so onCreateContextMenu can offer the same action from
     * more than one branch without adding it twice.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleId);
        }
    }

    /**
     * STOPPED and READY clear the status line, while every other status shows its label. The view
     * is looked up lazily because onStop clears the field.
     */
    void showStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }
    
    
    /**
     * Nothing happens unless the playlist has the shown track. A bound service is first given this
     * playlist and reset, so that TRACK_INDEX in the PLAY intent refers to this list. Local files
     * and assets play at once. Remote non-live tracks need the cache service: a cached file plays
     * from the cache, an uncached one streams in STREAM mode, and otherwise it is queued for
     * download with autoplay.
     */
    void startPlayback(PlayMode mode) {
        if (playlist != null && playlist.hasTrack(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setActive(true);
            }

            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                if (track.isLocalFile() || track.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev86290.app246320.audio.action.PLAY");
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 2);

                    // The seek bar position in milliseconds becomes the start point of playback.
                    // It is also stored under the track URL so that later views of this track
                    // restore it.
                    int position = getSeekPosition();
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.SEEK_TO", position);
                    if (cacheService != null) {
                        cacheService.putInt(track.getUrl(), position);
                    }

                    // Optimistic
                    showStatus(CacheStatus.PLAYING);
                    this.startAudioIntent(intent);
                } else if (!track.getSource().isLiveStream() && track.isRemote()) {
                    if (cacheService != null) {
                        // Check to see if file is already in cache.

                        if (cacheService.isReady(track.getUrl())) {
                            // Play from cache

                            Intent intent = new Intent("com.mivorio.dev86290.app246320.audio.action.PLAY");
                            intent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 2);

                            int position = getSeekPosition();
                            intent.putExtra("com.mivorio.dev86290.app246320.extra.SEEK_TO", position);

                            cacheService.putInt(track.getUrl(), position);

                            // When the service is already streaming this same file, the label
                            // stays STREAMING even though the cache now reports the file as ready.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
                                showStatus(CacheStatus.STREAMING);                                
                            } else {
                                 // Optimistic
                                showStatus(CacheStatus.PLAYING);
                            }

                            startAudioIntent(intent);
                        } else {
                            if (mode == PlayMode.STREAM) {
                                // Stream file

                                Intent intent = new Intent("com.mivorio.dev86290.app246320.audio.action.PLAY");
                                intent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 2);

                                int position = getSeekPosition();
                                intent.putExtra("com.mivorio.dev86290.app246320.extra.SEEK_TO", position);
                                cacheService.putInt(track.getUrl(), position);

                                // When the service is already playing this file from local
                                // storage, the label stays PLAYING rather than switching to
                                // STREAMING.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingLocal()) {
                                    showStatus(CacheStatus.PLAYING);
                                } else {
                                    showStatus(CacheStatus.STREAMING);
                                }

                                startAudioIntent(intent);
                            } else {
                                // Download file and play when download completes

                                if (isDownloadable(track.getUrl())) {

                                    String fromUri = track.getUrl();
                                    if (fromUri != null && fromUri.length() > 0) {
                                        if (FileUtils.isStorageMounted()) {
                                            // The position is saved before the download starts, so
                                            // playback after the download can begin where the seek
                                            // bar was.
                                            cacheService.putInt(track.getUrl(), getSeekPosition());
                                            // The third argument is true here as in
                                            // CONTEXT_DOWNLOAD_AND_PLAY, whose intent fallback
                                            // sends AUTOPLAY true. A false return only shows a
                                            // toast and changes no state.
                                            boolean started = cacheService.download(fromUri, false, true); 
                                            if (!started) {
                                                Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. The whole buttons area gets the
     * listener for the current state, so tapping it while playing pauses and tapping it otherwise
     * plays.
     */
    void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener((playing ? pauseListener : playListener));
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This is false while the cache is unbound. Otherwise any status except QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING counts as downloadable, so NONE, PAUSED and STREAMING all give true.
     */
    private boolean isDownloadable(String filename) {
        boolean isDownloadable = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getEntry(filename);

            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                isDownloadable = true;
            }
        }
        return isDownloadable;
    }    

    /**
     * The comparison is by isSameList against the service's current playlist, so another list
     * being played does not count.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
    }

    /**
     * This is true for both a waiting (QUEUED) and an active (DOWNLOADING) download; it decides
     * whether the context menu offers cancel.
     */
    private boolean isQueued(String filename) {
        boolean downloading = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getEntry(filename);

            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                downloading = true;
            }
        }
        return downloading;
    }

    /**
     * This needs both the same playlist and the service's current index equal to trackIndex, so
     * the same list playing a different episode returns false.
     */
    private boolean isCurrentTrackActive() {
        return (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()) &&
                audioService.getCurrentIndex() == trackIndex);
    }

    
    /**
     * This only acts when the shown track is the one the service is on. PAUSED is written to the
     * cache before the PAUSE intent is sent, so status lookups through resolveStatus see the pause
     * right away.
     */
    final void pausePlayback() {
        boolean playlistActive = (audioService != null && playlist != null);

        if (playlistActive && playlist.isSameList(audioService.getPlaylist())
                && audioService.getCurrentIndex() == trackIndex) {
            if (cacheService != null) {
                String currentFile = getCurrentFile();
                cacheService.putEntry(currentFile, CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev86290.app246320.audio.action.PAUSE");
            intent.setPackage(getPackageName());
            startService(intent);
        }
    }
    
    
    final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }
    
    /**
     * This returns 0 when there is no seek bar, which makes playback start from the beginning.
     */
    private int getSeekPosition() {
        int position = 0;
        if (getSeekBar() != null) {
            position = seekBar.getProgress();
        }
        return position;
    }
    
    /**
     * The status line is left as it is while the cache is unbound.
     */
    final void refreshStatusFromCache(String filename) {
        if (cacheService != null) {
            showStatus(cacheService.getEntry(filename));
        }
    }
    
    /**
     * This returns "" rather than null when there is no playlist or no item at trackIndex, so
     * callers can compare or pass it without a null check.
     */
    final String getCurrentFile() {
        String file = "";
        if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                file = track.getUrl();
            }
        }
        return file;
    }

    
    /**
     * A saved position of 0, or an unbound cache, leaves the bar untouched. For example, a saved
     * 45000 with the default max of 100 first raises the max to 45000, so setProgress keeps the
     * full value.
     */
    final void updateProgressFromCache(String filename) {
        int position = 0;
        if (cacheService != null && (position = cacheService.getInt(filename)) > 0) {
            if (getSeekBar() != null) {
                // Before the duration is known the bar's range would cut the position short.
                seekBar.setMax(Math.max(seekBar.getMax(), position));
                seekBar.setProgress(position);
                setCurrentTime(TimeFormat.formatMillis(position));
            }
        }
    }
    
    /**
     * The goto-current item is shown when the service plays this list and the list's own current
     * index differs from the shown track. The menu is invalidated only when visibility actually
     * changes, to avoid needless rebuilds.
     */
    final void updateMenuItems() {
        if (gotoCurrentItem != null) {
            boolean itemVisible = gotoCurrentItem.isVisible();
            boolean nowVisible = (audioService != null && trackIndex != - 1 &&
                    isPlayingPlaylist() && ! (playlist != null && playlist.getCurrentIndex() == trackIndex));

            if (itemVisible != nowVisible) {
                gotoCurrentItem.setVisible(nowVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }
    
    /**
     * Download is shown for a remote, not-yet-cached, downloadable track; cancel for one whose
     * status is DOWNLOADING; delete for a remote cached track. With the cache unbound or no
     * playlist, all three are hidden. Changes are collected so the menu is invalidated at most
     * once.
     */
    final void updateDownloadMenuItems() {
        boolean needsInvalidation = false;

        if (cacheService != null && playlist != null) {
            final String currentFile = getCurrentFile();

            boolean remoteNotCached = false;
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null && track.isRemote() && ! cacheService.isReady(currentFile)) {
                remoteNotCached = true;
            }

            if (downloadItem != null) {
                boolean itemVisible = downloadItem.isVisible();
                boolean nowVisible = (remoteNotCached && isDownloadable(currentFile));
                if (itemVisible != nowVisible) {
                    downloadItem.setVisible(nowVisible);
                    needsInvalidation = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean itemVisible = cancelDownloadItem.isVisible();

                boolean isDownloading = false;
                if (remoteNotCached && cacheService != null) {
                    isDownloading = (cacheService.getEntry(currentFile) == CacheStatus.DOWNLOADING);
                }

                boolean nowVisible = (isDownloading);
                if (itemVisible != nowVisible) {
                    cancelDownloadItem.setVisible(nowVisible);
                    needsInvalidation = true;
                }
            }
            if (deleteItem != null) {
                boolean itemVisible = deleteItem.isVisible();
                boolean nowVisible = (track != null && track.isRemote() && cacheService.isReady(currentFile));
                if (itemVisible != nowVisible) {
                    deleteItem.setVisible(nowVisible);
                    needsInvalidation = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                needsInvalidation = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                needsInvalidation = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                needsInvalidation = true;
            }
        }
        
        if (needsInvalidation) {
            invalidateOptionsMenu();
        }            
    }

    
    final void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }
    
    /**
     * This moves the bar to 0 and the time text to "0:00" without touching the saved position in
     * the cache.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * The seek bar is looked up again on every call. When the service is prepared on the shown
     * track, the bar takes the service duration and position: for example, 180000 and 65000 put
     * the bar about a third along, and formatMillis(65000) is shown. Otherwise the position saved
     * in the cache is shown. Nothing happens while the service is unbound.
     */
    final void updateProgressBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            final boolean playlistPlaying = (playlist != null && playlist.isSameList(audioService.getPlaylist()));

            boolean currentTrackIsPlaying = false;
            if (playlistPlaying && audioService.getCurrentIndex() == trackIndex) {
                currentTrackIsPlaying = true;
            }

            if (audioService.isPrepared() && currentTrackIsPlaying) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();

                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.formatMillis(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormat.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }
                
                // The updater is rescheduled only while audio is playing, so a paused or stopped
                // track posts nothing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem currentItem = null;
                if (playlist != null) {
                    currentItem = playlist.getItem(trackIndex);
                }
                if (cacheService != null && currentItem != null) {
                    int position = cacheService.getInt(currentItem.getUrl());
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.formatMillis(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // The seek listener is attached on every refresh, so each new EpisodeSeekListener
            // replaces the previous one.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));

            // The pause button is shown only if the service is playing this exact track, not just
            // any track.
            updatePlayPauseButtons(audioService.isPlaying() && currentTrackIsPlaying);
        }
    }
    
    /**
     * Because of the running flag there is never more than one pending post, so calling this twice
     * does not double the blink rate.
     */
    final void startProgressTimer() {
        if (progressTimer != null) {
            ProgressTimer timer = progressTimer;
            // Schedule the timer task only once
            if (!timer.running) {
                timer.handler.postDelayed(timer.runnable, timer.delay);
                timer.running = true;
            }
        }
    }

    /**
     * This removes any pending blink, clears the running flag and makes the current time visible
     * again. It does nothing until currentTimeText has been looked up.
     */
    final void stopProgressTimer() {
        if (progressTimer != null && currentTimeText != null) {
            ProgressTimer timer = progressTimer;
            timer.handler.removeCallbacks(timer.runnable);
            timer.running = false;
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A play tap uses the preferred playMode, which onStart reads from PodcastPreferences.
     */
    final class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startPlayback(playMode);            
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast3998");
        }
        
    }

    /**
     * Despite its name, this listener only pauses and never resumes; resuming goes through
     * PlayClickListener once updatePlayPauseButtons swaps the listeners.
     */
    final class ToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isCurrentTrackActive()) {
            	pausePlayback();
            }
        }
        
    }
    
    @Override
    public void onBackPressed() {
        // The lifecycle helper is told before finish so it sees this activity while it is still
        // open.
        AppLifecycle.onBackPressed(this);
        finish();
    }

    /**
     * These are ids for context menu items added in code. They are matched in
     * onContextItemSelected; any other id goes to the superclass.
     */
    private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_DOWNLOAD = 12;
    private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_STREAM = 14;
    private static final int CONTEXT_PLAY = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_REWIND = 18;
    private static final int CONTEXT_DELETE = 19;

    /**
     * Download and delete work without a cache binding by sending intents to the cache service.
     * Cancel needs the binding and is ignored without it.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case CONTEXT_STREAM:
                startPlayback(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3998");
                break;
            case CONTEXT_PLAY:
                startPlayback(playMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3998");
                break;
            case CONTEXT_DOWNLOAD_AND_PLAY:
                if (cacheService != null) {
                    // The third argument true matches AUTOPLAY true in the intent fallback below.
                    cacheService.download(getCurrentFile(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.DOWNLOAD");
                    intent.setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3998");
                break;
            case CONTEXT_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.download(getCurrentFile(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.DOWNLOAD");
                    intent.setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case CONTEXT_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            case CONTEXT_PAUSE:
            	if (isCurrentTrackActive()) {
            		pausePlayback();
            	}
                break;
            case CONTEXT_STOP:
                // Stop is sent only while the service holds this playlist, so it never stops a
                // different list.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev86290.app246320.audio.action.STOP");
                    intent.setPackage(getPackageName());
                    startService(intent);
                } 
                break;
            // Rewind seeks the service to 0 and clears the saved position of the playlist's
            // current item, which may differ from the shown track. The bar is reset only when the
            // shown track is the active one.
            case CONTEXT_REWIND:
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null) {
                            cacheService.putInt(track.getUrl(), 0);
                        }
                    }
                    
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case CONTEXT_DELETE:
                if (cacheService != null) {
                    cacheService.deleteCachedFile(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.DELETE");
                    intent.setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }

                break;
            default:
                handled = super.onContextItemSelected(item);
        }        

        return handled;
    }
    
    /**
     * onStop saves the cache under this name, and EpisodeAudioCacheServiceReceiver reacts to LOADED
     * only for this name.
     */
    static final String CACHE_FILENAME = "Podcast3998_cache.dat";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any findViewById below.
        setContentView(R.layout.podcast_episode_podcast3998);

        Analytics.onActivityCreate(this);

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // With package com.mivorio.dev86290.app246320, an entry "Podcast3998" matches the fixed
        // class name.
        if (activityIndex == -1) {
            // Each entry is prefixed with the package name and compared to the fixed class name;
            // the first match wins.
            String[] activityClasses = getResources().getStringArray(R.array.activity_classes);
            String prefix = getPackageName() + ".";

            int index = -1;

            for (int i = 0, len = activityClasses.length; i < len; ++i) {
                if ("com.mivorio.dev86290.app246320.Podcast3998".equals(prefix + activityClasses[i])) {
                    index = i;
                    break;
                }
            }
            activityIndex = index;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setDisplayHomeAsUp(actionBar, true);

            if (activityIndex >= 0) {
                UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, activityIndex));
            } else {
                UiHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }
    	
        // The restored trackIndex is shown again in onStart once the playlist has been read from
        // the intent.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
	    	if (playlist != null && trackIndex != -1) {
	            showTrack(trackIndex);
	    	} 
    	}
    	
    	if (playlist != null && trackIndex == -1) {
	        Intent argsIntent = getIntent();
	        if (argsIntent != null) {
	            int trackArg = argsIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = argsIntent.getParcelableExtra("PLAYLIST"); // Instance variable
                showTrack(trackArg);
	        }
    	}

        AppLifecycle.onCreate(this);

        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }	
    
    /**
     * Items are added only while the cache is bound and a playlist exists; otherwise the menu has
     * just its header. A remote uncached track gets download, cancel, stream, pause and stop
     * choices. Any other track gets play, pause and stop. Rewind and delete are added from the
     * current progress and cache state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(cm, v, menuInfo);
        
        if (cm != null) {
            cm.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null && playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);
                
                if (track != null && track.isRemote() && ! cacheService.isReady(getCurrentFile())) {
                    if (isDownloadable(getCurrentFile())) {
                        addMenuItem(cm, CONTEXT_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(cm, CONTEXT_DOWNLOAD, R.string.podcast_context_menu_download);
                    }
                    
                    if (isQueued(getCurrentFile())) {
                        addMenuItem(cm, CONTEXT_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
                    }
                    final String currentFile = getCurrentFile();
                    
                    // Streaming is offered unless the file is already streaming, downloading,
                    // downloaded, playing or paused. A QUEUED file can therefore still be
                    // streamed.
                    boolean isStreamable = false;
                    if (cacheService != null) {
                        CacheStatus status = cacheService.getEntry(currentFile);
                        if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING &&
                                status != CacheStatus.PAUSED) {
                            isStreamable = true;
                        }
                    }
                    if (isStreamable) {
                        addMenuItem(cm, CONTEXT_STREAM, R.string.podcast_context_menu_stream);
                    }                    
                    
                    // isCurrentTrackActive checks audioService for null, so the isPlaying call
                    // after it never runs without a bound service.
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(cm, CONTEXT_PAUSE, R.string.podcast_context_menu_pause);
                    }
                    
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(cm, CONTEXT_STOP, R.string.podcast_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (! isCurrentTrackActive() || ! audioService.isPlaying()) {
                            addMenuItem(cm, CONTEXT_PLAY, R.string.podcast_context_menu_play);
                        }
                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(cm, CONTEXT_PAUSE, R.string.podcast_context_menu_pause);
                        }
                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(cm, CONTEXT_STOP, R.string.podcast_context_menu_stop);
                        }
                    } else if (! isCurrentTrackActive() || ! audioService.isPlaying()) {
                        addMenuItem(cm, CONTEXT_PLAY, R.string.podcast_context_menu_play);
                    }                   
                }

                // This reads the field without a lookup, so rewind is only offered after something
                // has found the seek bar and moved it past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(cm, CONTEXT_REWIND, R.string.podcast_context_menu_rewind);
                }
                
                if (cacheService.isReady(getCurrentFile())) {
                    addMenuItem(cm, CONTEXT_DELETE, R.string.podcast_context_menu_delete);
                }
            }
        }
    }   
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;        

        switch (id) {
        // Dialog id 0 is created by DialogFactory and filled again on every show in
        // onPrepareDialog.
        case 0: 
            dialog = DialogFactory.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    /**
     * The download, cancel, delete and goto-current items are kept in fields so the update methods
     * can toggle them later without a menu reference.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
          // Locate MenuItem with ShareActionProvider
          MenuItem item = menu.findItem(R.id.share);      

          // Fetch and store ShareActionProvider
          if (item != null) {
              ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
              shareProvider.setShareHistoryFileName("share_history.xml");
              
              // The message is the listening_to text, the title, an optional bracket and the URL.
              // With artist "A" and no album or date it reads "prefix Title (A) url"; with none of
              // the three it is "prefix Title url".
              String message = "";
              String statusPrefix = getString(R.string.listening_to);
              String pageTitle = getTitle().toString();
              
              if (playlist != null) {
                  AudioItem currentTrack = playlist.getItem(trackIndex);
                  
                  if (currentTrack != null) {
                      message = statusPrefix + " " + currentTrack.getTitle();
                      String artist = currentTrack.getArtist();
                      String albumName = currentTrack.getAlbum();
                      String itemDate = currentTrack.getDate();
                      
                      boolean itemHasArtist = (artist != null && artist.length() > 0);
                      boolean itemHasAlbum = (albumName != null && albumName.length() > 0);
                      boolean itemHasDate = (itemDate != null && itemDate.length() > 0);
                      
                      if (itemHasArtist || itemHasAlbum || itemHasDate) {
                          message += " (";

                          if (itemHasArtist) {
                              message += artist;
                              
                              if (itemHasAlbum) {
                                  message += (", " + albumName);
                              }
                              
                              if (itemHasDate) {
                                  // A date that cannot be parsed is left out instead of being
                                  // shown raw.
                                  Date d = DateParser.parse(itemDate);
                                  if (d != null) {
                                     message += (", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                                  }
                              }
                          } else if (itemHasAlbum) {
                              message += albumName;
                              
                              if (itemHasDate) {
                                  Date d = DateParser.parse(itemDate);
                                  if (d != null) {
                                     message += (", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                                  }
                              }
                          } else if (itemHasDate) {
                              Date d = DateParser.parse(itemDate);
                              if (d != null) {
                                 message += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                              }
                          }
                          
                          message += ")"; 
                      }
                      message += " ";
                      message += currentTrack.getUrl();
                  }
              } else {
                  // Without a playlist, the activity title stands in for the track.
                  message = statusPrefix + " " + pageTitle;
              }
              
              // Set intent
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, message);
              shareProvider.setShareIntent(shareIntent);
          }
        } else {
            menu.removeItem(R.id.share);
        }

        // Common items are added after the share decision, so removing share does not affect them.
        UiHelper.addCommonMenuItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }  

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// The artwork drawables are dropped so the view does not keep its bitmaps after the
    	// activity is destroyed.
    	if (artwork != null) {
    	    artwork.setImageDrawable(null);
            artwork.setBackgroundDrawable(null);
    	    artwork = null;
    	}
    }
    
    @Override
  	protected void onNewIntent(Intent intent) {
    	if (intent != null) {
		    // Replacing the stored intent makes later getIntent calls in onStart see this intent's
		    // extras.
		    setIntent(intent);
		    
		    Playlist intentPlaylist = intent.getParcelableExtra("PLAYLIST");
		    // The playlist is replaced only when the new intent carries one, so an intent with
		    // just TRACK_INDEX switches the track within the current list.
		    if (intentPlaylist != null) {
		    	playlist = intentPlaylist;
		    }
		    
		    int trackArg = intent.getIntExtra("TRACK_INDEX", -1);
		    if (trackArg != -1) {
		    	showTrack(trackArg);
		    }
    	}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // This uses the playlist's own current index; -1 means the list has no current
                    // track.
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentFile(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.DOWNLOAD");
                    intent.setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCachedFile(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.DELETE");
                    intent.setPackage(getPackageName());
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev86290.app246320.audio.action.STOP");
                    intent.setPackage(getPackageName());
                    startService(intent);
                } 
                break;
            // This repeats CONTEXT_REWIND: the service seek, the cleared saved position of the
            // current item, and a bar reset only for the active track.
            case R.id.rewind:
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null) {
                            cacheService.putInt(track.getUrl(), 0);
                        }
                    }
                    
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            default:
                // Items handled by UiHelper count as handled; only the rest reach the superclass.
                if (! UiHelper.handleCommonItem(this, item)) {
                    handled = super.onOptionsItemSelected(item);   
                }                
        }
        
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppLifecycle.onPause();
        AppLifecycle.afterPause();
    }  

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0: 
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is shown, recomputing visibility from the current state so
        // anything out of date from updateMenuItems is corrected.
        if (gotoCurrentItem != null) {
            if (playlist == null || audioService == null) {
                gotoCurrentItem.setVisible(false);
            } else {
                boolean nowPlayingPlaylist = (playlist.isSameList(audioService.getPlaylist()));
                int nowPlayingPosition = playlist.getCurrentIndex();
                boolean showGotoCurrent = (nowPlayingPlaylist) && (nowPlayingPosition != -1) &&
                        nowPlayingPosition != trackIndex;
                
                gotoCurrentItem.setVisible(showGotoCurrent);
            }
        }

        if (cacheService != null && playlist != null) {
            final String currentFile = getCurrentFile();
            
            boolean remoteNotCached = false;
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null && track.isRemote() && ! cacheService.isReady(currentFile)) {
                remoteNotCached = true;
            }

            if (downloadItem != null) {
                downloadItem.setVisible(remoteNotCached && isDownloadable(currentFile));
            }
            // Cancel is shown here for a queued download as well as an active one, because
            // isQueued counts both.
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(remoteNotCached && isQueued(currentFile));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(track != null && track.isRemote() && cacheService.isReady(currentFile));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLifecycle.onResume(this);
     }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	return super.onRetainNonConfigurationInstance();
    }    

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

        // The track index is saved after the superclass state; onCreate reads it back under the
        // same key.
        outState.putInt("Track", trackIndex);
    }
    
    @Override
	protected void onStart() {
    	super.onStart();

        AppLifecycle.onStart();

    	// The playlist is kept across stop and start, so the intent is read only when no playlist
    	// has been set yet.
    	if (playlist == null) {
    	    Intent intent = getIntent();
    	    playlist = intent.getParcelableExtra("PLAYLIST");
    	}
    	
        if (playlist != null) {
            boolean trackShown = false;
        	// A saved or already shown trackIndex takes priority over the intent's TRACK_INDEX.
        	if (trackIndex != -1) {
	        	showTrack(trackIndex);
	        	trackShown = true;
	        }
	        if (! trackShown) {
		        Intent argIntent = getIntent();
		        if (argIntent != null) {
			        int intentTrackIndex = argIntent.getIntExtra("TRACK_INDEX", -1);
			        if (intentTrackIndex != -1) {
			        	showTrack(intentTrackIndex);
			        }
		        }
	        }
        }

	    // The play mode is re-read on each start so changes made in PodcastPreferences apply when
	    // the user returns.
	    playMode = PodcastPreferences.getPlayMode(this);
        
		// The pending flag is set before binding so that startAudioIntent does not issue a second
		// bind before the connection reports.
		if (! audioBound && ! audioBindPending) { // bind now
            audioBindPending = true;
            
            Intent bindIntent = new Intent("com.mivorio.dev86290.app246320.audio.action.START");
            bindIntent.setPackage(getPackageName());
            bindIntent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } 

        // The cache service is bound without being started, so this binding alone keeps it alive.
        if (! cacheBound && ! cacheBindPending) {
            cacheBindPending = true;
            Intent cacheIntent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.START");
            cacheIntent.setPackage(getPackageName());
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE); 
        }

        // Each receiver is registered only when its field is null, which pairs with onStop
        // clearing it; this keeps one registration per start.
        if (audioReceiver == null) {
            IntentFilter stateChangedIntent = new IntentFilter("com.mivorio.dev86290.app246320.broadcast.STATE_CHANGED");
            stateChangedIntent.addAction("com.mivorio.dev86290.app246320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateChangedIntent.addAction("com.mivorio.dev86290.app246320.broadcast.POSITION_CHANGED");
            stateChangedIntent.addAction("com.mivorio.dev86290.app246320.broadcast.TRACK_CHANGED");
            stateChangedIntent.addAction("com.mivorio.dev86290.app246320.broadcast.ERROR");
            stateChangedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new EpisodeAudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, stateChangedIntent);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter downloadIntent = new IntentFilter("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADED");
            downloadIntent.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.PROGRESS");
            downloadIntent.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.CANCELLED");
            downloadIntent.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.ERROR");
            downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new EpisodeFileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, downloadIntent);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter cacheIntent = new IntentFilter("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADED");
            cacheIntent.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.STATUS_CHANGE");
            cacheIntent.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheIntent.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DELETED");
            cacheIntent.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.LOADED");
            cacheIntent.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADING");
            cacheIntent.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.CANCELLED");
            cacheIntent.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR");
            cacheIntent.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheIntent);
            }
        }

        updateProgressBar();
        Analytics.trackPage(this, "Podcast Episode");
	}
	
	@Override
	protected void onStop() {
        // The cache is saved first, while cacheService may still be bound. Without a binding, the
        // SAVE_CACHE intent asks the service to do the same with CACHE_FILENAME.
        super.onStop();

        if (cacheService != null) {
            cacheService.startSave(CACHE_FILENAME);
        } else {
            Intent cacheIntent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.SAVE_CACHE");
            cacheIntent.setPackage(getPackageName());
            cacheIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", CACHE_FILENAME);
            startService(cacheIntent);
        }
        
        // Unbinding when a bind is only pending releases a connection requested but not yet
        // delivered. Clearing audioService makes later UI calls take their unbound paths.
        if (audioBound || audioBindPending) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
            audioService = null;
        }

        if (cacheBound || cacheBindPending) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The cached views are cleared so the lazy lookups find them again after the next start.
        if (statusText != null) statusText = null; 
        if (seekBar != null ) seekBar = null; 
        
        AppLifecycle.onStop();

	    Analytics.onActivityStop(this);
	}


}
