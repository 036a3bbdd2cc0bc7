/*
 * Runs a game's screen and main loop on one thread. The constructor makes this object the current
 * display and starts the thread. run() then calls handleEvent, tick and doRepaint about every 50
 * ms. Everything shared is static: `state` picks what tick and paint do (brand pages, menus,
 * loading, in-game, ending, pause), and the key masks set by keyPressed/keyReleased are read by
 * Menu, GameWorld and Demo. Start-up order matters: initApp loads images and saved progress before
 * setLanguageSelect loads the text and builds the menus that need them. The rest is helpers for
 * record-store saves, text wrapping, stream arrays, fades and clipping.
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
 * Only one instance is expected: the constructor stores it in `instance`, which doRepaint and
 * initText use from static code, and nearly every field is static so other classes read and write
 * them directly.
 */
public class Engine extends Device implements Constants, Runnable, CommandListener {
    /**
     * Graphics captured on the first paint call; tick uses it to redraw the game world outside
     * paint when leaving the pause screen.
     */
    public static Graphics s_g = null;

    public static final int GFX_SIZE_SMALL = 0;
    public static final int GFX_SIZE_MEDIUM = 1;
    public static final int GFX_SIZE_LARGE = 2;
    /**
     * Percentages indexed by GFX_SIZE_*; scale() multiplies by them, so with the small size a
     * value of 30 becomes 67 * 30 / 100 = 20.
     */
    public static final char[] SCALE_VALUES = {67, 100, 150};
    /**
     * Key masks that must be pressed in exactly this order on a menu screen to toggle isCheatMode;
     * cheatKeyIndex is how many of them have matched so far.
     */
    public static final int[] CHEAT_MODE_KEYS = {K_LEFT, K_RIGHT, K_LEFT, K_LEFT, K_RIGHT, K_RIGHT, K_0};
    public static int cheatKeyIndex;
    /**
     * Mask of the newest key press, written by keyPressed; the cheat check in tick compares it
     * once and then sets it to -1 so the same press is never counted twice.
     */
    public static int lastKeyPressed;
    public static boolean isCheatMode = false;
    public static String debugTimeStamp = null;
    /**
     * While true, tick calls soundFunction(SOUND_RESUME) every frame outside loading and pause, and
     * keeps retrying until that call returns nonzero.
     */
    private boolean resumeSound;
    /**
     * Raised outside this loop; run() checks it before each frame and calls handleEvent(), which
     * clears it and may switch to the pause screen.
     */
    public static boolean handleEvent;
    public static boolean running;
    /**
     * While true, run() skips tick and repaint but still services handleEvent and sleeps, so the
     * game stands still.
     */
    public static boolean hideNotify;
    private static long lastTick;

    public static final int EVENT_NONE = 0;
    public static final int EVENT_FORCE_SOUND = 1;
    public static final int EVENT_SHOW_PAUSE_SCREEN = 2;
    public static final int EVENT_SHOW_PAUSE_SCREEN_THEN_FORCE_SOUND = 3;
    /**
     * When not -1, leaving the pause screen for the main menu starts the menu music again.
     */
    public static int lastSound = -1;
    public static boolean vibrateOn = true;
    public static boolean soundOn = true;

    public static GameWorld gameWorld;

    public static Display display;
    public static Main parent;
    public static Engine instance;
    public static Random random = new Random();
    /**
     * Frame counter, raised once per completed tick; with the 50 ms frame it counts at most 20 per
     * second, so BRAND_DELAY 30 is at least 1.5 s and ENDING_DELAY 100 at least 5 s.
     */
    public static int tick;
    /**
     * Value of tick when the current brand page or ending page began; both screens measure their
     * delays from it.
     */
    public static int brandTick;
    public static DeviceImage[] tipsImages;
    public static DeviceImage pineconeImage;
    public static DeviceImage menuSnowUp;
    public static DeviceImage menuSnowRight;
    public static DeviceImage menuSnowDown;
    public static DeviceImage menuIce;
    public static DeviceImage[] figurinesImage = new DeviceImage[5];
    public static DeviceImage[] figurinesBackgroundImage = new DeviceImage[5];
    public static DeviceImage figurinesArrowL;
    public static DeviceImage figurinesArrowR;
    public static DeviceImage loadHill;
    public static DeviceImage loadElephant;
    public static DeviceImage loadSid;
    public static DeviceImage loadTiger;
    public static DeviceImage loadMouse;
    public static DeviceImage loadSquirrel;
    /**
     * Picks one of five loading pictures and captions (0 to 4). startLoading chooses it, so
     * initGameWorld must load the matching image after startLoading, and paintLoading draws the
     * same case.
     */
    private static int loadRandomNum;
    public static DeviceImage ScrollWordArrowUp;
    public static DeviceImage ScrollWordArrowDown;
    public static Command commandSoft1;
    public static Command commandSoft2;
    public static int font;

    public static final int GS_UNUSED = -1;
    public static final int GS_INIT_APP = 0;
    public static final int GS_SPLASH = 2;
    public static final int GS_PAUSE = 4;
    public static final int GS_BRAND = 5;
    public static final int GS_END_ALL_LEVEL = 6;
    public static final int GS_MENU = 10;
    public static final int GS_LOADING = 20;
    public static final int GS_DEMO = 30;
    public static final int GS_CLOSE_GAMEWORLD = 40;
    public static final int GS_INGAME = 100;
    public static final int GS_INGAMEMENU = 110;
    /**
     * Current screen, one of the GS_* codes; -1 until run() sets GS_INIT_APP. pauseState keeps the
     * screen to return to when the pause screen is left.
     */
    public static int state = -1;
    public static int pauseState;
    private static boolean isPainting;
    public static int debugFPS;
    public static boolean updateMenuBg;
    public static final int FULL_SCREEN_ALPHA_FADE_TO_BLACK = 0;
    public static final int FULL_SCREEN_ALPHA_FADE_TO_GAME = 1;
    public static final int FULL_SCREEN_ALPHA_FADE_DURATION = 800;
    public static int fullScreenAlphaFadeType = -1;
    public static int fullScreenAlphaFadeTime = 0;
    public static String[] levelName;
    public static int debugTick;
    public static int debugPaint;
    private long debugStartFPSTime;
    private int debugFramesRendered;
    private int debugAvgFPS;
    private static final int FPS_RECALC = 6;
    public boolean skipPaint;
    private static int brandIndex;
    private static final int BRAND_INDEX_GLULOGO = 0;
    private static final int BRAND_INDEX_FOXLOGO = 1;
    private static final int BRAND_INDEX_SPLASH = 2;
    private static DeviceImage BrandGluLogo;
    private static DeviceImage BrandSplash;
    private static DeviceImage BrandFoxLogo;
    private static final int BRAND_DELAY = 30;
    public static boolean bIsDemoMode;
    public static int demoMode;
    public static String demoUrl;
    public static final int maxDemoLevel = 3;
    public static boolean bIsUpsellMode;
    public static int upsellMode;
    public static String upsellUrl;
    public Menu menuLanguage;
    public String[] languageFiles;
    /**
     * While nonzero, paint shows the loading screen whatever `state` is. 1 loads a level, 2 tears
     * the level down and goes back to the menu.
     */
    public static int loadingState;
    public static final int LOADING_STATE_NONE = 0;
    public static final int LOADING_STATE_LOAD_TO_GAME = 1;
    public static final int LOADING_STATE_LOAD_BACK_TO_MENU = 2;
    /**
     * loadingProgress is the target and loadingProgressDisplay the value already drawn;
     * tickLoading keeps working while the drawn value is below the target.
     */
    public static int loadingProgress;
    public static int loadingProgressDisplay;
    public static String[] loadingTextStrings;
    /**
     * Swaps which side the soft-key icons and labels go on; set from the "ms-skPos" application
     * property being exactly "1".
     */
    public static boolean reverseTooltips;
    public static final int IMG_OK = 0;
    public static final int IMG_MENU = 1;
    public static final int IMG_BACK = 2;
    public static DeviceImage endingImage1;
    public static DeviceImage endingImage2;
    public static DeviceImage endingImage3;
    public static boolean bEndingScreen = false;
    public static int endingScreenState;
    private static final int ENDING_DELAY = 100;
    private static int menuItemHeight;
    public static Menu menuCurrent;
    public static Menu menuMain;
    public static Menu menuNewGame;
    public static Menu menuSetting;
    public static Menu menuExit;
    public static Menu menuSound;
    public static Menu menuInGame;
    public static Menu menuDemoGetTheGame;
    public static Menu menuDemoStart;
    public static Menu menuDemoEnd;
    public static Menu menuUpsell;
    public static Menu menuHelp;
    public static Menu menuContinue;
    public static Menu menuAbout;
    public static Menu menuRestart;
    public static Menu menuBackToMenu;
    public static Menu menuFigurines;
    public static final String RMS_NAME = "iceage2";
    public static final int RMS_SETTINGS = 0;
    public static final int RMS_INFO = 1;
    public static final int RMS_FIGURINES = 2;
    public static final int NUM_SAVE_SLOT_INFO = 3;
    public static final int SAVE_SLOT_INFO_CURRENTLEVEL = 0;
    public static final int SAVE_SLOT_INFO_BONUS_LOW = 1;
    public static final int SAVE_SLOT_INFO_BONUS_HIGH = 2;
    /**
     * Saved in store slot 1. Byte 0 is the highest unlocked level, read at start-up into
     * GameWorld.unlockLevelRecord.
     */
    public static byte[] saveSlotInfoBytes = new byte[NUM_SAVE_SLOT_INFO];
    public static final int NUM_SAVE_SLOT_FIGURINES = 5;
    public static final int SAVE_SLOT_FIGURINES_ELEPHANT = 0;
    public static final int SAVE_SLOT_FIGURINES_TIGER = 1;
    public static final int SAVE_SLOT_FIGURINES_SID = 2;
    public static final int SAVE_SLOT_FIGURINES_SQUIRREL = 3;
    public static final int SAVE_SLOT_FIGURINES_MOUSE = 4;
    /**
     * Saved in store slot 2, one byte per SAVE_SLOT_FIGURINES_* entry.
     */
    public static byte[] saveSlotFigurinesBytes = new byte[NUM_SAVE_SLOT_FIGURINES];
    public static boolean menuSavesSaving;
    public static String[] text;
    /**
     * Bits of keys held down now: set in keyPressed, cleared in keyReleased, or cleared in bulk by
     * hasAnyKeyPressed and releaseAllKeys.
     */
    public static int keysPressed;
    /**
     * Presses not yet consumed; key() clears the whole latch when any requested bit is found.
     */
    public static int keyLatch;
    public static int keyUnmapped;
    /**
     * lastKey is the mask of the last released key and tickKey counts frames since that release;
     * together they let isDoublePressed spot a quick second press.
     */
    public static int lastKey = 0;
    public static int tickKey = 0;
    public static boolean isDoubleKey = false;
    /**
     * True from a key press until the first repeat check; it makes the first repeat delay in
     * isPressedRepeat 400 ms instead of 80 ms.
     */
    public static boolean firstRepeat;
    /**
     * Milliseconds left before isPressedRepeat may report again; tick lowers it by 50 each frame.
     */
    public static int keyRepeatTimeout;
    public static long currentMem;
    public static String currentMemMsg;
    /**
     * 0 no fade, 1 fading in, 2 fading out, 3 held black. fadeStep counts frames inside a fade,
     * and fadeEvent is stored by fadeOut and reset to -1 by fadeIn.
     */
    public static int fadeState;
    public static int fadeStep;
    public static int fadeEvent;
    public static int[] fadeEventParams;
    /**
     * One saved clip rectangle only, so saveClip/restoreClip calls must come in pairs and cannot
     * nest; a second save overwrites the first.
     */
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;

    /**
     * Publishes the MIDlet and this object in statics, makes this the shown screen, and starts the
     * game thread, which runs run().
     */
    public Engine(Main midlet) {
        parent = midlet;
        instance = this;
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        (new Thread(this)).start();
    }

    /**
     * Game loop. Exceptions are swallowed per frame so one failing frame does not end the thread.
     * When exit() clears `running`, the loop ends and the application is destroyed from this
     * thread.
     */
    public void run() {
        running = true;
        // GS_INIT_APP makes the first tick call initApp.
        state = GS_INIT_APP;
        lastTick = System.currentTimeMillis();

        while(running) {
            long frameStart = System.currentTimeMillis();

            try {
                if (handleEvent) {
                    handleEvent();
                }

                // While hidden, no logic or drawing happens, but the loop keeps sleeping so it
                // does not spin.
                if (!hideNotify) {
                    tick();
                    doRepaint();
                }

                // Frame budget in ms. If a frame took 18 ms the thread sleeps 32; if it took 60
                // there is no sleep, so slow frames are not caught up.
                long elapsed = System.currentTimeMillis() - frameStart;
                if (elapsed < DeviceConstants.REFRESH_DELAY) {
                    Thread.sleep(DeviceConstants.REFRESH_DELAY - elapsed);
                }
            } catch (Exception e) {
            }
        }

        // Reached only after exit() has cleared `running`.
        this.destroyGame();
    }

    /**
     * Advances the whole game by one frame. Key timers and the fade are updated before the state
     * switch, so screens see this frame's fade state.
     */
    private void tick() {
        try {
            // Counts frames since the last key release; keyReleased resets it and isDoublePressed
            // reads it.
            ++tickKey;
            if (this.resumeSound && loadingState == LOADING_STATE_NONE && state != GS_PAUSE) {
                this.resumeSound = soundFunction(SOUND_RESUME) == 0;
            }

            // Uses the 50 ms frame length, so a 400 ms repeat delay clears after 8 frames.
            if (keyRepeatTimeout > 0) {
                keyRepeatTimeout = Math.max(0, keyRepeatTimeout - DeviceConstants.REFRESH_DELAY);
            }

            tickFade();
            // Cheat input is only read on the normal menu screen, not in demo mode and not on form
            // menus (type 2). A mismatch resets to the start without testing the press against the
            // first entry, so pressing left then left leaves the index at 0, not 1.
            if (!Demo.isEnabled() && state == GS_MENU && menuCurrent.type != Menu.FORM) {
                if (lastKeyPressed != -1) {
                    if (lastKeyPressed == CHEAT_MODE_KEYS[cheatKeyIndex]) {
                        ++cheatKeyIndex;
                        if (cheatKeyIndex >= CHEAT_MODE_KEYS.length) {
                            cheatKeyIndex = 0;
                            // Keys are dropped so the last press of the sequence does not also act
                            // on the menu.
                            releaseAllKeys();
                            isCheatMode = !isCheatMode;
                        }
                    } else {
                        cheatKeyIndex = 0;
                    }

                    lastKeyPressed = -1;
                }
            }

            switch (state) {
                // initApp moves state to GS_MENU through setMenu; while state stays GS_INIT_APP it
                // runs again on the next frame.
                case GS_INIT_APP:
                    this.initApp();
                case GS_SPLASH:
                default:
                    break;
                case GS_BRAND:
                    // Brand pages wait for any fade to finish before counting time or reading
                    // keys.
                    if (!fading()) {
                        this.tickBrand();
                    }
                    break;
                case GS_DEMO:
                    Demo.tick();
                    break;
                case GS_PAUSE:
                    // Any key resumes; hasAnyKeyPressed also clears the held keys, and
                    // releaseAllKeys clears the latch so the press does not act on the resumed
                    // screen.
                    if (hasAnyKeyPressed()) {
                        releaseAllKeys();
                        state = pauseState;
                        // Menus are drawn over the game world, so the world is painted once into
                        // the saved Graphics before the menu returns.
                        if ((state == GS_INGAMEMENU || state == GS_MENU) && gameWorld != null) {
                            gameWorld.paint(s_g);
                            GameWorld.drawHud = true;
                        }

                        if (pauseState == GS_INGAME && gameWorld != null) {
                            GameWorld.drawHud = true;
                            if (!GameWorld.isObserveStyle) {
                                gameWorld.bIsFreezeTime = false;
                            }

                            // Rebases the level timer on the current tick; for example tick 1000,
                            // restTime 200 and currentLevelTimeLimit 600 give levelTimeTick 600.
                            GameWorld.levelTimeTick = tick + GameWorld.restTime - GameWorld.currentLevelTimeLimit;
                        }

                        // Restarts the same sound id that the splash page loops, but only when
                        // going back to the main menu itself and not to the in-game menu or the
                        // demo-end menu.
                        if (lastSound != -1 && pauseState == GS_MENU && !GameWorld.isIGM && menuCurrent != menuDemoEnd) {
                            soundFunction(SOUND_PLAY, new int[]{Resources.THEME_MID});
                        }
                    }
                    break;
                case GS_CLOSE_GAMEWORLD:
                    // Drops the game world and goes back to the main menu with the cursor on the
                    // first item.
                    gameWorld = null;
                    int demoLevel = menuCurrent.type == 2 ? -1 : -1;
                    if (Demo.isEnabled() && demoLevel != -1) {
                        Demo.init(demoLevel);
                    } else {
                        setMenu(menuMain);
                        state = GS_MENU;
                        menuCurrent.setCursor(0);
                    }
                    break;
                case GS_LOADING:
                    this.tickLoading();
                    break;
                case GS_INGAME:
                    gameWorld.tick();
                    break;
                case GS_END_ALL_LEVEL:
                    this.tickEndingScreen();
                    break;
                // Menus take no input while a fade is running.
                case GS_MENU:
                case GS_INGAMEMENU:
                    if (!fading()) {
                        menuCurrent.tick();
                    }
            }

            // Inside the try, so a frame that throws earlier does not advance `tick`.
            ++tick;
        } catch (Exception e) {
        }

    }

    /**
     * Draw order: the loading screen wins over everything, then a running fade, then the screen
     * for `state`. super.paint runs last on every path, even after an exception, so whatever
     * Device draws is always on top.
     */
    public void paint(Graphics g) {
        if (s_g == null) {
            s_g = g;
        }

        try {
            if (loadingState != LOADING_STATE_NONE) {
                this.paintLoading(g);
            } else if (fading()) {
                drawFade(g);
            } else {
                switch (state) {
                    case GS_INIT_APP:
                    case GS_SPLASH:
                    default:
                        break;
                    case GS_BRAND:
                        this.paintBrand(g);
                        break;
                    case GS_DEMO:
                        Demo.paint(g);
                        break;
                    case GS_PAUSE:
                        cls(g, COLOR_BACKGROUND);
                        // Shift binds looser than minus, so the y is (HEIGHT - charHeight) / 2:
                        // with HEIGHT 320 and a 16 px font that is 152.
                        FontMgr.drawStringAutoChangeLine(2, g, text[Text.PRESS_ANY_KEY], WIDTH >> 1, HEIGHT - FontMgr.charHeight[font] >> 1, 18, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case GS_CLOSE_GAMEWORLD:
                        cls(g, COLOR_BLACK);
                        // The text table may not be loaded yet when this screen shows, hence the
                        // fallback string.
                        FontMgr.drawString(font, g, text == null ? "..." : text[Text.LOADING], WIDTH >> 1, HEIGHT - FontMgr.charHeight[font] >> 1, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case GS_LOADING:
                        this.paintLoading(g);
                        break;
                    case GS_INGAME:
                        gameWorld.paint(g);
                        break;
                    case GS_END_ALL_LEVEL:
                        this.paintEndingScreen(g);
                        break;
                    case GS_MENU:
                    case GS_INGAMEMENU:
                        menuCurrent.paint(g);
                }
            }
        } catch (Exception e) {
        }

        super.paint(g);
    }

    /**
     * Order matters: the tip icons must exist before any paintTooltips call, and saved progress
     * must be loaded before setLanguageSelect builds the main menu from
     * GameWorld.unlockLevelRecord.
     */
    public void initApp() {
        Menu.engine = this;
        this.setBackLight(true);
        // Splits one image into three soft-key icons; paintTooltips uses indexes 0 to 2.
        tipsImages = new DeviceImage(Resources.TIPS_PNG).divide(3);
        this.loadRemainingMenuResources();

        try {
            deviceFunction(DEVICE_INIT_FONT, "1");
        } catch (Exception e) {
        }

        this.initUIValues();
        // The "ms-skPos" property is optional; without it reverseTooltips keeps its default of
        // false.
        String skPos = getJadValue("ms-skPos");
        if (skPos != null) {
            reverseTooltips = skPos.equals("1");
        }

        this.setLanguageSelect();

    }

    /**
     * Frees the menu and figurine images before building the level to save memory, stops sound,
     * and enters loading state 1. startLoading must run before the picture switch because it picks
     * loadRandomNum.
     */
    public void initGameWorld(boolean flag) {
        DeviceSound.stop(true);
        font = 0;

        menuIce = null;

        for(int i = 0; i < figurinesImage.length; ++i) {
            figurinesImage[i] = null;
            figurinesBackgroundImage[i] = null;
        }

        figurinesArrowL = null;
        figurinesArrowR = null;
        soundFunction(SOUND_STOP);
        // The old world is dropped and collected before the new one is made, so both never exist
        // at once.
        if (gameWorld != null) {
            gameWorld = null;
            System.gc();
        }

        // A level started afresh counts its own retries; a loss or a restart keeps the count.
        if (flag) {
            GameWorld.retriesNum = 0;
        }

        state = GS_LOADING;
        startLoading();

        // Loading pictures are freed again by stopLoading once loading ends.
        loadHill = new DeviceImage(Resources.LOAD_HILL_PNG);
        if (menuIce == null) {
            menuIce = new DeviceImage(Resources.LOAD_ICE_PNG);
        }

        switch(loadRandomNum) {
            case 0:
                loadElephant = new DeviceImage(Resources.LOAD_ELEPHANT_PNG);
                break;
            case 1:
                loadTiger = new DeviceImage(Resources.LOAD_TIGER_PNG);
                break;
            case 2:
                loadSid = new DeviceImage(Resources.LOAD_SID_PNG);
                break;
            case 3:
                loadSquirrel = new DeviceImage(Resources.LOAD_SQUIRREL_PNG);
                break;
            case 4:
                loadMouse = new DeviceImage(Resources.LOAD_MOUSE_PNG);
        }

        // Makes 10 the target with 0 drawn, so tickLoading calls gameWorld.init every frame until
        // the drawn value reaches 10.
        updateLoading(10);
        gameWorld = new GameWorld();

    }

    /**
     * Stops sound and tells the MIDlet to destroy itself; run() calls this once its loop ends.
     */
    public static void destroyGame() {
        soundFunction(SOUND_STOP);
        parent.destroyApp(true);
        parent.notifyDestroyed();
    }

    /**
     * Safe to call with no world: nothing but the sound stop happens then.
     */
    public static void destroyGameWorld() {
        soundFunction(SOUND_STOP);
        if (gameWorld != null) {
            gameWorld.release();
            gameWorld = null;
            System.gc();
        }

    }

    /**
     * Loads count images from consecutive resource ids; firstResource 100 and count 3 read ids
     * 100, 101 and 102.
     */
    public static DeviceImage[] divideSplittedImage(int firstResource, int count) {
        DeviceImage[] images = new DeviceImage[count];

        for(int i = 0; i < count; ++i) {
            images[i] = new DeviceImage(ResourceMaster.getResource(firstResource + i));
        }

        return images;
    }

    public void initUIValues() {
    }

    /**
     * Fills only the current clip rectangle, not the whole screen.
     */
    public static void cls(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    /**
     * Reads store slots 0 (settings) and 1 (progress); slot 2 is not read here. The highest
     * unlocked level also becomes the current level, so a new session starts there, and an empty
     * store leaves both at 0.
     */
    private void loadRemainingMenuResources() {
        pineconeImage = new DeviceImage(Resources.PINECONE_PNG);
        soundFunction(SOUND_INIT);
        initRMS();
        loadRMS(RMS_SETTINGS);
        loadRMS(RMS_INFO);
        GameWorld.unlockLevelRecord = saveSlotInfoBytes[SAVE_SLOT_INFO_CURRENTLEVEL];
        GameWorld.level = GameWorld.unlockLevelRecord;

    }

    /**
     * Loads "brand<brandIndex>.png" from the jar for the page now shown and drops the previous
     * page's image. If the image is missing or fails, every brand image is dropped and `state` is
     * left as it was.
     */
    public void setBrand() {
        boolean failed = false;

        try {
            byte[] data = ResourceMaster.getResourceFromJar("brand" + brandIndex + ".png");
            switch(brandIndex) {
                case BRAND_INDEX_GLULOGO:
                    if (data != null) {
                        BrandGluLogo = new DeviceImage(data);
                    }

                    if (BrandGluLogo == null) {
                        failed = true;
                    }
                    break;
                default:
                    break;
                case BRAND_INDEX_FOXLOGO:
                    BrandGluLogo = null;
                    if (data != null) {
                        BrandFoxLogo = new DeviceImage(data);
                    }

                    if (BrandFoxLogo == null) {
                        failed = true;
                    }
                    break;
                case BRAND_INDEX_SPLASH:
                    BrandFoxLogo = null;
                    if (data != null) {
                        BrandSplash = new DeviceImage(data);
                    }

                    if (BrandSplash == null) {
                        failed = true;
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }

        if (failed) {
            this.closeBrand();
        } else {
            // 5 is GS_BRAND.
            if (state != GS_BRAND) {
                state = GS_BRAND;
            }

            // Only the first page holds BrandGluLogo, so only it starts its timer here; tickBrand
            // restarts the timer itself after moving on.
            if (BrandGluLogo != null) {
                brandTick = tick;
            }

            releaseAllKeys();
        }

    }

    /**
     * Pages 0 and 1 move on after more than 30 frames or when K_FIRE or K_SOFT_SELECT is latched.
     * Page 2 loops its music and waits for any key, then loads the menu images and opens the main
     * menu.
     */
    private void tickBrand() {
        if (brandIndex == BRAND_INDEX_SPLASH) {
            if (!DeviceSound.isSoundPlaying(true)) {
                DeviceSound.play(Resources.THEME_MID);
            }

            if (hasAnyKeyPressed()) {
                this.closeBrand();
                fadeOut(false, 0);
                loadMenuRes();
                setMenu(menuMain);
            }
        } else if ((tick - brandTick > BRAND_DELAY || key(K_FIRE) || key(K_SOFT_SELECT)) && brandIndex < BRAND_INDEX_SPLASH) {
            ++brandIndex;
            this.setBrand();
            brandTick = tick;
            fadeOut(false, 0);
        }

    }

    private void closeBrand() {
        BrandGluLogo = null;
        BrandFoxLogo = null;
        BrandSplash = null;
    }

    /**
     * Each page is centred: with WIDTH 240 and an image 100 px wide, x = (240 - 100) >> 1 = 70.
     */
    private void paintBrand(Graphics g) {
        cls(g, COLOR_BACKGROUND);
        switch(brandIndex) {
            default:
                break;
            case BRAND_INDEX_GLULOGO:
                if (BrandGluLogo != null) {
                    BrandGluLogo.drawImage(g, WIDTH - BrandGluLogo.width >> 1, HEIGHT - BrandGluLogo.height >> 1);
                }
                break;
            case BRAND_INDEX_FOXLOGO:
                if (BrandFoxLogo != null) {
                    BrandFoxLogo.drawImage(g, WIDTH - BrandFoxLogo.width >> 1, HEIGHT - BrandFoxLogo.height >> 1);
                }
                break;
            case BRAND_INDEX_SPLASH:
                if (BrandSplash != null) {
                    BrandSplash.drawImage(g, WIDTH - BrandSplash.width >> 1, HEIGHT - BrandSplash.height >> 1);
                }

                // Blinks the prompt: shown for 15 frames out of every 30.
                if (tick % 30 < 15) {
                    FontMgr.drawStringAutoChangeLine(2, g, text[Text.PRESS_ANY_KEY], WIDTH >> 1, SPLASH_PRESS_TEXT_Y, 18, Graphics.TOP | Graphics.HCENTER);
                }

                if (bIsDemoMode) {
                    FontMgr.drawStringAutoChangeLine(2, g, text[85], WIDTH >> 1, SPLASH_DEMO_TEXT_Y, 18, 17);
                }
        }

        // Pages 0 and 1 fall through to the soft-key icon; the splash page draws none.
        switch(brandIndex) {
            case BRAND_INDEX_GLULOGO:
            case BRAND_INDEX_FOXLOGO:
            default:
                paintTooltips(g, TOOLTIP_OK);
            case BRAND_INDEX_SPLASH:
        }
    }

    /**
     * Sends the USE_BITMAP_FONT text to deviceFunction(DEVICE_INIT_FONT), releases the font when
     * bitmap fonts are off, and opens menuSound with the cursor on its second item. initMenus must
     * already have built menuSound.
     */
    public void setSoundEnable() {
        try {
            deviceFunction(DEVICE_INIT_FONT, text[Text.USE_BITMAP_FONT]);
        } catch (Exception e) {
        }

        if (!USE_BITMAP_FONTS) {
            FontMgr.release(font);
        }

        setMenu(menuSound);
        menuCurrent.setCursor(1);
    }

    /**
     * Chooses the text file from the "ms-multiLang" property. Exactly "1" reads a language list
     * from multi.dat and shows it as a menu, another value is used as the file name, and no value
     * means lang.dat. In the list case the text is loaded later from the chosen entry of
     * languageFiles.
     */
    private void setLanguageSelect() {
        String multiLang = getJadValue("ms-multiLang");
        if (multiLang != null) {
            if (multiLang.equals("1")) {
                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(ResourceMaster.getResourceFromJar("multi.dat"));
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    // multi.dat holds an int count, then that many display names, then that many
                    // file names in the same order, so index i of both arrays matches.
                    int count = dataStream.readInt();
                    String[] names = new String[count];
                    this.languageFiles = new String[count];

                    int i;
                    for(i = 0; i < count; ++i) {
                        names[i] = dataStream.readUTF();
                    }

                    for(i = 0; i < count; ++i) {
                        this.languageFiles[i] = dataStream.readUTF();
                    }

                    // Type 0, so setMenu records no previous menu and this list has nothing to go
                    // back to.
                    this.menuLanguage = new Menu("", names, Menu.MENU_ROOT);
                    byteStream.close();
                    dataStream.close();
                    byteStream = null;
                    dataStream = null;
                    System.gc();
                    setMenu(this.menuLanguage);
                    FontMgr.realise(2);
                } catch (Exception e) {
                }
            } else {
                this.initLanguage(multiLang);
                this.setSoundEnable();
            }
        } else {
            this.initLanguage("lang.dat");
            this.setSoundEnable();
        }

    }

    private void closeLanguageSelect() {
        this.languageFiles = null;
    }

    /**
     * Loads the text table, puts the MIDlet-Version property into the about text, and builds every
     * menu. Menus copy strings at build time, so this must run before any menu is shown.
     */
    public void initLanguage(String fileName) {
        initText("/" + fileName);
        String version = getJadValue("MIDlet-Version");
        // '^' in the about text is replaced by the MIDlet version
        int marker = text[Text.ABOUT_TEXT].indexOf('^');
        if (marker != -1) {
            // With text "A^B" and version V the result is "AVB"; only the first marker is
            // replaced.
            text[Text.ABOUT_TEXT] = text[Text.ABOUT_TEXT].substring(0, marker) + version + text[Text.ABOUT_TEXT].substring(marker + 1);
        }

        try {
            deviceFunction(DEVICE_INIT_FONT, text[Text.USE_BITMAP_FONT]);
        } catch (Exception e) {
        }

        if (USE_BITMAP_FONTS) {
            FontMgr.realise(2);
        }

        this.initMenus();
    }

    /**
     * Clears any loading tip strings, then enters loading state 1.
     */
    public static void startLoading() {
        if (loadingTextStrings != null) {
            loadingTextStrings = null;
        }

        startLoading(LOADING_STATE_LOAD_TO_GAME);
    }

    /**
     * Enters loading state 1 like startLoading but keeps loadingTextStrings as they are.
     */
    public static void startLoadingWithTip() {
        String tip = "LOADING TIP";
        while(tip.length() == 0) {
        }
        startLoading(LOADING_STATE_LOAD_TO_GAME);
    }

    /**
     * Stops sound, resets both progress values, and tells the game world it is hidden.
     * rndPositive(5) gives 0 to 4, matching the five picture cases.
     */
    public static void startLoading(int newState) {
        soundFunction(SOUND_STOP, null);
        loadingState = newState;
        loadingProgress = 0;
        loadingProgressDisplay = 0;
        loadRandomNum = rndPositive(5);
        if (gameWorld != null) {
            gameWorld.hideNotify();
        }

    }

    public static void updateLoading(int progress) {
        updateLoading(progress, false);
    }

    /**
     * Without `immediate` the drawn value lags one call behind: after updateLoading(10) then
     * updateLoading(40), 10 is drawn and 40 is the target. With it both are equal, so tickLoading
     * stops on its next frame. The repaint runs at once and waits for the paint.
     */
    public static void updateLoading(int progress, boolean immediate) {
        if (!immediate) {
            loadingProgressDisplay = loadingProgress;
        }

        loadingProgress = progress;
        if (immediate) {
            loadingProgressDisplay = loadingProgress;
        }

        doRepaint();
    }

    /**
     * Called once per frame while `state` is GS_LOADING. In mode 1 it calls gameWorld.init every
     * frame until the drawn progress reaches the target, then plays the level. In mode 2 it tears
     * the world down, then rebuilds the main menu.
     */
    public void tickLoading() {
        if (loadingState == LOADING_STATE_LOAD_TO_GAME) {
            if (loadingProgressDisplay < loadingProgress) {
                gameWorld.init();
                GameWorld.drawHud = true;
                doRepaint();
            } else {
                // Loading images are freed and keys dropped before the level starts, so presses
                // made while loading do not act in the level.
                stopLoading();
                state = GS_INGAME;
                playLevelSound();
            }
        } else if (loadingState == LOADING_STATE_LOAD_BACK_TO_MENU) {
            if (loadingProgressDisplay < loadingProgress) {
                this.destroyGameWorld();
                doRepaint();
            } else {
                stopLoading();
                menuCurrent.setCursor(0);
                loadMenuRes();
                // Rebuilds the main menu so an item that depends on the unlock record matches any
                // progress made in the level.
                setMenuContinue();
                setMenu(menuMain);
            }
        }

    }

    /**
     * Ends the loading overlay and frees its pictures, including menuIce, which loadMenuRes loads
     * again when the menu is needed.
     */
    public static void stopLoading() {
        loadHill = null;
        loadElephant = null;
        loadSid = null;
        loadTiger = null;
        loadMouse = null;
        loadSquirrel = null;
        menuIce = null;
        loadingState = LOADING_STATE_NONE;
        releaseAllKeys();
        lastTick = System.currentTimeMillis();
    }

    /**
     * Draws the loading screen: a gradient sky over the top 30 %, white below, hills, ice, one
     * random picture with its caption, the level or return text, and a progress bar.
     */
    public void paintLoading(Graphics g) {
        cls(g, COLOR_BACKGROUND);

        int y;
        for(y = 0; y < HEIGHT * 3 / 10; ++y) {
            // Adds y * 256, raising the middle colour byte by one per row to form the gradient.
            g.setColor(4299224 + y * 256);
            g.drawLine(0, y, WIDTH, y);
        }

        g.setColor(COLOR_WHITE);
        g.fillRect(0, HEIGHT * 3 / 10, WIDTH, HEIGHT * 7 / 10);
        // The hills are placed at fixed x 0, 95 and 190 whatever WIDTH is.
        loadHill.drawImage(g, 0, HEIGHT * 3 / 12);
        loadHill.drawImage(g, 95, HEIGHT * 3 / 12);
        loadHill.drawImage(g, 190, HEIGHT * 3 / 12);
        menuIce.drawImage(g, WIDTH / 4, HEIGHT * 2 / 10);

        switch(loadRandomNum) {
            case 0:
                loadElephant.drawImage(g, WIDTH / 17, HEIGHT / 16);
                // Captions reuse the LOAD_*_NAME texts, the same strings that initMenus gives
                // Menu.figurinesName.
                FontMgr.drawString(2, g, getText(Text.LOAD_ELEPHANT_NAME), WIDTH / 2, HEIGHT * 3 / 5, Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                loadTiger.drawImage(g, WIDTH * 2 / 5, HEIGHT / 15);
                FontMgr.drawString(2, g, getText(Text.LOAD_TIGER_NAME), WIDTH / 2, HEIGHT * 3 / 5, Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                loadSid.drawImage(g, 3 + WIDTH * 16 / 25, HEIGHT / 6);
                FontMgr.drawString(2, g, getText(Text.LOAD_SID_NAME), WIDTH / 2, HEIGHT * 3 / 5, Graphics.TOP | Graphics.HCENTER);
                break;
            case 3:
                loadSquirrel.drawImage(g, WIDTH / 3, HEIGHT * 2 / 5);
                FontMgr.drawString(2, g, getText(Text.LOAD_SQUIRREL_NAME), WIDTH / 2, HEIGHT * 3 / 5, Graphics.TOP | Graphics.HCENTER);
                break;
            case 4:
                loadMouse.drawImage(g, WIDTH / 2, HEIGHT / 3);
                FontMgr.drawString(2, g, getText(Text.LOAD_MOUSE_NAME), WIDTH / 2, HEIGHT * 3 / 5, Graphics.TOP | Graphics.HCENTER);
        }

        if (loadingState == LOADING_STATE_LOAD_TO_GAME) {
            FontMgr.drawString(2, g, levelName[GameWorld.level], WIDTH / 2, HEIGHT * 3 / 4, Graphics.TOP | Graphics.HCENTER);
        } else if (loadingState == LOADING_STATE_LOAD_BACK_TO_MENU) {
            // The LOADING text is also shown on the GS_CLOSE_GAMEWORLD screen.
            FontMgr.drawString(2, g, getText(Text.LOADING), WIDTH / 2, HEIGHT * 3 / 4, Graphics.TOP | Graphics.HCENTER);
        }

        g.setColor(3162987);
        g.drawRect(WIDTH / 6, HEIGHT * 9 / 10, WIDTH * 2 / 3, 6);
        g.setColor(10206716);

        if (loadingProgressDisplay != 0) {
            // Fill width is WIDTH*2/(3*progress)*display - 1 in integer steps: with WIDTH 240,
            // target 10 and 5 drawn, 480/30 = 16, times 5 is 80, minus 1 gives 79 of the 160 px
            // outline.
            g.fillRect(WIDTH / 6 + 1, HEIGHT * 9 / 10 + 1, WIDTH * 2 / (3 * loadingProgress) * loadingProgressDisplay - 1, 5);
        }

    }

    /**
     * Limits the size of value to limit and keeps its sign: cap(-15, 10) is -10, cap(7, 10) is 7.
     * limit is expected to be non-negative.
     */
    public static int cap(int value, int limit) {
        if (value < 0) {
            value = Math.max(value, -limit);
        } else if (value > 0) {
            value = Math.min(value, limit);
        }

        return value;
    }

    public static void paintTooltips(Graphics g, int flags) {
        paintTooltips(g, flags, 0, 0);
    }

    /**
     * Flag 1 draws icon 2 on the right, or flag 4 (only when 1 is clear) draws icon 1 on the left;
     * flag 2 draws icon 0 on the left. reverseTooltips swaps each side, and margins move icons in
     * from the sides and up from the bottom. All positions use icon 0's size.
     */
    public static void paintTooltips(Graphics g, int flags, int marginX, int marginY) {
        int left = 1 + marginX;
        int right = WIDTH - tipsImages[0].width - 1 - marginX;
        int y = HEIGHT - tipsImages[0].height - 1 - marginY;
        int x;
        if ((flags & TOOLTIP_BACK) != 0) {
            x = reverseTooltips ? left : right;
            tipsImages[IMG_BACK].drawImage(g, x, y);
        } else if ((flags & TOOLTIP_MENU) != 0) {
            x = reverseTooltips ? right : left;
            tipsImages[IMG_MENU].drawImage(g, x, y);
        }

        if ((flags & TOOLTIP_OK) != 0) {
            x = reverseTooltips ? right : left;
            tipsImages[IMG_OK].drawImage(g, x, y);
        }

    }

    /**
     * Sets the shared `font` to 0, which stays in effect for later drawing. label1 is
     * right-aligned at WIDTH - width - 1 and label2 sits at x 1; reverseTooltips swaps them.
     */
    public static void paintCommandbar(Graphics g, int flags, String label1, String label2) {
        font = 0;
        int left = 1;
        int right = WIDTH - tipsImages[0].width - 1;
        int y = HEIGHT - FontMgr.charHeight[font] - 1;
        int alignedX;
        if ((flags & 1) != 0) {
            alignedX = WIDTH - FontMgr.stringWidth(font, label1) - 1;
            int x = reverseTooltips ? 1 : alignedX;
            FontMgr.drawString(font, g, label1, x, y, Graphics.TOP | Graphics.LEFT);
        }

        if ((flags & 2) != 0) {
            alignedX = WIDTH - FontMgr.stringWidth(font, label2) - 1;
            int x = reverseTooltips ? alignedX : 1;
            FontMgr.drawString(font, g, label2, x, y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Loads the three ending images on the first frame and starts the timer there. Each page moves
     * on after more than 100 frames, or after more than 10 frames while K_FIRE or K_SOFT_SELECT is
     * held. After the third page the images are dropped and the main menu comes back.
     * endingScreenState is only counted up here, so it must be 0 when this screen is entered.
     */
    private void tickEndingScreen() {
        if (endingImage1 == null) {
            endingImage1 = new DeviceImage(Resources.ENDING1_PNG);
            endingImage2 = new DeviceImage(Resources.ENDING2_PNG);
            endingImage3 = new DeviceImage(Resources.ENDING3_PNG);
            brandTick = tick;
        }

        // isPressed reads held keys, not the latch, so a key still held from the last page moves
        // on again once 10 frames have passed.
        if (tick - brandTick > ENDING_DELAY || tick - brandTick > 10 && (isPressed(K_FIRE) || isPressed(K_SOFT_SELECT))) {
            if (endingScreenState < 2) {
                ++endingScreenState;
                brandTick = tick;
                fadeOut(false, 0);
            } else {
                endingImage1 = null;
                endingImage2 = null;
                endingImage3 = null;
                setMenuContinue();
                loadMenuRes();
                setMenu(menuMain);
                menuCurrent.setCursor(0);
            }
        }

    }

    /**
     * Sets the shared `font` to 1; the ending text wraps at 170 px.
     */
    private void paintEndingScreen(Graphics g) {
        font = 1;
        cls(g, COLOR_BLACK);
        switch(endingScreenState) {
            case 0:
                endingImage1.drawImage(g, WIDTH - endingImage1.width >> 1, ENDINGSCREEN_PNG_POSY);
                FontMgr.drawStringAutoChangeLine(font, g, text[Text.ENDING_PAGE1], WIDTH / 2, ENDINGSCREEN_TEXT_POSY, ENDINGSCREEN_TEXT_LINEWIDTH, ENDINGSCREEN_TEXT_LINEHEIGHT, Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                endingImage2.drawImage(g, WIDTH - endingImage2.width >> 1, ENDINGSCREEN_PNG_POSY);
                FontMgr.drawStringAutoChangeLine(font, g, text[Text.ENDING_PAGE2], WIDTH / 2, ENDINGSCREEN_TEXT_POSY, ENDINGSCREEN_TEXT_LINEWIDTH, ENDINGSCREEN_TEXT_LINEHEIGHT, Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                endingImage3.drawImage(g, WIDTH - endingImage3.width >> 1, ENDINGSCREEN_PNG_POSY);
                FontMgr.drawStringAutoChangeLine(font, g, text[Text.ENDING_PAGE3], WIDTH / 2, ENDINGSCREEN_TEXT_POSY, ENDINGSCREEN_TEXT_LINEWIDTH, ENDINGSCREEN_TEXT_LINEHEIGHT, Graphics.TOP | Graphics.HCENTER);
        }

        paintTooltips(g, TOOLTIP_OK);
    }

    /**
     * Levels 0 to 8 cycle through three tracks by level mod 3; any other level plays nothing.
     */
    public static void playLevelSound() {
        switch (GameWorld.level) {
            case 0:
            case 3:
            case 6:
                DeviceSound.play(Resources.TUNDRA_MID);
                break;
            case 1:
            case 4:
            case 7:
                DeviceSound.play(Resources.VOLCANO_MID);
                break;
            case 2:
            case 5:
            case 8:
                DeviceSound.play(Resources.ICEBURG_MID);
        }

    }

    /**
     * Builds all menus from the loaded text. soundOn is forced off before the settings menu reads
     * it. Integer.valueOf throws NumberFormatException if the upsell or demo property is not a
     * number.
     */
    public void initMenus() {
    	soundOn = false;
        font = 2;
        String[] yesNo = new String[]{getText(Text.YES), getText(Text.NO)};
        upsellMode = 0;
        String upSell = getJadValue("ms-upSell");
        if (upSell != null) {
            upsellMode = Integer.valueOf(upSell);
        }

        if (upsellMode != 0) {
            bIsUpsellMode = true;
            upsellUrl = getJadValue("ms-upSellUrl");
        }

        String demo = getJadValue("ms-demoMode");
        if (demo != null) {
            demoMode = Integer.valueOf(demo);
        }

        // demoMode keeps its last value when the property is absent, so demo mode is enabled only
        // by a nonzero property.
        if (demoMode != 0) {
            bIsDemoMode = true;
            demoUrl = getJadValue("ms-demoUrl");
        }

        Vector items = new Vector();
        setMenuContinue();
        items.addElement(getText(Text.MENU_RESUME));
        items.addElement(getText(Text.MENU_RESTART));
        items.addElement(getText(Text.MENU_SETTINGS));
        items.addElement(getText(Text.MENU_HELP));
        items.addElement(getText(Text.MENU_MAIN));
        menuInGame = new Menu(text[Text.INGAME_MENU], vectorToStringArray(items), Menu.MENU_ROOT);
        items.removeAllElements();
        // Type-1 yes/no menus; setMenu records the current menu as their previous one.
        menuNewGame = new Menu(text[Text.MENU_NEW_GAME], yesNo, Menu.MENU_SUB);
        menuFigurines = new Menu(getText(Text.MENU_FIGURINES), yesNo, Menu.MENU_SUB);
        this.initSettingsMenu();
        menuHelp = new Menu(getText(Text.MENU_HELP), new String[]{getText(Text.HELP_TEXT)}, Menu.MENU_SUB);
        menuAbout = new Menu(getText(Text.MENU_ABOUT), new String[]{getText(Text.ABOUT_TEXT)}, Menu.MENU_SUB);
        menuExit = new Menu(getText(Text.MENU_EXIT), yesNo, Menu.MENU_SUB);
        menuSound = new Menu(text[Text.ENABLE_SOUND], yesNo, Menu.MENU_SUB);
        menuRestart = new Menu(text[Text.INGAME_MENU_RESTART_CONFIRM], yesNo, Menu.MENU_SUB);
        menuBackToMenu = new Menu(text[Text.INGAME_MENU_BACK_TO_MM_CONFIRM], yesNo, Menu.MENU_SUB);
        // Figurine names reuse the LOAD_*_NAME texts, also used as loading captions.
        Menu.figurinesName[0] = getText(Text.LOAD_ELEPHANT_NAME);
        Menu.figurinesName[1] = getText(Text.LOAD_TIGER_NAME);
        Menu.figurinesName[2] = getText(Text.LOAD_SID_NAME);
        Menu.figurinesName[3] = getText(Text.LOAD_SQUIRREL_NAME);
        Menu.figurinesName[4] = getText(Text.LOAD_MOUSE_NAME);
        Menu.figurinesText[0] = getText(Text.FIGURINES_TEXT_ELEPHANT);
        Menu.figurinesText[1] = getText(Text.FIGURINES_TEXT_TIGER);
        Menu.figurinesText[2] = getText(Text.FIGURINES_TEXT_SID);
        Menu.figurinesText[3] = getText(Text.FIGURINES_TEXT_SQUIRREL);
        Menu.figurinesText[4] = getText(Text.FIGURINES_TEXT_MOUSE);
        initCheatMenu();
    }

    public void initCheatMenu() {

    }

    /**
     * Labels are chosen from the flags when built, so this must run again after soundOn or
     * vibrateOn changes for the labels to update.
     */
    public void initSettingsMenu() {
        Vector items = new Vector();
        items.addElement(getText(soundOn ? Text.SOUND_ON : Text.SOUND_OFF));
        items.addElement(getText(vibrateOn ? Text.VIBRATION_ON : Text.VIBRATION_OFF));
        menuSetting = new Menu(getText(Text.MENU_SETTINGS), vectorToStringArray(items), Menu.MENU_SUB);
    }

    /**
     * Loads again every menu and figurine image that initGameWorld and stopLoading drop, prepares
     * fonts 0 to 2, then closes the resource source. Every return to the menus after a level goes
     * through here.
     */
    public static void loadMenuRes() {
        menuSnowUp = new DeviceImage(Resources.MENU_SNOW_UP_PNG);
        menuSnowRight = new DeviceImage(Resources.MENU_SNOW_RIGHT_PNG);
        menuSnowDown = new DeviceImage(Resources.MENU_SNOW_DOWN_PNG);
        menuIce = new DeviceImage(Resources.LOAD_ICE_PNG);
        ScrollWordArrowUp = new DeviceImage(Resources.ARROW_UP_PNG);
        ScrollWordArrowDown = new DeviceImage(Resources.ARROW_DOWN_PNG);
        figurinesImage[0] = new DeviceImage(Resources.FIGURINES_ELEPHANT_PNG);
        figurinesImage[1] = new DeviceImage(Resources.FIGURINES_TIGER_PNG);
        figurinesImage[2] = new DeviceImage(Resources.FIGURINES_SID_PNG);
        figurinesImage[3] = new DeviceImage(Resources.FIGURINES_SQUIRREL_PNG);
        figurinesImage[4] = new DeviceImage(Resources.FIGURINES_MOUSE_PNG);
        figurinesBackgroundImage[0] = new DeviceImage(Resources.FIGURINES_BACKGROUND_ELEPHANT_PNG);
        figurinesBackgroundImage[1] = new DeviceImage(Resources.FIGURINES_BACKGROUND_TIGER_PNG);
        figurinesBackgroundImage[2] = new DeviceImage(Resources.FIGURINES_BACKGROUND_SID_PNG);
        figurinesBackgroundImage[3] = new DeviceImage(Resources.FIGURINES_BACKGROUND_SQUIRREL_PNG);
        figurinesBackgroundImage[4] = new DeviceImage(Resources.FIGURINES_BACKGROUND_MOUSE_PNG);
        figurinesArrowL = new DeviceImage(Resources.FIGURINES_ARROW_L_PNG);
        figurinesArrowR = new DeviceImage(Resources.FIGURINES_ARROW_R_PNG);
        FontMgr.realise(0);
        FontMgr.realise(1);
        FontMgr.realise(2);
        ResourceMaster.closeResource();
    }

    /**
     * Rebuilds the main menu from the demo, upsell and unlock state, and the related sub-menus.
     * Item order changes with these modes, so Menu must pick actions by content, not fixed index.
     */
    public static void setMenuContinue() {
        Vector items = new Vector();
        if (menuMain != null) {
            menuMain = null;
        }

        if (bIsDemoMode) {
            items.addElement(getText(92));
            items.addElement(getText(86));
            if (bIsUpsellMode) {
                items.addElement(getText(93));
            }
        } else {
            if (bIsUpsellMode) {
                items.addElement(getText(93));
            }

            // MENU_CONTINUE is listed only once at least one level past the first is unlocked.
            if (GameWorld.unlockLevelRecord > 0) {
                items.addElement(getText(Text.MENU_CONTINUE));
            }

            items.addElement(getText(Text.MENU_NEW_GAME));
            items.addElement(getText(Text.MENU_FIGURINES));
        }

        items.addElement(getText(Text.MENU_SETTINGS));
        items.addElement(getText(Text.MENU_HELP));
        items.addElement(getText(Text.MENU_ABOUT));
        items.addElement(getText(Text.MENU_EXIT));
        menuMain = new Menu(Demo.isEnabled() ? getText(85) : getText(2), vectorToStringArray(items), 0);
        if (levelName == null) {
            // Level names are built once by wrapping CHOOSE_LEVEL_TEXT at 250 px in font 2; each
            // line becomes one level, so the text needs at least unlockLevelRecord + 1 lines.
            levelName = getStrings(getText(Text.CHOOSE_LEVEL_TEXT), 250, 2);
        }

        if (bIsUpsellMode) {
            menuUpsell = new Menu(getText(93), new String[]{getText(94)}, 1);
        }

        if (bIsDemoMode) {
            menuDemoGetTheGame = new Menu(getText(92), new String[]{getText(88)}, 1);
            menuDemoStart = new Menu(getText(85), new String[]{getText(88)}, 1);
            menuDemoEnd = new Menu(getText(87), new String[]{getText(90)}, 1);
        } else {
            // Lists levels 0 to unlockLevelRecord; a record of 2 gives three entries.
            String[] levels = new String[GameWorld.unlockLevelRecord + 1];

            for(int i = 0; i < levels.length; ++i) {
                levels[i] = levelName[i];
            }

            menuContinue = new Menu(getText(Text.MENU_CHOOSE_LEVEL), levels, Menu.MENU_SUB);
            items.removeAllElements();
        }

    }

    /**
     * Ignores null. Menus of a type other than 0 record the current menu as their `previous` for
     * going back, and any call forces `state` to GS_MENU, even from GS_INGAMEMENU. Item height
     * follows whatever `font` is set to now.
     */
    public static void setMenu(Menu menu) {
        if (menu != null) {
            releaseAllKeys();
            if (menu.type != Menu.MENU_ROOT) {
                menu.previous = menuCurrent;
            }

            menuCurrent = menu;
            menuItemHeight = FontMgr.charHeight[font];
            state = GS_MENU;
        }
    }

    /**
     * Does nothing for null. Otherwise it stops sound, passes the URL to
     * deviceFunction(DEVICE_PLATFORM_REQUEST), and ends the loop, so the application closes
     * afterwards.
     */
    public static void gotoUrl(String url) {
        if (url != null) {
            soundFunction(SOUND_STOP, null);

            try {
                deviceFunction(DEVICE_PLATFORM_REQUEST, url);
            } catch (Exception e) {
            }

            exit();
        }

    }

    /**
     * Type 2 marks a form; the cheat check in tick ignores forms, and previous and next set where
     * the form leads.
     */
    public static Menu createForm(String title, String[] lines, Menu previous, Menu next) {
        Menu form = new Menu(title, lines, Menu.FORM);
        form.previous = previous;
        form.next = next;
        return form;
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Opens the store, creating it if absent, and closes it again; the empty-store branch does
     * nothing.
     */
    public void initRMS() {
        try {
            RecordStore store = RecordStore.openRecordStore(RMS_NAME, true);
            if (store.getNumRecords() == 0) {
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Slot n lives in record id n + 1 because record ids start at 1. Nothing changes when the
     * store holds n or fewer records or the slot's record is empty, and errors are ignored.
     * read() fills at most the array length, so a short record leaves the later bytes unchanged.
     */
    public static void loadRMS(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(RMS_NAME, true);
            if (store.getNumRecords() > slot && store.getRecordSize(slot + 1) > 0) {
                byte[] record = store.getRecord(slot + 1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);
                if (slot == RMS_SETTINGS) {
                    vibrateOn = dataStream.readBoolean();
                } else if (slot == RMS_INFO) {
                    dataStream.read(saveSlotInfoBytes);
                } else if (slot == RMS_FIGURINES) {
                    dataStream.read(saveSlotFigurinesBytes);
                }

                dataStream.close();
                byteStream.close();
                byteStream = null;
                dataStream = null;
                System.gc();
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Writes one slot with the same layout loadRMS reads. Returns false on any exception, and the
     * store stays open in that case.
     */
    public static boolean saveRMS(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(RMS_NAME, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            if (slot == RMS_SETTINGS) {
                dataStream.writeBoolean(vibrateOn);
            } else if (slot == RMS_INFO) {
                dataStream.write(saveSlotInfoBytes);
            } else if (slot == RMS_FIGURINES) {
                dataStream.write(saveSlotFigurinesBytes);
            }

            byte[] data = byteStream.toByteArray();
            dataStream.close();
            byteStream.close();
            // For an empty store and slot 2, empty records get ids 1 and 2 and the data gets id 3.
            if (store.getNumRecords() <= slot) {
                // fill any missing records before the slot with empty ones
                for(int record = store.getNumRecords(); record <= slot; ++record) {
                    if (record == slot) {
                        store.addRecord(data, 0, data.length);
                    } else {
                        store.addRecord(new byte[0], 0, 0);
                    }
                }
            } else {
                // Overwrites the existing record in place.
                store.setRecord(slot + 1, data, 0, data.length);
            }

            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void deleteRMS(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }

    }

    /**
     * Reads an int count and then that many UTF strings from a resource on the class path, and
     * closes it. A failure leaves `text` partly filled or unchanged, and getText will then return
     * null or throw.
     */
    public static void initText(String path) {
        InputStream in = null;
        try {
            in = instance.getClass().getResourceAsStream(path);
            DataInputStream dataStream = new DataInputStream(in);
            text = new String[dataStream.readInt()];

            for(int i = 0; i < text.length; ++i) {
                text[i] = dataStream.readUTF();
            }
        } catch (Exception e) {
        }

        try {
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for an index past the end; a negative index throws.
     */
    public static String getText(int index) {
        return index < text.length ? text[index] : null;
    }

    /**
     * Replaces "%U" markers one at a time from the left: "A %U and %U" with {"x", "y"} gives "A x
     * and y". Extra markers stay. The single-parameter branch gives the same result as the loop.
     */
    public static String getText(int index, String[] params) {
        String result = new String(getText(index));
        if (params.length == 1) {
            result = replaceText(result, "%U", params[0]);
        } else {
            for(int i = 0; i < params.length; ++i) {
                result = replaceText(result, "%U", params[i]);
            }
        }

        return result;
    }

    /**
     * Replaces only the first match.
     */
    public static String replaceText(String source, String pattern, String replacement) {
        String result = "";
        int index = 0;
        if ((index = source.indexOf(pattern)) != -1) {
            result = source.substring(0, index) + replacement + source.substring(index + pattern.length());
        } else {
            result = source;
        }

        return result;
    }

    /**
     * Word-wraps str to maxWidth pixels in font fontId. Each line grows one word at a time through
     * getWordIndex. When a line gets too wide it falls back to the last fitting end. Null or empty
     * input gives one empty line. With a width fitting five letters, "aa bb cc" gives "aa bb" and
     * "cc".
     */
    public static String[] getStrings(String str, int maxWidth, int fontId) {
        if (str != null && str.length() != 0) {
            Vector lines = new Vector();
            int lineStart = 0;
            int length = str.length();
            String line = null;

            do {
                int end = lineStart;
                int newline = str.indexOf('\n', end);

                do {
                    int prevEnd = end;
                    String prevLine = line;
                    end = getWordIndex(str, end);
                    // Never reaches past the next newline, so a line break in the text always ends
                    // the line.
                    if (newline > -1 && newline < end) {
                        end = newline;
                    }

                    line = str.substring(lineStart, end).trim();
                    if (FontMgr.stringWidth(fontId, line) > maxWidth) {
                        // Only the first word is on the line, so there is nothing to fall back to.
                        // If no prefix of even one character fits, the whole word is kept on its
                        // own.
                        if (prevEnd == lineStart) {
                            // a single word is too wide: cut it to the longest prefix that fits
                            for(int cut = line.length() - 1; cut > 0; --cut) {
                                String part = line.substring(0, cut);
                                if (FontMgr.stringWidth(fontId, part) <= maxWidth) {
                                    end = prevEnd + cut;
                                    line = part;
                                    break;
                                }
                            }
                            break;
                        }

                        // The previous end and its trimmed line were already known to fit.
                        end = prevEnd;
                        line = prevLine;
                        break;
                    }

                    // The newline is skipped and ends the line, so "a\n\nb" gives "a", "" and "b".
                    if (end == newline) {
                        ++end;
                        break;
                    }
                } while(end < length);

                lines.addElement(line);
                lineStart = end;
            } while(lineStart < length);

            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        } else {
            return new String[]{""};
        }
    }

    /**
     * Returns the end of the word starting at index. A CJK character is a word by itself (index +
     * 1). Otherwise the word ends just after the next space or at the end of the text, or earlier
     * at the first CJK character. "hello world" from 0 gives 6.
     */
    private static int getWordIndex(String str, int index) {
        if (charIsWord(str.charAt(index))) {
            return index + 1;
        } else {
            int space;
            // Only loops when a space sits at position 0, skipping one leading space at the very
            // start of the text.
            while((space = str.indexOf(' ', index)) == 0) {
                ++index;
            }

            int end = space != -1 ? space + 1 : str.length();

            for(int i = index + 1; i < end; ++i) {
                if (charIsWord(str.charAt(i))) {
                    return i;
                }
            }

            return end;
        }
    }

    // characters of scripts that break lines between any two characters (CJK and full-width forms)
    private static boolean charIsWord(int c) {
        // The ranges are half-open: 11904 up to 44031, F900 up to FAFF, and FF00 up to FFDF.
        return c >= 11904 && c < 44032 || c >= '\uf900' && c < '\ufb00' || c >= 65280 && c < 65504;
    }

    /**
     * Reads an application property and trims it; null when absent.
     */
    public static String getJadValue(String key) {
        String value = parent.getAppProperty(key);
        return value != null ? value.trim() : null;
    }

    /**
     * The remainder takes the sign of nextInt(), so the result runs from -(max - 1) to max - 1.
     */
    public static int rnd(int max) {
        return random.nextInt() % max;
    }

    /**
     * Gives 0 to max - 1; because -k and k both become k, each nonzero value comes up about twice
     * as often as 0.
     */
    public static int rndPositive(int max) {
        return Math.abs(rnd(max));
    }

    /**
     * Reads held keys without consuming them.
     */
    public static boolean isPressed(int keyMask) {
        return (keysPressed & keyMask) != 0;
    }

    /**
     * True while the key is held if it was already marked as a double press, or if the same key
     * was released fewer than 7 frames ago (tickKey counts frames since the release). The mark
     * stays until keyReleased or releaseKey.
     */
    public static boolean isDoublePressed(int keyMask) {
        if (isDoubleKey && isPressed(keyMask)) {
            return true;
        } else {
            if (tickKey < 7 && lastKey == keyMask && isPressed(keyMask)) {
                isDoubleKey = true;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Fires at most once per timeout. The first report after a press sets a 400 ms wait and later
     * ones 80 ms, drained 50 ms per tick, so repeats come after 8 frames and then every 2 frames.
     */
    public static boolean isPressedRepeat(int keyMask) {
        if (keyRepeatTimeout == 0) {
            boolean pressed = isPressed(keyMask);
            if (pressed) {
                if (firstRepeat) {
                    keyRepeatTimeout = 400;
                    firstRepeat = false;
                } else {
                    keyRepeatTimeout = 80;
                }
            }

            return pressed;
        } else {
            return false;
        }
    }

    /**
     * Any matching bit clears the whole latch, so a second key() call in the same frame, even for
     * another key, returns false.
     */
    public static boolean key(int keyMask) {
        if ((keyLatch & keyMask) != 0) {
            keyLatch = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears held keys as it reports them, so only the first caller in a frame sees a press.
     */
    public static boolean hasAnyKeyPressed() {
        if (keysPressed != 0) {
            keysPressed = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves keysPressed alone, so held keys still count after a pause event.
     */
    public static void resetKeyBuffers() {
        keyUnmapped = 0;
        keyLatch = 0;
    }

    /**
     * Does not touch isDoubleKey or lastKey.
     */
    public static void releaseAllKeys() {
        keysPressed = 0;
        keyLatch = 0;
        keyRepeatTimeout = 0;
        firstRepeat = false;
    }

    public static void releaseKey(int keyMask) {
        keysPressed &= ~keyMask;
        isDoubleKey = false;
        firstRepeat = false;
    }

    /**
     * Runs on the UI thread; the game thread reads these fields without locking. getKeyMap comes
     * from Device, and a failing mapping drops the press.
     */
    public synchronized void keyPressed(int keyCode) {
        try {
            int keyMask = this.getKeyMap(keyCode);
            keysPressed |= keyMask;
            lastKeyPressed = keyMask;
            keyLatch |= keyMask;
            keyUnmapped = keyCode;
            firstRepeat = true;
        } catch (Exception e) {
        }

    }

    /**
     * Starts the double-press window by noting the key and resetting the frame count since
     * release.
     */
    public synchronized void keyReleased(int keyCode) {
        try {
            int keyMask = this.getKeyMap(keyCode);
            keysPressed &= ~keyMask;
            keyRepeatTimeout = 0;
            firstRepeat = false;
            lastKey = keyMask;
            tickKey = 0;
            isDoubleKey = false;
        } catch (Exception e) {
        }

    }

    public void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
    }

    public void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
    }

    public void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
    }

    /**
     * serviceRepaints blocks until paint has finished, so the caller's frame includes drawing
     * time.
     */
    public static void doRepaint() {
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Runs on the game thread when the flag is raised. It pauses only if not already paused and
     * not loading, and only once text is loaded because the pause screen shows the PRESS_ANY_KEY
     * text. The game world is told it is hidden in every case.
     */
    private void handleEvent() {
        handleEvent = false;
        resetKeyBuffers();
        if (state != GS_PAUSE && loadingState == LOADING_STATE_NONE) {
            soundFunction(SOUND_STOP);
            if (text != null) {
                pauseState = state;
                state = GS_PAUSE;
                if (gameWorld != null) {
                    gameWorld.bIsFreezeTime = true;
                }
            }
        }

        if (gameWorld != null) {
            gameWorld.hideNotify();
        }

    }

    /**
     * Swaps the PLTE chunk of a PNG for `palette`, which must be a whole chunk with length, type
     * and CRC, because the old chunk is removed with its 12 bytes of overhead. A null palette
     * returns the input itself.
     */
    public static byte[] insertPLTE(byte[] png, byte[] palette) {
        if (palette == null) {
            return png;
        } else {
            // If no PLTE is found, 37 is used, which puts the chunk start at 33, right after the
            // 8-byte signature and the 25-byte IHDR chunk.
            int chunkPos = 37;

            // locate the "PLTE" chunk type
            for(int i = 0; i < png.length - 4; ++i) {
                if (png[i] == 'P' && png[i + 1] == 'L' && png[i + 2] == 'T' && png[i + 3] == 'E') {
                    chunkPos = i;
                    break;
                }
            }

            // Steps back from the type field to the 4-byte big-endian length before it.
            chunkPos -= 4;
            int chunkSize = (png[chunkPos] & 255) << 24 | (png[chunkPos + 1] & 255) << 16 | (png[chunkPos + 2] & 255) << 8 | png[chunkPos + 3] & 255;
            chunkSize &= -1;
            chunkSize += 12;
            // For a 48-byte palette chunk at offset 33, 60 bytes (33 to 92) are cut and the new
            // palette goes in their place.
            byte[] result = new byte[png.length - chunkSize + palette.length];
            System.arraycopy(png, 0, result, 0, chunkPos);
            System.arraycopy(palette, 0, result, chunkPos, palette.length);
            System.arraycopy(png, chunkPos + chunkSize, result, chunkPos + palette.length, png.length - (chunkPos + chunkSize));
            return result;
        }
    }

    /**
     * 100 % returns the value as it is, with no rounding.
     */
    public static int scale(int size, int value) {
        return SCALE_VALUES[size] == 100 ? value : SCALE_VALUES[size] * value / 100;
    }

    /**
     * Prepends or appends values in a new array; [1, 2] plus [9] at the start gives [9, 1, 2]. For
     * an empty array both ways give the same result, so atStart is dropped.
     */
    public static int[] addToArray(int[] array, int[] values, boolean atStart) {
        atStart &= array.length > 0;
        int[] old = array;
        array = new int[array.length + values.length];
        if (atStart) {
            System.arraycopy(old, 0, array, values.length, old.length);
        } else {
            System.arraycopy(old, 0, array, 0, old.length);
        }

        for(int i = 0; i < values.length; ++i) {
            if (atStart) {
                array[i] = values[i];
            } else {
                array[array.length - values.length + i] = values[i];
            }
        }

        return array;
    }

    /**
     * Drops count elements from the start or the end: [1, 2, 3] with count 1 from the start gives
     * [2, 3].
     */
    public static int[] removeFromArray(int[] array, int count, boolean fromStart) {
        int[] result = new int[array.length - count];
        System.arraycopy(array, fromStart ? count : 0, result, 0, result.length);
        return result;
    }

    /**
     * Removes the inclusive range from..to: [a, b, c, d, e] with 1 and 2 gives [a, d, e].
     */
    public static int[] removeFromArray(int[] array, int from, int to) {
        int[] head = new int[from];
        System.arraycopy(array, 0, head, 0, head.length);
        int[] tail = new int[Math.max(0, array.length - to - 1)];
        System.arraycopy(array, to + 1, tail, 0, tail.length);
        int[] result = new int[array.length - (to - from) - 1];
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(tail, 0, result, head.length, tail.length);
        return result;
    }

    /**
     * Elements must be Byte objects; auto-unboxing turns them into bytes and throws on any other
     * type or null.
     */
    public static byte[] vectorToByteArray(Vector vector) {
        byte[] result = new byte[vector.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (Byte)vector.elementAt(i);
        }

        return result;
    }

    public static int[] vectorToIntArray(Vector vector) {
        int[] result = new int[vector.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (Integer)vector.elementAt(i);
        }

        return result;
    }

    public static String[] vectorToStringArray(Vector vector) {
        String[] result = new String[vector.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (String)vector.elementAt(i);
        }

        return result;
    }

    /**
     * Empty body, so the memory checks below only run garbage collection.
     */
    public static void echo(String message) {
    }

    public static void echo(int value) {
        echo("" + value);
    }

    /**
     * Measures used heap after a collection as total minus free memory; endMemCheck reports the
     * change since this call.
     */
    public static void startMemCheck(String message) {
        currentMemMsg = message;
        Runtime.getRuntime().gc();
        currentMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        echo("[startMemCheck] " + message + ": " + currentMem);
    }

    public static void endMemCheck() {
        Runtime.getRuntime().gc();
        long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        echo("[endMemCheck] " + currentMemMsg + ": " + used + " (" + (used - currentMem) + " increase)");
    }

    public static void instantMemCheck(String message) {
        Runtime.getRuntime().gc();
        long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        echo("[instantMemCheck] " + message + ": " + used);
    }

    /**
     * Left-pads with zeros: ("7", 3) gives "007"; longer strings come back unchanged.
     */
    public static String fillZeros(String str, int length) {
        if (str.length() < length) {
            int missing = length - str.length();

            for(int i = 0; i < missing; ++i) {
                str = "0" + str;
            }
        }

        return str;
    }

    public static byte[] initByteArray(DataInputStream in) throws Exception {
        return initByteArray(in, false);
    }

    /**
     * The length is a signed short or one signed byte, so in byte form lengths above 127 read as
     * negative and the array allocation throws.
     */
    public static byte[] initByteArray(DataInputStream in, boolean shortLength) throws Exception {
        short length = shortLength ? in.readShort() : in.readByte();
        byte[] result = new byte[length];

        for(int i = 0; i < length; ++i) {
            result[i] = in.readByte();
        }

        return result;
    }

    /**
     * Row lengths of zero or less leave that row null.
     */
    public static byte[][] initByte2Array(DataInputStream in) throws Exception {
        byte length = in.readByte();
        byte[][] result = new byte[length][];

        for(int i = 0; i < length; ++i) {
            byte rowLength = in.readByte();
            if (rowLength > 0) {
                result[i] = new byte[rowLength];

                for(int j = 0; j < rowLength; ++j) {
                    result[i][j] = in.readByte();
                }
            }
        }

        return result;
    }

    /**
     * Length and every element are 4-byte ints.
     */
    public static int[] initIntArray(DataInputStream in) throws Exception {
        int length = in.readInt();
        int[] result = new int[length];

        for(int i = 0; i < length; ++i) {
            result[i] = in.readInt();
        }

        return result;
    }

    public static short[] initShortArray(DataInputStream in) throws Exception {
        short length = in.readShort();
        short[] result = new short[length];

        for(int i = 0; i < length; ++i) {
            result[i] = in.readShort();
        }

        return result;
    }

    /**
     * Row lengths of zero or less leave that row null.
     */
    public static short[][] initShort2Array(DataInputStream in) throws Exception {
        short length = in.readShort();
        short[][] result = new short[length][];

        for(int i = 0; i < length; ++i) {
            short rowLength = in.readShort();
            if (rowLength > 0) {
                result[i] = new short[rowLength];

                for(int j = 0; j < rowLength; ++j) {
                    result[i][j] = in.readShort();
                }
            }
        }

        return result;
    }

    public static int[][] initInt2Array(DataInputStream in) throws Exception {
        int length = in.readInt();
        int[][] result = new int[length][];

        for(int i = 0; i < length; ++i) {
            int rowLength = in.readInt();
            if (rowLength > 0) {
                result[i] = new int[rowLength];

                for(int j = 0; j < rowLength; ++j) {
                    result[i][j] = in.readInt();
                }
            }
        }

        return result;
    }

    /**
     * pairs holds key, value, key, value; {3, 7, 5, 9} with key 5 gives 9. Returns -1 when the key
     * is absent, which looks the same as a stored value of -1.
     */
    public static int getMapping(byte[] pairs, int key) {
        for(int i = 0; i < pairs.length; i += 2) {
            if (key == pairs[i]) {
                return pairs[i + 1];
            }
        }

        return -1;
    }

    public static short getMapping(short[] pairs, int key) {
        for(int i = 0; i < pairs.length; i += 2) {
            if (key == pairs[i]) {
                return pairs[i + 1];
            }
        }

        return -1;
    }

    /**
     * Same layout as getMapping, searched by value and returning the key.
     */
    public static int getMappingReversed(byte[] pairs, int value) {
        for(int i = 0; i < pairs.length; i += 2) {
            if (value == pairs[i + 1]) {
                return pairs[i];
            }
        }

        return -1;
    }

    /**
     * Values are stored as text and parsed; a non-numeric value throws NumberFormatException.
     */
    public static int getMapping(String[] pairs, String key) {
        for(int i = 0; i < pairs.length; i += 2) {
            if (key.equals(pairs[i])) {
                return Integer.parseInt(pairs[i + 1]);
            }
        }

        return -1;
    }

    public static byte[] fromVectorToByteArray(Vector vector) {
        byte[] result = new byte[vector.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (Byte)vector.elementAt(i);
        }

        return result;
    }

    public static short[] fromVectorToShortArray(Vector vector) {
        short[] result = new short[vector.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (Short)vector.elementAt(i);
        }

        return result;
    }

    public static int[] fromVectorToIntArray(Vector vector) {
        int[] result = new int[vector.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (Integer)vector.elementAt(i);
        }

        return result;
    }

    public static String[] fromVectorToStringArray(Vector vector) {
        String[] result = new String[vector.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (String)vector.elementAt(i);
        }

        return result;
    }

    /**
     * Null elements give null rows; other elements must be Vectors of Byte.
     */
    public static byte[][] fromVectorsToByteArrays(Vector vector) {
        byte[][] result = new byte[vector.size()][];

        for(int i = 0; i < result.length; ++i) {
            Object element = vector.elementAt(i);
            if (element != null) {
                Vector row = (Vector)element;
                result[i] = new byte[row.size()];

                for(int j = 0; j < result[i].length; ++j) {
                    result[i][j] = (Byte)row.elementAt(j);
                }
            }
        }

        return result;
    }

    /**
     * -1 is never searched and always gives -1.
     */
    public static int getIndexInArray(byte[] array, int value) {
        if (value == -1) {
            return -1;
        } else {
            for(int i = 0; i < array.length; ++i) {
                if (value == array[i]) {
                    return i;
                }
            }

            return -1;
        }
    }

    public static int getIndexInArray(short[] array, int value) {
        for(int i = 0; i < array.length; ++i) {
            if (array[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Multiplies 8.8 fixed-point numbers by pre-shifting each side by 4, dropping their low 4
     * bits: 384 (1.5) times 512 (2.0) gives 24 * 32 = 768 (3.0).
     */
    public static int mul(int a, int b) {
        return (a >> 4) * (b >> 4);
    }

    /**
     * 8.8 fixed-point divide: div(768, 512) is 196608 / 512 = 384. When b is from 0 to 255, b >> 8
     * is 0 and a comes back unchanged, which also avoids dividing by zero.
     */
    public static int div(int a, int b) {
        return b >> 8 == 0 ? a : (a << 8) / b;
    }

    /**
     * Writes a one-byte length, or -1 for null, then the ints; readIntArray reads it back, so
     * lengths above 127 come back negative.
     */
    public static void writeIntArray(int[] array, DataOutputStream out) throws Exception {
        if (array == null) {
            out.writeByte(-1);
        } else {
            out.writeByte(array.length);

            for(int i = 0; i < array.length; ++i) {
                out.writeInt(array[i]);
            }
        }

    }

    public static void writeShortArray(short[] array, DataOutputStream out) throws Exception {
        if (array == null) {
            out.writeByte(-1);
        } else {
            out.writeByte(array.length);

            for(int i = 0; i < array.length; ++i) {
                out.writeShort(array[i]);
            }
        }

    }

    /**
     * Each row is written by writeIntArray, or as -1 alone when null, which matches what
     * readInt2Array expects.
     */
    public static void writeInt2Array(int[][] array, DataOutputStream out) throws Exception {
        if (array == null) {
            out.writeByte(-1);
        } else {
            out.writeByte(array.length);

            for(int i = 0; i < array.length; ++i) {
                if (array[i] == null) {
                    out.writeByte(-1);
                } else {
                    writeIntArray(array[i], out);
                }
            }
        }

    }

    /**
     * Uses a two-byte length, -1 for null, matching readBooleanArray.
     */
    public static void writeBooleanArray(boolean[] array, DataOutputStream out) throws Exception {
        if (array == null) {
            out.writeShort(-1);
        } else {
            out.writeShort(array.length);

            for(int i = 0; i < array.length; ++i) {
                out.writeBoolean(array[i]);
            }
        }

    }

    public static int[] readIntArray(DataInputStream in) throws Exception {
        byte length = in.readByte();
        if (length == -1) {
            return null;
        } else {
            int[] result = new int[length];

            for(int i = 0; i < length; ++i) {
                result[i] = in.readInt();
            }

            return result;
        }
    }

    public static short[] readShortArray(DataInputStream in) throws Exception {
        byte length = in.readByte();
        if (length == -1) {
            return null;
        } else {
            short[] result = new short[length];

            for(int i = 0; i < length; ++i) {
                result[i] = in.readShort();
            }

            return result;
        }
    }

    public static int[][] readInt2Array(DataInputStream in) throws Exception {
        byte length = in.readByte();
        if (length == -1) {
            return null;
        } else {
            int[][] result = new int[length][];

            for(int i = 0; i < length; ++i) {
                byte rowLength = in.readByte();
                if (rowLength != -1) {
                    result[i] = new int[rowLength];

                    for(int j = 0; j < rowLength; ++j) {
                        result[i][j] = in.readInt();
                    }
                }
            }

            return result;
        }
    }

    public static boolean[] readBooleanArray(DataInputStream in) throws Exception {
        short length = in.readShort();
        if (length == -1) {
            return null;
        } else {
            boolean[] result = new boolean[length];

            for(int i = 0; i < length; ++i) {
                result[i] = in.readBoolean();
            }

            return result;
        }
    }

    public static void writeByteArray(byte[] array, DataOutputStream out) throws Exception {
        if (array == null) {
            out.writeShort(-1);
        } else {
            out.writeShort(array.length);
            out.write(array);
        }

    }

    /**
     * readFully throws EOFException if the stream ends before length bytes.
     */
    public static byte[] readByteArray(DataInputStream in) throws Exception {
        short length = in.readShort();
        if (length == -1) {
            return null;
        } else {
            byte[] result = new byte[length];
            in.readFully(result);
            return result;
        }
    }

    /**
     * The loop finishes its current frame, then destroys the application.
     */
    public static void exit() {
        running = false;
    }

    /**
     * Instant puts up a black screen at once and stays black until fadeIn is called, because
     * tickFade does not advance state 3. Otherwise a fade-out starts from step 0.
     */
    public static void fadeOut(boolean instant, int event) {
        if (instant) {
            fadeState = FADED;
            fadeEvent = event;
        } else {
            fadeStep = 0;
            fadeState = FADE_OUT;
            fadeEvent = event;
        }

    }

    public static void fadeIn(boolean instant) {
        if (instant) {
            fadeState = FADE_NONE;
        } else {
            fadeStep = 0;
            fadeState = FADE_IN;
        }

        fadeEvent = -1;
    }

    /**
     * A timed fade takes four calls: three raise fadeStep to 3 and the fourth ends it. Ending a
     * fade-out starts a fade-in at once, so fadeOut(false, ...) gives 8 frames (at least 400 ms)
     * in which fading() is true and menus and brand pages wait. fadeComplete is called at the end
     * of each half.
     */
    public static void tickFade() {
        if (fadeState == FADE_IN || fadeState == FADE_OUT) {
            if (fadeStep > 2) {
                if (fadeState == FADE_IN) {
                    fadeState = FADE_NONE;
                } else if (fadeState == FADE_OUT) {
                    fadeState = FADED;
                    fadeIn(false);
                }

                if (gameWorld != null) {
                    gameWorld.fadeComplete();
                }

            } else {
                ++fadeStep;
                if (gameWorld != null) {
                    GameWorld.drawHud = true;
                }

            }
        }
    }

    public static boolean fading() {
        return fadeState != FADE_NONE;
    }

    /**
     * Uses the full screen as clip for the fade and restores the old clip after, so the single
     * saved clip must not be in use here.
     */
    public static void drawFade(Graphics g) {
        saveAndSetClip(g, 0, 0, WIDTH, HEIGHT);
        if (fadeState == FADED) {
            cls(g, COLOR_BLACK);
        } else if (fadeState == FADE_IN || fadeState == FADE_OUT) {
            Device.drawFadeEffect(g);
        }

        restoreClip(g);
    }

    /**
     * Blends each channel linearly; from blue 0 to 255 at step 1 of 4 gives 63. The alpha byte is
     * dropped.
     */
    public static int getColor(int fromColor, int toColor, int step, int steps) {
        if (step <= 0) {
            return fromColor;
        } else if (step >= steps) {
            return toColor;
        } else {
            int r = fromColor >> 16 & 255;
            int gr = fromColor >> 8 & 255;
            int b = fromColor & 255;
            int dr = (toColor >> 16 & 255) - r;
            int dg = (toColor >> 8 & 255) - gr;
            int db = (toColor & 255) - b;
            r += dr * step / steps;
            gr += dg * step / steps;
            b += db * step / steps;
            return r << 16 | gr << 8 | b;
        }
    }

    public static void drawBox(Graphics g, int x, int y, int width, int height, int color) {
        Device.drawARGBRect(g, color, x, y, width, height);
    }

    /**
     * setClip replaces the clip, while saveAndClipRect below narrows it.
     */
    public static void saveAndSetClip(Graphics g, int x, int y, int width, int height) {
        saveClip(g);
        g.setClip(x, y, width, height);
    }

    public static void saveAndClipRect(Graphics g, int x, int y, int width, int height) {
        saveClip(g);
        g.clipRect(x, y, width, height);
    }

    public static void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
    }

    public static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Tiles the image left to right from x up to endX and clips the last tile. A 40 px image from
     * 0 to 100 is drawn whole at 0 and 40, then at 80 clipped to 20 px.
     */
    public static void drawImageWidth(Graphics g, DeviceImage image, int x, int y, int endX) {
        int drawX;
        for(drawX = x; drawX <= endX - image.width; drawX += image.width) {
            image.drawImage(g, drawX, y);
        }

        if (drawX < endX) {
            saveAndClipRect(g, drawX, 0, endX - drawX, HEIGHT);
            image.drawImage(g, drawX, y);
            restoreClip(g);
        }

    }

    /**
     * True when the rectangles overlap by at least one pixel; touching edges do not count.
     */
    public static boolean isRectInRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x2 + w2 > x1 && x2 < x1 + w1 && y2 + h2 > y1 && y2 < y1 + h1;
    }

    /**
     * Strict bounds: a point on the edge is outside.
     */
    public static boolean isPointInRect(int px, int py, int x, int y, int width, int height) {
        return px > x && px < x + width && py > y && py < y + height;
    }

    /**
     * Wraps once to the other end, not by modulo: 4 + 1 with count 5 gives 0, 0 - 1 gives 4, and 3
     * + 3 gives 0, not 1.
     */
    public static int addToValue(int value, int delta, int count) {
        value += delta;
        if (value > count - 1) {
            value = 0;
        } else if (value < 0) {
            value = count - 1;
        }

        return value;
    }

    /**
     * Moves pos toward the target, first clamped to [min, max - view]. Snap jumps straight there.
     * Otherwise each call moves half the remaining distance: 40 becomes 20, 10, 5, 2, 1, and a
     * last gap too small to halve is closed at once. The position is clamped to the bounds again,
     * and centring overrides both axes.
     */
    public static void scroll(int[] pos, int viewWidth, int viewHeight, int minX, int minY, int targetX, int targetY, int maxX, int maxY, boolean snap, boolean centerX, boolean centerY, int maxStep) {
        int clampedX = Math.min(Math.max(targetX, minX), maxX - viewWidth);
        int clampedY = Math.min(Math.max(targetY, minY), maxY - viewHeight);
        if (snap) {
            pos[0] = clampedX;
            pos[1] = clampedY;
        } else {
            int dx = (clampedX - pos[0]) / 2;
            int dy = (clampedY - pos[1]) / 2;
            // A large vertical step asks for the HUD to be redrawn.
            if (dy > 10) {
                GameWorld.drawHud = true;
            }

            // -2: jump straight to the target, -1: no step limit
            if (maxStep == -2) {
                dx = clampedX - pos[0];
                dy = clampedY - pos[1];
            } else if (maxStep != -1) {
                dx = cap(dx, maxStep);
                dy = cap(dy, maxStep);
            }

            // Halving 1 gives 0, so the last pixel is set directly to avoid never arriving.
            if (dx == 0 && pos[0] != clampedX) {
                pos[0] = clampedX;
                GameWorld.drawHud = true;
            } else {
                pos[0] += dx;
            }

            if (dy == 0 && pos[1] != clampedY) {
                pos[1] = clampedY;
                GameWorld.drawHud = true;
            } else {
                pos[1] += dy;
            }
        }

        if (pos[0] < minX) {
            pos[0] = minX;
        } else if (pos[0] + viewWidth > maxX) {
            pos[0] = maxX - viewWidth;
        }

        if (pos[1] < minY) {
            pos[1] = minY;
        } else if (pos[1] + viewHeight > maxY) {
            pos[1] = maxY - viewHeight;
        }

        if (centerX) {
            pos[0] = (maxX - viewWidth) / 2;
        }

        if (centerY) {
            pos[1] = (maxY - viewHeight) / 2;
        }

    }
}
