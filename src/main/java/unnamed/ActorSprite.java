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
  private int[] attackSequence;

  public ActorSprite(int typeId, boolean alternate, int direction)
  {
    super(SpriteAssets.tileSprites[typeId].image,
        SpriteAssets.tileSprites[typeId].frameWidth,
        SpriteAssets.tileSprites[typeId].frameHeight);
    typeIndex = typeId;
    alternateFrames = alternate;

    if (GameData.propDefs[typeIndex].canFly) {
      alternateFrames = GameData.propDefs[typeIndex].canFly;
    }
    frameDirty = GameData.propDefs[typeIndex].isBoss;
    forceAlternate = GameData.propDefs[typeIndex].isStationary;

    primarySequence = GameData.propDefs[typeIndex].drops;
    secondarySequence = GameData.propDefs[typeIndex].sounds;
    attackSequence = GameData.propDefs[typeIndex].frames;

    defineReferencePixel(GameData.propDefs[typeIndex].speed,
        GameData.propDefs[typeIndex].health);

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
    if (forceAlternate)
      setFrameSequence(attackSequence);
    else if (alternateFrames)
      setFrameSequence(primarySequence);
    else
      setFrameSequence(secondarySequence);
  }

  public final void updateAnimation() {
    if (forceAlternate)
      nextFrame();
    boolean iterate = alternateFrames ?
        (GameData.propDefs[typeIndex].reward == 2) :
        (GameData.propDefs[typeIndex].reward == 1);
    if (iterate)
      nextFrame();
  }

  private void applyOrientation(int orientation) {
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
        defineReferencePixel(GameData.propDefs[typeIndex].damage,
            GameData.propDefs[typeIndex].points);
        setTransform(6);
    }
  }

  public final boolean isTriggerable() {
    return GameData.propDefs[typeIndex].flagged;
  }
}
