/*
 * Tracks how long a collected power-up lasts and how long its logo shows, both counted down by
 * update from fixed starting values of 8 and 2. The parachute type skips the life countdown and
 * stays alive until setAlive is called.
 */
package au.com.norlenex.abduction2.objects;

public class PowerUp
{
	public static int TYPE_PIE = 9;
	public static final int TYPE_HIGHJUMP = 0;
	public static final int TYPE_SLOWMO = 1;
	public static final int TYPE_POINTS = 2;
	public static final int TYPE_PARACHUTE = 3;
	public static final int TYPE_CRUMBLE = 5;
	private static final float POWERUP_LIFETIME = 8;
	
	private static final float LOGO_LIFETIME = 2;
	
	private int type;
	private float life;
	private float logo_life;
	
	private boolean isLimited = true;
	
	public PowerUp(int type)
	{
		this.type = type;
		this.life = POWERUP_LIFETIME;
		this.logo_life = LOGO_LIFETIME;
		
		if (type == TYPE_PARACHUTE)
			isLimited = false;
		else
			isLimited = true;
	}

	public float getLife() {
		return life;
	}
	
	public boolean isAlive()
	{
		return life > 0;
	}

	public double getLogoLife() {
		return logo_life;
	}

	/**
	 * Returns true even on the call that takes life below zero, and only the next call returns
	 * false. Example: life 0.1 with elapsed 0.3 leaves -0.2 and returns true.
	 */
	public boolean update(double elapsed)
	{
		if (logo_life > 0)
		{
			logo_life -= elapsed;
			if (logo_life < 0)
				logo_life = 0;
		}
		
		boolean alive;
		
		if (isLimited == false && life > 0)
		{
			alive = true;
		}
		else
		{
			if (life >= 0)
			{
				life -= elapsed;
				alive = true;
			}
			else
			{
				alive = false;
			}
		}
		
		return alive;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public void setAlive(boolean alive)
	{
		// A parachute's life is never lowered by update, so this is how update comes to return
		// false for one.
		life = -1;					//this kills it from being rendered.
	}
}
