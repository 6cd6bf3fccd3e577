/*
 * Describes a playable animal, with integer ids naming each kind and static lookups mapping an id
 * to drawable resources and a width. An instance holds one type value, a purchased flag and two
 * sprites supplied by callers. getName and getCost switch on type minus UNLOCK_CONSTANT, so they
 * reach a specific case only when the stored type is an id plus 1000; any other value falls back
 * to "cow" and cost 0. The static image and width methods take the plain id instead. equals
 * compares type alone.
 */
package au.com.norlenex.abduction2.types;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.framework.GLSprite;

public class Character {
	
	/**
	 * Offset between a plain id and the stored type value; Extra uses 2000, so offset character
	 * ids (1000 to 1037) and offset extra ids fall in separate ranges.
	 */
	public static final int UNLOCK_CONSTANT = 1000;
	
	/**
	 * Ids run without gaps from 0 and serve as the case labels in every switch below, so a new id
	 * needs a case in each lookup or it takes the cow defaults.
	 */
	public static final int CHAR_COW = 0 ;
	public static final int CHAR_BUFFALO = 1;
	public static final int CHAR_WARTHOG= 2;
	public static final int CHAR_WHALE= 3;
	public static final int CHAR_BEAR = 4;
	public static final int CHAR_BEAVER = 5;
	public static final int CHAR_POLARBEAR = 6;
	public static final int CHAR_LION = 7;
	public static final int CHAR_SHARK = 8;
	public static final int CHAR_FOX = 9;
	public static final int CHAR_GREYSQUIRREL = 10;
	public static final int CHAR_REDSQUIRREL = 11;
	public static final int CHAR_OCTOPUS = 12;
	public static final int CHAR_CRAB = 13;
	public static final int CHAR_ARMADILLO = 14;
	public static final int CHAR_TIGER = 15;
	public static final int CHAR_WHITE_TIGER = 16;
	public static final int CHAR_DEER = 17;
	public static final int CHAR_GORILLA = 18;
	public static final int CHAR_ELEPHANT_INDIAN = 19;
	public static final int CHAR_PIG = 20;
	public static final int CHAR_BULL = 21;
	public static final int CHAR_SEAL = 22;
	public static final int CHAR_WOMBAT = 23;
	public static final int CHAR_WALRUS = 24;
	public static final int CHAR_RHINO = 25;
	public static final int CHAR_GIRAFFE = 26;
	public static final int CHAR_PENGUIN = 27;
	public static final int CHAR_NARWHAL = 28;
	public static final int CHAR_HIPPO = 29;
	public static final int CHAR_GOAT = 30;
	public static final int CHAR_ELEPHANT = 31;
	public static final int CHAR_CAMEL = 32;
	public static final int CHAR_SHEEP = 33;
	public static final int CHAR_KANGAROO = 34;
	public static final int CHAR_LLAMA = 35;
	public static final int CHAR_BLACK_BEAR = 36;
	public static final int CHAR_SNAKE = 37;
	/**
	 * The highest valid id, inclusive: adding a character means raising this as well.
	 */
	public static final int MAX_CHAR = CHAR_SNAKE;
	
	/**
	 * Only set through setPurchased; nothing else in this class reads it apart from the getter.
	 */
	private boolean purchased = false;
	
	/**
	 * The constructor always overwrites this; the offset form is what getName and getCost decode.
	 */
	private int type = CHAR_COW;
			
	/**
	 * Both sprites stay null until their setters are called, and the getters return them as
	 * stored.
	 */
	private GLSprite image_jump;
	private GLSprite image_regular;
	
	/**
	 * No range check: any int is kept, and an id passed without the 1000 offset still works for
	 * equals and getType, but getName gives "cow" and getCost gives 0 for it.
	 */
	public Character(int type)
	{
		this.type = type;
	}
	
	/**
	 * Example: type 1004 gives 4, the bear case, so "grizzly bear"; CHAR_COW shares the default
	 * branch, so any value outside 1000 to 1037 also reads "cow".
	 */
	public String getName()
	{
		switch (type-UNLOCK_CONSTANT)
		{
		case CHAR_BUFFALO:
			return "buffalo";
		case CHAR_WARTHOG:
			return "warthog";
		case CHAR_WHALE:
			return "whale";
		case CHAR_BEAR:
			return "grizzly bear";
		case CHAR_BEAVER:
			return "beaver";
		case CHAR_POLARBEAR:
			return "polar bear";
		case CHAR_LION:
			return "lion";
		case CHAR_SHARK:
			return "shark";
		case CHAR_FOX:
			return "fox";
		case CHAR_GREYSQUIRREL:
			return "grey squirrel";
		case CHAR_REDSQUIRREL:
			return "red squirrel";
		case CHAR_OCTOPUS:
			return "octopus";
		case CHAR_CRAB:
			return "crab";
		case CHAR_ARMADILLO:
			return "armadillo";
		case CHAR_TIGER:
			return "tiger";
		case CHAR_WHITE_TIGER:
			return "white tiger";
		case CHAR_DEER:
			return "deer";
		case CHAR_GORILLA:
			return "gorilla";
		case CHAR_ELEPHANT_INDIAN:
			return "indian elephant";
		case CHAR_PIG:
			return "pig";
		case CHAR_BULL:
			return "bull";
		case CHAR_SEAL:
			return "seal";
		case CHAR_WOMBAT:
			return "wombat";
		case CHAR_WALRUS:
			return "walrus";
		case CHAR_RHINO:
			return "rhino";
		case CHAR_GIRAFFE:
			return "giraffe";
		case CHAR_PENGUIN:
			return "penguin";
		case CHAR_NARWHAL:
			return "narwhal";
		case CHAR_HIPPO:
			return "hippopotamus";
		case CHAR_GOAT:
			return "goat";
		case CHAR_ELEPHANT:
			return "african elephant";
		case CHAR_CAMEL:
			return "camel";
		case CHAR_SHEEP:
			return "sheep";
		case CHAR_KANGAROO:
			return "kangaroo";
		case CHAR_LLAMA:
			return "llama";
		case CHAR_BLACK_BEAR:
			return "black bear";
		case CHAR_SNAKE:
			return "snake";
		case CHAR_COW:
		default:
			return "cow";
		}
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public boolean getPurchased() {
		return purchased;
	}

	public GLSprite getJumpImage() 
	{
		return image_jump;
	}
	
	public GLSprite getRegularImage()
	{
		return image_regular;
	}

	public void setRegularImage(GLSprite regularImage) 
	{
		this.image_regular = regularImage;
	}

	public void setJumpImage(GLSprite jumpImage) 
	{
		this.image_jump = jumpImage;
	}

	/**
	 * Starts from the cow drawable, so ids with no case, including negative or offset ones, return
	 * it; the final cow case sets the same value again.
	 */
	public static int getRegularImageResource(int type)
	{
		int resid = R.drawable.cow;
		switch(type)
		{
		case CHAR_BUFFALO:
			resid = R.drawable.buffalo;
			break;
		case CHAR_WARTHOG:
			resid = R.drawable.warthog;
			break;
		case CHAR_WHALE:
			resid = R.drawable.whale;
			break;
		case CHAR_BEAR:
			resid = R.drawable.bear;
			break;
		case CHAR_BEAVER:
			resid = R.drawable.beaver;
			break;
		case CHAR_POLARBEAR:
			resid = R.drawable.polar_bear;
			break;
		case CHAR_LION:
			resid = R.drawable.lion;
			break;
		case CHAR_SHARK:
			resid = R.drawable.shark;
			break;
		case CHAR_FOX:
			resid = R.drawable.fox;
			break;
		case CHAR_GREYSQUIRREL:
			resid = R.drawable.greysquirrel;
			break;
		case CHAR_REDSQUIRREL:
			resid = R.drawable.redsquirrel;
			break;
		case CHAR_OCTOPUS:
			resid = R.drawable.octopus;
			break;
		case CHAR_CRAB:
			resid = R.drawable.crab;
			break;
		case CHAR_ARMADILLO:
			resid = R.drawable.armadillo;
			break;
		case CHAR_TIGER:
			resid = R.drawable.tiger;
			break;
		case CHAR_WHITE_TIGER:
			resid = R.drawable.white_tiger;
			break;
		case CHAR_DEER:
			resid = R.drawable.deer;
			break;
		case CHAR_GORILLA:
			resid = R.drawable.gorilla;
			break;
		case CHAR_ELEPHANT_INDIAN:
			resid = R.drawable.elephant_indian;
			break;
		case CHAR_PIG:
			resid = R.drawable.pig;
			break;
		case CHAR_BULL:
			resid = R.drawable.bull;
			break;
		case CHAR_SEAL:
			resid = R.drawable.seal;
			break;
		case CHAR_WOMBAT:
			resid = R.drawable.wombat;
			break;
		case CHAR_WALRUS:
			resid = R.drawable.walrus;
			break;
		case CHAR_RHINO:
			resid = R.drawable.rhino;
			break;
		case CHAR_GIRAFFE:
			resid = R.drawable.giraffe;
			break;
		case CHAR_PENGUIN:
			resid = R.drawable.penguin;
			break;
		case CHAR_NARWHAL:
			resid = R.drawable.narwhal;
			break;
		case CHAR_HIPPO:
			resid = R.drawable.hippo;
			break;
		case CHAR_GOAT:
			resid = R.drawable.goat;
			break;
		case CHAR_ELEPHANT:
			resid = R.drawable.elephant;
			break;
		case CHAR_CAMEL:
			resid = R.drawable.camel;
			break;
		case CHAR_SHEEP:
			resid = R.drawable.sheep;
			break;
		case CHAR_KANGAROO:
			resid = R.drawable.kandaroo;
			break;
		case CHAR_LLAMA:
			resid = R.drawable.llama;
			break;
		case CHAR_BLACK_BEAR:
			resid = R.drawable.black_bear;
			break;
		case CHAR_SNAKE:
			resid = R.drawable.snake;
			break;	
		case CHAR_COW:
			resid = R.drawable.cow;
		}
		return resid;
	}
	
	/**
	 * Unknown ids return the regular cow drawable rather than cow_j, and several kinds, such as
	 * lion, shark and tiger, return their regular drawable here too, so those show the same image
	 * when jumping.
	 */
	public static int getJumpImageResource(int type)
	{
		switch(type)
		{
		case CHAR_COW:
			return R.drawable.cow_j;
		case CHAR_BUFFALO:
			return R.drawable.buffalo_j;
		case CHAR_WARTHOG:
			return R.drawable.warthog_j;
		case CHAR_WHALE:
			return R.drawable.whale_j;
		case CHAR_BEAR:
			return R.drawable.bear_j;
		case CHAR_BEAVER:
			return R.drawable.beaver_j;
		case CHAR_POLARBEAR:
			return R.drawable.polar_bear_j;
		case CHAR_LION:
			return R.drawable.lion;
		case CHAR_SHARK:
			return R.drawable.shark;
		case CHAR_FOX:
			return R.drawable.fox_j;
		case CHAR_GREYSQUIRREL:
			return R.drawable.greysquirrel;
		case CHAR_REDSQUIRREL:
			return R.drawable.redsquirrel;
		case CHAR_OCTOPUS:
			return R.drawable.octopus_j;
		case CHAR_CRAB:
			return R.drawable.crab_j;
		case CHAR_ARMADILLO:
			return R.drawable.armadillo_j;
		case CHAR_TIGER:
			return R.drawable.tiger;
		case CHAR_WHITE_TIGER:
			return R.drawable.white_tiger;
		case CHAR_DEER:
			return R.drawable.deer;
		case CHAR_GORILLA:
			return R.drawable.gorilla;
		case CHAR_ELEPHANT_INDIAN:
			return R.drawable.elephant_indian_j;
		case CHAR_PIG:
			return R.drawable.pig;
		case CHAR_BULL:
			return R.drawable.bull;
		case CHAR_SEAL:
			return R.drawable.seal_j;
		case CHAR_WOMBAT:
			return R.drawable.wombat;
		case CHAR_WALRUS:
			return R.drawable.walrus;
		case CHAR_RHINO:
			return R.drawable.rhino;
		case CHAR_GIRAFFE:
			return R.drawable.giraffe_j;
		case CHAR_PENGUIN:
			return R.drawable.penguin_j;
		case CHAR_NARWHAL:
			return R.drawable.narwhal_j;
		case CHAR_HIPPO:
			return R.drawable.hippo;
		case CHAR_GOAT:
			return R.drawable.goat;
		case CHAR_ELEPHANT:
			return R.drawable.elephant_j;
		case CHAR_CAMEL:
			return R.drawable.camel;
		case CHAR_SHEEP:
			return R.drawable.sheep;
		case CHAR_KANGAROO:
			return R.drawable.kangaroo_j;
		case CHAR_LLAMA:
			return R.drawable.llama;
		case CHAR_BLACK_BEAR:
			return R.drawable.black_bear_j;
		case CHAR_SNAKE:
			return R.drawable.snake_j;			
		default:
			return R.drawable.cow;
		}
		
	}

	/**
	 * Any id other than the four named, including unknown ones, gets 40.
	 */
	public static int getWidthForChar(int type) {
		// octopus, fox and crab get a wider width, the penguin a narrower one
		if (type == Character.CHAR_OCTOPUS || type == Character.CHAR_FOX || type == Character.CHAR_CRAB)
			return 52;
		else
			if (type == Character.CHAR_PENGUIN)
				return 30;
			else
				return 40;
	}
	
	public int getType() {
		return type;
	}

	/**
	 * Ignores purchased and both sprites, so an owned and an unowned Character of the same type
	 * compare equal; null and non-Character arguments give false.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean eq = false;
		if (o != null && o instanceof Character)
			eq = ((Character)o).getType() == getType();
		return eq;
	}

	/**
	 * Example: type 1007 subtracts to 7, the lion case, costing 7; the cow case and any value
	 * without a matching case leave cost at 0, so an id stored without the offset counts as free.
	 */
	public int getCost() {
		int cost = 0;
		
		switch (type-UNLOCK_CONSTANT)
		{
		case CHAR_COW:
			cost=0;
			break;
		case CHAR_BUFFALO:
			cost=5;
			break;
		case CHAR_WARTHOG:
			cost=5;
			break;
		case CHAR_WHALE:
			cost=6;
			break;
		case CHAR_BEAR:
			cost=5;
			break;
		case CHAR_BEAVER:
			cost=6;
			break;
		case CHAR_POLARBEAR:
			cost=6;
			break;
		case CHAR_LION:
			cost=7;
			break;
		case CHAR_SHARK:
			cost=6;
			break;
		case CHAR_FOX:
			cost=5;
			break;
		case CHAR_GREYSQUIRREL:
			cost=4;
			break;
		case CHAR_REDSQUIRREL:
			cost=4;
			break;
		case CHAR_OCTOPUS:
			cost=5;
			break;
		case CHAR_CRAB:
			cost=4;
			break;
		case CHAR_ARMADILLO:
			cost=4;
			break;
		case CHAR_TIGER:
			cost=5;
			break;
		case CHAR_WHITE_TIGER:
			cost=6;
			break;
		case CHAR_DEER:
			cost=4;
			break;
		case CHAR_GORILLA:
			cost=5;
			break;
		case CHAR_ELEPHANT_INDIAN:
			cost=5;
			break;
		case CHAR_PIG:
			cost=4;
			break;
		case CHAR_BULL:
			cost=5;
			break;
		case CHAR_SEAL:
			cost=4;
			break;
		case CHAR_WOMBAT:
			cost=5;
			break;
		case CHAR_WALRUS:
			cost=5;
			break;
		case CHAR_RHINO:
			cost=5;
			break;
		case CHAR_GIRAFFE:
			cost=6;
			break;
		case CHAR_PENGUIN:
			cost=4;
			break;
		case CHAR_NARWHAL:
			cost=5;
			break;
		case CHAR_HIPPO:
			cost=5;
			break;
		case CHAR_GOAT:
			cost=4;
			break;
		case CHAR_ELEPHANT:
			cost=5;
			break;
		case CHAR_CAMEL:
			cost=5;
			break;
		case CHAR_SHEEP:
			cost=4;
			break;
		case CHAR_KANGAROO:
			cost=4;
			break;
		case CHAR_LLAMA:
			cost=6;
			break;
		case CHAR_BLACK_BEAR:
			cost=5;
			break;
		case CHAR_SNAKE:
			cost=5;
			break;			
		}
		
		return cost;
	}	

}
