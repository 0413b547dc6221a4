/*
 * Public fields describing one door: tile position, variant, lock state and key.
 */
package unnamed;

public final class DoorData {

    public int tileX;
    public int tileY;
    public int variant;
    public boolean locked;
    public boolean open;
    public String keyName;
}
