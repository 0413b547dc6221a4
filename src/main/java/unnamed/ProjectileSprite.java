package unnamed;

import com.calvozo.engine.PegasusCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class ProjectileSprite extends Sprite {

	public ProjectileSprite(Image image, int x, int y, PegasusCanvas pegasusCanvas) {
		super(image, x, y);

		this.pegasusCanvas = pegasusCanvas;
	}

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

		if (collidesWith(obstacleLayer, false)) {
			setVisible(false);
			if (destroyOnHit == 1) {
				hit = true;
			}

			return;
		}

		Door path[] = pegasusCanvas.level.doors;

		for (int i = 0; i < path.length; ++i) {
			if (path[i].opened) continue;

			if (pegasusCanvas.isOnScreen(path[i])) {
				if (collidesWith(path[i], false)) {
					setVisible(false);
					if (destroyOnHit == 1) {
						hit = true;
					}

					return;
				}
			}
		}

		if (!pegasusCanvas.isOnScreen(this)) {
			setVisible(false);
			return;
		}
	}

	public final void setVelocity(int[] pos) {
		velocityX = pos[0];
		velocityY = pos[1];
	}

	public final void placeAt(int x, int y) {
		setPosition(x, y);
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
	public int speed;
	public int lifetime;
	public int damage;
	public boolean active;
	public boolean hit;
	public TiledLayer obstacleLayer;
	public int destroyOnHit;

}
