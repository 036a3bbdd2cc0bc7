/*
 * The level being played: map and tile sheets, every object, the three characters and the
 * player's control of them, camera, level scripts, HUD, timer, speech bubbles, and the end of a
 * level (win, loss, statistics, unlock and save). Engine builds it with new GameWorld(), calls
 * init() once per loading frame until ten stages are done, then tick() and paint() every frame.
 * Positions are 8.8 fixed point and a tile is 16 pixels. Objects read the world through the
 * static GameObject.gameWorld, which the constructor sets.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameWorld implements Constants
{
	public static int level, unlockLevelRecord, levelTimeTick, restTime, currentLevelTimeLimit;
	public static boolean drawHud, isIGM, isObserveStyle, isPlayerOnSwamp, isPlayerDie;
	public static int swampTick, swampHeight;
	/* Character under control, null in observe mode */
	public static GameObject player;
	public static int tileSize = 16;
	/* Kept across restarts, cleared at each fresh start of a level (Engine.initGameWorld) */
	public static int retriesNum;

	/* Tick the win or loss banner started, -1 for none */
	private static int endTick = -1;
	private static boolean levelWon;

	public boolean bIsFreezeTime;
	public int state;
	public SGSprite[] sprites;
	public SGSprite[][] tiles = new SGSprite[3][];
	public int tileSheetGround;
	public short[] map;
	public int mapRows, mapCols, mapWidth, mapHeight, viewHeight;
	public int[] mapView = new int[2];
	public Vector objects, objectsOnScreen, bonusObjects;
	public GameObject focusedObject, observeObject, dialogSpeechBubble, interfaceObject;
	public GameObject player_ele, player_tiger, player_sid;
	public GameObject swampRipple, swampRippleUp, swampRippleDown;
	public boolean isPlayerOnIce, isPlayerMoveStone, playerLocked, isTigerOnStage, isSidOnStage;

	private static final String[] SPRITE_NAMES = {
		"UI_ingame", "player_elephant", "player_tiger", "player_sid", "help_pig", "stone_move",
		"tree1", "tree2", "tree3", "hill", "discovery", "hint", "swamp", "bridge", "bonus",
		"falling_stone", "snowhill_melt", "spring", "fell_snow_platform", "small_block", "wall_fire",
		"ice_hole_fish", "rhinoceros", "tree6", "lava_platform", "attack_area", "flower_lick", "tree7",
		"fish", "ice_broke", "wild_grass", "observe", "tree8", "tree9", "mound", "spineball",
		"pull_stone", "sea_otter", "chinemys", "twins", "squirrel" };
	private static final String[] GROUND_SHEETS = { "level2", "level1", "level3" };
	private static final String[] MIDDLE_SHEETS = { "COLOURED_green", "COLOURED_blue", "COLOURED_red" };

	/* Sprite id of each object kind in a level record */
	private static final byte[] KIND_SPRITES = {
		4, 6, 7, 8, 9, 13, 13, 13, 10, 10, 10, 10, 14, 16, 18, 13, 13, 13, 19, 19, 20, 20, 21,
		22, 23, 24, 26, 29, 30, 20, 20, 20, 20, 5, 32, 33, 34, 35, 36, 13, 13, 13, 13, 13, 13 };

	/* Tiger jump tiles per ground sheet, grouped by the facing that jumps them: right, left, up, down */
	private static final short[][][] JUMP_TILES = {
		{ { 23, 13, 101, 105, 58 }, { 21, 12, 57, 102, 104 }, { 26, 19 }, { 24, 107, 109, 110 } },
		{ { 43, 42 }, { 45, 37 }, { 72 }, { 40 } },
		{ { 98, 45 }, { 90, 10 }, { 8, 104 }, { 27, 28, 29 } } };
	/* Sloth climb tiles per ground sheet: first left edge, first up, first right edge, end */
	private static final short[][] CLIMB_TILES = {
		{ 407, 409, 411, 413 }, { 400, 402, 405, 407 }, { 413, 416, 419, 422 } };
	/* Key mask per facing 0, 2, 4, 6 */
	private static final int[] FACING_KEYS = { 1, 8, 2, 4 };

	private SGSprite[] sheets = new SGSprite[3];
	private DeviceImage[] arrows;
	private Vector addQueue, removeQueue, objectsOnBottom, nearbyObjects;
	/* Script actor id -> object, area id -> {row0, col0, row1, col1}, level -> objects placed there */
	private Hashtable actors, areas, levelActors;
	private int[][][] scripts;
	private Vector activeScripts;
	private int[] cameraWaitHeader, fadeHeader;
	private int cameraSpeed = -1;
	private GameObject savedPlayer, hintObject, modalBubble;
	private int dialogTick = -1;
	private boolean dialogPaged;
	private boolean levelEnding, tigerOnElephant, resumeMusic;
	private int lastJumpTile = -1;
	private int animalsSaved, animalsToSave, bonusCollected, bonusTotal;

	public static int scaleGame(int v)
	{
		return tileSize == 16 ? v : v * tileSize / 16;
	}

	public static int scaleToBase(int v)
	{
		return tileSize == 16 ? v : v * 16 / tileSize;
	}

	/**
	 * Starts the loss banner and stops the player.
	 */
	public static void playerDie(int spriteId)
	{
		if(endTick == -1)
		{
			endTick = Engine.tick;
		}
		player.velX = 0;
		player.velY = 0;
		player.hp = 0;
		drawHud = true;
		isPlayerDie = true;
	}

	/**
	 * Engine drops an old world without release(), so the static state is reset here.
	 */
	public GameWorld()
	{
		GameObject.gameWorld = this;
		isIGM = false;
		isObserveStyle = false;
		isPlayerOnSwamp = false;
		isPlayerDie = false;
		swampTick = -1;
		swampHeight = 0;
		player = null;
		drawHud = true;
		endTick = -1;
		levelWon = false;
	}

	/**
	 * One loading stage per call; Engine calls it until loadingProgressDisplay reaches 10.
	 */
	public void init()
	{
		switch(Engine.loadingProgressDisplay)
		{
			case 0:
				tileSize = 16;
				DataManager.initFile(DataManager.ARRAYS_BIN);
				break;
			case 1:
				DeviceImage a = new DeviceImage(Resources.SPEECH_BUBBLE_ARROW_PNG);
				arrows = new DeviceImage[] { a, new DeviceImage(a, DeviceImage.MANIPULATION_FLIP_VERTICAL),
						new DeviceImage(a, DeviceImage.MANIPULATION_ROTATE_90), new DeviceImage(a, DeviceImage.MANIPULATION_ROTATE_270) };
				break;
			case 2:
				viewHeight = Device.HEIGHT - Device.INTERFACE_HEIGHT;
				break;
			case 3:
				// Objects are also made during play, so every template stays loaded.
				sprites = new SGSprite[N_SPRITES];
				for(int i = 0; i < N_SPRITES; ++i)
				{
					sprites[i] = new SGSprite(SPRITE_NAMES[i]);
				}
				interfaceObject = GameObject.createFromPosition(0, 0);
				interfaceObject.setSprite(0);
				interfaceObject.refreshPosition();
				interfaceObject.sprite.startAnimation(3, 0);
				break;
			case 4:
				objects = new Vector();
				addQueue = new Vector();
				removeQueue = new Vector();
				objectsOnScreen = new Vector();
				objectsOnBottom = new Vector();
				nearbyObjects = new Vector();
				bonusObjects = new Vector();
				levelActors = new Hashtable();
				break;
			case 5:
				actors = new Hashtable();
				areas = new Hashtable();
				activeScripts = new Vector();
				break;
			case 6:
				// The first script loads the map and places characters and animals.
				loadScripts();
				runScripts();
				if(map == null)
				{
					loadLevel(level);
				}
				break;
			case 7:
				// The player starts as the first character the script put on the map.
				GameObject p = isOnStage(player_ele) ? player_ele
						: isOnStage(player_tiger) ? player_tiger
						: isOnStage(player_sid) ? player_sid : player_ele;
				if(focusedObject == player)
				{
					focusedObject = p;
				}
				player = p;
				break;
			case 8:
				currentLevelTimeLimit = DataManager.LEVEL_TIME_LIMIT != null && level < DataManager.LEVEL_TIME_LIMIT.length
						? 600 * DataManager.LEVEL_TIME_LIMIT[level] : 0;
				levelTimeTick = Engine.tick;
				restTime = currentLevelTimeLimit;
				break;
			case 9:
				scrollView(true);
				sortObjects();
				drawHud = true;
				ResourceMaster.closeResource();
				break;
		}
		++Engine.loadingProgressDisplay;
	}

	public void release()
	{
		DataManager.closeFile(DataManager.ARRAYS_BIN);
		objects = objectsOnScreen = bonusObjects = null;
		addQueue = removeQueue = objectsOnBottom = nearbyObjects = activeScripts = null;
		actors = areas = levelActors = null;
		scripts = null;
		map = null;
		sprites = null;
		sheets = null;
		tiles = null;
		arrows = null;
		cameraWaitHeader = fadeHeader = null;
		player_ele = player_tiger = player_sid = null;
		focusedObject = observeObject = dialogSpeechBubble = interfaceObject = null;
		swampRipple = swampRippleUp = swampRippleDown = null;
		savedPlayer = hintObject = modalBubble = null;
		player = null;
		SGSprite.releaseAllCaches();
		ResourceMaster.closeResource();
		GameObject.gameWorld = null;
		isObserveStyle = false;
		isPlayerOnSwamp = false;
		isPlayerDie = false;
		swampTick = -1;
		swampHeight = 0;
		endTick = -1;
		levelWon = false;
		System.gc();
	}

	/**
	 * Called on every pause or hide, also while loading. Must not call setMenu.
	 */
	public void hideNotify()
	{
		drawHud = true;
		resumeMusic = true;
		if(player != null)
		{
			player.velX = 0;
			player.velY = 0;
			player.accX = 0;
			player.accY = 0;
		}
	}

	/**
	 * End of each half of a fade: releases a script waiting on a fade event.
	 */
	public void fadeComplete()
	{
		if(fadeHeader != null)
		{
			fadeHeader[5] = -1;
			fadeHeader = null;
		}
	}

	/*                  TICK                  */

	public void tick()
	{
		// Left soft key opens the in-game menu; setMenu forces GS_MENU, so the state comes after.
		if(Engine.key(64) && !levelEnding)
		{
			isIGM = true;
			bIsFreezeTime = true;
			resumeMusic = true;
			Engine.soundFunction(1);
			Engine.releaseAllKeys();
			Engine.setMenu(Engine.menuInGame);
			Engine.menuInGame.setCursor(0);
			Engine.state = Engine.GS_INGAMEMENU;
			return;
		}

		// Statistics screen: any key ends the level.
		if(levelEnding)
		{
			if(Engine.hasAnyKeyPressed())
			{
				completeLevel();
			}
			return;
		}

		// Nothing restarts the music after the menu or a pause, so it is done here.
		if(resumeMusic)
		{
			resumeMusic = false;
			Engine.playLevelSound();
		}

		if(swampTick != -1)
		{
			++swampTick;
		}

		// Only objects near the screen tick; the lists are rebuilt below, so objects may add or
		// remove themselves meanwhile.
		for(int i = 0; i < objectsOnBottom.size(); ++i)
		{
			((GameObject) objectsOnBottom.elementAt(i)).tick();
		}
		for(int i = 0; i < objectsOnScreen.size(); ++i)
		{
			((GameObject) objectsOnScreen.elementAt(i)).tick();
		}
		flushRemovals();
		flushAdds();

		runScripts();

		// Objects within 25 pixels of the player, for contacts in tickPlayer.
		nearbyObjects.removeAllElements();
		if(player != null)
		{
			addNearby(objectsOnScreen);
			addNearby(objectsOnBottom);
		}

		if(dialogSpeechBubble != null)
		{
			dialogSpeechBubble.tick();
		}
		if(modalBubble != null)
		{
			modalBubble.tick();
		}
		if(hintObject.sprite.visible)
		{
			hintObject.tick();
		}

		scrollView(false);
		sortObjects();

		// # again leaves observe mode.
		if(isObserveStyle && focusedObject == observeObject && Engine.key(8192))
		{
			player = savedPlayer;
			focusedObject = player;
			player.setMovementAnimation();
			observeObject.setTile(0, -5);
			isObserveStyle = false;
			observeObject.sprite.visible = false;
			bIsFreezeTime = false;
			levelTimeTick = Engine.tick + restTime - currentLevelTimeLimit;
		}

		if(!bIsFreezeTime)
		{
			checkLevelEnd();
		}
	}

	private void addNearby(Vector list)
	{
		for(int i = 0; i < list.size(); ++i)
		{
			GameObject o = (GameObject) list.elementAt(i);
			if(o != player && Engine.isRectInRect(player.x - 6400, player.y - 6400, 12800, 12800,
					o.getCollisionX(), o.getCollisionY(), o.collisionWidth, o.collisionHeight))
			{
				nearbyObjects.addElement(o);
			}
		}
	}

	/**
	 * Win when every animal of the level is saved (or 0 held in cheat mode); loss on time out.
	 * Deaths come through playerDie. After 20 ticks of banner a win shows the statistics and a
	 * loss restarts the level.
	 */
	private void checkLevelEnd()
	{
		if(animalsSaved == animalsToSave && animalsSaved != 0 || Engine.isCheatMode && Engine.isPressed(16384))
		{
			if(endTick == -1)
			{
				endTick = Engine.tick;
				levelWon = true;
				Engine.releaseAllKeys();
				player.stop();
			}
		}
		else if(currentLevelTimeLimit != 0 && currentLevelTimeLimit - (Engine.tick - levelTimeTick) < 0 && endTick == -1)
		{
			endTick = Engine.tick;
		}

		if(endTick != -1)
		{
			playerLocked = true;
			if(Engine.tick > endTick + 20)
			{
				endTick = -1;
				if(levelWon)
				{
					levelEnding = true;
					Engine.releaseAllKeys();
					DeviceSound.stop(true);
					DeviceSound.play(Resources.WIN_MID);
				}
				else
				{
					++retriesNum;
					Engine.destroyGameWorld();
					Engine.instance.initGameWorld(false);
				}
			}
		}
	}

	/**
	 * A key on the statistics screen: banks the bonus, saves, then starts the next level, the
	 * trial-over menu or the ending.
	 */
	private void completeLevel()
	{
		byte[] save = Engine.saveSlotInfoBytes;
		if(save[1] + bonusCollected >= 100)
		{
			if(save[2] >= 9)
			{
				save[1] = 99;
			}
			else
			{
				save[1] = (byte) ((save[1] + bonusCollected) % 100);
				++save[2];
			}
		}
		else
		{
			save[1] += bonusCollected;
		}
		Engine.saveRMS(1);

		levelEnding = false;
		restTime = 0;
		Engine.destroyGameWorld();

		if(Engine.bIsDemoMode && level >= Engine.maxDemoLevel - 1)
		{
			// Same as the in-game menu's way back in a trial build.
			Engine.setMenuContinue();
			Engine.loadMenuRes();
			Menu.bPaintScrollWords = true;
			Engine.setMenu(Engine.menuDemoEnd);
			Engine.fadeOut(false, 0);
		}
		else if(level < Device.MAX_LEVEL_NUM - 1)
		{
			// loadLevel of the next level unlocks and saves it.
			++level;
			Engine.instance.initGameWorld(true);
		}
		else
		{
			Engine.endingScreenState = 0;
			Engine.state = Engine.GS_END_ALL_LEVEL;
		}
	}

	/*                  PLAYER                  */

	/**
	 * Called from the player's own tick: death check, hazards, the action key, jumps and climbs,
	 * contacts, walking and running, switching, ice, water, swamp and observe mode.
	 */
	public void tickPlayer()
	{
		if(player_ele.hp <= 0 && isOnStage(player_ele)
				|| player_tiger.hp <= 0 && isOnStage(player_tiger)
				|| player_sid.hp <= 0 && isOnStage(player_sid))
		{
			playerDie(player.spriteId);
		}

		if(dialogSpeechBubble != null || modalBubble != null || player.ints2[0] != null || cameraWaitHeader != null)
		{
			return;
		}

		GameObject p = player;
		int id = p.spriteId;
		int anim = p.sprite.currentAnimation;
		boolean jumping = id == 2 && anim >= 8 && anim <= 11;

		// Blocking tiles put the player back on the last safe tile, unless jumping or the sloth.
		int tile = getTile(p.getRow(), p.getCol());
		int kind = kind(tile);
		if(!Engine.isCheatMode && id != 3 && !jumping
				&& (kind == 100 || kind == 260 || kind == 240 || kind == 270 || kind == 250
					|| kind == 610 || kind == 590 || kind == 600))
		{
			p.setRow(p.ints[4]);
			p.setCol(p.ints[5]);
		}
		if(!jumping && (kind == 10 || kind == 350))
		{
			p.ints[4] = p.getRow();
			p.ints[5] = p.getCol();
		}

		// Action key: elephant trunk, tiger attack, sloth action.
		boolean canAct = id == 3 ? anim < 8 || anim > 17
				: id == 2 ? !jumping && (anim < 17 || anim > 20) : true;
		if(canAct && !playerLocked && Engine.key(16))
		{
			p.stop();
			anim = p.sprite.currentAnimation;
			if(id == 3 && anim != 19)
			{
				p.sprite.startAnimation(19, 1);
				return;
			}
			if(id == 1 && (anim < 11 || anim > 14))
			{
				p.sprite.startAnimation(11 + p.bytes[1] / 2, 1);
				p.velX = 0;
				p.velY = 0;
			}
			else if(id == 2 && (anim < 23 || anim > 26))
			{
				// The attack area goes four fifths of the body ahead.
				p.sprite.startAnimation(23 + p.bytes[1] / 2, 1);
				int f = p.bytes[1];
				p.attackArea.setX(p.x + (f == 2 ? p.collisionWidth * 4 / 5 : f == 6 ? -p.collisionWidth * 4 / 5 : 0));
				p.attackArea.setY(p.y + (f == 4 ? p.collisionHeight * 4 / 5 : f == 0 ? -p.collisionHeight * 4 / 5 : 0));
				return;
			}
		}
		else if(id == 2 && (anim < 23 || anim > 26))
		{
			p.attackArea.setTile(0, -5);
		}

		if(playerLocked)
		{
			Engine.releaseAllKeys();
			return;
		}

		// End of a tiger jump.
		anim = p.sprite.currentAnimation;
		if(id == 2 && (anim >= 8 && anim <= 11 && p.sprite.animationDone
				|| (anim < 8 || anim > 11) && (anim < 17 || anim > 20)
					&& (Math.abs(p.velX) == 2304 || Math.abs(p.velY) == 2304)))
		{
			p.velX /= 2;
			p.velY /= 2;
			p.setMovementAnimation();
			tigerOnElephant = false;
			lastJumpTile = -1;
		}

		// Objects ahead of the player on its facing axis.
		Vector targets = new Vector();
		for(int i = 0; i < nearbyObjects.size(); ++i)
		{
			GameObject o = (GameObject) nearbyObjects.elementAt(i);
			int f = p.bytes[1];
			if(o.type == 1 && (f == 0 && o.y < p.y || f == 2 && o.x > p.x || f == 4 && o.y > p.y || f == 6 && o.x < p.x))
			{
				targets.addElement(o);
			}
		}

		// Tile ahead: tiger jumps and sloth climbs. On a climb tile the sloth uses its own tile.
		anim = p.sprite.currentAnimation;
		int[] front = p.getTileInFront(true);
		int[] under = p.getTile(true);
		if(under != null && id == 3 && climbType(under[2]) != -1)
		{
			front = under;
		}
		if(front == null)
		{
			if(id == 3 && anim >= 8 && anim <= 11)
			{
				p.setMovementAnimation();
				if(Engine.isPressed(4) || Engine.isPressed(8))
				{
					p.velX = 1280;
				}
				else if(Engine.isPressed(1) || Engine.isPressed(2))
				{
					p.velY = 1280;
				}
				else
				{
					p.velX = 0;
					p.velY = 0;
				}
			}
		}
		else if(id == 2 && isJumpTile(front[2], -1))
		{
			if(anim < 8 || anim > 11)
			{
				int f = p.bytes[1];
				p.sprite.startAnimation(8 + f / 2, 1);
				// Only a jump toward the tile's open side moves; the safe tile steps back.
				if(f == 2 && isJumpTile(front[2], 0))
				{
					p.velX = 2304;
					p.velY = 0;
					--p.ints[5];
				}
				else if(f == 6 && isJumpTile(front[2], 1))
				{
					p.velX = -2304;
					p.velY = 0;
					++p.ints[5];
				}
				else if(f == 0 && isJumpTile(front[2], 2))
				{
					p.velY = -2304;
					p.velX = 0;
					++p.ints[4];
				}
				else if(f == 4 && isJumpTile(front[2], 3))
				{
					p.velY = 2304;
					p.velX = 0;
					--p.ints[4];
				}
			}
			if(lastJumpTile != front[2])
			{
				isTigerOnStage = false;
				lastJumpTile = front[2];
			}
		}
		else if(id == 3 && under != null && climbType(front[2]) != -1 && (anim < 8 || anim > 11))
		{
			int climb = climbType(front[2]);
			int f = p.bytes[1];
			if(climb == 1)
			{
				p.sprite.startAnimation(8, 0);
				p.velY = f == 0 ? -1024 : f == 4 ? 1024 : p.velY;
				p.velX = 0;
			}
			else
			{
				p.sprite.startAnimation(climb == 2 ? 9 : 11, 0);
				p.velX = f == 2 ? 1024 : f == 6 ? -1024 : p.velX;
				p.velY = 0;
			}
			isSidOnStage = false;
		}

		if(targets.isEmpty())
		{
			hintObject.sprite.visible = false;
		}
		for(int i = 0; i < targets.size(); ++i)
		{
			touch((GameObject) targets.elementAt(i));
		}

		move();
		if(player != p)
		{
			return;
		}

		// Ice, water, swamp and lava under and around the player.
		int cur = getTile(p.getRow(), p.getCol());
		int ahead = tileNextTo(p, 1);
		int behind = tileNextTo(p, -1);
		if(kind(cur) == 350)
		{
			isPlayerOnIce = true;
		}
		else if(ahead != -1 && kind(ahead) != 350 && behind != -1 && kind(behind) != 350)
		{
			isPlayerOnIce = false;
			if(id == 3)
			{
				p.setMovementAnimation();
			}
		}
		if(kind(cur) == 360)
		{
			p.drown();
			return;
		}
		anim = p.sprite.currentAnimation;
		jumping = id == 2 && anim >= 8 && anim <= 11;
		if(!Engine.isCheatMode && kind(cur) == 450 && !p.bIsPlayerOnLavaPlatform && !jumping)
		{
			// Off the lava platforms the player falls and comes back on the last safe tile.
			p.stop();
			playerLocked = true;
			p.sprite.startAnimation(id == 1 ? 10 : id == 2 ? 22 : 21, 1);
			return;
		}
		if(kind(behind) == 300)
		{
			if(id == 2 && anim >= 12 && anim <= 15)
			{
				// A running tiger crosses the swamp.
				isPlayerOnSwamp = false;
				swampHeight = 0;
				swampTick = -1;
				parkRipples();
			}
			else if(!isPlayerOnSwamp && !jumping)
			{
				isPlayerOnSwamp = true;
				GameObject[] r = { swampRipple, swampRippleUp, swampRippleDown };
				// Centre ripple once, back and front ripples looping, per character.
				int[] anims = id == 1 ? new int[] { 0, 2, 3 } : id == 2 ? new int[] { 1, 4, 5 } : new int[] { 1, 6, 7 };
				for(int i = 0; i < 3; ++i)
				{
					r[i].setX(p.x);
					r[i].setY(p.y);
					r[i].sprite.startAnimation(anims[i], i == 0 ? 1 : 0);
				}
				boolean side = id == 3 || p.bytes[1] != 0 && p.bytes[1] != 4;
				swampRipple.sprite.visible = !side;
				swampRippleUp.sprite.visible = side;
				swampRippleDown.sprite.visible = side;
				if(swampTick == -1)
				{
					swampTick = 0;
				}
			}
		}
		if((kind(ahead) == 320 || kind(ahead) == 10) && isPlayerOnSwamp)
		{
			isPlayerOnSwamp = false;
			isPlayerDie = false;
			parkRipples();
			swampTick = -1;
			swampHeight = 0;
		}

		if(id == 2 && anim >= 17 && anim <= 20 && p.sprite.animationDone)
		{
			p.sprite.startAnimation(anim - 9, 1);
		}

		// # looks around the level.
		if(!isObserveStyle && !isPlayerOnSwamp && focusedObject == p && Engine.key(8192))
		{
			p.velX = 0;
			p.velY = 0;
			p.accX = 0;
			p.accY = 0;
			p.setMovementAnimation();
			observeObject.setTile(p.getRow(), p.getCol());
			savedPlayer = p;
			player = null;
			bIsFreezeTime = true;
			focusedObject = observeObject;
			observeObject.sprite.visible = true;
			isObserveStyle = true;
		}
	}

	/**
	 * Contact of the player with an object ahead of it.
	 */
	private void touch(GameObject o)
	{
		GameObject p = player;
		int id = p.spriteId;
		int anim = p.sprite.currentAnimation;
		int a = o.sprite.currentAnimation;
		if(o.spriteId == 10)
		{
			if(!hintObject.sprite.visible && (id == 1 && a == 0 || id == 3 && a == 1))
			{
				hintObject.sprite.startAnimation(0, 0);
				hintObject.tickHint();
				hintObject.sprite.visible = true;
			}
			if(id == 3 && (a == 2 || a == 3))
			{
				isSidOnStage = true;
			}
			else if(id == 2 && a == 4)
			{
				isTigerOnStage = false;
			}
		}
		else if(o.spriteId == 1 && id == 2 && anim >= 8 && anim <= 11 && a != 8)
		{
			// A jumping tiger close enough lands on the elephant.
			int d = o.bytes[1] == 2 || o.bytes[1] == 6 ? 3 : 1;
			if(Math.abs(p.x - o.x) >> 8 <= 16 / d && Math.abs(p.y - o.y) >> 8 <= 16 / d)
			{
				tigerOnElephant = true;
				p.sprite.startAnimation(anim + 9, 1);
			}
		}
		else if(o.spriteId == 14 && (a == 0 || a == 2))
		{
			// A bonus a squirrel dropped is worth 10.
			if(a == 2)
			{
				((GameObject) actors.get(new Integer(o.ints[5]))).sprite.startAnimation(3, 1);
				o.ints[4] = 40;
			}
			o.sprite.startAnimation(1, 1);
			o.ints[0] = o.ints[2] = (o.x >> 8) - mapView[0];
			o.ints[1] = o.ints[3] = (o.y >> 8) - mapView[1];
		}
		else if(o.spriteId == 16 && id == 3 && anim == 19 && p.sprite.animationDone)
		{
			if(a != 1)
			{
				o.sprite.startAnimation(1, 1);
			}
		}
		else if((o.spriteId == 5 || o.spriteId == 36) && id == 1)
		{
			// In contact when the player lies within the object's span across its facing.
			int f = p.bytes[1];
			boolean contact = (f == 0 || f == 4)
					&& p.sprite.x > o.sprite.x + (o.collisionOffsetX >> 8)
					&& p.sprite.x < o.sprite.x + (o.collisionOffsetX >> 8) + (o.collisionWidth >> 8)
				|| (f == 2 || f == 6)
					&& p.sprite.y > o.sprite.y + (o.collisionOffsetY >> 8)
					&& p.sprite.y < o.sprite.y + (o.collisionOffsetY >> 8) + (o.collisionHeight >> 8);
			if(o.spriteId == 5 && contact && p.isMoving() && (p.velX == 0 || p.velY == 0) && !o.isMoving())
			{
				o.bytes[1] = p.bytes[1];
				if(p.velX != 0)
				{
					p.velX = p.velX < 0 ? -1024 : 1024;
				}
				if(p.velY != 0)
				{
					p.velY = p.velY < 0 ? -1024 : 1024;
				}
				o.velX = p.velX;
				o.velY = p.velY;
				o.setMovementAnimation();
				isPlayerMoveStone = true;
			}
			else if(o.spriteId == 36 && contact && anim >= 11 && anim <= 14)
			{
				// The trunk pulls the stone back toward the elephant, at the pull speed that
				// GameObject reads as no direction, so the elephant keeps facing the stone.
				p.velX = anim == 12 ? -PLAYER_PULL_SPEED : anim == 14 ? PLAYER_PULL_SPEED : 0;
				p.velY = anim == 11 ? PLAYER_PULL_SPEED : anim == 13 ? -PLAYER_PULL_SPEED : 0;
				o.sprite.startAnimation(anim - 10, 0);
				o.velX = p.velX;
				o.velY = p.velY;
			}
		}
	}

	/**
	 * Walking, the tiger's run on a double press, sliding on ice, and * to switch character.
	 */
	private void move()
	{
		GameObject p = player;
		int anim = p.sprite.currentAnimation;
		if(Math.abs(p.velX) == 2304 || Math.abs(p.velY) == 2304
				|| p.spriteId == 1 && anim >= 11 && anim <= 14 && !p.sprite.animationDone)
		{
			return;
		}
		boolean up = Engine.isPressed(1), down = Engine.isPressed(2), left = Engine.isPressed(4), right = Engine.isPressed(8);
		int facing = -1;
		int f = p.bytes[1];
		if(p.spriteId == 2 && f >= 0 && f <= 6 && (f & 1) == 0 && Engine.isDoublePressed(FACING_KEYS[f / 2]))
		{
			int d = f == 2 || f == 4 ? 1 : -1;
			if(f == 2 || f == 6)
			{
				if(isPlayerOnIce && p.velX * d < 2048)
				{
					p.accX = 64 * d;
					if(!up && !down)
					{
						facing = f;
					}
				}
				else
				{
					p.velX = 2048 * d;
				}
			}
			else
			{
				if(isPlayerOnIce && p.velY * d < 2048)
				{
					p.accY = 64 * d;
					if(!left && !right)
					{
						facing = f;
					}
				}
				else
				{
					p.velY = 2048 * d;
				}
			}
			if(anim != 12 + f / 2)
			{
				p.sprite.startAnimation(12 + f / 2, 0);
			}
		}
		else
		{
			boolean sid = p.spriteId == 3;
			boolean tiger = p.spriteId == 2;
			if(left && !isPlayerMoveStone && (p.velX != -2048 || !tiger) && (p.velX != -1024 || !sid || isPlayerOnIce))
			{
				if(isPlayerOnIce && p.velX > -1280)
				{
					p.accX = -40;
					if(!up && !down)
					{
						facing = 6;
					}
				}
				else
				{
					p.velX = -1280;
				}
			}
			else if(right && !isPlayerMoveStone && (p.velX != 2048 || !tiger) && (p.velX != 1024 || !sid || isPlayerOnIce))
			{
				if(isPlayerOnIce && p.velX < 1280)
				{
					p.accX = 40;
					if(!up && !down)
					{
						facing = 2;
					}
				}
				else
				{
					p.velX = 1280;
				}
			}
			else if(!left && !right)
			{
				if(isPlayerOnIce && p.velX != 0)
				{
					p.accX = p.velX < 0 ? 40 : -40;
				}
				else
				{
					p.velX = 0;
				}
			}

			// Slopes take no vertical input.
			if(kind(getTile(p.getRow(), p.getCol())) != 30)
			{
				if(up && !isPlayerMoveStone && (p.velY != -2048 || !tiger) && (p.velY != -1024 || !sid || isPlayerOnIce))
				{
					if(isPlayerOnIce && p.velY > -1280)
					{
						p.accY = -40;
						if(!left && !right)
						{
							facing = 0;
						}
					}
					else
					{
						p.velY = -1280;
					}
				}
				else if(down && !isPlayerMoveStone && (p.velY != 2048 || !tiger) && (p.velY != 1024 || !sid || isPlayerOnIce))
				{
					if(isPlayerOnIce && p.velY < 1280)
					{
						p.accY = 40;
						if(!left && !right)
						{
							facing = 4;
						}
					}
					else
					{
						p.velY = 1280;
					}
				}
				else if(!up && !down)
				{
					if(isPlayerOnIce && p.velY != 0)
					{
						p.accY = p.velY < 0 ? 40 : -40;
					}
					else
					{
						p.velY = 0;
					}
				}
			}
		}

		// On ice GameObject keeps the facing, so it follows single-axis input here.
		if(isPlayerOnIce && p.bytes[2] != facing)
		{
			if(facing != -1)
			{
				p.bytes[1] = (byte) facing;
			}
			p.setMovementAnimation();
			p.bytes[2] = (byte) facing;
		}
		if(isPlayerOnIce && !up && !down && !left && !right)
		{
			p.bytes[2] = -1;
			p.setMovementAnimation();
		}

		// * passes control to the next character on the map.
		int count = (isOnStage(player_ele) ? 1 : 0) + (isOnStage(player_tiger) ? 1 : 0) + (isOnStage(player_sid) ? 1 : 0);
		if(count > 1 && !isPlayerOnSwamp && Engine.key(4096))
		{
			p.velX = 0;
			p.velY = 0;
			p.accX = 0;
			p.accY = 0;
			p.setMovementAnimation();
			GameObject[] all = { player_ele, player_tiger, player_sid };
			int i = p.spriteId - 1;
			do
			{
				i = (i + 1) % 3;
			}
			while(!isOnStage(all[i]));
			player = all[i];
			focusedObject = player;
			player.setMovementAnimation();
			drawHud = true;
			showDialog(45 + i, playerId(), 0, true);
		}
	}

	private boolean isOnStage(GameObject o)
	{
		return o != null && o.getRow() >= 0 && o.getCol() >= 0;
	}

	/**
	 * Tile next to the object along its facing (1) or behind it (-1).
	 */
	private int tileNextTo(GameObject o, int dir)
	{
		int f = o.bytes[1];
		int row = o.getRow() + (f == 0 ? -dir : f == 4 ? dir : 0);
		int col = o.getCol() + (f == 6 ? -dir : f == 2 ? dir : 0);
		return getTile(row, col);
	}

	/**
	 * Whether the tile is a tiger jump tile of the ground sheet, in one group or any (-1).
	 */
	private boolean isJumpTile(int tile, int group)
	{
		short[][] groups = JUMP_TILES[tileSheetGround];
		for(int g = 0; g < 4; ++g)
		{
			if((group == -1 || group == g) && Engine.getIndexInArray(groups[g], tile) != -1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Sloth climb tile of the ground sheet: 0 left edge, 1 up, 2 right edge, -1 none.
	 */
	private int climbType(int tile)
	{
		short[] c = CLIMB_TILES[tileSheetGround];
		for(int i = 2; i >= 0; --i)
		{
			if(tile >= c[i] && tile < c[i + 1])
			{
				return i;
			}
		}
		return -1;
	}

	private void parkRipples()
	{
		GameObject[] r = { swampRipple, swampRippleUp, swampRippleDown };
		for(int i = 0; i < 3; ++i)
		{
			r[i].sprite.visible = false;
			r[i].stop();
			r[i].setTile(0, -5);
		}
	}

	/*                  OBJECTS                  */

	public GameObject createCharacter(int spriteId, int animation, int level, int row, int col)
	{
		GameObject o = GameObject.createFromTile(row, col);
		o.type = TYPE_CHARACTER;
		o.bytes[2] = -1;
		o.bytes[5] = (byte) animation;
		o.bytes[0] = (byte) level;
		o.setSprite(spriteId);
		o.refreshPosition();
		// A falling stone only launches once its animation is done, so it plays once.
		o.sprite.startAnimation(animation, spriteId == 15 ? 1 : 0);
		return o;
	}

	public void addObject(GameObject o, boolean flushNow)
	{
		addQueue.addElement(o);
		if(flushNow)
		{
			flushAdds();
		}
	}

	public void removeObject(GameObject o, boolean flushNow)
	{
		removeQueue.addElement(o);
		if(flushNow)
		{
			flushRemovals();
		}
	}

	private void flushAdds()
	{
		for(int i = 0; i < addQueue.size(); ++i)
		{
			GameObject o = (GameObject) addQueue.elementAt(i);
			o.refreshPosition();
			objects.addElement(o);
		}
		addQueue.removeAllElements();
	}

	private void flushRemovals()
	{
		for(int i = 0; i < removeQueue.size(); ++i)
		{
			objects.removeElement(removeQueue.elementAt(i));
		}
		removeQueue.removeAllElements();
	}

	/**
	 * Rebuilds the lists of objects near the screen in draw order: the bottom list by y, the
	 * others by y with the stage, bridge and swamp exceptions.
	 */
	public void sortObjects()
	{
		objectsOnScreen.removeAllElements();
		objectsOnBottom.removeAllElements();
		for(int i = 0; i < objects.size(); ++i)
		{
			GameObject o = (GameObject) objects.elementAt(i);
			if(!o.isOnScreen())
			{
				continue;
			}
			int j = 0;
			if(Engine.getIndexInArray(DataManager.SPRITES_ON_BOTTOM, o.spriteId) != -1
					|| o.spriteId == 5 && o.sprite.currentAnimation == 6)
			{
				while(j < objectsOnBottom.size() && ((GameObject) objectsOnBottom.elementAt(j)).y <= o.y)
				{
					++j;
				}
				objectsOnBottom.insertElementAt(o, j);
				continue;
			}
			for(; j < objectsOnScreen.size(); ++j)
			{
				GameObject other = (GameObject) objectsOnScreen.elementAt(j);
				int s = other.spriteId;
				if(tigerOnElephant && o == player_tiger && other == player_ele)
				{
					continue;
				}
				if(isPlayerOnSwamp)
				{
					// The player sinks between the back ripple and the front ones.
					if(other == player && (o == swampRippleDown || o == swampRipple))
					{
						continue;
					}
					if(other == player && o == swampRippleUp)
					{
						break;
					}
				}
				else
				{
					if(o.spriteId == 2 && isTigerOnStage && (s == 13 || s == 10 || s == 1 || s == 5)
							|| o.spriteId == 3 && isSidOnStage && (s == 13 || s == 10 || s == 1 || s == 5 || !isTigerOnStage && s == 2))
					{
						continue;
					}
					if(s == 13 && (o.spriteId == 1 || o.spriteId == 2 && !isTigerOnStage || o.spriteId == 3 && !isSidOnStage))
					{
						break;
					}
				}
				if(o.y < other.y)
				{
					break;
				}
			}
			objectsOnScreen.insertElementAt(o, j);
		}
	}

	/**
	 * Breadth-first tile path for the rhino and scripted walks, flattened {row, col, ...}, without
	 * the start tile; null when the target cannot be reached.
	 */
	public int[] getPathToTile(GameObject o, int fromRow, int fromCol, int toRow, int toCol)
	{
		if(fromRow == toRow && fromCol == toCol)
		{
			return new int[] { toRow, toCol };
		}
		if(!isOnMap(fromRow, fromCol) || !isOnMap(toRow, toCol))
		{
			return null;
		}
		// cameFrom holds the previous cell + 1; 0 (NODE_NONE) is unvisited.
		int[] cameFrom = new int[mapRows * mapCols];
		int[] queue = new int[mapRows * mapCols];
		int start = fromRow * mapCols + fromCol;
		int goal = toRow * mapCols + toCol;
		int head = 0, tail = 0;
		cameFrom[start] = start + 1;
		queue[tail++] = start;
		while(head < tail)
		{
			int cell = queue[head++];
			if(cell == goal)
			{
				int steps = 0;
				for(int c = goal; c != start; c = cameFrom[c] - 1)
				{
					++steps;
				}
				int[] path = new int[steps * 2];
				for(int c = goal; c != start; c = cameFrom[c] - 1)
				{
					--steps;
					path[steps * 2] = c / mapCols;
					path[steps * 2 + 1] = c % mapCols;
				}
				return path;
			}
			int row = cell / mapCols, col = cell % mapCols;
			for(int d = 0; d < 4; ++d)
			{
				int r = row + (d == 0 ? -1 : d == 2 ? 1 : 0);
				int c = col + (d == 3 ? -1 : d == 1 ? 1 : 0);
				if(isOnMap(r, c) && cameFrom[r * mapCols + c] == NODE_NONE && isTileWalkable(o, r, c))
				{
					cameFrom[r * mapCols + c] = cell + 1;
					queue[tail++] = r * mapCols + c;
				}
			}
		}
		return null;
	}

	/*                  TILES                  */

	public int getTile(int row, int col)
	{
		return isOnMap(row, col) ? map[row * mapCols + col] : -1;
	}

	public void setTile(int row, int col, int tile)
	{
		map[row * mapCols + col] = (short) tile;
	}

	public boolean isOnMap(int row, int col)
	{
		return row >= 0 && row < mapRows && col >= 0 && col < mapCols;
	}

	public int getTileFromPosition(int v, boolean fixedPoint)
	{
		if(fixedPoint)
		{
			v >>= 8;
		}
		return v / 16 - (v < 0 ? 1 : 0);
	}

	/**
	 * Sheet holding the tile: 0-199 ground, 200-399 middle, 400 on shared.
	 */
	public SGSprite getTileSprite(int tile)
	{
		return sheets[tile / 200];
	}

	/**
	 * Behaviour of a tile: the length of its animation sequence; -1 for no tile.
	 */
	private int kind(int tile)
	{
		return tile == -1 ? -1 : getTileSprite(tile).getAnimationSequenceDuration(tile % 200);
	}

	public boolean isTileWalkable(GameObject o, int row, int col)
	{
		int k = kind(getTile(row, col));
		if(k == -1 || k == 320 && o.spriteId == 5)
		{
			return false;
		}
		if(k == 10 || k == 30 || k == 300 || k == 550 || k == 320 || k == 350 || k == 360 || k == 450)
		{
			return true;
		}
		if(player == null)
		{
			return false;
		}
		if(k == 290 && (player.spriteId == 2 && isTigerOnStage || player.spriteId == 3 && isSidOnStage))
		{
			return true;
		}
		if(player.spriteId == 2)
		{
			// A jumping tiger goes anywhere; jump sides are open in their own direction.
			int anim = player.sprite.currentAnimation;
			int f = player.bytes[1];
			return anim >= 8 && anim <= 11
					|| f == 2 && k == 240 && player.velX >= 0
					|| f == 6 && k == 260 && player.velX <= 0
					|| f == 4 && k == 270 && player.velY >= 0
					|| f == 0 && k == 250 && player.velY <= 0;
		}
		return player.spriteId == 3 && k >= 580 && k <= 630;
	}

	public boolean isTileInteractable(int tile)
	{
		return Engine.getIndexInArray(DataManager.INTERACTABLE_TILES, tile) != -1;
	}

	public boolean isPlayerInArea(int row1, int col1, int row2, int col2)
	{
		return player != null && isInArea(player, row1, col1, row2, col2);
	}

	private boolean isInArea(GameObject o, int row1, int col1, int row2, int col2)
	{
		int x = col1 * 16 << 8;
		int y = row1 * 16 << 8;
		return Engine.isRectInRect(o.getCollisionX(), o.getCollisionY(), o.collisionWidth, o.collisionHeight,
				x, y, ((col2 + 1) * 16 << 8) - x, ((row2 + 1) * 16 << 8) - y);
	}

	/**
	 * Loads map record `level` (sheets, size, tiles, objects, tags), unlocks and
	 * saves it, and makes the three characters off the map, hidden, for the script to place.
	 */
	public void loadLevel(int level)
	{
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ResourceMaster.getResource(Resources.LEVEL0_1_RMS + level)));
			GameWorld.level = level;
			if(level > unlockLevelRecord)
			{
				unlockLevelRecord = level;
			}
			Engine.saveSlotInfoBytes[0] = (byte) unlockLevelRecord;
			Engine.saveRMS(1);

			objects.removeAllElements();
			addQueue.removeAllElements();
			removeQueue.removeAllElements();
			objectsOnScreen.removeAllElements();
			objectsOnBottom.removeAllElements();
			nearbyObjects.removeAllElements();
			endTick = -1;
			levelWon = false;
			levelEnding = false;
			isObserveStyle = false;

			int ground = dis.readByte();
			int middle = dis.readByte();
			if(sheets[0] == null || ground != tileSheetGround)
			{
				sheets[0] = new SGSprite(GROUND_SHEETS[ground]);
			}
			tileSheetGround = ground;
			if(sheets[2] == null)
			{
				sheets[2] = new SGSprite("Shared");
			}
			mapRows = dis.readByte();
			mapCols = dis.readByte();
			mapWidth = mapCols * tileSize;
			mapHeight = mapRows * tileSize;
			map = new short[mapRows * mapCols];
			for(int i = 0; i < map.length; ++i)
			{
				map[i] = dis.readShort();
				if(map[i] / 200 == 1 && sheets[1] == null)
				{
					// The middle sheet only when the map uses it.
					sheets[1] = new SGSprite(MIDDLE_SHEETS[middle]);
				}
			}

			int count = dis.readShort();
			for(int i = 0; i < count; ++i)
			{
				int kind = dis.readShort();
				int x = dis.readShort();
				int y = dis.readShort();
				int animation = dis.readByte();
				// Animals come from scripts; hills have no look or behaviour.
				if(kind == 0 || kind == 4)
				{
					continue;
				}
				GameObject o = GameObject.createFromPosition(x, y);
				int id = KIND_SPRITES[kind];
				o.setSprite(id);
				o.refreshPosition();
				o.sprite.startAnimation(animation, id == 29 ? 1 : 0);
				o.bytes[0] = (byte) level;
				if(id == 5 || id == 10 || id == 14 || id == 16 || id == 17 || id == 18 || id == 19 || id == 20
						|| id == 21 || id == 22 || id == 24 || id == 29 || id == 30 || id == 35 || id == 36)
				{
					o.type = TYPE_CHARACTER;
				}
				if(id == 14)
				{
					++bonusTotal;
				}
				else if(id == 21)
				{
					o.object_link = GameObject.createFromPosition(x, y);
					o.object_link.setSprite(28);
					addObject(o.object_link, false);
				}
				else if(id == 22)
				{
					o.hp = RHINOCEROS_HP;
					o.bytes[6] = RHINO_LICK;
					o.ints[4] = o.getRow();
					o.ints[5] = o.getCol();
					o.attackArea = createCharacter(25, 0, level, 0, -5);
					o.attackArea.bytes[6] = 1;
					addObject(o.attackArea, false);
				}
				addObject(o, false);
			}

			// Objects scripts placed on this level before.
			Vector placed = (Vector) levelActors.get(new Integer(level));
			for(int i = 0; placed != null && i < placed.size(); ++i)
			{
				addObject((GameObject) placed.elementAt(i), false);
			}
			dis.close();

			player_ele = createPlayer(1, "player_elephant");
			player_tiger = createPlayer(2, "player_tiger");
			player_sid = createPlayer(3, "player_sid");
			player_tiger.attackArea = createCharacter(25, 0, level, 0, -5);
			addObject(player_tiger.attackArea, false);
			player = player_ele;
			focusedObject = player;
			playerLocked = false;
			isPlayerMoveStone = false;
			isTigerOnStage = false;
			isSidOnStage = false;
			tigerOnElephant = false;

			observeObject = createCharacter(31, 0, level, 0, -5);
			observeObject.sprite.visible = false;
			observeObject.bytes[1] = 2;
			addObject(observeObject, false);
			hintObject = GameObject.createFromTile(0, 0);
			hintObject.type = TYPE_HINT;
			hintObject.setSprite(11);
			hintObject.refreshPosition();
			hintObject.sprite.visible = false;
			swampRipple = createRipple();
			swampRippleUp = createRipple();
			swampRippleDown = createRipple();

			flushAdds();
			sortObjects();
		}
		catch(Exception e)
		{
			DebugManager.debug(e);
		}
		scrollView(true);
	}

	private GameObject createPlayer(int spriteId, String name)
	{
		GameObject o = createCharacter(spriteId, 0, level, 0, -5);
		o.bytes[1] = 2;
		o.hp = 8;
		o.sprite.visible = false;
		o.setMovementAnimation();
		actors.put(new Integer(name.hashCode()), o);
		addObject(o, false);
		return o;
	}

	private GameObject createRipple()
	{
		GameObject o = createCharacter(12, 0, level, 0, -5);
		o.sprite.visible = false;
		addObject(o, false);
		return o;
	}

	/**
	 * Moves the camera toward focusedObject (at once with snap). A camera event waiting for the
	 * camera is released when it no longer moves.
	 */
	public void scrollView(boolean snap)
	{
		if(focusedObject == null)
		{
			return;
		}
		int tx = (focusedObject.sprite != null ? focusedObject.sprite.x : scaleGame(focusedObject.x >> 8)) - Device.WIDTH / 2;
		int ty = (focusedObject.sprite != null ? focusedObject.sprite.y : scaleGame(focusedObject.y >> 8)) - Device.HEIGHT / 2;
		int oldX = mapView[0], oldY = mapView[1];
		Engine.scroll(mapView, Device.WIDTH, viewHeight, 0, 0, tx, ty, mapWidth, mapHeight, snap,
				mapWidth <= Device.WIDTH, mapHeight <= viewHeight, cameraSpeed);
		if(!snap && mapView[0] == oldX && mapView[1] == oldY)
		{
			cameraSpeed = -1;
			if(cameraWaitHeader != null)
			{
				cameraWaitHeader[5] = -1;
				cameraWaitHeader = null;
			}
		}
	}

	/*                  SCRIPTS                  */

	/**
	 * Reads the level script: per script a header {id, active, owner, repeat, step, block,
	 * handled, flag, links...} and steps {event, args...}.
	 */
	private void loadScripts()
	{
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ResourceMaster.getResource(Resources.LEVEL0_SCRIPT + level)));
			scripts = new int[dis.readByte()][][];
			for(int i = 0; i < scripts.length; ++i)
			{
				Vector header = new Vector();
				header.addElement(new Integer(dis.readShort()));
				boolean active = dis.readBoolean();
				header.addElement(new Integer(active ? 1 : 0));
				header.addElement(new Integer(dis.readInt()));
				header.addElement(new Integer(dis.readBoolean() ? 1 : 0));
				header.addElement(new Integer(0));
				header.addElement(new Integer(-1));
				header.addElement(new Integer(0));
				header.addElement(new Integer(dis.readByte()));
				int links = dis.readByte();
				for(int j = 0; j < links; ++j)
				{
					header.addElement(new Integer(dis.readShort()));
				}
				int[][] script = new int[dis.readByte() + 1][];
				script[0] = Engine.fromVectorToIntArray(header);
				for(int j = 1; j < script.length; ++j)
				{
					int type = dis.readByte();
					script[j] = new int[DataManager.SCRIPT_STEP_LENGTHS[type] + 1];
					script[j][0] = type;
					for(int k = 1; k < script[j].length; ++k)
					{
						script[j][k] = dis.readInt();
					}
				}
				scripts[i] = script;
				if(active)
				{
					activeScripts.addElement(script);
				}
			}
			dis.close();
		}
		catch(Exception e)
		{
			DebugManager.debug(e);
		}
	}

	/**
	 * Runs every active script until a step blocks. A finished script restarts if it repeats,
	 * otherwise it is dropped and its linked scripts start.
	 */
	private void runScripts()
	{
		dialogPaged = false;
		Object[] list = new Object[activeScripts.size()];
		activeScripts.copyInto(list);
		for(int i = 0; i < list.length; ++i)
		{
			int[][] s = (int[][]) list[i];
			int[] h = s[0];
			if(!activeScripts.contains(s))
			{
				continue;
			}
			if(h[5] != -1)
			{
				waitStep(s);
				continue;
			}
			while(h[5] == -1)
			{
				if(h[6] != 0)
				{
					++h[4];
					h[6] = 0;
				}
				if(h[4] + 1 < s.length)
				{
					runStep(s, s[h[4] + 1]);
					h[6] = 1;
					continue;
				}

				// End of the script.
				if(h[4] > 0 && s[h[4]][0] == EVENT_DIALOG)
				{
					focusedObject = player;
				}
				if(h[3] == 1)
				{
					h[4] = 0;
				}
				else
				{
					activeScripts.removeElement(s);
					if(h[2] != -1)
					{
						actor(h[2]).ints3[0] = null;
					}
					for(int k = SCRIPT_HEADER_LINKS_START; k < h.length; ++k)
					{
						int[][] linked = findScript(h[k]);
						if(linked != null)
						{
							if(linked[0][2] != -1)
							{
								actor(linked[0][2]).ints3[0] = linked;
							}
							activeScripts.addElement(linked);
						}
					}
				}
				bIsFreezeTime = isObserveStyle;
				levelTimeTick = Engine.tick + restTime - currentLevelTimeLimit;
				break;
			}
		}
		// A bubble no dialog step waits on (switch, task text) pages by itself.
		if(dialogSpeechBubble != null && !dialogPaged)
		{
			pageBubble(null);
		}
	}

	private int[][] findScript(int id)
	{
		for(int i = 0; i < scripts.length; ++i)
		{
			if(scripts[i][0][0] == id)
			{
				return scripts[i];
			}
		}
		return null;
	}

	/**
	 * A blocked script: sleeping, paging a dialog, polling tasks or showing level text.
	 */
	private void waitStep(int[][] s)
	{
		int[] h = s[0];
		if(h[5] > 0)
		{
			if(--h[5] == 0)
			{
				h[5] = -1;
			}
			return;
		}
		int type = s[h[4] + 1][0];
		if(type == EVENT_DIALOG)
		{
			pageBubble(h);
			dialogPaged = true;
		}
		else if(type == EVENT_TASK)
		{
			checkTasks(s);
		}
		else if(type == EVENT_TEXT)
		{
			// 5 or the countdown closes the text; up and down scroll it.
			GameObject b = modalBubble;
			if(!Engine.key(16) && b.bytes[9] > 0)
			{
				if(Engine.isPressedRepeat(1))
				{
					if(b.bytes[6] > 0)
					{
						--b.bytes[6];
					}
				}
				else if(Engine.isPressedRepeat(2) && b.bytes[6] < b.strings2[0].length - b.bytes[7])
				{
					++b.bytes[6];
				}
				return;
			}
			modalBubble = null;
			h[5] = -1;
		}
	}

	/**
	 * Checks the run of task steps from the current one; all done moves the script past them.
	 * A failing task shows its text once.
	 */
	private void checkTasks(int[][] s)
	{
		int[] h = s[0];
		int last = -1;
		for(int i = h[4]; i + 1 < s.length && s[i + 1][0] == EVENT_TASK; ++i)
		{
			int[] e = s[i + 1];
			if(!isTaskDone(e))
			{
				if(e[6] != -1 && h[6] != 2 && dialogSpeechBubble == null && player != null)
				{
					showDialog(e[6], h[2] != -1 ? h[2] : playerId(), 0, false);
					h[6] = 2;
				}
				return;
			}
			if(e[1] == TASK_REACH_AREA && e[4] == 1)
			{
				// Puts the player back where it was before this tick and holds it.
				Engine.releaseAllKeys();
				player.setX(player.ints[2]);
				player.setY(player.ints[3]);
				player.stop();
				playerLocked = true;
				bIsFreezeTime = true;
			}
			last = i;
		}
		h[4] = last;
		h[5] = -1;
		h[6] = 1;
	}

	private boolean isTaskDone(int[] e)
	{
		if(e[1] == TASK_REACH_AREA || e[1] == TASK_USE_AREA)
		{
			int[] a = (int[]) areas.get(new Integer(e[2]));
			GameObject o = e[1] == TASK_REACH_AREA && e[3] != -1 ? actor(e[3]) : player;
			if(a == null || o == null || !isInArea(o, a[0], a[1], a[2], a[3]))
			{
				return false;
			}
			if(e[1] == TASK_USE_AREA)
			{
				// Used: the player does its action inside the area.
				int anim = o.sprite.currentAnimation;
				return o.spriteId == 1 && anim >= 11 && anim <= 14
						|| o.spriteId == 2 && anim >= 23 && anim <= 26
						|| o.spriteId == 3 && anim == 19;
			}
			return true;
		}
		if(e[1] == TASK_CHECKANIMATION)
		{
			SGSprite sprite = actor(e[2]).sprite;
			return sprite.firstTimeDone || sprite.animationDone;
		}
		return true;
	}

	/**
	 * Runs one step. Arguments follow the event type in the order the level scripts store them.
	 */
	private void runStep(int[][] s, int[] e)
	{
		int[] h = s[0];
		switch(e[0])
		{
			case EVENT_LOAD_LEVEL:
				loadLevel(e[1]);
				ResourceMaster.closeResource();
				break;
			case EVENT_CAMERA:
			{
				// snap, row (-1: actor), col or actor, wait, speed
				GameObject o = e[2] == -1 ? actor(e[3]) : objectAt(e[2], e[3]);
				if(o != null)
				{
					focusedObject = o;
					if(o.spriteId >= 1 && o.spriteId <= 3)
					{
						playerLocked = false;
					}
				}
				else
				{
					focusedObject = GameObject.createFromTile(e[2], e[3]);
				}
				cameraSpeed = e[5] == 1 ? 1 : e[5] == 2 ? 3 : e[5] == 3 ? 5 : -1;
				if(e[1] == 1)
				{
					scrollView(true);
				}
				if(e[4] == 1)
				{
					cameraWaitHeader = h;
					h[5] = 0;
				}
				break;
			}
			case EVENT_MOVE:
			{
				// place, actor, level, row, col, wait, hide
				GameObject o = actor(e[2]);
				int lvl = e[3] == -1 ? level : e[3];
				if(o.bytes[0] != lvl)
				{
					if(o.bytes[0] == level)
					{
						removeObject(o, true);
					}
					else if(lvl == level)
					{
						addObject(o, true);
					}
					Vector old = (Vector) levelActors.get(new Integer(o.bytes[0]));
					if(old != null)
					{
						old.removeElement(o);
					}
					placedOn(lvl).addElement(o);
					o.bytes[0] = (byte) lvl;
				}
				if(e[1] == 1)
				{
					o.setTile(e[4], e[5]);
				}
				else if(lvl == level)
				{
					// Otherwise it walks there; GameObject releases a waiting script at the end.
					o.ints2[0] = getPathToTile(o, o.getRow(), o.getCol(), e[4], e[5]);
					o.bytes[3] = 0;
					if(e[6] == 1 && o.ints2[0] != null)
					{
						o.ints2[2] = h;
						h[5] = 0;
					}
				}
				o.sprite.visible = e[7] != 1;
				if(o.spriteId == 4 || o.spriteId == 37 || o.spriteId == 38)
				{
					++animalsSaved;
					drawHud = true;
				}
				break;
			}
			case EVENT_PAUSE:
				h[5] = e[1] / 50;
				break;
			case EVENT_SPAWN:
			{
				// id, sprite, animation, visible, level, row, col
				int lvl = e[5] == -1 ? level : e[5];
				if(e[2] == 4 || e[2] == 37 || e[2] == 38)
				{
					++animalsToSave;
				}
				if(e[2] == 40)
				{
					bonusTotal += 10;
				}
				GameObject o = createCharacter(e[2], e[3], lvl, e[6], e[7]);
				o.sprite.visible = e[4] == 1;
				actors.put(new Integer(e[1]), o);
				if(lvl == level)
				{
					addObject(o, true);
				}
				placedOn(lvl).addElement(o);
				break;
			}
			case EVENT_REMOVE:
			{
				GameObject o = (GameObject) actors.remove(new Integer(e[1]));
				removeObject(o, true);
				for(Enumeration en = levelActors.elements(); en.hasMoreElements();)
				{
					((Vector) en.nextElement()).removeElement(o);
				}
				break;
			}
			case EVENT_DIALOG:
				showDialog(e[1], e[2], e[3], false);
				h[5] = 0;
				break;
			case EVENT_TASK:
				h[5] = 0;
				break;
			case EVENT_TURN:
				actor(e[1]).turn(e[2]);
				break;
			case EVENT_AREA:
				if(e[1] == AREA_ADD)
				{
					areas.put(new Integer(e[2]), new int[] { e[3], e[4], e[5], e[6] });
				}
				else
				{
					// Scripts waiting on the area go with it.
					areas.remove(new Integer(e[2]));
					for(int i = activeScripts.size() - 1; i >= 0; --i)
					{
						int[][] other = (int[][]) activeScripts.elementAt(i);
						for(int j = 1; j < other.length; ++j)
						{
							if(other[j][0] == EVENT_TASK && (other[j][1] == TASK_REACH_AREA || other[j][1] == TASK_USE_AREA) && other[j][2] == e[2])
							{
								activeScripts.removeElementAt(i);
								break;
							}
						}
					}
				}
				break;
			case EVENT_FADE:
				h[5] = 0;
				fadeHeader = h;
				Engine.fadeOut(false, 0);
				break;
			case EVENT_TEXT:
				// Level description over the frozen level.
				Engine.releaseAllKeys();
				modalBubble = createBubble(Engine.getText(e[1]), Device.WIDTH / 2 << 8, Device.HEIGHT / 2 << 8, -1, -1, 3, true, true);
				modalBubble.bytes[9] = 90;
				bIsFreezeTime = true;
				h[5] = 0;
				break;
			case EVENT_PETTY:
				if(e[1] == 0 && e[2] == "player_tiger".hashCode())
				{
					isTigerOnStage = !isTigerOnStage;
				}
				break;
			case EVENT_STONE_AREA:
			{
				// Stone emitter: a discovery object in animation 6 with mode and size in pixels.
				GameObject o = actor(e[2]);
				if(e[1] == AREA_ADD)
				{
					o.ints[6] = e[3];
					o.ints[4] = e[4];
					o.ints[5] = e[5];
				}
				else
				{
					o.ints[6] = ONE_STONE;
					o.setTile(0, -5);
				}
				break;
			}
			case EVENT_ANIMATION:
			{
				// actor, animation, loop
				GameObject o = actor(e[1]);
				o.sprite.startAnimation(e[2], e[3]);
				if(o.spriteId == 40 && e[2] == 2)
				{
					// The squirrel drops a bonus three tiles to its right.
					GameObject b = GameObject.createFromPosition((o.x >> 8) + 3 * tileSize, o.y >> 8);
					b.bytes[0] = (byte) level;
					b.type = TYPE_CHARACTER;
					b.setSprite(14);
					b.sprite.startAnimation(2, 0);
					b.ints[5] = e[1];
					addObject(b, true);
				}
				else
				{
					focusedObject = o;
					playerLocked = true;
				}
				break;
			}
		}
	}

	private Vector placedOn(int lvl)
	{
		Vector v = (Vector) levelActors.get(new Integer(lvl));
		if(v == null)
		{
			v = new Vector();
			levelActors.put(new Integer(lvl), v);
		}
		return v;
	}

	/**
	 * Script actor by id; "player" stands for the character under control.
	 */
	private GameObject actor(int id)
	{
		if(id == "player".hashCode())
		{
			return player != null ? player : savedPlayer;
		}
		return (GameObject) actors.get(new Integer(id));
	}

	private int playerId()
	{
		return "player".hashCode();
	}

	private GameObject objectAt(int row, int col)
	{
		for(int i = 0; i < objects.size(); ++i)
		{
			GameObject o = (GameObject) objects.elementAt(i);
			if(o.getRow() == row && o.getCol() == col)
			{
				return o;
			}
		}
		return null;
	}

	/*                  SPEECH BUBBLES                  */

	/**
	 * A speech bubble at (x, y), pointing at (tx, ty) unless tx is -1.
	 */
	private GameObject createBubble(String text, int x, int y, int tx, int ty, int appearance, boolean sticky, boolean fillScreen)
	{
		GameObject b = GameObject.createFromPrecisePosition(x, y);
		b.type = TYPE_SPEECHBUBBLE;
		b.booleans[2] = fillScreen;
		b.setSpeechBubbleText(text, appearance == 3 ? 3 : 1);
		if(tx == -1)
		{
			b.ints[4] = -1;
			b.ints[5] = -1;
			b.bytes[5] = -1;
		}
		else
		{
			b.bytes[5] = (byte) (ty < y ? 0 : ty > y ? 4 : tx < x ? 6 : 2);
			b.ints[4] = tx >> 8;
			b.ints[5] = ty >> 8;
		}
		b.booleans[0] = true;
		b.booleans[1] = sticky;
		return b;
	}

	/**
	 * Dialog text over an actor, which the camera follows. A timed one closes by itself.
	 */
	private void showDialog(int textId, int actorId, int raise, boolean timed)
	{
		dialogTick = timed ? Engine.tick : -1;
		if(!timed)
		{
			Engine.releaseAllKeys();
			if(player != null)
			{
				player.stop();
			}
		}
		GameObject o = actor(actorId);
		int y = o.y - (textId >= 58 && textId <= 71 ? 6144 : 11776) - (raise << 8);
		if(y < 7680)
		{
			y = 7680;
		}
		dialogSpeechBubble = createBubble(Engine.getText(textId), o.x, y, o.x, o.y - 2560, 1, false, false);
		focusedObject = o;
	}

	/**
	 * 5 (or time, for a timed dialog) shows the next page or closes the dialog.
	 */
	private void pageBubble(int[] h)
	{
		GameObject b = dialogSpeechBubble;
		if(b == null)
		{
			if(h != null)
			{
				h[5] = -1;
			}
			return;
		}
		if(!Engine.key(16) && (dialogTick == -1 || Engine.tick <= dialogTick + 18))
		{
			return;
		}
		if(b.bytes[6] + b.bytes[7] < b.strings2[0].length)
		{
			b.bytes[6] += b.bytes[7];
		}
		else
		{
			dialogSpeechBubble = null;
			if(h != null)
			{
				h[5] = -1;
			}
			else
			{
				focusedObject = player;
			}
		}
		dialogTick = -1;
		Engine.releaseAllKeys();
	}

	public void drawSpeechBubble(Graphics g, int x, int y, int width, int height, String[] lines,
			int numLines, int firstLine, int align, int arrowPos, int arrowDir,
			boolean showText, int appearance)
	{
		if(width == -1)
		{
			width = FontMgr.stringWidth(0, lines[0]) + 8;
		}
		if(height == -1)
		{
			height = Math.min(lines.length, numLines) * FontMgr.charHeight[0] + 8;
		}
		if((align & 8) != 0)
		{
			x -= width;
		}
		else if((align & 1) != 0)
		{
			x -= width / 2;
		}
		if((align & 32) != 0)
		{
			y -= height;
		}
		else if((align & 2) != 0)
		{
			y -= height / 2;
		}
		x = Math.max(3, Math.min(x, Device.WIDTH - 3 - width));

		if(appearance == 3)
		{
			// Level description: a strip with the level name above the text.
			x = (Device.WIDTH - 160) >> 1;
			int top = y - Device.INGAME_LEVEL_DESCRIBE_BG_OFFSET_Y;
			Menu.paintHighLightBG(g, top, height + Device.INGAME_LEVEL_DESCRIBE_BG_OFFSET_H);
			FontMgr.drawString(1, g, Engine.levelName[level], x + width / 2, top + Device.INGAME_LEVEL_DESCRIBE_TITLE_OFFSET_Y, 17);
		}
		else
		{
			g.setColor(0);
			g.fillRect(x, y, width, height);
			g.setColor(0xE6E6E6);
			g.fillRect(x + 2, y + 2, width - 4, height - 4);
		}

		if(showText)
		{
			for(int i = firstLine, n = 0; n < numLines && i < lines.length; ++i, ++n)
			{
				g.setColor(0);
				FontMgr.drawString(0, g, lines[i], x + width / 2, y + n * FontMgr.charHeight[0], 17);
			}
			if(arrowPos != -1)
			{
				DeviceImage a = arrows[0];
				if(arrowDir == 4)
				{
					a.drawImage(g, Math.max(x + 3, arrowPos) + a.width / 2, y + height - 2, 17);
				}
				else if(arrowDir == 0)
				{
					arrows[1].drawImage(g, Math.max(x + 3, arrowPos) + a.width / 2, y + 2, 33);
				}
				else if(arrowDir == 6)
				{
					arrows[2].drawImage(g, x + 2, Math.max(y + 3, arrowPos) + a.height / 2, 10);
				}
				else if(arrowDir == 2)
				{
					arrows[3].drawImage(g, x + width - 2, Math.max(y + 3, arrowPos) + a.height / 2, 6);
				}
			}
		}
	}

	/*                  PAINT                  */

	public void paint(Graphics g)
	{
		int ox = -mapView[0];
		int oy = -mapView[1];
		int w = Device.WIDTH;
		int h = Device.HEIGHT;

		g.setClip(0, 0, w, viewHeight);
		Engine.cls(g, 0);

		// Each tile is the first image of its sequence, at the tile's top-left.
		int col0 = Math.max(0, mapView[0] / 16), col1 = Math.min(mapCols - 1, (mapView[0] + w) / 16);
		int row0 = Math.max(0, mapView[1] / 16), row1 = Math.min(mapRows - 1, (mapView[1] + viewHeight) / 16);
		for(int row = row0; row <= row1; ++row)
		{
			for(int col = col0; col <= col1; ++col)
			{
				int t = map[row * mapCols + col];
				if(t != -1)
				{
					SGSprite s = getTileSprite(t);
					s.spriteImages[s.layerImageIndices[s.animationSequences[t % 200][0]][0]].drawImage(g, col * 16 + ox, row * 16 + oy);
				}
			}
		}

		// Painting also advances animations and sizes collision boxes.
		for(int i = 0; i < objectsOnBottom.size(); ++i)
		{
			((GameObject) objectsOnBottom.elementAt(i)).paint(g, ox, oy);
		}
		for(int i = 0; i < objectsOnScreen.size(); ++i)
		{
			((GameObject) objectsOnScreen.elementAt(i)).paint(g, ox, oy);
		}

		if(isObserveStyle)
		{
			// Four blinking arrows at the screen edges.
			SGSprite s = observeObject.sprite;
			int f = Engine.tick % 9 < 4 ? 0 : 3;
			int vh = h - Device.INTERFACE_HEIGHT;
			s.spriteImages[0].drawImage(g, w / 2 + s.layerImageX[0][0], vh / 12 + s.layerImageY[0][0] + f);
			s.spriteImages[1].drawImage(g, w * 11 / 12 + s.layerImageX[1][0] + f, vh / 2 + s.layerImageY[1][0]);
			s.spriteImages[2].drawImage(g, w / 2 + s.layerImageX[2][0], vh * 11 / 12 + s.layerImageY[2][0] - f);
			s.spriteImages[3].drawImage(g, w / 12 + s.layerImageX[3][0] - f, vh / 2 + s.layerImageY[3][0]);
		}

		// Untimed levels count restTime below 0, so the statistics still get the time used.
		if(!levelEnding && Engine.state != Engine.GS_INGAMEMENU && !bIsFreezeTime && !levelWon)
		{
			restTime = currentLevelTimeLimit - (Engine.tick - levelTimeTick);
		}
		if(currentLevelTimeLimit != 0)
		{
			if(restTime >= 0)
			{
				int s = restTime / Device.INGAME_TIME_RATE;
				FontMgr.drawString(1, g, "" + s / 600, Device.INGAME_TIME_X1, Device.INGAME_TIME_Y, 17);
				FontMgr.drawString(1, g, "" + s / 60 % 10, Device.INGAME_TIME_X2, Device.INGAME_TIME_Y, 17);
				FontMgr.drawString(1, g, ":", (Device.INGAME_TIME_X2 + Device.INGAME_TIME_X3 - Device.INGAME_TIME_OFFSET_X) / 2, Device.INGAME_TIME_Y, 17);
				FontMgr.drawString(1, g, "" + s % 60 / 10, Device.INGAME_TIME_X3 - Device.INGAME_TIME_OFFSET_X, Device.INGAME_TIME_Y, 17);
				FontMgr.drawString(1, g, "" + s % 60 % 10, Device.INGAME_TIME_X3, Device.INGAME_TIME_Y, 17);
			}
		}

		if(hintObject.sprite.visible)
		{
			hintObject.paint(g, ox, oy);
		}
		if(dialogSpeechBubble != null)
		{
			dialogSpeechBubble.paint(g, ox, oy);
		}
		if(!levelEnding && !isIGM)
		{
			drawHudBar(g);
			Engine.paintTooltips(g, 4);
		}
		if(modalBubble != null)
		{
			modalBubble.paint(g, ox, oy);
		}

		if(endTick != -1)
		{
			g.setClip(0, 0, w, viewHeight);
			Menu.paintHighLightBG(g, Device.INGAME_WIN_BG_Y, Device.INGAME_WIN_BG_HEIGHT);
			FontMgr.drawStringAutoChangeLine(1, g, Engine.getText(levelWon ? 48 : 49), w / 2,
					levelWon ? Device.INGAME_WIN_TEXT_Y : Device.INGAME_LOSE_TEXT_Y, Device.INGAME_WIN_TEXT_W, 18, 17);
		}

		if(levelEnding)
		{
			paintStatistics(g);
		}

		if(Engine.isCheatMode)
		{
			g.setClip(0, 0, w, h);
			g.setColor(0xFF0000);
			g.drawString("GOD", 5, 5, 0);
		}
	}

	/**
	 * Bar at the bottom: hit points, animals saved of those to save, bonus, and the face of the
	 * character. The bar itself is only redrawn when drawHud is set.
	 */
	private void drawHudBar(Graphics g)
	{
		DeviceImage[] ui = sprites[0].spriteImages;
		GameObject p = player != null ? player : savedPlayer;
		int w = Device.WIDTH;
		g.setClip(0, viewHeight - 12, w, 34);
		if(drawHud)
		{
			drawHud = false;
			int y = Device.HEIGHT - 19 - 3;
			g.setColor(0x64B9E3);
			g.fillRect(0, y, w, 19);
			int[] colors = { 0x40A1E5, 0x004DCD, 0x000100 };
			for(int i = 0; i < 3; ++i)
			{
				g.setColor(colors[i]);
				g.drawLine(0, y + i, w, y + i);
				g.drawLine(0, y + i + 19, w, y + i + 19);
			}

			ui[17].drawImage(g, Device.INTERFACE_SAVEDANIMAL_POSX - 14, Device.INTERFACE_SAVEDANIMAL_POSY);
			ui[3 + animalsSaved].drawImage(g, Device.INTERFACE_SAVEDANIMAL_POSX, Device.INTERFACE_SAVEDANIMAL_POSY);
			ui[18].drawImage(g, Device.INTERFACE_SAVINGANIMAL_POSX - 7, Device.INTERFACE_SAVINGANIMAL_POSY);
			ui[3 + animalsToSave].drawImage(g, Device.INTERFACE_SAVINGANIMAL_POSX, Device.INTERFACE_SAVINGANIMAL_POSY);
			for(int i = 1; i <= p.hp; ++i)
			{
				// One heart per two hit points.
				int x = Device.INTERFACE_HP_POSX + (i - 1) / 2 * Device.INTERFACE_HP_SPACE;
				ui[15].drawImage(g, x, Device.INTERFACE_HP_POSY);
				ui[13 + (i % 2 == 1 ? 0 : 1)].drawImage(g, x + 1, Device.INTERFACE_HP_POSY);
			}
			ui[16].drawImage(g, Device.INTERFACE_BONUS_POSX, Device.INTERFACE_BONUS_POSY);
			if(bonusCollected < 10)
			{
				ui[3 + bonusCollected].drawImage(g, Device.INTERFACE_ATEBONUS_POSX1, Device.INTERFACE_ATEBONUS_POSY1);
			}
			else
			{
				ui[3 + bonusCollected / 10 % 10].drawImage(g, Device.INTERFACE_ATEBONUS_POSX2, Device.INTERFACE_ATEBONUS_POSY2);
				ui[3 + bonusCollected % 10].drawImage(g, Device.INTERFACE_ATEBONUS_POSX2 + Device.INTERFACE_ATEBONUS_SPACE, Device.INTERFACE_ATEBONUS_POSY2);
			}
		}
		ui[p.spriteId - 1].drawImage(g, 0, viewHeight - Device.INTERFACE_HEAD_EDGE_HEIGHT);

		// Collected bonuses fly to the bonus icon and count when they land.
		for(int i = bonusObjects.size() - 1; i >= 0; --i)
		{
			GameObject b = (GameObject) bonusObjects.elementAt(i);
			if(b.booleans[1])
			{
				Engine.saveAndSetClip(g, 0, 0, w, Device.HEIGHT);
				b.sprite.spriteImages[0].drawImage(g, b.ints[0], b.ints[1]);
				Engine.restoreClip(g);
			}
			else
			{
				bonusObjects.removeElementAt(i);
				bonusCollected += b.ints[4] == 40 ? 10 : 1;
			}
			drawHud = true;
		}
	}

	/**
	 * Level complete: time used, bonus, retries and a rank from A to D.
	 */
	private void paintStatistics(Graphics g)
	{
		int w = Device.WIDTH;
		int h = Device.HEIGHT;
		g.setClip(0, 0, w, h);
		Engine.cls(g, COLOR_BACKGROUND);
		Menu.paintHighLightBG(g, Device.INGAME_STATISTICS_HIGH_LIGHT_BG_Y, Device.INGAME_STATISTICS_HIGH_LIGHT_BG_H);
		FontMgr.drawStringAutoChangeLine(1, g, Engine.getText(50), w / 2, h / 12, 18, 17);

		int used = Math.max(0, (currentLevelTimeLimit - restTime) / Device.INGAME_TIME_RATE);
		int x = w * 3 / 4;
		FontMgr.drawString(1, g, Engine.getText(51), w / 20, h * 3 / 10, 20);
		FontMgr.drawString(1, g, "" + used / 600, x - 24, h * 3 / 10, 17);
		FontMgr.drawString(1, g, "" + used / 60 % 10, x - 12, h * 3 / 10, 17);
		FontMgr.drawString(1, g, ":", x, h * 3 / 10, 17);
		FontMgr.drawString(1, g, "" + used % 60 / 10, x + 12, h * 3 / 10, 17);
		FontMgr.drawString(1, g, "" + used % 60 % 10, x + 24, h * 3 / 10, 17);

		FontMgr.drawString(1, g, Engine.getText(52), w / 20, h * 4 / 10, 20);
		FontMgr.drawString(1, g, "" + bonusCollected, x - 20, h * 4 / 10, 17);
		FontMgr.drawString(1, g, "/", x, h * 4 / 10, 17);
		FontMgr.drawString(1, g, "" + bonusTotal, x + 20, h * 4 / 10, 17);

		FontMgr.drawString(1, g, Engine.getText(53), w / 20, h * 5 / 10, 20);
		FontMgr.drawString(1, g, "" + retriesNum, x, h * 5 / 10, 17);

		int rank = 100 - ((currentLevelTimeLimit != 0 ? used * 100 / (60 * currentLevelTimeLimit) : 0)
				+ (bonusTotal - bonusCollected) * 2 + retriesNum * 15) / 3;
		FontMgr.drawString(1, g, Engine.getText(54), w / 20, h * 7 / 11, 20);
		FontMgr.drawString(1, g, rank >= 75 ? "A" : rank >= 50 ? "B" : rank >= 25 ? "C" : "D", x, h * 7 / 11, 17);

		if(Engine.tick % 20 < 10)
		{
			FontMgr.drawString(0, g, Engine.getText(39), w / 2, h * 8 / 10, 17);
		}
	}
}
