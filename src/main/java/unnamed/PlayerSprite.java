/*
 * The player's sprite: it faces and animates by input or aim, tracks health, shield, score and
 * owned weapons, and switches which weapon sprite is shown. Being built with scanAll true, its
 * moves test triggers and the enemy array. selectWeapon or cycleWeapon must run before
 * setDirectionFromInput, which reads currentWeapon.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Image;

public final class PlayerSprite extends CollisionSprite
{
  private LevelController controller;
  private Weapon currentWeapon;
  public int health;
  public int shieldPoints;
  public boolean shieldActive = false;
  public int weaponIndex;
  private int weaponCount;
  public int[] ownedWeapons;
  public int score;
  /**
   * Facing is 1 up, 2 right, 3 down, 4 left; it stays 0 until the first turn.
   */
  public int direction = 0;
  private boolean damaged = false;

  public PlayerSprite(Image image, int width, int height)
  {
    super(image, width, height, true);
    controller = PegasusMidlet.getApp().getGS().level;

    weaponCount = 4;
    ownedWeapons = new int[weaponCount];

    // Collision box is inset 5 px on the sides and 4 px at top and bottom; a 25x25 frame gives {5,
    // 4, 15, 17}.
    int[] bounds = { 5, 4, getWidth() - 10, getHeight() - 8 };
    setBounds(bounds);
    defineReferencePixel(getWidth() / 2, 0);
    setFrameSequence(new int[] { 0 });
  }

  /**
   * Checks right, left, up, then down; while attacking, controller.aimDirection picks the facing
   * instead of input. A change of facing swaps the frame table and returns without advancing.
   * Keeping the same facing advances one frame, except when that axis's input is zero, as when the
   * aim alone chose it.
   */
  public final void setDirectionFromInput(int x, int y)
  {
    if ((x > 0) && (!currentWeapon.attacking) || ((currentWeapon.attacking) && (controller.aimDirection == 2)))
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
    else if ((x < 0) && (!currentWeapon.attacking) || ((currentWeapon.attacking) && (controller.aimDirection == 4)))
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
    else if ((y < 0) && (!currentWeapon.attacking) || ((currentWeapon.attacking) && (controller.aimDirection == 1)))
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
    else if ((y > 0) && (!currentWeapon.attacking) || ((currentWeapon.attacking) && (controller.aimDirection == 3)))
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
    // Splits the hit between health and shield, with the shield taking the odd point: damage 7
    // costs 3 health and 4 shield.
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

    // Health is only floored here; addHealth applies the cap of 100.
    health = Math.max(health, 0);
  }

  public final void setShielded(boolean enabled)
  {
    shieldActive = enabled;
    // Turning the shield off also discards its points.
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

  /**
   * Hides the weapon at the old index, shows the new one, and loads that weapon's fire sound from
   * GameData.weaponDefs at the same index.
   */
  public final void selectWeapon(Weapon[] weapons,int weaponIndex)
  {
    weapons[ this.weaponIndex].setVisible(false);
    this.weaponIndex = weaponIndex;
    weapons[ this.weaponIndex].setVisible(true);
    currentWeapon = weapons[ this.weaponIndex];

    PegasusMidlet.getApp().getSoundManager().loadSound(GameData.weaponDefs[this.weaponIndex].fireSound);
  }

  public final void unlockWeapon(int weaponIndex)
  {
    // 1 marks a weapon as owned; any other value means not owned.
    ownedWeapons[weaponIndex] = 1;
  }

  public final void cycleWeapon(Weapon[] weapons,int direction)
  {
    weapons[ weaponIndex].setVisible(false);
    for (int i = 0; i < weaponCount; i++)
    {

      // Adding weaponCount - 1 steps back by one modulo 4: from 0, going back gives 3, then 2. A
      // direction of 0 counts as back. If nothing is owned, four steps return to the start.
      weaponIndex += (direction > 0 ? 1 : weaponCount - 1);
      weaponIndex %= weaponCount;

      if (ownedWeapons[weaponIndex] == 1)
        break;
    }
    weapons[ weaponIndex].setVisible(true);
    currentWeapon = weapons[ weaponIndex];

    PegasusMidlet.getApp().getSoundManager().loadSound(GameData.weaponDefs[weaponIndex].fireSound);
  }

  public final void clearUnlocked()
  {
    for (int key = 0; key < weaponCount; key++)
      ownedWeapons[key] = 0;
  }

  public final boolean isWeaponOwned(int weaponIndex)
  {
    if (ownedWeapons[weaponIndex] == 1)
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
    // Returns whether damage was taken since the last call and clears the flag.
    boolean flag = damaged;
    damaged = false;
    return flag;
  }
}
