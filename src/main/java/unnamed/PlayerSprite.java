package unnamed;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Image;

public final class PlayerSprite extends CollisionSprite
{
  private LevelController gameState2;
  private Weapon currentLayer;
  public int health;
  public int shieldPoints;
  public boolean shieldActive = false;
  public int layerIndex;
  private int layerCount;
  public int[] unlockedLayers;
  public int score;
  public int direction = 0;
  private int[] bounds2;
  private boolean damaged = false;

  public PlayerSprite(Image image, int width, int height)
  {
    super(image, width, height, true);
    gameState2 = (PegasusMidlet.getApp().getGS()).level;

    layerCount = 4;
    unlockedLayers = new int[layerCount];

    int[] bounds = { 5, 4, getWidth() - 10, getHeight() - 8 };

    bounds2 =bounds;
    setBounds(bounds);
    defineReferencePixel(getWidth() / 2, 0);
    setFrameSequence(new int[] { 0 });
  }

  public final void setDirectionFromInput(int x, int y)
  {
    if ((x > 0) && (!currentLayer.attacking) || ((currentLayer.attacking) && (gameState2.aimDirection == 2)))
    {
      if (direction != 2)
      {
        setFrameSequence(GameData.walkRightFrames);
        setTransform(0);
        direction = 2;
        return;
      }
      else if (x == 0)
      {
        return;
      }
    }
    else if ((x < 0) && (!currentLayer.attacking) || ((currentLayer.attacking) && (gameState2.aimDirection == 4)))
    {
      if (direction != 4)
      {
        setFrameSequence(GameData.walkLeftFrames);
        setTransform(0);
        direction = 4;
        return;
      }
      else if (x == 0)
      {
        return;
      }
    }
    else if ((y < 0) && (!currentLayer.attacking) || ((currentLayer.attacking) && (gameState2.aimDirection == 1)))
    {
      if (direction != 1)
      {
        setFrameSequence(GameData.walkUpFrames);
        setTransform(0);
        direction = 1;
        return;
      }
      else if (y == 0)
      {
        return;
      }
    }
    else if ((y > 0) && (!currentLayer.attacking) || ((currentLayer.attacking) && (gameState2.aimDirection == 3)))
    {
      if (direction != 3)
      {
        setFrameSequence(GameData.walkDownFrames);
        setTransform(0);
        direction = 3;
        return;
      }
      else if (y == 0)
      {
        return;
      }
    }
    else if ((x == 0) && (y == 0))
      return;
    nextFrame();
  }

  public final void addHealth(int amount)
  {
    health += amount;
    health = Math.min(health, 100);
    health = Math.max(health, 0);
  }

  public final void takeDamage(int damage)
  {
    if ((shieldActive) && (shieldPoints > 0))
    {
      health -= damage / 2;
      drainShield(damage / 2 + damage % 2);
    }
    else
    {
      health -= damage;
    }
    damaged = true;

    health = Math.max(health, 0);
  }

  public final void setShielded(boolean enabled)
  {
    shieldActive = enabled;
    if (!shieldActive)
      shieldPoints = 0;
  }

  public final void addShield(int amount)
  {
    shieldPoints += amount;
    shieldPoints = Math.min(shieldPoints, 100);
  }

  private void drainShield(int amount)
  {
    shieldPoints -= amount;
    shieldPoints = Math.max(shieldPoints, 0);
  }

  public final void selectLayer(Weapon[] weapons,int layerIndex)
  {
    weapons[ this.layerIndex].setVisible(false);
    this.layerIndex = layerIndex;
    weapons[ this.layerIndex].setVisible(true);
    currentLayer = weapons[ this.layerIndex];

    PegasusMidlet.getApp().getSoundManager().loadSound(GameData.weaponDefs[this.layerIndex].label);
  }

  public final void unlockLayer(int layerIndex)
  {
    unlockedLayers[layerIndex] = 1;
  }

  public final void cycleLayer(Weapon[] weapons,int direction)
  {
    weapons[ layerIndex].setVisible(false);
    for (int i = 0; i < layerCount; i++)
    {

      layerIndex += (direction > 0 ? 1 : layerCount - 1);
      layerIndex %= layerCount;

      if (unlockedLayers[layerIndex] == 1)
        break;
    }
    weapons[ layerIndex].setVisible(true);
    currentLayer = weapons[ layerIndex];

    PegasusMidlet.getApp().getSoundManager().loadSound(GameData.weaponDefs[layerIndex].label);
  }

  public final void clearUnlocked()
  {
    for (int key = 0; key < layerCount; key++)
      unlockedLayers[key] = 0;
  }

  public final boolean isLayerUnlocked(int layerIndex)
  {
    if (unlockedLayers[layerIndex] == 1)
    {
      return true;
    }
    return false;
  }

  public final void addScore(int points)
  {
    score += points;
  }

  public final boolean consumeDamageFlag()
  {
    boolean flag = damaged;
    damaged = false;
    return flag;
  }
}
