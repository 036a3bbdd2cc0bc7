/*
 * The three tests share one started game and run in name order, each picking up where the last
 * stopped. a starts a new game and wins level 0. b goes back through the main menu to Continue,
 * uses the cheat to reach level 8 and cycles control with *. c wins level 8. field and
 * waitForStatistics reach the world's private levelEnding flag by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J19-J21: walking level 0 to its animal wins it; the statistics and a key bank the bonus,
 * unlock and save level 1, which Continue then lists. With the cheat code, * passes control
 * between the three characters of level 8, holding 0 wins it, and the ending follows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameWorldWinTest {

    /** A private field of the world (statistics-screen state the world keeps to itself). */
    static Field field(String name) throws Exception {
        // getDeclaredField finds only fields declared on GameWorld itself, and setAccessible lets
        // a test read and write the private one.
        Field f = GameWorld.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void waitForStatistics() throws Exception {
        final Field ending = field("levelEnding");
        Phone.waitFor("the statistics", () -> {
            try {
                // The world is null between levels and after the ending, so the null check counts
                // that as not yet rather than calling getBoolean without an instance.
                return Engine.gameWorld != null && ending.getBoolean(Engine.gameWorld);
            } catch (Exception e) {
                // A BooleanSupplier cannot throw checked reflection exceptions, so a failed read
                // becomes an AssertionError and fails at once instead of waiting out the timeout.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void a_winningLevelZeroBanksTheBonusAndUnlocksAndSavesLevelOne() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(4);
        GameWorldPlayTest.toPlay();
        assertEquals(0, GameWorld.unlockLevelRecord);
        Phone.hold(Phone.RIGHT, 40);
        waitForStatistics();
        // Fixing bonusCollected at 3 before 5 banks it makes record 2 predictable: level 1, 3, 0.
        field("bonusCollected").setInt(Engine.gameWorld, 3);
        Phone.press(Phone.FIVE);
        GameWorldPlayTest.toPlay();
        assertEquals(1, GameWorld.level);
        assertEquals(1, GameWorld.unlockLevelRecord);
        assertEquals(0, GameWorld.retriesNum);
        assertArrayEquals(new byte[] {1, 3, 0}, Phone.record(2));
    }

    @Test
    public void b_starPassesControlBetweenTheCharactersOnTheMap() throws Exception {
        Phone.press(Phone.OK);
        Phone.choose(2);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertEquals("Continue lists levels 0 and 1", Arrays.asList(Engine.levelName).subList(0, 2),
                Arrays.asList(Engine.menuContinue.text));
        Phone.type("4644660");
        assertTrue(Engine.isCheatMode);
        Phone.waitFor("the cheat to unlock level 8", () -> GameWorld.unlockLevelRecord == 8);
        Phone.choose(3);
        // Continue must open with its cursor on level 8, the level the cheat unlocked.
        assertEquals(8, Engine.menuContinue.cursor);
        Phone.press(Phone.FIVE);
        GameWorldPlayTest.toPlay();
        assertEquals(8, GameWorld.level);
        GameWorld gw = Engine.gameWorld;
        assertSame(gw.player_ele, GameWorld.player);
        Phone.press('*');
        assertSame(gw.player_tiger, GameWorld.player);
        Phone.frames(20);
        Phone.press('*');
        assertSame(gw.player_sid, GameWorld.player);
        Phone.frames(20);
        Phone.press('*');
        assertSame(gw.player_ele, GameWorld.player);
    }

    @Test
    public void c_winningTheLastLevelShowsTheEnding() throws Exception {
        Phone.frames(20);
        Phone.hold(Phone.ZERO, 3);
        waitForStatistics();
        Phone.press(Phone.FIVE);
        assertEquals(Engine.GS_END_ALL_LEVEL, Engine.state);
        assertEquals(0, Engine.endingScreenState);
        assertNull(Engine.gameWorld);
        // Record 2 still names level 8 as its first byte once the last level is won.
        assertEquals(8, Phone.record(2)[0]);
    }
}
