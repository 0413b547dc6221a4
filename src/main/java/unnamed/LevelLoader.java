/*
 * Builds one game level from a properties table: the constructor loads the table into a static
 * field, and private readers pull keyed, comma-separated records out of it, removing most keys
 * once read. loadMap fills the background and barrier tile layers on the canvas. loadEntities then
 * creates the enemies, triggers, doors and objects on the level controller. placeEntities
 * positions them, so it must follow loadEntities, whose record arrays it reads. The static
 * loadPathInfo and loadDialog read the same shared table, and getWaypoints depends on pathInfo
 * having been filled by loadPathInfo first.
 */
package unnamed;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.game.TiledLayer;

public final class LevelLoader extends PropertiesLoader
{
	/**
	 * Shared by every static reader. Most reads remove their key, so each record can be taken only
	 * once, and a missing key comes back from the lookup as the key text itself.
	 */
	private static Hashtable stringTable;

	private PegasusMidlet midlet;
	private PegasusCanvas canvas;
	private LevelController level;

	private ItemStats[] enemies;
	private LevelInfo[] triggers;
	private DoorData[] doors;
	private TileDef[] objects;

	private int mapWidth;
	private int mapHeight;
	/**
	 * Tile size in pixels, used both to build the tiled layers and to turn tile coordinates into
	 * pixel positions: tile column 4 becomes x 96.
	 */
	private int tileWidth = 24;
	private int tileHeight = 24;

	private int enemyCount;
	private int triggerCount;
	private int doorCount;

	/**
	 * Square connection table filled by loadPathInfo; its row count also sets how many waypoints
	 * getWaypoints reads.
	 */
	private static int[][] pathInfo;

	/**
	 * Loads the level's key table from the named file, then caches the app, the game canvas and
	 * the level controller that the load methods write into.
	 */
	public LevelLoader (String fileName)
	{
		midlet.getApp().setLoadingMsg ("read level hash");
		LevelLoader.stringTable = PropertiesLoader.loadProperties (fileName);

		midlet.getApp().setLoadingMsg ("get variables");
		this.midlet = PegasusMidlet.getApp();
		this.canvas = this.midlet.getGS();
		this.level = this.midlet.getGS().level;
	
		new DoorData();
	}

	public final void loadMap()
	{
		// Both sizes are counted in tiles, and each map row key must hold exactly mapWidth values
		// for readMap to fill its grid.
		this.mapWidth = LevelLoader.takeInt ("map width tiles");
		this.mapHeight = LevelLoader.takeInt ("map height tiles");

		// Both layers are rebuilt at the new map size, and they share one tile image and the
		// 24-pixel tile size.
		this.canvas.tileMap = null;
		this.canvas.tileMap = new TiledLayer (this.mapWidth, this.mapHeight, SpriteAssets.zombieTileImage, this.tileWidth, this.tileHeight);
		this.canvas.floorMap = null;
		this.canvas.floorMap = new TiledLayer (this.mapWidth, this.mapHeight, SpriteAssets.zombieTileImage, this.tileWidth, this.tileHeight);

		// The parsed grid is indexed row first, while setCell takes column then row, so j and i
		// swap here.
		int[][] tileMap = this.readMap ("background");
		for (int i = 0; i < tileMap.length; i++)
		{
			for (int j = 0; j < tileMap[0].length; j++)
			{
				this.canvas.tileMap.setCell (j, i, tileMap[i][j]);
			}
		}

		// The barrier map fills floorMap and not tileMap.
		tileMap = this.readMap ("barrier");
		// Declared outside the loops so the catch can report which cell index went out of range.
		int i = -1, j = -1;
		try
		{
		// An out-of-range index ends the fill at that cell and prints its position; cells before
		// it stay set.
		for (i = 0; i < tileMap.length; i++)
		{
			for (j = 0; j < tileMap[0].length; j++)
			{
				this.canvas.floorMap.setCell (j, i, tileMap[i][j]);
			}
		}
		}
		catch (IndexOutOfBoundsException e)
		{
			System.out.println ("i/j: "+i+"/"+j);
		}
	}

	public final void loadEntities()
	{
		// One flag per enemy sprite set, so each set is loaded at most once even when many enemies
		// share it.
		boolean[] drawLoaded = new boolean[3];

		this.enemyCount = LevelLoader.takeInt ("number of enemies");
		this.triggerCount = LevelLoader.takeInt ("number of triggers");

		this.level.setEnemies (new Enemy[this.enemyCount]);
		// Each enemy also gets a trigger box, so the array holds enemyCount enemy boxes first and
		// the plain triggers after them: 2 enemies and 3 triggers give 5 slots, with triggers in
		// slots 2 to 4.
		this.level.setTriggers (new CollisionBox[this.enemyCount + this.triggerCount]);

		this.enemies = new ItemStats[this.enemyCount];
		for (int i = 0; i < this.enemyCount; i++)
		{
			this.enemies[i] = this.readEnemy ("enemy "+i);
			String name = this.enemies[i].name;
			int drawIdx = -1;

			// The name is matched against the three character names; an unknown name leaves
			// drawIdx at -1 and loads no sprite.
			for (int j = 0; j < 3; j++)
			{
				if (name.equals (GameData.characterNames[j]))
				{
					drawIdx = j;
					if (!drawLoaded[j])
					{
						SpriteAssets.loadEnemySprite (j);
					}
					drawLoaded[j] = true;
					break;
				}
				else
				{
					drawIdx = -1;
				}
			}

			this.level.setEnemy (i, new Enemy (this.level.player, drawIdx, this.enemies[i].visibleOnly));

			// The enemy record's cost and speed fields act as the tile column and row of its box:
			// cost 4 and speed 2 give pixel position 96, 48.
			int tx = this.enemies[i].cost * this.tileWidth;
			int ty = this.enemies[i].speed * this.tileHeight;

			// Type code 3 marks the box as belonging to enemy i, at the same index as the enemy
			// itself.
			this.level.setTrigger (i, new CollisionBox (tx, ty, 3, this.enemies[i].solid, this.enemies[i].health, this.enemies[i].accuracy));
		}

		// Must run after the enemy loop, because trigger slots are offset by enemyCount.
		this.loadTriggers();

		this.doorCount = LevelLoader.takeInt ("number of doors");
		this.level.setDoors (new Door[this.doorCount]);
		this.doors = new DoorData[this.doorCount];
		for (int i = 0; i < this.doorCount; i++)
		{
			this.doors[i] = this.readDoor ("door "+i);
			// Door records are turned into doors here, but their positions are applied later in
			// placeEntities.
			this.level.setDoor (i, new Door (this.doors[i].locked, this.doors[i].open, this.doors[i].keyName));
		}

		this.loadObjects();
	}

	/**
	 * Reads each trigger record and turns its type name into a numeric CollisionBox code, from 1
	 * for store to 15 for dead mans. rank and quantity serve as the tile column and row. Each type
	 * passes the extra fields it parsed.
	 */
	private void loadTriggers()
	{
		this.triggers = new LevelInfo[this.triggerCount];
		for (int i = 0; i < this.triggerCount; i++)
		{
			CollisionBox trigger = null;
			this.triggers[i] = this.readTrigger ("trigger "+i);
			// A type name that matches none of the branches leaves its slot unset.
			String type = this.triggers[i].title;

			if (type.equals ("store"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 1, this.triggers[i].unlocked, this.triggers[i].equipped);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("message"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 2, this.triggers[i].unlocked, this.triggers[i].description);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("level end"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 4, this.triggers[i].unlocked);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("enable enemy"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 5, this.triggers[i].unlocked, this.triggers[i].slot);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("enable trigger"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 6, this.triggers[i].unlocked, this.triggers[i].slot);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("disable trigger"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 7, this.triggers[i].unlocked, this.triggers[i].slot);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("door"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 8, this.triggers[i].unlocked, this.triggers[i].slot, this.triggers[i].timestamp);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("object"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 9, this.triggers[i].unlocked, this.triggers[i].slot, this.triggers[i].requirements, this.triggers[i].timestamp);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("aggrevate"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 10, this.triggers[i].unlocked, this.triggers[i].slot);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("kill group1"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 11, this.triggers[i].unlocked);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("kill group2"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 12, this.triggers[i].unlocked);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("change mission"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 13, this.triggers[i].unlocked, this.triggers[i].description);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("unlock"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 14, this.triggers[i].unlocked, this.triggers[i].slot, this.triggers[i].requirements);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
			else if (type.equals ("dead mans"))
			{
				trigger = new CollisionBox (this.triggers[i].rank*this.tileWidth, this.triggers[i].quantity*this.tileHeight, 15, this.triggers[i].unlocked, this.triggers[i].slot, this.triggers[i].requirements);
				this.level.setTrigger (i+this.enemyCount, trigger);
			}
		}

		// Runs last, once every enemy and trigger box is in place, so that labels can be compared
		// across the whole array.
		this.removeDuplicateNames();
	}

	/**
	 * Keeps one box per non-empty label. It walks from the end, so the box at the highest index
	 * wins and each earlier box with the same label is reset: labels at 1 and 4 keep slot 4 and
	 * reset slot 1.
	 */
	private void removeDuplicateNames()
	{
		CollisionBox[] triggers = this.level.triggers;
		java.util.Vector names = new java.util.Vector();
		for (int i = triggers.length - 1; i >= 0; i--)
		{
			String name = triggers[i].label;
			// Boxes with an empty label are never compared or recorded.
			if (!name.equals (""))
			{
				boolean contains = false;
				for (int j = 0; j < names.size(); j++)
				{
					if (names.elementAt (j).toString().equals (name))
					{
						this.level.resetTrigger (i);
						contains = true;
						break;
					}
				}

			// A duplicate is already in the list, so only the first label seen is added.
			if (!contains)
			{
				names.addElement (name);
			}
			}
		}
	}

	/**
	 * Objects have no count key. Records "object 0", "object 1", and so on are read until one is
	 * missing, and then each is matched to a prop sprite loaded once per kind.
	 */
	private void loadObjects()
	{
		java.util.Vector obs = new java.util.Vector();
		boolean tileLoaded[] = new boolean[GameData.propCount];

		boolean done = false;
		int index = 0;
		do
		{
			TileDef tile = this.readObject ("object "+index);

			// readObject returns an empty name when the key is absent, which ends the list; a gap
			// in the numbering ends it early.
			if (tile.name.length() == 0)
			{
				done = true;
			}
			else
			{
				obs.addElement (tile);
				index++;
			}
		}
		while (!done);

		// index now equals the number of records read, which sizes both arrays.
		this.level.setSwitches (new ActorSprite[index]);
		this.objects = new TileDef[index];
		for (int i = 0; i < this.objects.length; i++)
		{
			this.objects[i] = (TileDef)obs.elementAt (i);

			String name = this.objects[i].name;
			int drawIdx = -1;

			for (int j = 0; j < GameData.propCount; j++)
			{
				if (name.equals (GameData.propNames[j]))
				{
					drawIdx = j;
					if (!tileLoaded[j])
					{
						SpriteAssets.loadTileSprite (j);
					}
					tileLoaded[j] = true;
					break;
				}
				else
				{
					drawIdx = -1;
				}
			}

			// drawIdx stays -1 when the name matches no prop name.
			this.level.setSwitch (i, new ActorSprite (drawIdx, this.objects[i].solid, this.objects[i].kind));
		}
	}

	/**
	 * Needs loadPathInfo to have run, since the waypoint count is the number of path rows: 5 rows
	 * mean waypoints 0 to 4 are read.
	 */
	public final SpawnPoint[] getWaypoints()
	{
		int count = LevelLoader.pathInfo.length;
		SpawnPoint[] points = new SpawnPoint[count];

		for (int i = 0; i < count; i++)
		{
			points[i] = this.readWaypoint (i);
		}

		return points;
	}

	/**
	 * The player's position is a comma pair, passed as read. Enemies, triggers, doors and objects
	 * are then placed from the records kept by loadEntities, in array order.
	 */
	public final void placeEntities()
	{
		int[] playerLoc = this.readPoint ("player location");
		this.canvas.placeSprite (playerLoc[0], playerLoc[1], this.level.player, true);

		for (int i = 0; i < this.enemyCount; i++)
		{
			this.level.placeEnemy (i, this.enemies[i].health, this.enemies[i].accuracy, this.enemies[i].range, this.enemies[i].cooldown, this.enemies[i].animatesWhenIdle, this.enemies[i].priority);
		}

		for (int i = 0; i < this.triggerCount; i++)
		{
			this.level.placeTrigger (i, this.triggers[i].cost, this.triggers[i].level, this.triggers[i].description);
		}

		for (int i = 0; i < this.doorCount; i++)
		{
			// The door record's variant and tileX are passed here; tileY and the other fields were
			// used when the door was built.
			this.level.openDoor (i, this.doors[i].variant, this.doors[i].tileX);
		}

		for (int i = 0; i < this.objects.length; i++)
		{
			this.level.placeSwitch (i, this.objects[i].spriteWidth, this.objects[i].spriteHeight);
		}
	}

	/**
	 * Item entries are returned as the raw strings stored in the table.
	 */
	public final java.util.Vector getAvailableItems()
	{
		java.util.Vector items = new java.util.Vector();
		int count = LevelLoader.takeInt ("number of available items");

		boolean shieldActive = this.level.player.shieldActive;
		for (int i = 0; i < count; i++)
		{
			String item = LevelLoader.takeString ("item index "+i, true);
			// Item 4 is left out while the player's shield is active. The number is parsed only in
			// that case, because the condition short-circuits.
			if (!(shieldActive && Integer.parseInt (item) == 4))
			{
				items.addElement (item);
			}
		}

		return items;
	}

	/**
	 * Drops the records and the shared static table, so call it only after every read is done.
	 */
	public final void release()
	{
		this.enemies = null;
		this.triggers = null;
		this.doors = null;
		this.objects = null;
		LevelLoader.stringTable = null;
	}

	/**
	 * When remove is false the key stays in the table, so it can be read again later, as
	 * loadDialog does.
	 */
	private static String takeString (String key, boolean remove) {
		String result = GameUtil.lookupString (key, LevelLoader.stringTable);
		if (remove) LevelLoader.stringTable.remove (key);
		return result;
	}

	/**
	 * Always removes the key after reading it.
	 */
	private static int takeInt (String key) {
		int result = GameUtil.lookupInt (key, LevelLoader.stringTable);
		LevelLoader.stringTable.remove (key);
		return result;
	}

	/**
	 * Reads mapHeight rows from keys such as "background map row0". Each row is a comma list whose
	 * values fill the grid from the left.
	 */
	private int[][] readMap (String name) {
		final String mapStr = name + " map ";
		final int map[][] = new int[this.mapHeight][this.mapWidth];
		for (int row = 0; row < this.mapHeight; row++) {
			final String rowStr = LevelLoader.takeString (mapStr + "row" + row, true);
			int idx = 0;
			int nextDelim;
			// The last value has no trailing comma, so the end of the string stands in for the
			// next delimiter: "3, 0,12" yields 3, 0 and 12.
			for (int delim = 0; delim < rowStr.length(); delim = nextDelim + 1) {
				nextDelim = rowStr.indexOf (",", delim);
				if (nextDelim == -1) {
					nextDelim = rowStr.length();
				}
				final String tileRow = rowStr.substring (delim, nextDelim).trim();
				map[row][idx] = Integer.parseInt (tileRow);
				idx++;
			}
		}
		return map;
	}

	/**
	 * Reads "path info row0", "path info row1", and so on until a key is missing, then parses each
	 * row's comma list of integers into the static table.
	 */
	public static int[][] loadPathInfo() {
		java.util.Vector rows = new java.util.Vector();
		boolean done = false;
		int index = 0;
		final String rowStr = "path info row";
		do {
			// A missing key comes back unchanged, which ends the list
			String access = LevelLoader.takeString (rowStr + index, true);
			if (access.equals (rowStr + index)) {
				done = true;
			}
			else {
				rows.addElement (access);
				index++;
			}
		}
		while (!done);

		// The table is square: n rows give n columns, so each row should list n connections.
		LevelLoader.pathInfo = new int[rows.size()][rows.size()];
		for (int i = 0; i < LevelLoader.pathInfo.length; i++) {
			int idx = 0;
			String rowSrc = rows.elementAt (i).toString();
			int nextDelim;
			for (int delim = 0; delim < rowSrc.length(); delim = nextDelim + 1) {
				nextDelim = rowSrc.indexOf (",", delim);
				if (nextDelim == -1) {
					nextDelim = rowSrc.length();
				}
				final String connection = rowSrc.substring (delim, nextDelim).trim();
				LevelLoader.pathInfo[i][idx] = Integer.parseInt (connection);
				idx++;
			}
		}

		return LevelLoader.pathInfo;
	}

	/**
	 * Splits the value at its first comma: "12,7" gives 12 and 7. The value must contain a comma.
	 */
	private static int[] readPoint (String key) {
		final int point[] = new int[2];
		final String source = LevelLoader.takeString (key, true);
		final int comma = source.indexOf (",");
		point[0] = Integer.parseInt (source.substring (0, comma));
		point[1] = Integer.parseInt (source.substring (comma + 1));
		return point;
	}

	/**
	 * Reads a dialog without removing keys. If there are headings "file heading 0", "file heading
	 * 1", and so on, each heading has its own lines under "file <n> line <i>". With no headings
	 * there is one group under "file line <i>". The result also carries the optional static
	 * heading and a color scheme.
	 */
	public static MapData loadDialog (String file) {
		String prefix = file;
		String source = "";
		Vector headings = new Vector();
		ColorScheme img = null;
		boolean varColors = false;
		int bucketCount = 0;
		int headingIndex = 0;
		boolean done;
		do {
			final String access = prefix + " heading " + headingIndex;
			source = LevelLoader.takeString (access, false);
			if (!(done = source.equals (access))) {
				// Headings are numbered from 1 for display, so the first stored heading becomes
				// "1. text".
				headings.addElement ((headingIndex + 1) + ". " + source);
				varColors = true;
			}
			headingIndex++;
		}
		while (!done);
		// The loop always passes one index beyond the last heading. 3 headings leave headingIndex
		// at 4 and give 3 groups; none leaves it at 1, and that still gives one group for the
		// plain line keys.
		bucketCount = ((headingIndex == 1) ? headingIndex : (headingIndex - 1));
		String heading2 = "";
		if (varColors) {
			heading2 = LevelLoader.takeString (prefix + " static heading", false);
		}
		final Vector[] elements = new Vector[bucketCount];
		for (int j = 0; j < bucketCount; j++) {
			int i = 0;
			elements[j] = new Vector();
			prefix = (varColors ? (file + " " + j) : file);
			do {
				final String access = prefix + " line " + i;
				source = LevelLoader.takeString (access, false);
				if (!(done = source.equals (access))) {
					elements[j].addElement (source);
				}
				i++;
			} while (!done);
		}

		source = LevelLoader.takeString (file + " color scheme", false);
		// A scheme name that matches no screen type leaves the first color scheme.
		for (int j = 0; j < GameData.screenTypes.length; j++) {
			if (source.equals (GameData.screenTypes[j])) {
				img = GameData.colorSchemes[j];
				break;
			}
			img = GameData.colorSchemes[0];
		}

		final MapData md = new MapData();
		md.count = bucketCount;
		md.label = heading2;
		md.items = headings;
		md.buckets = elements;
		md.owner = img;
		md.dirty = varColors;

		return md;
	}

	/**
	 * Parses eleven comma-separated fields: a name, seven integers and three true or false flags.
	 * A value of exactly "true" counts as true.
	 */
	private static ItemStats readEnemy (String file) {
		String name = "";
		int health = 0, recovery = 0, attackRange = 0, attackPower = 0;
		int value = 0, cost = 0, worth = 0, type = 0;
		boolean show = false, isStun = false, poison = false, hasRecovery = false;
		final String source = LevelLoader.takeString (file, true);

		int delim = 0;
		int nextDelim = source.indexOf (",");
		for (int idx = 0; idx < 11; idx++) {
			final String access = source.substring (delim, nextDelim).trim();

			// Fields 1 to 7 are parsed as integers and fields 8 to 10 as booleans, before the
			// switch copies each value into its own variable.
			if (idx > 0 && idx < 8) {
				value = Integer.parseInt (access);
			}
			else if (idx >= 8) {
				show = access.equals ("true");
			}

			switch (idx) {
				case 0:
					name = (access);
					break;
				case 1:
					health = value;
					break;
				case 2:
					recovery = value;
					break;
				case 3:
					attackRange = value;
					break;
				case 4:
					attackPower = value;
					break;
				case 5:
					cost = value;
					break;
				case 6:
					worth = value;
					break;
				case 7:
					type = value;
					break;
				case 8:
					isStun = show;
					break;
				case 9:
					poison = show;
					break;
				case 10:
					hasRecovery = show;
					break;
			}

			// The cursor moves to just past the current comma. When no comma remains, the end of
			// the string is used.
			delim = nextDelim + 1;
			nextDelim = source.indexOf (",", delim);
			if (nextDelim == -1) {
				nextDelim = source.length();
			}
		}

		final ItemStats data = new ItemStats();
		data.name = name;
		data.health = health;
		// The parsed names do not match the record fields: recovery becomes accuracy, worth
		// becomes speed and type becomes priority.
		data.accuracy = recovery;
		data.range = attackRange;
		data.cooldown = attackPower;
		data.cost = cost;
		data.speed = worth;
		data.priority = type;
		data.animatesWhenIdle = isStun;
		data.solid = poison;
		data.visibleOnly = hasRecovery;

		return data;
	}

	/**
	 * Parses a trigger record whose first six fields are fixed: type name, two integers, tile
	 * column, tile row and a flag. The type then decides how many more fields follow and which
	 * record fields they fill.
	 */
	private static LevelInfo readTrigger (String file) {
		String type = "", description = "";
		int value = 0, column = 0, idx = 0, hp = 0, range = 0;
		boolean drop = false, ability = true;
		long timestamp = 0;

		final String source = LevelLoader.takeString (file, true);

		int delim = 0;
		int nextDelim = source.indexOf (",");
		boolean done = false;
		// Starts empty, so types without requirements get a zero-length array.
		int[] requirements = {};
		int field = 0;
		while (!done) {
			final String access = source.substring (delim, nextDelim).trim();

			switch (field) {
				case 0:
					type = (access);
					break;
				case 1:
					value = Integer.parseInt (access);
					break;
				case 2:
					column = Integer.parseInt (access);
					break;
				case 3:
					idx = Integer.parseInt (access);
					break;
				case 4:
					hp = Integer.parseInt(access);
					break;
				case 5:
					drop = access.equals ("true");
					// The three types that carry only the six shared fields stop here.
					done = type.equals ("level end") || type.equals ("kill group1") || type.equals ("kill group2");
					break;
				default:
					// Fields after the sixth depend on the trigger type
					if (type.equals ("store")) {
						switch (field) {
							case 6:
								ability = access.equals ("true");
								done = true;
								break;
						}
					}
					else if (type.equals ("message") || type.equals ("change mission")) {
						switch (field) {
							case 6:
								description = access;
								done = true;
								break;
						}
					}
					else if (type.equals ("enable enemy") || type.equals ("enable trigger") || type.equals ("disable trigger") || type.equals ("aggrevate")) {
						switch (field) {
							case 6:
								range = Integer.parseInt (access);
								done = true;
								break;
						}
					}
					else if (type.equals ("door")) {
						switch (field) {
							case 6:
								range = Integer.parseInt (access);
								break;
							case 7:
								timestamp = Long.parseLong (access);
								done = true;
								break;
						}
					}
					else if (type.equals ("object")) {
						switch (field) {
							case 6:
								timestamp = Long.parseLong (access);
								break;
							case 7:
								range = Integer.parseInt (access);
								// Object and unlock-style records end when the current field is
								// the last one in the string. Any count of trailing requirement
								// integers is appended in order: "…,5,9,2" gives requirements 9
								// and 2 after range 5.
								done = nextDelim == source.length();
								break;
							case 8:
								requirements = new int[1];
								requirements[0] = Integer.parseInt (access);
								done = nextDelim == source.length();
								break;
							default:
								requirements = GameUtil.insertAt (requirements, Integer.parseInt (access), requirements.length);
								done = nextDelim == source.length();
								break;
						}
					}
					else if (type.equals ("unlock") || type.equals ("dead mans")) {
						switch (field) {
							case 6:
								range = Integer.parseInt (access);
								break;
							case 7:
								requirements = new int[1];
								requirements[0] = Integer.parseInt (access);
								done = nextDelim == source.length();
								break;
							default:
								requirements = GameUtil.insertAt (requirements, Integer.parseInt (access), requirements.length);
								done = nextDelim == source.length();
								break;
						}
					}
					break;
			}

			delim = nextDelim + 1;
			nextDelim = source.indexOf (",", delim);
			if (nextDelim == -1) {
				nextDelim = source.length();
			}
			field++;
		}

		final LevelInfo cost = new LevelInfo();
		cost.title = type;
		cost.cost = value;
		cost.level = column;
		cost.rank = idx;
		cost.quantity = hp;
		cost.unlocked = drop;
		cost.description = description;
		cost.slot = range;
		cost.requirements = requirements;
		cost.timestamp = timestamp;
		cost.equipped = ability;

		return cost;
	}

	/**
	 * Parses six fields in order: variant, tile column, tile row, locked flag, open flag and key
	 * name.
	 */
	private static DoorData readDoor (String file) {
		int column = 0, idx = 0, rank = 0;
		boolean keyItem = false, show = false;
		String name = "";

		final String keyStr = LevelLoader.takeString (file, true);

		int delim = 0;
		int nextDelim = keyStr.indexOf (",");
		for (int i = 0; i < 6; i++) {
			final String type = keyStr.substring (delim, nextDelim).trim();
			switch (i) {
				case 0:
					rank = Integer.parseInt (type);
					break;
				case 1:
					column = Integer.parseInt (type);
					break;
				case 2:
					idx = Integer.parseInt (type);
					break;
				case 3:
					keyItem = type.equals ("true");
					break;
				case 4:
					show = type.equals ("true");
					break;
				case 5:
					name = (type);
					break;
			}

			delim = nextDelim + 1;
			nextDelim = keyStr.indexOf (",", delim);
			if (nextDelim == -1) {
				nextDelim = keyStr.length();
			}
		}

		final DoorData door = new DoorData();
		door.tileX = column;
		door.tileY = idx;
		door.variant = rank;
		door.locked = keyItem;
		door.open = show;
		door.keyName = name;

		return door;
	}

	/**
	 * Parses five fields: name, two integers, an "on" or "off" flag and a kind. A missing key
	 * yields a record with an empty name, which loadObjects takes as the end of the list.
	 */
	private static TileDef readObject (String file) {
		String name = "";
		int tx = -1, ty = -1, type = 0;
		boolean solid = false;

		final String desc = LevelLoader.takeString (file, true);
		if (desc.equals (file)) {
			final TileDef tile = new TileDef();
			tile.name = name;
			tile.spriteWidth = -1;
			tile.spriteHeight = -1;
			tile.solid = false;
			tile.kind = 0;
			return tile;
		}

		int delim = 0;
		int nextDelim = desc.indexOf (",");
		for (int idx = 0; idx < 5; idx++) {
			final String access = desc.substring (delim, nextDelim).trim();

			switch (idx) {
				case 0:
					name = access;
					break;
				case 1:
					tx = Integer.parseInt (access);
					break;
				case 2:
					ty = Integer.parseInt (access);
					break;
				case 3:
					// Only the exact text "on" makes the object solid; this field does not use
					// "true".
					solid = access.equals ("on");
					break;
				case 4:
					type = Integer.parseInt(access);
					break;
			}

			delim = nextDelim + 1;
			nextDelim = desc.indexOf (",", delim);
			if (nextDelim == -1) {
				nextDelim = desc.length();
			}
		}

		final TileDef tile = new TileDef();
		tile.name = name;
		tile.spriteWidth = tx;
		tile.spriteHeight = ty;
		tile.solid = solid;
		tile.kind = type;

		return tile;
	}

	/**
	 * Reads only the waypoint's position from "waypoint <n>". Its connections come from the path
	 * table.
	 */
	private SpawnPoint readWaypoint (int index) {
		String key = "waypoint " + index;
		String desc = "waypoint connections " + index;

		int idx, rank, row, value, accuracy, range, priority;
		idx = rank = row = value = accuracy = range = priority = 0;

		Vector openList = new Vector();
		int[] loc = LevelLoader.readPoint (key);
		int tx = loc[0];
		int ty = loc[1];

		final SpawnPoint waypoint = new SpawnPoint();
		waypoint.x = tx;
		waypoint.y = ty;

		return waypoint;
	}
}
