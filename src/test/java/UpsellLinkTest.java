import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** J12 with ms-upSell 2: the first main-menu entry hands ms-upSellUrl to the phone and the MIDlet ends. */
public class UpsellLinkTest {
    @Test
    public void upsellEntryOpensTheUrlAndEnds() throws Exception {
        Phone.records(new byte[] {1}, new byte[] {1, 0, 0});
        Phone.start("ms-upSell", "2", "ms-upSellUrl", "http://example.com/more");
        Phone.toMainMenu();
        assertEquals(Phone.texts(93, 3, 4, 9, 6, 7, 8, 10), Arrays.asList(Engine.menuMain.text));
        Phone.press(Phone.FIVE);
        Phone.waitFor("the MIDlet to end", () -> Phone.ended);
        assertEquals(Arrays.asList("http://example.com/more"), Phone.requestedUrls);
        assertTrue(!Engine.running);
    }
}
