/*
 * Wraps Android text-to-speech set to US English. The constructor starts the engine, whose init
 * callback later sets ttsReady. speak queues text, and release stops and shuts down the engine.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.obsalio.bbclearningenglish.AnalyticsHelper;

import java.util.Locale;

public final class TextSpeaker {
    /**
     * Set to true only after a successful init where US English data is present and supported.
     */
    boolean ttsReady = false;
    TextToSpeech tts;

    public TextSpeaker(Context context) {
        super();
        try {
            // Engine start-up is asynchronous; onInit runs later, so the engine is not usable as
            // soon as the constructor returns.
            this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public final void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        try {
                            int result = TextSpeaker.this.tts.setLanguage(Locale.US);
                            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                                TextSpeaker.this.ttsReady = true;
                            }
                        } catch (Exception e) {
                            AnalyticsHelper.logError(e);
                        }
                    }

                }
            });
        } catch (Exception e) {
            // If construction throws, tts stays null; calls to speak then raise an exception,
            // which is caught and logged there.
            AnalyticsHelper.logError(e);
        }

    }

    public final void release() {
        try {
            if (this.tts != null) {
                this.tts.stop();
                // After shutdown the engine cannot speak again, so a new TextSpeaker is needed.
                this.tts.shutdown();
            }

        } catch (Exception e) {
            AnalyticsHelper.logError(e);
        }
    }

    public final void speak(String text) {
        try {
            if (!StringUtils.isBlank(text)) {
                // QUEUE_FLUSH drops any utterance still playing or queued and speaks this text at
                // once.
                this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }

        } catch (Exception e) {
            AnalyticsHelper.logError(e);
        }
    }
}
