/*
 * Plain mutable holder for five values: world, level, medal, cage count and a float best. Each is
 * stored exactly as passed to the constructor and exposed through a getter and setter, with no
 * checks or derived state.
 */
package au.com.norlenex.abduction2.types;

/* A structure for holding game progress
 */

public class GameProgress {
	int world;
	int level;
	int medal;
	int cages;
	float best;

	public GameProgress(int world, int level, int medal, int cages, float best) {
		this.world = world;
		this.level = level;
		this.medal = medal;
		this.cages = cages;
		this.best = best;
	}
	
	public int getWorld() {
		return world;
	}

	public void setWorld(int world) {
		this.world = world;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMedal() {
		return medal;
	}

	public void setMedal(int medal) {
		this.medal = medal;
	}

	public int getCages() {
		return cages;
	}

	public void setCages(int cages) {
		this.cages = cages;
	}

	public float getBest() {
		return best;
	}

	public void setBest(float best) {
		this.best = best;
	}
}
