import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J13 and J19 on level 1: the elephant pushes the stone out of the gap; standing still in the
 * swamp sinks it and restarts the level with a retry; the level's nuts are banked with a carry
 * into the hundreds.
 */
public class GameWorldRulesTest {
    @Test
    public void stoneSwampAndTheBonusCarry() throws Exception {
        Phone.records(new byte[] {1}, new byte[] {1, 95, 0});
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(3);
        Phone.press(Phone.FIVE);
        GameWorldPlayTest.toPlay();
        assertEquals(1, GameWorld.level);
        GameObject stone = null;
        for (Object o : Engine.gameWorld.objects) {
            if (((GameObject) o).spriteId == 5) {
                stone = (GameObject) o;
            }
        }
        assertEquals(7, stone.getCol());
        Phone.hold(Phone.RIGHT, 70);
        assertTrue("the stone was pushed out of the gap", stone.getCol() > 7);

        GameWorld old = Engine.gameWorld;
        Phone.hold(Phone.LEFT, 9);
        Phone.hold(Phone.DOWN, 10);
        Phone.hold(Phone.RIGHT, 3);
        Phone.waitFor("the player to sink", () -> GameWorld.isPlayerOnSwamp);
        Phone.waitFor("the restart", () -> Engine.gameWorld != old && Engine.gameWorld != null);
        assertEquals(1, GameWorld.retriesNum);

        GameWorldPlayTest.toPlay();
        Phone.hold(Phone.RIGHT, 70);
        Phone.hold(Phone.UP, 30);
        GameWorldWinTest.waitForStatistics();
        GameWorldWinTest.field("bonusCollected").setInt(Engine.gameWorld, 10);
        Phone.press(Phone.FIVE);
        GameWorldPlayTest.toPlay();
        assertEquals(2, GameWorld.level);
        assertArrayEquals("95 + 10 nuts = 1 hundred and 5", new byte[] {2, 5, 1}, Phone.record(2));
    }
}
