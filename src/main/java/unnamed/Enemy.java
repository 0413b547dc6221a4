/*
 * Builds an enemy sprite from the per-type table in GameData, choosing the cooldown, damage, cash
 * drop, hit chance and bullet speed by the app's difficulty. Once per frame, update() checks line of
 * sight over the collision layer. It then steers toward the target, or toward a waypoint that
 * nextWaypoint picks from the level's nodes, moves with collision and chooses an animation from
 * its velocity. Level references, tile sizes and the center scratch values are static, so every
 * enemy shares them. Each construction raises the refresh flags, and the next update of any enemy
 * reloads the references. setChasing and the cooldown methods are called from outside to switch
 * animation sets and time actions.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.util.Random;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class Enemy extends CollisionSprite {

	private static PegasusMidlet app;
	private static LevelController levelMap;
	private static TiledLayer collisionLayer;
	private static int tileWidth;
	private static int tileHeight;
	/**
	 * Each enemy has its own generator; it drives both the think roll and the random turns of
	 * stationary enemies.
	 */
	private Random random;
	
	private int speed;
	private Sprite target;
	/**
	 * Roughly one update in thinkDelay re-plans; it must never be 0, because update takes a
	 * remainder by it.
	 */
	private int thinkDelay;
	private int baseThinkDelay;
	public int health;
	private int maxHealth;
	private int typeIndex;
	private long cooldownMs;
	public int attackType;
	public int hitChance;
	/**
	 * Starts at 0, so the first isCoolingDown call reports no cooldown.
	 */
	private long lastActionTime;

	public int bulletSpeed;
	public int damage = 0;
	
	// status
	public boolean active = false;
	public long spawnTime;
	/**
	 * Moving enemies use 0 idle, 1 up, 2 right, 3 down and 4 left; enemies with speed 0 use 1 to 8
	 * for eight facings; -1 means no sequence is chosen yet.
	 */
	private int animState = 0;
	
	// level nodelinks
	private static int[][] nodeLinks;
	
	// gameDefined frames
	private int[] upFrames;
	private int[] downFrames;
	private int[] leftFrames;
	private int[] rightFrames;
	private int[] deathFrames;
	private int[] spawnFrames;
	private int upTransform;
	private int downTransform;
	private int leftTransform;
	private int rightTransform;
	
	private int[] attackFrames;
	private int[] walkFrames;
	private int[] idleFrames;
	private int[] alertFrames;
	
	public boolean hasSight;
	
	/**
	 * Static, so constructing any enemy makes the next update of any enemy reload the shared
	 * references.
	 */
	private static boolean needsLevelRefs;
	private static boolean needsTileRefs;
	
	// direction
	private int velX = 0;
	private int velY = 0;
	
	// path following
	private int[] waypoint = new int[2];
	/**
	 * True while waypoint holds a path node rather than the target's center; it stops a new node
	 * search on every think step.
	 */
	private boolean followingPath = false;
	
	public int cashDrop;
	
	public int deathType;
	public boolean canFly;
	public boolean alwaysAware;
	public int bulletKind;
	
	public boolean chasing = false;
	
	/**
	 * False when any of the four optional sequences is null, which turns setChasing's sequence
	 * swap off.
	 */
	private boolean hasAllFrames = true;
	
	/**
	 * health is not set here and stays 0 until resetHealth, so the enemy neither thinks nor moves
	 * until then. A difficulty other than 0, 1 or 2 leaves the difficulty fields at 0.
	 */
	public Enemy(Sprite theTarget, int enemyType, boolean stationary) {
		super(SpriteAssets.blankImage, 1, 1, false);
		
		app = PegasusMidlet.getApp();
		random = new Random();
		needsLevelRefs = true;
		needsTileRefs = true;
		
		target = theTarget;
		this.typeIndex = enemyType;
		
		// set vars
		switch(PegasusMidlet.getApp().getDifficulty()) {
			case 0:
				cooldownMs = GameData.characters[typeIndex].easyCooldown;
				damage = GameData.characters[typeIndex].easyDamage;
				cashDrop = GameData.characters[typeIndex].easyCashDrop;
				hitChance = GameData.characters[typeIndex].easyHitChance;
				bulletSpeed = GameData.characters[typeIndex].easyBulletSpeed;
				break;
			case 1:
				cooldownMs = GameData.characters[typeIndex].mediumCooldown;
				damage = GameData.characters[typeIndex].mediumDamage;
				cashDrop = GameData.characters[typeIndex].mediumCashDrop;
				hitChance = GameData.characters[typeIndex].mediumHitChance;
				bulletSpeed = GameData.characters[typeIndex].mediumBulletSpeed;
				break;
			case 2:
				cooldownMs = GameData.characters[typeIndex].hardCooldown;
				damage = GameData.characters[typeIndex].hardDamage;
				cashDrop = GameData.characters[typeIndex].hardCashDrop;
				hitChance = GameData.characters[typeIndex].hardHitChance;
				bulletSpeed = GameData.characters[typeIndex].hardBulletSpeed;
				break;
		}
		maxHealth = GameData.characters[typeIndex].maxHealth;
		speed = GameData.characters[typeIndex].speed;
		baseThinkDelay = GameData.characters[typeIndex].thinkDelay;
		attackType = GameData.characters[typeIndex].attackType;
		
		// setup graphics
		setImage(SpriteAssets.enemySprites[typeIndex].image, 
				SpriteAssets.enemySprites[typeIndex].frameWidth, SpriteAssets.enemySprites[typeIndex].frameHeight);
		// A table value of -1 means use the frame center, for example 12 for a 24-pixel-wide
		// frame.
		defineReferencePixel(GameData.characters[typeIndex].refPixelX == -1 ? getWidth() / 2 : GameData.characters[typeIndex].refPixelX, 
				GameData.characters[typeIndex].refPixelY == -1 ? getHeight() / 2 : GameData.characters[typeIndex].refPixelY);
		if (GameData.characters[typeIndex].collisionInsets != null) {
			// The rectangle starts at insets[0], insets[1]; its width is the frame width minus
			// insets[2] and its height the frame height minus insets[3]. For a 24x24 frame with
			// insets {2,3,4,5}, that is 20x19 at (2,3).
			defineCollisionRectangle(GameData.characters[typeIndex].collisionInsets[0], GameData.characters[typeIndex].collisionInsets[1], 
					getWidth() - GameData.characters[typeIndex].collisionInsets[2], getHeight() - GameData.characters[typeIndex].collisionInsets[3]);
		}
		
		// setup animation
		leftFrames = GameData.characters[typeIndex].leftFrames;
		rightFrames = GameData.characters[typeIndex].rightFrames;
		upFrames = GameData.characters[typeIndex].upFrames;
		downFrames = GameData.characters[typeIndex].downFrames;
		deathFrames = GameData.characters[typeIndex].deathFrames;
		spawnFrames = GameData.characters[typeIndex].spawnFrames;
		leftTransform = GameData.characters[typeIndex].leftTransform;
		rightTransform = GameData.characters[typeIndex].rightTransform;
		upTransform = GameData.characters[typeIndex].upTransform;
		downTransform = GameData.characters[typeIndex].downTransform;
		
		// optional attack/walk/idle/alert animations
		attackFrames = GameData.characters[typeIndex].attackFrames;
		walkFrames = GameData.characters[typeIndex].walkFrames;
		idleFrames = GameData.characters[typeIndex].idleFrames;
		alertFrames = GameData.characters[typeIndex].alertFrames;
		// if any of them is missing, none of them is used
		if (attackFrames == null || walkFrames == null || idleFrames == null || alertFrames == null) {
			hasAllFrames = false;
		}
		
		if (spawnFrames != null)
			setFrameSequence(spawnFrames);
		
		deathType = GameData.characters[typeIndex].deathType;
		canFly = GameData.characters[typeIndex].canFly;
		alwaysAware = GameData.characters[typeIndex].alwaysAware;
		bulletKind = GameData.characters[typeIndex].bulletKind;
		
		// stationary
		thinkDelay = stationary ? Integer.MAX_VALUE : baseThinkDelay;
	}
	
	/**
	 * Scratch values shared by all enemies; they are only valid during the update call that set
	 * them.
	 */
	private static int selfCenterX;
	private static int selfCenterY;
	private static int targetCenterX;
	private static int targetCenterY;
	
	// AI
	public final void update() {
		// centers
		selfCenterX = getX() + (getWidth() / 2);
		selfCenterY = getY() + (getHeight() / 2);
		targetCenterX = target.getX() + (target.getWidth() / 2);
		targetCenterY = target.getY() + (target.getHeight() / 2);
		
		// get refs
		if (needsLevelRefs) {
			levelMap = app.getGS().level;
			nodeLinks = levelMap.paths;
			needsLevelRefs = false;
		}
		if (needsTileRefs) {
			collisionLayer = app.getGS().floorMap;
			// Fixed at 24 pixels whatever the layer's cell size; isLineBlocked turns pixels into
			// cells with these values.
			tileWidth = 24;
			tileHeight = 24;
			needsTileRefs = false;
		}
		
		
		// only living enemies move
		if (health > 0) {
			// The remainder lies strictly between -thinkDelay and thinkDelay, so with thinkDelay 4
			// about one update in four re-plans.
			if (Math.abs(random.nextInt() % thinkDelay) == 0) {
				hasSight = !isLineBlocked(selfCenterX, selfCenterY, targetCenterX, targetCenterY);
				
				// head for the target if visible, else follow the path nodes
				if (hasSight) {
					waypoint[0] = targetCenterX;
					waypoint[1] = targetCenterY;
					followingPath = false;
				} else {
					// A path node counts as reached once both points fall in the same 32-pixel
					// cell; the next think step then asks for a new node.
					if (followingPath && isSameTile(selfCenterX, selfCenterY, waypoint[0], waypoint[1]))
						followingPath = false;
					
					if (!followingPath) {
						waypoint = nextWaypoint(selfCenterX, selfCenterY, targetCenterX, targetCenterY);
						followingPath = true;
					}
				}
				
				// left, right, up, then down
				if (selfCenterX > waypoint[0]) velX = -speed;
				else if (selfCenterX < waypoint[0]) velX = speed;
				else velX = 0;
				if (selfCenterY > waypoint[1]) velY = -speed;
				else if (selfCenterY < waypoint[1]) velY = speed;
				else velY = 0;
				
				if (speed != 0)
					moveWithCollision(velX, velY, false);
			} else {
				// enemies created as stationary now and then turn to a random direction
				if (thinkDelay == Integer.MAX_VALUE) {
					// With a one-in-six chance, r%5 picks a new direction from 0 to 4; otherwise
					// animState repeats the current one. Only one axis changes, so an older
					// component can remain. For example, 12 gives 12%6=0 and then 12%5=2, so velX
					// becomes speed.
					int r = Math.abs(random.nextInt());
					r = (r % 6) == 0 ? r % 5 : animState;
					switch(r) {
					case 1:
						velY = -speed;
						break;
					case 2:
						velX = speed;
						break;
					case 3:
						velY = speed;
						break;
					case 4:
						velX = -speed;
						break;
					default:
						break;
					}
				}
				
				// When no think step happens, the last velocity is used again, so enemies keep
				// moving between re-plans.
				if (speed != 0)
					moveWithCollision(velX, velY, false);
			}
			
			// orient image
			if (speed != 0) {
				// Horizontal movement wins over vertical. A sequence is set only when the state
				// changes, so the running animation is not restarted every frame.
				if (velX == 0 && velY == 0 && animState != 0) {
					setFrameSequence(new int[] {0});//just to stay within range of frame sequence
					animState = 0;//set state
				} else if (velX > 0) {
					if (animState != 2) {
						// right
						setFrameSequence(rightFrames);
						setTransform(rightTransform);
						animState = 2;//set state
					}
				} else if (velX < 0) {
					if (animState != 4) {
						// left
						setFrameSequence(leftFrames);
						setTransform(leftTransform);
						animState = 4;//set state
					}
				} else if (velY < 0) {
					if (animState != 1) {
						// up
						setFrameSequence(upFrames);
						setTransform(upTransform);
						animState = 1;//set state
					}
				} else if (velY > 0) {
					if (animState != 3) {
						// down
						setFrameSequence(downFrames);
						setTransform(downTransform);
						animState = 3;//set state
					}
				}
			} else {
				// immobile
				velX = targetCenterX - selfCenterX;
				velY = targetCenterY - selfCenterY;
				if (Math.abs(velX) < 15 && velY < 0) {
					if (animState != 1) {
						// up
						setFrameSequence(new int[] {0});
						setTransform(Sprite.TRANS_ROT270);
						animState = 1;//set state
					}
				} else if (velX > 0 && Math.abs(velY) < 15) {
					if (animState != 3) {
						// right
						setFrameSequence(new int[] {0});
						setTransform(Sprite.TRANS_NONE);
						animState = 3;//set state
					}
				} else if (velX > 0 && velY < 0) {
					if (animState != 2) {
						// right-up
						setFrameSequence(new int[] {1});
						setTransform(Sprite.TRANS_NONE);
						animState = 2;//set state
					}
				} else if (velX > 0 && velY > 0) {
					if (animState != 4) {
						// right-down
						setFrameSequence(new int[] {1});
						setTransform(Sprite.TRANS_ROT90);
						animState = 4;//set state
					}
				} else if (Math.abs(velX) < 15 && velY > 0) {
					if (animState != 5) {
						// down
						setFrameSequence(new int[] {0});
						setTransform(Sprite.TRANS_ROT90);
						animState = 5;//set state
					}
				} else if (velX < 0 && Math.abs(velY) < 15) {
					if (animState != 7) {
						// left
						setFrameSequence(new int[] {0});
						setTransform(Sprite.TRANS_ROT180);
						animState = 7;//set state
					}
				} else if (velX < 0 && velY > 0) {
					if (animState != 6) {
						// left-down
						setFrameSequence(new int[] {1});
						setTransform(Sprite.TRANS_ROT180);
						animState = 6;//set state
					}
				} else if (velX < 0 && velY < 0) {
					if (animState != 8) {
						// left-up
						setFrameSequence(new int[] {1});
						setTransform(Sprite.TRANS_ROT270);
						animState = 8;//set state
					}
				}
			}
		}
		// Frames still advance once health is gone, so the death sequence set by changeHealth
		// plays out.
		if (speed != 0)
			nextFrame();
	}
	
	// find the next point to walk to using the level's path nodes
	private static int[] nextWaypoint(int x, int y, int tx, int ty) {
		int[] ret = new int[2];
		int cy = 0, cx = 0, index = 0;
		
		// nearest node visible from the start
		int[] links = nodesByDistance(x, y);
		do {
			cx = levelMap.getSpawnX(links[index]);
			cy = levelMap.getSpawnY(links[index]);
			index++;
		} while (isLineBlocked(x, y, cx, cy) && index < nodeLinks.length);
		int startNode = links[index - 1];
		int cx2 = 0, cy2 = 0, index2 = 0;
		
		// nearest node visible from the target
		links = nodesByDistance(tx, ty);
		do {
			cx2 = levelMap.getSpawnX(links[index2]);
			cy2 = levelMap.getSpawnY(links[index2]);
			index2++;
		} while (isLineBlocked(tx, ty, cx2, cy2) && index2 < nodeLinks.length);
		int endNode = links[index2 - 1];
		
		// generate path
		if (startNode != endNode) {
			int dn = nodeLinks[startNode][endNode];
			cx = levelMap.getSpawnX(dn);
			cy = levelMap.getSpawnY(dn);
			if (isLineBlocked(x, y, cx, cy)) {
				cx = levelMap.getSpawnX(startNode);
				cy = levelMap.getSpawnY(startNode);
			}
		} else {
			cx = levelMap.getSpawnX(startNode);
			cy = levelMap.getSpawnY(startNode);
		}
		
		ret[0] = cx;
		ret[1] = cy;
		return ret;
	}
	
	// node indices ordered by distance from a given point
	private static int[] nodesByDistance(int startX, int startY) {
		int[][] matrix = new int[nodeLinks.length][];
		int cx = 0, cy = 0, x2 = 0, y2 = 0, d = 0;
		
		for (int i = 0; i < nodeLinks.length; i++) {
			// distance to check
			cx = levelMap.getSpawnX(i);
			cy = levelMap.getSpawnY(i);
			x2 = startX - cx;
			y2 = startY - cy;
			d = x2*x2 + y2*y2;//distance of line squared
			
			if (i == 0) {
				matrix[i] = new int[] {i, d};
			} else {
				// find place to slot
				int r = 0;
				while (r < i && d > matrix[r][1]){
					r++;
				}
				matrix = GameUtil.shiftAndInsertRow(matrix, new int[] {i, d}, r, i - 1);
			}
		}
		
		return GameUtil.extractColumn(matrix, 0);
	}
	
	
	
	
	// check if a line intersects with level wall (tile collision)
	private static boolean isLineBlocked(int x, int y, int x2, int y2) {
		boolean ret = false;
		
		int startX, startY, endX, endY;
		
		startX = x / tileWidth;
		startY = y / tileHeight;
		endX = x2 / tileWidth;
		endY = y2 / tileHeight;
		
		int xl, yl;
		if (startX == endX) {
			if (y < y2) {
				xl = startX;
				yl = startY;
			} else {
				xl = endX;
				yl = endY;
				endY = startY;
			}
			// The pre-increment skips the starting cell, and the strict comparison skips the end
			// cell.
			while (!ret && ++yl < endY)
				ret = collisionLayer.getCell(xl, yl) != 0;
		} else if (startY == endY) {
			if (x < x2) {
				xl = startX;
				yl = startY;
			} else {
				xl = endX;
				yl = endY;
				endX = startX;
			}
			while (!ret && ++xl < endX)
				ret = collisionLayer.getCell(xl, yl) != 0;
		} else {
			// For a line in neither the same column nor the same row, the endpoints are ordered by
			// x so the walk always goes toward larger x.
			if (x < x2) {
				xl = x;
				yl = y;
				endX = x2;
				endY = y2;
			} else {
				xl = x2;
				yl = y2;
				endX = x;
				endY = y;
			}
			
			// step along the line in 4 pixel increments and check the tile under each point
			int stepX = xl;
			while (!ret && stepX + 4 < endX) {
				int x3 = stepX + 4;
				// Integer interpolation of y. From (10,10) to (60,40), the first step is x3=14,
				// y3=10+30*4/50=12, and the last is x3=58, y3=38, cell (2,1).
				int y3 = yl + (((endY - yl) * (x3 - xl)) / (endX - xl));
				startX = x3 / tileWidth;
				startY = y3 / tileHeight;
				
				ret = collisionLayer.getCell(startX, startY) != 0;
				
				stepX = x3;
			}
		}
		
		return ret;
	}
	
	// activate the enemy and show it
	public final void activate() {
		active = true;
		setVisible(true);
	}
	
	// mark the enemy inactive
	public final void deactivate() {
		active = false;
	}
	
	// reset health to original value
	public final void resetHealth() {
		health = maxHealth;
	}
	
	// change the amount of health; deathType 2 plays the death animation when it runs out
	public final void changeHealth(int hp) {
		health += hp;
		if (deathType == 2) {
			if (health <= 0)
				setFrameSequence(deathFrames);
		}
	}
	
	// check if the enemy is on cooldown from an action
	public final boolean isCoolingDown() {
		// With cooldownMs 500, a check made 300 ms after startCooldown returns true, and one made
		// 600 ms after returns false.
		return System.currentTimeMillis() - lastActionTime < cooldownMs;
	}
	
	public final void startCooldown() {
		lastActionTime = System.currentTimeMillis();
	}
	
	/**
	 * Also removes the Integer.MAX_VALUE mark, so a stationary enemy starts thinking and stops its
	 * random turns.
	 */
	public final void resetThinkDelay() {
		thinkDelay = baseThinkDelay;
	}
	
	// both points lie in the same 32 pixel cell
	private static boolean isSameTile(int x, int y, int x2, int y2) {
		// Uses 32-pixel cells, not the 24-pixel tiles used for line checks.
		return (x / 32 == x2 / 32) && (y / 32 == y2 / 32);
	}

	/**
	 * Maps the current facing state to an optional sequence: 1 to idle, 2 to 4 to walk, 5 to alert
	 * and 6 to 8 to attack. Setting animState to -1 afterwards makes every branch in update differ
	 * from the state and choose a sequence again.
	 */
	public final void setChasing(boolean chase) {
		chasing = chase;
		
		if (hasAllFrames && health > 0) {
			switch (animState) {
			case 1:
				setFrameSequence(idleFrames);
				break;
			case 2:
				setFrameSequence(walkFrames);
				break;
			case 3:
				setFrameSequence(walkFrames);
				break;
			case 4:
				setFrameSequence(walkFrames);
				break;
			case 5:
				setFrameSequence(alertFrames);
				break;
			case 6:
				setFrameSequence(attackFrames);
				break;
			case 7:
				setFrameSequence(attackFrames);
				break;
			case 8:
				setFrameSequence(attackFrames);
				break;
			default:
				break;
			}
			
			animState = -1;// forces the next update to pick a sequence again
		}
	}
}
