/*
 * An audio service for soundboard clips that routes started-service intents by action string to
 * the inherited play, pause, skip, stop, rewind and URL handling. It supplies its own action
 * names, media and music audio attributes, and a transient, duckable audio focus request. Asking
 * to play while a clip is playing first seeks it back to zero, then defers to the base play.
 * Playback actually starts in onPrepared, which marks the state Playing, shows the title as
 * playing and starts the player; the status, progress and lifecycle hooks are left empty.
 */
package com.mivorio.dev86290.app246320;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    final void play(Intent intent) {
        // restart the current sound from the beginning if it is already playing
        if (playbackState == PlaybackState.Playing && player != null)
            if (player.isAllowed(PlayerCommand.SEEK_TO))
                player.seekTo(0);
        // The base play runs in every case, after the optional seek.
        super.play(intent);
    }

    /**
     * Together with the content type below, this marks output as media usage carrying music.
     */
    @Override
    final int getAudioUsage() {
        return AudioAttributes.USAGE_MEDIA;
    }

    @Override
    final int getAudioContentType() {
        return AudioAttributes.CONTENT_TYPE_MUSIC;
    }

    /**
     * These strings must match the actions of intents sent to onStartCommand; the URL action has
     * no getter and is compared as a literal there.
     */
    @Override
    public final String getPlayAction() {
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
     * The soundboard ignores these base-class notifications, so each hook is empty.
     */
    @Override
    protected final void onStatusChanged(String file) {
    }

    @Override
    protected final void onProgressChanged(String file, long position) {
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
    public IBinder onBind(Intent intent) {
        // Each bind hands back a new LocalBinder wrapping this service.
        return new LocalBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // State is set to Playing before the player starts.
        setPlaybackState(PlaybackState.Playing);
        updateNowPlaying(getCurrentTitle() + " (playing)");
        startPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // An action matching none of the branches does nothing, and the return value is still
        // sent.
        if (action.equals(getPlayAction())) {
            play(intent);
        }
        else if (action.equals(getPauseAction())) {
            pause();
        }
        else if (action.equals(getSkipAction())) {
            skip();
        }
        else if (action.equals(getStopAction())) {
            stop();
        }
        else if (action.equals(getRewindAction())) {
            rewind();
        }
        else if (action.equals("com.mivorio.dev86290.app246320.soundboard.action.URL")) {
            handleUrl(intent);
        }
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    final void requestAudioFocus() {
        // Already focused means no new request; a missing helper or denied request leaves the
        // state unchanged, so the next call tries again.
        if (audioFocusState != AudioFocusState.Focused) {
            // Asks for short-lived focus during which other apps may lower their volume instead of
            // stopping.
            if (audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
                audioFocusState = AudioFocusState.Focused;
            }
        }
    }
}
