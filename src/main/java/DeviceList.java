/**
 * Integer identifiers for target handsets, grouped in blocks of one hundred per maker: the 0s,
 * 100s, 200s, 300, 400 and 500. GENERIC is -1 and means no specific handset. The class holds only
 * these constants and has no logic of its own.
 */
public class DeviceList
{
	public static final int GENERIC = -1;

	//NOKIA
	public static final int NOKIA_S30 = 0;
	public static final int NOKIA_S40_V1 = 1;
	public static final int NOKIA_S40_V2 = 2;
	public static final int NOKIA_S60_V1 = 3;
	public static final int NOKIA_S60_V2 = 4;

	//SONY ERICSSON
	public static final int SONY_K500 = 100;
	public static final int SONY_K700 = 101;
	public static final int SONY_K750 = 102;
	public static final int SONY_W900 = 103;
	public static final int SONY_K300 = 104;

	//SAMSUNG
	public static final int SAMSUNG_E700 = 200;
	public static final int SAMSUNG_Z500 = 201;
	public static final int SAMSUNG_ZV10 = 202;
	public static final int SAMSUNG_E380 = 203;

	//MOTOROLA
	public static final int MOTOROLA_E770 = 300;

	//SIEMENS
	public static final int SIEMENS_C75 = 400;

	//LG
	public static final int LG_KG800 = 500;
}
