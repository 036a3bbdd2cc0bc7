/*
 * Resolves integer resource ids whose high 16 bits pick a pak and whose low 16 bits pick a file in
 * it. Pak 0 reads "<index>.res" straight from the jar, skipping 4 header bytes, and caches the
 * result by id. Any other pak is read whole into memory, one at a time, and switching paks drops
 * the previous contents. Filename lookups match String.hashCode against the loaded pak's hash
 * table, then try other paks.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class ResourceMaster
{
	private static final boolean STORE_HASH_ID = true;
	private static final boolean PRELOAD_PAK_CONTENT = true;

	private static DataInputStream dis;

	private static int[] fileHashList;
	private static int[] fileOffset;
	private static int[] fileLength;
	private static byte[][] fileBytes;
	private static int disPosition;

	private static int currentPak = -1;

	private static Hashtable resourceCache;

	public static byte[] getResource(int theFile)
	{
		// An id of -1 means no resource, and yields null.
		if (theFile == -1)
			return null;

		//init cache
		if (resourceCache == null)
			resourceCache = new Hashtable();

		//check for cache
		byte[] bytes = (byte[]) resourceCache.get(new Integer(theFile));
		if (bytes != null)
			return bytes;

		//high 16 bits: pak, low 16 bits: file index
		int fileID = theFile & 0xFFFF;
		// Example: 131075 gives pak 2, file 3.
		int pakID = theFile >> Resources.SHIFT & 0xFFFF;

		try
		{
			if (pakID == Resources.JAR) //use jar
			{
				bytes = getResourceFromJar(fileID + ".res", true);
				resourceCache.put(new Integer(theFile), bytes);
				return bytes;
			}
			else
			{
				if (currentPak != pakID)
					initPak(pakID);

				// An index beyond the pak's file count throws, which is caught, so null is
				// returned.
				bytes = fileBytes[fileID];
			}
		}
		catch (Exception ex) { }
		return bytes;
	}

	public static byte[] getResource(String filename)
	{
		Engine.echo("getResource " + filename);
		// Names that share a hash code resolve to the first matching entry.
		int hashID = filename.hashCode();
		int fileID = getIDFromHash(hashID);

		//retry with other paks
		if (fileID == -1)
		{
			// Only paks 1 and 2 are searched, and the last pak tried stays loaded even when the
			// name is not found.
			for (int i = 1; i <= Resources.TOTAL_PAK_FILES; i++)
			{
				if (i != currentPak)
				{
					initPak(i);
					fileID = getIDFromHash(hashID);
					if (fileID != -1)
						break;
				}
			}
		}

		if (fileID != -1)
			return getResource(fileID);
		return null;
	}

	public static InputStream getResourceAsStream(String filename) throws Exception
	{
		try
		{
			// When the file is not in the jar, the null stream throws on skip and control falls
			// back to the pak lookup.
			InputStream is = Engine.parent.getClass().getResourceAsStream("/" + filename);
			is.skip(4);
			return is;
		}
		catch (Exception ex)
		{
			try
			{
				return new ByteArrayInputStream(getResource(filename));
			}
			catch (Exception ex2)
			{
				throw ex2;
			}
		}
	}

	public static int getIDFromHash(int hash)
	{
		if (currentPak == -1)
			return -1;
		for (int i = 0; i < fileHashList.length; i++)
			if (fileHashList[i] == hash)
				return (currentPak << Resources.SHIFT) | i;
		return -1;
	}

	public static boolean isCached(int theFile)
	{
		return resourceCache != null && resourceCache.containsKey(new Integer(theFile));
	}

	public static byte[] getResourceFromJar(String filename)
	{
		return getResourceFromJar(filename, false);
	}

	/**
	 * The stream is copied byte by byte, and null is returned on any failure, including a missing
	 * file.
	 */
	public static byte[] getResourceFromJar(String filename, boolean skipFirst4Bytes)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = Engine.parent.getClass().getResourceAsStream("/" + filename);
			if (skipFirst4Bytes)
				is.skip(4);
			int data;
			while ((data = is.read()) != -1)
				baos.write(data);
			is.close();
			data = 0;
			is = null;
			byte[] toRet = baos.toByteArray();
			baos = null;
			return toRet;
		}
		catch (Exception ex) { return null; }
	}

	public static void closeResource()
	{
		currentPak = -1;
		fileOffset = null;
		fileLength = null;
		fileHashList = null;
		fileBytes = null;

		try
		{
			if (dis != null)
			{
				dis.close();
				dis = null;
			}
		}
		catch (Exception ex) { }
	}

	/**
	 * The layout is a short file count, then a hash, offset and length int for each file, then the
	 * file bodies read in table order right after the table.
	 */
	public static void initPak(int pakID)
	{
		if (currentPak != -1)
			closeResource();

		currentPak = pakID;

		if (fileBytes != null)
		{
			fileBytes = null;
			fileHashList = null;
			System.gc();
		}

		dis = new DataInputStream(Engine.parent.getClass().getResourceAsStream("/" + pakID + ".pak"));

		try
		{
			// The count is a signed short, so it holds at most 32767 files.
			short size = dis.readShort(); //file count in PAK
			int[] fileOffset = new int[size];
			int[] fileLength = new int[size];
			fileHashList = new int[size];
			for (int i = 0; i < size; i++)
			{
				fileHashList[i] = dis.readInt();
				fileOffset[i] = dis.readInt();
				fileLength[i] = dis.readInt();
			}

			//preload it
			fileBytes = new byte[size][];
			for (int i = 0; i < size; i++)
			{
				fileBytes[i] = new byte[fileLength[i]];
				dis.readFully(fileBytes[i]);
			}
			fileOffset = null;
			fileLength = null;

			dis.close();
			dis = null;
			System.gc();
		}
		catch (Exception ex)
		{
			DebugManager.debug(ex);
			closeResource();
		}
	}
}
