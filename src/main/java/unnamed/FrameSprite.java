/*
 * MIDP sprite that only adds a public damage value.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FrameSprite extends Sprite
{
  public int damage;

  public FrameSprite(Image image, int width, int height)
  {
    super(image, width, height);
  }
}
