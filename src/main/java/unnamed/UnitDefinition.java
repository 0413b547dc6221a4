package unnamed;

public final class UnitDefinition {

	public UnitDefinition(String label, int sw, int sh, int value, int dmg,
			int seed, int gold, int size, int[] costs, int[] frames,
			int speed, int[] usage, int range, int[] velocity, int length,
			int[] duration, int damage, int cooldown, String path, int[] repeats,
			int[] pattern) {

		this.width = sw;
		this.height = sh;
		this.maxHealth = value;
		this.cost = dmg;
		this.seed = seed;

		this.attack = gold;
		this.defense = size;

		this.frameIndices = costs;
		this.moveFrames = frames;
		this.speed = speed;

		this.attackFrames = usage;
		this.range = range;

		this.deathFrames = velocity;
		this.delay = length;

		this.spawnFrames = duration;
		this.rewardValue = cooldown;

		this.label = path;

		this.soundIds = repeats;
		this.effectIds = pattern;
	}

	public long seed;

	public int effectIds[];
	public int soundIds[];
	public int rewardValue;
	public int delay;
	public int speed;
	public int range;
	public int maxHealth;
	public int cost;
	public int attack;
	public int defense;
	public int width;
	public int height;
	public int frameIndices[] = new int[4];
	public int moveFrames[];
	public int attackFrames[];
	public int deathFrames[];
	public int spawnFrames[];
	public String label;
}
