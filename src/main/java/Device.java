/*
 * Adapts the game to one handset through a full-screen GameCanvas. It records the real screen
 * size, maps raw key codes to internal bit values, passes sound and platform calls to DeviceSound
 * and the MIDlet, and draws translucent full-screen fades. It also holds the pixel layout and font
 * tables that the rest of the game reads. The visibility callbacks set and clear Engine flags. The
 * sound and device functions are chosen by integer mode codes, so callers and this class must
 * agree on those numbers.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Device extends GameCanvas implements Constants{

	public static final int DEVICE_ID = -1;

	//screen size constants
	public static int WIDTH  = 176;
	/**
	 * These defaults hold until the constructor overwrites both with the canvas size. The static
	 * final layout values below that read WIDTH or HEIGHT are computed once, at class
	 * initialization, before any constructor runs, so they stay based on 176 by 220.
	 */
	public static int HEIGHT = 220;

	public static final int GFX_SIZE = 1;

	//sprite manipulation modes
	public static final int MANIPULATION_NONE = 0;
	public static final int MANIPULATION_FLIP_HORIZONTAL = 1;
	public static final int MANIPULATION_FLIP_VERTICAL = 2;
	public static final int MANIPULATION_ROTATE_90 = 5;
	public static final int MANIPULATION_ROTATE_180 = 3;
	public static final int MANIPULATION_FLIP_VERTICAL_ROTATE_90 = 7;

	//layout constants
	public static final int MENU_LANGUAGE_Y = 40;
	public static final int MENU_SOUND_TITLE_Y = 70;
	public static final int MENU_SOUND_YES_Y = 100;
	/**
	 * With the default height this is 220 * 8 / 10 = 176 pixels from the top.
	 */
	public static final int SPLASH_PRESS_TEXT_Y = Device.HEIGHT * 8 / 10;
	public static final int MENU_MAIN_TEXT_Y = 50;
	public static final int FLASH_PERCENTAGE1 = 30;
	public static final int FLASH_PERCENTAGE2 = 15;
	public static final int PINECONE_OFFSET_X = 30;
	public static final int PINECONE_OFFSET_Y = 2;
	public static final int MENU_INGAME_WORDS_Y = 65;
	public static final int MENU_INGAME_BG_WIDTH = 160;
	public static final int MENU_INGAME_BG_HEIGHT = 105;
	public static final int MENU_INGAME_BG_BOARDWIDTH = 4;
	public static final int MENU_INGAME_TIPS_OFFSET_Y = 2;
	public static final int MENU_INGAME_INTERFACE_COMMANDBAR_HEIGHT = 19;
	public static final int MENU_INGAME_RESTART_CONFIRM_Y = 75;
	public static final int MENU_INGAME_RESTART_LINEWIDTH = 160;
	public static final int MENU_INGAME_RESTART_YES_Y = 115;
	public static final int MENU_NEW_GAME_ERASE_TEXT_Y = 30;
	public static final int MENU_NEW_GAME_YES_TEXT_Y = Device.HEIGHT * 3 / 5;
	public static final int MENU_CONTINUE_TEXT_Y = 30;
	public static final int MENU_SETTING_TEXT_Y = 90;
	public static final int MENU_HELP_MAIN_TEXT_LINE_WIDTH = Device.WIDTH;
	public static final int MENU_HELP_MAIN_TEXT_CLIP_Y = 30;
	public static final int MENU_HELP_MAIN_TEXT_CLIP_HEIGHT = 150;
	public static final int MENU_HELP_INGAME_TEXT_LINE_WIDTH = 100;
	public static final int MENU_HELP_INGAME_TEXT_CLIP_Y = 80;
	public static final int MENU_HELP_INGAME_TEXT_CLIP_HEIGHT = 65;
	public static final int MENU_ABOUT_TEXT_LINE_WIDTH = Device.WIDTH;
	public static final int MENU_ABOUT_TEXT_CLIP_Y = 25;
	public static final int MENU_ABOUT_TEXT_CLIP_HEIGHT = 170;
	public static final int MENU_EXIT_TITLE_TEXT_Y = 60;
	public static final int MENU_EXIT_TEXT_Y = 100;
	public static final int MENU_FIGURINES_HIGH_LIGHT_BG_Y = 90;
	public static final int MENU_FIGURINES_HIGH_LIGHT_BG_HEIGHT = 40;
	public static final int MENU_FIGURINES_ARROR_WIDTH = 15;
	public static final int MENU_FIGURINES_ARROR_L_X = 35;
	/**
	 * The right arrow mirrors the left one: 176 - 35 - 15 = 126. The arrow width is subtracted so
	 * its right edge sits 35 pixels from the screen edge.
	 */
	public static final int MENU_FIGURINES_ARROR_R_X = Device.WIDTH - MENU_FIGURINES_ARROR_L_X - MENU_FIGURINES_ARROR_WIDTH;
	public static final int MENU_FIGURINES_BONUS_IMG_X = Device.WIDTH * 7 / 10;
	public static final int MENU_FIGURINES_BONUS_IMG_Y = 10;
	/**
	 * Placed 15 pixels to the right of the bonus image, which itself sits at 176 * 7 / 10 = 123.
	 */
	public static final int MENU_FIGURINES_BONUS_TEXT_X = Device.MENU_FIGURINES_BONUS_IMG_X + 15;
	public static final int MENU_FIGURINES_BONUS_TEXT_Y = 8;
	/**
	 * Each statue is centred by subtracting its own offset from half the width, which is 88 by
	 * default; for example, 88 - 19 = 69 here.
	 */
	public static final int MENU_FIGURINES_STATUE_ELEPHANT_X = Device.WIDTH / 2 - 19;
	public static final int MENU_FIGURINES_STATUE_ELEPHANT_Y = 20;
	public static final int MENU_FIGURINES_STATUE_TIGER_X = Device.WIDTH / 2 - 17;
	public static final int MENU_FIGURINES_STATUE_TIGER_Y = 27;
	public static final int MENU_FIGURINES_STATUE_SID_X = Device.WIDTH / 2 - 11;
	public static final int MENU_FIGURINES_STATUE_SID_Y = 27;
	public static final int MENU_FIGURINES_STATUE_SQUIRREL_X = Device.WIDTH / 2 - 18;
	public static final int MENU_FIGURINES_STATUE_SQUIRREL_Y = 41;
	public static final int MENU_FIGURINES_STATUE_MOUSE_X = Device.WIDTH / 2 - 12;
	public static final int MENU_FIGURINES_STATUE_MOUSE_Y = 35;
	public static final int MENU_FIGURINES_PRICE_TEXT_X = Device.WIDTH / 2;
	public static final int MENU_FIGURINES_PRICE_TEXT_Y = 105;
	public static final int MENU_FIGURINES_NAME_TEXT_X = Device.WIDTH / 2;
	public static final int MENU_FIGURINES_NAME_TEXT_Y = 81;
	public static final int MENU_FIGURINES_INTRO_TEXT_X = Device.WIDTH / 2;
	public static final int MENU_FIGURINES_INTRO_TEXT_Y = 97;
	public static final int MENU_FIGURINES_INTRO_TEXT_LINE_WIDTH = 170;
	public static final int MENU_FIGURINES_BUY_TEXT_Y = 145;
	public static final int MENU_FIGURINES_YES_TEXT_Y = 170;
	public static final int MENU_FIGURINES_LINEWIDTH = 170;
	public static final int INGAME_WIN_BG_Y = Device.HEIGHT / 3;
	public static final int INGAME_WIN_BG_HEIGHT = 60;
	public static final int INGAME_WIN_TEXT_Y = 90;
	public static final int INGAME_WIN_TEXT_W = 150;
	public static final int INGAME_LOSE_TEXT_Y = 100;
	public static final int INGAME_LOSE_TEXT_W = 150;
	public static final int INGAME_TIME_RATE = 10;
	public static final int INGAME_TIME_X1 = 130;
	public static final int INGAME_TIME_X2 = 142;
	public static final int INGAME_TIME_X3 = 165;
	public static final int INGAME_TIME_OFFSET_X = 12;
	public static final int INGAME_TIME_Y = 10;
	public static final int INGAME_LEVEL_DESCRIBE_BG_OFFSET_Y = 35;
	public static final int INGAME_LEVEL_DESCRIBE_BG_OFFSET_H = 35;
	public static final int INGAME_LEVEL_DESCRIBE_TITLE_OFFSET_Y = 5;
	public static final int INGAME_LEVEL_DESCRIBE_TEXT_OFFSET_Y = 5;
	public static final int MENU_SCROLL_WORDS_ARROR_OFFSET_Y = 15;
	public static final int MENU_SCROLL_WORDS_ARROR_W = 14;
	public static final int MENU_SCROLL_WORDS_ARROR_H = 10;
	public static final int MENU_SCROLL_WORDS_AUTO_SCROLL_SPEED = 3;
	public static final int MENU_SCROLL_WORDS_MANUAL_SCROLL_SPEED = 5;
	public static final int MENU_FONT_BIG_ROW_HEIGHT = 18;
	public static final int MENU_FONT_SMALL_ROW_HEIGHT = 8;
	public static final int MENU_FONT_SMALL2_ROW_HEIGHT = 12;
	public static final int INTERFACE_HEIGHT = 22;
	public static final int INTERFACE_HEAD_EDGE_HEIGHT = 10;
	public static final int INTERFACE_BONUS_POSX = 145;
	public static final int INTERFACE_BONUS_POSY = 205;
	public static final int INTERFACE_SAVEDANIMAL_POSX = 110;
	public static final int INTERFACE_SAVEDANIMAL_POSY = 204;
	public static final int INTERFACE_SAVINGANIMAL_POSX = 124;
	public static final int INTERFACE_SAVINGANIMAL_POSY = 204;
	public static final int INTERFACE_HP_POSX = 42;
	public static final int INTERFACE_HP_POSY = 204;
	public static final int INTERFACE_HP_SPACE = 12;
	public static final int INTERFACE_ATEBONUS_POSX1 = 163;
	public static final int INTERFACE_ATEBONUS_POSY1 = 204;
	public static final int INTERFACE_ATEBONUS_POSX2 = 160;
	public static final int INTERFACE_ATEBONUS_POSY2 = 204;
	public static final int INTERFACE_ATEBONUS_SPACE = 8;
	public static final int INTERFACE_PLAYER_FIGURE_HEIGHT = 21;
	public static final int INTERFACE_FLASHBONUS_POSX = 141;
	public static final int INTERFACE_FLASHBONUS_POSY = 200;
	public static final int INGAME_STATISTICS_HIGH_LIGHT_BG_Y = 60;
	public static final int INGAME_STATISTICS_HIGH_LIGHT_BG_H = 70;
	public static final int ENDINGSCREEN_PNG_POSY = Device.HEIGHT / 10;
	public static final int ENDINGSCREEN_TEXT_POSY = Device.HEIGHT * 5 / 10;
	public static final int ENDINGSCREEN_TEXT_LINEWIDTH = 170;
	public static final int ENDINGSCREEN_TEXT_LINEHEIGHT = 17;
	public static final int HINT_COORDINATE_X_FROM_PLAYER = 24;
	public static final int HINT_COORDINATE_Y_FROM_PLAYER = 30;
	public static final int MAX_LEVEL_NUM = 9;
	public static final int SNOW_PLATFORM_L_POSX1 = 28;
	public static final int SNOW_PLATFORM_L_POSX2 = 20;
	public static final int SNOW_PLATFORM_L_POSY1 = 22;
	public static final int SNOW_PLATFORM_L_POSY2 = 20;
	public static final int SNOW_PLATFORM_R_POSX1 = 56;
	public static final int SNOW_PLATFORM_R_POSX2 = 40;
	public static final int SNOW_PLATFORM_R_POSY1 = 22;
	public static final int SNOW_PLATFORM_R_POSY2 = 20;
	public static final int SNOW_PLATFORM_ACTIVE_DIS_Y = 60;
	/**
	 * Shifting right by one halves the height: 220 >> 1 = 110.
	 */
	public static final int SPLASH_DEMO_TEXT_Y = Device.HEIGHT >> 1;
	public static final int MENU_DEMO_TITLE_Y = Device.HEIGHT / 3;
	public static final int MENU_DEMO_TEXT_Y = Device.HEIGHT >> 1;
	public static final int MENU_DEMOEND_TITLE_Y = Device.HEIGHT / 6;
	public static final int MENU_DEMOEND_TEXT_Y = Device.HEIGHT / 3;
	public static final int MENU_DEMOEND_TEXT_H = Device.HEIGHT / 3;
	public static final int MENU_UPSELL_TITLE_Y = Device.HEIGHT / 6;
	public static final int MENU_UPSELL_TEXT_Y = Device.HEIGHT / 3;
	public static final int MENU_UPSELL_TEXT_H = Device.HEIGHT / 3;
	public static final int MENU_UPSELL_TEXT_W = Device.WIDTH;

	//font constants
	public static boolean USE_BITMAP_FONTS;
	private static final int MIDP_TYPEFACE_SMALL = 0;
	private static final int MIDP_TYPEFACE_MEDIUM = 1;
	private static final int MIDP_TYPEFACE_LARGE = 2;
	/**
	 * Built with Font.getFont(face, style, size) using the system face and plain style. The sizes
	 * are SMALL (8), MEDIUM (0) and LARGE (16), in the order given by the three private index
	 * constants.
	 */
	public static final Font[] MIDP_TYPEFACES = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE)};
	public static final int[] MIDP_FONT_PROPS = {-1, 0, -1, -1, -1, -2};
	public static final int BMP_TYPEFACE_SMALL = 0;
	public static final int BMP_TYPEFACE_SMALL2 = 1;
	public static final int BMP_TYPEFACE_BIG = 2;
	public static final int[] BMP_TYPEFACES = {Resources.FONT_SMALL_PNG, Resources.FONT_SMALL_BFT, Resources.FONT_SMALL_2_PNG, Resources.FONT_SMALL_2_BFT, Resources.FONT_BIG_PNG, Resources.FONT_BIG_BFT};
	public static int[] FONT_TYPE = {0, 0, 0};
	public static final int[] FONT_COMPOSITIONS = {0, -1, 1, -1, 2, -1};
	public static final boolean BUGGY_TO_UPPER_CASE = false;

	public static final int HANDLE_EVENT_DELAY = 0;
	public static final int EVENT = 2;

	//key code mappings
	private static final int KEY_UP_MAPPING = 50;
	/**
	 * These are the MIDP numeric keypad codes, so up is digit 2, down 8, left 4 and right 6, and
	 * the diagonals are 1, 3, 7 and 9. 53 is 5, 48 is 0 and 42 is '*'.
	 */
	private static final int KEY_DOWN_MAPPING = 56;
	private static final int KEY_LEFT_MAPPING = 52;
	private static final int KEY_RIGHT_MAPPING = 54;
	private static final int KEY_UL_MAPPING = 49;
	private static final int KEY_UR_MAPPING = 51;
	private static final int KEY_DL_MAPPING = 55;
	private static final int KEY_DR_MAPPING = 57;
	private static final int KEY_FIRE_MAPPING = 53;
	private static final int KEY_FIRE2_MAPPING = 48;
	private static final int KEY_STAR_MAPPING = 42;
	private static final int KEY_SOFTLEFT = -6;
	private static final int KEY_SOFTRIGHT = -7;

	/**
	 * Digit labels in the same order as the direction mappings: up, down, left, right, then
	 * up-left, up-right, down-left and down-right.
	 */
	public static final String[] STRING_8WAY = {"2", "8", "4", "6", "1", "3", "7", "9"};

	public Device() {
		// Passing false keeps key events flowing to the canvas key callbacks instead of
		// suppressing them for getKeyStates polling.
		super(false);
		setFullScreenMode(true);
		
		// Read after switching to full-screen mode, so the size includes the area a title or
		// command bar would otherwise take.
		WIDTH = getWidth();
		HEIGHT = getHeight();
	}

	public static int soundFunction(int soundmode)
	{
		// The default data {0} gives mode 3 index 0, and since it has one element, play's second
		// argument becomes 100.
		return soundFunction(soundmode, new int[] { 0 });		
	}

	public static int soundFunction(int soundmode, int[] data)
	{
		int returnValue = 0;
		switch (soundmode)
		{
			case SOUND_INIT:
				DeviceSound.init();
			break;
			case SOUND_STOP:
				DeviceSound.stop(true);
			break;
			case SOUND_RESUME:
		        // Only resume reports a result: 1 if DeviceSound.resume returned true, 0
		        // otherwise. Every other mode returns 0.
		        return DeviceSound.resume() ? 1 : 0;
			case SOUND_PLAY:
				// A second element in data replaces the default of 100; an empty array throws
				// ArrayIndexOutOfBoundsException.
				DeviceSound.play(data[0], (data.length==1)?100:data[1]);
			break;
			default:
				break;
		}
		return returnValue;
	}

	public static int deviceFunction(int deviceMode, String value) throws Exception
	{
		int returnValue = 0;

		switch (deviceMode)
		{
			case DEVICE_PLATFORM_REQUEST:
				// platformRequest may throw ConnectionNotFoundException, which passes to the
				// caller.
				Engine.parent.platformRequest(value);
			break;
			case DEVICE_INIT_FONT:
				// Bitmap fonts turn on only for the exact string "1". Any other value turns them
				// off, and null throws NullPointerException.
				USE_BITMAP_FONTS=value.equals("1");
			break;
			default:
				break;
		}
		return returnValue;
	}

	public static void vibrate(int duration)
	{
		// Does nothing unless Engine.vibrateOn is set; Display.vibrate takes the duration in
		// milliseconds.
		if (Engine.vibrateOn)
			Display.getDisplay(Main.instance).vibrate(duration);
	}

	public void setBackLight(boolean flag)
	{
		;
	}

	public void hideNotify()
	{
		// MIDP calls this when the canvas leaves the screen; both flags are left for Engine to act
		// on.
		Engine.handleEvent = true;
		Engine.hideNotify = true;
	}

	public void showNotify()
	{
		// Engine.releaseAllKeys runs before the hidden flag is cleared, since key releases that
		// happen while the canvas is hidden are not delivered to it.
		Engine.releaseAllKeys();
		Engine.hideNotify = false;
	}

	//this is where the keycode values are mapped to internal values
	public int getKeyMap(int keyCode)
	{
		// The explicit codes are tested first, so keypad digits win over any game action the
		// device assigns to them. Each result is a distinct power of two, so it can act as one bit
		// in a key mask.
		if (keyCode == KEY_FIRE_MAPPING)
			return K_FIRE;

		if (keyCode == KEY_SOFTLEFT)
			return Engine.reverseTooltips ? K_SOFT_BACK : K_SOFT_SELECT;

		if (keyCode == KEY_SOFTRIGHT)
			return Engine.reverseTooltips ? K_SOFT_SELECT : K_SOFT_BACK;
		
		if (keyCode == KEY_UP_MAPPING)
			return K_UP;
		if (keyCode == KEY_DOWN_MAPPING)
			return K_DOWN;
		if (keyCode == KEY_LEFT_MAPPING)
			return K_LEFT;
		if (keyCode == KEY_RIGHT_MAPPING)
			return K_RIGHT;
		if (keyCode == KEY_UL_MAPPING)
			return K_UL;
		if (keyCode == KEY_UR_MAPPING)
			return K_UR;
		if (keyCode == KEY_DL_MAPPING)
			return K_DL;
		if (keyCode == KEY_DR_MAPPING)
			return K_DR;
		if (keyCode == KEY_STAR_MAPPING)
			return K_STAR;
		if (keyCode == Canvas.KEY_POUND)
			return K_POUND;
		if (keyCode == KEY_FIRE2_MAPPING)
			return K_0;
		
		// Fallback for keys without a fixed code here, such as a joystick; anything still
		// unmatched returns 0.
		switch (getGameAction(keyCode))
		{
			case Canvas.UP:
				return K_UP;
			case Canvas.LEFT:
				return K_LEFT;
			case Canvas.RIGHT:
				return K_RIGHT;
			case Canvas.DOWN:
				return K_DOWN;
			case Canvas.FIRE:
				return K_FIRE;
		}
		return K_NOKEY;
	}

	public void paint(Graphics g)
	{		
	}
	

	public static void drawFadeEffect(Graphics g) {
		// The alpha comes from Engine.getColor shifted into the top byte; the low 24 bits are
		// zero, so the overlay is black at that opacity. The first two arguments swap when
		// fadeState is FADE_OUT, and fadeStep is passed with FADE_MAX_STEPS.
		drawARGBRect(g, Engine.getColor((Engine.fadeState == FADE_OUT) ? 0 : 255, (Engine.fadeState == FADE_OUT) ? 255 : 0, Engine.fadeStep, DeviceConstants.FADE_MAX_STEPS) << 24, 0, 0, WIDTH, HEIGHT);
	}
	
	/**
	 * A shared scan line, allocated once at the WIDTH current on first use and reused by every
	 * call.
	 */
	public static int[] buffer;
 
	public static void drawARGBRect(Graphics g, int colour, int x, int y, int w, int h) {
		// w must not exceed that first WIDTH, or filling the row throws
		// ArrayIndexOutOfBoundsException. Only the first w entries are rewritten on each call.
		if (buffer == null)
			buffer = new int[WIDTH];
		for (int i = 0; i < w; i++)
			buffer[i] = colour;
		// scan length 0 repeats the single row over the whole height
		g.drawRGB(buffer, 0, 0, x, y, w, h, true);
	}

}
