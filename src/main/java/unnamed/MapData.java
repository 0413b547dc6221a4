/*
 * Plain holder of public fields with no methods; its state is read and written directly.
 */
package unnamed;

import java.util.Vector;

public final class MapData {

	public boolean dirty;
	public String label;
	public ColorScheme owner;
	public Vector items;
	public int count;
	public Vector pools[];
	public Vector buckets[];
}
