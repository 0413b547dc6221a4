package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Two-frame toggle sprite.
 *
 * <p>Exposes {@link #open()} / {@link #close()} to switch its frame.</p>
 */
public final  class Door extends Sprite
{
    /** True when the sprite is in its "open" visual state. */
    public boolean opened;

    /**
     * Creates a 2-frame sprite: closed (frame 0) and open (frame 1).
     *
     * @param firstFrames  selects frames 0/1 when true, frames 2/3 otherwise
     * @param open  initial open/closed state
     * @param type  door type, "inside" or "outside": picks the door's image
     */
    public Door(boolean firstFrames, boolean open, String type)
    {
        super(SpriteAssets.doorImages[type.equals(GameData.doorTypes[1]) ? 1 : 0], 24, 24);
        setFrameSequence(firstFrames ? new int[]{0, 1} : new int[]{2, 3});

        if(open)
        {
            open();
        }
        else
        {
            close();
        }

        setVisible(true);
    }

    /** Switches the sprite to its open visual state. */
    public final void open()
    {
        opened = true;
        setFrame(1);
    }

    /** Switches the sprite back to its closed visual state. */
    public final void close()
    {
        opened = false;
        setFrame(0);
    }
}
