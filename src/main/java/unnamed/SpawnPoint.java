/*
 * A plain holder for one point's pixel coordinates.
 */
package unnamed;

public final class SpawnPoint {
	public int x, y;
}
