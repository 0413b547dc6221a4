/*
 * A Sprite that starts hidden and cycles its frame sequence as frame 0 twice, then frame 1 twice.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite extends Sprite {

    public int cash;

    public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        setFrameSequence(new int[]{0, 0, 1, 1});
        this.setVisible(false);
    }

}
