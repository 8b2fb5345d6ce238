/*
 * Plays short feedback sounds through a SoundPool that every instance shares in a static field.
 * The constructor builds the pool and starts loading the three clips.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.kury.bbclisteningenglish.R;

public final class SoundPlayer {
    /**
     * Each new SoundPlayer replaces this shared pool, and sound ids from an earlier pool are not
     * valid in the new one.
     */
    public static SoundPool soundPool;
    public static SoundPlayer instance;
    public int correctSoundId, highscoreSoundId;
    private int wrongSoundId;

    public SoundPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final AudioAttributes audioAttrib = (new AudioAttributes.Builder())
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttrib)
                    .build();
        } else
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        // load is asynchronous and returns the id immediately. Playing an id before its clip
        // finishes loading produces no sound.
        correctSoundId = soundPool.load(context, R.raw.correct_1, 1);
        wrongSoundId = soundPool.load(context, R.raw.wrong_3, 1);
        highscoreSoundId = soundPool.load(context, R.raw.highscore, 1);
    }

    public final void playWrongSound() {
        // Both channels play at full volume, with priority 0, no looping (0) and normal speed
        // (1.0).
        soundPool.play(wrongSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }
}
