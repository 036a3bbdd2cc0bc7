/*
 * Measures and draws text for two font slots, each served by a bitmap glyph sheet or a platform
 * Font depending on GameScreen.fontType. load reads a metrics resource (spacing, widths, heights,
 * baseline, a UTF character table, per-glyph widths and sheet positions) and cuts the sheet into
 * one Frame per glyph. stringWidth and drawString find characters in that table, retrying in upper
 * case. All per-slot arrays are shared static state indexed by slot, so bitmap text only appears
 * after load and disappears after unload.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont 
{
	
	
	/**
	 * Glyph frames per slot, in the same order as the slot's charTables entry; null until load
	 * finishes, and drawString then draws nothing.
	 */
	private static Frame[][] glyphs = new Frame[2][];
	
	private static char[][] charTables = new char[2][];
	
	/**
	 * Gap added after every glyph; stringWidth removes the last one.
	 */
	private static int[] spacing = new int[2];
	
	public static int[] maxCharWidths = new int[2];
	
	public static int[] lineHeights = new int[2];
	
	public static int[] baselines = new int[2];
	
	static
	{
		// Slots backed by a system font take their metrics from that font
		for(int i = 0; i < 2; i++)
		{
			if(GameScreen.fontType[i] == 1)
			{																
				int fontID =  GameScreen.fontCompositions[(i << 1) + 0];
				
					// midpFontProps holds two entries per platform font, a height adjustment then
					// a vertical offset; for example font height 14, adjustment 1 and offset 2
					// give a line height of 17.
					int heightAdjust = GameScreen.midpFontProps[(fontID << 1) + 0];
					int yAdjust = GameScreen.midpFontProps[(fontID << 1) + 1];
					
					lineHeights[i] = GameScreen.fonts[fontID].getHeight() + yAdjust + heightAdjust;
					baselines[i] = GameScreen.fonts[fontID].getBaselinePosition() + yAdjust;
					maxCharWidths[i] = GameScreen.fonts[fontID].charWidth('W');
			}
		}
	}
	
	private final static char[] accents = {
		
		'č','Č',
		'ž','Ž',
		'ů','Ů',
		'ř','Ř',
		'é','É',
		'à','À',
		'ó','Ó',
		'ç','Ç',
		'ã','Ã',
		'á','Á',
		'ú','Ú',
		'í','Í',
		'ñ','Ñ',
		'â','Â',
		'ê','Ê',
		'î','Î',
		'ô','Ô',
		'û','Û',
		'ö','Ö',
		'è','È',
		'ò','Ò',
		'ü','Ü',
		'ä','Ä',
		'õ','Õ',
		'ù','Ù',
		'ì','Ì'
		
	};
	
	public static void load(int aFont)
	{
	    if(!GameScreen.useBitmapFonts) 
	        return;
	      
	    if(GameScreen.fontType[aFont] != 0)
	          return;
	      
	    // Repeat calls keep the frames already built.
	    if(glyphs[aFont] != null)
	        return;
	      
		// An exception before the frames are stored leaves glyphs null, though metrics and the
		// character table may already be replaced.
		try
		{
		        
			// fontCompositions holds two entries per slot, a font id then a second value;
			// bmpTypefaces holds a sheet id then a metrics id per typeface.
			int fontID =  GameScreen.fontCompositions[(aFont << 1) + 0];
			int metricsId = GameScreen.bmpTypefaces[(fontID << 1) + 1];
			
			byte[] buffer = PakResources.getResourceById(metricsId);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(buffer));

			spacing[aFont] = input.readByte();
			maxCharWidths[aFont] = input.readByte();
			lineHeights[aFont] = input.readByte();
			// The stored byte counts up from the bottom: height 12 and byte 3 give a baseline of
			// 9.
			baselines[aFont] = lineHeights[aFont] - input.readByte();
			
			// read() is unsigned, so the count runs from 0 to 255.
			int numGlyphs = input.read();
			
			String chars = input.readUTF();
			
			charTables[aFont] = chars.toCharArray();


            byte[] glyphWidths = new byte[numGlyphs];
            // x and y of each glyph are interleaved, glyph i at 2i and 2i+1.
            short[] glyphXY = new short[numGlyphs << 1];

			for(int i = 0; i < numGlyphs; i++)
			{
				glyphWidths[i] = input.readByte();
			}
			

			
			for(int i = 0; i < numGlyphs << 1; i++)
			{
				glyphXY[i] = input.readShort();
			}


            Frame sheet;

			int sheetId = GameScreen.bmpTypefaces[fontID << 1];
			
			byte[] sheetData = PakResources.getResourceById(sheetId);
			
			
			
			// -1 keeps the sheet as stored; any other value is a resource spliced into the sheet
			// data before decoding.
			if(GameScreen.fontCompositions[(aFont << 1) + 1] == -1)
				sheet = new Frame(sheetData);
            else
            {
                byte[] palette = PakResources.getResourceById(GameScreen.fontCompositions[(aFont << 1) + 1]);
                sheet = new Frame(Game.spliceChunk(sheetData, palette));
            }

			
			Frame[] frames = new Frame[numGlyphs];
			
			for(int i = 0; i < frames.length; i++) 
			{
				byte glyphWidth = glyphWidths[i];
				short glyphX = glyphXY[i << 1];
				short glyphY = glyphXY[(i << 1) + 1];
				
				// Every glyph is a full line tall; only its width differs.
				frames[i] = new Frame(sheet, glyphX, glyphY, glyphWidth, lineHeights[aFont]);				
				
			}
			
			glyphs[aFont] = frames;
			
			input.close();
				
	    }
	    catch(Exception e){} 
 	}
	
	public static void unload(int aFont)
	{
	    if(GameScreen.useBitmapFonts) 
	        glyphs[aFont] = null; 
		// Runs whether or not bitmap fonts are in use.
		charTables[aFont] = null;
	}
	
	private static int indexOf(int font, char c)
	{
	    if(!GameScreen.useBitmapFonts)
	        return -1;
        // Linear search; the position found is also the glyph index.
        for(int i = 0; i < charTables[font].length; i++)
            if(c == charTables[font][i])
                return i;
        return -1;    
	}


	/**
	 * Spaces and unknown characters each count half the widest character. With spacing 1 and
	 * glyphs 5 and 6 wide, the result is 5+1+6+1-1 = 12.
	 */
	public static int stringWidth(int aFont, String aString)
	{
		if(GameScreen.fontType[aFont] == -1)
			return Font.getDefaultFont().stringWidth(aString);

		if(!GameScreen.useBitmapFonts || GameScreen.fontType[aFont] != 0)
			return GameScreen.fonts[GameScreen.fontCompositions[(aFont << 1) + 0]].stringWidth(aString);
		
		char[] text = aString.toCharArray();
		 
		int result = 0;

		for(int i = 0; i < text.length; i++)
        {
            char c = text[i];
            
            if(c == ' ')
            {
                result += (maxCharWidths[aFont] >> 1);
                continue;
            }

            int index = indexOf(aFont,c);

			if(index == -1)
			{
				c = toUpperCase(c);
				index = indexOf(aFont,c);
			}
            
			// Slot 1 is always looked up in upper case.
			if(aFont == 1 || index == -1)
				index = indexOf(aFont,toUpperCase(c));
			
			if(index != -1)
				result += (glyphs[aFont][index].width + spacing[aFont]);
			else
				result += (maxCharWidths[aFont] >> 1);
        }

		// An empty string gives minus the spacing.
		return result - spacing[aFont];


	}

	/**
	 * Each wrapped line is drawn with the same anchor, `space` pixels below the previous one.
	 */
	public static void drawWrapped(int aFont, Graphics g, String content, int x, int y, int w, int space, int anchor)
	{
		String[] lines = Game.wrapText(content,w,aFont);
		for(int i = 0; i < lines.length;i++)
		{
			drawString(aFont, g, lines[i], x, y + i * space, anchor);

		}
	}

	
	public static void drawWrapped(int aFont, Graphics g, String content, int x, int y, int space, int anchor)
	{
	    
	    // Wraps at the full screen width.
	    String[] lines = Game.wrapText(content,GameScreen.screenWidth,aFont);
	    for(int i = 0; i < lines.length;i++)
	    {
	        drawString(aFont, g, lines[i], x, y + i * space, anchor);
	        
	    }
	}
	
	public static void drawString(int aFont,Graphics g, String aString, int x, int y, int anchor)
	{
		if(GameScreen.fontType[aFont] == -1)
			return;
 
		if(!GameScreen.useBitmapFonts || GameScreen.fontType[aFont] != 0)
		{
			int fontID =  GameScreen.fontCompositions[(aFont << 1) + 0];
			Font fnt = GameScreen.fonts[fontID];
			
			// Anchors are applied by hand because the text is drawn LEFT|TOP.
			if((anchor & Graphics.HCENTER) > 0)	
				x -= (fnt.stringWidth(aString) >> 1);	
			else if((anchor & Graphics.RIGHT) > 0)	
				x -= fnt.stringWidth(aString);	
	
			if((anchor & Graphics.BOTTOM) > 0)	
				y -= lineHeights[aFont];
             
            
            if((anchor & Graphics.BASELINE) > 0) 
                y -= baselines[aFont];
            else if((anchor & Graphics.VCENTER) > 0)	
                y -= (lineHeights[aFont] >> 1);
		
			g.setFont(fnt);	
			
            // -2: black drop shadow then white text, -1: keep current color
            int pen = GameScreen.fontCompositions[(aFont << 1) + 1];

			// -2 draws a black copy one pixel right and down, then switches to white.
			switch(pen)
            {
			
			case -2:
				g.setColor(0);
				
				g.drawString(aString,x + 1,y + GameScreen.midpFontProps[(fontID << 1) + 1] + 1, Graphics.LEFT | Graphics.TOP);
				g.setColor(0xFFFFFF);
			break;
			
			case -1:
			break;
			
			default:
				g.setColor(pen);
			}
			
			
			g.drawString(aString,x,y + GameScreen.midpFontProps[(fontID << 1) + 1], Graphics.LEFT | Graphics.TOP);
	
	
			return;
		}  
				
		if(glyphs[aFont] == null)
			return;

		
		int length = aString.length();
		char[] text = aString.toCharArray();
		
		// Bitmap width comes from stringWidth, so the anchors match the measured width.
		if((anchor & Graphics.HCENTER) > 0)	
			x -= (stringWidth(aFont, aString) >> 1);	
		else if((anchor & Graphics.RIGHT) > 0)	
			x -= stringWidth(aFont, aString);	
		
		if((anchor & Graphics.BOTTOM) > 0)	
			y -= lineHeights[aFont];
		
		if((anchor & Graphics.BASELINE) > 0)
			y -= baselines[aFont];
		else if((anchor & Graphics.VCENTER) > 0)
			y -= (lineHeights[aFont] >> 1);
				
		for(int i = 0; i < length; i++)
		{
			char c = text[i];
			
			if(c == ' ')
			{
				x += (maxCharWidths[aFont] >> 1);
				continue;
			}
 
			int index = indexOf(aFont,c);
 
			// Retries in upper case, keeping the upper-cased character for the fallback.
			if(aFont == 1 || index == -1)
			{
				c = toUpperCase(c);
				index = indexOf(aFont,c);
			}
 
			// Missing glyph: draw the character with the platform font on a white box
			if(index == -1)
			{
				g.setColor(0xffffff);
				// The box is half the widest character wide and inset by one pixel, e.g. 10 wide
				// gives a 4-pixel-wide box.
				g.fillRect(x + 1,y + 1, (maxCharWidths[aFont] >> 1) - 1,lineHeights[aFont] - 1);
				g.setColor(0);
				g.drawString( "" + c,x + 1,y + 1,Graphics.TOP | Graphics.LEFT);
				x += (maxCharWidths[aFont] >> 1);
				continue;
	
			}

			Frame f = glyphs[aFont][index];
			f.draw(g,x,y);
			
			x += (f.width + spacing[aFont]);
		}
	}
	
	private static char toUpperCase(char c)
	{
		// Returns c unchanged when upper-casing yields '?'.
		char uc = Character.toUpperCase(c);
		
		if(uc == '?')
			return c;
			
		return uc;
	}
	
	
	

}
