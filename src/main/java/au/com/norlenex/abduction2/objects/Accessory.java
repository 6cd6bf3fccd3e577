/*
 * Holds an accessory's type, its drawing scale and its offset from the character's centre, plus a
 * purchased flag and a sprite supplied later through setImage. The type number drives three
 * parallel switches that give its drawable resource, display name and cost. Types outside 1 to 39
 * get no image, the name None and a cost of 0. Both draw methods shift the sprite by the offsets,
 * mirroring the horizontal one when the character is flipped, and draw nothing until an image is
 * set.
 */
package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something the character wears, placed by its offsets from the character's centre and drawn at
 * its scale. Type 0 is no accessory; 1 and 2 come with every new profile; 3 to 39 are the cage
 * rewards of CageUnlockConstants.
 */
public class Accessory {

	/**
	 * Type is the only key into getImageResource, getName and getCost, so a new type needs a case
	 * in all three or it falls back to 0, None and 0.
	 */
	private int type;
	/**
	 * The same scale is applied to both axes when drawing.
	 */
	private float scale;
	/**
	 * The offsets are in the same units as the x and y given to draw. xOffset is negated when the
	 * character is flipped; yOffset never is.
	 */
	private float xOffset;
	private float yOffset;
	/**
	 * This flag starts false and is set only through setPurchased, never from the type.
	 */
	private boolean purchased = false;
	/**
	 * The image stays null until setImage, and both draw methods return without drawing until
	 * then.
	 */
	private GLSprite image;

	public Accessory(int type, float scale, float xOffset, float yOffset) {
		this.type = type;
		this.scale = scale;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public int getType() {
		return type;
	}

	public float getScale() {
		return scale;
	}

	public float getxOffset() {
		return xOffset;
	}

	public float getyOffset() {
		return yOffset;
	}

	public GLSprite getImage() {
		return image;
	}

	public void setImage(GLSprite image) {
		this.image = image;
	}

	public boolean getPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	/**
	 * Draws the accessory on a character standing at x, y and turned by rot.
	 */
	public void draw(AndroidGLGame parent, GL10 gl, float x, float y, float rot, boolean flip) {
		// A rotation offset of 0, 0 makes the character turn about its own centre.
		// drawWithRotOffset turns this into a pivot of -xOffset, -yOffset from the accessory,
		// which is that same centre.
		drawWithRotOffset(parent, gl, x, y, 0, 0, rot, flip);
	}

	/**
	 * Draws the accessory on a character drawn at x, y and turned by rot about the point
	 * rotXOffset, rotYOffset from its centre, so the accessory turns with it. A flipped character
	 * carries it mirrored on its other side.
	 */
	public void drawWithRotOffset(AndroidGLGame parent, GL10 gl, float x, float y, float rotXOffset,
			float rotYOffset, float rot, boolean flip) {
		// No image means nothing to draw, for example for type 0 or before textures are created.
		if (image == null) {
			return;
		}
		// Worked example with xOffset 10, yOffset 20 and the character at 100, 200, unflipped: the
		// sprite is centred at 110, 220 and its pivot is -10, -20 from there, back on the
		// character's centre. When flipped, the x becomes 90 and the y is unchanged.
		parent.drawSpriteWithRotOffset(gl, image, x + (flip ? -xOffset : xOffset), AndroidGLGame.MIDDLE,
				y + yOffset, AndroidGLGame.MIDDLE, rot, rotXOffset - xOffset, rotYOffset - yOffset, scale, scale,
				flip);
	}

	/**
	 * Type 0, no accessory, has no image and returns 0.
	 */
	public int getImageResource() {
		// Zero stays the result for type 0 and for any number outside 1 to 39, so callers should
		// treat 0 as no image.
		int resid = 0;
		switch (type) {
		case 1:
			resid = R.drawable.fez;
			break;
		case 2:
			resid = R.drawable.flower;
			break;
		case 3:
			resid = R.drawable.sombrero;
			break;
		case 4:
			resid = R.drawable.halo;
			break;
		case 5:
			resid = R.drawable.dunce;
			break;
		case 6:
			resid = R.drawable.tophat;
			break;
		case 7:
			resid = R.drawable.scarf;
			break;
		case 8:
			resid = R.drawable.santahat;
			break;
		case 9:
			resid = R.drawable.pilgrim;
			break;
		case 10:
			resid = R.drawable.crown;
			break;
		case 11:
			resid = R.drawable.tweedle;
			break;
		case 12:
			resid = R.drawable.wing;
			break;
		case 13:
			resid = R.drawable.viking;
			break;
		case 14:
			resid = R.drawable.wizard;
			break;
		case 15:
			resid = R.drawable.chef;
			break;
		case 16:
			resid = R.drawable.trafficcone;
			break;
		case 17:
			resid = R.drawable.snorkel;
			break;
		case 18:
			resid = R.drawable.headphones;
			break;
		case 19:
			resid = R.drawable.rabbittail;
			break;
		case 20:
			resid = R.drawable.monacle;
			break;
		case 21:
			resid = R.drawable.earmuffs;
			break;
		case 22:
			resid = R.drawable.bunnyears;
			break;
		case 23:
			resid = R.drawable.wand;
			break;
		case 24:
			resid = R.drawable.fro;
			break;
		case 25:
			resid = R.drawable.bowtie;
			break;
		case 26:
			resid = R.drawable.mohawk;
			break;
		case 27:
			resid = R.drawable.nosering;
			break;
		case 28:
			resid = R.drawable.bow;
			break;
		case 29:
			resid = R.drawable.tie;
			break;
		case 30:
			resid = R.drawable.helmet;
			break;
		case 31:
			resid = R.drawable.cowboy;
			break;
		case 32:
			resid = R.drawable.arrow_thru;
			break;
		case 33:
			resid = R.drawable.coonskin;
			break;
		case 34:
			resid = R.drawable.army;
			break;
		case 35:
			resid = R.drawable.beekeeper;
			break;
		case 36:
			resid = R.drawable.pith;
			break;
		case 37:
			resid = R.drawable.pilot;
			break;
		case 38:
			resid = R.drawable.stawhat;
			break;
		case 39:
			resid = R.drawable.moustache;
			break;
		}
		return resid;
	}

	public String getName() {
		// Unlike getImageResource, unlisted types get a readable default here rather than a
		// sentinel.
		switch (type) {
		case 1:
			return "Fez";
		case 2:
			return "Flower";
		case 3:
			return "Sombrero";
		case 4:
			return "Halo";
		case 5:
			return "Dunce Hat";
		case 6:
			return "Top Hat";
		case 7:
			return "Scarf";
		case 8:
			return "Santa Hat";
		case 9:
			return "Pilgrim Hat";
		case 10:
			return "Crown";
		case 11:
			return "Propellor Cap";
		case 12:
			return "Wing";
		case 13:
			return "Viking Helmet";
		case 14:
			return "Wizard's Cap";
		case 15:
			return "Chef Hat";
		case 16:
			return "Traffic Cone";
		case 17:
			return "Snorkel";
		case 18:
			return "Headphones";
		case 19:
			return "Bunny Tail";
		case 20:
			return "Monocle";
		case 21:
			return "Ear Muffs";
		case 22:
			return "Bunny Ears";
		case 23:
			return "Wand";
		case 24:
			return "Fro";
		case 25:
			return "Bow Tie";
		case 26:
			return "Mohawk";
		case 27:
			return "Nose Ring";
		case 28:
			return "Bow";
		case 29:
			return "Neck Tie";
		case 30:
			return "Helmet";
		case 31:
			return "Cowboy Hat";
		case 32:
			return "Arrow";
		case 33:
			return "Racoon Cap";
		case 34:
			return "Army Helmet";
		case 35:
			return "Beekeeper Hat";
		case 36:
			return "Pith Helmet";
		case 37:
			return "Pilot Helmet";
		case 38:
			return "Straw Hat";
		case 39:
			return "Moustache";
		default:
			return "None";
		}
	}

	public int getCost() {
		// Costs run from 2 to 5. Types 1 and 2 cost 2, types 10, 35, 37 and 39 cost 5, and
		// unlisted types keep 0.
		int cost = 0;
		switch (type) {
		case 1:
			cost = 2;
			break;
		case 2:
			cost = 2;
			break;
		case 3:
			cost = 3;
			break;
		case 4:
			cost = 3;
			break;
		case 5:
			cost = 3;
			break;
		case 6:
			cost = 4;
			break;
		case 7:
			cost = 3;
			break;
		case 8:
			cost = 3;
			break;
		case 9:
			cost = 3;
			break;
		case 10:
			cost = 5;
			break;
		case 11:
			cost = 4;
			break;
		case 12:
			cost = 4;
			break;
		case 13:
			cost = 4;
			break;
		case 14:
			cost = 4;
			break;
		case 15:
			cost = 3;
			break;
		case 16:
			cost = 3;
			break;
		case 17:
			cost = 3;
			break;
		case 18:
			cost = 3;
			break;
		case 19:
			cost = 3;
			break;
		case 20:
			cost = 4;
			break;
		case 21:
			cost = 3;
			break;
		case 22:
			cost = 3;
			break;
		case 23:
			cost = 3;
			break;
		case 24:
			cost = 4;
			break;
		case 25:
			cost = 4;
			break;
		case 26:
			cost = 4;
			break;
		case 27:
			cost = 3;
			break;
		case 28:
			cost = 3;
			break;
		case 29:
			cost = 3;
			break;
		case 30:
			cost = 4;
			break;
		case 31:
			cost = 4;
			break;
		case 32:
			cost = 4;
			break;
		case 33:
			cost = 4;
			break;
		case 34:
			cost = 4;
			break;
		case 35:
			cost = 5;
			break;
		case 36:
			cost = 4;
			break;
		case 37:
			cost = 5;
			break;
		case 38:
			cost = 4;
			break;
		case 39:
			cost = 5;
			break;
		}
		return cost;
	}
}
