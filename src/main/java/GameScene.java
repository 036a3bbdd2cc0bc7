/*
 * Runs one level of a tile-based game with three switchable player characters. update() loads
 * resources one step per call, tick() advances actors, scripts and camera each frame,
 * updatePlayer() applies keys and the tiles under and ahead of the active character, and draw()
 * paints map, actors and HUD. Much of the state sits in static fields, and the constructor
 * publishes the scene as Actor.level. Level scripts are int[][] arrays whose row 0 is a mutable
 * header and whose later rows are steps: processScripts walks them, executeEvent starts a step and
 * runEvent polls a waiting one. The map is painted into a wrapping off-screen buffer that only
 * repaints newly exposed rows and columns as the camera scrolls.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
	public int viewOffsetY;
	/**
	 * Height in pixels of the HUD strip at the bottom; initHud sets it to 22, and draw and
	 * drawHudBar repeat the same 22 and nearby coordinates as literals.
	 */
	public int hudHeight;
	/**
	 * Screen height minus hudHeight, the height of the scrolled map view; set in load step 2 and
	 * needed by step 5 to size the tile buffer.
	 */
	public static int playAreaHeight;
	/**
	 * Camera top-left corner in map pixels, [0] x and [1] y; Game.moveCamera updates it in place
	 * and draw offsets every actor by its negation.
	 */
	public static int[] cameraPos = new int[2];
	/**
	 * True when the whole map is no wider than the screen (fitsHeight: no taller than the play
	 * area); loadLevel sets both and scrollCamera passes them to Game.moveCamera.
	 */
	public boolean fitsWidth;
	public boolean fitsHeight;
	/**
	 * Value handed to Game.moveCamera; a type 1 script step sets 1, 3 or 5 from event[5], and
	 * scrollCamera puts it back to -1 once the camera reaches its target.
	 */
	public int pendingDir = -1;
	/**
	 * Index of the loaded level, 0 to 6; it picks the script file, the time limit, which object
	 * sprites load (its bit in spriteLevelMask) and which characters loadLevel creates.
	 */
	public static int levelIndex;
	public static int maxLevelReached;
	/**
	 * First byte of the level file; indexes levelNames for the map sheet and selects which tile-id
	 * groups updatePlayer treats as slide and jump tiles.
	 */
	public static int levelType;
	/**
	 * Map cells in row-major order, index row * mapCols + col. -1 is an empty cell; otherwise id /
	 * 200 picks the tile sheet and id % 200 the sequence in it, so id 415 is sequence 15 of sheet
	 * 2.
	 */
	public static short[] tiles;
	public static int mapRows;
	public static int mapCols;
	public static int mapPixelWidth;
	public static int mapPixelHeight;
	/**
	 * The character the keys control. It is null while cursor mode is on, with the character kept
	 * in savedPlayer, so code reached in that mode must check for null.
	 */
	public static Actor player;
	public Actor elephantActor;
	public Actor tigerActor;
	public Actor sidActor;
	/**
	 * Cursor actor shown in cursor mode; while hidden it is parked at tile row 0, column -5,
	 * outside the map.
	 */
	public static Actor pointer;
	public Actor savedPlayer;
	/**
	 * Every actor currently in the scene. Changes normally go through pendingAdds and
	 * pendingRemovals, so that flushAdds can call init() on each new actor before it joins.
	 */
	public Vector actors;
	public Vector pendingAdds;
	public Vector pendingRemovals;
	/**
	 * On-screen actors in draw order, rebuilt by sortDrawables each tick; backgroundActors holds
	 * the ground-level ones, which are updated and painted before these.
	 */
	public Vector drawableActors;
	public Vector backgroundActors;
	/**
	 * Actor the camera centres on; usually player, switched to a speaker, a script target or the
	 * pointer, and given back to player when those end.
	 */
	public Actor focusActor;
	public Actor targetActor;
	public Actor hintActor;
	public static Actor messageActor;
	public static Vector effects = new Vector();
	/**
	 * On-screen actors whose hit box overlaps a 50 px square around the player, refreshed by
	 * collectNearby each tick and filtered by forwardTargetsOf.
	 */
	public Vector nearbyActors;
	public Vector forwardTargets = new Vector();
	/**
	 * Cell data ahead of or under the player from Actor.tileAhead or tileUnder, with the tile id
	 * at index 2; only meaningful inside updatePlayer, which nulls it after use.
	 */
	public int[] targetCell;
	public int[] prevTarget;
	/**
	 * Actors by Integer id: script-assigned ids, and for the three characters the hashCode of
	 * "player_elephant", "player_tiger" or "player_sid".
	 */
	public static Hashtable actorsById;
	/**
	 * Script-defined areas by Integer id, each an int[4] of {first row, first column, last row,
	 * last column} in tiles, both ends inclusive.
	 */
	public Hashtable areas;
	/**
	 * Scripts run by processScripts each tick. A linked script that has an owner actor is stored
	 * in that owner's spriteData[0] instead of here.
	 */
	public Vector activeScripts;
	/**
	 * All scripts of the level file in file order, kept so findEventById can reach scripts that
	 * are not active yet.
	 */
	public int[][][] events;
	/**
	 * Integer level index to the Vector of actors scripts have assigned to that level; loadLevel
	 * re-adds the list of the level it loads, so these actors survive level changes.
	 */
	public Hashtable actorsByLevel;
	public static int tileSize;
	/**
	 * Tile sheet for the current levelType, used for tile ids below 200; sharedLayer serves every
	 * other id and is loaded once and kept until reset.
	 */
	public static Sprite mapLayer;
	public static Sprite sharedLayer;
	/**
	 * Four dialogue pointer frames built from one image: [0] for an arrow below the box, [1]
	 * above, [2] on the left side, [3] on the right, as chosen by drawMessageBox.
	 */
	public static Frame[] dialogArrows;
	/**
	 * One sprite per spriteNames entry, null where the level mask excludes it; after load step 9
	 * only entry 14 stays referenced.
	 */
	public static Sprite[] objectLayers;
	public static Sprite hudLayer;
	/**
	 * Header of a script waiting for the camera to reach its focus; scrollCamera sets its wait
	 * counter back to -1 on arrival.
	 */
	public int[] cameraWaitScript;
	/**
	 * Header of a script paused by a type 12 step; clearHeldEvent resumes it.
	 */
	public int[] heldEvent;
	/**
	 * Set when HUD counts or health change, so drawHudBar repaints the whole bar instead of only
	 * the character icon and effects.
	 */
	public static boolean hudDirty;
	/**
	 * Ticks since the last pickup effect finished, or -1 when idle; drawHudBar starts it at 0 and
	 * tick counts it up.
	 */
	public int hudTicks = -1;
	/**
	 * Level goal: animalsToSave grows when a script creates an actor of type 4, 37 or 38,
	 * animalsSaved when a script places one; checkLevelEnd wins when they are equal and non-zero.
	 */
	public int animalsSaved = 0;
	public int animalsToSave = 0;
	/**
	 * bonusTotal counts the level's bonus pickups (10 for each scripted type 40 actor),
	 * bonusCollected what drawHudBar has credited; both feed the end-screen grade.
	 */
	public int bonusCollected = 0;
	public int bonusTotal = 0;
	/**
	 * Set when the charging tiger bumps the elephant; sortDrawables then keeps the tiger after the
	 * elephant, and the end of the tiger's charge clears it.
	 */
	public static boolean chargeActive = false;
	public static boolean playerDown = false;
	/**
	 * Set by contact with a type 10 actor (tigerStopped also by a type 16 step); while set, that
	 * active character may walk on kind 290 tiles and is drawn after certain actor types.
	 */
	public static boolean sidStopped = false;
	public static boolean tigerStopped = false;
	/**
	 * Tile id of the last jump tile the tiger faced, or -1; facing a different id clears
	 * tigerStopped.
	 */
	public static int lastTile = -1;
	/**
	 * True while the player stands on kind 350 tiles or next to them; movement then uses
	 * acceleration and drift instead of setting speed directly.
	 */
	public static boolean autoMove = false;
	/**
	 * True while the free-look pointer replaces the player; input is blocked and the clock frozen
	 * until the same key leaves the mode.
	 */
	public static boolean cursorMode = false;
	/**
	 * Set when the elephant starts pushing a type 5 actor; handleMovement ignores direction keys
	 * while it is set.
	 */
	public static boolean pushingActor = false;
	/**
	 * Ticks since the splash trail started, or -1; tick counts it up and every trail reset puts it
	 * back to -1.
	 */
	public static int trailTicks = -1;
	public static int sinkDepth = 0;
	/**
	 * True while the splash actors mark the player crossing kind 300 tiles; cleared when the tile
	 * in front is kind 320 or 10.
	 */
	public static boolean trailActive = false;
	/**
	 * Three splash actors, created by loadLevel only when levelType is 1; sortDrawables places
	 * splashBack just before the player and the other two after it.
	 */
	public static Actor splashCenter;
	public static Actor splashBack;
	public static Actor splashFront;
	/**
	 * Set during processScripts when a script's dialogue step paged the bubble, so the free paging
	 * at the end of processScripts is skipped that tick.
	 */
	public boolean bubblePaged;
	/**
	 * Current speech bubble and its speaker; both are null when no dialogue shows.
	 */
	public Actor speechBubble;
	public Actor bubbleOwner;
	/**
	 * Frame when a timed bubble appeared, or -1; pageBubble turns its first page on its own 18
	 * frames later.
	 */
	public int dialogTick = -1;
	/**
	 * Freezes player control while set: updatePlayer and handleMovement discard input. Focusing a
	 * script camera on a character clears it; type 18 steps, cutscene conditions and the level-end
	 * countdown set it.
	 */
	public static boolean cutsceneFlag;
	public String pendingText;
	/**
	 * Full-screen message bubble from a type 15 step; its states[9] starts at 90 and the step
	 * closes once that is not above 0 or the action key is pressed.
	 */
	public Actor modalBubble;
	/**
	 * Frame when the level started to end (win, death or timeout), or -1; checkLevelEnd acts once
	 * more than 20 frames have passed.
	 */
	public static int endTimer = -1;
	public static boolean winFlag;
	/**
	 * Level budget in frames, 0 for an untimed level.
	 */
	public static int timeLimit;
	/**
	 * Frame the clock counts from; code that resumes play sets it to frameCount + timeElapsedBase
	 * - timeLimit so the remaining time carries on unchanged.
	 */
	public static int timeStart;
	/**
	 * Frames left as last computed by draw; frozen whenever draw stops updating it.
	 */
	public static int timeElapsedBase;
	/**
	 * Set by cutscene conditions, modal bubbles and cursor mode; while set the clock stops in draw
	 * and checkLevelEnd is skipped.
	 */
	public boolean blockInput;
	public static boolean pauseFlag;
	/**
	 * Map sheet names indexed by levelType.
	 */
	public static final String[] levelNames = new String[] { "level2", "level1", "level3" };
	/**
	 * Object sprite names; an index into this array is also the index into objectLayers and
	 * spriteLevelMask.
	 */
	public static final String[] spriteNames = new String[] { "UI_ingame", "player_elephant", "player_tiger", "player_sid", "help_pig",
	    "stone_move", "tree1", "tree2", "tree3", "hill", "discovery", "hint", "swamp", "bridge", "bonus",
	    "falling_stone", "snowhill_melt", "spring", "fell_snow_platform", "small_block", "wall_fire",
	    "ice_hole_fish", "rhinoceros", "tree6", "lava_platform", "attack_area", "flower_lick", "tree7", "fish",
	    "ice_broke", "wild_grass", "observe", "tree8", "tree9", "mound", "spineball", "pull_stone", "sea_otter",
	    "chinemys", "twins", "squirrel" };
	/**
	 * Bit n set loads the sprite on level n; 0 loads it on every level and -1 on none. For example
	 * 45 is binary 101101, levels 0, 2, 3 and 5; 82 is 1010010, levels 1, 4 and 6.
	 */
	public static final int[] spriteLevelMask = new int[] { 0, 0, 0, 0, 0, 0, 45, 0, -1, -1, 0, 0, 45, -1, 0, -1, 82, -1, -1, 82,
	    -1, -1, -1, 82, -1, 0, -1, -1, -1, 86, -1, 0, -1, -1, -1, -1, 41, -1, -1, 0, 0 };
	/**
	 * Time of the last page turn in pageBubble, or 0 when none is pending; spaces page turns at
	 * least GameScreen.frameDelay ms apart.
	 */
	public long lastTimeMillis = 0L;
	/**
	 * True from a win until the end screen is dismissed; while set tick returns at once and draw
	 * shows the end screen.
	 */
	private static boolean levelEnding = false;
	public static int deathCount = 0;
	/**
	 * Size in pixels of the visible map area, copied from the screen and play area in load step 5.
	 */
	public static int worldWidth;
	public static int worldHeight;
	/**
	 * Wrapping tile buffer: map pixel (x, y) is kept at (x mod tileWidthPx, y mod tileHeightPx).
	 */
	public static Image screenBuffer;
	public static Graphics screenGraphics;
	public static int tileWidthPx;
	public static int tileHeightPx;
	/**
	 * Columns and rows, inclusive, already painted into screenBuffer; updateView compares a new
	 * range with them to paint only newly exposed strips.
	 */
	public static int lastTileX;
	public static int lastTileXEnd;
	public static int lastTileY;
	public static int lastTileYEnd;

	/**
	 * Publishes this scene as Actor.level; every other field is filled later by update() and
	 * loadLevel.
	 */
	public GameScene() {
		Actor.level = this;
	}

	/**
	 * Loads the scene across several calls, one step per call, moving Game.gameState from 0 to 10.
	 * Each step relies on earlier ones: step 5 needs playAreaHeight from step 2, and step 7 needs
	 * the lists made in steps 4 and 6. Any other state does nothing.
	 */
	public final void update() {
		switch (Game.gameState) {
		case 0:
			// Tile size is fixed at 16, which makes toPixels and toGridUnits the identity.
			tileSize = 16;
			ArrayLoader.loadArrays("arrays.bin");
			Game.gameState = 1;
			return;
		case 1:
			initArrows();
			Game.gameState = 2;
			return;
		case 2:
			initHud();
			Game.gameState = 3;
			return;
		case 3:
			loadObjects();
			Game.gameState = 4;
			return;
		case 4:
			actors = new Vector();
			pendingAdds = new Vector();
			pendingRemovals = new Vector();
			drawableActors = new Vector();
			backgroundActors = new Vector();
			nearbyActors = new Vector();
			actorsByLevel = new Hashtable();
			Game.gameState = 5;
			return;
		case 5:
			worldWidth = GameScreen.screenWidth;
			worldHeight = playAreaHeight;
			// One tile more than the view rounded up to whole tiles, so a view scrolled off tile
			// boundaries never has two visible columns sharing a buffer slot; for 240 px, (240 +
			// 31) / 16 * 16 = 256.
			tileWidthPx = (worldWidth + tileSize * 2 - 1) / tileSize * tileSize;
			tileHeightPx = (worldHeight + tileSize * 2 - 1) / tileSize * tileSize;
			screenBuffer = Image.createImage(tileWidthPx, tileHeightPx);
			screenGraphics = screenBuffer.getGraphics();
			Game.gameState = 6;
			return;
		case 6:
			actorsById = new Hashtable();
			areas = new Hashtable();
			activeScripts = new Vector();
			Game.gameState = 7;
			return;
		case 7:
			// Executes the opening steps of every active script right away, so a level load, actor
			// creation or area setup at their start happens before the first frame.
			loadScript(new StringBuffer().append("level").append(levelIndex).append(".script").toString());
			processScripts();
			Game.gameState = 8;
			return;
		case 8:
			timeStart = Game.frameCount;
			timeLimit = 0;
			// Only a seven-entry time table is used; each unit is 600 frames, so a value of 3
			// gives 1800, which draw shows as 03:00.
			if (7 == ArrayLoader.levelTimeLimits.length && levelIndex < 7)
				timeLimit = 600 * ArrayLoader.levelTimeLimits[levelIndex];
			timeElapsedBase = timeLimit;
			Game.gameState = 9;
			return;
		case 9:
			// Paints the whole first view into the buffer before the load caches and every object
			// sprite except entry 14 are dropped.
			updateView(cameraPos[0], cameraPos[1], true);
			Sprite.clearCaches();
			for (int i = 0; i < objectLayers.length; i++)
				if (i != 14)
					objectLayers[i] = null;
			PakResources.release();
			Game.gameState = 10;
			break;
		default:
			break;
		}
	}

	/**
	 * Tears the scene down and drops references so memory can be collected. It loops over events
	 * and dialogArrows, so loading must have passed steps 1 and 7. gameState is left at 8, not 0.
	 */
	public final void reset() {
		ArrayLoader.unloadArrays("arrays.bin");
		actors.removeAllElements();
		pendingAdds.removeAllElements();
		pendingRemovals.removeAllElements();
		drawableActors.removeAllElements();
		backgroundActors.removeAllElements();
		nearbyActors.removeAllElements();
		effects.removeAllElements();
		tiles = null;
		Sprite.clearCaches();
		for (int i = 0; i < events.length; i++)
			for (int j = 0; j < events[i].length; j++)
				events[i][j] = null;
		events = null;
		mapLayer = null;
		sharedLayer = null;
		for (int i = 0; i < dialogArrows.length; i++)
			dialogArrows[i] = null;
		dialogArrows = null;
		objectLayers = null;
		player = null;
		elephantActor = null;
		tigerActor = null;
		sidActor = null;
		pointer = null;
		savedPlayer = null;
		focusActor = null;
		targetActor = null;
		hintActor = null;
		splashCenter = null;
		splashBack = null;
		splashFront = null;
		hudLayer = null;
		messageActor = null;
		actorsById = null;
		Actor.level = null;
		Game.gameState = 8;
		chargeActive = sidStopped = tigerStopped = false;
		lastTile = -1;
		autoMove = cursorMode = pushingActor = false;
		screenBuffer = null;
		screenGraphics = null;
		System.gc();
	}

	private void initHud() {
		hudHeight = 22;
		playAreaHeight = GameScreen.screenHeight - hudHeight;
	}

	/**
	 * Built once at load step 1 and read by drawMessageBox; reset nulls them.
	 */
	private static void initArrows() {
		Frame arrowFrame = new Frame(65568);
		dialogArrows = new Frame[4];
		dialogArrows[0] = arrowFrame;
		dialogArrows[1] = new Frame(arrowFrame, 1);
		dialogArrows[2] = new Frame(arrowFrame, 5);
		dialogArrows[3] = new Frame(arrowFrame, 6);
	}

	private static void loadObjects() {
		objectLayers = new Sprite[41];
		// With mask 0 the bit test fails, so the separate == 0 test is what loads such sprites
		// everywhere; -1 fails both tests.
		for (int i = 0; i < 41; i++)
			if (spriteLevelMask[i] != -1 && (spriteLevelMask[i] & 1 << levelIndex) == 1 << levelIndex
			    || spriteLevelMask[i] == 0)
				objectLayers[i] = new Sprite(spriteNames[i]);
		// Entry 0 has mask 0, so the HUD sprite is always loaded.
		hudLayer = objectLayers[0];
	}

	private static void loadLayer(String name) {
		// Reloads the map sheet only when the name changes, releasing the old one first, so
		// consecutive levels of the same levelType reuse it.
		if (mapLayer == null || !mapLayer.name.equals(name)) {
			if (mapLayer != null) {
				mapLayer.release();
				mapLayer = null;
			}
			mapLayer = new Sprite(name);
		}
		if (sharedLayer == null)
			sharedLayer = new Sprite("Shared");
	}

	// Script header: [0] id, [1] active at start, [2] owner actor id, [3] repeat, [4] step,
	// [5] wait counter, [6] step started, [7] flag, [8..] linked script ids.
	private void loadScript(String scriptFile) {
		try {
			DataInputStream dis;
			// File layout: a byte count of scripts; per script a short id, boolean active, int
			// owner id, boolean repeat, byte flag, a byte count of short link ids, then a byte
			// count of steps read by readIntArray.
			byte scriptCount = (dis = new DataInputStream(new ByteArrayInputStream(PakResources.getResourceByName(scriptFile))))
			    .readByte();
			this.events = new int[scriptCount][][];
			for (int i = 0; i < scriptCount; i++) {
				short id = dis.readShort();
				boolean active = dis.readBoolean();
				int ownerId = dis.readInt();
				boolean repeat = dis.readBoolean();
				byte flag = dis.readByte();
				Vector header;
				(header = new Vector()).addElement(new Integer(id));
				header.addElement(new Integer(active ? 1 : 0));
				header.addElement(new Integer(ownerId));
				header.addElement(new Integer(repeat ? 1 : 0));
				// Step index 0, wait counter -1 (ready) and step-started 0 make a fresh script.
				header.addElement(new Integer(0));
				header.addElement(new Integer(-1));
				header.addElement(new Integer(0));
				header.addElement(new Integer(flag));
				byte linkCount = dis.readByte();
				for (int j = 0; j < linkCount; j++)
					header.addElement(new Integer(dis.readShort()));

				byte stepCount;
				int[][] script;
				(script = new int[(stepCount = dis.readByte()) + 1][])[0] = Game.toIntArray(header);
				for (int j = 0; j < stepCount; j++)
					script[j + 1] = readIntArray(dis);

				this.events[i] = script;
				// Inactive scripts stay reachable only through events, for findEventById when a
				// finished script links to them.
				if (active)
					this.activeScripts.addElement(script);
			}
			dis.close();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reads one step: a type byte, then as many ints as ArrayLoader.stepArgCounts gives for that
	 * type. Element 0 holds the type, so a type with 3 arguments becomes an int[4].
	 */
	private static int[] readIntArray(DataInputStream dataInputStream) throws Exception {
		byte type = dataInputStream.readByte();
		int[] array;
		(array = new int[ArrayLoader.stepArgCounts[type] + 1])[0] = type;
		for (int i = 1; i < array.length; i++)
			array[i] = dataInputStream.readInt();
		return array;
	}

	/**
	 * One frame of play. Actors update from the lists built by the previous sortDrawables,
	 * removals are flushed before additions, scripts run on the updated actors, and then nearby
	 * actors, the camera and the draw lists are rebuilt for updatePlayer and draw.
	 */
	public final void tick() {
		// The pause key (bit 64) opens the pause menu and skips the rest of the frame; it is
		// ignored once the level is ending.
		if (Game.justPressed(64) && !levelEnding) {
			pauseFlag = true;
			Game.clearPressed();
			GameScreen.sendSoundCommand(1);
			Game.toIntArray(Game.pauseItems);
			Game.screenId = 110;
			Game.menuScreen.selected = 0;
			return;
		}
		if (levelEnding)
			return;
		if (trailTicks != -1)
			trailTicks++;
		if (hudTicks != -1)
			hudTicks++;
		// Counts are read once, so actors added during these updates wait for the next
		// sortDrawables to be updated.
		int count = backgroundActors.size();
		for (int i = 0; i < count; i++) {
			((Actor) backgroundActors.elementAt(i)).update();
		}
		count = drawableActors.size();
		for (int i = 0; i < count; i++) {
			((Actor) drawableActors.elementAt(i)).update();
		}
		// Removals run before additions, so an actor removed and re-added in the same frame stays
		// in the scene.
		flushRemovals();
		flushAdds();
		processScripts();
		collectNearby();
		pendingText = null;
		if (speechBubble != null)
			speechBubble.update();
		if (modalBubble != null)
			modalBubble.update();
		if (hintActor.sprite.visible)
			hintActor.update();
		scrollCamera(false);
		sortDrawables();
		// Leaving cursor mode: the saved character takes control again and the pointer is hidden
		// off-map at row 0, column -5.
		if (cursorMode && Game.isPressed(8192) && focusActor == pointer) {
			player = savedPlayer;
			focusActor = player;
			player.updateAnimation();
			pointer.setTileY(0);
			pointer.setTileX(-5);
			cursorMode = false;
			pointer.sprite.visible = false;
			blockInput = false;
			// Rebases the clock so the remaining time is again timeElapsedBase. With timeLimit
			// 1800 and timeElapsedBase 1200 at frame 5000, timeStart becomes 4400 and 1800 - (5000
			// - 4400) = 1200.
			timeStart = Game.frameCount + timeElapsedBase - timeLimit;
		}
		if (!blockInput)
			checkLevelEnd();
	}

	/**
	 * Runs every active script. Header [4] is the current step index, [5] the wait counter (-1
	 * ready, 0 waiting on an event, above 0 ticks left to sleep) and [6] whether the current step
	 * was started. A ready script executes steps one after another in the same tick until one sets
	 * a wait or the steps run out.
	 */
	private void processScripts() {
		bubblePaged = false;
		Enumeration scripts = this.activeScripts.elements();

		while (scripts.hasMoreElements()) {
			int[][] script;
			int[] header = (script = (int[][]) scripts.nextElement())[0];
			int[] previous = header[4] > 0 ? script[header[4]] : null;
			int[] current = script[header[4] + 1];
			int[] next = header[4] + 2 < script.length ? script[header[4] + 2] : null;

			// A waiting script only polls its current step this tick.
			if (header[5] != -1) {
				runEvent(script, current);
				continue;
			}
			while (header[5] == -1) {
				// A started step counts as done once the script is ready again, so move to the
				// next one.
				if (header[6] == 1) {
					previous = current;
					current = next;
					header[4]++;
					next = header[4] + 2 < script.length ? script[header[4] + 2] : null;
					header[6] = 0;
				}
				if (current != null) {
					if (header[6] == 0) {
						executeEvent(script, current);
						header[6] = 1;
					}
					continue;
				}
				// End of the steps: drop any camera target, give the camera back to the player
				// after a closing dialogue step, and remove an unowned, non-repeating script from
				// the active list.
				if (this.targetActor != null)
					clearTargetActor();
				if (previous[0] == 6)
					this.focusActor = player;
				if (this.activeScripts.contains(script) && header[3] != 1 && header[2] == -1)
					this.activeScripts.removeElement(script);

				// A repeating script restarts at step 0 on the next tick; header [6] is already 0
				// from the advance above, so step 0 is executed again.
				if (header[3] == 1) {
					header[4] = 0;
					header[5] = -1;
				} else {
					// A finished owned script is detached from its owner; then each linked id from
					// header [8] on is started, scripts with an owner handed to that owner's
					// spriteData[0] and the rest added to activeScripts.
					if (header[2] != -1)
						((Actor) actorsById.get(new Integer(header[2]))).spriteData[0] = null;
					int linkCount;
					if ((linkCount = header.length - 7) > 0)
						for (int i = 8; i < header.length; i++) {
							int[][] linked;
							if ((linked = findEventById(header[i]))[0][2] != -1) {
								((Actor) actorsById.get(new Integer(linked[0][2]))).spriteData[0] = linked;
							} else {
								this.activeScripts.addElement(linked);
							}
						}
				}
				// Ending any script releases input and restarts the clock from the remaining time.
				this.blockInput = false;
				timeStart = Game.frameCount + timeElapsedBase - timeLimit;
				break;
			}
		}
		// A bubble not paged by a script's dialogue step, such as the one shown on a character
		// switch, is paged here with no script to resume.
		if (this.speechBubble != null && !this.bubblePaged)
			pageBubble(null);
	}

	/**
	 * Polls a waiting step. A positive counter is a sleep from a type 3 step: it counts down and
	 * at 0 becomes -1, so a counter of 3 resumes on the fourth tick. Otherwise types 6, 7 and 15
	 * check their finish condition; other types wait until something else sets the counter to -1.
	 */
	private void runEvent(int[][] script, int[] event) {
		int[] header;
		if ((header = script[0])[5] > 0) {
			header[5]--;
			if (header[5] == 0)
				header[5] = -1;
			return;
		}
		switch (event[0]) {
		case 6:
			pageBubble(script);
			this.bubblePaged = true;
			return;
		case 7:
			runEventSequence(script);
			return;
		case 15:
			// The modal message closes on the action key (bit 16) or once states[9] is no longer
			// above 0; until then keys 1 and 2 move its first shown line, states[6], back or
			// forward between 0 and the line count minus states[7].
			if (!Game.isPressed(16) && this.modalBubble.states[9] > 0) {
				if (Game.justPressed(1)) {
					if (this.modalBubble.states[6] > 0) {
						this.modalBubble.states[6]--;
						return;
					}
					break;
				}
				if (Game.justPressed(2)
				    && this.modalBubble.states[6] < this.modalBubble.texts[0].length - this.modalBubble.states[7])
					this.modalBubble.states[6]++;
				break;
			}
			this.modalBubble = null;
			script[0][5] = -1;
			return;
		default:
			break;
		}
	}

	/**
	 * Checks the run of consecutive type 7 steps from the current one. Subtype 3 waits for an
	 * actor's animation to cycle or finish; others use checkCondition. The first unmet one keeps
	 * the script waiting; when all hold, the last index is stored, so with steps at indices 2 and
	 * 3 met, [4] becomes 3 and the next tick runs script[5].
	 */
	private void runEventSequence(int[][] script) {
		boolean done = true;
		int[] header = script[0];
		int lastIndex = -1;
		int[] step;
		for (int i = header[4]; i < script.length - 1 && (step = script[i + 1])[0] == 7; i++) {
			if (step[1] == 3) {
				Actor watched;
				if (!(watched = (Actor) actorsById.get(new Integer(step[2]))).sprite.cycled
				    && !watched.sprite.finished) {
					done = false;
					break;
				} else {
					done = true;
					lastIndex = i;
				}
			} else {
				int stringId = step[6];
				// An unmet condition may show hint string step[6] over the owner, or over the
				// player for an unowned script. For an owner the hint shows only when switches[1]
				// is set or step[7] is 1; the first miss sets switches[1], so later misses show
				// it.
				if (!checkCondition(step)) {
					if (header[2] != -1 && this.targetActor != null)
						clearTargetActor();
					if (this.speechBubble == null && stringId != -1) {
						if (header[2] != -1) {
							Actor owner;
							if (((owner = (Actor) actorsById.get(new Integer(header[2]))).switches[1] || step[7] == 1)
							    && stringId != -1)
								focusOnActor(stringId, header[2], 0, false);
							if (!owner.switches[1])
								owner.switches[1] = true;
						} else {
							focusOnActor(stringId, "player".hashCode(), 0, false);
						}
					}
					done = false;
					break;
				}
				// A met condition of a subtype other than 1 or 2 clears the owner's hint flag;
				// subtype 1 with step[4] == 1 puts the player back at values[2], values[3] and
				// holds it in a cutscene with input blocked.
				if (step[1] != 1 && step[1] != 2) {
					Actor owner;
					if ((owner = (Actor) actorsById.get(new Integer(header[2]))) != null)
						owner.switches[1] = false;
				} else if (step[1] == 1 && step[4] == 1) {
					Game.resetInput();
					player.setPosX(player.values[2]);
					player.setPosY(player.values[3]);
					player.stop();
					cutsceneFlag = true;
					this.blockInput = true;
				}
				lastIndex = i;
			}
		}

		if (done) {
			header[4] = lastIndex;
			header[5] = -1;
			return;
		}
		header[5] = 0;
	}

	/**
	 * Subtype 1: actor step[3] (the player when -1) overlaps area step[2]. Subtype 2: the player
	 * overlaps the area while playing its action sequence. A missing area fails and any other
	 * subtype passes.
	 */
	private boolean checkCondition(int[] condition) {
		if (condition[1] == 1) {
			int[] rect;
			if ((rect = (int[]) this.areas.get(new Integer(condition[2]))) == null)
				return false;
			Actor actor = null;
			if (condition[3] != -1)
				actor = (Actor) actorsById.get(new Integer(condition[3]));
			return isInArea(actor, rect[0], rect[1], rect[2], rect[3]);
		}
		if (condition[1] == 2) {
			int[] rect;
			if ((rect = (int[]) this.areas.get(new Integer(condition[2]))) == null)
				return false;
			// Met while the player plays its action sequence inside the area: 10..13 elephant,
			// 22..25 tiger, 19 sid.
			if (!isPlayerInArea(rect[0], rect[1], rect[2], rect[3]))
				return false;
			int actionSeq = player.sprite.sequenceIndex;
			return player.typeId == 1 && actionSeq >= 10 && actionSeq <= 13
			    || player.typeId == 2 && actionSeq >= 22 && actionSeq <= 25 || player.typeId == 3 && actionSeq == 19;
		}
		return true;
	}

	/**
	 * Converts the inclusive tile area to fixed-point pixels (16 px per tile, shifted left 8) and
	 * tests overlap with the player's hit box. Rows 2..3, columns 5..6 give x 80 px and width 32
	 * px, that is 20480 and 8192. A null player, as in cursor mode, never counts as inside.
	 */
	private static boolean isPlayerInArea(int tileY, int tileX, int endTileY, int endTileX) {
		if (player == null) {
			return false;
		}

		int areaX = tileX * 16 << 8;
		int areaY = tileY * 16 << 8;

		int areaRight = (endTileX + 1) * 16 << 8;
		int areaBottom = (endTileY + 1) * 16 << 8;
		int areaWidth = areaRight - areaX;
		int areaHeight = areaBottom - areaY;

		return Game.rectOverlap(player.hitLeft(), player.hitTop(), player.hitWidth, player.hitHeight, areaX, areaY, areaWidth,
		    areaHeight);
	}

	/**
	 * Same test for any actor; a null actor means the player.
	 */
	private boolean isInArea(Actor actor, int tileY, int tileX, int endTileY, int endTileX) {
		if (actor == null) {
			return isPlayerInArea(tileY, tileX, endTileY, endTileX);
		}
		int areaX = tileX * 16 << 8;
		int areaY = tileY * 16 << 8;
		int areaRight = (endTileX + 1) * 16 << 8;
		int areaBottom = (endTileY + 1) * 16 << 8;
		int areaWidth = areaRight - areaX;
		int areaHeight = areaBottom - areaY;
		return Game.rectOverlap(actor.hitLeft(), actor.hitTop(), actor.hitWidth, actor.hitHeight, areaX, areaY, areaWidth, areaHeight);
	}

	/**
	 * Turns the bubble one page, or closes it after the last. It acts only on the action key, or
	 * for a timed bubble 18 frames after it appeared, and at most once per GameScreen.frameDelay
	 * ms; the first qualifying call only records the time. Closing resumes the given script, or
	 * gives the camera back to the player when there is none.
	 */
	private void pageBubble(int[][] script) {
		if (!Game.isPressed(16) && (this.dialogTick == -1 || Game.frameCount <= this.dialogTick + 18))
			return;
		if (this.lastTimeMillis == 0L)
			this.lastTimeMillis = System.currentTimeMillis();
		long now;
		if ((now = System.currentTimeMillis()) - this.lastTimeMillis < GameScreen.frameDelay) {
			Game.resetInput();
			return;
		}
		this.lastTimeMillis = now;
		// states[6] is the first shown line and states[7] the lines per page: with 7 lines and 3
		// per page, pages start at 0, 3 and 6, and the call after that closes.
		if (this.speechBubble.states[6] + this.speechBubble.states[7] < this.speechBubble.texts[0].length) {
			this.speechBubble.states[6] += this.speechBubble.states[7];
		} else {
			clearBubble();
			if (script != null)
				script[0][5] = -1;
			else
				this.focusActor = player;
			this.lastTimeMillis = 0L;
		}
		// Clearing dialogTick means later pages of a timed bubble wait for the key.
		this.dialogTick = -1;
		Game.resetInput();
	}

	/**
	 * Linear search by header id; null when no loaded script has it.
	 */
	private int[][] findEventById(int id) {
		for (int i = 0; i < this.events.length; i++)
			if (this.events[i] != null && this.events[i][0][0] == id)
				return this.events[i];
		return null;
	}

	/**
	 * Maps the alias "player".hashCode() to the actorsById key of the active character; other ids
	 * pass through unchanged. Needs player to be non-null for the alias.
	 */
	private static int resolvePlayerId(int objectId) {
		if ("player".hashCode() == objectId)
			if (player.typeId == 1)
				objectId = "player_elephant".hashCode();
			else if (player.typeId == 2)
				objectId = "player_tiger".hashCode();
			else if (player.typeId == 3)
				objectId = "player_sid".hashCode();
		return objectId;
	}

	/**
	 * Starts one step, chosen by its type in event[0]. Steps that finish later set header [5] to 0
	 * or a sleep count, so processScripts stops and runEvent polls them; the rest leave it at -1
	 * and the next step follows in the same tick.
	 */
	private void executeEvent(int[][] script, int[] event) {
		int[] header = script[0];
		switch (event[0]) {
		case 0:
			loadLevel(event[1]);
			PakResources.release();
			return;
		case 1: {
			Actor actor;
			if (event[2] == -1) {
				// The resolved id is written back into the step, so a repeating script keeps
				// addressing the character that was active the first time.
				event[3] = resolvePlayerId(event[3]);
				actor = (Actor) actorsById.get(new Integer(event[3]));
			} else {
				// With event[2] as a row, event[3] is a column; when no actor stands there the
				// camera follows a plain tile actor at that cell.
				actor = findActorAt(event[2], event[3]);
			}
			if (actor != null) {
				this.focusActor = actor;
				if (actor.typeId == 1 || actor.typeId == 2 || actor.typeId == 3)
					cutsceneFlag = false;
			} else {
				this.focusActor = Actor.createTile(event[2], event[3]);
			}
			if (event[1] == 1)
				scrollCamera(true);
			// With event[4] == 1 the script waits until scrollCamera finds the camera on target.
			if (event[4] == 1) {
				this.cameraWaitScript = header;
				this.cameraWaitScript[5] = 0;
			}
			if (event[5] == 1) {
				this.pendingDir = 1;
				return;
			}
			if (event[5] == 2) {
				this.pendingDir = 3;
				return;
			}
			if (event[5] == 3) {
				this.pendingDir = 5;
				return;
			}
			break;
		}
		case 2: {
			event[2] = resolvePlayerId(event[2]);
			Actor actor = (Actor) actorsById.get(new Integer(event[2]));
			int level;
			// Moves an actor to level event[3] (-1 means current). Leaving the current level takes
			// it out of the scene and entering adds it; the level lists change either way so
			// loadLevel re-adds it later.
			if ((level = event[3]) == -1)
				level = levelIndex;
			if (actor.states[0] != level) {
				if (actor.states[0] == levelIndex)
					scheduleRemoval(actor, true);
				else if (level == levelIndex)
					scheduleAdd(actor, true);
				// The player characters are in no level list, so there may be none to leave.
				Vector levelActors;
				if ((levelActors = (Vector) this.actorsByLevel.get(new Integer(actor.states[0]))) != null)
					levelActors.removeElement(actor);
				if ((levelActors = (Vector) this.actorsByLevel.get(new Integer(level))) == null) {
					levelActors = new Vector();
					this.actorsByLevel.put(new Integer(level), levelActors);
				}
				levelActors.addElement(actor);
				actor.states[0] = (byte) level;
			}
			if (event[1] == 1)
				actor.setTile(event[4], event[5]);
			if (event[7] == 1)
				actor.sprite.visible = false;
			else
				actor.sprite.visible = true;
			// event[6] == 1 keeps the script waiting after this step.
			header[5] = event[6] == 1 ? 0 : -1;
			// Placing an actor of type 4, 37 or 38 counts as an animal saved, once per run of such
			// a step.
			if (actor.typeId != 4 && actor.typeId != 38 && actor.typeId != 37)
				break;
			this.animalsSaved++;
			hudDirty = true;
			return;
		}
		case 3:
			// Below 50 there is no whole tick to sleep, so the script goes on at once.
			header[5] = event[1] < 50 ? -1 : event[1] / 50;
			return;
		// Creates actor event[1] of type event[2] with sequence event[3] at row event[6], column
		// event[7], visible when event[4] is 1, for level event[5] (-1 means current). It is
		// registered by id and in its level list, and joins the scene only while that level is
		// loaded.
		case 4: {
			int level = event[5] == -1 ? levelIndex : event[5];
			// Goals are counted at creation, so a level's goal is the sum over its scripts; a type
			// 40 actor is worth 10 bonus points.
			if (event[2] == 4 || event[2] == 38 || event[2] == 37)
				this.animalsToSave++;
			if (event[2] == 40)
				this.bonusTotal += 10;
			Actor actor;
			(actor = createProjectile(event[2], event[3], level, event[6], event[7])).sprite.visible = event[4] == 1;
			actorsById.put(new Integer(event[1]), actor);
			if (levelIndex == level)
				scheduleAdd(actor, true);
			Vector levelActors;
			if (this.actorsByLevel.containsKey(new Integer(level))) {
				levelActors = (Vector) this.actorsByLevel.get(new Integer(level));
			} else {
				levelActors = new Vector();
				this.actorsByLevel.put(new Integer(level), levelActors);
			}
			levelActors.addElement(actor);
			actor.states[0] = (byte) level;
			return;
		}
		// Deletes actor event[1] from the id map, the scene and the first level list holding it.
		case 5: {
			Actor actor = (Actor) actorsById.get(new Integer(event[1]));
			actorsById.remove(new Integer(event[1]));
			scheduleRemoval(actor, true);
			Enumeration levels = this.actorsByLevel.elements();
			while (levels.hasMoreElements()) {
				Vector levelActors;
				if ((levelActors = (Vector) levels.nextElement()).contains(actor)) {
					levelActors.removeElement(actor);
					return;
				}
			}
			break;
		}
		case 6:
			event[2] = resolvePlayerId(event[2]);
			// Shows string event[1] over actor event[2], raised by event[3] px, and waits until
			// the bubble is paged closed.
			focusOnActor(event[1], event[2], event[3], false);
			header[5] = 0;
			return;
		case 7:
			header[5] = 0;
			return;
		// event[1] == 0 defines area event[2] from event[3..6]; any other value deletes it and
		// also drops every script with a subtype 1 or 2 condition on it.
		case 11: {
			if (event[1] == 0) {
				int[] rect = new int[] { event[3], event[4], event[5], event[6] };
				this.areas.put(new Integer(event[2]), rect);
				return;
			}
			this.areas.remove(new Integer(event[2]));
			removeScriptsFor(event[2], true);
			return;
		}
		case 12:
			header[5] = 0;
			this.heldEvent = header;
			return;
		case 15:
			Game.resetInput();
			// Centred on screen with no pointer; input stays blocked until the step closes it.
			this.modalBubble = createBubble(Game.getString(event[1]), GameScreen.screenWidth / 2 << 8,
			    GameScreen.screenHeight / 2 << 8, -1, -1, 3, true, true);
			this.blockInput = true;
			header[5] = 0;
			this.modalBubble.states[9] = 90;
			return;
		case 16:
			if (event[1] == 0 && event[2] == "player_tiger".hashCode())
				tigerStopped = !tigerStopped;
			break;
		case 18: {
			// Sets actor event[1] to sequence event[2]. Sequence 2 on a type 40 actor spawns a
			// bonus pickup 48 px to its right that remembers the spawner's id in values[5]; any
			// other case points the camera at the actor and holds player control.
			Actor actor;
			(actor = (Actor) actorsById.get(new Integer(event[1]))).sprite.setSequence(event[2], event[3]);
			if (actor.typeId == 40 && event[2] == 2) {
				Actor bonus;
				(bonus = Actor.createPixel((actor.posX >> 8) + 3 * tileSize, actor.posY >> 8))
				    .states[0] = (byte) levelIndex;
				bonus.category = 1;
				bonus.setType(14);
				bonus.sprite.setSequence(2, 0);
				bonus.values[5] = event[1];
				scheduleAdd(bonus, true);
				return;
			}
			this.focusActor = actor;
			cutsceneFlag = true;
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Removes scripts that refer to id: with byTrigger, those with a type 7 subtype 1 or 2
	 * condition on area id; otherwise those with a type 13 step whose [2] is id. Both active
	 * scripts and scripts stored in an actor's spriteData[0] are searched.
	 */
	private void removeScriptsFor(int id, boolean byTrigger) {
		for (int index = 0; index < this.activeScripts.size(); index++) {
			int[][] script = (int[][]) this.activeScripts.elementAt(index);
			for (int i = 1; i < script.length; i++) {
				int[] step = script[i];
				boolean matches;
				if (byTrigger)
					matches = step[0] == 7 && (step[1] == 1 || step[1] == 2) && step[2] == id;
				else
					matches = step[0] == 13 && step[2] == id;
				if (matches) {
					this.activeScripts.removeElement(script);
					// The next script has moved into this index.
					index--;
					break;
				}
			}
		}

		Enumeration owners = actorsById.elements();

		while (owners.hasMoreElements()) {
			Actor owner;
			int[][] script;
			if ((script = (owner = (Actor) owners.nextElement()).spriteData[0]) != null) {
				for (int i = 1; i < script.length; i++) {
					int[] step = script[i];
					boolean matches;
					if (byTrigger)
						matches = step[0] == 7 && (step[1] == 1 || step[1] == 2) && step[2] == id;
					else
						matches = step[0] == 13 && step[2] == id;
					if (matches) {
						this.activeScripts.removeElement(owner.spriteData[0]);
						owner.spriteData[0] = null;
					}
				}
			}
		}
	}

	/**
	 * Resumes the script paused by a type 12 step; does nothing when none is held.
	 */
	public final void clearHeldEvent() {
		if (this.heldEvent != null) {
			this.heldEvent[5] = -1;
			this.heldEvent = null;
		}
	}

	/**
	 * Stops the target actor's script, clears the target and returns the camera to the player.
	 */
	private void clearTargetActor() {
		if (this.targetActor != null)
			this.activeScripts.removeElement(this.targetActor.spriteData[0]);
		this.targetActor = null;
		this.focusActor = player;
	}

	/**
	 * Opens a speech bubble with string stringId over actor actorId and points the camera at it.
	 * Untimed bubbles stop the player and discard input; timed ones record dialogTick so
	 * pageBubble turns the first page on its own.
	 */
	private void focusOnActor(int stringId, int actorId, int raise, boolean timed) {
		if (!timed) {
			Game.resetInput();
			player.stop();
		} else {
			this.dialogTick = Game.frameCount;
		}
		this.bubbleOwner = (Actor) actorsById.get(new Integer(actorId));
		int bubbleX = this.bubbleOwner.posX;
		int bubbleY;
		// Ids 44 to 57 sit 24 px above the actor and others 46 px, both raised by raise px more;
		// the result stays at least 30 px from the map top. For an actor at y 36 px the bubble is
		// clamped to 30 px, below its target at 26 px, so createBubble puts the arrow on top.
		if (stringId >= 44 && stringId <= 57)
			bubbleY = this.bubbleOwner.posY - 6144 - (raise << 8);
		else
			bubbleY = this.bubbleOwner.posY - 11776 - (raise << 8);
		if (bubbleY < 7680)
			bubbleY = 7680;
		this.speechBubble = createBubble(Game.getString(stringId), bubbleX, bubbleY, this.bubbleOwner.posX,
		    this.bubbleOwner.posY - 2560, 1, false, false);
		this.focusActor = this.bubbleOwner;
	}

	private void clearBubble() {
		this.speechBubble = null;
		this.bubbleOwner = null;
	}

	/**
	 * Applies one frame of player control: death check, hazard and safe-tile tracking, the action
	 * key, tile-driven slides and jumps, contact with actors ahead, movement keys, splash trail
	 * and cursor mode entry. All but the death check is skipped while a bubble, a modal message,
	 * player.extras[0] or a camera wait is active. Reads player without a null check.
	 */
	public final void updatePlayer() {
		// Any of the three characters at 0 health ends the attempt; onPlayerDeath arms endTimer
		// only once.
		if (elephantActor != null && elephantActor.health <= 0 || tigerActor != null && tigerActor.health <= 0
		    || sidActor != null && sidActor.health <= 0)
			onPlayerDeath();
		if (speechBubble == null && modalBubble == null && player.extras[0] == null && cameraWaitScript == null) {
			int standTile;
			int standKind = layerForTile(standTile = tileIndexAt(player.tileY(), player.tileX())).tileKind(standTile % 200);
			// Standing on one of the listed tile kinds sends the player back to the last safe cell
			// in values[4] (row) and values[5] (column), unless god mode is on, the player is the
			// sid, or the tiger is in charge sequence 8..11.
			if (!Game.godMode && player.typeId != 3 && standTile != -1
			    && (standKind == 100 || standKind == 260 || standKind == 240 || standKind == 270 || standKind == 250
			        || standKind == 610 || standKind == 590 || standKind == 600)
			    && (player.typeId != 2 || player.sprite.sequenceIndex < 8 || player.sprite.sequenceIndex > 11)) {
				player.setTileY(player.values[4]);
				player.setTileX(player.values[5]);
			}
			// remember the last safe tile to return to
			if (standTile != -1 && (standKind == 10 || standKind == 350)
			    && (player.typeId != 2 || player.sprite.sequenceIndex < 8 || player.sprite.sequenceIndex > 11)) {
				player.values[4] = player.tileY();
				player.values[5] = player.tileX();
			}
			boolean actionPressed = Game.isPressed(16);
			// Some characters cannot start an action mid-animation: the sid during sequences
			// 8..17, the tiger during 8..11 and 17..20.
			boolean canAct;
			if (player.typeId == 3)
				canAct = !(player.sprite.sequenceIndex >= 8 && player.sprite.sequenceIndex <= 17);
			else if (player.typeId == 2)
				canAct = !(player.sprite.sequenceIndex >= 8 && player.sprite.sequenceIndex <= 11
				    || player.sprite.sequenceIndex >= 17 && player.sprite.sequenceIndex <= 20);
			else
				canAct = true;
			if (canAct && actionPressed && !cutsceneFlag) {
				player.stop();
				if (player.typeId == 3 && player.sprite.sequenceIndex != 19) {
					player.sprite.setSequence(19, 1);
					return;
				}
				if (player.typeId == 1 && (player.sprite.sequenceIndex < 10 || player.sprite.sequenceIndex > 13)) {
					// Action sequences follow the facing, 0 up, 2 right, 4 down or 6 left: the
					// elephant uses 10 + facing / 2 and the tiger 22 + facing / 2, so facing right
					// gives 11 and 23.
					player.sprite.setSequence(10 + player.states[1] / 2, 1);
					player.velX = 0;
					player.velY = 0;
				} else if (player.typeId == 2 && (player.sprite.sequenceIndex < 22 || player.sprite.sequenceIndex > 25)) {
					player.sprite.setSequence(22 + player.states[1] / 2, 1);
					// The tiger's partner actor is placed four fifths of a hit box ahead in the
					// facing direction, e.g. 16 px to the right for a 20 px wide hit box.
					if (player.states[1] == 0) {
						player.partner.setPosX(player.posX);
						player.partner.setPosY(player.posY - player.hitHeight * 4 / 5);
						return;
					}
					if (player.states[1] == 2) {
						player.partner.setPosX(player.posX + player.hitWidth * 4 / 5);
						player.partner.setPosY(player.posY);
						return;
					}
					if (player.states[1] == 4) {
						player.partner.setPosX(player.posX);
						player.partner.setPosY(player.posY + player.hitHeight * 4 / 5);
						return;
					}
					if (player.states[1] == 6) {
						player.partner.setPosX(player.posX - player.hitWidth * 4 / 5);
						player.partner.setPosY(player.posY);
					}
					return;
				}
			} else if (player.typeId == 2 && player.partner != null
			    && (player.sprite.sequenceIndex < 22 || player.sprite.sequenceIndex > 25)) {
				// Outside its action the tiger's partner is parked off-map at row 0, column -5.
				player.partner.setTileY(0);
				player.partner.setTileX(-5);
			}
			if (cutsceneFlag) {
				Game.resetInput();
				return;
			}
			// Ends a tiger charge: either the charge sequence finished, or it still moves at jump
			// speed 2304 (9 px per tick) outside the charge and bump sequences. Halving gives
			// 1152, so the slowdown happens once per jump.
			if (player.typeId == 2 && (player.sprite.sequenceIndex >= 8 && player.sprite.sequenceIndex <= 11
			    && player.sprite.finished
			    || (player.sprite.sequenceIndex < 8 || player.sprite.sequenceIndex > 11)
			        && (Math.abs(player.velX) == 2304 || Math.abs(player.velY) == 2304)
			        && (player.sprite.sequenceIndex < 17 || player.sprite.sequenceIndex > 20))) {
				player.velX /= 2;
				player.velY /= 2;
				player.updateAnimation();
				chargeActive = false;
				lastTile = -1;
			}
			// Actors of category 1 ahead of the player, taken from this tick's nearby list.
			forwardTargets = forwardTargetsOf(player);
			targetCell = null;
			prevTarget = null;
			targetCell = player.tileAhead(true);
			int[] underTile;
			// For the sid, a slide tile under it from the set of the current levelType replaces
			// the tile ahead.
			if ((underTile = player.tileUnder(true)) != null && player.typeId == 3
			    && ((underTile[2] == 401 || underTile[2] == 406 || underTile[2] == 403 || underTile[2] == 404
			        || underTile[2] == 402 || underTile[2] == 405 || underTile[2] == 400) && levelType == 1
			        || (underTile[2] == 408 || underTile[2] == 412 || underTile[2] == 410 || underTile[2] == 409
			            || underTile[2] == 411 || underTile[2] == 407) && levelType == 0
			        || (underTile[2] == 414 || underTile[2] == 415 || underTile[2] == 420 || underTile[2] == 421
			            || underTile[2] == 417 || underTile[2] == 418 || underTile[2] == 416 || underTile[2] == 419
			            || underTile[2] == 413) && levelType == 2))
				targetCell = underTile;
			if (targetCell == null) {
				// With no tile ahead, a sliding sid is steered: horizontal keys (bits 4, 8) set
				// velX to 1280, vertical keys (1, 2) set velY to 1280, and no key stops it.
				if (player.typeId == 3 && player.sprite.sequenceIndex >= 8 && player.sprite.sequenceIndex <= 11) {
					player.updateAnimation();
					if (!Game.isHeld(4) && !Game.isHeld(8)) {
						if (!Game.isHeld(1) && !Game.isHeld(2)) {
							player.velY = 0;
							player.velX = 0;
						} else {
							player.velY = 1280;
						}
					} else {
						player.velX = 1280;
					}
				}
			} else {
				// Unless the player is the tiger facing one of the jump tile ids listed for the
				// current levelType, this branch handles the sid's slide tiles.
				if ((targetCell[2] != 43 && targetCell[2] != 42 && targetCell[2] != 45 && targetCell[2] != 37
				    && targetCell[2] != 40 && targetCell[2] != 72 || player.typeId != 2 || levelType != 1)
				    && (targetCell[2] != 23 && targetCell[2] != 13 && targetCell[2] != 101 && targetCell[2] != 105
				        && targetCell[2] != 58 && targetCell[2] != 21 && targetCell[2] != 12 && targetCell[2] != 57
				        && targetCell[2] != 102 && targetCell[2] != 104 && targetCell[2] != 57 && targetCell[2] != 24
				        && targetCell[2] != 107 && targetCell[2] != 109 && targetCell[2] != 110
				        && targetCell[2] != 26 && targetCell[2] != 19 || player.typeId != 2 || levelType != 0)
				    && (targetCell[2] != 98 && targetCell[2] != 45 && targetCell[2] != 90 && targetCell[2] != 10
				        && targetCell[2] != 27 && targetCell[2] != 28 && targetCell[2] != 29 && targetCell[2] != 8
				        && targetCell[2] != 104 || player.typeId != 2 || levelType != 2)) {
					if (((targetCell[2] == 403 || targetCell[2] == 404 || targetCell[2] == 401 || targetCell[2] == 406
					    || targetCell[2] == 402 || targetCell[2] == 400 || targetCell[2] == 405) && player.typeId == 3
					    && underTile != null && levelType == 1
					    || (targetCell[2] == 410 || targetCell[2] == 408 || targetCell[2] == 412 || targetCell[2] == 409
					        || targetCell[2] == 407 || targetCell[2] == 411) && player.typeId == 3 && underTile != null
					        && levelType == 0
					    || (targetCell[2] == 417 || targetCell[2] == 418 || targetCell[2] == 414 || targetCell[2] == 415
					        || targetCell[2] == 420 || targetCell[2] == 421 || targetCell[2] == 416
					        || targetCell[2] == 413 || targetCell[2] == 419) && player.typeId == 3 && underTile != null
					        && levelType == 2)
					    && (player.sprite.sequenceIndex < 8 || player.sprite.sequenceIndex > 11)) {
						// Slide tiles form three groups per levelType: the first sets sequence 11
						// and horizontal speed 1024 (4 px per tick) along a right or left facing,
						// the second sequence 9 and the same, the third sequence 8 and vertical
						// speed along an up or down facing. A sid already in 8..11 is not
						// restarted.
						if ((targetCell[2] != 400 && targetCell[2] != 401 || levelType != 1)
						    && (targetCell[2] != 407 && targetCell[2] != 408 || levelType != 0)
						    && (targetCell[2] != 413 && targetCell[2] != 414 && targetCell[2] != 415 || levelType != 2)) {
							if ((targetCell[2] != 405 && targetCell[2] != 406 || levelType != 1)
							    && (targetCell[2] != 411 && targetCell[2] != 412 || levelType != 0)
							    && (targetCell[2] != 419 && targetCell[2] != 420 && targetCell[2] != 421
							        || levelType != 2)) {
								if ((targetCell[2] == 402 || targetCell[2] == 403 || targetCell[2] == 404) && levelType == 1
								    || (targetCell[2] == 409 || targetCell[2] == 410) && levelType == 0
								    || (targetCell[2] == 416 || targetCell[2] == 417 || targetCell[2] == 418)
								        && levelType == 2) {
									player.sprite.setSequence(8, 0);
									if (player.states[1] == 0) {
										player.velY = -1024;
									} else if (player.states[1] == 4) {
										player.velY = 1024;
									}
									player.velX = 0;
								}
							} else {
								player.sprite.setSequence(9, 0);
								if (player.states[1] == 6) {
									player.velX = -1024;
								} else if (player.states[1] == 2) {
									player.velX = 1024;
								}
								player.velY = 0;
							}
						} else {
							player.sprite.setSequence(11, 0);
							if (player.states[1] == 2) {
								player.velX = 1024;
							} else if (player.states[1] == 6) {
								player.velX = -1024;
							}
							player.velY = 0;
						}
						sidStopped = false;
					}
				} else {
					// Tiger on a jump tile: start sequence 8 + facing / 2, and if the tile id
					// suits the facing, leap at 2304 (9 px per tick) and move the remembered safe
					// cell one back against the leap, e.g. facing right decrements values[5].
					if (player.sprite.sequenceIndex < 8 || player.sprite.sequenceIndex > 11) {
						player.sprite.setSequence(8 + player.states[1] / 2, 1);
						if (player.states[1] == 2 && (targetCell[2] == 43 || targetCell[2] == 42 || targetCell[2] == 23
						    || targetCell[2] == 13 || targetCell[2] == 101 || targetCell[2] == 105
						    || targetCell[2] == 58 || targetCell[2] == 98 || targetCell[2] == 45)) {
							player.velX = 2304;
							player.velY = 0;
							player.values[5]--;
						} else if (player.states[1] == 6 && (targetCell[2] == 45 || targetCell[2] == 37
						    || targetCell[2] == 21 || targetCell[2] == 12 || targetCell[2] == 57
						    || targetCell[2] == 102 || targetCell[2] == 104 || targetCell[2] == 57
						    || targetCell[2] == 90 || targetCell[2] == 10)) {
							player.velX = -2304;
							player.velY = 0;
							player.values[5]++;
						} else if (player.states[1] == 0 && (targetCell[2] == 72 || targetCell[2] == 26
						    || targetCell[2] == 19 || targetCell[2] == 8 || targetCell[2] == 104)) {
							player.velY = -2304;
							player.velX = 0;
							player.values[4]++;
						} else if (player.states[1] == 4 && (targetCell[2] == 40 || targetCell[2] == 24
						    || targetCell[2] == 107 || targetCell[2] == 109 || targetCell[2] == 110
						    || targetCell[2] == 27 || targetCell[2] == 28 || targetCell[2] == 29)) {
							player.velY = 2304;
							player.velX = 0;
							player.values[4]--;
						}
					}
					// Facing a different jump tile id clears tigerStopped.
					if (lastTile != targetCell[2]) {
						tigerStopped = false;
						lastTile = targetCell[2];
					}
				}
				targetCell = null;
			}
			// Contact is handled for each actor ahead; with none ahead the hint is hidden.
			if (!forwardTargets.isEmpty()) {
				for (int i = 0; i < forwardTargets.size(); i++) {
					handleActorContact((Actor) forwardTargets.elementAt(i));
				}
			} else if (hintActor.sprite.visible) {
				hintActor.sprite.visible = false;
			}
			handleMovement();
			int frontTile = tileInFront(player);
			int backTile = tileBehind(player);
			int currentTile;
			// Kind 350 under the player turns on drifting movement; it turns off only once the
			// cells in front and behind are both on the map and not kind 350.
			if ((currentTile = tileIndexAt(player.tileY(), player.tileX())) != -1
			    && layerForTile(currentTile).tileKind(currentTile % 200) == 350) {
				autoMove = true;
			} else if (frontTile != -1 && layerForTile(frontTile).tileKind(frontTile % 200) != 350 && backTile != -1
			    && layerForTile(backTile).tileKind(backTile % 200) != 350) {
				autoMove = false;
				if (player.typeId == 3) {
					player.updateAnimation();
				}
			}
			// Kind 360 under the player hurts it and ends this frame's handling.
			if (currentTile != -1 && layerForTile(currentTile).tileKind(currentTile % 200) == 360) {
				player.hitHazard();
				return;
			}
			// Kind 300 behind the player starts the splash trail with per-character sequences;
			// during a tiger dash (12..15) the trail is hidden and reset instead.
			if (backTile != -1 && layerForTile(backTile).tileKind(backTile % 200) == 300) {
				if (player.typeId == 2 && player.sprite.sequenceIndex >= 12 && player.sprite.sequenceIndex <= 15) {
					trailActive = false;
					sinkDepth = 0;
					trailTicks = -1;
					splashCenter.sprite.visible = false;
					splashBack.sprite.visible = false;
					splashFront.sprite.visible = false;
					splashCenter.stop();
					splashBack.stop();
					splashFront.stop();
					splashCenter.setPosX(0);
					splashCenter.setPosY(0);
					splashBack.setPosX(0);
					splashBack.setPosY(0);
					splashFront.setPosX(0);
					splashFront.setPosY(0);
				} else if (!trailActive
				    && (player.typeId != 2 || player.sprite.sequenceIndex < 8 || player.sprite.sequenceIndex > 11)) {
					trailActive = true;
					splashCenter.setPosX(player.posX);
					splashCenter.setPosY(player.posY);
					splashBack.setPosX(player.posX);
					splashBack.setPosY(player.posY);
					splashFront.setPosX(player.posX);
					splashFront.setPosY(player.posY);
					if (player.typeId == 1) {
						splashCenter.sprite.setSequence(0, 1);
						splashBack.sprite.setSequence(2, 0);
						splashFront.sprite.setSequence(3, 0);
					} else if (player.typeId == 2) {
						splashCenter.sprite.setSequence(1, 1);
						splashBack.sprite.setSequence(4, 0);
						splashFront.sprite.setSequence(5, 0);
					} else if (player.typeId == 3) {
						splashCenter.sprite.setSequence(1, 1);
						splashBack.sprite.setSequence(6, 0);
						splashFront.sprite.setSequence(7, 0);
					}
					// The sid, or any character facing sideways, shows the back and front
					// splashes; facing up or down shows the centre one.
					if (player.typeId == 3 || player.states[1] != 0 && player.states[1] != 4) {
						splashCenter.sprite.visible = false;
						splashBack.sprite.visible = true;
						splashFront.sprite.visible = true;
					} else {
						splashCenter.sprite.visible = true;
						splashBack.sprite.visible = false;
						splashFront.sprite.visible = false;
					}
					if (trailTicks == -1) {
						trailTicks = 0;
					}
				}
			}
			// The trail ends when the tile in front is kind 320 or 10.
			if (frontTile != -1 && (layerForTile(frontTile).tileKind(frontTile % 200) == 320
			    || layerForTile(frontTile).tileKind(frontTile % 200) == 10) && trailActive) {
				trailActive = false;
				playerDown = false;
				splashCenter.sprite.visible = false;
				splashCenter.setPosX(0);
				splashCenter.setPosY(0);
				splashCenter.stop();
				splashBack.sprite.visible = false;
				splashBack.setPosX(0);
				splashBack.setPosY(0);
				splashBack.stop();
				splashFront.sprite.visible = false;
				splashFront.setPosX(0);
				splashFront.setPosY(0);
				splashFront.stop();
				trailTicks = -1;
				sinkDepth = 0;
			}
			// When the tiger's bump sequence 17..20 finishes it returns to the charge sequence 9
			// lower.
			if (player != null && player.typeId == 2 && player.sprite.sequenceIndex >= 17
			    && player.sprite.sequenceIndex <= 20 && player.sprite.finished) {
				player.sprite.setSequence(player.sprite.sequenceIndex - 9, 1);
			}
			// Key bit 8192 enters cursor mode: the character is stopped and saved, player becomes
			// null, and the pointer appears on its cell with input blocked.
			if (!cursorMode && Game.isPressed(8192) && focusActor == player) {
				player.velX = 0;
				player.velY = 0;
				player.accelX = 0;
				player.accelY = 0;
				player.updateAnimation();
				pointer.setTileY(player.tileY());
				pointer.setTileX(player.tileX());
				savedPlayer = player;
				player = null;
				blockInput = true;
				focusActor = pointer;
				pointer.sprite.visible = true;
				cursorMode = true;
			}
			return;
		}
	}

	/**
	 * Turns held keys into velocity. Direct speeds are 1280 (5 px per tick) for walking and 2048
	 * for a tiger dash; under autoMove speed instead changes by 40 (64 for a dash) per tick up to
	 * that cap and drifts back to 0 when keys are released, so from 1280 it takes 32 ticks to
	 * stop. Key bits 1, 2, 4 and 8 drive up, down, left and right.
	 */
	private void handleMovement() {
		if (cutsceneFlag)
			return;
		// No control during a tiger jump at 2304 or while an elephant action (10..13) is still
		// playing.
		if (Math.abs(player.velX) != 2304 && Math.abs(player.velY) != 2304
		    && (player.typeId != 1 || player.sprite.sequenceIndex < 10 || player.sprite.sequenceIndex > 13
		        || player.sprite.finished)) {
			int facing = -1;
			// A double tap in the direction the tiger already faces starts a dash with sequences
			// 12..15.
			if (player.typeId == 2 && Game.isDoubleTapped(4) && player.states[1] == 6) {
				if (autoMove && player.velX > -2048) {
					player.accelX = -64;
					if (!Game.isHeld(1) && !Game.isHeld(2))
						facing = 6;
				} else {
					player.velX = -2048;
				}
				if (player.sprite.sequenceIndex != 15)
					player.sprite.setSequence(15, 0);
			} else if (player.typeId == 2 && Game.isDoubleTapped(8) && player.states[1] == 2) {
				if (autoMove && player.velX < 2048) {
					player.accelX = 64;
					if (!Game.isHeld(1) && !Game.isHeld(2))
						facing = 2;
				} else {
					player.velX = 2048;
				}
				if (player.sprite.sequenceIndex != 13)
					player.sprite.setSequence(13, 0);
			} else if (player.typeId == 2 && Game.isDoubleTapped(1) && player.states[1] == 0) {
				if (autoMove && player.velY > -2048) {
					player.accelY = -64;
					if (!Game.isHeld(4) && !Game.isHeld(8))
						facing = 0;
				} else {
					player.velY = -2048;
				}
				if (player.sprite.sequenceIndex != 12)
					player.sprite.setSequence(12, 0);
			} else if (player.typeId == 2 && Game.isDoubleTapped(2) && player.states[1] == 4) {
				if (autoMove && player.velY < 2048) {
					player.accelY = 64;
					if (!Game.isHeld(4) && !Game.isHeld(8))
						facing = 4;
				} else {
					player.velY = 2048;
				}
				if (player.sprite.sequenceIndex != 14)
					player.sprite.setSequence(14, 0);
			} else {
				// Walking does not override a tiger dash at 2048 or a sid slide at 1024 (unless
				// drifting), and is blocked while the elephant pushes an actor.
				if (Game.isHeld(4) && !pushingActor && (player.velX != -2048 || player.typeId != 2)
				    && (player.velX != -1024 || player.typeId != 3 || player.typeId == 3 && autoMove)) {
					if (autoMove && player.velX > -1280) {
						player.accelX = -40;
						if (!Game.isHeld(1) && !Game.isHeld(2))
							facing = 6;
					} else {
						player.velX = -1280;
					}
				} else if (Game.isHeld(8) && !pushingActor && (player.velX != 2048 || player.typeId != 2)
				    && (player.velX != 1024 || player.typeId != 3 || player.typeId == 3 && autoMove)) {
					if (autoMove && player.velX < 1280) {
						player.accelX = 40;
						if (!Game.isHeld(1) && !Game.isHeld(2))
							facing = 2;
					} else {
						player.velX = 1280;
					}
				} else if (!Game.isHeld(4) && !Game.isHeld(8)) {
					if (autoMove && player.velX != 0) {
						if (player.velX < 0) {
							player.accelX = 40;
						} else if (player.velX > 0) {
							player.accelX = -40;
						}
					} else {
						player.velX = 0;
					}
				}
				int tile;
				// Vertical input is ignored while standing on a kind 30 tile.
				if ((tile = tileIndexAt(player.tileY(), player.tileX())) == -1
				    || layerForTile(tile).tileKind(tile % 200) != 30) {
					if (Game.isHeld(1) && !pushingActor && (player.velY != -2048 || player.typeId != 2)
					    && (player.velY != -1024 || player.typeId != 3 || player.typeId == 3 && autoMove)) {
						if (autoMove && player.velY > -1280) {
							player.accelY = -40;
							if (!Game.isHeld(4) && !Game.isHeld(8))
								facing = 0;
						} else {
							player.velY = -1280;
						}
					} else if (Game.isHeld(2) && !pushingActor && (player.velY != 2048 || player.typeId != 2)
					    && (player.velY != 1024 || player.typeId != 3 || player.typeId == 3 && autoMove)) {
						if (autoMove && player.velY < 1280) {
							player.accelY = 40;
							if (!Game.isHeld(4) && !Game.isHeld(8))
								facing = 4;
						} else {
							player.velY = 1280;
						}
					} else if (!Game.isHeld(1) && !Game.isHeld(2)) {
						if (autoMove && player.velY != 0) {
							if (player.velY < 0) {
								player.accelY = 40;
							} else if (player.velY > 0) {
								player.accelY = -40;
							}
						} else {
							player.velY = 0;
						}
					}
				}
			}
			// With drift on, facing follows the only axis held and the animation is refreshed when
			// it changes; states[2] remembers the last one and -1 means none.
			if (autoMove && player.states[2] != facing) {
				if (facing != -1)
					player.states[1] = (byte) facing;
				player.updateAnimation();
				player.states[2] = (byte) facing;
			}
			if (autoMove && !Game.isHeld(1) && !Game.isHeld(2) && !Game.isHeld(4) && !Game.isHeld(8)) {
				player.states[2] = -1;
				player.updateAnimation();
			}
			// switch to the next playable character
			if (Game.isPressed(4096) && levelIndex >= 3) {
				player.velX = 0;
				player.velY = 0;
				player.accelX = 0;
				player.accelY = 0;
				player.updateAnimation();
				// Only from level 3 on, where loadLevel creates all three characters; the order is
				// elephant, tiger, sid, and the new character's string 32, 33 or 31 shows in a
				// timed bubble.
				int stringId;
				if (player == elephantActor) {
					player = tigerActor;
					stringId = 32;
				} else if (player == tigerActor) {
					player = sidActor;
					stringId = 33;
				} else {
					player = elephantActor;
					stringId = 31;
				}
				focusActor = player;
				player.updateAnimation();
				hudDirty = true;
				focusOnActor(stringId, resolvePlayerId("player".hashCode()), 0, true);
			}
		}
	}

	/**
	 * Tile id of the cell next to the actor in its facing direction, or -1 off the map; tileBehind
	 * does the opposite. Facing 2 at x 40 px, y 20 px gives row 1, column 3.
	 */
	private static int tileInFront(Actor actor) {
		int row = (actor.posY >> 8) / 16;
		int col = (actor.posX >> 8) / 16;
		switch (actor.states[1]) {
		case 0:
			row--;
			break;
		case 2:
			col++;
			break;
		case 4:
			row++;
			break;
		case 6:
			col--;
			break;
		default:
			break;
		}
		return tileIndexAt(row, col);
	}

	private static int tileBehind(Actor actor) {
		int row = (actor.posY >> 8) / 16;
		int col = (actor.posX >> 8) / 16;
		switch (actor.states[1]) {
		case 0:
			row++;
			break;
		case 2:
			col--;
			break;
		case 4:
			row--;
			break;
		case 6:
			col++;
			break;
		default:
			break;
		}
		return tileIndexAt(row, col);
	}

	/**
	 * Starts the end countdown if not already running and freezes the player; with winFlag false,
	 * checkLevelEnd then treats it as a loss.
	 */
	public static void onPlayerDeath() {
		if (endTimer == -1)
			endTimer = Game.frameCount;
		player.velX = 0;
		player.velY = 0;
		player.health = 0;
		hudDirty = true;
		playerDown = true;
	}

	/**
	 * Gathers on-screen actors overlapping a 50 px square centred on the player (6400 is 25 px in
	 * fixed point). With no player the list keeps its previous contents.
	 */
	private void collectNearby() {
		if (player == null) {
			return;
		}
		int left = player.posX - 6400;
		int top = player.posY - 6400;
		this.nearbyActors.removeAllElements();
		int count = this.drawableActors.size();
		for (int i = 0; i < count; i++) {
			Actor actor;
			if ((actor = (Actor) this.drawableActors.elementAt(i)) != player && Game.rectOverlap(left, top, 12800, 12800,
			    actor.posX + actor.hitX, actor.posY + actor.hitY, actor.hitWidth, actor.hitHeight))
				this.nearbyActors.addElement(actor);
		}
		count = this.backgroundActors.size();
		for (int i = 0; i < count; i++) {
			Actor actor;
			if ((actor = (Actor) this.backgroundActors.elementAt(i)) != player && Game.rectOverlap(left, top, 12800,
			    12800, actor.posX + actor.hitX, actor.posY + actor.hitY, actor.hitWidth, actor.hitHeight))
				this.nearbyActors.addElement(actor);
		}
	}

	/**
	 * Returns a new Vector of nearby category 1 actors strictly ahead of source along its facing
	 * axis; sideways distance is not checked here.
	 */
	private Vector forwardTargetsOf(Actor source) {
		Vector targets = new Vector();
		for (int i = 0; i < this.nearbyActors.size(); i++) {
			Actor other;
			if ((other = (Actor) this.nearbyActors.elementAt(i)).category == 1)
				switch (source.states[1]) {
				case 0:
					if (other.posY < source.posY)
						targets.addElement(other);
					break;
				case 2:
					if (other.posX > source.posX)
						targets.addElement(other);
					break;
				case 4:
					if (other.posY > source.posY)
						targets.addElement(other);
					break;
				case 6:
					if (other.posX < source.posX)
						targets.addElement(other);
					break;
				default:
					break;
				}
		}
		return targets;
	}

	/**
	 * Rebuilds the draw lists from on-screen actors by insertion in ascending posY, so lower
	 * actors are drawn later, on top. Ground types and a type 5 actor in sequence 5 go to
	 * backgroundActors. The drawable order has exceptions: during a charge the tiger is not placed
	 * before the elephant, splashBack goes just before the player and the other splashes after it,
	 * and characters are placed before type 13 actors unless their stopped flag is set.
	 */
	private void sortDrawables() {
		this.drawableActors.removeAllElements();
		this.backgroundActors.removeAllElements();
		int count = this.actors.size();
		for (int i = 0; i < count; i++) {
			Actor actor;
			if (!(actor = (Actor) this.actors.elementAt(i)).isOnScreen())
				continue;
			if (Game.indexOf(ArrayLoader.groundTypes, actor.typeId) == -1
			    && (actor.typeId != 5 || actor.sprite.sequenceIndex != 5)) {
				if (this.drawableActors.size() != 0) {
					boolean inserted = false;
					int drawCount = this.drawableActors.size();
					for (int j = 0; j < drawCount; j++) {
						Actor other = (Actor) this.drawableActors.elementAt(j);
						// Skipping a comparison lets the actor fall further down the list, so it
						// is drawn after that one.
						if (!chargeActive || actor.typeId != 2 || other.typeId != 1) {
							if (trailActive) {
								if (other == player && (actor == splashFront || actor == splashCenter))
									continue;
								if (other == player && actor == splashBack) {
									this.drawableActors.insertElementAt(actor, j);
									inserted = true;
									break;
								}
							} else {
								if (tigerStopped && actor.typeId == 2 && (other.typeId == 13 || other.typeId == 10
								    || other.typeId == 1 || other.typeId == 5 || !tigerStopped && other.typeId == 3))
									continue;
								if (!tigerStopped && actor.typeId == 2 && other.typeId == 13) {
									this.drawableActors.insertElementAt(actor, j);
									inserted = true;
									break;
								}
								if (sidStopped && actor.typeId == 3 && (other.typeId == 13 || other.typeId == 10
								    || other.typeId == 1 || other.typeId == 5 || !tigerStopped && other.typeId == 2))
									continue;
								if (!sidStopped && actor.typeId == 3 && other.typeId == 13) {
									this.drawableActors.insertElementAt(actor, j);
									inserted = true;
									break;
								}
								if (actor.typeId == 1 && other.typeId == 13) {
									this.drawableActors.insertElementAt(actor, j);
									inserted = true;
									break;
								}
							}
							if (actor.posY < other.posY) {
								this.drawableActors.insertElementAt(actor, j);
								inserted = true;
								break;
							}
						}
					}
					if (!inserted)
						this.drawableActors.addElement(actor);
				} else {
					this.drawableActors.addElement(actor);
				}
			} else {
				if (this.backgroundActors.size() != 0) {
					boolean inserted = false;
					for (int j = 0; j < this.backgroundActors.size(); j++) {
						Actor other = (Actor) this.backgroundActors.elementAt(j);
						if (actor.posY < other.posY) {
							this.backgroundActors.insertElementAt(actor, j);
							inserted = true;
							break;
						}
					}
					if (!inserted)
						this.backgroundActors.addElement(actor);
				} else {
					this.backgroundActors.addElement(actor);
				}
			}
		}
	}

	/**
	 * Moves the camera toward centring focusActor, using its sprite's offsets when it has a sprite
	 * and its position otherwise. Only when the camera is exactly on target does it release a
	 * script waiting on the camera, or else reset pendingDir; snap is passed through to
	 * Game.moveCamera.
	 */
	private void scrollCamera(boolean snap) {
		if (this.focusActor != null) {
			int targetX;
			int targetY;
			if (this.focusActor.sprite != null) {
				targetX = this.focusActor.sprite.offsetX - GameScreen.screenWidth / 2;
				targetY = this.focusActor.sprite.offsetY - GameScreen.screenHeight / 2;
			} else {
				targetX = toPixels(this.focusActor.posX >> 8) - GameScreen.screenWidth / 2;
				targetY = toPixels(this.focusActor.posY >> 8) - GameScreen.screenHeight / 2;
			}
			if (cameraPos[0] == targetX && cameraPos[1] == targetY) {
				if (this.cameraWaitScript != null) {
					this.cameraWaitScript[5] = -1;
					this.cameraWaitScript = null;
					return;
				}
				this.pendingDir = -1;
				return;
			}
			Game.moveCamera(cameraPos, GameScreen.screenWidth, playAreaHeight, 0, 0, targetX, targetY, mapPixelWidth,
			    mapPixelHeight, snap, this.fitsWidth, this.fitsHeight, this.pendingDir);
		}
	}

	/**
	 * Queues an actor; with flushNow it joins at once, otherwise at the next flushAdds in tick or
	 * at the end of loadLevel.
	 */
	private void scheduleAdd(Actor actor, boolean flushNow) {
		this.pendingAdds.addElement(actor);
		if (flushNow)
			flushAdds();
	}

	/**
	 * init() runs on each actor as it joins, in queue order.
	 */
	private void flushAdds() {
		if (this.pendingAdds.size() == 0)
			return;
		for (int i = 0; i < this.pendingAdds.size(); i++) {
			Actor actor;
			(actor = (Actor) this.pendingAdds.elementAt(i)).init();
			this.actors.addElement(actor);
		}
		this.pendingAdds.removeAllElements();
	}

	/**
	 * Without flushNow the removal waits for the next tick's flushRemovals.
	 */
	public final void scheduleRemoval(Actor actor, boolean flushNow) {
		this.pendingRemovals.addElement(actor);
		if (flushNow)
			flushRemovals();
	}

	private void flushRemovals() {
		if (this.pendingRemovals.size() == 0)
			return;
		for (int i = 0; i < this.pendingRemovals.size(); i++) {
			this.actors.removeElement(this.pendingRemovals.elementAt(i));
		}
		this.pendingRemovals.removeAllElements();
	}

	/**
	 * First actor in scene order standing on the given cell, or null.
	 */
	private Actor findActorAt(int tileY, int tileX) {
		for (int i = 0; i < this.actors.size(); i++) {
			Actor actor;
			if ((actor = (Actor) this.actors.elementAt(i)).tileY() == tileY && actor.tileX() == tileX)
				return actor;
		}
		return null;
	}

	/**
	 * Converts a pixel (with fixedPoint, a 1/256-pixel) coordinate to a tile index, taking one off
	 * for negatives so cells left of or above the map get negative indices: 40 gives 2 and -5
	 * gives -1.
	 */
	public static int toTileCoord(int value, boolean fixedPoint) {
		if (fixedPoint)
			value >>= 8;
		return value / 16 - (value < 0 ? 1 : 0);
	}

	/**
	 * Replaces map and scene with level level from level<n>_1.rms and records the furthest level
	 * in the save. The file holds levelType, a skipped byte, rows and columns as bytes, the tile
	 * shorts row by row, then a short actor count with kind, x, y (pixels) and sequence per actor.
	 * A read error stops loading where it failed, but the camera is still snapped to the focus.
	 */
	private void loadLevel(int level) {
		try {
			DataInputStream dis = new DataInputStream(
			    new ByteArrayInputStream(PakResources.getResourceByName(new StringBuffer().append("level").append(level)
			        .append("_1.rms").toString())));
			levelIndex = level;
			if (level > maxLevelReached)
				maxLevelReached = level;
			Game.saveData[0] = (byte) maxLevelReached;

			Game.writeSave(1);
			this.actors.removeAllElements();
			this.pendingAdds.removeAllElements();
			this.pendingRemovals.removeAllElements();
			this.drawableActors.removeAllElements();
			this.backgroundActors.removeAllElements();
			this.nearbyActors.removeAllElements();
			winFlag = false;
			pauseFlag = false;
			endTimer = -1;
			cursorMode = false;

			// It indexes levelNames, so it must be 0 to 2.
			levelType = dis.readByte();
			dis.readByte();
			loadLayer(levelNames[levelType]);
			mapRows = dis.readByte();
			mapCols = dis.readByte();
			mapPixelWidth = mapCols * tileSize;
			mapPixelHeight = mapRows * tileSize;
			this.fitsWidth = mapPixelWidth <= GameScreen.screenWidth;
			this.fitsHeight = mapPixelHeight <= playAreaHeight;
			tiles = new short[mapRows * mapCols];

			for (int i = 0; i < tiles.length; i++)
				tiles[i] = dis.readShort();

			short actorCount = dis.readShort();
			for (int i = 0; i < actorCount; i++) {
				short kind = dis.readShort();
				short px = dis.readShort();
				short py = dis.readShort();
				byte seq = dis.readByte();
				Actor actor;

				(actor = Actor.createPixel(px, py)).states[0] = (byte) level;
				// Kind 0 is not added. Kinds 1, 2, 3 and 24 become scenery whose per-actor arrays
				// are dropped, leaving only a sprite. Kinds not listed, such as 4, join with no
				// type set.
				if (kind != 0) {
					if (kind == 1) {
						actor.setType(6);
						actor.sprite.setSequence(seq, 0);
						actor.states = null;
						actor.values = null;
						actor.extras = null;
						actor.spriteData = null;
						actor.switches = null;
						actor.texts = null;
					} else if (kind == 2) {
						actor.setType(7);
						actor.sprite.setSequence(seq, 0);
						actor.states = null;
						actor.values = null;
						actor.extras = null;
						actor.spriteData = null;
						actor.switches = null;
						actor.texts = null;
					} else if (kind == 3) {
						actor.setType(8);
						actor.sprite.setSequence(seq, 0);
						actor.states = null;
						actor.values = null;
						actor.extras = null;
						actor.spriteData = null;
						actor.switches = null;
						actor.texts = null;
					} else if (kind != 4) {
						if (kind != 5 && kind != 6 && kind != 7 && kind != 15 && kind != 16 && kind != 17) {
							if (kind != 8 && kind != 9 && kind != 10 && kind != 11) {
								if (kind == 12) {
									actor.states = null;
									actor.values = null;
									actor.extras = null;
									actor.spriteData = null;
									actor.texts = null;
									// A bonus keeps switches and gets a fresh six-entry values
									// array, which handleActorContact fills with its screen
									// position and worth; each one adds 1 to bonusTotal.
									actor.values = new int[6];
									actor.setType(14);
									actor.sprite.setSequence(seq, 0);
									actor.category = 1;
									this.bonusTotal++;
								} else if (kind == 13) {
									actor.setType(16);
									actor.sprite.setSequence(seq, 0);
									actor.category = 1;
								} else if (kind != 18 && kind != 19) {
									if (kind == 24) {
										actor.setType(23);
										actor.sprite.setSequence(seq, 0);
										actor.states = null;
										actor.values = null;
										actor.extras = null;
										actor.spriteData = null;
										actor.switches = null;
										actor.texts = null;
									} else if (kind == 27) {
										actor.setType(29);
										actor.sprite.setSequence(0, 1);
										actor.category = 1;
									} else if (kind == 33) {
										actor.setType(5);
										actor.sprite.setSequence(seq, 0);
										actor.category = 1;
									} else if (kind == 34) {
										actor.setType(32);
										actor.sprite.setSequence(seq, 0);
									} else if (kind == 35) {
										actor.setType(33);
										actor.sprite.setSequence(seq, 0);
									} else if (kind == 36) {
										actor.setType(34);
										actor.sprite.setSequence(seq, 0);
									} else if (kind == 37) {
										actor.setType(35);
										actor.sprite.setSequence(seq, 0);
										actor.category = 1;
									} else if (kind == 38) {
										actor.setType(36);
										actor.sprite.setSequence(seq, 0);
										actor.category = 1;
									}
								} else {
									actor.setType(19);
									actor.sprite.setSequence(seq, 0);
									actor.category = 1;
								}
							} else {
								actor.setType(10);
								actor.sprite.setSequence(seq, 0);
								actor.category = 1;
							}
						} else {
							actor.setType(13);
							actor.sprite.setSequence(seq, 0);
						}
					}
					scheduleAdd(actor, false);
				}
			}
			// Actors that scripts assigned to this level, including ones placed on earlier visits,
			// rejoin the scene.
			if (this.actorsByLevel.containsKey(new Integer(level))) {
				Vector levelActors = (Vector) this.actorsByLevel.get(new Integer(level));
				for (int i = 0; i < levelActors.size(); i++)
					scheduleAdd((Actor) levelActors.elementAt(i), false);
			}

			// Trailing data is read past: a byte, then a byte that, when 0, is followed by a count
			// and that many byte pairs.
			dis.readByte();
			byte cycleCount;
			if ((cycleCount = dis.readByte()) == 0) {
				byte pairCount = dis.readByte();
				for (int i = 0; i < pairCount; i++) {
					dis.readByte();
					dis.readByte();
				}
			}
			cutsceneFlag = false;
			// The elephant exists on levels 0 and 3 to 6, the tiger on 2 to 6, the sid on 1 and 3
			// to 6. The player starts as the elephant, except the tiger on 2 and 3 and the sid on
			// 1.
			if (level != 1 && level != 2) {
				this.elephantActor = Actor.createFixed(0, 0);
				this.elephantActor.category = 1;
				this.elephantActor.setType(1);
				this.elephantActor.updateAnimation();
				this.elephantActor.states[1] = 2;
				this.elephantActor.states[0] = (byte) level;
				this.elephantActor.health = 8;
				scheduleAdd(this.elephantActor, false);
				actorsById.put(new Integer("player_elephant".hashCode()), this.elephantActor);
				player = this.elephantActor;
				pushingActor = false;
			}
			if (level != 0 && level != 1) {
				this.tigerActor = Actor.createFixed(50, 0);
				this.tigerActor.category = 1;
				this.tigerActor.setType(2);
				this.tigerActor.updateAnimation();
				this.tigerActor.states[1] = 2;
				this.tigerActor.states[0] = (byte) level;
				// The tiger's partner is a type 25 actor parked off-map at row 0, column -5 until
				// the tiger's action places it.
				this.tigerActor.partner = createProjectile(25, 0, level, 0, -5);
				this.tigerActor.partner.states[6] = 0;
				scheduleAdd(this.tigerActor.partner, false);
				this.tigerActor.health = 8;
				scheduleAdd(this.tigerActor, false);
				actorsById.put(new Integer("player_tiger".hashCode()), this.tigerActor);
				if (level == 2 || level == 3) {
					player = this.tigerActor;
				}
				tigerStopped = false;
				chargeActive = false;
			}
			if (level != 0 && level != 2) {
				this.sidActor = Actor.createFixed(100, 0);
				this.sidActor.category = 1;
				this.sidActor.setType(3);
				this.sidActor.updateAnimation();
				this.sidActor.states[1] = 2;
				this.sidActor.states[0] = (byte) level;
				this.sidActor.health = 8;
				scheduleAdd(this.sidActor, false);
				actorsById.put(new Integer("player_sid".hashCode()), this.sidActor);
				if (level == 1)
					player = this.sidActor;
				sidStopped = false;
			}
			this.focusActor = player;
			// Starting facings per level, 0 up, 2 right, 4 down, 6 left; a character not set here
			// keeps 2.
			if (level == 4 || level == 6) {
				this.elephantActor.states[1] = 0;
			} else if (level == 3) {
				this.elephantActor.states[1] = 2;
			} else if (level == 0) {
				this.elephantActor.states[1] = 4;
			} else if (level == 5) {
				this.elephantActor.states[1] = 6;
			}
			if (level == 2 || level == 4) {
				this.tigerActor.states[1] = 0;
			} else if (level == 3) {
				this.tigerActor.states[1] = 2;
			} else if (level == 5 || level == 6) {
				this.tigerActor.states[1] = 6;
			}
			if (level == 4 || level == 6 || level == 1) {
				this.sidActor.states[1] = 0;
			} else if (level == 5) {
				this.sidActor.states[1] = 6;
			}
			pointer = Actor.createFixed(0, 0);
			pointer.category = 1;
			pointer.setType(31);
			pointer.sprite.visible = false;
			pointer.states[1] = 2;
			pointer.states[0] = (byte) level;
			scheduleAdd(pointer, false);
			// messageActor and hintActor are not queued into the scene; tick and draw handle the
			// hint directly.
			messageActor = Actor.createFixed(196, 283);
			messageActor.setType(0);
			messageActor.sprite.visible = true;
			messageActor.sprite.setSequence(3, 0);
			messageActor.states[0] = (byte) level;
			hintActor = Actor.createFixed(0, 0);
			hintActor.category = 2;
			hintActor.setType(11);
			hintActor.sprite.visible = false;
			hintActor.states[0] = (byte) level;
			if (levelType == 1) {
				splashCenter = Actor.createFixed(0, -5);
				splashCenter.category = 1;
				splashCenter.setType(12);
				splashCenter.sprite.visible = false;
				splashCenter.states[0] = (byte) level;
				splashBack = Actor.createFixed(0, -5);
				splashBack.category = 1;
				splashBack.setType(12);
				splashBack.sprite.visible = false;
				splashBack.states[0] = (byte) level;
				splashFront = Actor.createFixed(0, -5);
				splashFront.category = 1;
				splashFront.setType(12);
				splashFront.sprite.visible = false;
				splashFront.states[0] = (byte) level;
				scheduleAdd(splashCenter, false);
				scheduleAdd(splashBack, false);
				scheduleAdd(splashFront, false);
			}
			// All queued actors join here, and sortDrawables fills the draw lists before the first
			// tick.
			flushAdds();
			sortDrawables();
			dis.close();
		} catch (Exception e) {
		}
		scrollCamera(true);
	}

	/**
	 * Starts the end countdown on a win (all animals saved, or god mode with key bit 16384) or
	 * when the clock runs out, and later either marks the level won for the end screen or counts a
	 * death and restarts. With timeLimit 1800 and timeStart 1000 the clock runs out at frame 2801.
	 * While the countdown runs, cutsceneFlag holds player control.
	 */
	private void checkLevelEnd() {
		if (this.animalsSaved == this.animalsToSave && this.animalsSaved != 0 || Game.godMode && Game.isHeld(16384)) {
			if (endTimer == -1) {
				endTimer = Game.frameCount;
				winFlag = true;
				Game.resetInput();
			}
		} else if (timeLimit - (Game.frameCount - timeStart) < 0 && timeLimit != 0 && endTimer == -1)
			endTimer = Game.frameCount;
		// A countdown armed at frame f acts at frame f + 21, the first frame past f + 20.
		if (endTimer != -1) {
			cutsceneFlag = true;
			if (Game.frameCount > endTimer + 20 && !levelEnding) {
				if (winFlag) {
					endTimer = -1;
					levelEnding = true;
					SoundPlayer.stopPlayer(true);
					return;
				}
				deathCount++;
				endTimer = -1;
				Game.endLevel();
				Game.restartLevel();
			}
		}
	}

	/**
	 * Drawn every frame while levelEnding. Until Game.isFinished() is true it shows time used,
	 * bonus, deaths and a grade; once it is, it banks the bonus in the save, resets per-level
	 * counters and moves to the next level, the menu in demo mode, or screen 6 after level 6.
	 */
	private void drawEndScreen(Graphics graphics) {
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		Game.drawOverlay(graphics, 1133966);
		if (!Game.isFinished()) {
			BitmapFont.drawLines(1, graphics, Game.hudStrings[36], GameScreen.screenWidth / 2, GameScreen.screenHeight / 12, 18,
			    17);
			BitmapFont.drawString(1, graphics, Game.hudStrings[37], GameScreen.screenWidth / 20,
			    GameScreen.screenHeight * 3 / 10, Graphics.TOP | Graphics.LEFT);
			int seconds;
			// Time used is (timeLimit - timeElapsedBase) / 10, shown as four digits: 1230 frames
			// used give 123, shown as 0, 2, :, 0, 3.
			if ((seconds = (timeLimit - timeElapsedBase) / 10) < 0)
				seconds = 0;
			BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(seconds / 600).toString(),
			    GameScreen.screenWidth * 3 / 4 - 24, GameScreen.screenHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
			BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(seconds / 60 % 10).toString(),
			    GameScreen.screenWidth * 3 / 4 - 12, GameScreen.screenHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
			BitmapFont.drawString(1, graphics, ":", GameScreen.screenWidth * 3 / 4, GameScreen.screenHeight * 3 / 10,
			    Graphics.HCENTER | Graphics.TOP);
			BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(seconds % 60 / 10).toString(),
			    GameScreen.screenWidth * 3 / 4 + 12, GameScreen.screenHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
			BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(seconds % 60 % 10).toString(),
			    GameScreen.screenWidth * 3 / 4 + 24, GameScreen.screenHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
			BitmapFont.drawString(1, graphics, Game.hudStrings[38], GameScreen.screenWidth / 20,
			    GameScreen.screenHeight * 4 / 10, Graphics.TOP | Graphics.LEFT);
			BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(this.bonusCollected).toString(),
			    GameScreen.screenWidth * 3 / 4 - 20, GameScreen.screenHeight * 4 / 10, Graphics.HCENTER | Graphics.TOP);
			BitmapFont.drawString(1, graphics, "/", GameScreen.screenWidth * 3 / 4, GameScreen.screenHeight * 4 / 10,
			    Graphics.HCENTER | Graphics.TOP);
			BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(this.bonusTotal).toString(),
			    GameScreen.screenWidth * 3 / 4 + 20, GameScreen.screenHeight * 4 / 10, Graphics.HCENTER | Graphics.TOP);
			BitmapFont.drawString(1, graphics, Game.hudStrings[39], GameScreen.screenWidth / 20,
			    GameScreen.screenHeight * 5 / 10, Graphics.TOP | Graphics.LEFT);
			BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(deathCount).toString(),
			    GameScreen.screenWidth * 3 / 4, GameScreen.screenHeight * 5 / 10, Graphics.HCENTER | Graphics.TOP);
			String grade = "D";
			int rating;
			// 100 minus a third of (time share, 2 per missed bonus, 15 per death); 75 or more is
			// A, 50 B, 25 C, else D. With timeLimit 1800, 123 used, 5 bonuses missed and 1 death:
			// (0 + 10 + 15) / 3 = 8, rating 92, grade A.
			if ((rating = 100 - ((timeLimit != 0 ? seconds * 100 / (60 * timeLimit) : 0) + (this.bonusTotal - this.bonusCollected) * 2
			    + deathCount * 15) / 3) >= 75)
				grade = "A";
			else if (rating >= 50)
				grade = "B";
			else if (rating >= 25)
				grade = "C";
			BitmapFont.drawString(1, graphics, Game.hudStrings[40], GameScreen.screenWidth / 20,
			    GameScreen.screenHeight * 7 / 11, Graphics.TOP | Graphics.LEFT);
			BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(grade).toString(),
			    GameScreen.screenWidth * 3 / 4, GameScreen.screenHeight * 7 / 11, Graphics.HCENTER | Graphics.TOP);
			if (Game.frameCount % 20 < 10)
				BitmapFont.drawString(0, graphics, Game.hudStrings[30], GameScreen.screenWidth / 2,
				    GameScreen.screenHeight * 8 / 10, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		// Bonus points bank in saveData[1] with carries into saveData[2], which stops at 9 and
		// then pins saveData[1] at 99. From 95 plus 12 with saveData[2] below 9, saveData[1]
		// becomes 7 and saveData[2] goes up by one.
		if (Game.saveData[1] + this.bonusCollected >= 100) {
			if (Game.saveData[2] >= 9) {
				Game.saveData[1] = 99;
			} else {
				Game.saveData[1] = (byte) ((Game.saveData[1] + this.bonusCollected) % 100);
				Game.saveData[2]++;
			}
		} else
			Game.saveData[1] += (byte) this.bonusCollected;
		Game.writeSave(1);
		levelEnding = false;
		deathCount = 0;
		timeElapsedBase = 0;
		this.bonusTotal = 0;
		Game.endLevel();
		// Demo mode plays levels 0 to 2 only, then returns to the menu.
		if (Game.demoMode) {
			if (levelIndex < 2) {
				levelIndex++;
				Game.restartLevel();
				return;
			}
			Game.showMenu();
			Game.setScreen(Game.pendingScreen);
			MenuScreen.linesDirty = true;
			return;
		}
		if (levelIndex < 6) {
			levelIndex++;
			Game.restartLevel();
			return;
		}
		Game.nextPhase = 0;
		Game.screenId = 6;
	}

	private static boolean inMapBounds(int row, int col) {
		if (row >= 0 && row <= mapRows - 1 && col >= 0 && col <= mapCols - 1)
			return true;
		return false;
	}

	/**
	 * Returns the tile id at a cell, or -1 off the map, the same value as an empty cell.
	 */
	public static int tileIndexAt(int row, int col) {
		if (!inMapBounds(row, col))
			return -1;
		return tiles[row * mapCols + col];
	}

	/**
	 * Sheet 0 is the level's map sheet and every other id / 200 resolves to the shared sheet; -1
	 * also resolves to the map sheet, since -1 / 200 is 0.
	 */
	public static Sprite layerForTile(int tileId) {
		int layer = tileId / 200;
		Sprite sprite;
		if (layer == 0) {
			sprite = mapLayer;
		} else {
			sprite = sharedLayer;
		}
		return sprite;
	}

	/**
	 * Whether actor may enter a cell. Off-map and empty cells never are, and kind 320 blocks type
	 * 5 actors only. The remaining rules read the active player, not actor: kind 290 opens while
	 * the active tiger or sid is stopped, a charging tiger (8..11) passes any non-empty cell, a
	 * tiger passes kinds 240, 260, 270, 250 only when facing and moving right, left, down or up
	 * respectively, and the sid passes kinds 580 to 630.
	 */
	public static boolean isWalkable(Actor actor, int row, int col) {
		if (!inMapBounds(row, col))
			return false;
		short tile;
		if ((tile = tiles[row * mapCols + col]) != -1) {
			int kind;
			if ((kind = layerForTile(tile).tileKind(tile % 200)) == 320 && actor.typeId == 5)
				return false;
			if (kind == 10 || kind == 30 || kind == 300 || kind == 550 || kind == 320 || kind == 350
			    || kind == 360 || player != null && player.typeId == 2 && tigerStopped && kind == 290
			    || player != null && player.typeId == 3 && sidStopped && kind == 290 || kind == 450)
				return true;
			if (player != null && player.typeId == 2) {
				if (player.sprite.sequenceIndex >= 8 && player.sprite.sequenceIndex <= 11)
					return true;
				if (player.states[1] == 2 && kind == 240 && player.velX >= 0
				    || player.states[1] == 6 && kind == 260 && player.velX <= 0
				    || player.states[1] == 4 && kind == 270 && player.velY >= 0
				    || player.states[1] == 0 && kind == 250 && player.velY <= 0)
					return true;
			} else if (player != null && player.typeId == 3 && kind >= 580 && kind <= 630)
				return true;
		}
		return false;
	}

	/**
	 * Linear search of ArrayLoader.knownTileIds.
	 */
	public static boolean isKnownTile(int tileId) {
		for (int i = 0; i < ArrayLoader.knownTileIds.length; i++) {
			if (tileId == ArrayLoader.knownTileIds[i])
				return true;
		}
		return false;
	}

	/**
	 * Scales 16-unit coordinates to the real tile size and back; the identity at 16, the size
	 * update() sets. With 24 px tiles, toPixels(32) would be 48.
	 */
	public static int toPixels(int tile) {
		if (tileSize == 16) {
			return tile;
		}
		return tile * tileSize / 16;
	}

	public static int toGridUnits(int pixels) {
		if (tileSize == 16) {
			return pixels;
		}
		return pixels * 16 / tileSize;
	}

	/**
	 * Reacts to one actor ahead of the player. Anything but the elephant facing a type 5 or 36
	 * actor takes the first branch: type 10 actors show the hint or set the stopped flags, a
	 * charging tiger near the elephant bumps, a type 14 bonus is collected, and a type 16 actor
	 * reacts to the sid's finished action 19.
	 */
	private void handleActorContact(Actor actor) {
		if (actor.typeId != 5 && actor.typeId != 36 || player.typeId != 1) {
			if (actor.typeId == 10) {
				if (!this.hintActor.sprite.visible
				    && (player.typeId == 1 && actor.sprite.sequenceIndex == 0
				        || player.typeId == 3 && actor.sprite.sequenceIndex == 1)) {
					this.hintActor.sprite.setSequence(0, 0);
					this.hintActor.followPlayer();
					this.hintActor.sprite.visible = true;
				}
				if (player.typeId == 3 && (actor.sprite.sequenceIndex == 2 || actor.sprite.sequenceIndex == 3)) {
					sidStopped = true;
					return;
				}
				if (player.typeId == 2 && actor.sprite.sequenceIndex == 4)
					tigerStopped = false;
				return;
			}
			if (actor.typeId == 1 && player.typeId == 2
			    && player.sprite.sequenceIndex >= 8 && player.sprite.sequenceIndex <= 11
			    && actor.sprite.sequenceIndex != 8) {
				// The bump range is 16 px on each axis, or 16 / 3 = 5 px when the elephant faces
				// sideways; the bump sequence is the charge sequence plus 9, turning 8..11 into
				// 17..20.
				int divisor = actor.states[1] != 2 && actor.states[1] != 6 ? 1 : 3;
				if (Math.abs(player.posX - actor.posX) >> 8 <= 16 / divisor
				    && Math.abs(player.posY - actor.posY) >> 8 <= 16 / divisor) {
					chargeActive = true;
					player.sprite.setSequence(player.sprite.sequenceIndex + 9, 1);
				}
				return;
			}
			// Collecting sets the bonus to sequence 1 and stores its screen position (map pixels
			// minus camera) in values[0..3]; a bonus spawned by a type 40 actor (sequence 2) also
			// advances that actor to sequence 3 and marks itself worth 10 with values[4] = 40.
			if (actor.typeId == 14 && (actor.sprite.sequenceIndex == 0 || actor.sprite.sequenceIndex == 2)) {
				if (actor.sprite.sequenceIndex == 2) {
					((Actor) actorsById.get(new Integer(actor.values[5]))).sprite.setSequence(3, 1);
					actor.values[4] = 40;
				}
				actor.sprite.setSequence(1, 1);
				actor.values[0] = actor.values[2] = (actor.posX >> 8) - cameraPos[0];
				actor.values[1] = actor.values[3] = (actor.posY >> 8) - cameraPos[1];
				return;
			}
			if (actor.typeId == 16 && player.typeId == 3 && player.sprite.sequenceIndex == 19
			    && player.sprite.finished) {
				if (actor.sprite.sequenceIndex != 1)
					actor.sprite.setSequence(1, 1);
				return;
			}
			return;
		}
		// the player faces the actor and lies within its hit box across the facing axis
		boolean alignedX = (player.states[1] == 0 || player.states[1] == 4)
		    && player.sprite.offsetX > actor.sprite.offsetX + (actor.hitX >> 8)
		    && player.sprite.offsetX < actor.sprite.offsetX + (actor.hitX >> 8) + (actor.hitWidth >> 8);
		// Facing vertically, the elephant's sprite x must lie strictly inside the actor's hit box
		// width; facing sideways, its y strictly inside the hit box height.
		boolean contact = alignedX || (player.states[1] == 6 || player.states[1] == 2)
		    && player.sprite.offsetY > actor.sprite.offsetY + (actor.hitY >> 8)
		    && player.sprite.offsetY < actor.sprite.offsetY + (actor.hitY >> 8) + (actor.hitHeight >> 8);
		// A still type 5 actor takes the elephant's facing and single-axis speed, clamped to 1024
		// (4 px per tick); pushingActor then keeps the keys from steering.
		if (actor.typeId == 5 && contact && player.isMoving() && (player.velX == 0 || player.velY == 0)
		    && !actor.isMoving()) {
			actor.states[1] = player.states[1];
			if (player.velX != 0)
				player.velX = player.velX < 0 ? -1024 : 1024;
			if (player.velY != 0)
				player.velY = player.velY < 0 ? -1024 : 1024;
			actor.velX = player.velX;
			actor.velY = player.velY;
			actor.updateAnimation();
			pushingActor = true;
			return;
		}
		// Action 10..13 on a type 36 actor moves both at 768 (3 px per tick) against the facing,
		// e.g. action 11 (facing right) gives velX -768, and sets the actor's sequence 1..4 to
		// match.
		if (actor.typeId == 36 && contact && player.sprite.sequenceIndex >= 10 && player.sprite.sequenceIndex <= 13) {
			if (player.sprite.sequenceIndex == 10) {
				player.velX = 0;
				player.velY = 768;
				actor.sprite.setSequence(1, 0);
			} else if (player.sprite.sequenceIndex == 11) {
				player.velX = -768;
				player.velY = 0;
				actor.sprite.setSequence(2, 0);
			} else if (player.sprite.sequenceIndex == 12) {
				player.velX = 0;
				player.velY = -768;
				actor.sprite.setSequence(3, 0);
			} else if (player.sprite.sequenceIndex == 13) {
				player.velX = 768;
				player.velY = 0;
				actor.sprite.setSequence(4, 0);
			}
			actor.velX = player.velX;
			actor.velY = player.velY;
		}
	}

	/**
	 * Builds a category 5 text actor at (x, y) in fixed point. A targetX of -1 gives no pointer;
	 * otherwise the arrow side comes from comparing the target's y first, then x (above 0, below
	 * 4, left 6, right 2), and the target is kept in pixels in values[4] and values[5]. Styles
	 * other than 3 are set as style 1.
	 */
	private static Actor createBubble(String text, int x, int y, int targetX, int targetY, int style, boolean sticky,
	    boolean fillScreen) {
		Actor actor;
		(actor = Actor.createFixed(x, y)).category = 5;
		actor.switches[2] = fillScreen;
		if (style == 3) {
			actor.setText(text, style);
		} else {
			actor.setText(text, 1);
		}
		if (targetX == -1) {
			actor.values[4] = -1;
			actor.values[5] = -1;
			actor.states[5] = -1;
		} else {
			if (targetY < y) {
				actor.states[5] = 0;
			} else if (targetY > y) {
				actor.states[5] = 4;
			} else if (targetX < x) {
				actor.states[5] = 6;
			} else if (targetX > x) {
				actor.states[5] = 2;
			}
			actor.values[4] = targetX >> 8;
			actor.values[5] = targetY >> 8;
		}
		actor.switches[0] = true;
		actor.switches[1] = sticky;
		return actor;
	}

	/**
	 * Creates a category 1 actor on a tile cell for the given level with the given type and
	 * sequence; states[5] keeps the starting sequence and states[2] starts at -1.
	 */
	private static Actor createProjectile(int type, int sequence, int level, int row, int col) {
		Actor actor;
		(actor = Actor.createTile(row, col)).category = 1;
		actor.states[2] = -1;
		actor.states[5] = (byte) sequence;
		actor.states[0] = (byte) level;
		actor.setType(type);
		actor.sprite.setSequence(sequence, 0);
		return actor;
	}

	/**
	 * Works out the tile range the camera at (viewX, viewY) covers and paints into screenBuffer
	 * only the columns and rows not in the previous range; redrawAll paints the whole range first.
	 * At x 37 with a 240 px view the range is columns 2 to 17, and scrolling to x 50 adds column
	 * 18 only.
	 */
	private static void updateView(int viewX, int viewY, boolean redrawAll) {
		int firstCol;
		int lastCol = (firstCol = viewX / tileSize)
		    + (worldWidth + tileSize - 1) / tileSize;
		int firstRow;
		int lastRow = (firstRow = viewY / tileSize)
		    + worldHeight / tileSize + 1;

		if (redrawAll) {
			drawTileRange(firstCol, firstRow, lastCol, lastRow);
			lastTileX = firstCol;
			lastTileY = firstRow;
			lastTileXEnd = lastCol;
			lastTileYEnd = lastRow;
		}

		// Horizontal and vertical changes are handled separately, each painting a strip across the
		// full new range of the other axis.
		if (lastTileX != firstCol || lastTileXEnd != lastCol) {
			if (lastTileX < firstCol) {
				drawTileRange(lastTileXEnd + 1, firstRow, lastCol, lastRow);
			} else {
				drawTileRange(firstCol, firstRow, lastTileX - 1, lastRow);
			}
			lastTileX = firstCol;
			lastTileXEnd = lastCol;
		}

		if (lastTileY != firstRow || lastTileYEnd != lastRow) {
			if (lastTileY < firstRow) {
				drawTileRange(firstCol, lastTileYEnd + 1, lastCol, lastRow);
			} else {
				drawTileRange(firstCol, firstRow, lastCol, lastTileY - 1);
			}
			lastTileY = firstRow;
			lastTileYEnd = lastRow;
		}

	}

	// draws tiles into the wrapping off-screen buffer
	private static void drawTileRange(int firstCol, int firstRow, int lastCol, int lastRow) {
		// Clamps to the map, then writes each cell at its position modulo the buffer size; empty
		// cells and sheet-1 ids are not drawn and leave the buffer's old pixels there.
		if (firstCol < 0)
			firstCol = 0;
		if (firstRow < 0)
			firstRow = 0;
		if (lastCol >= mapCols)
			lastCol = mapCols - 1;
		if (lastRow >= mapRows)
			lastRow = mapRows - 1;
		int drawY = firstRow * tileSize % tileHeightPx;
		for (int row = firstRow; row <= lastRow; row++) {
			int drawX = firstCol * tileSize % tileWidthPx;
			for (int col = firstCol; col <= lastCol; col++) {
				short tile;
				if ((tile = tiles[mapCols * row + col]) != -1) {
					int layer = tile / 200;
					int index = tile % 200;
					if (layer != 1)
						if (layer == 2)
							sharedLayer.frames[sharedLayer.partImages[sharedLayer.sequences[index][0]][0]]
							    .draw(screenGraphics, drawX, drawY, 0);
						else
							mapLayer.frames[mapLayer.partImages[mapLayer.sequences[index][0]][0]]
							    .draw(screenGraphics, drawX, drawY, 0);
				}
				if ((drawX += tileSize) >= tileWidthPx)
					drawX -= tileWidthPx;
			}
			if ((drawY += tileSize) >= tileHeightPx)
				drawY -= tileHeightPx;
		}
	}

	/**
	 * Copies the view from the wrapping buffer to the screen in one, two or four pieces, depending
	 * on whether the view wraps across the buffer's right edge, bottom edge or both. With a 256 px
	 * buffer, x 100 and a 240 px view, offX is 100 and rightX 84, so 156 px come from buffer x 100
	 * and the last 84 from buffer x 0.
	 */
	private static void drawVisibleTiles(Graphics graphics, int x, int y) {
		int offX = x % tileWidthPx;
		int offY = y % tileHeightPx;
		int rightX = (x + worldWidth) % tileWidthPx;
		int bottomY = (y + worldHeight) % tileHeightPx;

		int srcX = 0;
		int srcY = 0;
		int dstX = 0;
		int dstY = 0;

		if (rightX > offX) {
			if (bottomY > offY) {
				drawTileRegion(graphics, offX, offY, worldWidth, worldHeight, dstX, dstY);
			} else {
				drawTileRegion(graphics, offX, offY, worldWidth, worldHeight - bottomY, dstX, dstY);
				drawTileRegion(graphics, offX, srcY, worldWidth, bottomY, dstX, dstY + worldHeight - bottomY);
			}
		} else if (bottomY > offY) {
			drawTileRegion(graphics, offX, offY, worldWidth - rightX, worldHeight, dstX, dstY);
			drawTileRegion(graphics, srcX, offY, rightX, worldHeight, dstX + worldWidth - rightX, dstY);
		} else {
			drawTileRegion(graphics, offX, offY, worldWidth - rightX, worldHeight - bottomY, dstX, dstY);
			drawTileRegion(graphics, offX, srcY, worldWidth - rightX, bottomY, dstX, dstY + worldHeight - bottomY);
			drawTileRegion(graphics, srcX, offY, rightX, worldHeight - bottomY, dstX + worldWidth - rightX, dstY);
			drawTileRegion(graphics, srcX, srcY, rightX, bottomY, dstX + worldWidth - rightX, dstY + worldHeight - bottomY);
		}

	}

	/**
	 * Clips to the destination rectangle and draws the whole buffer shifted so buffer point (srcX,
	 * srcY) lands on (dstX, dstY).
	 */
	private static void drawTileRegion(Graphics graphics, int srcX, int srcY, int w, int h, int dstX, int dstY) {
		graphics.setClip(dstX, dstY, w, h);
		graphics.drawImage(screenBuffer, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paints one frame back to front: background, map, background actors, drawables, cursor
	 * arrows, clock, hint, speech bubble, HUD, modal message, end-of-level box and end screen.
	 * Actors are drawn at their map position plus the negated camera.
	 */
	public final void draw(Graphics g) {
		int cameraX = -cameraPos[0];
		int cameraY = -cameraPos[1];

		g.setClip(0, 0, GameScreen.screenWidth, playAreaHeight);
		Game.drawOverlay(g, 0);
		updateView(cameraPos[0], cameraPos[1], false);
		drawVisibleTiles(g, cameraPos[0], cameraPos[1]);
		g.setClip(0, 0, GameScreen.screenWidth, playAreaHeight);

		int bgCount = this.backgroundActors.size();
		for (int i = 0; i < bgCount; i++) {
			((Actor) this.backgroundActors.elementAt(i)).render(g, cameraX, cameraY);
		}

		int drawCount = this.drawableActors.size();
		for (int i = 0; i < drawCount; i++) {
			((Actor) this.drawableActors.elementAt(i)).render(g, cameraX, cameraY);
		}

		if (cursorMode) {
			// Four pointer frames sit at the edges of the play area ((screenHeight - 22) is its
			// height) and shift 3 px on 5 of every 9 frames.
			int flashPhase = Game.frameCount % 9 < 4 ? 0 : 3;
			pointer.sprite.frames[0].draw(g, GameScreen.screenWidth / 2 + pointer.sprite.partX[0][0],
			    (GameScreen.screenHeight - 22) / 12 + pointer.sprite.partY[0][0] + flashPhase);

			pointer.sprite.frames[1].draw(g, GameScreen.screenWidth * 11 / 12 + pointer.sprite.partX[1][0] + flashPhase,
			    (GameScreen.screenHeight - 22) / 2 + pointer.sprite.partY[1][0]);

			pointer.sprite.frames[2].draw(g, GameScreen.screenWidth / 2 + pointer.sprite.partX[2][0],
			    (GameScreen.screenHeight - 22) * 11 / 12 + pointer.sprite.partY[2][0] + (-flashPhase));

			pointer.sprite.frames[3].draw(g, GameScreen.screenWidth / 12 + pointer.sprite.partX[3][0] + (-flashPhase),
			    (GameScreen.screenHeight - 22) / 2 + pointer.sprite.partY[3][0]);
		}

		if (timeLimit != 0) {
			// The remaining time is only updated here; it stops while the level ends, the pause
			// screen (110) shows, input is blocked or the level is won, and resuming code rebases
			// timeStart from it.
			if (!levelEnding && Game.screenId != 110 && !this.blockInput && !winFlag)
				timeElapsedBase = timeLimit - (Game.frameCount - timeStart);
			if (timeElapsedBase >= 0) {
				int seconds = timeElapsedBase / 10;
				BitmapFont.drawString(1, g, new StringBuffer().append("").append(seconds / 600).toString(), 168, 10,
				    Graphics.HCENTER | Graphics.TOP);
				BitmapFont.drawString(1, g, new StringBuffer().append("").append(seconds / 60 % 10).toString(), 180, 10,
				    Graphics.HCENTER | Graphics.TOP);
				BitmapFont.drawString(1, g, ":", 192, 10, Graphics.HCENTER | Graphics.TOP);
				BitmapFont.drawString(1, g, new StringBuffer().append("").append(seconds % 60 / 10).toString(), 203, 10,
				    Graphics.HCENTER | Graphics.TOP);
				BitmapFont.drawString(1, g, new StringBuffer().append("").append(seconds % 60 % 10).toString(), 215, 10,
				    Graphics.HCENTER | Graphics.TOP);
			}
		}

		if (this.hintActor.sprite.visible)
			this.hintActor.render(g, cameraX, cameraY);
		if (this.speechBubble != null)
			this.speechBubble.render(g, cameraX, cameraY);
		if (!Settings.hideHud && !levelEnding && !pauseFlag) {
			drawHudBar(g);
			Game.drawLayer(g, 4);
		}
		if (this.modalBubble != null)
			this.modalBubble.render(g, cameraX, cameraY);
		if (endTimer != -1)
			if (winFlag) {
				g.setClip(0, 0, GameScreen.screenWidth, playAreaHeight);
				MenuScreen.drawBox(g, GameScreen.quarterHeight, 90);
				BitmapFont.drawWrapped(1, g, Game.getString(34), GameScreen.screenWidth / 2, 105, 150, 18,
				    Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setClip(0, 0, GameScreen.screenWidth, playAreaHeight);
				MenuScreen.drawBox(g, GameScreen.quarterHeight, 90);
				BitmapFont.drawWrapped(1, g, Game.getString(35), GameScreen.screenWidth / 2, 115, 150, 18,
				    Graphics.HCENTER | Graphics.TOP);
			}
		if (levelEnding)
			drawEndScreen(g);
		if (Game.godMode) {
			g.setColor(16711680);
			g.drawString("GOD", 5, 5, 0);
		}
	}

	/**
	 * Draws a text box with an optional pointer arrow. A width or height of -1 is measured from
	 * the first line, or from min(lines, numLines) lines, plus 8 px. alignment uses the Graphics
	 * anchor bits: RIGHT (8) or HCENTER (1) shift x, BOTTOM (32) or VCENTER (2) shift y. The box
	 * is then pulled inside the screen with a 3 px margin.
	 */
	public static void drawMessageBox(Graphics graphics, int x, int y, int width, int height, String[] lines, int numLines,
	    int scrollOffset, int alignment, int arrowAnchor, int arrowDirection, boolean showText, int style) {
		if (width == -1)
			width = BitmapFont.stringWidth(0, lines[0]) + 8;
		if (height == -1)
			height = Math.min(lines.length, numLines) * BitmapFont.lineHeights[0] + 8;
		if ((alignment & 0x8) > 0)
			x -= width;
		else if ((alignment & 0x1) > 0)
			x -= width / 2;
		if ((alignment & 0x20) > 0)
			y -= height;
		else if ((alignment & 0x2) > 0)
			y -= height / 2;
		if (x < 0)
			x = 3;
		else if (x + width > GameScreen.screenWidth)
			x = GameScreen.screenWidth - 3 - width;
		// Style 3 is a panel 200 px wide centred on screen with a 35 px header for the level
		// title; other styles fill an outer rectangle and an inner one 2 px smaller on each side.
		if (style == 3) {
			x = GameScreen.screenWidth - 200 >> 1;
			int boxTop = y - 35;
			MenuScreen.fillBox(graphics, boxTop, height + 35);
			BitmapFont.drawString(1, graphics, Game.levelTitles[levelIndex], x + width / 2, boxTop + 12,
			    Graphics.HCENTER | Graphics.TOP);
			messageActor.sprite.setSequence(4, 0);
		} else {
			graphics.setColor(0);
			graphics.fillRect(x, y, width, height);
			graphics.setColor(15132390);
			graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
		}
		if (showText) {
			int textY = y + 0;
			int drawn = 0;
			// Draws up to numLines lines starting at line scrollOffset.
			for (int line = scrollOffset; drawn < numLines && line < lines.length; line++, drawn++) {
				graphics.setColor(0);
				BitmapFont.drawString(0, graphics, lines[line], x + width / 2, textY, Graphics.HCENTER | Graphics.TOP);
				textY += BitmapFont.lineHeights[0];
			}
		}
		// The arrow side follows arrowDirection (4 bottom, 0 top, 6 left, 2 right); its position
		// along that side is arrowAnchor, kept at least 3 px inside the box edge.
		if (showText && arrowAnchor != -1) {
			int pos;
			if (arrowDirection == 4) {
				pos = Math.max(x + 3, arrowAnchor);
				dialogArrows[0].draw(graphics, pos + dialogArrows[0].width / 2, y + height - 2,
				    Graphics.HCENTER | Graphics.TOP);
			} else if (arrowDirection == 0) {
				pos = Math.max(x + 3, arrowAnchor);
				dialogArrows[1].draw(graphics, pos + dialogArrows[0].width / 2, y + 2,
				    Graphics.HCENTER | Graphics.BOTTOM);
			} else if (arrowDirection == 6) {
				pos = Math.max(y + 3, arrowAnchor);
				dialogArrows[2].draw(graphics, x + 2, pos + dialogArrows[0].height / 2,
				    Graphics.VCENTER | Graphics.RIGHT);
			} else if (arrowDirection == 2) {
				pos = Math.max(y + 3, arrowAnchor);
				dialogArrows[3].draw(graphics, x + width - 2, pos + dialogArrows[0].height / 2,
				    Graphics.VCENTER | Graphics.LEFT);
			}
		}

	}

	/**
	 * Draws the HUD band. When hudDirty the whole bar is painted: animals saved and to save,
	 * health and bonus count, with digits drawn as frames 3 + digit; every call draws the
	 * character icon (frame typeId - 1) and any running pickup effects.
	 */
	private void drawHudBar(Graphics graphics) {
		if (hudLayer != null) {
			graphics.setClip(0, playAreaHeight - 12, GameScreen.screenWidth, 34);
			if (hudDirty) {
				int barY = GameScreen.screenHeight - 19 - 3;
				graphics.setColor(6601187);
				graphics.fillRect(0, barY, GameScreen.screenWidth, 19);
				graphics.setColor(4235749);
				graphics.drawLine(0, barY, GameScreen.screenWidth, barY);
				graphics.drawLine(0, barY + 19, GameScreen.screenWidth, barY + 19);
				barY++;
				graphics.setColor(19917);
				graphics.drawLine(0, barY, GameScreen.screenWidth, barY);
				graphics.drawLine(0, barY + 19, GameScreen.screenWidth, barY + 19);
				barY++;
				graphics.setColor(256);
				graphics.drawLine(0, barY, GameScreen.screenWidth, barY);
				graphics.drawLine(0, barY + 19, GameScreen.screenWidth, barY + 19);

				hudLayer.frames[17].draw(graphics, 110, 281);
				hudLayer.frames[18].draw(graphics, 135, 281);
				hudLayer.frames[3 + animalsSaved].draw(graphics, 128, 281);
				hudLayer.frames[3 + animalsToSave].draw(graphics, 142, 281);
				if (player == null) {
					// One health icon per two points, 10 px apart: health 3 puts backing frame 15
					// at x 36 and x 46, with frames 13 and 14 on the first and frame 13 on the
					// second.
					for (int i = 1; i <= savedPlayer.health; i++) {
						hudLayer.frames[15].draw(graphics, 36 + (i - 1) / 2 * 10, 281);
						hudLayer.frames[13 + (i % 2 == 1 ? 0 : 1)]
						    .draw(graphics, 37 + (i - 1) / 2 * 10, 281);
					}
				} else {
					for (int i = 1; i <= player.health; i++) {
						hudLayer.frames[15].draw(graphics, 36 + (i - 1) / 2 * 10, 281);
						hudLayer.frames[13 + (i % 2 == 1 ? 0 : 1)]
						    .draw(graphics, 37 + (i - 1) / 2 * 10, 281);
					}
				}
				hudLayer.frames[16].draw(graphics, 190, 279);
				if (bonusCollected < 10) {
					hudLayer.frames[3 + bonusCollected].draw(graphics, 210, 281);
				} else {
					hudLayer.frames[3 + bonusCollected / 10].draw(graphics, 210, 281);
					hudLayer.frames[3 + bonusCollected % 10].draw(graphics, 218, 281);
				}
			}
			if (player == null) {
				hudLayer.frames[savedPlayer.typeId - 1].draw(graphics, 0, playAreaHeight - 12);
			} else {
				hudLayer.frames[player.typeId - 1].draw(graphics, 0, playAreaHeight - 12);
			}
			// A running effect (switches[1] set) is drawn at its stored screen position; a
			// finished one is removed and credited, 10 when values[4] is 40 and 1 otherwise, and
			// hudTicks restarts.
			if (!effects.isEmpty()) {
				for (int i = 0; i < effects.size(); i++) {
					Actor effect;
					if ((effect = (Actor) effects.elementAt(i)).switches[1]) {
						Game.drawArea(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
						effect.sprite.frames[0].draw(graphics, effect.values[0], effect.values[1]);
						Game.resetClip(graphics);
					} else {
						hudTicks = 0;
						effects.removeElement(effect);
						if (effect.values[4] == 40) {
							bonusCollected += 10;
						} else {
							bonusCollected++;
						}
					}
				}
				hudDirty = true;
				return;
			}
			// Once the effects are gone and hudTicks is still under 12, one more full repaint is
			// requested and the counter stops.
			if (hudTicks > -1 && hudTicks < 12) {
				hudTicks = -1;
				hudDirty = true;
			}
		}
	}
}
