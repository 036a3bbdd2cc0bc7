/*
 * Starts a trial build with ms-demoMode at 1 and enters the cheat code. It then wins each level
 * below Engine.maxDemoLevel in turn by holding 0 and pressing 5 on the statistics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J11: a trial build plays levels 0 to 2 and then shows the trial-over menu. */
public class GameWorldTrialTest {
    @Test
    public void theTrialStopsAfterItsLastLevel() throws Exception {
        Phone.start("ms-demoMode", "1");
        Phone.toMainMenu();
        Phone.type("4644660");
        assertTrue(Engine.isCheatMode);
        Phone.choose(86);
        Phone.press(Phone.FIVE);
        for (int level = 0; level < Engine.maxDemoLevel; level++) {
            GameWorldPlayTest.toPlay();
            assertEquals(level, GameWorld.level);
            Phone.hold(Phone.ZERO, 3);
            GameWorldWinTest.waitForStatistics();
            Phone.press(Phone.FIVE);
        }
        // After the last trial level, pressing 5 must lead to the trial-over menu with no world
        // left.
        Phone.waitFor("the trial-over menu", () -> Phone.shows(Engine.menuDemoEnd));
        assertEquals(null, Engine.gameWorld);
    }
}
