package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite extends Sprite {

    public int frameIndex;

    public AnimatedSprite(Image tile, int frameWidth, int frameHeight) {
        super(tile, frameWidth, frameHeight);
        setFrameSequence(new int[]{0, 0, 1, 1});
        this.setVisible(false);
    }

}
