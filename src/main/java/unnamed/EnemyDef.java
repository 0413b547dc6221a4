package unnamed;

public final class EnemyDef {

    public String spritePath;
    public int spriteWidth;
    public int spriteHeight;
    public boolean canFly = false;
    public boolean isBoss = false;
    public boolean isStationary = false;
    public int[] drops;
    public int[] sounds;
    public int[] frames;
    public int speed;
    public int health;
    public int damage;
    public int points;
    public int reward;
    public boolean flagged;

    public EnemyDef(String name, String spritePath, int spriteWidth, int spriteHeight, boolean canFly, boolean isBoss, boolean isStationary, int[] drops, int[] soundCodes, int[] impactRect, int speed, int health, int damage, int points, int reward, boolean flagged) {
        this.spritePath = spritePath;
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
        this.canFly = canFly;
        this.isBoss = isBoss;
        this.isStationary = isStationary;
        this.drops = drops;
        this.sounds = soundCodes;
        this.frames = impactRect;
        this.speed = speed;
        this.health = health;
        this.damage = damage;
        this.points = points;
        this.reward = reward;
        this.flagged = flagged;
    }
}
