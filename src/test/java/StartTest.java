/*
 * Follows a fresh start with no store records through the sound question, two brand pages, a
 * splash and the main menu. Menu texts are compared against entries of lang.dat, and the cursor
 * defaults and wrapping are checked. Engine's brandIndex counts the pages: 0 and 1 for the brand
 * pages and 2 for the splash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J1-J3 with a default JAD and an empty store: sound question, brand pages, splash, main menu. */
public class StartTest {
    @Test
    public void soundQuestionBrandPagesAndSplashLeadToTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitFor("the sound question", () -> Phone.shows(Engine.menuSound));
        List<String> lang = Phone.textTable("lang.dat");
        assertEquals(Arrays.asList(lang.get(17), lang.get(18)), Arrays.asList(Engine.menuSound.text));
        assertEquals("No is the default", 1, Engine.menuSound.cursor);
        Phone.press(Phone.BACK);
        assertTrue("BACK cannot leave the question", Phone.shows(Engine.menuSound));

        // Confirming the default No moves on to the brand pages with sound off.
        Phone.press(Phone.FIVE);
        assertEquals(Engine.GS_BRAND, Engine.state);
        assertFalse(Engine.soundOn);
        for (int page = 0; page < 2; page++) {
            assertEquals(page, Phone.peek(Engine.class, "brandIndex"));
            Phone.press(Phone.FIVE);
        }
        assertEquals("the splash", 2, Phone.peek(Engine.class, "brandIndex"));
        // ZERO, not the confirm key, is pressed to leave the splash.
        Phone.press(Phone.ZERO);

        assertTrue(Phone.shows(Engine.menuMain));
        assertEquals(Arrays.asList(lang.get(4), lang.get(9), lang.get(6), lang.get(7), lang.get(8), lang.get(10)),
                Arrays.asList(Engine.menuMain.text));
        assertEquals(0, Engine.menuMain.cursor);
        Phone.press(Phone.BACK);
        assertTrue("BACK does nothing on the main menu", Phone.shows(Engine.menuMain));
        // The main menu has six entries, so UP from index 0 wraps to 5 and DOWN wraps back to 0.
        Phone.press(Phone.UP);
        assertEquals("up from the top wraps to Exit", 5, Engine.menuMain.cursor);
        Phone.press(Phone.DOWN);
        assertEquals(0, Engine.menuMain.cursor);
    }
}
