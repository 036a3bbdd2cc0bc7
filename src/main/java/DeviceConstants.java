/**
 * Fixed per-build settings read by the engine. Each is a static final constant expression, so the
 * compiler inlines it into every class that reads it, and a change needs all of those classes
 * recompiled. Most are feature switches, with upsell, demo mode, language select, sound, sound
 * effects, vibration and mirroring all turned on. The timings are 50 ms between refreshes and a
 * 1000 ms key hold before repeats. THREAD_PRIORITY 5 equals Thread.NORM_PRIORITY.
 * Device.drawFadeEffect passes FADE_MAX_STEPS to Engine.getColor together with Engine.fadeStep.
 */
public class DeviceConstants
{
    /** if set to true shows upsell screen */
    public static final boolean UPSELL = true;
    
    /** enables demo mode */
    public static final boolean DEMO_MODE = true;
    
    /** if set to true language select is shown */
    public static final boolean LANGUAGE_SELECT = true;
    
    /** determines if the device supports sound */
    public static final boolean SUPPORTS_SOUND = true;
    
    /** determines if the device supports vibration */
    public static final boolean SUPPORTS_VIBRATION = true;
    
    /** determines how long to vibrate for */
    public static final int VIBRATE_DURATION = 50;
    
    /** determines if the device supports sound effects */
    public static final boolean SUPPORTS_SOUND_EFFECTS = true;
    
    /** determines if the device supports mirroring of sprites */
    public static final boolean SUPPORTS_MIRRORING = true;
    
    /** determines the minimum sleep time between refreshes */
	public static final int MINIMUM_SLEEP   = 0;
    
    /** determines the time in ms between refreshes */
    public static final int REFRESH_DELAY   = 50;
    
    /** determines the priority of the game thread */
    public static final int THREAD_PRIORITY = 5;

    /** determines if the game should close after a platform request (web browser launch) */
    public static final boolean DONT_CLOSE_AFTER_BROWSER_LAUNCH = false;
    
    /** determines if engine should cache resources loaded in to memory */
    public static final boolean CACHE_RESOURCES = true;
    
    /** determines if repaints are faked */
    public static final boolean FAKE_SERVICE_REPAINTS = false;
    
    /** determines how long user has to hold a key to cause real repeats */
    public static final int INPUT_KEY_REPEAT_TIME = 1000;

    /** if set the device has a pre-defined button layout */
    public static final boolean INPUT_STANDARD_NUMPAD = true;
	
    /** determines whether to use a different method of saving RMS */
    public static final boolean USE_ALTERNATE_RMS_METHOD = false;

    /** determines whether to use commands for the right soft key */
    public static final boolean USE_COMMANDS = false;
    
    /** determines whether to use the system gc method */
    public static final boolean USE_SYSTEM_GC = false;

    /** determines the maximum steps in the fade effect */
    public final static int FADE_MAX_STEPS = 3;
}
