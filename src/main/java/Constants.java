/**
 * This class will contain all configuration of the game.
 * 
 * Any live-time test/debugging code should be enabled/disabled from here.
 */
public interface Constants {

	/************ GENERAL SETTING *****************/
	// General debugging mode, not the map editor
	public static final boolean DEBUG = false;
	// Map editor setting
	public static final boolean MAP_EDITOR = false;
	// Game debug setting, can show fps and something
	// TODO replace it with boolean and disable it from final version
	public static final int DEBUG_TEST_MINIGAME = -1;
	public static final boolean DEBUG_LOAD_LEVELS_AND_SCRIPTS_FROM_JAR = false;
	// if cheat is true, we need reset this flag after debug
	public static final boolean CHEAT = true; // delete this one later
	/**
	 * Like every constant here, this is a constant expression that classes implementing or reading
	 * this interface may copy in, so a changed flag reaches them only once they are rebuilt too.
	 */
	public static final boolean DEBUG_FONTS = false;

	// probably we need move the constants blow to meaningful position

	public static final int PRECISION = 8;
	/**
	 * This is a plain integer, not scaled by ONE; ENTERING_LEVEL_DISTANCE multiplies it by 640,
	 * giving 16 * 640 = 10240.
	 */
	public static final int TILE_SIZE_LOGIC = 16;
	public static final int BET_VALUE_DURATION = 10;
	// we assume it needs 2 ticks before moving out screen
	public static final int ENTERING_LEVEL_DISTANCE = TILE_SIZE_LOGIC * 640;

	/**
	 * This is the fixed-point unit: with PRECISION 8 it is 1 << 8 = 256, so a value v * ONE stores
	 * v with eight fractional bits. Changing PRECISION rescales every constant built from ONE, but
	 * not raw values such as PLAYER_MOVE_ACCEL or ONE_POINT_FORTY_ONE.
	 */
	public static final int ONE = 1 << Constants.PRECISION;
	/**
	 * This is a raw fixed-point value: 1.41 * 256 = 360.96, rounded to 361, which reads back as
	 * 361 / 256 = 1.41015625. It is not built from ONE, so it stays 361 if PRECISION changes.
	 */
	public static final int ONE_POINT_FORTY_ONE = 361;
	/************* UI & TEXT **********************/
	public static final int MAX_SPEECH_BUBBLE_LINES = 2;
	/************** MOVING *************************/
	public static final int PLAYER_STONE_SPEED = ONE << 1;
	/**
	 * 2 * 256 = 512, the same raw value as PLAYER_STONE_SPEED.
	 */
	public static final int PLAYER_CLIMB_SPEED = ONE << 1;
	/**
	 * This equals ONE itself, 256, the slowest of the player speeds listed here.
	 */
	public static final int PLAYER_PULL_SPEED = ONE;

	/**
	 * (256 * 5) >> 1 = 1280 >> 1 = 640, i.e. 2.5 in fixed point; multiplying before shifting keeps
	 * the half that 5 >> 1 = 2 would drop.
	 */
	public static final int PLAYER_MOVE_SPEED = (ONE * 5) >> 1;
	/**
	 * 256 << 2 = 1024, i.e. 4.0.
	 */
	public static final int PLAYER_MOVE_FAST_SPEED = (ONE << 2);
	/**
	 * 5 * 256 = 1280, i.e. 5.0, exactly twice PLAYER_MOVE_SPEED.
	 */
	public static final int PLAYER_MOVE_JUMP_SPEED = (ONE * 5);

	/**
	 * 4 * 256 = 1024, the same raw value as PLAYER_MOVE_FAST_SPEED.
	 */
	public static final int STONE_DASH_SPEED = 4 * ONE;

	/**
	 * This value is not multiplied by ONE, so in fixed point it is 20 / 256, about 0.078, well
	 * below the fast acceleration of 32.
	 */
	public static final int PLAYER_MOVE_ACCEL = 20;
	/**
	 * 256 / 8 = 32, i.e. 0.125, matching the 32 in the trailing note; the division is exact
	 * because ONE is a power of two larger than 8.
	 */
	public static final int PLAYER_MOVE_FAST_ACCEL = ONE / 8;// 32;

	/**
	 * 25 * 256 = 6400 raw, i.e. 25 whole units.
	 */
	public static final int PLAYER_OBJECT_INTERACTION_DISTANCE = ONE * 25;

	public static final int N_TILES_PER_SHEET = 200;

	public static final int SPEECH_BUBBLE_PADDING = 4;
	public static final int SPEECH_BUBBLE_SHRINK_AMOUNT = 2;
	/**
	 * Dealer and random bubbles share a duration of 50, and random bubbles wait a further 30
	 * before they appear.
	 */
	public static final int DEALER_SPEECH_BUBBLE_DURATION = 50;
	public static final int RANDOM_SPEECH_BUBBLE_DURATION = 50;
	public static final int RANDOM_SPEECH_BUBBLE_SHOW_UP_WAIT = 30;
	/**
	 * As zero, it has no bits set, so it is the value of an empty key mask, and mask & K_NOKEY is
	 * always 0.
	 */
	public static final int K_NOKEY = 0; // reserved

	/**
	 * Each key owns a single bit, so held keys combine into one int with |, and a key is tested
	 * with (mask & K_X) != 0; e.g. K_UP | K_RIGHT = 1 | 8 = 9.
	 */
	public static final int K_UP = (1 << 0);
	public static final int K_DOWN = (1 << 1);
	public static final int K_LEFT = (1 << 2);
	public static final int K_RIGHT = (1 << 3);

	public static final int K_FIRE = (1 << 4);
	public static final int K_FIRE2 = (1 << 5);

	public static final int K_SOFT_SELECT = (1 << 6);
	public static final int K_SOFT_BACK = (1 << 7);

	/**
	 * The diagonals have bits of their own (256 to 2048) rather than being K_UP | K_LEFT and so
	 * on, so a mask holding only K_UL does not have the K_UP bit set.
	 */
	public static final int K_UL = (1 << 8);
	public static final int K_UR = (1 << 9);
	public static final int K_DL = (1 << 10);
	public static final int K_DR = (1 << 11);

	public static final int K_STAR = (1 << 12); // looks better than '*'
	public static final int K_POUND = (1 << 13); // looks better than '#'

	/**
	 * Only the even digits get bits here. The highest bit used is 1 << 18, well inside an int,
	 * which leaves bits 19 to 30 free for more keys.
	 */
	public static final int K_0 = (1 << 14);
	public static final int K_2 = (1 << 15);
	public static final int K_4 = (1 << 16);
	public static final int K_6 = (1 << 17);
	public static final int K_8 = (1 << 18);

	/**
	 * These format ids start at 0, like the sound commands SOUND_INIT to SOUND_RELOAD further
	 * down, so the two sets must not be mixed.
	 */
	public static final int SOUND_MIDI = 0;
	public static final int SOUND_WAV = 1;
	public static final int SOUND_AMR = 2;

	public static final int MUSIC_THEME = 0;

	/* tooltip types */
	public static final int TOOLTIP_BACK = 1;
	/**
	 * The tooltip types are bit flags that can be combined.
	 */
	public static final int TOOLTIP_OK = 1 << 1;
	public static final int TOOLTIP_MENU = 1 << 2;
	public static final int TOOLTIP_PRESS = 1 << 3;
	/**
	 * 1 | 2 = 3, so (type & TOOLTIP_OK) != 0 holds for both TOOLTIP_OK and TOOLTIP_BOTH.
	 */
	public static final int TOOLTIP_BOTH = TOOLTIP_BACK | TOOLTIP_OK;

	/* place holder types */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_CHARACTER = 1;
	public static final int TYPE_HINT = 2;
	public static final int TYPE_SPEECHBUBBLE = 5;
	/* sprites */
	public static final int N_SPRITES = 41;
	/**
	 * N_SPRITES and N_COMMON_SPRITES are both 41, one more than the highest index, SPRITE_SQUIRREL
	 * = 40, so arrays sized by them cover every SPRITE_ id. A new sprite id needs both counts
	 * raised.
	 */
	public static final int N_COMMON_SPRITES = 41;
	public static final int SPRITE_UI_INGAME = 0;

	public static final int SPRITE_PLAYER_ELEPHANT = 1;
	public static final int SPRITE_PLAYER_TIGER = 2;
	public static final int SPRITE_PLAYER_SID = 3;

	public static final int SPRITE_HELP_BIG = 4;

	public static final int SPRITE_STONE_MOVE = 5;

	public static final int SPRITE_TREE1 = 6;
	public static final int SPRITE_TREE2 = 7;
	public static final int SPRITE_TREE3 = 8;
	public static final int SPRITE_HILL = 9;
	public static final int SPRITE_DISCOVERY = 10;
	public static final int SPRITE_HINT = 11;
	public static final int SPRITE_SWAMPRIPPLE = 12;
	public static final int SPRITE_BRIDGE = 13;
	public static final int SPRITE_BONUS = 14;

	public static final int SPRITE_FALLING_STONE = 15;
	public static final int SPRITE_SNOWHILL_MELT = 16;
	public static final int SPRITE_SPRING = 17;
	public static final int SPRITE_FELL_SNOW_PLATFORM = 18;
	public static final int SPRITE_SMALL_BLOCK = 19;
	public static final int SPRITE_WALL_FIRE = 20;
	public static final int SPRITE_ICE_HOLE_FISH = 21;
	public static final int SPRITE_RHINOCEROS = 22;
	public static final int SPRITE_TREE6 = 23;
	public static final int SPRITE_LAVA_PLATFORM = 24;
	public static final int SPRITE_ATTACK_AREA = 25;
	public static final int SPRITE_FLOWER_LICK = 26;
	public static final int SPRITE_TREE7 =27;
	public static final int SPRITE_FISH = 28;
	public static final int SPRITE_ICE_BROKE = 29;
	public static final int SPRITE_WILD_GRASS = 30;
	public static final int SPRITE_OBSERVE = 31;
	public static final int SPRITE_TREE8 = 32;
	public static final int SPRITE_TREE9 = 33;
	public static final int SPRITE_MOUND = 34;
	public static final int SPRITE_SPINEBALL = 35;
	public static final int SPRITE_PULLSTONE = 36;
	public static final int SPRITE_SEA_OTTER = 37;
	public static final int SPRITE_CHINEMYS = 38;
	public static final int SPRITE_TWINS = 39;
	public static final int SPRITE_SQUIRREL = 40;

	/* directions */
	public static final int DIRECTION_UP = 0;
	/**
	 * Directions run clockwise from up in steps of 45 degrees, so the opposite of d is (d + 4) &
	 * 7; e.g. LEFT 6 gives (6 + 4) & 7 = 2, which is RIGHT. Even values are the four straight
	 * directions.
	 */
	public static final int DIRECTION_UP_RIGHT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_DOWN_RIGHT = 3;
	public static final int DIRECTION_DOWN = 4;
	public static final int DIRECTION_DOWN_LEFT = 5;
	public static final int DIRECTION_LEFT = 6;
	public static final int DIRECTION_UP_LEFT = 7;

	/* item */
	// TODO prepare to remove
	public static final int N_ITEM_TYPES = 2;
	/**
	 * N_ITEM_TYPES counts only ids 0 and 1. MONEY and REPUTATION sit at 100 and 101, outside that
	 * range, so an array sized by N_ITEM_TYPES cannot be indexed by them.
	 */
	public static final int ITEM_TYPE_KEY_CARD = 0;
	public static final int ITEM_TYPE_BUSINESS_CARD = 1;

	public static final int ITEM_TYPE_MONEY = 100;
	public static final int ITEM_TYPE_REPUTATION = 101;

	/**
	 * AXIS_BOTH is a third value, not AXIS_X | AXIS_Y, since 0 | 1 = 1 is AXIS_Y; compare these
	 * with == rather than as bits.
	 */
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_BOTH = 2;
	/* tile */
	public static final int TILE_SHEET_GROUND_FOREST = 1;
	/**
	 * Ground and middle sheet ids are separate numberings that reuse 0 to 2, in different orders:
	 * ground ice is 0 and forest 1, while middle green is 0 and blue 1.
	 */
	public static final int TILE_SHEET_GROUND_ICE = 0;
	public static final int TILE_SHEET_GROUND_VOLCANO = 2;
	public static final int TILE_SHEET_MIDDLE_GREEN = 0;
	public static final int TILE_SHEET_MIDDLE_BLUE = 1;
	public static final int TILE_SHEET_MIDDLE_RED = 2;
	public static final int TILE_SHEET_SHARED = 0;

	public static final int N_INTERACT_TILES = 11;
	// used in pairs
	public static final int TILE_TIGER_JUMP_LEFT = 43;
	public static final int TILE_TIGER_JUMP_LEFT_ONE = 42;
	public static final int TILE_TIGER_JUMP_RIGHT = 45;
	public static final int TILE_TIGER_JUMP_RIGHT_ONE = 37;
	public static final int TILE_TIGER_JUMP_DOWN = 72;
	public static final int TILE_TIGER_JUMP_UP = 40;

	public static final int TILE_ICE_TIGER_JUMP_LEFT = 23;
	public static final int TILE_ICE_TIGER_JUMP_LEFT_1 = 13;
	public static final int TILE_ICE_TIGER_JUMP_LEFT_2 = 101;
	public static final int TILE_ICE_TIGER_JUMP_LEFT_3 = 105;
	public static final int TILE_ICE_TIGER_JUMP_LEFT_ONE = 58;

	public static final int TILE_ICE_TIGER_JUMP_RIGHT = 21;
	public static final int TILE_ICE_TIGER_JUMP_RIGHT_1 = 12;
	public static final int TILE_ICE_TIGER_JUMP_RIGHT_2 = 57;
	public static final int TILE_ICE_TIGER_JUMP_RIGHT_3 = 102;
	public static final int TILE_ICE_TIGER_JUMP_RIGHT_4 = 104;
	public static final int TILE_ICE_TIGER_JUMP_RIGHT_ONE = 57;

	public static final int TILE_ICE_TIGER_JUMP_DOWN = 26;
	public static final int TILE_ICE_TIGER_JUMP_DOWN_1 = 19;

	public static final int TILE_ICE_TIGER_JUMP_UP = 24;
	public static final int TILE_ICE_TIGER_JUMP_UP_1 = 107;
	public static final int TILE_ICE_TIGER_JUMP_UP_2 = 109;
	public static final int TILE_ICE_TIGER_JUMP_UP_3 = 110;

	/**
	 * Tile ids only mean something within their own set: 45 is TILE_TIGER_JUMP_RIGHT above and
	 * TILE_LAVA_TIGER_JUMP_LEFT_ONE here.
	 */
	public static final int TILE_LAVA_TIGER_JUMP_LEFT = 98;
	public static final int TILE_LAVA_TIGER_JUMP_LEFT_ONE = 45;

	public static final int TILE_LAVA_TIGER_JUMP_RIGHT = 90;
	public static final int TILE_LAVA_TIGER_JUMP_RIGHT_ONE = 10;
	public static final int TILE_LAVA_TIGER_JUMP_DOWN = 8;
	public static final int TILE_LAVA_TIGER_JUMP_DOWN_1 = 104;
	public static final int TILE_LAVA_TIGER_JUMP_UP = 27;
	public static final int TILE_LAVA_TIGER_JUMP_UP_1 = 28;
	public static final int TILE_LAVA_TIGER_JUMP_UP_2 = 29;

	/**
	 * The climb ids form consecutive blocks: the plain set is 400 to 406, ice is 407 to 412 and
	 * lava is 413 to 421.
	 */
	public static final int TILE_SID_CLIMB_LEFT = 401;
	public static final int TILE_SID_CLIMB_RIGHT = 406;
	public static final int TILE_SID_CLIMB_UP1 = 403;
	public static final int TILE_SID_CLIMB_UP2 = 404;
	public static final int TILE_SID_CLIMB_EDGE_LEFT = 400;
	public static final int TILE_SID_CLIMB_EDGE_RIGHT = 405;
	public static final int TILE_SID_CLIMB_EDGE_UP = 402;

	public static final int TILE_ICE_SID_CLIMB_LEFT = 408;
	public static final int TILE_ICE_SID_CLIMB_RIGHT = 412;
	public static final int TILE_ICE_SID_CLIMB_UP1 = 410;
	public static final int TILE_ICE_SID_CLIMB_EDGE_LEFT = 407;
	public static final int TILE_ICE_SID_CLIMB_EDGE_RIGHT = 411;
	public static final int TILE_ICE_SID_CLIMB_EDGE_UP = 409;

	public static final int TILE_LAVA_SID_CLIMB_LEFT = 414;
	public static final int TILE_LAVA_SID_CLIMB_LEFT_1 = 415;
	public static final int TILE_LAVA_SID_CLIMB_RIGHT = 420;
	public static final int TILE_LAVA_SID_CLIMB_RIGHT_1 = 421;
	public static final int TILE_LAVA_SID_CLIMB_UP1 = 417;
	public static final int TILE_LAVA_SID_CLIMB_UP1_1 = 418;
	public static final int TILE_LAVA_SID_CLIMB_EDGE_LEFT = 413;
	public static final int TILE_LAVA_SID_CLIMB_EDGE_RIGHT = 419;
	public static final int TILE_LAVA_SID_CLIMB_EDGE_UP = 416;

	/* duration */
	public static final int DURATION_INTERVAL = 10;
	/**
	 * Every duration in this block, including the tiger, Sid, slope, swamp and lava values, is a
	 * multiple of DURATION_INTERVAL = 10.
	 */
	public static final int DURATION_WALKABLE = 10;
	public static final int DURATION_ICE = 350;
	public static final int DURATION_WATER = 360;
	public static final int DURATION_FLOWER = 550;
	public static final int DURATION_BLOCK = 100;
	public static final int DURATION_BRIDGE = 290;
	/* elephant must use special duration */
	// concrete value
	public static final int DURATION_TIGER_WALKABLE_MIN = 240;
	/**
	 * The directional tiger values 260, 240, 270 and 250 all lie between
	 * DURATION_TIGER_WALKABLE_MIN 240 and MAX 280, and each is distinct; keep new ones inside that
	 * range.
	 */
	public static final int DURATION_TIGER_WALKABLE_LEFT = 260;
	public static final int DURATION_TIGER_WALKABLE_RIGHT = 240;
	public static final int DURATION_TIGER_WALKABLE_DOWN = 270;
	public static final int DURATION_TIGER_WALKABLE_UP = 250;
	public static final int DURATION_TIGER_WALKABLE_MAX = 280;

	public static final int DURATION_SID_WALKABLE_MIN = 580;
	/**
	 * Likewise 590, 610 and 600 lie between DURATION_SID_WALKABLE_MIN 580 and MAX 630.
	 */
	public static final int DURATION_TIGER_SID_WALKABLE_LEFT = 590;
	public static final int DURATION_TIGER_SID_WALKABLE_RIGHT = 610;
	public static final int DURATION_TIGER_SID_WALKABLE_DOWN = 600;
	public static final int DURATION_SID_WALKABLE_MAX = 630;

	public static final int DURATION_SLOPE = 30;

	public static final int DURATION_SWAMP = 300;

	public static final int DURATION_SWAMP_EDGE = 320;

	public static final int DURATION_LAVA_PLATFORM = 450;

	/* node infos */
	public static final int NODE_NONE = 0;
	/**
	 * NODE_NONE is 0, so a freshly allocated Java int array, which is zero-filled, reads as
	 * NODE_NONE in every slot.
	 */
	public static final int NODE_OPEN = 1;
	public static final int NODE_CLOSED = 2;

	/* game states */
	public static final int GAME_STATE_GAME = 0;
	public static final int GAME_STATE_MAP_EDITOR = 3;
	/* collision tests */
	public static final int COLLISION_TILE = 0;
	public static final int COLLISION_OBJECT = 1;
	/* object special tag type that Used in LEVEL */
	public static final int TAG_TYPE_WAITRESS_WAYPOINTS = 0;

	/* script: for script header and index */
	public static final int SCRIPT_HEADER_LINKS_START = 8;
	/**
	 * Header slots 0 to 7 hold the fixed fields, so links start at SCRIPT_HEADER_LINKS_START = 8,
	 * right after SCRIPT_HEADER_LINKS_TO_THIS = 7. A new header field would have to move that
	 * start index.
	 */
	public static final int SCRIPT_HEADER_ID = 0;
	public static final int SCRIPT_HEADER_FIRST = 1;
	public static final int SCRIPT_HEADER_ASSIGNED = 2;
	public static final int SCRIPT_HEADER_REPEAT = 3;
	public static final int SCRIPT_HEADER_CURRENT_STEP = 4;
	public static final int SCRIPT_HEADER_BLOCK = 5;
	public static final int SCRIPT_HEADER_HANDLED = 6;
	public static final int SCRIPT_HEADER_LINKS_TO_THIS = 7;

	/* event types */
	public static final int EVENT_LOAD_LEVEL = 0;
	/**
	 * The event ids run from 0 to 18 without gaps.
	 */
	public static final int EVENT_CAMERA = 1;
	public static final int EVENT_MOVE = 2;
	public static final int EVENT_PAUSE = 3;
	public static final int EVENT_SPAWN = 4;
	public static final int EVENT_REMOVE = 5;
	public static final int EVENT_DIALOG = 6;
	public static final int EVENT_TASK = 7;
	public static final int EVENT_GIVE = 8;
	public static final int EVENT_TAKE = 9;
	public static final int EVENT_TURN = 10;
	public static final int EVENT_AREA = 11;
	public static final int EVENT_FADE = 12;
	public static final int EVENT_QUEST = 13;
	public static final int EVENT_CAPTION = 14;
	public static final int EVENT_TEXT = 15;
	public static final int EVENT_PETTY = 16;
	public static final int EVENT_STONE_AREA = 17;
	public static final int EVENT_ANIMATION = 18;

	/**
	 * The array holds nineteen strings, as many as there are EVENT_ ids.
	 */
	public static final String[] EVENT_NAMES = { "load_level", "camera", "move",
			"pause", "spawn", "remove", "dialog", "task", "give", "take",
			"turn", "area", "fade", "quest", "caption", "text",
			"petty", "stone_area", "animation" };

	/** Camera speed **/
	public static final int CAMERA_SPEED_NORMAL = 0;
	public static final int CAMERA_SPEED_SLOW = 1;
	public static final int CAMERA_SPEED_MEDIUM = 2;
	public static final int CAMERA_SPEED_FAST = 3;

	/* tasks */
	public static final int TASK_CHECK = 0;
	public static final int TASK_REACH_AREA = 1;
	public static final int TASK_USE_AREA = 2;
	public static final int TASK_CHECKANIMATION = 3;
	/**
	 * TASK_NAMES is indexed by the TASK_ ids, e.g. TASK_NAMES[TASK_USE_AREA] is "use_area" and
	 * TASK_NAMES[TASK_CHECKANIMATION] is "checkanimation".
	 */
	public static final String[] TASK_NAMES = { "check", "reach_area",
			"use_area", "checkanimation" };

	/* stone dash area options for splitting data */
	public static final int AREA_ADD = 0;
	public static final int AREA_REMOVE = 1;

	/* caption actions */
	public static final int CAPTION_SHOW = 0;
	public static final int CAPTION_HIDE = 1;

	/* quest actions */
	public static final int QUEST_START = 0;
	public static final int QUEST_COMPLETE = 1;
	public static final int QUEST_FAIL = 2;

	public static final int SPEECHBUBBLE_APPEARANCE_INSTANT = 0;
	public static final int SPEECHBUBBLE_APPEARANCE_GROW = 1;
	public static final int SPEECHBUBBLE_APPEARANCE_SHRINK = 2;
	public static final int SPEECHBUBBLE_APPEARANCE_BMP = 3;

	/* camera & screen fx: fading, fx */
	public static final int FADE_NONE = 0;
	public static final int FADE_IN = 1;
	public static final int FADE_OUT = 2;
	public static final int FADED = 3;

	// ///////////////////////////////////////////////////////////
	// Indices
	// generic non-character thing
	// ///////////////////////////////////////////////////////////
	public static final int SLOPE = 0;
	/**
	 * SLOPE, GENERAL_TARGET_X and GENERAL_LEVEL are all 0, and values keep repeating through the
	 * character and speech-bubble groups below (CHARACTER_STATE and CHARACTER_SUBKIND are both 6).
	 * These are slot positions whose meaning depends on the array they index, so use each constant
	 * only with its own group's array.
	 */
	public static final int GENERAL_TARGET_X = 0;
	public static final int GENERAL_TARGET_Y = 1;
	public static final int GENERAL_LEVEL = 0;
	// ///////////////////////////////////////////////////////////
	public static final int CHARACTER_OLD_X = 2;
	public static final int CHARACTER_OLD_Y = 3;
	public static final int CHARACTER_OLD_ROW = 4;
	public static final int CHARACTER_OLD_COL = 5;
	public static final int CHARACTER_LOOK_DIRECTION = 1;
	public static final int CHARACTER_OLD_MOVE_DIRECTION = 2;
	public static final int CHARACTER_PATH_STEP = 3;
	public static final int CHARACTER_PATH_STOP_COUNTDOWN = 4;
	public static final int CHARACTER_START_ANIMATION = 5;
	public static final int CHARACTER_STATE = 6;
	public static final int CHARACTER_SUBKIND = 6;
	// sharing series space
	public static final int CHARACTER_PATH = 0;

	/**
	 * In this group CHARACTER_PATH and CHARACTER_ASSIGNED_SCRIPT share slot 0, in line with the
	 * sharing note above.
	 */
	public static final int CHARACTER_PATH_STOP_DURATION = 1;
	public static final int CHARACTER_BLOCK_SCRIPT_HEADER = 2;
	public static final int CHARACTER_ASSIGNED_SCRIPT = 0;
	// non-script
	public static final int CHARACTER_PATH_LOOPING = 0;
	public static final int CHARACTER_TASK_VISITED = 1;
	public static final int CHARACTER_RHINO_REACH_EDGE = 2;
	// for player
	public static final int PLAYER_IDLE_COUNTDOWN = 7;
	/**
	 * 17 * 10 = 170 is a length built from DURATION_INTERVAL, unlike its neighbours
	 * PLAYER_IDLE_COUNTDOWN 7 and PLAYER_HP 8, which are slot positions.
	 */
	public static final int PLAYER_IDLE_TICKS = 17 * Constants.DURATION_INTERVAL;
	public static final int PLAYER_HP = 8;
	// script
	public static final int SPEECHBUBBLE_TEXT_LINES = 0;

	/**
	 * The speech-bubble constants form three groups, each numbered from 0 (TEXT_LINES, WIDTH,
	 * VISIBLE), so the same number names a different field in each group.
	 */
	public static final int SPEECHBUBBLE_APPEARANCE = 4;
	public static final int SPEECHBUBBLE_ARROW_DIRECTION = 5;
	public static final int SPEECHBUBBLE_TEXT_START_LINE = 6;
	public static final int SPEECHBUBBLE_TEXT_N_VISIBLE_LINES = 7;
	public static final int SPEECHBUBBLE_HIDE_COUNTDOWN = 8;
	public static final int SPEECHBUBBLE_SHOW_COUNTDOWN = 9;
	public static final int SPEECHBUBBLE_WIDTH = 0;
	public static final int SPEECHBUBBLE_HEIGHT = 1;
	public static final int SPEECHBUBBLE_TAR_WIDTH = 2;
	public static final int SPEECHBUBBLE_TAR_HEIGHT = 3;
	public static final int SPEECHBUBBLE_ARROW_X = 4;
	public static final int SPEECHBUBBLE_ARROW_Y = 5;
	public static final int SPEECHBUBBLE_VISIBLE = 0;
	public static final int SPEECHBUBBLE_STICKY = 1;
	public static final int SPEECHBUBBLE_FILL_SCREEN = 2;

	/* area areas */
	public static final int ONE_STONE = 0;
	/**
	 * These are three distinct stone area values, 0 to 2, starting at ONE_STONE.
	 */
	public static final int FOUR_STONES = 1;
	public static final int RANDOM_STONES = 2;

	public static final int FALLING_STONE_INTERVAL = 50;

	public static final int RHINO_FELL_WATER = 0;
	/**
	 * The rhino states are seven distinct values, 0 to 6.
	 */
	public static final int RHINO_LICK = 1;
	public static final int RHINO_PRE_DASH = 2;
	public static final int RHINO_DASH = 3;
	public static final int RHINO_BRAKE = 4;
	public static final int RHINO_BACK = 5;
	public static final int RHINO_ATTACK = 6;

	/**
	 * 64 * 256 = 16384 raw. ATTACK_RANGE is 5 * 256 = 1280, while RHINOCEROS_DASH_AREA and
	 * RHINOCEROS_HP are plain counts, not scaled by ONE.
	 */
	public static final int RHINO_PROBE_DISTANCE = 64 * ONE;
	public static final int ATTACK_RANGE = 5 * ONE;
	public static final int RHINOCEROS_DASH_AREA = 6;
	public static final int RHINOCEROS_HP = 3;

	public static final int LAVA_PLATFORM_DELAY_TIME = 1;
	public static final int LAVA_PLATFORM_HURT_FRAME = 3;

	/************ DEVICE CONTROL *****************/
	/* platform request key */
	public static final int DEVICE_PLATFORM_REQUEST = 0;
	/**
	 * These request keys are 0 and 1; the sound commands below again start at 0.
	 */
	public static final int DEVICE_INIT_FONT = 1;
	/* sound types */
	public static final int SOUND_INIT = 0;
	/**
	 * These five commands are numbered 0 to 4, separately from the format ids SOUND_MIDI to
	 * SOUND_AMR.
	 */
	public static final int SOUND_STOP = 1;
	public static final int SOUND_RESUME = 2;
	public static final int SOUND_PLAY = 3;
	public static final int SOUND_RELOAD = 4;
	/* colors */
	public static final int COLOR_BLACK = 0X000000;
	/**
	 * Colors are 0xRRGGBB with no alpha byte; e.g. COLOR_BACKGROUND 0x114D8E has red 0x11, green
	 * 0x4D and blue 0x8E.
	 */
	public static final int COLOR_WHITE = 0XFFFFFF;
	public static final int COLOR_BLUE = 0X0000FF;
	public static final int COLOR_RED = 0XFF0000;
	public static final int COLOR_GREEN = 0X00FF00;
	public static final int COLOR_GRAY = 0X535353;
	public static final int COLOR_YELLOW = 0XFFFF00;
	public static final int COLOR_BACKGROUND = 0X114D8E;
	/* font */
	public static final int FONT_COUNT = 3;
	/**
	 * FONT_COUNT 3 equals the number of font indices 0 to 2, so a new font needs it raised.
	 */
	public static final int FONT_SMALL = 0;
	public static final int FONT_SMALL2 = 1;
	public static final int FONT_BIG = 2;
	/* anchors */
	public static final int GRAPHICS_TOP_LEFT = 20;
	/**
	 * Each anchor is the sum of one horizontal and one vertical flag, which the table itself
	 * fixes. TOP_LEFT 20, TOP_RIGHT 24 and TOP_HCENTER 17 give LEFT 4, RIGHT 8, HCENTER 1 and TOP
	 * 16; BOTTOM is 32, BASELINE 64 and VCENTER 2. E.g. BOTTOM_RIGHT = 32 + 8 = 40.
	 */
	public static final int GRAPHICS_TOP_RIGHT = 24;
	public static final int GRAPHICS_TOP_HCENTER = 17;
	public static final int GRAPHICS_BOTTOM_LEFT = 36;
	public static final int GRAPHICS_BOTTOM_HCENTER = 33;
	public static final int GRAPHICS_BOTTOM_RIGHT = 40;
	public static final int GRAPHICS_BASELINE_LEFT = 68;
	public static final int GRAPHICS_BASELINE_RIGHT = 72;
	public static final int GRAPHICS_BASELINE_HCENTER = 65;
	public static final int GRAPHICS_VCENTER_HCENTER = 3;
	public static final int GRAPHICS_VCENTER_LEFT = 6;
	public static final int GRAPHICS_VCENTER_RIGHT = 10;

	public static final int INDEX_ELEPHANT = 0;
	/**
	 * The character indices run 0 to 4 with no gaps.
	 */
	public static final int INDEX_TIGER = 1;
	public static final int INDEX_SID = 2;
	public static final int INDEX_SQUIRREL = 3;
	public static final int INDEX_MOUSE = 4;

}
