/*
 * Runs an in-game shop screen drawn with OpenGL, where the player browses accessories, characters
 * and extras and buys them with cash earned from medals. The constructor sorts the supplied
 * unlockables into three arrays, then reads the active profile's purchases, game progress and
 * tutorial flags from the database and adds up the medal values as cash. init shows a loading
 * sprite, then setupSprites loads every image and subtracts the cost of items already bought, and
 * doStart sets the clock. After that, updatePhysics moves the background circles and queues the
 * first tutorial tooltip, and drawFrame renders the current category and item. A touch-down only
 * lights a button flag; the touch-up performs the action if that flag is set and the finger is
 * still over the button, and then every flag is cleared.
 */
package au.com.norlenex.abduction2;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.objects.Accessory;
import au.com.norlenex.abduction2.tools.HiResTextRenderer;
import au.com.norlenex.abduction2.tools.TextRenderer;
import au.com.norlenex.abduction2.tools.ToolTip;
import au.com.norlenex.abduction2.tools.ToolTipRenderer;
import au.com.norlenex.abduction2.types.Character;
import au.com.norlenex.abduction2.types.Extra;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.MenuBackground;
import au.com.norlenex.abduction2.types.Unlockable;

import com.openfeint.api.resource.Achievement;

import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shop screen built on the shared GL game base; the fields below hold the screen's state between
 * draw, physics and touch calls.
 */
public class ShopCore extends AndroidGLGame 
{
	/**
	 * The owning activity; finishUp casts it to Shop, so any other activity type would fail there.
	 */
	private Activity mParent = null;
	
	/**
	 * Category modes are consecutive from 0 to 2, so the main arrows can move between them with
	 * mMode++ and mMode-- and check the ends with < and >.
	 */
	private static final int MODE_ACCESSORIES = 0;
	private static final int MODE_CHARACTERS  = 1;
	private static final int MODE_EXTRAS = 2;
	
	 // The circle bitmap
    GLSprite mCircle;
    
    // The buff height
    private float mHeight;
    
    // The buff width
    private float mWidth;
    
    // The OpenGL height
    private float mCanvasHeight;
    
    // The OpenGL width
    private float mCanvasWidth;
    
    // the text renderer
    private TextRenderer textRenderer;
    
    /**
     * Draws the numeric price under each item and the cash total; textRenderer draws the names and
     * headings.
     */
    private HiResTextRenderer hiresTextRenderer;
 
    // A floating point that tracks the last time step.
    private long mLastTime;
	
    // the background texture
    GLSprite 		mBg;
    /**
     * Full-screen shop artwork drawn at the bottom-left origin beneath everything but the
     * background circles.
     */
    GLSprite 		mShopfront;
    GLSprite		mDescBubble;
    
    /**
     * Sprites below are loaded in setupSprites, and drawFrame must not run before that.
     */
    GLSprite		mShopTitle;
    GLSprite		mBronze;
    GLSprite		mSoldout;
    
    /**
     * Each button has an unpressed and a pressed sprite; drawFrame picks one by the matching press
     * flag.
     */
    GLSprite		mBackArrow;
    GLSprite		mBackArrowOn;
    
    GLSprite		mArrowLeft;
    GLSprite		mArrowLeftOn;
    GLSprite		mArrowRight;
    GLSprite		mArrowRightOn;

    /**
     * The buy button has three looks: normal, pressed, and disabled for items that are sold out or
     * cost more than the cash on hand.
     */
    GLSprite		mBuyButton;
    GLSprite		mBuyButtonOn;
    GLSprite		mBuyButtonOff;
    
    /**
     * Passed to the tooltip renderer, which draws its own continue button.
     */
    GLSprite		mContinue;
    GLSprite		mContinueOn;
    
    /**
     * Built in the constructor from type-2 unlockables, in the order they were supplied;
     * mCurrentAccessory indexes it.
     */
    Accessory   	accessories[];
    /**
     * Maps each shop item back to the unlockable it came from, so a purchase can record that
     * unlockable's id in the database.
     */
    private HashMap<Accessory, Unlockable> accessoryToUnlock = new HashMap<Accessory, Unlockable>();
    
    Character 		characters[];
    private HashMap<Character, Unlockable> characterToUnlock = new HashMap<Character, Unlockable>();
    
    Extra           extras[];
    private HashMap<Extra, Unlockable> extraToUnlock = new HashMap<Extra, Unlockable>();
    
    /**
     * Six drifting circles drawn behind the shop; each is re-placed at random when its update
     * reports it is finished.
     */
    MenuBackground backgroundCircles[];
    
    /**
     * Current category, kept between MODE_ACCESSORIES and MODE_EXTRAS by the bounds checks in
     * handleLevelInputScreen.
     */
    private int 	mMode = MODE_ACCESSORIES;
    
    /**
     * Press flags are set by a touch-down, read by drawFrame to show the pressed sprite, and
     * cleared on every touch-up.
     */
    private boolean buyButtonOn = false;
    private boolean backButtonOn = false;
    
    private boolean leftArrowMainButtonOn = false;
    private boolean rightArrowMainButtonOn = false;
    
    private boolean leftArrowSubButtonOn = false;
    private boolean rightArrowSubButtonOn = false;
    
    private boolean soundFXEnabled = true;
    private boolean soundMusicEnabled = true;
    
    private SoundPool soundPool;
    /**
     * Maps the SOUND_ constants to SoundPool sample ids. It stays null until initSounds runs, and
     * playSound checks for that.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    
	public static final int SOUND_CLICK  = 1;
	public static final int SOUND_BELL  = 2;
	public static final int SOUND_CLICK2  = 3;
    
    /**
     * One position per category, so switching categories and back keeps each list where it was
     * left. Each index stays within 0 and its array's length minus one.
     */
    private int mCurrentAccessory = 0;
    private int mCurrentCharacter = 0;
    private int mCurrentExtra = 0;
    
    /**
     * Active profile read once in the constructor; the purchase code later re-reads the active
     * profile itself.
     */
    private Profile profile;
    
    /**
     * Set by doStart; until then the back key is consumed but does not close the screen.
     */
    private boolean haveLoaded = false;
    
    /**
     * Sum of medal values from game progress, minus the cost of each item already bought
     * (setupSprites) or bought on this screen.
     */
    private int totalCash = 0;
    /**
     * Ids of the unlockables this profile has bought, matched against item types in setupSprites.
     */
    private Vector<Integer> purchased;
    
    /**
     * True once the intro tooltip chain has started; the database flag is set in the constructor,
     * so the chain shows only on the first visit.
     */
    private boolean haveShownTutorial = false;
    private boolean haveShownExtraTutorial = false;
    
    private ToolTipRenderer tooltipRenderer;
    
    /**
     * Builds the item lists and cash balance. It needs a readable database and is the only place
     * the unlockable arrays are filled.
     */
    public ShopCore(Activity parent, float canvasWidth, float canvasHeight, Unlockable[] unlockables) 
    {
       	// Logical width is fixed at 320 and height follows the screen aspect; a 480x800 screen
       	// gives 320 * 800/480 = about 533.3.
       	super(parent, 60, 320, 320 * (canvasHeight/canvasWidth));

       	mParent = parent;
       	
       	textRenderer = new TextRenderer(this);
       	
       	hiresTextRenderer = new HiResTextRenderer(this);
       	
       	tooltipRenderer = new ToolTipRenderer(this, textRenderer);
       	
       	// Drawing and hit tests all use these logical canvas units, not screen pixels.
       	mCanvasHeight = 320 * (canvasHeight/canvasWidth);
   	    mCanvasWidth = 320;
   	    	
   	    // Raw screen size, kept so onTouchEvent can scale touch coordinates down to the 320-wide
   	    // canvas.
   	    mHeight = canvasHeight;
   	    mWidth = canvasWidth;
   	    
   	    Vector<Accessory> accs = new Vector<Accessory>();
   	    Vector<Character> chars = new Vector<Character>();  
   	    Vector<Extra> exts = new Vector<Extra>();   

		// Sort the unlockables by type: 3 = character, 2 = accessory, 4 = extra
		for(Unlockable u : unlockables)
		{
			// Unlockables whose type is not 2, 3 or 4 are skipped and never appear in the shop.
			if(u.getType() == 3)
			{
				Character newChar = new Character(u.getId());
				chars.add(newChar);
				characterToUnlock.put(newChar, u);
			}
			else if(u.getType() == 2)
			{
				// Each accessory is a fresh object and serves as the map key, so later lookups
				// must use the same array element.
				Accessory newAcc = new Accessory(u.getId(),1.0f, 0.0f, 0.0f);
				accs.add(newAcc);
				accessoryToUnlock.put(newAcc, u);
			}
			else if(u.getType() == 4)
			{
				Extra newExtra = new Extra(u.getId());
				exts.add(newExtra);
				extraToUnlock.put(newExtra, u);
			}
		}
		
		// Arrays keep the order of the incoming unlockables; an empty category gives a zero-length
		// array.
		accessories = accs.toArray(new Accessory[0]);
		characters = chars.toArray(new Character[0]);
		extras = exts.toArray(new Extra[0]);
   	    
       	// One database session reads the profile, purchases, progress and message flags, then
       	// closes before any drawing.
       	DbAdaptor db = new DbAdaptor(getContext());
    	db.open();
    	profile = db.getActiveProfile();
    	
    	purchased = db.getPurchasedUnlockablesList(profile);
    	
    	// Progress is read for arguments 0 and 1, and both sets add to the same cash total.
    	GameProgress[] gameProgress = db.getGameProgress(profile, 0);
    	GameProgress[] gameProgress2 = db.getGameProgress(profile, 1);
    	
    	haveShownTutorial = db.getMessageStatus(profile, 1001);   	
    	haveShownExtraTutorial = db.getMessageStatus(profile, 1002);   	
    	
    	// The flag is stored now, while the tooltip itself is queued later in updatePhysics, so
    	// leaving early still counts as shown.
    	if(!haveShownTutorial) db.setMessageStatus(profile, 1001);   					    
    	
    	db.close();
    	
    	for(GameProgress gp : gameProgress)
    	{
    		// Cash is the plain sum of medal values; medals of 1, 3 and 2 give 6.
    		totalCash += gp.getMedal();
    	}
    	
    	for(GameProgress gp : gameProgress2)
    	{
    		totalCash += gp.getMedal();
    	}
  	
       	// Random start positions cover the whole canvas; the fourth argument falls between 0.10
       	// and 0.225.
       	backgroundCircles = new MenuBackground[6];
       	
    	for(int i = 0; i < 6; i ++)
    	{
    		backgroundCircles[i] = new MenuBackground(  
    				(float)(Math.random()*mCanvasWidth),
    				(float)(Math.random()*mCanvasHeight),
    				0.0f, 0.10f + (float)(Math.random()/8.0f), 0.0f
    				);
    	}
    }
    
    /**
     * Sets the time base for updatePhysics and marks loading as done, which enables the back key.
     */
    public void doStart()
    {
    	// Initialize the start time
        mLastTime = System.currentTimeMillis() + 100;
        
        haveLoaded = true;
    }
    
    /**
     * Step length is wall-clock time since the last call, in seconds: 16 ms between calls gives
     * 0.016.
     */
    @Override
	protected void updatePhysics()
	{        
        // Get the current time
        long now = System.currentTimeMillis();
        
        // Set the timestep
        float mTimeStep = (now - mLastTime) / 1000.0f;
        
		// Text effects advance by the same step as the background.
		textRenderer.update(mTimeStep);
		
        for(MenuBackground mb : backgroundCircles)
        {
	        // update returns true when a circle has finished, and it is then moved to a new random
	        // place with a new value between 0.1 and 0.225.
	        if(mb.update(mTimeStep))
	        {
	        	// Place this circle in a new location.
	        	mb.reset((float)(Math.random()*mCanvasWidth),
	        			 (float)(Math.random()*mCanvasHeight), 0.1f + (float)(Math.random()/8.0f));
	        }
        }
        
        // Waits until no tooltip is showing. The flag set below stops the first tooltip from being
        // queued again on every frame.
        if(!haveShownTutorial && !tooltipRenderer.toolTipIsActive())
        {
        	// Show a tooltip telling the user what can be purchased here
        	ToolTip tt = new ToolTip(2, "You can purchase characters, accessories and extras from here.",-1,-1);
        	tooltipRenderer.setTooltip(tt);
        	
        	haveShownTutorial = true;
        }
        
        // Update the last time.
        mLastTime = now;     
	}
 
   /**
    * Loads every sprite on the GL thread, then marks owned items as purchased and sets the final
    * cash balance. It must run before drawFrame.
    */
   private boolean setupSprites(GL10 gl, int theme, Context context)
    {
    	textRenderer.setupImages(gl);
    	
    	hiresTextRenderer.setupImages(gl);
    	
    	int totalSpentCash = 0;
    	
    	// Widths and heights given here are the sizes the sprites are drawn at in canvas units.
    	mShopTitle = createSprite(gl, context, R.drawable.shop_title, 190, 45);
    	
    	mCircle = createSprite(gl, context, R.drawable.medals, 256, 256);
    	
    	mBackArrowOn = createSprite(gl, context, R.drawable.backarrow, 64, 64);
    	mBackArrow = createSprite(gl, context, R.drawable.backarrowoff, 64, 64);
    	
    	mBronze = createSprite(gl, context, R.drawable.medalb_s, 64, 64);
    	
    	mArrowRight = createSprite(gl, context, R.drawable.arrowrightoff, 40, 50);
    	mArrowRightOn = createSprite(gl, context, R.drawable.arrowrighton, 40, 50);
    	
    	mArrowLeft = createSprite(gl, context, R.drawable.arrowleftoff, 40, 50);
    	mArrowLeftOn = createSprite(gl, context, R.drawable.arrowlefton, 40, 50);
    	
    	mShopfront = createSprite(gl, context, R.drawable.shopfront, 512, 512);
    	
    	mSoldout = createSprite(gl, context, R.drawable.soldout, 128, 128);
    	
    	mBuyButton = createSprite(gl, context, R.drawable.buy_buttonoff, 128, 128);
    	
    	mContinue = createSprite(gl, context, R.drawable.continueoff, 159, 54);    	
    	mContinueOn = createSprite(gl, context, R.drawable.continue_off, 159, 54);    	
    	
    	mBuyButtonOn = createSprite(gl, context, R.drawable.buy_button, 128, 128);
    	mBuyButtonOff = createSprite(gl, context, R.drawable.buy_button_off, 128, 128);
    	
    	mDescBubble = createSprite(gl, context, R.drawable.descbubble, 300, 370);

    	// Accessory sizes are fixed at 64x64; characters and extras get their own sizes below.
    	for(int i = 0; i < accessories.length; i++)
    	{
    		accessories[i].setImage(createSprite(gl, getContext(), accessories[i].getImageResource(), 64, 64));
    	}

    	// Character types are numbered from 1000
    	for(int i = 0; i < characters.length; i++)
    	{
    		// Width comes from the per-character table and height is fixed at 34, using the type
    		// with the 1000 offset taken away.
    		characters[i].setRegularImage(createSprite(gl, getContext(), 
    				Character.getRegularImageResource(characters[i].getType()-1000),
    				Character.getWidthForChar(characters[i].getType()-1000),34));
    	}
    	
    	for(int i = 0; i < extras.length; i++)
    	{
    		// The extra at array position 3 is loaded at 32x32; every other extra uses 40x34.
    		if(i == 3)
    		{
    			extras[i].setImage(createSprite(gl, getContext(), extras[i].getImageResource(), 32, 32));
    		} else {
    			extras[i].setImage(createSprite(gl, getContext(), extras[i].getImageResource(), 40, 34));
    		}
    	}
    	
    	for(Accessory accessory : accessories)
    	{
    		// Item type numbers are compared with the stored purchase ids; boxing into Integer
    		// lets Vector.contains match with equals.
    		if(purchased.contains(new Integer(accessory.getType())))
    		{
    			//purchase
    			accessory.setPurchased(true);
    			
    			// Example: 150 earned and an owned 40-cost accessory leaves 110, and
    			// totalSpentCash becomes 40.
    			totalCash -= accessory.getCost();
    			
    			// Counts only items bought before this screen opened; buys made on this screen do
    			// not add to it.
    			totalSpentCash += accessory.getCost();
    		}
    	}
    	
    	for(Character character : characters)
    	{
    		if(purchased.contains(new Integer(character.getType())))
    		{
    			//purchase
    			character.setPurchased(true);
    			
    			totalCash -= character.getCost();
    			
    			totalSpentCash += character.getCost();
    		}    		
    	}
    	
    	for(Extra extra : extras)
    	{
    		if(purchased.contains(new Integer(extra.getType())))
    		{
    			//purchase
    			extra.setPurchased(true);
    			
    			totalCash -= extra.getCost();
    			
    			totalSpentCash += extra.getCost();
    		}    		
    	}
    	
    	// The tooltip renderer gets the continue-button sprites before it loads its own images.
    	tooltipRenderer.setContinueButton(mContinueOn, mContinue);
    	tooltipRenderer.setupSprites(gl, context);
		
		// Achievement unlocks run with empty callbacks, and any exception is swallowed so the shop
		// still loads.
		try
		{
			// Checked against the cash left after owned items are subtracted, so a balance of 101
			// qualifies and exactly 100 does not.
			if(totalCash > 100)
				new Achievement("661472").unlock(new Achievement.UnlockCB() {
						public void onSuccess(boolean newUnlock) {
						}
						public void onFailure(String exceptionMessage) {
						}
				});
			
			if(totalSpentCash > 200)
				new Achievement("661432").unlock(new Achievement.UnlockCB() {
						public void onSuccess(boolean newUnlock) {
						}
						public void onFailure(String exceptionMessage) {
						}
				});	
		}catch(Exception e){}
    	
    	// Always returns true, so init always goes on to doStart.
    	return true;
    }

	/**
	 * Releases the sound pool when the screen is torn down.
	 */
	public void releaseResources()
	{
	    stopSoundLoops();
	}
	
	/**
	 * With wibble the rate is 1.0 + random*0.5 - 0.5, giving a pitch between 0.5 and 1.0; without
	 * it the rate is 1.0.
	 */
	public void playSound(int sound, boolean wibble)
	{
	    if(soundFXEnabled)
	    {
	    	playSound(sound, (wibble ? (float)(1.0f + Math.random() * 0.5f-0.5f) : 1.0f));
	    }
	}
	
	/**
	 * Plays one non-looping sample at full volume on both channels. It does nothing if effects are
	 * off or initSounds has not run yet.
	 */
	public void playSound(int sound, float rate)
	{
	    if(soundFXEnabled)
	    {
	    	if((soundPool != null) && (soundPoolMap != null))
	    	{
		        // sound, leftVolume, rightVolume, priority, loop, rate
		        soundPool.play(soundPoolMap.get(sound), 1.0f, 1.0f, 1, 0, rate);
		        }	
	    	}
	}
    
    /**
     * Runs on the GL thread. It sets up GL state, shows a loading frame, loads the sprites, then
     * starts the clock, in that order.
     */
    @Override
    protected void init(GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) 
    {
    	// Sounds are loaded only if effects are enabled at this point, so setSound must be called
    	// before init for effects to play.
    	if(soundFXEnabled)	initSounds();
	
    	// MODULATE multiplies texture colour by the current glColor, which is how drawFrame tints
    	// and fades the background circles.
    	gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);                 
        
		gl.glEnable(GL10.GL_TEXTURE_2D);

        // texBuff belongs to the base class and gives the texture coordinates for every sprite.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	   // Disable the proper stuff
	   gl.glDisable(GL10.GL_DEPTH_TEST);
	   gl.glDisable(GL10.GL_LIGHTING);
		
	   // enable blending for alpha
	   gl.glEnable(GL10.GL_BLEND);
	   // Standard alpha blending, so sprite transparency and the circles' alpha show through.
	   gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	   
		// And the model mode default
		gl.glMatrixMode(GL10.GL_MODELVIEW);	  
		
		// Clear the matrix
	   gl.glLoadIdentity();    
	        
		// the vertex array has been enabled.
	   gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	   
	   	// Temporary sprite used only for the single loading frame.
	   	GLSprite		loading;
	   
	    loading = createSprite(gl, getContext(), R.drawable.loading, 256, 256);
	      
		   // The projection puts the origin at the bottom-left with y pointing up, in canvas
		   // units; touch y counts from the top instead.
		   GLU.gluOrtho2D(gl, 0, mCanvasWidth, 0, mCanvasHeight);
	
	       gl.glClearColor(0, 0, 0, 1);
	       gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);	
	       
	     // Show the loading screen while the sprites are set up
	     drawSprite(gl, loading, mCanvasWidth/2,MIDDLE,mCanvasHeight/2,MIDDLE,0.0f,1.0f,1.0f,false, false, false, 0.0f);      	       	 
	     // Swapping now shows the loading frame while setupSprites blocks.
	     egl.eglSwapBuffers(dpy, surface);            
		
        // The clear colour used for every later frame; the loading frame was cleared to black.
        gl.glClearColor(0.94f, 0.83f, 0.64f, 1f); 
        
    	// setupSprites always returns true, so doStart always runs.
    	if(this.setupSprites(gl, 0, getContext()))
    	{
			this.doStart();     		
    	}
    	
		// Resets the modelview matrix so drawing starts from identity.
		gl.glLoadIdentity();
    }    

	/**
	 * Draws back to front: circles, shopfront, bubble, title, category arrows, current item, back
	 * arrow, cash, and the tooltip last so it sits on top.
	 */
	@Override
    protected void drawFrame(GL10 gl) {
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);	    
	    
	    //This is the white circle that moves in the BG
	    for(MenuBackground mb : backgroundCircles)
	    {
		    // The circle's alpha fades it in and out, and the tint is combined with the texture
		    // through MODULATE.
		    if(mb.isDark())
		    {
		    	// Sort of dark blue.
		    	gl.glColor4f(0.6f, 0.6f, 1.0f, mb.getAlpha());
		    } else {		    
				// Pure white.
				gl.glColor4f(1f, 1f, 1f, mb.getAlpha());
		    }
				// Circle scale comes from its MenuBackground state and changes as it updates.
				drawSprite(gl, mCircle, mb.getX(), MIDDLE,mb.getY(),MIDDLE,0.0f,mb.getScale(),mb.getScale(),false);			
	    }	    
	    
		// Reset to opaque white
	    gl.glColor4f(1f, 1f, 1f, 1f);
	    
	    //draw the shopfront
	    drawSprite(gl, mShopfront, 0f, LEFT,0f,BOTTOM,0.0f,1.0f,1.0f,false);			
	    
	    //draw the desc bubble
	    drawSprite(gl, mDescBubble, 18, LEFT,mCanvasHeight+11,TOP,0.0f,1.0f,1.0f,false);			
 
        //draw the title
	    drawSprite(gl, mShopTitle, 118, LEFT,mCanvasHeight-7,TOP,0.0f,1.0f,1.0f,false);			

        //draw the bronze medal next to the price
	    drawSprite(gl, mBronze, mCanvasWidth/2-85, MIDDLE,mCanvasHeight-340,BOTTOM,0.0f,0.7f,0.7f,false);
	    
	    //draw the arrows
        if(mMode > MODE_ACCESSORIES)
        {
        	if(leftArrowMainButtonOn)
        	{
        		drawSprite(gl, mArrowLeftOn, 28, MIDDLE,(mCanvasHeight-90),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                	        
        	} else {
        		drawSprite(gl, mArrowLeft, 28, MIDDLE,(mCanvasHeight-90),MIDDLE,0.0f,1.0f,1.0f, false);                		               	        	
        	}
	    }
        
	    if(mMode < MODE_EXTRAS)
	    {
			if(rightArrowMainButtonOn)
			{
				drawSprite(gl, mArrowRightOn, mCanvasWidth-28, MIDDLE,(mCanvasHeight-90),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                
			} else {
				drawSprite(gl, mArrowRight, mCanvasWidth-28, MIDDLE,(mCanvasHeight-90),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                			
			}
	    }
	    
	    // Each case draws the heading, the item arrows, name, price, image and the buy-button
	    // state for its own array and index.
	    switch (mMode)
	    {
	    	case MODE_ACCESSORIES:
	    		//draw the category name		    	
	    	    textRenderer.drawString(gl, mCanvasWidth / 2, mCanvasHeight - 100,
						"Accessories".toCharArray(), true, 1.0f);
		        
	    	    // Item arrows hide at the ends of the list; a one-item list shows neither arrow.
	    	    if(mCurrentAccessory > 0)
		        {
		        	if(leftArrowSubButtonOn)
		        	{
		        		drawSprite(gl, mArrowLeftOn, 28, MIDDLE,(mCanvasHeight-190),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                	        
		        	} else {
		        		drawSprite(gl, mArrowLeft, 28, MIDDLE,(mCanvasHeight-190),MIDDLE,0.0f,1.0f,1.0f, false);                		               	        	
		        	}
			    }                	    
	    	    
			    if(mCurrentAccessory < accessories.length-1)
                {
                	if(rightArrowSubButtonOn)
                	{
                		drawSprite(gl, mArrowRightOn, mCanvasWidth-28, MIDDLE,(mCanvasHeight-190),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                
                	} else {
                		drawSprite(gl, mArrowRight, mCanvasWidth-28, MIDDLE,(mCanvasHeight-190),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                			
                	}
                }
    		    	    
			    // The name is drawn below the item image; the extra arguments are passed straight
			    // to the text renderer.
			    textRenderer.drawString(gl, mCanvasWidth / 2, mCanvasHeight - 250,
						accessories[mCurrentAccessory].getName().toCharArray(), true, 1.0f, false,true);
			    
		    	// The price sits just right of the bronze medal drawn at centre minus 85.
		    	hiresTextRenderer.drawString(gl, (mCanvasWidth / 2) - 58, mCanvasHeight - 340,
						("" + accessories[mCurrentAccessory].getCost()).toCharArray(), false, 0.8f);
				
	    	    
				// The accessory image is drawn at the category's current index.
				drawSprite(gl, accessories[mCurrentAccessory].getImage(), mCanvasWidth/2,MIDDLE,mCanvasHeight-180,MIDDLE,0.0f,1.0f,1.0f,false);			
				                
				// Owned items get the sold-out stamp and a disabled buy button.
				if(accessories[mCurrentAccessory].getPurchased())
				{					
					drawSprite(gl, mSoldout, mCanvasWidth/2,MIDDLE,mCanvasHeight-190,MIDDLE,0.0f,1.0f,1.0f,false);			
					drawSprite(gl, mBuyButtonOff, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f,false);			
				} else {
					// An unowned item costing more than the current cash also gets the disabled
					// button; the purchase code repeats this check.
					if(accessories[mCurrentAccessory].getCost() > this.totalCash)
					{
						drawSprite(gl, mBuyButtonOff, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f,false);										
					} else {
						if(buyButtonOn)
						{
							drawSprite(gl, mBuyButtonOn, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f, false);										
						} else {
							drawSprite(gl, mBuyButton, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f, false);										
						}
					}
				}
	    		break;
	    			    	
	    	case MODE_CHARACTERS:
	    		//draw the category name		    	
	    	    textRenderer.drawString(gl, mCanvasWidth / 2, mCanvasHeight - 100,
						"Characters".toCharArray(), true, 1.0f);
			
	    	    if(mCurrentCharacter > 0)
		        {
		        	if(leftArrowSubButtonOn)
		        	{
		        		drawSprite(gl, mArrowLeftOn, 28, MIDDLE,(mCanvasHeight-190),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                	        
		        	} else {
		        		drawSprite(gl, mArrowLeft, 28, MIDDLE,(mCanvasHeight-190),MIDDLE,0.0f,1.0f,1.0f, false);                		               	        	
		        	}
			    }
			    
			    if(mCurrentCharacter < characters.length-1)
                {
                	if(rightArrowSubButtonOn)
                	{
                		drawSprite(gl, mArrowRightOn, mCanvasWidth-28, MIDDLE,(mCanvasHeight-180),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                
                	} else {
                		drawSprite(gl, mArrowRight, mCanvasWidth-28, MIDDLE,(mCanvasHeight-180),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                			
                	}
                }
			    
			    textRenderer.drawString(gl, mCanvasWidth / 2, mCanvasHeight - 250,
						characters[mCurrentCharacter].getName().toCharArray(), true, 1.0f, false, true);
				
		    	hiresTextRenderer.drawString(gl, (mCanvasWidth / 2) - 58, mCanvasHeight - 340,
						("" + characters[mCurrentCharacter].getCost()).toCharArray(), false, 0.8f);
		    	
				drawSprite(gl, characters[mCurrentCharacter].getRegularImage(), mCanvasWidth/2,MIDDLE,mCanvasHeight-190,MIDDLE,0.0f,1.0f,1.0f, false);			
				
				if(characters[mCurrentCharacter].getPurchased())
				{	
					drawSprite(gl, mSoldout, mCanvasWidth/2,MIDDLE,mCanvasHeight-190,MIDDLE,0.0f,1.0f,1.0f,false);			
					drawSprite(gl, mBuyButtonOff, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f,false);			
				} else {
					if(characters[mCurrentCharacter].getCost() > this.totalCash)
					{
						drawSprite(gl, mBuyButtonOff, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f, false);										
					} else {
						if(buyButtonOn)
						{
							drawSprite(gl, mBuyButtonOn, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f, false);										
						} else {
							drawSprite(gl, mBuyButton, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f, false);										
						}
					}
				}				
	    		break;
	    		
	    	case MODE_EXTRAS:
	    		//draw the category name		    	
	    	    textRenderer.drawString(gl, mCanvasWidth / 2, mCanvasHeight - 100,
						"Extras".toCharArray(), true, 1.0f);			
	    	    
	    	    if(mCurrentExtra > 0)
		        {
		        	if(leftArrowSubButtonOn)
		        	{
		        		drawSprite(gl, mArrowLeftOn, 28, MIDDLE,(mCanvasHeight-190),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                	        
		        	} else {
		        		drawSprite(gl, mArrowLeft, 28, MIDDLE,(mCanvasHeight-190),MIDDLE,0.0f,1.0f,1.0f, false);                		               	        	
		        	}
			    }
			    
			    if(mCurrentExtra < extras.length-1)
                {
                	if(rightArrowSubButtonOn)
                	{
                		drawSprite(gl, mArrowRightOn, mCanvasWidth-28, MIDDLE,(mCanvasHeight-180),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                
                	} else {
                		drawSprite(gl, mArrowRight, mCanvasWidth-28, MIDDLE,(mCanvasHeight-180),MIDDLE,0.0f,1.0f,1.0f, false);                		               	                			
                	}
                }
			    
			    textRenderer.drawString(gl, mCanvasWidth / 2, mCanvasHeight - 250,
						extras[mCurrentExtra].getName().toCharArray(), true, 1.0f, false, true);
				
		    	hiresTextRenderer.drawString(gl, (mCanvasWidth / 2) - 58, mCanvasHeight - 340,
						("" + extras[mCurrentExtra].getCost()).toCharArray(), false, 0.8f);
		    	
				drawSprite(gl, extras[mCurrentExtra].getImage(), mCanvasWidth/2,MIDDLE,mCanvasHeight-190,MIDDLE,0.0f,1.0f,1.0f, false);			
				
				if(extras[mCurrentExtra].getPurchased())
				{					
					drawSprite(gl, mSoldout, mCanvasWidth/2,MIDDLE,mCanvasHeight-190,MIDDLE,0.0f,1.0f,1.0f,false);			
					drawSprite(gl, mBuyButtonOff, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f,false);			
					
				} else {
					if(extras[mCurrentExtra].getCost() > this.totalCash)
					{
						drawSprite(gl, mBuyButtonOff, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f,false);										
					} else {
						if(buyButtonOn)
						{
							drawSprite(gl, mBuyButtonOn, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f, false);										
						} else {
							drawSprite(gl, mBuyButton, mCanvasWidth/2+3,LEFT,mCanvasHeight-339,BOTTOM,0.0f,1.0f,1.0f, false);										
						}
					}
				}					    		    
	    		break;
	    		
	    	default:
	    		break;
	    		
	    }
	    
	    //draw the back arrow
        if(backButtonOn)
        {
        	drawSprite(gl, mBackArrowOn, 35, MIDDLE,35,MIDDLE,0.0f,1.0f,1.0f, false);                		               	                	        
        } else {
        	drawSprite(gl, mBackArrow, 35, MIDDLE,35,MIDDLE,0.0f,1.0f,1.0f, false);                		               	        	
        }
        
        //draw the cash
	    drawSprite(gl, mBronze, mCanvasWidth-150, MIDDLE,35,MIDDLE,0.0f,0.8f,0.8f,false);
	    	    
    	// The current balance is drawn beside the bronze medal in the bottom-right corner.
    	hiresTextRenderer.drawString(gl, mCanvasWidth -120, 3,
				("" + totalCash).toCharArray(), false, 1.0f);
	    
	    // Drawn last so an active tooltip covers the shop.
	    tooltipRenderer.drawToolTip(gl, mCanvasWidth, mCanvasHeight, false);
    } 
    
    /**
     * Scales the touch to canvas units, sends it to the tooltip if one is active or to the shop
     * buttons otherwise, and consumes every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	float x = event.getX();
    	float y = event.getY();

    	//getCompensated coordinates
    	if(mWidth != 320f)
    	{
    		// Touches are scaled from screen pixels into the 320-wide canvas; on a 640-wide screen
    		// a touch at x=600 becomes x=300. Both axes use the width ratio, which matches the
    		// aspect-preserving canvas height. A narrower screen is scaled up the same way.
    		x = (320f / mWidth) * x;
    		y = (320f / mWidth) * y;
    	}    	
        // A touch-down only marks which button is pressed; nothing is bought or changed yet.
        if(event.getAction() == MotionEvent.ACTION_DOWN) 
        {           
        	// While a tooltip is showing, touches go only to it, so shop buttons cannot be pressed
        	// behind it.
        	if(tooltipRenderer.toolTipIsActive())
        	{
        		tooltipRenderer.checkDownStatus(x,y, mCanvasWidth,mCanvasHeight);
        	} else {
        		handleLevelInputScreenDownEvent(x,y);
        	}
        }
        
        if(event.getAction() == MotionEvent.ACTION_UP) 
        {           
        	if(tooltipRenderer.toolTipIsActive())
        	{       
        		// Returns true when the tooltip was dismissed, and that starts the next step of
        		// the tutorial.
        		boolean removed = tooltipRenderer.checkUpStatus(x,y, mCanvasWidth,mCanvasHeight);
        		
        		if(removed)
        		{
        			playSound(SOUND_CLICK2, false);
        			
        			// Chain on to the next tooltip of the tutorial
        			switch(tooltipRenderer.getCurrenToolTip().getId())
    				{
    					// Dismissing tooltip 2 shows 3, then 4, 5 and 7; ids 7 and 9 fall to the
    					// default case and end the chain.
    					case 2:
    			        	ToolTip tt3 = new ToolTip(3, "Unlock characters in the shop by completing levels in classic and adventure mode.",-1,-1);
    			        	tooltipRenderer.setTooltip(tt3);    				
    			        	break;    			        	
    					case 3:
    			        	ToolTip tt4 = new ToolTip(4, "Unlock more accessories by saving animals in the adventure mode.",-1,-1);
    			        	tooltipRenderer.setTooltip(tt4);    				
    			        	break;
    					case 4:
    			        	ToolTip tt5 = new ToolTip(5, "Earn money by getting medals in classic and adventure mode.",-1,-1);
    			        	tooltipRenderer.setTooltip(tt5);    				
    			        	break;
    			        case 5:
    			        	ToolTip tt7 = new ToolTip(7, "Once you have purchased items, equip them using the customize screen.",-1,-1);
    			        	tooltipRenderer.setTooltip(tt7);    				
    				        break;
    				default:
    					break;
    				}
        		}
        	} else {
        		handleLevelInputScreen(x,y);
        	}
        	   
        
	        // Clearing every flag on each touch-up means a press that ends off its button, or
	        // during a tooltip, does nothing.
	        rightArrowMainButtonOn = false;
	        rightArrowSubButtonOn = false;
	        leftArrowMainButtonOn = false;
	        leftArrowSubButtonOn = false;
	        backButtonOn = false;
	        buyButtonOn = false;
        }   
 
        
        // Returning true consumes every touch, so later moves and the touch-up keep arriving.
        return true;
    }
 
    /**
     * Hit regions use canvas units with y measured from the top. Buy is y 280 to 340 right of
     * centre, back is the bottom-left 70x70, item arrows are y 160 to 220 and category arrows are
     * y 60 to 120, each 64 wide at either edge.
     */
    private void handleLevelInputScreenDownEvent(float x, float y)
    {
    	//handle a down event
    	
        if(y>280 && y < 340 && x> (mCanvasWidth/2) && x < ((mCanvasWidth/2)+120))
        {
        	//handle a touch on buybutton
        	
        	buyButtonOn = true;
        	
        } else if(x < 70 && (mCanvasHeight - y) < 70) 
        {
	        //handle a touch on back button				        	

        	backButtonOn = true;
	        	
        } else if(y>160&&y<220)
        {
        	//handle subbutton
        	if(x > (mCanvasWidth-64))
            {
            	//handle a touch on right button
  
            	rightArrowSubButtonOn = true;
            } else if(x < 64)
            {
            	// Outside the two 64-wide edge zones a touch in this row sets no flag.
            	leftArrowSubButtonOn = true;
            }
            
        } else if(y>60&&y<120)
        {
        	//handle mainbutton
        	if(x > (mCanvasWidth-64))
            {
            	//handle a touch on right button
  
            	rightArrowMainButtonOn = true;
            } else if(x < 64)
            {
            	//handle a touch on left button
            	            
            	leftArrowMainButtonOn = true;
            }
        }
    }
    
    /**
     * Acts on a touch-up only when the matching press flag is set and the finger is still inside
     * that button's area.
     */
    private void handleLevelInputScreen(float x, float y)
    {
        if(buyButtonOn && y>280 && y < 350 && x> (mCanvasWidth/2) && x < ((mCanvasWidth/2)+120))
        {
        	//handle a touch on buybutton
        	
        	if(this.mMode==MODE_ACCESSORIES )
        	{
        		// Rechecks ownership and cost, so a buy cannot charge twice or drive the cash
        		// below zero.
        		if(!accessories[mCurrentAccessory].getPurchased() && (accessories[mCurrentAccessory].getCost() <= this.totalCash))
        		{
        			playSound(SOUND_CLICK2, false);
        			
        			// Each purchase opens its own database session and records the buy under the
        			// profile that is active now.
        			DbAdaptor db = new DbAdaptor(getContext());
        			db.open();
        			Profile p = db.getActiveProfile();    			
        			// The map turns the shop object back into its unlockable id for the database
        			// record.
        			db.purchaseUnlockable(p, accessoryToUnlock.get(accessories[mCurrentAccessory]).getId());
        			db.close();
        			
        			// The cash change stays in memory only; the next visit rebuilds it from medals
        			// minus saved purchases.
        			totalCash -= accessories[mCurrentAccessory].getCost();

        			accessories[mCurrentAccessory].setPurchased(true);
        		}
    		} else if(this.mMode==MODE_CHARACTERS)
    		{
        		if(!characters[mCurrentCharacter].getPurchased() && (characters[mCurrentCharacter].getCost() <= this.totalCash))
    			{
        			playSound(SOUND_CLICK2, false);
        			
        			DbAdaptor db = new DbAdaptor(getContext());
        			db.open();
        			Profile p = db.getActiveProfile();    			
        			db.purchaseUnlockable(p, characterToUnlock.get(characters[mCurrentCharacter]).getId());
        			db.close();
        			
        			totalCash -= characters[mCurrentCharacter].getCost();
        			
        			characters[mCurrentCharacter].setPurchased(true);
       			} 
    		} else if(this.mMode==MODE_EXTRAS)
    		{
        		if(!this.extras[mCurrentExtra].getPurchased() && (extras[mCurrentExtra].getCost() <= this.totalCash))
    			{	
        			playSound(SOUND_CLICK2, false);
        			
        			DbAdaptor db = new DbAdaptor(getContext());
        			db.open();
        			Profile p = db.getActiveProfile();    			
        			db.purchaseUnlockable(p, extraToUnlock.get(extras[mCurrentExtra]).getId());
        			
        			totalCash -= extras[mCurrentExtra].getCost();
        			
        			extras[mCurrentExtra].setPurchased(true);
        			
        			// The first extra bought shows a one-time tooltip. The database is still open
        			// here, so the flag is saved in the same session before it closes.
        			if(!this.haveShownExtraTutorial)
        			{
        				ToolTip tt9 = new ToolTip(9, "This extra is now available from the quick game menu.",-1,-1);
        				tooltipRenderer.setTooltip(tt9);
        				haveShownExtraTutorial = true;
        				
    					db.setMessageStatus(p, 1002);   							        				
        			}     
        			db.close();
        		}      		
    		}
        	
        } else if(backButtonOn && x < 70 && (mCanvasHeight - y) < 70) 
        {
	        //handle a touch on back button				        	
        	playSound(SOUND_CLICK2, false);
        	
	        // Closes the screen through the parent activity and keeps the music playing.
	        finishUp();
	        	
        } else if(y>160&&y<220)
        {
        	//handle subbutton
            
        	if(rightArrowSubButtonOn && x > (mCanvasWidth-64))
            {
            	//handle a touch on right button
            	if(mMode==MODE_ACCESSORIES)
            	{
            		// A right press on the last item is ignored, with no sound.
            		if(mCurrentAccessory < accessories.length-1)
                	{
                		mCurrentAccessory++;
                		
                		// Rate 1.2 gives a higher-pitched click for moving right; moving left uses
                		// 0.9.
                		playSound(SOUND_CLICK, 1.2f);
                	}
            	} else if(mMode==MODE_CHARACTERS)
            	{
            		if(mCurrentCharacter < characters.length-1)
                	{
                		mCurrentCharacter++;
                		
                		playSound(SOUND_CLICK, 1.2f);
                	}
            	} else if(mMode==MODE_EXTRAS)
            	{
            		if(mCurrentExtra < extras.length-1)
                	{
                		mCurrentExtra++;
                		
                		playSound(SOUND_CLICK, 1.2f);
                	}
            	}
            } else if(leftArrowSubButtonOn && x < 64)
            {
            	//handle a touch on left button
            	            	
            	if(mMode==MODE_ACCESSORIES)
            	{
            		// A left press on the first item is ignored.
            		if(mCurrentAccessory > 0)
                	{
                		mCurrentAccessory--;
                		playSound(SOUND_CLICK, 0.9f);
                	}
            	} else if(mMode==MODE_CHARACTERS)
            	{
            		if(mCurrentCharacter > 0)
                	{
                		mCurrentCharacter--;
                		playSound(SOUND_CLICK, 0.9f);
                	}
            	} else if(mMode==MODE_EXTRAS)
            	{
            		if(mCurrentExtra > 0)
                	{
                		mCurrentExtra--;
                		playSound(SOUND_CLICK, 0.9f);
                	}
            	}
            }
        } else if(y>60&&y<120)
        {
        	//handle mainbutton

        	if(rightArrowMainButtonOn && x > (mCanvasWidth-64))
            {
            	//handle a touch on right button
            	if(mMode < MODE_EXTRAS)
            	{
            		// Only the mode changes; each category keeps its own item index.
            		mMode++;
                	playSound(SOUND_CLICK, 1.2f);
            	}
            } else if(leftArrowMainButtonOn && x < 64)
            {
            	//handle a touch on left button
            	if(mMode > MODE_ACCESSORIES)
            	{
            		mMode--;
            		
                	playSound(SOUND_CLICK, 0.9f);
            	}
            }

        } else if(y< mCanvasHeight-100 && y> mCanvasHeight - 150 && x > mCanvasWidth-100)//shop
        {
        	//ring the shop bell
        	
        	playSound(SOUND_BELL, false);

	    	// A touch at y between canvas height minus 150 and minus 100 from the top, within 100
	    	// of the right edge, rings the bell; the achievement unlock that follows ignores all
	    	// errors.
	    	try
			{
				new Achievement("662122").unlock(new Achievement.UnlockCB() 
				{
					public void onSuccess(boolean newUnlock) {
					}
					public void onFailure(String exceptionMessage) {
					}
				});	
			}catch(Exception e){}    
        }
    }
 
	/**
	 * Creates the pool and loads three samples; each load returns at once and the sound loads in
	 * the background.
	 */
	protected void initSounds()
	{
         // At most four sounds play at once.
         soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
         // Keys are the SOUND_ constants and values are the sample ids the pool returns for
         // playback.
         soundPoolMap = new HashMap<Integer, Integer>(); 
         soundPoolMap.put(SOUND_CLICK, soundPool.load(getContext(), R.raw.whish, 1));
         soundPoolMap.put(SOUND_BELL, soundPool.load(getContext(), R.raw.dingding, 3));
         soundPoolMap.put(SOUND_CLICK2, soundPool.load(getContext(), R.raw.click, 2));
         
         // the execution continues immediately and the sound is loaded 
         //in background
	}

	/**
	 * Frees the pool's samples when the screen shuts down.
	 */
	public void stopSoundLoops()
	{
		if(soundPool!=null) soundPool.release();
	}  
	
	/**
	 * The back key is always reported as handled, but it closes the screen only after doStart has
	 * run; other keys are not consumed.
	 */
	public boolean onKeyDown(int keyCode) 
	{
		boolean eventWasConsumed = false;

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(haveLoaded) this.finishUp();

			eventWasConsumed = true;
		}

		return eventWasConsumed;
	}

	/**
	 * Tells the Shop parent to keep the music playing, then finishes the activity.
	 */
	public void finishUp()
	{
		((Shop)mParent).setMusicContinues(true);//inform the parent that the music should keep playing

		mParent.finish();	
	}
	
	/**
	 * effects flag is read by playSound on every call and by init once; the music flag is only
	 * stored.
	 */
	public void setSound(boolean soundFxEnabled, boolean soundMusicEnabled)
	{
		this.soundFXEnabled = soundFxEnabled;
		this.soundMusicEnabled = soundMusicEnabled;
	}

	/**
	 * Lets the owner mark loading done or not done, which controls whether the back key closes the
	 * screen.
	 */
	public void setLoaded(boolean haveLoaded)
	{
		this.haveLoaded = haveLoaded;
	}
}
