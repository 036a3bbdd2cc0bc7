/*
 * Wraps an MIDP Image with a source rectangle and a transform code, so that one decoded sheet can
 * be cut into frames and drawn flipped or rotated without copying pixels. The byte, id and
 * filename constructors decode a whole image through ResourceMaster. The region and manipulation
 * constructors reuse the source's Image reference and only record a rectangle or a transform. When
 * a region or transform is set, drawing goes through Graphics.drawRegion; otherwise it uses plain
 * drawImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DeviceImage implements Constants
{
	public static final int MANIPULATION_NONE = 0;
	public static final int MANIPULATION_FLIP_VERTICAL = 1;
	public static final int MANIPULATION_FLIP_HORIZONTAL = 2;
	public static final int MANIPULATION_ROTATE_180 = 3;
	/**
	 * Codes of 4 and above turn the picture sideways, so width and height swap; every code is
	 * passed unchanged as the drawRegion transform argument.
	 */
	public static final int MANIPULATION_ROTATE_90 = 5;
	public static final int MANIPULATION_ROTATE_270 = 6;

	private Image image;
	/**
	 * These hold the on-screen size, which is the region size with the axes swapped for a sideways
	 * manipulation.
	 */
	public short width;
	public short height;

	//CLIPPING SETTINGS
	private int clip_x;
	private int clip_y;
	/**
	 * This is true only when the region differs from the whole image at origin 0,0, which forces
	 * drawRegion even without a transform.
	 */
	public boolean requireClipping;

	public static final boolean USE_CLIPPING = false;

	//IMAGE MANIPULATION
	private int manipulation = 0;

	/**
	 * If decoding fails, createImage reports the error, and image stays null and width and height
	 * stay 0.
	 */
	public DeviceImage(byte[] imageBuffer) { createImage(imageBuffer); }
	public DeviceImage(int resourceID) { createImage(ResourceMaster.getResource(resourceID)); }
	public DeviceImage(String filename) { createImage(ResourceMaster.getResource(filename)); }
	public DeviceImage(String filename, int hashFilename) { createImage(ResourceMaster.getResource(filename)); }

	public DeviceImage(DeviceImage sourceImage, int manipulation)
	{
		this.image = sourceImage.image;
		this.manipulation = manipulation;
		clip_x = sourceImage.clip_x;
		clip_y = sourceImage.clip_y;
		requireClipping = sourceImage.requireClipping;
		// Example: a 16x32 source with MANIPULATION_ROTATE_90 reports width 32 and height 16.
		if (manipulation >= 4)
		{
			width = sourceImage.height;
			height = sourceImage.width;
		}
		else
		{
			width = sourceImage.width;
			height = sourceImage.height;
		}
	}

	private void createImage(byte[] imageBuffer)
	{
		try
		{
			image = Image.createImage(imageBuffer, 0, imageBuffer.length);
			width = (short) image.getWidth();
			height = (short) image.getHeight();
		}
		catch (Exception ex) { DebugManager.debug(ex); }
	}

	/**
	 * Manipulation is not taken from the source here, so frames cut from a sheet start
	 * untransformed.
	 */
	public DeviceImage(DeviceImage sourceImage, int x, int y, int width, int height)
	{
		this.width = (short) width;
		this.height = (short) height;
		image = sourceImage.image;
		this.clip_x = x;
		this.clip_y = y;
		if (clip_x != 0 || clip_y != 0 || this.width != sourceImage.width || this.height != sourceImage.height)
			requireClipping = true;
	}

	/**
	 * This splits a horizontal strip into equal frames, e.g. width 96 with 4 frames gives 24-pixel
	 * frames at full height.
	 */
	public DeviceImage[] divide(int frameCount)
	{
		return divide(width / frameCount, height);
	}

	public DeviceImage[] divide(int frameWidth, int frameHeight)
	{
		// Integer division drops leftover pixels (width 100 with frameWidth 24 gives 4 columns,
		// leaving 4 pixels unused), and frames are stored row by row; a zero frame size throws
		// ArithmeticException.
		int columns = width / frameWidth;
		int rows = height / frameHeight;
		DeviceImage[] output = new DeviceImage[columns * rows];
		int index = 0;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < columns; x++)
				output[index++] = new DeviceImage(this, x * frameWidth, y * frameHeight, frameWidth, frameHeight);
		return output;
	}

	public void drawImage(Graphics graphics, int x, int y, int anchor)
	{
		if (requireClipping || manipulation != MANIPULATION_NONE)
		{
			// drawRegion takes the source rectangle in unrotated image coordinates, so the swapped
			// width and height are swapped back here.
			if (manipulation >= 4)
				graphics.drawRegion(image, clip_x, clip_y, height, width, manipulation, x, y, anchor); //rotated by 90 or 270
			else
				graphics.drawRegion(image, clip_x, clip_y, width, height, manipulation, x, y, anchor); //not rotated sideways
		}
		else
			graphics.drawImage(image, x, y, anchor);
	}

	/**
	 * The plain path passes anchor 0, which MIDP treats like TOP | LEFT, matching the drawRegion
	 * paths.
	 */
	public void drawImage(Graphics graphics, int x, int y)
	{
		if (requireClipping || manipulation != MANIPULATION_NONE)
		{
			if (manipulation >= 4)
				graphics.drawRegion(image, clip_x, clip_y, height, width, manipulation, x, y, Graphics.TOP | Graphics.LEFT); //rotated by 90 or 270
			else
				graphics.drawRegion(image, clip_x, clip_y, width, height, manipulation, x, y, Graphics.TOP | Graphics.LEFT); //not rotated sideways
		}
		else
			graphics.drawImage(image, x, y, 0);
	}

	/**
	 * The whole sheet is drawn, offset so that the region's top-left corner lands at x,y;
	 * neighbouring frames show unless the Graphics clip hides them.
	 */
	public void drawImageNoClipping(Graphics graphics, int x, int y)
	{
		graphics.drawImage(image, x - clip_x, y - clip_y, Graphics.TOP | Graphics.LEFT);
	}
}
