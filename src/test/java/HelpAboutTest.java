/*
 * Starts with MIDlet-Version 2.5.1, drives Help's scroll offset, read from Menu's private
 * ScrollWordsYOffset, to both ends, then checks About's first line and that About's screen changes
 * with no key held.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** J8 help scrolls by hand between its ends; J9 about scrolls by itself and shows MIDlet-Version. */
public class HelpAboutTest {
    @Test
    public void helpScrollsByHandAndStopsAtBothEnds() throws Exception {
        Phone.start("MIDlet-Version", "2.5.1");
        Phone.toMainMenu();

        Phone.choose(7);
        assertTrue(Phone.shows(Engine.menuHelp));
        Phone.hold(Phone.UP, 5);
        assertEquals("the top end", 0, offset());
        Phone.hold(Phone.DOWN, 3);
        // Scrolling down makes the offset negative, so the top end is 0 and the bottom is its
        // lowest value.
        assertTrue("scrolls down", offset() < 0);
        int bottom = scrollUntilItStops(Phone.DOWN);
        assertEquals("stops at the bottom", bottom, offset());
        assertEquals(0, scrollUntilItStops(Phone.UP));
        Phone.press(Phone.FIVE);
        assertTrue(Phone.shows(Engine.menuHelp));
        Phone.press(Phone.BACK);
        assertTrue(Phone.shows(Engine.menuMain));

        Phone.choose(8);
        assertTrue(Phone.shows(Engine.menuAbout));
        String about = Phone.textTable("lang.dat").get(25);
        assertTrue(about.indexOf('^') >= 0);
        assertEquals(about.replaceFirst("\\^", "2.5.1"), Engine.menuAbout.text[0]);
        Phone.frames(2);
        int[] before = Phone.screen();
        Phone.frames(5);
        assertFalse("the text moves with no key held", Arrays.equals(before, Phone.screen()));
        Phone.press(Phone.BACK);
        assertTrue(Phone.shows(Engine.menuMain));
    }

    /**
     * Holds the key 10 frames at a time until two readings match and returns that offset; n caps
     * it at 40 rounds, so a scroll that never settles ends with its last reading.
     */
    private static int scrollUntilItStops(int key) {
        int last;
        int n = 0;
        do {
            last = offset();
            Phone.hold(key, 10);
        } while (offset() != last && ++n < 40);
        return last;
    }

    private static int offset() {
        return (Integer) Phone.peek(Menu.class, "ScrollWordsYOffset");
    }
}
