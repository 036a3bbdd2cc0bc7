/*
 * Loads tables of game data from a binary resource into public static arrays, and provides helpers
 * that decode length-prefixed arrays from a stream. initFile gets the bytes through ResourceMaster
 * and wraps them in a DataInputStream. For the arrays resource it fills the fields in a fixed
 * order, which must match the layout of the file, and closeFile drops the same fields. Every read
 * helper takes its element count from the stream first, so records are parsed strictly in sequence
 * from one shared stream.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class DataManager {

	/**
	 * Filled by initFile and set back to null by closeFile, so each is null before the first load.
	 */
	public static byte[] N_TYPE_BYTES;
	public static byte[] N_TYPE_INTS;
    public static byte[] N_TYPE_INTS2;
    public static byte[] N_TYPE_INTS3;
    public static byte[] N_TYPE_BOOLEANS;
    public static byte[] N_TYPE_OBJECTS;
    public static byte[] N_TYPE_STRINGS2;
    public static short[] INTERACTABLE_TILES;
    public static byte[] SCRIPT_STEP_LENGTHS;
    public static byte[] SPRITES_ON_BOTTOM;
    public static byte[] LEVEL_TIME_LIMIT;
    
    public static byte[] UNIQUE_ITEM_TYPES;
    
    public static final String ARRAYS_BIN = "arrays.bin";
    
    public static void initFile(String file) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ResourceMaster.getResource(file)));
            
            // Compares references, not contents. Any "arrays.bin" literal matches because literals
            // are interned, but a string with the same text built at run time does not, and then
            // no field is touched.
            if(file == ARRAYS_BIN) {
            	// Order matters because each call consumes its own length byte and elements, so
            	// swapping two lines would misread every later table. If a read throws, the fields
            	// assigned so far keep the new data and the rest keep their previous values.
            	N_TYPE_BYTES = readByteArray(dis);
            	N_TYPE_INTS = readByteArray(dis);
            	N_TYPE_INTS2 = readByteArray(dis);
            	N_TYPE_INTS3 = readByteArray(dis);
            	N_TYPE_BOOLEANS = readByteArray(dis);
            	N_TYPE_OBJECTS = readByteArray(dis);
            	N_TYPE_STRINGS2 = readByteArray(dis);
            	INTERACTABLE_TILES = readShortArray(dis);
            	SCRIPT_STEP_LENGTHS = readByteArray(dis);
            	SPRITES_ON_BOTTOM = readByteArray(dis);
            	LEVEL_TIME_LIMIT = readByteArray(dis);
            	UNIQUE_ITEM_TYPES = readByteArray(dis);
            }
            
            dis.close();
            dis = null;
        }
        catch(Exception e) {
        	DebugManager.debug(e);
        }
    }
    
    public static void closeFile(String file) {
    	// Uses the same reference comparison as initFile. Nulling the fields lets the arrays be
    	// reclaimed, so any later reader must expect null.
    	if(file == ARRAYS_BIN) {
        	N_TYPE_BYTES = null;
        	N_TYPE_INTS = null;
            N_TYPE_INTS2 = null;
            N_TYPE_INTS3 = null;
            N_TYPE_BOOLEANS = null;
            N_TYPE_OBJECTS = null;
            N_TYPE_STRINGS2 = null;
            INTERACTABLE_TILES = null;
            SCRIPT_STEP_LENGTHS = null;
            SPRITES_ON_BOTTOM = null;
            LEVEL_TIME_LIMIT = null;
            
            UNIQUE_ITEM_TYPES = null;
    	}
    }
    
    public static byte[] readByteArray(DataInputStream dis) throws Exception {
    	// The count is one unsigned byte, 0 to 255. At end of stream read returns -1, and the
    	// allocation then throws NegativeArraySizeException. readFully throws EOFException if
    	// fewer bytes remain.
    	byte[] arr = new byte[dis.read()];
    	dis.readFully(arr);
    	return arr;
    }
    
    public static short[] readShortArray(DataInputStream dis) throws Exception {
    	short[] arr = new short[dis.read()];
    	
    	for(int i = 0; i < arr.length; i++) {
    		arr[i] = dis.readShort();	
    	}
    	return arr;
    }
    
    public static int[] readIntArray(DataInputStream dis) throws Exception {
    	int[] arr = new int[dis.read()];
    	
    	for(int i = 0; i < arr.length; i++) {
    		arr[i] = dis.readInt();	
    	}
    	return arr;
    }
    
    public static String[] readStringArray(DataInputStream dis) throws Exception {
    	String[] arr = new String[dis.read()];
    	
    	for(int i = 0; i < arr.length; i++) {
    		arr[i] = dis.readUTF();	
    	}
    	return arr;
    }
    
    public static byte[][] readFileArray(DataInputStream dis) throws Exception {
    	byte[][] arr = new byte[dis.read()][];

    	for(int i = 0; i < arr.length; i++) {
    		// Each inner length is a signed two-byte big-endian count, so an entry holds at most
    		// 32767 bytes; the outer count is still a single byte.
    		arr[i] = new byte[dis.readShort()];
    		dis.readFully(arr[i]);
    	}
    	return arr;
    }
    
    public static short[][] readShort2Array(DataInputStream dis) throws Exception {
    	short[][] arr = new short[dis.read()][];
    	
    	for(int i = 0; i < arr.length; i++) {
    		arr[i] = new short[dis.read()];
    		
    		for(int j = 0; j < arr[i].length; j++) {
    			arr[i][j] = dis.readShort();
    		}
    	}
    	return arr;
    }
    
    public static byte[][] readByte2Array(DataInputStream dis) throws Exception {
    	byte[][] arr = new byte[dis.read()][];
    	
    	for(int i = 0; i < arr.length; i++) {
    		arr[i] = new byte[dis.read()];
    		
    		for(int j = 0; j < arr[i].length; j++) {
    			arr[i][j] = dis.readByte();
    		}
    	}
    	return arr;
    }
    
    public static short[] readUnsignedByteArray(DataInputStream dis) throws Exception {
    	short[] arr = new short[dis.read()];
    	
    	for(int i = 0; i < arr.length; i++) {
    		// read returns 0 to 255, so a stored byte 0xFF becomes 255 here, whereas
    		// readByte2Array would give -1 for it.
    		arr[i] = (short)dis.read();	
    	}
    	return arr;
    }
    
    public static short[][] readUnsignedByte2Array(DataInputStream dis) throws Exception {
    	short[][] arr = new short[dis.read()][];
    	
    	for(int i = 0; i < arr.length; i++) {
    		arr[i] = new short[dis.read()];
    		
    		for(int j = 0; j < arr[i].length; j++) {
    			arr[i][j] = (short)dis.read();
    		}
    	}
    	return arr;
    }
    
    public static byte[] readFile(DataInputStream dis) throws Exception {
    	// Follows the same two-byte signed length rule as readFileArray, here for one block.
    	byte[] arr = new byte[dis.readShort()];
    	dis.readFully(arr);
    	return arr;
    }
}
