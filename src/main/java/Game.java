/*
 * Runs a J2ME game from one canvas. The constructor starts a background thread that calls
 * updateGame roughly every 50 ms and then forces a synchronous repaint. paint draws whatever
 * transitionMode, overlayMode or gameState selects, in that order of priority. Nearly all state is
 * static and shared between that thread and the platform's key and paint callbacks: the key
 * handlers set bit masks in keysDown and keysLatched, and the tick and menu code poll and clear
 * them. Startup runs in state 0, menus in 10, loading screens in 20, gameplay in 100, and a long
 * gap between ticks parks the game in state 4 until a key is pressed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Serves as both the displayed canvas (through GameScreen) and the Runnable for the game thread;
 * because fields are static, menus and scenes reach shared state as Game.x without holding a
 * reference.
 */
public final class Game extends GameScreen implements Runnable, CommandListener {
    public static Graphics currentGraphics = null;
    /**
     * Key masks that must be pressed in this order while a menu is shown to toggle cheatUnlocked;
     * comboIndex holds the position expected next.
     */
    public static final int[] comboSequence;
    public static int comboIndex;
    /**
     * Mask of the most recent key press, set by keyPressed; updateGame writes -1 after checking
     * it, so each press is matched against the combo only once.
     */
    public static int lastKeyCode;
    public static boolean cheatUnlocked;
    private boolean resumeSound;
    /**
     * Set by hideNotify or when more than 2500 ms pass between two ticks; the next loop iteration
     * handles it in handleSleepResume before any update runs.
     */
    public static boolean interrupted;
    public static boolean running;
    public static boolean suspended;
    /**
     * Wall-clock time of the previous tick, rewritten every tick and by finishTransition, and
     * compared against now to detect suspension.
     */
    private static long lastTickMillis;
    public static int currentSound;
    public static boolean vibrationEnabled;
    public static boolean soundOn;
    public static GameScene currentScreen;
    public static Display display;
    public static Main midlet;
    public static Game canvasInstance;
    /**
     * Advances once per tick that finishes without an exception; at the nominal 50 ms tick, 30
     * frames is about 1.5 seconds.
     */
    public static int frameCount;
    /**
     * frameCount value at which the current splash or ending page appeared; the page timers
     * measure elapsed frames from it.
     */
    public static int screenSwitchFrame;
    public static Frame[] hudSprites;
    public static Frame loadingSprite;
    public static Frame titleSprite;
    public static Frame backSprite;
    public static int fontIndex;
    /**
     * Selects the tick and paint branch: 0 startup, 4 resume prompt, 5 splash, 6 ending, 10 and
     * 110 menus, 20 loading, 40 back to main menu, 100 gameplay.
     */
    public static int gameState;
    /**
     * State that a key press in state 4 returns to; it is saved by handleSleepResume.
     */
    public static int returnState;
    public static String[] levelNames;
    /**
     * Brand page index, 0 to 2, used by loadBrandImage, updateSplash and paintSplash.
     */
    private static int splashStage;
    private static Frame brandImage0;
    private static Frame brandImage2;
    private static Frame brandImage1;
    public static boolean demoEnabled;
    public static int demoLevel;
    public static String demoUrl;
    public static boolean upSellEnabled;
    public static int upSellLevel;
    public static String upSellUrl;
    public MenuScreen languageMenu;
    public String[] languageNames;
    /**
     * 1 loads into gameplay, 2 unloads back to the menu, 0 means no transition; while it is
     * nonzero paint shows only the loading screen.
     */
    public static int transitionMode;
    /**
     * Step count a transition runs to; together with transitionPrev it sets the width of the
     * progress bar.
     */
    public static int transitionTarget;
    /**
     * Steps done so far; handleTransition keeps waiting while it is below transitionTarget.
     */
    public static int transitionPrev;
    public static String[] savedStrings;
    public static boolean swapSoftKeys;
    public static Frame endingImage0;
    public static Frame endingImage1;
    public static Frame endingImage2;
    public static int endingStage;

    public static MenuScreen activeMenu;
    public static MenuScreen mainMenu;
    public static MenuScreen settingsMenu;
    public static MenuScreen soundToggleMenu;
    public static MenuScreen aboutMenu;
    public static MenuScreen quitConfirmMenu;
    public static MenuScreen optionsMenu;
    public static MenuScreen demoBuyMenu;
    public static MenuScreen demoStartMenu;
    public static MenuScreen demoQuitMenu;
    public static MenuScreen upSellMenu;
    public static MenuScreen creditsMenu;
    public static MenuScreen levelSelectMenu;
    public static MenuScreen helpMenu;
    public static MenuScreen hintMenu;
    public static MenuScreen exitMenu;
    /**
     * Three bytes persisted as record 2 by saveRecord(1); byte 0 is read into
     * GameScene.maxLevelReached at startup.
     */
    public static byte[] saveData;
    public static String[] stringTable;
    /**
     * Bits of keys currently held, set by keyPressed and cleared by keyReleased or the consume and
     * reset helpers.
     */
    public static int keysDown;
    /**
     * Bits of keys pressed since the last consume; they stay set after release, so a quick tap
     * between two ticks is not lost.
     */
    public static int keysLatched;
    public static int lastKeyReleased;
    /**
     * Ticks since the last key release, used by isDoubleTapped to spot a second press of the same
     * key.
     */
    public static int framesSinceRelease;
    public static boolean doubleTapActive;
    public static boolean keyFresh;
    /**
     * Milliseconds before consumeKeyRepeat reports the held key again; updateGame lowers it by 50
     * each tick.
     */
    public static int repeatCooldown;
    /**
     * 0 none, 1 and 2 a short fade counted by overlayFrames, and 3 a black screen that stays until
     * something else resets it.
     */
    public static int overlayMode;
    public static int overlayFrames;
    /**
     * Single saved clip rectangle shared by setClip and resetClip.
     */
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipWidth;
    private static int savedClipHeight;

    static {
        char[] chars = {'C', 'd', '\u0096'};
        comboSequence = new int[]{4, 8, 4, 4, 8, 8, 16384};
        cheatUnlocked = false;
        currentSound = -1;
        vibrationEnabled = false;
        // loadMenus sets this to false before it builds the sound menu.
        soundOn = true;
        new Random();
        // -1 matches no branch in updateGame or paint until run switches to 0.
        gameState = -1;
        // Sized to the three bytes that loadRecord(1) reads and saveRecord(1) writes.
        saveData = new byte[3];
        lastKeyReleased = 0;
        framesSinceRelease = 0;
        doubleTapActive = false;
    }

    /**
     * Sets the static midlet, canvasInstance and display before starting the thread, because
     * initGame and the record and resource helpers read them on the first tick.
     */
    public Game(Main app) {
        midlet = app;
        canvasInstance = this;
        display = Display.getDisplay(app);
        display.setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Loop order per iteration: handle a detected suspension, update, repaint synchronously, then
     * sleep; an exception anywhere only skips the rest of that iteration.
     */
    public final void run() {
        running = true;
        gameState = 0;
        lastTickMillis = System.currentTimeMillis();
        while (running) {
            long currentTimeMillis = System.currentTimeMillis();
            try {
                // Handled before updateGame so that the first tick after a resume already runs in
                // state 4 rather than advancing gameplay.
                if (interrupted) {
                    Game.handleSleepResume();
                }
                if (!suspended) {
                    this.updateGame();
                    Game.repaintNow();
                }
                long elapsed;
                // Pads fast ticks to about 50 ms: a tick that took 10 ms sleeps 40 ms, while one
                // that took 29 ms sleeps 21 ms.
                if ((elapsed = System.currentTimeMillis() - currentTimeMillis) < 30) {
                    Thread.sleep(50 - elapsed);
                    continue;
                }
                // A tick of 30 ms or more still yields 20 ms, so the key and paint callbacks can
                // run between ticks.
                Thread.sleep(20L);
            } catch (Exception ex) {
            }
        }
        // Reached only after stopRunning clears running; shutdown then destroys the MIDlet.
        Game.shutdown();
    }

    /**
     * One game tick: update the timers and the overlay, check the cheat combo, then dispatch on
     * gameState; any exception ends the tick early, before frameCount advances.
     */
    private void updateGame() {
        try {
            // Counts ticks since the last key release; keyReleased resets it to 0.
            ++framesSinceRelease;
            long currentTimeMillis = System.currentTimeMillis();
            // A long gap between ticks means the application was suspended
            if (!Game.interrupted && Game.transitionMode == 0 && Game.gameState != 4) {
                // Skipped during transitions and in state 4, where long ticks or waiting are
                // expected.
                Game.interrupted = currentTimeMillis - Game.lastTickMillis > 2500L;
            }
            Game.lastTickMillis = currentTimeMillis;
            if (this.resumeSound && Game.transitionMode == 0 && Game.gameState != 4) {
                this.resumeSound = GameScreen.sendSoundCommand(Constants.SOUND_RESUME) == 0;
            }
            if (Game.repeatCooldown > 0) {
                // Tracks the nominal 50 ms tick, so a cooldown of 400 ms clears after 8 ticks and
                // one of 80 ms after 2 ticks.
                Game.repeatCooldown = Math.max(0, Game.repeatCooldown - 50);
            }
            Game.updateOverlay();
            // Entering the key combo on a menu toggles the cheat flag
            if (!License.isLicensed() && Game.gameState == 10 && activeMenu.rowHeight != 2 && Game.lastKeyCode != -1) {
                // A wrong key resets comboIndex to 0 without counting as a new first key: if the
                // sequence starts 4, 8, then pressing 4, 4, 8 leaves comboIndex at 0.
                if (Game.lastKeyCode == Game.comboSequence[Game.comboIndex]) {
                    ++Game.comboIndex;
                    if (Game.comboIndex >= Game.comboSequence.length) {
                        Game.comboIndex = 0;
                        // Clears the last combo key from keysDown and keysLatched so that
                        // activeMenu.onKey, later in this same tick, does not also act on it.
                        Game.resetInput();
                        Game.cheatUnlocked = !Game.cheatUnlocked;
                    }
                } else {
                    Game.comboIndex = 0;
                }
                Game.lastKeyCode = -1;
            }
            switch (Game.gameState) {
                case 0:
                    // Repeats on every tick while gameState stays 0, for example when multi.dat
                    // fails to load and no menu is opened.
                    this.initGame();
                    break;
                case 4:
                    // Any held key leaves the resume prompt; consumeKeysDown clears every held
                    // bit.
                    if (Game.consumeKeysDown()) {
                        Game.resetInput();
                        Game.gameState = returnState;
                        if ((Game.gameState == 110 || Game.gameState == 10) && currentScreen != null) {
                            // Redraws the scene into the Graphics saved by the last paint so that
                            // the screen is current as soon as state 4 is left.
                            currentScreen.draw(currentGraphics);
                            GameScene.hudDirty = true;
                        }
                        if (Game.returnState == 100 && currentScreen != null) {
                            GameScene.hudDirty = true;
                            if (!GameScene.cursorMode) {
                                currentScreen.blockInput = false;
                            }
                            // Recomputes the scene's timer start from the current frameCount, so
                            // the frames spent in state 4 are not counted against timeLimit.
                            GameScene.timeStart = Game.frameCount + GameScene.timeElapsedBase - GameScene.timeLimit;
                        }
                        if (Game.currentSound != -1 && Game.returnState == 10 && !GameScene.pauseFlag && activeMenu != Game.demoQuitMenu) {
                            GameScreen.handleSoundCommand(Constants.SOUND_PLAY, new int[]{327682});
                        }
                    }
                    break;
                case 5:
                    // While a fade or black overlay is active, splash and menu input are ignored.
                    if (!Game.isOverlayActive()) {
                        this.updateSplash();
                    }
                    break;
                case 6:
                    Game.updateEnding();
                    break;
                case 10:
                case 110:
                    if (!Game.isOverlayActive()) {
                        Game.activeMenu.handleInput();
                    }
                    break;
                case 20:
                    Game.handleTransition();
                    break;
                case 40:
                    currentScreen = null;
                    // openMenu already sets gameState to 10; the explicit assignment and the
                    // selection reset follow it.
                    openMenu(Game.mainMenu);
                    Game.gameState = 10;
                    Game.activeMenu.selectedIndex = 0;
                    break;
                case 100:
                    currentScreen.tick();
                    break;
                default:
                    break;
            }
            // Skipped when an exception returns from the catch, so frame timers do not advance on
            // failed ticks.
            ++Game.frameCount;
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Draws one frame: a transition screen first, then an overlay, otherwise the gameState branch;
     * it does nothing until run has set running.
     */
    public final void paint(Graphics graphics) {
        if (!running) {
            return;
        }
        // Saved so that updateGame can redraw the scene outside paint when it leaves state 4.
        currentGraphics = graphics;
        try {
            if (Game.transitionMode != 0) {
                paintTransition(graphics);
            } else if (Game.isOverlayActive()) {
                paintOverlay(graphics);
            } else {
                switch (Game.gameState) {
                    case 4:
                        Game.fillScreen(graphics, 1133966);
                        BitmapFont.drawWrapped(1, graphics, Game.stringTable[30], GameScreen.screenWidth >> 1, GameScreen.screenHeight - BitmapFont.lineHeights[Game.fontIndex] >> 1, 18, 17);
                        break;
                    case 5:
                        paintSplash(graphics);
                        break;
                    case 6:
                        Game.paintEnding(graphics);
                        break;
                    case 10:
                    case 110:
                        Game.activeMenu.paint(graphics);
                        break;
                    case 20:
                        Game.paintTransition(graphics);
                        break;
                    case 40:
                        Game.fillScreen(graphics, 0);
                        // stringTable can still be null here when strings failed to load, so a
                        // literal placeholder is drawn.
                        BitmapFont.drawString(Game.fontIndex, graphics, Game.stringTable == null ? "..." : Game.stringTable[29], GameScreen.screenWidth >> 1, GameScreen.screenHeight - BitmapFont.lineHeights[Game.fontIndex] >> 1, 17);
                        break;
                    case 100:
                        currentScreen.draw(graphics);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
        }
        // Called after every branch, including after a swallowed exception.
        super.paint(graphics);
    }

    /**
     * Startup order matters: storage first so saved progress is known, and language loading last
     * because it builds and opens the first menu, which moves gameState away from 0.
     */
    private void initGame() {
        MenuScreen.game = this;
        // Cut into three pieces that drawSoftKeyBar indexes as 0 to 2.
        Game.hudSprites = new Frame(65569).split(3);
        initStorage();
        try {
            GameScreen.handlePlatformCommand(1, "1");
        } catch (Exception ex) {
        }
        String value;
        // Only the value "1" mirrors the soft-key positions; any other value clears swapSoftKeys,
        // and an absent property leaves it unchanged.
        if ((value = getAppProperty("ms-skPos")) != null) {
            Game.swapSoftKeys = value.equals("1");
        }
        loadLanguage();
    }

    /**
     * Drops any current scene, starts transition mode 1 with 10 steps in state 20, then creates
     * the new scene that handleTransition updates on later ticks.
     */
    public static void newGame() {
        SoundPlayer.stopPlayer(true);
        Game.fontIndex = 0;
        GameScreen.sendSoundCommand(Constants.SOUND_STOP);
        if (Game.currentScreen != null) {
            Game.currentScreen = null;
            System.gc();
        }
        Game.gameState = 20;
        startLoading();
        setTransitionTarget(10);
        Game.currentScreen = new GameScene();
    }

    /**
     * Sends sound command 1, then destroys the MIDlet and notifies the platform; it is called from
     * run once the loop ends.
     */
    public static void shutdown() {
        GameScreen.sendSoundCommand(Constants.SOUND_STOP);
        midlet.destroyApp(true);
        Game.midlet.notifyDestroyed();
    }

    /**
     * Calls reset on the scene before dropping it, unlike newGame, which only drops the reference.
     */
    public static void releaseScreen() {
        GameScreen.sendSoundCommand(Constants.SOUND_STOP);
        if (Game.currentScreen != null) {
            Game.currentScreen.reset();
            Game.currentScreen = null;
            System.gc();
        }
    }

    /**
     * Fills only the current clip rectangle, not the whole screen.
     */
    public static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
    }

    /**
     * Must run before buildMainMenu: maxLevelReached decides whether string 3 and the level-select
     * entries appear.
     */
    private void initStorage() {
        Game.loadingSprite = new Frame(65567);
        GameScreen.sendSoundCommand(Constants.SOUND_INIT);
        ensureRecordStore();
        loadRecord(0);
        loadRecord(1);
        // The saved byte is signed, so stored values above 127 read back as negative.
        GameScene.maxLevelReached = Game.saveData[0];
        GameScene.levelIndex = GameScene.maxLevelReached;
    }

    /**
     * Loads brand page splashStage from the resource pack. On any failure it clears all three
     * images and leaves gameState unchanged; on success it enters state 5 and clears input.
     */
    public final void loadBrandImage() {
        int failed = 0;
        try {
            byte[] data = PakResources.readFile(new StringBuffer().append("brand").append(Game.splashStage).append(".png").toString());
            switch (Game.splashStage) {
                case 0:
                    if (data != null) {
                        Game.brandImage0 = new Frame(data);
                    }
                    if (Game.brandImage0 == null) {
                        failed = 1;
                    }
                    break;
                case 1:
                    // Each stage drops the previous page's image before loading its own, so at
                    // most one brand image is held at once.
                    Game.brandImage0 = null;
                    if (data != null) {
                        Game.brandImage1 = new Frame(data);
                    }
                    if (Game.brandImage1 == null) {
                        failed = 1;
                    }
                    break;
                case 2:
                    Game.brandImage1 = null;
                    if (data != null) {
                        Game.brandImage2 = new Frame(data);
                    }
                    if (Game.brandImage2 == null) {
                        failed = 1;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            failed = 1;
        }
        if (failed != 0) {
            clearBrandImages();
            return;
        }
        if (Game.gameState != 5) {
            Game.gameState = 5;
        }
        if (Game.brandImage0 != null) {
            // brandImage0 is non-null only after stage 0 succeeds, since later stages null it, so
            // this starts the timer for the first page.
            screenSwitchFrame = Game.frameCount;
        }
        Game.resetInput();
    }

    /**
     * Pages 0 and 1 advance on a timer or a key; page 2 loops music and waits for any key before
     * loading sprites and opening the main menu.
     */
    private void updateSplash() {
        if (Game.splashStage == 2) {
            if (!SoundPlayer.isPlaying(true)) {
                SoundPlayer.play(327682);
            }
            if (Game.consumeKeysDown()) {
                clearBrandImages();
                Game.loadSprites();
                openMenu(mainMenu);
                return;
            }
        } else if ((Game.frameCount - screenSwitchFrame > 30 || Game.consumeKeyLatch(Constants.K_FIRE) || Game.consumeKeyLatch(Constants.K_SOFT_SELECT)) && Game.splashStage < 2) {
            ++Game.splashStage;
            loadBrandImage();
            screenSwitchFrame = Game.frameCount;
        }
    }

    private static void clearBrandImages() {
        brandImage0 = null;
        brandImage1 = null;
        brandImage2 = null;
    }

    /**
     * Centres the current brand image on a filled background; images that failed to load are
     * simply not drawn.
     */
    private static void paintSplash(Graphics graphics) {
        Game.fillScreen(graphics, 1133966);
        switch (Game.splashStage) {
            case 0:
                if (brandImage0 != null) {
                    brandImage0.draw(graphics, GameScreen.screenWidth - Game.brandImage0.width >> 1, GameScreen.screenHeight - Game.brandImage0.height >> 1);
                }
                break;
            case 1:
                if (brandImage1 != null) {
                    Game.brandImage1.draw(graphics, GameScreen.screenWidth - Game.brandImage1.width >> 1, GameScreen.screenHeight - Game.brandImage1.height >> 1);
                }
                break;
            case 2:
                if (brandImage2 != null) {
                    Game.brandImage2.draw(graphics, GameScreen.screenWidth - Game.brandImage2.width >> 1, GameScreen.screenHeight - Game.brandImage2.height >> 1);
                }
                // Blinks the prompt: it is drawn for 10 frames out of every 20.
                if (Game.frameCount % 20 < 10) {
                    BitmapFont.drawWrapped(1, graphics, Game.stringTable[30], GameScreen.screenWidth >> 1, GameScreen.lowerPanelTop, 18, 17);
                }
                if (Game.demoEnabled) {
                    BitmapFont.drawWrapped(1, graphics, Game.stringTable[69], GameScreen.screenWidth >> 1, GameScreen.halfHeightShift, 18, 17);
                }
                break;
            default:
                break;
        }
        if (Game.splashStage != 2) {
            // The soft-key hint appears only on the timed pages, not on the page that waits for a
            // key.
            Game.drawSoftKeys(graphics, 2);
        }
    }

    /**
     * Opens quitConfirmMenu with index 1, the string 18 entry of the yes/no labels, preselected;
     * quitConfirmMenu must already exist, so loadMenus has to have run first.
     */
    public static void showQuitConfirm() {
        try {
            GameScreen.handlePlatformCommand(1, Game.stringTable[0]);
        } catch (Exception ex) {
        }
        if (!GameScreen.useBitmapFonts) {
            BitmapFont.unload(Game.fontIndex);
        }
        openMenu(quitConfirmMenu);
        Game.activeMenu.selectedIndex = 1;
    }

    /**
     * With ms-multiLang set to "1" it shows a language picker built from multi.dat. Any other
     * value is used as the strings file name, and without the property lang.dat is used.
     */
    private void loadLanguage() {
        String value;
        if ((value = getAppProperty("ms-multiLang")) != null) {
            if (value.equals("1")) {
                try {
                    byte[] data = PakResources.readFile("multi.dat");
                    ByteArrayInputStream stream = new ByteArrayInputStream(data);
                    DataInputStream dataStream = new DataInputStream(stream);
                    // multi.dat layout: an int count, then count UTF display names, then count UTF
                    // entries kept in languageNames.
                    int count = dataStream.readInt();
                    String[] names = new String[count];
                    languageNames = new String[count];
                    for (int i = 0; i < count; ++i) {
                        names[i] = dataStream.readUTF();
                    }
                    for (int i = 0; i < count; ++i) {
                        languageNames[i] = dataStream.readUTF();
                    }
                    languageMenu = new MenuScreen("", names, 0);
                    stream.close();
                    dataStream.close();
                    System.gc();
                    openMenu(languageMenu);
                    BitmapFont.load(1);
                    return;
                } catch (Exception ex) {
                    // On failure no menu is opened, so gameState stays 0 and initGame runs again
                    // on the next tick.
                    return;
                }
            }
            loadStringsFile(value);
            Game.showQuitConfirm();
            return;
        }
        loadStringsFile("lang.dat");
        Game.showQuitConfirm();
    }

    /**
     * Loads the string table from the resource root, patches the version into string 25, then
     * builds every menu; menus read their labels from the table, so the table has to be loaded
     * first.
     */
    public final void loadStringsFile(String fileName) {
        loadStringTable(new StringBuffer().append("/").append(fileName).toString());
        String version = getAppProperty("MIDlet-Version");
        int pos;
        // '^' in string 25 is a placeholder for the application version
        if ((pos = Game.stringTable[25].indexOf(94)) != -1) {
            // For example "Version ^" with MIDlet-Version 1.0.3 becomes "Version 1.0.3"; only the
            // first '^' is replaced.
            Game.stringTable[25] = new StringBuffer().append(Game.stringTable[25].substring(0, pos)).append(version).append(Game.stringTable[25].substring(pos + 1)).toString();
        }
        try {
            GameScreen.handlePlatformCommand(1, Game.stringTable[0]);
        } catch (Exception ex) {
        }
        if (GameScreen.useBitmapFonts) {
            BitmapFont.load(1);
        }
        loadMenus();
    }

    /**
     * Clears savedStrings and starts transition mode 1 with zeroed progress.
     */
    private static void startLoading() {
        if (Game.savedStrings != null) {
            Game.savedStrings = null;
        }
        startTransition(1);
    }

    /**
     * Zeroes both counters, so a new transition starts with an empty bar until setTransitionTarget
     * assigns a target.
     */
    private static void startTransition(int mode) {
        GameScreen.handleSoundCommand(Constants.SOUND_STOP, null);
        Game.transitionMode = mode;
        Game.transitionTarget = 0;
        Game.transitionPrev = 0;
    }

    private static void setTransitionTarget(int target) {
        setTransitionTarget(target, false);
    }

    /**
     * With immediate false, transitionPrev takes the old target. For example, after
     * startTransition, setTransitionTarget(10, false) gives prev 0 and target 10, and
     * setTransitionTarget(4, true) gives prev = target = 4, which paints a full bar.
     */
    private static void setTransitionTarget(int target, boolean immediate) {
        if (!immediate) {
            Game.transitionPrev = Game.transitionTarget;
        }
        Game.transitionTarget = target;
        if (immediate) {
            Game.transitionPrev = Game.transitionTarget;
        }
        Game.repaintNow();
    }

    /**
     * Mode 1 keeps updating the scene until transitionPrev reaches transitionTarget, then enters
     * gameplay; mode 2 keeps releasing the scene, then rebuilds and opens the main menu. This
     * method never changes transitionPrev itself.
     */
    private static void handleTransition() {
        if (Game.transitionMode == 1) {
            if (Game.transitionPrev < Game.transitionTarget) {
                Game.currentScreen.update();
                GameScene.hudDirty = true;
                Game.repaintNow();
                return;
            }
            // Clears the transition before the state change so that paint stops drawing the
            // loading screen on the next frame.
            finishTransition();
            Game.gameState = 100;
            playStateSound();
            return;
        }
        if (Game.transitionMode == 2) {
            if (Game.transitionPrev < Game.transitionTarget) {
                Game.releaseScreen();
                Game.repaintNow();
                return;
            }
            finishTransition();
            // Applies to the menu that was active before the switch; the main menu is opened
            // afterwards.
            Game.activeMenu.selectedIndex = 0;
            Game.loadSprites();
            Game.buildMainMenu();
            openMenu(mainMenu);
        }
    }

    /**
     * Resets lastTickMillis so that time spent loading in this tick does not read as a suspension
     * gap on the next tick.
     */
    private static void finishTransition() {
        Game.transitionMode = 0;
        Game.resetInput();
        Game.lastTickMillis = System.currentTimeMillis();
    }

    /**
     * Draws the level name (mode 1) or string 29 (mode 2), with a progress bar two thirds of the
     * screen wide.
     */
    private static void paintTransition(Graphics graphics) {
        Game.fillScreen(graphics, 1133966);
        if (Game.transitionMode == 1) {
            BitmapFont.drawString(1, graphics, Game.levelNames[GameScene.levelIndex], GameScreen.screenWidth / 2, GameScreen.screenHeight * 3 / 4, 17);
        } else if (Game.transitionMode == 2) {
            BitmapFont.drawString(1, graphics, Game.getString(29), GameScreen.screenWidth / 2, GameScreen.screenHeight * 3 / 4, 17);
        }
        graphics.setColor(3162987);
        graphics.drawRect(GameScreen.screenWidth / 6, GameScreen.screenHeight * 9 / 10, GameScreen.screenWidth * 2 / 3, 6);
        graphics.setColor(10206716);
        if (Game.transitionPrev != 0) {
            // Fill width is (2W / 3T) * prev - 1 in integer steps: with W = 240 and T = 10 each
            // step is 16 px, so prev 5 fills 79 px inside a 160 px frame.
            graphics.fillRect(GameScreen.screenWidth / 6 + 1, (GameScreen.screenHeight * 9 / 10) + 1, ((GameScreen.screenWidth * 2) / (3 * Game.transitionTarget)) * Game.transitionPrev - 1, 5);
        }
    }

    /**
     * Limits a value's magnitude while keeping its sign: (7, 3) gives 3, (-7, 3) gives -3, and 0
     * stays 0.
     */
    private static int clampDelta(int value, int limit) {
        int clamped;
        if (value < 0) {
            clamped = Math.max(value, -limit);
        } else if (value > 0) {
            clamped = Math.min(value, limit);
        } else {
            clamped = value;
        }
        return clamped;
    }

    public static void drawSoftKeys(Graphics graphics, int mode) {
        drawSoftKeyBar(graphics, mode, 0, 0);
    }

    /**
     * Mode bits: 1 draws piece 2 on the right, otherwise 4 draws piece 1 on the left, and 2 draws
     * piece 0 on the left; swapSoftKeys swaps the sides. Offsets move both pieces inward from the
     * bottom corners.
     */
    public static void drawSoftKeyBar(Graphics graphics, int mode, int offsetX, int offsetY) {
        int leftX = 1 + offsetX;
        int rightX = GameScreen.screenWidth - Game.hudSprites[0].width - 1 - offsetX;
        int bottomY = GameScreen.screenHeight - Game.hudSprites[0].height - 1 - offsetY;
        if ((mode & 1) != 0) {
            hudSprites[2].draw(graphics, Game.swapSoftKeys ? leftX : rightX, bottomY);
        } else if ((mode & 4) != 0) {
            hudSprites[1].draw(graphics, Game.swapSoftKeys ? rightX : leftX, bottomY);
        }
        if ((mode & 2) != 0) {
            hudSprites[0].draw(graphics, Game.swapSoftKeys ? rightX : leftX, bottomY);
        }
    }

    /**
     * Sets the shared fontIndex to 0 as a side effect. Bit 1 draws the first label against the
     * right edge and bit 2 the second against the left edge, and swapSoftKeys swaps them.
     */
    public static void drawTwoSoftLabels(Graphics graphics, int mode, String left, String right) {
        Game.fontIndex = 0;
        int labelY = GameScreen.screenHeight - BitmapFont.lineHeights[Game.fontIndex] - 1;
        if ((mode & 1) != 0) {
            BitmapFont.drawString(Game.fontIndex, graphics, left, Game.swapSoftKeys ? 1 : GameScreen.screenWidth - BitmapFont.stringWidth(Game.fontIndex, left) - 1, labelY, 20);
        }
        if ((mode & 2) != 0) {
            BitmapFont.drawString(Game.fontIndex, graphics, right, Game.swapSoftKeys ? GameScreen.screenWidth - BitmapFont.stringWidth(Game.fontIndex, right) - 1 : 1, labelY, 20);
        }
    }

    /**
     * Loads the three ending images on first entry. A page advances after 100 frames, or after
     * 10 frames if key 16 or 64 is held; after page 2 the images are freed and the main menu
     * opens.
     */
    private static void updateEnding() {
        if (endingImage0 == null) {
            endingImage0 = new Frame(65542);
            endingImage1 = new Frame(65543);
            endingImage2 = new Frame(65544);
            screenSwitchFrame = frameCount;
        }
        // With 50 ms ticks a page lasts about 5 s, but holding a key skips it once half a second
        // has passed, which stops one press from skipping several pages.
        if (Game.frameCount - screenSwitchFrame > 100 || Game.frameCount - screenSwitchFrame > 10 && (Game.isKeyHeld(Constants.K_FIRE) || Game.isKeyHeld(Constants.K_SOFT_SELECT))) {
            if (Game.endingStage < 2) {
                ++Game.endingStage;
                screenSwitchFrame = Game.frameCount;
                return;
            }
            endingImage0 = null;
            endingImage1 = null;
            endingImage2 = null;
            Game.buildMainMenu();
            Game.loadSprites();
            openMenu(mainMenu);
            Game.activeMenu.selectedIndex = 0;
        }
    }

    /**
     * Draws the page image near the top and its text wrapped to 170 px from half height on a black
     * background.
     */
    private static void paintEnding(Graphics graphics) {
        Game.fontIndex = 0;
        Game.fillScreen(graphics, 0);
        switch (Game.endingStage) {
            case 0:
                Game.endingImage0.draw(graphics, GameScreen.screenWidth - Game.endingImage0.width >> 1, GameScreen.tenthHeight);
                BitmapFont.drawWrapped(Game.fontIndex, graphics, Game.stringTable[66], GameScreen.screenWidth / 2, GameScreen.halfHeight, 170, 15, 17);
                break;
            case 1:
                Game.endingImage1.draw(graphics, GameScreen.screenWidth - Game.endingImage1.width >> 1, GameScreen.tenthHeight);
                BitmapFont.drawWrapped(Game.fontIndex, graphics, Game.stringTable[67], GameScreen.screenWidth / 2, GameScreen.halfHeight, 170, 15, 17);
                break;
            case 2:
                Game.endingImage2.draw(graphics, GameScreen.screenWidth - Game.endingImage2.width >> 1, GameScreen.tenthHeight);
                BitmapFont.drawWrapped(Game.fontIndex, graphics, Game.stringTable[68], GameScreen.screenWidth / 2, GameScreen.halfHeight, 170, 15, 17);
                break;
            default:
                break;
        }
        Game.drawSoftKeys(graphics, 2);
    }

    /**
     * Levels 0, 2, 3 and 5 share one track and 1, 4 and 6 another; any other level index starts no
     * sound.
     */
    private static void playStateSound() {
        switch (GameScene.levelIndex) {
            case 0:
            case 2:
            case 3:
            case 5:
                SoundPlayer.play(327683);
                return;
            case 1:
            case 4:
            case 6:
                SoundPlayer.play(327680);
            default:
                return;
        }
    }

    /**
     * Reads the ms-upSell and ms-demoMode properties as integers, where nonzero enables the mode
     * and its URL, then builds the menus. A non-numeric value throws out of this method, which
     * leaves gameState at 0 so startup retries on the next tick.
     */
    private void loadMenus() {
        Game.soundOn = false;
        Game.fontIndex = 1;
        String[] yesNoLabels = new String[]{Game.getString(17), Game.getString(18)};
        Game.upSellLevel = 0;
        String value;
        if ((value = getAppProperty("ms-upSell")) != null) {
            Game.upSellLevel = Integer.valueOf(value);
        }
        if (Game.upSellLevel != 0) {
            Game.upSellEnabled = true;
            Game.upSellUrl = getAppProperty("ms-upSellUrl");
        }
        String value2;
        if ((value2 = getAppProperty("ms-demoMode")) != null) {
            Game.demoLevel = Integer.valueOf(value2);
        }
        if (Game.demoLevel != 0) {
            Game.demoEnabled = true;
            Game.demoUrl = getAppProperty("ms-demoUrl");
        }
        Vector vector = new Vector();
        Game.buildMainMenu();
        vector.addElement(Game.getString(12));
        vector.addElement(Game.getString(13));
        vector.addElement(Game.getString(6));
        vector.addElement(Game.getString(7));
        vector.addElement(Game.getString(2));
        // The options menu lists strings 12, 13, 6, 7 and 2 in that order; MenuScreen receives a
        // copied array, so clearing the vector afterwards does not change it.
        Game.optionsMenu = new MenuScreen(Game.stringTable[11], Game.toStringArray(vector), 0);
        vector.removeAllElements();
        Game.settingsMenu = new MenuScreen(Game.stringTable[4], yesNoLabels, 1);
        Game.loadSoundMenu();
        Game.creditsMenu = new MenuScreen(Game.getString(7), new String[]{Game.getString(26)}, 1);
        Game.helpMenu = new MenuScreen(Game.getString(8), new String[]{Game.getString(25)}, 1);
        Game.aboutMenu = new MenuScreen(Game.getString(10), yesNoLabels, 1);
        Game.quitConfirmMenu = new MenuScreen(Game.stringTable[14], yesNoLabels, 1);
        Game.hintMenu = new MenuScreen(Game.stringTable[15], yesNoLabels, 1);
        Game.exitMenu = new MenuScreen(Game.stringTable[16], yesNoLabels, 1);
    }

    /**
     * The only entry is string 21 when soundOn is set, otherwise 22; loadMenus clears
     * soundOn first, so at startup it is 22.
     */
    private static void loadSoundMenu() {
        Vector vector = new Vector();
        vector.addElement(Game.getString(Game.soundOn ? 21 : 22));
        Game.soundToggleMenu = new MenuScreen(Game.getString(6), Game.toStringArray(vector), 1);
    }

    /**
     * Loads the title and back sprites and both fonts, then releases the resource pack, which the
     * sprites and fonts must be read from first.
     */
    public static void loadSprites() {
        Game.titleSprite = new Frame(65541);
        Game.backSprite = new Frame(65540);
        BitmapFont.load(0);
        BitmapFont.load(1);
        PakResources.release();
    }

    /**
     * Rebuilds the main menu from the current flags: demo mode lists strings 76, 70 and optionally
     * 77, while the full game lists optionally 77, string 3 once a level beyond the first is
     * reached, then 4; both end with 6, 7, 8 and 10.
     */
    public static void buildMainMenu() {
        Vector vector = new Vector();
        if (Game.mainMenu != null) {
            Game.mainMenu = null;
        }
        if (Game.demoEnabled) {
            vector.addElement(Game.getString(76));
            vector.addElement(Game.getString(70));
            if (Game.upSellEnabled) {
                vector.addElement(Game.getString(77));
            }
        } else {
            if (Game.upSellEnabled) {
                vector.addElement(Game.getString(77));
            }
            if (GameScene.maxLevelReached > 0) {
                vector.addElement(Game.getString(3));
            }
            vector.addElement(Game.getString(4));
        }
        vector.addElement(Game.getString(6));
        vector.addElement(Game.getString(7));
        vector.addElement(Game.getString(8));
        vector.addElement(Game.getString(10));
        Game.mainMenu = new MenuScreen(License.isLicensed() ? Game.getString(69) : Game.getString(2), Game.toStringArray(vector), 0);
        if (Game.levelNames == null) {
            // Level names come from string 28 wrapped at 250 px in font 1, one name per wrapped
            // line, and are computed only once.
            Game.levelNames = wrapText(Game.getString(28), 250, 1);
        }
        if (Game.upSellEnabled) {
            Game.upSellMenu = new MenuScreen(Game.getString(77), new String[]{Game.getString(78)}, 1);
        }
        if (Game.demoEnabled) {
            Game.demoBuyMenu = new MenuScreen(Game.getString(76), new String[]{Game.getString(72)}, 1);
            Game.demoStartMenu = new MenuScreen(Game.getString(69), new String[]{Game.getString(72)}, 1);
            Game.demoQuitMenu = new MenuScreen(Game.getString(71), new String[]{Game.getString(74)}, 1);
            // In demo mode it returns before the level-select menu is built.
            return;
        }
        // Lists every level up to maxLevelReached: for example maxLevelReached 2 gives three
        // entries, which needs at least three wrapped name lines.
        String[] levelEntries = new String[GameScene.maxLevelReached + 1];
        for (int i = 0; i < levelEntries.length; ++i) {
            levelEntries[i] = Game.levelNames[i];
        }
        Game.levelSelectMenu = new MenuScreen(Game.getString(5), levelEntries, 1);
        vector.removeAllElements();
    }

    /**
     * Ignores null. A menu with nonzero type records the previous active menu as its parent; menus
     * with type 0 keep whatever parent they had.
     */
    public static void openMenu(MenuScreen menu) {
        if (menu == null) {
            return;
        }
        Game.resetInput();
        if (menu.type != 0) {
            menu.parentMenu = Game.activeMenu;
        }
        Game.activeMenu = menu;
        Game.gameState = 10;
    }

    /**
     * A null message does nothing; otherwise sound and the platform get the message, and clearing
     * running ends the loop, which then calls shutdown.
     */
    public static void exitWithMessage(String message) {
        if (message != null) {
            GameScreen.handleSoundCommand(Constants.SOUND_STOP, null);
            try {
                GameScreen.handlePlatformCommand(0, message);
            } catch (Exception ex) {
            }
            stopRunning();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Opens with create set to true so the store exists before loadRecord runs; errors are
     * ignored.
     */
    private static void ensureRecordStore() {
        try {
            RecordStore store = RecordStore.openRecordStore("iceage2", true);
            store.getNumRecords();
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Record ids start at 1, so index 0 (vibrationEnabled) is record 1 and index 1 (saveData) is
     * record 2. A missing record or any error leaves the current values in place.
     */
    private static void loadRecord(int index) {
        String storeName = "iceage2";
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > index) {
                byte[] record = store.getRecord(index + 1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(stream);
                if (index == 0) {
                    vibrationEnabled = dataStream.readBoolean();
                } else if (index == 1) {
                    // Fills at most the three bytes of saveData; a shorter record leaves the
                    // remaining bytes as they were.
                    dataStream.read(Game.saveData);
                }
                dataStream.close();
                stream.close();
                System.gc();
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception closeEx) {
                }
            }
        }
    }

    /**
     * Writes vibrationEnabled (index 0) or saveData (index 1) into record index + 1 and returns
     * false on any storage error.
     */
    public static boolean saveRecord(int index) {
        String storeName = "iceage2";
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(stream);
            if (index == 0) {
                dataStream.writeBoolean(vibrationEnabled);
            } else if (index == 1) {
                dataStream.write(Game.saveData);
            }
            byte[] record = stream.toByteArray();
            dataStream.close();
            stream.close();
            if (store.getNumRecords() <= index) {
                // Pad with empty records so the record id matches the index
                for (int numRecords = store.getNumRecords(); numRecords <= index; ++numRecords) {
                    if (numRecords == index) {
                        store.addRecord(record, 0, record.length);
                    } else {
                        store.addRecord(new byte[0], 0, 0);
                    }
                }
            } else {
                store.setRecord(index + 1, record, 0, record.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Resource layout: an int count followed by that many UTF strings. If the count cannot be
     * read, stringTable keeps its previous value; a failure partway through leaves the later
     * entries null.
     */
    private static void loadStringTable(String path) {
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = canvasInstance.getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(resourceAsStream);
            Game.stringTable = new String[stream.readInt()];
            for (int i = 0; i < Game.stringTable.length; ++i) {
                Game.stringTable[i] = stream.readUTF();
            }
            stream.close();
        } catch (Exception ex) {
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                } catch (Exception closeEx) {
                }
            }
        }
    }

    /**
     * Returns null when the index is past the end of the table; a negative index throws.
     */
    public static String getString(int index) {
        if (index < Game.stringTable.length) {
            return Game.stringTable[index];
        }
        return null;
    }

    /**
     * Splits text into lines no wider than maxWidth in the given font, breaking after spaces,
     * before wide characters and at '\n'. Null or empty text gives a single empty line.
     */
    public static String[] wrapText(String text, int maxWidth, int font) {
        if (text == null || text.length() == 0) {
            return new String[]{""};
        }
        Vector lines = new Vector();
        int lineStart = 0;
        int length = text.length();
        String line = null;
        int end;
        do {
            end = lineStart;
            // Position of the next forced break at or after the start of this line, or -1 if there
            // is none.
            int newline = text.indexOf(10, end);
            do {
                int start = end;
                String prevLine = line;
                end = wordBreakIndex(text, end);
                // A newline before the next word break ends the line there.
                if (newline > -1 && newline < end) {
                    end = newline;
                }
                line = text.substring(lineStart, end).trim();
                if (BitmapFont.stringWidth(font, line) > maxWidth) {
                    if (start == lineStart) {
                        // A single word is too wide: cut it to the longest prefix that fits
                        for (int k = line.length() - 1; k > 0; --k) {
                            String candidate = line.substring(0, k);
                            if (BitmapFont.stringWidth(font, candidate) <= maxWidth) {
                                end = start + k;
                                line = candidate;
                                break;
                            }
                        }
                    } else {
                        // The added word made the line too wide, so the line ends before that word
                        // and keeps the previous text.
                        end = start;
                        line = prevLine;
                    }
                    break;
                }
                // The newline character itself is skipped so that the next line starts after it.
                if (end == newline) {
                    ++end;
                    break;
                }
            } while (end < length);
            lines.addElement(line);
            lineStart = end;
        } while (end < length);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Returns the end of the word starting at start, including one trailing space. For "ab cd"
     * from 0 the space is at 2, so it returns 3. A wide character ends a word just before itself,
     * and a wide character at start is a word of its own.
     */
    private static int wordBreakIndex(String text, int start) {
        if (isWideChar(text.charAt(start))) {
            return start + 1;
        }
        int spacePos;
        while ((spacePos = text.indexOf(' ', start)) == 0) {
            ++start;
        }
        int end = spacePos;
        if (end == -1) {
            end = text.length();
        } else {
            ++end;
        }
        // A wide character inside the word ends the word before it, so mixed text can break there.
        for (int i = start + 1; i < end; ++i) {
            if (isWideChar(text.charAt(i))) {
                return i;
            }
        }
        return end;
    }

    // CJK and full-width characters may be broken between any two characters
    private static boolean isWideChar(int code) {
        if (code >= 11904 && code < 44032 || code >= 63744 && code < 64256 || code >= 65280 && code < 65504) {
            return true;
        }
        return false;
    }

    /**
     * Returns the JAD or manifest property with surrounding whitespace trimmed, or null when it is
     * absent.
     */
    private static String getAppProperty(String name) {
        String value;
        if ((value = Game.midlet.getAppProperty(name)) != null) {
            return value.trim();
        }
        return null;
    }

    public static boolean isKeyHeld(int mask) {
        if ((Game.keysDown & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the same key is pressed again within 7 ticks of its release, then keeps
     * returning true while it is held until keyReleased clears doubleTapActive.
     */
    public static boolean isDoubleTapped(int mask) {
        if (Game.doubleTapActive && isKeyHeld(mask)) {
            return true;
        }
        if (Game.framesSinceRelease < 7 && Game.lastKeyReleased == mask && isKeyHeld(mask)) {
            Game.doubleTapActive = true;
            return true;
        }
        return false;
    }

    /**
     * Reports a held key at a repeat rate: the first report after a fresh press waits 400 ms,
     * later ones 80 ms, about 8 and 2 ticks.
     */
    public static boolean consumeKeyRepeat(int mask) {
        if (Game.repeatCooldown == 0) {
            boolean held = isKeyHeld(mask);
            if (held) {
                if (Game.keyFresh) {
                    Game.repeatCooldown = 400;
                    Game.keyFresh = false;
                } else {
                    Game.repeatCooldown = 80;
                }
            }
            return held;
        }
        return false;
    }

    /**
     * Any matching bit clears every latched key, not only the tested one.
     */
    public static boolean consumeKeyLatch(int mask) {
        if ((Game.keysLatched & mask) != 0) {
            Game.keysLatched = 0;
            return true;
        }
        return false;
    }

    /**
     * Returns true and clears all held bits if any key is down, so each hold is seen once even
     * before release.
     */
    public static boolean consumeKeysDown() {
        if (Game.keysDown != 0) {
            Game.keysDown = 0;
            return true;
        }
        return false;
    }

    private static void clearKeyLatch() {
        Game.keysLatched = 0;
    }

    public static void resetInput() {
        Game.keysDown = 0;
        Game.keysLatched = 0;
        Game.repeatCooldown = 0;
        Game.keyFresh = false;
    }

    /**
     * Adds the mapped mask to the held and latched bits and records it for the combo; if two keys
     * are pressed within one tick, only the later one is matched against the combo.
     */
    public final synchronized void keyPressed(int keyCode) {
        try {
            int mask = GameScreen.keyToMask(keyCode);
            Game.keysDown |= mask;
            Game.lastKeyCode = mask;
            Game.keysLatched |= mask;
            Game.keyFresh = true;
            Thread.sleep(150L);
        } catch (Exception ex) {
        }
    }

    /**
     * Clears only the released key's held bit and restarts the tap and repeat tracking.
     */
    public final synchronized void keyReleased(int keyCode) {
        try {
            int mask = GameScreen.keyToMask(keyCode);
            Game.keysDown &= ~mask;
            Game.repeatCooldown = 0;
            Game.keyFresh = false;
            Game.lastKeyReleased = mask;
            Game.framesSinceRelease = 0;
            Game.doubleTapActive = false;
        } catch (Exception ex) {
        }
    }

    public final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
    }

    public final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
    }

    public final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
    }

    /**
     * serviceRepaints blocks until the pending paint finishes, so each tick is drawn before the
     * loop sleeps.
     */
    public static void repaintNow() {
        if (!running) {
            return;
        }
        Game.canvasInstance.repaint();
        Game.canvasInstance.serviceRepaints();
    }

    /**
     * Moves to the state 4 resume prompt only when strings are loaded and no transition or prompt
     * is active, saving the current state and blocking scene input.
     */
    private static void handleSleepResume() {
        Game.interrupted = false;
        MenuScreen.needsRepaint = true;
        // Only latched keys are cleared here; held bits stay until released or consumed.
        clearKeyLatch();
        if (Game.gameState != 4 && Game.transitionMode == 0) {
            GameScreen.sendSoundCommand(Constants.SOUND_STOP);
            if (Game.stringTable != null) {
                Game.returnState = Game.gameState;
                Game.gameState = 4;
                if (Game.currentScreen != null) {
                    Game.currentScreen.blockInput = true;
                }
            }
        }
    }

    // Replaces the PNG palette chunk (length, "PLTE", data, CRC) with the given chunk bytes
    public static byte[] spliceChunk(byte[] data, byte[] replacement) {
        // A null replacement returns the same array unchanged.
        if (replacement == null) {
            return data;
        }
        // Fixed offset used when the marker bytes are not found in the data.
        int markerPos = 37;
        for (int i = 0; i < data.length - 4; ++i) {
            if (data[i] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
                markerPos = i;
                break;
            }
        }
        int lengthPos = markerPos - 4;
        // The stored length covers only the chunk data, so 12 bytes are added for the length, type
        // and checksum fields: a length of 48 removes 60 bytes.
        int chunkLength = (((data[lengthPos] & 255) << 24) | ((data[lengthPos + 1] & 255) << 16) | ((data[lengthPos + 2] & 255) << 8) | (data[lengthPos + 3] & 255)) + 12;
        byte[] result = new byte[data.length - chunkLength + replacement.length];
        System.arraycopy(data, 0, result, 0, lengthPos);
        // The replacement is written in place of the whole old chunk, so it must carry its own
        // length, type and checksum fields.
        System.arraycopy(replacement, 0, result, lengthPos, replacement.length);
        System.arraycopy(data, lengthPos + chunkLength, result, lengthPos + replacement.length, data.length - (lengthPos + chunkLength));
        return result;
    }

    /**
     * Every element must be an Integer; any other type throws ClassCastException.
     */
    public static int[] toIntArray(Vector vector) {
        int[] values = new int[vector.size()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = ((Integer) vector.elementAt(i)).intValue();
        }
        return values;
    }

    private static String[] toStringArray(Vector vector) {
        String[] values = new String[vector.size()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = (String) vector.elementAt(i);
        }
        return values;
    }

    /**
     * -1 always returns -1, even if the data contains -1; values outside the signed byte range
     * never match.
     */
    public static int indexOfByte(byte[] data, int value) {
        if (value == -1) {
            return -1;
        }
        for (int i = 0; i < data.length; ++i) {
            if (value == data[i]) {
                return i;
            }
        }
        return -1;
    }

    private static void stopRunning() {
        Game.running = false;
    }

    /**
     * Modes 1 and 2 last while overlayFrames is 2 or less; once it exceeds 2, mode 1 ends and mode
     * 2 becomes the lasting black mode 3. overlayFrames is not reset here.
     */
    private static void updateOverlay() {
        if (Game.overlayMode == Constants.FADE_IN || Game.overlayMode == Constants.FADE_OUT) {
            if (Game.overlayFrames > 2) {
                if (Game.overlayMode == Constants.FADE_IN) {
                    Game.overlayMode = Constants.FADE_NONE;
                } else if (Game.overlayMode == Constants.FADE_OUT) {
                    Game.overlayMode = Constants.FADED;
                }
                if (Game.currentScreen != null) {
                    Game.currentScreen.clearHeldEvent();
                }
                return;
            }
            ++Game.overlayFrames;
            if (Game.currentScreen != null) {
                GameScene.hudDirty = true;
            }
        }
    }

    private static boolean isOverlayActive() {
        if (Game.overlayMode != Constants.FADE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Widens the clip to the full screen for the overlay, then restores the previous clip.
     */
    private static void paintOverlay(Graphics graphics) {
        setClip(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (Game.overlayMode == Constants.FADED) {
            Game.fillScreen(graphics, 0);
        } else if (Game.overlayMode == Constants.FADE_IN || Game.overlayMode == Constants.FADE_OUT) {
            GameScreen.drawFade(graphics);
        }
        resetClip(graphics);
    }

    /**
     * Interpolates each 8-bit channel by step/total with integer division: from 0 to 16711680 at
     * step 1 of 4 gives red (255 * 1 / 4) = 63, that is 63 << 16.
     */
    public static int blendColor(int from, int to, int step, int total) {
        if (step <= 0) {
            return from;
        }
        if (step >= total) {
            return to;
        }
        int fromR = from >> 16 & 255;
        int fromG = from >> 8 & 255;
        int fromB = from & 255;
        return ((((to >> 16 & 255) - fromR) * step / total + fromR) << 16) | (((((to >> 8 & 255) - fromG) * step / total + fromG) << 8) | ((((to & 255) - fromB)) * step / total + fromB));
    }

    /**
     * Only one clip is saved, so a nested setClip overwrites the outer saved clip.
     */
    public static void setClip(Graphics graphics, int x, int y, int width, int height) {
        saveClip(graphics);
        graphics.setClip(x, y, width, height);
    }

    private static void saveClip(Graphics graphics) {
        Game.savedClipX = graphics.getClipX();
        Game.savedClipY = graphics.getClipY();
        Game.savedClipWidth = graphics.getClipWidth();
        Game.savedClipHeight = graphics.getClipHeight();
    }

    public static void resetClip(Graphics graphics) {
        graphics.setClip(Game.savedClipX, Game.savedClipY, Game.savedClipWidth, Game.savedClipHeight);
    }

    /**
     * Uses strict comparisons, so rectangles that only share an edge do not overlap.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (bx + bw > ax && bx < ax + aw && by + bh > ay && by < ay + ah) {
            return true;
        }
        return false;
    }

    /**
     * Strict on every side, so a point on the border counts as outside.
     */
    public static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px > rx && px < rx + rw && py > ry && py < ry + rh) {
            return true;
        }
        return false;
    }

    /**
     * Moves pos toward the preferred position, kept between min and limit minus the item size,
     * either at once (snap) or by half the remaining distance each call.
     */
    public static void moveCamera(int[] pos, int itemWidth, int itemHeight, int minX, int minY, int preferredX, int preferredY, int limitX, int limitY, boolean snap, boolean centerX, boolean centerY, int maxStep) {
        // For example, preferredX 300, minX 0, limitX 320 and itemWidth 50 give a target of 270.
        int targetX = Math.min(Math.max(preferredX, minX), limitX - itemWidth);
        int targetY = Math.min(Math.max(preferredY, minY), limitY - itemHeight);
        if (snap) {
            pos[0] = targetX;
            pos[1] = targetY;
        } else {
            // Move halfway towards the target; -2 jumps there, other non -1 values cap the step
            int stepX = (targetX - pos[0]) / 2;
            int stepY = (targetY - pos[1]) / 2;
            if (stepY > 10) {
                GameScene.hudDirty = true;
            }
            if (maxStep == -2) {
                stepX = targetX - pos[0];
                stepY = targetY - pos[1];
            } else if (maxStep != -1) {
                stepX = clampDelta(stepX, maxStep);
                stepY = clampDelta(stepY, maxStep);
            }
            if (stepX != 0 || pos[0] == targetX) {
                pos[0] += stepX;
            } else {
                pos[0] = targetX;
                GameScene.hudDirty = true;
            }
            if (stepY != 0 || pos[1] == targetY) {
                pos[1] += stepY;
            } else {
                pos[1] = targetY;
                GameScene.hudDirty = true;
            }
        }
        if (pos[0] < minX) {
            pos[0] = minX;
        } else if (pos[0] + itemWidth > limitX) {
            pos[0] = limitX - itemWidth;
        }
        if (pos[1] < minY) {
            pos[1] = minY;
        } else if (pos[1] + itemHeight > limitY) {
            pos[1] = limitY - itemHeight;
        }
        // Centring is applied last and overrides every clamp above.
        if (centerX) {
            pos[0] = (limitX - itemWidth) / 2;
        }
        if (centerY) {
            pos[1] = (limitY - itemHeight) / 2;
        }
    }
}
