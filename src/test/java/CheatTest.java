/*
 * Drives the game through Phone on the main menu: a key sequence broken by a stray 2 leaves cheat
 * mode off, the full code turns it on and unlocks every level into Continue, and typing it again
 * turns it off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** J21: 4 6 4 4 6 6 0 on a menu turns on GOD mode and unlocks all nine levels; a stray key breaks it. */
public class CheatTest {
    @Test
    public void cheatCodeUnlocksAllLevelsAndAStrayKeyBreaksIt() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        assertFalse("nothing unlocked: no Continue", Arrays.asList(Engine.menuMain.text).contains(Engine.getText(3)));

        Phone.type("4644" + "2" + "660");
        assertFalse("a stray key breaks the code", Engine.isCheatMode);
        Phone.type("4644660");
        assertTrue("GOD", Engine.isCheatMode);
        // The unlock and its save are checked only after two frames have run, not straight after
        // the last key.
        Phone.frames(2);
        // 8 is the highest level index, so levels 0..8 give the nine Continue entries checked
        // below.
        assertEquals(8, GameWorld.unlockLevelRecord);
        assertEquals(8, Engine.saveSlotInfoBytes[0]);
        Phone.choose(3);
        assertTrue(Phone.shows(Engine.menuContinue));
        assertEquals(9, Engine.menuContinue.length());
        assertEquals(Arrays.asList(Engine.levelName).subList(0, 9), Arrays.asList(Engine.menuContinue.text));

        Phone.type("4644660");
        assertFalse("the code again turns it off", Engine.isCheatMode);
    }
}
