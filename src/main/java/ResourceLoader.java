/*
 * Loads binary resources bundled with the app, addressing each by an int id whose high 16 bits
 * pick a pack number and low 16 bits an index. Pack 0 means a standalone "<index>.res" file read
 * with its first four bytes skipped. Other packs are ".pak" files read entirely into memory, and
 * only one is held at a time. Name lookups hash the name and search the loaded pack, then packs 1
 * to 5. Only pack 0 results are put in the cache.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceLoader {
	private static int currentPak = -1;
	private static DataInputStream pakStream;
	private static int[] resourceIds;
	private static byte[][] resourceData;
	private static Hashtable cache;

	public static byte[] getResourceById(int id) {
		if (id == -1) return null;
		if (cache == null) cache = new Hashtable();

		byte[] cached = (byte[]) cache.get(new Integer(id));
		if (cached != null) return cached;

		// For example, id 0x00030007 gives pack 3 and index 7.
		int index = id & 0xFFFF;
		int pakNum = id >> 16 & 0xFFFF;
		byte[] result = null;

		try {
			if (pakNum == 0) {
				result = readStreamResource(index + ".res", true);
				cache.put(new Integer(id), result);
				return result;
			}
			if (currentPak != pakNum) {
				loadPak(pakNum);
			}
			// An index past the pack's entry count throws, which is caught, so null is returned.
			result = resourceData[index];
		} catch (Exception e) {}
		return result;
	}

	public static byte[] getResource(String name) {
		int id = findResourceId(name.hashCode());
		if (id == -1) {
			// Each pack other than the current one is loaded in turn, so the last pack searched
			// stays loaded.
			for (int pak = 1; pak <= 5; pak++) {
				if (pak != currentPak) {
					loadPak(pak);
					id = findResourceId(name.hashCode());
					if (id != -1) break;
				}
			}
		}
		return id != -1 ? getResourceById(id) : null;
	}

	public static int findResourceId(int hash) {
		if (currentPak == -1) return -1;
		for (int i = 0; i < resourceIds.length; i++) {
			// Builds the id in the same layout that getResourceById decodes.
			if (resourceIds[i] == hash) return currentPak << 16 | i;
		}
		return -1;
	}

	public static byte[] readResource(String name) {
		return readStreamResource(name, false);
	}

	private static byte[] readStreamResource(String name, boolean skipHeader) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = Game.midlet.getClass().getResourceAsStream("/" + name);
			if (skipHeader) in.skip(4L);
			int b;
			while ((b = in.read()) != -1) out.write(b);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static void close() {
		currentPak = -1;
		resourceIds = null;
		resourceData = null;
		try {
			if (pakStream != null) {
				pakStream.close();
				pakStream = null;
			}
		} catch (Exception e) {}
	}

	private static void loadPak(int pakNum) {
		if (currentPak != -1) close();

		currentPak = pakNum;
		if (resourceData != null) {
			resourceData = null;
			resourceIds = null;
			System.gc();
		}

		// Pak layout is a short count, then per entry an int hash, offset and size, then each
		// entry's bytes in order; offsets are ignored and data is read sequentially.
		pakStream = new DataInputStream(Game.midlet.getClass().getResourceAsStream("/" + pakNum + ".pak"));
		try {
			int count = pakStream.readShort();
			int[] offsets = new int[count];
			int[] sizes = new int[count];
			resourceIds = new int[count];

			for (int i = 0; i < count; i++) {
				resourceIds[i] = pakStream.readInt();
				offsets[i] = pakStream.readInt();
				sizes[i] = pakStream.readInt();
			}

			resourceData = new byte[count][];
			for (int i = 0; i < count; i++) {
				resourceData[i] = new byte[sizes[i]];
				pakStream.readFully(resourceData[i]);
			}

			pakStream.close();
			pakStream = null;
			System.gc();
		} catch (Exception e) {}
	}
}
