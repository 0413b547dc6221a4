/*
 * Sprite for one fired projectile. placeAt records the launch point and setVelocity sets the step
 * taken on each update. Each call to update moves the sprite, advances its animation when it has
 * more than one frame, and hides it when it strikes the obstacle layer or a closed door, or leaves
 * the screen. isOutOfRange measures distance from the recorded launch point, so placeAt must run
 * before the projectile is fired.
 */
package unnamed;

import com.calvozo.engine.PegasusCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class ProjectileSprite extends Sprite {

	public ProjectileSprite(Image image, int frameWidth, int frameHeight, PegasusCanvas pegasusCanvas) {
		super(image, frameWidth, frameHeight);

		this.pegasusCanvas = pegasusCanvas;
	}

	/**
	 * Clears hit so that a reused projectile does not report an earlier impact.
	 */
	public final void activate() {
		setVisible(true);
		active = true;
		hit = false;
	}

	public final void update() {
		move(velocityX, velocityY);

		if (getFrameSequenceLength() > 1) {
			nextFrame();
		}

		// On a terrain or door collision, hit is set only when explodes equals 1; otherwise the
		// projectile just disappears.
		if (collidesWith(obstacleLayer, false)) {
			setVisible(false);
			if (explodes == 1) {
				hit = true;
			}

			return;
		}

		Door doors[] = pegasusCanvas.level.doors;

		for (int i = 0; i < doors.length; ++i) {
			// Opened doors never block the projectile, and doors off screen are not tested for
			// collision.
			if (doors[i].opened) continue;

			if (pegasusCanvas.isOnScreen(doors[i])) {
				if (collidesWith(doors[i], false)) {
					setVisible(false);
					if (explodes == 1) {
						hit = true;
					}

					return;
				}
			}
		}

		// Leaving the screen hides the projectile without setting hit.
		if (!pegasusCanvas.isOnScreen(this)) {
			setVisible(false);
			return;
		}
	}

	public final void setVelocity(int[] velocity) {
		velocityX = velocity[0];
		velocityY = velocity[1];
	}

	public final void placeAt(int x, int y) {
		setPosition(x, y);
		// The launch point is kept apart from the current position so that isOutOfRange can
		// measure the distance travelled.
		origin[0] = x;
		origin[1] = y;
	}

	// Compares the squared distance travelled from the launch point with the squared range.
	public final boolean isOutOfRange() {
		int dx = getX() - origin[0];
		int dy = getY() - origin[1];

		if (dx * dx + dy * dy >= range * range) {
			return true;
		}
		return false;
	}

	private int origin[] = new int[2];

	public int velocityX;
	public int velocityY;
	private PegasusCanvas pegasusCanvas;
	public int range;
	public int damage;
	public int weaponIndex;
	public int hitChance;
	public boolean active;
	public boolean hit;
	public TiledLayer obstacleLayer;
	public int explodes;

}
