package unnamed;

public final class PathData {

    public int[] xs;
    public int[] ys;
    public int offsetX;
    public int offsetY;

    public PathData(int[] segments0, int[] segments1, int segments2, int segments3) {
        this.xs = segments0;
        this.ys = segments1;
        this.offsetX = segments2;
        this.offsetY = segments3;
    }
}
