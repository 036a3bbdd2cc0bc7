/*
 * Seeds two stored records before start, the second giving unlocked level 2, then checks that
 * Continue heads the main menu, lists levels 0 to 2 with the cursor on 2, that Back returns, and
 * that picking level 1 loads it while the unlock record stays 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** J4: with level 2 unlocked, Continue lists levels 0..2 and starts the chosen one. */
public class ContinueTest {
    @Test
    public void continueListsTheUnlockedLevelsAndLoadsTheChosenOne() throws Exception {
        Phone.records(new byte[] {1}, new byte[] {2, 0, 0});
        Phone.start();
        Phone.toMainMenu();
        assertEquals(Phone.texts(3, 4, 9, 6, 7, 8, 10), Arrays.asList(Engine.menuMain.text));

        Phone.choose(3);
        assertTrue(Phone.shows(Engine.menuContinue));
        assertEquals(Arrays.asList(Engine.levelName).subList(0, 3), Arrays.asList(Engine.menuContinue.text));
        assertEquals("opens on the last level played", 2, Engine.menuContinue.cursor);
        Phone.press(Phone.BACK);
        assertTrue(Phone.shows(Engine.menuMain));

        Phone.choose(3);
        // From the cursor at 2, UP moves to level 1, which 5 then starts.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertTrue(Engine.state == Engine.GS_LOADING || Engine.state == Engine.GS_INGAME);
        assertNotNull(Engine.gameWorld);
        assertEquals(1, GameWorld.level);
        assertEquals(2, GameWorld.unlockLevelRecord);
    }
}
