/*
 * Decodes a packed resource of length-prefixed arrays into static tables, keeping four of them and
 * reading past the others so the stream stays aligned. loadArrays gets the bytes from
 * PakResources, walks the arrays in a fixed order and stores the chosen ones in public fields,
 * which unloadArrays later sets back to null. Any read failure is passed to ErrorPrinter.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ArrayLoader {

    public static short[] knownTileIds;
    public static byte[] stepArgCounts;
    public static byte[] groundTypes;
    public static byte[] levelTimeLimits;

    public static void loadArrays(String resourceName) {
        try {
            byte[] dataBuf = PakResources.getResourceByName(resourceName);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dataBuf));
            // The seven leading arrays and the last one are read and dropped; each read still has
            // to happen because every array starts where the previous one ended.
            if (resourceName == "arrays.bin") {
                readByteArray(dis);
                readByteArray(dis);
                readByteArray(dis);
                readByteArray(dis);
                readByteArray(dis);
                readByteArray(dis);
                readByteArray(dis);
                knownTileIds = readShortArray(dis);
                stepArgCounts = readByteArray(dis);
                groundTypes = readByteArray(dis);
                levelTimeLimits = readByteArray(dis);
                readByteArray(dis);
            }
            dis.close();
        } catch (Exception e) {
            ErrorPrinter.print(e);
        }
    }

    public static void unloadArrays(String resourceName) {
        if (resourceName == "arrays.bin") {
            knownTileIds = null;
            stepArgCounts = null;
            groundTypes = null;
            levelTimeLimits = null;
        }
    }

    // Reads a length byte followed by that many bytes
    private static byte[] readByteArray(DataInputStream dis) throws Exception {
        // read returns a value from 0 to 255, so each array holds at most 255 entries.
        byte[] result = new byte[dis.read()];
        dis.readFully(result);
        return result;
    }

    // Reads a length byte followed by that many shorts
    private static short[] readShortArray(DataInputStream dis) throws Exception {
        short[] result = new short[dis.read()];
        for (int i = 0; i < result.length; i++) {
            result[i] = dis.readShort();
        }
        return result;
    }
}
