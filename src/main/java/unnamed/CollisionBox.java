package unnamed;

/**
 * Rectangular collision region with an inset hit area, tested against a
 * {@link CollisionSprite}.
 */
public final class CollisionBox
{
    public int     kind;

    /** Optional label. */
    public String  label = "";

    public boolean enabled = true;

    /** Set when the box is activated. */
    public boolean pending = false;

    /** Time (millis) of the last activation. */
    public long    activatedAt = 0L;

    /** Optional tag. */
    public int     tag;

    public int[]   extra;

    /** Optional duration. */
    public long    duration = 0L;

    public MapData map = null;

    public boolean solid = true;

    private int width, height;
    private int offsetX, offsetY;

    /** Insets applied to the bounding box so the hit area shrinks. */
    private int[] insets;

    /** Optional flag. */
    public boolean flagged;

    public CollisionBox(int width, int height, int objectType, boolean enabled)
    {
        this.width = width;
        this.height = height;
        kind = objectType;
        this.enabled = enabled;

        if(kind == 1)
        {
            setInset(2);
        }

        setInset(2);
    }

    public CollisionBox(int width, int height, int objectType, boolean enabled, boolean flagged)
    {
        this.width = width;
        this.height = height;
        kind = objectType;
        this.enabled = enabled;
        this.flagged = flagged;

        if(kind == 1)
        {
            setInset(2);
        }

        setInset(2);
    }

    public CollisionBox(int width, int height, int objectType, boolean enabled, int unused, int unused2)
    {
        this.width = width;
        this.height = height;
        kind = objectType;
        this.enabled = enabled;
        setInset(2);
    }

    public CollisionBox(int width, int height, int objectType, boolean enabled, String name)
    {
        this.width = width;
        this.height = height;
        kind = objectType;
        this.enabled = enabled;
        label = name;
        setInset(2);
    }

    public CollisionBox(int width, int height, int objectType, boolean enabled, int type)
    {
        this.width = width;
        this.height = height;
        kind = objectType;
        this.enabled = enabled;
        tag = type;
        setInset(2);
    }

    public CollisionBox(int width, int height, int objectType, boolean enabled, int type, long decay)
    {
        this.width = width;
        this.height = height;
        kind = objectType;
        this.enabled = enabled;
        tag = type;
        duration = decay;
        setInset(2);
    }

    public CollisionBox(int width, int height, int objectType, boolean enabled, int type, int[] extra, long decay)
    {
        this.width = width;
        this.height = height;
        kind = objectType;
        this.enabled = enabled;
        tag = type;
        this.extra = extra;
        duration = decay;
        setInset(2);
    }

    public CollisionBox(int width, int height, int objectType, boolean enabled, int type, int[] extra)
    {
        this.width = width;
        this.height = height;
        kind = objectType;
        this.enabled = enabled;
        tag = type;
        this.extra = extra;
        setInset(2);
    }

    /** Shrinks the hit rectangle inward by {@code pixels} on each side. */
    private void setInset(int pixels)
    {
        insets = new int[]{pixels, pixels, width - pixels * 2, height - pixels * 2};
    }

    /** Sets the position of this collider. */
    public final void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    // - Lifecycle -

    /**
     * Activates or deactivates the collider.
     *
     * <p>On activation, the box is marked pending and the activation time
     * is recorded.</p>
     */
    public final void setActive(boolean active)
    {
        this.active = active;

        if(this.active)
        {
            pending = true;
            activatedAt = System.currentTimeMillis();
        }
    }

    /** Sets the enabled flag. */
    public final void enable()
    {
        enabled = true;
    }

    /** Clears the enabled flag. */
    public final void disable()
    {
        enabled = false;
    }

    // - Hit detection -

    public boolean active = false;

    /** Returns true when this collider's effective AABB overlaps {@code cs}. */
    public final boolean overlaps(CollisionSprite cs)
    {
        boolean hit = false;

        int bx = offsetX;
        int by = offsetY;
        int bw = width;
        int bh = height;

        if(insets != null)
        {
            // Apply insets so the hit area is slightly smaller than the box.
            bx += insets[0];
            by += insets[1];
            bw = insets[2];
            bh = insets[3];
        }

        int[] cb = cs.bounds;
        int cx = cs.getX() + cb[0];
        int cy = cs.getY() + cb[1];
        int cw = cb[2];
        int ch = cb[3];

        if(by + bh >= cy && by <= cy + ch)
        {
            if(bx + bw >= cx && bx <= cx + cw)
            {
                hit = true;
            }
        }
        return hit;
    }
}
