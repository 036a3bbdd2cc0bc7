import java.io.File;
import java.util.Arrays;

/**
 * The next run for ProgressKeptTest, in a JVM of its own: starts the game on the record store in
 * the folder given, opens the shop (it reads record 3 only then), and prints what it found.
 */
public class NextRun {
    public static void main(String[] args) throws Exception {
        int status = 1;
        try {
            Phone.fileStore(new File(args[0]));
            Phone.start();
            Phone.toMainMenu();
            System.out.println("next vibrateOn=" + Engine.vibrateOn);
            System.out.println("next vibrationLabel=" + Engine.menuSetting.text[1]);
            System.out.println("next unlockLevelRecord=" + GameWorld.unlockLevelRecord);
            System.out.println("next continueEntries=" + Engine.menuContinue.length());
            System.out.println("next info=" + Arrays.toString(Engine.saveSlotInfoBytes));
            Phone.choose(9);
            System.out.println("next figurines=" + Arrays.toString(Engine.saveSlotFigurinesBytes));
            status = 0;
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        System.exit(status);
    }
}
