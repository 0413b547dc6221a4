package unnamed;

/**
 * Image asset reference: image plus its frame metrics.
 */
public final class ImageRef
{
    public javax.microedition.lcdui.Image image;
    public int frameWidth;
    public int frameHeight;

    public ImageRef(javax.microedition.lcdui.Image image, int frameWidth, int frameHeight)
    {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }
}
