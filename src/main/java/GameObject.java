/*
 * Models one game entity whose position, velocity and acceleration are held in fixed point with 8
 * fractional bits, with a sprite that mirrors the pixel position and a collision rectangle centred
 * on the object. Each frame, tick() adds acceleration to velocity and moves the object one axis at
 * a time. After each axis move it pushes the object back out of tiles and other objects through
 * checkCollisions. It then hands control to per-kind behaviour chosen by type and spriteId:
 * characters and the player, the rhino state machine, speech bubbles and hints. Per-kind state
 * lives in the generic arrays bytes, ints, ints2 and booleans, and every object reads the shared
 * static gameWorld, which must be set before any sprite or tick call. paint() advances the
 * animation and resizes the collision rectangle to the current frame, so collision size follows
 * what is drawn.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject implements Constants
{
	/**
	 * Static, so every object reads the same map, object lists, camera and player references;
	 * setSprite, tick and paint all dereference it.
	 */
	public static GameWorld gameWorld;
	
	/**
	 * Chooses the tick branch: 1 runs tickHurt plus character or rhino logic, 5 runs
	 * tickSpeechBubble and skips movement entirely, and 2 runs tickHint while its sprite is
	 * visible.
	 */
	public int type;
	/**
	 * Read only by spriteId 21, which restarts an animation on this linked object; it must be
	 * non-null for that kind.
	 */
	public GameObject object_link;
	/**
	 * Slot use seen in this class: [1] facing (0 up, 2 right, 4 down, 6 left); [2] direction from
	 * the previous tick or -1; [3] current path step, -1 for none; [4] wait frames at a step, or
	 * bubble appearance; [6] rhino state or a bubble parameter; [7] bubble line count; [8] and [9]
	 * bubble countdowns.
	 */
	public byte bytes[];
	/**
	 * Slots: [0],[1] fixed-point target of the current path step, or current bubble size; [2],[3]
	 * position recorded before movement for type 1, or bubble target size; [4],[5] home or respawn
	 * row and column; [6] spawn mode for spriteId 10; [7] idle countdown.
	 */
	public int ints[];
	/**
	 * [0] is a path flattened as row,col pairs; [1] holds per-step wait frames indexed by step;
	 * [2], when set, gets element 5 set to -1 and is dropped when a non-looping path ends.
	 */
	public int ints2[][];
	public int ints3[][][];
	/**
	 * [0] repeats a path when it ends, and also marks a bubble as shown; [1] has several uses,
	 * such as a screen-fixed bubble; [2] marks a rhino walking home, or a bubble using the
	 * full-screen wrap width.
	 */
	public boolean booleans[];
	public String strings2[][];

	/**
	 * Fixed point: pixel = value >> 8, so 256 units per pixel. For example, x = 5120 is pixel 20,
	 * which lies in column 1 of the 16-pixel tiles.
	 */
	public int x, y;
	public int velX, velY;
	public int accX, accY;
	/**
	 * Lowered once per hit by tickHurt and by checkCollisions; the rhino enters its death
	 * animation once this reaches 0.
	 */
	public int hp = 4;
	
	public int spriteId;
	public SGSprite sprite;
	
	/**
	 * Fixed-point units relative to x and y. setCollisionRectangle makes the offsets minus half
	 * the size, so the rectangle is centred on the position.
	 */
	public int collisionOffsetX, collisionOffsetY;
	public int collisionWidth, collisionHeight;
	
	/* Map view position recorded when the wall fire clip was last computed */
	public static int gameViewXRecord, gameViewYRecord;
	/* Wall fire clip records */
	public int wallFireClipXRecord, wallFireClipWRecord , wallFireClipHRecord;

	/* Ham Tao GAMEOBJECT
	 * Precise position
	 */
	public static GameObject createFromPrecisePosition(int x, int y) {
		// The arguments are already fixed point and are stored unchanged.
		return new GameObject(x, y);
	}

	/* Ham Tao GAMEOBJECT
	 * Pixel position
	 */
	public static GameObject createFromPosition(int x, int y) {
		// Shifts pixel coordinates into fixed point, and the first argument becomes x. For
		// example, (24, 40) gives x = 6144 and y = 10240.
		return new GameObject(x << 8, y << 8);
	}

	/* Ham Tao GAMEOBJECT
	 * Tile position
	 */
	public static GameObject createFromTile(int row, int col) {
		// Places the object at the centre of a 16-pixel tile. Row 2, col 3 becomes pixel (56, 40),
		// which createFromPosition turns into fixed (14336, 10240).
		return createFromPosition((col * 16) + 8, (row * 16) + 8);
	}
	
	/**
	 * Leaves every array null. An object built this way must get initArrays before tick, stop or
	 * path code indexes bytes or ints.
	 */
	public GameObject()
	{
		
	}
	
	public GameObject(int type)
	{
		this.type = type;
		initArrays();
	}

	public GameObject(int x, int y)
	{
		// No sprite exists yet, so setX and setY only store the fields; the sprite is synced later
		// by refreshPosition or a further setX or setY.
		this();
		setX(x);
		setY(y);
		initArrays();
	}
			
	/**
	 * Copies the world's sprite template for this id. This method does not write the object's
	 * position into the new sprite, so call refreshPosition afterwards to place it.
	 */
	public void setSprite(int spriteId)
	{
		// init a new sprite
		this.spriteId = spriteId;
		sprite = new SGSprite(gameWorld.sprites[spriteId]);
	}
	
	/**
	 * Keeps the current on-screen pixel position across the swap, so a sprite must already be
	 * attached through setSprite.
	 */
	public void changeSprite(int spriteId)
	{
		this.spriteId = spriteId;
		SGSprite newSprite = new SGSprite(gameWorld.sprites[spriteId]);
		newSprite.x = sprite.x;
		newSprite.y = sprite.y;
		sprite = newSprite;
	}
	
	/**
	 * Every position change should go through setX or setY so that sprite.x stays equal to x >> 8.
	 * Fields written directly only reach the sprite at the next setter call.
	 */
	public void setX(int x)
	{
		this.x = x;
		if(sprite != null)
		{
			sprite.x = x >> 8;
		}
	}
	
	public void setY(int y)
	{
		this.y = y;
		if(sprite != null)
		{
			sprite.y = y >> 8;
		}
	}
	
	public void setRow(int row)
	{
		// Centres on the tile row: row 3 gives ((48 + 8) << 8) = 14336.
		setY(((row * 16) + 8) << 8);
	}
	
	public void setCol(int col)
	{
		setX(((col * 16) + 8) << 8);
	}
	
	public void setTile(int row, int col)
	{
		setRow(row);
		setCol(col);
	}
	
	/**
	 * Re-applies the stored position so a newly attached sprite takes the object's pixel
	 * coordinates.
	 */
	public void refreshPosition()
	{
		setX(x);
		setY(y);
	}
	
	public void moveX(int dx)
	{
		setX(x + dx);
	}
	
	public void moveY(int dy)
	{
		setY(y + dy);
	}
	
	public int getRow()
	{
		return getRow(0);
	}
	
	public int getRow(int offsetY)
	{
		// offsetY is in fixed point. For example, y = 14336 is pixel 56, which is row 3.
		return ((y + offsetY) >> 8) / 16;
	}
	
	public int getCol()
	{
		return (x >> 8) / 16;
	}
	
	public int getCollisionX(){
		// Left edge of the collision rectangle; because the offset is negative half the width,
		// this is x minus half the width.
		return x + collisionOffsetX;
	}
	
	public int getCollisionY(){
		return y + collisionOffsetY;
	}
	
	/**
	 * Allocating again throws away any path, bubble or hurt data held in the old arrays.
	 */
	public void initArrays()
	{
		bytes = new byte[10];
		
		ints = new int[8];
		ints2 = new int[3][];
		ints3 = new int[1][][];
		
		booleans = new boolean[3];
		
		strings2 = new String[1][];
	}
	/**
	 * Counts frames while spriteId 10 is in animation 6; its remainder modulo 50 or 30 sets how
	 * often stones and embers spawn.
	 */
	private long stoneTick = 0;

	// rhino
	private boolean bIsRhinoHasDash=false;
	/**
	 * Set by collisions and respawns, then consumed by tickHurt, which uses hurtTick as the start
	 * of an 18-tick hurt window.
	 */
	public boolean bIsHurt=false;
	public int hurtTick=0;
	/**
	 * Used by the rhino: placed one collision size in front of it while attacking, and parked at
	 * row 0, col -5 when the attack or its life ends.
	 */
	public GameObject attackArea=null;
	public boolean bIsStoneCoverSpring=false;
	public boolean bIsStoneCoverWallFire=false;
	public boolean bIsPlayerOnLavaPlatform=false;
	private int lavaPlatformAnimTick=0;
	private boolean bIsDrown=false;
	/**
	 * Per-frame update: applies motion and axis-by-axis collision response, then runs the
	 * behaviour for this object's type.
	 */
	public void tick()
	{	
		// In observe mode only the observed object updates; everything else is frozen.
		if(gameWorld.isObserveStyle && this != gameWorld.observeObject)
		{
			return;
		}
		
		// Acceleration is a one-frame impulse: it is folded into velocity and then cleared.
		velX += accX;
		velY += accY;
		
		accX = 0;
		accY = 0;
		
		// Saves the pre-move position of characters in ints[2] and ints[3]; spriteId 14 is
		// excluded because it uses those slots for its own flight.
		if(type == TYPE_CHARACTER && spriteId != 14)
		{
			ints[2] = x;
			ints[3] = y;
		}
		
		// The listed spriteIds move and check collisions even at zero velocity, so an object that
		// is standing still can still be pushed out of overlaps.
		if(type != TYPE_SPEECHBUBBLE && (velX != 0 || (spriteId == 1 || spriteId == 2 || spriteId == 3 || spriteId ==5 || spriteId == 22 || spriteId == 29))) {
			moveX(velX);
			
			// A move that reaches the map edge is undone, except for spriteId 15, which may leave
			// the map.
			if(spriteId != 15 && ((x <= 0) || (x >= (gameWorld.mapWidth << 8))))
			{
				moveX(-velX);	
			}
			if(spriteId == 1 || spriteId == 2 || spriteId == 3 || spriteId ==5 ||
					spriteId == 12 || spriteId == 15 || spriteId == 5 ||
					spriteId==22 || spriteId==29 || spriteId==36
					){ 
				// Collision response only runs in world state 0 and outside cheat mode. Collision
				// type 0 tests tiles and type 1 tests objects; spriteId 22 skips the tile test and
				// spriteId 12 skips the object test.
				if(gameWorld.state == GAME_STATE_GAME) {
					if(!Engine.isCheatMode)
					{
						if(spriteId!=22){
							checkCollisions(AXIS_X, COLLISION_TILE);
						}
						if(spriteId!=12){
							checkCollisions(AXIS_X, COLLISION_OBJECT);
						}
					}
				}
			}
		}
		// The vertical pass repeats the horizontal one after x has been resolved, so a diagonal
		// move into a corner resolves each axis against its own blocker.
		if(type != TYPE_SPEECHBUBBLE && (velY != 0  ||  (spriteId == 1 || spriteId == 2 || spriteId == 3 || spriteId == 5 || spriteId == 22 || spriteId == 29))) {
			moveY(velY);
			if(spriteId != 15 && ((y <= 0) || (y >= (gameWorld.mapHeight << 8))))
			{
				moveY(-velY);	
			}
			if(spriteId == 1 || spriteId == 2 || spriteId == 3 || spriteId ==5 ||
					spriteId == 12 || spriteId == 15 || spriteId == 5 ||
					spriteId==22 || spriteId==29|| spriteId==36){
				if(gameWorld.state == GAME_STATE_GAME) {
					if(!Engine.isCheatMode)
					{
						if(spriteId!=22){
							checkCollisions(AXIS_Y, COLLISION_TILE);
						}
						if(spriteId!=12){
							checkCollisions(AXIS_Y, COLLISION_OBJECT);
						}
					}
				}
			}
		}
		
		// tickHurt runs before the character logic so that hurt flags raised during this frame's
		// collision pass are counted at once.
		if(type == TYPE_CHARACTER)
		{
			tickHurt();
			if(spriteId==22){
				tickRhinoceros();
			}else{
				tickCharacter();
			}
		}
		
		//BONG BONG
		else if(type == TYPE_SPEECHBUBBLE)
		{
			tickSpeechBubble();
		}
		
		//HINT
		else if(type == TYPE_HINT)
		{
			if(sprite.visible)
				tickHint();
		}
	}

	/**
	 * Large per-kind dispatcher keyed on spriteId. Most special kinds return after their branch.
	 * Plain characters fall through to direction tracking, idle animation and path following.
	 */
	public void tickCharacter()
	{
		// While unhurt, hurtTick follows the current tick. A hit that sets only bIsHurt, as the
		// spriteId 15 and 21 hazards do, is therefore measured from the last unhurt frame, and
		// tickHurt's hurtTick + 1 check lowers hp once.
		if(!bIsHurt)
			hurtTick=Engine.tick;
		//nếu là người chơi.
		if(this == gameWorld.player)
		{
			// While these player animations play, input is cleared and the rest of the player
			// update is skipped, so the animation cannot be cut short.
			if(((spriteId == 3 && sprite.currentAnimation == 19)
					|| (spriteId == 1 && sprite.currentAnimation >= 11 && sprite.currentAnimation <= 14)
					|| (spriteId == 2 && sprite.currentAnimation >= 23 && sprite.currentAnimation <= 26))
					&& !sprite.animationDone)							//hoạt cảnh chưa xong thì khóa phím
			{
				Engine.releaseAllKeys();
				return;
			}
			// hoạt cảnh xong thì trả về vị trí lúc trước đó
			if((spriteId == 3 && sprite.currentAnimation == 20)
					|| (spriteId == 2 && sprite.currentAnimation == 21)
					|| (spriteId == 1 && sprite.currentAnimation == 9))
			{
				// These are the animations drown() starts. The player stays still until one ends,
				// then respawns at the saved ints[4], ints[5] tile, is flagged hurt so tickHurt
				// takes a point and flashes, and is pushed out of walls.
				if(!sprite.animationDone)
				{
					velX = 0;
					velY = 0;
					return;
				}
				bIsHurt = true;
				setRow(ints[4]);
				setCol(ints[5]);
				checkCollisions(AXIS_X, COLLISION_TILE);
				checkCollisions(AXIS_Y, COLLISION_TILE);
				setMovementAnimation();
			}
			// Same respawn sequence for a second set of animations, which also releases the player
			// lock and places the player with setTile.
			if((spriteId == 1 && sprite.currentAnimation == 10)
					|| (spriteId == 2 && sprite.currentAnimation == 22)
					|| (spriteId == 3 && sprite.currentAnimation == 21))
			{
				if(!sprite.animationDone)
				{
					velX = 0;
					velY = 0;
					return;
				}
				gameWorld.playerLocked=false;
				bIsHurt = true;
				setTile(ints[4], ints[5]);
				checkCollisions(AXIS_X, COLLISION_TILE);
				checkCollisions(AXIS_Y, COLLISION_TILE);
				setMovementAnimation();
			}
		
			// After the player-specific checks, control continues into the generic logic below for
			// the player's own spriteId.
			gameWorld.tickPlayer();
		}
		
		// These kinds have no per-tick behaviour beyond movement.
		if(spriteId == 19 || spriteId == 29 || spriteId == 39){
			return;
		}
		
		// Stone-emitting kind that is only active in animation 6. ints[6] == 1 shoots four stones
		// in four directions every 50 frames while the player stands inside it; 2 drops embers
		// every 30 frames; 0 fires one stone in its own facing every 50 frames whether or not the
		// player is inside.
		if(spriteId == 10 && gameWorld.player != null)
		{
			if(sprite.currentAnimation == 6 
					&& Engine.isPointInRect(gameWorld.player.x, 
											gameWorld.player.y, 
											this.x + collisionOffsetX, 
											this.y + collisionOffsetY, 
											collisionWidth, 
											collisionHeight)
					&& ints[6] != ONE_STONE)
			{
				if(ints[6] == FOUR_STONES && stoneTick % FALLING_STONE_INTERVAL == 0)
				{
					// Dividing by 8192 turns the fixed-point size into pixels / 32; a 64-pixel
					// width (16384) gives 2. The width-based value offsets rows and the
					// height-based value offsets columns.
					int halfWidthInTiles = collisionWidth / 8192;
					int halfHeightInTiles = collisionHeight / 8192;
					
					GameObject monkeyStone1 = gameWorld.createCharacter(15, 1, gameWorld.level, getRow() - halfWidthInTiles, getCol() - halfHeightInTiles);
					// The facing given to each stone becomes its flight direction when spriteId 15
					// starts animation 2.
					monkeyStone1.bytes[1] = DIRECTION_RIGHT; 
					GameObject monkeyStone2 = gameWorld.createCharacter(15, 1, gameWorld.level, getRow() - halfWidthInTiles, getCol() + halfHeightInTiles);
					monkeyStone2.bytes[1] = DIRECTION_DOWN; 
					GameObject monkeyStone3 = gameWorld.createCharacter(15, 1, gameWorld.level, getRow() + halfWidthInTiles, getCol() - halfHeightInTiles);
					monkeyStone3.bytes[1] = DIRECTION_UP; 
					GameObject monkeyStone4 = gameWorld.createCharacter(15, 1, gameWorld.level, getRow() + halfWidthInTiles, getCol() + halfHeightInTiles);
					monkeyStone4.bytes[1] = DIRECTION_LEFT; 
					gameWorld.addObject(monkeyStone1, false);
					gameWorld.addObject(monkeyStone2, false);
					gameWorld.addObject(monkeyStone3, false);
					gameWorld.addObject(monkeyStone4, true);
				}
				else if(ints[6] == RANDOM_STONES && stoneTick % 30 == 0)
				{
					// bytes[1] = -1 makes the spriteId 15 branch play a burst animation instead of
					// flying. The ember is created at tile 0,0 and then moved to a random point
					// inside this object's rectangle.
					GameObject ember = gameWorld.createCharacter(15, 0, gameWorld.level, 0, 0);
					ember.bytes[1] = -1;
					gameWorld.addObject(ember, true);
					ember.sprite.visible = true;
					ember.setX(this.x + collisionOffsetX + Engine.rndPositive(collisionWidth));
					ember.setY(this.y + collisionOffsetY + Engine.rndPositive(collisionHeight));
					ember.sprite.startAnimation(4, 1);
				}
				
				++stoneTick;
			}else if(sprite.currentAnimation == 6 && ints[6] == ONE_STONE ){
				if(stoneTick % FALLING_STONE_INTERVAL == 0){
					GameObject monkeyStone= gameWorld.createCharacter(15, 1, gameWorld.level, getRow(), getCol());
					monkeyStone.bytes[1] = bytes[1];
					monkeyStone.booleans[1] = true;
					gameWorld.addObject(monkeyStone, true);
				}
				++stoneTick;
			}
			
			// Resets before the counter could wrap.
			if(stoneTick == Long.MAX_VALUE)
			{
				stoneTick = 0;
			}
			
			return;
		}
		
		// Pushed-stone logic: checks the stone's speed and whether the player is still pushing,
		// stops or sinks it, and moves the camera between stone and player.
		if(gameWorld.player != null && spriteId == 5)
		{
			int tileID = gameWorld.getTile(getRow(), getCol());

			if( this.isMoving() )
			{
				// On a tile whose animation sequence lasts 350, a moving stone keeps going by
				// itself at ±1024 per axis while the player stops and the camera follows the
				// stone. checkCollisions looks for exactly this 1024 speed when a stone hits
				// spriteId 22.
				if(gameWorld.getTileSprite(tileID).getAnimationSequenceDuration(tileID % 200) == 350)
				{
					if(velX > 0)
						velX = STONE_DASH_SPEED;
					else if(velX < 0)
						velX = -STONE_DASH_SPEED;
					
					if(velY > 0)
						velY = STONE_DASH_SPEED;
					else if(velY < 0)
						velY = -STONE_DASH_SPEED;	
					gameWorld.player.stop();					
					gameWorld.focusedObject = this;//bắt camera bám vào cục đá
					gameWorld.isPlayerMoveStone=false;
				}else {
					
					// Otherwise the stone keeps moving only while the player, facing up or down,
					// lies inside the stone's scaled horizontal span and within 64 pixels
					// vertically, or the same test holds on the other axis.
					boolean checkCollPlayerHorizontal = false;
					//đây là hướng ngang
					if( (gameWorld.player.bytes[1] == DIRECTION_UP || gameWorld.player.bytes[1] == DIRECTION_DOWN)
						&& gameWorld.player.sprite.x > this.sprite.x + gameWorld.scaleGame(this.collisionOffsetX >> 8)
						&& gameWorld.player.sprite.x < this.sprite.x + gameWorld.scaleGame(this.collisionOffsetX >> 8) + gameWorld.scaleGame(this.collisionWidth >> 8)
						&& Math.abs(gameWorld.player.sprite.y - this.sprite.y) < 64)
					{
						checkCollPlayerHorizontal = true;
					}
					
					// Starts from the horizontal result, so the vertical test only runs when the
					// horizontal one failed.
					boolean checkCollPlayerVertical = checkCollPlayerHorizontal;

					//đây ở hướng dọc
					if(checkCollPlayerVertical == false 
						&& (gameWorld.player.bytes[1] == DIRECTION_LEFT || gameWorld.player.bytes[1] == DIRECTION_RIGHT)
						&& gameWorld.player.sprite.y > this.sprite.y + gameWorld.scaleGame(this.collisionOffsetY >> 8)
						&& gameWorld.player.sprite.y < this.sprite.y + gameWorld.scaleGame(this.collisionOffsetY >> 8) + gameWorld.scaleGame(this.collisionHeight >> 8)
						&& Math.abs(gameWorld.player.sprite.x - this.sprite.x) < 64)
					{
						checkCollPlayerVertical = true;
					}
									
					if ( checkCollPlayerVertical == true )
					{
						// A moving spriteId 1 player keeps the stone sliding unless the two face
						// different ways; any other player state stops it.
						if( gameWorld.player.spriteId == 1
								&& gameWorld.player.isMoving() == true ) 
						{
							if( this.bytes[1] != gameWorld.player.bytes[1] ) 
							{
								stop();
								gameWorld.isPlayerMoveStone=false;
							}
						}
						else
						{
							stop();
							gameWorld.isPlayerMoveStone=false;
						}
						
					} else {
						stop();
						gameWorld.isPlayerMoveStone=false;
					}
				}
				
			}else{
				// A still stone gives the camera back to the player if the camera was following
				// it.
				gameWorld.isPlayerMoveStone=false;
				if(gameWorld.focusedObject == this){
					gameWorld.focusedObject = gameWorld.player;//bắt camera bám vào player
				}
			}
		
			// Landing on a tile whose sequence lasts 360 stops the stone, plays animation 6 once
			// and stops the sound; once that animation finishes, the stone removes itself.
			if( sprite.currentAnimation != 6 )
			{
				if( tileID != -1 &&
					gameWorld.getTileSprite(tileID).getAnimationSequenceDuration(tileID % 200) == 360)
				{
					stop();
					sprite.startAnimation(6, 1);
					gameWorld.isPlayerMoveStone=false;
					DeviceSound.stop(false);
				}
			}
			
			if(sprite.currentAnimation == 6 && sprite.animationDone)
			{
				gameWorld.removeObject(this, true);
			}
			return;
		}
		
		// spriteId 36 moves only while the player is spriteId 1 in animations 11 to 14; otherwise
		// it is halted and set to animation 0.
		if(spriteId == 36
				&& (velX != 0 || velY != 0)
				&& gameWorld.player != null)
		{	
			if(gameWorld.player.spriteId != 1
					|| gameWorld.player.sprite.currentAnimation < 11
					|| gameWorld.player.sprite.currentAnimation > 14)
			{
				sprite.startAnimation(0, 0);
				velX = 0;
				velY = 0;
			}
		}
		
		// Gợn sóng đầm lầy đi theo người chơi
		if (spriteId == 12 && gameWorld.isPlayerOnSwamp && this == gameWorld.swampRippleUp) {
			// The three ripple objects all snap to the player each frame so they follow it through
			// the swamp.
			setX(gameWorld.player.x);
			setY(gameWorld.player.y);
			gameWorld.swampRippleDown.setX(x);
			gameWorld.swampRippleDown.setY(y);
			gameWorld.swampRipple.setX(x);
			gameWorld.swampRipple.setY(y);			
		}
		
		// Replays its own animation 1 together with the linked object's animation 0 each time its
		// one-shot finishes, but only while near the screen.
		if(spriteId == 21)
		{
			if(isOnScreen())
			{
				if(sprite.animationDone==true){
					sprite.startAnimation(1, 1);
					object_link.sprite.startAnimation(0, 1);
				}
			}
			
			return;
		}
		
		// Free camera in observe mode: held keys set ±1024 per axis, and the position is clamped
		// to half a screen from each map edge. With a 240-pixel-wide screen, x never goes below
		// pixel 120.
		if(this == gameWorld.observeObject && gameWorld.isObserveStyle)
		{
			if(Engine.isPressed(K_LEFT))
				velX = -1024;
			if(Engine.isPressed(K_RIGHT))
				velX = 1024;
			if(!Engine.isPressed(K_LEFT) && !Engine.isPressed(K_RIGHT))
				velX = 0;
			
			if(Engine.isPressed(K_UP))
				velY = -1024;
			if(Engine.isPressed(K_DOWN))
				velY = 1024;
			if(!Engine.isPressed(K_UP) && !Engine.isPressed(K_DOWN))
				velY = 0;
			
			if((x >> 8) < Device.WIDTH / 2)
				setX((Device.WIDTH / 2) << 8);
			if(gameWorld.mapWidth - (x >> 8) < Device.WIDTH / 2)
				setX((gameWorld.mapWidth - Device.WIDTH / 2) << 8);
			
			if((y >> 8) < Device.HEIGHT / 2)
				setY((Device.HEIGHT / 2) << 8);
			if(gameWorld.mapHeight - (y >> 8) < Device.HEIGHT / 2)
				setY((gameWorld.mapHeight - Device.HEIGHT / 2) << 8);
		}
		
		// After animation 1 finishes, the object hides, moves to tile 0,0 and steps ints[0],
		// ints[1] toward the scaled point (145, 205) by one eighth of its distance from ints[2],
		// ints[3] per tick. It joins bonusObjects once and stops when ints[1] + 7 reaches the
		// target.
		if(spriteId == 14) {
			if((sprite.currentAnimation == 1 && sprite.animationDone) || booleans[1]) {
				if(ints[1] + 7 >= gameWorld.scaleGame(205)) {
					booleans[1] = false;
					return;
				}
				booleans[1] = true;
				sprite.visible = false;
				ints[0] += (gameWorld.scaleGame(145) - ints[2]) / 8;
				ints[1] += (gameWorld.scaleGame(205) - ints[3]) / 8;
				gameWorld.drawHud = true;
				setTile(0, 0);
				if(!gameWorld.bonusObjects.contains(this)) {
					gameWorld.bonusObjects.addElement(this);
				}
			}
			return;
		}
		
		// Projectile logic. When animation 1 or 4 finishes, facing -1 turns it into a burst (3 or
		// 5) with sound and vibration when on screen; any other facing starts flight at 640 per
		// tick (2.5 pixels) in that direction. It is removed once the burst animation finishes.
		if(spriteId == 15) {
			if((sprite.currentAnimation == 1 || sprite.currentAnimation == 4) && sprite.animationDone) {
				if(bytes[1] == -1) {
					if(sprite.currentAnimation == 1) {
						sprite.startAnimation(3, 1);
					}
					else {
						sprite.startAnimation(5, 1);
					}
					if(isOnScreen()) {
						DeviceSound.play(Resources.STONE_FALLED_WAV);
						Device.vibrate(100);
					}
				}
				else {
					sprite.startAnimation(2, 0);
					if(bytes[1] == DIRECTION_UP) {
						velY = -640;
					}
					else if(bytes[1] == DIRECTION_RIGHT) {
						velX = 640;
					}
					else if(bytes[1] == DIRECTION_DOWN) {
						velY = 640;
					}
					else if(bytes[1] == DIRECTION_LEFT) {
						velX = -640;
					}
				}
			}
			else if((sprite.currentAnimation == 3 || sprite.currentAnimation == 5) && sprite.animationDone) {
				sprite.visible = false;
				gameWorld.removeObject(this, true);
			}
			return;
		}
		
		// Plays animation 13 while any on-screen spriteId 5 overlaps it. Once uncovered and the
		// current non-idle animation has ended, it shows and unlocks the player and returns to
		// animation 0.
		if(spriteId == 17) {
			int i;
			for(i = 0 ; i < gameWorld.objectsOnScreen.size() ; i ++)
			{
				GameObject obj = (GameObject) gameWorld.objectsOnScreen.elementAt(i);
				if(obj.spriteId == 5)
				{
					if(isColliding(obj))
					{
						sprite.startAnimation(13, 1);
						bIsStoneCoverSpring = true;
						return;
					}
				}
			}
			// i only equals the size when the loop ended without finding an overlapping stone.
			if(i == gameWorld.objectsOnScreen.size())
			{
				bIsStoneCoverSpring = false;
			}
			if(!bIsStoneCoverSpring && sprite.currentAnimation != 0 && sprite.animationDone)
			{
				gameWorld.player.sprite.visible = true;
				gameWorld.playerLocked = false;
				sprite.startAnimation(0, 0);
			}
			return;
		}
		
		// Clips the drawing so an overlapping stone blocks part of it. Animations 0-1 cut the
		// height at the stone, 2-3 cut the width, and 4-5 start the clip at the stone.
		// nearestStonePos holds the chosen stone's coordinate, and 0 means no stone chosen yet.
		if(spriteId == 20)
		{
			boolean isCovered = false;
			int nearestStonePos = 0;

			//Kiểm tra xem có cục đá nào đang cover cho vòi lửa không
			for(int i = 0; i < gameWorld.objects.size() ; ++i) {
				GameObject object = (GameObject) gameWorld.objects.elementAt(i);
				if(object.spriteId == 5 && isColliding(object)) {
					bIsStoneCoverWallFire = true;
					if(sprite.currentAnimation == 0
					|| sprite.currentAnimation == 1) {
						sprite.clipX      = 0;
						sprite.clipY      = 0;
						sprite.clipWidth  = Device.WIDTH;
						if(nearestStonePos == 0 || nearestStonePos > object.y) {
							// The clip height is the stone's screen-relative y. A stone at pixel
							// 200 with the view top at 120 gives 80, which is capped at HEIGHT -
							// 22.
							sprite.clipHeight = (object.y >> 8) - gameWorld.mapView[1];
							if(sprite.clipHeight > Device.HEIGHT - 22){
								sprite.clipHeight = Device.HEIGHT - 22;
							}
							nearestStonePos = object.y;
						}
						wallFireClipHRecord=sprite.clipHeight;
					}
					else if(sprite.currentAnimation == 2
					|| sprite.currentAnimation == 3) {
						sprite.clipX      = 0;
						sprite.clipY      = 0;
						if(nearestStonePos == 0 || nearestStonePos > object.x) {
							sprite.clipWidth  = (object.x >> 8) - gameWorld.mapView[0];
							nearestStonePos = object.x;
						}
						sprite.clipHeight = Device.HEIGHT - 22;
						wallFireClipWRecord=sprite.clipWidth;
					}
					else if(sprite.currentAnimation == 4
					|| sprite.currentAnimation == 5) {
						if(nearestStonePos == 0 || nearestStonePos < object.x) {
							sprite.clipX = (object.x >> 8) - gameWorld.mapView[0];
							nearestStonePos = object.x;
						}
						sprite.clipY      = 0;
						sprite.clipWidth  = Device.WIDTH;
						sprite.clipHeight = Device.HEIGHT - 22;
						wallFireClipXRecord=sprite.clipX;
					}
					
					// Saves the view position next to the clip values so paint can shift the clip
					// as the camera scrolls.
					gameViewXRecord=gameWorld.mapView[0];
					gameViewYRecord=gameWorld.mapView[1];	
					isCovered = true;
				}
			}
			
			//set lại clip nếu cục đá đó rời khỏi vòi lửa
			if(!isCovered) {
				// An all-zero clip means none; paint skips its clip adjustment when width plus
				// height is 0.
				bIsStoneCoverWallFire = false;
				sprite.clipX=sprite.clipY=sprite.clipWidth=sprite.clipHeight=0;
			}
			
			return;
		}
		
		// Lava platform. While the player's centre is inside it, it records the first contact tick
		// and starts sinking (animation 1) after more than one tick. Once the player is off it,
		// the finished animation 1 leads to 2 and then back to idle 0.
		if(spriteId == 24) {
			int i=0;
			for(;i<gameWorld.objectsOnScreen.size();++i){
				GameObject obj = (GameObject) gameWorld.objectsOnScreen.elementAt(i);
				if(obj==gameWorld.player && Engine.isPointInRect(obj.x,obj.y,x+collisionOffsetX,y+collisionOffsetY,collisionWidth,collisionHeight)){
					bIsPlayerOnLavaPlatform=true;
					if(lavaPlatformAnimTick ==0){
						lavaPlatformAnimTick= Engine.tick;
					}else if(Engine.tick-lavaPlatformAnimTick>LAVA_PLATFORM_DELAY_TIME && sprite.currentAnimation==0){
						sprite.startAnimation(1, 1);
					}	
					return;
				}	
			}
			if (i==gameWorld.objectsOnScreen.size()){
				bIsPlayerOnLavaPlatform=false;
				lavaPlatformAnimTick=0;
			}
				
			if (!bIsPlayerOnLavaPlatform){
				if(sprite.currentAnimation==1 && sprite.animationDone&& Engine.tick-lavaPlatformAnimTick>LAVA_PLATFORM_DELAY_TIME){
					sprite.startAnimation(2, 1);	
				}else if(sprite.currentAnimation==2&& sprite.animationDone){
					sprite.startAnimation(0, 0);	
					lavaPlatformAnimTick=0;
				}
			}
			return;
		}
		
		// Triggers when a spriteId 1 player is within 2 pixels horizontally and 60 pixels
		// vertically of the idle platform. It locks the player, starts animation 1, lowers itself
		// by 10035 units (about 39 pixels), lifts the player 25 pixels and centres the player on
		// it.
		if(spriteId == 18 && gameWorld.player != null)
		{
			if(gameWorld.player.spriteId == 1 && sprite.currentAnimation == 0
					&& Math.abs(this.sprite.x - gameWorld.player.sprite.x) < 2 
					&& Math.abs(this.sprite.y - gameWorld.player.sprite.y) < 60)
			{
				gameWorld.playerLocked = true;
				
				// 1. Stop player at current location
				gameWorld.player.stop();
				
				// 2. Run platform animation
				sprite.startAnimation(1, 1);
				
				// 3. Move platform down, place player on it
				setY(this.y + 10035);
				gameWorld.player.moveY(-6400);
				gameWorld.player.moveX(((this.sprite.x - gameWorld.player.sprite.x) << 8));
				return;
			}
			
			// When the animation ends, it spawns three spriteId 18 variants (4 centre, 2 left, 3
			// right), the side ones 5734 units (about 22 pixels) out and 4505 units (about 18
			// pixels) up. It then removes itself and unlocks the player.
			if(sprite.currentAnimation == 1 && sprite.animationDone)
			{
				//  4. Spawn 3 stones
				// 	   Middle / Left / Right
				GameObject tigerStone = gameWorld.createCharacter(18, 4, gameWorld.level, 0, 0);
				tigerStone.setX(this.x);
				tigerStone.setY(this.y);
				
				GameObject tigerStoneLeft = gameWorld.createCharacter(18, 2, gameWorld.level, 0, 0);
				tigerStoneLeft.setX(this.x - 5734);
				tigerStoneLeft.setY(this.y - 4505);
				
				GameObject tigerStoneRight = gameWorld.createCharacter(18, 3, gameWorld.level, 0, 0);
				tigerStoneRight.setX(this.x + 5734);
				tigerStoneRight.setY(this.y - 4505);
				
				gameWorld.addObject(tigerStone, false);
				gameWorld.addObject(tigerStoneLeft, false);
				gameWorld.addObject(tigerStoneRight, true);
				gameWorld.removeObject(this, true);
				gameWorld.playerLocked = false;
				
				// Nhân vật đứng chồng lên đá thì bị đẩy ra
				// STONE MIDDLE
				if ( Engine.isRectInRect(
						gameWorld.player_tiger.x + gameWorld.player_tiger.collisionOffsetX, 
						gameWorld.player_tiger.y + gameWorld.player_tiger.collisionOffsetY, 
						gameWorld.player_tiger.collisionWidth, 
						gameWorld.player_tiger.collisionHeight, 
						tigerStone.x    + tigerStone.collisionOffsetX, 
						tigerStone.y    + tigerStone.collisionOffsetY, 
						tigerStone.collisionWidth,
						tigerStone.collisionHeight) )
				{
					// A second character overlapping a new stone is pushed 16 pixels (4096 units)
					// clear.
					gameWorld.player_tiger.moveY(4096);
				}
				
				if ( Engine.isRectInRect(
						gameWorld.player_sid.x + gameWorld.player_sid.collisionOffsetX, 
						gameWorld.player_sid.y + gameWorld.player_sid.collisionOffsetY, 
						gameWorld.player_sid.collisionWidth, 
						gameWorld.player_sid.collisionHeight, 
						tigerStone.x    + tigerStone.collisionOffsetX, 
						tigerStone.y    + tigerStone.collisionOffsetY, 
						tigerStone.collisionWidth,
						tigerStone.collisionHeight) )
				{
					gameWorld.player_sid.moveX(4096);
				}
				
				// STONE LEFT
				if ( Engine.isRectInRect(
						gameWorld.player_tiger.x + gameWorld.player_tiger.collisionOffsetX, 
						gameWorld.player_tiger.y + gameWorld.player_tiger.collisionOffsetY, 
						gameWorld.player_tiger.collisionWidth, 
						gameWorld.player_tiger.collisionHeight, 
						tigerStoneLeft.x    + tigerStoneLeft.collisionOffsetX, 
						tigerStoneLeft.y    + tigerStoneLeft.collisionOffsetY, 
						tigerStoneLeft.collisionWidth,
						tigerStoneLeft.collisionHeight) )
				{
					gameWorld.player_tiger.moveX(-4096);
				}
				
				if ( Engine.isRectInRect(
						gameWorld.player_sid.x  + gameWorld.player_sid.collisionOffsetX, 
						gameWorld.player_sid.y  + gameWorld.player_sid.collisionOffsetY, 
						gameWorld.player_sid.collisionWidth, 
						gameWorld.player_sid.collisionHeight, 
						tigerStoneLeft.x    + tigerStoneLeft.collisionOffsetX, 
						tigerStoneLeft.y    + tigerStoneLeft.collisionOffsetY, 
						tigerStoneLeft.collisionWidth,
						tigerStoneLeft.collisionHeight) )
				{
					gameWorld.player_sid.moveX(-4096);
				}

				// STONE RIGHT
				if ( Engine.isRectInRect(
						gameWorld.player_tiger.x + gameWorld.player_tiger.collisionOffsetX, 
						gameWorld.player_tiger.y + gameWorld.player_tiger.collisionOffsetY, 
						gameWorld.player_tiger.collisionWidth, 
						gameWorld.player_tiger.collisionHeight, 
						tigerStoneRight.x    + tigerStoneRight.collisionOffsetX, 
						tigerStoneRight.y    + tigerStoneRight.collisionOffsetY, 
						tigerStoneRight.collisionWidth,
						tigerStoneRight.collisionHeight) )
				{
					gameWorld.player_tiger.moveX(4096);
				}
				
				if ( Engine.isRectInRect(
						gameWorld.player_sid.x + gameWorld.player_sid.collisionOffsetX, 
						gameWorld.player_sid.y + gameWorld.player_sid.collisionOffsetY, 
						gameWorld.player_sid.collisionWidth, 
						gameWorld.player_sid.collisionHeight, 
						tigerStoneRight.x    + tigerStoneRight.collisionOffsetX, 
						tigerStoneRight.y    + tigerStoneRight.collisionOffsetY, 
						tigerStoneRight.collisionWidth,
						tigerStoneRight.collisionHeight) )
				{
					gameWorld.player_sid.moveX(4096);
				}
			}
			
			return;
		}
		
		// Đá đụng nhau thì bể theo
		if(spriteId == 16)
		{
			// Chain reaction: while in animation 1, it starts animation 1 on every idle spriteId
			// 16 overlapping a 50-pixel (12800-unit) square centred on itself. Those objects
			// spread it further on their own ticks.
			if(sprite.currentAnimation == 1)
			{
				int areaX                 = this.x - 6400;
				int areaY                 = this.y - 6400;
				int areaSize              = 12800;
				
				// Kiểm tra chổ nào gần nó thì bể theo
				for(int i = 0; i < gameWorld.objects.size() ; ++i)
				{
					GameObject object = (GameObject) gameWorld.objects.elementAt(i);
					
					if(object.spriteId == 16 
					   && object.sprite.currentAnimation == 0
					   && object != this 
					   && Engine.isRectInRect(
						         areaX,  
						         areaY, 
						 		 areaSize,
						         areaSize, 
						         object.x + object.collisionOffsetX, 
						         object.y + object.collisionOffsetY, 
						         object.collisionWidth,
						         object.collisionHeight))
					{
						object.sprite.startAnimation(1, 1);
					}
				}
			}
			
			return;
		}
		
		if(spriteId == 30)
		{
			// Same chain reaction for spriteId 30 within the same 50-pixel square.
			if(sprite.currentAnimation == 1)
			{
				int areaX                 = this.x - 6400;
				int areaY                 = this.y - 6400;
				int areaSize              = 12800;
				
				// Kiểm tra chổ nào gần nó thì nổ theo
				for(int i = 0; i < gameWorld.objects.size() ; ++i)
				{
					GameObject object = (GameObject) gameWorld.objects.elementAt(i);
					
					if(object.spriteId == 30
					   && object.sprite.currentAnimation == 0
					   && object != this
					   && Engine.isRectInRect(
								 areaX,  
								 areaY, 
						 		 areaSize,
						         areaSize, 
						         object.x + object.collisionOffsetX, 
						         object.y + object.collisionOffsetY, 
						         object.collisionWidth,
						         object.collisionHeight))
					{
						object.sprite.startAnimation(1, 1);
					}
				}
			}
			
			return;
		}
		
		if(spriteId == 40)
		{
			// Once one-shot animation 3 finishes, it switches to looping animation 4.
			if(sprite.currentAnimation == 3 && sprite.animationDone == true)
			{
				sprite.startAnimation(4, 0);
			}
			
			return;
		}
		
		// Direction is only derived from motion along a single axis; speeds of exactly ±256 (one
		// pixel per tick) count as no direction. The player kind skips this on ice, so its facing
		// and animation stay fixed while sliding.
		int direction = -1;
		if(!gameWorld.isPlayerOnIce || (gameWorld.player != null && spriteId != gameWorld.player.spriteId))
		{
			if(velX < 0 && velY == 0 && velX != -256)
			{
				direction = DIRECTION_LEFT;
				
				// Sideways movement in a swamp shows the two side ripples and hides the centre
				// ripple.
				if(this == gameWorld.player && gameWorld.isPlayerOnSwamp) {
					gameWorld.swampRipple.sprite.visible = false;
					gameWorld.swampRippleUp.sprite.visible = true;
					gameWorld.swampRippleDown.sprite.visible = true;
				}
			}
			else if(velX > 0 && velY == 0 && velX != 256)
			{
				direction = DIRECTION_RIGHT;
				
				if(this == gameWorld.player && gameWorld.isPlayerOnSwamp) {
					gameWorld.swampRipple.sprite.visible = false;
					gameWorld.swampRippleUp.sprite.visible = true;
					gameWorld.swampRippleDown.sprite.visible = true;
				}
			}
			else if(velY < 0 && velX == 0 && velY != -256)
			{
				direction = DIRECTION_UP;
				
				if(this == gameWorld.player && gameWorld.isPlayerOnSwamp) {
					gameWorld.swampRipple.setY(gameWorld.player.y);
					gameWorld.swampRippleUp.setY(gameWorld.player.y);
					gameWorld.swampRippleDown.setY(gameWorld.player.y);
					if(gameWorld.player.spriteId!=3){
						gameWorld.swampRipple.sprite.visible = true;
						gameWorld.swampRippleUp.sprite.visible = false;
						gameWorld.swampRippleDown.sprite.visible = false;
					}
				}
			}
			else if(velY > 0 && velX == 0 && velY != 256)
			{ 
				direction = DIRECTION_DOWN;
				
				if(this == gameWorld.player && gameWorld.isPlayerOnSwamp) {
					gameWorld.swampRipple.setY(gameWorld.player.y);
					gameWorld.swampRippleUp.setY(gameWorld.player.y);
					gameWorld.swampRippleDown.setY(gameWorld.player.y);
					if(gameWorld.player.spriteId!=3){
						gameWorld.swampRipple.sprite.visible = true;
						gameWorld.swampRippleUp.sprite.visible = false;
						gameWorld.swampRippleDown.sprite.visible = false;
					}
				}
			}
			// Ko thay đổi trạng thái đề phòng túm được
			else if(spriteId != 12
				&& spriteId != 10
				&& spriteId != 36
				&& spriteId != 13
				&& !(spriteId == 3 && sprite.currentAnimation == 20)
				&& !(spriteId == 2 && sprite.currentAnimation == 21)
				&& !(spriteId == 1 && sprite.currentAnimation == 9)
				&& !(spriteId == 1 && sprite.currentAnimation == 8)
				&& !(spriteId == 2 && sprite.currentAnimation == 16)
				&& !(spriteId == 3 && sprite.currentAnimation == 18)
				&& !(spriteId == 2 && sprite.currentAnimation == 22)
				&& !(spriteId == 1 && sprite.currentAnimation == 10)
				&& !(spriteId == 3 && sprite.currentAnimation == 21)
				&& !(spriteId == 3 && sprite.currentAnimation == 19 && !sprite.animationDone)
				&& !(spriteId == 2 && sprite.currentAnimation >= 23 && sprite.currentAnimation <= 26 && !sprite.animationDone)
				&& !(spriteId == 1 && sprite.currentAnimation >= 11 && sprite.currentAnimation <= 14 && !sprite.animationDone))
			{
				// With no single-axis motion, the animation is refreshed unless one of the listed
				// animations, which must play out uninterrupted, is running.
				setMovementAnimation();
			}
			
			// A change from last tick's direction updates facing and animation. Direction -1 keeps
			// the old facing and only sets the idle animation for it.
			if(bytes[2] != direction)
			{
				if(direction != -1) 
				{
					bytes[1] = (byte) direction;
				}

				setMovementAnimation();
			}
		}
		
		// The three player characters play an idle animation after 170 still ticks. Moving, or
		// spriteId 3 animation 19, resets the countdown.
		if(   (this == gameWorld.player_ele) 
		   || (this == gameWorld.player_tiger)  
		   || (this == gameWorld.player_sid)
		  )
		{
			// When the idle animation has finished, it returns to the standing pose.
			if( !gameWorld.playerLocked && gameWorld.dialogSpeechBubble == null &&
					(
						(this.sprite.currentAnimation == 16)
						|| (this.sprite.currentAnimation == 8)
						|| (this.sprite.currentAnimation == 18)
					) && sprite.animationDone)
			{
				setMovementAnimation();// Khong di chuyen
			}
			
			if(!gameWorld.playerLocked && gameWorld.dialogSpeechBubble == null && !this.isMoving())
			{
				// 0 means the countdown is not running, so it starts at 170 rather than firing at
				// once.
				if(ints[7] == 0) {
					ints[7] = PLAYER_IDLE_TICKS;
				}
				else if(--ints[7] <= 0)
				{
					if(spriteId == 2) 
					{
						this.sprite.startAnimation(16, 1);
					}
					else if(spriteId == 1) 
					{
						this.sprite.startAnimation(8, 1);
					}
					else if(spriteId == 3) 
					{
						this.sprite.startAnimation(18, 1);
					}
					
					ints[7] = PLAYER_IDLE_TICKS;
				}
			}
			else if(this.isMoving() || (spriteId == 3 && this.sprite.currentAnimation == 19))
			{
				ints[7] = PLAYER_IDLE_TICKS;
			}
		}
		
		if(!gameWorld.isPlayerOnIce || (gameWorld.player != null && spriteId != gameWorld.player.spriteId))
		{
			// Saved for next tick's change test; skipped on ice for the player kind, matching the
			// skipped direction logic.
			bytes[2] = (byte) direction;
		}
		
		// Path following. bytes[4] counts down the wait frames at a step. On reaching the exact
		// step target, the next step is chosen, and its wait is read from ints2[1]. The path
		// either loops to step 0 or ends with step -1, which stops the object and drops the path.
		if(ints2[0] != null)
		{				
			if(bytes[4] > 0)
			{// Neu dang dung nghi
				--bytes[4];
			}
			else 
			{
				// Kiem tra muctieu hien tai
				setTargetPositionFromPathStep();
				
				// Arrival needs an exact match, since velocity is recomputed every tick from the
				// remaining distance to the step target.
				if(x == ints[0] && y == ints[1])
				{// Den dich
					++bytes[3];
					
					// Each step takes two ints, so a 6-int path has 3 steps (indices 0 to 2).
					if(bytes[3] >= (ints2[0].length >> 1))
					{// Ket thuc khi het buoc di chuyen
						if(booleans[0])
							bytes[3] = 0;// Lap lai duong di tu dau
						else bytes[3] = -1;
							
						if(ints2[2] != null)
						{
							ints2[2][5] = -1;
							ints2[2] = null;
						}
					}

					if(bytes[3] == -1)
					{// Khong con buoc di chuyen tiep theo
						stop();
						ints2[0] = null;										
					}
					else
					{
						if(ints2[1] != null)
							bytes[4] = (byte) ints2[1][bytes[3]];

						if(bytes[4] > 0)
						{// Khong di chuyen
							stop();
						}
						else
						{// Di chuyen
							setTargetPositionFromPathStep();
						}
					}
				}
				
				// Di chuyen Den muc tieu
				if(bytes[3] != -1)
				{
					// Per-axis speed comes from Engine.cap on the remaining distance with a limit
					// of 320, which aims the object straight at the tile centre.
					velX = Engine.cap(ints[0] - x, 320);
					velY = Engine.cap(ints[1] - y, 320);
				}
			}
		}
	}
	/**
	 * Rhino state machine in bytes[6]: 0 drowning, 1 idle at home, 2 wind-up, 3 turn and charge
	 * along a path to the player, 4 end of charge, 5 walk home, 6 attack. Movement along each path
	 * uses the same step logic as characters, at up to 640 per tick.
	 */
	public void tickRhinoceros(){
		//Nó chết!!
		if(hp<=0){
			// On death it plays animation 9 and parks the attack area off the map, each time hp is
			// 0 or below.
			if(sprite.currentAnimation != 9){
				sprite.startAnimation(9, 0);
				if(gameWorld.level==1){
					attackArea.setRow(0);
					attackArea.setCol(-5);
				}else {
					attackArea.setRow(0);
					attackArea.setCol(-5);
				}
			}
			return;
		}
		//lúc ở dưới nước
		if(bytes[6] == RHINO_FELL_WATER){
			// State 0: once the rhino stands on a tile whose sequence lasts 360, it stops, takes a
			// facing from its last velocity, and drown() plays animation 22. When that ends, the
			// camera returns to the player.
			if(sprite.currentAnimation != 22){
				short tile = gameWorld.map[getRow() * gameWorld.mapCols + getCol()];
				if (360 == gameWorld.getTileSprite(tile).getAnimationSequenceDuration(tile % 200)){
					if(velX>0){
						bytes[1] = DIRECTION_DOWN;
					}else if(velX<0){
						bytes[1] = DIRECTION_UP;
					}else if(velY>0){
						bytes[1] = DIRECTION_RIGHT;
					}else if(velY<0){
						bytes[1] = DIRECTION_LEFT;
					}
					velX = 0;
					velY = 0;
					drown();	
				}
			}else{
				if(sprite.animationDone==true){
					gameWorld.focusedObject = gameWorld.player;
				}
			}
			
			return;
		}
		// Người chơi vào vùng quanh tê giác thì chuẩn bị tấn công
		if(bytes[6] != RHINO_PRE_DASH && bytes[6] != RHINO_DASH && bytes[6] != RHINO_BRAKE && bytes[6] != RHINO_ATTACK && !booleans[2]){
			// Detection square of 32768 units (128 pixels) centred on the rhino. Overlap with the
			// player cancels any path and starts the wind-up, unless it is already engaged or
			// walking home.
			int areaX = this.x - 16384;
			int areaY = this.y - 16384;
			int areaSize = 32768;
			if(gameWorld.player!=null && Engine.isRectInRect(gameWorld.player.x + gameWorld.player.collisionOffsetX,
					gameWorld.player.y + gameWorld.player.collisionOffsetY, 
					gameWorld.player.collisionWidth,
					gameWorld.player.collisionHeight, 
					areaX, areaY, areaSize, areaSize)){
				
				bytes[3] = -1;
				ints2[0] = null;												
				velX = 0;
				velY = 0;
				bytes[6] = RHINO_PRE_DASH;
			}
		}
		// Đi quá xa vị trí gốc thì quay về
		if(Math.abs(getRow() - ints[4]) > RHINOCEROS_DASH_AREA || Math.abs(getCol() - ints[5]) > RHINOCEROS_DASH_AREA  ){
			// Straying more than 6 tiles from home (ints[4], ints[5]) on either axis plans a path
			// home. The dash flag makes arrival switch to idle state 1, and booleans[2] blocks
			// detection until then.
			bytes[3] = -1;
			ints2[0] = null;														
			velX = 0;
			velY = 0;
			ints2[0] = gameWorld.getPathToTile(this, getRow(), getCol(), ints[4], ints[5]);
			bytes[3] = 0;
			bytes[6] = RHINO_BACK;
			this.bIsRhinoHasDash=true;
			booleans[2] = true;
		}
		
		// Arriving home clears the return flag and shows the idle animation.
		if(bytes[6]==RHINO_LICK){
			booleans[2] = false;
			if(sprite.currentAnimation != 0){
				sprite.startAnimation(0, 0);	
			}
		}else
		
		// Trang thai chuan bi tan cong
		//======================================================
		if(bytes[6] == RHINO_PRE_DASH){
			// Wind-up: the animation depends on where the player is, vertical when within 32
			// pixels horizontally. When it finishes, the rhino moves to state 3.
			if(sprite.currentAnimation != 13 
					&& sprite.currentAnimation != 11 
					&& sprite.currentAnimation != 10
					&& sprite.currentAnimation != 12){
				bIsRhinoHasDash=false;
				if( Math.abs((gameWorld.player.x - x) >> 8) < 32 ){
					if( gameWorld.player.y > y)
						sprite.startAnimation(12, 6);
					else                             
						sprite.startAnimation(10, 6);
				} else if( gameWorld.player.x < x)
					sprite.startAnimation(13, 6);
				else if( gameWorld.player.x > x)
					sprite.startAnimation(11, 6);
				
			}else{
				if(sprite.animationDone){
					bytes[6] = RHINO_DASH;
				}
			}
		//quay mat
		}else if(bytes[6] == RHINO_DASH){
			// Turns to face the player and plans a path to the player's tile. This only happens
			// while no facing animation (1 to 4) is set, so the path is not rebuilt every tick.
			if(sprite.currentAnimation != 4 
					&& sprite.currentAnimation != 2 
					&& sprite.currentAnimation != 1 
					&& sprite.currentAnimation != 3){
				//quay mat
				if( gameWorld.player!=null	&& Math.abs((gameWorld.player.x - x) >> 8) < 32 ){
					if(gameWorld.player.y > y){
						sprite.startAnimation(3, 0);
					}else{
						sprite.startAnimation(1, 0);
					}
				}else if(gameWorld.player.x < x){
					sprite.startAnimation(4, 0);
				}else if(gameWorld.player.x > x){
					sprite.startAnimation(2, 0);
				}
				ints2[0] = gameWorld.getPathToTile(this, getRow(), getCol(), gameWorld.player.getRow(), gameWorld.player.getCol());
				bytes[3] = 0;
			}
		}else if(bytes[6] == RHINO_BRAKE){
			if(sprite.currentAnimation != 8 
					&& sprite.currentAnimation != 6  
					&& sprite.currentAnimation != 5
					&& sprite.currentAnimation != 7){
				if(sprite.currentAnimation==1)
					sprite.startAnimation(5, 0);
				else if(sprite.currentAnimation==2)
					sprite.startAnimation(6, 0);
				else if(sprite.currentAnimation==3)
					sprite.startAnimation(7, 0);
				else if(sprite.currentAnimation==4)
					sprite.startAnimation(8, 0);
			}
		}else if(bytes[6] == RHINO_ATTACK){// tan cong
			// Chooses attack animation 18 to 21 from the current facing and moves attackArea one
			// collision size that way.
			if(sprite.currentAnimation != 21 
					&& sprite.currentAnimation != 19  
					&& sprite.currentAnimation != 18
					&& sprite.currentAnimation != 20 ){
				if(sprite.currentAnimation==1 || sprite.currentAnimation==5){
					sprite.startAnimation(18, 1);
					attackArea.setX(x);
					attackArea.setY(y - collisionHeight);
				}
				else if(sprite.currentAnimation==2 || sprite.currentAnimation==6){
					sprite.startAnimation(19, 1);
					attackArea.setX(x + collisionWidth);
					attackArea.setY(y);
				}
				else if(sprite.currentAnimation==3 || sprite.currentAnimation==7){
					sprite.startAnimation(20, 1);
					attackArea.setX(x);
					attackArea.setY(y + collisionHeight);
				}
				else if(sprite.currentAnimation==4 || sprite.currentAnimation==8){
					sprite.startAnimation(21, 1);
					attackArea.setX(x - collisionWidth);
					attackArea.setY(y);
				}
			}
			// After each attack swing it probes one step (1280 units, 5 pixels) ahead, tests for
			// overlap with the three player characters, then undoes the probe. No overlap sends it
			// home (state 5); contact repeats the swing.
			if(sprite.animationDone){
				int nextVelX=0;
				int nextVelY=0;
				if(sprite.currentAnimation==18){
					nextVelY=-ATTACK_RANGE;
				}else if(sprite.currentAnimation==19){
					nextVelX=ATTACK_RANGE;
				}else if(sprite.currentAnimation==20){
					nextVelY=ATTACK_RANGE;
				}else if(sprite.currentAnimation==21){
					nextVelX=-ATTACK_RANGE;
				}
				moveX(nextVelX);
				moveY(nextVelY);
				if(!this.isColliding(gameWorld.player_ele) && !this.isColliding(gameWorld.player_sid) && !this.isColliding(gameWorld.player_tiger)){
					bytes[6]=RHINO_BACK;
					if(gameWorld.level==1){
						attackArea.setRow(0);
						attackArea.setCol(-5);
					}else {
						attackArea.setRow(0);
						attackArea.setCol(-5);
					}
					
				}else{// con cham thi tan cong tiep
					sprite.startAnimation(sprite.currentAnimation, 1);
				}
				moveX(-nextVelX);
				moveY(-nextVelY);
			}
		}else if(bytes[6] == RHINO_BACK){// quay ve vi tri goc
			// Chooses a walking-home animation from the offset to the home tile. Because that
			// animation then stays set, the path home is rebuilt every tick.
			if(sprite.currentAnimation != 17  && sprite.currentAnimation != 15  && sprite.currentAnimation != 14 && sprite.currentAnimation != 16  ){
				int deltaTileX = (ints[5] * 16 + 8 - (x >> 8));
				int deltaTileY = (ints[4] * 16 + 8 - (y >> 8));
				if(Math.abs(deltaTileX) < 32){
					if(deltaTileY > 0)
						sprite.startAnimation(16, 0);
					else
						sprite.startAnimation(14, 0);
				}else if(deltaTileX<0){
					sprite.startAnimation(17, 0);
				}else
					sprite.startAnimation(15, 0);

				bIsRhinoHasDash = true;
			}
			ints2[0] = gameWorld.getPathToTile(this, getRow(), getCol(), ints[4], ints[5]);
			bytes[3] = 0;
		}
		//======================================================
	
		if(ints2[0]!=null)
		{
			// Same stepping as in tickCharacter, but two steps before the end the state becomes 4.
			// At the end the dash flag chooses idle (1) or walking home (5).
			if(bytes[4] > 0)
			{// Neu dang dung nghi
				--bytes[4];
			}
			else
			{
				// Kiem tra muctieu hien tai
				setTargetPositionFromPathStep();
				
				if(x == ints[0] && y == ints[1])
				{// Den dich
					++bytes[3];
					if(bytes[3] + 2 >= (ints2[0].length >> 1)){
						bytes[6]=RHINO_BRAKE;
					}
					if(bytes[3] >= (ints2[0].length >> 1)){// Ket thuc khi het buoc  di chuyen
						bytes[3] = -1;	
						ints2[0] = null;												
						velX = 0;
						velY = 0;
						if(bIsRhinoHasDash){
							bytes[6]=RHINO_LICK;
							bIsRhinoHasDash=false;
						}else{
							bytes[6]=RHINO_BACK;
						}
					}
					else
					{
						if(ints2[1] != null)
							bytes[4] = (byte) ints2[1][bytes[3]];

						if(bytes[4] > 0)
						{// Khong di chuyen
							stop();
						}
						else
						{// Di chuyen
							setTargetPositionFromPathStep();
						}
					}
				}
				
				// Di chuyen Den muc tieu
				if(bytes[3] != -1)
				{
					velX = Engine.cap(ints[0] - x, 640);
					velY = Engine.cap(ints[1] - y, 640);
				}
			}
		}
	}
	/**
	 * Hurt window of 18 ticks from hurtTick. On the first tick after it starts, it removes one hp,
	 * refreshes the HUD, plays a per-character sound unless drowning, and vibrates for all but
	 * spriteId 22. The sprite flashes during the window, and both flags clear afterwards.
	 */
	public void tickHurt()
	{
		if(bIsHurt && !Engine.isCheatMode)
		{
			if(Engine.tick < hurtTick + 18 && sprite!=null)
			{
				if(Engine.tick==hurtTick + 1){
					hp--;
					gameWorld.drawHud = true;
					if ( !bIsDrown ) {
						if(spriteId == 1){
							DeviceSound.play(Resources.MANNY_HURT_WAV);
						} else if (spriteId == 2){
							DeviceSound.play(Resources.DIEGO_HURT_WAV);
						} else if (spriteId == 3){
							DeviceSound.play(Resources.SID_HURT_WAV);
						}
					}
					if(spriteId != 22) 
						Device.vibrate(1000);
				}
				// Hidden on every third tick, which makes the sprite flash.
				sprite.visible = Engine.tick % 3 == 0 ? false : true;
				// Keeps the idle countdown at full so no idle animation starts while hurt.
				ints[7] = PLAYER_IDLE_TICKS;
			}
			else
			{
				bIsHurt = false;
				bIsDrown = false;
				sprite.visible = true;
			}
		}
	}
	
	/**
	 * Starts drowning. It clears the hurt flag so the coming respawn can set it again, marks
	 * drowning so tickHurt skips a second sound, and moves the object 8 pixels (2048 units) in its
	 * facing. That move is written to the fields directly, so the sprite catches up at the next
	 * setX or setY.
	 */
	public void drown(){
		bIsHurt=false;
		bIsDrown=true;
		sprite.visible = true;
		if(bytes[1] == DIRECTION_LEFT) {
			x -= 2048;
		}
		else if(bytes[1] == DIRECTION_RIGHT) {
			x += 2048;
		}
		else if(bytes[1] == DIRECTION_UP) {
			y -= 2048;
		}
		else if(bytes[1] == DIRECTION_DOWN) {
			y += 2048;
		}
		// tickCharacter waits on these animations before respawning the player.
		if(spriteId == 1){
			sprite.startAnimation(9, 1);
		} else if (spriteId == 2){
			sprite.startAnimation(21, 1);
		} else if (spriteId == 3){
			sprite.startAnimation(20, 1);
		} else if (spriteId == 22){
			sprite.startAnimation(22, 1);
		}
		if(spriteId == 1){
			DeviceSound.play(Resources.MANNY_HURT_WAV);
		} else if (spriteId == 2){
			DeviceSound.play(Resources.DIEGO_HURT_WAV);
		} else if (spriteId == 3){
			DeviceSound.play(Resources.SID_HURT_WAV);
		}
	}
	// SET THONG TIN DI CHUYEN CHO NHAN VAT
	// THEO THONG TIN BUOC TREN DUONG DI 
	
	public void setTargetPositionFromPathStep()
	{
		// Step k reads ints2[0][2k] and [2k+1]. For path {2,3,2,4}, step 1 is row 2, col 4, which
		// gives x = (72 << 8) = 18432 and y = (40 << 8) = 10240.
		int row = ints2[0][2 * bytes[3]];
		int col = ints2[0][2 * bytes[3] + 1];
		ints[0] = ((col * 16) + 8) << 8;
		ints[1] = ((row * 16) + 8) << 8;
	}
	
	/**
	 * Keeps the hint beside or above the player, placed according to player facing and character.
	 * Scaled offsets are shifted into fixed point. For facing 4 with a character other than 1 or
	 * 3, only x is updated.
	 */
	public void tickHint()
	{
		if(gameWorld.player.bytes[1] == DIRECTION_UP)
		{
			setX(gameWorld.player.x);
			setY(gameWorld.player.y - (gameWorld.scaleGame(30) << 8));
		}
		else if(gameWorld.player.bytes[1] == DIRECTION_DOWN)
		{
			setX(gameWorld.player.x);
			if(gameWorld.player.spriteId == 1)				
				setY(gameWorld.player.y);
			else if(gameWorld.player.spriteId == 3)
			{
				setY(gameWorld.player.y - (gameWorld.scaleGame(30) << 8));
			}
		}
		else if(gameWorld.player.bytes[1] == DIRECTION_LEFT)
		{
			if(gameWorld.player.spriteId == 3)
			{
				setX(gameWorld.player.x);
			}
			else
			{
				setX(gameWorld.player.x - (gameWorld.scaleGame(24) << 8));
			}
			setY(gameWorld.player.y - (gameWorld.scaleGame(30) << 8));
		}
		else if(gameWorld.player.bytes[1] == DIRECTION_RIGHT)
		{
			if(gameWorld.player.spriteId == 3)
			{
				setX(gameWorld.player.x);
			}
			else
			{
				setX(gameWorld.player.x + (gameWorld.scaleGame(24) << 8));
			}
			setY(gameWorld.player.y - (gameWorld.scaleGame(30) << 8));
		}
	}
	
	/**
	 * Each tick counts down the delay in bytes[9], then moves the bubble size halfway toward its
	 * target, snapping once within 6. Growing from 0 to 100 goes 50, 75, 87, 93, 96, then 100.
	 * Once full size is reached, bytes[8] counts down and hides the bubble at 0.
	 */
	public void tickSpeechBubble()
	{
		// The tick in which the delay ends does nothing else, and -1 marks the delay as spent.
		if(bytes[9] > 0)
		{
			--bytes[9];
			if(bytes[9] == 0)
			{
				bytes[9] = -1;
			}
			
			return;
		}
		
		if(ints[0] != ints[2])
		{
			if(Math.abs(ints[0] - ints[2]) <= 6)
				ints[0] = ints[2];
			else ints[0] += (ints[2] - ints[0]) / 2;
		}
		
		if(ints[1] != ints[3])
		{
			if(Math.abs(ints[1] - ints[3]) <= 6)
				ints[1] = ints[3];
			else ints[1] += (ints[3] - ints[1]) / 2;
		}

		if(ints[0] == ints[2] && ints[1] == ints[3])
		{
			if(bytes[8] > 0)
			{
				--bytes[8];
				if(bytes[8] == 0)
				{
					booleans[0] = false;
					bytes[8] = -1;
				}
			}
		}
	}
	
	/**
	 * Wraps the text and sets the bubble's target and starting size. A null text keeps the
	 * previous lines, so strings2[0] must already hold some.
	 */
	public void setSpeechBubbleText(String text, int appearance)
	{
		// The wrap width is 160 or WIDTH - 8 in full-screen mode, otherwise two thirds of the
		// screen; 8 pixels of padding are then removed before wrapping.
		if(booleans[2])
		{
			if(appearance == SPEECHBUBBLE_APPEARANCE_BMP)
				ints[2] = 160;
			else ints[2] = Device.WIDTH - 8;
		}
		else ints[2] = (Device.WIDTH << 1) / 3;
		
		if(text != null)
			strings2[0] = Engine.getStrings(text, ints[2] - 8, 0);
		
		int maxW = 0;		
		for(int i = 0; i < strings2[0].length; ++i)
		{
			int w = FontMgr.stringWidth(0, strings2[0][i]);
			if(w > maxW)
				maxW = w;
		}
		
		// The final width is the widest wrapped line plus 8 pixels of padding.
		maxW += 8;
		
		ints[2] = maxW;
		
		// At most two lines are shown normally; full-screen mode allows the screen height in lines
		// minus two.
		int maxLines;
		if(booleans[2])
		{
			maxLines = Math.min((Device.HEIGHT / FontMgr.charHeight[0]) - 2, strings2[0].length);
		}		
		else maxLines = Math.min(MAX_SPEECH_BUBBLE_LINES, strings2[0].length);
		
		bytes[7] = (byte) maxLines;		
		// With 2 lines and a 12-pixel font the height is 32.
		ints[3] = (maxLines * FontMgr.charHeight[0]) + 8;
			
		// Appearance 1 grows the bubble from zero, 2 starts 2 pixels larger and shrinks to fit, and
		// anything else starts at full size.
		if(appearance == SPEECHBUBBLE_APPEARANCE_GROW)
		{
			ints[0] = 0;
			ints[1] = 0;
		}
		else if(appearance == SPEECHBUBBLE_APPEARANCE_SHRINK)
		{
			ints[0] = ints[2] + 2;
			ints[1] = ints[3] + 2;
		}
		else 
		{
			ints[0] = ints[2];
			ints[1] = ints[3];
		}
		
		bytes[4] = (byte) appearance;
	}
		
	/**
	 * Clears all motion. For characters, setting bytes[2] to -1 makes the next tick treat the
	 * direction as changed, and the idle animation for the current facing is set.
	 */
	public void stop()
	{
		accX = 0;
		accY = 0;
		velX = 0;
		velY = 0;
		
		if(type == TYPE_CHARACTER)
		{
			bytes[2] = -1;
			setMovementAnimation();
		}
	}
	
	/*                INTERACTIONS                */
	public int[] getTileInFront(boolean isGroundOnly)
	{
		// Vi tri hien tai
		int absRow = (y >> 8) / 16;
		// Returns {row, col, tileID} for the tile next to the object in its facing. It returns
		// null when only ground is wanted and that tile is not interactable.
		int absCol = (x >> 8) / 16;
		
		// Kiem tra o tiep theo theo huong
		switch(bytes[1]) 
		{
			case DIRECTION_UP: --absRow; break;
			case DIRECTION_RIGHT: ++absCol; break;
			case DIRECTION_DOWN: ++absRow; break;
			case DIRECTION_LEFT: --absCol; break;
			default: break;
		}
		
		// Retrieve ground tile
		int tileID = gameWorld.getTile(absRow, absCol);

		if(isGroundOnly && !gameWorld.isTileInteractable(tileID) )
		{
			return null;
		}
		
		return new int[] {absRow, absCol, tileID};
	}
	
	public int[] getTile(boolean isGroundOnly)
	{
		// Vi tri hien tai
		int absRow = (y >> 8) / 16;
		// Same result as getTileInFront but for the tile under the object's centre.
		int absCol = (x >> 8) / 16;
		
		// Retrieve ground tile
		int tileID = gameWorld.getTile(absRow, absCol);
		
		if(isGroundOnly && !gameWorld.isTileInteractable(tileID))
		{
			return null;
		}
		
		return new int[] {absRow, absCol, tileID};
	}
	
	/*                 COLLISIONS                 */    
	public void setCollisionRectangle(int width, int height)
	{
		// The size is in pixels and stored in fixed point, with offsets that centre the rectangle.
		// 20 by 10 pixels gives width 5120 and offsets -2560 and -1280.
		this.collisionWidth = width << 8;
		this.collisionHeight = height << 8;
		this.collisionOffsetX = -this.collisionWidth / 2;
		this.collisionOffsetY = -this.collisionHeight / 2;
	}
	
	/**
	 * Returns 20 ints, four groups of [hit flag, x, y, w, h] in the order top-left, top-right,
	 * bottom-left, bottom-right. With null, each group is the 16-pixel tile (4096 units) under
	 * that corner of the rectangle. Otherwise every group is the other object's rectangle, with a
	 * flag per corner.
	 */
	public int[] getCollidingCorners(GameObject collidingObject)
	{		
		if(collidingObject == null) {
			int w = collisionWidth;
			int h = collisionHeight;
			int offX = collisionOffsetX;
			int offY = collisionOffsetY;
			
			// Va cham cua te giac dung khung nho hon
			if(spriteId==22){
				// The rhino is tested against tiles with a smaller 8-pixel box (2048 units),
				// placed at minus half its full collision width on both axes.
				w = h = 2048;
				offX = offY = -collisionWidth/2;
			}
			
			int topRow = gameWorld.getTileFromPosition(y + offY, true);
			int bottomRow = gameWorld.getTileFromPosition(y + offY + h, true);
			int leftCol = gameWorld.getTileFromPosition(x + offX, true);
			int rightCol = gameWorld.getTileFromPosition(x + offX + w, true);
			
			// Goc nao nam tren o khong di duoc
			boolean topLeft     = !gameWorld.isTileWalkable(this, topRow, leftCol);
			boolean topRight    = !gameWorld.isTileWalkable(this, topRow, rightCol);
			boolean bottomLeft  = !gameWorld.isTileWalkable(this, bottomRow, leftCol);
			boolean bottomRight = !gameWorld.isTileWalkable(this, bottomRow, rightCol);
			
			// Tile positions are tile index * 16 pixels shifted into fixed point, the tile's
			// top-left corner, which checkCollisions uses to place the object against it.
			return new int[] {
					topLeft 	? 1 : 0, leftCol * 16 << 8, topRow * 16 << 8, 4096, 4096,
					topRight 	? 1 : 0, rightCol * 16 << 8, topRow * 16 << 8, 4096, 4096,
					bottomLeft 	? 1 : 0, leftCol * 16 << 8, bottomRow * 16 << 8, 4096, 4096,
					bottomRight ? 1 : 0, rightCol * 16 << 8, bottomRow * 16 << 8, 4096, 4096
			};
		}
		
		// Each corner flag also tests the opposite corner of the other rectangle inside this one,
		// so a hit is caught even when the other rectangle is the smaller one.
		int collidingObjectX = collidingObject.x + collidingObject.collisionOffsetX;
		int collidingObjectY = collidingObject.y + collidingObject.collisionOffsetY;
		int collidingObjectWidth = collidingObject.collisionWidth;
		int collidingObjectHeight = collidingObject.collisionHeight;
		
		// Check which collision points are colliding with the collidingObject collision rectangle
		boolean topLeft = 
			Engine.isPointInRect(
					x + collisionOffsetX, 
					y + collisionOffsetY, 
					collidingObjectX, 
					collidingObjectY, 
					collidingObjectWidth, 
					collidingObjectHeight)
			|| Engine.isPointInRect(  // And vice versa, for extra precision
					collidingObjectX + collidingObjectWidth, 
					collidingObjectY + collidingObjectHeight, 
					x + collisionOffsetX, 
					y + collisionOffsetY, 
					collisionWidth, 
					collisionHeight);
		
		boolean topRight = 
			Engine.isPointInRect(
					x + collisionOffsetX + collisionWidth, 
					y + collisionOffsetY, 
					collidingObjectX, 
					collidingObjectY, 
					collidingObjectWidth, 
					collidingObjectHeight)
			|| Engine.isPointInRect(
					collidingObjectX, 
					collidingObjectY + collidingObjectHeight, 
					x + collisionOffsetX, 
					y + collisionOffsetY,
					collisionWidth, 
					collisionHeight); 
		
		boolean bottomLeft = 
			Engine.isPointInRect(
					x + collisionOffsetX, 
					y + collisionOffsetY + collisionHeight, 
					collidingObjectX, 
					collidingObjectY, 
					collidingObjectWidth, 
					collidingObjectHeight)
			|| Engine.isPointInRect(
					collidingObjectX + collidingObjectWidth, 
					collidingObjectY, 
					x + collisionOffsetX, 
					y + collisionOffsetY, 
					collisionWidth, 
					collisionHeight);
		
		boolean bottomRight = 
			Engine.isPointInRect(
					x + collisionOffsetX + collisionWidth, 
					y + collisionOffsetY + collisionHeight, 
					collidingObjectX, 
					collidingObjectY, 
					collidingObjectWidth, 
					collidingObjectHeight)
			|| Engine.isPointInRect(
					collidingObjectX, 
					collidingObjectY, 
					x + collisionOffsetX, 
					y + collisionOffsetY, 
					collisionWidth, 
					collisionHeight);
		
		return new int[] { 
				topLeft 	? 1 : 0, collidingObjectX, collidingObjectY, collidingObjectWidth, collidingObjectHeight, 
				topRight 	? 1 : 0, collidingObjectX, collidingObjectY, collidingObjectWidth, collidingObjectHeight, 
				bottomLeft 	? 1 : 0, collidingObjectX, collidingObjectY, collidingObjectWidth, collidingObjectHeight,
				bottomRight ? 1 : 0, collidingObjectX, collidingObjectY, collidingObjectWidth, collidingObjectHeight
		};
	}
	
	/**
	 * True when any corner touches an unwalkable tile. Otherwise the first other object that
	 * overlaps decides by its corner flags. checkCollisions calls this after each sliding nudge to
	 * decide whether to undo it.
	 */
	public boolean isColliding()
	{
		// Va cham voi Tile
		int[] collidingCorners = getCollidingCorners(null); 
		boolean wallCollision = 
			collidingCorners[0]==1 || collidingCorners[5]==1 || collidingCorners[10]==1 || collidingCorners[15]==1;
			
		if(wallCollision) 
		{
			return true;
		}
		
		for(int i = 0 ; i < gameWorld.objects.size() ; ++i)
		{
			GameObject object = (GameObject) gameWorld.objects.elementAt(i);
			
			if(object != this && isColliding(object))
			{
				collidingCorners = getCollidingCorners(object);
				wallCollision = 
					collidingCorners[0] == 1 || collidingCorners[5] == 1 || collidingCorners[10] == 1 || collidingCorners[15] == 1;
				break;
			}
		}
		
		return wallCollision;
	}
	
	/**
	 * Scans DataManager.LEVEL_TIME_LIMIT in 10-byte records: level, exit area col1,row1,col2,row2,
	 * next level, next col and row, facing, and fade flag. The first record for this level whose
	 * area contains the player loads the next level, places the player there and returns true.
	 */
	public boolean checkLevelChangeCollisions()
	{
		for(int i = 0 ; i < DataManager.LEVEL_TIME_LIMIT.length ; i += 10)
		{
			if(DataManager.LEVEL_TIME_LIMIT[i] == gameWorld.level)
			{
				final byte col1 = DataManager.LEVEL_TIME_LIMIT[i + 1];
				final byte row1 = DataManager.LEVEL_TIME_LIMIT[i + 2];
				final byte col2 = DataManager.LEVEL_TIME_LIMIT[i + 3];
				final byte row2 = DataManager.LEVEL_TIME_LIMIT[i + 4];
				final byte nextLevel = DataManager.LEVEL_TIME_LIMIT[i + 5];
				final byte nextCol = DataManager.LEVEL_TIME_LIMIT[i + 6];
				final byte nextRow = DataManager.LEVEL_TIME_LIMIT[i + 7];
				final byte facingDirection = DataManager.LEVEL_TIME_LIMIT[i + 8];
				final boolean doFade = DataManager.LEVEL_TIME_LIMIT[i + 9] == 1;

				if(gameWorld.isPlayerInArea(row1, col1, row2, col2))
				{
					// The resource pack stays open only around loadLevel.
					ResourceMaster.initPak(1);
					gameWorld.loadLevel(nextLevel);
					ResourceMaster.closeResource();
					
					// Positions are taken before the move so the player's offset along the exit
					// edge can be carried over.
					final int oldX = gameWorld.player.x;
					final int oldY = gameWorld.player.y;
					gameWorld.player.setX(nextCol * 16 << 8);
					gameWorld.player.setY(nextRow * 16 << 8);
					
					// For a facing other than 0 or 4, the vertical offset inside the exit area is
					// kept and the player steps 8 pixels right. For 0 or 4, the horizontal offset
					// is kept and the player steps 8 pixels down.
					if(facingDirection != DIRECTION_UP && facingDirection != DIRECTION_DOWN)
					{
						int edgeOffset = oldY - (row1 * 16 << 8);
						gameWorld.player.moveY(edgeOffset);
						gameWorld.player.moveX(2048);
					}
					else
					{
						int edgeOffset = oldX - (col1 * 16 << 8);
						gameWorld.player.moveX(edgeOffset);
						gameWorld.player.moveY(2048);
					}
					
					gameWorld.player.turn(facingDirection);
					
					// Moves the view to the player's new position before the next frame.
					gameWorld.scrollView(true);
					
					if(doFade) 
					{
						Engine.releaseAllKeys();
						Engine.fadeIn(false);
					}					
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Moves the object back out of whatever it overlaps along one axis (0 x, 1 y, 2 both).
	 * Collision type 0 tests tiles. Any other type walks the object list, where many object kinds
	 * cause hurt or state changes instead of blocking, and the first blocking object supplies the
	 * corners.
	 */
	public void checkCollisions(int axis, int collisionType)
	{
		int[] collidingCorners = null;
		// Records whether a lava-platform overlap was found during this call, so the player's flag
		// can be cleared afterwards when none was.
		boolean isOnLavaPlatform = false;
		if(collisionType != COLLISION_TILE) 
		{
			// spriteId 2 passes through all objects during animations 8-11 and 17-20.
			if(spriteId == 2
					&& (sprite.currentAnimation >= 8 && sprite.currentAnimation <= 11
						|| sprite.currentAnimation >= 17 && sprite.currentAnimation <= 20))
			{
				return;
			}
			
			for(int i = 0; i < gameWorld.objects.size() ; ++i)
			{
				final GameObject object = (GameObject) gameWorld.objects.elementAt(i);
				
				// These kinds never block or react here; wall fire is skipped only for stones.
				if(object.spriteId == 12
						|| object.spriteId == 14
						|| object.spriteId == 17
						|| (object.spriteId == 20 && spriteId == 5))
				{
					continue;
				}
				
				// Object 13 is passable for spriteId 1 always, and for 2 or 3 unless their
				// on-stage flag is set.
				if(object.spriteId == 13)
				{
					if(spriteId == 1
							|| (spriteId == 2 && !gameWorld.isTigerOnStage)
							|| (spriteId == 3 && !gameWorld.isSidOnStage))
					{
						continue;
					}
				}
				
				if(object == this || !isColliding(object))
				{
					continue;
				}
				
				// Touching spriteId 10 in animation 5 sets the tiger on-stage flag, and spriteId
				// 10 never blocks.
				if(spriteId == 2 && object.spriteId == 10 && object.sprite.currentAnimation == 5)
				{
					gameWorld.isTigerOnStage = true;
				}
				
				if(object.spriteId == 10)
				{
					continue;
				}
				
				// Hazards 21 and 15 (the latter in animation 1 or 4) hurt the three characters
				// without blocking them.
				if((spriteId == 1 || spriteId == 2 || spriteId == 3)
						&& (object.spriteId == 21
							|| object.spriteId == 15
								&& (object.sprite.currentAnimation == 1 || object.sprite.currentAnimation == 4)))
				{
					bIsHurt = true;
					continue;
				}
				
				if(spriteId == 15 && (object.spriteId == 1 || object.spriteId == 3 || object.spriteId == 2))
				{
					object.bIsHurt = true;
				}
				
				// A stone moving at exactly 1024 passes its velocity to the rhino, sets its state
				// to 0 so tickRhinoceros checks for drowning, stops itself and sends the camera
				// after the rhino.
				if(object.spriteId == 22 && spriteId == 5 && isMoving()
						&& (Math.abs(velX) == STONE_DASH_SPEED || Math.abs(velY) == STONE_DASH_SPEED))
				{
					// Đá đẩy tê giác xuống nước
					object.bytes[6] = RHINO_FELL_WATER;
					object.velX = velX;
					object.velY = velY;
					stop();
					gameWorld.focusedObject = object;
				}
				else if(spriteId == 22 && (object.spriteId == 5 || object.spriteId == 19)
						&& (bytes[6] == RHINO_DASH || bytes[6] == RHINO_PRE_DASH || bytes[6] == RHINO_BRAKE || bytes[6] == RHINO_BACK))
				{
					// A rhino blocked by a stone or spriteId 19 while engaged gives up and walks
					// home.
					if(bytes[6] != RHINO_BACK)
					{
						bytes[3] = -1;
						ints2[0] = null;
						velX = 0;
						velY = 0;
						bytes[6] = RHINO_BACK;
						bIsRhinoHasDash = true;
					}
				}
				else
				{
					// Tê giác húc trúng nhân vật
					if(spriteId == 22
							&& (object.spriteId == 1 || object.spriteId == 3 || object.spriteId == 2)
							&& (bytes[6] == RHINO_DASH || bytes[6] == RHINO_BRAKE || bytes[6] == RHINO_BACK))
					{
						// The rhino hurts a character on contact and stops. It attacks (state 6)
						// only when that character is the current player's spriteId; otherwise it
						// walks home.
						object.hurtTick = Engine.tick;
						object.bIsHurt = true;
						bytes[3] = -1;
						ints2[0] = null;
						velX = 0;
						velY = 0;
						bIsRhinoHasDash = false;
						bytes[6] = RHINO_ATTACK;
						if(object.spriteId != gameWorld.player.spriteId)
						{
							bytes[6] = RHINO_BACK;
							bIsRhinoHasDash = true;
						}
					}
					
					// spriteId 25 hurts the rhino when its bytes[6] is 0, and hurts characters
					// when it is 1. The fresh hurtTick makes tickHurt take a point on the next
					// tick.
					if(object.spriteId == 25
							&& (spriteId == 22 && object.bytes[6] == 0
								|| (spriteId == 2 || spriteId == 1 || spriteId == 3) && object.bytes[6] == 1))
					{
						if(!bIsHurt && !Engine.isCheatMode)
						{
							bIsHurt = true;
							hurtTick = Engine.tick;
						}
					}
					else if((spriteId == 1 || spriteId == 2 || spriteId == 3) && object.spriteId == 20)
					{
						// Wall fire hurts characters unless a stone covers it, and does not
						// restart an ongoing hurt.
						if(!object.bIsStoneCoverWallFire && !bIsHurt)
						{
							hurtTick = Engine.tick;
							bIsHurt = true;
						}
					}
					else if(spriteId == 29 && object.spriteId == 25)
					{
						// spriteId 29 meeting spriteId 25 starts animation 1 once with a sound,
						// and ends the scan.
						if(sprite.currentAnimation != 1)
						{
							sprite.startAnimation(1, 1);
							if(DeviceSound.isSoundPlaying(false))
							{
								DeviceSound.stop(false);
							}
							DeviceSound.play(Resources.CRYSTAL_BREAK_WAV);
						}
						break;
					}
					else if(object.spriteId == 35)
					{
						// Does not restart an ongoing hurt, so lasting contact still costs hp.
						if((spriteId == 1 || spriteId == 3 || spriteId == 2) && !bIsHurt)
						{
							hurtTick = Engine.tick;
							bIsHurt = true;
						}
					}
					else if((spriteId == 1 || spriteId == 2 || spriteId == 3) && object.spriteId == 24)
					{
						// Standing on a lava platform counts only while it is idle or early in
						// sinking (frame below 3) and the character's centre is inside it.
						if((object.sprite.currentAnimation == 0
								|| object.sprite.currentAnimation == 1 && object.sprite.getFrame() < LAVA_PLATFORM_HURT_FRAME)
								&& Engine.isPointInRect(this.x, this.y,
										object.x + object.collisionOffsetX,
										object.y + object.collisionOffsetY,
										object.collisionWidth,
										object.collisionHeight))
						{
							bIsPlayerOnLavaPlatform = true;
							isOnLavaPlatform = true;
						}
					}
					else if(!(spriteId == 29 && object.spriteId == 29)
							// Nhân vật đang đứng trên bục không chặn nhau
							&& (((spriteId != 2 || object.spriteId != 3) && (spriteId != 3 || object.spriteId != 2)
									|| (!gameWorld.isSidOnStage || gameWorld.isTigerOnStage)
										&& (gameWorld.isSidOnStage || !gameWorld.isTigerOnStage))
								&& (spriteId != 1 || (object.spriteId == 3
										? !gameWorld.isSidOnStage
										: object.spriteId != 2 || !gameWorld.isTigerOnStage))
								&& ((spriteId == 3 ? !gameWorld.isSidOnStage
										: spriteId != 2 || !gameWorld.isTigerOnStage)
									|| object.spriteId != 1)))
					{
						// Any other pair blocks, except two spriteId 29 objects and characters
						// whose on-stage flags make them pass through each other. The scan stops
						// at the first blocker.
						collidingCorners = getCollidingCorners(object);
						break;
					}
				}
			}
			
			// Cleared only for the player, and only after a full object scan.
			if(this == gameWorld.player && !isOnLavaPlatform)
			{
				bIsPlayerOnLavaPlatform = false;
			}
			
			if(collidingCorners == null)
			{
				return;
			}
		}
		else
		{
			// Tile collisions always return the full corner set; the blocking test follows.
			collidingCorners = getCollidingCorners(null);
		}
		
		boolean hasCollision = 
				collidingCorners[0] == 1
			|| 	collidingCorners[5] == 1
			||	collidingCorners[10] == 1
			||	collidingCorners[15] == 1;
		
		if(!hasCollision)
		{
			return;
		}
		
		// A hurt object standing still and wedged by two corners on one side is nudged 2 pixels
		// (512 units) away from that side, unless it faces the opposite way.
		if(velX == 0 && velY == 0 && bIsHurt)
		{// Di chuyen mot buoc nho khi bi ket boi va cham
			if(collidingCorners[0]==1 && collidingCorners[5]==1 && bytes[1] != DIRECTION_DOWN)
			{
				y += 512;
			}
			else if(collidingCorners[5]==1 && collidingCorners[15]==1 && bytes[1] != DIRECTION_LEFT)
			{
				x -= 512;
			}
			else if(collidingCorners[15]==1 && collidingCorners[10]==1 && bytes[1] != DIRECTION_UP)
			{
				y -= 512;
			}
			else if(collidingCorners[10]==1 && collidingCorners[0]==1 && bytes[1] != DIRECTION_RIGHT)
			{
				x += 512;
			}
		}
		
		if(hasCollision)
		{			
			// A flying projectile bursts on anything that blocks it.
			if(spriteId == 15 && sprite.currentAnimation == 2) {
				sprite.startAnimation(3, 1);
			}
			boolean corners[] = new boolean[] 
			{
				collidingCorners[0]==1,				
				collidingCorners[5]==1,				
				collidingCorners[10]==1,
				collidingCorners[15]==1
			};
			
			// Saved so the correction can be undone if it would place the object outside the map.
			final int oldX = x;
			final int oldY = y;
			
			if(axis == AXIS_BOTH || axis == AXIS_X)
			{
				if(velX < 0 &&  (corners[0] || corners[2]) )				
				{
					// Moving left puts the left edge 1 pixel past the blocker's right edge. Since
					// the offset is minus half the width, x = blocker x + blocker width + half
					// width + 256.
					setX(collidingCorners[1] + collidingCorners[3] - collisionOffsetX + 256);
					// With only one leading corner blocked and no vertical motion, it tries a
					// 1.25-pixel (320-unit) sidestep toward the open side and undoes it if still
					// colliding, so the object slides around corners.
					if(velY == 0 )
					{
						if(corners[0] && !corners[2] )
						{
							int yBeforeSlide = y;
							moveY(320);
							if(isColliding())
								setY(yBeforeSlide);
						}
						else if(corners[2] && !corners[0] )
						{
							int yBeforeSlide = y;
							moveY(-320);
							if(isColliding())
								setY(yBeforeSlide);
						}
					}					
				}
				else if(velX > 0 && (corners[1] || corners[3]) )				
				{
					// Moving right puts the right edge 1 pixel before the blocker's left edge,
					// taken from the top-right group.
					setX(collidingCorners[6] + collisionOffsetX - 256);
					if(velY == 0 )
					{
						if(corners[1] &&  !corners[3] )
						{
							int yBeforeSlide = y;
							moveY(320);
							if(isColliding())
								setY(yBeforeSlide);
						}
						else if(corners[3] &&  !corners[1])
						{
							int yBeforeSlide = y;
							moveY(-320);
							if(isColliding())
								setY(yBeforeSlide);
						}
					}					
				}
				
				// A correction that lands on or past the map border is undone completely.
				if (spriteId != 15
					&& (x <= 0 || x >= (gameWorld.mapWidth << 8) 
						|| y <= 0 || y >= (gameWorld.mapHeight << 8))) 
				{
					setX(oldX);
					setY(oldY);
				}
			}		
			
			if(axis == AXIS_BOTH || axis == AXIS_Y)
			{				
				if(velY < 0 &&  (corners[0] || corners[1]))				
				{
					// The vertical pass mirrors the horizontal one: upward motion puts the top 1
					// pixel below the blocker's bottom, and downward motion puts the bottom 1
					// pixel above the top taken from the bottom-left group.
					setY(collidingCorners[2] + collidingCorners[4] - collisionOffsetY + 256);
					
					if(velX == 0 )
					{						
						if(corners[0] && !corners[1] )
						{
							final int xBeforeSlide = x;
							moveX(320);
							if(isColliding())
								setX(xBeforeSlide);
						}
						else if(corners[1] && !corners[0] )
						{
							final int xBeforeSlide = x;
							moveX(-320);
							if(isColliding())
								setX(xBeforeSlide);
						}
					}
				}
				else if(velY > 0 && (corners[2] || corners[3]))				
				{
					setY(collidingCorners[12] + collisionOffsetY - 256);
					if(velX == 0 )
					{
						if(corners[2] && !corners[3] )
						{
							final int xBeforeSlide = x;
							moveX(320);
							if(isColliding())
								setX(xBeforeSlide);
						}
						else if(corners[3] && !corners[2] )
						{
							final int xBeforeSlide = x;
							moveX(-320);
							if(isColliding())
								setX(xBeforeSlide);
						}
					}					
				}
				
				if (spriteId != 15 
					&& (x <= 0 || x >= (gameWorld.mapWidth << 8) 
						|| y <= 0 || y >= (gameWorld.mapHeight << 8))) 
				{
					setX(oldX);
					setY(oldY);
				}
			}	
			
			// A stone stops completely on any collision.
			if(spriteId == 5) {
				stop();
			}
		}
	}

	
	public boolean isColliding(GameObject object)
	{
		if(object == null)
		{
			return false;
		}
		
		// An object with a zero-size rectangle never collides, which keeps objects whose rectangle
		// has not been set by paint out of all tests.
		if(collisionWidth == 0 || collisionHeight == 0 || object.collisionWidth == 0 || object.collisionHeight == 0)
		{
			return false;
		}
		
		return Engine.isRectInRect(	
			      	this.x + this.collisionOffsetX, 
			       	this.y + this.collisionOffsetY,
			        this.collisionWidth,  
			        this.collisionHeight,	
			         	
			       	object.x + object.collisionOffsetX,
			       	object.y + object.collisionOffsetY,
			        object.collisionWidth,  
			        object.collisionHeight);
	}
	
	public boolean isMoving()
	{
		return velX != 0 || velY != 0;
	}
	
	/**
	 * Changes facing and refreshes the matching animation without moving.
	 */
	public void turn(int direction)
	{
		bytes[1] = (byte) direction;
		setMovementAnimation();
	}
	/** DE CAP NHAT HINH ANH(ANIMATION) **/
	public void setMovementAnimation()
	{
		// Chooses an animation from motion and facing. It restarts the sprite only when that
		// animation differs from the current one, so calling it every tick does not reset frames.
		if(sprite == null || spriteId == 31)
		{
			return;
		}
		
		// The tile under the object is needed because spriteId 3 keeps its current animation on
		// certain ground tiles of each tile sheet.
		int[] tile = getTile(true);
		int anim = sprite.currentAnimation;

		boolean isLooping = false;
		if(isMoving())
		{
			if(spriteId == 3
					&& tile != null 
					&& (((tile[2] == 401 
							|| tile[2] == 406
							|| tile[2] == 403
							|| tile[2] == 404
							|| tile[2] == 402
							|| tile[2] == 405
							|| tile[2] == 400
							) && gameWorld.tileSheetGround == 1)
						
						|| ((tile[2] == 408 
							|| tile[2] == 412
							|| tile[2] == 410
							|| tile[2] == 409
							|| tile[2] == 411
							|| tile[2] == 407
							) && gameWorld.tileSheetGround == 0)
							
						|| (
							(tile[2] == 414 
							|| tile[2] == 415
							|| tile[2] == 420
							|| tile[2] == 421
							|| tile[2] == 417
							|| tile[2] == 418
							|| tile[2] == 416
							|| tile[2] == 419
							|| tile[2] == 413
							) && gameWorld.tileSheetGround == 2)
						)
				)
			{
				return;
			}
			
			// Moving: facing 0, 2, 4, 6 gives walk animations 4, 5, 6, 7, or 3, 1, 4, 2 for a
			// stone, looping. Without a valid facing the current animation is kept.
			switch (bytes[1]) 
			{
				case DIRECTION_UP:
					anim = spriteId == 5 ? 3 : 4;
					break;
				case DIRECTION_RIGHT:
					anim = spriteId == 5 ? 1 : 5;
					break;
				case DIRECTION_DOWN:
					anim = spriteId == 5 ? 4 : 6;
					break;
				case DIRECTION_LEFT:
					anim = spriteId == 5 ? 2 : 7;
					break;
				default:
					break;
			}
			isLooping = true;
		}
		else if(spriteId == 5)
		{
			// A still stone returns to animation 0, played once.
			anim = 0;
		}
		else if(spriteId == 3
				&& sprite.currentAnimation >= 8
				&& sprite.currentAnimation <= 11)
		{
			// spriteId 3 ending animations 8-11 on certain tiles switches to 15, 16 or 17 by tile
			// group, played once.
			if(tile != null) {
				if(((tile[2] == 403 || tile[2] == 404 || tile[2] == 402) && gameWorld.tileSheetGround == 1)
						|| ((tile[2] == 410 || tile[2] == 409 ) && gameWorld.tileSheetGround == 0)
						|| ((tile[2] == 417 || tile[2] == 418 || tile[2] == 416) && gameWorld.tileSheetGround == 2)) 
				{
					anim = 17;
				} else if(((tile[2] == 406 || tile[2] == 405) && gameWorld.tileSheetGround == 1) 
							|| ((tile[2] == 412 || tile[2] == 411 ) && gameWorld.tileSheetGround == 0)
							|| ((tile[2] == 420 || tile[2] == 421 || tile[2] == 419) && gameWorld.tileSheetGround == 2)) {
					anim = 15;
				} else if(((tile[2] == 401 || tile[2] == 400) && gameWorld.tileSheetGround == 1) 
							|| ((tile[2] == 408 || tile[2] == 407 ) && gameWorld.tileSheetGround == 0)
							|| ((tile[2] == 414 || tile[2] == 415 || tile[2] == 413) && gameWorld.tileSheetGround == 2)) {
					anim = 16;
				}
			}
		}
		else
		{
			if(spriteId == 3
					&& tile != null
					&& (((tile[2] == 401 
							|| tile[2] == 406
							|| tile[2] == 403
							|| tile[2] == 404
							|| tile[2] == 402
							|| tile[2] == 405
							|| tile[2] == 400
							) && gameWorld.tileSheetGround == 1)
						
						|| ((tile[2] == 408 
							|| tile[2] == 412
							|| tile[2] == 410
							|| tile[2] == 409
							|| tile[2] == 411
							|| tile[2] == 407
							) && gameWorld.tileSheetGround == 0)
							
						|| (
							(tile[2] == 414 
							|| tile[2] == 415
							|| tile[2] == 420
							|| tile[2] == 421
							|| tile[2] == 417
							|| tile[2] == 418
							|| tile[2] == 416
							|| tile[2] == 419
							|| tile[2] == 413
							) && gameWorld.tileSheetGround == 2))) {
				return;
			}
			
			// Standing: facing 0, 2, 4, 6 gives looping idle animations 0, 1, 2, 3.
			switch (bytes[1]) 
			{
				case DIRECTION_UP:
					anim = 0;
					break;
				case DIRECTION_RIGHT:
					anim = 1;
					break;
				case DIRECTION_DOWN:
					anim = 2;
					break;
				case DIRECTION_LEFT:
					anim = 3;
					break;
				default:
					break;
			}
			isLooping = true;
		}

		if(anim != sprite.currentAnimation) 
		{
			// Judging by the calls here, a second argument of 0 loops and 1 plays the animation
			// once.
			sprite.startAnimation(anim, isLooping ? 0 : 1);
		}
	}
	
	/**
	 * Restarts the current animation as a one-shot.
	 */
	public void setInteractAnimation()
	{
		sprite.startAnimation(sprite.currentAnimation, 1);
	}

	/*                RENDERING                 */    
	
	public boolean isOnScreen()
	{
		// Within 32 pixels outside the view on every side counts as on screen.
		if(((x >> 8) > gameWorld.mapView[0] - 32 && (x >> 8) < gameWorld.mapView[0] + Device.WIDTH + 32)
				&& ((y >> 8) > gameWorld.mapView[1] - 32 && (y >> 8) < gameWorld.mapView[1] + Device.HEIGHT + 32))
		{
			return true;
		}
		
		// Objects parked at tile 0,0 and every spriteId 30 always count as on screen.
		if(getCol() == 0 && getRow() == 0)
		{
			return true;
		}
		
		if( spriteId == 30 )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Advances the animation by 50 per paint unless in observe mode, resizes the collision
	 * rectangle from the current frame, adjusts the wall-fire clip for scrolling, then draws the
	 * sprite and any shown speech bubble.
	 */
	public void paint(Graphics g, int offsetX, int offsetY)
	{
		if(sprite != null && sprite.spriteKey.equals("hill"))
		{
			return;
		}
		
		// spriteId 31 is never drawn.
		if(spriteId == 31) 
			return;
		
		if(sprite != null)
		{
			if(!gameWorld.isObserveStyle)
			{
				sprite.tickAnimation(50);
			}
			// Cap nhat khung va cham theo frame hien tai
			if(sprite.collisionRect != null) 
			{
				// spriteId 10 in animation 6 takes its rectangle size in pixels from ints[4],
				// ints[5]. Other kinds take width and height from entries 2 and 3 of the current
				// frame's collisionRect and centre them, and frames marked -1 keep the old size.
				if(spriteId == 10 && sprite.currentAnimation == 6) 
				{
					setCollisionRectangle(ints[4], ints[5]);
				} 
				else if(sprite.curAnimationSequence[sprite.frameIndex] != -1) 
				{
					setCollisionRectangle(
						sprite.collisionRect[sprite.curAnimationSequence[sprite.frameIndex]][2], 
						sprite.collisionRect[sprite.curAnimationSequence[sprite.frameIndex]][3]);
				}
			}
		}
		
		// Dieu chinh clip cua voi lua theo vi tri man hinh
		if (spriteId == 20 && sprite.clipWidth + sprite.clipHeight != 0)
		{
			if (sprite.currentAnimation == 0
					|| sprite.currentAnimation == 1) 
			{				
				// Shifts the recorded clip by the camera movement since recording. A clip height
				// of 80 recorded at view top 120 becomes 70 when the view reaches 130, and is
				// still capped at HEIGHT - 22.
				if (sprite.clipHeight - wallFireClipHRecord != gameViewYRecord - gameWorld.mapView[1]) 
				{
				  sprite.clipHeight = gameViewYRecord - gameWorld.mapView[1] 
				                      + wallFireClipHRecord;
				}
				
				if(sprite.clipHeight > Device.HEIGHT - 22){
					sprite.clipHeight = Device.HEIGHT - 22;
				}
			} 
			else if (sprite.currentAnimation == 2
					|| sprite.currentAnimation == 3) 
			{	
				if (sprite.clipWidth - wallFireClipWRecord != gameViewXRecord - gameWorld.mapView[0]) 
				{
					sprite.clipWidth = gameViewXRecord - gameWorld.mapView[0] 
				     	               + wallFireClipWRecord;
				}
			} 
			else if (sprite.currentAnimation == 4
					|| sprite.currentAnimation == 5) 
			{
				if (sprite.clipX - wallFireClipXRecord != gameViewXRecord - gameWorld.mapView[0]) 
				{
					sprite.clipX = gameViewXRecord - gameWorld.mapView[0] 
				     	           + wallFireClipXRecord;
				}
			}
		}
		
		// spriteId 10 is never drawn through its sprite.
		if(sprite != null && spriteId != 10)
		{	
			sprite.paint(g, offsetX, offsetY);
		}
		
		if(type == TYPE_SPEECHBUBBLE)
		{
			if(booleans[0])
			{		
				// The bubble is drawn under a full-screen clip, and the previous clip is restored
				// afterwards.
				Engine.saveAndSetClip(g, 0, 0, Device.WIDTH, Device.HEIGHT);			
				drawSpeechBubble(g, offsetX, offsetY);					
				Engine.restoreClip(g);
			}
		}
	}
	
	// Paint Bubble Text 
	// - Pointed To Position
	// - Align
	public void drawSpeechBubble(Graphics g, int offsetX, int offsetY)
	{
		// Owner position in pixels. When booleans[1] is set, the bubble ignores the camera offsets
		// and stays fixed on screen.
		int ownerX = x >> 8;
		int ownerY = y >> 8;
		
		if(booleans[1])
		{
			offsetX = 0;
			offsetY = 0;
		}
		
		int autoTarget = -1;
		// Pointer target: ints[4] gives an x for bytes[5] 0 or 4, ints[5] gives a y for 6 or 2,
		// and -1 means none.
		if(bytes[5] == DIRECTION_UP || bytes[5] == DIRECTION_DOWN)
		{			
			if(ints[4] != -1)
				autoTarget = ints[4] + offsetX;
		}	
		else if(bytes[5] == DIRECTION_LEFT || bytes[5] == DIRECTION_RIGHT)
		{		
			if(ints[5] != -1)
				autoTarget = ints[5] + offsetY;
		}		
		
		// The last flag but one is true when appearance is 2 or the bubble has reached its target
		// size.
		gameWorld.drawSpeechBubble(
				g, 
				ownerX + offsetX, 
				ownerY + offsetY, 
				ints[0], 
				ints[1], 
				strings2[0], 
				bytes[7], 
				bytes[6], 
				3,
				autoTarget,
				bytes[5],
				bytes[4] == SPEECHBUBBLE_APPEARANCE_SHRINK 
						|| ints[0]  == ints[2] && ints[1]  == ints[3],
				bytes[4]);
	}
}
