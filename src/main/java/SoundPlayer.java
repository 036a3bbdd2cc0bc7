/*
 * Plays sounds from packed resources through two MIDP players, one for music and one for effects.
 * An index picks both a resource id and a format flag. Flag 0 means MIDI: it replaces any running
 * music and is stored in Game.currentSound so that resumeMusic can restart it later. Any other
 * flag plays a WAV effect, but only when no effect is already playing.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private static int[] soundIds = { 327680, 327681, 327682, 327683 };
    private static int[] formatFlags = { 0, 0, 0, 0 };
    private static Player midiPlayer;
    private static Player sfxPlayer;

    public static void play(int soundIndex) {
        playWithVolume(soundIndex & 0xFFFF, 50);
    }

    public static void playWithVolume(int soundIndex, int volume) {
        int idx = soundIndex & 0xFFFF;
        if (idx == -1) {
            return;
        }
        // As the table stands, every entry in formatFlags is 0, so each index takes the MIDI path.
        boolean isMidi = formatFlags[idx] == 0;
        if (isMidi) {
            // This is stored before the sound and suspension checks, so music asked for while
            // sound is off can still be resumed later.
            Game.currentSound = idx;
        }
        if (!Game.soundOn || Game.suspended) {
            return;
        }
        try {
            if (isMidi) {
                stopPlayer(true);
                byte[] data = PakResources.getResourceById(soundIds[idx]);
                midiPlayer = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
                // Index 2 loops without end; every other track plays once.
                if (idx == 2) {
                    midiPlayer.setLoopCount(-1);
                }
                midiPlayer.start();
            } else if (!isPlaying(false) && volume > 0) {
                byte[] data = PakResources.getResourceById(soundIds[idx]);
                sfxPlayer = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
                sfxPlayer.setLoopCount(1);
                VolumeControl vc = (VolumeControl) sfxPlayer.getControl("VolumeControl");
                if (vc != null) {
                    vc.setLevel(volume);
                }
                sfxPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    public static void stopPlayer(boolean midiChannel) {
        try {
            if (midiChannel && midiPlayer != null) {
                midiPlayer.stop();
                // The player is stopped, deallocated and closed so the device's player resources
                // are released before the reference is dropped.
                midiPlayer.deallocate();
                midiPlayer.close();
                midiPlayer = null;
                System.gc();
            } else if (!midiChannel && sfxPlayer != null) {
                sfxPlayer.stop();
                sfxPlayer.deallocate();
                sfxPlayer.close();
                sfxPlayer = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    public static boolean resumeMusic() {
        int idx = Game.currentSound;
        if (Game.soundOn && idx != -1 && !isPlaying(true)) {
            play(idx);
            return isPlaying(true);
        }
        // Returns true when nothing needed restarting, and false only when a restart was tried and
        // the music is not yet in the STARTED state.
        return true;
    }

    public static boolean isPlaying(boolean midiChannel) {
        if (midiChannel) {
            return midiPlayer != null && midiPlayer.getState() == Player.STARTED;
        }
        return sfxPlayer != null && sfxPlayer.getState() == Player.STARTED;
    }
}
