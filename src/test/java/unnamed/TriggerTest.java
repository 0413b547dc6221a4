/*
 * Drives a running game through the Phone harness to check level triggers, message terminals, the
 * store and level ends. Each test starts the app, picks a first level and begins an Easy game. The
 * helpers then place the player and walk it into a tile, wait on the canvas state, and close
 * screens with OK before pausing again, so that Phone.step can advance the level frame by frame.
 * Private screen fields are read by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusMidlet;

import org.junit.Test;

public class TriggerTest {

    /**
     * Fetches the game canvas afresh on each call through the app's getGS accessor.
     */
    private static PegasusCanvas canvas() {
        return PegasusMidlet.getApp().getGS();
    }

    /** Puts the player on the tile left of (tileX, tileY) and walks it right into that tile. */
    private static void touch(LevelController level, int tileX, int tileY) {
        // Tiles are 24 pixels wide, so touch(level, 10, 1) starts the player at (220, 28), four
        // pixels inside tile (9, 1). Holding RIGHT for three steps carries it into tile (10, 1),
        // and the six steps after release let the trigger's effect run.
        level.player.setPosition((tileX - 1) * 24 + 4, tileY * 24 + 4);
        Phone.hold(Phone.RIGHT);
        Phone.step(level, 3);
        Phone.release(Phone.RIGHT);
        Phone.step(level, 6);
    }

    /**
     * Blocks in Phone.waitFor until the canvas reports the given state; the label names the wait
     * in the harness.
     */
    private static void waitForState(final int state) {
        Phone.waitFor("canvas state " + state, new Phone.Condition() {
            public boolean holds() {
                return canvas().state == state;
            }
        });
    }

    /** Leaves a store or message screen with OK and pauses the game again for stepping. */
    private static void closeScreen() {
        canvas().getKeyStates(); // clears the latched walk, which would walk the player back in
        Phone.command("OK");
        waitForState(PegasusCanvas.stateMenu);
        // Pausing after the menu state returns means that later Phone.step calls alone advance the
        // level; the Menu and Status commands confirm the paused screen.
        canvas().pauseGame();
        assertTrue(Phone.hasCommand("Menu") && Phone.hasCommand("Status"));
    }

    @Test
    public void everyTriggerTypeDoesWhatProcessEventsSays() throws Exception {
        // The tile coordinates passed to touch below depend on the layout of level 9, the level
        // this game starts on.
        Phone.start().setFirstLevel(9);
        LevelController level = Phone.newGame("Easy");
        // The triggers array holds one box per enemy first, so level trigger k sits at t[e + k];
        // with two enemies, trigger 5 would be t[7].
        int e = level.enemies.length;
        CollisionBox[] t = level.triggers;

        touch(level, 10, 1); // enable trigger 5
        assertTrue(t[e + 5].enabled);
        touch(level, 12, 1); // disable trigger 14
        assertFalse(t[e + 14].enabled);
        touch(level, 8, 1); // enable enemy 0
        assertTrue(t[0].enabled);
        // Enabling alone leaves the private thinkDelay at Integer.MAX_VALUE; aggravating then sets
        // it to the value from GameData.characters[0].
        assertEquals(Integer.MAX_VALUE, field(level.enemies[0], "thinkDelay"));
        touch(level, 2, 3); // aggrevate enemy 0
        assertEquals(GameData.characters[0].thinkDelay, field(level.enemies[0], "thinkDelay"));
        touch(level, 4, 3); // door 0
        assertTrue(level.doors[0].opened);
        // The switch's frame flag is recorded first because the object trigger toggles it rather
        // than setting a fixed value.
        boolean objectOn = level.switches[0].alternateFrames;
        touch(level, 6, 3); // object 0
        assertEquals(!objectOn, level.switches[0].alternateFrames);

        touch(level, 4, 1); // message
        waitForState(PegasusCanvas.stateComputerScreen);
        assertEquals("a note", level.activeTrigger.buckets[0].elementAt(0));
        closeScreen();
        // This unlock relies on trigger 1 having been touched by an earlier step, so the order of
        // these touches matters.
        touch(level, 8, 3); // unlock trigger 10, once trigger 1 was touched
        assertTrue(t[e + 10].enabled);

        touch(level, 14, 5); // enemy 0's own trigger wakes it
        assertTrue(level.enemies[0].active);
        touch(level, 10, 3); // dead mans: enemy 1 never woke, so trigger 11 (kill group1) fires
        // One more frame lets the kill group1 effect land, leaving trigger 11 pending and enemy
        // 0's health at zero or below.
        Phone.step(level, 1);
        assertTrue(t[e + 11].pending);
        assertTrue(level.enemies[0].health <= 0);

        // Enemy 1 is woken and made always aware so that it is among the enemies kill group2
        // reaches; its health must then drop by at least 200.
        level.enemies[1].activate();
        level.enemies[1].alwaysAware = true;
        int health = level.enemies[1].health;
        touch(level, 2, 5); // kill group2 blasts the enemies that take it
        assertTrue(level.enemies[1].health <= health - 200);

        touch(level, 6, 1); // change mission
        assertEquals("goal two", level.missionMessages.buckets[0].elementAt(0));

        touch(level, 2, 1); // store
        waitForState(PegasusCanvas.stateComputerScreen);
        assertEquals(1, level.getMessages().size());
        closeScreen();
        // A second touch of the same store tile must leave the game in statePaused instead of
        // opening the store again.
        touch(level, 2, 1);
        assertEquals("a store serves once", PegasusCanvas.statePaused, canvas().state);
    }

    private static void waitForCommand(final String label) {
        Phone.waitFor("the " + label + " command", new Phone.Condition() {
            public boolean holds() {
                return Phone.hasCommand(label);
            }
        });
    }

    @Test
    public void aMessageTerminalShowsItsHeadingsAndTextsAndCanBeReadAgain() {
        Phone.start().setFirstLevel(1);
        LevelController level = Phone.newGame("Easy");
        // Two visits show that the terminal can be read again after closing. The player starts at
        // (52, 172) and walks left; an x of 44 afterwards shows that the terminal stopped it.
        for (int visit = 0; visit < 2; visit++) {
            level.player.setPosition(2 * 24 + 4, 7 * 24 + 4);
            Phone.hold(Phone.LEFT);
            Phone.step(level, 3);
            Phone.release(Phone.LEFT);
            waitForState(PegasusCanvas.stateComputerScreen);
            waitForCommand("Select");
            // FIRE and the '2' key each open an entry, as the Back command shows; Back returns to
            // the Select list, and the final Back leaves the screen waiting for OK.
            Phone.press(Phone.FIRE);
            waitForCommand("Back");
            assertEquals("a terminal stops the player", 44, level.player.getX());
            Phone.command("Back");
            waitForCommand("Select");
            Phone.press('2');
            waitForCommand("Back");
            Phone.command("Back");
            waitForCommand("OK");
            closeScreen();
        }
    }

    @Test
    public void theStoreSellsWeaponsAndTheShieldAndVoodooHealsForCash() {
        Phone.start().setFirstLevel(1);
        LevelController level = Phone.newGame("Easy");
        PlayerSprite player = level.player;
        // Score serves as cash: 300 pays for the shotgun (100) and the shield (100) and leaves 100
        // for healing. Clearing ownedWeapons[3] makes the shotgun unowned, so the purchase can be
        // checked.
        player.score = 300;
        player.health = 50;
        player.ownedWeapons[3] = 0;
        touch(level, 5, 1);
        waitForState(PegasusCanvas.stateComputerScreen);
        waitForCommand("Select");
        Phone.press('1'); // 1. Buy weapons
        waitForCommand("Buy");
        Phone.press('2'); // 2. shotgun
        waitForCommand("Select");
        Phone.press('1'); // yes
        waitForCommand("OK");
        assertTrue(player.isWeaponOwned(3));
        assertEquals(3, player.weaponIndex);
        assertEquals(200, player.score);

        Phone.press('1');
        waitForCommand("Buy");
        Phone.press('3'); // 3. shield
        waitForCommand("Select");
        Phone.press('1');
        waitForCommand("OK");
        assertTrue(player.shieldActive);
        assertEquals(100, player.shieldPoints);
        assertEquals(100, player.score);

        Phone.press('2'); // 2. Buy Voodoo
        waitForCommand("Back");
        Phone.press('1'); // heal
        waitForCommand("Buy");
        // Healing starts at 50 points and one DOWN lowers it by 5, or by 10 if the press counts as
        // long. Health therefore ends at 95 or 90, and score at 55 or 60.
        Phone.press(Phone.DOWN); // 50 down by 5 (a long press counts twice)
        Phone.press(Phone.FIRE);
        waitForCommand("Select");
        Phone.press('1');
        waitForCommand("OK");
        assertTrue(player.health == 95 || player.health == 90);
        assertEquals("a point costs a dollar", 100 - (player.health - 50), player.score);
        closeScreen();

        // A fresh game restores the store's stock, so the shield offer, message "4", returns after
        // being bought above.
        level = Phone.newGame("Easy");
        touch(level, 5, 1);
        waitForState(PegasusCanvas.stateComputerScreen);
        assertTrue("a new game's store offers the shield again", level.getMessages().contains("4"));
        closeScreen();
    }

    private static int field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own runtime class, not
        // inherited ones; a missing field throws NoSuchFieldException and fails the test.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(owner);
    }

    @Test
    public void aStoreListLongerThanTheScreenScrollsToTheChosenRow() throws Exception {
        Phone.start().setFirstLevel(1);
        LevelController level = Phone.newGame("Easy");
        touch(level, 5, 1);
        waitForState(PegasusCanvas.stateComputerScreen);
        waitForCommand("Select");
        // Twenty extra "2" rows are appended before the weapon list opens, making the list longer
        // than the rows the screen shows.
        for (int i = 0; i < 20; i++) {
            level.getMessages().addElement("2");
        }
        Phone.press('1'); // 1. Buy weapons
        waitForCommand("Buy");
        java.lang.reflect.Field f = PegasusCanvas.class.getDeclaredField("computerScreen");
        f.setAccessible(true);
        Object store = f.get(canvas());
        // UP from the first row wraps to the last rows; the loop stops once idx leaves 0, after at
        // most five presses.
        for (int i = 0; i < 5 && field(store, "idx") == 0; i++) {
            Phone.press(Phone.UP); // from the first row round to the last ones
        }
        int row = field(store, "idx"), top = field(store, "scrollIndex");
        assertTrue(row > field(store, "visibleCount"));
        // The chosen row must lie past the first screenful yet inside the window starting at
        // scrollIndex; for example, row 22 with 8 visible rows needs top between 15 and 22.
        assertTrue("row " + row + " shows from row " + top, top <= row && row < top + field(store, "visibleCount"));
        Phone.command("Back");
        waitForCommand("OK");
        closeScreen();
    }

    @Test
    public void theLevelEndSavesAndLoadsTheNextLevelAndTheLastEndsTheGame() {
        Phone.start().setFirstLevel(1);
        LevelController level = Phone.newGame("Easy");
        touch(level, 12, 8);
        canvas().resumeGame(); // the wake delays of the enemies' triggers hold the exit back a while
        waitForState(PegasusCanvas.stateGetReady);
        // Reaching the exit of level 1 advances the same LevelController to level 2, leaves a
        // saved game, and loadLevel reads level 2 back from it.
        assertEquals(2, level.levelNumber);
        assertTrue(PegasusMidlet.getApp().hasSavedGame());
        assertEquals(2, PegasusMidlet.getApp().loadLevel().levelNumber);

        // Starting at level 8, the same exit leads to the game-over state and then to the main
        // menu.
        PegasusMidlet.getApp().setFirstLevel(8);
        level = Phone.newGame("Easy");
        touch(level, 12, 8);
        canvas().resumeGame();
        waitForState(PegasusCanvas.stateGameOver);
        Phone.waitFor("the menu", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof MainMenu;
            }
        });
    }
}
