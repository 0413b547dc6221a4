/*
 * Holds one unit's combat and animation settings. The constructor sets them once, and they are
 * then read through public fields.
 */
package unnamed;

public final class UnitDefinition {

	public UnitDefinition(String name, int mode, int bulletKind, int power, int hitChance,
			int fireDelay, int hitWidth, int hitHeight, int[] offset, int[] rightFrames,
			int rightTransform, int[] leftFrames, int leftTransform, int[] upFrames, int verticalTransform,
			int[] downFrames, int downTransform, int bulletSpeed, String fireSound, int[] bulletOffsetX,
			int[] bulletOffsetY) {

		this.mode = mode;
		this.bulletKind = bulletKind;
		this.power = power;
		this.hitChance = hitChance;
		this.fireDelay = fireDelay;

		this.hitWidth = hitWidth;
		this.hitHeight = hitHeight;

		// The caller's array replaces the four-element default, so it is shared by reference
		// rather than copied.
		this.offset = offset;
		this.rightFrames = rightFrames;
		this.rightTransform = rightTransform;

		this.leftFrames = leftFrames;
		this.leftTransform = leftTransform;

		this.upFrames = upFrames;
		// Upward frames are paired with the field verticalTransform.
		this.verticalTransform = verticalTransform;

		this.downFrames = downFrames;
		this.bulletSpeed = bulletSpeed;

		this.fireSound = fireSound;

		// Bullet offset arrays are kept by reference, like the frame arrays.
		this.bulletOffsetX = bulletOffsetX;
		this.bulletOffsetY = bulletOffsetY;
	}

	/**
	 * The int delay passed to the constructor is widened to long.
	 */
	public long fireDelay;

	public int bulletOffsetY[];
	public int bulletOffsetX[];
	public int bulletSpeed;
	public int verticalTransform;
	public int rightTransform;
	public int leftTransform;
	public int power;
	public int hitChance;
	public int hitWidth;
	public int hitHeight;
	public int mode;
	public int bulletKind;
	public int offset[] = new int[4];
	public int rightFrames[];
	public int leftFrames[];
	public int upFrames[];
	public int downFrames[];
	public String fireSound;
}
