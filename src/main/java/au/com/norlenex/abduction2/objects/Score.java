/*
 * Holds a score value that drifts upward at 50 units per unit of elapsed time for two units of
 * time, after which isExpired reports true.
 */
package au.com.norlenex.abduction2.objects;

public class Score
{
	private static final float DISPLAY_TIME = 2;
	private static final double UP_SPEED = 50;

	
	private int amount;
	private float x;
	private float y;
	private float life;
	
	public Score(int amount, float x, float y)
	{
		this.amount = amount;
		this.x = x;
		this.y = y;
		life = DISPLAY_TIME;
	}
	
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	
	/**
	 * True once life has gone below zero.
	 */
	public boolean isExpired()
	{
		return (life < 0);
	}
	
	public void update(double elapsed)
	{
		// Movement stops once life is negative. With life 2 and steps of 0.5, the fifth step
		// leaves -0.5, the first expired value.
		if (life >= 0)
		{
			life -= elapsed;
			y += UP_SPEED * elapsed;
		}
	}
}
