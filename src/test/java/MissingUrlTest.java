import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ms-demoMode 2 and ms-upSell 2 with no URL: the link entries do nothing and the game keeps running. */
public class MissingUrlTest {
    @Test
    public void linkEntriesWithoutUrlDoNothing() throws Exception {
        Phone.start("ms-demoMode", "2", "ms-upSell", "2");
        Phone.toMainMenu();
        Phone.choose(92);
        Phone.frames(3);
        Phone.choose(93);
        Phone.frames(3);
        assertTrue(Phone.shows(Engine.menuMain));
        assertTrue(Engine.running && !Phone.ended);
        assertTrue(Phone.requestedUrls.isEmpty());
    }
}
