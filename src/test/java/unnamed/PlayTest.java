/*
 * Plays level 1 one update at a time. Phone.newGame leaves the canvas paused, and Phone.step runs
 * level.update only while it stays paused, so each test controls exactly how many ticks pass. The
 * tests cover starting a game, walking into walls and doors, firing and aiming, the cocktail's
 * blast, an enemy's life from waking to dropping cash, difficulty values, hit chance, death types
 * and game over. Weapon 1 is the pistol and weapon 2 the cocktail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusMidlet;

import java.util.Arrays;

import org.junit.Test;

/** Level 1 of src/main/resources/levels: walls round two rooms, a closed door at tile (7,4). */
public class PlayTest {

    /**
     * Returns the first visible bullet fired by the given weapon, or null when none is flying.
     */
    private static ProjectileSprite flyingBullet(LevelController level, int weapon) {
        for (int i = 0; i < level.bullets.length; i++) {
            if (level.bullets[i].isVisible() && level.bullets[i].weaponIndex == weapon) {
                return level.bullets[i];
            }
        }
        return null;
    }

    /**
     * Holds FIRE for a single update, which is enough for one shot.
     */
    private static void fire(LevelController level) {
        Phone.sleep(900); // the pistol's cooldown
        Phone.hold(Phone.FIRE);
        Phone.step(level, 1);
        Phone.release(Phone.FIRE);
    }

    /**
     * Holds the key across the given number of updates, then releases it.
     */
    private static void walk(LevelController level, int key, int steps) {
        Phone.hold(key);
        Phone.step(level, steps);
        Phone.release(key);
    }

    @Test
    public void newGameAsksTheDifficultyThenLoadsTheLevelAndGetsReady() {
        Phone.mainMenu();
        Phone.select("New Game");
        Phone.confirm();
        assertEquals(Arrays.asList(new String[] {"Easy", "Medium", "Hard"}), Arrays.asList(Phone.rows()));
        Phone.select("Medium");
        final PegasusCanvas canvas = PegasusMidlet.getApp().getGS();
        Phone.waitFor("GET READY", new Phone.Condition() {
            public boolean holds() {
                return canvas.state == PegasusCanvas.stateGetReady;
            }
        });
        assertTrue(Phone.current() == canvas);
        // Loading has reached its final stage, 9, once GET READY shows.
        assertEquals(9, PegasusMidlet.getApp().getLoadingState());
        assertEquals(1, canvas.level.levelNumber);
        Phone.waitFor("play", new Phone.Condition() {
            public boolean holds() {
                return canvas.state == PegasusCanvas.stateMenu;
            }
        });
        assertEquals(100, canvas.level.player.health);
        assertTrue(Phone.hasCommand("Menu") && Phone.hasCommand("Status"));
    }

    @Test
    public void arrowsMoveThePlayerAndWallsAndClosedDoorsStopIt() {
        LevelController level = Phone.newGame("Easy");
        PlayerSprite player = level.player;
        // The player starts at x 52.
        assertEquals(52, player.getX());
        walk(level, Phone.DOWN, 2);
        assertEquals(60, player.getY());
        player.setPosition(30, 52);
        walk(level, Phone.LEFT, 5);
        // Five steps left from 30 would reach 10, but the wall holds the player at 22.
        assertEquals(22, player.getX());
        player.setPosition(144, 100);
        walk(level, Phone.RIGHT, 8);
        // Blocked at 156 by the closed door at tile (7,4), whose left edge is x 168.
        assertEquals(156, player.getX());
        level.doors[0].open();
        walk(level, Phone.RIGHT, 8);
        // Once the door is open, eight steps carry the player from 156 to 188, which means 4
        // pixels per update.
        assertEquals(188, player.getX());
    }

    @Test
    public void fireShootsStraightAheadOrAtTheNearestEnemyAndBulletsStopAtWallsAndDoors() {
        LevelController level = Phone.newGame("Easy");
        PlayerSprite player = level.player;
        player.setPosition(100, 100);
        // One step right makes the player face right, so the shot flies straight along +x.
        walk(level, Phone.RIGHT, 1);
        fire(level);
        ProjectileSprite bullet = flyingBullet(level, 1);
        assertTrue(bullet.velocityX > 0 && bullet.velocityY == 0);
        Phone.step(level, 5);
        assertFalse("a closed door stops the bullet", bullet.isVisible());
        // The bullet must stop before x 192, the right edge of the door tile.
        assertTrue(bullet.getX() < 168 + 24);

        level.doors[0].open();
        fire(level);
        bullet = flyingBullet(level, 1);
        Phone.step(level, 4);
        assertTrue("through the open door", bullet.getX() > 200);
        Phone.step(level, 4);
        assertFalse("the east wall stops it", bullet.isVisible());

        Enemy enemy = level.enemies[0];
        // The enemy is 60 pixels straight below the player, so the next shot should aim mostly
        // downward.
        enemy.setPosition(100, 160);
        enemy.activate();
        fire(level);
        bullet = flyingBullet(level, 1);
        assertTrue("aimed down at the enemy", bullet.velocityY > Math.abs(bullet.velocityX));
    }

    @Test
    public void theCocktailExplodesAtItsRange() {
        LevelController level = Phone.newGame("Easy");
        level.player.setPosition(52, 100);
        walk(level, Phone.RIGHT, 1);
        level.player.selectWeapon(level.weapons, 2);
        // A longer wait than fire() uses, before firing weapon 2.
        Phone.sleep(1300);
        Phone.hold(Phone.FIRE);
        Phone.step(level, 1);
        Phone.release(Phone.FIRE);
        ProjectileSprite cocktail = flyingBullet(level, 2);
        int startX = cocktail.getX();
        Phone.step(level, 12);
        assertFalse(cocktail.isVisible());
        assertTrue(cocktail.getX() - startX >= 65);
        // The blast uses explosion slot 0, which is either still shown or partway through its
        // frames.
        assertTrue(level.explosions[0].isVisible() || level.explosions[0].getFrame() > 0);
        assertFalse("one blast takes one explosion", level.explosions[1].isVisible() || level.explosions[1].getFrame() > 0);
    }

    @Test
    public void anEnemyWakesChasesHurtsDiesAndDropsCashThePlayerPicksUp() {
        LevelController level = Phone.newGame("Easy");
        PlayerSprite player = level.player;
        Enemy husk = level.enemies[0];
        assertFalse(husk.active);
        // The door is opened so the player can walk to (200,100) past it and step onto the husk's
        // trigger.
        level.doors[0].open();
        player.setPosition(200, 100);
        walk(level, Phone.RIGHT, 1);
        assertTrue("its trigger woke it", husk.active && husk.isVisible());
        // Manhattan distance, compared again after ten updates of chasing.
        int distance = Math.abs(husk.getX() - player.getX()) + Math.abs(husk.getY() - player.getY());
        Phone.step(level, 10);
        assertTrue("it chases", Math.abs(husk.getX() - player.getX()) + Math.abs(husk.getY() - player.getY()) < distance);
        // Gives the husk up to 60 updates to land its first hit.
        for (int i = 0; i < 60 && player.health == 100; i++) {
            Phone.step(level, 1);
        }
        assertTrue("it hurts", player.health < 100);

        // Removes the second enemy so every shot counts against the husk alone.
        level.enemies[1].deactivate();
        level.enemies[1].setVisible(false);
        husk.health = 15;
        // Placed 60 pixels below the husk so shots aim at it. At 15 health it dies after a few
        // hits.
        player.setPosition(husk.getX(), husk.getY() + 60);
        for (int i = 0; i < 20 && husk.active; i++) {
            fire(level);
            Phone.step(level, 3);
        }
        assertFalse("it died", husk.active);
        AnimatedSprite cash = null;
        for (int i = 0; i < level.pickups.length; i++) {
            if (level.pickups[i].isVisible()) {
                cash = level.pickups[i];
            }
        }
        assertEquals(GameData.characters[0].easyCashDrop, cash.cash);
        int before = player.score;
        // Twenty pixels to the left, four updates at 4 pixels each move the player 16 pixels onto
        // the cash.
        player.setPosition(cash.getX() - 20, cash.getY() - 4);
        walk(level, Phone.RIGHT, 4);
        assertFalse(cash.isVisible());
        assertEquals(before + cash.cash, player.score);
    }

    @Test
    public void theDifficultyPicksTheEnemiesNumbers() {
        LevelController level = Phone.newGame("Hard");
        CharacterDef husk = GameData.characters[0];
        assertEquals(husk.hardDamage, level.enemies[0].damage);
        assertEquals(husk.hardCashDrop, level.enemies[0].cashDrop);
        // Phone.newGame confirms the "Are you sure?" question raised by the running Hard game.
        level = Phone.newGame("Easy");
        assertEquals(husk.easyDamage, level.enemies[0].damage);
        assertEquals(husk.easyCashDrop, level.enemies[0].cashDrop);
    }

    @Test
    public void aBulletHitsAsOftenAsItsChanceSays() {
        LevelController level = Phone.newGame("Easy");
        Enemy thug = level.enemies[1];
        thug.activate();
        // The thug is activated and the player placed 50 pixels to its left.
        level.player.setPosition(thug.getX() - 50, thug.getY());
        int[] chances = {0, 100};
        for (int c = 0; c < chances.length; c++) {
            ProjectileSprite bullet = level.bullets[0];
            bullet.obstacleLayer = PegasusMidlet.getApp().getGS().floorMap;
            bullet.weaponIndex = 1;
            bullet.explodes = 0;
            bullet.damage = 7;
            bullet.hitChance = chances[c];
            // Zero velocity keeps the bullet still inside the thug, so one update decides the hit
            // purely from hitChance: 0 never hits and 100 always takes 7 health.
            bullet.setVelocity(new int[] {0, 0});
            bullet.placeAt(thug.getX() + 8, thug.getY() + 10);
            bullet.activate();
            int health = thug.health;
            Phone.step(level, 1);
            assertEquals(chances[c] == 0 ? health : health - 7, thug.health);
            bullet.setVisible(false);
        }
    }

    @Test
    public void eachDeathTypeEndsTheEnemyItsWay() {
        LevelController level = Phone.newGame("Easy");
        Enemy enemy = level.enemies[0];
        // 1: shows frame 2 and explodes, no cash
        enemy.deathType = 1;
        enemy.activate();
        enemy.health = 0;
        Phone.step(level, 1);
        assertFalse(enemy.active);
        assertTrue(enemy.isVisible());
        // The dead enemy stays visible on a one-frame sequence.
        assertEquals(1, enemy.getFrameSequenceLength());
        assertTrue(level.explosions[0].isVisible());
        assertFalse(level.pickups[0].isVisible());
        // 0: vanishes, explodes and drops cash
        enemy = level.enemies[1];
        enemy.deathType = 0;
        enemy.activate();
        enemy.health = 0;
        Phone.step(level, 1);
        assertFalse(enemy.active || enemy.isVisible());
        // The same pickup slot left empty by death type 1 now holds this enemy's cash.
        assertTrue(level.pickups[0].isVisible());
        assertEquals(enemy.cashDrop, level.pickups[0].cash);
    }

    @Test
    public void healthAtZeroEndsTheGameInTheMenuWithoutResume() {
        LevelController level = Phone.newGame("Easy");
        // 100 damage brings the starting 100 health to zero, and a single update moves the canvas
        // to stateGameOver.
        level.player.takeDamage(100);
        level.update();
        final PegasusCanvas canvas = PegasusMidlet.getApp().getGS();
        assertEquals(PegasusCanvas.stateGameOver, canvas.state);
        Phone.waitFor("the menu", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof MainMenu;
            }
        });
        // Once the game is over there is no game left to resume, so New Game skips the
        // confirmation.
        assertFalse(Arrays.asList(Phone.rows()).contains("Resume Game"));
        Phone.select("New Game");
        assertEquals("no game runs, so no question", "Difficulty", Phone.current().getTitle());
    }
}
