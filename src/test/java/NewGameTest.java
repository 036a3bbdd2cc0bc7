/*
 * Seeds record 2 as {3, 25, 1}, then chooses New game twice. Left on No, the first answer returns
 * to the main menu with level 3 still unlocked. UP then moves to Yes, which starts level 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J5 with progress saved: New game asks first (No by default); Yes resets the unlocked level only. */
public class NewGameTest {
    @Test
    public void newGameAsksBeforeErasingTheUnlockedLevel() throws Exception {
        Phone.records(new byte[] {1}, new byte[] {3, 25, 1});
        Phone.start();
        Phone.toMainMenu();

        Phone.choose(4);
        assertTrue(Phone.shows(Engine.menuNewGame));
        assertEquals("No is the default", 1, Engine.menuNewGame.cursor);
        Phone.press(Phone.FIVE);
        assertTrue(Phone.shows(Engine.menuMain));
        assertEquals(3, GameWorld.unlockLevelRecord);

        Phone.choose(4);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertTrue(Engine.state == Engine.GS_LOADING || Engine.state == Engine.GS_INGAME);
        assertEquals(0, GameWorld.level);
        assertEquals(0, GameWorld.unlockLevelRecord);
        // Yes changes only the first byte of the saved info, 3 to 0.
        assertArrayEquals("the bonus is kept", new byte[] {0, 25, 1}, Engine.saveSlotInfoBytes);
    }
}
