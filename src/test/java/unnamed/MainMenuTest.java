package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvozo.engine.PegasusMidlet;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * Checks the main menu's title, rows and submenus through Phone: the version in the title, saved
 * effects volume, Story and Help texts, About, and the Error Log entry.
 */
public class MainMenuTest {

    /**
     * Reads the first item of a Form screen as a StringItem, where these text screens put their
     * body.
     */
    private static String text(Object screen) {
        return ((StringItem) ((Form) screen).get(0)).getText();
    }

    @Test
    public void anyKeyOnTheSplashOpensTheMenuTitledWithTheVersion() {
        MainMenu menu = Phone.mainMenu();
        assertEquals("Pegasus v" + PegasusMidlet.getApp().getAppProperty("MIDlet-Version"), menu.getTitle());
        assertTrue(Arrays.asList(Phone.rows()).containsAll(Arrays.asList(
                new String[] {"New Game", "Volume", "Story", "High Scores", "About", "Help"})));
    }

    @Test
    public void theChosenVolumeIsSavedAndLoadedBack() throws Exception {
        Phone.mainMenu();
        Phone.select("Volume");
        assertEquals("Effects Volume", Phone.current().getTitle());
        Phone.select("Low");
        assertTrue(Phone.current() instanceof MainMenu);
        PegasusMidlet app = PegasusMidlet.getApp();
        // Low is stored as an effects volume of 20.
        assertEquals(20, app.getEffectsVolume());
        app.setEffectsVolume(100);
        // Clears the private started flag so that startApp runs its startup path again and reloads
        // the settings. Setting the volume to 100 beforehand is what makes that reload visible.
        java.lang.reflect.Field started = PegasusMidlet.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(app, false);
        app.startApp(); // the next start, which saves the settings it loaded
        assertEquals(20, app.getEffectsVolume());
        assertTrue(app.loadSettings());
        assertEquals(20, app.getEffectsVolume());
    }

    @Test
    public void storyAndHelpOpenEachTextAndBackReturns() {
        // The first entry of each row is the submenu; the rest are its entries, each localized
        // under the key "Submenu.Entry".
        String[][] menus = {{"Story", "Morte", "Husks", "Voodoo"}, {"Help", "Weapons", "Civilians", "Objects"}};
        for (int m = 0; m < menus.length; m++) {
            Phone.mainMenu();
            Phone.select(menus[m][0]);
            for (int i = 1; i < menus[m].length; i++) {
                Phone.select(menus[m][i]);
                assertTrue(Phone.current() instanceof TextScreen);
                assertEquals(menus[m][i], Phone.current().getTitle());
                assertEquals(LocaleStrings.localize(menus[m][0] + "." + menus[m][i]), text(Phone.current()));
                // Fails if localize handed back the raw key, meaning the text is missing.
                assertFalse(text(Phone.current()).startsWith(menus[m][0] + "."));
                Phone.command("Back");
                assertEquals(menus[m][0], Phone.current().getTitle());
            }
            Phone.command("Back");
            assertTrue(Phone.rows()[0].length() > 0);
            assertTrue(Arrays.asList(Phone.rows()).contains("New Game"));
        }
    }

    @Test
    public void aboutShowsTheTextWithTheVersion() {
        Phone.mainMenu();
        Phone.select("About");
        // The About text is the localized General.About, followed by " Version " and the
        // MIDlet-Version attribute.
        assertEquals(LocaleStrings.localize("General.About") + " Version "
                + PegasusMidlet.getApp().getAppProperty("MIDlet-Version"), text(Phone.current()));
    }

    @Test
    public void theErrorLogIsOfferedOnlyWhenErrorsWereLogged() {
        Phone.mainMenu();
        assertFalse(Arrays.asList(Phone.rows()).contains("Error Log"));
        PegasusMidlet.getApp().addError("first");
        PegasusMidlet.getApp().addError("second");
        Phone.mainMenu();
        Phone.select("Error Log");
        // Each error is followed by a "  /  " separator, the last one included.
        assertEquals("first  /  second  /  ", text(Phone.current()));
        // The error list belongs to the shared MIDlet, so it is cleared here to keep the Error Log
        // row from showing up in later tests.
        PegasusMidlet.getApp().getErrors().removeAllElements();
    }
}
