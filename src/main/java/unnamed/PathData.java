/*
 * Holds per-path data in public fields: frame indices, a collision box array, explodes and range,
 * all set by the constructor.
 */
package unnamed;

public final class PathData {

    public int[] frames;
    public int[] collisionBox;
    public int explodes;
    public int range;

    public PathData(int[] frames, int[] collisionBox, int explodes, int range) {
        this.frames = frames;
        this.collisionBox = collisionBox;
        this.explodes = explodes;
        this.range = range;
    }
}
