/*
 * Moves a sprite and undoes or trims the step when it would overlap something solid.
 * moveWithCollision applies the step and lets level triggers veto it. It then asks collidesAt
 * about floor tiles, the enemies or the player, and closed doors, and slides along one axis when a
 * diagonal step is blocked. The canvas and level are fetched once in the constructor and shared by
 * every later move.
 */
package unnamed;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class CollisionSprite extends Sprite {
    /**
     * When true, moves test triggers and the level's enemy array; when false, they test against
     * the player only.
     */
    private boolean scansAllObjects;
    /**
     * Set when the player is hit and reset at the start of each move, so a diagonal slide that
     * finally succeeds can still leave it true.
     */
    public boolean hitPlayer;
    private PegasusCanvas game;
    private LevelController gameState;
    public int[] bounds;

    public CollisionSprite(Image image, int width, int height, boolean scanAll) {
        super(image, width, height);
        this.scansAllObjects = scanAll;
        this.game = PegasusMidlet.getApp().getGS();
        // Read once here; every later move uses this same level object.
        this.gameState = game.level;
    }

    // returns 0 if blocked, 1 if moved freely, 2 if moved only along x, 3 if moved only along y
    public final int moveWithCollision(int dx, int dy, boolean detectCollisions) {
        CollisionBox[] triggers;
        TiledLayer floor = game.floorMap;
        Enemy[] enemies = gameState.enemies;
        Door[] doors = gameState.doors;

        CollisionSprite[] collidables = scansAllObjects
                ? enemies
                : new CollisionSprite[] { gameState.player };

        // The step is applied before any test, so each blocked path must move back.
        this.move(dx, dy);
        hitPlayer = false;

        if (scansAllObjects) {
            boolean wallHit = false;
            triggers = gameState.triggers;

            for (int i = 0; i < triggers.length; i++) {
                CollisionBox trigger = triggers[i];
                // Kind 2 triggers fire even while pending, and every overlapping trigger is
                // activated before the move is undone.
                if (trigger.enabled && (trigger.kind == 2 || !trigger.pending) && trigger.overlaps(this)) {
                    trigger.setActive(true);
                    if (trigger.kind == 2 || trigger.kind == 1)
                        wallHit = true;
                }
            }

            if (wallHit) {
                this.move(-dx, -dy);
                return 0;
            }
        }

        boolean hit = collidesAt(floor, collidables, doors, detectCollisions);
        if (hit) {
            // For dx 2 and dy 3 from (0,0): try (2,0) and return 2, else try (0,3) and return 3,
            // else go back to (0,0) and return 0.
            if (dx != 0 && dy != 0) {
                this.move(0, -dy);
                hit = collidesAt(floor, collidables, doors, detectCollisions);
                if (hit) {
                    this.move(-dx, dy);
                    hit = collidesAt(floor, collidables, doors, detectCollisions);
                    if (hit) {
                        this.move(0, -dy);
                        return 0;
                    } else {
                        return 3;
                    }
                } else {
                    return 2;
                }
            } else {
                this.move(-dx, -dy);
                return 0;
            }
        } else {
            return 1;
        }
    }

    /**
     * Checks the floor, then visible on-screen sprites, then closed doors, and returns at the
     * first overlap; detect is passed as Sprite.collidesWith's pixel-level flag.
     */
    public final boolean collidesAt(TiledLayer floor, CollisionSprite[] others, Door[] doors, boolean detect) {
        if (this.collidesWith(floor, detect)) {
            return true;
        }

        for (int i = 0; i < others.length; i++) {
            if (others[i].isVisible() && game.isOnScreen(others[i])) {
                if (this.collidesWith(others[i], detect)) {
                    if (others[i].equals(gameState.player)) {
                        hitPlayer = true;
                    }
                    return true;
                }
            }
        }

        for (int i = 0; i < doors.length; i++) {
            if (!doors[i].opened && this.collidesWith(doors[i], detect)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Expects {x, y, width, height} within the frame.
     */
    public final void setBounds(int[] bounds) {
        this.bounds = bounds;
        defineCollisionRectangle(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
    }
}
