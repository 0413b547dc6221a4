/*
 * Static tables of animation frames, character, prop and weapon definitions, bullet paths, door
 * images, screen names and color schemes. Arrays of definitions keep the same order as their name
 * arrays, so one index finds both a name and its definition. Static fields initialize top to
 * bottom. Each name array must therefore stay above the definitions that read it, and each
 * definition above the array that collects it.
 */
package unnamed;

public final class GameData
{
  /**
   * Frame indices for each walking direction; PlayerSprite uses right for direction 2, left for 4,
   * up for 1 and down for 3.
   */
  public static final int[] walkRightFrames = { 10, 11, 12, 13, 14 };

  public static final int[] walkLeftFrames = { 0, 1, 2, 3, 4 };

  public static final int[] walkUpFrames = { 15, 16, 17, 18, 19 };

  public static final int[] walkDownFrames = { 5, 6, 7, 8, 9 };

  /**
   * Indices 1 to 3 of weaponNames: pistol, cocktail and shotgun.
   */
  public static final int[] armedWeaponIds = { 1, 2, 3 };


  /**
   * Each CharacterDef below reads its name from here by index.
   */
  public static final String[] characterNames = new String[] { "husk", "thug", "acheron" };
  public static final CharacterDef husk = new CharacterDef(characterNames[0], "/husk-final-25x25.png", 25, 25, 1000, 5, 3, 0, 0, 1000, 10, 2, 0, 0, 1000, 15, 1, 0, 0, 60, 2, 2, 0, -1, 0, new int[] { 0, 1, 2, 3 }, new int[] { 15, 16, 17, 18 }, new int[] { 10, 11, 12, 13 }, new int[] { 5, 6, 7, 8 }, new int[] { 20, 21, 22, 23, 23, 23 }, null, 0, 0, 0, 0, new int[] { 4, 4 }, new int[] { 19, 19 }, new int[] { 14, 14 }, new int[] { 9, 9 }, new int[] { 2, 2, 4, 4 }, 2, true, false, 0);

  public static final CharacterDef thug = new CharacterDef(characterNames[1], "/thug-final-22x25.png", 22, 25, 800, 5, 15, 50, 20, 800, 6, 12, 50, 23, 800, 7, 10, 50, 25, 30, 4, 3, 1, -1, 0, new int[] { 5, 6, 7, 8 }, new int[] { 15, 16, 17, 18 }, new int[] { 10, 11, 12, 13 }, new int[] { 0, 1, 2, 3 }, new int[] { 20, 21, 22, 23, 23, 23 }, null, 0, 0, 0, 0, new int[] { 9, 9 }, new int[] { 19, 19 }, new int[] { 14, 14 }, new int[] { 4, 4 }, new int[] { 2, 2, 4, 4 }, 2, true, false, 0);

  public static final CharacterDef acheron = new CharacterDef(characterNames[2], "/acheron-24x23.png", 24, 23, 700, 30, 100, 0, 0, 700, 30, 100, 0, 0, 700, 30, 100, 0, 0, 200, 3, 2, 0, -1, 0, new int[] { 1, 2, 3, 4 }, new int[] { 11, 12, 13, 14 }, new int[] { 16, 17, 18, 19 }, new int[] { 6, 7, 8, 9 }, new int[] { 21, 22, 23, 24, 25, 25, 25 }, null, 0, 0, 0, 0, new int[] { 5 }, new int[] { 15 }, new int[] { 20 }, new int[] { 10 }, new int[] { 2, 2, 4, 4 }, 2, true, false, 0);

  /**
   * Same order as characterNames: index 0 husk, 1 thug, 2 acheron.
   */
  public static final CharacterDef[] characters = { husk, thug, acheron };


  /**
   * Each EnemyDef below reads its name from here by index.
   */
  public static final String[] propNames = { "desk", "gurney", "cop", "hooker", "gurneypersephone", "bed", "phone", "malecontact" };

  public static final EnemyDef desk = new EnemyDef(propNames[0], "/desk-18x15.png", 18, 15, false, false, false, null, new int[] { 0 }, null, 9, 7, 9, 7, 2, false);

  public static final EnemyDef gurney = new EnemyDef(propNames[1], "/gurney-25x17.png", 25, 17, false, false, false, null, new int[] { 0 }, null, 13, 9, 13, 9, 2, false);

  public static final EnemyDef cop = new EnemyDef(propNames[2], "/cop-2-20wx19.png", 20, 19, true, false, false, new int[] { 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 }, new int[] { 3 }, null, 10, 9, 10, 9, 2, false);

  public static final EnemyDef hooker = new EnemyDef(propNames[3], "/hooker-w18x20.png", 18, 20, true, false, false, new int[] { 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 }, new int[] { 3 }, null, 9, 10, 9, 10, 2, false);

  public static final EnemyDef gurneyPersephone = new EnemyDef(propNames[4], "/gurney-persephone-25x17.png", 25, 17, false, false, false, null, new int[] { 0 }, null, 13, 9, 13, 9, 2, false);

  public static final EnemyDef bed = new EnemyDef(propNames[5], "/bed-25x17.png", 25, 17, false, false, false, null, new int[] { 0 }, null, 13, 9, 13, 9, 2, false);

  public static final EnemyDef phone = new EnemyDef(propNames[6], "/desk-phone-24x17.png", 24, 17, false, false, false, new int[] { 0, 0, 1, 1, 0, 0, 1, 1, 2, 2 }, new int[] { 2 }, null, 12, 9, 12, 9, 2, false);

  public static final EnemyDef maleContact = new EnemyDef(propNames[7], "/malecontact-20x19.png", 20, 19, true, false, false, new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1, 0, 0 }, new int[] { 0 }, null, 10, 9, 10, 9, 2, false);

  /**
   * Eight definitions in propNames order, so propCount is 8.
   */
  public static final EnemyDef[] propDefs = { desk, gurney, cop, hooker, gurneyPersephone, bed, phone, maleContact };
  public static final int propCount = propDefs.length;


  /**
   * Index 0 is unarmed; weaponValues and weaponDefs use these same indices.
   */
  public static final String[] weaponNames = { "unarmed", "pistol", "cocktail", "shotgun", "shield" };

  /**
   * One entry per name in weaponNames, five in all.
   */
  public static final int[] weaponValues = { 0, 1, 50, 100, 100 };

  public static final UnitDefinition unarmed = new UnitDefinition(weaponNames[0], 1, -1, -1, -1, -1, -1, -1, new int[] { 4, -12 }, new int[] { 0 }, 0, new int[] { 0 }, 0, new int[] { 0 }, 0, new int[] { 0 }, 0, 0, null, new int[] { 0, 0, 0, 0 }, new int[] { 0, 0, 0, 0 });

  public static final UnitDefinition pistol = new UnitDefinition(weaponNames[1], 1, 0, 15, 75, 800, -1, -1, new int[] { 4, -12 }, new int[] { 14, 15 }, 0, new int[] { 0, 1 }, 0, new int[] { 21, 22 }, 0, new int[] { 7, 8 }, 0, 25, "/handgun2.wav", new int[] { 9, 0, 1, 0 }, new int[] { 0, 2, 0, -4 });

  public static final UnitDefinition cocktail = new UnitDefinition(weaponNames[2], 1, 2, 9, 30, 1200, -1, -1, new int[] { 4, -12 }, new int[] { 18, 19, 20 }, 0, new int[] { 4, 5, 6 }, 0, new int[] { 25, 26, 27 }, 0, new int[] { 11, 12, 13 }, 0, 10, null, new int[] { 11, 0, 2, 0 }, new int[] { 0, 0, 0, -5 });

  public static final UnitDefinition shotgun = new UnitDefinition(weaponNames[3], 1, 1, 30, 80, 2000, 0, 0, new int[] { 4, -12 }, new int[] { 16, 17 }, 0, new int[] { 2, 3 }, 0, new int[] { 23, 24 }, 0, new int[] { 9, 10 }, 0, 25, "/shotgun3.wav", new int[] { 9, 0, 3, 0 }, new int[] { 0, 0, 0, -2 });

  /**
   * Four definitions, indexed like weaponNames 0 to 3. PlayerSprite reads fireSound from here by
   * its weapon index, and its weaponCount is also four.
   */
  public static final UnitDefinition[] weaponDefs = { unarmed, pistol, cocktail, shotgun };


  /**
   * Final statics that are assigned in the static block below rather than where they are declared.
   */
  public static final PathData smallBullet;
  public static final PathData mediumBullet;
  public static final PathData largeBullet;
  public static final PathData[] bulletKinds;

  /**
   * Runs after the fields above. bulletKinds holds small, medium and large at indices 0, 1 and 2.
   */
  static
  {
    smallBullet = new PathData(new int[] { 0 }, new int[] { -1, -1, 4, 4 }, 0, 0);

    mediumBullet = new PathData(new int[] { 1, 2 }, new int[] { -1, -1, 13, 7 }, 0, 0);

    largeBullet = new PathData(new int[] { 3, 4, 5, 6, 7 }, new int[] { -1, -1, 17, 7 }, 1, 65);

    bulletKinds = new PathData[] { smallBullet, mediumBullet, largeBullet };
  }

  /**
   * doorTypes and doorImages are parallel: index 0 is inside and index 1 is outside.
   */
  public static final String[] doorTypes = { "inside", "outside" };
  public static final String[] doorImages = { "/insidedoor-24x24.png", "/outsidedoor-24x24.png" };

  /**
   * Screen kind names: 0 standard, 1 end, 2 instructions.
   */
  public static final String[] screenTypes = new String[] { "standard", "end", "instructions" };


  public static final ColorScheme defaultColors = new ColorScheme(0, 0, 8553090, 16711680, 16777215, 12362572, 9868950);

  public static final ColorScheme blueColors = new ColorScheme(255, 255, 8553090, 16711680, 16777215, 16777215, 4737096);

  public static final ColorScheme greenColors = new ColorScheme(65280, 16777215, 8553090, 16711680, 16777215, 0, 4737096);

  /**
   * Index order is default, blue, green.
   */
  public static final ColorScheme[] colorSchemes = { defaultColors, blueColors, greenColors };
  /**
   * Both fields refer to the defaultColors object itself, not a copy.
   */
  public static final ColorScheme selectedColors = defaultColors;
  public static final ColorScheme initialColors = defaultColors;
}
