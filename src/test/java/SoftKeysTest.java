/*
 * Starts with ms-skPos set to 1 and checks that the right soft key confirms and the left one goes
 * back, both on the help screen and on the main menu's settings entry.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ms-skPos 1 swaps the soft keys: the right one confirms and the left one goes back. */
public class SoftKeysTest {
    @Test
    public void skPosSwapsOkAndBack() throws Exception {
        int left = -6, right = -7;
        Phone.start("ms-skPos", "1");
        Phone.toMainMenu();
        Phone.choose(7);
        Phone.press(right);
        assertTrue("the right soft key does not go back", Phone.shows(Engine.menuHelp));
        Phone.press(left);
        assertTrue(Phone.shows(Engine.menuMain));

        // UP moves the main-menu cursor onto the settings entry, and the left key must not open
        // it.
        Phone.press(Phone.UP);
        Phone.press(left);
        assertTrue("the left soft key does not confirm", Phone.shows(Engine.menuMain));
        Phone.press(right);
        assertTrue(Phone.shows(Engine.menuSetting));
        assertFalse(Engine.soundOn);
        Phone.press(right);
        assertTrue(Engine.soundOn);
    }
}
