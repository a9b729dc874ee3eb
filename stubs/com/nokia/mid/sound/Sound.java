package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, which no registry serves: it only keeps the state
 * that getState reports and stop ends.
 */
public class Sound {

    public static final int SOUND_PLAYING = 1;
    public static final int SOUND_STOPPED = 2;

    public int state = SOUND_STOPPED;

    public int getState() {
        return state;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }
}
