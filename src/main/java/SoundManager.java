/*
 * Wraps MMAPI players for five sound effects and four music tracks, each loaded from res/sfx into
 * a fixed slot and kept realized and prefetched. The int constants name those slots. playMusic and
 * playSfx stop other players and then start from time zero at volume 70; both return false without
 * playing when the "sound" preference is 1. loadJingle refills only music slot 3, which
 * LoadingCanvas.unload relies on after freeing slot 0.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {

    /**
     * Slots follow the sfx constants below; a slot stays null when its file is missing.
     */
    public Player[] sfxPlayers  = new Player[5];
    /**
     * Slots follow the music constants below.
     */
    public Player[] musicPlayers = new Player[4];

    public final int musicTitle = 0;
    public final int musicLocation = 1;
    public final int musicTop3  = 2;
    public final int musicNotTop3 = 3;

    public final int sfxApplause = 0;
    public final int sfxFalling = 1;
    public final int sfxMenuConfirm = 2;
    public final int sfxLanding = 3;
    public final int sfxStartBeep = 4;

    public Sound tone;
    /**
     * Six entries, all cleared by release.
     */
    public Sound[] tones = new Sound[5+1];

    public static boolean muted;
    public Player currentPlayer = null;

    /**
     * Rebuilds only music slot 3, from the same file that loadMusic uses there.
     */
    public void loadJingle() {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("res/sfx/" + "Jingle_NOT_Top3.mid");
            if (is != null)
                musicPlayers[3] = Manager.createPlayer(is, "audio/midi");
            if (musicPlayers[3] != null) {
                musicPlayers[3].realize();
                musicPlayers[3].prefetch();
                // The stream is closed only after the player has been realized and prefetched.
                is.close();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public boolean loadSfx () {
        InputStream is = null;
        try {
            // Each index picks its file through the if chain. An exception in any slot ends the
            // loop and leaves later slots null, and the method still returns true.
            for (int i = 0; i < sfxPlayers.length; i++) {
                if (i == 0) is = getClass().getResourceAsStream("res/sfx/" + "Applause.wav");
                if (i == 1) is = getClass().getResourceAsStream("res/sfx/" + "Falling.wav");
                if (i == 2) is = getClass().getResourceAsStream("res/sfx/" + "Menu_Confirm.wav");
                if (i == 3) is = getClass().getResourceAsStream("res/sfx/" + "SkiLanding.wav");
                if (i == 4) is = getClass().getResourceAsStream("res/sfx/" + "Start_Beep.wav");
                if (is != null)
                    sfxPlayers[i] = Manager.createPlayer(is, "audio/x-wav");
                if (sfxPlayers[i] != null) {
                    sfxPlayers[i].realize();
                    sfxPlayers[i].prefetch();
                    is.close();
                }
            }
            return true;
        } catch (Exception e) { e.printStackTrace(); }

        return true;
    }

    public boolean loadMusic() {
       try {
            InputStream is = null;
            for (int i = 0; i < musicPlayers.length; i++) {
                if (i == 0) is = getClass().getResourceAsStream("res/sfx/" + "Title01.mid");
                if (i == 1) is = getClass().getResourceAsStream("res/sfx/" + "Jingle_LocationScreen.mid");
                if (i == 2) is = getClass().getResourceAsStream("res/sfx/" + "Jingle_Top3.mid");
                if (i == 3) is = getClass().getResourceAsStream("res/sfx/" + "Jingle_NOT_Top3.mid");
                if (is != null)
                    musicPlayers[i] = Manager.createPlayer(is, "audio/midi");
                if (musicPlayers[i] != null) {
                    musicPlayers[i].realize();
                    musicPlayers[i].prefetch();
                    is.close();
                }
            }
            return true;
        } catch (Exception e) { e.printStackTrace(); }

        return true;
    }

    /**
     * Deallocates and closes the current player if there is one, then clears the reference and
     * requests garbage collection.
     */
    public void releaseCurrent() {
        if (currentPlayer != null) {
            currentPlayer.deallocate();
            currentPlayer.close();
            currentPlayer = null;
        }
        currentPlayer = null;
        System.gc();
    }

    public boolean playMusic(int sound) {
        if (PrefStore.getInt("sound") == 1) return false;
        // An index past the array skips playback. A failure inside, such as a null slot, is
        // printed and true is still returned.
        if (sound < musicPlayers.length) {
            try {
                // Every music player is stopped first so that only one track sounds at a time.
                for (int i = 0; i < musicPlayers.length; i++)
                    if (musicPlayers[i] != null)
                        musicPlayers[i].stop();

                // Calling realize and prefetch again brings back a player that was deallocated; on
                // a player already prefetched they return at once.
                musicPlayers[sound].realize();
                musicPlayers[sound].prefetch();
                // Rewinding makes each call start the track from its beginning.
                musicPlayers[sound].setMediaTime(0);
                VolumeControl volume = (VolumeControl) musicPlayers[sound].getControl("VolumeControl");
                // The level uses VolumeControl's 0 to 100 scale.
                volume.setLevel(70);
                musicPlayers[sound].start();
                return true;
            } catch (Exception e) { e.printStackTrace(); }
        }
        return true;
    }

    public boolean stopMusic() {
        try {
            for (int i = 0; i < musicPlayers.length; i++) {
                if (musicPlayers[i] != null) musicPlayers[i].stop();
            }
            return true;
        } catch (Exception e) { return true; }
    }

    public boolean playSfx(int sound) {
        if (PrefStore.getInt("sound") == 1) return false;
        if (sound < sfxPlayers.length) {
            try {
                // Starting an effect silences all music and every other effect, so an effect cuts
                // off the current track.
                for (int i = 0; i < musicPlayers.length; i++)
                    if (musicPlayers[i] != null)
                        musicPlayers[i].stop();

                for (int i = 0; i < sfxPlayers.length; i++)
                    if (sfxPlayers[i] != null)
                        sfxPlayers[i].stop();

                sfxPlayers[sound].stop();

                sfxPlayers[sound].realize();
                sfxPlayers[sound].prefetch();
                sfxPlayers[sound].setMediaTime(0);
                VolumeControl volume = (VolumeControl) sfxPlayers[sound].getControl("VolumeControl");
                volume.setLevel(70);
                sfxPlayers[sound].start();
                return true;
            } catch (Exception e) { e.printStackTrace(); }
        }
        return true;
    }

    /**
     * Returns true only when the Nokia Sound was playing and has been stopped.
     */
    public boolean stopTone() {
        if (tone != null && tone.getState() == Sound.SOUND_PLAYING) {
            tone.stop();
            return true;
        }
        return false;
    }

    /**
     * Clears every tone and the current player. tones itself is left null afterwards.
     */
    public void release() {
        for (int i = 0; i < tones.length; i++)
            tones[i] = null;
        tones = null;
        tone = null;
        releaseCurrent();
        System.gc();
    }

    public SoundManager() { }

}
