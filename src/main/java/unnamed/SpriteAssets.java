package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class SpriteAssets {

    public static Sprite2 playerLegsSprite;
    public static Sprite2[] enemySprites = new Sprite2[3];
    public static Sprite2[] tileSprites = new Sprite2[GameData.propDefCount];
    public static Sprite2 explosionSprite;
    public static Sprite2[] unusedSprites = new Sprite2[0];
    public static Sprite2 cashSprite;
    public static Sprite2 playerBodySprite;
    public static Sprite2 playerBodyCopySprite;
    public static Sprite2 bulletSprite;
    public static Image zombieTileImage;
    public static Image blankImage;
    public static Image hsImage;

    static {
        new Random();
    }

    public SpriteAssets() {

        try {
            zombieTileImage = Image.createImage("/zombie-360x192_8-7-07.png");
        } catch (IOException e) {
            PegasusMidlet.getApp().addError("Failed loading tile image!");
            System.err.println("Failed loading tile image!");
        }
        try {
            playerLegsSprite = new Sprite2(Image.createImage("/mort-legs-17x17.png"), 17, 17);
        } catch (IOException e) {
            System.err.println("Failed loading player sprite image!");
        }

        // Load effects
        try {
            explosionSprite = new Sprite2(Image.createImage("/explosion-24x24.png"), 24, 24);
            int randomFrameIndex = 0;

            cashSprite = new Sprite2(Image.createImage("/cash.png"), 7, 11);
        } catch (IOException e) {
            System.err.println("Failed loading explosion, door, or currency sprite images!");
        }

        try {
            playerBodySprite = new Sprite2(Image.createImage("/mort-body-25wX24h-edit.png"), 25, 24);
            playerBodyCopySprite = new Sprite2(Image.createImage("/mort-body-25wX24h-edit.png"), 25, 24);
            bulletSprite = new Sprite2(Image.createImage("/bullets-15x5.png"), 15, 5);
        } catch (IOException e) {
            System.err.println("Failed loading weapon, bullet sprite images!");
        }
        try {
            hsImage = Image.createImage("/H_S.png");
        } catch (IOException e) {
            System.err.println("Failed loading H_S image!");
        }
        blankImage = Image.createImage(1, 1);
    }

    public static void clearSpriteCaches() {
        // Release the loaded enemy and tile sprites.
        for (int clearIndex = 0; clearIndex < 3; clearIndex++) {
            SpriteAssets.enemySprites[clearIndex] = null;
        }
        for (int clearIndex = 0; clearIndex < GameData.propDefCount; clearIndex++) {
            SpriteAssets.tileSprites[clearIndex] = null;
        }
    }

    public static void loadEnemySprite(int enemyId) {
        try {
            SpriteAssets.enemySprites[enemyId] = new Sprite2(Image.createImage(GameData.enemyDefs[enemyId].spritePath), GameData.enemyDefs[enemyId].spriteWidth, GameData.enemyDefs[enemyId].spriteHeight);
        } catch (IOException e) {
            System.err.println("Failed loading sprite image for enemy name: " + GameData.enemyNames[enemyId]);
        }
    }

    public static void loadTileSprite(int propKind) {
        try {
            tileSprites[propKind] = new Sprite2(Image.createImage(GameData.propDefs[propKind].name), GameData.propDefs[propKind].spriteWidth, GameData.propDefs[propKind].spriteHeight);
        } catch (IOException e) {
            System.err.println("Failed loading sprite image for tile object name: " + GameData.propNames[propKind]);
        }
    }
}
