/*
 * Loads a properties resource whose final line lacks a trailing newline and checks that both
 * entries, including that last one, are kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class PropertiesLoaderTest {

    @Test
    public void theLastLineCountsWithoutANewlineAfterIt() {
        Hashtable table = PropertiesLoader.loadProperties("/no-newline.txt");
        assertEquals("1", table.get("first"));
        assertEquals("2", table.get("last"));
        assertEquals(2, table.size());
    }
}
