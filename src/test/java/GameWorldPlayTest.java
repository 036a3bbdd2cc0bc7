/*
 * Plays level 0 as one running game that the tests share, each starting where the previous one
 * left off; NAME_ASCENDING fixes that order, which runs the observe test before the pause test.
 * toPlay is the wait after every level start, and retriesNum is read before and after each
 * restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J13-J18 on level 0, one level start after another: loading, walking and a wall, the in-game
 * menu (resume, restart, main menu), a pause, observe mode, a time out, and a fresh start from
 * the main menu that counts none of the retries before it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameWorldPlayTest {

    /**
     * Waits for play and reads the level's opening texts with 5 until its clock runs. 5 goes only
     * to a text on screen: a spare one would start an action, which drops the keys held meanwhile.
     */
    static void toPlay() throws Exception {
        Phone.waitFor("play", () -> Engine.state == Engine.GS_INGAME && Engine.gameWorld != null);
        // modalBubble is a declared field of GameWorld read through reflection, so the loop can
        // see a modal text as well as the public dialog bubble.
        Field modal = GameWorld.class.getDeclaredField("modalBubble");
        modal.setAccessible(true);
        while (Engine.gameWorld.bIsFreezeTime) {
            if (modal.get(Engine.gameWorld) != null || Engine.gameWorld.dialogSpeechBubble != null) {
                Phone.press(Phone.FIVE);
            } else {
                // With no text shown, one frame passes so the freeze can lift on its own; the loop
                // ends only once bIsFreezeTime is false.
                Phone.frames(1);
            }
        }
    }

    @Test
    public void a_loadingReachesPlayAndTheElephantWalksUpToAWall() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(4);
        toPlay();
        assertSame(GameObject.gameWorld, Engine.gameWorld);
        GameObject p = GameWorld.player;
        assertSame(Engine.gameWorld.player_ele, p);
        // The elephant starts at row 3, column 2; the wall to its left stops it at column 1.
        assertEquals(3, p.getRow());
        assertEquals(2, p.getCol());

        int x = p.x;
        Phone.hold(Phone.RIGHT, 4);
        assertTrue("moved right", p.x > x);
        Phone.hold(Phone.LEFT, 30);
        x = p.x;
        Phone.hold(Phone.LEFT, 5);
        assertEquals("the wall stops it", x, p.x);
        assertEquals(1, p.getCol());
        assertEquals(3, p.getRow());
    }

    @Test
    public void b_inGameMenuResumes() throws Exception {
        Phone.press(Phone.OK);
        assertEquals(Engine.GS_INGAMEMENU, Engine.state);
        assertSame(Engine.menuInGame, Engine.menuCurrent);
        // The menu opens with the cursor on its first entry and freezes the clock; entry text 12
        // resumes.
        assertEquals(0, Engine.menuInGame.cursor);
        assertTrue(GameWorld.isIGM);
        assertTrue(Engine.gameWorld.bIsFreezeTime);
        Phone.choose(12);
        assertEquals(Engine.GS_INGAME, Engine.state);
        assertFalse(GameWorld.isIGM);
        assertFalse(Engine.gameWorld.bIsFreezeTime);
    }

    @Test
    public void c_pauseAndResume() throws Exception {
        // Raising handleEvent makes the engine enter the pause screen on a later frame, frozen
        // until 5 is pressed.
        Engine.handleEvent = true;
        Phone.waitFor("the pause screen", () -> Engine.state == Engine.GS_PAUSE);
        assertTrue(Engine.gameWorld.bIsFreezeTime);
        Phone.press(Phone.FIVE);
        assertEquals(Engine.GS_INGAME, Engine.state);
        assertFalse(Engine.gameWorld.bIsFreezeTime);
    }

    @Test
    public void c_observeModeLooksAroundAndHashReturns() throws Exception {
        GameWorld gw = Engine.gameWorld;
        GameObject p = GameWorld.player;
        int x = p.x;
        // # swaps control to observeObject and clears the static player, so arrows move the view
        // while the elephant keeps its x.
        Phone.press('#');
        assertTrue(GameWorld.isObserveStyle);
        assertEquals(null, GameWorld.player);
        assertSame(gw.observeObject, gw.focusedObject);
        int seen = gw.observeObject.x;
        Phone.hold(Phone.RIGHT, 10);
        assertTrue("the view moves", gw.observeObject.x > seen);
        assertEquals("the elephant stays", x, p.x);
        Phone.press('#');
        assertFalse(GameWorld.isObserveStyle);
        assertSame(p, GameWorld.player);
        assertSame(p, gw.focusedObject);
        assertFalse(gw.bIsFreezeTime);
    }

    @Test
    public void d_restartReloadsTheLevelAndCountsARetry() throws Exception {
        GameWorld old = Engine.gameWorld;
        int retries = GameWorld.retriesNum;
        Phone.press(Phone.OK);
        // Entry text 13 asks for confirmation in menuRestart; UP then 5 accepts it.
        Phone.choose(13);
        assertTrue(Phone.shows(Engine.menuRestart));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        toPlay();
        // A restart builds a new GameWorld, adds one retry and puts the elephant back at column 2.
        assertNotSame(old, Engine.gameWorld);
        assertEquals(retries + 1, GameWorld.retriesNum);
        assertEquals(0, GameWorld.level);
        assertEquals(2, GameWorld.player.getCol());
    }

    @Test
    public void e_timeOutRestartsTheLevelWithARetry() throws Exception {
        GameWorld old = Engine.gameWorld;
        int retries = GameWorld.retriesNum;
        // Elapsed ticks are Engine.tick minus levelTimeTick, here 601, one more than the 600
        // limit, so the limit is already passed.
        GameWorld.currentLevelTimeLimit = 600;
        GameWorld.levelTimeTick = Engine.tick - 601;
        Phone.waitFor("a new world", () -> Engine.gameWorld != null && Engine.gameWorld != old);
        toPlay();
        assertEquals(retries + 1, GameWorld.retriesNum);
        assertEquals(0, GameWorld.level);
    }

    @Test
    public void f_inGameMenuBackToTheMainMenu() throws Exception {
        Phone.press(Phone.OK);
        // Entry text 2 leads to menuBackToMenu; confirming drops the world and clears the in-game
        // menu flag.
        Phone.choose(2);
        assertTrue(Phone.shows(Engine.menuBackToMenu));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertTrue(Phone.shows(Engine.menuMain));
        assertEquals(null, Engine.gameWorld);
        assertFalse(GameWorld.isIGM);
    }

    @Test
    public void g_aLevelStartedFromTheMenuCountsNoEarlierRetries() throws Exception {
        // The restart and time out above each added a retry; a start from the main menu resets the
        // count to 0.
        assertTrue("retries counted above", GameWorld.retriesNum > 0);
        Phone.choose(4);
        toPlay();
        assertEquals(0, GameWorld.level);
        assertEquals(0, GameWorld.retriesNum);
    }
}
