package au.com.norlenex.abduction2;

import android.content.Context;
import android.opengl.GLU;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.HighScore;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Feature;
import au.com.norlenex.abduction2.objects.Item;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.objects.PowerUp;
import au.com.norlenex.abduction2.objects.SceneryLayer;
import au.com.norlenex.abduction2.tools.HiResTextRenderer;
import au.com.norlenex.abduction2.tools.TextRenderer;
import au.com.norlenex.abduction2.tools.ToolTipRenderer;
import au.com.norlenex.abduction2.types.Character;
import au.com.norlenex.abduction2.types.Level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The base of the screens that show a level: the game (TraditionalCore) and the level editor
 * (EditorCore). It holds the level, its platforms and bonuses, and the images of its theme.
 */
public abstract class AbductionCore extends AndroidGLGame {
	protected long mLastTime;
	/**
	 * Game units per second squared, as the name has it, pulling the player down between bounces.
	 */
	protected int PHYS_DOWN_ACCEL_SEC = 900;

	/**
	 * At the 900 downward acceleration, a speed of 600 lifts the player 600² / (2 × 900) = 200,
	 * the bounce LevelGenerator keeps its gaps under; 800 lifts about 355.
	 */
	protected int REGULAR_BOUNCESPEED = 600;
	protected int HIGHJUMP_BOUNCESPEED = 800;

	protected boolean soundFXEnabled = true;
	protected boolean soundMusicEnabled = true;

	protected float mCanvasHeight = 480;
	protected float mCanvasWidth = 320;

	protected float mHeight = 480;
	protected float mWidth = 320;

	protected float mCurrentHeight = 0;

	protected MainLauncher mParent;

	protected SceneryLayer[] mSceneryLayers;
	protected Vector<Feature> mFeatures;

	protected TextRenderer textRenderer;
	protected HiResTextRenderer hiresTextRenderer;
	protected ToolTipRenderer tooltipRenderer;

	protected boolean threeD = false;

	protected Level mLevel;
	protected String mLevelString;
	protected int mType;
	protected float mLevelHeight;
	protected float mTargetHeight;

	protected Vector<Platform> mPlatforms = new Vector<Platform>();
	protected Vector<Bonus> mBonuses = new Vector<Bonus>();

	/**
	 * 0 to 3 the plain platforms, 6 the pieces of a broken platform, 11 the goal marker of the
	 * progress bar, and the other types at their Platform constants or PLATFORM_IMAGES.
	 */
	protected GLSprite[] platformImages;
	/** The space set, above 9000 in the space themes. */
	protected GLSprite[] altplatformImages;
	/** By Bonus type. */
	protected GLSprite[] bonusImages;
	/** The animal rescued on this level, following the player. */
	protected GLSprite mFriend;

	protected HighScore[] topScores;
	protected int mCurrentPosition;
	protected String profileName;
	protected boolean onlyShowPbs = false;

	protected boolean showTutorial = false;
	protected boolean haveShownMovable = false;
	protected boolean haveShownFans = false;
	protected boolean haveShownSpikes = false;

	/** Message flags of the profile: a mode's first play (plus its type), and the new platforms. */
	private static final int MESSAGE_TUTORIAL = 2000;
	private static final int MESSAGE_MOVABLE = 2010;
	private static final int MESSAGE_FANS = 2011;
	private static final int MESSAGE_SPIKES = 2012;

	/**
	 * Indices into a platform set for these types, matching the "tramp", "spikeu" and "spiked"
	 * entries of PLATFORM_IMAGES.
	 */
	private static final int TRAMPOLINE_IMAGE = 12;
	private static final int SPIKES_IMAGE = 13;
	private static final int INVERSE_SPIKES_IMAGE = 14;
	private static final int PLATFORM_WIDTH = 56;
	private static final int PLATFORM_HEIGHT = 30;

	/** The name endings of a platform set's images, in platformImages order; fans are apart. */
	private static final String[] PLATFORM_IMAGES = { "1", "2", "3", "4", "break", null, "break", "1", "goal", "left",
			"right", "goal", "tramp", "spikeu", "spiked" };

	/** The platform set of each theme, by the name its images begin with. */
	private static final String[] PLATFORM_SETS = { "p_pas_", "p_sno_", "p_bea_", "p_des_", "p_pas_", "p_des_",
			"p_pas_", "p_pas_", "p_pas_", "p_bea_", "p_ice_", "plaform_ocn_", "p_vol_", "p_pas_" };

	/**
	 * The scenery of each theme: image, width, height, first and last height it shows at, its
	 * scroll rate, x, y, and 1 for the foreground. The 8-bit theme draws the space theme's images
	 * ending in 8.
	 */
	private static final Object[][] SCENERY = {
			{ Level.THEME_CHINA, "greatwall_back", 512, 512, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_CHINA, "greatwall_mid", 512, 256, 0, 1000, .5f, 0, 0, 0 },
			{ Level.THEME_CHINA, "greatwall_fore", 512, 128, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_NEPAL, "everest", 512, 512, 0, 1400, .15f, 0, 0, 0 },
			{ Level.THEME_NEPAL, "everest_fore", 512, 512, 0, 900, .2f, 0, 0, 0 },
			{ Level.THEME_NEPAL, "everest_flag", 444, 512, 0, 500, 1.3f, -50, 450, 1 },
			{ Level.THEME_AUSTRALIA, "operahouse", 512, 256, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_AUSTRALIA, "harbourbridge", 512, 256, 0, 1000, .5f, 0, 0, 0 },
			{ Level.THEME_AUSTRALIA, "beach", 512, 128, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_EGYPT, "pyramids", 512, 256, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_EGYPT, "sphinx", 256, 256, 0, 1000, .5f, 0, 0, 0 },
			{ Level.THEME_EGYPT, "dunes", 512, 128, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_USA, "rushmore", 512, 256, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_USA, "treeline", 512, 128, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_INDIA, "tajmahal", 512, 256, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_INDIA, "tm_tree_1", 256, 256, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_SCOTLAND, "scotlandbg", 512, 512, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_SCOTLAND, "castle", 256, 256, 0, 1000, .5f, 0, 0, 0 },
			{ Level.THEME_PERU, "peru_back", 512, 512, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_PERU, "peru_mid", 512, 256, 0, 1000, .5f, 0, 0, 0 },
			{ Level.THEME_PERU, "peru_fore", 512, 128, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_NETHERLANDS, "tulipblur", 512, 256, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_NETHERLANDS, "windmill", 256, 256, 0, 1000, .5f, 0, 0, 0 },
			{ Level.THEME_NETHERLANDS, "tulipfield", 512, 128, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_FIJI, "island", 512, 256, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_FIJI, "palmtree", 256, 256, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_ARCTIC, "arctic_ice", 512, 256, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_ARCTIC, "igloo", 256, 128, 0, 1000, .5f, 0, 0, 0 },
			{ Level.THEME_UNDERWATER, "seabed", 512, 256, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_UNDERWATER, "seaweed", 512, 128, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_VOLCANO, "volcano", 512, 512, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_JAPAN, "mtfuji", 512, 512, 0, 1500, .2f, 0, 0, 0 },
			{ Level.THEME_JAPAN, "cherryblossombranch", 256, 256, 0, 600, 1.2f, 0, 0, 1 },
			{ Level.THEME_SPACE, "atmosphere", 512, 512, 7000, 12000, .2f, 0, 0, 0 },
			{ Level.THEME_SPACE, "moon", 128, 128, 10000, 14000, .1f, 200, 300, 0 },
			{ Level.THEME_SPACE, "mars", 128, 128, 14000, 18000, .1f, 40, 300, 0 },
			{ Level.THEME_SPACE, "jupiter", 256, 256, 19000, 24000, .1f, 150, 300, 0 },
			{ Level.THEME_SPACE, "saturn", 256, 128, 25000, 30000, .1f, 20, 300, 0 },
			{ Level.THEME_SPACE, "uranus", 128, 128, 30000, 35000, .1f, 180, 300, 0 },
			{ Level.THEME_SPACE, "neptune", 128, 128, 36000, 41000, .1f, 60, 300, 0 } };

	/**
	 * The features of each theme: image, width, height, the height it starts at, x, y, scale, x,
	 * y and scale speeds, 1 for the foreground, and the TraditionalCore sound it starts with (-1
	 * for none).
	 */
	private static final Object[][] FEATURES = {
			{ -1, "airplane", 64, 32, 1200, -60, 1600, .6f, 40, 0, .02f, 0, TraditionalCore.SOUND_PLANE },
			{ -1, "balloon", 32, 64, 300, 260, 800, .8f, -8, 10, 0, 0, -1 },
			{ Level.THEME_SPACE, "asteroid", 64, 64, 11000, 340, 11600, 1, -30, -20, 0, 0, -1 },
			{ Level.THEME_SPACE, "satellite", 64, 64, 12000, -40, 12500, 1, 30, 0, 0, 0,
					TraditionalCore.SOUND_SATELLITE } };

	/**
	 * Indexed by PowerUp subtype, so TYPE_PIE must be the largest; a subtype given no image stays
	 * null.
	 */
	private GLSprite[] powerUpImages = new GLSprite[PowerUp.TYPE_PIE + 1];
	private GLSprite mFanAlternate;
	private GLSprite mMovablePath;
	private GLSprite mRocketOn;

	public AbductionCore(MainLauncher parent, float width, float height) {
		// The logical canvas is always 320 wide, and its height keeps the screen's aspect ratio.
		super(parent, 60, 320, 320 * (height / width));
		mCanvasHeight = 320 * (height / width);
		mCanvasWidth = 320;
		mHeight = height;
		mWidth = width;
		mParent = parent;
		textRenderer = new TextRenderer(this);
		hiresTextRenderer = new HiResTextRenderer(this);
		tooltipRenderer = new ToolTipRenderer(this, textRenderer);
	}

	public void setSound(boolean fx, boolean music) {
		soundFXEnabled = fx;
		soundMusicEnabled = music;
	}

	/**
	 * The level to play, in Level's string format, and the game type it is played in. Tooltips
	 * are due for the type's first play by the profile and for its first level with movable
	 * platforms, fans or spikes.
	 */
	public void setLevel(String levelString, int type) {
		mLevelString = levelString;
		mType = type;
		// Types 2 and above, and type 3 alone, pass their flags to Level.
		setLevel(new Level(levelString, type >= 2, type == 3));

		DbAdaptor db = new DbAdaptor(getContext());
		db.open();
		Profile profile = db.getActiveProfile();
		// The tutorial flag is written as soon as it is found unset, so it shows on a type's first
		// play even if that play is quit.
		showTutorial = !db.getMessageStatus(profile, MESSAGE_TUTORIAL + type);
		haveShownMovable = db.getMessageStatus(profile, MESSAGE_MOVABLE);
		haveShownFans = db.getMessageStatus(profile, MESSAGE_FANS);
		haveShownSpikes = db.getMessageStatus(profile, MESSAGE_SPIKES);
		if (showTutorial) {
			db.setMessageStatus(profile, MESSAGE_TUTORIAL + type);
		}
		// Types 3 and 4 read the platform flags but never set them, so for them the flags stay as
		// they were.
		if (type < 3) {
			// The haveShown fields keep the values read above, so this play still shows the
			// tooltip it is now marking as shown.
			if (!haveShownMovable && mLevel.hasMovable()) {
				db.setMessageStatus(profile, MESSAGE_MOVABLE);
			}
			if (!haveShownFans && mLevel.hasFans()) {
				db.setMessageStatus(profile, MESSAGE_FANS);
			}
			if (!haveShownSpikes && mLevel.hasSpikes()) {
				db.setMessageStatus(profile, MESSAGE_SPIKES);
			}
		}
		db.close();
	}

	/**
	 * The level to show. A level from LevelProperties holds its height as the index of
	 * R.array.heights, 2000 to 7000; one from a string holds it in height units.
	 */
	public void setLevel(Level level) {
		mLevel = level;
		int height = level.getHeight();
		// An index becomes a height in thousands: index 0 gives 2000 and index 3 gives 5000. Any
		// height at or below HEIGHT_7000 is read as an index.
		mLevelHeight = height <= Level.HEIGHT_7000 ? (height + 2) * 1000 : height;
		mTargetHeight = level.getTargetHeight();
	}

	/**
	 * The adventure layout of a world's level: line subLevel of the assets' levels/world.txt.
	 */
	public void setAdventureLevel(int world, int subLevel) {
		try {
			BufferedReader levels = new BufferedReader(new InputStreamReader(getContext().getAssets().open(
					"levels/" + world + ".txt")));
			String line = null;
			// subLevel is zero-based: level 2 reads three lines and keeps the third. If the file
			// is shorter, readLine returns null and null is passed on.
			for (int i = 0; i <= subLevel; i++) {
				line = levels.readLine();
			}
			levels.close();
			// Adventure levels are always played as type 0.
			setLevel(line, 0);
		} catch (IOException e) {
			// A missing or unreadable world file becomes an unchecked exception.
			throw new IllegalStateException("no adventure level " + world + "/" + subLevel, e);
		}
	}

	/**
	 * The high scores a climb passes, best first, starting below the last, and the name it shows.
	 */
	public void setTopScores(HighScore[] topScores, String profileName) {
		this.topScores = topScores;
		this.profileName = profileName;
		// Starting at the array's length puts the player below every listed score; an empty array
		// gives 0.
		mCurrentPosition = topScores.length;
	}

	@Override
	protected void init(GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) {
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glClearColor(0.5f, 0.5f, 1.0f, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE as the source factor, textures must carry premultiplied alpha. Depth testing
		// is off above, so sprites overlap in the order they are drawn.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// The loading sprite is shown while the sounds and sprites load.
		GLSprite loading = createSprite(gl, getContext(), R.drawable.loading, 256, 256);
		// Canvas units with the origin at the bottom left and y upward, matching the 320-wide
		// canvas set in the constructor.
		GLU.gluOrtho2D(gl, 0.0f, mCanvasWidth, 0.0f, mCanvasHeight);

		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		drawSprite(gl, loading, mCanvasWidth / 2, MIDDLE, mCanvasHeight / 2, MIDDLE, 0, 1, 1, false, false, false, 0);

		// The loading screen is shown before the slow work below, which blocks this thread.
		egl.eglSwapBuffers(dpy, surface);

		// Sounds load only if effects were on at this point, so setSound must be called before the
		// surface initialises.
		if (soundFXEnabled) {
			initSounds();
		}

		// Sprites must exist before doStart, which builds the platforms and bonuses that take
		// them.
		setupSprites(gl);

		gl.glLoadIdentity();

		doStart();
	}

	protected void setupSprites(GL10 gl) {
	}

	/**
	 * Starts the level: its platforms and bonuses are built, with the images loaded by then.
	 */
	public void doStart() {
		// The clock starts 100 ms ahead, as in CalibrationCore.
		mLastTime = System.currentTimeMillis() + 100;
		createPlatforms();
		createBonuses();
		startSoundLoops();
	}

	protected void initSounds() {
	}

	public void startSoundLoops() {
	}

	private GLSprite sprite(GL10 gl, String name, int width, int height) {
		Context context = getContext();
		// getIdentifier gives 0 for a name with no drawable; unlike platformImage, there is no
		// fallback here.
		return createSprite(gl, context, context.getResources().getIdentifier(name, "drawable",
				context.getPackageName()), width, height);
	}

	/**
	 * An image of a platform set: the 8-bit one where the theme has it, else the plain one, else
	 * the pasture set's.
	 */
	private GLSprite platformImage(GL10 gl, String set, String ending, boolean eightBit) {
		Context context = getContext();
		// For set "p_sno_", ending "tramp" and no 8-bit, this tries "p_sno_tramp" twice, then
		// "p_pas_tramp".
		String[] names = { set + ending + (eightBit ? "8" : ""), set + ending, "p_pas_" + ending };
		for (String name : names) {
			int image = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (image != 0) {
				return createSprite(gl, context, image, PLATFORM_WIDTH, PLATFORM_HEIGHT);
			}
		}
		throw new IllegalStateException("no platform image " + set + ending);
	}

	private GLSprite[] platformSet(GL10 gl, String set, boolean eightBit) {
		GLSprite[] images = new GLSprite[PLATFORM_IMAGES.length];
		for (int i = 0; i < images.length; i++) {
			// The null entry takes the one fan image, the same in every set and with no 8-bit
			// version.
			images[i] = PLATFORM_IMAGES[i] == null ? sprite(gl, "p_fan_1", PLATFORM_WIDTH, PLATFORM_HEIGHT)
					: platformImage(gl, set, PLATFORM_IMAGES[i], eightBit);
		}
		return images;
	}

	/**
	 * Loads the images of the level's theme: its scenery layers and features, its platform sets,
	 * the bonuses and the animal to rescue.
	 */
	public void createLayers(GL10 gl) {
		int theme = mLevel.getTheme();
		boolean eightBit = theme == Level.THEME_8BIT;
		// The 8-bit theme uses the space theme's scenery, features and platforms, with "8" added
		// to each image name.
		boolean space = eightBit || theme == Level.THEME_SPACE;
		String end = eightBit ? "8" : "";

		Vector<SceneryLayer> layers = new Vector<SceneryLayer>();
		for (Object[] layer : SCENERY) {
			if (layer[0].equals(space ? Level.THEME_SPACE : theme)) {
				// The casts require int literals in columns 2–5 and 7–9 and a float in column 6,
				// or a ClassCastException is thrown. Layers keep the table's order.
				layers.add(new SceneryLayer(sprite(gl, layer[1] + end, (Integer) layer[2], (Integer) layer[3]),
						(Integer) layer[4], (Integer) layer[5], (Float) layer[6], (Integer) layer[7], (Integer) layer[8],
						layer[9].equals(1)));
			}
		}
		mSceneryLayers = layers.toArray(new SceneryLayer[0]);

		mFeatures = new Vector<Feature>();
		for (Object[] feature : FEATURES) {
			// Features marked -1 appear in every theme but the space ones; space features appear
			// only there. Columns 7–10 go through Number, so they may hold ints or floats.
			if (feature[0].equals(-1) ? !space : feature[0].equals(Level.THEME_SPACE) && space) {
				mFeatures.add(new Feature(sprite(gl, feature[1] + (space ? end : ""), (Integer) feature[2],
						(Integer) feature[3]), (Integer) feature[4], (Integer) feature[5], (Integer) feature[6],
						((Number) feature[7]).floatValue(), ((Number) feature[8]).floatValue(),
						((Number) feature[9]).floatValue(), ((Number) feature[10]).floatValue(), feature[11].equals(1),
						(Integer) feature[12]));
			}
		}

		// PLATFORM_SETS is indexed by the theme value, so its order must follow the theme
		// constants.
		platformImages = platformSet(gl, space ? "p_pas_" : PLATFORM_SETS[theme], eightBit);
		// Outside space themes both fields hold the same array.
		altplatformImages = space ? platformSet(gl, "p_space_", eightBit) : platformImages;
		mFanAlternate = sprite(gl, "p_fan_2", PLATFORM_WIDTH, PLATFORM_HEIGHT);
		mMovablePath = createSprite(gl, getContext(), R.drawable.movableplatformpath, 64, 64);

		// Order must follow the Bonus type values, since setImageBasedOnType indexes this array by
		// getType().
		bonusImages = new GLSprite[] { sprite(gl, "present" + end, 32, 32), sprite(gl, "bombdrop" + end, 32, 64),
				createSprite(gl, getContext(), R.drawable.star, 32, 32),
				createSprite(gl, getContext(), R.drawable.cage, 64, 64), sprite(gl, "rocketoff" + end, 32, 64) };
		mRocketOn = sprite(gl, "rocketon" + end, 32, 64);
		powerUpImages[PowerUp.TYPE_HIGHJUMP] = createSprite(gl, getContext(), R.drawable.bonus_logo_hj, 32, 32);
		powerUpImages[PowerUp.TYPE_SLOWMO] = createSprite(gl, getContext(), R.drawable.bonus_logo_sm, 32, 32);
		powerUpImages[PowerUp.TYPE_POINTS] = createSprite(gl, getContext(), R.drawable.bonus_logo_rw, 32, 32);
		powerUpImages[PowerUp.TYPE_PARACHUTE] = createSprite(gl, getContext(), R.drawable.chute, 32, 32);
		powerUpImages[PowerUp.TYPE_CRUMBLE] = createSprite(gl, getContext(), R.drawable.bonus_logo_cr, 32, 32);
		powerUpImages[PowerUp.TYPE_PIE] = createSprite(gl, getContext(), R.drawable.pie, 32, 32);

		int animal = mLevel.getAnimalType();
		mFriend = createSprite(gl, getContext(), Character.getRegularImageResource(animal),
				Character.getWidthForChar(animal), 34);
	}

	/**
	 * Gives a platform the image of its type from the set it is handed, and the alternate image a
	 * fan turns with and a movable platform's track; a bonus gets its image by type, and its
	 * power-up or animal, or a rocket its flame.
	 */
	protected void setImageBasedOnType(Item item, GLSprite[] images) {
		GLSprite alternate = null;
		if (item instanceof Platform) {
			int type = item.getType();
			int image = type;
			if (type == Platform.PLATFORM || type == Platform.MOVING_HORIZONTAL) {
				// Plain and horizontally moving platforms cycle through the four plain images by
				// id: id 5 gives image 1.
				image = ((Platform) item).getId() % 4;
			} else if (type == Platform.TRAMPOLINE) {
				image = TRAMPOLINE_IMAGE;
			} else if (type == Platform.SPIKES) {
				image = SPIKES_IMAGE;
			} else if (type == Platform.INVERSE_SPIKES) {
				image = INVERSE_SPIKES_IMAGE;
			} else if (type == Platform.FAN) {
				alternate = mFanAlternate;
			} else if (type == Platform.MOVEABLE) {
				alternate = mMovablePath;
			}
			// Other types use their own value as the index, so it must be below
			// PLATFORM_IMAGES.length, 15.
			item.setImage(images[image]);
		} else {
			Bonus bonus = (Bonus) item;
			item.setImage(bonusImages[bonus.getType()]);
			if (bonus.getType() == Bonus.TYPE_POWER_UP) {
				// A pie replaces the bonus image and has no alternate. Other power-ups keep the
				// bonus image and show their logo as the alternate.
				if (bonus.getSubType() == PowerUp.TYPE_PIE) {
					item.setImage(powerUpImages[PowerUp.TYPE_PIE]);
				} else {
					alternate = powerUpImages[bonus.getSubType()];
				}
			} else if (bonus.getType() == Bonus.TYPE_FRIEND) {
				alternate = mFriend;
			} else if (bonus.getType() == Bonus.TYPE_ROCKET) {
				alternate = mRocketOn;
			}
		}
		// Types with no alternate get null here, clearing any earlier one.
		item.setAlternateImage(alternate);
	}

	protected void createPlatforms() {
	}

	protected void createBonuses() {
	}

	public void finishUp() {
	}

	public void releaseResources() {
	}

	public boolean onKeyDown(int keyCode) {
		return false;
	}

	/**
	 * The choice made in the bonus dialog MainLauncher shows for the editor.
	 */
	public void responseFromDialog(int selectedItemId) {
	}

	protected void saveLevel() {
	}

	protected void toggleSnapTo() {
	}

	protected void toggleGridSize() {
	}

	protected void toggleMode() {
	}

	public void unPause() {
	}

	public void restart() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
