/*
 * Models one game object: a position, velocity and hit box in 8.8 fixed point, plus a sprite whose
 * pixel offset setPosX and setPosY keep in step. Each frame, update folds the one-frame
 * acceleration into velocity and moves X and then Y. It undoes steps that leave the map and calls
 * resolveCollision against tiles and then other actors. It then branches on category to think,
 * updateMessageBox or followPlayer. Per-type data lives in the generic states, values and switches
 * arrays, whose slots mean different things per type. All actors share the static level and the
 * GameScene statics. The factories set the position before setType creates the sprite, so call
 * applyPosition afterwards.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor
{
    /**
     * Shared by every actor because it is static. The behaviour code reads its actor list,
     * focusActor, companion references and viewOffsetY from here.
     */
    public static GameScene level;
    /**
     * Chooses the per-frame branch in update: 1 runs stun handling and think, 5 animates a message
     * box and skips movement, and 2 follows the player while its sprite is visible.
     */
    public int category;
    /**
     * Velocity in 8.8 fixed point per frame. The recurring 1 << 8 + 3 evaluates as 1 << 11, which
     * is 2048, or 8 pixels per frame.
     */
    public int velX, velY;
    /**
     * Added to velocity once at the start of update and then zeroed, so a value written here acts
     * as a single-frame impulse.
     */
    public int accelX , accelY;
    /**
     * Decremented once per stun by updateStun.
     */
    public int health = 4;
    /**
     * Indexes GameScene.objectLayers in setType, and most behaviour branches test it.
     */
    public int typeId;
    public Sprite sprite;
    // positions and hit boxes are 8.8 fixed point
    public int hitX, hitY, hitWidth, hitHeight;
    public int posX, posY;
    /**
     * While true, updateStun hides the sprite on every third frame and ends the stun 18 frames
     * after stunStart.
     */
    public boolean stunned = false;
    /**
     * Frame number the stun counts from. think keeps resetting it to the current frame while the
     * actor is not stunned.
     */
    public int stunStart = 0;
    public Actor partner = null;

    /**
     * Byte slots. In the code here, [1] is facing (0 up, 2 right, 4 down, 6 left), [2] is the
     * direction think saw last frame, and [4] to [9] hold message-box type, pointer side, line
     * count and countdowns.
     */
    public byte[] states;
    /**
     * For category 1 actors other than type 14, [2] and [3] hold the position before this frame's
     * move. For message boxes, [0] to [3] are the current and target box sizes. [4] and [5] are a
     * tile row and column, and [7] is the idle countdown.
     */
    public int[] values;
    public int[][] extras;
    public boolean[] switches;
    public String[][] texts;
    public int[][][] spriteData;

    /**
     * Takes coordinates already in 8.8 fixed point. The actor has no sprite until setType is
     * called.
     */
    public static Actor createFixed(int x, int y)
    {
        return new Actor(x, y);
    }

    public static Actor createPixel(int px, int py)
    {
        // Shifting left by 8 turns pixels into fixed point, so pixel 56 becomes 14336.
        return createFixed(px << 8, py << 8);
    }

    /**
     * Places the actor at the centre of a 16-pixel tile. Row 2, column 3 gives pixel (56, 40),
     * stored as (14336, 10240).
     */
    public static Actor createTile(int row, int col)
    {
        int x = col * 16 + 8;
        int y = row * 16 + 8;
        return createPixel(x, y);
    }

    /**
     * Leaves every array null. Only the private constructor calls initAttributes, so index-based
     * code needs an actor built through the factories.
     */
    public Actor()
    {
    }

    private Actor(int x, int y)
    {
        // The position is stored while sprite is still null, so no sprite offset is written here.
        this();
        setPosX(x);
        setPosY(y);
        initAttributes();
    }

    /**
     * The new sprite does not receive the stored position from this method. applyPosition copies
     * it across.
     */
    public final void setType(int type)
    {
        typeId = type;
        sprite = new Sprite(GameScene.objectLayers[type]);
    }

    /**
     * The one path that keeps sprite.offsetX in step. Code that writes posX directly, such as
     * hitHazard and the stunned push in resolveCollision, leaves the sprite at its old pixel until
     * the next setPosX.
     */
    public final void setPosX(int x)
    {
        posX = x;

        if (sprite != null)
            sprite.offsetX = posX >> 8;
    }

    public final void setPosY(int y)
    {
        posY = y;

        if (sprite != null)
            sprite.offsetY = posY >> 8;
    }

    public final void setTileY(int row)
    {
        // Addition binds tighter than the shift, so this is (16 * row + 8) << 8. Row 3 gives pixel
        // 56, or 14336.
        setPosY(16 * row + 8 << 8);
    }

    public final void setTileX(int col)
    {
        setPosX(16 * col + 8 << 8);
    }

    public final void setTile(int row, int col)
    {
        setTileY(row);
        setTileX(col);
    }

    /**
     * Writes the stored position back through the setters to resync the sprite after setType or
     * after direct posX and posY writes.
     */
    public final void applyPosition()
    {
        setPosX(posX);
        setPosY(posY);
    }

    private void moveX(int vx)
    {
        setPosX(posX + vx);
    }

    private void moveY(int vy)
    {
        setPosY(posY + vy);
    }

    public final int tileY()
    {
        return tileYOffset(0);
    }

    private int tileYOffset(int offsetY)
    {
        // The offset is added before the shift; the fixed-point sum is turned into pixels and then
        // into a 16-pixel row. posY 14336 gives 56 px, which is row 3.
        return (posY + offsetY >> 8) / 16;
    }

    public final int tileX()
    {
        return (posX >> 8) / 16;
    }

    public final int hitLeft()
    {
        return posX + hitX;
    }

    public final int hitTop()
    {
        return posY + hitY;
    }

    private void initAttributes()
    {
        // These sizes set the valid indices: states 0 to 9, values 0 to 7, switches 0 to 2. Rows
        // of extras, spriteData and texts start null, so texts[0] is unset until setText wraps a
        // string.
        states = new byte[10];
        values = new int[8];
        extras = new int[3][];
        spriteData = new int[1][][];
        switches = new boolean[3];
        texts = new String[1][];
    }

    public final void update()
    {
        // In cursor mode only the pointer actor runs, so every other actor freezes in place.
        if (GameScene.cursorMode && this != GameScene.pointer)
            return;

        velX += accelX;
        velY += accelY;

        accelX = 0;
        accelY = 0;

        // Records the pre-move position. Type 14 is excluded because think reads its [2] and [3]
        // as the start of its flight.
        if (category == 1 && typeId != 14)
        {
            values[2] = posX;
            values[3] = posY;
        }

        // Message boxes are never moved by velocity.
        if (category != 5)
        {
            // Types 1, 2, 3, 5 and 29 enter this block even at zero velocity, so their collision
            // checks and the stunned push-out run every frame.
            if (velX != 0 || typeId == 1 || typeId == 2 || typeId == 3 || typeId == 5 || typeId == 29)
            {
                moveX(velX);

                // A step that reaches or passes either map edge is undone. Type 15 is exempt and
                // may leave the map.
                if (typeId != 15)
                {
                    if (posX <= 0 || posX >= GameScene.mapPixelWidth << 8)
                    {
                        moveX(-velX);
                    }
                }

                // Resolves against tiles (mode 0) and then against actors (mode 1); type 12 only
                // checks tiles. Both are skipped while the view is vertically offset or the game
                // is paused.
                if (typeId == 1 || typeId == 2 || typeId == 3 || typeId == 5 || typeId == 12 || typeId == 5 || typeId == 29 || typeId == 36)
                {
                    if (level.viewOffsetY == 0 && !Game.paused)
                    {
                        resolveCollision(0, 0);

                        if (typeId != 12)
                        {
                            resolveCollision(0, 1);
                        }
                    }
                }
            }

            // Y moves and resolves only after X, so a diagonal mover blocked on one axis still
            // advances on the other.
            if (velY != 0 || typeId == 1 || typeId == 2 || typeId == 3 || typeId == 5 || typeId == 29)
            {
                moveY(velY);

                if (typeId != 15)
                {
                    if (posY <= 0 || posY >= GameScene.mapPixelHeight << 8)
                    {
                        moveY(-velY);
                    }
                }

                if (typeId == 1 || typeId == 2 || typeId == 3 || typeId == 5 || typeId == 12 || typeId == 5 || typeId == 29 || typeId == 36)
                {
                    if (level.viewOffsetY == 0 && !Game.paused)
                    {
                        resolveCollision(1, 0);

                        if (typeId != 12)
                        {
                            resolveCollision(1, 1);
                        }
                    }
                }
            }
        }

        // Behaviour runs after movement, so think sees this frame's resolved position.
        if (category == 1)
        {
            updateStun();
            think();
        }
        else if (category == 5)
        {
            updateMessageBox();
        }
        else if (category == 2 && sprite.visible)
        {
            followPlayer();
        }
    }

    private void think()
    {
        if (!stunned)
        {
            // Keeping stunStart on the current frame means a stun started later in this frame by
            // think counts from now.
            stunStart = Game.frameCount;
        }

        if (this == GameScene.player)
        {
            // For the player, while one of these sequences is playing and not finished,
            // Game.killPlayer is called and the rest of think is skipped.
            if (typeId == 3 && sprite.sequenceIndex == 19 || typeId == 1 && sprite.sequenceIndex >= 10 && sprite.sequenceIndex <= 13 || typeId == 2 && sprite.sequenceIndex >= 22 && sprite.sequenceIndex <= 25)
            {
                if (!sprite.finished)
                {
                    Game.killPlayer();
                    return;
                }
            }

            // These are the sequences hitHazard starts. While one plays, the player is held still.
            // When it finishes, the player is stunned, moved to tile values[4], values[5], pushed
            // out of any tile overlap there, and its animation refreshed.
            if (typeId == 3 && sprite.sequenceIndex == 20 || typeId == 2 && sprite.sequenceIndex == 21 || typeId == 1 && sprite.sequenceIndex == 9)
            {
                if (!sprite.finished)
                {
                    velX = 0;
                    velY = 0;
                    return;
                }

                stunned = true;
                setTileY(values[4]);
                setTileX(values[5]);
                resolveCollision(0, 0);
                resolveCollision(1, 0);
                updateAnimation();
            }

            level.updatePlayer();
        }

        // Types 19, 29 and 39 skip all type behaviour and direction tracking below.
        if (typeId != 19 && typeId != 29 && typeId != 39)
        {
            // Type 5 handles its own sliding and pushing and returns before the generic direction
            // code.
            if (GameScene.player != null && typeId == 5)
            {
                int tile = GameScene.tileIndexAt(tileY(), tileX());

                if (isMoving())
                {
                    // On a tile whose layer value is 350, each nonzero axis speed becomes 8 pixels
                    // per frame with its sign kept. The player is stopped and focus moves to this
                    // actor.
                    if (GameScene.layerForTile(tile).valueAt(tile % 200) == 350)
                    {
                        if (velX > 0)
                        {
                            velX = 1 << 8 + 3;
                        }
                        else if (velX < 0)
                        {
                            velX = -(1 << 8 + 3);
                        }

                        if (velY > 0)
                        {
                            velY = 1 << 8 + 3;
                        }
                        else if (velY < 0)
                        {
                            velY = -(1 << 8 + 3);
                        }

                        GameScene.player.stop();
                        level.focusActor = this;
                        GameScene.pushingActor = false;
                    }
                    else
                    {
                        // The player counts as pushing when facing up or down with its x inside
                        // this actor's hit span and within 64 px vertically, or facing left or
                        // right with its y inside the span and within 64 px horizontally.
                        boolean inRange =
                                (GameScene.player.states[1] == 0 || GameScene.player.states[1] == 4) &&
                                GameScene.player.sprite.offsetX > this.sprite.offsetX + GameScene.toPixels(this.hitX >> 8) &&
                                GameScene.player.sprite.offsetX < this.sprite.offsetX + GameScene.toPixels(this.hitX >> 8) + GameScene.toPixels(this.hitWidth >> 8) &&
                                Math.abs(GameScene.player.sprite.offsetY - this.sprite.offsetY) < 64;

                        if (!inRange)
                        {
                            inRange =
                                    (GameScene.player.states[1] == 6 || GameScene.player.states[1] == 2) &&
                                    GameScene.player.sprite.offsetY > this.sprite.offsetY + GameScene.toPixels(this.hitY >> 8) &&
                                    GameScene.player.sprite.offsetY < this.sprite.offsetY + GameScene.toPixels(this.hitY >> 8) + GameScene.toPixels(this.hitHeight >> 8) &&
                                    Math.abs(GameScene.player.sprite.offsetX - this.sprite.offsetX) < 64;
                        }

                        // Motion continues only while a type 1 player is in range, moving, and
                        // facing the same way as this actor's states[1]; otherwise it stops here.
                        if ((!inRange || GameScene.player.typeId != 1) || !GameScene.player.isMoving() || this.states[1] != GameScene.player.states[1])
                        {
                            stop();
                            GameScene.pushingActor = false;
                        }
                    }
                }
                else
                {
                    // A stationary block gives focus back to the player if it held it.
                    GameScene.pushingActor = false;

                    if (level.focusActor == this)
                    {
                        level.focusActor = GameScene.player;
                    }
                }

                // Reaching a tile of value 360 stops the block, plays sequence 5 once and stops
                // the sound. The sequence check keeps this from restarting every frame.
                if (sprite.sequenceIndex != 5 && tile != -1 && GameScene.layerForTile(tile).valueAt(tile % 200) == 360)
                {
                    stop();
                    sprite.setSequence(5, 1);
                    GameScene.pushingActor = false;
                    SoundPlayer.stopPlayer(false);
                }

                // The actor is scheduled for removal only after that sequence finishes.
                if (sprite.sequenceIndex == 5 && sprite.finished)
                {
                    level.scheduleRemoval(this, true);
                }

                return;
            }

            // Type 36 keeps moving only while a type 1 player is in sequences 10 to 13. Any other
            // player state resets it to sequence 0 and stops it.
            if (typeId == 36 && (velX != 0 || velY != 0) && GameScene.player != null && (GameScene.player.typeId == 1 && (GameScene.player.sprite.sequenceIndex < 10 || GameScene.player.sprite.sequenceIndex > 13) || GameScene.player.typeId != 1))
            {
                sprite.setSequence(0, 0);
                velX = 0;
                velY = 0;
            }

            // The back splash copies the player's position, and the front and centre splashes copy
            // it in turn, so all three sit on the player.
            if (typeId == 12 && GameScene.trailActive && this == GameScene.splashBack)
            {
                setPosX(GameScene.player.posX);
                setPosY(GameScene.player.posY);
                GameScene.splashFront.setPosX(posX);
                GameScene.splashFront.setPosY(posY);
                GameScene.splashCenter.setPosX(posX);
                GameScene.splashCenter.setPosY(posY);
            }

            if (this == GameScene.pointer && GameScene.cursorMode)
            {
                // Arrow keys set the pointer speed to 8 px per frame on each axis, and releasing
                // both keys of an axis zeroes it.
                if (Game.isKeyHeld(Constants.K_LEFT))
                {
                    velX = -(1 << 8 + 3);
                }

                if (Game.isKeyHeld(Constants.K_RIGHT))
                {
                    velX = 1 << 8 + 3;
                }

                if (!Game.isKeyHeld(Constants.K_LEFT) && !Game.isKeyHeld(Constants.K_RIGHT))
                {
                    velX = 0;
                }

                if (Game.isKeyHeld(Constants.K_UP))
                {
                    velY = -(1 << 8 + 3);
                }

                if (Game.isKeyHeld(Constants.K_DOWN))
                {
                    velY = 1 << 8 + 3;
                }

                if (!Game.isKeyHeld(Constants.K_UP) && !Game.isKeyHeld(Constants.K_DOWN))
                {
                    velY = 0;
                }

                // Clamps keep the pointer at least half a screen from each edge. With a 240-pixel
                // screen and a 640-pixel map, x stays between 120 and 520 px.
                if (posX >> 8 < GameScreen.screenWidth / 2)
                {
                    setPosX(GameScreen.screenWidth / 2 << 8);
                }

                if (GameScene.mapPixelWidth - (posX >> 8) < GameScreen.screenWidth / 2)
                {
                    setPosX(GameScene.mapPixelWidth - GameScreen.screenWidth / 2 << 8);
                }

                if (posY >> 8 < GameScreen.screenHeight / 2)
                {
                    setPosY(GameScreen.screenHeight / 2 << 8);
                }

                // The lower limit allows three extra tile heights beyond the map height.
                if (GameScene.mapPixelHeight + 3 * GameScene.tileSize - (posY >> 8) < GameScreen.screenHeight / 2)
                {
                    setPosY(GameScene.mapPixelHeight + 3 * GameScene.tileSize - GameScreen.screenHeight / 2 << 8);
                }
            }

            if (typeId == 14)
            {
                // Starts once sequence 1 has finished, and then keeps going on later frames
                // through switches[1].
                if (sprite.sequenceIndex == 1 && sprite.finished || switches[1])
                {
                    // The 7-pixel tolerance absorbs the rounding of the fixed step. If values[1]
                    // starts at values[3] and the gap is 100, the step is 12; after 8 frames it is
                    // 4 short and this ends the flight.
                    if (values[1] + 7 >= GameScene.toPixels(283))
                    {
                        switches[1] = false;
                        return;
                    }

                    switches[1] = true;
                    sprite.visible = false;
                    // The step is one eighth of the distance from the recorded start in values[2],
                    // values[3], not from the current value, so the speed stays constant.
                    values[0] = values[0] + (GameScene.toPixels(196) - values[2]) / 8;
                    values[1] = values[1] + (GameScene.toPixels(283) - values[3]) / 8;
                    GameScene.hudDirty = true;
                    // Parks the actor at tile (0, 0), which isOnScreen always reports as visible.
                    setTile(0, 0);

                    // The contains check keeps the actor from being added to effects more than
                    // once.
                    if (!GameScene.effects.contains(this))
                        GameScene.effects.addElement(this);
                }

                return;
            }

            // A type 16 in sequence 1 switches every other type 16 still in sequence 0 whose hit
            // box touches the 50-pixel square around it, so the change spreads from neighbour to
            // neighbour over successive frames.
            if (typeId == 16)
            {
                if (sprite.sequenceIndex == 1)
                {
                    // 6400 is 25 px in fixed point, half of the 12800 square side.
                    int leftX = posX - 6400;
                    int topY = posY - 6400;

                    for (int index = 0; index < level.actors.size(); index++)
                    {
                        Actor other = (Actor)level.actors.elementAt(index);

                        if (other.typeId == 16 && other.sprite.sequenceIndex == 0 && other != this && Game.rectsOverlap(leftX, topY, 12800, 12800, other.posX + other.hitX, other.posY + other.hitY, other.hitWidth, other.hitHeight))
                        {
                            other.sprite.setSequence(1, 1);
                        }
                    }
                }

                return;
            }

            if (typeId == 40)
            {
                // Once sequence 3 finishes, the actor holds in sequence 4.
                if (sprite.sequenceIndex == 3 && sprite.finished)
                {
                    sprite.setSequence(4, 0);
                }

                return;
            }

            int dir = -1;

            // While autoMove is on, this block is skipped for actors of the player's type.
            if (!GameScene.autoMove || GameScene.player != null && typeId != GameScene.player.typeId)
            {
                // An axis speed of exactly 3 px per frame (768) does not count as a move, and
                // falls through to the idle branch.
                if (velX < 0 && velY == 0 && velX != -(1 << 8) * 3)
                {
                    dir = 6;

                    // Horizontal moves show the back and front splashes and hide the centre one.
                    if (this == GameScene.player && GameScene.trailActive)
                    {
                        GameScene.splashCenter.sprite.visible = false;
                        GameScene.splashBack.sprite.visible = true;
                        GameScene.splashFront.sprite.visible = true;
                    }
                }
                else if (velX > 0 && velY == 0 && velX != (1 << 8) * 3)
                {
                    dir = 2;

                    if (this == GameScene.player && GameScene.trailActive)
                    {
                        GameScene.splashCenter.sprite.visible = false;
                        GameScene.splashBack.sprite.visible = true;
                        GameScene.splashFront.sprite.visible = true;
                    }
                }
                else if (velY < 0 && velX == 0 && velY != -(1 << 8) * 3)
                {
                    dir = 0;

                    // Vertical moves align all three splashes with the player's y. The centre
                    // splash replaces the other two unless the player is type 3.
                    if (this == GameScene.player && GameScene.trailActive)
                    {
                        GameScene.splashCenter.setPosY(GameScene.player.posY);
                        GameScene.splashBack.setPosY(GameScene.player.posY);
                        GameScene.splashFront.setPosY(GameScene.player.posY);

                        if (GameScene.player.typeId != 3)
                        {
                            GameScene.splashCenter.sprite.visible = true;
                            GameScene.splashBack.sprite.visible = false;
                            GameScene.splashFront.sprite.visible = false;
                        }
                    }
                }
                else if (velY > 0 && velX == 0 && velY != (1 << 8) * 3)
                {
                    dir = 4;

                    if (this == GameScene.player && GameScene.trailActive)
                    {
                        GameScene.splashCenter.setPosY(GameScene.player.posY);
                        GameScene.splashBack.setPosY(GameScene.player.posY);
                        GameScene.splashFront.setPosY(GameScene.player.posY);

                        if (GameScene.player.typeId != 3)
                        {
                            GameScene.splashCenter.sprite.visible = true;
                            GameScene.splashBack.sprite.visible = false;
                            GameScene.splashFront.sprite.visible = false;
                        }
                    }
                }
                else if (typeId != 12 && typeId != 10 && typeId != 36 && typeId != 13 && (typeId != 3 || sprite.sequenceIndex != 20) && (typeId != 2 || sprite.sequenceIndex != 21) && (typeId != 1 || sprite.sequenceIndex != 9) && (typeId != 1 || sprite.sequenceIndex != 8) && (typeId != 2 || sprite.sequenceIndex != 16) && (typeId != 3 || sprite.sequenceIndex != 18) && (typeId != 3 || sprite.sequenceIndex != 19 || sprite.finished) && (typeId != 2 || sprite.sequenceIndex < 22 || sprite.sequenceIndex > 25 || sprite.finished) && (typeId != 1 || sprite.sequenceIndex < 10 || sprite.sequenceIndex > 13 || sprite.finished))
                {
                    // With no single-axis move, the idle animation is refreshed, except for the
                    // listed types and for sequences that must play out, such as hit sequences and
                    // unfinished kill sequences.
                    updateAnimation();
                }

                // Facing changes only on a new valid direction, but the animation refreshes
                // whenever the direction differs from last frame, including a return to -1.
                if (states[2] != dir)
                {
                    if (dir != -1)
                    {
                        states[1] = (byte)dir;
                    }

                    updateAnimation();
                }
            }

            // Companion actors play an idle sequence after standing still for 170 think calls.
            if (this == level.elephantActor || this == level.tigerActor || this == level.sidActor)
            {
                // When the idle sequence has finished, updateAnimation returns the actor to its
                // facing pose.
                if (!GameScene.cutsceneFlag && level.speechBubble == null && (sprite.sequenceIndex == 16 || sprite.sequenceIndex == 8 || sprite.sequenceIndex == 18) && sprite.finished)
                {
                    updateAnimation();
                }

                if (!GameScene.cutsceneFlag && level.speechBubble == null && !isMoving())
                {
                    // A zero counter is first set to 170 and not counted down, so the first wait
                    // is a full 170 calls.
                    if (values[7] != 0)
                    {
                        values[7]--;

                        if (values[7] <= 0)
                        {
                            // Elephant, tiger and sid types pick sequences 8, 16 and 18
                            // respectively, which the check above watches for.
                            if (typeId == 2)
                            {
                                sprite.setSequence(16, 1);
                            }
                            else if (typeId == 1)
                            {
                                sprite.setSequence(8, 1);
                            }
                            else if (typeId == 3)
                            {
                                sprite.setSequence(18, 1);
                            }

                            values[7] = 170;
                        }
                    }
                    else
                    {
                        values[7] = 170;
                    }
                }
                else if (isMoving() || typeId == 3 && sprite.sequenceIndex == 19)
                {
                    // Moving, or type 3 in sequence 19, restarts the wait.
                    values[7] = 170;
                }
            }

            if (!GameScene.autoMove || GameScene.player != null && typeId != GameScene.player.typeId)
            {
                // Saved so the next call can tell whether the direction changed.
                states[2] = (byte)dir;
            }
        }
    }

    /**
     * With stunStart at 100, health drops at frame 101, frames divisible by 3 are hidden, and the
     * stun ends at frame 118 with the sprite visible.
     */
    private void updateStun()
    {
        if (stunned && !Game.paused)
        {
            if (Game.frameCount >= stunStart + 18 || sprite == null)
            {
                stunned = false;
                sprite.visible = true;
                return;
            }

            if (Game.frameCount == stunStart + 1)
            {
                // Only the first stunned frame after stunStart costs health, so each stun costs
                // one point.
                --health;
                GameScene.hudDirty = true;
            }

            if (Game.frameCount % 3 == 0)
            {
                sprite.visible = false;
            }
            else
            {
                sprite.visible = true;
            }

            // Holding the idle counter at 170 stops companions from playing an idle sequence while
            // stunned.
            values[7] = 170;
        }
    }

    /**
     * Clears any stun so the hit sequence and the stun that think applies after it start fresh.
     */
    public final void hitHazard()
    {
        stunned = false;
        sprite.visible = true;

        // Moves 8 px further in the facing direction. It writes posX or posY directly, so the
        // sprite offset lags until the next setter call.
        if (states[1] == 6)
        {
            posX -= 1 << 8 + 3;
        }
        else if (states[1] == 2)
        {
            posX += 1 << 8 + 3;
        }
        else if (states[1] == 0)
        {
            posY -= 1 << 8 + 3;
        }
        else if (states[1] == 4)
        {
            posY += 1 << 8 + 3;
        }

        // These are the sequences think watches to hold the player still and then relocate it.
        if (typeId == 1)
        {
            sprite.setSequence(9, 1);
        }
        else if (typeId == 2)
        {
            sprite.setSequence(21, 1);
        }
        else if (typeId == 3)
        {
            sprite.setSequence(20, 1);
        }
    }

    /**
     * Positions this actor relative to the player's facing. GameScene.toPixels results are shifted
     * into fixed point before being added.
     */
    public final void followPlayer()
    {
        if (GameScene.player.states[1] == 0)
        {
            // Facing up, x is aligned, then the shared assignment at the end places the actor
            // above the player.
            setPosX(GameScene.player.posX);
        }
        else if (GameScene.player.states[1] == 4)
        {
            // Facing down, a type 1 player gets the actor at its own position, a type 3 player
            // gets it above, and other types only align x.
            setPosX(GameScene.player.posX);

            if (GameScene.player.typeId == 1)
            {
                setPosY(GameScene.player.posY);
                return;
            }

            if (GameScene.player.typeId != 3)
            {
                return;
            }
        }
        else
        {
            // Facing left, the actor is offset left unless the player is type 3, which keeps it
            // centred, and it is placed above.
            if (GameScene.player.states[1] == 6)
            {
                if (GameScene.player.typeId == 3)
                {
                    setPosX(GameScene.player.posX);
                }
                else
                {
                    setPosX(GameScene.player.posX - (GameScene.toPixels(24) << 8));
                }

                setPosY(GameScene.player.posY - (GameScene.toPixels(30) << 8));
                return;
            }

            // Facing right mirrors the left case, then falls through to the shared y assignment.
            if (GameScene.player.states[1] == 2)
            {
                if (GameScene.player.typeId == 3)
                {
                    setPosX(GameScene.player.posX);
                }
                else
                {
                    setPosX(GameScene.player.posX + (GameScene.toPixels(24) << 8));
                }
            }
            else
            {
                // Other facing values leave the actor where it is.
                return;
            }
        }

        setPosY(GameScene.player.posY - (GameScene.toPixels(30) << 8));
    }

    private void updateMessageBox()
    {
        // A positive states[9] delays the animation by that many frames.
        if (states[9] > 0)
        {
            states[9]--;

            if (states[9] == 0)
            {
                // Set to -1 so the delay is not counted again and the else branch runs from the
                // next frame.
                states[9] = -1;
            }
        }
        else
        {
            int diff;

            // Width and height each move half the remaining gap and snap within 6. A gap of 100
            // goes 50, 75, 87, 93, 96, 100.
            if (values[0] != values[2])
            {
                diff = values[2] - values[0];

                if (Math.abs(diff) <= 6)
                {
                    values[0] = values[2];
                }
                else
                {
                    values[0] += diff / 2;
                }
            }

            if (values[1] != values[3])
            {
                diff = values[3] - values[1];

                if (Math.abs(diff) <= 6)
                {
                    values[1] = values[3];
                }
                else
                {
                    values[1] += diff / 2;
                }
            }

            // Once the box is fully sized, a positive states[8] counts down and then hides the box
            // by clearing switches[0].
            if (values[0] == values[2] && values[1] == values[3] && states[8] > 0)
            {
                states[8]--;

                if (states[8] == 0)
                {
                    switches[0] = false;
                    states[8] = -1;
                }
            }
        }
    }

    public final void setText(String text, int type)
    {
        // Wrap width: with switches[2], 200 for type 3 or the screen width minus 8; otherwise two
        // thirds of the screen width.
        if (switches[2])
        {
            if (type == 3)
            {
                values[2] = 200;
            }
            else
            {
                values[2] = GameScreen.screenWidth - 8;
            }
        }
        else
        {
            values[2] = GameScreen.screenWidth * 2 / 3;
        }

        // A null text rewraps nothing and reuses the lines already in texts[0], which must have
        // been set by an earlier call.
        if (text != null)
            texts[0] = Game.wrapText(text, values[2] - 8, 0);

        int maxWidth = 0;

        for (int line = 0; line < texts[0].length; line++)
        {
            int width;

            if ((width = BitmapFont.stringWidth(0, texts[0][line])) > maxWidth)
                maxWidth = width;
        }

        // The final width hugs the widest wrapped line. Lines of 90 and 120 px give a width of
        // 128.
        values[2] = maxWidth + 8;

        int lineCount;

        if (switches[2])
        {
            // Full-screen boxes show as many lines as fit with two line heights spare; others show
            // at most two.
            lineCount = Math.min(GameScreen.screenHeight / BitmapFont.lineHeights[0] - 2, texts[0].length);
        }
        else
        {
            lineCount = Math.min(2, texts[0].length);
        }

        states[7] = (byte)lineCount;
        // Height is the number of shown lines times the line height plus 8, so two 12-pixel lines
        // give 32.
        values[3] = lineCount * BitmapFont.lineHeights[0] + 8;

        // Type 1 starts at zero size and grows, type 2 starts 2 px oversize and shrinks, and other
        // types open at full size. updateMessageBox eases toward the target.
        if (type == 1)
        {
            values[0] = 0;
            values[1] = 0;
        }
        else if (type == 2)
        {
            values[0] = values[2] + 2;
            values[1] = values[3] + 2;
        }
        else
        {
            values[0] = values[2];
            values[1] = values[3];
        }

        // renderMessageBox reads this type back.
        states[4] = (byte)type;
    }

    public final void stop()
    {
        accelX = 0;
        accelY = 0;

        velX = 0;
        velY = 0;

        // Only category 1 actors have their direction memory cleared and their animation switched
        // to the idle pose at once.
        if (category == 1)
        {
            // With -1 stored, think treats any later move as a change of direction and refreshes
            // the animation.
            states[2] = -1;
            updateAnimation();
        }
    }

    /**
     * Returns {row, col, tileIndex} for the tile next to the actor in its facing direction, or
     * null when knownOnly is set and the tile is not known. Any other facing value gives the tile
     * under the actor.
     */
    public final int[] tileAhead(boolean knownOnly)
    {
        int row = (posY >> 8) / 16;
        int col = (posX >> 8) / 16;

        switch (states[1])
        {
            case 0:
            {
                --row;
                break;
            }
            case 2:
            {
                col++;
                break;
            }
            case 4:
            {
                row++;
                break;
            }
            case 6:
            {
                --col;
                break;
            }
        }

        int tile = GameScene.tileIndexAt(row, col);

        if (knownOnly && !GameScene.isKnownTile(tile))
        {
            return null;
        }

        return new int[]{row, col, tile};
    }

    /**
     * Like tileAhead, but for the tile containing the actor's centre.
     */
    public final int[] tileUnder(boolean knownOnly)
    {
        int rowIndex = (posY >> 8) / 16;
        int colIndex = (posX >> 8) / 16;
        int tileIndex = GameScene.tileIndexAt(rowIndex, colIndex);

        if (knownOnly && !GameScene.isKnownTile(tileIndex))
        {
            return null;
        }

        return new int[]{rowIndex, colIndex, tileIndex};
    }

    /**
     * Width and height in pixels become a centred fixed-point box. 16 by 24 gives hitWidth 4096,
     * hitHeight 6144, hitX -2048 and hitY -3072.
     */
    private void setSize(int width, int height)
    {
        hitWidth = width << 8;
        hitHeight = height << 8;

        hitX = -hitWidth / 2;
        hitY = -hitHeight / 2;
    }

    // Per corner (top-left, top-right, bottom-left, bottom-right): a hit flag followed by the blocking box
    private int[] collisionData(Actor other)
    {
        int[] collisionMap;

        // A corner is flagged when it lies inside the other box, or when the other box's opposite
        // corner lies inside this one; the second test catches a smaller box inside this one's
        // edges.
        if (other != null)
        {
            int leftX = posX + hitX;
            int topY = posY + hitY;
            int rightX = posX + hitX + hitWidth;
            int bottomY = posY + hitY + hitHeight;
            int x2 = other.posX + other.hitX;
            int y2 = other.posY + other.hitY;

            int topLeft = !Game.pointInRect(leftX, topY, x2, y2, other.hitWidth, other.hitHeight) && !Game.pointInRect(x2 + other.hitWidth, y2 + other.hitHeight, leftX, topY, hitWidth, hitHeight) ? 0 : 1;
            int topRight = !Game.pointInRect(rightX, topY, x2, y2, other.hitWidth, other.hitHeight) && !Game.pointInRect(x2, y2 + other.hitHeight, leftX, topY, hitWidth, hitHeight) ? 0 : 1;
            int bottomLeft = !Game.pointInRect(leftX, bottomY, x2, y2, other.hitWidth, other.hitHeight) && !Game.pointInRect(x2 + other.hitWidth, y2, leftX, topY, hitWidth, hitHeight) ? 0 : 1;
            int bottomRight = !Game.pointInRect(rightX, bottomY, x2, y2, other.hitWidth, other.hitHeight) && !Game.pointInRect(x2, y2, leftX, topY, hitWidth, hitHeight) ? 0 : 1;

            collisionMap = new int[]
            {
                topLeft, x2, y2, other.hitWidth, other.hitHeight,
                topRight, x2, y2, other.hitWidth, other.hitHeight,
                bottomLeft, x2, y2, other.hitWidth, other.hitHeight,
                bottomRight, y2, other.hitWidth, other.hitHeight
            };
        }
        else
        {
            // Each edge becomes a tile coordinate, and a corner is flagged when its tile is not
            // walkable for this actor. The box is that 16-pixel tile, 4096 in fixed point, so
            // column 3 starts at 12288.
            int left = GameScene.toTileCoord(posX + hitX, true);
            int right = GameScene.toTileCoord(posX + hitX + hitWidth, true);
            int top = GameScene.toTileCoord(posY + hitY, true);
            int bottom = GameScene.toTileCoord(posY + hitY + hitHeight, true);

            int topLeft = !GameScene.isWalkable(this, top, left) ? 1 : 0;
            int topRight = !GameScene.isWalkable(this, top, right) ? 1 : 0;
            int bottomLeft = !GameScene.isWalkable(this, bottom, left) ? 1 : 0;
            int bottomRight = !GameScene.isWalkable(this, bottom, right) ? 1 : 0;

            collisionMap = new int[]
            {
                topLeft, left * 16 << 8, top * 16 << 8, 4096, 4096,
                topRight, right * 16 << 8, top * 16 << 8, 4096, 4096,
                bottomLeft, left * 16 << 8, bottom * 16 << 8, 4096, 4096,
                bottomRight, right * 16 << 8, bottom * 16 << 8, 4096, 4096
            };
        }

        return collisionMap;
    }

    /**
     * Used after a sliding nudge. Tiles are checked first, then only the first overlapping actor
     * in the list decides the result.
     */
    private boolean blockedByAny()
    {
        boolean blocked = false;
        int[] collisionMap = collisionData(null);

        if (collisionMap[0] == 1 || collisionMap[5] == 1 || collisionMap[10] == 1 || collisionMap[15] == 1)
        {
            return true;
        }

        for (int index = 0; index < level.actors.size(); index++)
        {
            Actor actor = (Actor)level.actors.elementAt(index);

            if (actor != this)
            {
                if (overlaps(actor))
                {
                    collisionMap = collisionData(actor);
                    blocked = collisionMap[0] == 1 || collisionMap[5] == 1 || collisionMap[10] == 1 || collisionMap[15] == 1;
                    break;
                }
            }
        }

        return blocked;
    }

    /**
     * axis 0 handles X and 1 handles Y; mode 0 uses tiles and any other mode uses the first
     * blocking actor. The actor is snapped out along the axis it is moving on.
     */
    private void resolveCollision(int axis, int mode)
    {
        int[] collisionMap = null;

        // 512 is 2 px. Half of it leaves a 1-pixel gap after a snap, and five quarters of it is
        // the 2.5-pixel corner slide.
        int blockedSlide = 1 << 9;
        int hit = 0;

        if (mode != 0)
        {
            // Type 2 ignores actors entirely during sequences 8 to 11 and 17 to 20.
            if (typeId == 2 && (sprite.sequenceIndex >= 8 && sprite.sequenceIndex <= 11 || sprite.sequenceIndex >= 17 && sprite.sequenceIndex <= 20))
            {
                return;
            }

            for (int index = 0; index < level.actors.size(); index++)
            {
                Actor actor = (Actor)level.actors.elementAt(index);

                // Types 12 and 14 never block. Type 13 never blocks type 1, and blocks type 2 or 3
                // only once tigerStopped or sidStopped is set.
                if (actor.typeId != 12 && actor.typeId != 14 && (actor.typeId != 13 || typeId != 1 && (typeId != 2 || GameScene.tigerStopped) && (typeId != 3 || GameScene.sidStopped)))
                {
                    // Empty branches let the loop move on to the next actor. Only the first actor
                    // that reaches the final branch is resolved in this call.
                    if (actor != this && overlaps(actor))
                    {
                        // the empty branches let these pairs pass through each other
                        if (typeId == 2 && actor.typeId == 10 && actor.sprite.sequenceIndex == 5)
                        {
                            // Contact with a type 10 actor in sequence 5 sets tigerStopped, which
                            // changes which pairs pass through each other.
                            GameScene.tigerStopped = true;
                        }
                        else if (actor.typeId == 10)
                        {
                        }
                        else if (typeId == 29 && actor.typeId == 29)
                        {
                        }
                        else if (typeId == 29 && actor.typeId == 25)
                        {
                            // Type 29 reacts to type 25 by switching to sequence 1. collisionMap
                            // stays null, so no blocking is applied.
                            if (sprite.sequenceIndex != 1)
                            {
                                sprite.setSequence(1, 1);
                            }

                            break;
                        }
                        else if (actor.typeId == 35)
                        {
                            // an ongoing stun is not restarted, so lasting contact still costs health
                            if ((typeId == 1 || typeId == 3 || typeId == 2) && !stunned)
                            {
                                stunStart = Game.frameCount;
                                stunned = true;
                            }
                        }
                        else if ((typeId == 2 && actor.typeId == 3 || typeId == 3 && actor.typeId == 2) && (GameScene.sidStopped && !GameScene.tigerStopped || !GameScene.sidStopped && GameScene.tigerStopped))
                        {
                        }
                        else if (typeId == 1 && (actor.typeId == 3 ? GameScene.sidStopped : actor.typeId == 2 && GameScene.tigerStopped))
                        {
                        }
                        else if ((typeId == 3 ? GameScene.sidStopped : typeId == 2 && GameScene.tigerStopped) && actor.typeId == 1)
                        {
                        }
                        else
                        {
                            // Only this first blocking actor's box is used; any further overlaps
                            // wait for later frames.
                            collisionMap = collisionData(actor);
                            break;
                        }
                    }
                }
            }

            if (collisionMap == null)
            {
                return;
            }
        }
        else
        {
            collisionMap = collisionData(null);
        }

        if (collisionMap[0] == 1 || collisionMap[5] == 1 || collisionMap[10] == 1 || collisionMap[15] == 1)
        {
            hit = 1;
        }

        // A stunned actor standing still in contact is pushed 2 px away from two blocked corners,
        // unless it faces that way. Top corners push it down, for example. The write is direct, so
        // the sprite lags.
        if (hit != 0 && velX == 0 && velY == 0 && stunned)
        {
            if (collisionMap[0] == 1 && collisionMap[5] == 1 && states[1] != 4)
            {
                posY += blockedSlide;
            }
            else if (collisionMap[5] == 1 && collisionMap[15] == 1 && states[1] != 6)
            {
                posX -= blockedSlide;
            }
            else if (collisionMap[15] == 1 && collisionMap[10] == 1 && states[1] != 0)
            {
                posY -= blockedSlide;
            }
            else if (collisionMap[10] == 1 && collisionMap[0] == 1 && states[1] != 2)
            {
                posX += blockedSlide;
            }
        }

        if (hit != 0)
        {
            boolean[] directions = {
                collisionMap[0] == 1, collisionMap[5] == 1, collisionMap[10] == 1,
                collisionMap[15] == 1
            };

            // Saved before any snap, so a result outside the map can be rolled back.
            int stuckX = posX;
            int stuckY = posY;

            if (axis == 2 || axis == 0)
            {
                // Moving left with a left corner blocked puts the left edge 1 px past the blocker.
                // With a tile at x 12288 and width 4096 and hitX -2048, posX becomes 18688 and the
                // left edge 16640.
                if (velX < 0 && (directions[0] || directions[2]))
                {
                    setPosX(collisionMap[1] + collisionMap[3] - hitX + blockedSlide / 2);

                    // For a purely horizontal move with only one corner blocked, the actor is
                    // nudged 2.5 px away from that corner to slide round it. The nudge is undone
                    // if it lands in anything.
                    if (velY == 0)
                    {
                        if (directions[0] && !directions[2])
                        {
                            int prevY = posY;
                            moveY(blockedSlide / 4 * 5);

                            if (blockedByAny())
                            {
                                setPosY(prevY);
                            }
                        }
                        else if (directions[2] && !directions[0])
                        {
                            int prevY = posY;
                            moveY(-(blockedSlide / 4 * 5));

                            if (blockedByAny())
                            {
                                setPosY(prevY);
                            }
                        }
                    }
                }
                else if (velX > 0 && (directions[1] || directions[3]))
                {
                    // Because setSize makes hitWidth equal to -2 * hitX, this leaves the right
                    // edge 1 px left of the blocker's x. A blocker at 12288 with hitX -2048 gives
                    // posX 9984.
                    setPosX(collisionMap[6] + hitX - blockedSlide / 2);

                    if (velY == 0)
                    {
                        if (directions[1] && !directions[3])
                        {
                            int prevY = posY;
                            moveY(blockedSlide / 4 * 5);

                            if (blockedByAny())
                            {
                                setPosY(prevY);
                            }
                        }
                        else if (directions[3] && !directions[1])
                        {
                            int prevY = posY;
                            moveY(-(blockedSlide / 4 * 5));

                            if (blockedByAny())
                            {
                                setPosY(prevY);
                            }
                        }
                    }
                }

                // Any snap or nudge that leaves the map is rolled back, except for type 15.
                if (typeId != 15)
                {
                    if (posX <= 0 || posX >= GameScene.mapPixelWidth << 8 || posY <= 0 || posY >= GameScene.mapPixelHeight << 8)
                    {
                        setPosX(stuckX);
                        setPosY(stuckY);
                    }
                }
            }

            if (axis == 2 || axis == 1)
            {
                // The vertical case mirrors the horizontal one. Top corners snap below the
                // blocker's bottom edge, with a 1-pixel gap.
                if (velY < 0 && (directions[0] || directions[1]))
                {
                    setPosY(collisionMap[2] + collisionMap[4] - hitY + blockedSlide / 2);

                    if (velX == 0)
                    {
                        if (directions[0] && !directions[1])
                        {
                            int prevX = posX;
                            moveX(blockedSlide / 4 * 5);

                            if (blockedByAny())
                            {
                                setPosX(prevX);
                            }
                        }
                        else if (directions[1] && !directions[0])
                        {
                            int prevX = posX;
                            moveX(-(blockedSlide / 4 * 5));

                            if (blockedByAny())
                            {
                                setPosX(prevX);
                            }
                        }
                    }
                }
                else if (velY > 0 && (directions[2] || directions[3]))
                {
                    // Moving down uses the bottom-left box's y to put the bottom edge 1 px above
                    // the blocker.
                    setPosY(collisionMap[12] + hitY - blockedSlide / 2);

                    if (velX == 0)
                    {
                        if (directions[2] && !directions[3])
                        {
                            int prevX = posX;
                            moveX(blockedSlide / 4 * 5);

                            if (blockedByAny())
                            {
                                setPosX(prevX);
                            }
                        }
                        else if (directions[3] && !directions[2])
                        {
                            int prevX = posX;
                            moveX(-(blockedSlide / 4 * 5));

                            if (blockedByAny())
                            {
                                setPosX(prevX);
                            }
                        }
                    }
                }

                if (typeId != 15)
                {
                    if (posX <= 0 || posX >= GameScene.mapPixelWidth << 8 || posY <= 0 || posY >= GameScene.mapPixelHeight << 8)
                    {
                        setPosX(stuckX);
                        setPosY(stuckY);
                    }
                }
            }

            // A type 5 block stops on any contact, which also resets its animation.
            if (typeId == 5)
            {
                stop();
            }
        }
    }

    private boolean overlaps(Actor other)
    {
        if (other == null)
        {
            return false;
        }

        // A box with zero width or height, as set before the first render, never overlaps
        // anything.
        if ((hitWidth != 0 && hitHeight != 0 && other.hitWidth != 0 && other.hitHeight != 0))
        {
            return Game.rectsOverlap(posX + hitX, posY + hitY, hitWidth, hitHeight, other.posX + other.hitX, other.posY + other.hitY, other.hitWidth, other.hitHeight);
        }

        return false;
    }

    public final boolean isMoving()
    {
        if (velX == 0 && velY == 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Chooses the walk or idle sequence from facing and motion, and sets it only when it differs
     * from the current one.
     */
    public final void updateAnimation()
    {
        int newSeq;

        if (sprite == null)
            return;

        int loop = 1;

        if (typeId == 31)
        {
            return;
        }

        // Null when the tile under the actor is not known, which skips all tile-based choices
        // below.
        int[] tile = tileUnder(true);
        int oldSeq = sprite.sequenceIndex;
        newSeq = oldSeq;

        if (isMoving())
        {
            // On these tile groups of the current level type, type 3 keeps whatever sequence it is
            // playing.
            if (typeId == 3 && tile != null)
            {
                if (tile[2] == 401 || tile[2] == 406 || tile[2] == 403 || tile[2] == 404 || tile[2] == 402 || tile[2] == 405 || tile[2] == 400)
                {
                    if (GameScene.levelType == 1)
                    {
                        return;
                    }
                }

                if (tile[2] == 408 || tile[2] == 412 || tile[2] == 410 || tile[2] == 409 || tile[2] == 411 || tile[2] == 407)
                {
                    if (GameScene.levelType == 0)
                    {
                        return;
                    }
                }

                if (tile[2] == 414 || tile[2] == 415 || tile[2] == 420 || tile[2] == 421 || tile[2] == 417 || tile[2] == 418 || tile[2] == 416 || tile[2] == 419 || tile[2] == 413)
                {
                    if (GameScene.levelType == 2)
                    {
                        return;
                    }
                }
            }

            // Walking sequences by facing, up, right, down and left: 4, 5, 6, 7 in general, and 3,
            // 1, 4, 2 for type 5.
            switch (states[1])
            {
                case 0:
                {
                    if (typeId == 5)
                        newSeq = 3;
                    else
                        newSeq = 4;

                    break;
                }
                case 2:
                {
                    if (typeId == 5)
                        newSeq = 1;
                    else
                        newSeq = 5;

                    break;
                }
                case 4:
                {
                    if (typeId == 5)
                        newSeq = 4;
                    else
                        newSeq = 6;

                    break;
                }
                case 6:
                {
                    if (typeId == 5)
                        newSeq = 2;
                    else
                        newSeq = 7;

                    break;
                }
            }

            loop = 0;
        }
        else if (typeId == 5)
        {
            // A stationary type 5 returns to sequence 0 with loop left at 1.
            newSeq = 0;
        }
        else if (typeId == 3 && oldSeq >= 8 && oldSeq <= 11)
        {
            // A type 3 resting in sequences 8 to 11 switches to 17, 15 or 16 depending on which
            // tile group of the level type it stands on. Other tiles keep the current sequence.
            if (tile != null)
            {
                if ((tile[2] == 403 || tile[2] == 404 || tile[2] == 402) && GameScene.levelType == 1 || (tile[2] == 410 || tile[2] == 409) && GameScene.levelType == 0 || (tile[2] == 417 || tile[2] == 418 || tile[2] == 416) && GameScene.levelType == 2)
                {
                    newSeq = 17;
                }
                else if ((tile[2] == 406 || tile[2] == 405) && GameScene.levelType == 1 || (tile[2] == 412 || tile[2] == 411) && GameScene.levelType == 0 || (tile[2] == 420 || tile[2] == 421 || tile[2] == 419) && GameScene.levelType == 2)
                {
                    newSeq = 15;
                }
                else if ((tile[2] == 401 || tile[2] == 400) && GameScene.levelType == 1 || (tile[2] == 408 || tile[2] == 407) && GameScene.levelType == 0 || (tile[2] == 414 || tile[2] == 415 || tile[2] == 413) && GameScene.levelType == 2)
                {
                    newSeq = 16;
                }
            }
        }
        else
        {
            if (typeId == 3 && tile != null)
            {
                if (tile[2] == 401 || tile[2] == 406 || tile[2] == 403 || tile[2] == 404 || tile[2] == 402 || tile[2] == 405 || tile[2] == 400)
                {
                    if (GameScene.levelType == 1)
                    {
                        return;
                    }
                }

                if (tile[2] == 408 || tile[2] == 412 || tile[2] == 410 || tile[2] == 409 || tile[2] == 411 || tile[2] == 407)
                {
                    if (GameScene.levelType == 0)
                    {
                        return;
                    }
                }

                if (tile[2] == 414 || tile[2] == 415 || tile[2] == 420 || tile[2] == 421 || tile[2] == 417 || tile[2] == 418 || tile[2] == 416 || tile[2] == 419 || tile[2] == 413)
                {
                    if (GameScene.levelType == 2)
                    {
                        return;
                    }
                }
            }

            // Idle sequences by facing: 0, 1, 2, 3 for up, right, down and left. Other facing
            // values keep the current sequence.
            switch (states[1])
            {
                case 0:
                {
                    newSeq = 0;
                    break;
                }
                case 2:
                {
                    newSeq = 1;
                    break;
                }
                case 4:
                {
                    newSeq = 2;
                    break;
                }
                case 6:
                {
                    newSeq = 3;
                    break;
                }
            }

            loop = 0;
        }

        // Leaving an unchanged sequence alone keeps it from restarting on every call.
        if (newSeq != oldSeq)
        {
            if (loop != 0)
                loop = 1;
            else
                loop = 0;

            sprite.setSequence(newSeq, loop);
        }
    }

    public final boolean isOnScreen()
    {
        // A 32-pixel margin around the camera rectangle counts as on screen.
        if (posX >> 8 > GameScene.cameraPos[0] - 32 && posX >> 8 < GameScene.cameraPos[0] + GameScreen.screenWidth + 32 && posY >> 8 > GameScene.cameraPos[1] - 32 && posY >> 8 < GameScene.cameraPos[1] + GameScreen.screenHeight + 32)
        {
            return true;
        }

        // Actors parked at tile (0, 0), such as a finished type 14, also count as on screen, as
        // does every type 30 actor.
        if (tileX() == 0 && tileY() == 0)
        {
            return true;
        }

        if (typeId == 30)
        {
            return true;
        }

        return false;
    }

    public final void render(Graphics graphics, int offsetX, int offsetY)
    {
        if (sprite != null && sprite.name.equals("hill"))
            return;

        if (typeId == 31)
            return;

        if (sprite != null)
        {
            // Animation advances only while rendering and outside cursor mode, so the sprite's
            // finished flags that think relies on stop changing there.
            if (!GameScene.cursorMode)
                sprite.advance(50);

            // The hit box is resized from the current frame's box entry, so collision uses the
            // size from the latest render.
            if (sprite.boxes != null && sprite.currentSequence[sprite.frameIndex] != -1)
            {
                int width = sprite.boxes[sprite.currentSequence[sprite.frameIndex]][2];
                int height = sprite.boxes[sprite.currentSequence[sprite.frameIndex]][3];
                setSize(width, height);
            }
        }

        // Type 10 is sized for collision but never painted.
        if (sprite != null && typeId != 10)
            sprite.paint(graphics, offsetX, offsetY);

        if (category == 5 && switches[0])
        {
            // The clip is widened to the whole screen for the box and restored afterwards.
            Game.setClip(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            renderMessageBox(graphics, offsetX, offsetY);
            Game.resetClip(graphics);
        }
    }

    private void renderMessageBox(Graphics graphics, int offsetX, int offsetY)
    {
        int x = posX >> 8;
        int y = posY >> 8;
        // With switches[1] set, the box ignores the camera offsets and stays fixed on screen.
        if (switches[1])
        {
            offsetX = 0;
            offsetY = 0;
        }
        int pointerPos = -1;
        // Pointer side states[5] of 0 or 4 uses values[4] as an x coordinate, and 2 or 6 uses
        // values[5] as a y coordinate. -1 draws no pointer.
        if (states[5] == 0 || states[5] == 4)
        {
            if (values[4] != -1)
            {
                pointerPos = values[4] + offsetX;
            }
        }
        else if ((states[5] == 6 || states[5] == 2) && values[5] != -1)
        {
            pointerPos = values[5] + offsetY;
        }
        // Draws at the current animated size. The flag is true for type 2 boxes or once the size
        // has reached its target.
        GameScene.drawMessageBox(graphics, x + offsetX, y + offsetY, values[0], values[1], texts[0], states[7], states[6], 3, pointerPos, states[5], states[4] == 2 || values[0] == values[2] && values[1] == values[3], states[4]);
    }
}
