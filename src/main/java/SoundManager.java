import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
	private static Player[] players;

	/**
	 * Each entry is a resource id passed to ResourceLoader.getResourceById; the low 16 bits of
	 * 327680..327683 are 0..3, matching the player slots.
	 */
	private static int[] soundIds = { 327680, 327681, 327682, 327683 };
	/**
	 * Parallel to soundIds: 0 loads the entry as audio/midi and routes it through the midiPlayer
	 * branch, anything else as audio/x-wav through wavPlayer.
	 */
	private static int[] formatFlags = { 0, 0, 0, 0 };

	private static Player midiPlayer;
	private static Player wavPlayer;

	/**
	 * Shared by all midi players, so a reused player keeps a single listener. It acts only on a
	 * stop of the current player that is no longer started.
	 */
	private static PlayerListener stopListener = new PlayerListener() {
		public final void playerUpdate(Player player, String event,
				Object eventData) {
			if (event == PlayerListener.STOPPED && player == midiPlayer && !isPlaying(true)) {
				 stopPlayer(true);
			}
		}
	};

	/**
	 * Any failure while creating a player is swallowed, leaving later slots null; playSound
	 * retries a null slot lazily.
	 */
	public static void preloadPlayers() {
		try {
			players = new Player[soundIds.length];
			for (int i = 0; i < players.length; i++) {
				if (soundIds[i] != -1) {
					players[i] = Manager.createPlayer(new ByteArrayInputStream(
							ResourceLoader.getResourceById(soundIds[i])), (formatFlags[i] == 0) ? "audio/midi" : "audio/x-wav");
				}
			}
		} catch (Exception e) {
		}
	}

	public static void play(int songIdx) {
		// Masking keeps only the low 16 bits, so a full resource id such as 327682 becomes slot 2.
		songIdx = songIdx & 0xFFFF;
		playSound(songIdx, 100);
	}

	public static void playSound(int songIdx, int volume) {
		songIdx = songIdx & 0xFFFF;

		// After the 0xFFFF mask the index is never negative, so this guard never returns.
		if (songIdx == -1) {
			return;
		}

		try {
			if (players[songIdx] == null) {
				players[songIdx] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.getResourceById(soundIds[songIdx])),
						"audio/midi");
			}
		} catch (Exception err) {
		}

		// The remembered index lets resumeMusic restart the same track after the game is shown
		// again; it is stored even while sound is off.
		boolean isMidi = formatFlags[songIdx] == 0;
		if (isMidi) {
			Game.currentSound = songIdx;
		}

		// Players are created and the index recorded first, so only playback is skipped while
		// muted or hidden.
		if (!Game.soundOn || Game.suspended) {
			return;
		}

		try {
			if (isMidi) {
				// stopPlayer deallocates the current player; players are reused and recreated only
				// if that release failed.
				stopPlayer(true);
				if (midiPlayer != null) {
					preloadPlayers();
				}

				midiPlayer = players[songIdx];
				// Slot 2 loops indefinitely; every other track plays once and then releases itself
				// through the listener.
				if (songIdx == 2) {
					midiPlayer.setLoopCount(-1);
				}
				midiPlayer.removePlayerListener(stopListener);
				midiPlayer.addPlayerListener(stopListener);

				midiPlayer.start();

			} else {
				// Only one wav sound plays at a time; a request while one is started is dropped,
				// and a volume of 0 or less never starts one.
				if (!isPlaying(false)) {
					if (volume > 0) {
						wavPlayer = players[songIdx];
						wavPlayer.setLoopCount(1);
						VolumeControl volCtrl = (VolumeControl) wavPlayer
								.getControl("VolumeControl");
						if (volCtrl != null) {
							volCtrl.setLevel(volume);
						}
 
						wavPlayer.start();

					}
				}
			}
		} catch (Exception err) {
		}
	}

	/**
	 * The wav player is deallocated without an explicit stop; gc is requested after each release to
	 * free player memory.
	 */
	public static void stopPlayer(boolean midiChannel) {
		try {
			if (midiChannel && midiPlayer != null) {
				midiPlayer.stop();
				midiPlayer.deallocate();
				midiPlayer = null;
				System.gc();
			} else if (!midiChannel && wavPlayer != null) {
				wavPlayer.deallocate();
				wavPlayer = null;
				System.gc();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when nothing needs restarting, otherwise whether the replay actually reached
	 * the started state.
	 */
	public static boolean resumeMusic() {
		int musicSongIndex = Game.currentSound;

		if (Game.soundOn && musicSongIndex != -1
				&& !isPlaying(true)) {
			play(musicSongIndex);
			return isPlaying(true);
		}
		return true;
	}

	public static boolean isPlaying(boolean midiChannel) {
		if (midiChannel) {
			if (midiPlayer == null || midiPlayer.getState() != Player.STARTED) {
				return false;
			}

		} else {
			if (wavPlayer == null || wavPlayer.getState() != Player.STARTED) {
				return false;
			}
		}

		return true;
	}
}
