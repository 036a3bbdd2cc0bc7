/*
 * Loads binary resources by numeric id or by name from the classpath, either as standalone ".res"
 * files or from numbered ".pak" archives. An id keeps the archive number in its high 16 bits and
 * the entry index in its low 16 bits. Only one archive is held at a time, in the shared static
 * fields pakIndex, pakKeys and pakData, so findEntry only sees the archive most recently loaded.
 * getResourceByName finds an id through findEntry and then reads the data through getResourceById.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class PakResources {
    private static DataInputStream pakStream;
    private static int[] pakKeys; //len: n
    private static byte[][] pakData; //len: n
    private static int pakIndex = -1;
    private static Hashtable cache;

    /**
     * For example, id 0x00030005 selects entry 5 of "3.pak", and id 0x00000007 selects the file
     * "7.res". Only results from ".res" files are kept in the cache; archive entries come from
     * pakData each time.
     */
    public static byte[] getResourceById(int id) {
        if (id == -1) {
            return null;
        } else {
            if (cache == null) {
                cache = new Hashtable();
            }

            byte[] cached = (byte[])cache.get(new Integer(id));
            if (cached != null) {
                return cached;
            } else {
                int index = id & 0xFFFF;
                int pak = id >> 16 & 0xFFFF;
                byte[] res = null;

                try {
                    if (pak == 0) {
                        res = readClasspath(index + ".res", true);
                        cache.put(new Integer(id), res);
                        return res;
                    } else {
                        // Loading a different archive replaces the one held in memory.
                        if (pakIndex != pak) {
                            loadPak(pak);
                        }

                        return pakData[index];
                    }
                } catch (Exception e) {
                    // Any failure, such as an index past the end of pakData, yields null.
                    return res;
                }
            }
        }
    }

    /**
     * Searches the archive already loaded first, then loads archives 1 to 5 in turn, skipping the
     * one already held. The last archive loaded stays in memory afterwards.
     */
    public static byte[] getResourceByName(String resName) {
        int resId;
        if ((resId = findEntry(resName.hashCode())) == -1) {
            for(int i = 1; i <= 5; ++i) {
                if (i != pakIndex) {
                    loadPak(i);
                    if ((resId = findEntry(resName.hashCode())) != -1) {
                        break;
                    }
                }
            }
        }

        if (resId != -1) {
            return getResourceById(resId);
        } else {
            return null;
        }
    }

    /**
     * Compares name hash codes, so two names with equal hashCode values resolve to whichever key
     * comes first. A match at entry 2 of archive 4 returns 0x00040002.
     */
    public static int findEntry(int hashKey) {
        if (pakIndex == -1) {
            return -1;
        } else {
            for(int i = 0; i < pakKeys.length; ++i) {
                if (pakKeys[i] == hashKey) {
                    return pakIndex << 16 | i;
                }
            }

            return -1;
        }
    }

    public static byte[] readFile(String filename) {
        return readClasspath(filename, false);
    }

    /**
     * Returns null on any failure, including a missing resource. When skipPrefix is set, the first
     * 4 bytes of the file are skipped.
     */
    private static byte[] readClasspath(String resource, boolean skipPrefix) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream is = Game.midlet.getClass().getResourceAsStream("/" + resource);
            if (skipPrefix) {
                is.skip(4L);
            }

            int c = 0;
            while((c = is.read()) != -1) {
                bos.write(c);
            }

            is.close();
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static void release() {
        pakIndex = -1;
        pakKeys = null;
        pakData = null;

        try {
            if (pakStream != null) {
                pakStream.close();
                pakStream = null;
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Sets pakIndex before reading, so it names this archive even if the read fails part way.
     */
    private static void loadPak(int pakNum) {
        short pakCount;
        if (pakIndex != -1) {
            release();
        }

        pakIndex = pakNum;
        if (pakData != null) {
            pakData = null;
            pakKeys = null;
            System.gc();
        }

        pakStream = new DataInputStream(Game.midlet.getClass().getResourceAsStream("/" + pakNum + ".pak"));

        try {
            // Expected layout: a short entry count, then an int key, offset and size for each
            // entry, then the entry bytes back to back in table order.
            int[] pakSizes = new int[pakCount = pakStream.readShort()];
            int[] pakOffsets = new int[pakCount];
            pakKeys = new int[pakCount];

            for(int i = 0; i < pakCount; ++i) {
                pakKeys[i] = pakStream.readInt();
                pakOffsets[i] = pakStream.readInt();
                pakSizes[i] = pakStream.readInt();
            }

            pakData = new byte[pakCount][];

            for(int i = 0; i < pakCount; ++i) {
                pakData[i] = new byte[pakSizes[i]];
                pakStream.readFully(pakData[i]);
            }

            pakStream.close();
            pakStream = null;
            System.gc();
        } catch (Exception e) {
            return;
        }
    }
}
