/*
 * Holds one high-score entry: a name stored as a char array, its score, and a pb flag that
 * fetchHighScores sets on each name's first, highest listed score.
 */
package au.com.norlenex.abduction2.db;

public class HighScore {

	private char[] name;
	private int score;
	private boolean pb = false;
	
	public HighScore(String name, int score) {
		
		this.name = name.toCharArray();
		this.score = score;
	}
	
	public boolean isPb() {
		return pb;
	}

	public void setPb(boolean pb) {
		this.pb = pb;
	}

	public void setName(String name) {
		this.name = name.toCharArray();
	}
	public char[] getName() {
		return name;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getScore() {
		return score;
	}
}
