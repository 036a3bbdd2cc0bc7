/*
 * Answers the opening sound question with Yes, opens the settings menu from the main menu, and
 * checks that each confirm press flips one Engine flag and swaps only that row's label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** J2 answered Yes, then J7: the sound and vibration toggles and their labels. */
public class SettingsTest {
    @Test
    public void togglesFlipTheSettingsAndTheirLabels() throws Exception {
        Phone.start();
        Phone.waitFor("the sound question", () -> Phone.shows(Engine.menuSound));
        // The question opens on No, so UP selects Yes and sound starts on.
        Phone.press(Phone.UP);
        Phone.toMainMenu();
        assertTrue(Engine.soundOn);

        Phone.choose(6);
        assertTrue(Phone.shows(Engine.menuSetting));
        assertEquals(Phone.texts(21, 23), Arrays.asList(Engine.menuSetting.text));
        Phone.press(Phone.FIVE);
        assertFalse(Engine.soundOn);
        assertEquals(Phone.texts(22, 23), Arrays.asList(Engine.menuSetting.text));
        // OK confirms the same row as FIVE, turning sound back on and restoring label 21.
        Phone.press(Phone.OK);
        assertTrue(Engine.soundOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertFalse(Engine.vibrateOn);
        assertEquals(Phone.texts(21, 24), Arrays.asList(Engine.menuSetting.text));

        Phone.press(Phone.BACK);
        assertTrue(Phone.shows(Engine.menuMain));
    }
}
