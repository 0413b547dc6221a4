/*
 * Public fields holding one level's saved progress, tile flags and checkpoint position.
 */
package com.calvozo.engine;

public class PegasusDataType$SavedLevelData {

	public int levelNumber;

	public int score;

	public int lives;

	public boolean completed;

	public int health;

	public int timeLeft;

	public int[] tileFlags;

	public int checkpointX;

	public int checkpointY;

	public int shieldPoints;

	public int difficulty;

	public int collected;

}
