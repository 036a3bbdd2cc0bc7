import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * J11 and J12 in a trial build (ms-demoMode 1, ms-upSell 1): the trial menu keeps out the saved
 * levels and the shop, "get the game" and the upsell entry show pages, start trial plays level 0.
 */
public class TrialTest {
    @Test
    public void trialMenuPagesAndStartTrial() throws Exception {
        Phone.records(new byte[] {1}, new byte[] {4, 50, 0});
        Phone.start("ms-demoMode", "1", "ms-upSell", "1");
        Phone.toMainMenu();
        assertEquals(Phone.texts(92, 86, 93, 6, 7, 8, 10), Arrays.asList(Engine.menuMain.text));

        Phone.choose(92);
        assertTrue(Phone.shows(Engine.menuDemoGetTheGame));
        Phone.press(Phone.FIVE);
        assertTrue(Phone.shows(Engine.menuDemoGetTheGame));
        Phone.press(Phone.BACK);
        Phone.choose(93);
        assertTrue(Phone.shows(Engine.menuUpsell));
        Phone.press(Phone.FIVE);
        assertTrue(Phone.shows(Engine.menuUpsell));
        Phone.press(Phone.BACK);
        assertTrue(Phone.shows(Engine.menuMain));
        assertTrue("no link is opened", Phone.requestedUrls.isEmpty());

        Phone.choose(86);
        assertTrue(Phone.shows(Engine.menuDemoStart));
        Phone.press(Phone.FIVE);
        assertTrue(Engine.state == Engine.GS_LOADING || Engine.state == Engine.GS_INGAME);
        assertEquals(0, GameWorld.level);
        assertEquals(0, GameWorld.unlockLevelRecord);
    }
}
