package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class PropertiesLoader {

    /**
     * Loads a non-binary file into a newly created Hashtable object, where
     * Strings are used as keys to identify properties (delimited by newline characters).
     * 
     * @param resourcePath the relative path to the resource
     * @return a Hashtable containing the key-value pairs for the resource
     */
    public static Hashtable loadProperties(final String resourcePath) {
        InputStream is = null;
        Hashtable toLoad = new Hashtable();
        toLoad.clear();
        
        try {
            is = PropertiesLoader.class.getResourceAsStream(resourcePath);

            boolean done = false;
            byte[] data = new byte[1];
            
            StringBuffer strBuff = new StringBuffer();
            String newLine;

            while (!done) {
                int read = is.read(data);
                if (read != -1 || strBuff.length() > 0) {
                    // the end of the file also ends a last line that has no newline
                    if (data[0] == (byte) '\n' || read == -1) {
                        newLine = strBuff.toString().trim();
                        if (!newLine.startsWith("#")
                            && newLine.length() > 2
                            && newLine.indexOf('=') != -1) {
                            // adds a new value to the table, unless
                            // we find a comment
                            toLoad.put(newLine.substring(0, newLine.indexOf('=')).trim().toLowerCase(),
                                    newLine.substring(newLine.indexOf('=') + 1).trim());
                        }
                        strBuff.setLength(0);
                    } else {
                        strBuff.append((char) data[0]);

                    }
                } else {
                    done = true;
                }
            }

        } catch (java.io.IOException e) {
            System.out.println("Error loading resources: " + e);
            if (PegasusMidlet.getApp() != null) {
                PegasusMidlet.getApp().addError("IO error: " + e);
            }
        } catch (OutOfMemoryError e) {
            if (PegasusMidlet.getApp() != null) {
                PegasusMidlet.getApp().addError("out of memory: " + "Loadable");
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                if (PegasusMidlet.getApp() != null) {
                    PegasusMidlet.getApp().addError("caught closing error: " + e);
                }
            }
        }
        
        return toLoad;
    }
}
