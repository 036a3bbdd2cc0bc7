/*
 * Runs the game on a file store in a new temporary folder, seeded with records 1 and 2, changes a
 * setting and buys in the shop, then exits through the confirmation menu and checks both records.
 * nextRun then starts NextRun in a second JVM on the same folder and parses its "next key=value"
 * lines into a map for the last assertions.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * J10 and J22: Exit asks first, Yes saves records 1 and 2 and ends the MIDlet; the next run (a new
 * JVM on the same record store, see NextRun) finds the level, the bonus, the figurine and the
 * vibration choice.
 */
public class ProgressKeptTest {
    @Test
    public void exitSavesAndTheNextRunFindsTheProgress() throws Exception {
        File folder = Files.createTempDirectory("store").toFile();
        // records writes through Phone.store and start hands it to the host, so the file store
        // must be set before either.
        Phone.fileStore(folder);
        Phone.records(new byte[] {1}, new byte[] {3, 50, 1});
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(6);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.BACK);
        Phone.choose(9);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.BACK);

        Phone.choose(10);
        assertTrue(Phone.shows(Engine.menuExit));
        assertEquals("No is the default", 1, Engine.menuExit.cursor);
        Phone.press(Phone.FIVE);
        assertTrue(Phone.shows(Engine.menuMain));
        Phone.choose(10);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        Phone.waitFor("the MIDlet to end", () -> Phone.ended && !Engine.running);
        assertArrayEquals(new byte[] {0}, Phone.record(1));
        // 50 nuts plus 1 hundred is 150, and 60 spent in the shop leaves 90 nuts and 0 hundreds.
        assertArrayEquals("150 - 60 = 90", new byte[] {3, 90, 0}, Phone.record(2));

        Map<String, String> next = nextRun(folder);
        assertEquals("false", next.get("vibrateOn"));
        assertEquals(Engine.getText(24), next.get("vibrationLabel"));
        assertEquals("3", next.get("unlockLevelRecord"));
        assertEquals("4", next.get("continueEntries"));
        assertEquals("[3, 90, 0]", next.get("info"));
        assertEquals("[0, 1, 0, 0, 0]", next.get("figurines"));
    }

    private static Map<String, String> nextRun(File folder) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Surefire puts the test class path in surefire.test.class.path, which the child JVM needs
        // to load NextRun and the game.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", cp, "NextRun", folder.getPath())
                .redirectErrorStream(true).start();
        Map<String, String> values = new HashMap<String, String>();
        StringBuilder all = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        // Errors are merged into the output, so all holds everything for the exit-code message;
        // "next " lines are keyed by the text before the first =.
        for (String line; (line = r.readLine()) != null;) {
            all.append(line).append('\n');
            if (line.startsWith("next ")) {
                values.put(line.substring(5, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        }
        assertTrue("next run did not finish", p.waitFor(120, TimeUnit.SECONDS));
        assertEquals(all.toString(), 0, p.exitValue());
        return values;
    }
}
