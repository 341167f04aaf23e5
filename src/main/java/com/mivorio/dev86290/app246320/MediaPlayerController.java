/*
 * Wraps one MediaPlayer and mirrors its lifecycle in the state field. Each command records itself
 * through updateCommand and asks PlayerCommand whether the current state allows it; it then either
 * calls the player and moves the state, or throws IllegalStateException, while queries return a
 * default value instead. The prepared, completion and error relays update the same state from
 * player callbacks before they forward to the caller's listeners. For http, https and rtsp
 * sources, playStartTime and elapsedPosition form a wall clock, so getCurrentPosition has a value
 * while the stream still reports 0. releasePlayer swaps in a fresh player and rewires it.
 */
package com.mivorio.dev86290.app246320;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerController {
    /**
     * The relays read these caller listeners; while one is null, its relay only updates state.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    MediaPlayer.OnErrorListener errorListener;
    /**
     * Created once and attached to every player this controller uses, including each replacement
     * made by releasePlayer.
     */
    private MediaPlayer.OnPreparedListener preparedRelay = new PreparedRelay(this);
    private MediaPlayer.OnCompletionListener completionRelay = new CompletionRelay(this);
    private MediaPlayer.OnErrorListener errorRelay = new ErrorRelay(this);
    private PlayerOwner owner;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    MediaPlayer player = new MediaPlayer();
    PlayerState state = PlayerState.IDLE;
    PlayerCommand lastCommand = PlayerCommand.NONE;
    private PlaybackListener playbackListener;
    private StateChangeListener stateChangeListener;
    /**
     * Wall-clock milliseconds when a stream last started, or was seeked while started; 0 means the
     * clock is stopped.
     */
    long playStartTime;
    /**
     * Stream position in milliseconds gathered before playStartTime; getCurrentPosition adds the
     * running clock to it.
     */
    private long elapsedPosition;
    /**
     * True for an http, https or rtsp path set through setDataSource, until the player first
     * reports a nonzero position.
     */
    boolean streaming;

    SourceType sourceType = SourceType.NONE;
    String dataSource = "";

    MediaPlayerController() {
        // Only the three relays are attached; the optional listeners are still null when the
        // constructor runs.
        this.player.setOnPreparedListener(this.preparedRelay);
        this.player.setOnCompletionListener(this.completionRelay);
        this.player.setOnErrorListener(this.errorRelay);
    }

    public final void releasePlayer() {
        // A released player cannot be used again, so a new idle one takes its place and all source
        // and clock tracking is cleared; streaming keeps its value until the next setDataSource
        // recomputes it.
        this.player.release();
        this.player = new MediaPlayer();
        setState(PlayerState.IDLE);
        this.lastCommand = PlayerCommand.NONE;
        this.sourceType = SourceType.NONE;
        this.dataSource = "";
        this.playStartTime = 0;
        this.elapsedPosition = 0;
        // The new player starts with no listeners, so the relays are attached again, and each
        // optional listener only if it is set.
        this.player.setOnPreparedListener(this.preparedRelay);
        this.player.setOnCompletionListener(this.completionRelay);
        this.player.setOnErrorListener(this.errorRelay);
        if (this.bufferingUpdateListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        }
        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }
        if (this.seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeChangedListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // The command is recorded before the check, so a call that is then rejected still becomes
        // lastCommand if its command changes state.
        updateCommand(PlayerCommand.SET_VOLUME);
        if (isAllowed(PlayerCommand.SET_VOLUME)) {
            this.player.setVolume(leftVolume, rightVolume);
            return;
        }
        throw new IllegalStateException();
    }

    public final void seekTo(int msec) {
        updateCommand(PlayerCommand.SEEK_TO);
        if (isAllowed(PlayerCommand.SEEK_TO)) {
            this.player.seekTo(msec);
            // The estimate restarts at the seek target: a seek to 30000 while STARTED makes
            // getCurrentPosition return 30000 plus the time since the seek; when not started, the
            // clock stays stopped at 30000.
            if (this.streaming) {
                this.elapsedPosition = msec;
                this.playStartTime = this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
            }
            return;
        }
        throw new IllegalStateException();
    }

    final void updateCommand(PlayerCommand command) {
        if (command.changesState()) {
            this.lastCommand = command;
        }
    }

    final void setState(PlayerState newState) {
        if (newState != this.state) {
            this.state = newState;
        }
    }

    public final void setDataSource(String path) throws IOException {
        updateCommand(PlayerCommand.SET_DATA_SOURCE);
        // This check sits outside the try, so a call in the wrong state throws without moving to
        // ERROR; only failures from the player do that.
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(path);
            this.sourceType = SourceType.PATH_OR_URL;
            this.dataSource = path;
            // INITIALIZED must be set before isStreamingSource runs, because that method returns
            // false unless isReady holds.
            setState(PlayerState.INITIALIZED);
            this.streaming = isStreamingSource();
        } catch (IllegalArgumentException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(PlayerState.ERROR);
            throw e;
        }
    }

    public final void setLooping(boolean looping) {
        updateCommand(PlayerCommand.SET_LOOPING);
        if (isAllowed(PlayerCommand.SET_LOOPING)) {
            this.player.setLooping(looping);
            return;
        }
        throw new IllegalStateException();
    }

    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        updateCommand(PlayerCommand.SET_DATA_SOURCE);
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(fd, offset, length);
            // A descriptor source never counts as a stream, and clearing dataSource keeps the
            // prefix checks from matching an earlier path.
            this.sourceType = SourceType.FILE_DESCRIPTOR;
            this.dataSource = "";
            setState(PlayerState.INITIALIZED);
            this.streaming = false;
        } catch (IllegalArgumentException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(PlayerState.ERROR);
            throw e;
        }
    }

    public final void setAudioAttributes(AudioAttributes attributes) {
        updateCommand(PlayerCommand.SET_AUDIO_ATTRIBUTES);
        if (isAllowed(PlayerCommand.SET_AUDIO_ATTRIBUTES)) {
            this.player.setAudioAttributes(attributes);
            return;
        }
        throw new IllegalStateException();
    }

    public final void prepareAsync() {
        updateCommand(PlayerCommand.PREPARE_ASYNC);
        if (isAllowed(PlayerCommand.PREPARE_ASYNC)) {
            // PREPARING until the prepared relay sets PREPARED.
            setState(PlayerState.PREPARING);
            this.player.prepareAsync();
            return;
        }
        throw new IllegalStateException();
    }

    public final void start() {
        updateCommand(PlayerCommand.START);
        if (isAllowed(PlayerCommand.START)) {
            this.player.start();
            // A stream's wall clock runs from here until the next pause.
            if (this.streaming) {
                this.playStartTime = System.currentTimeMillis();
            }
            setState(PlayerState.STARTED);
            return;
        }
        throw new IllegalStateException();
    }

    public final int getDuration() {
        updateCommand(PlayerCommand.GET_DURATION);
        if (isAllowed(PlayerCommand.GET_DURATION)) {
            return this.player.getDuration();
        }
        // A disallowed state gives -1 instead of an exception.
        return -1;
    }

    public final boolean isAllowed(PlayerCommand command) {
        return command.isAllowedIn(this.state);
    }

    public final boolean isStreamingSource() {
        if (isReady() && this.sourceType == SourceType.PATH_OR_URL && this.dataSource != null) {
            if (this.dataSource.length() > 4 && "http:".equalsIgnoreCase(this.dataSource.substring(0, 5))) {
                return true;
            }
            if (this.dataSource.length() > 5 && "https:".equalsIgnoreCase(this.dataSource.substring(0, 6))) {
                return true;
            }
            if (this.dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(this.dataSource.substring(0, 5))) {
                return true;
            }
        }
        return false;
    }

    public final boolean isLocalFile() {
        // Only a file: scheme counts, so a bare path that starts with a slash returns false.
        return isReady() && this.sourceType == SourceType.PATH_OR_URL && this.dataSource != null && this.dataSource.length() > 4 && "file:".equalsIgnoreCase(this.dataSource.substring(0, 5));
    }

    public final boolean isPlaying() {
        updateCommand(PlayerCommand.IS_PLAYING);
        if (isAllowed(PlayerCommand.IS_PLAYING)) {
            return this.player.isPlaying();
        }
        return false;
    }

    public final boolean isReady() {
        // STARTED counts only while the player itself reports playing, checked through isPlaying,
        // which also runs updateCommand; IDLE, ERROR, STOPPED and RELEASED give false.
        return isPlaying() || isPaused() || this.state == PlayerState.INITIALIZED || this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED || this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public final void pause() {
        updateCommand(PlayerCommand.PAUSE);
        if (isAllowed(PlayerCommand.PAUSE)) {
            this.player.pause();
            // The running clock is added into elapsedPosition: started at 1000 ms and paused at
            // 4000 ms with nothing elapsed, elapsedPosition becomes 3000 and the clock stops.
            if (this.streaming && this.playStartTime > 0) {
                this.elapsedPosition += System.currentTimeMillis() - this.playStartTime;
                this.playStartTime = 0;
            }
            setState(PlayerState.PAUSED);
            return;
        }
        throw new IllegalStateException();
    }

    public final void reset() {
        // Unlike the other commands, reset has no state check and runs from any state; sourceType,
        // dataSource and streaming keep their values.
        updateCommand(PlayerCommand.RESET);
        this.player.reset();
        if (this.streaming) {
            this.playStartTime = 0;
            this.elapsedPosition = 0;
        }
        setState(PlayerState.IDLE);
    }

    public final int getCurrentPosition() {
        int position;
        updateCommand(PlayerCommand.GET_CURRENT_POSITION);
        if (!isAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            // A disallowed state reports 0 instead of throwing.
            return 0;
        }
        if (!this.streaming) {
            position = this.player.getCurrentPosition();
        } else {
            // A stream may report 0 for a while; until it reports a real position, estimate it from the clock.
            int currentPosition = this.player.getCurrentPosition();
            if (currentPosition == 0) {
                // With elapsedPosition 3000 and a clock started 2000 ms ago this gives 5000; a
                // stopped clock gives elapsedPosition alone, and with neither set the result is 0.
                position = (this.elapsedPosition > 0 || this.playStartTime > 0) ? (int) (this.playStartTime > 0 ? this.elapsedPosition + (System.currentTimeMillis() - this.playStartTime) : this.elapsedPosition) : 0;
            } else {
                // The first nonzero report ends the estimate: streaming turns false, and later
                // calls read the player directly until setDataSource sets the flag again.
                this.elapsedPosition = 0;
                this.playStartTime = 0;
                this.streaming = false;
                position = currentPosition;
            }
        }
        return position;
    }

    public final PlayerOwner getOwner() {
        // Created on first request and reused afterwards, so each controller hands out a single
        // owner.
        if (this.owner == null) {
            this.owner = new PlayerOwner(this);
        }
        return this.owner;
    }
}
