/*
 * Holds one playable level: its header attributes, bonus pickups and platforms. It is built either
 * empty or by parsing a text record laid out as header;bonuses;platforms. The parsing constructor
 * reads the header first, so height and platformSpeed are set before createPlatforms uses them to
 * give each platform its speed. While parsing platforms it also records which platform types
 * occur, the goal height and the highest platform. toString writes the same layout back out,
 * joining entries with ']'.
 */
package au.com.norlenex.abduction2.types;

import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.objects.SceneryLayer;

import java.io.Serializable;
import java.util.Vector;

public class Level implements Serializable
{
	public static final int CLEAR = 0;

	public static final int RAIN = 1;

	public static final int SNOW = 2;

	public static final int STORM = 3;

	public static final int LEAVES = 4;

	public static final int BLOSSOM = 5;

	public static final int UNDERWATER = 6;

	public static final int VOLCANO = 7;

	public static final int SANDSTORM = 8;

	public static final int FOG = 9;

	public static final int SPACE = 10;

	public static final int SKETCHY = 11;
	
	public static final int HEIGHT_2000 = 0;

	public static final int HEIGHT_3000 = 1;

	public static final int HEIGHT_4000 = 2;

	public static final int HEIGHT_5000 = 3;

	public static final int HEIGHT_6000 = 4;
	
	public static final int HEIGHT_7000 = 5;

	public static final int DAY = 0;

	public static final int NIGHT = 1;

	public static final int THEME_CHINA = 0;

	public static final int THEME_NEPAL = 1;

	public static final int THEME_AUSTRALIA = 2;

	public static final int THEME_EGYPT = 3;

	public static final int THEME_USA = 4;

	public static final int THEME_INDIA = 5;

	public static final int THEME_SCOTLAND = 6;

	public static final int THEME_PERU = 7;

	public static final int THEME_NETHERLANDS = 8;

	public static final int THEME_FIJI = 9;

	public static final int THEME_ARCTIC = 10;

	public static final int THEME_UNDERWATER = 11;

	public static final int THEME_VOLCANO = 12;

	public static final int THEME_JAPAN = 13;
	
	public static final int THEME_8BIT = 21;
	
	public static final int THEME_SPACE = 22;

	private static final long serialVersionUID = 1L;

	public static final int ROCKET_HEIGHT = 9000;

	/**
	 * Highest platform height seen while parsing; it stays 0 until createPlatforms runs and is
	 * what getActualHeight returns.
	 */
	private float maxHeight;

	private int goldTime = 0;

	private int silverTime = 0;

	private int id;

	private int weather;

	private int theme;

	private int subtheme;

	private String name;

	private int height;

	/**
	 * Base platform speed, 40 unless the header has a ninth attribute; quick games add a
	 * height-scaled amount on top of it.
	 */
	private int platformSpeed = 40;

	private int animalType;

	/**
	 * Starts as an empty array so that toString, which loops without a null check, also works on a
	 * Level made with the no-argument constructor.
	 */
	private Platform[] platforms = new Platform[0];

	private Bonus[] bonuses = new Bonus[0];

	boolean hasFans = false;

	boolean hasMovable = false;

	boolean hasSpikes = false;

	private float targetHeight = 2000;

	public Level()
	{

	}

	public static SceneryLayer[] createLayers()
	{
		return null;
	}

	public Level(String fromString, boolean isQuickGame, boolean isEasy)
	{
		// Expects at least three ';' parts: parts[1] holds bonuses and parts[2] platforms, each a
		// ']'-separated list of comma fields. The header needs eight comma fields, with an
		// optional ninth for platformSpeed.
		String[] parts = fromString.split(";");
		String[] levelAttrs = parts[0].split(",");
		id = Integer.valueOf(levelAttrs[0]);
		weather = Integer.valueOf(levelAttrs[1]);
		theme = Integer.valueOf(levelAttrs[2]);
		subtheme = Integer.valueOf(levelAttrs[3]);
		height = Integer.valueOf(levelAttrs[4]);
		goldTime = Integer.valueOf(levelAttrs[5]);
		silverTime = Integer.valueOf(levelAttrs[6]);
		animalType=Integer.valueOf(levelAttrs[7]);
		if (levelAttrs.length > 8)
		{
			platformSpeed = Integer.valueOf(levelAttrs[8]);
		}

		// Platforms must be parsed after the header because createPlatforms reads height and
		// platformSpeed.
		createBonuses(parts[1]);
		// Quick games scale platform speed with height, adding up to an extra 60 (easy) or 250.
		// Normal play gives every platform the flat platformSpeed, and the 40 passed there is not
		// used.
		if (isQuickGame)
		{
			if (isEasy)
			{
				createPlatforms(parts[2], true, 60);
			}
			else
			{
				createPlatforms(parts[2], true, 250);
			}
		}
		else
		{
			createPlatforms(parts[2], false, 40);
		}
	}

	public int getGoldTime()
	{
		return goldTime;
	}

	public int getSilverTime()
	{
		return silverTime;
	}

	public Bonus[] getBonuses()
	{
		return bonuses;
	}

	public void setBonuses(Bonus[] bonuses)
	{
		this.bonuses = bonuses;
	}

	public boolean hasFans()
	{
		return hasFans;
	}

	public boolean hasMovable()
	{
		return hasMovable;
	}

	public float getTargetHeight()
	{
		return targetHeight;
	}

	public boolean hasSpikes()
	{
		return hasSpikes;
	}

	public int getAnimalType()
	{
		return animalType;
	}

	public void setAnimalType(int animalType)
	{
		this.animalType = animalType;
	}

	/**
	 * Each ']'-separated entry with more than one comma field becomes a Bonus built from six
	 * fields: ints at 0, 1, 4 and 5, and floats at 2 and 3. Single-field entries such as an empty
	 * string are skipped. If split yields no entries at all, as for input made only of ']',
	 * bonuses keeps its prior value.
	 */
	private void createBonuses(String string)
	{
		String[] bonii = string.split("]");
		if (bonii.length == 0)
		{
			return;
		}
		Vector<Bonus> newBonuses = new Vector<Bonus>();
		for (String s : bonii)
		{
			String[] bonusAttrs = s.split(",");
			if (bonusAttrs.length > 1)
			{
				newBonuses.add(new Bonus(Integer.parseInt(bonusAttrs[0]), Integer.parseInt(bonusAttrs[1]), Float
						.parseFloat(bonusAttrs[2]), Float.parseFloat(bonusAttrs[3]), Integer.parseInt(bonusAttrs[4]),
						Integer.parseInt(bonusAttrs[5])));
			}
		}
		bonuses = newBonuses.toArray(new Bonus[0]);
	}

	/**
	 * Uses the same entry layout as createBonuses, with field 1 as the platform type and field 3
	 * as its height.
	 */
	private void createPlatforms(String string, boolean increaseSpeed, float maxSpeed)
	{
		String[] platformi = string.split("]");
		if (platformi.length == 0)
		{
			return;
		}
		Vector<Platform> newPlatforms = new Vector<Platform>();
		// factor spreads maxSpeed over the header height. For example, height 2000 and maxSpeed
		// 250 give 0.125, so a platform at 1000 gets 40 + 125 = 165 with the default base speed.
		float factor = maxSpeed / this.height;
		for (String s : platformi)
		{
			String[] platAttrs = s.split(",");
			if (platAttrs.length > 1)
			{
				if (increaseSpeed)
				{
					// Field 3 is parsed as an integer here but as a float just below, so
					// quick-game records need whole-number heights.
					int speed = platformSpeed + (int) (Integer.parseInt(platAttrs[3]) * factor);
					int type=Integer.parseInt(platAttrs[1]);
					float height=Float.parseFloat(platAttrs[3]);
					if(height>maxHeight)
					{
						maxHeight=height;
					}
					// Math.random gives each platform an even chance of a negative speed, so
					// parsing the same record twice can give different directions.
					newPlatforms.add(new Platform(Integer.parseInt(platAttrs[0]), type, Float
							.parseFloat(platAttrs[2]), height, Integer.parseInt(platAttrs[4]), Integer
							.parseInt(platAttrs[5]), Math.random() > 0.5 ? -speed : speed));
					if (type == Platform.FAN)
					{
						hasFans = true;
					}
					else if (type == Platform.MOVEABLE)
					{
						hasMovable = true;
					}
					else if (type == Platform.GOAL)
					{
						// If several GOAL platforms exist, the last one parsed sets the target
						// height. With none, it stays at 2000.
						targetHeight = height;
					}
					else if (type == Platform.SPIKES || type == Platform.INVERSE_SPIKES)
					{
						hasSpikes = true;
					}
				}
				else
				{
					int type=Integer.parseInt(platAttrs[1]);
					float height=Float.parseFloat(platAttrs[3]);
					if(height>maxHeight)
					{
						maxHeight=height;
					}
					newPlatforms.add(new Platform(Integer.parseInt(platAttrs[0]), type, Float
							.parseFloat(platAttrs[2]), height, Integer.parseInt(platAttrs[4]), Integer
							.parseInt(platAttrs[5]), Math.random() > 0.5 ? -platformSpeed : platformSpeed));
					if (type == Platform.FAN)
					{
						hasFans = true;
					}
					else if (type == Platform.MOVEABLE)
					{
						hasMovable = true;
					}
					else if (type == Platform.GOAL)
					{
						targetHeight = height;
					}
					else if (type == Platform.SPIKES || type == Platform.INVERSE_SPIKES)
					{
						hasSpikes = true;
					}
				}
			}
		}
		platforms = newPlatforms.toArray(new Platform[0]);
	}

	public int getPlatformSpeed()
	{
		return platformSpeed;
	}

	public void setPlatformSpeed(int platformSpeed)
	{
		this.platformSpeed = platformSpeed;
	}

	/**
	 * Writes the header with platformSpeed always as the ninth field, then the bonuses and the
	 * platforms, each joined by ']', matching the layout the parsing constructor reads. The header
	 * carries the base platformSpeed, not any scaled per-platform speed.
	 */
	@Override
	public String toString()
	{
		StringBuffer output = new StringBuffer(id + "," + weather + "," + theme + "," + subtheme + "," + height + ","
				+ goldTime + "," + silverTime + "," + animalType + "," + platformSpeed + ";");
		// first suppresses the separator before the first entry, so n entries get n-1 ']'
		// characters.
		boolean first = true;
		for (Bonus bonus : bonuses)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				output.append("]");
			}
			output.append(bonus.toString());
		}
		output.append(";");
		first = true;
		for (Platform platform : platforms)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				output.append("]");
			}
			output.append(platform.toString());
		}
		return output.toString();
	}

	public int getTheme()
	{
		return theme;
	}

	public int getSubTheme()
	{
		return subtheme;
	}

	/**
	 * Returns the highest parsed platform height, which can differ from getHeight, the height read
	 * from the header.
	 */
	public float getActualHeight()
	{
		return maxHeight;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setTheme(int theme)
	{
		this.theme = theme;
	}

	public void setSubTheme(int subtheme)
	{
		this.subtheme = subtheme;
	}

	public int getWeather()
	{
		return weather;
	}

	public void setWeather(int weather)
	{
		this.weather = weather;
	}

	public Platform[] getPlatforms()
	{
		return platforms;
	}

	public void setPlatforms(Platform[] platforms)
	{
		this.platforms = platforms;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getHeight()
	{
		return height;
	}

	public void setSilverTime(int silver)
	{
		this.silverTime=silver;
	}
	
	public void setGoldTime(int gold)
	{
		this.goldTime=gold;
	}
}
