/*
 * Holds one item's stats as public mutable fields, with no behavior of its own.
 */
package unnamed;

public final class ItemStats
{
  public String name;
  public int cost;
  public int speed;
  public int range;
  public int cooldown;
  public int accuracy;
  public int health;
  public boolean solid;
  public boolean visibleOnly;
  public boolean animatesWhenIdle;
  public int priority;
}
