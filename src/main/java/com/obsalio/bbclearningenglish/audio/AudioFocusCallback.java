/*
 * Two-method listener through which gained and lost audio focus reach the player.
 */
package com.obsalio.bbclearningenglish.audio;

/**
 * Receives the audio focus changes that AudioFocusHandler forwards.
 */
public interface AudioFocusCallback {
    void onFocusGained();

    void onFocusLost();
}
