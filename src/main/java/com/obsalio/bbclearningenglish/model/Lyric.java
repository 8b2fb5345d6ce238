/*
 * Immutable pair of a start time and text for one transcript line; both are set in the constructor
 * and never change.
 */
package com.obsalio.bbclearningenglish.model;

/**
 * One timed line of a transcript: the time it starts at, in milliseconds, and its text.
 */
public class Lyric {
    private final int time;
    private final String data;

    public Lyric(int time, String data) {
        this.time = time;
        this.data = data;
    }

    /**
     * Start of the line in milliseconds from the beginning of the audio.
     */
    public int getTime() {
        return time;
    }

    /**
     * The line's text, which may hold simple HTML.
     */
    public String getData() {
        return data;
    }
}
