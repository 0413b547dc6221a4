/*
 * Plain data record for sprite size, name, kind and the solid flag, all public and unset until
 * assigned.
 */
package unnamed;

public final class TileDef {

    public int spriteWidth;
    public int spriteHeight;
    public String name;
    public int kind;
    public boolean solid;
}
