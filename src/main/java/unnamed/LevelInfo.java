/*
 * Mutable record with public fields and no behaviour; each field holds Java's default zero, false
 * or null until a caller sets it.
 */
package unnamed;

public final class LevelInfo {
    public int level;
    public int slot;
    public int rank;
    public String title;
    public int cost;
    public String description;
    public boolean equipped;
    public boolean unlocked;
    public int[] requirements;
    public long timestamp;
    public int quantity;
}
