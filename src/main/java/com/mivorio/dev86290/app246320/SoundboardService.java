package com.mivorio.dev86290.app246320;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Audio service for soundboard clips, driven by the action strings below.
 */
public class SoundboardService extends AudioService {

    @Override
    final void play(Intent intent) {
        // restart the current sound from the beginning if it is already playing
        if (playbackState == PlaybackState.Playing && player != null)
            if (player.isAllowed(PlayerCommand.SEEK_TO))
                player.seekTo(0);
        // Runs after the seek so a sound that is already playing restarts from the beginning.
        super.play(intent);
    }

    @Override
    final int getSourceType() {
        return 1;
    }

    @Override
    final int getSourceKind() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        // These strings must match the actions in intents sent to this service; onStartCommand
        // compares against them.
        return "com.mivorio.dev86290.app246320.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev86290.app246320.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev86290.app246320.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev86290.app246320.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev86290.app246320.soundboard.action.REWIND";
    }

    /**
     * The soundboard takes no action on these playback hooks.
     */
    @Override
    protected final void onStatusChanged(String paramString) {
    }

    @Override
    protected final void onProgressChanged(String paramString, long paramInt) {
    }

    @Override
    protected final void onStop() {
    }

    @Override
    protected final void onRelease() {
    }

    @Override
    protected final void onPlayStarted() {
    }

    @Override
    protected final void onPlayEnded() {
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return new LocalBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // State and status are updated before the prepared player starts.
        setPlaybackState(PlaybackState.Playing);
        updateNowPlaying(getCurrentTitle() + " (playing)");
        startPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects an intent with an action. Unknown actions fall through and are ignored.
        String str = intent.getAction();
        if (str.equals(getPlayAction())) {
            play(intent);
        }
        else if (str.equals(getPauseAction())) {
            pause();
        }
        else if (str.equals(getSkipAction())) {
            skip();
        }
        else if (str.equals(getStopAction())) {
            stop();
        }
        else if (str.equals(getRewindAction())) {
            rewind();
        }
        else if (str.equals("com.mivorio.dev86290.app246320.soundboard.action.URL")) {
            handleUrl(intent);
        }
        // Not sticky: if the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    final void requestAudioFocus() {
        // Focus is requested only when not already held.
        if (audioFocusState != AudioFocusState.Focused) {
            if (audioFocusHelper != null && audioFocusHelper.requestFocus(3)) {
                // The state changes only when the request is granted; with no helper it stays as
                // it was.
                audioFocusState = AudioFocusState.Focused;
            }
        }
    }
}
