/*
 * Defines the fixed numbers for one character type: sprite sheet, combat values for each of three
 * difficulties, health, movement, animation frame sequences with their transforms, collision
 * insets and death behaviour. Every field is public and set once by the constructor, so callers
 * read the values directly and nothing guards them from being changed later. PlayTest reads
 * GameData.characters[0] and checks that an enemy on Hard copies hardDamage and hardCashDrop, and
 * on Easy the easy pair. That ties each difficulty block to how enemies are set up.
 */
package unnamed;

public final class CharacterDef {

    public String spritePath;
    public int spriteWidth;
    public int spriteHeight;
    /**
     * Each difficulty has the same five values: cooldown, damage, cash dropped on death, hit
     * chance and bullet speed. A new character needs all three blocks filled, because whichever
     * block matches the chosen difficulty is the one the enemy uses.
     */
    public long easyCooldown;
    public int easyDamage;
    public int easyCashDrop;
    public int easyHitChance;
    public int easyBulletSpeed;
    public long mediumCooldown;
    public int mediumDamage;
    public int mediumCashDrop;
    public int mediumHitChance;
    public int mediumBulletSpeed;
    public long hardCooldown;
    public int hardDamage;
    public int hardCashDrop;
    public int hardHitChance;
    public int hardBulletSpeed;
    /**
     * Values shared by every difficulty follow.
     */
    public int maxHealth;
    public int speed;
    public int thinkDelay;
    public int attackType;
    /**
     * The reference pixel is given in the same frame coordinates as spriteWidth and spriteHeight.
     */
    public int refPixelX;
    public int refPixelY;
    /**
     * Frame-index sequences for each direction and state. The arrays are kept as passed, not
     * copied, so one array given to two definitions is shared between them.
     */
    public int[] leftFrames;
    public int[] rightFrames;
    public int[] upFrames;
    public int[] downFrames;
    public int[] deathFrames;
    public int[] spawnFrames;
    /**
     * Transform codes for the four directions, kept apart from the frame arrays so that one
     * sequence can be mirrored or rotated for another direction.
     */
    public int leftTransform;
    public int rightTransform;
    public int upTransform;
    public int downTransform;
    public int[] attackFrames;
    public int[] walkFrames;
    public int[] idleFrames;
    public int[] alertFrames;
    public int[] collisionInsets;
    public int deathType;
    public boolean canFly;
    public boolean alwaysAware;
    public int bulletKind;

    /**
     * Assigns spritePath through bulletKind to the fields of the same names, in declaration order.
     * The long parameter list must be filled in exactly that order, because neighbouring ints of
     * the same type cannot be told apart by the compiler if two are swapped.
     */
    public CharacterDef(String name, String spritePath, int spriteWidth, int spriteHeight,
            long easyCooldown, int easyDamage, int easyCashDrop, int easyHitChance, int easyBulletSpeed,
            long mediumCooldown, int mediumDamage, int mediumCashDrop, int mediumHitChance, int mediumBulletSpeed,
            long hardCooldown, int hardDamage, int hardCashDrop, int hardHitChance, int hardBulletSpeed,
            int maxHealth, int speed, int thinkDelay, int attackType, int refPixelX, int refPixelY,
            int[] leftFrames, int[] rightFrames, int[] upFrames, int[] downFrames, int[] deathFrames,
            int[] spawnFrames, int leftTransform, int rightTransform, int upTransform, int downTransform,
            int[] attackFrames, int[] walkFrames, int[] idleFrames, int[] alertFrames, int[] collisionInsets,
            int deathType, boolean canFly, boolean alwaysAware, int bulletKind) {
        this.spritePath = spritePath;
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
        this.easyCooldown = easyCooldown;
        this.easyDamage = easyDamage;
        this.easyCashDrop = easyCashDrop;
        this.easyHitChance = easyHitChance;
        this.easyBulletSpeed = easyBulletSpeed;
        this.mediumCooldown = mediumCooldown;
        this.mediumDamage = mediumDamage;
        this.mediumCashDrop = mediumCashDrop;
        this.mediumHitChance = mediumHitChance;
        this.mediumBulletSpeed = mediumBulletSpeed;
        this.hardCooldown = hardCooldown;
        this.hardDamage = hardDamage;
        this.hardCashDrop = hardCashDrop;
        this.hardHitChance = hardHitChance;
        this.hardBulletSpeed = hardBulletSpeed;
        this.maxHealth = maxHealth;
        this.speed = speed;
        this.thinkDelay = thinkDelay;
        this.attackType = attackType;
        this.refPixelX = refPixelX;
        this.refPixelY = refPixelY;
        this.leftFrames = leftFrames;
        this.rightFrames = rightFrames;
        this.upFrames = upFrames;
        this.downFrames = downFrames;
        this.deathFrames = deathFrames;
        this.spawnFrames = spawnFrames;
        this.leftTransform = leftTransform;
        this.rightTransform = rightTransform;
        this.upTransform = upTransform;
        this.downTransform = downTransform;
        this.attackFrames = attackFrames;
        this.walkFrames = walkFrames;
        this.idleFrames = idleFrames;
        this.alertFrames = alertFrames;
        this.collisionInsets = collisionInsets;
        this.deathType = deathType;
        this.canFly = canFly;
        this.alwaysAware = alwaysAware;
        this.bulletKind = bulletKind;
    }
}
