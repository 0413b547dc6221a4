/*
 * Keeps a weapon sprite lined up with the player and plays its attack. The constructor copies one
 * GameData.weaponDefs entry into fields and picks an image by mode. Each call to move places the
 * sprite at the map origin plus the weapon's offset and chooses the facing. For mode 0 it also
 * rebuilds the hit box from the player's position, then steps the attack animation that
 * startAttack began. isCoolingDown and markUsed share lastUseTime, which limits how often the
 * weapon is used to once per fireDelay milliseconds.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Weapon sprite drawn alongside the player.
 *
 * <p>Handles directional frames, the attack animation, the attack collision
 * box and the use cooldown on top of J2ME's {@link Sprite}.</p>
 */
public final class Weapon extends Sprite
{
    private LevelController controller;
    private PlayerSprite player;

    private int weaponIndex;
    /**
     * Only entries 0 and 1 are read, as the x and y offset from the map origin. The constructor
     * replaces this array with the one in the weapon definition.
     */
    private int[] offset = new int[4];

    public boolean attacking = false;
    /**
     * Read only by isAttackReady; while true, an attack in progress is not reported as ready.
     */
    public boolean locked;

    public int  bulletSpeed = 0;
    public long fireDelay;
   /** Time of the last use, for the cooldown */
    private long lastUseTime;

    /**
     * Copied from the weapon definition along with hitChance and the other weapon values.
     */
    public int power;

    public int mode;

    public int hitChance;
    private int hitWidth;
    private int hitHeight;

    private int weaponHeight;
    private int weaponWidth;
    /**
     * Facing codes used throughout: 1 up, 2 right, 3 down, 4 left, 0 no direction.
     */
    private int lastFacing = 0;
    public int bulletKind;
    public int[] bulletOffsetX;
    public int[] bulletOffsetY;

    public Weapon(LevelController controller, int weaponId)
    {
        // placeholder image, replaced by setImage below
        super(Image.createImage(1, 1), 1, 1);

        this.controller = controller;
        // The controller's player must already exist, because the weapon reads its size here and
        // its position in every updateCollisionBox call.
        player = controller.player;

        weaponIndex = weaponId;

        weaponWidth = player.getWidth();
        weaponHeight = player.getHeight();

        bulletKind = GameData.weaponDefs[weaponId].bulletKind;
        bulletSpeed = GameData.weaponDefs[weaponId].bulletSpeed;
        mode = GameData.weaponDefs[weaponId].mode;

        // Mode 0 draws from playerBodySprite; any other mode uses playerBodyCopySprite. The
        // collision box is also rebuilt only for mode 0.
        if(mode == 0)
          setImage(SpriteAssets.playerBodySprite.image,SpriteAssets.playerBodySprite.frameWidth,SpriteAssets.playerBodySprite.frameHeight);
        else
          setImage(SpriteAssets.playerBodyCopySprite.image,SpriteAssets.playerBodyCopySprite.frameWidth,SpriteAssets.playerBodyCopySprite.frameHeight);




        hitChance = GameData.weaponDefs[weaponId].hitChance;
        fireDelay = GameData.weaponDefs[weaponId].fireDelay;
        power = GameData.weaponDefs[weaponId].power;
        offset = GameData.weaponDefs[weaponId].offset;
        bulletOffsetX = GameData.weaponDefs[weaponId].bulletOffsetX;
        bulletOffsetY = GameData.weaponDefs[weaponId].bulletOffsetY;

        hitWidth = GameData.weaponDefs[weaponId].hitWidth;
        hitHeight = GameData.weaponDefs[weaponId].hitHeight;
        // Starts facing right, but lastFacing stays 0, so the first move in any direction, right
        // included, sets the sequence and transform again.
        setFrameSequence(GameData.weaponDefs[weaponId].rightFrames);
        // The reference pixel sits at the horizontal centre of the top edge.
        defineReferencePixel(getWidth()/2,0);
    }

    /**
     * Updates this sprite's position and facing direction based on movement
     * deltas, advancing the attack animation while attacking.
     */
    public final void move(int mapOriginX, int mapOriginY, int deltaX, int deltaY)
    {
        // Position is set before facing changes, so updateCollisionBox below subtracts the current
        // getX and getY.
        setPosition(mapOriginX + offset[0], mapOriginY + offset[1]);

        // While idle, the movement deltas choose the facing; while attacking,
        // controller.aimDirection does. Right is checked first, then left, up and down, so a
        // diagonal such as deltaX 1 and deltaY -1 faces right.
        if( (deltaX > 0 &&  ! attacking) || (attacking && controller.aimDirection == 2) )
        {
            // setFrameSequence sends the sprite back to the first frame of the new sequence. This
            // guard keeps that from happening on every call while the facing stays the same, which
            // would otherwise freeze walking or attacking on one frame.
            if(lastFacing != 2)
            {
                setFrameSequence(GameData.weaponDefs[weaponIndex].rightFrames);
                setTransform(GameData.weaponDefs[weaponIndex].rightTransform);
                this.lastFacing = 2;

            }
        }
        else if( (deltaX < 0 &&  ! attacking) || (attacking && controller.aimDirection == 4) )
        {
            if(lastFacing != 4)
            {
                setFrameSequence(GameData.weaponDefs[weaponIndex].leftFrames);
                setTransform(GameData.weaponDefs[weaponIndex].leftTransform);
                this.lastFacing = 4;
            }
        }
        else if( (deltaY < 0 &&  ! attacking) || (attacking && controller.aimDirection == 1) )
        {
            if(lastFacing != 1)
            {
                setFrameSequence(GameData.weaponDefs[weaponIndex].upFrames);
                // Up and down share verticalTransform and differ only in their frame sequences.
                setTransform(GameData.weaponDefs[weaponIndex].verticalTransform);
                this.lastFacing = 1;
            }
        }
        else if( (deltaY > 0 &&  ! attacking) || (attacking && controller.aimDirection == 3) )
        {
            if(lastFacing != 3)
            {
                setFrameSequence(GameData.weaponDefs[weaponIndex].downFrames);
                setTransform(GameData.weaponDefs[weaponIndex].verticalTransform);
                this.lastFacing = 3;
            }
        }
        else
        {
            // With no movement and no matching aim, only the code drops to 0. The frames stay as
            // they were, and updateCollisionBox then leaves the old box in place.
            if(lastFacing != 0)
            {
                this.lastFacing = 0;
            }
        }
        if(mode == 0)
            updateCollisionBox();

        if(attacking)
        {
            // Moves one frame per call and ends on the call made at the last frame. With a
            // sequence of 3 started at frame 0, the calls go 0→1, 1→2, then 2→0 with attacking
            // cleared, so the attack takes three calls.
            if(getFrame() < (getFrameSequenceLength() - 1))
            {
                nextFrame();
            }
            else
            {
                setFrame(0);
                attacking = false;
            }
        }
    }

    /**
     * Positions and sizes the active attack collision box based on which
     * direction the sprite is currently facing.
     */
    private void updateCollisionBox()
    {
        // defineCollisionRectangle takes coordinates relative to this sprite, so each box is
        // worked out in map coordinates from the player's corner and then has the weapon's own x
        // and y subtracted.
        int actorX = player.getX();
        int actorY = player.getY();
        int dX = getX();
        int dY = getY();

        if(lastFacing == 1)
        {
            // Facing up, the box is centred across the player and ends at the player's vertical
            // middle. For a 24x32 player at (100,200) with hitWidth 10 and hitHeight 16, it runs
            // from (107,200) to (117,216) before the subtraction.
            defineCollisionRectangle( ( ( (actorX + (weaponWidth - hitWidth) / 2) - dX)), ((actorY + weaponHeight / 2) - hitHeight) - dY, ((hitWidth)), (hitHeight));
        }

        if(lastFacing == 3)
        {
            // Facing down, the same box starts at the player's vertical middle and extends
            // downward.
            defineCollisionRectangle(( ( (actorX + (weaponWidth - hitWidth) / 2) - dX)), ((actorY + weaponHeight / 2) - dY), (hitWidth), (hitHeight));
        }

        if(lastFacing == 2)
        {
            // Facing right, the box starts at the player's horizontal middle, with its top moved
            // down by (weaponHeight - hitWidth) / 2.
            defineCollisionRectangle(((actorX + weaponWidth / 2) - dX), (((actorY + (weaponHeight - hitWidth) / 2) - dY)), ( (hitWidth)), ( (hitHeight)));
        }

        if(lastFacing == 4)
        {
            // Facing left, the box starts hitHeight to the left of the player's horizontal middle
            // and uses the same vertical placement as facing right.
            defineCollisionRectangle((((actorX + weaponWidth / 2) - hitHeight) - dX), (((actorY + (weaponHeight - hitWidth) / 2) - dY)), ( (hitWidth)), ( (hitHeight)));
        }
    }

    // - Combat -

    /** Marks this sprite as attacking and triggers its attack animation. */
    public final void startAttack()
    {
        // Does not reset the frame, so the animation continues from whatever frame the current
        // sequence is on.
        attacking = true;
    }

    /** Returns true when this sprite is attacking and the attack is not locked. */
    public final boolean isAttackReady()
    {
        // The non-short-circuit & evaluates both booleans; the result is the same as with &&.
        return attacking & ! locked;
    }

    /** Returns true while the cooldown window is still active. */
    public final boolean isCoolingDown()
    {
        // lastUseTime starts at 0, so there is no cooldown before the first markUsed. With
        // fireDelay 800 and a use at time 1000, a check at 1500 gives 500 < 800, which is true,
        // and a check at 1800 gives false.
        return System.currentTimeMillis() - lastUseTime < fireDelay;
    }

    /** Resets the cooldown timer to now. */
    public final void markUsed()
    {
        // Callers check isCoolingDown first and call this only when the weapon is actually used;
        // calling it without a use restarts the wait.
        lastUseTime = System.currentTimeMillis();
    }
}
