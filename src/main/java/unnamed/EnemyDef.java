/*
 * Holds one enemy kind's settings as public fields: sprite sheet path and frame size, which states
 * it starts in, frame index lists for the on, off and forced states, normal and rotated reference
 * pixels, animatesWhen and the triggerable flag.
 */
package unnamed;

public final class EnemyDef {

    public String spritePath;
    public int spriteWidth;
    public int spriteHeight;
    public boolean startsOn = false;
    public boolean startsToggled = false;
    public boolean startsForced = false;
    public int[] onFrames;
    public int[] offFrames;
    public int[] forcedFrames;
    public int refPixelX;
    public int refPixelY;
    public int rotatedRefPixelX;
    public int rotatedRefPixelY;
    public int animatesWhen;
    public boolean triggerable;

    /**
     * Copies each argument into its field. The frame arrays are stored by reference, so a caller
     * that later changes an array also changes this definition. The name argument is not kept in
     * any field.
     */
    public EnemyDef(String name, String spritePath, int spriteWidth, int spriteHeight, boolean startsOn, boolean startsToggled, boolean startsForced, int[] onFrames, int[] offFrames, int[] forcedFrames, int refPixelX, int refPixelY, int rotatedRefPixelX, int rotatedRefPixelY, int animatesWhen, boolean triggerable) {
        this.spritePath = spritePath;
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
        this.startsOn = startsOn;
        this.startsToggled = startsToggled;
        this.startsForced = startsForced;
        this.onFrames = onFrames;
        this.offFrames = offFrames;
        this.forcedFrames = forcedFrames;
        this.refPixelX = refPixelX;
        this.refPixelY = refPixelY;
        this.rotatedRefPixelX = rotatedRefPixelX;
        this.rotatedRefPixelY = rotatedRefPixelY;
        this.animatesWhen = animatesWhen;
        this.triggerable = triggerable;
    }
}
