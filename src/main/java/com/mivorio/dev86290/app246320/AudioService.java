/*
 * Audio player run as both a bound and a started Service. Commands arrive as onStartCommand
 * actions or as direct calls from bound screens. play and playTrack choose a track; playItem halts
 * the old one, picks the data source and prepares asynchronously, and onPrepared starts the track
 * unless it was paused meanwhile. Every state change goes through setPlaybackState, which mirrors
 * it into the playlist, broadcasts it and records it in the cache. onCompletion and onPlayEnded
 * advance the playlist. Position ticks and stream metadata polls run as Handler callbacks on the
 * main thread, and onStop cancels them.
 */
package com.mivorio.dev86290.app246320;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist it is handed, driven by the action strings below, through a
 * MediaPlayerController. A track plays from the audio cache's downloaded file when cache use is on
 * and the cache holds it, from the app's assets when it is an asset, and is otherwise streamed
 * from its address. State, position, track and now-playing changes are broadcast, and the cache
 * keeps each track's status and position. For a live stream the now-playing text follows the
 * stream's metadata: first its tags, then the server's track info, and failing that the stream's
 * own metadata again, on the delays below.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {
    static final long TRACK_INFO_DELAY_CONNECTED = 15000L;
    static final long TRACK_INFO_DELAY_DISCONNECTED = 60000L;
    static final long METADATA_DELAY_CONNECTED = 5000L;
    static final long METADATA_DELAY_DISCONNECTED = 30000L;
    static final long METADATA_RETRY_DELAY_CONNECTED = 20000L;
    static final long METADATA_RETRY_DELAY_DISCONNECTED = 90000L;
    static final int MAX_METADATA_RETRIES_CONNECTED = 10;
    static final int MAX_METADATA_RETRIES_DISCONNECTED = 3;
    /**
     * One second between position broadcasts while playing.
     */
    private static final long TICK_DELAY = 1000L;
    /**
     * Left and right volume on the player's 0 to 1 scale while another app holds focus but allows
     * ducking; onFocusGained restores 1.0.
     */
    private static final float DUCK_VOLUME = 0.1f;

    /**
     * Wrapper around the MediaPlayer that tracks its PlayerState; isAllowed tells which commands
     * that state permits.
     */
    MediaPlayerController player;
    /**
     * Service-level state, kept apart from the player's state: it can be Preparing or Paused while
     * the player is still preparing.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    AudioFocusHelper audioFocusHelper;
    AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
    Playlist playlist;
    /**
     * The track being played, rebuilt with the now-playing song in its artist field for a live
     * stream. stream is the same track while it is a live stream, else null.
     */
    AudioItem currentItem;
    AudioItem stream;
    /**
     * Set back to 0 when a new track starts and by onStreamMetadataFound.
     */
    int metadataRetryCount;
    /**
     * Set and cleared by AudioCacheConnection, so it is null before the bind completes and after a
     * disconnect; every use checks it.
     */
    AudioCacheService cacheService;
    /**
     * True only if bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean cacheBound;
    private final ServiceConnection cacheConnection = new AudioCacheConnection(this);
    /**
     * Off until setUseCache turns it on; while it is off, a downloaded file is never played and
     * the track is streamed instead.
     */
    private boolean useCache;
    /**
     * False only while playback is paused for a loss of audio focus, so that regaining focus
     * resumes it; a pause the user asked for stays paused.
     */
    private boolean userInitiated = true;
    /**
     * Set by play and handleUrl and cleared by stop; it records the request, not whether sound is
     * playing.
     */
    private boolean active;
    /**
     * Sent with every state broadcast; it keeps the value from the last bind or play intent that
     * carried PLAYER_TYPE.
     */
    private int playerType;
    /**
     * Start position in ms for the track being prepared; onPrepared applies it and then clears it.
     */
    private int seekPosition;
    private String nowPlayingText = "";

    /**
     * Created while the service is constructed on the main thread, so ticks and metadata callbacks
     * run there.
     */
    private final Handler handler = new Handler();
    private final Runnable tickRunnable = new AudioTickRunnable(this);
    /**
     * Held so that onStop and the cancel methods can remove pending runnables and cancel running
     * tasks.
     */
    private Runnable trackInfoRunnable;
    private Runnable streamMetadataRunnable;
    private TrackInfoTask trackInfoTask;
    private TrackInfoTask streamMetadataTask;
    private TrackInfoTask metadataTask;
    private final StreamInfoListener trackChangeListener = new TrackChangeListener(this);
    private final FailoverListener failoverListener = new AudioFailoverListener(this);
    private final MediaMetadataListener metadataListener = new MetadataListener(this);

    public String getPlayAction() {
        return "com.mivorio.dev86290.app246320.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev86290.app246320.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev86290.app246320.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.mivorio.dev86290.app246320.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev86290.app246320.audio.action.PREVIOUS";
    }

    public String getRewindAction() {
        return "com.mivorio.dev86290.app246320.audio.action.REWIND";
    }

    /**
     * Skipping is moving to the next track.
     */
    public String getSkipAction() {
        return getNextAction();
    }

    /**
     * The audio attributes usage the player plays with.
     */
    int getAudioUsage() {
        return AudioAttributes.USAGE_MEDIA;
    }

    /**
     * The audio attributes content type: podcasts are speech.
     */
    int getAudioContentType() {
        return AudioAttributes.CONTENT_TYPE_SPEECH;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerController();
        // The service itself takes the player's prepared, completion and error events.
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        audioFocusHelper = new AudioFocusHelper(this, this);
        // No track is held yet, so this gives the no-track text.
        nowPlayingText = buildNowPlayingText();
        // The explicit package keeps the bind inside this app; BIND_AUTO_CREATE starts the cache
        // service if it is not running.
        Intent cacheIntent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.START");
        cacheIntent.setPackage(getPackageName());
        cacheBound = bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // halt saves the position while the cache is still bound, so it must run before unbinding
        // and before the player is released.
        halt();
        // The underlying MediaPlayer is released directly, and the wrapper's state is then set to
        // RELEASED by hand to match.
        player.player.release();
        player.setState(PlayerState.RELEASED);
        onRelease();
        audioFocusHelper.abandonFocus();
        audioFocusState = AudioFocusState.NoFocusNoDuck;
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        cacheService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind intent without PLAYER_TYPE keeps the previous value.
        playerType = intent.getIntExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", playerType);
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START only starts the service; unknown actions are ignored.
        String action = intent.getAction();
        // Actions are compared through the getters, so a subclass that overrides them changes
        // which strings are accepted; NEXT reaches skip through getSkipAction.
        if (getPlayAction().equals(action)) {
            play(intent);
        }
        else if (getPauseAction().equals(action)) {
            pause();
        }
        else if (getStopAction().equals(action)) {
            stop();
        }
        else if (getSkipAction().equals(action)) {
            skip();
        }
        else if (getPreviousAction().equals(action)) {
            previous();
        }
        else if (getRewindAction().equals(action)) {
            rewind();
        }
        // The system does not restart the service after killing it, since no command is left to
        // redo.
        return START_NOT_STICKY;
    }

    /**
     * TRACK_INDEX names the playlist's track to play, the playlist's current one when missing, and
     * SEEK_TO the position in ms to start at. The track already playing plays on and a paused one
     * resumes. With no playlist the current clip resumes, or starts again once it has ended.
     */
    void play(Intent intent) {
        playerType = intent.getIntExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", playerType);
        active = true;
        if (playlist != null) {
            // An index the playlist reports it has no track for is replaced by 0.
            int index = intent.getIntExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", playlist.getCurrentIndex());
            if (!playlist.hasTrack(index)) {
                index = 0;
            }
            // Compares with the track the service holds, not with the playlist's pointer; a
            // Preparing or Playing track at the same index is left alone and its SEEK_TO ignored.
            if (index == getCurrentIndex() && playbackState != PlaybackState.Stopped) {
                if (playbackState == PlaybackState.Paused) {
                    resume();
                }
            }
            else {
                playTrack(index, intent.getIntExtra("com.mivorio.dev86290.app246320.extra.SEEK_TO", 0));
            }
        }
        else if (playbackState == PlaybackState.Paused) {
            resume();
        }
        else if (playbackState == PlaybackState.Stopped && currentItem != null) {
            // A stopped clip outside a playlist restarts from 0, not from its saved position.
            playItem(currentItem, 0);
        }
    }

    final void playTrack(int index, int position) {
        // An index without an item does nothing: no broadcast and no change.
        AudioItem item = playlist.getItem(index);
        if (item != null) {
            // The playlist pointer moves before TRACK_CHANGED is sent, so receivers that read the
            // playlist see the new track.
            playlist.setCurrentTrack(index);
            Intent intent = new Intent("com.mivorio.dev86290.app246320.broadcast.TRACK_CHANGED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", index);
            sendBroadcast(intent);
            playItem(item, position);
        }
    }

    final void playItem(AudioItem item, int position) {
        // halt runs while currentItem still names the old track, so the old position is saved
        // under the old URL.
        halt();
        currentItem = item;
        // stream is set only for live streams, and only then does onPlayStarted read metadata.
        stream = item.getSource() != null && item.getSource().isLiveStream() ? item : null;
        metadataRetryCount = 0;
        seekPosition = position;
        updateNowPlaying(buildNowPlayingText());
        try {
            String url = item.getUrl();
            if (useCache && cacheService != null && cacheService.isReady(url)) {
                player.setDataSource("file://" + cacheService.getPath(url));
            }
            else if (item.isAsset()) {
                // Asset names are relative to the playlist's asset folder; without a playlist or a
                // folder, the name is opened from the assets root.
                String assets = playlist != null ? playlist.getAssetFolder() : "";
                if (assets != null && !"".equals(assets)) {
                    url = assets + "/" + url;
                }
                AssetFileDescriptor fd = getAssets().openFd(url);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            }
            else {
                player.setDataSource(url);
            }
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(getAudioUsage())
                    .setContentType(getAudioContentType())
                    .build());
            // Preparing is set first, as onPrepared starts only a track that is still preparing.
            setPlaybackState(PlaybackState.Preparing);
            player.prepareAsync();
        }
        catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be opened, such as a missing asset, ends in the same ERROR
            // broadcast as a player error.
            fail();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Plays the address in the intent's data on its own, outside the playlist.
     */
    final void handleUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null && url.length() > 0) {
            AudioItemBuilder builder = new AudioItemBuilder();
            // The address doubles as the title, so the now-playing text and error messages show
            // it.
            builder.url = url;
            builder.title = url;
            active = true;
            playItem(builder.build(), 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A seek asked for during preparation is applied before starting, and cleared so a later
        // prepare does not reuse it.
        if (seekPosition > 0) {
            player.seekTo(seekPosition);
        }
        seekPosition = 0;
        // A pause while preparing leaves the prepared track paused.
        if (playbackState == PlaybackState.Preparing) {
            startPlayer();
            setPlaybackState(PlaybackState.Playing);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Stops ticks and metadata polling before the state changes.
        onStop();
        // A finished track starts from the beginning next time.
        if (currentItem != null) {
            onProgressChanged(currentItem.getUrl(), 0);
        }
        setPlaybackState(PlaybackState.Stopped);
        // Stopped is set first, so the halt inside the next playItem does not save the ended
        // track's final position over the 0 just stored.
        onPlayEnded();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail();
        // Returning true tells MediaPlayer the error is handled, so onCompletion does not follow
        // it.
        return true;
    }

    private void fail() {
        onStop();
        player.reset();
        setPlaybackState(PlaybackState.Stopped);
        Intent intent = new Intent("com.mivorio.dev86290.app246320.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The message names the track that failed; an untitled track gives the prefix with nothing
        // after it.
        intent.putExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE", "Unable to play " + getCurrentTitle());
        sendBroadcast(intent);
    }

    final void startPlayer() {
        // Focus is requested first, but playback starts even if the request is refused.
        requestAudioFocus();
        player.start();
        onPlayStarted();
    }

    private void resume() {
        // Still preparing: onPrepared starts it.
        if (player.state == PlayerState.PREPARING) {
            setPlaybackState(PlaybackState.Preparing);
        }
        else {
            startPlayer();
            setPlaybackState(PlaybackState.Playing);
        }
    }

    final void pause() {
        // Only a playing track the player can pause is paused, and its position is stored so a
        // later play resumes there.
        if (playbackState == PlaybackState.Playing && player.isAllowed(PlayerCommand.PAUSE)) {
            player.pause();
            handler.removeCallbacks(tickRunnable);
            if (currentItem != null) {
                onProgressChanged(currentItem.getUrl(), player.getCurrentPosition());
            }
            setPlaybackState(PlaybackState.Paused);
        }
        else if (playbackState == PlaybackState.Preparing) {
            // Preparing becomes Paused without touching the player; any other state is left as it
            // is.
            setPlaybackState(PlaybackState.Paused);
        }
    }

    final void stop() {
        halt();
        audioFocusHelper.abandonFocus();
        audioFocusState = AudioFocusState.NoFocusNoDuck;
        active = false;
        // stopSelf ends the started state; the service is destroyed only once no client is bound.
        stopSelf();
    }

    /**
     * Ends the current playback, keeping its position, and leaves the player idle.
     */
    private void halt() {
        onStop();
        // The position is read only from a prepared player, the states where it is valid.
        if (currentItem != null && playbackState != PlaybackState.Stopped && isPrepared()) {
            onProgressChanged(currentItem.getUrl(), player.getCurrentPosition());
        }
        player.reset();
        // A pending start position is dropped along with the track.
        seekPosition = 0;
        if (playbackState != PlaybackState.Stopped) {
            setPlaybackState(PlaybackState.Stopped);
        }
    }

    /**
     * Stops playback and forgets the current track, before a new playlist is played.
     */
    public final void reset() {
        halt();
        onRelease();
    }

    final void skip() {
        next();
    }

    final void next() {
        if (playlist != null) {
            int index = getCurrentIndex();
            // The playlist pointer is first set to the service's track, in case a screen moved it,
            // so next counts from what is actually held.
            if (index != -1) {
                playlist.setCurrentTrack(index);
            }
            index = playlist.next(AdvanceReason.MANUAL);
            // -1 leaves the track and the state unchanged.
            if (index != -1) {
                moveTo(index);
            }
        }
    }

    final void previous() {
        if (playlist != null) {
            int index = getCurrentIndex();
            if (index != -1) {
                playlist.setCurrentTrack(index);
            }
            index = playlist.previous();
            if (index != -1) {
                moveTo(index);
            }
        }
    }

    /**
     * While stopped only the track changes; otherwise the new track plays.
     */
    private void moveTo(int index) {
        if (playbackState == PlaybackState.Stopped) {
            // While stopped, nothing is halted or played: the new track is only shown and
            // broadcast, and it plays on the next PLAY.
            currentItem = playlist.getItem(index);
            Intent intent = new Intent("com.mivorio.dev86290.app246320.broadcast.TRACK_CHANGED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", index);
            sendBroadcast(intent);
            updateNowPlaying(buildNowPlayingText());
        }
        else {
            playTrack(index, 0);
        }
    }

    final void rewind() {
        seekTo(0);
    }

    public final void seekTo(int msec) {
        // Seeks at once when the player allows it, or keeps the target for onPrepared while
        // preparing; in any other state the player is not moved, but the position is still stored
        // and broadcast.
        if (player.isAllowed(PlayerCommand.SEEK_TO)) {
            player.seekTo(msec);
        }
        else if (player.state == PlayerState.PREPARING) {
            seekPosition = msec;
        }
        if (currentItem != null) {
            onProgressChanged(currentItem.getUrl(), msec);
        }
    }

    /**
     * Posts the position once a second while playing.
     */
    final void tick() {
        if (currentItem != null && player.isPlaying()) {
            onProgressChanged(currentItem.getUrl(), player.getCurrentPosition());
            // Reposts itself only while playing, so the loop ends by itself after a pause or
            // completion.
            handler.postDelayed(tickRunnable, TICK_DELAY);
        }
    }

    final void setPlaybackState(PlaybackState state) {
        playbackState = state;
        // Only a playlist that holds the service's track gets the state, so a playlist handed over
        // while another track plays is not marked.
        if (playlist != null && getCurrentIndex() != -1) {
            playlist.setPlaybackState(state);
        }
        notifyItemChanged();
        if (currentItem != null) {
            onStatusChanged(currentItem.getUrl());
        }
    }

    /**
     * Broadcasts the state with the current item, also after the item was rebuilt.
     */
    final void notifyItemChanged() {
        Intent intent = new Intent("com.mivorio.dev86290.app246320.broadcast.STATE_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app246320.extra.STATE", playbackState.name());
        intent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", playerType);
        // The extra is null when no track is held.
        intent.putExtra("com.mivorio.dev86290.app246320.extra.CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
    }

    final void updateNowPlaying(String text) {
        nowPlayingText = text;
        // The broadcast carries no text; receivers read it through getNowPlayingText.
        Intent intent = new Intent("com.mivorio.dev86290.app246320.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * The title, then the artist field (the now-playing song of a live stream) when there is one.
     */
    final String buildNowPlayingText() {
        if (currentItem == null) {
            return getString(R.string.no_track);
        }
        String text = currentItem.getTitle() != null ? currentItem.getTitle() : "";
        String artist = currentItem.getArtist();
        if (artist != null && artist.length() > 0) {
            // A title News with artist Song gives "News - Song"; an empty title gives "Song"; no
            // artist gives the title alone.
            text = text.length() > 0 ? text + " - " + artist : artist;
        }
        return text;
    }

    final String getCurrentTitle() {
        return currentItem != null && currentItem.getTitle() != null ? currentItem.getTitle() : "";
    }

    void requestAudioFocus() {
        if (audioFocusState != AudioFocusState.Focused) {
            // The state becomes Focused only when the helper reports the request granted;
            // otherwise it stays as it was.
            if (audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
                audioFocusState = AudioFocusState.Focused;
            }
        }
    }

    @Override
    public void onFocusGained() {
        audioFocusState = AudioFocusState.Focused;
        // Undoes the lower volume set while ducking.
        if (player.isAllowed(PlayerCommand.SET_VOLUME)) {
            player.setVolume(1.0f, 1.0f);
        }
        // Resumes only a pause caused by focus loss, then resets userInitiated so the next pause
        // counts as the user's.
        if (!userInitiated && playbackState == PlaybackState.Paused) {
            resume();
        }
        userInitiated = true;
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (canDuck) {
            if (player.isAllowed(PlayerCommand.SET_VOLUME)) {
                player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
        }
        else if (playbackState == PlaybackState.Playing) {
            pause();
            // Marks this pause as caused by focus loss, so the next focus gain resumes it.
            userInitiated = false;
        }
    }

    // Live stream metadata

    private void requestMetadata(String url) {
        // Pending track-info and stream-metadata work is cancelled first, so a new start does not
        // leave an older chain running.
        cancelTrackInfo();
        cancelStreamMetadata();
        MetadataLoadTask task = new MetadataLoadTask(metadataListener);
        metadataTask = task;
        task.execute(url);
    }

    final void onMetadataExtracted() {
        metadataTask = null;
        // If the track stopped being a live stream meanwhile, the chain ends here.
        if (stream != null) {
            requestTrackInfo(stream.getUrl());
        }
    }

    final void requestTrackInfo(String url) {
        cancelTrackInfo();
        StreamInfoTask task = new StreamInfoTask(trackChangeListener);
        trackInfoTask = task;
        task.execute(url);
    }

    final void scheduleTrackInfo(String url, long delay) {
        // The runnable is kept so that cancelTrackInfo can remove it before it fires.
        trackInfoRunnable = new TrackInfoRunnable(this, url);
        handler.postDelayed(trackInfoRunnable, delay);
    }

    final void cancelTrackInfo() {
        if (trackInfoRunnable != null) {
            // Both the pending runnable and a running task are dropped, so neither can report
            // after a track change.
            handler.removeCallbacks(trackInfoRunnable);
            trackInfoRunnable = null;
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
    }

    final void requestStreamMetadata(String url) {
        cancelStreamMetadata();
        // Unlike requestMetadata, this reports to failoverListener and leaves any track-info work
        // running.
        MetadataLoadTask task = new MetadataLoadTask(failoverListener);
        streamMetadataTask = task;
        task.execute(url);
    }

    final void scheduleStreamMetadata(String url, long delay) {
        streamMetadataRunnable = new StreamMetadataRunnable(this, url);
        handler.postDelayed(streamMetadataRunnable, delay);
    }

    /**
     * The retry count limits failed reads in a row.
     */
    final void onStreamMetadataFound() {
        metadataRetryCount = 0;
    }

    final void onStreamMetadataFinished() {
        streamMetadataTask = null;
    }

    final void cancelStreamMetadata() {
        if (streamMetadataRunnable != null) {
            handler.removeCallbacks(streamMetadataRunnable);
            streamMetadataRunnable = null;
        }
        if (streamMetadataTask != null) {
            streamMetadataTask.cancel(true);
            streamMetadataTask = null;
        }
    }

    // Hooks a subclass may silence

    /**
     * Keeps the cache status of file in line with the playback state.
     */
    protected void onStatusChanged(String file) {
        if (cacheService != null) {
            if (playbackState == PlaybackState.Playing) {
                // A streamed source is recorded as STREAMING and a local one as PLAYING; Preparing
                // records nothing.
                cacheService.putEntry(file, player.isStreamingSource() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
            }
            else if (playbackState == PlaybackState.Paused) {
                cacheService.putEntry(file, CacheStatus.PAUSED);
            }
            else if (playbackState == PlaybackState.Stopped) {
                cacheService.putEntry(file, CacheStatus.STOPPED);
            }
        }
    }

    /**
     * Stores the position of file in ms in the cache and broadcasts it.
     */
    protected void onProgressChanged(String file, long position) {
        if (cacheService != null) {
            // The long is cut to an int, which holds positions up to about 24 days in ms.
            cacheService.putInt(file, (int) position);
        }
        // Sent even without the cache, so screens always get the position.
        Intent intent = new Intent("com.mivorio.dev86290.app246320.broadcast.POSITION_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", file);
        intent.putExtra("com.mivorio.dev86290.app246320.extra.SEEK_POSITION", (int) position);
        sendBroadcast(intent);
    }

    /**
     * The position ticks and the live stream requests end with the playback.
     */
    protected void onStop() {
        handler.removeCallbacks(tickRunnable);
        cancelTrackInfo();
        cancelStreamMetadata();
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    /**
     * Forgets the current track.
     */
    protected void onRelease() {
        currentItem = null;
        stream = null;
        // With no track held, this now gives the no-track text.
        updateNowPlaying(buildNowPlayingText());
    }

    /**
     * Starts the position ticks and, for a live stream, the reading of its metadata.
     */
    protected void onPlayStarted() {
        // Removing the tick first keeps a resume from running two tick loops at once.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
        if (stream != null) {
            // Metadata is read on every start, including a resume after a pause.
            requestMetadata(stream.getUrl());
        }
    }

    /**
     * Moves on as the playlist's repeat and shuffle modes say.
     */
    protected void onPlayEnded() {
        if (playlist != null) {
            int index = getCurrentIndex();
            if (index != -1) {
                playlist.setCurrentTrack(index);
            }
            // COMPLETED lets the playlist apply its repeat and shuffle modes; -1 leaves the
            // service stopped on the ended track.
            index = playlist.next(AdvanceReason.COMPLETED);
            if (index != -1) {
                playTrack(index, 0);
            }
        }
    }

    // Playlist and state for the screens

    public final Playlist getPlaylist() {
        return playlist;
    }

    public final void setPlaylist(Playlist newPlaylist) {
        // Only stores the reference: nothing is played or stopped, and updatePlaylist brings the
        // states in line.
        playlist = newPlaylist;
    }

    /**
     * Brings the handed playlist in line with the service: its current track becomes the one the
     * service holds, with the service's state; a playlist without it is stopped.
     */
    public final void updatePlaylist() {
        if (playlist != null) {
            int index = getCurrentIndex();
            if (index != -1) {
                playlist.setCurrentTrack(index);
                playlist.setPlaybackState(playbackState);
            }
            else {
                playlist.setPlaybackState(PlaybackState.Stopped);
            }
        }
    }

    public final void setUseCache(boolean use) {
        useCache = use;
    }

    public final void setUserInitiated(boolean user) {
        userInitiated = user;
    }

    public final void setActive(boolean isActive) {
        active = isActive;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public final ShuffleMode getShuffleMode() {
        // SEQUENTIAL when there is no playlist.
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public final AudioItem getCurrentItem() {
        // Never null: empty() is returned when no track is held.
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    /**
     * The current track's index in the playlist, -1 when it holds none.
     */
    public final int getCurrentIndex() {
        // Looked up on every call rather than stored, so it follows a replaced playlist or track.
        return playlist != null && currentItem != null ? playlist.indexOf(currentItem) : -1;
    }

    public final PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * The playback state as a number: 0 stopped, 1 preparing, 2 playing, 3 paused.
     */
    public final int getStatus() {
        // Follows the declaration order of PlaybackState, so reordering that enum changes these
        // numbers.
        return playbackState.ordinal();
    }

    public final String getNowPlayingText() {
        return nowPlayingText;
    }

    public final boolean isPlaying() {
        return player.isPlaying();
    }

    public final boolean isPaused() {
        return player.isPaused();
    }

    public final boolean isPrepared() {
        PlayerState state = player.state;
        return state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED
                || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isStreaming() {
        return player.isStreamingSource();
    }

    public final boolean isPlayingLocal() {
        // A file-descriptor source, as used for assets, counts as local only once it is prepared.
        return player.isLocalFile() || (isPrepared() && player.sourceType == SourceType.FILE_DESCRIPTOR);
    }

    /**
     * In ms; -1 while no track is prepared.
     */
    public final int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /**
     * In ms; -1 while no track is prepared.
     */
    public final int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }
}
