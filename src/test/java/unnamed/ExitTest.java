/*
 * Checks that Exit on the main menu first asks "Are you sure?". No leads back to the menu, and Yes
 * leaves it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksFirstAndYesEndsTheMidlet() {
        Phone.mainMenu();
        Phone.command("Exit");
        assertEquals("Are you sure?", Phone.current().getTitle());
        Phone.select("No");
        assertTrue(Arrays.asList(Phone.rows()).contains("New Game"));
        Phone.command("Exit");
        Phone.select("Yes");
        // After Yes, the displayed screen is no longer a MainMenu.
        assertFalse(Phone.current() instanceof MainMenu);
    }
}
