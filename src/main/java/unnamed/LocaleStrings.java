/*
 * Loads the string table from /locale/en.txt once, in the static initializer, and resolves keys
 * through GameUtil.lookupString, so a missing key comes back unchanged.
 */
package unnamed;

import java.util.Hashtable;

public final class LocaleStrings extends PropertiesLoader {
    private static Hashtable strings;

    static
    {
        new LocaleStrings();
    }

    public LocaleStrings()
    {
        strings = PropertiesLoader.loadProperties("/locale/en.txt");
    }

    public static String localize(String key)
    {
        return GameUtil.lookupString(key, strings);
    }
}
