/*
 * Starts the MIDlet through the Phone harness, polls until the current screen is a LoadingCanvas,
 * then asserts that this screen is shown.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletStartsOnItsLoadingSplash() {
        Phone.start();
        Phone.waitFor("the splash", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof LoadingCanvas;
            }
        });
        assertTrue(Phone.current() instanceof LoadingCanvas);
    }
}
