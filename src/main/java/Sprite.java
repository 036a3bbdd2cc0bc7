/*
 * Builds animated sprites from a pak resource pair: an optional binary .sg layout and a .png
 * image, with a fallback to the bare image when the layout is absent. loadFrames parses frames,
 * per-set part positions, boxes, anchors and sequences into a Sprite. It fetches separately stored
 * frames through loadFrameById, which shares them through frameCache and tracks their users in
 * spriteUsers. Sprites are cached by name, advance steps playback by elapsed time, paint draws the
 * current part set, and release undoes the registrations.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
	/**
	 * Keyed by image name. A later sprite of the same name copies array references from the stored
	 * instance instead of reloading.
	 */
	public static Hashtable spriteCache = new Hashtable();
	public static Hashtable frameCache = new Hashtable(); // Frame store - decoded frame object per ID
	public static Hashtable spriteUsers = new Hashtable(); // per frame ID, stores array of sprites that use this frame
	
	static {
		new Hashtable();
	}
	
	public String name;
	
	public Frame[] frames; // Unique frames used by this sprite
	/**
	 * Frame ids this sprite registered in spriteUsers. release walks this list, so an id listed
	 * twice is registered twice and removed twice.
	 */
	public int[] frameIds;
	
	public short[][] partImages;  // Frame indices of body parts
	public short[][] partX;      // X offsets of parts
	public short[][] partY;      // Y offsets of parts
	public byte[][] sequences; // Animation sequences - index into partImages
	public short[][] durations;    // Durations of animation sequences parts
	public int sequenceIndex = 0;   // Current sequence from sequences array
	public byte[] currentSequence; // Current sequence
	
	public int chainPos;         // Current chain index
	public boolean loopChain;
	public byte[] chain;            // Current animation chain
	
	public int frameIndex;
	public int offsetX,
				  offsetY;
	/**
	 * One plays the sequence once, larger values play it that many times in total, and zero or
	 * less loops it indefinitely.
	 */
	public int repeatCount = 1;
	
	public boolean finished;

	public int elapsed;
	public boolean cycled;
	
	public short[] bounds;
	public short[][] boxes; // Optional box per part set
	public short[] unscaledBounds;
	
	public short[] anchorX;
	public short[] anchorY;
	
	/**
	 * Returns the transformed part frames. The rest of the layout is read into sprite only when
	 * sprite is non-null, and any exception is printed and yields null.
	 */
	private static Frame[] loadFrames(String imageName, Sprite sprite, boolean scale)
	{
		try
		{
			DataInputStream dataStream = null;
			InputStream partStream = null;
			// Any exception while opening the .sg resource leaves partStream null and selects the
			// whole-image fallback below.
			try
			{
				partStream = new ByteArrayInputStream(PakResources.getResourceByName(imageName + ".sg"));
				dataStream = new DataInputStream(partStream);
			}
			catch(Exception ex) {  }
			
			if (partStream == null) {
				Frame[] fullFrameOnly = new Frame[1];
				fullFrameOnly[0] = new Frame(imageName + ".png"); // If .sg resource not found, load full frame and return
				
				if (sprite != null) {
					// The fallback gives one part set holding part 0 at (0,0), and one sequence
					// that shows it with a duration of 100.
					sprite.partImages = new short[1][1];
					sprite.partX = new short[1][1];
					sprite.partY = new short[1][1];
					sprite.sequences = new byte[1][1];
					sprite.durations = new short[1][1];
					sprite.durations[0][0] = 100;
					sprite.currentSequence = sprite.sequences[0];
					sprite.frames = fullFrameOnly;
				}
				
				return fullFrameOnly;
			}
			
			// Version 1 cuts whole frames from one master png, possibly mixed with frames loaded
			// by id. Any other version loads every whole frame by id.
			int version = dataStream.read();

			// When true, coordinates, boxes and anchors are signed shorts. Otherwise they are
			// signed bytes, with box sizes read as unsigned bytes.
			boolean shortCoords = dataStream.readBoolean();
			
			short wholeFrameCount = dataStream.readShort();
			Frame[] wholeFrames = new Frame[wholeFrameCount];
			
			if (version == 1) {
				if (wholeFrameCount > 0) {
					Frame master = new Frame(imageName + ".png");
					Frame[] uniqueFrames = null;
					
					// When this count is zero, no per-frame index bytes follow, so every whole
					// frame is a rectangle of the master.
					int uniqueWholesCount = dataStream.read();
					
					if (uniqueWholesCount > 0) {
						uniqueFrames = new Frame[uniqueWholesCount];
						if (sprite != null)
							sprite.frameIds = new int[uniqueWholesCount];
						
						for (int i = 0; i < uniqueWholesCount; i++) {
							int fId = dataStream.readInt();
							if (sprite != null)
								sprite.frameIds[i] = fId;
							uniqueFrames[i] = loadFrameById(fId, sprite);
						}
					}

					for (int i = 0; i < wholeFrameCount; i++) {
						// An index of -1 means a rectangle follows in the stream. Any other value
						// picks a frame from uniqueFrames.
						byte uniqueIndex = -1;				
						
						if (uniqueWholesCount > 0)
							uniqueIndex = dataStream.readByte();
						
						if (uniqueIndex == -1) {
							int srcX = 0;
							int srcY = 0;
							int w = 0;
							int h = 0;
							
							// The rectangle uses unsigned bytes when the master is under 256
							// pixels in both directions, and shorts otherwise; for example, a
							// 300x100 master needs shorts.
							if (master.width < 256 && master.height < 256) {
								srcX = dataStream.read();
								srcY = dataStream.read();
								w = dataStream.read();
								h = dataStream.read();
							}
							else {
								srcX = dataStream.readShort();
								srcY = dataStream.readShort();
								w = dataStream.readShort();
								h = dataStream.readShort();
							}
							
							wholeFrames[i] = new Frame(master, srcX, srcY, w, h);
						}
						else
							wholeFrames[i] = uniqueFrames[uniqueIndex];
					}
				}
			}
			else {
				if (sprite != null)
					sprite.frameIds = new int[wholeFrameCount];
				
				for (int i = 0; i < wholeFrameCount; i++) {
					int fId = dataStream.readInt();
					if (sprite != null)
						sprite.frameIds[i] = fId;

					wholeFrames[i] = loadFrameById(fId, sprite);
				}
			}
			
			// Each body part pairs a whole-frame index, read as an unsigned byte, with a Frame
			// transform, so parts can reuse one cut rotated or mirrored.
			short bodyPartsCount = dataStream.readShort();
			Frame[] framesArr = new Frame[bodyPartsCount];		
			for (int i = 0; i < bodyPartsCount; i++) {
				int wholeIndex = dataStream.read();
				int transform = dataStream.read();
				
				framesArr[i] = new Frame(wholeFrames[wholeIndex], transform);
			}
			
			if (sprite != null) {
				sprite.frames = framesArr;
				
				// partStream and dataStream consume the same bytes in turn, because
				// DataInputStream adds no buffering, so mixing the two keeps the byte order.
				int animCount = partStream.read();
				
				sprite.partImages = new short[animCount][];
				sprite.partX = new short[animCount][];
				sprite.partY = new short[animCount][];
				
				sprite.boxes = new short[animCount][4];
				sprite.bounds = new short[4];
				
				// Sentinel extremes, so the first part or box sets every edge of the union
				// rectangle.
				int bodyLeft = Integer.MAX_VALUE,
					 bodyRight = Integer.MIN_VALUE,
					 bodyTop = Integer.MAX_VALUE,
					 bodyBottom = Integer.MIN_VALUE;
				
				// Fill array of frame indices
				for (int i = 0; i < animCount; i++) {
					int partsCount = partStream.read();
					
					sprite.partImages[i] = new short[partsCount];
					sprite.partX[i] = new short[partsCount];
					sprite.partY[i] = new short[partsCount];
										
					for (int j = 0; j < partsCount; j++) {
						int index = partStream.read();
						
						short x, 
							  y;
						
						if (shortCoords) {
							x = dataStream.readShort();
							y = dataStream.readShort();
						}
						else {
							x = dataStream.readByte();
							y = dataStream.readByte();
						}
						
						sprite.partImages[i][j] = (short)index;
						sprite.partX[i][j] = x;
						sprite.partY[i][j] = y;
						
						if (x < bodyLeft)
							bodyLeft = x;
						
						int right = (x + sprite.frames[index].width);
						if (right > bodyRight)
							bodyRight = right;
						
						if (y < bodyTop)
							bodyTop = y;
						
						int bottom = (y + sprite.frames[index].height);
						if (bottom > bodyBottom)
							bodyBottom = bottom;
					}
					
					boolean hasBox = dataStream.readBoolean();
					if (hasBox) {
						sprite.boxes[i] = new short[4];
						if (shortCoords) {
							sprite.boxes[i][0] = dataStream.readShort();
							sprite.boxes[i][1] = dataStream.readShort();
							sprite.boxes[i][2] = dataStream.readShort();
							sprite.boxes[i][3] = dataStream.readShort();
						}
						else {
							sprite.boxes[i][0] = dataStream.readByte();
							sprite.boxes[i][1] = dataStream.readByte();
							sprite.boxes[i][2] = (short)dataStream.read();
							sprite.boxes[i][3] = (short)dataStream.read();
						}
						
						// A 1x1 box counts as no box: its size is zeroed and it is left out of the
						// bounds union.
						if (sprite.boxes[i][2] == 1 && sprite.boxes[i][3] == 1) {
							sprite.boxes[i][2] = 0;
							sprite.boxes[i][3] = 0;
						}
						else {
							// Update body 'rectangle' bounds
							if (sprite.boxes[i][0] < bodyLeft)
								bodyLeft = sprite.boxes[i][0];
							int right = (sprite.boxes[i][0] + sprite.boxes[i][2]);
							if (right > bodyRight)
								bodyRight = right;
							
							if (sprite.boxes[i][1] < bodyTop)
								bodyTop = sprite.boxes[i][1];
							int bottom = (sprite.boxes[i][1] + sprite.boxes[i][3]);
							if (bottom > bodyBottom)
								bodyBottom = bottom;
						}
						
						// Boxes join the bounds in unscaled units before conversion, because
						// bounds are converted separately below.
						if (scale) {
							sprite.boxes[i][0] = (short)GameScene.toGridUnits(sprite.boxes[i][0]);
							sprite.boxes[i][1] = (short)GameScene.toGridUnits(sprite.boxes[i][1]);
							sprite.boxes[i][2] = (short)GameScene.toGridUnits(sprite.boxes[i][2]);
							sprite.boxes[i][3] = (short)GameScene.toGridUnits(sprite.boxes[i][3]);
						}
					}
				}
					
				// bounds holds x, y, width and height of the union; for example, parts spanning x
				// -10 to 20 give x -10 and width 30.
				sprite.bounds[0] = (short)bodyLeft;
				sprite.bounds[1] = (short)bodyTop;
				sprite.bounds[2] = (short)(bodyRight - bodyLeft);
				sprite.bounds[3] = (short)(bodyBottom - bodyTop);
				
				// Keep an unscaled copy and convert bounds to grid units
				if (scale) {
					sprite.unscaledBounds = new short[4];
					for (int i = 0; i < 4; i++)
						sprite.unscaledBounds[i] = sprite.bounds[i];
					
					sprite.bounds[0] = (short)GameScene.toGridUnits(sprite.bounds[0]);
					sprite.bounds[1] = (short)GameScene.toGridUnits(sprite.bounds[1]);
					sprite.bounds[2] = (short)GameScene.toGridUnits(sprite.bounds[2]);
					sprite.bounds[3] = (short)GameScene.toGridUnits(sprite.bounds[3]);
				}
				else
					sprite.unscaledBounds = sprite.bounds;
				
				// Animation anchor points
				int animationsCount = dataStream.read();
				sprite.anchorX = new short[animationsCount];
				sprite.anchorY = new short[animationsCount];		
				for (int i = 0; i < animationsCount; i++) {
					if (shortCoords) {
						sprite.anchorX[i] = dataStream.readShort();
						sprite.anchorY[i] = dataStream.readShort();
					}
					else
					{
						sprite.anchorX[i] = dataStream.readByte();
						sprite.anchorY[i] = dataStream.readByte();
					}
					
					if (scale) {
						sprite.anchorX[i] = (short)GameScene.toGridUnits(sprite.anchorX[i]);
						sprite.anchorY[i] = (short)GameScene.toGridUnits(sprite.anchorY[i]);
					}
				}
				
				// Animation sequences
				int seqPlaysCount = dataStream.read();
				// With no stored sequences, one default sequence plays each part set in order for
				// 100 each; for example, three sets give {0, 1, 2}.
				if (seqPlaysCount == 0) {
					sprite.sequences = new byte[1][animCount];
					sprite.durations = new short[1][animCount];
					
					for (int i = 0; i < animCount; i++) {
						sprite.sequences[0][i] = (byte)i;
						sprite.durations[0][i] = 100;
					}
				}
				else {
					sprite.sequences = new byte[seqPlaysCount][];
					sprite.durations = new short[seqPlaysCount][];
					for (int i = 0; i < seqPlaysCount; i++) {
						int framesCount = dataStream.read();
						
						sprite.sequences[i] = new byte[framesCount];
						sprite.durations[i] = new short[framesCount];
						for (int j = 0; j < framesCount; j++) {
							// The part-set index is stored as a signed byte, so indices 0 to 127
							// fit.
							byte index = dataStream.readByte();
							short duration = dataStream.readShort();

							sprite.sequences[i][j] = index;
							sprite.durations[i][j] = duration;
						}
					}
				}
				
				sprite.currentSequence = sprite.sequences[0];
			}
			
			partStream.close();
			
			return framesArr;
		}
		catch (Exception ex) {
			ErrorPrinter.print(ex);
		}
		
		return null;
	}
	
	/**
	 * Cached frames are keyed by the decimal id and returned after sprite is appended to that id's
	 * user list, which is rebuilt one element longer. With a null sprite, a frame not already
	 * cached is decoded fresh and is neither cached nor registered.
	 */
	private static Frame loadFrameById(int fId, Sprite sprite) throws Exception
	{
		String fIdString = String.valueOf(fId);
		
		Frame f;
		
		if ((f = (Frame)frameCache.get(fIdString)) != null) {
			if (sprite != null) { // If sprite is null, we don't need to register it
				Sprite[] users = (Sprite[])spriteUsers.get(fIdString);
				Sprite[] newUsers = new Sprite[users.length + 1];
				System.arraycopy(users, 0, newUsers, 0, users.length);
				newUsers[users.length] = sprite;
				spriteUsers.put(fIdString, newUsers);
			}
		}
		else {
			// findEntry maps the frame id to the resource index that getResourceById expects.
			int resId = PakResources.findEntry(fId);
			f = new Frame(PakResources.getResourceById(resId));
			
			if (sprite != null) {
				frameCache.put(fIdString, f);
				spriteUsers.put(fIdString, new Sprite[]{ sprite });
			}
		}

		return f;
	}
	
	/**
	 * On a cache hit, this instance only copies the stored sprite's references and registers
	 * nothing. On a miss, it loads itself and becomes the cached instance for imageName.
	 */
	private Sprite(String imageName, boolean scalable)
	{
		Sprite sprite;
		if ((sprite = (Sprite)spriteCache.get(imageName)) != null) {
			copyFrom(sprite);
			return;
		}
		
		loadFrames(imageName, this, scalable);

		name = imageName;
				
		spriteCache.put(imageName, this);
	}
	
	public Sprite(String imageName) {
		this(imageName, false); // Default to unscaled parts
	}
	
	public Sprite(Sprite src) {
		copyFrom(src);
	}
	
	/**
	 * Arrays are shared, not cloned, so edits to part data in one copy show in all copies.
	 * frameIds and chain are not copied, so a copy's release only drops the name from spriteCache.
	 */
	private void copyFrom(Sprite src)
	{
		frames = src.frames;
		
		partImages = src.partImages;
		partX = src.partX;
		partY = src.partY;
		
		sequences = src.sequences;
		durations = src.durations;
		currentSequence = src.currentSequence;
		sequenceIndex = src.sequenceIndex;
		
		boxes = src.boxes;
		
		bounds = src.bounds;
		unscaledBounds = src.unscaledBounds;
		
		frameIndex = src.frameIndex;
		
		offsetX = src.offsetX;
		offsetY = src.offsetY;
		
		repeatCount = src.repeatCount;
		
		anchorX = src.anchorX;
		anchorY = src.anchorY;
		
		name = src.name;
	}
	
	/**
	 * Sums the step durations of one sequence; for example, steps of 100, 50 and 150 give 300.
	 */
	public final int totalDuration(int sequenceIndex)
	{
		int totalDuration = 0;
		for (int i = 0; i < sequences[sequenceIndex].length; i++)
			totalDuration += durations[sequenceIndex][i];
		
		return totalDuration;
	}
		
	/**
	 * Restarts playback at step 0 of the given sequence with a fresh play count, and clears the
	 * finished and cycled flags.
	 */
	public final void setSequence(int sIndex, int playCount)
	{
		frameIndex = 0;
		elapsed = 0;
		
		sequenceIndex = sIndex;
		currentSequence = sequences[sequenceIndex];
		
		repeatCount = playCount;
		finished = false;
		cycled = false;
	}
	
	/**
	 * The loop lets one large dt cross several steps; for example, durations {100, 100, 100} from
	 * rest with dt 250 end on step 2 with 50 elapsed.
	 */
	public final void advance(int dt)
	{
		if (finished)
			return;
	
		elapsed += dt;
		// Each step uses the duration of the frame it leaves
		short duration = durations[sequenceIndex][frameIndex];
		while (elapsed >= duration) {
			elapsed -= duration;
			frameIndex++;
			
			if (frameIndex >= currentSequence.length) {
				// A chain lists sequence indices that are each played once. cycled is not set on
				// this path.
				if (chain != null)
				{
					chainPos++;
					
					if (chainPos >= chain.length) {
						// A looping chain restarts at its first entry. Otherwise playback holds on
						// the last step of the final sequence.
						if (loopChain) {
							chainPos = 0;
							setSequence(chain[chainPos], 1);
						}
						else {
							chain = null;
							
							frameIndex = (currentSequence.length - 1);
							finished = true;
						}
					}
					else
						setSequence(chain[chainPos], 1);
				}
				else {
					// For example, a play count of 2 replays the sequence at the first end, then
					// finishes on the last step at the second end.
					if (repeatCount > 1) {
						frameIndex = 0;
						repeatCount--;
					}
					else if (repeatCount <= 0)
						frameIndex = 0;
					else {
						frameIndex = (currentSequence.length - 1);
						finished = true;
					}
					
					cycled = true;
				}
			}
			
			// Read again after every step, because setSequence may have switched sequenceIndex and
			// reset frameIndex.
			duration = durations[sequenceIndex][frameIndex];
		}
	}
	
	/**
	 * partIndex selects a part set. Parts are drawn at x, y plus the sprite offset, which toPixels
	 * converts first when scale is set.
	 */
	private void drawPart(Graphics g, int partIndex, int x, int y, boolean scale)
	{
		if (!visible)
			return;
		
		// While the trail is active, a sprite sharing the player's name is clipped to the player's
		// hit area, whose fields are shifted right by 8 to drop their low bits. The clip shape
		// depends on typeId and states[1].
		if (GameScene.trailActive && name.equals(GameScene.player.sprite.name)) { // Player sprite drawn
			if (GameScene.trailTicks <= 50 && !GameScene.playerDown) { // Player hit area
				int hitX = x + offsetX + (GameScene.player.hitX >> 8);
				int hitY = y + offsetY + (GameScene.player.hitY >> 8);
				
				int hitW = (GameScene.player.hitWidth >> 8);
				int hitH = (GameScene.player.hitHeight >> 8);
				
				if (GameScene.player.typeId == 1) { 
					if (GameScene.player.states[1] == 0 || GameScene.player.states[1] == 4)
						Game.setClip(g, hitX, hitY, hitW, hitH); 
					else
						Game.setClip(g, hitX, hitY - 5, hitW, hitH);
				}
				else if (GameScene.player.typeId == 2) {
					if (GameScene.player.states[1] == 0 || GameScene.player.states[1] == 4)
						Game.setClip(g, hitX, hitY, hitW, hitH); 
					else
						Game.setClip(g, hitX, hitY - 5, hitW + 15, hitH);
				}
				else if (GameScene.player.typeId == 3) {
					if (GameScene.player.states[1] == 0 || GameScene.player.states[1] == 4)
						Game.setClip(g, hitX - 5, hitY - 15, hitW + 10, hitH + 8); 
					else
						Game.setClip(g, hitX - 5, hitY - 15, hitW + 10, hitH + 8); 
				}
				
				// At exactly 50 ticks the player is stopped and this draw is skipped.
				if (GameScene.trailTicks == 50) {
					GameScene.stopPlayer();
					return;
				}
			}
			else {			
				if (GameScene.trailTicks > 50 || GameScene.playerDown) // Don't draw player image
					return;
			}
		}

		int offX = x;
		int offY = y;
		if (scale) {
			offX += GameScene.toPixels(offsetX);
			offY += GameScene.toPixels(offsetY);
		}
		else {
			offX += offsetX;
			offY += offsetY;
		}
		
		short[] images = partImages[partIndex],
					x_ = partX[partIndex],
					y_ = partY[partIndex];
		
		// Parts are drawn from last to first, so part 0 ends on top. A failing part is skipped
		// without stopping the rest.
		if (GameScene.playerDown || !GameScene.trailActive || !name.equals(GameScene.player.sprite.name))
		{
			for (int i = (images.length - 1); i >= 0; i--) {
				try {
					frames[images[i]].draw(g, offX + x_[i], offY + y_[i]);
				}
				catch(Exception ex) { }
			}
		}
		else {
			for (int i = (images.length - 1); i >= 0; i--) {
				// Outside states 0 and 4, and always for type 3, parts shift down by sinkDepth
				// shifted right by 8. sinkDepth grows by a type-specific step on every such call,
				// so the sprite sinks further each time.
				if ((GameScene.player.states[1] == 0 || GameScene.player.states[1] == 4) && GameScene.player.typeId != 3)
					frames[images[i]].draw(g, offX + x_[i], offY + y_[i]);
				else
					frames[images[i]].draw(g, offX + x_[i], offY + y_[i] + (GameScene.sinkDepth >> 8));
			}

			if (GameScene.player.typeId == 1)
				GameScene.sinkDepth += 112;
			else if (GameScene.player.typeId == 2)
				GameScene.sinkDepth += 63;
			else if (GameScene.player.typeId == 3)
				GameScene.sinkDepth += 84;	
			
			Game.resetClip(g);
		}
	}
	
	public final void paint(Graphics g, int x, int y) 
	{
		try 
		{ 
			// An empty sequence draws nothing, and any exception during drawing is swallowed.
			if (currentSequence.length != 0)
				drawPart(g, currentSequence[frameIndex], x, y, false);
		}
		catch (Exception ex) { }
	}
	
	public boolean visible = true;
	
	/**
	 * Removes this sprite once from the user list of each id in frameIds, and evicts a frame from
	 * frameCache when its last user leaves. It then drops the name from spriteCache, and does
	 * nothing when name is null.
	 */
	public final void release()
	{	
		if (name == null)
			return;
		
		if (frameIds != null) {
			for (int i = 0; i < frameIds.length; i++) {
				String fIdString = String.valueOf(frameIds[i]);
				
				Sprite[] users = (Sprite[])spriteUsers.get(fIdString);
				
				if (users != null) {
					for (int j = 0; j < users.length; j++) {
						if (users[j] == this) {
							// For example, users {A, B, C} with this sprite as B at j = 1 become
							// {A, C}.
							Sprite[] newUsers = new Sprite[users.length - 1];
							System.arraycopy(users, 0, newUsers, 0, j);
							System.arraycopy(users, j + 1, newUsers, j, newUsers.length - j);
							
							users = newUsers;
							break;
						}
					}
					
					if (users.length == 0) { // None left to use this frame
						frameCache.remove(fIdString);
						spriteUsers.remove(fIdString);
					}
					else
						spriteUsers.put(fIdString, users);
				}
			}
		}
		
		spriteCache.remove(name);
	}
	
	public static void clearCaches()
	{
		spriteCache.clear();
		spriteUsers.clear();
		frameCache.clear();
	}
}
