import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J13 on levels 7 and 5: as level 7 opens its script sets one tuft of wild grass alight and the
 * fire spreads to the grass touching it; on level 5 the spring throws the player over the wall
 * to where the script moved it and frees it there, shown again.
 */
public class GameWorldSpringAndGrassTest {
    @Test
    public void theGrassBurnsOnAndTheSpringThrowsThePlayer() throws Exception {
        Phone.records(new byte[] {1}, new byte[] {7, 0, 0});
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(3);
        Phone.press(Phone.FIVE);
        GameWorldPlayTest.toPlay();
        assertEquals(7, GameWorld.level);
        int grass = 0;
        for (Object o : Engine.gameWorld.objects) {
            if (((GameObject) o).spriteId == 30) {
                assertEquals("every tuft burns", 1, ((GameObject) o).sprite.currentAnimation);
                ++grass;
            }
        }
        assertEquals(3, grass);

        Phone.press(Phone.OK);
        Phone.choose(2);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        Phone.choose(3);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        GameWorldPlayTest.toPlay();
        assertEquals(5, GameWorld.level);
        GameObject p = GameWorld.player;
        Phone.hold(Phone.UP, 14);
        Phone.hold(Phone.RIGHT, 40);
        while (p.getRow() < 10) {
            Phone.press(Phone.DOWN);
        }
        assertEquals("beside the spring", 14, p.getCol());
        Phone.hold(Phone.RIGHT, 10);
        Phone.waitFor("the throw to end", () -> !Engine.gameWorld.bIsFreezeTime);
        assertEquals(6, p.getRow());
        assertEquals(15, p.getCol());
        assertFalse(Engine.gameWorld.playerLocked);
        assertTrue(p.sprite.visible);
        assertSame(p, Engine.gameWorld.focusedObject);
    }
}
