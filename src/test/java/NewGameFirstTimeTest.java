import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J5 with nothing unlocked: New game starts level 0 at once, with no question. */
public class NewGameFirstTimeTest {
    @Test
    public void newGameStartsLevelZeroAtOnce() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(4);
        assertTrue(Engine.state == Engine.GS_LOADING || Engine.state == Engine.GS_INGAME);
        assertEquals(0, GameWorld.level);
    }
}
