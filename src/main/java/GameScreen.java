/*
 * A full-screen game canvas that holds layout sizes derived from a default 176x219 screen, maps
 * key codes to game mask bits, and forwards numbered sound and platform commands to SoundManager
 * and the midlet. Visibility callbacks set and clear the game's suspended flags. Fades are drawn
 * as a black ARGB overlay from one shared row buffer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {
	// -----------------------------------------------------------------------
	// _______ Display infos ________
	public static int screenWidth = 176;
	public static int screenHeight = 219;

	public static long splashDelay = 300;
	public static long tickDelay = 50L;

	/**
	 * These finals are computed once at class load from the initial 176 and 219, before the
	 * constructor replaces screenWidth, so they do not follow the real canvas size; here 219*8/10
	 * = 175.
	 */
	public static final int lowerPanelTop = screenHeight * 8 / 10;
	/**
	 * 219*3/5 = 131.
	 */
	public static final int mediumRowHeight = (screenHeight * 3 / 5);

	public static final int fullWidth = screenWidth;
	public static final int narrowWidth = screenWidth * 4 / 5; // 140 pixels
	public static final int mediumWidth = screenWidth * 7 / 10;

	public static final int quarterHeight = screenHeight / 4;
	public static final int tenthHeight = screenHeight / 10;
	/**
	 * 219*5/10 = 109, the same value as halfHeightShift and midY.
	 */
	public static final int halfHeight = screenHeight * 5 / 10;
	public static final int halfHeightShift = screenHeight >> 1;
	public static final int thirdHeight = screenHeight / 3;
	public static final int midY = screenHeight >> 1;

	public static final int sixthHeight = screenHeight / 6;
	public static final int lowerThirdY = screenHeight / 3;
	public static final int lowerSixthY = screenHeight / 6;
	public static final int lowerThirdY2 = screenHeight / 3;
	public static final int lowerThirdGap = screenHeight / 3;

	/**
	 * Set by platform command 1.
	 */
	public static boolean useBitmapFonts = false;

	// -----------------------------------------------------------------------
	// __________ Fonts _______________

	public static final Font[] fonts = {

			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE) };
	// -----------------------------------------------------------------------
	// _________ Keyboard _________

	public static final int[] midpFontProps = { -1, 0, -1, -1, -1, -2 };

	public static final int[] bmpTypefaces = { 65539, 65538, 65537, 65536 };

	static {
		String[] directionKeys = { "2", "8", "4", "6", "1",
				"3", "7", "9" };
	}

	// -----------------------------------------------------------------------
	// _________ menu _________

	public static int[] fontType = { 0, 0, 0 };
	public static final int[] fontCompositions = { 0, -1, 1, -1 };

	/**
	 * One row of ARGB pixels, shared by every fillArgbRect call.
	 */
	public static int[] rgbBuffer;

	public GameScreen() {
		// Passing false keeps key events flowing to the Canvas key callbacks.
		super(false);

		setFullScreenMode(true);
		// Only the width is read from the canvas; screenHeight keeps 219.
		screenWidth = getWidth();

	}

	public static int sendSoundCommand(int action) {
		// With a one-element args array, SOUND_PLAY plays sound 0 at volume 100.
		return handleSoundCommand(action, new int[] { 0 });
	}

	public static int handleSoundCommand(int actionNumber, int[] args) {
		switch (actionNumber) {
		case Constants.SOUND_INIT:
		
			SoundManager.preloadPlayers();
			break;
			
		case Constants.SOUND_STOP:

			SoundManager.stopPlayer(true);
			break;
		case Constants.SOUND_RESUME:

			// resumeMusic gives true when sound is off, no song is current or music is already
			// started; otherwise it restarts the current song and reports whether it is now
			// started.
			return SoundManager.resumeMusic() ? 1 : 0;
		case Constants.SOUND_PLAY:

			SoundManager.playSound(args[0], (args.length == 1) ? 100 : args[1]);
			break;
		}
 
		// Unknown action numbers also return 0.
		return 0;
	}

	public static int handlePlatformCommand(int actionNumber, String value) throws Exception {  
		switch (actionNumber) {
		case 0:
			// Any exception from platformRequest propagates to the caller through the throws
			// clause.
			Game.midlet.platformRequest(value);

			break;
		case 1:

			// Only the exact string "1" enables bitmap fonts; any other value disables them.
			useBitmapFonts = value.equals("1");
			break;
		}

		return 0;
	}

	public static void vibrate(int duration) {
		if (Game.vibrationEnabled) {
			Display.getDisplay(Main.instance).vibrate(duration);
		}
	}

	public void hideNotify() {

		// Because playSound returns early while Game.suspended is set, no sound starts while the
		// canvas is hidden.
		Game.interrupted = true;
		Game.suspended = true;
	}

	public void showNotify() {

		// Game.resume runs while Game.suspended is still true.
		Game.resume();
		Game.suspended = false;
	}

	/**
	 * Returns exactly one mask constant per key, or 0 for an unmapped key; diagonals come only
	 * from keys 1, 3, 7 and 9.
	 */
	public static int keyToMask(int keyCode) {
		if (keyCode == Canvas.KEY_NUM5) {
			return Constants.K_FIRE;
		}

		// soft keys, swapped when configured
		if (keyCode == -6) {
			return Game.swapSoftKeys ? Constants.K_SOFT_BACK : Constants.K_SOFT_SELECT;
		}

		if (keyCode == -7) {
			return Game.swapSoftKeys ? Constants.K_SOFT_SELECT : Constants.K_SOFT_BACK;
		}

		if (keyCode == -1) {
			return Constants.K_UP;
		}

		if (keyCode == -2) {
			return Constants.K_DOWN;
		}

		if (keyCode == -3) {
			return Constants.K_LEFT;
		}

		if (keyCode == -4) {
			return Constants.K_RIGHT;
		}

		if (keyCode == Canvas.KEY_NUM1) {
			return Constants.K_UL;
		}

		if (keyCode == Canvas.KEY_NUM3) {
			return Constants.K_UR;
		}

		if (keyCode == Canvas.KEY_NUM7) {
			return Constants.K_DL;
		}

		if (keyCode == Canvas.KEY_NUM9) {
			return Constants.K_DR;
		}

		if (keyCode == Canvas.KEY_STAR) {
			return Constants.K_STAR;
		}

		if (keyCode == Canvas.KEY_POUND) {
			return Constants.K_POUND;
		}

		if (keyCode == Canvas.KEY_NUM0) {
			return Constants.K_0;
		}

		// Keys 2, 8, 4 and 6 give the same masks as the negative directional codes, so both key
		// sets steer alike.
		switch (keyCode) {
		case -5:
		case Canvas.KEY_NUM5:
			return Constants.K_FIRE;

		case Canvas.KEY_NUM2:
			return Constants.K_UP;
		case Canvas.KEY_NUM4:
			return Constants.K_LEFT;

		case Canvas.KEY_NUM6:
			return Constants.K_RIGHT;

		case Canvas.KEY_NUM8:
			return Constants.K_DOWN;

		}

		return 0;
	}

	public void paint(Graphics g) {
	}

	/**
	 * Shifting the blended value left 24 places puts it in the alpha byte and leaves red, green
	 * and blue at zero, so the whole screen is covered in black at that alpha.
	 */
	public static void drawFade(Graphics g) {

		// Alpha steps between 0 and 255 by overlayFrames, with overlayMode 2 running from
		// transparent to opaque.
		fillArgbRect(g,
				Game.blendColor(
						Game.overlayMode == Constants.FADE_OUT ? 0
								: 255,
						Game.overlayMode == Constants.FADE_OUT ? 255
								: 0,
						Game.overlayFrames, DeviceConstants.FADE_MAX_STEPS) << 24, 0,
				0, screenWidth, screenHeight);
	}

	public static void fillArgbRect(Graphics g, int color, int x, int y,
			int width, int height) {
		// Allocated once at the width in effect on first use; a later width larger than that would
		// overrun the array.
		if (rgbBuffer == null) {
			rgbBuffer = new int[screenWidth];
		}

		// Only the first width entries are refilled, since only those are drawn.
		for (int i = 0; i < width; i++) {
			rgbBuffer[i] = color;
		}

		// a scan length of 0 repeats the single row for the whole height
		g.drawRGB(rgbBuffer, 0, 0, x, y, width, height, true);
	}
}
