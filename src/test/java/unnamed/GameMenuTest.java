package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusDataType;
import com.calvozo.engine.PegasusMidlet;

import java.util.Arrays;

import org.junit.Test;

/**
 * Drives the in-game menus through Phone against the one running MIDlet: Status with weapon
 * cycling, Menu with pause and resume, a direct save and load of SavedLevelData, and Load Game
 * from the main menu. Each test starts a new game because earlier tests leave the shared MIDlet in
 * whatever state they ended in.
 */
public class GameMenuTest {

    private static PegasusCanvas canvas() {
        return PegasusMidlet.getApp().getGS();
    }

    /**
     * Polls the game canvas's state through Phone.waitFor, which fails after 15 seconds.
     */
    private static void waitForState(final int state) {
        Phone.waitFor("canvas state " + state, new Phone.Condition() {
            public boolean holds() {
                return canvas().state == state;
            }
        });
    }

    @Test
    public void statusShowsThePlayerCyclesWeaponsAndReturnsToPlay() {
        LevelController level = Phone.newGame("Easy");
        canvas().resumeGame();
        // Runs twice, so the check covers a second Status visit after returning to play, not just
        // the first.
        for (int visit = 0; visit < 2; visit++) {
            Phone.command("Status");
            assertEquals(PegasusCanvas.stateComputerScreen, canvas().state);
            int weapon = level.player.weaponIndex;
            // RIGHT on the status screen must move to another weapon that is both owned and
            // visible.
            Phone.press(Phone.RIGHT);
            assertTrue(level.player.weaponIndex != weapon);
            assertTrue(level.player.isWeaponOwned(level.player.weaponIndex));
            assertTrue(level.weapons[level.player.weaponIndex].isVisible());
            Phone.command("OK");
            waitForState(PegasusCanvas.stateMenu);
            assertTrue(Phone.hasCommand("Menu") && Phone.hasCommand("Status"));
        }
    }

    @Test
    public void menuPausesAndResumeGoesOnAndNewGameAsksFirst() {
        LevelController level = Phone.newGame("Easy");
        // A known position that must survive the pause, the cancelled New Game and Resume Game.
        level.player.setPosition(100, 100);
        canvas().resumeGame();
        Phone.command("Menu");
        assertEquals(PegasusCanvas.statePaused, canvas().state);
        assertTrue(Phone.current() instanceof MainMenu);
        Phone.select("New Game");
        assertEquals("Are you sure?", Phone.current().getTitle());
        Phone.select("No");
        Phone.select("Resume Game");
        assertTrue(Phone.current() == canvas());
        assertEquals(PegasusCanvas.stateMenu, canvas().state);
        assertEquals(100, level.player.getX());
    }

    @Test
    public void aSaveThenALoadGivesBackAllNineValues() {
        PegasusMidlet app = Phone.start();
        PegasusDataType.SavedLevelData saved = new PegasusDataType.SavedLevelData();
        saved.levelNumber = 3;
        saved.score = 77;
        saved.health = 64;
        saved.shieldActive = true;
        saved.shieldPoints = 35;
        saved.ownedWeapons = new int[] {0, 1, 0, 1};
        saved.weaponIndex = 3;
        saved.difficulty = PegasusMidlet.HARD;
        saved.collected = 120;
        // The current difficulty is set to EASY before saving, so a loaded HARD can only have come
        // from the saved record.
        app.setDifficulty(PegasusMidlet.EASY);
        // Lives and the checkpoint fields are left at their defaults and are not checked; the nine
        // asserted fields are what the test name counts.
        assertTrue(app.saveLevel(saved));
        PegasusDataType.SavedLevelData loaded = app.loadLevel();
        assertEquals(3, loaded.levelNumber);
        assertEquals(77, loaded.score);
        assertEquals(64, loaded.health);
        assertTrue(loaded.shieldActive);
        assertEquals(35, loaded.shieldPoints);
        assertArrayEquals(new int[] {0, 1, 0, 1}, loaded.ownedWeapons);
        assertEquals(3, loaded.weaponIndex);
        assertEquals(PegasusMidlet.HARD, loaded.difficulty);
        assertEquals(120, loaded.collected);
    }

    @Test
    public void loadGameResumesTheSavedLevelWithTheSavedPlayer() {
        LevelController level = Phone.newGame("Hard");
        PlayerSprite player = level.player;
        player.health = 70;
        player.score = 40;
        player.setShielded(true);
        player.shieldPoints = 60;
        // Drops weapon 3 and selects weapon 2, so the loaded weapon list and selection can be
        // checked apart from the defaults.
        player.ownedWeapons[3] = 0;
        player.selectWeapon(level.weapons, 2);
        // Tiles are 24 pixels, so this puts the player 4 pixels inside tile (11,8), which is
        // (268,196). The walk right from there is expected to finish level 1, since the loaded
        // game must be on level 2.
        player.setPosition(11 * 24 + 4, 8 * 24 + 4);
        Phone.hold(Phone.RIGHT);
        Phone.step(level, 3);
        Phone.release(Phone.RIGHT);
        canvas().resumeGame();
        waitForState(PegasusCanvas.stateGetReady);
        // The gap between a fifth... the level's score divided by 6 and the player's own score;
        // after loading it must come out the same.
        int collected = level.computeScore() / 6 - player.score;

        // A fresh Easy game first, so the asserts below can only pass if Load Game restores the
        // saved values over it.
        Phone.newGame("Easy");
        Phone.mainMenu();
        assertTrue(Arrays.asList(Phone.rows()).contains("Load Game"));
        Phone.select("Load Game");
        waitForState(PegasusCanvas.stateGetReady);
        level = canvas().level;
        player = level.player;
        assertEquals(2, level.levelNumber);
        assertEquals(70, player.health);
        assertEquals(40, player.score);
        assertTrue(player.shieldActive);
        assertEquals(60, player.shieldPoints);
        assertFalse(player.isWeaponOwned(3));
        assertEquals(2, player.weaponIndex);
        assertEquals(PegasusMidlet.HARD, PegasusMidlet.getApp().getDifficulty());
        assertEquals(collected, level.computeScore() / 6 - player.score);
    }
}
