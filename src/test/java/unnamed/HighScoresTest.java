/*
 * Runs High Scores against a local Python stub started on a free port, with the stub's address
 * supplied to the MIDlet through a temporary JAD. One score from another player is posted first,
 * so the tester's score ranks second. The test then checks that the name is asked only on the
 * first visit, and that the menu stays put once the stub is stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvozo.engine.PegasusMidlet;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** High Scores against stubs/highscores.py, pointed at by the JAD attribute High-Scores-URL. */
public class HighScoresTest {

    private Process server;

    /**
     * Returns the text of item i on the current Form, which must be a StringItem.
     */
    private static String line(int i) {
        return ((StringItem) ((Form) Phone.current()).get(i)).getText();
    }

    /**
     * The scores screen counts as ready once the first Form item is a StringItem rather than the
     * name TextField.
     */
    private static void waitForScores() {
        Phone.waitFor("the scores", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof Form && ((Form) Phone.current()).get(0) instanceof StringItem;
            }
        });
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void theNameIsAskedOnceThenTheRankAndTopThreeShow() throws Exception {
        // Port 0 asks the system for a free port, which is then closed so the stub can bind to it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        server = new ProcessBuilder("python3", "stubs/highscores.py", String.valueOf(port)).inheritIO().start();
        String address = "http://127.0.0.1:" + port + "/high_scores/zombie.html?";
        File jad = File.createTempFile("pegasus", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Version: 1.0.0\nHigh-Scores-URL: " + address + "\n");
        out.close();
        // Retries up to 50 times, 100 ms apart (about five seconds), until the stub accepts the
        // request. The request also records ace with 500 points.
        for (int i = 0; ; i++) { // another player's score, once the stand-in listens
            try {
                InputStream in = new URL(address + "&score=500&user_id=1&name=ace&platform=x&model=y").openStream();
                in.close();
                break;
            } catch (java.io.IOException e) {
                assertTrue("the stand-in starts", i < 50);
                Phone.sleep(100);
            }
        }

        // Phone.start only honours the JAD on the first start in the JVM, so this test must be the
        // first to start the phone.
        Phone.start(jad.getPath());
        Phone.mainMenu();
        Phone.select("High Scores");
        assertTrue(Phone.current() instanceof Form);
        ((TextField) ((Form) Phone.current()).get(0)).setString("tester");
        Phone.command("OK");
        waitForScores();
        int score = PegasusMidlet.getApp().getGS().level.computeScore();
        assertEquals("YOUR RANK: 2", line(0));
        assertEquals("YOUR SCORE: " + score, line(1));
        assertEquals("1. ace (500)", line(3));
        assertEquals("2. tester (" + score + ")", line(4));
        Phone.command("Back");
        assertTrue(Phone.current() instanceof MainMenu);

        // The second visit shows the scores directly, with no name form.
        Phone.select("High Scores");
        waitForScores();
        assertEquals("YOUR RANK: 2", line(0));

        server.destroy();
        server.waitFor();
        Phone.command("Back");
        Phone.select("High Scores");
        // With the stub gone, the selection is expected to land back on the main menu within a
        // second.
        Phone.sleep(1000);
        assertTrue("no scores without the server", Phone.current() instanceof MainMenu);
    }
}
