/*
 * Loads and holds the game's images in static fields. The constructor loads the fixed player,
 * effect, door and tile images from resources, while enemy and tile sprites are loaded one index
 * at a time on demand and can be dropped again with clearSpriteCaches. Each group of loads has its
 * own try block, so a missing file leaves only that group's fields null and prints a console
 * message.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class SpriteAssets {

    public static ImageRef playerLegsSprite;
    public static ImageRef[] enemySprites = new ImageRef[3];
    /**
     * One slot per prop kind, filled only when loadTileSprite is called for that index.
     */
    public static ImageRef[] tileSprites = new ImageRef[GameData.propCount];
    public static ImageRef explosionSprite;
    public static ImageRef[] unusedSprites = new ImageRef[0];
    public static ImageRef cashSprite;
    public static ImageRef playerBodySprite;
    public static ImageRef playerBodyCopySprite;
    public static ImageRef bulletSprite;
    public static Image zombieTileImage;
    public static Image blankImage;
    public static Image hsImage;
    /**
     * Sized to match the GameData.doorImages path list, so each index here pairs with the path at
     * the same index there.
     */
    public static Image[] doorImages = new Image[GameData.doorImages.length];

    static {
        new Random();
    }

    public SpriteAssets() {

        // Only this failure is also recorded as an app error; the other load failures below only
        // print to the console.
        try {
            zombieTileImage = Image.createImage("/zombie-360x192_8-7-07.png");
        } catch (IOException e) {
            PegasusMidlet.getApp().addError("Failed loading tile image!");
            System.err.println("Failed loading tile image!");
        }
        try {
            playerLegsSprite = new ImageRef(Image.createImage("/mort-legs-17x17.png"), 17, 17);
        } catch (IOException e) {
            System.err.println("Failed loading player sprite image!");
        }

        // Load effects
        try {
            explosionSprite = new ImageRef(Image.createImage("/explosion-24x24.png"), 24, 24);
            int randomFrameIndex = 0;

            cashSprite = new ImageRef(Image.createImage("/cash.png"), 7, 11);
            // Shares a try block with the explosion and cash sprites, so a failure on an earlier
            // image leaves the door images unloaded.
            for (int i = 0; i < doorImages.length; i++) {
                doorImages[i] = Image.createImage(GameData.doorImages[i]);
            }
        } catch (IOException e) {
            System.err.println("Failed loading explosion, door, or currency sprite images!");
        }

        try {
            playerBodySprite = new ImageRef(Image.createImage("/mort-body-25wX24h-edit.png"), 25, 24);
            // The same file is loaded twice, giving two separate ImageRef objects built from
            // separate Image instances.
            playerBodyCopySprite = new ImageRef(Image.createImage("/mort-body-25wX24h-edit.png"), 25, 24);
            bulletSprite = new ImageRef(Image.createImage("/bullets-15x5.png"), 15, 5);
        } catch (IOException e) {
            System.err.println("Failed loading weapon, bullet sprite images!");
        }
        try {
            hsImage = Image.createImage("/H_S.png");
        } catch (IOException e) {
            System.err.println("Failed loading H_S image!");
        }
        // Created in memory without reading a resource, so unlike the other fields it is set
        // whenever the constructor finishes.
        blankImage = Image.createImage(1, 1);
    }

    /**
     * Nulling the slots lets the images be garbage collected; afterwards each enemy or tile sprite
     * must be loaded again before it is used.
     */
    public static void clearSpriteCaches() {
        // Release the loaded enemy and tile sprites.
        for (int clearIndex = 0; clearIndex < 3; clearIndex++) {
            SpriteAssets.enemySprites[clearIndex] = null;
        }
        for (int clearIndex = 0; clearIndex < GameData.propCount; clearIndex++) {
            SpriteAssets.tileSprites[clearIndex] = null;
        }
    }

    /**
     * enemyId must be 0 to 2 to fit enemySprites; on a failed load the slot keeps whatever it held
     * before.
     */
    public static void loadEnemySprite(int enemyId) {
        try {
            SpriteAssets.enemySprites[enemyId] = new ImageRef(Image.createImage(GameData.characters[enemyId].spritePath), GameData.characters[enemyId].spriteWidth, GameData.characters[enemyId].spriteHeight);
        } catch (IOException e) {
            System.err.println("Failed loading sprite image for enemy name: " + GameData.characterNames[enemyId]);
        }
    }

    public static void loadTileSprite(int propKind) {
        try {
            tileSprites[propKind] = new ImageRef(Image.createImage(GameData.propDefs[propKind].spritePath), GameData.propDefs[propKind].spriteWidth, GameData.propDefs[propKind].spriteHeight);
        } catch (IOException e) {
            System.err.println("Failed loading sprite image for tile object name: " + GameData.propNames[propKind]);
        }
    }
}
