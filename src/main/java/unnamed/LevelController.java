/*
 * Drives one level of a game on a MIDP game canvas. It loads a level file in ten reported steps
 * and keeps pools of bullets, explosions and cash pickups alongside the level's enemies, triggers,
 * doors and switches. Each frame, update() advances all of them, and paintHud draws the map under
 * a health bar and score strip. During loading, the level loader fills the enemy, trigger, door
 * and switch arrays through the public set and place methods. Trigger slots below enemies.length
 * pair with enemies by index, and level triggers follow at tag + enemies.length. nextLevel and
 * startGame wrap loading so that failures are logged, lead to the menu, or reset the game when
 * memory runs out.
 */
package unnamed;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusDataType;
import com.calvozo.engine.PegasusMidlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Its public entity arrays are filled from outside through setEnemies, setTriggers, setDoors,
 * setSwitches and their per-index setters and placers, and are then read by index.
 */
public final class LevelController {

    private PegasusCanvas canvas;

    private LevelLoader level;
    public PlayerSprite player;
    /**
     * Set by setEnemies during loading; its length is also the offset between enemy-paired trigger
     * slots and level triggers.
     */
    public Enemy[] enemies;
    /**
     * Pool of 10 cash pickups created per level; a hidden pickup is free for reuse by dropPickup.
     */
    public AnimatedSprite[] pickups;
    /**
     * Slot i below enemies.length is the trigger placed with enemies[i]; level trigger n lives at
     * n + enemies.length.
     */
    public CollisionBox[] triggers;
    /**
     * Four slots allocated once in the constructor and filled by createWeapons; indexed by
     * player.weaponIndex and kept across levels.
     */
    public Weapon[] weapons;
    /**
     * Pool of 20 bullets shared by player and enemy shots; a hidden bullet is free and is taken by
     * fireBullet or fireWeaponBullet.
     */
    public ProjectileSprite[] bullets;
    /**
     * Pool of 5 explosions; a hidden one is free, and a visible one is advanced a frame per tick
     * until hidden.
     */
    public FrameSprite[] explosions;
    public Door[] doors;
    /**
     * Indexed by the tag of kind 9 triggers and animated only while on screen.
     */
    public ActorSprite[] switches;

    private int keyStates;
    /**
     * Pixel deltas for this tick, cleared at the start of update and set to plus or minus 4 by
     * handleInput.
     */
    private int moveX, moveY;

    public int levelNumber;
    /**
     * Highest level number; nextLevel past it ends the game and restoreSave clamps a saved level
     * to it.
     */
    private int maxLevels = 8;

    /**
     * Set to a kind 2 trigger's dialog map just before the computer screen opens.
     */
    public MapData activeTrigger;
    /**
     * Starts as the level's mission summary dialog and is replaced by any kind 13 trigger.
     */
    public MapData missionMessages;
    /**
     * Filled from the loader's available items and filtered and returned by getMessages.
     */
    private Vector messages;

    private Random random;
    /**
     * 1 up, 2 right, 3 down, 4 left, as fireBullet derives from velocity signs in screen
     * coordinates; set to -1 by a non-ranged attack.
     */
    public int aimDirection;
    /**
     * Enemy picked by the last ranged shot, or -1; reset to -1 when that enemy dies.
     */
    private int targetIndex;

    private SpawnPoint[] spawnPoints;
    /**
     * Copied from the flag of the last kind 1 trigger and decides whether getMessages returns the
     * list or an empty one.
     */
    private boolean messagesEnabled;

    private int displayScore;
    /**
     * Running total of cash picked up, carried between levels through the save data and used by
     * computeScore.
     */
    private int collected;

    /**
     * Indices of visible pickups in drop order; the entry at position 0 is the oldest and is
     * recycled first when the pool is full.
     */
    private int[] activePickupIndices = new int[0];
    /**
     * Starts at 0 and is reset to 0 right after input is read, so the pre-increment test passes
     * and handleInput runs on every update.
     */
    private int tickCounter;
    /**
     * Counts active calls of kind 9 triggers and is shared by all of them; reset to 0 when a
     * switch completes.
     */
    private int eventCounter = 0;

    private static String hudText = "";
    /**
     * At least 15 pixels, or the small font height if taller; the map is painted starting below
     * this strip.
     */
    private static int hudHeight = Math.max(15, PegasusCanvas.smallFontHeight);
    private static int screenWidth;
    private static int barX = 12;
    private static int barY = 2;
    /**
     * Recomputed in paintHud as half the current screen width.
     */
    private static int barWidth;
    private static int barHeight = 8;
    private static int barFillWidth;

    /**
     * Path table read during the seventh loading step.
     */
    public int[][] paths;

    /**
     * Only records the screen width, creates the random source and allocates the four weapon
     * slots; level content arrives through startGame.
     */
    public LevelController(PegasusCanvas canvas) {
        this.canvas = canvas;
        screenWidth = this.canvas.getWidth();
        random = new Random();
        weapons = new Weapon[4];
    }

    /**
     * Runs the ten loading steps in order, using the loop index 0 to 9 as the progress value shown
     * by the loading screen. After each step it collects garbage and refreshes the renderer so
     * progress appears step by step. createWeapons reads player.weaponIndex, so the player must
     * exist before this runs, as startGame ensures. Layers are built only after every sprite array
     * exists, and placeEntities runs after that.
     */
    private void loadLevel(String filePath) {
        com.calvozo.engine.PegasusMidlet.getApp().setLoadingState(0);
        for (int i = 0; i < 10; i++) {
            switch (i) {
                case 0: {
                    PegasusMidlet.getApp().setLoadingMsg("init level");
                    // Drops the old loader reference before constructing the next one, so both are
                    // not reachable at once.
                    level = null;
                    level = new LevelLoader(filePath);
                    break;
                }

                case 1: {
                    PegasusMidlet.getApp().setLoadingMsg("init map");
                    level.loadMap();
                    break;
                }

                case 2: {
                    PegasusMidlet.getApp().setLoadingMsg("init weapons");
                    // Needs a non-null player, because createWeapons reads its weapon index.
                    createWeapons();
                    break;
                }

                case 3: {
                    PegasusMidlet.getApp().setLoadingMsg("init sprites");
                    level.loadEntities();
                    break;
                }

                case 4: {
                    PegasusMidlet.getApp().setLoadingMsg("init local sprites");
                    // Recreates the explosion, bullet and pickup pools, so any sprites from the
                    // previous level are replaced.
                    createSprites();
                    break;
                }

                case 5: {
                    PegasusMidlet.getApp().setLoadingMsg("init variables");
                    initVariables();
                    break;
                }

                case 6: {
                    PegasusMidlet.getApp().setLoadingMsg("get mission summary");
                    missionMessages = LevelLoader.loadDialog("mission summary");
                    messages = level.getAvailableItems();
                    break;
                }

                case 7: {
                    PegasusMidlet.getApp().setLoadingMsg("init paths");
                    paths = LevelLoader.loadPathInfo();
                    spawnPoints = level.getWaypoints();
                    break;
                }

                case 8: {
                    PegasusMidlet.getApp().setLoadingMsg("init layers");
                    // Runs after enemies, triggers, doors, switches and pools all exist, so the
                    // layers can include them.
                    canvas.buildLayers();
                    break;
                }

                case 9: {
                    com.calvozo.engine.PegasusMidlet.getApp().setLoadingMsg("init sprite props");
                    level.placeEntities();
                    com.calvozo.engine.PegasusMidlet.getApp().setLoadingMsg("");
                    canvas.refreshRenderer(i);
                    GameUtil.fixedPointComponents(1, 1, 1);
                    break;
                }
            }

            com.calvozo.engine.PegasusMidlet.getApp().setLoadingState(i);
            Runtime.getRuntime().gc();
            canvas.refreshRenderer(i);

        }

        // The loader is only needed while loading, so it and the sprite image caches are dropped
        // after the last step.
        level.release();
        level = null;
        SpriteAssets.clearSpriteCaches();
    }

    /**
     * Moves to the next level number. While that number is within maxLevels, it unloads the
     * current level, saves the player's state and loads the new file; past the last level, it sets
     * game over instead. Example: finishing level 8 with maxLevels 8 makes levelNumber 9, so the
     * game ends. On memory exhaustion the game is reset. Any other exception is logged and the
     * menu is shown.
     */
    public final void nextLevel() {
        try {
            levelNumber++;
            // Level files are named by number, such as /levels/level3.txt for level 3.
            String fileName = "/levels/level" + levelNumber + ".txt";
            if (levelNumber <= maxLevels) {
                unloadLevel();
                // Built after the increment, so a restore resumes at the level about to load,
                // carrying the current health, score, shield and weapons.
                PegasusDataType.SavedLevelData savedLevelData = buildSaveData();
                com.calvozo.engine.PegasusMidlet.getApp().saveLevel(savedLevelData);
                loadLevel(fileName);
                canvas.setState(PegasusCanvas.stateGetReady);
                // The pickup pool was just recreated, so the old drop order no longer refers to
                // live sprites.
                activePickupIndices = new int[0];
                return;
            }
            canvas.setState(PegasusCanvas.stateGameOver);
            return;
        } catch (OutOfMemoryError outofmemoryerror) {
            com.calvozo.engine.PegasusMidlet.getApp().setMemErrorCounter(
                    com.calvozo.engine.PegasusMidlet.getApp().getMemErrorCounter() + 1);
            if (com.calvozo.engine.PegasusMidlet.getApp().getMemErrorCounter() >= 2) {
                com.calvozo.engine.PegasusMidlet.getApp().addError("2 mem errors");
            }
            level = null;
            SpriteAssets.clearSpriteCaches();
            canvas = null;
            activeTrigger = null;
            doors = null;
            enemies = null;
            explosions = null;
            missionMessages = null;
            switches = null;
            paths = null;
            pickups = null;
            player = null;
            messages = null;
            triggers = null;
            spawnPoints = null;
            weapons = null;
            Runtime.getRuntime().gc();
            com.calvozo.engine.PegasusMidlet.getApp().resetGame();
            return;
        } catch (Exception exception) {
            com.calvozo.engine.PegasusMidlet.getApp().addError("exception: load next level: " + exception);
        }
        com.calvozo.engine.PegasusMidlet.getApp().activateMenu();
    }

    /**
     * Clears the canvas layers and drops the per-level arrays. The player and the weapons are
     * kept, so they carry into the next level.
     */
    private void unloadLevel() {
        canvas.clearLayers();
        enemies = null;
        triggers = null;
        doors = null;
        bullets = null;
        explosions = null;
        switches = null;
        pickups = null;
        level = null;
        Runtime.getRuntime().gc();
    }

    /**
     * Starts play at the given level with the given collected total and returns true only if
     * loading finished. placePlayer resets health, shield, weapons and score after loading, so a
     * caller restoring a save must apply its own values after this returns. Memory exhaustion
     * shows the restart error state; any other exception is logged and opens the menu.
     */
    public final boolean startGame(int level, int collected) {
        try {
            canvas.level = this;
            ensurePlayer();
            player.setShielded(false); // no shield yet: the level loader reads it before placePlayer clears it
            this.collected = collected;
            // A previous level is unloaded only when a game is already running; on a first start
            // there is nothing to clear.
            if (com.calvozo.engine.PegasusMidlet.getApp().hasAGameRunning()) {
                unloadLevel();
            }
            levelNumber = level;
            loadLevel("/levels/level" + levelNumber + ".txt");
            placePlayer();
            canvas.initComputerScreen(weapons);
            canvas.setState(PegasusCanvas.stateGetReady);
            PegasusMidlet.getApp().getSoundManager().startMusic();
            return true;
        } catch (OutOfMemoryError _ex) {
            canvas.setState(PegasusCanvas.stateRestartError);
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            com.calvozo.engine.PegasusMidlet.getApp().addError("Exception: newGame:: " + ex);
        }
        com.calvozo.engine.PegasusMidlet.getApp().activateMenu();
        return false;
    }

    public final void setFromSave(boolean fromSave) {
    }

    /**
     * Creates the player once from the legs sprite sheet and reuses it for later games and levels.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new PlayerSprite(
                    SpriteAssets.playerLegsSprite.image,
                    SpriteAssets.playerLegsSprite.frameWidth,
                    SpriteAssets.playerLegsSprite.frameHeight);
        }
    }

    /**
     * Resets the player for a fresh start: health 100, no shield, only the weapons in
     * GameData.armedWeaponIds unlocked, weapon slot 1 selected and score 0.
     */
    private void placePlayer() {
        ((Layer) player).setVisible(true);
        player.health = 100;
        player.setShielded(false);
        player.clearUnlocked();
        for (int i = 0; i < GameData.armedWeaponIds.length; i++) {
            player.unlockWeapon(GameData.armedWeaponIds[i]);
        }

        player.selectWeapon(weapons, 1);
        // Moves slot 1 onto the player with a zero movement delta, so the weapon starts where the
        // player stands.
        weapons[1].move(((Layer) player).getX(), ((Layer) player).getY(), 0, 0);
        player.score = 0;
    }

    /**
     * Fills only empty weapon slots, so weapons built for an earlier level are kept, and then
     * shows only the one the player holds.
     */
    private void createWeapons() {
        for (int i = 0; i < 4; i++) {
            if (weapons[i] == null) {
                weapons[i] = new Weapon(this, i);
            }
        }

        for (int i = 0; i < weapons.length; i++) {
            weapons[i].setVisible(player.weaponIndex == i);
        }
    }

    /**
     * Builds fixed-size pools that all start hidden. The spawn and fire methods look for hidden
     * entries, so a full pool simply produces nothing new.
     */
    private void createSprites() {
        explosions = new FrameSprite[5];
        for (int i = 0; i < explosions.length; i++) {
            explosions[i] = new FrameSprite(
                    SpriteAssets.explosionSprite.image,
                    SpriteAssets.explosionSprite.frameWidth,
                    SpriteAssets.explosionSprite.frameHeight);
            ((Layer) explosions[i]).setVisible(false);
        }

        bullets = new ProjectileSprite[20];
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new ProjectileSprite(
                    SpriteAssets.bulletSprite.image,
                    SpriteAssets.bulletSprite.frameWidth,
                    SpriteAssets.bulletSprite.frameHeight, canvas);
            ((Layer) bullets[i]).setVisible(false);
        }

        pickups = new AnimatedSprite[10];
        for (int i = 0; i < pickups.length; i++) {
            pickups[i] = new AnimatedSprite(
                    SpriteAssets.cashSprite.image,
                    SpriteAssets.cashSprite.frameWidth,
                    SpriteAssets.cashSprite.frameHeight);
            ((Layer) pickups[i]).setVisible(false);
        }
    }

    private void initVariables() {
        targetIndex = -1;
    }

    /**
     * Captures level number, health, score, shield state and points, weapon index, owned weapons,
     * difficulty and collected total for saveLevel.
     */
    private PegasusDataType.SavedLevelData buildSaveData() {
        PegasusDataType.SavedLevelData data = new PegasusDataType.SavedLevelData();
        data.levelNumber = levelNumber;
        data.health = player.health;
        data.score = player.score;
        data.shieldActive = player.shieldActive;
        data.shieldPoints = player.shieldPoints;
        data.weaponIndex = player.weaponIndex;
        data.ownedWeapons = player.ownedWeapons;
        data.difficulty = PegasusMidlet.getApp().getDifficulty();
        data.collected = collected;

        return data;
    }

    /**
     * Loads saved data, clamps the level to maxLevels and restores difficulty, then starts that
     * level. Once startGame succeeds, it overwrites the values placePlayer reset with the saved
     * ones. Example: a stored level number above 8 restarts level 8. collected is passed to
     * startGame as saved collected plus saved score, then set back to the saved collected value at
     * the end.
     */
    public final void restoreSave() {
        PegasusDataType.SavedLevelData savedLevelData = PegasusMidlet.getApp().loadLevel();
        int i = Math.min(savedLevelData.levelNumber, maxLevels);
        PegasusMidlet.getApp().setDifficulty(savedLevelData.difficulty);
        PegasusMidlet.getApp().getMemErrorCounter();
        if (startGame(i, savedLevelData.collected + savedLevelData.score)) {
            player.health = savedLevelData.health;
            player.setShielded(savedLevelData.shieldActive);
            player.score = savedLevelData.score;
            player.shieldPoints = savedLevelData.shieldPoints;
            player.ownedWeapons = savedLevelData.ownedWeapons;
            player.selectWeapon(weapons, savedLevelData.weaponIndex);
            collected = savedLevelData.collected;
        }
    }

    /**
     * Advances one frame in a fixed order. Input fills the deltas, the player moves and collects
     * pickups, then triggers fire, explosions animate, melee hits apply, enemies act and die, and
     * bullets move and hit; visible switches and pickups animate last. At zero health or below,
     * the player and weapon are hidden and the game-over state is set.
     */
    public final void update() {
        moveX = 0;
        moveY = 0;
        if (++tickCounter > 0) {
            handleInput();
            tickCounter = 0;
        }

        movePlayer();
        processEvents();
        updateExplosions();
        checkWeaponHits();
        updateEnemies();
        updateBullets();

        // Only switches on screen animate, which saves work for the rest of the map.
        for (int i = 0; i < switches.length; i++) {
            if (canvas.isOnScreen(switches[i])) {
                switches[i].updateAnimation();
            }
        }

        for (int i = 0; i < pickups.length; i++) {
            if (((Layer) pickups[i]).isVisible()) {
                ((Sprite) pickups[i]).nextFrame();
            }
        }

        if (player.health <= 0) {
            ((Layer) player).setVisible(false);
            weapons[player.weaponIndex].setVisible(false);
            PegasusMidlet.getApp().getSoundManager().playDestructive();
            canvas.setState(PegasusCanvas.stateGameOver);
        }
    }

    /**
     * Scans triggers in index order, and the first active trigger of any kind ends the scan,
     * because every case returns. So at most one trigger is handled per tick. A trigger's tag
     * selects the switch, door, enemy or trigger it acts on, with level-trigger targets offset by
     * enemies.length.
     */
    private void processEvents() {
        for (int i = 0; i < triggers.length; i++) {
            if (!triggers[i].active) {
                // An inactive kind 9 trigger whose switch is still forced and whose frame is not
                // dirty has the forced sequence switched off, so the forced animation runs only
                // while the trigger keeps being activated.
                if (triggers[i].kind == 9 && switches[triggers[i].tag].forceAlternate
                        && !switches[triggers[i].tag].frameDirty) {
                    switches[triggers[i].tag].setForcedSequence(false);
                }
                continue;
            }
            switch (triggers[i].kind) {
                // Opens the computer screen with code 100 and records this trigger's flag, which
                // then gates getMessages.
                case 1: // '\001'
                    triggers[i].setActive(false);
                    messagesEnabled = triggers[i].flagged;
                    canvas.setState(PegasusCanvas.stateComputerScreen);
                    canvas.activateComputerScreen(100);
                    return;

                case 2: // '\002'
                    triggers[i].setActive(false);
                    canvas.setState(PegasusCanvas.stateComputerScreen);
                    activeTrigger = triggers[i].map;
                    canvas.activateComputerScreen(107);
                    return;

                // Waits until the paired enemy's spawnTime in milliseconds has passed since
                // activation, then wakes it. Example: activated at 5000 with spawnTime 2000, the
                // enemy wakes on the first tick at or after 7000. Until then the trigger stays
                // active and blocks later triggers in the scan.
                case 3: // '\003'
                    if (System.currentTimeMillis() - triggers[i].activatedAt < enemies[i].spawnTime) {
                        return;
                    }
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    enemies[i].activate();
                    return;

                // Requests a new game state only while levelNumber is within maxLevels, then
                // retires the trigger.
                case 4: // '\004'
                    if (levelNumber <= maxLevels) {
                        canvas.setState(PegasusCanvas.stateNewGame);
                    }
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    return;

                // Enables triggers[tag] with no enemies.length offset, so the target is an
                // enemy-paired slot.
                case 5: // '\005'
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    triggers[triggers[i].tag].enable();
                    return;

                // Enables the level trigger named by tag; kind 7 below disables it instead.
                case 6: // '\006'
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    triggers[triggers[i].tag + enemies.length].enable();
                    return;

                case 7: // '\007'
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    triggers[triggers[i].tag + enemies.length].disable();
                    return;

                // Like kind 3, it waits duration milliseconds after activation, then toggles door
                // tag between open and closed.
                case 8: // '\b'
                    if (System.currentTimeMillis() - triggers[i].activatedAt < triggers[i].duration) {
                        return;
                    }
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    if (doors[triggers[i].tag].opened) {
                        doors[triggers[i].tag].close();
                    } else {
                        doors[triggers[i].tag].open();
                    }
                    return;

                // While the switch can be triggered, each call that finds this trigger active
                // keeps the switch forced and adds one to eventCounter. Once the count exceeds
                // duration, the switch toggles, the count resets, and every level trigger listed
                // in extra is enabled and activated. Example: duration 3 completes on the fourth
                // active call. A switch that cannot be triggered is just toggled, and this trigger
                // is disabled.
                case 9: // '\t'
                    triggers[i].setActive(false);
                    if (switches[triggers[i].tag].isTriggerable()) {
                        if (!switches[triggers[i].tag].forceAlternate) {
                            switches[triggers[i].tag].setForcedSequence(true);
                        }
                        eventCounter++;
                        if (eventCounter > triggers[i].duration) {
                            triggers[i].disable();
                            switches[triggers[i].tag].toggleSequence();
                            eventCounter = 0;
                            int[] enabled = triggers[i].extra;
                            for (int k = 0; k < enabled.length; k++) {
                                int element = enabled[k];
                                triggers[element + enemies.length].enable();
                                triggers[element + enemies.length].setActive(true);
                            }

                            // Switches without alternate frames also burst into a harmless
                            // explosion when they complete.
                            if (!switches[triggers[i].tag].alternateFrames) {
                                spawnExplosionAt(switches[triggers[i].tag], 0);
                            }
                            return;
                        }
                        return;
                    }
                    triggers[i].disable();
                    switches[triggers[i].tag].toggleSequence();
                    return;

                case 10: // '\n'
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    enemies[triggers[i].tag].resetThinkDelay();
                    return;

                // Sets health to 0 on active flying enemies and leaves their death handling to
                // updateEnemies later this tick.
                case 11: // '\013'
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    for (int j = 0; j < enemies.length; j++) {
                        if (enemies[j].active && enemies[j].canFly) {
                            enemies[j].health = 0;
                        }
                    }

                    return;

                // Takes 200 health from each active enemy flagged alwaysAware.
                case 12: // '\f'
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    for (int k = 0; k < enemies.length; k++) {
                        if (enemies[k].active && enemies[k].alwaysAware) {
                            enemies[k].changeHealth(-200);
                        }
                    }

                    return;

                case 13: // '\r'
                    triggers[i].disable();
                    triggers[i].setActive(false);
                    missionMessages = triggers[i].map;
                    return;

                // Enables level trigger tag only when every level trigger listed in extra is
                // pending. Otherwise it stays enabled and checks again the next time it is active.
                // Example: extra {2, 5} with only trigger 2 pending counts 1 of 2, so nothing
                // happens.
                case 14: // '\016'
                    int touched = 0;
                    int[] required = triggers[i].extra;
                    triggers[i].setActive(false);
                    for (int j = 0; j < required.length; j++) {
                        if (triggers[required[j] + enemies.length].pending) {
                            touched++;
                        }
                    }

                    if (touched == required.length) {
                        triggers[triggers[i].tag + enemies.length].enable();
                        triggers[i].disable();
                        return;
                    }
                    return;

                // Waits until enemy tag is inactive, then enables and activates each listed level
                // trigger and retires itself.
                case 15: // '\017'
                    triggers[i].setActive(false);
                    if (enemies[triggers[i].tag].active) {
                        return;
                    }
                    int[] enabled = triggers[i].extra;
                    for (int k = 0; k < enabled.length; k++) {
                        int element = enabled[k];
                        triggers[element + enemies.length].enable();
                        triggers[element + enemies.length].setActive(true);
                    }

                    triggers[i].disable();
                    return;

                default:
                    return;
            }
        }
    }

    /**
     * Steps each visible explosion one frame per tick and hides it after its last frame, which
     * returns it to the pool.
     */
    private void updateExplosions() {
        for (int i = 0; i < explosions.length; i++) {
            if (((Layer) explosions[i]).isVisible()) {
                if (((Sprite) explosions[i]).getFrame() < ((Sprite) explosions[i]).getFrameSequenceLength() - 1) {
                    ((Sprite) explosions[i]).nextFrame();
                } else {
                    ((Layer) explosions[i]).setVisible(false);
                }
            }
        }
    }

    /**
     * Applies melee damage only for a mode 0 weapon. While the weapon reports ready, each active
     * enemy overlapping it loses power health, starts chasing, and the weapon is locked.
     * collidesWith with false compares collision rectangles, not pixels.
     */
    private void checkWeaponHits() {
        int currentWeapon = player.weaponIndex;
        if (weapons[currentWeapon].mode == 0) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].active && weapons[currentWeapon].isAttackReady()
                        && ((Sprite) weapons[currentWeapon]).collidesWith(enemies[i], false)) {
                    PegasusMidlet.getApp().getSoundManager().playDestructive();
                    enemies[i].changeHealth(-weapons[currentWeapon].power);
                    enemies[i].setChasing(true);
                    weapons[currentWeapon].locked = true;
                }
            }

        }
    }

    /**
     * Sorts visible bullets by fields after moving them. Non-exploding bullets with a nonzero
     * weaponIndex that are still active test against enemies, and exploding bullets burst on a hit
     * or at the end of their range. All remaining visible bullets, including enemy shots, which
     * carry weaponIndex 0, test against the player.
     */
    private void updateBullets() {
        for (int i = 0; i < bullets.length; i++) {
            if (((Layer) bullets[i]).isVisible()) {
                bullets[i].update();
                if (bullets[i].weaponIndex != 0 && bullets[i].active && bullets[i].explodes == 0) {
                    for (int j = 0; j < enemies.length; j++) {
                        if (enemies[j].active && ((Sprite) bullets[i]).collidesWith(enemies[j], false)) {
                            // hitChance is a percentage compared with a roll taken modulo 100. A
                            // miss clears active, so the bullet stops taking the enemy branch.
                            if (Math.abs(random.nextInt()) % 100 < bullets[i].hitChance) {
                                enemies[j].changeHealth(-bullets[i].damage);
                                enemies[j].setChasing(true);
                                ((Layer) bullets[i]).setVisible(false);
                            } else {
                                bullets[i].active = false;
                            }
                        }
                    }

                } else if (bullets[i].explodes == 1) {
                    // The explosion inherits the bullet's damage, which updateEnemies applies to
                    // enemies it overlaps on frame 1.
                    if (bullets[i].hit || bullets[i].isOutOfRange()) {
                        ((Layer) bullets[i]).setVisible(false);
                        spawnExplosionAt(bullets[i], bullets[i].damage);
                    }
                } else if (((Sprite) bullets[i]).collidesWith(player, false)) {
                    if (Math.abs(random.nextInt()) % 100 < bullets[i].hitChance) {
                        player.takeDamage(bullets[i].damage);
                        ((Layer) bullets[i]).setVisible(false);
                        PegasusMidlet.getApp().getSoundManager().playEnemyAttack();
                    } else {
                        bullets[i].active = false;
                    }
                }
            }
        }
    }

    /**
     * Active enemies that are not chasing update themselves and, when on screen and off cooldown,
     * attack: type 0 hurts the player on contact, and type 1 shoots when it has sight. A chasing
     * enemy only has the flag cleared, so a hit enemy skips one update. Death is then handled by
     * deathType for any active enemy at zero health or below.
     */
    private void updateEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active) {
                if (!enemies[i].chasing) {
                    enemies[i].update();
                    if (canvas.isOnScreen(enemies[i])) {
                        if (!enemies[i].isCoolingDown()) {
                            if (enemies[i].attackType == 0) {
                                if (((CollisionSprite) enemies[i]).hitPlayer) {
                                    PegasusMidlet.getApp().getSoundManager().playEnemyAttack();
                                    player.takeDamage(enemies[i].damage);
                                    enemies[i].startCooldown();
                                }
                            } else if (enemies[i].attackType == 1 && enemies[i].hasSight) {
                                fireBullet(enemies[i], player, 0, enemies[i].bulletKind, enemies[i].bulletSpeed,
                                        enemies[i].damage, enemies[i].hitChance);
                                enemies[i].startCooldown();
                            }
                        }

                        // updateExplosions runs earlier and advances one frame per tick, so frame
                        // 1 lasts one tick and each explosion damages an overlapping enemy at most
                        // once.
                        for (int j = 0; j < explosions.length; j++) {
                            if (((Layer) explosions[j]).isVisible()
                                    && ((Sprite) explosions[j]).getFrame() == 1
                                    && ((Sprite) enemies[i]).collidesWith(explosions[j], false)) {
                                enemies[i].changeHealth(-explosions[j].damage);
                                enemies[i].setChasing(true);
                            }
                        }

                    }
                } else {
                    enemies[i].setChasing(false);
                }
            }
            if (enemies[i].health <= 0 && enemies[i].active) {
                // deathType 1 freezes on frame 2 and bursts harmlessly but stays visible and drops
                // nothing. deathType 2 waits for the last animation frame before hiding and
                // dropping cash. Any other type hides, drops and bursts at once.
                if (enemies[i].deathType == 1) {
                    ((Sprite) enemies[i]).setFrameSequence(new int[]{2});
                    enemies[i].deactivate();
                    spawnExplosionAt(enemies[i], 0);
                } else if (enemies[i].deathType == 2) {
                    if (((Sprite) enemies[i]).getFrame() == ((Sprite) enemies[i]).getFrameSequenceLength() - 1) {
                        ((Layer) enemies[i]).setVisible(false);
                        enemies[i].deactivate();
                        dropPickup(i);
                    }
                } else {
                    ((Layer) enemies[i]).setVisible(false);
                    enemies[i].deactivate();
                    dropPickup(i);
                    spawnExplosionAt(enemies[i], 0);
                }
                if (i == targetIndex) {
                    targetIndex = -1;
                }
            }

        }

    }

    /**
     * Left takes priority over right and up over down, each giving a 4-pixel step, and both axes
     * can combine into a diagonal. Fire, or the canvas select flag, starts an attack only when the
     * weapon is off cooldown and not already attacking.
     */
    private void handleInput() {
        keyStates = ((GameCanvas) canvas).getKeyStates();
        int currentWeapon = player.weaponIndex;
        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
            moveX = -4;
        } else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
            moveX = 4;
        }
        if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
            moveY = -4;
        } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
            moveY = 4;
        }
        if ((keyStates & GameCanvas.FIRE_PRESSED) != 0 || canvas.selectPressed) // check for fire
        // button
        {
            if (!weapons[currentWeapon].isCoolingDown()) {
                weapons[currentWeapon].markUsed();
                if (!weapons[currentWeapon].attacking) {
                    weapons[currentWeapon].startAttack();
                    weapons[currentWeapon].locked = false;
                    // Ranged weapons aim at the nearest active on-screen enemy; with none,
                    // fireWeaponBullet shoots straight along the player's facing.
                    if (weapons[currentWeapon].mode == 1) {
                        int[] nearest = findNearestEnemy();
                        targetIndex = nearest[0];
                        if (targetIndex == -1) // fire weapon
                        {
                            fireWeaponBullet(
                                    currentWeapon,
                                    weapons[currentWeapon].bulletKind,
                                    weapons[currentWeapon].bulletSpeed,
                                    weapons[currentWeapon].power);

                            // Sound 1 plays only when the weapon's definition has a fire sound;
                            // the same check follows each shot below.
                            if (GameData.weaponDefs[currentWeapon].fireSound != null) {
                                com.calvozo.engine.PegasusMidlet.getApp().getSoundManager().playSound(1);
                            }

                            return;
                        }

                        // targets within 30 pixels (squared distance 900) are always hit
                        int hitChance = 0;
                        int nearestDistance = nearest[1];
                        if (nearestDistance <= 900) {
                            hitChance = 100;
                        } else {
                            hitChance = weapons[currentWeapon].hitChance;
                        }

                        fireBullet(player, enemies[targetIndex],
                                currentWeapon,
                                weapons[currentWeapon].bulletKind,
                                weapons[currentWeapon].bulletSpeed,
                                weapons[currentWeapon].power,
                                hitChance);

                        if (GameData.weaponDefs[currentWeapon].fireSound != null) {
                            com.calvozo.engine.PegasusMidlet.getApp().getSoundManager().playSound(1);
                        }
                    } else {
                        // Non-ranged weapons only clear the aim. The hit itself is found by
                        // checkWeaponHits later in the same update.
                        aimDirection = -1;

                        if (GameData.weaponDefs[currentWeapon].fireSound != null) {
                            com.calvozo.engine.PegasusMidlet.getApp().getSoundManager().playSound(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the tick's deltas to the player every tick, moves with collision and checks pickups
     * only when moving, and always moves the current weapon to the player.
     */
    private void movePlayer() {
        int currentWeapon = player.weaponIndex;
        player.setDirectionFromInput(moveX, moveY);
        if (moveX != 0 || moveY != 0) {
            ((CollisionSprite) player).moveWithCollision(moveX, moveY, false);
            collectPickups();
        }
        weapons[currentWeapon].move(((Layer) player).getX(), ((Layer) player).getY(), moveX, moveY);
    }

    /**
     * Each visible pickup the player touches is hidden, and its cash is added to both the score
     * and collected. Its index is removed from the drop order.
     */
    private void collectPickups() {
        for (int i = 0; i < pickups.length; i++) {
            if (((Layer) pickups[i]).isVisible() && ((Sprite) player).collidesWith(pickups[i], false)) {
                ((Layer) pickups[i]).setVisible(false);
                player.addScore(pickups[i].cash);
                collected += pickups[i].cash;
                activePickupIndices = GameUtil.removeValue(activePickupIndices, i);
            }
        }
    }

    /**
     * Takes the first hidden bullet; if all 20 are visible, nothing fires. It configures the
     * bullet from GameData.bulletKinds, centres it on the shooter and aims it at the target's
     * centre through computeDirection. It then snaps aimDirection to the dominant velocity axis,
     * with ties going horizontal. Example: velocity (3, -5) has the larger vertical part and is
     * negative, so aimDirection is 1 with offset index 0.
     */
    private void fireBullet(Sprite fromSprite, Sprite toSprite, int weaponIndex, int bulletKind, int bulletSpeed, int damage, int hitChance) {
        for (int j = 0; j < bullets.length; j++) {
            if (!((Layer) bullets[j]).isVisible()) {
                bullets[j].weaponIndex = weaponIndex;
                bullets[j].setFrameSequence(GameData.bulletKinds[bulletKind].frames);
                int[] bbox = GameData.bulletKinds[bulletKind].collisionBox;
                ((Sprite) bullets[j]).defineCollisionRectangle(bbox[0], bbox[1], bbox[2], bbox[3]);
                bullets[j].explodes = GameData.bulletKinds[bulletKind].explodes;
                bullets[j].range = GameData.bulletKinds[bulletKind].range;
                bullets[j].placeAt(
                        ((Layer) fromSprite).getX() + (((Layer) fromSprite).getWidth() - ((Layer) bullets[j]).getWidth()) / 2,
                        ((Layer) fromSprite).getY() + (((Layer) fromSprite).getHeight() - ((Layer) bullets[j]).getHeight()) / 2);

                bullets[j].obstacleLayer = canvas.floorMap;
                bullets[j].setVelocity(computeDirection(fromSprite, toSprite, bulletSpeed));
                bullets[j].damage = damage;
                bullets[j].hitChance = hitChance;
                bullets[j].activate();
                if (Math.abs(bullets[j].velocityX) >= Math.abs(bullets[j].velocityY)) {
                    aimDirection = bullets[j].velocityX > 0 ? 2 : 4;
                } else {
                    aimDirection = bullets[j].velocityY > 0 ? 3 : 1;
                }

                // Offsets come from weapons[weaponIndex] even for enemy shots, which pass index 0.
                int[] offsetX = weapons[weaponIndex].bulletOffsetX;
                int[] offsetY = weapons[weaponIndex].bulletOffsetY;
                // setTransform values are MIDP Sprite constants: 5 rotates 90 degrees, 2 mirrors,
                // 6 rotates 270 degrees and 0 leaves the image as is.
                switch (aimDirection) {
                    case 1: // '\001'
                        ((Sprite) bullets[j]).setTransform(5);
                        bullets[j].move(offsetX[0], offsetY[0]);
                        break;

                    case 2: // '\002'
                        ((Sprite) bullets[j]).setTransform(2);
                        bullets[j].move(offsetX[1], offsetY[1]);
                        break;

                    case 3: // '\003'
                        ((Sprite) bullets[j]).setTransform(6);
                        bullets[j].move(offsetX[2], offsetY[2]);
                        break;

                    case 4: // '\004'
                        ((Sprite) bullets[j]).setTransform(0);
                        bullets[j].move(offsetX[3], offsetY[3]);
                        break;
                }
                return;
            }
        }

    }

    /**
     * Fires without a target along player.direction. The bullet is centred horizontally on the
     * player and 8 pixels above its vertical centre, and moves on one axis at bulletSpeed.
     * Direction 0 is treated as left, like 4.
     */
    private void fireWeaponBullet(int weaponIndex, int bulletKind, int bulletSpeed, int damage) {
        for (int i = 0; i < bullets.length; i++) {
            if (!((Layer) bullets[i]).isVisible()) {
                bullets[i].weaponIndex = weaponIndex;
                bullets[i].setFrameSequence(GameData.bulletKinds[bulletKind].frames);
                int[] bounds = GameData.bulletKinds[bulletKind].collisionBox;
                ((Sprite) bullets[i]).defineCollisionRectangle(bounds[0], bounds[1], bounds[2], bounds[3]);
                bullets[i].explodes = GameData.bulletKinds[bulletKind].explodes;
                bullets[i].range = GameData.bulletKinds[bulletKind].range;
                bullets[i].placeAt(
                        ((Layer) player).getX() + (((Layer) player).getWidth() - ((Layer) bullets[i]).getWidth()) / 2,
                        (((Layer) player).getY() + ((Layer) player).getHeight() / 2) - 8);

                bullets[i].obstacleLayer = canvas.floorMap;
                int[] offsetX = weapons[weaponIndex].bulletOffsetX;
                int[] offsetY = weapons[weaponIndex].bulletOffsetY;
                aimDirection = player.direction;
                if (aimDirection == 1) {
                    bullets[i].velocityX = 0;
                    bullets[i].velocityY = -bulletSpeed;
                    ((Sprite) bullets[i]).setTransform(5);
                    bullets[i].move(offsetX[0], offsetY[0]);
                } else if (aimDirection == 2) {
                    bullets[i].velocityX = bulletSpeed;
                    bullets[i].velocityY = 0;
                    ((Sprite) bullets[i]).setTransform(2);
                    bullets[i].move(offsetX[1], offsetY[1]);
                } else if (aimDirection == 3) {
                    bullets[i].velocityX = 0;
                    bullets[i].velocityY = bulletSpeed;
                    ((Sprite) bullets[i]).setTransform(6);
                    bullets[i].move(offsetX[2], offsetY[2]);
                } else if (aimDirection == 4 || aimDirection == 0) {
                    bullets[i].velocityX = -bulletSpeed;
                    bullets[i].velocityY = 0;
                    ((Sprite) bullets[i]).setTransform(0);
                    bullets[i].move(offsetX[3], offsetY[3]);
                }

                bullets[i].damage = damage;
                bullets[i].activate();
                return;
            }
        }

    }

    /**
     * Centres an explosion on the sprite's bounds, using its position and size.
     */
    private void spawnExplosionAt(Sprite sprite, int damage) {
        spawnExplosions(
                ((Layer) sprite).getX(),
                ((Layer) sprite).getY(),
                ((Layer) sprite).getWidth(),
                ((Layer) sprite).getHeight(),
                damage);
    }

    /**
     * Reuses the first hidden explosion, restarted at frame 0, centred on the box, and plays sound
     * 0; with all five visible, nothing spawns. Example: a box at x 100 and 32 wide with a 16-wide
     * explosion places it at x 108.
     */
    private void spawnExplosions(int x, int y, int width, int height, int damage) {
        for (int i = 0; i < explosions.length; i++) {
            if (((Layer) explosions[i]).isVisible()) {
                continue;
            }
            explosions[i].setFrame(0);
            explosions[i].setPosition(
                    x + (width - explosions[i].getWidth()) / 2,
                    y + (height - explosions[i].getHeight()) / 2);

            explosions[i].setVisible(true);
            explosions[i].damage = damage;
            com.calvozo.engine.PegasusMidlet.getApp().getSoundManager().playSound(0);
            return;
        }

    }

    /**
     * Drops the enemy's cashDrop as a pickup centred on the enemy, using the first hidden pickup.
     * When all ten are visible, the oldest drop at activePickupIndices[0] is hidden and removed.
     * The labelled continue restarts the search at slot 0, where the only hidden slot is the one
     * just freed.
     */
    private void dropPickup(int enemyIndex) {
        int flag = 0;
label0:
        do {
            for (int i = 0; flag == 0;) {
                if (!((Layer) pickups[i]).isVisible()) {
                    pickups[i].cash = enemies[enemyIndex].cashDrop;
                    ((Layer) pickups[i]).setPosition(
                            ((Layer) enemies[enemyIndex]).getX()
                            + (((Layer) enemies[enemyIndex]).getWidth() - ((Layer) pickups[i]).getWidth()) / 2,
                            ((Layer) enemies[enemyIndex]).getY()
                            + (((Layer) enemies[enemyIndex]).getHeight() - ((Layer) pickups[i]).getHeight()) / 2);
                    ((Layer) pickups[i]).setVisible(true);
                    flag = 1;
                    activePickupIndices = GameUtil.append(activePickupIndices, i);
                } else if (++i == pickups.length) {
                    ((Layer) pickups[activePickupIndices[0]]).setVisible(false);
                    activePickupIndices = GameUtil.removeAt(activePickupIndices, 0);
                    continue label0;
                }
            }

            return;
        } while (true);
    }

    /**
     * Paints the map below a black strip of hudHeight pixels, then a health bar half the screen
     * wide. The fill is red under 25 health and green otherwise, with its width scaled by health
     * out of 100. Example: a 240-wide screen gives a 120-pixel bar, and 60 health fills 72 pixels.
     */
    public final void paintHud(Graphics g, LayerManager layermanager) {
        screenWidth = canvas.getWidth();
        barWidth = screenWidth / 2;
        g.setFont(com.calvozo.engine.PegasusCanvas.smallFont);
        layermanager.paint(g, 0, hudHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, hudHeight);
        if (player.health < 25) {
            g.setColor(0xff, 0, 0);
        } else {
            g.setColor(0, 230, 0);
        }
        barFillWidth = (barWidth * player.health) / 100;
        g.fillRect(barX, barY, barFillWidth, barHeight);
        // When the player reports fresh damage, the whole bar flashes red instead of getting its
        // white outline.
        if (player.consumeDamageFlag()) {
            g.setColor(0xff, 0, 0);
            g.fillRect(barX, barY, barWidth, barHeight);
        } else {
            g.setColor(255, 255, 255);
            g.drawRect(barX, barY, barWidth, barHeight);
        }
        g.setColor(255, 255, 255);
        // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so the score text is right-aligned to the
        // screen edge.
        g.drawImage(SpriteAssets.hsImage, 2, 0, 20);
        hudText = "$" + player.score;
        g.drawString(hudText, screenWidth, 0, 24);
    }

    /**
     * dx and dy run from the shooter's centre to the target's centre: the corner difference plus
     * half the size difference. Example: from (10, 10) at 16x16 to (50, 30) at 32x32, dx is 48 and
     * dy is 28. The components returned by fixedPointComponents are then forced to the signs of dx
     * and dy.
     */
    private static int[] computeDirection(Sprite from, Sprite to, int speed) {
        int dx = to.getX()
                - from.getX()
                + (to.getWidth() - from.getWidth()) / 2;
        int dy = to.getY()
                - from.getY()
                + (to.getHeight() - from.getHeight()) / 2;
        int[] velocity = GameUtil.fixedPointComponents(speed, dx, dy);
        velocity[0] = dx < 0 ? -velocity[0] : velocity[0];
        velocity[1] = dy < 0 ? -velocity[1] : velocity[1];
        return velocity;
    }

    /**
     * Returns {index, squaredDistance} of the closest active on-screen enemy, measured between
     * top-left corners, or {-1, -1} when none qualifies. Only a strictly smaller distance replaces
     * the best, so ties keep the lower index. Example: an enemy 20 across and 10 down scores 500.
     */
    private int[] findNearestEnemy() {
        int nearestDistance = 0x7fffffff;
        int nearestIndex = 0;
        for (int i = 0; i < enemies.length; i++) {
            int distance;
            if (enemies[i].active && canvas.isOnScreen(enemies[i])) {
                int dx = ((Layer) enemies[i]).getX() - ((Layer) player).getX();
                int dy = ((Layer) enemies[i]).getY() - ((Layer) player).getY();
                distance = dx * dx + dy * dy;
            } else {
                distance = 0x7fffffff;
            }
            if (nearestDistance > distance) {
                nearestIndex = i;
                nearestDistance = distance;
            }
        }

        if (nearestDistance == 0x7fffffff) {
            return new int[]{-1, -1};
        } else {
            return new int[]{nearestIndex, nearestDistance};
        }
    }

    public final void setEnemies(Enemy[] enemies) {
        this.enemies = enemies;
    }

    public final void setEnemy(int i, Enemy enemy) {
        enemies[i] = enemy;
    }

    /**
     * Places enemy i and its paired trigger slot i by tile position, sets visibility, restores
     * health and rewinds to frame 0. It stores wakeDelay as the milliseconds a kind 3 trigger
     * waits before waking it.
     */
    public final void placeEnemy(int i, int x, int y, int triggerX, int triggerY, boolean visible, int wakeDelay) {
        PegasusCanvas.setTilePosition(triggerX, triggerY, triggers[i]);
        canvas.placeSprite(x, y, enemies[i], true);
        enemies[i].setVisible(visible);
        enemies[i].resetHealth();
        ((Sprite) enemies[i]).setFrame(0);
        enemies[i].spawnTime = wakeDelay;
    }

    public final void setTriggers(CollisionBox[] triggers) {
        this.triggers = triggers;
    }

    public final void setTrigger(int i, CollisionBox trigger) {
        triggers[i] = trigger;
    }

    /**
     * i counts level triggers only, and the slot used is i + enemies.length, so setEnemies must
     * already have run. The trigger's dialog map is loaded from the named table.
     */
    public final void placeTrigger(int i, int x, int y, String tableName) {
        PegasusMidlet.getApp().setLoadingMsg("placing triggers");
        PegasusCanvas.setTilePosition(x, y, triggers[i + enemies.length]);
        PegasusMidlet.getApp().setLoadingMsg("getting 'delete message'");
        PegasusMidlet.getApp().setLoadingMsg("retrieving messages");
        triggers[i + enemies.length].map = LevelLoader.loadDialog(tableName);
    }

    /**
     * Clears the flag that a kind 1 trigger copies into messagesEnabled; i is a raw slot index
     * with no offset.
     */
    public final void resetTrigger(int i) {
        triggers[i].flagged = false;
    }

    public final void setDoors(Door[] doors) {
        this.doors = doors;
    }

    public final void setDoor(int i, Door door) {
        doors[i] = door;
    }

    /**
     * Positions door i at tile x, y through placeSprite with false.
     */
    public final void openDoor(int i, int x, int y) {
        canvas.placeSprite(x, y, doors[i], false);
    }

    public final void setSwitches(ActorSprite[] switches) {
        this.switches = switches;
    }

    public final void setSwitch(int i, ActorSprite sprite) {
        switches[i] = sprite;
    }

    /**
     * Centres switch i on tile x, y.
     */
    public final void placeSwitch(int i, int x, int y) {
        PegasusCanvas.centerSpriteOnTile(x, y, switches[i]);
    }

    /**
     * While the shield is active, entries whose text parses to 4 are removed from the stored list
     * for good. The i-- re-checks the element that shifts into the freed index. The list is
     * returned only if the last kind 1 trigger enabled messages; otherwise a new empty Vector is
     * returned.
     */
    public final Vector getMessages() {
        if (player.shieldActive) {
            for (int i = 0; i < messages.size(); i++) {
                if (Integer.parseInt(messages.elementAt(i).toString()) == 4) {
                    messages.removeElementAt(i--);
                }
            }

        }
        if (messagesEnabled) {
            return messages;
        } else {
            return new Vector();
        }
    }

    /**
     * Converts a waypoint's tile column to its pixel centre. Example: column 3 with 16-pixel tiles
     * gives 3 * 16 + 8 = 56; getSpawnY does the same for rows.
     */
    public final int getSpawnX(int i) {
        int tileWidth = canvas.getTileWidth();
        return spawnPoints[i].x * tileWidth + tileWidth / 2;
    }

    public final int getSpawnY(int i) {
        int tileHeight = canvas.getTileHeight();
        return spawnPoints[i].y * tileHeight + tileHeight / 2;
    }

    /**
     * Difficulty 0, 1 and 2 give multipliers 1, 3 and 6, and any other value leaves 0. The score
     * is 0 when nothing was collected, else (collected + score) times the multiplier. Example:
     * collected 50 and score 20 on difficulty 1 gives 210.
     */
    public final int computeScore() {
        int multiplier = 0;
        switch (PegasusMidlet.getApp().getDifficulty()) {
            case 0: // '\0'
                multiplier = 1;
                break;

            case 1: // '\001'
                multiplier = 3;
                break;

            case 2: // '\002'
                multiplier = 6;
                break;
        }
        displayScore = collected == 0 ? 0 : (collected + player.score) * multiplier;
        return displayScore;
    }
}
