/*
 * Preloads one Player per sound resource and keeps at most one current MIDI player and one current
 * WAV player. A call to play sends each id to one of these by its format. A new MIDI always
 * replaces the current one, while a WAV starts only when no WAV is playing. The id of the last
 * MIDI is kept in Engine.lastSound so that resume can restart it. init must run before play,
 * because play indexes the sounds array.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class DeviceSound
{
	//sound data
	private static Player[] sounds;

	//sound details: resource ids in pak 2, files 0 to 13
	private static int[] SOUND_FILES = new int[]
	{
			131072, 131073, 131074, 131075, 131076, 131077, 131078, 131079, 131080, 131081,
			131082, 131083, 131084, 131085
	};
	//0 = midi, 1 = wav
	private static int[] SOUND_FORMATS = new int[]
	{
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			1,
			1,
			1,
			1,
			1,
			1,
			1
	};

	private static Player midi_current;
	private static Player wav_current;

	//initialize sound library
	public static void init()
	{
		try
		{
			sounds = new Player[SOUND_FILES.length];

			for (int i = 0; i < sounds.length; i++)
				if (SOUND_FILES[i] != -1)
				{
					// A failure on an entry is reported and leaves only that slot unusable.
					try
					{
						sounds[i] = Manager.createPlayer(new ByteArrayInputStream(ResourceMaster.getResource(SOUND_FILES[i])), SOUND_FORMATS[i] == 0 ? "audio/midi" : "audio/x-wav");
						sounds[i].realize();
						sounds[i].prefetch();
					}
					catch (Exception ex) { DebugManager.debug(ex); }
				}
		}
		catch (Exception ex) { }
	}

	public static void play(int sfxID)
	{
		// Masking keeps the low 16 bits, so a full pak-encoded id such as 131075 plays slot 3 at
		// full volume.
		play(sfxID & 0xFFFF, 100);
	}

	public static void play(int sfxID, int level)
	{
		// This lookup sits outside the try, so an index past slot 13 throws to the caller.
		boolean midi = SOUND_FORMATS[sfxID & 0xFFFF] == 0;

		// The id is recorded even when sound is off, so that resume can start the music once sound
		// is enabled.
		if (midi)
			Engine.lastSound = sfxID & 0xFFFF;

		if (Engine.soundOn && !Engine.hideNotify)
		{
			try
			{
				if (midi) //midi
				{
					// The previous track is stopped first, so only one MIDI plays at a time.
					stop(true);
					midi_current = sounds[sfxID & 0xFFFF];
					// Slot 3 loops without end; every other MIDI plays with whatever loop count
					// its player already has.
					if ((sfxID & 0xFFFF) == 3)
						midi_current.setLoopCount(-1);
					// Players are reused, so each one is rewound before it starts.
					midi_current.setMediaTime(0);
					midi_current.start();
				}
				else if (!isSoundPlaying(false) && level > 0) //no wav sound is playing and the level is audible
				{
					// A WAV request that arrives while another WAV is playing is dropped rather
					// than queued.
					wav_current = sounds[sfxID & 0xFFFF];
					wav_current.setLoopCount(1);
					VolumeControl v = (VolumeControl) ((Controllable)wav_current).getControl("VolumeControl");
					// The level uses the VolumeControl scale of 0 to 100; players without the
					// control play at their own volume.
					if (v != null)
						v.setLevel(level);
					wav_current.start();
				}
			}
			catch (Exception ex) { }
		}
	}

	public static void stop(boolean midi)
	{
		try
		{
			if (midi && midi_current != null)
			{
				midi_current.stop();
				midi_current = null;
			}
			else if (!midi && wav_current != null)
			{
				wav_current.stop();
				wav_current = null;
			}
		}
		catch (Exception ex) { }
	}

	/**
	 * This returns true when there is nothing to restart, and returns the replay's playing state
	 * otherwise.
	 */
	public static boolean resume()
	{
		int lastSound = Engine.lastSound;
		if (Engine.soundOn && lastSound != -1 && !isSoundPlaying(true))
		{
			play(lastSound);
			return isSoundPlaying(true);
		}
		return true;
	}

	public static boolean isSoundPlaying(boolean midi)
	{
		if (midi)
			return midi_current != null && midi_current.getState() == Player.STARTED;
		return wav_current != null && wav_current.getState() == Player.STARTED;
	}
}
