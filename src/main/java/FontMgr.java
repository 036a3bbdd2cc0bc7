/*
 * Holds three font slots, and each slot is disabled, a bitmap font or an MIDP Font, as set by the
 * Device tables. A static block sets metrics for the MIDP slots. realise loads a bitmap slot in
 * two steps: it reads a metrics resource, then cuts the glyph sheet into one DeviceImage per
 * character. Measuring and drawing find each glyph by linear search, retry in upper case, and use
 * half the maximum width for spaces and missing glyphs. realise must run before a bitmap slot can
 * be drawn or measured.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class FontMgr
{
	public static final boolean AUTO_CONVERT_TO_UPPERCASE = true;

	//FONT TYPES
	public static final int FONT_DISABLED = -1;
	public static final int FONT_TYPE_BMP = 0;
	public static final int FONT_TYPE_MIDP = 1;

	//FONT COMPOSITION INDICES
	public static final int MIDP_FONT_FACE = 0;
	public static final int MIDP_FONT_COLOR = 1;
	public static final int BMP_FONT_FACE = 0;
	public static final int BMP_FONT_PALETTE = 1;

	//FONT PROPERTY INDICES
	public static final int PROP_HEIGHT_ADJUST = 0;
	public static final int PROP_Y_ADJUST = 1;

	//FONT COLOR PROCESS
	public static final int NO_PALETTE = -1;
	public static final int NO_COLOUR = -1;
	public static final int WHITE_SHADOWED = -2;

	/**
	 * Every array here is indexed by the font slot, from 0 to 2.
	 */
	private static DeviceImage font_img[][] = new DeviceImage[Constants.FONT_COUNT][];
	private static char font_chars[][] = new char[Constants.FONT_COUNT][];
	/**
	 * These are extra pixels added after each bitmap glyph.
	 */
	private static int[] uniform_spacing = new int[Constants.FONT_COUNT];
	public static int[] maxCharWidth = new int[Constants.FONT_COUNT];
	public static int[] charHeight = new int[Constants.FONT_COUNT];
	public static int[] baseline = new int[Constants.FONT_COUNT];

	static
	{
		//allocate midp fonts
		for (int f = 0; f < Constants.FONT_COUNT; f++)
			if (Device.FONT_TYPE[f] == FONT_TYPE_MIDP)
			{
				// FONT_COMPOSITIONS holds two entries per slot (face, then colour or palette), and
				// MIDP_FONT_PROPS holds two per face, which is why indices are shifted left by
				// one.
				int face = Device.FONT_COMPOSITIONS[(f << 1) + FontMgr.MIDP_FONT_FACE];
				int height_adjust = Device.MIDP_FONT_PROPS[(face << 1) + FontMgr.PROP_HEIGHT_ADJUST];
				int y_adjust = Device.MIDP_FONT_PROPS[(face << 1) + FontMgr.PROP_Y_ADJUST];
				// Example: a face of height 14 with y_adjust 1 and height_adjust -2 gives
				// charHeight 13.
				charHeight[f] = Device.MIDP_TYPEFACES[face].getHeight() + y_adjust + height_adjust;
				baseline[f] = Device.MIDP_TYPEFACES[face].getBaselinePosition() + y_adjust;
				// The width of 'W' stands in for the widest character when spacing spaces and
				// unknown glyphs.
				maxCharWidth[f] = Device.MIDP_TYPEFACES[face].charWidth('W');
			}
	}

	/**
	 * Entries come in pairs, with the lower-case form at even indices and its upper-case form
	 * next, as getMapping reads them.
	 */
	private static final char SPECIAL_CHARACTER_MAPPING[] = new char[]
	{
		'č', 'Č',
		'ž', 'Ž',
		'ů', 'Ů',
		'ř', 'Ř',
		'é', 'É',
		'à', 'À',
		'ó', 'Ó',
		'ç', 'Ç',
		'ã', 'Ã',
		'á', 'Á',
		'ú', 'Ú',
		'í', 'Í',
		'ñ', 'Ñ',
		'â', 'Â',
		'ê', 'Ê',
		'î', 'Î',
		'ô', 'Ô',
		'û', 'Û',
		'ö', 'Ö',
		'è', 'È',
		'ò', 'Ò',
		'ü', 'Ü',
		'ä', 'Ä',
		'õ', 'Õ',
		'ù', 'Ù',
		'ì', 'Ì'
	};

	public static void realise(int fontFace)
	{
		// Only bitmap slots need loading, and a loaded slot returns at once, so repeated calls
		// cost little.
		if (!Device.USE_BITMAP_FONTS || Device.FONT_TYPE[fontFace] != FONT_TYPE_BMP)
			return;

		if (font_img[fontFace] != null)
			return;

		try
		{
			// BMP_TYPEFACES holds two resource ids per face: the glyph image at even indices and
			// its metrics at odd ones.
			int face = Device.FONT_COMPOSITIONS[(fontFace << 1) + FontMgr.BMP_FONT_FACE];
			byte[] tmp = ResourceMaster.getResource(Device.BMP_TYPEFACES[(face << 1) + 1]);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tmp));
			tmp = null;

			// The header holds four signed bytes: spacing, maximum width, height and base offset.
			// Example: height 12 with offset 3 gives baseline 9.
			uniform_spacing[fontFace] = dis.readByte();
			maxCharWidth[fontFace] = dis.readByte();
			charHeight[fontFace] = dis.readByte();
			int baseOffset = dis.readByte();
			baseline[fontFace] = charHeight[fontFace] - baseOffset;
			// read() returns the count as unsigned, 0 to 255, unlike the signed header bytes.
			int length = dis.read(); //number of characters

			String chrFontChars = dis.readUTF();

			font_chars[fontFace] = chrFontChars.toCharArray();
			// After the character list come one width byte per glyph, then an x,y pair of shorts
			// per glyph.
			byte[] charWidth = new byte[length];
			short[] charXY = new short[length << 1];

			for (int c = 0; c < length; c++)
				charWidth[c] = dis.readByte();
			for (int c = 0; c < length << 1; c++)
				charXY[c] = dis.readShort();

			tmp = ResourceMaster.getResource(Device.BMP_TYPEFACES[face << 1]);
			int palette = Device.FONT_COMPOSITIONS[(fontFace << 1) + FontMgr.BMP_FONT_PALETTE];

			DeviceImage font_img_temp;
			// With a palette id, the glyph bytes and the palette resource are passed through
			// Engine.insertPLTE before decoding.
			if (palette == FontMgr.NO_PALETTE)
				font_img_temp = new DeviceImage(tmp);
			else
			{
				byte[] bytePalette = ResourceMaster.getResource(palette);
				font_img_temp = new DeviceImage(Engine.insertPLTE(tmp, bytePalette));

				bytePalette = null;
			}
			tmp = null;

			//create the font
			DeviceImage[] toFontImage = new DeviceImage[length];
			// Each glyph is a region of the shared sheet; all glyphs share the slot's height.
			for (int i = 0; i < toFontImage.length; i++)
			{
				int width = charWidth[i];
				int x = charXY[i << 1];
				int y = charXY[(i << 1) + 1];
				toFontImage[i] = new DeviceImage(font_img_temp, x, y, width, charHeight[fontFace]);
			}

			// The slot is published only after every glyph is built, so any exception earlier
			// leaves it null and drawString draws nothing.
			font_img[fontFace] = toFontImage;
			dis.close();
			dis = null;
		}
		catch (Exception ex) { }
	}

	public static void release(int fontFace)
	{
		if (Device.USE_BITMAP_FONTS)
			font_img[fontFace] = null;
		// Character lists are cleared even when bitmap fonts are off.
		font_chars[fontFace] = null;
	}

	/**
	 * The returned index matches the order of font_img; -1 means missing, or bitmap fonts are off.
	 * font_chars must already be loaded.
	 */
	public static int getCharIndex(int fontFace, char theChar)
	{
		if (Device.USE_BITMAP_FONTS)
			for (int c = 0; c < font_chars[fontFace].length; c++)
				if (theChar == font_chars[fontFace][c])
					return c;
		return -1;
	}

	public static int charWidth(int fontFace, char theChar)
	{
		if (Device.FONT_TYPE[fontFace] == FONT_DISABLED)
			return Font.getDefaultFont().charWidth(theChar);
		else if (Device.USE_BITMAP_FONTS && Device.FONT_TYPE[fontFace] == FONT_TYPE_BMP)
		{
			int index = getCharIndex(fontFace, theChar);
			//font 2 is always measured in upper case
			if (fontFace == Constants.FONT_BIG || index == -1)
				index = getCharIndex(fontFace, toUpperCase(theChar));
			// Example: with maximum width 10, a missing glyph counts as 5 pixels.
			return index != -1 ? font_img[fontFace][index].width + uniform_spacing[fontFace] : maxCharWidth[fontFace] >> 1;
		}
		else
			return Device.MIDP_TYPEFACES[Device.FONT_COMPOSITIONS[(fontFace << 1) + FontMgr.MIDP_FONT_FACE]].charWidth(theChar);
	}

	public static int stringWidth(int fontFace, String theString)
	{
		if (Device.FONT_TYPE[fontFace] == FONT_DISABLED)
			return Font.getDefaultFont().stringWidth(theString);
		else if (Device.USE_BITMAP_FONTS && Device.FONT_TYPE[fontFace] == FONT_TYPE_BMP)
		{
			char[] stringArray = theString.toCharArray();
			int x = 0;
			int lastNotSpace = 0;
			// Spaces add half the maximum width without spacing, and glyphs add their width plus
			// spacing; e.g. "AB" with widths 6 and 7 and spacing 1 gives 7 + 8 - 1 = 14.
			for (int i = 0; i < stringArray.length; i++)
			{
				char thisChar = stringArray[i];
				if (thisChar == ' ')
				{
					x += (maxCharWidth[fontFace] >> 1);
				}
				else
				{
					int index = getCharIndex(fontFace, thisChar);
					if (index == -1)
					{
						thisChar = toUpperCase(thisChar);
						index = getCharIndex(fontFace, thisChar);
					}
					//font 2 is always looked up in upper case
					if (fontFace == Constants.FONT_BIG || index == -1)
					{
						index = getCharIndex(fontFace, toUpperCase(thisChar));
					}
					if (index != -1)
						x += font_img[fontFace][index].width + uniform_spacing[fontFace];
					else
						x += maxCharWidth[fontFace] >> 1;
				}
			}

			// The spacing after the last glyph is removed, so an empty string yields minus the
			// spacing.
			return x - uniform_spacing[fontFace];
		}
		else
			return Device.MIDP_TYPEFACES[Device.FONT_COMPOSITIONS[(fontFace << 1) + FontMgr.MIDP_FONT_FACE]].stringWidth(theString);
	}

	public static int substringWidth(int fontFace, String theString, int beginIndex, int endIndex)
	{
		return stringWidth(fontFace, theString.substring(beginIndex, endIndex));
	}

	public static void drawStringAutoChangeLine(int fontFace, Graphics g, String theString, int x, int y, int yOffset, int anchor)
	{
		drawStringAutoChangeLine(fontFace, g, theString, x, y, Device.WIDTH, yOffset, anchor);
	}

	/**
	 * Engine.getStrings splits the text to fit width, and each line is drawn yOffset pixels below
	 * the one before it.
	 */
	public static void drawStringAutoChangeLine(int fontFace, Graphics g, String theString, int x, int y, int width, int yOffset, int anchor)
	{
		String[] items = Engine.getStrings(theString, width, fontFace);
		for (int i = 0; i < items.length; i++)
			drawString(fontFace, g, items[i], x, y + (i * yOffset), anchor);
	}

	public static void drawString(int fontFace, Graphics graphics, String theString, int x, int y, int anchor)
	{
		// Disabled slots draw nothing, even though charWidth and stringWidth still measure them
		// with the default font.
		if (Device.FONT_TYPE[fontFace] == FONT_DISABLED)
		    return;

			//is this a bitmap font?
	    else if (Device.USE_BITMAP_FONTS && Device.FONT_TYPE[fontFace] == FONT_TYPE_BMP)
		{
			//abort if font_img is null
			if (font_img[fontFace] == null)
				return;

			int charCount = theString.length();
			char[] stringArray = theString.toCharArray();

			int charX = 0;
			int charY = 0;

			int clipX = 0;
			int clipY = 0;
			int clipW = 0;

			//horizontal
			if ((anchor & Graphics.HCENTER) > 0) //horizontal centering
				x -= (stringWidth(fontFace, theString) >> 1);
			else if ((anchor & Graphics.RIGHT) > 0)
				x -= stringWidth(fontFace, theString);

			//vertical
			if ((anchor & Graphics.BOTTOM) > 0)
				y -= charHeight[fontFace];
			// BOTTOM and BASELINE may both shift y, because this check is not chained to the one
			// above.
			if ((anchor & Graphics.BASELINE) > 0)
				y -= baseline[fontFace];
			else if ((anchor & Graphics.VCENTER) > 0)
				y -= (charHeight[fontFace] >> 1);

			for (int i = 0; i < charCount; i++)
			{
				char thisChar = stringArray[i];
				if (thisChar == ' ')
				{
					x += (maxCharWidth[fontFace] >> 1);
				}
				else
				{
					int index = getCharIndex(fontFace, thisChar);
					//font 2 is always drawn in upper case
					if (fontFace == Constants.FONT_BIG || index == -1)
					{
						thisChar = toUpperCase(thisChar);
						index = getCharIndex(fontFace, thisChar);
					}
					// A missing glyph is drawn as a white box holding a black system-font
					// character, and advances by half the maximum width.
					if (index == -1)
					{
						//use MIDP string draw
						graphics.setColor(0xFFFFFF);
						graphics.fillRect(x + 1, y + 1, (maxCharWidth[fontFace] >> 1) - 1, charHeight[fontFace] - 1);
						graphics.setColor(0);
						graphics.drawString("" + thisChar, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
						x += (maxCharWidth[fontFace] >> 1);
					}
					else
					{
						DeviceImage tmpImage = font_img[fontFace][index];
						tmpImage.drawImage(graphics, x, y);
						x += tmpImage.width + uniform_spacing[fontFace];
					}
				}
			}
	    }
		else
		{
			// The anchor is resolved here too, so the text is always drawn with TOP | LEFT plus
			// the face's y adjustment.
			int face = Device.FONT_COMPOSITIONS[(fontFace << 1) + MIDP_FONT_FACE];
			Font selectedFace = Device.MIDP_TYPEFACES[face];
			if ((anchor & Graphics.HCENTER) > 0) //horizontal centering
				x -= (selectedFace.stringWidth(theString) >> 1);
			else if ((anchor & Graphics.RIGHT) > 0)
				x -= selectedFace.stringWidth(theString);
			if ((anchor & Graphics.BOTTOM) > 0)
				y -= charHeight[fontFace];
			if ((anchor & Graphics.BASELINE) > 0)
				y -= baseline[fontFace];
			else if ((anchor & Graphics.VCENTER) > 0)
				y -= (charHeight[fontFace] >> 1);

			//draw string
			graphics.setFont(selectedFace);
			// WHITE_SHADOWED draws a black copy one pixel down and right, then white text on top;
			// NO_COLOUR keeps the current Graphics colour, and any other value is used as the RGB
			// colour.
			int colour = Device.FONT_COMPOSITIONS[(fontFace << 1) + MIDP_FONT_COLOR];
			if (colour == WHITE_SHADOWED)
			{
				graphics.setColor(0);
				graphics.drawString(theString, x + 1, y + 1 + Device.MIDP_FONT_PROPS[(face << 1) + PROP_Y_ADJUST], Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0xFFFFFF);
			}
			else if (colour != NO_COLOUR)
				graphics.setColor(colour);
			graphics.drawString(theString, x, y + Device.MIDP_FONT_PROPS[(face << 1) + PROP_Y_ADJUST], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * This returns the partner at the next odd index, or -1 when the character is not at any even
	 * index.
	 */
	private static int getMapping(char[] map, int whichChar)
	{
		for (int i = 0; i < map.length; i += 2)
			if (whichChar == map[i])
				return map[i + 1];
		return -1;
	}

	public static char toUpperCase(char whichChar)
	{
		int theChar = getMapping(SPECIAL_CHARACTER_MAPPING, whichChar);
		if (theChar != -1)
			whichChar = (char) theChar;
		else
		{
			// The result of Character.toUpperCase is used unless it is '?', in which case the
			// character is returned unchanged.
			char tmp = Character.toUpperCase(whichChar);
			whichChar = tmp != '?' ? tmp : whichChar;
		}

		return whichChar;
	}
}
