package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameUtil {
    public static String getCategoryName(int categoryId) {
        return GameData.weaponNames[categoryId];
    }

    public static int getCategoryValue(int categoryId) {
        return GameData.weaponValues[categoryId];
    }

    public static String getUpgradeName(int rewardType) {
        switch (rewardType) {
            case 0:
                return "Buy Voodoo";
            case 1:
                return "Repair shields";
            default:
                return "";
        }
    }

    public static int getUpgradeLevel(int rewardType) {
        switch (rewardType) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    public static String lookupString(String key, Hashtable table) {
        String found;
        if ((found = (String) table.get(key.toLowerCase())) != null) {
            return found;
        }
        return key;
    }

    public static int lookupInt(String key, Hashtable table) {
        String found;
        if ((found = (String) table.get(key.toLowerCase())) != null) {
            return Integer.parseInt(found);
        }
        return 0;
    }

    public static int[] insertAt(int[] segments, int segment, int index) {
        int[] result = new int[segments.length + 1];
        int i = 0;
        for (; i < segments.length + 1; i++) {
            result[i] = i < index
                    ? segments[i]
                    : i == index
                            ? segment
                            : segments[i - 1];
        }
        return result;
    }

    public static int[] append(int[] ints, int low) {
        return insertAt(ints, low, ints.length);
    }

    public static int[] removeValue(int[] segments, int segment) {
        int result[] = new int[segments.length - 1];
        int found = 0;
        for (int segIndex = 0; segIndex < segments.length; segIndex++) {
            if (segments[segIndex] == segment) {
                found = segIndex;
                break;
            }
        }
        for (int i = 0; i < segments.length; i++) {
            if (i < found) {
                result[i] = segments[i];
            } else if (i > found) {
                result[i - 1] = segments[i];
            }
        }
        return result;
    }

    public static int[] removeAt(int[] segments, int index2) {
        int result[] = new int[segments.length - 1];
        for (int i = 0; i < segments.length; i++) {
            if (i < index2) {
                result[i] = segments[i];
            } else if (i > index2) {
                result[i - 1] = segments[i];
            }
        }
        return result;
    }

    public static int[][] shiftAndInsertRow(int[][] grid, int row[], int insertSwapIndex, int updsize) {
        for (int i = updsize; i >= insertSwapIndex; i--) {
            grid[i + 1] = grid[i];
        }
        grid[insertSwapIndex] = row;
        return grid;
    }

    public static int[] extractColumn(int[][] data2d, int xcol) {
        int column[] = new int[data2d.length];
        for (int i = 0; i < data2d.length; i++) {
            column[i] = data2d[i][xcol];
        }
        return column;
    }

    public static Vector wrapText(Vector v, int maxWidth, Font f) {
        Vector retVector = new Vector();
        String msg = "";
        String curLine = "";
        String nextToken = "";
        String br = "`";
        for (int i = 0; i < v.size(); i++) {
            // iterate through all the words to print and join them with
            // single spaces.
            msg = msg + v.elementAt(i);
            if (i < v.size() - 1) {
                msg += " ";
            }
        }
        for (int i = 0; i < msg.length(); i++) {
            String curC = msg.substring(i, i + 1);
            if (curC.equals(" ") | curC.equals(br)) {
                // that we've reached the end of the word. move what we
                // currently have in the nextToken string to the current line
                // if we can ...
                int bubbleWidth = f.stringWidth(curLine + nextToken);
                boolean willfit = ((bubbleWidth) <= maxWidth);
                if (willfit) {
                    // the word will fit, so move word to line ...
                    curLine = curLine + nextToken + (nextToken.equals("") ? "" : " ");
                } else {
                    // word won't fit - we're past the wrapping end of line.
                    // add the message parsed up to this point to the array of
                    // lines to be printed.
                    retVector.addElement(curLine);
                    // set the next line's first word to this word.
                    curLine = nextToken + " ";
                }
                nextToken = ""; // this word has been placed. clear it.
                if (curC.equals(br)) {
                    // that we have a forced linebreak.
                    retVector.addElement(curLine);
                    curLine = "";
                } else if (i == msg.length() - 1) {
                    // the current character is the last one in the string, and
                    // it is a blank space. add the current line.
                    retVector.addElement(curLine);
                }
            } else if (i == msg.length() - 1) {
                // surely whatever we've accumulated in the nextToken string
                // should be printed.
                // Check to see if it will even fit on the current line ...
                int fullWidth = f.stringWidth((curLine + nextToken + curC));
                if (fullWidth <= maxWidth) {
                    // CurLine already has a blank space as is. Just append the
                    // character and add the line.
                    curLine += nextToken + curC;
                    retVector.addElement(curLine);
                } else {
                    // word can't fit on previous line. add what we currently
                    // have, and add the last word as a line of its own.
                    retVector.addElement(curLine);
                    retVector.addElement(nextToken + curC);
                }
            } else {
                nextToken += curC;
            }
        }
        return retVector;
    }

    public static int divideRounded(int number, int divisor) {
        int result = number / divisor;
        if (((10 * (number % divisor)) / divisor) >= 5) {
            result++;
        }
        return result;
    }

    public static int[] fixedPointComponents(int magnitude, int deltaX, int deltaY) {
        if (deltaX == 0) {
            return new int[]{0, magnitude};
        } else if (deltaY == 0) {
            return new int[]{magnitude, 0};
        } else {
            int seg[] = new int[2];

            long squaredLength = FixedMath.toFixed((deltaX * deltaX) + (deltaY * deltaY));
            long L_mag = 1;
            try {
                L_mag = FixedMath.fixedSqrt(squaredLength);
            } catch (Exception e) {
                System.err.println(e);
            }

            long xcomp = FixedMath.fixedDivide(FixedMath.toFixed(deltaX * magnitude), L_mag);
            long ycomp = FixedMath.fixedDivide(FixedMath.toFixed(deltaY * magnitude), L_mag);

            seg[0] = Math.abs(FixedMath.toInt(xcomp));
            seg[1] = Math.abs(FixedMath.toInt(ycomp));
            return seg;
        }
    }

    public static void drawOutlinedString(Graphics g, String str, int x, int y, Font f) {
        g.setFont(f);
        g.setColor(255, 255, 255);
        g.drawString(str, x + 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(str, x, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(str, x - 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(str, x, y - 1, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0);
        g.drawString(str, x, y, Graphics.TOP | Graphics.HCENTER);
    }
}
