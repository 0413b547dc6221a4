package unnamed;

public final class CharacterDef {

    public String spritePath;
    public int spriteWidth;
    public int spriteHeight;
    public long easyCooldown;
    public int easySpeedBonus;
    public int easySightRange;
    public int easyPoints;
    public int easyRewardXp;
    public long mediumCooldown;
    public int mediumSpeedBonus;
    public int mediumSightRange;
    public int mediumPoints;
    public int mediumRewardXp;
    public long hardCooldown;
    public int hardSpeedBonus;
    public int hardSightRange;
    public int hardPoints;
    public int hardRewardXp;
    public int maxHealth;
    public int speed;
    public int thinkDelay;
    public int contactDamage;
    public int refPixelX;
    public int refPixelY;
    public int[] leftFrames;
    public int[] rightFrames;
    public int[] upFrames;
    public int[] downFrames;
    public int[] deathFrames;
    public int[] spawnFrames;
    public int leftTransform;
    public int rightTransform;
    public int upTransform;
    public int downTransform;
    public int[] attackFrames;
    public int[] walkFrames;
    public int[] idleFrames;
    public int[] alertFrames;
    public int[] collisionInsets;
    public int behavior;
    public boolean canFly;
    public boolean alwaysAware;
    public int scoreValue;

    public CharacterDef(String name, String spritePath, int spriteWidth, int spriteHeight,
            long easyCooldown, int easySpeedBonus, int easySightRange, int easyPoints, int easyRewardXp,
            long mediumCooldown, int mediumSpeedBonus, int mediumSightRange, int mediumPoints, int mediumRewardXp,
            long hardCooldown, int hardSpeedBonus, int hardSightRange, int hardPoints, int hardRewardXp,
            int maxHealth, int speed, int thinkDelay, int contactDamage, int refPixelX, int refPixelY,
            int[] leftFrames, int[] rightFrames, int[] upFrames, int[] downFrames, int[] deathFrames,
            int[] spawnFrames, int leftTransform, int rightTransform, int upTransform, int downTransform,
            int[] attackFrames, int[] walkFrames, int[] idleFrames, int[] alertFrames, int[] collisionInsets,
            int behavior, boolean canFly, boolean alwaysAware, int scoreValue) {
        this.spritePath = spritePath;
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
        this.easyCooldown = easyCooldown;
        this.easySpeedBonus = easySpeedBonus;
        this.easySightRange = easySightRange;
        this.easyPoints = easyPoints;
        this.easyRewardXp = easyRewardXp;
        this.mediumCooldown = mediumCooldown;
        this.mediumSpeedBonus = mediumSpeedBonus;
        this.mediumSightRange = mediumSightRange;
        this.mediumPoints = mediumPoints;
        this.mediumRewardXp = mediumRewardXp;
        this.hardCooldown = hardCooldown;
        this.hardSpeedBonus = hardSpeedBonus;
        this.hardSightRange = hardSightRange;
        this.hardPoints = hardPoints;
        this.hardRewardXp = hardRewardXp;
        this.maxHealth = maxHealth;
        this.speed = speed;
        this.thinkDelay = thinkDelay;
        this.contactDamage = contactDamage;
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
        this.behavior = behavior;
        this.canFly = canFly;
        this.alwaysAware = alwaysAware;
        this.scoreValue = scoreValue;
    }
}
