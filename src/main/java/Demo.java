/*
 * Demo-mode hooks that are all stubs: each method does nothing or returns a fixed value, so
 * isEnabled is always false and getMenuOption is always null.
 */
import javax.microedition.lcdui.Graphics;

public class Demo {

    public static final int DEMO_NONE = 0;
    /**
     * Every state except DEMO_NONE shares the value -1, so these states cannot be told apart.
     */
    public static final int DEMO_INIT = -1;
    public static final int DEMO_STARTUP = -1;
    public static final int DEMO_PRE_SPLASH = -1;
    public static final int DEMO_POST_SPLASH = -1;
    public static final int DEMO_INGAME_SPLASH = -1;

    public static void init(int state) { }
    public static void close(boolean all) { }
    public static boolean isEnabled() { return false; }
    public static Object getMenuOption(int index) { return null; }
    public static void setMenuOption(int index, String option) { }
    public static void tick() { }
    public static void paint(Graphics g) { }
    public static void paintToolTips(Graphics g) { }
    public static void handleDemoMenuAction(int action) { }
    public static void handleDemoMenuBack(int optionNum) { return; }
}
