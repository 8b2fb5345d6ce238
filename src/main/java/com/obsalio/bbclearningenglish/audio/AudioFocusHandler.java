/*
 * Maps Android audio-focus changes onto two callbacks, onFocusGained for a gain and onFocusLost
 * for any of the three loss kinds (permanent, transient, and transient with ducking). The
 * AudioManager is looked up once from the given context and kept in a public field for callers.
 */
package com.obsalio.bbclearningenglish.audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    public AudioManager audioManager;
    AudioFocusCallback listener;

    public AudioFocusHandler(Context context, AudioFocusCallback listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // With no callback set, every change is ignored, and focus codes not listed in the switch
        // fall through without any call.
        if (listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    listener.onFocusLost();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost();
                    break;
            }
        }
    }
}
