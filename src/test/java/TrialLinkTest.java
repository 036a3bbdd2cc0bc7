import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** J11 with ms-demoMode 2: "get the game" hands ms-demoUrl to the phone and the MIDlet ends, saving. */
public class TrialLinkTest {
    @Test
    public void getTheGameOpensTheUrlAndEnds() throws Exception {
        Phone.start("ms-demoMode", "2", "ms-demoUrl", "http://example.com/full");
        Phone.toMainMenu();
        assertEquals(Phone.texts(92, 86, 6, 7, 8, 10), Arrays.asList(Engine.menuMain.text));
        Phone.choose(92);
        Phone.waitFor("the MIDlet to end", () -> Phone.ended);
        assertEquals(Arrays.asList("http://example.com/full"), Phone.requestedUrls);
        assertArrayEquals(new byte[] {0, 0, 0}, Phone.record(2));
    }
}
