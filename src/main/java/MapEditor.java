/*
 * Runs an in-game tile map editor on top of a GameWorld. init loads tile sheets, object templates
 * and every stored level. After that the host calls tick each frame, routes touches to
 * pointerPressed, pointerDragged and pointerReleased, and calls paint to draw the editor overlay.
 * All state is static and shared. Each level is one slot across several parallel Vectors (tile
 * map, size, sheet choice, saved flag, undo stack, objects, tag map), and levelIndex picks the
 * slot that gameWorld shows. Edits go through gameWorld.setTile or replace gameWorld.map, undo
 * snapshots are taken first, and mapChanged marks the level unsaved. Levels persist in RMS record
 * stores named by level number.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so there is one editor per run; init must run before anything else
 * because nearly every method indexes the per-level Vectors with levelIndex.
 */
public class MapEditor implements Constants{
	/**
	 * Only showMenu writes this in the class, and no method here reads it.
	 */
	public static int state;
	public static final int STATE_EDIT = 0;
	public static final int STATE_MENU = 1;

	/**
	 * Set by enable and cleared by disable; no method in this class checks it before acting.
	 */
	public static boolean enabled;
	

	
	/**
	 * Stored tool, one of the TOOL_ constants; read it through getTool, which can override it
	 * while certain keys are held. It never stays TOOL_COPY or TOOL_PASTE, because setTool
	 * performs those at once and restores the previous tool.
	 */
	public static int tool;

	public static final int TOOL_BRUSH = 0;
	public static final int TOOL_FILL = 1;
	public static final int TOOL_MARK = 2;
	public static final int TOOL_COPY = 3;
	public static final int TOOL_PASTE = 4;
	public static final int TOOL_VIEW = 5;
	public static final int TOOL_EYEDROP = 6;

        /**
         * paint draws entry i in tool row i, and pointerPressed turns a press in row i back into
         * tool i, so the order must match TOOL_BRUSH through TOOL_EYEDROP.
         */
        public static final String[] TOOL_NAMES = {"brush", "fill", "marquee", "copy", "paste", "view", "eyedrop"};

	/**
	 * Active palette, one of the PALETTE_ constants; the three tile palettes are numbered 0 to 2,
	 * so palette <= PALETTE_TILES_SHARED means any tile palette.
	 */
	public static int palette;
	
	public static final int PALETTE_TILES_GROUND = 0;
	public static final int PALETTE_TILES_MIDDLE = 1;
	public static final int PALETTE_TILES_SHARED = 2;
	public static final int PALETTE_OBJECTS = 3;
	public static final int PALETTE_TAGS = 4;
	
	/**
	 * Screen y where the palette area begins; computed once in init, and the palette tabs, sheet
	 * selectors and sheet lists are all placed relative to it.
	 */
	public static int paletteTopY;
	
	/**
	 * True while a marquee is being dragged out. The first map press with the mark tool sets both
	 * corners and this flag, later presses during the drag move only the end corner, and release
	 * clears it.
	 */
	public static boolean marking;
	/**
	 * Marquee corners in tile coordinates; copy reads from the top-left corner of the marquee and
	 * paste writes to the start corner.
	 */
	public static int markStartRow, markEndRow;
	public static int markStartCol, markEndCol;
	
	/**
	 * Copy buffer size; copyTiles holds copyRows * copyCols tile values in row-major order.
	 */
	public static int copyRows, copyCols;
	public static short[] copyTiles;

	/**
	 * Level currently shown; every per-level Vector below is read at this index.
	 */
	public static int levelIndex;
	/**
	 * Per-level tile maps of rows * cols shorts in row-major order, where -1 means empty; the
	 * array at levelIndex is the same object as gameWorld.map while that level is shown.
	 */
	public static Vector levels = new Vector();
	/**
	 * Per-level byte pairs {rows, cols}.
	 */
	public static Vector levelDimensions = new Vector();
	/**
	 * Per-level Boolean; false means unsaved changes, and paint then prefixes the level tab with
	 * an asterisk.
	 */
	public static Vector saved = new Vector();
	
	/**
	 * Tag palette built by loadTileSheet, so slot 0 is empty and slot n draws tag value n-1.
	 */
	public static SGSprite[] tagsTilesSheet;
	/**
	 * Per-level tag maps with the same layout and size as the tile map; setTile keeps each tag
	 * value at most once per map.
	 */
	public static Vector tags = new Vector();
        /**
         * Selected tag palette slot; 0 is the empty slot and so erases.
         */
        public static int tagsTileIndex;
	
	/**
	 * One palette per sheet, each an empty slot 0 followed by one sprite per animation sequence of
	 * that sheet.
	 */
	public static SGSprite[][] tileSheetsGround, tileSheetsMiddle;
	public static SGSprite[] tileSheetShared;
	/**
	 * Names shown in the sheet lists, in the same order as the sheet arrays.
	 */
	public static String[] tileSheetNamesGround, tileSheetNamesMiddle;
        /**
         * Per-level Byte index into tileSheetsGround and tileSheetsMiddle; these are the first two
         * bytes of a saved level.
         */
        public static Vector tileSheetGroundIndex = new Vector();
        public static Vector tileSheetMiddleIndex = new Vector();
        /**
         * Selected slot in the current tile palette: 0 erases, and n stores n-1 plus the palette's
         * offset (see getTileIdx).
         */
        public static int tileIndex;
	/**
	 * Palette rows needed by the largest tile sheet; used only to size the palette area.
	 */
	public static int nTileRows;

	/**
	 * Object templates. A placed object copies a template's sprite and animation, and saved levels
	 * refer to templates by index here, so this order is part of the record format.
	 */
	public static SGSprite[] objectSprites;
	/**
	 * Selected template; cycled with keys in tick or set by a press on the objects palette.
	 */
	public static int objectIndex;
        /**
         * Object palette cell width: the widest first frame among the templates, capped at 50.
         */
        public static int objectWidth;
        /**
         * Per-level Vector of placed GameObjects. While a level is shown with objects visible it
         * also holds gameWorld.player, which setLevel takes out again when leaving the level.
         */
        public static Vector gameObjects = new Vector();
	/**
	 * Object moved by the arrow keys and framed in paint; while it is null the arrow keys move the
	 * tile cursor instead.
	 */
	public static GameObject selectedObject;
	/**
	 * True while a pressed object follows the pointer; the offsets keep the grab point under the
	 * pointer.
	 */
	public static boolean draggingObject;
	public static int draggingObjectOffsetX, draggingObjectOffsetY;

	/**
	 * Set at the start of every press, and cleared by brush and mark presses on the map and by
	 * every release. This lets pointerDragged replay those presses as a stroke while drags that
	 * began on buttons do not retrigger them.
	 */
	public static boolean dragBlock;
        
        public static GameWorld gameWorld;
	
	/**
	 * Ticks left to show the size label after a resize; setMapDimensions sets it to 25 and tick
	 * counts it down.
	 */
	public static int levelDimensionsCountdown;
	
	/**
	 * Tile cursor; the brush writes here and new objects are placed here.
	 */
	public static int cursorRow, cursorCol;
	/**
	 * Per-level stack of tile map snapshots, newest last; loadAllLevels creates it, so it is null
	 * before init.
	 */
	public static Vector undoSteps;
	
	/**
	 * showObjects also decides whether the level's objects are in gameWorld.objects and whether
	 * getObjectAt can find them.
	 */
	public static boolean showObjects = true;
	public static boolean showTags = false;
	public static boolean showRowCol = false;
        /**
         * Whether the ground or middle sheet list is open above its selector.
         */
        public static boolean tileSheetSelectionGround, tileSheetSelectionMiddle;

	/**
	 * View tool drag: the pointer position and map view offset at press time, from which
	 * pointerDragged scrolls.
	 */
	public static boolean movingView;
	public static int movingStartPointerX, movingStartPointerY;
	public static int movingStartMapViewOffsetX, movingStartMapViewOffsetY;
        
        /**
         * Toggled by K_0 in tick; nothing else in this class reads it.
         */
        public static boolean showSameTile;
        
	/**
	 * Tag values stored in tag maps; getTagData keeps only these five values, 0 to 4.
	 */
	public static final int TAG_WAITRESS_1 = 0;
	public static final int TAG_WAITRESS_2 = 1;
	public static final int TAG_WAITRESS_3 = 2;
	public static final int TAG_WAITRESS_4 = 3;
	public static final int TAG_WAITRESS_5 = 4;

	/**
	 * Needs gw.player to exist. The resource pack is opened before all sprite loading and closed
	 * after it. setLevel(0) must follow loadAllLevels because it reads the per-level Vectors that
	 * loadAllLevels fills.
	 */
	public static void init(GameWorld gw) {
                gameWorld = gw;
                
                // The player is added and focused first; enable later clears the focus so the view
                // can be scrolled freely.
                gameWorld.addObject(gameWorld.player, false);
                gameWorld.focusedObject = gameWorld.player;

		ResourceMaster.initPak(1);
                
		// Array position is the sheet index stored per level and in saved records, so reordering
		// changes which sheet existing levels use.
		loadGroundTileSheets(new String[] { "level2", "level1", "level3" });
		loadMiddleTileSheets(new String[] { "COLOURED_green", "COLOURED_blue", "COLOURED_red" });
                loadSharedTileSheet();
                
                tagsTilesSheet = loadTileSheet("waypoints");

		// Parallel arrays give each template's sprite key and starting animation. A key repeated
		// with different animations, such as the bridge entries, yields separate templates. Saved
		// levels store the position in this list, so reordering changes which template old levels
		// load.
		loadObjectSprites(new String[] {
                                "help_pig",
                                "tree1",
				"tree2",
				"tree3",
                                "hill",
				"bridge",
                                "bridge",
                                "bridge",
                                "discovery",
                                "discovery",
                                "discovery",
                                "discovery",
				"bonus",
				"snowhill_melt",
                                "fell_snow_platform",
                                "bridge",
                                "bridge",
                                "bridge",
                                "small_block",
                                "small_block",
                                "wall_fire",
                                "wall_fire",
                                "ice_hole_fish",
                                "rhinoceros",
				"tree6",
                                "lava_platform",
                                "flower_lick",
                                "ice_broke",
                                "wild_grass",
				"wall_fire",
                                "wall_fire",
                                "wall_fire",
                                "wall_fire",
                                "stone_move",
				"tree8",
                                "tree9",
                                "mound",
				"spineball",
                                "pull_stone",
                                
                                "bridge",
				"bridge",
				"bridge",
                                "bridge",
				"bridge",
                                "bridge",
                            }, 
                            new byte[] {
                                0,
				0,
                                0,
				0,
                                0,
                                0,
                                1,
				2,
                                2,
                                3,
                                4,
                                5,
                                0,
                                0,
                                0,
				3,
                                4,
                                5,
                                0,
                                1,
                                0,
                                1,
                                0,
                                0,
				0,
                                0,
                                0,
                                0,
                                0,
				2,
                                3,
                                4,
                                5,
                                0,
                                0,
				0,
                                0,
                                0,
                                0,
                                6,
				7,
                                8,
                                9,
                                10,
                                11,
                            });

		// Find the largest tile palette, counting its empty slot, to size the palette area.
		int max = 0;
		for (int i = 0; i < tileSheetsGround.length; i++)
			max = Math.max(max, tileSheetsGround[i].length);
		for (int i = 0; i < tileSheetsMiddle.length; i++)
			max = Math.max(max, tileSheetsMiddle[i].length);
		max = Math.max(max, tileSheetShared.length);
		// A screen row holds Device.WIDTH / tileSize tiles. With width 240 and tileSize 16 that is
		// 15 per row, so a largest palette of 25 slots gives 1 + 25/15 = 2 rows. The +1 covers the
		// partial row and adds a spare row when the count divides evenly.
		nTileRows = 1 + max / (Device.WIDTH / GameWorld.tileSize);
		
		// Each row gets two tile heights because drawTilePalette draws tall tiles at double
		// height; with HEIGHT 320, 2 rows and tileSize 16 the palette starts at 320 - 64 = 256.
		paletteTopY = Device.HEIGHT - (2 * nTileRows * GameWorld.tileSize);


		// If any object's first frame is taller than the tile area, move the palette top up to fit
		// it, and track the widest first frame for the object grid.
		for (int i = 0; i < objectSprites.length; i++)
			if (objectSprites[i].spriteImages.length > 0) {
				paletteTopY = Math.min(paletteTopY, Device.HEIGHT - objectSprites[i].spriteImages[0].height);
				objectWidth = Math.min(50, Math.max(objectWidth, objectSprites[i].spriteImages[0].width));
			}
		
		ResourceMaster.closeResource();

		// loadAllLevels always leaves at least one level, so setLevel(0) is valid; selecting the
		// ground tile palette leaves the tool alone.
		loadAllLevels();
		setLevel(0);

		setPalette(PALETTE_TILES_GROUND);

                showSameTile = true;
	}
	
	/**
	 * Keeps the names for the sheet list and builds one palette per name, in array order.
	 */
	public static void loadGroundTileSheets(String[] names) {
                tileSheetNamesGround = names;
                tileSheetsGround = new SGSprite[tileSheetNamesGround.length][];
		for (int i = 0; i < tileSheetNamesGround.length; i++) {
                    tileSheetsGround[i] = loadTileSheet(tileSheetNamesGround[i]);
		}
	}

	public static void loadMiddleTileSheets(String[] names) {
                tileSheetNamesMiddle = names;
                tileSheetsMiddle = new SGSprite[tileSheetNamesMiddle.length][];
		for (int i = 0; i < tileSheetNamesMiddle.length; i++) {
                    tileSheetsMiddle[i] = loadTileSheet(tileSheetNamesMiddle[i]);
                }
	}

	public static void loadSharedTileSheet() {
                tileSheetShared = loadTileSheet("Shared");
        }
	
	/**
	 * Builds a palette from one sprite. Slot 0 stays null, which palettes draw as a black cell and
	 * which stands for erase, and slot i is a copy of the sprite playing sequence i-1. A sprite
	 * with 10 sequences gives 11 slots.
	 */
	public static SGSprite[] loadTileSheet(String name) {
		SGSprite sprite = new SGSprite(name);
		SGSprite[] tileSheet = new SGSprite[sprite.animationSequences.length + 1];
		for (int i = 1; i < tileSheet.length; i++) {
			tileSheet[i] = new SGSprite(sprite);
			tileSheet[i].startAnimation(i - 1, 0);
		}
		return tileSheet;
	}
        
	/**
	 * Each template starts its given animation at frame 0; animations must have at least as many
	 * entries as spriteKeys.
	 */
	public static void loadObjectSprites(String[] spriteKeys, byte[] animations) {
		objectSprites = new SGSprite[spriteKeys.length];
		for (int i = 0; i < objectSprites.length; i++) {
			objectSprites[i] = new SGSprite(spriteKeys[i]);
                        objectSprites[i].startAnimation(animations[i], 0);
                }
	}
	
	/**
	 * Puts the cursor on the player's tile, releases the camera focus for free scrolling, and
	 * makes objects visible on entry.
	 */
	public static void enable() {
		cursorRow = gameWorld.player.getRow();
		cursorCol = gameWorld.player.getCol();
		gameWorld.focusedObject = null;
		showObjects = true;
		
		enabled = true;
	}
	
	/**
	 * Puts hidden objects back into gameWorld before handing focus back to the player, so leaving
	 * the editor does not leave gameWorld.objects empty from hideObjects.
	 */
	public static void disable() {
		if (!showObjects)
			showObjects();
		gameWorld.focusedObject = gameWorld.player;
		enabled = false;
	}
	
	/**
	 * Per-frame update. Repeated K_UP, K_RIGHT, K_DOWN and K_LEFT move the selected object by one
	 * whole unit (ONE in its 8-bit fixed-point position) or, with no object selected, move the
	 * cursor within the map bounds. K_UL and K_UR cycle templates on the objects palette, single
	 * presses switch tools, and the current level's sheets and the templates advance their
	 * animations.
	 */
	public static void tick() {
		if (Engine.isPressedRepeat(K_UP)) {
			if (selectedObject != null) {
				selectedObject.moveY(-ONE);
				mapChanged();
			} else if (cursorRow > 0) {
				cursorRow--;
			}
		}
		if (Engine.isPressedRepeat(K_RIGHT)) {
			if (selectedObject != null) {
				selectedObject.moveX(ONE);
				mapChanged();
			} else if (cursorCol < gameWorld.mapCols - 1) {
                            cursorCol++;
                        }
		}
		if (Engine.isPressedRepeat(K_DOWN)) {
			if (selectedObject != null) {
				selectedObject.moveY(ONE);
				mapChanged();
			} else if (cursorRow < gameWorld.mapRows - 1) {
                            cursorRow++;
                        }
		}
		if (Engine.isPressedRepeat(K_LEFT)) {
			if (selectedObject != null) {
				selectedObject.moveX(-ONE);
				mapChanged();
			} else if (cursorCol > 0)
				cursorCol--;
		}

                // cycle through objects
		if (Engine.isPressedRepeat(K_UL) && palette == PALETTE_OBJECTS) {
                    // Cycling wraps at both ends: below 0 goes to the last template, and past the
                    // last goes back to 0.
                    objectIndex--;
                    if (objectIndex < 0)
                            objectIndex = objectSprites.length - 1;
                }
                if (Engine.isPressedRepeat(K_UR) && palette == PALETTE_OBJECTS) {
                    objectIndex++;
                    if (objectIndex > objectSprites.length - 1)
                            objectIndex = 0;
                }
                
                boolean toolChanged = false;
                // Shortcut keys choose a tool and cancel any marquee in progress. View, brush and
                // mark act only when not already selected, while copy and paste run on every press
                // because setTool performs them immediately.
                if (Engine.isPressed(K_DL) && getTool() != TOOL_VIEW) {
                    toolChanged = true;
                    setTool(TOOL_VIEW);
                    marking = false;
                }

                if (Engine.isPressed(K_8) && getTool() != TOOL_BRUSH) {
                    toolChanged = true;
                    setTool(TOOL_BRUSH);
                    marking = false;
                }
		if (Engine.isPressed(K_DR) && getTool() != TOOL_MARK) {
                    toolChanged = true;
                    setTool(TOOL_MARK);
                    marking = false;
                } 
                if (Engine.isPressed(K_4)) {
                    toolChanged = true;
                    setTool(TOOL_COPY);
                    marking = false;
		}
		if (Engine.isPressed(K_FIRE)) {
                    toolChanged = true;
                    setTool(TOOL_PASTE);
                    marking = false;
		}
                
                // Switching to the view tool by key clears the drag flag, so scrolling only starts
                // from a new press.
                if (toolChanged && getTool() == TOOL_VIEW)
                    movingView = false;
		
		if (Engine.isPressed(K_0)) {
			showSameTile = !showSameTile;
		}
		
		// Only the sheets chosen for the current level are animated; the null slot 0 is skipped.
		byte currentTileSheetIndex = ((Byte)tileSheetGroundIndex.elementAt(levelIndex)).byteValue();
		for (int i = 0; i < tileSheetsGround[currentTileSheetIndex].length; i++)
			if (tileSheetsGround[currentTileSheetIndex][i] != null)
				tileSheetsGround[currentTileSheetIndex][i].tickAnimation(50);

		currentTileSheetIndex = ((Byte)tileSheetMiddleIndex.elementAt(levelIndex)).byteValue();
		for (int i = 0; i < tileSheetsMiddle[currentTileSheetIndex].length; i++)
			if (tileSheetsMiddle[currentTileSheetIndex][i] != null)
				tileSheetsMiddle[currentTileSheetIndex][i].tickAnimation(50);		

		// Templates keyed hill keep their current frame, and paint also skips them in the object
		// palette.
		for (int i = 0; i < objectSprites.length; i++)
                    if (objectSprites[i] != null && !objectSprites[i].spriteKey.equals("hill"))
				objectSprites[i].tickAnimation(50);
		
		if (levelDimensionsCountdown > 0)
			levelDimensionsCountdown--;
	}
	
	public static void showMenu() {
		state = STATE_MENU;
	}
	
	/**
	 * Hit-tests a press against the layout that paint draws, in a fixed order so earlier regions
	 * win: level tabs and add, save, size buttons, shift buttons, toggles, delete, undo, tools,
	 * palette tabs, sheet lists, the palette, then the map. Bounds use the font char height h, so
	 * button row n spans y from n*h to (n+1)*h. Any layout change in paint needs the same change
	 * here.
	 */
	public static void pointerPressed(int x, int y) {
		dragBlock = true;
		if (y < FontMgr.charHeight[Engine.font]) {
			if (x > Device.WIDTH - 40)
				addLevel();
			else {
				// Level tabs are 40 pixels wide: x = 95 gives tab 2, which is used only if that
				// level exists.
				int i = x / 40;
				if (i < levels.size())
					setLevel(i);
			}
		} else if (x > Device.WIDTH - 40 && y < FontMgr.charHeight[Engine.font] * 2) {
			// Save button sits in row 1 at the right edge; row 0 there was already taken by add.
			saveLevel(levelIndex);
		} else if (x > Device.WIDTH - 40 && y > FontMgr.charHeight[Engine.font] * 3 && y < FontMgr.charHeight[Engine.font] * 7) {
                    // manage map dimensions
                    int i = (y - FontMgr.charHeight[Engine.font] * 3) / FontMgr.charHeight[Engine.font];
                    // Button rows 3 to 6 give i from 0 to 3: add a row, remove a row, add a
                    // column, remove a column. The tag map is resized first, because resizing the
                    // tile map stores the new size that setMapDimensions reads as the old one.
                    byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
                    switch (i) {
                        case 0:
                            setMapDimensions((short[])tags.elementAt(levelIndex), mapDim[0] + 1, mapDim[1]);
                            setMapDimensions((short[])levels.elementAt(levelIndex), mapDim[0] + 1, mapDim[1]);
                            break;
                        case 1:
                            setMapDimensions((short[])tags.elementAt(levelIndex), mapDim[0] - 1, mapDim[1]);
                            setMapDimensions((short[])levels.elementAt(levelIndex), mapDim[0] - 1, mapDim[1]);
                            break;
                        case 2:
                            setMapDimensions((short[])tags.elementAt(levelIndex), mapDim[0], mapDim[1] + 1);
                            setMapDimensions((short[])levels.elementAt(levelIndex), mapDim[0], mapDim[1] + 1);
                            break;
                        case 3:
                            setMapDimensions((short[])tags.elementAt(levelIndex), mapDim[0], mapDim[1] - 1);
                            setMapDimensions((short[])levels.elementAt(levelIndex), mapDim[0], mapDim[1] - 1);
                            break;
                    }
                } else if (x > Device.WIDTH - 50 && y > FontMgr.charHeight[Engine.font] * 8 && y < FontMgr.charHeight[Engine.font] * 12) {
                    // shift map contents
                    int i = (y - FontMgr.charHeight[Engine.font] * 8) / FontMgr.charHeight[Engine.font];
                    // Rows 8 to 11 give shift up, right, down and left, passed to shiftMap as the
                    // matching DIRECTION_ values. One undo snapshot is taken before the tile map
                    // moves, and the tag map moves the same way.
                    short[] map = (short[])levels.elementAt(levelIndex);
                    byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
                    short[] mapTag = (short[])tags.elementAt(levelIndex);
                    saveUndoStep();
                    switch (i) {
                        case 0:
                            shiftMap(map, mapDim[0], mapDim[1], DIRECTION_UP);
                            shiftMap(mapTag, mapDim[0], mapDim[1], DIRECTION_UP);
                            break;
                        case 1:
                            shiftMap(map, mapDim[0], mapDim[1], DIRECTION_RIGHT);
                            shiftMap(mapTag, mapDim[0], mapDim[1], DIRECTION_RIGHT);
                            break;
                        case 2:
                            shiftMap(map, mapDim[0], mapDim[1], DIRECTION_DOWN);
                            shiftMap(mapTag, mapDim[0], mapDim[1], DIRECTION_DOWN);
                            break;
                        case 3:
                            shiftMap(map, mapDim[0], mapDim[1], DIRECTION_LEFT);
                            shiftMap(mapTag, mapDim[0], mapDim[1], DIRECTION_LEFT);
                            break;
                    }
                    mapChanged();
		} else if (x > Device.WIDTH - 40 && y > FontMgr.charHeight[Engine.font] * 13 && y < FontMgr.charHeight[Engine.font] * 16) {
                    // Rows 13, 14 and 15 toggle objects, tags and the row/column labels; hiding
                    // objects also removes them from gameWorld.
                    int i = (y - FontMgr.charHeight[Engine.font] * 13) / FontMgr.charHeight[Engine.font];
                    if (i == 0) {
                        showObjects = !showObjects;
                        if (showObjects)
                            showObjects();
                        else
                            hideObjects();
                    } else if (i == 1) {
                        showTags = !showTags;
                    } else if (i == 2) {
                        showRowCol = !showRowCol;
                    }
		} else if (x > Device.WIDTH - 40 && y > FontMgr.charHeight[Engine.font] * 17 && y < FontMgr.charHeight[Engine.font] * 18) {
                    // The object is removed from both gameWorld and the level's list, so it is
                    // neither drawn nor saved, and the draw order is rebuilt.
                    if (selectedObject != null) {
                        // delete object
                        gameWorld.removeObject(selectedObject, true);
                        ((Vector)gameObjects.elementAt(levelIndex)).removeElement(selectedObject);
                        gameWorld.sortObjects();
                        selectedObject = null;
                        mapChanged();
                    }
		} else if (x < 40 && y < FontMgr.charHeight[Engine.font] * 2) {
                    // Undo sits in row 1 at the left, since row 0 there belongs to the level tabs.
                    undo();
                } else if (x < 40 && y < FontMgr.charHeight[Engine.font] * 9) {
                    // Tool rows start at row 2: a press in row 2+k selects tool k, matching
                    // TOOL_NAMES order.
                    setTool((y - FontMgr.charHeight[Engine.font] * 2) / FontMgr.charHeight[Engine.font]);
                    marking = false;
                } else if (y > paletteTopY - FontMgr.charHeight[Engine.font] && y < paletteTopY && x < 60 * 5) {
			// Palette tabs are 60 pixels wide in the row just above paletteTopY: x = 130 selects
			// palette 2, and x below 300 reaches tab 4.
			setPalette(x/60);
		} else if (y > paletteTopY - 2 * FontMgr.charHeight[Engine.font] && y < paletteTopY - FontMgr.charHeight[Engine.font] && x < 60) {
                    // The row above the tabs toggles the ground (x < 60) or middle (60 < x < 120)
                    // sheet list.
                    tileSheetSelectionGround = !tileSheetSelectionGround;
                } else if (y > paletteTopY - 2 * FontMgr.charHeight[Engine.font] && y < paletteTopY - FontMgr.charHeight[Engine.font] && x > 60 && x < 120) {
                    tileSheetSelectionMiddle = !tileSheetSelectionMiddle;
		} else if (tileSheetSelectionGround && y > paletteTopY - 2 * FontMgr.charHeight[Engine.font] - tileSheetsGround.length * FontMgr.charHeight[Engine.font] && y < paletteTopY - 2 * FontMgr.charHeight[Engine.font] && x < 60) {
                    // The ground list opens upward from its selector with one entry per h. The
                    // entry hit becomes this level's ground sheet, and tileIndex resets so no slot
                    // of the previous sheet stays selected.
                    tileIndex = 0;
                    int sheet = (y - (paletteTopY - 2 * FontMgr.charHeight[Engine.font] - tileSheetsGround.length * FontMgr.charHeight[Engine.font])) / FontMgr.charHeight[Engine.font];
                    tileSheetGroundIndex.setElementAt(new Byte((byte)sheet), levelIndex);
                    setGroundTileSheet(sheet);
                    tileSheetSelectionGround = false;
                } else if (tileSheetSelectionMiddle && y > paletteTopY - 2 * FontMgr.charHeight[Engine.font] - tileSheetsMiddle.length * FontMgr.charHeight[Engine.font] && y < paletteTopY - 2 * FontMgr.charHeight[Engine.font] && x > 60 && x < 120) {
                    // Same as the ground list, for the middle sheet in the second column.
                    tileIndex = 0;
                    int sheet = (y - (paletteTopY - 2 * FontMgr.charHeight[Engine.font] - tileSheetsMiddle.length * FontMgr.charHeight[Engine.font])) / FontMgr.charHeight[Engine.font];
                    tileSheetMiddleIndex.setElementAt(new Byte((byte)sheet), levelIndex);
                    setMiddleTileSheet(sheet);
                    tileSheetSelectionMiddle = false;
    		} else if (y > paletteTopY) {
                    // Tile palettes are a grid of tileSize cells, tilesPerRow across. With 15 per
                    // row and tileSize 16, a press at (40, paletteTopY + 20) selects slot 2 + 1*15
                    // = 17.
                    if (palette <= PALETTE_TILES_SHARED) {
                        tileIndex = x / GameWorld.tileSize;
			int tilesPerRow = Device.WIDTH / GameWorld.tileSize;
			tileIndex += (y - paletteTopY) / GameWorld.tileSize * tilesPerRow;
                    } else if (palette == PALETTE_OBJECTS) {
                        // Object cells are objectWidth wide and 32 high, matching the rows drawn
                        // in paint. A valid index places a new object at the cursor tile with a
                        // copy of the template's sprite and current animation, and selects it.
                        int tilesPerRow = Device.WIDTH / objectWidth;
			objectIndex = x / objectWidth + (y - paletteTopY) / 32 * tilesPerRow;
                        
    			if (objectIndex < objectSprites.length) {
                            // create object
                            GameObject obj = GameObject.createFromTile(cursorRow, cursorCol);
                            obj.sprite = new SGSprite(objectSprites[objectIndex]);
                            obj.sprite.startAnimation(objectSprites[objectIndex].currentAnimation, 0);
                            ((Vector)gameObjects.elementAt(levelIndex)).addElement(obj);
                            gameWorld.addObject(obj, true);
                            gameWorld.sortObjects();
                            selectedObject = obj;
                            mapChanged();
                        }
                    } else if (palette == PALETTE_TAGS) {
                        // The tag palette uses the same grid as the tile palettes.
                        tagsTileIndex = x / GameWorld.tileSize;
			int tilesPerRow = Device.WIDTH / GameWorld.tileSize;
			tagsTileIndex += (y - paletteTopY) / GameWorld.tileSize * tilesPerRow;
                    }
		} else if (getTool() == TOOL_VIEW) {
                    // Starts a view drag by recording the press point and the current scroll.
                    movingView = true;
                    movingStartMapViewOffsetX = gameWorld.mapView[0];
                    movingStartMapViewOffsetY = gameWorld.mapView[1];
                    movingStartPointerX = x;
                    movingStartPointerY = y;
                } else if (getTool() == TOOL_EYEDROP) {
                    // Screen position plus map view offset gives map pixels. The stored value plus
                    // one is the palette slot, so an empty cell (-1) picks slot 0. A press off the
                    // map picks nothing.
                    int itemX = x + gameWorld.mapView[0];
                    int itemY = y + gameWorld.mapView[1];
                    int row = itemY / GameWorld.tileSize;
                    int col = itemX / GameWorld.tileSize;
                    byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
                    if (row >= 0 && row < mapDim[0] && col >= 0 && col < mapDim[1])
                        tileIndex = ((short[])levels.elementAt(levelIndex))[row * mapDim[1] + col] + 1;
		} else {
                    // click object
                    // set cursor
                    int itemX = x + gameWorld.mapView[0];
                    int itemY = y + gameWorld.mapView[1];
                    // A press on a visible object selects it and starts a drag that keeps the grab
                    // offset, with a snapshot taken first. Otherwise the press moves the cursor to
                    // the tile under it, applies the tool there, and deselects any object.
                    GameObject go = getObjectAt(itemX, itemY);
                    if (go != null) {
                        selectedObject = go;
                        draggingObjectOffsetX = x - selectedObject.sprite.x;
                        draggingObjectOffsetY = y - selectedObject.sprite.y;
                        draggingObject = true;
                        saveUndoStep();
                    } else {
                        cursorRow = itemY / GameWorld.tileSize;
                        cursorCol = itemX / GameWorld.tileSize;
                        switch (getTool()) {
                            case TOOL_FILL:
                                // Fill uses the selected slot of the current tile palette.
                                fillTiles(cursorRow, cursorCol, tileIndex);
                                break;
                            case TOOL_MARK:
                                // On the objects palette every press starts a new one-tile
                                // marquee. On other palettes a press during a drag extends the
                                // current marquee, and otherwise starts one.
                                if (palette == PALETTE_OBJECTS) {
                                    markStartRow = markEndRow = cursorRow;
                                    markStartCol = markEndCol = cursorCol;
                                } else if (marking) {
                                    markEndRow = cursorRow;
                                    markEndCol = cursorCol;
                                } else {
                                    markStartRow = markEndRow = cursorRow;
                                    markStartCol = markEndCol = cursorCol;
                                    marking = true;
                                }
                                // Clearing dragBlock lets the following drag events re-enter this
                                // method, so mark keeps extending and brush paints a stroke.
                                dragBlock = false;
                                break;
                                
                            case TOOL_BRUSH: 
                                setTile(cursorRow, cursorCol);
                                dragBlock = false;
                                break;
                        }
                        if (selectedObject != null) {
                            selectedObject = null;
                        }
                    }
                }
	}
	
	/**
	 * Object drags convert the pointer minus the grab offset with gameWorld.scaleToBase and store
	 * it in 8-bit fixed point. Moving the player does not mark the level unsaved, because
	 * saveLevel skips the player. Brush and mark drags on tile or tag palettes replay
	 * pointerPressed. View drags scroll by the distance from the press point: pressing at x 100
	 * and dragging to 60 from offset 0 gives mapView[0] = 40.
	 */
	public static void pointerDragged(int x, int y) {
		if (draggingObject) {
			selectedObject.setX(gameWorld.scaleToBase(x - draggingObjectOffsetX) << 8);
			selectedObject.setY(gameWorld.scaleToBase(y - draggingObjectOffsetY) << 8);
            gameWorld.sortObjects();
                        if (selectedObject != gameWorld.player)
                            mapChanged();
		} else if ((palette <= PALETTE_TILES_SHARED || palette == PALETTE_TAGS) && (getTool() == TOOL_BRUSH || getTool() == TOOL_MARK)) {
                    if (!dragBlock)
                        pointerPressed(x, y);
                } else if (movingView) {
			gameWorld.mapView[0] = movingStartMapViewOffsetX + (movingStartPointerX - x);
			gameWorld.mapView[1] = movingStartMapViewOffsetY + (movingStartPointerY - y);
		}
	}

	
	/**
	 * Returns the first object in the level list whose sprite bounds strictly contain the
	 * map-pixel point, or null when objects are hidden. List order, not draw order, decides
	 * overlaps.
	 */
	public static GameObject getObjectAt(int x, int y) {
		if (!showObjects)
                    return null;
		Vector o = (Vector)gameObjects.elementAt(levelIndex);
		for (int i = 0; i < o.size(); i++) {
			GameObject go = (GameObject)o.elementAt(i);
			if (x < go.sprite.getRightX() && x > go.sprite.getLeftX() && y < go.sprite.getBottomY() && y > go.sprite.getTopY())
				return go;
		}
		return null;
	}
	
	/**
	 * Re-adds every stored object of the current level to gameWorld and re-sorts the draw order.
	 */
	public static void showObjects() {
		Vector o = (Vector)gameObjects.elementAt(levelIndex);
		for (int i = 0; i < o.size(); i++) {
			GameObject go = (GameObject)o.elementAt(i);
			gameWorld.addObject(go, true);
		}
		gameWorld.sortObjects();
	}
	
	/**
	 * Empties gameWorld.objects entirely, player included, and drops the selection, since hidden
	 * objects cannot be clicked.
	 */
	public static void hideObjects() {
		gameWorld.objects.removeAllElements();
		selectedObject = null;
		gameWorld.sortObjects();
	}

	/**
	 * Applies a tool choice. On the tags palette only the brush is accepted and other choices are
	 * ignored. Choosing mark resets the marquee to the cursor tile, while copy and paste act at
	 * once and then restore the previous tool.
	 */
	public static void setTool(int toolSet) {
            if (palette == PALETTE_TAGS && toolSet != TOOL_BRUSH)
                return;
            int oldTool = tool;
            	tool = toolSet;
            	if (tool == TOOL_MARK) {
                    markStartRow = markEndRow = cursorRow;
                    markStartCol = markEndCol = cursorCol;
            }
            else if (tool == TOOL_COPY) {
                // The buffer covers the marquee inclusively: start (2,3) and end (4,5) give 3 rows
                // by 3 columns, 9 values read from the top-left corner down and to the right.
                copyRows = Math.abs(markStartRow - markEndRow) + 1;
                copyCols = Math.abs(markStartCol - markEndCol) + 1;
                copyTiles = new short[copyRows * copyCols];
                for (int i = 0; i < copyRows; i++)
                    for (int j = 0; j < copyCols; j++)
                        copyTiles[i * copyCols + j] = (short)gameWorld.getTile(Math.min(markStartRow, markEndRow) + i, Math.min(markStartCol, markEndCol) + j);
                tool = oldTool;
            } else if (tool == TOOL_PASTE) {
                    // Paste takes a snapshot, then writes the buffer at the marquee start corner,
                    // skipping cells off the map.
                    saveUndoStep();
                    byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
                    for (int i = 0; i < copyRows; i++)
                        for (int j = 0; j < copyCols; j++) {
                            if (markStartRow + i >= 0 && markStartRow + i < mapDim[0] && markStartCol + j >= 0 && markStartCol + j < mapDim[1])
                                gameWorld.setTile(markStartRow + i, markStartCol + j, copyTiles[i * copyCols + j]);
                        }
                    tool = oldTool;
                    mapChanged();
                }
	}
	
	/**
	 * Effective tool: while K_0 is held it is view, while K_STAR is held it is eyedrop,
	 * and otherwise the stored tool. Press, drag, release and paint all read the tool here, so
	 * these holds apply everywhere.
	 */
	public static int getTool() {
            if (Engine.isPressed(K_0))
                return TOOL_VIEW;
            if (Engine.isPressed(K_STAR))
                return TOOL_EYEDROP;
            return tool;
	}
        
        /**
         * The objects palette switches to mark and the tags palette to the brush; tile palettes
         * keep the current tool.
         */
        public static void setPalette(int paletteSet) {
            palette = paletteSet;
            if (palette == PALETTE_OBJECTS)
                setTool(TOOL_MARK);
            else if (palette == PALETTE_TAGS)
                setTool(TOOL_BRUSH); 
        }
	
	/**
	 * Ends an object drag, closes a marquee or a view drag depending on the effective tool, and
	 * clears dragBlock.
	 */
	public static void pointerReleased(int x, int y) {
		if (draggingObject)
			draggingObject = false;
		if (getTool() == TOOL_MARK)
			marking = false;
		else if (getTool() == TOOL_VIEW)
			movingView = false;
                dragBlock = false;
	}
	
	/**
	 * Turns the selected slot into a stored value: slot 0 gives -1 (empty) and slot n gives n-1,
	 * plus 200 on the middle palette or 400 on shared. Slot 5 on the middle palette gives 204. The
	 * tags palette uses tagsTileIndex with no offset, and coordinates off the map give -1.
	 */
	public static int getTileIdx(int row, int col) {
            int tileIdx = palette <= PALETTE_TILES_SHARED ? tileIndex : tagsTileIndex;
		byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
		if (row < 0 || row >= mapDim[0] || col < 0 || col >= mapDim[1])
                    return -1;
		int ret = tileIdx == 0 ? -1 : tileIdx - 1;
		if (ret != -1)
                    if (palette == PALETTE_TILES_MIDDLE)
                        ret += N_TILES_PER_SHEET;
                    else if (palette == PALETTE_TILES_SHARED)
                        ret += 400;
		return ret;
	}

        /**
         * Writes the selected value at (row, col) of the tile or tag map, and returns without
         * marking a change if (row, col) is off the map or the value is already there.
         */
        public static void setTile(int row, int col) {
		int t = getTileIdx(row, col);
		byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
		if (row < 0 || row >= mapDim[0] || col < 0 || col >= mapDim[1])
                    return;
		short[] map;
                if (palette <= PALETTE_TILES_SHARED)
                    map = (short[])levels.elementAt(levelIndex);
		else
                    map = (short[])tags.elementAt(levelIndex);
		if (map[row * mapDim[1] + col] == t) // tile unchanged, ignore
			return;
                // Tile edits take an undo snapshot and go through gameWorld at the cursor, which
                // the brush caller sets to (row, col) beforehand.
                if (palette <= PALETTE_TILES_SHARED) {
                    saveUndoStep();
                    gameWorld.setTile(cursorRow, cursorCol, t);
                } else {
                    // turn off existing tag
                    for (int i = 0; i < map.length; i++)
                        if (map[i] == t)
                            map[i] = -1;
                    map[row * mapDim[1] + col] = (short)t;
                    // After placing a non-empty tag, the selection moves to the next slot and
                    // wraps to 0 (erase) after the last one. On a sheet of 6 slots, slot 5 becomes
                    // 6 and wraps to 0.
                    if (tagsTileIndex > 0) {
                        tagsTileIndex++;
                        if (tagsTileIndex == tagsTilesSheet.length)
                            tagsTileIndex = 0;
                    }
                }
		mapChanged();
	}
	
	/**
	 * Slot 0 fills with -1 and slot n with n-1 plus the tile palette's offset, as in getTileIdx
	 * (palette 0, 1 or 2 times 200). It returns when the start cell already holds that
	 * value, because fill would otherwise recurse forever: refilled cells would still match
	 * oldTile.
	 */
	public static void fillTiles(int row, int col, int tile) {
		byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
		if (row < 0 || row >= mapDim[0] || col < 0 || col >= mapDim[1])
                    return;
		int tileToFill = tile == 0 ? -1 : tile - 1 + (palette <= PALETTE_TILES_SHARED ? palette * N_TILES_PER_SHEET : 0);
		short oldTile = ((short[])levels.elementAt(levelIndex))[row * mapDim[1] + col];
		if (oldTile == tileToFill)
                    return;
		saveUndoStep();
		fill(row, col, oldTile, tileToFill);
		mapChanged();
	}
	
	/**
	 * Recursive four-way flood fill over connected cells equal to oldTile. Each call writes its
	 * cell first so neighbours stop matching it, and recursion depth can reach the number of
	 * matching cells.
	 */
	public static void fill(int row, int col, int oldTile, int fillTile) {
            gameWorld.setTile(row, col, fillTile);
		if (gameWorld.isOnMap(row - 1, col) && gameWorld.getTile(row - 1, col) == oldTile)
			fill(row - 1, col, oldTile, fillTile);
		if (gameWorld.isOnMap(row, col + 1) && gameWorld.getTile(row, col + 1) == oldTile)
			fill(row, col + 1, oldTile, fillTile);
		if (gameWorld.isOnMap(row + 1, col) && gameWorld.getTile(row + 1, col) == oldTile)
			fill(row + 1, col, oldTile, fillTile);
		if (gameWorld.isOnMap(row, col - 1) && gameWorld.getTile(row, col - 1) == oldTile)
			fill(row, col - 1, oldTile, fillTile);
	}
	
	/**
	 * Every edit path calls this, so the level tab shows an asterisk until the next save or load.
	 */
	public static void mapChanged() {
		saved.setElementAt(new Boolean(false), levelIndex);
	}

	/**
	 * Copies the whole live tile map onto this level's stack; tags and objects are not part of the
	 * snapshot.
	 */
	public static void saveUndoStep() {
		short[] undoStep = new short[gameWorld.map.length];
		System.arraycopy(gameWorld.map, 0, undoStep, 0, gameWorld.map.length);
		((Vector)undoSteps.elementAt(levelIndex)).addElement(undoStep);
	}

	/**
	 * Makes the newest snapshot the live map of the level and pops it, and does nothing on an
	 * empty stack. The level is marked unsaved even if this returns it to its saved contents.
	 */
	public static void undo() {
		Vector levelUndoSteps = (Vector)undoSteps.elementAt(levelIndex);
		if (levelUndoSteps.size() == 0)
			return;
		short[] undoStep = (short[])levelUndoSteps.elementAt(levelUndoSteps.size() - 1);
		levelUndoSteps.removeElementAt(levelUndoSteps.size() - 1);
		levels.setElementAt(undoStep, levelIndex);
		gameWorld.map = undoStep;
		
		mapChanged();
	}
	
	public static void redo() {
	}
	
	/**
	 * Matches by sprite key and returns the first hit, so templates that share a key, such as the
	 * bridge variants, are told apart on reload only by the saved animation byte; -1 means no
	 * template matches.
	 */
	public static int getObjectIndex(GameObject obj) {
		for (int i = 0; i < objectSprites.length; i++)
            if (obj.sprite.spriteKey.equals(objectSprites[i].spriteKey))
				return i;
		return -1;
	}

        /**
         * Drops the empty slot 0, so palette slot n becomes gameWorld.tiles[0][n-1].
         */
        public static void setGroundTileSheet(int sheet) {
            gameWorld.tiles[0] = new SGSprite[tileSheetsGround[sheet].length - 1];
            for (int i = 0; i < gameWorld.tiles[0].length; i++)
                gameWorld.tiles[0][i] = tileSheetsGround[sheet][i + 1];
        }

        /**
         * Same as the ground sheet, for gameWorld.tiles[1].
         */
        public static void setMiddleTileSheet(int sheet) {
            gameWorld.tiles[1] = new SGSprite[tileSheetsMiddle[sheet].length - 1];
            for (int i = 0; i < gameWorld.tiles[1].length; i++)
                gameWorld.tiles[1][i] = tileSheetsMiddle[sheet][i + 1];
        }

        /**
         * Same again for the shared sheet, which every level uses, in gameWorld.tiles[2].
         */
        public static void setSharedTileSheet() {
            gameWorld.tiles[2] = new SGSprite[tileSheetShared.length - 1];
            for (int i = 0; i < gameWorld.tiles[2].length; i++)
                gameWorld.tiles[2][i] = tileSheetShared[i + 1];
        }
        
	/**
	 * Switches the display to level index: installs its sheets, clears gameWorld.objects, and
	 * takes the player out of the old level's list. levelIndex must change only after that
	 * removal, or the player would be taken from the new list. If objects are visible, the player
	 * joins the new level's list and all of them enter the world.
	 */
	public static void setLevel(int index) {
            setGroundTileSheet(((Byte)tileSheetGroundIndex.elementAt(index)).byteValue());
            setMiddleTileSheet(((Byte)tileSheetMiddleIndex.elementAt(index)).byteValue());
            setSharedTileSheet();

            gameWorld.objects.removeAllElements();
		
            // take the player out of the old level's objects
            Vector oldLevelObjects = (Vector)gameObjects.elementAt(levelIndex);
            oldLevelObjects.removeElement(gameWorld.player);
	
            levelIndex = index;

            // load new level
            Vector newLevelObjects = (Vector)gameObjects.elementAt(levelIndex);
            if (showObjects) {
                newLevelObjects.addElement(gameWorld.player);
                for (int i = 0; i < newLevelObjects.size(); i++)
                    gameWorld.addObject((GameObject)newLevelObjects.elementAt(i), true);
            }
            gameWorld.sortObjects();
		
            // gameWorld now uses the level's own array, so later edits to gameWorld.map change the
            // stored level directly.
            gameWorld.map = (short[])levels.elementAt(levelIndex);
            byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
            gameWorld.mapRows = mapDim[0];
            gameWorld.mapCols = mapDim[1];
            gameWorld.level = levelIndex;
	}
	
	/**
	 * Appends a blank 20 by 20 level, all cells -1, to every per-level Vector so they keep the
	 * same length, then makes it current.
	 */
	public static void addLevel() {
            short[] map = new short[20 * 20];
            short[] mapTag = new short[20 * 20];
            for (int i = 0; i < map.length; i++) {
                map[i] = -1;
                mapTag[i] = -1;
            }
            levels.addElement(map);
            levelDimensions.addElement(new byte[] { 20, 20 });
            tileSheetGroundIndex.addElement(new Byte((byte)0));
            tileSheetMiddleIndex.addElement(new Byte((byte)0));
            saved.addElement(new Boolean(false));
            undoSteps.addElement( new Vector() );
            gameObjects.addElement( new Vector() );
            tags.addElement(mapTag);

            setLevel(levels.size() - 1);
	}
        
	/**
	 * Record layout: ground sheet byte, middle sheet byte, rows byte, cols byte, rows*cols shorts
	 * of tile values, a short object count, then for each object a short template index, short x
	 * and y in base units and a byte animation, then getTagData's block. A 2 by 2 map with one
	 * object takes 4 + 8 + 2 + 7 = 21 bytes before the tags.
	 */
	public static void saveLevel(int levelIdx) {
		RecordStore rs = null;
		try {
                    rs = RecordStore.openRecordStore("level" + levelIdx, true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream output = new DataOutputStream(baos);
		
                    // write ground and middle tile sheet indices
                    output.writeByte(((Byte)tileSheetGroundIndex.elementAt(levelIdx)).byteValue());
                    output.writeByte(((Byte)tileSheetMiddleIndex.elementAt(levelIdx)).byteValue());

                    // write map size
                    byte[] mapDim = (byte[])levelDimensions.elementAt(levelIdx);
                    output.writeByte(mapDim[0]);
                    output.writeByte(mapDim[1]);

                    // write map
                    short[] map = (short[])levels.elementAt(levelIdx);
                    for (int i = 0; i < map.length; i++)
                        output.writeShort(map[i]);
                    
                    // write objects
                    Vector objs = ((Vector)gameObjects.elementAt(levelIdx));
                    // The count subtracts one for the player entry that the loop below skips,
                    // when the list holds the player.
                    output.writeShort(objs.contains(gameWorld.player) ? objs.size() - 1 : objs.size());
                    for (int i = 0; i < objs.size(); i++) {
                        GameObject go = (GameObject)objs.elementAt(i);
                        if (go == gameWorld.player)
                            continue;
                        // The index is cast to byte but written as a two-byte short, which
                        // loadLevel reads back with readShort.
                        output.writeShort((byte)getObjectIndex(go));
			output.writeShort(gameWorld.scaleToBase(go.sprite.x));
			output.writeShort(gameWorld.scaleToBase(go.sprite.y));
                        output.writeByte(go.sprite.currentAnimation);
                    }
                    
                    // Tag bytes go straight into baos after DataOutputStream's writes;
                    // DataOutputStream does not buffer, so the byte order is kept.
                    baos.write( getTagData(levelIdx) );
                    
                    byte[] mapData = baos.toByteArray();
		
                    output.close();
                    baos.close();
                    // A new store receives the level as record 1 through addRecord; later saves
                    // overwrite record 1.
                    if (rs.getNumRecords() == 0) {
			rs.addRecord(mapData, 0, mapData.length);
                    } else {
			rs.setRecord(1, mapData, 0, mapData.length);
                    }
                    // Marked saved only once the record is stored; a failed save keeps the
                    // asterisk.
                    saved.setElementAt(new Boolean(true), levelIdx);
                    rs.closeRecordStore();
		} catch (Exception e) {
                    try {
                        if (rs != null)
                            rs.closeRecordStore();
                    } catch (Exception ex) {
                    }
                }
	}
        
        /**
         * Tag block: bytes 1 and 0 as a header, a count byte equal to the highest tag value
         * present plus one, then a row byte and a column byte for each value from 0 up. With tag 0
         * at (2,3) and tag 1 at (5,7) it is 1, 0, 2, 2, 3, 5, 7. A value below the highest that is
         * not placed is written as row and column -1, which loadLevel skips as off the map. Values
         * outside 0 to 4 are ignored, and if a value occurs twice the later cell wins.
         */
        public static byte[] getTagData(int levelIdx) {
            try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(baos);
            
            
            byte[] mapDim = (byte[])levelDimensions.elementAt(levelIdx);
            short[] map = (short[])tags.elementAt(levelIdx);
            
            short[][] waitressTarget = new short[5][];
            int maxWaitress = 0;
            if (map == null)
                Engine.echo("tagData = null for level " + levelIdx);
            for (int i = 0; i < map.length; i++) {
                if (map[i] == -1)
                    continue;
                
                // Row and column come from the row-major index: with 20 columns, index 47 is row
                // 2, column 7.
                int row = i / mapDim[1];
                int col = i % mapDim[1];

                if (map[i] < 0 || map[i] > 4)
                    continue;
                
                maxWaitress = Math.max(maxWaitress, map[i] + 1);
                waitressTarget[map[i]] = new short[] {(short)row, (short)col};
            }
            
            output.writeByte(1);
            output.writeByte(0);
            output.writeByte(maxWaitress); // max waitress
            for (int i = 0; i < maxWaitress; i++) {
                output.writeByte(waitressTarget[i] == null ? -1 : waitressTarget[i][0]);
                output.writeByte(waitressTarget[i] == null ? -1 : waitressTarget[i][1]);
            }
            
            return baos.toByteArray();
            } catch (Exception e) {
            }
            return null;
        }

	public static void saveAllLevels() {
	}

	/**
	 * Reads record 1 of store level+levelIdx in saveLevel's layout. openRecordStore with create
	 * false throws when the store is missing; the catch then returns false, which is how
	 * loadAllLevels finds the end. Levels load in index order into fresh Vectors, so addLevel
	 * creates slot levelIdx and makes it current, which the setTile calls below need. A record
	 * that fails to parse leaves a blank level in its slot, and loading goes on.
	 */
	public static boolean loadLevel(int levelIdx) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("level" + levelIdx, false);
                        if (rs == null || rs.getNumRecords() == 0) {
                            if (rs != null)
                                rs.closeRecordStore();
                            return false;
                        }

                        addLevel();
                        
                        byte[] mapData = rs.getRecord(1);
                        
                        ByteArrayInputStream bais = new ByteArrayInputStream(mapData);
                        DataInputStream input = new DataInputStream(bais);
                        
			// read ground and middle tile sheet indices
                        tileSheetGroundIndex.setElementAt(new Byte(input.readByte()), levelIdx);
                        tileSheetMiddleIndex.setElementAt(new Byte(input.readByte()), levelIdx);
                        // The stored size replaces the default 20 by 20 before the map is sized
                        // from it; Java evaluates the two readByte calls left to right, giving
                        // rows then cols.
                        levelDimensions.setElementAt(new byte[] { input.readByte(), input.readByte() }, levelIdx);

                        // read map
                        byte[] mapDim = (byte[])levelDimensions.elementAt(levelIdx);
                        short[] map = new short[mapDim[0] * mapDim[1]];
			for (int i = 0; i < map.length; i++) {
                            map[i] = input.readShort();
                        }
                        levels.setElementAt(map, levelIdx);
                        
                        // read objects
                        short nObjects = input.readShort();
                        // Each object is rebuilt from its template index and position, and its
                        // saved animation is restarted.
                        for (int i = 0; i < nObjects; i++) {
                            short index = input.readShort();
                            short x = input.readShort();
                            short y = input.readShort();
                            byte animation = input.readByte();
                            GameObject go = GameObject.createFromPosition(x, y);
                            go.sprite = new SGSprite(objectSprites[index]);
                            go.sprite.startAnimation(animation, 0);
                            ((Vector)gameObjects.elementAt(levelIdx)).addElement(go);
                        }
                        
                        // The tag map starts empty at the same size as the tile map and is then
                        // filled from the tag block.
                        short[] mapTag = new short[map.length];
                        for (int i = 0; i < mapTag.length; i++)
                            mapTag[i] = -1;
                        tags.setElementAt(mapTag, levelIdx);
                        
                        // skip the two header bytes of the tag data
                        input.readByte();
                        input.readByte();

                        // Tags are replayed through setTile with the tags palette active,
                        // selecting slot i+1 so the stored value is i. palette is set directly
                        // rather than through setPalette so the tool is untouched, and it is reset
                        // to ground afterwards.
                        int nWaitresses = input.readByte();
                        palette = PALETTE_TAGS;
                        for (int i = 0; i < nWaitresses; i++) {
                            tagsTileIndex = i + 1;
                            // Row byte comes first, then the column byte, matching getTagData.
                            setTile(input.readByte(), input.readByte());
                        }
                        tagsTileIndex = 0;
                        palette = PALETTE_TILES_GROUND;
                        
			input.close();
			bais.close();
			// Set only after the replay, because each setTile call marked the level changed.
			saved.setElementAt(new Boolean(true), levelIdx);
			rs.closeRecordStore();
                        
                        return true;
		} catch (Exception e) {
                    try {
                        if (rs != null)
                            rs.closeRecordStore();
                    } catch (Exception ex) {
                    }
                    // The slot was created, so the record failed to parse: replace the
                    // half-loaded level with a blank one, keeping later levels at their indices.
                    if (levels.size() > levelIdx) {
                        levels.removeElementAt(levelIdx);
                        levelDimensions.removeElementAt(levelIdx);
                        tileSheetGroundIndex.removeElementAt(levelIdx);
                        tileSheetMiddleIndex.removeElementAt(levelIdx);
                        saved.removeElementAt(levelIdx);
                        undoSteps.removeElementAt(levelIdx);
                        gameObjects.removeElementAt(levelIdx);
                        tags.removeElementAt(levelIdx);
                        addLevel();
                        return true;
                    }
                }
                return false;
	}
	
	/**
	 * Starts from fresh level, size, sheet, saved, undo and object Vectors and loads stores
	 * level0, level1 and so on until one is missing or has no record.
	 */
	public static void loadAllLevels() {
            levels = new Vector();
            levelDimensions = new Vector();
            tileSheetGroundIndex = new Vector();
            tileSheetMiddleIndex = new Vector();
            saved = new Vector();
            undoSteps = new Vector();
            gameObjects = new Vector();

            int i = 0;
            while (loadLevel(i))
                i++;
            // With no stored levels a blank one is created and marked saved, so the editor always
            // has a level 0.
            if (i == 0) {
                addLevel();
                saved.setElementAt(new Boolean(true), i);
            }
	}
	
	/**
	 * Builds a rows by cols copy of oldMap that keeps the top-left overlap and fills new cells
	 * with -1. Going from 20x20 to 21x20 keeps all 400 values and adds an empty row of 20, while
	 * 20x20 to 20x19 drops the last column. The identity check below tells the level's tile map,
	 * which also updates the stored size and gameWorld, from its tag map.
	 */
	public static void setMapDimensions(short[] oldMap, int rows, int cols) {
		// A size of zero is rejected and leaves the maps unchanged.
		if (rows == 0 || cols == 0)
                    return;
		byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
		byte oldMapRows = mapDim[0];
		byte oldMapCols = mapDim[1];
		short[] newMap = new short[rows * cols];
		for (int i = 0; i < newMap.length; i++)
			newMap[i] = -1;
		int nRows = Math.min(rows, oldMapRows);
		int nCols = Math.min(cols, oldMapCols);
		for (int i = 0; i < nRows; i++) {
			for (int j = 0; j < nCols; j++) {
				// Cells are copied one by one because the row length changes: old (i, j) is at
				// i*oldMapCols + j and new (i, j) is at i*cols + j.
				if ((i * cols + j) < newMap.length && (i * oldMapCols + j) < oldMap.length)
					newMap[i * cols + j] = oldMap[i * oldMapCols + j];
			}
		}
		
		if (oldMap == levels.elementAt(levelIndex)) {
                    levels.setElementAt(newMap, levelIndex);
                    // The size is stored as bytes; (byte) keeps only the low 8 bits, so sizes
                    // above 127 do not survive the cast.
                    levelDimensions.setElementAt(new byte[] { (byte)rows, (byte)cols }, levelIndex);
                    // Snapshots of the old size no longer fit the stored size, so the resize
                    // empties the level's undo stack.
                    ((Vector)undoSteps.elementAt(levelIndex)).removeAllElements();
                    gameWorld.map = newMap;
                    gameWorld.mapRows = rows;
                    gameWorld.mapCols = cols;
                    // Shows the new size label for 25 ticks.
                    levelDimensionsCountdown = 25;
		} else {
                    tags.setElementAt(newMap, levelIndex);
                }
		mapChanged();
	}
	
	// direction: DIRECTION_UP, DIRECTION_RIGHT, DIRECTION_DOWN, anything else = left
	public static void shiftMap(short[] oldMap, int rows, int cols, int direction) {
		// Moves every cell one step in the given direction, fills vacated cells with -1 and drops
		// cells pushed off the edge; rows and cols must describe oldMap.
		if (oldMap == null)
                    return;
		short[] newMap = new short[oldMap.length];
		for (int k = 0; k < newMap.length; k++)
                    newMap[k] = -1;

		if (direction == DIRECTION_UP || direction == DIRECTION_DOWN) {
                    for (int j = 0; j < cols; j++) {
                        for (int i = 0; i < rows; i++) {
                            int idx = i * cols + j;
                            int newIdx;
                            if (direction == DIRECTION_UP)
                                newIdx = (i - 1) * cols + j;
                            else
                                newIdx = (i + 1) * cols + j;
                            // Vertical moves keep the column, so only the array bounds drop cells:
                            // the top row shifted up, or the bottom row shifted down, falls off.
                            if (newIdx < 0 || newIdx >= newMap.length || j != newIdx % cols)
                                continue;
                            newMap[newIdx] = oldMap[idx];
                        }
		    }
		} else {
                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < cols; j++) {
                            int idx = i * cols + j;
                            int newIdx;
                            if (direction == DIRECTION_RIGHT)
                                newIdx = i * cols + (j + 1);
                            else
                                newIdx = i * cols + (j - 1);
                            // Horizontal moves must stay in their row. With cols 20, cell (3,19)
                            // shifted right gives index 80, which is row 4, so it is dropped
                            // instead of wrapping.
                            if (newIdx < 0 || newIdx >= newMap.length || i != newIdx / cols)
                                continue;
                            newMap[newIdx] = oldMap[idx];
                        }
                    }
		}
		// Only a tile-map shift moves objects, by 4096 = 16 << 8 in their fixed-point positions,
		// so shifting the tag map afterwards does not move them twice.
		if (oldMap == levels.elementAt(levelIndex)) {
			levels.setElementAt(newMap, levelIndex);
			gameWorld.map = newMap;
			Vector o = (Vector)gameObjects.elementAt(levelIndex);
			for (int i = 0; i < o.size(); i++) {
				GameObject go = (GameObject)o.elementAt(i);
                                if (direction == DIRECTION_UP)
					go.moveY(-4096);
				else if (direction == DIRECTION_RIGHT)
					go.moveX(4096);
				else if (direction == DIRECTION_DOWN)
					go.moveY(4096);
				else
					go.moveX(-4096);
			}
		} else {
			tags.setElementAt(newMap, levelIndex);
                }
	}
	
	/**
	 * Draws the editor overlay: optional tag and row/column layers, a grid aligned to the scroll,
	 * a frame around the map, the marquee or the selected-object frame, then the palette area and
	 * all buttons at the positions pointerPressed tests. x and y offset the frames drawn in map
	 * space.
	 */
	public static void paint(Graphics g, int x, int y) {
		int h = FontMgr.charHeight[Engine.font];
		byte[] mapDim = (byte[])levelDimensions.elementAt(levelIndex);
                byte currentTileSheetGroundIndex = ((Byte)tileSheetGroundIndex.elementAt(levelIndex)).byteValue();
                byte currentTileSheetMiddleIndex = ((Byte)tileSheetMiddleIndex.elementAt(levelIndex)).byteValue();

                if (showTags) {
                    drawTiles(g, tagsTilesSheet, (short[])tags.elementAt(levelIndex));
                }
                if (showRowCol)
                    drawTiles(g, null, null);

		g.setColor(0);
		// Grid lines start at minus the scroll modulo tileSize, so they stay on tile borders while
		// scrolling: offset 37 with tileSize 16 starts at -5.
		for (int xx = -(gameWorld.mapView[0] % GameWorld.tileSize); xx < Device.WIDTH; xx += GameWorld.tileSize)
			g.drawLine(xx, 0, xx, Device.HEIGHT);
		for (int yy = -(gameWorld.mapView[1] % GameWorld.tileSize); yy < Device.HEIGHT; yy += GameWorld.tileSize)
			g.drawLine(0, yy, Device.WIDTH, yy);
		// rectangle around whole map
		g.setColor(0xffffff);
		g.drawRect(x, y, mapDim[1] * GameWorld.tileSize, mapDim[0] * GameWorld.tileSize);

		// rectangle around mark
		if (selectedObject == null) {
                    g.setColor(0x00ff00);
                    // The marquee is drawn from its smaller corner with an inclusive size, so
                    // corners (4,5) and (2,3) give a 3 by 3 tile rectangle.
                    if (getTool() == TOOL_MARK)
                        g.drawRect(Math.min(markStartCol, markEndCol) * GameWorld.tileSize + x, Math.min(markStartRow, markEndRow) * GameWorld.tileSize + y, (Math.abs(markStartCol - markEndCol) + 1) * GameWorld.tileSize, (Math.abs(markStartRow - markEndRow) + 1) * GameWorld.tileSize);
		}
		
		// selected object rectangle
		if (selectedObject != null) {
                    g.setColor(0xffffff);
                    // draw rectangle around object, as well as coordinates
                    g.drawRect(selectedObject.sprite.getLeftX() + x, selectedObject.sprite.getTopY() + y, selectedObject.sprite.getWidth(), selectedObject.sprite.getHeight());

                    // >> 8 drops the fraction of the fixed-point position.
                    FontMgr.drawString(Engine.font, g, "x: " + (selectedObject.x >> 8), selectedObject.sprite.getRightX() + 2 + x, selectedObject.sprite.getTopY() + y, Graphics.TOP | Graphics.LEFT);
                    FontMgr.drawString(Engine.font, g, "y: " + (selectedObject.y >> 8), selectedObject.sprite.getRightX() + 2 + x, selectedObject.sprite.getTopY() + FontMgr.charHeight[Engine.font] + y, Graphics.TOP | Graphics.LEFT);
		}
		
		g.setColor(0xffffff);
		g.fillRect(0, paletteTopY, Device.WIDTH, Device.HEIGHT - paletteTopY);

                // Tile palettes show the sheet chosen for the current level, or the shared sheet.
                if (palette <= PALETTE_TILES_SHARED)
                    drawTilePalette(g, palette == PALETTE_TILES_GROUND ? tileSheetsGround[currentTileSheetGroundIndex] : (palette == PALETTE_TILES_MIDDLE ? tileSheetsMiddle[currentTileSheetMiddleIndex] : tileSheetShared), tileIndex);
                else if (palette == PALETTE_OBJECTS) {
                    // Objects fill rows 32 pixels high of objectWidth-wide cells. Each cell is
                    // clipped so wide sprites do not spill into their neighbours, and the clip is
                    // reset after each one. Entries keyed hill keep their cell but draw nothing.
                    for (int i = 0; i < objectSprites.length; i++) {
                        if (objectSprites[i].spriteKey.equals("hill"))
                            continue;
                        int tilesPerRow = Device.WIDTH / objectWidth;
                        if (i < tilesPerRow) {
                            g.setClip(i * objectWidth, paletteTopY, objectWidth, Device.HEIGHT - paletteTopY);
                            objectSprites[i].paint(g, i * objectWidth + objectWidth / 2, paletteTopY + 32 - 16);
                        } else {
                            g.setClip((i % tilesPerRow) * objectWidth, paletteTopY + (i / tilesPerRow) * 32, objectWidth, Device.HEIGHT - paletteTopY);
                            objectSprites[i].paint(g, (i % tilesPerRow) * objectWidth + objectWidth / 2, paletteTopY + (i / tilesPerRow) * 32 + 32 - 16);
                        }
                        
                        g.setClip(0, 0, Device.WIDTH, Device.HEIGHT);
                    }
		} else if (palette == PALETTE_TAGS) {
                    drawTilePalette(g, tagsTilesSheet, tagsTileIndex);
                }

		// Palette tabs, 60 pixels each, in the row just above paletteTopY.
		drawSquare(g, 0,         paletteTopY - h, 60, h, "tiles ground", palette == PALETTE_TILES_GROUND);
		drawSquare(g, 60,        paletteTopY - h, 60, h, "tiles middle", palette == PALETTE_TILES_MIDDLE);
		drawSquare(g, 60 + 60,   paletteTopY - h, 60, h, "tiles shared", palette == PALETTE_TILES_SHARED);
		drawSquare(g, 60*3,      paletteTopY - h, 60, h, "objects", palette == PALETTE_OBJECTS);
        drawSquare(g, 60*4,      paletteTopY - h, 60, h, "tags", palette == PALETTE_TAGS);

		// Sheet selectors sit one row higher, and an open list stacks its names upward from there,
		// highlighting the current level's sheet.
		drawSquare(g, 0,         paletteTopY - (2 * h), 60, h, "ground", tileSheetSelectionGround);
                if (tileSheetSelectionGround) {
                    int y1 = paletteTopY - (2 * h) - (tileSheetsGround.length * h);
                    for (int i = 0; i < tileSheetsGround.length; i++) {
                        drawSquare(g, 0,         y1, 60, h, tileSheetNamesGround[i], currentTileSheetGroundIndex == i);
                        y1 += h;
                    }
                }

		drawSquare(g, 60,         paletteTopY - (2 * h), 60, h, "middle", tileSheetSelectionMiddle);
                if (tileSheetSelectionMiddle) {
                    int y1 = paletteTopY - (2 * h) - (tileSheetsMiddle.length * h);
                    for (int i = 0; i < tileSheetsMiddle.length; i++) {
                        drawSquare(g, 60,         y1, 60, h, tileSheetNamesMiddle[i], currentTileSheetMiddleIndex == i);
                        y1 += h;
                    }
                }

		g.setColor(0x000000);
		g.fillRect(0, 0, Device.WIDTH, h);
		g.setColor(0xffffff);
		g.drawLine(0, h, Device.WIDTH, h);
		
		// square list of levels
		for (int i = 0; i < levels.size(); i++) {
			if (i == levelIndex) {
				g.setColor(0x535353);
				g.fillRect(40 * i + 1, 0, 39, h);
			}
			// Unsaved levels show an asterisk before the name.
			String label = ((Boolean)saved.elementAt(i)).booleanValue() ? "level" + i : "*level" + i ;
			FontMgr.drawString(Engine.font, g, label, 40 * i + 20, 0, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xffffff);
			g.drawLine(40 * (i + 1), 0, 40 * (i + 1), h);
		}
		g.drawLine(Device.WIDTH - 40, 0, Device.WIDTH - 40, h);
		FontMgr.drawString(Engine.font, g, "add", Device.WIDTH - 20, 0, Graphics.HCENTER | Graphics.TOP);
		
		// map dimensions
		g.setColor(0);
		g.fillRect(Device.WIDTH - 40, 3 * h, 40, h);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 40, 3 * h, 40, h);
		FontMgr.drawString(Engine.font, g, "+row", Device.WIDTH - 20, 3 * h, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0);
		g.fillRect(Device.WIDTH - 40, 4 * h, 40, h);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 40, 4 * h, 40, h);
		FontMgr.drawString(Engine.font, g, "-row", Device.WIDTH - 20, 4 * h, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0);
		g.fillRect(Device.WIDTH - 40, 5 * h, 40, h);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 40, 5 * h, 40, h);
		FontMgr.drawString(Engine.font, g, "+col", Device.WIDTH - 20, 5 * h, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0);
		g.fillRect(Device.WIDTH - 40, 6 * h, 40, h);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 40, 6 * h, 40, h);
		FontMgr.drawString(Engine.font, g, "-col", Device.WIDTH - 20, 6 * h, Graphics.HCENTER | Graphics.TOP);

		// After a resize the new size shows beside the dimension buttons until
		// levelDimensionsCountdown runs out.
		if (levelDimensionsCountdown > 0)
			FontMgr.drawString(Engine.font, g, "" + mapDim[0] + " x " + mapDim[1], Device.WIDTH - 40 - 4, 4 * h + (h / 2), Graphics.TOP | Graphics.RIGHT);

		// map manipulation
		g.setColor(0);
		g.fillRect(Device.WIDTH - 50, 8 * h, 50, h);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 50, 8 * h, 50, h);
		FontMgr.drawString(Engine.font, g, "shift up", Device.WIDTH - 25, 8 * h, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0);
		g.fillRect(Device.WIDTH - 50, 9 * h, 50, h);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 50, 9 * h, 50, h);
		FontMgr.drawString(Engine.font, g, "shift right", Device.WIDTH - 25, 9 * h, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0);
		g.fillRect(Device.WIDTH - 50, 10 * h, 50, h);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 50, 10 * h, 50, h);
		FontMgr.drawString(Engine.font, g, "shift down", Device.WIDTH - 25, 10 * h, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0);
		g.fillRect(Device.WIDTH - 50, 11 * h, 50, h);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 50, 11 * h, 50, h);
		FontMgr.drawString(Engine.font, g, "shift left", Device.WIDTH - 25, 11 * h, Graphics.HCENTER | Graphics.TOP);

		// Toggle buttons in rows 13 to 15 are shaded while their option is on.
		drawSquare(g, Device.WIDTH - 40, 13 * h, 40, h, "objects", showObjects);
		drawSquare(g, Device.WIDTH - 40, 14 * h, 40, h, "tags", showTags);
		drawSquare(g, Device.WIDTH - 40, 15 * h, 40, h, "col row", showRowCol);
		
                // deletes selected object
		if (selectedObject != null)
			drawSquare(g, Device.WIDTH - 40, 17 * h, 40, h, "del obj", false);
		

		// Save button in row 1 at the right, under add.
		g.setColor(0);
		g.fillRect(Device.WIDTH - 40, FontMgr.charHeight[Engine.font], 40, FontMgr.charHeight[Engine.font]);
		g.setColor(0xffffff);
		g.drawRect(Device.WIDTH - 40, FontMgr.charHeight[Engine.font], 40, FontMgr.charHeight[Engine.font]);
		FontMgr.drawString(Engine.font, g, "save", Device.WIDTH - 20, FontMgr.charHeight[Engine.font], Graphics.HCENTER | Graphics.TOP);

                // Undo button in row 1 at the left, above the tool list.
                g.setColor(0);
                g.fillRect(0, FontMgr.charHeight[Engine.font], 40, FontMgr.charHeight[Engine.font]);
                g.setColor(0xffffff);
                g.drawRect(0, FontMgr.charHeight[Engine.font], 40, FontMgr.charHeight[Engine.font]);
                FontMgr.drawString(Engine.font, g, "undo", 20, FontMgr.charHeight[Engine.font], Graphics.HCENTER | Graphics.TOP);

                // The shaded tool is the effective one from getTool, so holding the view or
                // eyedrop key shows that tool.
                for (int i = 0; i < TOOL_NAMES.length; i++) {
                    if (i == getTool())
				g.setColor(0x535353);
			else
				g.setColor(0);
                    g.fillRect(0, 2 * FontMgr.charHeight[Engine.font] + i * FontMgr.charHeight[Engine.font], 40, FontMgr.charHeight[Engine.font]);
                    g.setColor(0xffffff);
                    g.drawRect(0, 2 * FontMgr.charHeight[Engine.font] + i * FontMgr.charHeight[Engine.font], 40, FontMgr.charHeight[Engine.font]);
                    FontMgr.drawString(Engine.font, g, TOOL_NAMES[i], 20, 2 * FontMgr.charHeight[Engine.font] + i * FontMgr.charHeight[Engine.font], Graphics.HCENTER | Graphics.TOP);
		}

	}
	
	/**
	 * Filled button with a white border and a centred label, shaded grey when current is true;
	 * used for tabs, sheet lists and toggles.
	 */
	public static void drawSquare(Graphics g, int rx, int ry, int rw, int rh, String label, boolean current) {
		if (current)
			g.setColor(0x535353);
		else
			g.setColor(0);
		g.fillRect(rx, ry, rw, rh);
		g.setColor(0xffffff);
		g.drawRect(rx, ry, rw, rh);
		FontMgr.drawString(Engine.font, g, label, rx + rw / 2, ry, Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * Lays slots left to right in tileSize cells and wraps when the next cell would pass the
	 * screen edge. A row's step is the height of its last cell, doubled for sprites taller than a
	 * tile. Sprites are painted at their bottom-centre point, and the empty slot 0 is a black
	 * square one tile below the row top.
	 */
	public static void drawTilePalette(Graphics g, SGSprite[] tileSheet, int curTile) {
		if (tileSheet == null)
                    return;
		int x = 0, y = paletteTopY;
		for (int i = 0; i < tileSheet.length; i++) {
			int h = GameWorld.tileSize;
			if (tileSheet[i] == null) {
				g.setColor(0x000000);
				g.fillRect(x, y + GameWorld.tileSize, GameWorld.tileSize, GameWorld.tileSize);
			} else {
				if (tileSheet[i].getHeight() > GameWorld.tileSize)
					h = GameWorld.tileSize * 2;
				tileSheet[i].paint(g, x + GameWorld.tileSize / 2, y + h);
			}
			
			if (i == curTile) {
				g.setColor(0x00ff00);
				g.drawRect(x, y, GameWorld.tileSize - 1, h - 1);
			}
			x += GameWorld.tileSize;
			if (x + GameWorld.tileSize > Device.WIDTH) {
				x = 0;
				y += h;
			}
		}
	}
	
	/**
	 * Draws only the cells in view plus one cell of margin, clamped to the map: view y 40 with
	 * tileSize 16 starts at row 2. A null sheet labels each cell col,row. Otherwise a stored value
	 * v draws sheet slot v+1, and -1 or a slot past the sheet draws nothing. map must use
	 * gameWorld.mapCols as its row length.
	 */
	public static void drawTiles(Graphics g, SGSprite[] tileSheet, short[] map) {
		int x = -gameWorld.mapView[0];
		int y = -gameWorld.mapView[1];
                int startRow = Math.max(0, gameWorld.mapView[1] / GameWorld.tileSize);
                int startCol = Math.max(0, gameWorld.mapView[0] / GameWorld.tileSize);
                int endRow = Math.min(gameWorld.mapRows - 1, (gameWorld.mapView[1] + gameWorld.viewHeight) / GameWorld.tileSize + 1);
                int endCol = Math.min(gameWorld.mapCols - 1, (gameWorld.mapView[0] + Device.WIDTH) / GameWorld.tileSize + 1);
                for (int i = startRow; i <= endRow; i++) {
                    for (int j = startCol; j <= endCol; j++) {
                        if (tileSheet == null) {
                            String label = "" + j + "," + i;
                            FontMgr.drawString(0, g, label, x + j * GameWorld.tileSize + (GameWorld.tileSize / 2), y + i * GameWorld.tileSize + (GameWorld.tileSize / 2), Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            int t = map[i * gameWorld.mapCols + j];
                            if (t != -1)
				t++;
                            if (t != -1 && t < tileSheet.length)
                                tileSheet[t].paint(g, x + (j * GameWorld.tileSize) + GameWorld.tileSize / 2, y + (i * GameWorld.tileSize) + GameWorld.tileSize);
                        }
                    }
                }
	}
}
