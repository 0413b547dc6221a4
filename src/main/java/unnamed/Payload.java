package unnamed;

/**
 * Plain data holder for an item payload.
 */
public final class Payload
{
    public int  kind;
    public int  amount;

    public int  count;

    public boolean hidden;

    public boolean consumed;

    /** Optional text label. */
    public String message;
}
