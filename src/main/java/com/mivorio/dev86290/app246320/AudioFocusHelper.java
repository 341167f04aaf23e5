/*
 * Wraps AudioManager focus requests for the music stream and turns focus changes into
 * AudioFocusListener calls. requestFocus and abandonFocus return true only when the system answers
 * AUDIOFOCUS_REQUEST_GRANTED. The helper itself is the registered change listener, so focus must
 * be abandoned through the same instance that requested it.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
                .abandonAudioFocus(this);
    }

    public final boolean requestFocus(int focusType) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
                .requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusType);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (listener != null) {
            // Full and transient loss both map to canDuck false, and duck-permitted loss maps to
            // true. Other changes, such as transient gains, are ignored, and with a null listener
            // every change is dropped.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
            }
        }
    }
}
