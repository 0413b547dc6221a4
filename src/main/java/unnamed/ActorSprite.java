/*
 * Wraps a MIDP Sprite for a placed prop whose image comes from SpriteAssets.tileSprites and whose
 * behaviour comes from the matching GameData.propDefs entry. The sprite holds two frame sequences,
 * chosen by alternateFrames, and a forced sequence that setForcedSequence can lay over them.
 * toggleSequence flips between the two sequences and raises frameDirty, which this class never
 * clears. updateAnimation steps frames by the forced flag and the type's animatesWhen rule.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ActorSprite extends Sprite
{
  private int typeIndex;
  public boolean alternateFrames = false;
  public boolean frameDirty = false;
  public boolean forceAlternate = false;
  private int[] primarySequence;
  private int[] secondarySequence;
  private int[] forcedSequence;

  public ActorSprite(int typeId, boolean alternate, int direction)
  {
    super(SpriteAssets.tileSprites[typeId].image,
        SpriteAssets.tileSprites[typeId].frameWidth,
        SpriteAssets.tileSprites[typeId].frameHeight);
    typeIndex = typeId;
    alternateFrames = alternate;

    // startsOn can only turn alternateFrames on; when it is false the constructor argument stands,
    // so the result is alternate OR startsOn.
    if (GameData.propDefs[typeIndex].startsOn) {
      alternateFrames = GameData.propDefs[typeIndex].startsOn;
    }
    frameDirty = GameData.propDefs[typeIndex].startsToggled;
    forceAlternate = GameData.propDefs[typeIndex].startsForced;

    primarySequence = GameData.propDefs[typeIndex].onFrames;
    secondarySequence = GameData.propDefs[typeIndex].offFrames;
    forcedSequence = GameData.propDefs[typeIndex].forcedFrames;

    defineReferencePixel(GameData.propDefs[typeIndex].refPixelX,
        GameData.propDefs[typeIndex].refPixelY);

    int[] currentSeq = alternateFrames ? primarySequence : secondarySequence;
    setFrameSequence(currentSeq);

    applyOrientation(direction);
    setFrame(0);
    setVisible(true);
  }

  public final void toggleSequence() {
    if (!alternateFrames) {
      alternateFrames = true;
      setFrameSequence(primarySequence);
    }
    else {
      alternateFrames = false;
      setFrameSequence(secondarySequence);
    }
    frameDirty = true;
  }

  public final void setForcedSequence(boolean forced) {
    forceAlternate = forced;
    // The forced sequence takes priority; clearing it falls back to the sequence that matches
    // alternateFrames.
    if (forceAlternate)
      setFrameSequence(forcedSequence);
    else if (alternateFrames)
      setFrameSequence(primarySequence);
    else
      setFrameSequence(secondarySequence);
  }

  public final void updateAnimation() {
    // The two steps add up, so a forced sprite whose animatesWhen also matches advances two frames
    // in one call. animatesWhen 2 animates only in the alternate state and 1 only in the other;
    // any other value leaves only the forced step.
    if (forceAlternate)
      nextFrame();
    boolean iterate = alternateFrames ?
        (GameData.propDefs[typeIndex].animatesWhen == 2) :
        (GameData.propDefs[typeIndex].animatesWhen == 1);
    if (iterate)
      nextFrame();
  }

  private void applyOrientation(int orientation) {
    // Values 0 to 3 map to TRANS_NONE, TRANS_ROT90, TRANS_ROT180 and TRANS_ROT270; any other value
    // leaves the transform unchanged.
    switch (orientation) {
      case 0:
        setTransform(0);
        break;
      case 1:
        setTransform(5);
        break;
      case 2:
        setTransform(3);
        break;
      case 3:
        // Only the 270-degree turn switches to the type's rotated reference pixel, replacing the
        // one set in the constructor.
        defineReferencePixel(GameData.propDefs[typeIndex].rotatedRefPixelX,
            GameData.propDefs[typeIndex].rotatedRefPixelY);
        setTransform(6);
    }
  }

  public final boolean isTriggerable() {
    return GameData.propDefs[typeIndex].triggerable;
  }
}
