/*
 * Loads layered, animated sprites from packed .sg resources, or from a single .png when no .sg
 * exists, and then animates and draws them. loadSprite decodes the base images and builds the
 * flipped frames, then fills the target sprite's layer, collision, bound, anchor and animation
 * tables. Decoded sub images are shared between sprites through static tables keyed by resource
 * hash, and each entry carries a list of user sprites that releaseBaseSprite shrinks. Sprites with
 * the same name share every loaded array and differ only in position and animation state. An
 * animation is a list of layer indices, and paint draws the images of the current layer, with
 * extra clipping for the player sinking into a swamp and for wall_fire.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class SGSprite implements Constants {
	/** cache of existing sprites (singleton pattern) */
	public static Hashtable cachedSprites = new Hashtable();
	/**
	 * Decoded sub images keyed by String.valueOf of their resource hash; entries are only added
	 * when loadSpriteImage is given a sprite.
	 */
	public static Hashtable cachedSpriteImages = new Hashtable();
	/**
	 * Same keys as cachedSpriteImages, each mapped to the array of sprites that use that image; an
	 * image is dropped once its array becomes empty.
	 */
	public static Hashtable cachedSpriteImageRef = new Hashtable();
	public static Hashtable cachedSpriteImagesPlte = new Hashtable();
	
	/** Sprite images */
	public DeviceImage[]		spriteImages;
	/**
	 * One row per layer (a composite frame): indices into spriteImages of the images drawn for
	 * that layer.
	 */
	public short[][]			layerImageIndices;
	/**
	 * Offsets of each layer image from the sprite position, parallel to layerImageIndices.
	 */
	public short[][]			layerImageX, layerImageY;
	/**
	 * One row per animation; each entry is a layer index, not an image index, because paint uses
	 * it to pick a row of layerImageIndices.
	 */
	public byte[][]					animationSequences;
	/**
	 * Same shape as animationSequences: how long each step lasts, in the units passed to
	 * tickAnimation.
	 */
	public short[][]					animationDelay;
	public byte[]					curAnimationSequence;
	public int						currentAnimation = 0;
	/**
	 * Animation indices played one after another by tickAnimation; null when no chain is running.
	 */
	public byte[]						nextAnimationSequences;
	public int							nextAnimationSequenceIndex;
	public boolean						nextAnimationSequenceLoops;
	public int							frameIndex,x,y;
	/**
	 * Remaining plays of the current animation: 0 or less loops forever, 1 stops on the last
	 * frame.
	 */
	public int							loops = 1;
	public boolean						animationDone;
	public int							curFrameTime;
	public boolean						firstTimeDone;
	public int					clipX,clipY,clipWidth,clipHeight;
	
	/** Collision rectangles */
	public short[][]					collisionRect;
	/**
	 * Indices into each collisionRect row and into spriteBound, which share the x, y, width,
	 * height layout.
	 */
	public static final byte			COLLISION_X = 0,
										COLLISION_Y = 1,
										COLLISION_WIDTH = 2,
										COLLISION_HEIGHT = 3;
	/**
	 * Union of all layer images and non-empty collision rectangles, relative to x and y, and
	 * scaled to the base resolution when loaded with scale.
	 */
	public short[]						spriteBound;
	/**
	 * Unscaled copy of spriteBound when loaded with scale; otherwise the same array as
	 * spriteBound.
	 */
	public short[]						actualSpriteBound;
	/**
	 * Hashes of the sub images this sprite registered through loadSpriteImage; releaseBaseSprite
	 * walks them. cloneSprite does not copy this field.
	 */
	public int[]						spriteImageKeys;

	public short[]						anchorPointX, anchorPointY;
	
	public boolean visible = true;
	/**
	 * Name under which the sprite sits in cachedSprites; paint also compares it with the player's
	 * key and with wall_fire.
	 */
	public String  spriteKey;
	
	/** Loads the frames of the named sprite without keeping its layer and animation data. */
	public static DeviceImage[] loadSprite(String path) throws Exception {
		return loadSprite(path, null, false);
	}
	/**
	 * Loads the sprite.
	 * @param path The sprite name or image name.
	 * @param sprite The sprite to fill with layer, collision, anchor and animation data, or null.
	 * @param scale Whether collision, bounds and anchor data are scaled to the base resolution.
	 * @return Array of DeviceImage Object
	 */
	public static DeviceImage[] loadSprite(String path, SGSprite sprite, boolean scale) {
		try{
			InputStream  in = null;
			DataInputStream sgImageReader = null;
			try {
				// Any failure fetching or wrapping the .sg bytes is swallowed and leaves in null,
				// which selects the plain image branch below.
				path = path + ".sg";
				byte[] bytes = ResourceMaster.getResource(path);
				in = new ByteArrayInputStream(bytes);
				sgImageReader = new DataInputStream(in);
				
			} catch (Exception e) {}
			
			if (in == null) { // Not a sprite, just an image
				DeviceImage[] spriteImages = new DeviceImage[1];
				// Strips the ".sg" added above, so "hero" becomes "hero.sg" and then "hero.png".
				spriteImages[0] = new DeviceImage(path.substring(0,path.length()-3)+".png");
				
				if (sprite != null){ // Sprite-less image file: a single layer with a single frame
					sprite.spriteImages = spriteImages;
					sprite.layerImageIndices = new short[][] {{0}};
					sprite.layerImageX = new short[][] {{0}};
					sprite.layerImageY = new short[][] {{0}};
					sprite.animationSequences = new byte[][] {{0}};
					sprite.curAnimationSequence = sprite.animationSequences[0];	
				}
				
				return spriteImages;
				
			} else { // A true .sg sprite file
				// Header: one unsigned byte type, one boolean choosing short (true) or signed byte
				// (false) coordinates, and a short base frame count.
				int spriteType = sgImageReader.read();
				boolean optimized = sgImageReader.readBoolean();
				short frameCount = sgImageReader.readShort();
				DeviceImage[] spriteImages = new DeviceImage[frameCount];
				
				// Type 1 cuts frames from one atlas png, optionally mixed with separately stored
				// sub images; any other type loads every frame as a separate sub image by hash.
				if(spriteType == 1) {
					if (frameCount>0) {
						// Get image
						DeviceImage image = new DeviceImage(path.substring(0, path.length() - 3) + ".png");
						DeviceImage[] images = null;
		
						// Get subimages
						int subImageCount = sgImageReader.read();
						if(subImageCount > 0) {
							images = new DeviceImage[subImageCount];
							if (sprite != null){
								sprite.spriteImageKeys = new int[subImageCount];
							}
							for (int i = 0; i < subImageCount; i++) {
								int subImageKey = sgImageReader.readInt();
								
								if (sprite != null){
									sprite.spriteImageKeys[i] = subImageKey;
								}
								
								// Create image
								images[i] = loadSpriteImage(subImageKey, sprite);
							}
						}
						
						for (int i = 0; i < frameCount; i++) {
							// Read index of the sub image
							byte subImageIndex = -1;
							// Each frame starts with a signed byte: -1 (or no byte at all when
							// there are no sub images) means a rectangle cut from the atlas;
							// otherwise an index into images.
							if(subImageCount > 0) {
								subImageIndex = sgImageReader.readByte();
							}
							if(subImageIndex == -1) {
								int x, y, w, h;
								// Atlases under 256 pixels on both sides store the rectangle as
								// four unsigned bytes; larger ones use four shorts.
								if((image.width < 256) && (image.height < 256)) {
									x = sgImageReader.read();
									y = sgImageReader.read();
									w = sgImageReader.read();
									h = sgImageReader.read();
								} else {
									x = sgImageReader.readShort();
									y = sgImageReader.readShort();
									w = sgImageReader.readShort();
									h = sgImageReader.readShort();
								}
								spriteImages[i] = new DeviceImage(image, x, y, w, h);
							}
							else {
								spriteImages[i] = images[subImageIndex];
							}
						}
					}
				}
				else {
					if (sprite != null){
						sprite.spriteImageKeys = new int[frameCount];
					}
					for (int i = 0; i < frameCount; i++) {
						int subImageKey = sgImageReader.readInt();

						if (sprite != null){
							sprite.spriteImageKeys[i] = subImageKey;
						}
						
						spriteImages[i] = loadSpriteImage(subImageKey, sprite);
					}
				}
				
				// Build the final frames from the base frames and their flip modes
				short flippedFrameCount = sgImageReader.readShort();
				DeviceImage[] allFrames = new DeviceImage[flippedFrameCount];
				
				for(int i = 0; i < flippedFrameCount; i++) {
					int frameIndex = sgImageReader.read();
					int flipMode = sgImageReader.read();
					allFrames[i] = new DeviceImage(spriteImages[frameIndex], flipMode);
				}
				
				// Without a target sprite the remaining layer, anchor and animation data are never
				// read and only the frames are returned.
				if (sprite != null){
					sprite.spriteImages = allFrames;
					
					// Load layer data for this sprite
					int layerCount = in.read();
					sprite.layerImageIndices = new short[layerCount][];
					sprite.layerImageX = new short[layerCount][];
					sprite.layerImageY = new short[layerCount][];
					// Layers without collision data keep an all-zero rectangle from this
					// allocation.
					sprite.collisionRect = new short[layerCount][4];
					sprite.spriteBound = new short[4];
					
					/** get size of image **/
					int boundLeft = Integer.MAX_VALUE, boundRight = Integer.MIN_VALUE,
		                boundTop = Integer.MAX_VALUE, boundBottom = Integer.MIN_VALUE;
					
					for (int j = 0;j < layerCount;j++) {
						
						int imageCount = in.read();
						
						sprite.layerImageIndices[j] = new short[imageCount];
						sprite.layerImageX[j] = new short[imageCount];
						sprite.layerImageY[j] = new short[imageCount];
						
						for (int i=0;i<imageCount;i++) {
							
							int imageIndexLayer = in.read();
							short pixelLayerX;
							short pixelLayerY;
							
							// Optimized files store offsets as shorts, others as signed bytes, so
							// the offset range drops to -128..127.
							if (optimized) {
								pixelLayerX = sgImageReader.readShort();
								pixelLayerY = sgImageReader.readShort();
							} else {
								pixelLayerX = sgImageReader.readByte();
								pixelLayerY = sgImageReader.readByte();
							}
							
							sprite.layerImageIndices[j][i] = (short)imageIndexLayer;
							sprite.layerImageX[j][i] = pixelLayerX;
							sprite.layerImageY[j][i] = pixelLayerY;
	
						   /** get size of image **/
						   if(pixelLayerX < boundLeft)
						      boundLeft = pixelLayerX;
						   // Bounds grow by each image's box: an image at x -4 with width 20 gives
						   // left -4 and right 16.
						   int w = pixelLayerX + sprite.spriteImages[imageIndexLayer].width;
						   if(w > boundRight)
						      boundRight = w;
	
						   if(pixelLayerY < boundTop)
						      boundTop = pixelLayerY;
						   int h = pixelLayerY + sprite.spriteImages[imageIndexLayer].height;
						   if(h > boundBottom)
						      boundBottom = h;
						}
						
						boolean collisionLayerDefined = sgImageReader.readBoolean();
						
						if (collisionLayerDefined) { // Retrieve collision info for this layer
							sprite.collisionRect[j] = new short[4];
							
							if (optimized) {
								sprite.collisionRect[j][COLLISION_X] = sgImageReader.readShort();
								sprite.collisionRect[j][COLLISION_Y] = sgImageReader.readShort();
								sprite.collisionRect[j][COLLISION_WIDTH] = sgImageReader.readShort();
								sprite.collisionRect[j][COLLISION_HEIGHT] = sgImageReader.readShort();
							} else {
								sprite.collisionRect[j][COLLISION_X] = sgImageReader.readByte();
								sprite.collisionRect[j][COLLISION_Y] = sgImageReader.readByte();
								// In the unoptimized form x and y are signed bytes but width and
								// height are unsigned, so the values range up to 255.
								sprite.collisionRect[j][COLLISION_WIDTH] = (short)sgImageReader.read();
								sprite.collisionRect[j][COLLISION_HEIGHT] = (short)sgImageReader.read();
							}
							
							// A collision rectangle with a width and height of 1 is disregarded and given a zero size
							if (sprite.collisionRect[j][COLLISION_WIDTH] == 1 && sprite.collisionRect[j][COLLISION_HEIGHT] == 1) {
								sprite.collisionRect[j][COLLISION_WIDTH] = 0;
								sprite.collisionRect[j][COLLISION_HEIGHT] = 0;
							} else {
								/** get size of image **/
								if(sprite.collisionRect[j][COLLISION_X] < boundLeft)
								   boundLeft = sprite.collisionRect[j][COLLISION_X];
								int x = sprite.collisionRect[j][COLLISION_X] + sprite.collisionRect[j][COLLISION_WIDTH];
								if(x > boundRight)
								   boundRight = x;
	
								if(sprite.collisionRect[j][COLLISION_Y] < boundTop)
								   boundTop = sprite.collisionRect[j][COLLISION_Y];
								int y = sprite.collisionRect[j][COLLISION_Y] + sprite.collisionRect[j][COLLISION_HEIGHT];
								if(y > boundBottom)
								   boundBottom = y;
							}						
							
							// Scaling happens after the bounds update, so the bounds are built
							// from unscaled values.
							if (scale) {
								sprite.collisionRect[j][COLLISION_X] = (short)GameWorld.scaleToBase(sprite.collisionRect[j][COLLISION_X]);
								sprite.collisionRect[j][COLLISION_Y] = (short)GameWorld.scaleToBase(sprite.collisionRect[j][COLLISION_Y]);
								sprite.collisionRect[j][COLLISION_WIDTH] = (short)GameWorld.scaleToBase(sprite.collisionRect[j][COLLISION_WIDTH]);
								sprite.collisionRect[j][COLLISION_HEIGHT] = (short)GameWorld.scaleToBase(sprite.collisionRect[j][COLLISION_HEIGHT]);
							}
						}						
					}
					sprite.spriteBound[COLLISION_X] = (short)boundLeft;
					sprite.spriteBound[COLLISION_Y] = (short)boundTop;
					// Width and height come from the extremes: left -4 and right 16 give a width
					// of 20.
					sprite.spriteBound[COLLISION_WIDTH] = (short)(boundRight-boundLeft);
					sprite.spriteBound[COLLISION_HEIGHT] = (short)(boundBottom-boundTop);
	 				
					if (scale) {
						// Keep the unscaled bounds before spriteBound is overwritten with scaled
						// values.
						sprite.actualSpriteBound = new short[4];
						for (int r=0;r<4;r++){
							sprite.actualSpriteBound[r] = sprite.spriteBound[r];
						}
						
						sprite.spriteBound[COLLISION_X] = (short)GameWorld.scaleToBase(sprite.spriteBound[COLLISION_X]);
						sprite.spriteBound[COLLISION_Y] = (short)GameWorld.scaleToBase(sprite.spriteBound[COLLISION_Y]);
						sprite.spriteBound[COLLISION_WIDTH] = (short)GameWorld.scaleToBase(sprite.spriteBound[COLLISION_WIDTH]);
						sprite.spriteBound[COLLISION_HEIGHT] = (short)GameWorld.scaleToBase(sprite.spriteBound[COLLISION_HEIGHT]);
					}
					else {
						sprite.actualSpriteBound = sprite.spriteBound;
					}
					
					// Load anchor point data
					int anchorPointCount = sgImageReader.read();
					sprite.anchorPointX = new short[anchorPointCount];
					sprite.anchorPointY = new short[anchorPointCount];
					
					for (int i=0;i<anchorPointCount;i++){
						
						if (optimized) {
							sprite.anchorPointX[i] = sgImageReader.readShort();
							sprite.anchorPointY[i] = sgImageReader.readShort();
						} else {
							sprite.anchorPointX[i] = sgImageReader.readByte();
							sprite.anchorPointY[i] = sgImageReader.readByte();
						}
						
						if (scale) {
							sprite.anchorPointX[i] = (short)GameWorld.scaleToBase(sprite.anchorPointX[i]);
							sprite.anchorPointY[i] = (short)GameWorld.scaleToBase(sprite.anchorPointY[i]);
						}	
					}
					
					// Load animation sequence data
					int animationCount = sgImageReader.read();
					// With no stored animations, one is built that steps through every layer in
					// order, 100 per step; 3 layers give {0,1,2} with delays {100,100,100}.
					if (animationCount == 0) {
						// A sequence didn't exist, so make a sequence
						sprite.animationSequences = new byte[1][layerCount];
						sprite.animationDelay = new short[1][layerCount];
						for (int i=0;i<layerCount;i++) {
							sprite.animationSequences[0][i] = (byte)(i);
							sprite.animationDelay[0][i] = 100;
						}
					} else {
						sprite.animationSequences = new byte[animationCount][];
						sprite.animationDelay = new short[animationCount][];
						for (int i=0;i<animationCount;i++) {
							// Each animation has an unsigned byte step count, then a signed byte
							// layer index and a short delay for each step.
							int frames = sgImageReader.read();
							sprite.animationSequences[i] = new byte[frames];
							sprite.animationDelay[i] = new short[frames];
							for (int j=0;j<frames;j++) {
								byte frameNumber = sgImageReader.readByte();
								short frameDelay = sgImageReader.readShort();
								sprite.animationSequences[i][j] = frameNumber;
								sprite.animationDelay[i][j] = frameDelay;
							}
						}
					}
					
					// Animation 0 becomes current, so paint works straight after loading.
					sprite.curAnimationSequence = sprite.animationSequences[0];
				}
				
				in.close();
				return allFrames;
			}
		} catch (Exception e){
			DebugManager.debug(e);
		}
		
		// Reached only after an exception, which has already been passed to DebugManager.debug.
		return null;
	}
	
	/**
	 * Loads the Sprite image.
	 */
	private static DeviceImage loadSpriteImage(int resourceHash, SGSprite sprite) throws Exception { 
		// Returns the cached image when one exists and records sprite as another user; otherwise
		// decodes it from the resource whose id maps to the hash.
		DeviceImage subImage;
	    String resourceHashString = String.valueOf(resourceHash);

	    if ((subImage = (DeviceImage)cachedSpriteImages.get(resourceHashString)) != null){
	    	// A call without a sprite reuses the cached image without adding a user, so releasing
	    	// sprites can still remove it from the cache.
	    	if (sprite != null){
			    SGSprite[] spriteRefs = (SGSprite[])cachedSpriteImageRef.get(resourceHashString);
			    SGSprite[] updatedSpriteRefs = new SGSprite[spriteRefs.length+1];
			    System.arraycopy(spriteRefs, 0, updatedSpriteRefs, 0, spriteRefs.length);
			    updatedSpriteRefs[spriteRefs.length] = sprite;
			    cachedSpriteImageRef.put(resourceHashString, updatedSpriteRefs);
	    	}
	    } else {
			byte[] img = ResourceMaster.getResource(ResourceMaster.getIDFromHash(resourceHash));
	        subImage = new DeviceImage(img);
		    // Images decoded without a sprite are not cached, so every such call decodes again.
		    if (sprite != null){
			   cachedSpriteImages.put(resourceHashString, subImage);
			   cachedSpriteImageRef.put(resourceHashString, new SGSprite[] { sprite });
		    }
	    }
	    
		return subImage;  
	}
	
	/** Creates a sprite, sharing the data of an already cached sprite with the same name. */
	public SGSprite(String path, boolean scale){
		// The first sprite loaded under a path becomes the cached template; later ones share its
		// arrays through cloneSprite.
		SGSprite sprite = (SGSprite)cachedSprites.get(path);
		
		/**
		 * Load the sprite and/or any resources if not loaded yet.
		 * (This will keep alive sprite images and layer data (singleton))
		 */
		if (sprite != null){
			cloneSprite(sprite);
		}else{
			loadSprite(path, this, scale);
			// spriteKey is set after loading, so the swamp and wall_fire checks in paint only
			// apply once construction has finished.
			spriteKey = path;
			cachedSprites.put(path, this);
		}
	}
	
	public SGSprite(String path){this(path, false);}
	
	/** Use this ctor when this sprite needs to have its own animation (but not necessarily unique images!). */
	public SGSprite(SGSprite toClone){cloneSprite(toClone);}
	
	/**
	 * Shares every loaded array by reference and copies position and animation indices;
	 * curFrameTime, animationDone, chain state, clip, visible and spriteImageKeys are not copied,
	 * so a clone releasing itself only drops the name from cachedSprites.
	 */
	public void cloneSprite(SGSprite sprite){
		spriteImages = sprite.spriteImages;
		layerImageIndices = sprite.layerImageIndices;
		layerImageX = sprite.layerImageX;
		layerImageY = sprite.layerImageY;
		animationSequences = sprite.animationSequences;
		animationDelay = sprite.animationDelay;
		curAnimationSequence = sprite.curAnimationSequence;
		currentAnimation = sprite.currentAnimation;
		collisionRect = sprite.collisionRect;
		spriteBound= sprite.spriteBound;
		actualSpriteBound = sprite.actualSpriteBound;
		frameIndex = sprite.frameIndex;
		x = sprite.x;
		y = sprite.y;
		loops = sprite.loops;
	    anchorPointX = sprite.anchorPointX;
	    anchorPointY = sprite.anchorPointY;
	    spriteKey = sprite.spriteKey;
	}
	
	/**
	* Retrieves the anchor point.
	*/
	public short[] getAnchorPoint(int index){
		// Returns a new two-element array {x, y}, so callers may change it without touching the
		// shared anchor tables.
		short[] point = new short[2];
		point[0] = anchorPointX[index];
		point[1] = anchorPointY[index];
		return point;
	}
	/**
	* Gets the current frame.
	* @return The frame index...
	*/
	public int getFrame() {
		return frameIndex;
	}
	/**
	* Gets the currently selected frame sequence length
	*/
	public int getFrameSequenceLength() {
		return curAnimationSequence.length;
	}
	/**
	* Gets the raw frame count for the frame list of the sprite.
	 */
	public int getRawFrameCount() {
		return spriteImages.length;
	}
	/**
	* Gets the screen/world X position.
	*/
	public int getX() {
		return x;
	}
	/**
	* Gets the screen/world Y position.
	*/
	public int getY() {
		return y;
	}
	/**
	* Gets the world's center X position.
	*/
	public int getCenterX() {
		// Bound left plus half its width: x 100, bound x -4 and width 20 give 100 - 4 + 10 = 106.
		return x + spriteBound[0] + (spriteBound[2]>>1);
	}
	/**
	* Gets the world's center Y position.
	*/
	public int getCenterY() {
		return y + spriteBound[1] + (spriteBound[3]>>1);
	}

	/**
	* Gets the world's left-most X position.
	*/
	public int getLeftX() {
		return x + spriteBound[0];
	}
	/**
	* Gets the world's topmost Y position.
	*/
	public int getTopY() {
		return y + spriteBound[1];
	}
	/**
	* Gets the world's right-most X position.
	*/
	public int getRightX() {
		return x + spriteBound[0]+spriteBound[2];
	}
	/**
	* Gets the world's bottom-most Y position.
	*/
	public int getBottomY() {		
		return y + spriteBound[1]+spriteBound[3];
	}

	public int getWidth(){
		return spriteBound[2];
	}
	
	public int getHeight(){
		return spriteBound[3];
	}

	/**
	 * Sums the step delays of animation i: delays {100,50} give 150.
	 */
	public int getAnimationSequenceDuration(int i) {
		int duration = 0;
		for (int j=0;j<animationSequences[i].length;j++) {
			duration += animationDelay[i][j];
		}
		return duration;
	}
	
	public int getSequenceIndex() {
		return currentAnimation;
	}

	/**
	* Sets the Frame.
	* @param index The frame's index in the animation.
	*/
	public void setFrame(int index) {
		// Indices at or past the sequence length are ignored and the current frame is kept.
		if(index < curAnimationSequence.length)
			frameIndex = (byte)index;
	}
	/**
	* Sets the Position.
	* @param x X position.
	* @param y Y position.
	*/
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	/**
	* Forces the sprite to the next frame.
	*/
	public void nextFrame() {
		frameIndex++;
		if(frameIndex >= curAnimationSequence.length)
			frameIndex = 0;
	}
	/**
	* Sets the appropriate frame sequence.
	* @param frameIndices The frame indices of the sequence.
	*/
	public void setFrameSequence(byte[] frameIndices) {
		// Only the sequence and position change; currentAnimation, the timer and loops keep their
		// values.
		this.curAnimationSequence = frameIndices;
		this.frameIndex = 0;
	}
	/**
	* Sets the appropriate frame sequence.
	* @param index The index of the sequence.
	*/
	public void setFrameSequence(int index){
		// Indices at or past the number of animations, or a sprite with no animations, leave the
		// sprite unchanged.
		if (animationSequences != null && index < animationSequences.length) {
			setFrameSequence(animationSequences[index]);
			currentAnimation = index;
		}
	}
	
	/**
	 * This will start the specified sequence of animations looping or not looping.
	 * @param animationSequence
	 * @param loop
	 */
	public void startAnimationSequence(byte[] animationSequence, boolean loop) {
		// Plays each listed animation once, in order; tickAnimation moves on to the next one and,
		// if loop is set, wraps back to the first.
		nextAnimationSequences = animationSequence;
		nextAnimationSequenceIndex = 0;
		nextAnimationSequenceLoops = loop;
		startAnimation(nextAnimationSequences[nextAnimationSequenceIndex],1);
	}
    // set to a random frame within the animation 
    public void randomizeAnimation(){
		// With a chain running, a random entry of the chain is started; then a random amount of
		// time inside the current animation's duration is skipped.
		if(nextAnimationSequences != null) {
			nextAnimationSequenceIndex = Engine.rndPositive(nextAnimationSequences.length);
			startAnimation(nextAnimationSequences[nextAnimationSequenceIndex],1);
		}
    	tickAnimation(Engine.rndPositive(getAnimationSequenceDuration(currentAnimation)));
    }
	/**
	* Start looping animation.
	* @param index The animation sequence to play.
	* @param times The number of times to loop animation. 0 = continuous loop.
	*/
	public void startAnimation(int index, int times) {
		// Resets the timer and both done flags so a finished animation plays again from its first
		// step.
		frameIndex = 0;
		curFrameTime = 0;
		currentAnimation = index;
		curAnimationSequence = animationSequences[index];
		loops = times;
		animationDone = false;
		firstTimeDone = false;
	}
	/**
	* Restart the current animation.
	*/
	public void restartAnimation() {
		frameIndex = 0;
		curFrameTime = 0;
		// The sequence is reloaded from currentAnimation, which undoes any array set through
		// setFrameSequence(byte[]).
		curAnimationSequence = animationSequences[currentAnimation];
		animationDone = false;
		firstTimeDone = false;
	}
	/**
	* Tick the animation with the appropriate delta time tick of the world.
	*/
	public void tickAnimation(int step) {
		
		if (animationDone) {
			return;
		}
		
		curFrameTime += step;
		// The loop below compares against this one delay, read once, so a large step moves several
		// frames using the entry frame's delay: delays {100,50} and step 250 advance twice and
		// leave 50.
		short frameTime = animationDelay[currentAnimation][frameIndex];
		while(curFrameTime >= frameTime) {
			frameIndex++;
			if(frameIndex >= curAnimationSequence.length) {
				// A running chain replaces the finished animation with its next entry instead of
				// applying loops.
				if (nextAnimationSequences != null) {
					nextAnimationSequenceIndex++;
					if (nextAnimationSequenceIndex >= nextAnimationSequences.length) {
						if (nextAnimationSequenceLoops) {
							nextAnimationSequenceIndex = 0;
							startAnimation(nextAnimationSequences[nextAnimationSequenceIndex],1);
						} else {
							// The chain ends holding the last frame of its last animation and
							// stops further ticks.
							nextAnimationSequences = null;
							frameIndex = curAnimationSequence.length-1;
							animationDone = true;
						}
					} else {
						startAnimation(nextAnimationSequences[nextAnimationSequenceIndex],1);
					}
				} else {
					// loops 3 plays three times: it drops to 2 and then 1, and the run with loops
					// 1 ends on the last frame.
					if(loops > 1) {
						frameIndex = 0;
						loops--;
					} else if(loops <= 0) {
						frameIndex = 0;
					} else {
						frameIndex = curAnimationSequence.length-1;
						animationDone = true;
					}
					// Marks that the animation has finished at least once, also for endless loops.
					firstTimeDone = true;
				}
			}
			// Carries the time left over into the next frame instead of dropping it.
			curFrameTime -= frameTime;
		}
	}
	
	/**
	* Renders the sprite to the appropriate graphics object.
	* @param g The Graphics object to render to.
	* @param index The particular animation frame to render.
	* @param x The table cell's x position.
	* @param y The table cell's y position
	* @param scale Whether the sprite position is scaled to the game resolution.
	*/
	public void paint(Graphics g, int index, int x, int y, boolean scale) {
		
		// Invisible sprites draw nothing and also skip the swamp bookkeeping below.
		if (!visible) {
			return;
		}
		
		// The player sinking into a swamp is clipped to its collision area
		if(GameWorld.isPlayerOnSwamp)
		{
			// Only sprites sharing the player's name take this path, which applies to every
			// instance loaded under that name.
			if(this.spriteKey.equals(GameWorld.player.sprite.spriteKey))
			{
				if(GameWorld.swampTick <= 50 && !GameWorld.isPlayerDie)
				{
					
					// The player's collision values are fixed point with 8 fraction bits, so >> 8
					// gives pixels.
					int pX = x + this.x + (GameWorld.player.collisionOffsetX >> 8);
					int pY = y + this.y + (GameWorld.player.collisionOffsetY >> 8);
	 			
					int pW = GameWorld.player.collisionWidth >> 8;
					int pH = GameWorld.player.collisionHeight >> 8;
 				
					if(GameWorld.player.spriteId == 1)
					{
						// The clip box depends on spriteId and on bytes[1], shifting up 5 pixels
						// unless bytes[1] is 0 or 4; spriteId 3 uses the same box in both cases.
						if(GameWorld.player.bytes[1] != 0 && GameWorld.player.bytes[1] != 4)
							Engine.saveAndSetClip(g, pX, pY -5, pW, pH);
						else
							Engine.saveAndSetClip(g, pX, pY, pW, pH);
					}
					else if(GameWorld.player.spriteId == 2)
					{
						if(GameWorld.player.bytes[1] != 0 && GameWorld.player.bytes[1] != 4)
							Engine.saveAndSetClip(g, pX, pY -5, pW+15, pH);
						else
							Engine.saveAndSetClip(g, pX, pY, pW, pH);
					}
					else if(GameWorld.player.spriteId == 3)
					{
						if(GameWorld.player.bytes[1] != 0 && GameWorld.player.bytes[1] != 4)
							Engine.saveAndSetClip(g, pX-5, pY -15, pW +10, pH +8);
						else
							Engine.saveAndSetClip(g, pX-5, pY -15, pW +10, pH +8);
					}
					
					// At exactly tick 50 the death is started and the sprite is not drawn for this
					// frame.
					if(GameWorld.swampTick == 50)
					{
						GameWorld.playerDie(GameWorld.player.spriteId);
						Engine.restoreClip(g);
						return;
					}
				}
				else
				{
					// After the sinking time or once dying, the player's sprite is not drawn at
					// all.
					if(GameWorld.swampTick > 50 || GameWorld.isPlayerDie)
						return;
				}
			}
		}
		
		// A clip is applied only for wall_fire and only when clipWidth and clipHeight do not both
		// stay at zero; the matching restore is in the draw branch below.
		if(clipWidth + clipHeight != 0)
		{
			if(spriteKey.equals("wall_fire"))
			{
				Engine.saveAndSetClip(g, clipX, clipY, clipWidth, clipHeight);
			}
		}

		// With scale, the sprite's own position is converted through GameWorld.scaleGame before
		// the cell offset is added; the layer offsets are added unscaled.
		if (scale) {
			x = x + (GameWorld.scaleGame(this.x));
			y = y + (GameWorld.scaleGame(this.y));
		} else {
			x = x + this.x;
			y = y + this.y;
		}
		
		//Short reference of the sprite's attributes to speed up processing.
		short[] layerImgIndex = layerImageIndices[index];
		short[] layerImgX = layerImageX[index];
		short[] layerImgY = layerImageY[index];
	 
	    // The normal draw path is used unless the player is sinking and this sprite has the
	    // player's name.
	    if (GameWorld.isPlayerDie || !GameWorld.isPlayerOnSwamp || !this.spriteKey.equals(GameWorld.player.sprite.spriteKey)) {
			 if(clipWidth + clipHeight != 0 && spriteKey.equals("wall_fire"))
			 {
				 // Loops from the last image to the first so the first image is always on top.
				 for (int i=layerImgIndex.length-1;i>=0;i--){ // Loops from last image to first image so the first image is always on top.
	 			 	spriteImages[layerImgIndex[i]].drawImage(g, x+layerImgX[i], y+layerImgY[i]);
				 }
				Engine.restoreClip(g);
			 }
			 else
			 {
				 for (int i=layerImgIndex.length-1;i>=0;i--){ // Loops from last image to first image so the first image is always on top.
	 			 	spriteImages[layerImgIndex[i]].drawImage(g, x+layerImgX[i], y+layerImgY[i]);
				 }
			 }
		}
	 	else{
	 		
	 		for (int i=layerImgIndex.length-1;i>=0;i--){
 				// Images are pushed down by swampHeight (8 fraction bits) except when bytes[1] is
 				// 0 or 4 and spriteId is not 3.
 				if(  (GameWorld.player.bytes[1] == 0 || GameWorld.player.bytes[1] == 4) &&
 						GameWorld.player.spriteId != 3)		 					
 					spriteImages[layerImgIndex[i]].drawImage(g, x+layerImgX[i], y+layerImgY[i]);	
 				else
 					spriteImages[layerImgIndex[i]].drawImage(g, x+layerImgX[i], y+layerImgY[i] + (GameWorld.swampHeight>>8));
			}
	    	
			// Sink the player further into the swamp
			if(GameWorld.player.spriteId == 1) {
				// Each draw of the sinking player adds a per-spriteId amount, so the sink speed is
				// tied to how often paint runs.
				GameWorld.swampHeight += 112;
			} else if(GameWorld.player.spriteId == 2) {
				GameWorld.swampHeight += 63;
			} else if(GameWorld.player.spriteId == 3) {
				GameWorld.swampHeight += 84;
			}
			
			// Pairs with the saveAndSetClip made in the swamp branch above.
			Engine.restoreClip(g);
    	}
	}
	 
	
	/**
	* Renders the sprite to the appropriate graphics object.
	* @param g The Graphics object to render to.
	* @param x The table cell's x position.
	* @param y The table cell's y position
	*/
	public void paint(Graphics g, int x, int y, boolean scale) {
		// Draws the layer named by the current step of the current animation.
		paint(g, curAnimationSequence[frameIndex], x, y, scale);
	}
	
	public void paint(Graphics g, int x, int y) {
		// Only this variant checks for an empty sequence; the other paint and paintAnchored
		// variants index it directly.
		if (curAnimationSequence.length != 0) { // Nothing to draw for an empty sequence
			paint(g, curAnimationSequence[frameIndex], x, y, false);
		}
	}
	
 
	public void paintAnchored(Graphics g, int x, int y, int anchor){
		paintAnchored(g, curAnimationSequence[frameIndex],x, y, anchor);
	}
	
	/**
	 * Moves x and y so the chosen edge or center of spriteBound lands on the given point, then
	 * draws unscaled; with RIGHT, bound x -4, width 20 and x 100 give 84, whose right edge is 84 -
	 * 4 + 20 = 100. An anchor without a horizontal or vertical bit leaves that axis unchanged.
	 */
	public void paintAnchored(Graphics g, int index, int x, int y, int anchor){
		
        /**
         * test the horizontal bit of the anchor
         */
        if ((anchor & Graphics.LEFT) != 0) {
            /**
             * left: align the left edge of the bounds
             */
        	x -= spriteBound[0];
        } else if ((anchor & Graphics.RIGHT) != 0) {
            /**
             * right: align the right edge of the bounds
             */
        	x = x-spriteBound[0]-spriteBound[2];
        } else if ((anchor & Graphics.HCENTER) != 0) {
            /**
             * h center: subtract the width/2
             */
        	x = x-spriteBound[0]-(spriteBound[2] >> 1);
        }
        
        /**
         * test the vertical bit of the anchor
         */
        if ((anchor & Graphics.TOP) != 0) {
            /**
             * top: align the top edge of the bounds
             */
        	y -= spriteBound[1];
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            /**
     		* bottom: align the bottom edge of the bounds
     		*/
        	y = y-spriteBound[1]-spriteBound[3];
        } else if ((anchor & Graphics.VCENTER) != 0) {
         /**
         * v center: subtract the height/2
         */
        	y = y-spriteBound[1]-(spriteBound[3] >> 1);
        }
        
		paint(g, index, x, y, false);        
	}
	
	/**
	 * Releases resources associated with this.
	 * 
	 */
	public void releaseBaseSprite() {
		
		// Remove this sprite from the references of every cached image it uses.
	    if (spriteKey != null) {
		    // For each image this sprite registered, it is removed from the user list; an image is
		    // dropped from both caches once no user is left.
		    String resourceHashString;
		    if (spriteImageKeys != null) {
			    for (int i = 0; i < spriteImageKeys.length; i++ ) {
				    resourceHashString = String.valueOf(spriteImageKeys[i]);
				    SGSprite[] spriteRefs = (SGSprite[])cachedSpriteImageRef.get(resourceHashString);
				    if (spriteRefs != null) {
						for (int j=0;j<spriteRefs.length;j++) {
							if (spriteRefs[j] == this) {
								// Copies the users before and after position j: [a,b,c] without b
								// becomes [a,c].
								SGSprite[] updatedSpriteRefs = new SGSprite[spriteRefs.length-1];
								System.arraycopy(spriteRefs, 0, updatedSpriteRefs, 0, j);
								System.arraycopy(spriteRefs, j+1, updatedSpriteRefs, j, updatedSpriteRefs.length-j);
								spriteRefs = updatedSpriteRefs;
								break;
							}
						}
						// If this sprite was not in the list, the unchanged array is stored again.
						if (spriteRefs.length == 0) {
							// No sprite references these images any more, so remove them from the cache.
							cachedSpriteImages.remove(resourceHashString);
							cachedSpriteImageRef.remove(resourceHashString);
						} else {
							cachedSpriteImageRef.put(resourceHashString, spriteRefs);
						}
				    }
			    }
		    }
		    // Removing the name means the next sprite created with this path loads from the
		    // resource again instead of cloning.
		    cachedSprites.remove(spriteKey);
	    }
	}
	        
	/**
	 * Empties all three caches; sprites already built keep their own references to the shared
	 * arrays and images.
	 */
	public static void releaseAllCaches() {
		cachedSprites.clear();
		cachedSpriteImageRef.clear();
		cachedSpriteImages.clear();		
	}
}
