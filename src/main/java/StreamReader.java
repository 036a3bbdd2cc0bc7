/*
 * Static helpers read arrays prefixed by a single length byte (0 to 255). At end of stream the
 * length read is -1, and the array allocation then throws.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class StreamReader {
	public static short[] interactableTiles;
	public static byte[] scriptStepLengths;
	public static byte[] spritesOnBottom;
	public static byte[] levelTimeLimits;

	public static byte[] readByteArray(DataInputStream in) throws IOException {
		byte[] arr = new byte[in.read()];
		in.readFully(arr);
		return arr;
	}

	public static short[] readShortArray(DataInputStream in) throws IOException {
		short[] arr = new short[in.read()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = in.readShort();
		}
		return arr;
	}
}
