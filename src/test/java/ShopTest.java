/*
 * Seeds the store with a bonus of 110, then browses and buys figurines, reading the shop's screen
 * index through Phone.peek. Each buy opens a prompt on No, so UP then FIVE confirms it. After each
 * attempt the test checks the bonus bytes and the five owned flags, and leaving the shop must
 * write those flags to record 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J6: browse the five figurines, buy with the bonus (borrowing from the hundreds), fail without it. */
public class ShopTest {
    @Test
    public void buyingSpendsTheBonusOnceAndLeavingSavesRecordThree() throws Exception {
        // The bonus bytes {0, 10, 1} hold 10 plus one hundred, so the first purchase must borrow
        // that hundred.
        Phone.records(new byte[] {1}, new byte[] {0, 10, 1});
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(9);
        assertTrue(Phone.shows(Engine.menuFigurines));
        assertEquals(0, screen());
        // Five RIGHT presses visit screens 1 to 4 and then wrap back to 0.
        for (int i = 1; i <= 5; i++) {
            Phone.press(Phone.RIGHT);
            assertEquals(i % 5, screen());
        }
        Phone.press(Phone.LEFT);
        assertEquals("left from the first wraps to the last", 4, screen());
        Phone.press(Phone.RIGHT);

        Phone.press(Phone.FIVE);
        assertEquals("the prompt opens on No", 1, Engine.menuFigurines.cursor);
        Phone.press(Phone.RIGHT);
        assertEquals("browsing is locked while the prompt is open", 0, screen());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertArrayEquals("110 - 80 = 30", new byte[] {0, 30, 0}, Engine.saveSlotInfoBytes);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, Engine.saveSlotFigurinesBytes);

        Phone.press(Phone.FIVE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertArrayEquals("a bought figurine is not sold twice", new byte[] {0, 30, 0}, Engine.saveSlotInfoBytes);

        // Screen 1 costs more than the 30 left, so the purchase is refused and nothing is spent or
        // marked.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertEquals(Boolean.TRUE, Phone.peek(Menu.class, "bIsFigurinesWithoutEnoughBonus"));
        assertArrayEquals(new byte[] {0, 30, 0}, Engine.saveSlotInfoBytes);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, Engine.saveSlotFigurinesBytes);
        Phone.frames(25);
        assertEquals("the message clears itself", Boolean.FALSE, Phone.peek(Menu.class, "bIsFigurinesWithoutEnoughBonus"));

        // Screen 2 costs exactly the remaining 30, so the balance drops to zero without touching
        // the hundreds byte.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertArrayEquals("exactly enough: 30 - 30, no borrow", new byte[] {0, 0, 0}, Engine.saveSlotInfoBytes);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0}, Engine.saveSlotFigurinesBytes);

        Phone.press(Phone.BACK);
        assertTrue(Phone.shows(Engine.menuMain));
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0}, Phone.record(3));
    }

    /**
     * Reads Menu's current figurine screen index through Phone.peek.
     */
    private static int screen() {
        return (Integer) Phone.peek(Menu.class, "figurinesCurrentScreen");
    }
}
