/*
 * Describes a purchasable extra: an instance keeps a type value, a purchased flag and an optional
 * sprite. getImageResource, getName and getCost each switch on type minus 2000, so the type must
 * be stored as an id plus UNLOCK_CONSTANT. Unmatched values give resource 0, the name "None" and
 * cost 0. equals compares type alone, ignoring the flag and sprite.
 */
package au.com.norlenex.abduction2.types;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.framework.GLSprite;

public class Extra {

	public static final int UNLOCK_CONSTANT = 2000;
	
	public static final int EXTRA_SKETCHY = 0 ;
	public static final int EXTRA_8BIT = 1;
	public static final int EXTRA_3D = 2;
	public static final int EXTRA_COWPIE = 3;
	
	GLSprite image;
	int type=0;
	
	boolean purchased = false;
	
	public Extra(int type) {
		super();
		this.type = type;
	}

	public GLSprite getImage() {
		return image;
	}

	public void setImage(GLSprite image) {
		this.image = image;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Example: type 2001 subtracts to 1, the 8-bit case, so the cow8 drawable is returned.
	 */
	public int getImageResource() {
		int resid=0;
		switch (type-UNLOCK_CONSTANT) {
		case EXTRA_SKETCHY:
			resid = R.drawable.sketchycow;
			break;
		case EXTRA_8BIT:
			resid = R.drawable.cow8;
			break;
		case EXTRA_3D:
			resid = R.drawable.cow3d2;
			break;
		case EXTRA_COWPIE:
			resid = R.drawable.pie;
			break;
		}
		return resid;
	}
	
	public String getName() {
		String s=null;
		switch (type-UNLOCK_CONSTANT) {
		case EXTRA_SKETCHY:
			s="Sketchy";
			break;
		case EXTRA_8BIT:
			s="8 bit";
			break;
		case EXTRA_3D:
			s="Anaglyph 3D";
			break;
		case EXTRA_COWPIE:
			s="Cow Pie Minigame";
			break;
		default:
			s="None";
		}
		return s;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public boolean getPurchased() {
		return purchased;
	}	

	@Override
	public boolean equals(Object o)
	{
		boolean eq = false;
		if (o != null && o instanceof Extra)
			eq = ((Extra)o).getType() == getType();
		return eq;
	}

	/**
	 * Example: type 2003 subtracts to 3, the cow pie case, costing 15.
	 */
	public int getCost() {
		int cost = 0;
		
		switch (type-UNLOCK_CONSTANT)
		{
		case EXTRA_SKETCHY:
			cost=10;
			break;
		case EXTRA_8BIT:
			cost=12;
			break;
		case EXTRA_3D:
			cost=12;
			break;
		case EXTRA_COWPIE:
			cost=15;
			break;
		}
		return cost;
	}
}
