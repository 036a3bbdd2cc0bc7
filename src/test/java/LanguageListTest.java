/*
 * Reads multi.dat as an int n, then n language names and n file names, and starts with
 * ms-multiLang at 1. The first menu must list exactly those names and ignore BACK. Moving down n -
 * 1 times picks the last language. Its file, with ^ replaced by the MIDlet-Version, must then
 * equal Engine.text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J1 with ms-multiLang=1: the list from multi.dat, and the chosen file becomes the text table. */
public class LanguageListTest {
    @Test
    public void chosenLanguageFileBecomesTheTextTable() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.resource("multi.dat")));
        int n = in.readInt();
        List<String> names = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        // The first n strings go to names and the rest to files, so for n = 2 the order is name,
        // name, file, file.
        for (int i = 0; i < 2 * n; i++) {
            (i < n ? names : files).add(in.readUTF());
        }

        Phone.start("ms-multiLang", "1", "MIDlet-Version", "1.0");
        Phone.waitFor("the language list", () -> Engine.state == Engine.GS_MENU && Engine.menuCurrent != null);
        Menu list = Engine.menuCurrent;
        assertEquals(names, Arrays.asList(list.text));
        Phone.press(Phone.BACK);
        assertTrue("BACK cannot leave the list", Engine.menuCurrent == list);

        for (int i = 0; i < n - 1; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIVE);
        Phone.waitFor("the sound question", () -> Phone.shows(Engine.menuSound));
        List<String> chosen = Phone.textTable(files.get(n - 1));
        chosen.set(25, chosen.get(25).replaceFirst("\\^", "1.0"));
        assertEquals(chosen, Arrays.asList(Engine.text));
    }
}
