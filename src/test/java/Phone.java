import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The phone the tests hold: MicroEmulator's headless host (the same display, input and font parts
 * as org.microemu.app.Headless) running the MIDlet Main in this JVM with the system class loader,
 * so a test reads the very statics the game runs on (Engine, Menu, GameWorld).
 *
 * Usage: optionally seed the record store (records(...)) or give a folder for a file store
 * (fileStore), then start("ms-demoMode", "1", ...) with application properties as key/value pairs
 * (they reach MIDlet.getAppProperty through a JAD given to the host), then toMainMenu(), press keys
 * and read the game. The game keeps its state in statics, so start once per JVM (one test class).
 */
final class Phone {
    static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIVE = '5', ZERO = '0';
    /** With a default JAD the left soft key is OK (mask 64) and the right one BACK (mask 128). */
    static final int OK = -6, BACK = -7;
    static final long TIMEOUT = 30000;

    /** URLs the MIDlet handed to the host through MIDlet.platformRequest. */
    static final List<String> requestedUrls = Collections.synchronizedList(new ArrayList<String>());
    /** Set when the MIDlet tells the host it has ended (notifyDestroyed). */
    static volatile boolean ended;
    /** The game thread that ended the MIDlet; it saves once more as its loop ends. */
    private static volatile Thread gameThread;
    static RecordStoreManager store = new MemoryRecordStoreManager();
    private static final NoUiDisplayComponent display = new NoUiDisplayComponent();

    /** Keeps the record store in files under folder, so a later JVM can read it. */
    static void fileStore(final File folder) {
        store = new FileRecordStoreManager() {
            protected File getSuiteFolder() {
                return folder;
            }
        };
    }

    /** Writes records 1, 2, ... of the game's store before the MIDlet starts, as a past run would. */
    static void records(byte[]... records) throws Exception {
        RecordStore rs = store.openRecordStore(Engine.RMS_NAME, true);
        for (byte[] r : records) {
            rs.addRecord(r, 0, r.length);
        }
        rs.closeRecordStore();
    }

    /** Record id (1-based) of the game's store, or null when it does not exist. */
    static byte[] record(int id) throws Exception {
        if (ended) {
            gameThread.join(TIMEOUT);
        }
        RecordStore rs = store.openRecordStore(Engine.RMS_NAME, true);
        try {
            return id <= rs.getNumRecords() ? rs.getRecord(id) : null;
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Starts the MIDlet with the given application properties (key, value, key, value ...). */
    static void start(String... properties) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File jad = File.createTempFile("phone", ".jad");
        jad.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        w.write("MIDlet-1: Game, , Main\nMIDlet-Name: Game\nMIDlet-Vendor: Test\n");
        for (int i = 0; i < properties.length; i += 2) {
            w.write(properties[i] + ": " + properties[i + 1] + "\n");
        }
        w.close();

        Common host = new Common(new Context()) {
            public void notifyDestroyed(MIDletContext context) {
                gameThread = Thread.currentThread();
                ended = true;
            }
        };
        host.setRecordStoreManager(store);
        store.init(host);
        List<String> args = new ArrayList<String>(Arrays.asList(
                "--appclassloader", "system", "--propertiesjad", jad.getPath(), "Main"));
        host.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        host.initMIDlet(true);
        waitFor("the game loop to run", () -> Engine.instance != null && Engine.running);
    }

    /** Answers No to the sound question, passes the brand pages and the splash. */
    static void toMainMenu() {
        waitFor("the sound question", () -> shows(Engine.menuSound));
        press(FIVE);
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!shows(Engine.menuMain)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("main menu not reached, state " + Engine.state);
            }
            press(FIVE);
        }
    }

    /** True when the given menu is the screen up now. */
    static boolean shows(Menu menu) {
        return Engine.state == Engine.GS_MENU && menu != null && Engine.menuCurrent == menu;
    }

    /** Holds a key through at least one whole frame (menus read held keys), then releases it. */
    static void press(int keyCode) {
        hold(keyCode, 2);
    }

    /**
     * Once no fade runs (menus ignore keys during one), holds a key for n frames (a menu repeats a
     * held key after 400 ms), releases it and lets a frame pass.
     */
    static void hold(int keyCode, int n) {
        waitFor("the fade to end", () -> !Engine.fading());
        Engine.instance.keyPressed(keyCode);
        frames(n);
        Engine.instance.keyReleased(keyCode);
        frames(1);
    }

    /** Presses each key of a string of keypad characters, e.g. "4644660". */
    static void type(String keys) {
        for (char c : keys.toCharArray()) {
            press(c);
        }
    }

    /** Moves the current menu's cursor down to the entry labelled with text id, then presses 5. */
    static void choose(int textId) {
        Menu menu = Engine.menuCurrent;
        String wanted = Engine.getText(textId);
        if (!Arrays.asList(menu.text).contains(wanted)) {
            throw new AssertionError("no entry '" + wanted + "' in " + Arrays.toString(menu.text));
        }
        while (!menu.text[menu.cursor].equals(wanted)) {
            press(DOWN);
        }
        press(FIVE);
    }

    /** Lets n more frames run (or stops waiting once the game loop has ended). */
    static void frames(int n) {
        final int until = Engine.tick + n;
        waitFor(n + " frames", () -> Engine.tick >= until || !Engine.running);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + Engine.state + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The labels of texts ids, in order, as the game's text table holds them. */
    static List<String> texts(int... ids) {
        List<String> l = new ArrayList<String>();
        for (int id : ids) {
            l.add(Engine.getText(id));
        }
        return l;
    }

    /** Reads a private static of a game class (screen state the game keeps to itself). */
    static Object peek(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last frame the host painted, as RGB pixels. */
    static int[] screen() {
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** A text table in the game's format (an int count, then that many UTF strings). */
    static List<String> textTable(String name) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(resource(name)));
        List<String> l = new ArrayList<String>();
        for (int n = in.readInt(); n > 0; n--) {
            l.add(in.readUTF());
        }
        return l;
    }

    /** Bytes of a file at the root of the game's jar (class path). */
    static byte[] resource(String name) throws Exception {
        InputStream in = Phone.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new AssertionError("no resource " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The host side: headless display, J2SE input and fonts; platform requests are recorded. */
    private static final class Context implements EmulatorContext {
        private final DisplayComponent displayComponent = display;
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            requestedUrls.add(url);
            return false;
        }
    }
}
