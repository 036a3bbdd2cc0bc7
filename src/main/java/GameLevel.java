/*
 * Runs one level of a tile-map game on a MIDP canvas. loadStep builds the level in stages as
 * GameScreen.progress climbs to 10, reading shared tables, sprite atlases and the level's script
 * file, and unloadLevel tears it down. Each update moves the actors and steps the trigger scripts
 * through runScripts and runScriptCommand, where command 0 loads the map and spawns actors. It
 * then gathers actors near the focused player, moves the camera, re-sorts the draw lists and
 * decides win or loss, while updatePlayer turns keys and tile behaviour codes into player moves.
 * paint draws a ring-buffered background, then actors, overlays, HUD, timer and results, and much
 * of the state is static and shared with Actor and GameScreen, so load stages must run in order
 * and unloadLevel must reset it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel {
    // ── rendering / scroll ──
    private int   topMargin;
    /**
     * Playfield height in pixels: the canvas height minus the 22-pixel top margin set in loadStep
     * stage 2. It is the clip height for paint, the height of the background cache viewport, and
     * the height that layoutWindow and fitsHeight measure against.
     */
    private static int  viewHeight;
    /**
     * Top-left corner of the view in map pixels, as {x, y}. GameScreen.layoutWindow moves it
     * toward the camera target, paint draws actors offset by its negation, and rebuildVisible
     * tests actor pixels against it.
     */
    public  static int[] cameraPos   = new int[2];
    /**
     * Set by command 0 when the map is no wider, or no taller, than the view. Both flags go to
     * layoutWindow with every camera move.
     */
    private boolean fitsWidth, fitsHeight;
    /**
     * Scroll direction code for layoutWindow: -1 while the camera rests, or 1, 3 or 5 when command
     * 1 asks for one through frame[5]. centerCamera puts it back to -1 once the camera reaches its
     * target with no script waiting on it.
     */
    private int   scrollDir    = -1;
    // ── identity ──
    public  static int  levelIndex;
    /**
     * Highest level index loaded so far. Command 0 raises it and stores it as saveData[0].
     */
    public  static int  maxLevel;
    /**
     * Map style byte read by command 0. It picks the levelNames tile set (0 level2, 1 level1, 2
     * level3) and selects which tile ids count as tiger jumps and Sid slides in updatePlayer. Only
     * value 1 creates the splash actors.
     */
    public  static int  levelType;
    // ── map ──
    private static short[] tileIds;
    /**
     * mapRows and mapCols size tileIds, which is stored row-major, so cell (row, col) is
     * tileIds[row * mapCols + col]. With 20 columns, cell (2, 3) is index 43.
     */
    private static int mapRows;
    private static int mapCols;
    /**
     * Map size in pixels: columns or rows times tileScale. 30 columns at scale 16 give 480.
     */
    public  static int  mapPixelWidth;
    public  static int  mapPixelHeight;
    // ── protagonists ──
    public static Actor focusActor;
    /**
     * The three player characters, made by command 0 only for the levels that use them: the
     * elephant for all but levels 1 and 2, the tiger for all but 0 and 1, and Sid for all but 0
     * and 2. Each is also in actorsById under the hash of its sprite name.
     */
    public Actor elephant, tiger, sid;
    /**
     * Cursor actor of type 31, made by command 0. While cursor mode is off it is hidden and parked
     * at tile (0, -5).
     */
    public static Actor pointer;
    /**
     * Holds the focused actor while cursor mode has set focusActor to null; drawHud reads its
     * lives and icon in that state.
     */
    private Actor savedFocus;
    // ── actor registry ──
    public  Vector actors;
    /**
     * Actors waiting to join actors. flushPendingAdds moves them over, either at once when
     * immediate is true or at the end of the update pass or of command 0.
     */
    private Vector pendingAdds;
    /**
     * Actors waiting to leave actors. addPendingRemoval flushes this queue at once, and update
     * flushes it again after the actor pass.
     */
    private Vector pendingRemovals;
    /**
     * Rebuilt by rebuildVisible every frame and holds only actors near the view; update and paint
     * walk backActors first and this group second.
     */
    private Vector frontActors;   // front group (y-sorted, drawn above the back group)
    private Vector backActors;    // back group (y-sorted)
    /**
     * The actor centerCamera follows. It may be a player, a scripted actor, a speech bubble's
     * owner, the cursor, or a bare actor that command 1 makes for an empty cell.
     */
    public  Actor cameraTarget;
    private Actor auxActor;
    /**
     * Type 11 hint actor that never enters actors: update and paint handle it directly while its
     * sprite is visible. updatePlayer shows it when the player faces a type 10 actor in the right
     * sequence and hides it when nothing is in front.
     */
    private Actor hintActor;
    /**
     * Type 0 actor made by command 0 and kept out of actors. drawDialog switches it to sequence 4
     * when it draws a style 3 box.
     */
    private static Actor hudSprite;
    /**
     * Effects are drawn by drawHud while toggles[1] is set, and counted into bonusCollected once
     * it is cleared. The vector is static, so unloadLevel has to empty it.
     */
    public  static Vector pickupEffects = new Vector();
    // ── collision workspace ──
    private Vector nearbyActors;
    /**
     * Kind 1 actors from nearbyActors that lie ahead of the focused actor in its facing direction.
     * updatePlayer replaces this vector every frame and acts on each entry.
     */
    private Vector candidates     = new Vector();
    /**
     * Cell in front of the player as {row, col, tileId}, or a probeTiles result for Sid, or null
     * when nothing listed is there. updatePlayer sets it and clears it within the same pass.
     */
    private int[]  targetCell;
    private int[]  prevTarget;
    // ── by-id indices ──
    private static Hashtable actorsById;
    /**
     * Maps an area id to {row0, col0, row1, col1} in tiles, inclusive. Command 11 adds and removes
     * areas, and area conditions in runScripts test them.
     */
    private Hashtable areas;
    /**
     * Scripts that runScripts steps each frame. Trigger scripts join at load, and follow-ups
     * without an owner join when the script naming them ends. One-shot scripts without an owner
     * leave when they end.
     */
    private Vector    triggers;
    /**
     * Every script from the level's script file, in file order. Each entry is an int[][] with the
     * header at index 0 and command frames after it; findScript searches it by header id.
     */
    private int[][][] scriptTable;
    /**
     * Maps a level index to the Vector of actors that command 4 created in that level or command 2
     * moved into it. Command 0 puts the listed actors back into actors whenever it loads that
     * level.
     */
    private Hashtable actorsByLevel;
    // ── tile metrics ──
    public  static int tileScale;
    // ── sprite atlases ──
    private static Sprite worldTiles;      // per-level tile block
    private static Sprite sharedTiles;     // always-loaded tile block
    /**
     * Index 0 is the base arrow, and indices 1 to 3 are built from it by Frame with transform
     * codes 1, 5 and 6. drawDialog uses index 0 for a tail below the box, 1 above, 2 on the left
     * and 3 on the right.
     */
    private static Frame[]   dialogArrows;    // dialog pointer arrows
    /**
     * One sprite atlas per spriteNames entry, loaded by loadObjects where levelMask allows.
     * loadStep stage 9 drops every entry but 14.
     */
    public  static Sprite[]  objectLayers;
    /**
     * Entry 0 of objectLayers. drawHud draws its frames from 3 upward as the digits 0 to 9, frames
     * 0 to 2 as the icons of player types 1 to 3, and other fixed frames for the bar.
     */
    private static Sprite hudTiles;
    // ── script state ──
    private int[] cameraWaitScript; // armed by cmd1 -- released when the camera settles
    private int[] pausedScript;   // released by releasePausedScript
    // ── HUD stat icons ──
    public static boolean hudDirty;
    /**
     * -1 when idle. drawHud sets it to 0 when a pickup is counted, update adds one per frame while
     * it is not -1, and drawHud returns it to -1 and marks the HUD dirty once it finds a value
     * from 0 to 11.
     */
    private int hintTimer        = -1;
    /**
     * animalsSaved and animalsToSave feed the win test in update and two HUD digits.
     * bonusCollected and bonusTotal feed the HUD bonus count and the results screen.
     */
    private int animalsSaved     = 0;
    private int animalsToSave    = 0;
    private int bonusCollected   = 0;
    private int bonusTotal       = 0;
    // ── gameplay flags ──
    private static boolean chargeActive = false;
    /**
     * Set by killPlayer and cleared when the splash trail ends on a kind 320 or 10 tile.
     */
    public static boolean playerDown = false;
    /**
     * sidAlert and tigerAlert let the focused Sid or tiger enter kind 290 tiles in canEnter, and
     * they change where rebuildVisible places those characters among type 13, 10, 1 and 5 actors.
     * Command 16 toggles tigerAlert.
     */
    public static boolean sidAlert = false;
    public static boolean tigerAlert = false;
    /**
     * Tile id the tiger last jumped at, or -1 for none. Jumping at a different id clears
     * tigerAlert.
     */
    private static int prevTile          = -1;
    /**
     * True while the player stands on a kind 350 tile; movement then nudges speed through
     * pendingDx and pendingDy instead of setting velocity. It is cleared only when the tiles ahead
     * and behind are both on the map and neither is kind 350.
     */
    public static boolean dashActive = false;
    /**
     * True while the cursor actor has the camera and focusActor is null. Key 8192 enters and
     * leaves this mode.
     */
    public static boolean cursorMode = false;
    /**
     * Set when the elephant pushes a type 5 actor; while it is set, the normal walking keys are
     * ignored. Command 0 clears it when it creates an elephant.
     */
    public static boolean pushedFlag = false;
    /**
     * -1 while off. It starts at 0 when the splash trail begins, update adds one each frame, and
     * ending the trail returns it to -1.
     */
    public static int trailTicks           = -1;
    public static int sinkDepth = 0;
    /**
     * True while the splash actors trail the player over kind 300 tiles.
     */
    public static boolean trailActive = false;
    // ── puzzle interaction state ──
    public static Actor splashCenter;
    public static Actor splashBack;
    public static Actor splashFront;
    /**
     * Set when a command 6 wait paged the speech bubble this frame, so runScripts does not page it
     * a second time with no script.
     */
    private boolean bubblePaged;
    /**
     * The single open speech bubble, made by showDialog. runScripts pages it and paint draws it.
     */
    public Actor speechBubble;
    private Actor bubbleOwner;
    /**
     * Frame count when a timed bubble opened, or -1 for an untimed one. pageBubble turns the page
     * 18 ticks later.
     */
    private int    dialogTick    = -1;
    // ── script playback state ──
    public static boolean inputBlocked;
    private  String  pendingMessage;
    /**
     * Full-screen message box from command 15. The command 15 wait in runScripts scrolls it and
     * closes it.
     */
    private Actor modalBubble;
    // ── win/lose condition ──
    private static int endTimer = -1;
    /**
     * Set when the end comes from a win. It decides which banner paint shows and whether update
     * finishes the level or restarts it.
     */
    private static boolean levelCleared;
    /**
     * Level time in ticks, from levelTimeLimits. A value of 0 means no limit, so there is neither
     * a timer display nor a timeout.
     */
    public static int timeBudget;
    /**
     * Frame count the timer counts from. Resuming after a pause sets it to frameCount +
     * timeRemaining - timeBudget, so the elapsed count picks up where it stopped.
     */
    public static int timeOffset;
    /**
     * Ticks left. paint refreshes it while the timer runs, and the results screen reads it.
     */
    public static int timeRemaining;
    /**
     * While set, update skips the win and timeout checks and paint stops the timer. Cursor mode,
     * command 15 and area conditions with condition[4] 1 set it; ending cursor mode or ending any
     * script sequence clears it.
     */
    public boolean scriptPaused;
    /**
     * Set when key 64 opens the start menu, after which paint stops drawing the HUD. Command 0
     * clears it.
     */
    public static boolean quitFlag;
    // ── data ──
    private static String[] levelNames =
            {"level2", "level1", "level3"};
    /**
     * spriteNames, levelMask and objectLayers are parallel, with 41 entries each (40 + 1 in
     * loadObjects).
     */
    private static String[] spriteNames =
            {"UI_ingame", "player_elephant", "player_tiger",
                    "player_sid", "help_pig", "stone_move", "tree1",
                    "tree2", "tree3", "hill", "discovery", "hint",
                    "swamp", "bridge", "bonus", "falling_stone",
                    "snowhill_melt", "spring", "fell_snow_platform",
                    "small_block", "wall_fire", "ice_hole_fish", "rhinoceros",
                    "tree6", "lava_platform", "attack_area", "flower_lick",
                    "tree7", "fish", "ice_broke", "wild_grass", "observe",
                    "tree8", "tree9", "mound", "spineball", "pull_stone",
                    "sea_otter", "chinemys", "twins", "squirrel"
            };
    /**
     * Bit n set means the entry loads for level n; 0 loads it for every level and -1 for none. 45
     * is bits 0, 2, 3 and 5, so tree1 loads for levels 0, 2, 3 and 5.
     */
    private static int[] levelMask =
            {0, 0, 0, 0, 0, 0, 45, 0, -1, -1, 0, 0, 45, -1, 0, -1, 82, -1, -1, 82, -1, -1, -1, 82, -1, 0, -1, -1, -1, 86,
                    -1, 0, -1, -1, -1, -1, 41, -1, -1, 0, 0};
    /**
     * Set 20 frames after a win. update then does nothing, and paint shows the results screen
     * until a key press moves on.
     */
    private static boolean levelDone = false;
    /**
     * Losses in the current level. The results screen shows it, each loss costs 15 rating points,
     * and it is reset when the level is finished.
     */
    public static int failCount = 0;
    // ── background tile cache ──
    private static int viewportW, viewportH;
    /**
     * Ring buffer holding the background. Map pixel (x, y) lives at (x mod tileWidth, y mod
     * tileHeight), so scrolling redraws only the tiles that come into view.
     */
    private static Image tileImage;
    private static Graphics tileGraphics;
    /**
     * Cache size: the smallest multiple of tileScale that is at least one tile larger than the
     * viewport. Width 240 at scale 16 gives (240 + 31) / 16 * 16 = 256.
     */
    private static int tileWidth, tileHeight;
    /**
     * Inclusive column and row ranges the cache holds right now. drawTileRange compares them with
     * the range the camera needs.
     */
    private static int cacheX0, cacheX1, cacheY0, cacheY1;

    /**
     * Registers this level as Actor.world, through which actors reach the level.
     */
    public GameLevel() { Actor.world = this; }

    /**
     * Builds the level one stage per call: each case does its work and moves GameScreen.progress
     * on by one, and stage 10 means ready. Stages must run in order. Stage 9 draws the map that
     * stage 7's scripts load, and that script run needs the lists made in stages 4 and 6.
     */
    public final void loadStep() {

        switch (GameScreen.progress) {
            case 0 :
                // Every pixel-to-tile conversion here assumes 16 pixels per tile, and
                // scaleToScreen and scaleFromScreen are identity at this value.
                tileScale = 16;
                DataInputStream streamReader = null;
                String fileName = "arrays.bin";
                try {
                    // arrays.bin is a fixed sequence of arrays read in file order. The discarded
                    // reads keep the stream aligned with the ones kept, so removing one shifts
                    // every later array. interactableTiles feeds isTileListed, scriptStepLengths
                    // gives each script command's argument count, spritesOnBottom lists actor types
                    // drawn in the back group, and levelTimeLimits gives per-level time.
                    streamReader = new DataInputStream(new ByteArrayInputStream(ResourceLoader.getResource(fileName)));
                    if (fileName == "arrays.bin") {
                        StreamReader.readByteArray(streamReader);
                        StreamReader.readByteArray(streamReader);
                        StreamReader.readByteArray(streamReader);
                        StreamReader.readByteArray(streamReader);
                        StreamReader.readByteArray(streamReader);
                        StreamReader.readByteArray(streamReader);
                        StreamReader.readByteArray(streamReader);
                        StreamReader.interactableTiles = StreamReader.readShortArray(streamReader);
                        StreamReader.scriptStepLengths = StreamReader.readByteArray(streamReader);
                        StreamReader.spritesOnBottom = StreamReader.readByteArray(streamReader);
                        StreamReader.levelTimeLimits = StreamReader.readByteArray(streamReader);
                        StreamReader.readByteArray(streamReader);
                    }
                    streamReader.close();
                } catch (Exception error) {
                    // A failed read is only printed, and loading still moves on to stage 1.
                    error.printStackTrace();
                }
                GameScreen.progress = 1 ; break ;
            case 1 :
                Frame arrowFrame = new Frame(65568);
                dialogArrows = new Frame[4];
                dialogArrows[0] = arrowFrame;
                dialogArrows[1] = new Frame(arrowFrame, 1) ;
                dialogArrows[2] = new Frame(arrowFrame, 5) ;
                dialogArrows[3] = new Frame(arrowFrame, 6) ;
                GameScreen.progress = 2 ; break ;
            case 2 :
                // 22 pixels are reserved at the top; the cursor arrows in paint use the same 22.
                topMargin = 22;
                viewHeight = BaseCanvas.canvasHeight - topMargin ;
                GameScreen.progress = 3 ; break ;
            case 3 :
                loadObjects() ;
                GameScreen.progress = 4 ; break ;
            case 4 :
                actors = new Vector();
                pendingAdds = new Vector();
                pendingRemovals = new Vector();
                frontActors = new Vector();
                backActors = new Vector();
                nearbyActors = new Vector();
                actorsByLevel = new Hashtable();
                GameScreen.progress = 5 ; break ;
            case 5 :
                viewportW = BaseCanvas.canvasWidth;
                viewportH = viewHeight;
                // Rounds up to whole tiles with one spare, so a 240-pixel view starting mid-tile,
                // which spans 16 tiles, still fits.
                tileWidth = (viewportW + (tileScale << 1) - 1) / tileScale * tileScale;
                tileHeight = (viewportH + (tileScale << 1) - 1) / tileScale * tileScale;
                // The offscreen image and its Graphics form the ring buffer that drawTileRange
                // paints into and paint copies from.
                tileGraphics = (tileImage = Image.createImage(tileWidth, tileHeight)).getGraphics();
                GameScreen.progress = 6 ; break ;
            case 6 :
                actorsById = new Hashtable();
                areas = new Hashtable();
                triggers = new Vector();
                GameScreen.progress = 7 ; break ;
            case 7 :
                // Stage 9 draws tileIds, which only command 0 fills, so the scripts run here have
                // to reach a command 0 before then.
                loadScript("level" + levelIndex + ".script") ;
                runScripts() ;
                GameScreen.progress = 8 ; break ;
            case 8 :
                // The timer starts from the current frame with no limit until the table gives one.
                timeOffset = GameScreen.frameCount;
                timeBudget = 0;
                // Time is only used when levelTimeLimits has exactly seven entries, one per level
                // 0..6.
                // Each unit is 600 ticks, and the timer divides ticks by 10 to show seconds. A
                // value of 3 gives 1800 ticks, shown as 03:00.
                if (7 == StreamReader.levelTimeLimits.length && levelIndex < 7) {
                    timeBudget = 600 * StreamReader.levelTimeLimits[levelIndex];
                }
                timeRemaining = timeBudget;
                GameScreen.progress = 9 ; break ;
            case 9 :
                // The first full background draw resets the cache ranges. After it, every
                // objectLayers entry except 14 is dropped, so later code may rely only on entry 14
                // staying loaded.
                drawTileRange(cameraPos[0], cameraPos[1], true) ;
                Sprite.clearCache(); int i;
                for (i = 0; i < objectLayers.length; i++) {
                    if (i != 14) {
                        objectLayers[i] = null;
                    }
                }
                ResourceLoader.close();
                GameScreen.progress = 10 ;
                break;
            default : break;
        }
    }

    /**
     * Frees the level. It empties the actor lists and the static pickupEffects, drops the map,
     * scripts, atlases, cached sprites and actor references, clears the gameplay flags, and leaves
     * GameScreen.progress at 8. System.gc runs last, after every reference is gone.
     */
    public final void unloadLevel() {
        if ("arrays.bin" == "arrays.bin") {
            StreamReader.interactableTiles = null;
            StreamReader.scriptStepLengths = null;
            StreamReader.spritesOnBottom = null;
            StreamReader.levelTimeLimits = null;
        }
        // The static lists and flags outlive this object, so they are emptied and reset here.
        actors.removeAllElements();
        pendingAdds.removeAllElements();
        pendingRemovals.removeAllElements();
        frontActors.removeAllElements();
        backActors.removeAllElements();
        nearbyActors.removeAllElements();
        pickupEffects.removeAllElements() ;
        tileIds = null; int i;
        Sprite.clearCache() ;
        for (i = 0; i < scriptTable.length; i++) {
            for (int j = 0; j < scriptTable[i].length; j++) {
                scriptTable[i][j] = null;
            }
        }
        scriptTable = null;
        worldTiles = null;
        sharedTiles = null;
        for (i = 0; i < dialogArrows.length; i++) {
            dialogArrows[i] = null;
        }
        dialogArrows = null;
        objectLayers = null;
        focusActor = null;
        elephant = null;
        tiger = null;
        sid = null;
        pointer = null;
        savedFocus = null;
        cameraTarget = null;
        auxActor = null;
        hintActor = null;
        splashCenter = null;
        splashBack = null;
        splashFront = null;
        hudTiles = null;
        hudSprite = null;
        actorsById = null;
        Actor.world = null;
        GameScreen.progress = 8 ;
        chargeActive = false;
        sidAlert = false;
        tigerAlert = false;
        prevTile = -1;
        dashActive = false;
        cursorMode = false;
        pushedFlag = false;
        tileImage = null;
        tileGraphics = null;
        System.gc() ;
    }

    /**
     * Fills objectLayers from spriteNames, keeping an entry only where levelMask allows the
     * current levelIndex; the rest stay null. levelIndex has to be set before stage 3.
     */
    private static void loadObjects() {
        objectLayers = new Sprite[40 + 1];
        for (int i = 0; i < 40 + 1; i++) {
            // For levelIndex 2 and mask 82 (bits 1, 4 and 6), 82 & 4 is 0, so the entry is not
            // loaded. Mask -1 is excluded explicitly because all its bits are set.
            if (levelMask[i] != -1 && (levelMask[i] & 1 << levelIndex) == 1 << levelIndex || levelMask[i] == 0) {
                objectLayers[i] = new Sprite(spriteNames[i]);
            }
        }
        hudTiles = objectLayers[0];
    }

    /**
     * Reads every script of the level. The file holds a count byte, then per script an id short, a
     * trigger flag, an owner id int, a loop flag, a step count byte, a follow-up count byte with
     * that many id shorts, a command count byte, and the command frames. Each script becomes an
     * int[][] with a header row at index 0. Any read error ends loading silently and leaves later
     * entries null.
     */
    private void loadScript(String scriptFile) {
        try {
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.getResource(scriptFile)));
            byte scriptCount = dataStream.readByte();
            scriptTable = new int[scriptCount][][];
            for (int i = 0; i < scriptCount; i++) {
                short eventId = dataStream.readShort();
                boolean isTrigger = dataStream.readBoolean();
                int ownerId = dataStream.readInt();
                boolean loops = dataStream.readBoolean();
                byte stepCount = dataStream.readByte();
                // Header layout: 0 id, 1 trigger flag, 2 owner actor id or -1, 3 loop flag, 4
                // current step, 5 wait state (-1 running, 0 polling, above 0 sleeping), 6 whether
                // the current command has run, 7 step count, and follow-up ids from index 8 on.
                Vector header = new Vector();
                header.addElement(new Integer(eventId));
                header.addElement(new Integer(isTrigger ? 1 : 0));
                header.addElement(new Integer(ownerId));
                header.addElement(new Integer(loops ? 1 : 0));
                header.addElement(new Integer(0));
                header.addElement(new Integer(-1));
                header.addElement(new Integer(0));
                header.addElement(new Integer(stepCount));
                byte followUpCount = dataStream.readByte();
                for (int followUp = 0; followUp < followUpCount; followUp++) {
                    header.addElement(new Integer(dataStream.readShort()));
                }
                byte cmdCount = dataStream.readByte();
                // Command frames start at index 1, so step n is script[n + 1].
                int[][] script = new int[cmdCount + 1][];
                script[0] = GameScreen.toIntArray(header);
                for (int cmdIndex = 0; cmdIndex < cmdCount; cmdIndex++) {
                    script[cmdIndex + 1] = readScriptFrame(dataStream);
                }
                scriptTable[i] = script;
                // Only trigger scripts run from the start; the others wait until a finished script
                // names them as follow-ups.
                if (isTrigger) {
                    triggers.addElement(script);
                }
            }
            dataStream.close();
        } catch (Exception error) {
        }
    }

    /**
     * A frame is the command byte followed by scriptStepLengths[command] ints. If
     * scriptStepLengths gives 2 for a command, the frame is {command, a, b}. A command outside
     * scriptStepLengths throws and ends loadScript.
     */
    private static int[] readScriptFrame(DataInputStream stream) throws IOException {
        byte command = stream.readByte();
        int[] frame;
        (frame = new int[StreamReader.scriptStepLengths[command] + 1])[0] = command;
        for (int i = 1; i < frame.length; i++) {
            frame[i] = stream.readInt();
        }
        return frame;
    }

    /**
     * Runs one game frame. It handles the menu key, advances counters, updates actors, runs
     * scripts, gathers actors near the player, updates overlays and the camera, rebuilds draw
     * order, handles leaving cursor mode, and decides win or loss. Nothing past the menu key runs
     * once levelDone is set.
     */
    public final void update() {
        // Key 64 opens the start menu in state 110, during which paint stops the timer; quitFlag
        // hides the HUD.
        if (GameScreen.consumeRepeat(64) && !levelDone) {
            quitFlag = true;
            GameScreen.requestRepaint();
            BaseCanvas.setMode(1);
            GameScreen.openMenu(GameScreen.startMenu);
            GameScreen.state = 110;
            MenuScreen menu = GameScreen.currentMenu;
            menu.selectedIndex = 0;
            return;
        }
        if (levelDone) {
            return;
        }
        if (trailTicks != -1) {
            trailTicks++;
        }
        if (hintTimer != -1) {
            hintTimer++;
        }
        // phase 1 -- update actors (back group, then front group)
        int size = backActors.size(); int i;
        for (i = 0; i < size; i++) {
            ((Actor) backActors.elementAt(i)).update();
        }
        size = frontActors.size();
        for (i = 0; i < size; i++) {
            ((Actor) frontActors.elementAt(i)).update();
        }
        // Removals flush before adds, and scripts then run on the settled list. Actors queued
        // during the actor updates join here and are drawn after the next rebuildVisible.
        flushPendingRemovals() ;
        flushPendingAdds() ;
        // phase 2 -- run active scripts
        runScripts() ;
        // phase 3 -- collect actors near the focused actor
        if (focusActor != null) {
            // Positions are in 1/256 pixel, so 6400 is 25 pixels. The box is 50 by 50 pixels
            // centred on the focused actor and is tested against each actor's hit box.
            int left = focusActor.posX - 6400;
            int top = focusActor.posY - 6400;
            nearbyActors.removeAllElements() ;
            size = frontActors.size();
            for (i = 0; i < size; i++) {
                Actor actor;
                if ((actor = (Actor) frontActors.elementAt(i)) != focusActor && GameScreen.rectsOverlap(left,
                        top,
                        12800,
                        12800,
                        actor.posX + actor.hitOffsetX,
                        actor.posY + actor.hitOffsetY,
                        actor.hitWidth,
                        actor.hitHeight)) {
                    nearbyActors.addElement(actor) ;
                }
            }
            size = backActors.size();
            for (i = 0; i < size; i++) {
                Actor actor;
                if ((actor = (Actor) backActors.elementAt(i)) != focusActor && GameScreen.rectsOverlap(left,
                        top,
                        12800,
                        12800,
                        actor.posX + actor.hitOffsetX,
                        actor.posY + actor.hitOffsetY,
                        actor.hitWidth,
                        actor.hitHeight)) {
                    nearbyActors.addElement(actor) ;
                }
            }
        }
        // phase 4 -- overlays, camera & actor reordering
        pendingMessage = null;
        if (speechBubble != null) {
            speechBubble.update();
        }
        if (modalBubble != null) {
            modalBubble.update();
        }
        if (hintActor.sprite.visible) {
            hintActor.update();
        }
        // The camera moves before rebuildVisible so the on-screen test uses this frame's
        // cameraPos.
        centerCamera(false) ;
        rebuildVisible() ;
        // leave cursor mode and hand control back to the saved actor
        if (cursorMode && GameScreen.consumeKeyPress(8192) && cameraTarget == pointer) {
            // Leaving needs the camera still on the cursor, so a script that moved the camera
            // keeps cursor mode on.
            focusActor = savedFocus;
            cameraTarget = focusActor;
            focusActor.updateFrame();
            // Parks the cursor at row 0, column -5, left of the map.
            pointer.setTileY(0);
            pointer.setTileX(-5);
            cursorMode = false;
            pointer.sprite.visible = false;
            scriptPaused = false;
            // Budget 1800 with 1200 left at the pause, resumed at frame 5000, gives offset 4400,
            // so paint computes 1800 - (5000 - 4400) = 1200 again.
            timeOffset = GameScreen.frameCount + timeRemaining - timeBudget;
        }
        if (!scriptPaused) {
            // The level is won when every counted object is placed, meaning animalsSaved equals
            // animalsToSave (both counted for types 4, 37 and 38 by commands 2 and 4), or by the
            // cheat key. Both counts start at 0, so a level with no such objects can only end
            // through time.
            if (animalsSaved == animalsToSave && animalsSaved != 0 || GameScreen.cheatEnabled && GameScreen.isKeyDown(16384)) {
                // The first winning frame stamps endTimer and clears input; later winning frames
                // leave it alone.
                if (endTimer == -1) {
                    endTimer = GameScreen.frameCount;
                    levelCleared = true;
                    GameScreen.resetInput();
                }
            } else if (timeBudget - (GameScreen.frameCount - timeOffset) < 0 && timeBudget != 0 && endTimer == -1) {
                // Reached only when there is no win this frame. With timeBudget 0 there is no
                // timeout; killPlayer also sets endTimer without levelCleared, which makes a loss.
                endTimer = GameScreen.frameCount;
            }
            // deferred state transition
            if (endTimer != -1) {
                // Input stays blocked for the 20-frame end delay while paint shows the banner.
                inputBlocked = true;
                if (GameScreen.frameCount > endTimer + 20 && !levelDone) {
                    // A win stops at levelDone so paint can show the results. A loss counts a
                    // failure and restarts the level through GameScreen.
                    if (levelCleared) {
                        endTimer = -1;
                        levelDone = true;
                        DeviceSupport.signal(true);
                        return;
                    }
                    ++failCount;
                    endTimer = -1;
                    GameScreen.releaseLevel();
                    GameScreen.startGame() ;
                }
            }
        }
    }

    /**
     * Steps every trigger script once per frame. A waiting script either counts down a sleep or
     * polls its waiting command: bubble paging, conditions or the modal box. A running script
     * executes commands in a row until one waits or the sequence ends, so several commands can run
     * in one frame. At its end a script loops, is dropped, or hands over to its follow-ups, and an
     * open bubble that no script waits on is paged afterward.
     */
    private void runScripts() {
        bubblePaged = false;
        Enumeration triggerEnum = triggers.elements();
        while (triggerEnum.hasMoreElements()) {
            int[][] script = (int[][]) triggerEnum.nextElement();
            int[] header = script[0];
            // header[4] is the current step, so these are the frames before, at and after it.
            // previousFrame is null at step 0 and nextFrame is null at the last step.
            int[] previousFrame = header[4] > 0 ? script[header[4]] : null;
            int[] commandFrame = script[header[4] + 1];
            int[] nextFrame = header[4] + 2 < script.length ? script[header[4] + 2] : null;
            // -- waiting command: counts down or polls every frame
            if (header[5] != -1) {
                // Sleep from command 3. A count of 20 drops by one per frame and turns to -1 on
                // reaching 0, so the script resumes on the 21st frame.
                if (header[5] > 0) {
                    header[5]--;
                    if (header[5] == 0) {
                        header[5] = -1;
                    }
                    continue;
                }
                switch (commandFrame[0]) {
                    // A dialog wait: pageBubble gets the script, so closing the last page releases
                    // it.
                    case 6 :
                        pageBubble(script);
                        bubblePaged = true;
                        continue;
                    case 7 : {
                        boolean satisfied = true;
                        // lastIndex ends as the step of the last condition found met.
                        int lastIndex = -1;
                        int[] condition;
                        // Consecutive command-7 frames form one chain evaluated together, and the
                        // first unmet condition stops the scan. Condition type 3 waits for the
                        // actor's animation to loop or finish, type 0 is always met, type 1 tests
                        // an area, and type 2 waits for the focused actor's action in an area.
                        for (int step = header[4]; step < script.length - 1 && (condition = script[step + 1])[0] == 7; step++) {
                            // condition[2] must name an actor in actorsById.
                            if (condition[1] == 3) {
                                Actor actor;
                                if (!(actor = (Actor) actorsById.get(new Integer(condition[2]))).sprite.looped && !actor.sprite.finished) {
                                    satisfied = false;
                                    break;
                                } else {
                                    satisfied = true;
                                    lastIndex = step;
                                }
                            } else {
                                // String id shown while the condition is unmet, or -1 for none.
                                int bubbleText = condition[6];
                                boolean met;
                                if (condition[1] == 0) {
                                    met = true;
                                } else if (condition[1] == 1) {
                                    // Area tiles become units by shifting left 12 (16 pixels times
                                    // 256). Columns 3 to 4 give x 12288 and width 5 × 4096 - 12288
                                    // = 8192 units, which is two tiles.
                                    int[] area;
                                    if ((area = (int[]) areas.get(new Integer(condition[2]))) == null) {
                                        met = false;
                                    } else {
                                        Actor actor = null;
                                        // condition[3] picks the actor to test, or -1 for the
                                        // focused actor; with no focused actor the condition is
                                        // unmet.
                                        if (condition[3] != -1) {
                                            actor = (Actor) actorsById.get(new Integer(condition[3]));
                                        }
                                        int row0 = area[0];
                                        int col0 = area[1];
                                        int row1 = area[2];
                                        int col1 = area[3];
                                        if (actor == null) {
                                            if (focusActor == null) {
                                                met = false;
                                            } else {
                                                int areaX = col0 << 4 << 8;
                                                int areaY = row0 << 4 << 8;
                                                met = GameScreen.rectsOverlap(focusActor.hitLeft(),
                                                        focusActor.hitTop(),
                                                        focusActor.hitWidth,
                                                        focusActor.hitHeight,
                                                        areaX,
                                                        areaY,
                                                        (col1 + 1 << 4 << 8) - areaX,
                                                        (row1 + 1 << 4 << 8) - areaY);
                                            }
                                        } else {
                                            int areaX = col0 << 4 << 8;
                                            int areaY = row0 << 4 << 8;
                                            met = GameScreen.rectsOverlap(actor.hitLeft(), actor.hitTop(), actor.hitWidth, actor.hitHeight, areaX, areaY,
                                                    (col1 + 1 << 4 << 8) - areaX, (row1 + 1 << 4 << 8) - areaY);
                                        }
                                    }
                                } else if (condition[1] == 2) {
                                    int[] area;
                                    // Met while the focused actor plays its action sequence
                                    // inside the area: 10..13 elephant, 22..25 tiger, 19 sid.
                                    if ((area = (int[]) areas.get(new Integer(condition[2]))) == null || focusActor == null) {
                                        met = false;
                                    } else {
                                        int areaX = area[1] << 4 << 8;
                                        int areaY = area[0] << 4 << 8;
                                        int actionSeq = focusActor.sprite.sequence;
                                        met = GameScreen.rectsOverlap(focusActor.hitLeft(), focusActor.hitTop(), focusActor.hitWidth, focusActor.hitHeight, areaX, areaY,
                                                (area[3] + 1 << 4 << 8) - areaX, (area[2] + 1 << 4 << 8) - areaY)
                                                && (focusActor.typeId == 1 && actionSeq >= 10 && actionSeq <= 13
                                                || focusActor.typeId == 2 && actionSeq >= 22 && actionSeq <= 25
                                                || focusActor.typeId == 3 && actionSeq == 19);
                                    }
                                } else {
                                    met = true;
                                }
                                // An unmet condition shows its hint once no other bubble is open.
                                // For an owned script the bubble appears only when the owner's
                                // toggles[1] is already set or condition[7] is 1. By default,
                                // then, the first unmet pass only sets the flag and the hint shows
                                // on the next frame.
                                if (!met) {
                                    if (speechBubble == null && bubbleText != -1) {
                                        if (header[2] != -1) {
                                            Actor owner;
                                            if (((owner = (Actor) actorsById.get(new Integer(header[2]))).toggles[1] || condition[7] == 1)
                                                    && bubbleText != -1) {
                                                showDialog(bubbleText, header[2], 0, false) ;
                                            }
                                            if (!owner.toggles[1]) {
                                                owner.toggles[1] = true;
                                            }
                                        } else {
                                            showDialog(bubbleText, "player".hashCode(), 0, false) ;
                                        }
                                    }
                                    satisfied = false;
                                    break;
                                }
                                // Met conditions of types other than 1 and 2 clear the owner's
                                // flag. A met area condition with condition[4] 1 puts the player
                                // back at stats[2], stats[3], stops it, and blocks input and the
                                // win check until the sequence ends.
                                if (condition[1] != 1 && condition[1] != 2) {
                                    Actor owner;
                                    if ((owner = (Actor) actorsById.get(new Integer(header[2]))) != null) {
                                        owner.toggles[1] = false;
                                    }
                                } else if (condition[1] == 1 && condition[4] == 1) {
                                    GameScreen.resetInput();
                                    focusActor.setX(focusActor.stats[2]);
                                    focusActor.setY(focusActor.stats[3]);
                                    focusActor.stop();
                                    inputBlocked = true;
                                    scriptPaused = true;
                                }
                                lastIndex = step;
                            }
                        }
                        // Setting the step to the last met condition, with the run flag still 1,
                        // makes the next frame advance past the whole chain. Conditions at steps 2
                        // and 3 leave the step at 3, and the next frame runs step 4.
                        if (satisfied) {
                            header[4] = lastIndex;
                            header[5] = -1;
                            continue;
                        }
                        // Not every condition is met, so polling goes on next frame.
                        header[5] = 0;
                        continue;
                    }
                    case 15 :
                        // Key 16, or stateBytes[9] no longer positive, closes the box. Key 1
                        // scrolls up and key 2 down, keeping the first line stateBytes[6] between
                        // 0 and the line count minus stateBytes[7].
                        if (!GameScreen.consumeKeyPress(16) && modalBubble.stateBytes[9] > 0) {
                            if (GameScreen.consumeRepeat(1)) {
                                if (modalBubble.stateBytes[6] > 0) {
                                    modalBubble.stateBytes[6]--;
                                }
                                continue;
                            }
                            if (GameScreen.consumeRepeat(2) && modalBubble.stateBytes[6] < modalBubble.texts[0].length - modalBubble.stateBytes[7]) {
                                modalBubble.stateBytes[6]++;
                            }
                            continue;
                        }
                        modalBubble = null;
                        header[5] = -1;
                        continue;
                    // Other waits, such as commands 1, 2 and 12, stay until code elsewhere sets
                    // header[5] back to -1, as centerCamera does for command 1 and
                    // releasePausedScript does for command 12.
                    default :
                        continue;
                }
            }
            // -- not waiting -- step through the sequence
            while (header[5] == -1) {
                // advance to next command when current one has run
                if (header[6] == 1) {
                    previousFrame = commandFrame;
                    commandFrame = nextFrame;
                    header[4]++;
                    nextFrame = header[4] + 2 < script.length
                            ? script[header[4] + 2]
                            : null;
                    header[6] = 0;
                }
                // Commands run back to back while none waits; a command that sets header[5] ends
                // the loop for this frame.
                if (commandFrame != null) {
                    // execute current command (once)
                    if (header[6] == 0) {
                        runScriptCommand(script, commandFrame) ;
                        header[6] = 1;
                    }
                    continue;
                }
                // -- sequence exhausted
                if (previousFrame[0] == 6) {
                    // previousFrame is now the last command, and a sequence that ends on a dialog
                    // hands the camera back to the player.
                    cameraTarget = focusActor;
                }
                // drop finished one-shot triggers
                if (triggers.contains(script) && header[3] != 1 && header[2] == -1) {
                    // Only one-shot scripts without an owner leave triggers; looping and owned
                    // scripts stay.
                    triggers.removeElement(script);
                }
                // loop or hand over to follow-up scripts
                if (header[3] == 1) {
                    // Looping restarts at step 0 with the run flag already 0 from the last
                    // advance, so the first command runs next frame.
                    header[4] = 0;
                    header[5] = -1;
                } else {
                    // The owned script has finished, so the owner's current-script slot
                    // intCubes[0] is cleared.
                    if (header[2] != -1) {
                        ((Actor) actorsById.get(new Integer(header[2]))).intCubes[0] = null;
                    }
                    int followUpCount;
                    if ((followUpCount = header.length - 7) > 0) {
                        for (int i = 8; i < header.length; i++) {
                            int[][] followUp;
                            // A follow-up with an owner goes into that actor's intCubes[0], and
                            // one without an owner goes into triggers. Follow-up ids must exist in
                            // scriptTable.
                            if ((followUp = findScript(header[i]))[0][2] != -1) {
                                ((Actor) actorsById.get(new Integer(followUp[0][2]))).intCubes[0]
                                        = followUp;
                            } else
                                triggers.addElement(followUp);
                        }
                    }
                }
                // Any finished sequence unpauses and resumes the timer from timeRemaining, as
                // leaving cursor mode does.
                scriptPaused = false;
                timeOffset = GameScreen.frameCount + timeRemaining - timeBudget;
                break;
            }
        }
        // A bubble no command 6 waits on, such as a condition hint or a character-switch message,
        // is paged here with no script.
        if (speechBubble != null && !bubblePaged) {
            pageBubble(null) ;
        }
    }

    /**
     * Key 16, or 18 ticks after a timed bubble opened, turns the page by stateBytes[7] lines. On
     * the last page the bubble closes, and either the waiting script is released or the camera
     * goes back to the player. dialogTick -1 means the bubble is not timed.
     */
    private void pageBubble(int[][] script) {
        // player confirms or the hold timer expires
        if (GameScreen.consumeKeyPress(16) || dialogTick != -1 && GameScreen.frameCount > dialogTick + 18) {
            // stateBytes[6] is the first line shown and stateBytes[7] the lines per page. With 5
            // lines and 2 per page, pages start at 0, 2 and 4; at 4 the sum 6 is not below 5, so
            // the bubble closes.
            if (speechBubble.stateBytes[6] + speechBubble.stateBytes[7] < speechBubble.texts[0].length) {
                speechBubble.stateBytes[6] += speechBubble.stateBytes[7];
            } else {
                speechBubble = null;
                bubbleOwner = null;
                if (script != null) {
                    // scripted bubble -- release script
                    script[0][5] = -1;
                } else {
                    cameraTarget = focusActor;
                }
            }
            // Any page turn ends the timing, so later pages of a timed bubble wait for key 16.
            dialogTick = -1;
        }
    }

    // ---- script utilities ----
    private int[][] findScript(int id) {
        // Linear search by header id; returns null when no script has that id.
        for (int j = 0; j < scriptTable.length; j++)
        if (scriptTable[j] != null && scriptTable[j][0][0] == id)
        return scriptTable[j];
        return null;
    }

    /**
     * Maps the hash of "player" to the hash of the focused character's sprite name, which is its
     * key in actorsById. Any other id, or a focused actor outside types 1 to 3, comes back
     * unchanged.
     */
    private static int resolvePlayerId(int objectId) {
        if ("player".hashCode() == objectId) {
            if (focusActor.typeId == 1)
                objectId = "player_elephant".hashCode();
            else if (focusActor.typeId == 2)
                objectId = "player_tiger".hashCode();
            else if (focusActor.typeId == 3)
                objectId = "player_sid".hashCode();
        }
        return objectId;
    }

    /**
     * Executes one command frame of a script. frame[0] selects the command and the remaining
     * entries are its arguments. Commands that wait set header[5] to 0 or to a sleep count, which
     * stops the step loop in runScripts; commands with no case do nothing.
     */
    private void runScriptCommand(int[][] script, int[] frame) {
        int[] header = script[0];
        switch (frame[0]) {
            // Command 0 loads the level map. Layout: levelType byte, one unused byte, row byte,
            // column byte, row * column tile shorts, actor count short, then per actor a type
            // short, x short, y short and animation byte, followed by trailing bytes that are read
            // and discarded.
            case 0 : {
                // Loading a level resets the actor lists, the end state and cursor mode, saves
                // maxLevel, then builds the map and actors.
                int level = frame[1];
                try {
                    DataInputStream streamReader = new DataInputStream(new ByteArrayInputStream(ResourceLoader.getResource("level" +
                            level +
                            "_1.rms")));
                    levelIndex = level;
                    if (level > maxLevel) {
                        maxLevel = level;
                    }
                    GameScreen.saveData[0] = (byte) maxLevel;
                    GameScreen.saveRecord(1) ;
                    actors.removeAllElements() ;
                    pendingAdds.removeAllElements() ;
                    pendingRemovals.removeAllElements() ;
                    frontActors.removeAllElements() ;
                    backActors.removeAllElements() ;
                    nearbyActors.removeAllElements() ;
                    levelCleared = false;
                    quitFlag = false;
                    endTimer = -1;
                    cursorMode = false;
                    levelType = streamReader.readByte();
                    streamReader.readByte() ;
                    String tileSetName = levelNames[levelType];
                    // The world tile set is rebuilt only when levelType selects a different name.
                    // The shared set is loaded once and kept.
                    if (worldTiles == null || !worldTiles.name.equals(tileSetName)) {
                        if (worldTiles != null) {
                            worldTiles.unregister();
                            worldTiles = null;
                        }
                        worldTiles = new Sprite(tileSetName);
                    }
                    if (sharedTiles == null) {
                        sharedTiles = new Sprite("Shared");
                    }
                    // Rows come before columns in the file.
                    mapRows = streamReader.readByte();
                    mapPixelWidth = (mapCols = streamReader.readByte()) * tileScale;
                    mapPixelHeight = mapRows * tileScale;
                    fitsWidth = mapPixelWidth <= BaseCanvas.canvasWidth;
                    fitsHeight = mapPixelHeight <= viewHeight;
                    tileIds = new short[mapRows * mapCols];

                    int i;
                    for (i = 0; i < tileIds.length; ++i) {
                        tileIds[i] = streamReader.readShort() ;
                    }
                    short actorCount = streamReader.readShort();
                    for (i = 0; i < actorCount; ++i) {
                        short spawnType = streamReader.readShort();
                        short spawnX = streamReader.readShort();
                        short spawnY = streamReader.readShort();
                        byte animation = streamReader.readByte();
                        // Each spawn record becomes an actor tagged with this level in
                        // stateBytes[0]; spawn type 0 makes no actor.
                        Actor actor = Actor.newAtTile(spawnX, spawnY) ;
                        actor.stateBytes[0] = (byte) level;
                        // Spawn types map to actor types: 1, 2, 3 and 24 become 6, 7, 8 and 23
                        // with no state arrays kept, 5 to 7 and 15 to 17 become 13, 8 to 11 become
                        // 10, 12 becomes 14, and so on. Spawn type 4 and any type without a case
                        // are still added, with no type set.
                        if (spawnType != 0) {
                            switch (spawnType) {
                                case 1 :
                                    actor.setType(6) ;
                                    actor.sprite.play(animation, 0) ;
                                    // These actors lose stateBytes, stats, intGrids, intCubes,
                                    // toggles and texts, so code that reads those arrays must not
                                    // reach types 6, 7, 8 or 23.
                                    actor.stateBytes = null;
                                    actor.stats = null;
                                    actor.intGrids = null;
                                    actor.intCubes = null;
                                    actor.toggles = null;
                                    actor.texts = null;
                                    break;
                                case 2 :
                                    actor.setType(7) ;
                                    actor.sprite.play(animation, 0) ;
                                    actor.stateBytes = null;
                                    actor.stats = null;
                                    actor.intGrids = null;
                                    actor.intCubes = null;
                                    actor.toggles = null;
                                    actor.texts = null;
                                    break;
                                case 3 :
                                    actor.setType(8) ;
                                    actor.sprite.play(animation, 0) ;
                                    actor.stateBytes = null;
                                    actor.stats = null;
                                    actor.intGrids = null;
                                    actor.intCubes = null;
                                    actor.toggles = null;
                                    actor.texts = null;
                                    break;
                                case 4 :
                                    break;
                                case 5 :
                                case 6 :
                                case 7 :
                                case 15 :
                                case 16 :
                                case 17 :
                                    actor.setType(13) ;
                                    actor.sprite.play(animation, 0) ;
                                    break;
                                case 8 :
                                case 9 :
                                case 10 :
                                case 11 :
                                    actor.setType(10);
                                    actor.sprite.play(animation, 0) ;
                                    // Kind 1 puts the actor in updatePlayer's front scan.
                                    actor.kind = 1;
                                    break;
                                case 12 :
                                    actor.stateBytes = null;
                                    actor.stats = null;
                                    actor.intGrids = null;
                                    actor.intCubes = null;
                                    actor.texts = null;
                                    // A collectible needs a fresh stats array of six ints:
                                    // updatePlayer writes its screen position into entries 0 to 3,
                                    // and stats[4] set to 40 marks a tenfold bonus for drawHud.
                                    actor.stats = new int[6];
                                    actor.setType(14) ;
                                    actor.sprite.play(animation, 0) ;
                                    actor.kind = 1;
                                    // bonusTotal counts collectibles and is the total shown after
                                    // the slash. Created type 40 actors add 10 more, matching the
                                    // 10 counted for their bonus in drawHud.
                                    ++bonusTotal;
                                    break;
                                case 13 :
                                    actor.setType(16) ;
                                    actor.sprite.play(animation, 0) ;
                                    actor.kind = 1;
                                    break;
                                case 18 :
                                case 19 :
                                    actor.setType(19) ;
                                    actor.sprite.play(animation, 0) ;
                                    actor.kind = 1;
                                    break;
                                case 24 :
                                    actor.setType(23) ;
                                    actor.sprite.play(animation, 0) ;
                                    actor.stateBytes = null;
                                    actor.stats = null;
                                    actor.intGrids = null;
                                    actor.intCubes = null;
                                    actor.toggles = null;
                                    actor.texts = null;
                                    break;
                                case 27 :
                                    actor.setType(29) ;
                                    // Spawn type 27 ignores the animation byte and plays sequence
                                    // 0 with mode 1.
                                    actor.sprite.play(0, 1) ;
                                    actor.kind = 1;
                                    break;
                                case 33 :
                                    actor.setType(5) ;
                                    actor.sprite.play(animation, 0) ;
                                    actor.kind = 1;
                                    break;
                                case 34 :
                                    actor.setType(32) ;
                                    actor.sprite.play(animation, 0) ;
                                    break;
                                case 35 :
                                    actor.setType(33) ;
                                    actor.sprite.play(animation, 0) ;
                                    break;
                                case 36 :
                                    actor.setType(34) ;
                                    actor.sprite.play(animation, 0) ;
                                    break;
                                case 37 :
                                    actor.setType(35) ;
                                    actor.sprite.play(animation, 0) ;
                                    actor.kind = 1;
                                    break;
                                case 38 :
                                    actor.setType(36);
                                    actor.sprite.play(animation, 0) ;
                                    actor.kind = 1;
                            }
                            // Spawns are queued, not added, so they all join together at the flush
                            // after the player actors are made.
                            addPendingActor(actor, false);
                        }
                    }
                    // Actors that scripts placed in this level earlier are added again when it is
                    // reloaded.
                    if (actorsByLevel.containsKey(new Integer(level))) {
                        Vector levelActors = (Vector) actorsByLevel.get(new Integer(level));
                        for (i = 0;
                             i < levelActors.size();
                             ++i) {
                            addPendingActor((Actor) levelActors.elementAt(i), false);
                        }
                    }
                    streamReader.readByte();
                    byte extraFlag;
                    if ((extraFlag = streamReader.readByte()) == 0) {
                        new Vector();
                        byte extraCount = streamReader.readByte();
                        for (i = 0;
                             i < extraCount;
                             ++i) {
                            streamReader.readByte();
                            streamReader.readByte();
                        }
                    }
                    inputBlocked = false;
                    // Which characters exist depends on the level. Focus goes to the elephant,
                    // then to the tiger for levels 2 and 3, then to Sid for level 1, so level 3
                    // creates all three and starts with the tiger.
                    if (level != 1 && level != 2) {
                        elephant = Actor.newAt(0, 0);
                        elephant.kind = 1;
                        elephant.setType(1) ;
                        elephant.updateFrame() ;
                        elephant.stateBytes[1] = 2;
                        elephant.stateBytes[0] = (byte) level;
                        elephant.lives = 8;
                        addPendingActor(elephant, false);
                        // The key is the hash of the sprite name, which resolvePlayerId maps
                        // "player" onto.
                        actorsById.put(new Integer("player_elephant".hashCode()), elephant);
                        focusActor = elephant;
                        pushedFlag = false;
                    }
                    if (level != 0 && level != 1) {
                        tiger = Actor.newAt(50, 0);
                        tiger.kind = 1;
                        tiger.setType(2) ;
                        tiger.updateFrame() ;
                        tiger.stateBytes[1] = 2;
                        tiger.stateBytes[0] = (byte) level;
                        // The tiger's linked actor, type 25 at cell (0, -5), off the map.
                        // updatePlayer moves it 4/5 of a hit box in front of the tiger when the
                        // tiger acts and parks it again otherwise.
                        tiger.linked = newAtLinked(25, 0, level, 0, -5);
                        tiger.linked.stateBytes[6] = 0;
                        addPendingActor(tiger.linked, false);
                        tiger.lives = 8;
                        addPendingActor(tiger, false);
                        actorsById.put(new Integer("player_tiger".hashCode()), tiger);
                        if (level == 2 || level == 3) {
                            focusActor = tiger;
                        }
                        tigerAlert = false;
                        chargeActive = false;
                    }
                    if (level != 0 && level != 2) {
                        sid = Actor.newAt(100, 0);
                        sid.kind = 1;
                        sid.setType(3) ;
                        sid.updateFrame() ;
                        sid.stateBytes[1] = 2;
                        sid.stateBytes[0] = (byte) level;
                        sid.lives = 8;
                        addPendingActor(sid, false);
                        actorsById.put(new Integer("player_sid".hashCode()), sid) ;
                        if (level == 1) {
                            focusActor = sid;
                        }
                        sidAlert = false;
                    }
                    cameraTarget = focusActor;
                    // -- initial facing of each player actor
                    if (level != 4 && level != 6) {
                        // Facing codes are 0 up, 2 right, 4 down and 6 left, as updatePlayer's
                        // front-tile switch shows. Each character gets a level-specific start
                        // facing, and the else branches face it up.
                        if (level == 3) {
                            elephant.stateBytes[1] = 2;
                        } else if (level == 0) {
                            elephant.stateBytes[1] = 4;
                        } else if (level == 5) {
                            elephant.stateBytes[1] = 6;
                        }
                    } else
                        elephant.stateBytes[1] = 0;
                    if (level != 2 && level != 4) {
                        if (level == 3) {
                            tiger.stateBytes[1] = 2;
                        } else if (level == 5 || level == 6) {
                            tiger.stateBytes[1] = 6;
                        }
                    } else
                        tiger.stateBytes[1] = 0;
                    if (level != 4 && level != 6 && level != 1) {
                        if (level == 5) {
                            sid.stateBytes[1] = 6;
                        }
                    } else
                        sid.stateBytes[1] = 0;
                    // -- create cursor actor (type 31, initially hidden)
                    (pointer = Actor.newAt(0, 0)).kind = 1;
                    pointer.setType(31);
                    pointer.sprite.visible = false;
                    pointer.stateBytes[1] = 2;
                    pointer.stateBytes[0] = (byte) level;
                    addPendingActor(pointer, false);
                    // -- create hud sprite
                    (hudSprite = Actor.newAt(196, 286)).setType(0);
                    hudSprite.sprite.visible = true;
                    hudSprite.sprite.play(3, 0) ;
                    hudSprite.stateBytes[0] = (byte) level;
                    // -- create hint actor (kind 2)
                    hintActor = Actor.newAt(0, 0) ;
                    hintActor.kind = 2;
                    hintActor.setType(11);
                    hintActor.sprite.visible = false;
                    hintActor.stateBytes[0] = (byte) level;
                    // -- create the three splash actors (type 12)
                    if (levelType == 1) {
                        (splashCenter = Actor.newAt(0, -5)).kind = 1;
                        splashCenter.setType(12) ;
                        splashCenter.sprite.visible = false;
                        splashCenter.stateBytes[0] = (byte) level;
                        (splashBack = Actor.newAt(0, -5)).kind = 1;
                        splashBack.setType(12) ;
                        splashBack.sprite.visible = false;
                        splashBack.stateBytes[0] = (byte) level;
                        (splashFront = Actor.newAt(0, -5)).kind = 1;
                        splashFront.setType(12) ;
                        splashFront.sprite.visible = false;
                        splashFront.stateBytes[0] = (byte) level;
                        addPendingActor(splashCenter, false);
                        addPendingActor(splashBack, false);
                        addPendingActor(splashFront, false);
                    }
                    // Flushing and rebuilding here lets the first frame's draw lists hold the new
                    // actors.
                    flushPendingAdds();
                    rebuildVisible();
                    streamReader.close();
                } catch (Exception error) {
                }
                // Runs even when reading the level failed.
                centerCamera(true) ;
                ResourceLoader.close() ;
                return;
            }
            // Moves the camera. If frame[2] is -1, frame[3] is an actor id, with "player"
            // resolved; otherwise frame[2] and frame[3] are a row and column, and the actor on
            // that cell, or a bare actor made there, becomes the target. frame[1] 1 centres at
            // once, frame[4] 1 waits until the camera settles, and frame[5] 1 to 3 picks scroll
            // direction 1, 3 or 5.
            case 1 : {
                Actor actor;
                if (frame[2] == -1) {
                    frame[3] = resolvePlayerId(frame[3]);
                    actor = (Actor) actorsById.get(new Integer(frame[3]));
                } else
                    actor = findActorAt(frame[2], frame[3]);
                if (actor != null) {
                    cameraTarget = actor;
                    // Pointing the camera at a player character also unblocks input.
                    if (actor.typeId == 1 || actor.typeId == 2 || actor.typeId == 3) {
                        inputBlocked = false;
                    }
                } else {
                    cameraTarget = Actor.newAtCell(frame[2], frame[3]);
                }
                if (frame[1] == 1) {
                    centerCamera(true) ;
                }
                if (frame[4] == 1) {
                    // wait until the camera settles
                    cameraWaitScript = header;
                    // centerCamera sets header[5] back to -1 when cameraPos reaches the target.
                    cameraWaitScript[5] = 0;
                }
                if (frame[5] == 1) {
                    scrollDir = 1;
                    return;
                }
                if (frame[5] == 2) {
                    scrollDir = 3;
                    return;
                }
                if (frame[5] == 3) {
                    scrollDir = 5;
                    return;
                }
                break;
            }
            // Moves an actor to another level, a tile, or a visibility state. frame[2] is the
            // actor id and frame[3] the target level (-1 for the current one). frame[1] 1 moves it
            // to the tile in frame[4] and frame[5], frame[7] 1 hides it, and frame[6] 1 waits.
            // Leaving the current level removes the actor from actors now, and entering it adds
            // the actor now.
            case 2 : {
                frame[2] = resolvePlayerId(frame[2]);
                Actor moved = (Actor) actorsById.get(new Integer(frame[2]));
                int targetLevel;
                if ((targetLevel = frame[3]) == -1) targetLevel = levelIndex;
                if (moved.stateBytes[0] != targetLevel) {
                    if (moved.stateBytes[0] == levelIndex) {
                        addPendingRemoval(moved, true) ;
                    } else if (targetLevel == levelIndex) {
                        addPendingActor(moved, true) ;
                    }
                    // The player characters are in no level list, so there may be none to leave.
                    Vector oldLevelActors;
                    if ((oldLevelActors = (Vector) actorsByLevel.get(new Integer(moved.stateBytes[0]))) != null) {
                        oldLevelActors.removeElement(moved);
                    }
                    Vector levelActors;
                    if ((levelActors = (Vector) actorsByLevel.get(new Integer(targetLevel))) == null) {
                        levelActors = new Vector();
                        actorsByLevel.put(new Integer(targetLevel), levelActors);
                    }
                    levelActors.addElement(moved);
                    moved.stateBytes[0] = (byte) targetLevel;
                }
                if (frame[1] == 1) {
                    moved.setTilePos(frame[4], frame[5]);
                }
                if (frame[7] == 1) {
                    moved.sprite.visible = false;
                } else {
                    moved.sprite.visible = true;
                }
                header[5] = frame[6] == 1 ? 0 : -1;
                if (moved.typeId != 4 && moved.typeId != 38 && moved.typeId != 37) {
                    break;
                }
                // Moving a type 4, 37 or 38 actor counts as saving an animal and refreshes the
                // HUD.
                ++animalsSaved;
                hudDirty = true;
                return;
            }
            case 3 :
                // Sleep length is frame[1] / 50 ticks, so 1000 sleeps 20 ticks. Below 50 there is
                // no whole tick to sleep, so the script goes on at once.
                header[5] = frame[1] < 50 ? -1 : frame[1] / 50;
                return;
            // Creates an actor. frame[1] is its id, frame[2] its type and frame[3] its sequence;
            // frame[4] 1 makes it visible, frame[5] is the level (-1 for the current one), and
            // frame[6] and frame[7] are the cell. Types 4, 37 and 38 raise the number of animals
            // to save.
            case 4 : {
                int targetLevel = frame[5] == -1 ? levelIndex : frame[5];
                if (frame[2] == 4 || frame[2] == 38 || frame[2] == 37) {
                    ++animalsToSave;
                }
                if (frame[2] == 40) {
                    bonusTotal += 10;
                }
                Actor created;
                (created = newAtLinked(frame[2], frame[3], targetLevel, frame[6], frame[7])) .sprite.visible = frame[4] == 1;
                // An id used twice replaces the earlier entry in actorsById.
                actorsById.put(new Integer(frame[1]), created);
                if (levelIndex == targetLevel) {
                    addPendingActor(created, true);
                }
                Vector levelActors;
                if (actorsByLevel.containsKey(new Integer(targetLevel))) {
                    levelActors = (Vector) actorsByLevel.get(new Integer(targetLevel));
                } else {
                    levelActors = new Vector();
                    actorsByLevel.put(new Integer(targetLevel), levelActors);
                }
                levelActors.addElement(created);
                created.stateBytes[0] = (byte) targetLevel;
                return;
            }
            // Deletes an actor: it drops the id, removes the actor from actors, and takes it out
            // of the first level list found holding it.
            case 5 : {
                Actor removed = (Actor) actorsById.get(new Integer(frame[1])) ;
                actorsById.remove(new Integer(frame[1]));
                addPendingRemoval(removed, true);
                Enumeration levels = actorsByLevel.elements();
                while (levels.hasMoreElements()) {
                    Vector levelActors;
                    if ((levelActors = (Vector) levels.nextElement()).contains(removed)) {
                        levelActors.removeElement(removed);
                        return;
                    }
                }
                break;
            }
            // Shows string frame[1] in a bubble over actor frame[2], raised frame[3] pixels, and
            // waits until pageBubble closes it.
            case 6 :
                frame[2] = resolvePlayerId(frame[2]);
                showDialog(frame[1], frame[2], frame[3], false);
                header[5] = 0;
                return;
            case 7 :
                // Starts a condition wait; runScripts evaluates the chain of command 7 frames from
                // the next frame on.
                header[5] = 0;
                return;
            // frame[1] 0 adds area frame[2] as {row0, col0, row1, col1} from frame[3] to frame[6].
            // Any other value deletes the area and the scripts waiting on it.
            case 11 :
                if (frame[1] == 0) {
                    int[] area = new int[]{frame[3], frame[4], frame[5], frame[6]};
                    areas.put(new Integer(frame[2]), area);
                    return;
                }
                areas.remove(new Integer(frame[2]));
                removeAreaTriggers(frame[2], true) ;
                return;
            case 12 :
                // wait until releasePausedScript is called
                header[5] = 0;
                // Only one paused script is remembered, so a second command 12 replaces the first.
                pausedScript = header;
                return;
            case 15 :
                // modal message the player scrolls through
                GameScreen.resetInput();
                // The box is centred on the canvas in 1/256 pixel units, with style 3, no tail,
                // sticky, and filling the screen.
                modalBubble = createBubble(GameScreen.getString(frame[1]), BaseCanvas.canvasWidth / 2 << 8, BaseCanvas.canvasHeight / 2 << 8, -1, -1, 3, true, true);
                scriptPaused = true;
                header[5] = 0;
                // Lifetime count for the command 15 wait in runScripts, which closes the box once
                // the count is no longer positive.
                modalBubble.stateBytes[9] = 90;
                return;
            case 16 :
                // Toggles tigerAlert only for action 0 on the tiger's id.
                if (frame[1] == 0 && frame[2] == "player_tiger".hashCode()) {
                    tigerAlert = !tigerAlert;
                }
                break;
            // Plays sequence frame[2] with mode frame[3] on actor frame[1]. A type 40 actor
            // entering sequence 2 drops a collectible 3 tiles (48 pixels) to its right, tagged
            // with frame[1] in stats[5]. Any other case moves the camera to the actor and blocks
            // input.
            case 18 : {
                Actor animated;
                (animated = (Actor) actorsById.get(new Integer(frame[1]))) .sprite.play(frame[2], frame[3]);
                if (animated.typeId == 40 && frame[2] == 2) {
                    Actor bonus;
                    (bonus = Actor.newAtTile((animated.posX >> 8) + 3 * tileScale, animated.posY >> 8)).stateBytes[0] = (byte) levelIndex;
                    bonus.kind = 1;
                    bonus.setType(14) ;
                    bonus.sprite.play(2, 0) ;
                    bonus.stats[5] = frame[1];
                    addPendingActor(bonus, true);
                    return;
                }
                cameraTarget = animated;
                inputBlocked = true;
                return;
            }
            default :
                break;
        }
    }

    /**
     * Deletes every trigger script and every owner's current script that holds an area condition
     * (type 1 or 2) on areaId, so nothing is left waiting on an area that no longer exists.
     */
    private void removeAreaTriggers(int areaId, boolean unused) {
        for (int index = 0; index < triggers.size(); index++) {
            int[][] script = (int[][]) triggers.elementAt(index);
            for (int j = 1; j < script.length; j++) {
                int[] condition;
                if ((condition = script[j])[0] == 7 && (condition[1] == 1 || condition[1] == 2) && condition[2] == areaId) {
                    triggers.removeElement(script) ;
                    // The next script has moved into this index.
                    index--;
                    break;
                }
            }
        }

        Enumeration actorEnum = actorsById.elements();
        while (actorEnum.hasMoreElements()) {
            Actor owner;
            int[][] script;
            if ((script = (owner = (Actor) actorEnum.nextElement()) .intCubes[0]) != null) {
                for (int j = 1; j < script.length; j++) {
                    int[] condition;
                    if ((condition = script[j])[0] == 7 && (condition[1] == 1 || condition[1] == 2) && condition[2] == areaId) {
                        triggers.removeElement(owner.intCubes[0]);
                        owner.intCubes[0] = null;
                    }
                }
            }
        }
    }

    /**
     * Lets the script stopped by command 12 continue on the next runScripts pass; does nothing
     * when no script is waiting.
     */
    public final void releasePausedScript() {
        if (pausedScript != null) {
            pausedScript[5] = -1;
            pausedScript = null;
        }
    }

    /**
     * Opens a speech bubble over the actor with id actorId, raised by raise extra pixels. When
     * timed is false, input is reset and the player stopped until the bubble is paged through.
     * When it is true, the bubble is timed and closes by itself 18 ticks after opening.
     */
    private void showDialog(int stringId, int actorId, int raise, boolean timed) {
        if (!timed) {
            GameScreen.resetInput();
            focusActor.stop();
        } else {
            dialogTick = GameScreen.frameCount;
        }
        // actorId must be in actorsById. Its actor becomes bubbleOwner and then the camera target.
        bubbleOwner = (Actor) actorsById.get(new Integer(actorId));
        int bubbleX = bubbleOwner.posX;
        // ids 44..57 sit lower above the owner
        int bubbleY;
        // Units are 1/256 pixel. The bubble sits 24 pixels (6144) above the owner for string ids
        // 44 to 57 and 46 pixels (11776) otherwise, plus raise pixels, then is kept at least 30
        // pixels (7680) down from the map top.
        if (stringId >= 44 && stringId <= 57) {
            bubbleY = bubbleOwner.posY - 6144 - (raise << 8);
        } else {
            bubbleY = bubbleOwner.posY - 11776 - (raise << 8);
        }
        // clamp to minimum Y
        if (bubbleY < 7680) bubbleY = 7680;
        // The bubble's tail points at 10 px (2560) above the owner, which createBubble turns into a
        // side code.
        speechBubble = createBubble(GameScreen.getString(stringId), bubbleX, bubbleY, bubbleOwner.posX, bubbleOwner.posY - 2560, 1, false, false);
        cameraTarget = bubbleOwner;
    }

    /**
     * Turns input and tiles into player behaviour each frame. It is skipped while a bubble or
     * modal box is open, a camera wait runs, or the focused actor's intGrids[0] is set. In order
     * it handles hazard and safe tiles, the action button, tiger jump recovery, actors and tiles
     * in front (jumps, slides, pushes, pulls, pickups), walking, character switching, dash and
     * launch tiles, the splash trail and entering cursor mode.
     */
    public final void updatePlayer() {
        // Any player character with no lives left ends the level as a loss.
        if (elephant != null && elephant.lives <= 0 || tiger != null && tiger.lives <= 0
                || sid != null && sid.lives <= 0) {
            killPlayer();
        }
        if (speechBubble == null && modalBubble == null && focusActor.intGrids[0] == null && cameraWaitScript == null) {
            int standTile;
            // A tile's behaviour code is the duration of its own sequence in the atlas:
            // spriteTypeAt picks the atlas from id / 200, and id % 200 is the index. Tile 205
            // reads sequence 5 of sharedTiles.
            int standKind = spriteTypeAt(standTile = tileAt(focusActor.tileY(), focusActor.tileX())).sequenceDuration(standTile % 200);
            // hazard tiles send the player back to the last safe position
            if (!GameScreen.cheatEnabled && focusActor.typeId != 3 && standTile != -1 && (standKind == 100 || standKind == 260
                    || standKind == 240 || standKind == 270 || standKind == 250 || standKind == 610 || standKind == 590
                    || standKind == 600) && (focusActor.typeId != 2 || focusActor.sprite.sequence < 8 || focusActor.sprite.sequence > 11)) {
                // Hazard kinds send the player back to the last safe cell, stats[4] for the row
                // and stats[5] for the column. Sid, the cheat, and a tiger in jump sequences 8 to
                // 11 are exempt.
                focusActor.setTileY(focusActor.stats[4]);
                focusActor.setTileX(focusActor.stats[5]);
            }
            // remember the last safe position
            if (standTile != -1 && (standKind == 10 || standKind == 350)
                    && (focusActor.typeId != 2 || focusActor.sprite.sequence < 8 || focusActor.sprite.sequence > 11)) {
                // Kinds 10 and 350 count as safe and update that cell, except while the tiger is
                // mid-jump.
                focusActor.stats[4] = focusActor.tileY();
                focusActor.stats[5] = focusActor.tileX();
            }
            // The key is read before canAct is known, so a press made while the character cannot
            // act is used up anyway.
            boolean actionPressed = GameScreen.consumeKeyPress(16);
            boolean canAct;
            // Sid cannot act during slide sequences 8 to 17, and the tiger cannot act during jumps
            // 8 to 11 or charges 17 to 20.
            if (focusActor.typeId == 3) {
                canAct = !(focusActor.sprite.sequence >= 8 && focusActor.sprite.sequence <= 17);
            } else if (focusActor.typeId == 2) {
                canAct = !(focusActor.sprite.sequence >= 8 && focusActor.sprite.sequence <= 11
                        || focusActor.sprite.sequence >= 17 && focusActor.sprite.sequence <= 20);
            } else {
                canAct = true;
            }
            // -- action button
            if (canAct && actionPressed && !inputBlocked) {
                focusActor.stop();
                if (focusActor.typeId == 3 && focusActor.sprite.sequence != 19) {
                    focusActor.sprite.play(19, 1);
                    return;
                }
                if (focusActor.typeId == 1 && (focusActor.sprite.sequence < 10 || focusActor.sprite.sequence > 13)) {
                    // Action sequences start at 10 for the elephant and 22 for the tiger, plus
                    // facing / 2; an elephant facing right (2) plays 11.
                    focusActor.sprite.play(10 + focusActor.stateBytes[1] / 2, 1);
                    focusActor.velX = 0;
                    focusActor.velY = 0;
                } else if (focusActor.typeId == 2 && (focusActor.sprite.sequence < 22 || focusActor.sprite.sequence > 25)) {
                    // The tiger's linked actor moves 4/5 of the tiger's hit size in the facing
                    // direction.
                    focusActor.sprite.play(22 + focusActor.stateBytes[1] / 2, 1);
                    if (focusActor.stateBytes[1] == 0) {
                        focusActor.linked.setX(focusActor.posX);
                        focusActor.linked.setY(focusActor.posY - (focusActor.hitHeight << 2) / 5);
                        return;
                    }
                    if (focusActor.stateBytes[1] == 2) {
                        focusActor.linked.setX(focusActor.posX + (focusActor.hitWidth << 2) / 5);
                        focusActor.linked.setY(focusActor.posY);
                        return;
                    }
                    if (focusActor.stateBytes[1] == 4) {
                        focusActor.linked.setX(focusActor.posX);
                        focusActor.linked.setY(focusActor.posY + (focusActor.hitHeight << 2) / 5);
                        return;
                    }
                    if (focusActor.stateBytes[1] == 6) {
                        focusActor.linked.setX(focusActor.posX - (focusActor.hitWidth << 2) / 5);
                        focusActor.linked.setY(focusActor.posY);
                    }
                    return;
                }
            } else if (focusActor.typeId == 2 && focusActor.linked != null && (focusActor.sprite.sequence < 22 || focusActor.sprite.sequence > 25)) {
                // Outside its action sequences, the tiger's linked actor is parked off the map
                // again.
                focusActor.linked.setTileY(0);
                focusActor.linked.setTileX(-5);
            }
            if (inputBlocked) {
                GameScreen.resetInput();
                return;
            }
            // A tiger ending a jump, or still at jump speed 2304 outside jump and charge
            // sequences, drops to half speed (1152) and ends the charge.
            if (focusActor.typeId == 2 && (focusActor.sprite.sequence >= 8 && focusActor.sprite.sequence <= 11 && focusActor.sprite.finished || (focusActor.sprite.sequence < 8 || focusActor.sprite.sequence > 11) && (Math.abs(focusActor.velX) == 2304 || Math.abs(focusActor.velY) == 2304) && (focusActor.sprite.sequence < 17 || focusActor.sprite.sequence > 20))) {
                focusActor.velX /= 2;
                focusActor.velY /= 2;
                focusActor.updateFrame();
                chargeActive = false;
                prevTile = -1;
            }
            candidates.isEmpty();
            // -- nearby solid actors in front of the player
            Vector targets = new Vector();
            // Only kind 1 actors strictly ahead along the facing axis count; sideways distance is
            // bounded by the 50-pixel nearby box.
            for (int i2 = 0; i2 < nearbyActors.size(); i2++) {
                Actor other;
                if ((other = (Actor) nearbyActors.elementAt(i2)).kind == 1) {
                    switch (focusActor.stateBytes[1]) {
                        case 0 :
                            if (other.posY < focusActor.posY) {
                                targets.addElement(other);
                            }
                            break;
                        case 2 :
                            if (other.posX > focusActor.posX) {
                                targets.addElement(other);
                            }
                            break;
                        case 4 :
                            if (other.posY > focusActor.posY) {
                                targets.addElement(other);
                            }
                            break;
                        case 6 :
                            if (other.posX < focusActor.posX) {
                                targets.addElement(other);
                            }
                            break;
                        default :
                            break;
                    }
                }
            }
            candidates = targets;
            targetCell = null;
            prevTarget = null;
            // -- tile in front of the player
            // Divides pixels by 16, which matches the map only at tileScale 16.
            int aheadRow = (focusActor.posY >> 8) / 16;
            int aheadCol = (focusActor.posX >> 8) / 16;
            switch (focusActor.stateBytes[1]) {
                case 0 :
                    --aheadRow ;
                    break;
                case 2 :
                    ++aheadCol ;
                    break;
                case 4 :
                    ++aheadRow ;
                    break;
                case 6 :
                    --aheadCol ;
                    break;
                default :
                    break;
            }
            int currentTile;
            // Only tile ids listed in interactableTiles count as a target in front.
            targetCell = isTileListed(currentTile = tileAt(aheadRow, aheadCol)) ? new int[]{aheadRow, aheadCol, currentTile} : null;
            int[] probed;
            // Sid's slide tiles come from probeTiles and differ for each levelType tile set.
            if ((probed = focusActor.probeTiles(true)) != null && focusActor.typeId == 3
                    && ((probed[2] == 401 || probed[2] == 406 || probed[2] == 403 || probed[2] == 404 || probed[2] == 402
                    || probed[2] == 405 || probed[2] == 400) && levelType == 1
                    || (probed[2] == 408 || probed[2] == 412 || probed[2] == 410 || probed[2] == 409 || probed[2] == 411
                    || probed[2] == 407) && levelType == 0
                    || (probed[2] == 414 || probed[2] == 415 || probed[2] == 420 || probed[2] == 421 || probed[2] == 417
                    || probed[2] == 418 || probed[2] == 416 || probed[2] == 419 || probed[2] == 413) && levelType == 2)) {
                targetCell = probed;
            }
            // Sid in slide sequences 8 to 11 with nothing ahead steers by held keys: keys 4 or 8
            // give velX 1280, keys 1 or 2 give velY 1280, and no key stops him.
            if (targetCell == null) {
                if (focusActor.typeId == 3 && focusActor.sprite.sequence >= 8 && focusActor.sprite.sequence <= 11) {
                    focusActor.updateFrame();
                    if (!GameScreen.isKeyDown(4) && !GameScreen.isKeyDown(8)) {
                        if (!GameScreen.isKeyDown(1) && !GameScreen.isKeyDown(2)) {
                            focusActor.velY = 0;
                            focusActor.velX = 0;
                        } else {
                            focusActor.velY = 1280;
                        }
                    } else {
                        focusActor.velX = 1280;
                    }
                }
            } else if (targetCell != null) {
                // False only for a tiger facing a tile id from its jump list for the current
                // levelType, which leads to a jump. Every other tile goes on to the Sid slide
                // checks.
                if ((targetCell[2] != 43 && targetCell[2] != 42 && targetCell[2] != 45 && targetCell[2] != 37
                        && targetCell[2] != 40 && targetCell[2] != 72 || focusActor.typeId != 2 || levelType != 1)
                        && (targetCell[2] != 23 && targetCell[2] != 13 && targetCell[2] != 101 && targetCell[2] != 105
                        && targetCell[2] != 58 && targetCell[2] != 21 && targetCell[2] != 12 && targetCell[2] != 57
                        && targetCell[2] != 102 && targetCell[2] != 104 && targetCell[2] != 57 && targetCell[2] != 24
                        && targetCell[2] != 107 && targetCell[2] != 109 && targetCell[2] != 110 && targetCell[2] != 26
                        && targetCell[2] != 19 || focusActor.typeId != 2 || levelType != 0)
                        && (targetCell[2] != 98 && targetCell[2] != 45 && targetCell[2] != 90 && targetCell[2] != 10
                        && targetCell[2] != 27 && targetCell[2] != 28 && targetCell[2] != 29 && targetCell[2] != 8
                        && targetCell[2] != 104 || focusActor.typeId != 2 || levelType != 2)) {
                    // sid sliding tiles
                    if (((targetCell[2] == 403 || targetCell[2] == 404 || targetCell[2] == 401 || targetCell[2] == 406
                            || targetCell[2] == 402 || targetCell[2] == 400 || targetCell[2] == 405)
                            && focusActor.typeId == 3 && probed != null && levelType == 1
                            || (targetCell[2] == 410 || targetCell[2] == 408 || targetCell[2] == 412 || targetCell[2] == 409
                            || targetCell[2] == 407 || targetCell[2] == 411)
                            && focusActor.typeId == 3 && probed != null && levelType == 0
                            || (targetCell[2] == 417 || targetCell[2] == 418 || targetCell[2] == 414 || targetCell[2] == 415
                            || targetCell[2] == 420 || targetCell[2] == 421 || targetCell[2] == 416 || targetCell[2] == 413
                            || targetCell[2] == 419)
                            && focusActor.typeId == 3 && probed != null && levelType == 2)
                            && (focusActor.sprite.sequence < 8 || focusActor.sprite.sequence > 11)) {
                        // Slide tiles fall into three groups per levelType. The first group plays
                        // sequence 11 and the second plays 9, both moving sideways; the third
                        // plays 8 and moves vertically. All move at 1024 units (4 pixels) per
                        // frame in the facing direction.
                        if ((targetCell[2] != 400 && targetCell[2] != 401 || levelType != 1)
                                && (targetCell[2] != 407 && targetCell[2] != 408 || levelType != 0)
                                && (targetCell[2] != 413 && targetCell[2] != 414 && targetCell[2] != 415 || levelType != 2)) {
                            if ((targetCell[2] != 405 && targetCell[2] != 406 || levelType != 1)
                                    && (targetCell[2] != 411 && targetCell[2] != 412 || levelType != 0)
                                    && (targetCell[2] != 419 && targetCell[2] != 420 && targetCell[2] != 421 || levelType != 2)) {
                                if ((targetCell[2] == 402 || targetCell[2] == 403 || targetCell[2] == 404) && levelType == 1
                                        || (targetCell[2] == 409 || targetCell[2] == 410) && levelType == 0
                                        || (targetCell[2] == 416 || targetCell[2] == 417 || targetCell[2] == 418) && levelType == 2) {
                                    focusActor.sprite.play(8, 0);
                                    if (focusActor.stateBytes[1] == 0) {
                                        focusActor.velY = -1024;
                                    } else if (focusActor.stateBytes[1] == 4) {
                                        focusActor.velY = 1024;
                                    }
                                    focusActor.velX = 0;
                                }
                            } else {
                                focusActor.sprite.play(9, 0);
                                if (focusActor.stateBytes[1] == 6) {
                                    focusActor.velX = -1024;
                                } else if (focusActor.stateBytes[1] == 2) {
                                    focusActor.velX = 1024;
                                }
                                focusActor.velY = 0;
                            }
                        } else {
                            focusActor.sprite.play(11, 0);
                            if (focusActor.stateBytes[1] == 2) {
                                focusActor.velX = 1024;
                            } else if (focusActor.stateBytes[1] == 6) {
                                focusActor.velX = -1024;
                            }
                            focusActor.velY = 0;
                        }
                        sidAlert = false;
                    }
                } else {
                    // tiger jump over the tile in front
                    if (focusActor.sprite.sequence < 8 || focusActor.sprite.sequence > 11) {
                        // The jump plays 8 + facing / 2 for any target, but gets speed 2304 (9
                        // pixels per frame) only when the tile id matches the facing. The stored
                        // safe cell then shifts one cell opposite the jump.
                        focusActor.sprite.play(8 + focusActor.stateBytes[1] / 2, 1);
                        if (focusActor.stateBytes[1] == 2 && (targetCell[2] == 43 || targetCell[2] == 42 || targetCell[2] == 23 || targetCell[2] == 13 || targetCell[2] == 101 || targetCell[2] == 105 || targetCell[2] == 58 || targetCell[2] == 98 || targetCell[2] == 45)) {
                            focusActor.velX = 2304;
                            focusActor.velY = 0;
                            focusActor.stats[5]--;
                        } else if (focusActor.stateBytes[1] == 6 && (targetCell[2] == 45 || targetCell[2] == 37 || targetCell[2] == 21 || targetCell[2] == 12 || targetCell[2] == 57 || targetCell[2] == 102 || targetCell[2] == 104 || targetCell[2] == 57 || targetCell[2] == 90 || targetCell[2] == 10)) {
                            focusActor.velX = -2304;
                            focusActor.velY = 0;
                            focusActor.stats[5]++;
                        } else if (focusActor.stateBytes[1] == 0 && (targetCell[2] == 72 || targetCell[2] == 26 || targetCell[2] == 19 || targetCell[2] == 8 || targetCell[2] == 104)) {
                            focusActor.velY = -2304;
                            focusActor.velX = 0;
                            focusActor.stats[4]++;
                        } else if (focusActor.stateBytes[1] == 4 && (targetCell[2] == 40 || targetCell[2] == 24 || targetCell[2] == 107 || targetCell[2] == 109 || targetCell[2] == 110 || targetCell[2] == 27 || targetCell[2] == 28 || targetCell[2] == 29)) {
                            focusActor.velY = 2304;
                            focusActor.velX = 0;
                            focusActor.stats[4]--;
                        }
                    }
                    // Facing a different jump tile than last time clears tigerAlert.
                    if (prevTile != targetCell[2]) {
                        tigerAlert = false;
                        prevTile = targetCell[2];
                    }
                }
                targetCell = null;
            }
            if (!candidates.isEmpty()) {
                for (int i2 = 0; i2 < candidates.size(); i2++) {
                    Actor actor = (Actor) candidates.elementAt(i2);
                    // An elephant meeting a type 5 or 36 actor goes to the push and pull branch;
                    // every other pairing is handled by the target's type.
                    if (actor.typeId != 5 && actor.typeId != 36 || focusActor.typeId != 1) {
                        if (actor.typeId == 10) {
                            if (!hintActor.sprite.visible && (focusActor.typeId == 1 && actor.sprite.sequence == 0 || focusActor.typeId == 3 && actor.sprite.sequence == 1)) {
                                hintActor.sprite.play(0, 0);
                                hintActor.updateFrame2();
                                hintActor.sprite.visible = true;
                            }
                            if (focusActor.typeId == 3 && (actor.sprite.sequence == 2 || actor.sprite.sequence == 3)) {
                                sidAlert = true;
                            } else if (focusActor.typeId == 2 && actor.sprite.sequence == 4) {
                                tigerAlert = false;
                            }
                        } else if (actor.typeId == 1 && focusActor.typeId == 2 && focusActor.sprite.sequence >= 8 && focusActor.sprite.sequence <= 11 && actor.sprite.sequence != 8) {
                            // Reach is 16 pixels, or 16 / 3 = 5 when the elephant faces sideways.
                            // Within it on both axes, the tiger switches to sequence + 9, so jumps
                            // 8 to 11 become charges 17 to 20.
                            int reach = actor.stateBytes[1] != 2 && actor.stateBytes[1] != 6 ? 1 : 3;
                            if (Math.abs(focusActor.posX - actor.posX) >> 8 <= 16 / reach && Math.abs(focusActor.posY - actor.posY) >> 8 <= 16 / reach) {
                                chargeActive = true;
                                focusActor.sprite.play(focusActor.sprite.sequence + 9, 1);
                            }
                        } else if (actor.typeId == 14 && (actor.sprite.sequence == 0 || actor.sprite.sequence == 2)) {
                            if (actor.sprite.sequence == 2) {
                                ((Actor) actorsById.get(new Integer(actor.stats[5]))) .sprite.play(3, 1);
                                actor.stats[4] = 40;
                            }
                            actor.sprite.play(1, 1);
                            actor.stats[0] = actor.stats[2] = (actor.posX >> 8) - cameraPos[0];
                            actor.stats[1] = actor.stats[3] = (actor.posY >> 8) - cameraPos[1];
                        } else if (actor.typeId == 16 && focusActor.typeId == 3 && focusActor.sprite.sequence == 19 && focusActor.sprite.finished && actor.sprite.sequence != 1) {
                            actor.sprite.play(1, 1);
                        }
                    } else {
                        // elephant facing the actor and lined up with it
                        boolean alignedX = (focusActor.stateBytes[1] == 0 || focusActor.stateBytes[1] == 4) && focusActor.sprite.offsetX > actor.sprite.offsetX + (actor.hitOffsetX >> 8) && focusActor.sprite.offsetX < actor.sprite.offsetX + (actor.hitOffsetX >> 8) + (actor.hitWidth >> 8);
                        boolean contact = alignedX || (focusActor.stateBytes[1] == 6 || focusActor.stateBytes[1] == 2) && focusActor.sprite.offsetY > actor.sprite.offsetY + (actor.hitOffsetY >> 8) && focusActor.sprite.offsetY < actor.sprite.offsetY + (actor.hitOffsetY >> 8) + (actor.hitHeight >> 8);
                        // Pushing a type 5 block needs the elephant lined up with it, moving on
                        // one axis, and the block at rest. Both then move at 1024 in the
                        // elephant's direction, and pushedFlag stops the walking keys from
                        // overriding that.
                        if (actor.typeId == 5 && contact && focusActor.isMoving() && (focusActor.velX == 0 || focusActor.velY == 0) && !actor.isMoving()) {
                            actor.stateBytes[1] = focusActor.stateBytes[1];
                            if (focusActor.velX != 0) {
                                focusActor.velX = focusActor.velX < 0 ? -1024 : 1024;
                            }
                            if (focusActor.velY != 0) {
                                focusActor.velY = focusActor.velY < 0 ? -1024 : 1024;
                            }
                            actor.velX = focusActor.velX;
                            actor.velY = focusActor.velY;
                            actor.updateFrame();
                            pushedFlag = true;
                        } else if (actor.typeId == 36 && contact && focusActor.sprite.sequence >= 10 && focusActor.sprite.sequence <= 13) {
                            if (focusActor.sprite.sequence == 10) {
                                focusActor.velX = 0;
                                focusActor.velY = 768;
                                actor.sprite.play(1, 0);
                            } else if (focusActor.sprite.sequence == 11) {
                                focusActor.velX = -768;
                                focusActor.velY = 0;
                                actor.sprite.play(2, 0);
                            } else if (focusActor.sprite.sequence == 12) {
                                focusActor.velX = 0;
                                focusActor.velY = -768;
                                actor.sprite.play(3, 0);
                            } else if (focusActor.sprite.sequence == 13) {
                                focusActor.velX = 768;
                                focusActor.velY = 0;
                                actor.sprite.play(4, 0);
                            }
                            actor.velX = focusActor.velX;
                            actor.velY = focusActor.velY;
                        }
                    }
                }
            } else if (hintActor.sprite.visible) {
                hintActor.sprite.visible = false;
            }
            // -- directional movement
            if (!inputBlocked && Math.abs(focusActor.velX) != 2304 && Math.abs(focusActor.velY) != 2304
                    && (focusActor.typeId != 1 || focusActor.sprite.sequence < 10 || focusActor.sprite.sequence > 13 || focusActor.sprite.finished)) {
                // Walking is skipped at jump speed and while the elephant's action plays
                // unfinished. facing stays -1 unless a dash move picks a new direction.
                int facing = -1;
                // Keys 4, 8, 1 and 2 move left, right, up and down, matching facing codes 6, 2, 0
                // and 4. A tiger holding the key for its own facing runs at 2048 (8 pixels per
                // frame) with run sequences 12 to 15.
                if (focusActor.typeId == 2 && GameScreen.isKeyHeld(4) && focusActor.stateBytes[1] == 6) {
                    // On a dash tile, speed grows through pendingDx instead of jumping straight to
                    // the target speed.
                    if (dashActive && focusActor.velX > -2048) {
                        focusActor.pendingDx = -64;
                        if (!GameScreen.isKeyDown(1) && !GameScreen.isKeyDown(2)) {
                            facing = 6;
                        }
                    } else {
                        focusActor.velX = -2048;
                    }
                    if (focusActor.sprite.sequence != 15) {
                        focusActor.sprite.play(15, 0);
                    }
                } else if (focusActor.typeId == 2 && GameScreen.isKeyHeld(8) && focusActor.stateBytes[1] == 2) {
                    if (dashActive && focusActor.velX < 2048) {
                        focusActor.pendingDx = 64;
                        if (!GameScreen.isKeyDown(1) && !GameScreen.isKeyDown(2)) {
                            facing = 2;
                        }
                    } else {
                        focusActor.velX = 2048;
                    }
                    if (focusActor.sprite.sequence != 13) {
                        focusActor.sprite.play(13, 0);
                    }
                } else if (focusActor.typeId == 2 && GameScreen.isKeyHeld(1) && focusActor.stateBytes[1] == 0) {
                    if (dashActive && focusActor.velY > -2048) {
                        focusActor.pendingDy = -64;
                        if (!GameScreen.isKeyDown(4) && !GameScreen.isKeyDown(8)) {
                            facing = 0;
                        }
                    } else {
                        focusActor.velY = -2048;
                    }
                    if (focusActor.sprite.sequence != 12) {
                        focusActor.sprite.play(12, 0);
                    }
                } else if (focusActor.typeId == 2 && GameScreen.isKeyHeld(2) && focusActor.stateBytes[1] == 4) {
                    if (dashActive && focusActor.velY < 2048) {
                        focusActor.pendingDy = 64;
                        if (!GameScreen.isKeyDown(4) && !GameScreen.isKeyDown(8)) {
                            facing = 4;
                        }
                    } else {
                        focusActor.velY = 2048;
                    }
                    if (focusActor.sprite.sequence != 14) {
                        focusActor.sprite.play(14, 0);
                    }
                } else {
                    // Normal walking sets 1280 (5 pixels per frame), and the extra tests keep a
                    // running tiger or sliding Sid from being slowed. With no horizontal key the
                    // speed drops to 0, or eases toward 0 on dash tiles.
                    if (GameScreen.isKeyDown(4) && !pushedFlag && (focusActor.velX != -2048 || focusActor.typeId != 2) && (focusActor.velX != -1024 || focusActor.typeId != 3 || focusActor.typeId == 3 && dashActive)) {
                        if (dashActive && focusActor.velX > -1280) {
                            focusActor.pendingDx = -40;
                            if (!GameScreen.isKeyDown(1) && !GameScreen.isKeyDown(2)) {
                                facing = 6;
                            }
                        } else {
                            focusActor.velX = -1280;
                        }
                    } else if (GameScreen.isKeyDown(8) && !pushedFlag && (focusActor.velX != 2048 || focusActor.typeId != 2) && (focusActor.velX != 1024 || focusActor.typeId != 3 || focusActor.typeId == 3 && dashActive)) {
                        if (dashActive && focusActor.velX < 1280) {
                            focusActor.pendingDx = 40;
                            if (!GameScreen.isKeyDown(1) && !GameScreen.isKeyDown(2)) {
                                facing = 2;
                            }
                        } else {
                            focusActor.velX = 1280;
                        }
                    } else if (!GameScreen.isKeyDown(4) && !GameScreen.isKeyDown(8)) {
                        if (dashActive && focusActor.velX != 0) {
                            if (focusActor.velX < 0) {
                                focusActor.pendingDx = 40;
                            } else if (focusActor.velX > 0) {
                                focusActor.pendingDx = -40;
                            }
                        } else {
                            focusActor.velX = 0;
                        }
                    }
                    int tile;
                    // On a kind 30 tile the vertical keys are ignored.
                    if ((tile = tileAt(focusActor.tileY(), focusActor.tileX())) == -1 || spriteTypeAt(tile).sequenceDuration(tile % 200) != 30) {
                        if (GameScreen.isKeyDown(1) && !pushedFlag && (focusActor.velY != -2048 || focusActor.typeId != 2) && (focusActor.velY != -1024 || focusActor.typeId != 3 || focusActor.typeId == 3 && dashActive)) {
                            if (dashActive && focusActor.velY > -1280) {
                                focusActor.pendingDy = -40;
                                if (!GameScreen.isKeyDown(4) && !GameScreen.isKeyDown(8)) {
                                    facing = 0;
                                }
                            } else {
                                focusActor.velY = -1280;
                            }
                        } else if (GameScreen.isKeyDown(2) && !pushedFlag && (focusActor.velY != 2048 || focusActor.typeId != 2) && (focusActor.velY != 1024 || focusActor.typeId != 3 || focusActor.typeId == 3 && dashActive)) {
                            if (dashActive && focusActor.velY < 1280) {
                                focusActor.pendingDy = 40;
                                if (!GameScreen.isKeyDown(4) && !GameScreen.isKeyDown(8)) {
                                    facing = 4;
                                }
                            } else {
                                focusActor.velY = 1280;
                            }
                        } else if (!GameScreen.isKeyDown(1) && !GameScreen.isKeyDown(2)) {
                            if (dashActive && focusActor.velY != 0) {
                                if (focusActor.velY < 0) {
                                    focusActor.pendingDy = 40;
                                } else if (focusActor.velY > 0) {
                                    focusActor.pendingDy = -40;
                                }
                            } else {
                                focusActor.velY = 0;
                            }
                        }
                    }
                }
                // On dash tiles, facing follows the last single-axis key. stateBytes[2] holds it
                // so updateFrame runs only on a change, and it goes to -1 once no key is held.
                if (dashActive && focusActor.stateBytes[2] != facing) {
                    if (facing != -1) {
                        focusActor.stateBytes[1] = (byte) facing;
                    }
                    focusActor.updateFrame();
                    focusActor.stateBytes[2] = (byte) facing;
                }
                if (dashActive && !GameScreen.isKeyDown(1) && !GameScreen.isKeyDown(2) && !GameScreen.isKeyDown(4) && !GameScreen.isKeyDown(8)) {
                    focusActor.stateBytes[2] = -1;
                    focusActor.updateFrame();
                }
                // -- switch to the next player actor
                if (GameScreen.consumeKeyPress(4096) && levelIndex >= 3) {
                    // Key 4096 cycles elephant, tiger and Sid from level 3 on, where all three
                    // exist, and shows string 32, 33 or 31 in a timed bubble over the new
                    // character.
                    focusActor.velX = 0;
                    focusActor.velY = 0;
                    focusActor.pendingDx = 0;
                    focusActor.pendingDy = 0;
                    focusActor.updateFrame();
                    int stringId;
                    if (focusActor == elephant) {
                        focusActor = tiger;
                        stringId = 32;
                    } else if (focusActor == tiger) {
                        focusActor = sid;
                        stringId = 33;
                    } else {
                        focusActor = elephant;
                        stringId = 31;
                    }
                    cameraTarget = focusActor;
                    focusActor.updateFrame();
                    hudDirty = true;
                    showDialog(stringId, resolvePlayerId("player".hashCode()), 0, true);
                }
            }
            // -- tiles in front of and behind the player
            int frontRow = (focusActor.posY >> 8) / 16;
            int frontCol = (focusActor.posX >> 8) / 16;
            switch (focusActor.stateBytes[1]) {
                case 0 :
                    --frontRow ;
                    break;
                case 2 :
                    ++frontCol ;
                    break;
                case 4 :
                    ++frontRow ;
                    break;
                case 6 :
                    --frontCol ;
                    break;
                default :
                    break;
            }
            int frontTile = tileAt(frontRow, frontCol);
            int backRow = (focusActor.posY >> 8) / 16;
            int backCol = (focusActor.posX >> 8) / 16;
            switch (focusActor.stateBytes[1]) {
                case 0 :
                    ++backRow ;
                    break;
                case 2 :
                    --backCol ;
                    break;
                case 4 :
                    --backRow ;
                    break;
                case 6 :
                    ++backCol ;
                    break;
                default :
                    break;
            }
            int backTile = tileAt(backRow, backCol);
            int standTile2;
            // Standing on kind 350 turns dash movement on.
            if ((standTile2 = tileAt(focusActor.tileY(), focusActor.tileX())) != -1 && spriteTypeAt(standTile2).sequenceDuration(standTile2 % 200) == 350) {
                dashActive = true;
            } else if (frontTile != -1 && spriteTypeAt(frontTile).sequenceDuration(frontTile % 200) != 350 && backTile != -1 && spriteTypeAt(backTile).sequenceDuration(backTile % 200) != 350) {
                dashActive = false;
                if (focusActor.typeId == 3) {
                    focusActor.updateFrame();
                }
            }
            // A kind 360 tile pushes the player 8 pixels (2048) in the facing direction, clears
            // hurt, shows the player, plays a per-character sequence, and ends this frame's
            // handling.
            if (standTile2 != -1 && spriteTypeAt(standTile2).sequenceDuration(standTile2 % 200) == 360) {
                focusActor.hurt = false;
                focusActor.sprite.visible = true;
                if (focusActor.stateBytes[1] == 6) {
                    focusActor.posX -= 2048;
                } else if (focusActor.stateBytes[1] == 2) {
                    focusActor.posX += 2048;
                } else if (focusActor.stateBytes[1] == 0) {
                    focusActor.posY -= 2048;
                } else if (focusActor.stateBytes[1] == 4) {
                    focusActor.posY += 2048;
                }
                if (focusActor.typeId == 1) {
                    focusActor.sprite.play(9, 1);
                    return;
                }
                if (focusActor.typeId == 2) {
                    focusActor.sprite.play(21, 1);
                    return;
                }
                if (focusActor.typeId == 3) {
                    focusActor.sprite.play(20, 1);
                }
                return;
            }
            // With a kind 300 tile behind, a running tiger ends the splash trail, and any other
            // player that is not jumping starts it at the player's position.
            if (backTile != -1 && spriteTypeAt(backTile).sequenceDuration(backTile % 200) == 300) {
                if (focusActor.typeId == 2 && focusActor.sprite.sequence >= 12 && focusActor.sprite.sequence <= 15) {
                    trailActive = false;
                    sinkDepth = 0;
                    trailTicks = -1;
                    splashCenter.sprite.visible = false;
                    splashBack.sprite.visible = false;
                    splashFront.sprite.visible = false;
                    splashCenter.stop();
                    splashBack.stop();
                    splashFront.stop();
                    splashCenter.setX(0);
                    splashCenter.setY(0);
                    splashBack.setX(0);
                    splashBack.setY(0);
                    splashFront.setX(0);
                    splashFront.setY(0);
                } else if (!trailActive && (focusActor.typeId != 2 || focusActor.sprite.sequence < 8 || focusActor.sprite.sequence > 11)) {
                    trailActive = true;
                    splashCenter.setX(focusActor.posX);
                    splashCenter.setY(focusActor.posY);
                    splashBack.setX(focusActor.posX);
                    splashBack.setY(focusActor.posY);
                    splashFront.setX(focusActor.posX);
                    splashFront.setY(focusActor.posY);
                    if (focusActor.typeId == 1) {
                        splashCenter.sprite.play(0, 1);
                        splashBack.sprite.play(2, 0);
                        splashFront.sprite.play(3, 0);
                    } else if (focusActor.typeId == 2) {
                        splashCenter.sprite.play(1, 1);
                        splashBack.sprite.play(4, 0);
                        splashFront.sprite.play(5, 0);
                    } else if (focusActor.typeId == 3) {
                        splashCenter.sprite.play(1, 1);
                        splashBack.sprite.play(6, 0);
                        splashFront.sprite.play(7, 0);
                    }
                    // An elephant or tiger moving vertically shows the centre splash; sideways
                    // moves and Sid show the back and front pair.
                    if (focusActor.typeId != 3 && (focusActor.stateBytes[1] == 0 || focusActor.stateBytes[1] == 4)) {
                        splashCenter.sprite.visible = true;
                        splashBack.sprite.visible = false;
                        splashFront.sprite.visible = false;
                    } else {
                        splashCenter.sprite.visible = false;
                        splashBack.sprite.visible = true;
                        splashFront.sprite.visible = true;
                    }
                    if (trailTicks == -1) {
                        trailTicks = 0;
                    }
                }
            }
            // Moving toward a kind 320 or 10 tile ends the trail and resets the splash actors.
            if (frontTile != -1
                    && (spriteTypeAt(frontTile).sequenceDuration(frontTile % 200) == 320
                    || spriteTypeAt(frontTile).sequenceDuration(frontTile % 200) == 10)
                    && trailActive) {
                trailActive = false;
                playerDown = false;
                splashCenter.sprite.visible = false;
                splashCenter.setX(0);
                splashCenter.setY(0);
                splashCenter.stop();
                splashBack.sprite.visible = false;
                splashBack.setX(0);
                splashBack.setY(0);
                splashBack.stop();
                splashFront.sprite.visible = false;
                splashFront.setX(0);
                splashFront.setY(0);
                splashFront.stop();
                trailTicks = -1;
                sinkDepth = 0;
            }
            // A finished charge (sequences 17 to 20) returns to the matching jump sequence (8 to
            // 11).
            if (focusActor != null
                    && focusActor.typeId == 2
                    && focusActor.sprite.sequence >= 17
                    && focusActor.sprite.sequence <= 20
                    && focusActor.sprite.finished) {
                focusActor.sprite.play(focusActor.sprite.sequence - 9, 1);
            }
            // -- enter cursor mode
            if (!cursorMode && GameScreen.consumeKeyPress(8192) && cameraTarget == focusActor) {
                // Key 8192 starts cursor mode only while the camera follows the player. The player
                // stops, the cursor appears on its tile, and scripts and the timer pause.
                focusActor.velX = 0;
                focusActor.velY = 0;
                focusActor.pendingDx = 0;
                focusActor.pendingDy = 0;
                focusActor.updateFrame();
                pointer.setTileY(focusActor.tileY());
                pointer.setTileX(focusActor.tileX());
                savedFocus = focusActor;
                focusActor = null;
                scriptPaused = true;
                cameraTarget = pointer;
                pointer.sprite.visible = true;
                cursorMode = true;
            }
        }
    }

    /**
     * Ends the level as a loss. It stamps endTimer if not already set, so update restarts the
     * level 20 frames later, and zeroes the focused actor's speed and lives.
     */
    public static void killPlayer() {
        if (endTimer == -1) {
            endTimer = GameScreen.frameCount;
        }
        focusActor.velX = 0;
        focusActor.velY = 0;
        focusActor.lives = 0;
        hudDirty = true;
        playerDown = true;
    }

    /**
     * Rebuilds both draw lists from actors near the view, each in ascending posY, so lower actors
     * paint over higher ones. Some pairs override the y order: while trailActive the splash actors
     * sit around the player, and player characters go before type 13 actors, so they draw under
     * them, unless an alert flag lets them pass.
     */
    private void rebuildVisible() {
        frontActors.removeAllElements() ; backActors.removeAllElements();
        int actorsSize = actors.size();
        for (int i = 0; i < actorsSize; i++) {
            Actor actor = (Actor) actors.elementAt(i);
            // On screen means within 32 pixels of the canvas on every side; actors at tile (0, 0)
            // and type 30 actors are always kept.
            boolean onScreen = actor.posX >> 8 > cameraPos[0] - 32 && actor.posX >> 8 < cameraPos[0] + BaseCanvas.canvasWidth + 32 && actor.posY >> 8 > cameraPos[1] - 32 && actor.posY >> 8 < cameraPos[1]
                    + BaseCanvas.canvasHeight + 32 || actor.tileX() == 0 && actor.tileY() == 0 || actor.typeId == 30;
            if (onScreen) {
                // Types listed in spritesOnBottom, and a type 5 actor in sequence 5, go to the back
                // group.
                if (GameScreen.indexOfByte(StreamReader.spritesOnBottom, actor.typeId) == -1 && (actor.typeId != 5 || actor.sprite.sequence != 5)) {
                    if (frontActors.size() != 0) {
                        boolean inserted = false;
                        int frontSize = frontActors.size();
                        for (int j = 0; j < frontSize; j++) {
                            Actor other = (Actor) frontActors.elementAt(j);
                            if (!chargeActive || actor.typeId != 2 || other.typeId != 1) {
                                if (trailActive) {
                                    // splashFront and splashCenter skip past the player and so end
                                    // up drawn over it, while splashBack goes directly before it.
                                    if (other == focusActor && (actor == splashFront || actor == splashCenter)) {
                                        continue;
                                    }
                                    if (other == focusActor && actor == splashBack) {
                                        frontActors.insertElementAt(actor, j) ;
                                        inserted = true;
                                        break;
                                    }
                                } else {
                                    // An alerted tiger or Sid passes type 13, 10, 1 and 5 actors
                                    // and so draws over them. Without the alert it is placed
                                    // before a type 13 actor and drawn under it.
                                    if (tigerAlert && actor.typeId == 2 && (other.typeId == 13 || other.typeId == 10 || other.typeId == 1 || other.typeId == 5 || !tigerAlert && other.typeId == 3)) {
                                        continue;
                                    }
                                    if (!tigerAlert && actor.typeId == 2 && other.typeId == 13) {
                                        frontActors.insertElementAt(actor, j);
                                        inserted = true;
                                        break;
                                    }
                                    if (sidAlert && actor.typeId == 3 && (other.typeId == 13 || other.typeId == 10 || other.typeId == 1 || other.typeId == 5 || !tigerAlert && other.typeId == 2)) {
                                        continue;
                                    }
                                    if (!sidAlert && actor.typeId == 3 && other.typeId == 13) {
                                        frontActors.insertElementAt(actor, j);
                                        inserted = true;
                                        break;
                                    }
                                    if (actor.typeId == 1 && other.typeId == 13) {
                                        frontActors.insertElementAt(actor, j) ;
                                        inserted = true;
                                        break;
                                    }
                                }
                                // Otherwise the actor goes before the first one lower on screen,
                                // keeping the y order; an actor reaching the end is appended.
                                if (actor.posY < other.posY) {
                                    frontActors.insertElementAt(actor, j);
                                    inserted = true;
                                    break;
                                }
                            }
                        }
                        if (!inserted) {
                            frontActors.addElement(actor) ;
                        }
                        continue;
                    }
                    frontActors.addElement(actor) ;
                } else {
                    if (backActors.size() != 0) {
                        boolean inserted = false;
                        for (int j = 0; j < backActors.size(); j++) {
                            Actor other = (Actor) backActors.elementAt(j);
                            if (actor.posY < other.posY) {
                                backActors.insertElementAt(actor, j);
                                inserted = true;
                                break;
                            }
                        }
                        if (!inserted)
                            backActors.addElement(actor) ;
                        continue;
                    }
                    backActors.addElement(actor) ;
                }
            }
        }

    }

    /**
     * Aims the camera so the target's sprite offset sits mid-canvas; a target without a sprite
     * uses its position in pixels. When the camera is already there it releases a camera wait or
     * resets scrollDir. Otherwise it passes the move to GameScreen.layoutWindow with the view
     * size, map size, fit flags and scrollDir.
     */
    private void centerCamera(boolean immediate) {
        if (cameraTarget != null) {
            int targetX, targetY;
            if (cameraTarget.sprite != null) {
                targetX = cameraTarget.sprite.offsetX - BaseCanvas.canvasWidth / 2;
                targetY = cameraTarget.sprite.offsetY - BaseCanvas.canvasHeight / 2;
            } else {
                targetX = scaleToScreen(cameraTarget.posX >> 8) - BaseCanvas.canvasWidth / 2;
                targetY = scaleToScreen(cameraTarget.posY >> 8) - BaseCanvas.canvasHeight / 2;
            }
            if (cameraPos[0] == targetX && cameraPos[1] == targetY) {
                if (cameraWaitScript != null) {
                    cameraWaitScript[5] = -1;
                    cameraWaitScript = null;
                    // A settled camera releases the waiting script but leaves scrollDir as it is
                    // until the next settled frame.
                    return;
                }
                scrollDir = -1;
                return;
            }
            GameScreen.layoutWindow(cameraPos,
                BaseCanvas.canvasWidth,
                viewHeight,
                0, 0, targetX, targetY,
                mapPixelWidth, mapPixelHeight,
                immediate, fitsWidth, fitsHeight, scrollDir);
        }
    }

    /**
     * Queues an actor. With immediate true it enters actors right away; otherwise it waits for the
     * next flush.
     */
    private void addPendingActor(Actor actor, boolean immediate) {
        pendingAdds.addElement(actor);
        if (immediate) {
            flushPendingAdds();
        }
    }

    /**
     * Moves queued actors into actors in queue order, first applying each one's position again
     * through setX and setY.
     */
    private void flushPendingAdds() {
        if (pendingAdds.size() != 0) {
            for (int i = 0; i < pendingAdds.size(); i++) {
                Actor actor = (Actor) pendingAdds.elementAt(i);
                actor.setX(actor.posX);
                actor.setY(actor.posY);
                actors.addElement(actor);
            }
            pendingAdds.removeAllElements();
        }
    }

    /**
     * Removal takes effect at once: the actor has left actors before this returns.
     */
    public final void addPendingRemoval(Actor actor, boolean immediate) {
        pendingRemovals.addElement(actor);
        flushPendingRemovals();
    }

    private void flushPendingRemovals() {
        if (pendingRemovals.size() != 0) {
            for (int i = 0; i < pendingRemovals.size(); i++) {
                actors.removeElement(pendingRemovals.elementAt(i));
            }
            pendingRemovals.removeAllElements();
        }
    }

    /**
     * Returns the first actor in actors standing on that tile, or null.
     */
    private Actor findActorAt(int row, int col) {
        for (int i = 0; i < actors.size(); i++) {
            Actor currentActor;
            if ((currentActor = (Actor) actors.elementAt(i)) .tileY() == row && currentActor.tileX() == col) {
                return currentActor;
            }
        }
        return null;
    }

    /**
     * Converts a pixel x to a 16-pixel column, shifting negatives down by one: x of -1 pixel gives
     * 0 - 1 = -1, and x of 40 pixels gives 2.
     */
    public static int toTileX(int worldX, boolean unused) {
        int tileVal = worldX >> 8;
        int cellIndex = tileVal / 16;
        int offset = (tileVal < 0 ? 1 : 0);
        return cellIndex - offset;
    }

    private static boolean inBounds(int row, int col) {
        if (row >= 0 && row <= mapRows - 1 && col >= 0 && col <= mapCols - 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for cells off the map. -1 in tileIds also marks an empty cell, and callers treat
     * the two cases alike.
     */
    public static int tileAt(int row, int col) {
        if (!inBounds(row, col)) {
            return -1;
        }
        return tileIds[row * mapCols + col];
    }

    /**
     * Ids below 200 use the level's world tile set; all other ids use the shared set.
     */
    public static Sprite spriteTypeAt(int currentTile) {
        int block = currentTile / 200;
        Sprite sprite;
        if (block == 0) {
            sprite = worldTiles;
        } else {
            sprite = sharedTiles;
        }
        return sprite;
    }

    /**
     * Decides whether an actor may step into a cell: never off the map or into an empty cell, but
     * always into kinds 10, 30, 300, 320, 350, 360, 450 and 550, except kind 320 for type 5
     * actors. Kind 290 needs the matching alert flag. Further cases depend on the focused
     * character: a jumping tiger goes anywhere, one-way kinds 240, 260, 270 and 250 open when the
     * tiger faces right, left, down or up and is not moving back, and Sid may enter kinds 580 to
     * 630.
     */
    public static boolean canEnter(Actor actor, int row, int col) {
        if (!inBounds(row, col)) {
            return false;
        }
        short tile;
        if ((tile = tileIds[row * mapCols + col]) != -1) {
            int kind;
            if ((kind = spriteTypeAt(tile).sequenceDuration(tile % 200)) == 320 && actor.typeId == 5) {
                return false;
            }
            if (kind == 10 || kind == 30 || kind == 300 || kind == 550 || kind == 320 || kind == 350 || kind == 360 || focusActor != null && focusActor.typeId == 2 && tigerAlert && kind == 290 || focusActor != null && focusActor.typeId == 3 && sidAlert && kind == 290 || kind == 450) {
                return true;
            }
            if (focusActor != null && focusActor.typeId == 2) {
                if (focusActor.sprite.sequence >= 8 && focusActor.sprite.sequence <= 11) {
                    return true;
                }
                if (focusActor.stateBytes[1] == 2 && kind == 240 && focusActor.velX >= 0 || focusActor.stateBytes[1] == 6 && kind == 260 && focusActor.velX <= 0 || focusActor.stateBytes[1] == 4 && kind == 270 && focusActor.velY >= 0 || focusActor.stateBytes[1] == 0 && kind == 250 && focusActor.velY <= 0) {
                    return true;
                }
            } else if (focusActor != null && focusActor.typeId == 3 && kind >= 580 && kind <= 630) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search of interactableTiles, so it needs the arrays from loadStep stage 0.
     */
    public static boolean isTileListed(int currentTile) {
        for (int i = 0; i < StreamReader.interactableTiles.length; i++) {
            if (currentTile == StreamReader.interactableTiles[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scales a 16-pixel-grid coordinate to tileScale: at scale 24, 10 becomes 15, and at 16 it is
     * unchanged.
     */
    public static int scaleToScreen(int tileCoord) {
        if (tileScale == 16) {
            return tileCoord;
        }
        return tileCoord * tileScale / 16;
    }

    /**
     * Inverse of scaleToScreen: at scale 24, 15 becomes 10.
     */
    public static int scaleFromScreen(int screenCoord) {
        if (tileScale == 16) {
            return screenCoord;
        }
        return (screenCoord << 4) / tileScale;
    }

    /**
     * Creates a text actor at a position in units. targetX == -1 means no tail. Otherwise
     * stateBytes[5] records the tail side: a point above or below wins over left or right, and a
     * point equal to the position leaves it unset.
     */
    private static Actor createBubble(String label, int posX, int posY, int targetX, int targetY, int style, boolean sticky, boolean fillScreen) {
        Actor newActor;
        (newActor = Actor.newAt(posX, posY)) .kind = 5;
        // Kind 5 marks text actors, and toggles[2] stores fillScreen. Style 3 is kept; every other
        // style is set as 1.
        newActor.toggles[2] = fillScreen;
        if (style == 3) {
            newActor.setLabel(label, style);
        } else {
            newActor.setLabel(label, 1);
        }
        if (targetX == -1) {
            newActor.stats[4] = -1;
            newActor.stats[5] = -1;
            newActor.stateBytes[5] = -1;
        } else {
            // Tail side codes match drawDialog's arrowSide: 0 above, 4 below, 6 left and 2 right.
            // The tail point is kept in pixels in stats[4] and stats[5].
            if (targetY < posY) {
                newActor.stateBytes[5] = 0;
            } else if (targetY > posY) {
                newActor.stateBytes[5] = 4;
            } else if (targetX < posX) {
                newActor.stateBytes[5] = 6;
            } else if (targetX > posX) {
                newActor.stateBytes[5] = 2;
            }
            newActor.stats[4] = targetX >> 8;
            newActor.stats[5] = targetY >> 8;
        }
        // toggles[0] is set for every bubble, and toggles[1] holds sticky.
        newActor.toggles[0] = true;
        newActor.toggles[1] = sticky;
        return newActor;
    }

    /**
     * sequence is the starting animation and also goes to stateBytes[5], level is the owning
     * level, and row and col are a cell.
     */
    private static Actor newAtLinked(int type, int sequence, int level, int row, int col) {
        Actor actor;
        (actor = Actor.newAtCell(row, col)) .kind = 1;
        // stateBytes[2] of -1 means no dash facing has been recorded yet.
        actor.stateBytes[2] = -1;
        actor.stateBytes[5] = (byte) sequence;
        actor.stateBytes[0] = (byte) level;
        actor.setType(type);
        actor.sprite.play(sequence, 0);
        return actor;
    }

    /**
     * Brings the ring buffer up to date for a camera position. redrawAll forces a full redraw.
     * Otherwise only the columns and rows that came into range are drawn. At width 240 and scale
     * 16 the column range spans 16 columns, the full 256-pixel cache.
     */
    private static void drawTileRange(int worldX, int worldY, boolean redrawAll) {
        // At scale 16 and width 240, x 100 gives columns 6 to 21, sixteen in all. Rows get one
        // extra so a part-tile at the bottom is covered.
        int firstCol = worldX / tileScale;
        int lastCol = firstCol + (viewportW + tileScale - 1) / tileScale;
        int firstRow = worldY / tileScale;
        int lastRow = firstRow + viewportH / tileScale + 1;
        // A full redraw fills the whole range and resets the cache range, so the checks below find
        // nothing left to draw.
        if (redrawAll) {
            drawTileRange(firstCol, firstRow, lastCol, lastRow) ;
            cacheX0 = firstCol;
            cacheY0 = firstRow;
            cacheX1 = lastCol;
            cacheY1 = lastRow;
        }
        // Moving right draws from the old last column + 1 to the new last; moving left draws from
        // the new first to the old first - 1. With a cache of 6 to 21 and x 130, the range becomes
        // 8 to 23, so only columns 22 and 23 are drawn.
        if (cacheX0 != firstCol || cacheX1 != lastCol) {
            int fromCol;
            int toCol;
            if (cacheX0 < firstCol) {
                fromCol = cacheX1 + 1;
                toCol = lastCol;
            } else {
                fromCol = firstCol;
                toCol = cacheX0 - 1;
            }
            drawTileRange(fromCol, firstRow, toCol, lastRow);
            cacheX0 = firstCol;
            cacheX1 = lastCol;
        }
        // Rows are handled the same way, drawn across the new column range.
        if (cacheY0 != firstRow || cacheY1 != lastRow) {
            int fromRow;
            int toRow;
            if (cacheY0 < firstRow) {
                fromRow = cacheY1 + 1;
                toRow = lastRow;
            } else {
                fromRow = firstRow;
                toRow = cacheY0 - 1;
            }
            drawTileRange(firstCol, fromRow, lastCol, toRow);
            cacheY0 = firstRow;
            cacheY1 = lastRow;
        }
    }

    /**
     * Draws the tiles of an inclusive cell range into the ring buffer after clamping it to the
     * map. Each cell goes to (col × tileScale mod tileWidth, row × tileScale mod tileHeight); at
     * width 256, column 17 lands at x 16. Ids in block 1 are not drawn, block 2 uses the shared
     * set and the rest use the world set, each drawing the first frame of the sequence that
     * frameIds gives for the tile.
     */
    private static void drawTileRange(int col0, int row0, int col1, int row1) {
        if (col0 < 0) {
            col0 = 0;
        }
        if (row0 < 0) {
            row0 = 0;
        }
        if (col1 >= mapCols) {
            col1 = mapCols - 1;
        }
        if (row1 >= mapRows) {
            row1 = mapRows - 1;
        }
        int drawY = row0 * tileScale % tileHeight;
        for (int row = row0;
             row <= row1;
             row++) {
            int drawX = col0 * tileScale % tileWidth;
            for (int col = col0;
                 col <= col1;
                 col++) {
                short tile;
                if ((tile = tileIds[mapCols * row + col]) != -1) {
                    int block = tile / 200;
                    int index = tile % 200;
                    if (block != 1) {
                        if (block == 2) {
                            sharedTiles.frames[sharedTiles.sequences[sharedTiles.frameIds[index][0]][0]] .draw(tileGraphics,
                                drawX,
                                drawY,
                                0);
                        } else
                            worldTiles.frames[worldTiles.sequences[worldTiles.frameIds[index][0]][0]] .draw(tileGraphics,
                                drawX,
                                drawY,
                                0);
                    }
                }
                // Wraps the draw position by subtraction instead of recomputing the modulo for
                // each cell.
                if ((drawX += tileScale) >= tileWidth) drawX -= tileWidth;
            }
            if ((drawY += tileScale) >= tileHeight) drawY -= tileHeight;
        }
    }

    /**
     * Copies a width × height part of the cache from (srcX, srcY) to (dstX, dstY) by clipping to
     * the destination and drawing the whole image shifted.
     */
    private static void drawTileImage(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY) {
        g.setClip(dstX, dstY, width, height);
        g.drawImage(tileImage, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the frame in order: background from the tile cache, back then front actors, cursor
     * arrows, timer, hint, speech bubble, HUD, modal box and end banner. On levelDone it draws the
     * results screen, where a key press also saves the bonus and starts the next level.
     */
    public final void paint(Graphics graphics) {
        int cameraX = -cameraPos[0];
        int cameraY = -cameraPos[1];
        graphics.setClip(0, 0, BaseCanvas.canvasWidth, viewHeight);
        GameScreen.fillScreen(graphics, 0) ;
        drawTileRange(cameraPos[0], cameraPos[1], false) ;
        int viewX = cameraPos[0];
        int viewY = cameraPos[1];
        // These are the view's edges in cache coordinates. When the right edge wraps to a smaller
        // x than the left, the copy splits into two columns; rows split the same way, giving up to
        // four pieces. At width 256, a 240-pixel view and x 100, offX is 100 and rightX 84, so 156
        // pixels come from x 100 and 84 pixels from x 0, placed at 156.
        int offX = viewX % tileWidth;
        int offY = viewY % tileHeight;
        int rightX = (viewX + viewportW) % tileWidth;
        int bottomY = (viewY + viewportH) % tileHeight;
        if (rightX > offX) {
            if (bottomY > offY) {
                drawTileImage(graphics, offX, offY, viewportW, viewportH, 0, 0) ;
            } else {
                drawTileImage(graphics, offX, offY, viewportW, viewportH - bottomY, 0, 0) ;
                drawTileImage(graphics, offX, 0, viewportW, bottomY, 0, 0 + viewportH - bottomY) ;
            }
        } else if (bottomY > offY) {
            drawTileImage(graphics, offX, offY, viewportW - rightX, viewportH, 0, 0) ;
            drawTileImage(graphics, 0, offY, rightX, viewportH, 0 + viewportW - rightX, 0) ;
        } else {
            drawTileImage(graphics, offX, offY, viewportW - rightX, viewportH - bottomY, 0, 0) ;
            drawTileImage(graphics, offX, 0, viewportW - rightX, bottomY, 0, 0 + viewportH - bottomY) ;
            drawTileImage(graphics, 0, offY, rightX, viewportH - bottomY, 0 + viewportW - rightX, 0) ;
            drawTileImage(graphics, 0, 0, rightX, bottomY, 0 + viewportW - rightX, 0 + viewportH - bottomY) ;
        }
        graphics.setClip(0, 0, BaseCanvas.canvasWidth, viewHeight);
        int size = backActors.size();
        for (int i = 0; i < size; i++) {
            ((Actor) backActors.elementAt(i)) .paint(graphics, cameraX, cameraY) ;
        }
        int size2 = frontActors.size();
        for (int i = 0; i < size2; i++) {
            ((Actor) frontActors.elementAt(i)) .paint(graphics, cameraX, cameraY) ;
        }
        // Arrows at the four screen edges, each shifted 3 pixels for 5 of every 9 frames.
        if (cursorMode) {
            // blinking arrows at the four screen edges
            pointer.sprite.frames[0] .draw(graphics,
                BaseCanvas.canvasWidth / 2 + pointer.sprite.xOffsets[0][0],
                (BaseCanvas.canvasHeight - 22) / 12 + pointer.sprite.yOffsets[0][0] + (GameScreen.frameCount % 9 < 4 ? 0
                        : 3));
            pointer.sprite.frames[1] .draw(graphics,
                BaseCanvas.canvasWidth * 11 / 12 + pointer.sprite.xOffsets[1][0] + (GameScreen.frameCount % 9 < 4 ? 0
                        : 3),
                (BaseCanvas.canvasHeight - 22) / 2 + pointer.sprite.yOffsets[1][0]);
            pointer.sprite.frames[2] .draw(graphics,
                BaseCanvas.canvasWidth / 2 + pointer.sprite.xOffsets[2][0],
                (BaseCanvas.canvasHeight - 22) * 11 / 12 + pointer.sprite.yOffsets[2][0] + (GameScreen.frameCount % 9 < 4 ? 0
                        : -3));
            pointer.sprite.frames[3] .draw(graphics,
                BaseCanvas.canvasWidth / 12 + pointer.sprite.xOffsets[3][0] + (GameScreen.frameCount % 9 < 4 ? 0
                        : -3),
                (BaseCanvas.canvasHeight - 22) / 2 + pointer.sprite.yOffsets[3][0]);
        }
        if (timeBudget != 0) {
            // The timer stops in the menu, during pauses and after the end, and timeRemaining
            // keeps its last value meanwhile.
            if (!levelDone && GameScreen.state != 110 && !scriptPaused && !levelCleared) {
                timeRemaining = timeBudget - (GameScreen.frameCount - timeOffset);
            }
            if (timeRemaining >= 0) {
                // Shown as mm:ss: 1234 ticks are 123 seconds, displayed as 02:03.
                int seconds = timeRemaining / 10;
                TextRenderer.drawText(1, graphics, "" + seconds / 600, 168, 10, Graphics.HCENTER | Graphics.TOP) ;
                TextRenderer.drawText(1, graphics, "" + seconds / 60 % 10, 180, 10, Graphics.HCENTER | Graphics.TOP) ;
                TextRenderer.drawText(1, graphics, ":", 192, 10, Graphics.HCENTER | Graphics.TOP) ;
                TextRenderer.drawText(1, graphics, "" + seconds % 60 / 10, 203, 10, Graphics.HCENTER | Graphics.TOP) ;
                TextRenderer.drawText(1, graphics, "" + seconds % 60 % 10, 215, 10, Graphics.HCENTER | Graphics.TOP) ;
            }
        }
        if (hintActor.sprite.visible) {
            hintActor.paint(graphics, cameraX, cameraY) ;
        }
        if (speechBubble != null) {
            speechBubble.paint(graphics, cameraX, cameraY) ;
        }
        // The HUD is hidden after the end and once the menu key has set quitFlag.
        if (!levelDone && !quitFlag) {
            drawHud(graphics) ; GameScreen.drawBottomButtons(graphics, 4) ;
        }
        if (modalBubble != null) {
            modalBubble.paint(graphics, cameraX, cameraY) ;
        }
        // During the 20-frame end delay, a banner shows string 34 on a win or string 35 on a loss.
        if (endTimer != -1) {
            if (levelCleared) {
                graphics.setClip(0, 0, BaseCanvas.canvasWidth, viewHeight);
                MenuScreen.drawFrame(graphics, BaseCanvas.frameWidth, 90);
                TextRenderer.drawText(1, graphics, GameScreen.getString(34), BaseCanvas.canvasWidth / 2, 105, 150, 18, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.setClip(0, 0, BaseCanvas.canvasWidth, viewHeight);
                MenuScreen.drawFrame(graphics, BaseCanvas.frameWidth, 90);
                TextRenderer.drawText(1, graphics, GameScreen.getString(35), BaseCanvas.canvasWidth / 2, 115, 150, 18, Graphics.HCENTER | Graphics.TOP);
            }
        }
        if (levelDone) {
            graphics.setClip(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
            GameScreen.fillScreen(graphics, 1133966);
            // results screen until a key is pressed
            if (!GameScreen.consumeAnyKey()) {
                // The results stay up until any key is pressed; that press then saves and
                // continues.
                TextRenderer.drawText(1, graphics, GameScreen.strings[36], BaseCanvas.canvasWidth / 2, BaseCanvas.canvasHeight / 12, 18, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, GameScreen.strings[37], BaseCanvas.canvasWidth / 20, BaseCanvas.canvasHeight * 3 / 10, Graphics.TOP | Graphics.LEFT);
                int seconds;
                // Time used is the budget minus the time remaining, in seconds, and never below 0.
                if ((seconds = (timeBudget - timeRemaining) / 10) < 0) {
                    seconds = 0;
                }
                TextRenderer.drawText(1, graphics, "" + seconds / 600, BaseCanvas.canvasWidth * 3 / 4 - 24, BaseCanvas.canvasHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, "" + seconds / 60 % 10, BaseCanvas.canvasWidth * 3 / 4 - 12, BaseCanvas.canvasHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, ":", BaseCanvas.canvasWidth * 3 / 4, BaseCanvas.canvasHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, "" + seconds % 60 / 10, BaseCanvas.canvasWidth * 3 / 4 + 12, BaseCanvas.canvasHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, "" + seconds % 60 % 10, BaseCanvas.canvasWidth * 3 / 4 + 24, BaseCanvas.canvasHeight * 3 / 10, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, GameScreen.strings[38], BaseCanvas.canvasWidth / 20, (BaseCanvas.canvasHeight << 2) / 10, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(1, graphics, "" + bonusCollected, BaseCanvas.canvasWidth * 3 / 4 - 20, (BaseCanvas.canvasHeight << 2) / 10, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, "/", BaseCanvas.canvasWidth * 3 / 4, (BaseCanvas.canvasHeight << 2) / 10, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, "" + bonusTotal, BaseCanvas.canvasWidth * 3 / 4 + 20, (BaseCanvas.canvasHeight << 2) / 10, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(1, graphics, GameScreen.strings[39], BaseCanvas.canvasWidth / 20, BaseCanvas.canvasHeight * 5 / 10, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(1, graphics, "" + failCount, BaseCanvas.canvasWidth * 3 / 4, BaseCanvas.canvasHeight * 5 / 10, Graphics.HCENTER | Graphics.TOP);
                String grade = "D";
                int rating;
                // Rating is 100 minus a third of (the time term + twice the missed bonus + 15 per
                // failure), giving A from 75, B from 50, C from 25 and D below. With budget 1800
                // ticks and 90 seconds used, the time term is 90 × 100 / 108000 = 0. Adding 4 for
                // 2 missed bonuses and 15 for one failure gives 100 - 19 / 3 = 94, grade A.
                if ((rating = 100 - ((timeBudget != 0 ? seconds * 100 / (60 * timeBudget) : 0) + (bonusTotal - bonusCollected << 1) + failCount * 15) / 3) >= 75) {
                    grade = "A";
                } else if (rating >= 50) {
                    grade = "B";
                } else if (rating >= 25) {
                    grade = "C";
                }
                TextRenderer.drawText(1, graphics, GameScreen.strings[40], BaseCanvas.canvasWidth / 20, BaseCanvas.canvasHeight * 7 / 11, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(1, graphics, "" + grade, BaseCanvas.canvasWidth * 3 / 4, BaseCanvas.canvasHeight * 7 / 11, Graphics.HCENTER | Graphics.TOP);
                if (GameScreen.frameCount % 20 < 10) TextRenderer.drawText(0, graphics, GameScreen.strings[30], BaseCanvas.canvasWidth / 2, (BaseCanvas.canvasHeight << 3) / 10, Graphics.HCENTER | Graphics.TOP);
            } else {
                // continue to next level
                if (GameScreen.saveData[1] + bonusCollected >= 100) {
                    // The bonus goes into saveData[1] as a count below 100 and carries into
                    // saveData[2]; once saveData[2] is 9 the count stays at 99. 95 plus 10 gives
                    // 5, and saveData[2] goes up by one.
                    if (GameScreen.saveData[2] >= 9) {
                        GameScreen.saveData[1] = 99;
                    } else {
                        GameScreen.saveData[1] = (byte) ((GameScreen.saveData[1] + bonusCollected) % 100);
                        GameScreen.saveData[2]++;
                    }
                } else {
                    GameScreen.saveData[1] += (byte) bonusCollected;
                }
                GameScreen.saveRecord(1);
                // Per-level totals reset before the next level starts.
                levelDone = false;
                failCount = 0;
                timeRemaining = 0;
                bonusTotal = 0;
                GameScreen.releaseLevel();
                // Demo play goes no further than level 2, and full play goes up to level 6, after
                // which state 6 is entered.
                if (GameScreen.demoMode) {
                    if (levelIndex < 2) {
                        levelIndex++;
                        GameScreen.startGame();
                    } else {
                        GameScreen.finishDemo();
                        GameScreen.openMenu(GameScreen.demoPromptMenu);
                        MenuScreen.scrollReset = true;
                    }
                } else if (levelIndex < 6) {
                    levelIndex++;
                    GameScreen.startGame();
                } else {
                    GameScreen.selectedMenuItem = 0;
                    GameScreen.state = 6;
                }
            }
        }
        if (GameScreen.cheatEnabled) {
            graphics.setColor(16711680);
            graphics.drawString("GOD", 5, 5, 0);
        }
    }

    /**
     * Draws a text box centred at (centerX, centerY); a width or height of -1 is measured from the
     * text, and a box that overflows the canvas is moved to 3 pixels inside it. Style 3 draws a
     * menu frame 35 pixels taller holding GameScreen.wrappedTexts[levelIndex]; other styles draw a
     * black-bordered box. Up to maxLines lines from firstLine are centred, and arrowSide 4, 0, 6
     * or 2 puts the tail below, above, left or right at arrowPos, kept 3 pixels in from the
     * corner.
     */
    public static void drawDialog(Graphics graphics, int centerX, int centerY, int width, int height, String[] lines, int maxLines, int firstLine, int unused, int arrowPos, int arrowSide, boolean showText, int style) {
        if (width == -1) {
            width = TextRenderer.measure(0, lines[0]) + 8;
        }
        if (height == -1) {
            height = Math.min(lines.length, maxLines) * TextRenderer.lineHeights[0] + 8;
        }
        int left = centerX - width / 2;
        int top = centerY - height / 2;
        if (left < 0) {
            left = 3;
        } else if (left + width > BaseCanvas.canvasWidth) {
            left = BaseCanvas.canvasWidth - 3 - width;
        }
        if (style == 3) {
            left = BaseCanvas.canvasWidth - 200 >> 1;
            int frameTop = top - 35;
            MenuScreen.drawFrame(graphics, frameTop, height + 35);
            TextRenderer.drawText(1, graphics, GameScreen.wrappedTexts[levelIndex], left + width / 2, frameTop + 12, Graphics.HCENTER | Graphics.TOP);
            hudSprite.sprite.play(4, 0);
        } else {
            graphics.setColor(0);
            graphics.fillRect(left, top, width, height);
            graphics.setColor(15132390);
            graphics.fillRect(left + 2, top + 2, width - 4, height - 4);
        }
        if (showText) {
            int lineY = top;
            int drawn = 0;
            for (int line = firstLine; drawn < maxLines && line < lines.length; line++, drawn++) {
                graphics.setColor(0);
                TextRenderer.drawText(0, graphics, lines[line], left + width / 2, lineY, Graphics.HCENTER | Graphics.TOP);
                lineY += TextRenderer.lineHeights[0];
            }
        }
        if (showText && arrowPos != -1) {
            if (arrowSide == 4) {
                int pos = Math.max(left + 3, arrowPos);
                dialogArrows[0] .draw(graphics, pos + dialogArrows[0].width / 2, top + height - 2, Graphics.HCENTER | Graphics.TOP) ;
                return;
            }
            if (arrowSide == 0) {
                int pos = Math.max(left + 3, arrowPos);
                dialogArrows[1] .draw(graphics, pos + dialogArrows[0].width / 2, top + 2, Graphics.HCENTER | Graphics.BOTTOM) ;
                return;
            }
            if (arrowSide == 6) {
                int pos = Math.max(top + 3, arrowPos);
                dialogArrows[2] .draw(graphics, left + 2, pos + dialogArrows[0].height / 2, Graphics.VCENTER | Graphics.RIGHT) ;
                return;
            }
            if (arrowSide == 2) {
                int pos = Math.max(top + 3, arrowPos);
                dialogArrows[3] .draw(graphics, left + width - 2, pos + dialogArrows[0].height / 2, Graphics.VCENTER | Graphics.LEFT) ;
            }
        }
    }

    /**
     * Draws the HUD bar and the pickup effects. The bar background, animal counts, lives and bonus
     * count repaint only while hudDirty is set, and the character icon repaints on every call.
     * Pickup effects are drawn while their toggles[1] holds and are counted once it clears.
     */
    private void drawHud(Graphics graphics) {
        int barY;
        if (null != hudTiles) {
            graphics.setClip(0, viewHeight - 12, BaseCanvas.canvasWidth, 34);
            if (hudDirty) {
                barY = BaseCanvas.canvasHeight - 19 - 3;
                // bar background
                graphics.setColor(6601187);
                graphics.fillRect(0, barY, BaseCanvas.canvasWidth, 19);
                // three border lines above and below the bar
                graphics.setColor(4235749);
                graphics.drawLine(0, barY, BaseCanvas.canvasWidth, barY);
                graphics.drawLine(0, barY + 19, BaseCanvas.canvasWidth, barY + 19);
                barY++;
                graphics.setColor(19917);
                graphics.drawLine(0, barY, BaseCanvas.canvasWidth, barY);
                graphics.drawLine(0, barY + 19, BaseCanvas.canvasWidth, barY + 19);
                barY++;
                graphics.setColor(256);
                graphics.drawLine(0, barY, BaseCanvas.canvasWidth, barY);
                graphics.drawLine(0, barY + 19, BaseCanvas.canvasWidth, barY + 19);
                hudTiles.frames[17]      .draw(graphics, 110, 304);
                hudTiles.frames[18]      .draw(graphics, 135, 304);
                // Digit frames are 3 + n, for the saved animals and then the total to save, each
                // drawn as one digit frame.
                hudTiles.frames[3 + animalsSaved]      .draw(graphics, 128, 304);
                hudTiles.frames[3 + animalsToSave]      .draw(graphics, 142, 304);
                int i;
                if (focusActor == null) {
                    // Two lives share one slot 10 pixels wide: frame 15 is drawn behind, then
                    // frame 13 for odd lives and 14 for even ones. 8 lives fill slots at x 36, 46,
                    // 56 and 66.
                    for (i = 1; i <= savedFocus.lives; i++) {
                        hudTiles.frames[15]          .draw(graphics, 36 + (i - 1) / 2 * 10, 304);
                        hudTiles.frames[13 + (i % 2 == 1 ? 0
                            : 1)]          .draw(graphics, 37 + (i - 1) / 2 * 10, 304);
                    }
                } else {
                    for (i = 1; i <= focusActor.lives; i++) {
                        hudTiles.frames[15]          .draw(graphics, 36 + (i - 1) / 2 * 10, 304);
                        hudTiles.frames[13 + (i % 2 == 1 ? 0
                            : 1)]          .draw(graphics, 37 + (i - 1) / 2 * 10, 304);
                    }
                }
                hudTiles.frames[16]      .draw(graphics, 190, 302);
                // Counts up to 9 use one digit; 10 to 99 use two digits, at x 210 and 215.
                if (bonusCollected < 10) hudTiles.frames[3 + bonusCollected]      .draw(graphics,
                    210, 304); else {
                    hudTiles.frames[3 + bonusCollected
                        / 10]      .draw(graphics, 210, 304);
                    hudTiles.frames[3 + bonusCollected
                        % 10]      .draw(graphics, 215, 304);
                }
            }
            // The icon frame is typeId - 1: frames 0, 1 and 2 for the elephant, tiger and Sid.
            if (focusActor == null) {
                hudTiles.frames[savedFocus.typeId - 1] .draw(graphics, 0, viewHeight - 12);
            } else {
                hudTiles.frames[focusActor.typeId - 1] .draw(graphics, 0, viewHeight - 12);
            }
            if (!pickupEffects.isEmpty()) {
                for (int i = 0; i < pickupEffects.size(); i++) {
                    Actor effect;
                    if ((effect = (Actor) pickupEffects.elementAt(i)) .toggles[1]) {
                        GameScreen.setClipRect(graphics, 0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight) ;
                        effect.sprite.frames[0] .draw(graphics, effect.stats[0], effect.stats[1]) ;
                        GameScreen.restoreClip(graphics) ;
                    } else {
                        // A finished effect is counted as 10 when stats[4] is 40 and as 1
                        // otherwise, and it starts hintTimer.
                        hintTimer = 0 ;
                        pickupEffects.removeElement(effect);
                        if (effect.stats[4] == 40) {
                            bonusCollected += 10;
                        } else
                            ++bonusCollected;
                    }
                }
                // While effects remain, the bar repaints on every call and the hintTimer check is
                // skipped.
                hudDirty = true;
                return;
            }
            if (hintTimer > -1 && hintTimer < 12) {
                hintTimer = -1;
                hudDirty = true;
            }
        }
    }
}
