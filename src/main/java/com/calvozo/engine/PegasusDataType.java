/*
 * Public fields holding one level's saved progress: cash, health, shield and weapons.
 */
package com.calvozo.engine;

public class PegasusDataType {

	public static class SavedLevelData {

		public int levelNumber;

		public int score;

		public int lives;

		public boolean shieldActive;

		public int health;

		public int weaponIndex;

		public int[] ownedWeapons;

		public int checkpointX;

		public int checkpointY;

		public int shieldPoints;

		public int difficulty;

		public int collected;

	}
}
