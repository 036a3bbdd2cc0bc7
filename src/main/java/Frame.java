/*
 * Wraps a decoded MIDP Image with an optional source rectangle and transform, so many frames can
 * share one image. Frames come from raw bytes or pak resources, are cut out of a containing frame,
 * or wrap another frame with a transform. draw uses a plain drawImage call when nothing is cut or
 * transformed, and drawRegion otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Frame
{
	public Frame(byte[] buffer)
	{
		decodeImage(buffer);
	}
	
	public Frame(int index)
	{
		decodeImage(PakResources.getResourceById(index));
	}
	
	public Frame(String framePath)
	{
		decodeImage(PakResources.getResourceByName(framePath));
	}	
	
	private Image image;
	
	/**
	 * Zero means no transform. Together with cropped being false, it selects the plain drawImage
	 * path in draw.
	 */
	private int transform = 0;

	private int regionX,
				  regionY;
	
	public short width,
				    height;
	
	public boolean cropped;
	
	public Frame(Frame wrapped, int transform)
	{
		image = wrapped.image;
		
		this.transform = transform;
		
		regionX = wrapped.regionX; 
		regionY = wrapped.regionY;
		
		cropped = wrapped.cropped;
		
		// In MIDP's Sprite transform constants, values 4 to 7 are the 90 and 270 degree turns, so
		// the drawn width and height swap.
		if (transform >= 4) {
			width = wrapped.height;
			height = wrapped.width;
		}
		else {
			width = wrapped.width;
			height = wrapped.height;
		}
	}
	
	/**
	 * On a decode error the exception is printed, not thrown, which leaves image null and width
	 * and height at zero.
	 */
	private void decodeImage(byte[] buffer)
	{
		try { 
			image = Image.createImage(buffer, 0, buffer.length); 
			width = (short)image.getWidth();
			height = (short)image.getHeight();
		}
		catch (Exception e) { ErrorPrinter.print(e); }
	}
	
	public Frame(Frame containing, int x_, int y_, int width_, int height_)
	{
		width = (short)width_;
		height = (short)height_;
		
		image = containing.image;
		
		regionX = containing.regionX + x_;
		regionY = containing.regionY + y_;
		
		if (containing.cropped || regionX != 0 || regionY != 0 || width != containing.width || height != containing.height)
			cropped = true;
	}
	
	public final Frame[] split(int cols)
	{
		return splitGrid(width / cols, height);
	}
	
	private Frame[] splitGrid(int cellW, int cellH)
	{
		int cols = width / cellW;
		int rows = height / cellH;
		
		Frame[] frames = new Frame[cols * rows];
		int index = 0;
		
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < cols; i ++)
				frames[index++] = new Frame(this, i * cellW, j * cellH, cellW, cellH);
		}
		
		return frames;
	}
	
	public final void draw(Graphics g, int x, int y, int anchor)
	{		
		if (!cropped && transform == 0) {
			g.drawImage(image, x, y, anchor);
		}
		else { // Drawing part of the image
			// drawRegion takes the source size before the transform, so width and height, already
			// swapped in the constructor, are swapped back here.
			if (transform >= 4)
				g.drawRegion(image, regionX, regionY, height, width, transform, x, y, anchor);
			else
				g.drawRegion(image, regionX, regionY, width, height, transform, x, y, anchor);
		}
	}
	
	public final void draw(Graphics g, int x, int y)
	{		
		if (!cropped && transform == 0) 
			g.drawImage(image, x, y, 0);
		else {
			if (transform >= 4)
				g.drawRegion(image, regionX, regionY, height, width, transform, x, y, Graphics.TOP | Graphics.LEFT);
			else
				g.drawRegion(image, regionX, regionY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
