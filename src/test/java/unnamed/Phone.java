package unnamed;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless phone and presses its keys and commands. */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private static boolean started;

    public static PegasusMidlet start() {
        return start(null);
    }

    /** Starts the MIDlet once per JVM; a JAD given here supplies its attributes (getAppProperty). */
    public static PegasusMidlet start(String jad) {
        if (!started) {
            started = true;
            Headless.main(jad == null
                    ? new String[] {"--appclassloader", "system", PegasusMidlet.class.getName()}
                    : new String[] {"--appclassloader", "system", PegasusMidlet.class.getName(), "--propertiesjad", jad});
        }
        return PegasusMidlet.getApp();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** From the splash or any screen to the main menu, the way the player gets there. */
    public static MainMenu mainMenu() {
        start();
        waitFor("the first screen", new Condition() {
            public boolean holds() {
                return current() != null;
            }
        });
        final Displayable old = current();
        if (old instanceof LoadingCanvas) {
            waitFor("the splash to take a key", new Condition() {
                public boolean holds() {
                    return ((LoadingCanvas) current()).anyKeyReady;
                }
            });
            press(FIRE);
        } else {
            PegasusMidlet.getApp().activateMenu();
        }
        waitFor("a new main menu", new Condition() {
            public boolean holds() {
                return current() instanceof MainMenu && current() != old;
            }
        });
        return (MainMenu) current();
    }

    /** Chooses the row of the current list that reads label. */
    public static void select(String label) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                sleep(150);
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + list.getTitle());
    }

    public static String[] rows() {
        List list = (List) current();
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds a key for about 150 ms, so that a screen sampling every 100 ms sees it. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(150);
        display().keyReleased(keyCode);
        sleep(50);
    }

    /** Starts a new game at the given difficulty and pauses it once the level plays, so a test can step it. */
    public static LevelController newGame(String difficulty) {
        mainMenu();
        select("New Game");
        confirm();
        select(difficulty);
        final com.calvozo.engine.PegasusCanvas canvas = PegasusMidlet.getApp().getGS();
        waitFor("the level to play", new Condition() {
            public boolean holds() {
                return canvas.state == com.calvozo.engine.PegasusCanvas.stateMenu;
            }
        });
        canvas.pauseGame();
        return canvas.level;
    }

    /** Answers Yes when the menu asks "Are you sure?" (New Game while a game runs). */
    public static void confirm() {
        if (((MainMenu) current()).getTitle().startsWith("Are you sure")) {
            select("Yes");
        }
    }

    public static void hold(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** Runs the level's update the given number of times, 100 ms apart, as the canvas does. */
    public static void step(LevelController level, int times) {
        com.calvozo.engine.PegasusCanvas canvas = PegasusMidlet.getApp().getGS();
        for (int i = 0; i < times && canvas.state == com.calvozo.engine.PegasusCanvas.statePaused; i++) {
            canvas.centerViewOnPlayer();
            level.update();
            sleep(100);
        }
    }

    public static void command(String label) {
        Displayable d = current();
        Command c = findCommand(d, label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + d);
        }
        display().commandAction(c, d);
        sleep(150);
    }

    public static boolean hasCommand(String label) {
        return findCommand(current(), label) != null;
    }

    private static Command findCommand(Displayable d, String label) {
        try {
            java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            java.util.Vector commands = (java.util.Vector) m.invoke(d);
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (c.getLabel().equals(label)) {
                    return c;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
