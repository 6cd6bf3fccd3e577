/*
 * Runs the OpenGL screen where the player picks a character and an accessory, then nudges and
 * resizes that accessory and saves the choice to the active profile. The constructor reads the
 * profile and tutorial flag from the database and maps stored types to array indices. init builds
 * the sounds and sprites and then calls doStart. Each frame, updatePhysics advances the rail
 * slide, the curtain animations and any held move or scale control by elapsed milliseconds, and
 * drawFrame renders from those same fields. onTouchEvent arms a button flag on press and acts on
 * release, and finishUp writes the result back and closes the activity.
 */
package au.com.norlenex.abduction2;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.objects.Accessory;
import au.com.norlenex.abduction2.tools.TextRenderer;
import au.com.norlenex.abduction2.tools.ToolTip;
import au.com.norlenex.abduction2.tools.ToolTipRenderer;
import au.com.norlenex.abduction2.types.Character;

import com.openfeint.api.resource.Achievement;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class AccesorizeCore extends AndroidGLGame {
	/**
	 * Drawing uses a virtual canvas 320 units wide whose height keeps the screen's aspect ratio;
	 * the constructor overwrites both defaults.
	 */
	private float mCanvasHeight = 480;
	private float mCanvasWidth = 320;
	private long mLastTime;
	private Accessory[] accessories;
	private Character[] chars;
	/**
	 * accNum and charNum are indices into accessories and chars, not type values.
	 */
	private int accNum;
	private int charNum;
	private Activity mParent;
	/**
	 * Horizontal slide of the whole rail during a character change. It is 0 at rest and is set to
	 * -1 or +1 to start a slide. updatePhysics then grows it until it reaches 171, one slot width.
	 */
	private float mRailOffset=0;
	/**
	 * Curtain offsets run from 0 (open) to 20 (closed) for the current, previous and next slots;
	 * the neighbours start closed.
	 */
	private float mCurtainOffset=0;
	private float mPrevCurtainOffset=20;
	private float mNextCurtainOffset=20;
	/**
	 * Direction codes: 0 idle, 1 closing towards 20, 2 opening towards 0.
	 */
	private float mCurtainDir=0;
	private float mPrevCurtainDir=0;
	private float mNextCurtainDir=0;
	/**
	 * Target indices that take effect once a slide or a curtain close finishes.
	 */
	private int nextChar;
	private int nextAcc;
	/**
	 * Accessory offset from its anchor on the character, in canvas units; scale is its drawing
	 * size, kept between 0.3 and 0.9 by updatePhysics.
	 */
	private float scrollYOffset;
	private float scrollXOffset;
	private float scale=0.6f;
	
	/**
	 * Maps the SOUND_ constants to the ids returned by SoundPool.load.
	 */
	private HashMap<Integer,Integer> soundPoolMap;
	private SoundPool soundPool;
	
	public static final int SOUND_CURTAIN = 1;
	public static final int SOUND_MOVE = 2;
	public static final int SOUND_CLICK = 3;
	private boolean soundMusicEnabled=true;
	private boolean soundFXEnabled=true;
	
	private TextRenderer textRenderer;
	private ToolTipRenderer tooltipRenderer;
	GLSprite mArrowLeft, mArrowLeftOn, mArrowRight, mArrowRightOn, mRail, mLogo, mContinue, mContinueOn, mZoomin, mZoomout;
	GLSprite mCurtain, mBackArrow,mBackArrowOn;
	private Profile profile;
	/**
	 * Pressed-state flags. ACTION_DOWN sets one, and ACTION_UP fires the matching action only if
	 * that flag is still set, then clears them all. The accMove and accScale flags are read every
	 * frame while held.
	 */
	boolean backArrowButtonOn=false;
	boolean charRightArrowButtonOn=false;
	boolean charLeftArrowButtonOn=false;
	boolean accRightArrowButtonOn=false;
	boolean accLeftArrowButtonOn=false;
	boolean accMoveUp=false;
	boolean accMoveDown=false;
	boolean accMoveRight=false;
	boolean accMoveLeft=false;
	boolean accScaleUp = false;
	boolean accScaleDown = false;
	/**
	 * haveLoaded becomes true in doStart and gates the back-key save.
	 */
	private boolean haveLoaded = false;
	private boolean haveShownTutorial = false;
	
	
	public AccesorizeCore(Activity parent, float fullW, float fullH, Accessory[] newAccessories, Character[] newChars){
		// Canvas height scales the screen ratio to a width of 320; for a 480x800 screen it is
		// 800/480*320, about 533.
		super(parent, 60, 320, (fullH/fullW)*320);
		mParent=parent;
		textRenderer = new TextRenderer(this);
		tooltipRenderer = new ToolTipRenderer(this,textRenderer);
		accessories=newAccessories;
		chars=newChars;
		mCanvasHeight = (fullH/fullW)*320;
		mCanvasWidth = 320;
		mHeight = fullH;
		mWidth = fullW;
		
		DbAdaptor dba = new DbAdaptor(getContext());
		dba.open();
		profile = dba.getActiveProfile();
		// Message 1003 is marked as seen at once, so the tutorial is offered only on the first
		// visit; the tooltip itself is raised later in updatePhysics.
		haveShownTutorial = dba.getMessageStatus(profile, 1003);
		if(!haveShownTutorial){
			dba.setMessageStatus(profile, 1003);
		}
		dba.close();
		
		// If no character type matches, charNum keeps its default of 0.
		int cn=profile.getCharacter();
		for(int i=0;i<chars.length;i++){
			// Character types are stored offset by UNLOCK_CONSTANT from the profile's character
			// number. finishUp subtracts it again when it saves.
			if((chars[i].getType()-Character.UNLOCK_CONSTANT)==cn){
				charNum=i;
				break;
			}
		}
		// The stored accessory type is turned into an array index. The loop has no break, so the
		// last matching entry wins. With no match, accNum keeps the raw type value, which doStart
		// clamps to 0 when it is out of range.
		if(profile.getAccessory()!=null){
			accNum=profile.getAccessory().getType();
			for(int i=0;i<accessories.length;i++){
				if(accessories[i].getType()==accNum){
					accNum=i;
				}
			}
			scale=profile.getAccessory().getScale();
			scrollXOffset=profile.getAccessory().getxOffset();
			scrollYOffset=profile.getAccessory().getyOffset();
		}
		
	}
	
	public void doStart(){
		mLastTime = System.currentTimeMillis()+100;
		// The clamp matters because drawFrame and finishUp index accessories[accNum] directly.
		if(accNum>=accessories.length)
			accNum=0;

		haveLoaded=true;
	}
	
	@Override
	protected void updatePhysics() {
		long currentTime = System.currentTimeMillis();
		// Every rate below divides the milliseconds by 1000 to get a per-second value. For example,
		// a 16 ms frame moves the rail 300*0.016 = 4.8 units.
		double elapsedMillis = (currentTime - mLastTime);

		// The branches are chained with else, so only one held control acts per frame: scaling
		// first, then right, left, down and up moves. At 0.2 per second, holding zoom from 0.6
		// reaches the 0.9 cap in 1.5 seconds.
		if(accScaleDown){
			double scalefactor = 0.2f*(elapsedMillis/1000);
			scale-=scalefactor;
			if(scale<0.3){
				scale=0.3f;
			}
		}else if(accScaleUp){
			double scalefactor = 0.2f*(elapsedMillis/1000);
			scale+=scalefactor;
			if(scale>0.9){
				scale=0.9f;
			}
		}else if(accMoveRight){
			// Moves travel 10 canvas units per second and have no limit.
			double dif = 10*(elapsedMillis/1000);
			scrollXOffset+=dif;
		}else if(accMoveLeft){
			double dif = 10*(elapsedMillis/1000);
			scrollXOffset-=dif;
		}else if(accMoveDown){
			double dif = 10*(elapsedMillis/1000);
			scrollYOffset-=dif;
		}else if(accMoveUp){
			double dif = 10*(elapsedMillis/1000);
			scrollYOffset+=dif;
		}
		
		// The sign of mRailOffset picks the slide direction: negative slides left towards the next
		// character, positive slides right towards the previous one. At 300 units per second, the
		// 171-unit slide takes about 0.57 seconds.
		if(mRailOffset<0){
			double dif = 300*(elapsedMillis/1000);
			mRailOffset-=dif;

			if(mRailOffset<=-171){
				// On arrival the rail snaps back to 0 and charNum becomes the target, so the new
				// character is drawn in the centre slot. The centre curtain is set open and both
				// neighbours closed, without animation.
				mRailOffset=0;
				charNum=nextChar;
				mNextCurtainOffset=20;
				mPrevCurtainOffset=20;
				mCurtainOffset=0;
			}
		}else if(mRailOffset>0){
			double dif = 300*(elapsedMillis/1000);
			mRailOffset+=dif;
			if(mRailOffset>=171){
				mRailOffset=0;
				charNum=nextChar;
				mNextCurtainOffset=20;
				mPrevCurtainOffset=20;
				mCurtainOffset=0;
			}
		}
		// At 60 units per second, a full open or close of 20 units takes a third of a second.
		if(mCurtainDir==2){
			double dif = 60*(elapsedMillis/1000);
			mCurtainOffset-=dif;
			if(mCurtainOffset<=0){
				mCurtainOffset=0;
				mCurtainDir=0;
			}
		}else if(mCurtainDir==1){
			double dif = 60*(elapsedMillis/1000);
			mCurtainOffset+=dif;
			// Once fully closed, an accessory change swaps accNum while hidden and reopens. A
			// character change leaves nextAcc equal to accNum, so the curtain stays closed until
			// the slide reset opens it.
			if(mCurtainOffset>=20){
				mCurtainOffset=20;
				if(accNum!=nextAcc){
					accNum=nextAcc;
					mCurtainDir=2;
				}else{
					mCurtainDir=0;
				}
			}
		}
		if(mPrevCurtainDir==2){
			double dif = 60*(elapsedMillis/1000);
			mPrevCurtainOffset-=dif;
			if(mPrevCurtainOffset<=0){
				mPrevCurtainOffset=0;
				mPrevCurtainDir=0;
			}
		}else if(mPrevCurtainDir==1){
			double dif = 60*(elapsedMillis/1000);
			mPrevCurtainOffset+=dif;
			if(mPrevCurtainOffset>=20){
				mPrevCurtainOffset=20;
				mPrevCurtainDir=0;
			}
		}
		if(mNextCurtainDir==2){
			double dif = 60*(elapsedMillis/1000);
			mNextCurtainOffset-=dif;
			if(mNextCurtainOffset<=0){
				mNextCurtainOffset=0;
				mNextCurtainDir=0;
			}
		}else if(mNextCurtainDir==1){
			double dif = 60*(elapsedMillis/1000);
			mNextCurtainOffset+=dif;
			if(mNextCurtainOffset>=20){
				mNextCurtainOffset=20;
				mNextCurtainDir=0;
			}
		}if(!haveShownTutorial){
			if(!tooltipRenderer.toolTipIsActive()){
				ToolTip tt = new ToolTip(1, "This screen is used to customize your character.", -1, -1);
				tooltipRenderer.setTooltip(tt);
				haveShownTutorial=true;
			}
		}
		// Stored last so the next frame measures only its own elapsed time.
		mLastTime = currentTime;
	}

	private boolean setupSprites(GL10 gl, int theme, Context ctx) {
		

		// Texture loading needs a live GL context, which is why sprites are built from init rather
		// than from the constructor.
		textRenderer.setupImages(gl);
		
		mArrowLeft = createSprite(gl, ctx, R.drawable.arrowleftoff, 40,50);
		mArrowLeftOn = createSprite(gl, ctx, R.drawable.arrowlefton, 40,50);
		mArrowRight = createSprite(gl, ctx, R.drawable.arrowrightoff, 40,50);
		mArrowRightOn = createSprite(gl, ctx, R.drawable.arrowrighton, 40,50);
		mZoomin = createSprite(gl, ctx, R.drawable.zoomout, 50,50);
		mZoomout = createSprite(gl, ctx, R.drawable.zoomin, 50,50);
		mContinue = createSprite(gl, ctx, R.drawable.continueoff, 159,54);
		mContinueOn = createSprite(gl, ctx, R.drawable.continue_off, 159,54);
		
		// Accessories of type 0 get no image.
		for(Accessory a : accessories){
			if(a.getType()!=0){
				GLSprite s = createSprite(gl, ctx, a.getImageResource(), 64,64);
				a.setImage(s);
			}
		}
		
		for(int i=0;i<chars.length;i++){
			 // Character sprites are looked up by type minus UNLOCK_CONSTANT, matching the profile
			 // numbering, with a per-character width and a fixed height of 34.
			 GLSprite s = createSprite(gl, ctx, Character.getRegularImageResource(chars[i].getType()-Character.UNLOCK_CONSTANT), Character.getWidthForChar(chars[i].getType()-Character.UNLOCK_CONSTANT),34);
			 chars[i].setRegularImage(s);
		}
		
		mRail = createSprite(gl, ctx, R.drawable.changing_room, 171,211);
		mBackArrowOn = createSprite(gl, ctx, R.drawable.backarrow, 64,64);
		mBackArrow = createSprite(gl, ctx, R.drawable.backarrowoff, 64,64);
		
		mCurtain = createSprite(gl, ctx, R.drawable.curtain, 34,205);
		
		mLogo = createSprite(gl, ctx, R.drawable.customize, 256, 256);
		tooltipRenderer.setContinueButton(mContinueOn, mContinue);
		tooltipRenderer.setupSprites(gl, ctx);
		
		return true;
	}

	public void releaseResources(){
		stopSoundLoops();
	}
	
	private void nextAccessory(){
		// Does nothing at the last accessory. Only the curtain close starts here; updatePhysics
		// swaps accNum once the curtain is fully closed.
		if(accNum<accessories.length-1){
			nextAcc=accNum+1;
			mCurtainDir=1;
			playSound(SOUND_CURTAIN);
			// Any exception from the achievement call is swallowed, so accessory switching goes on
			// even if the unlock fails.
			try{
				Achievement a = new Achievement("661362");
				a.unlock(new Achievement.UnlockCB()
				{
				  @Override
				  public void onSuccess(boolean changed) { }
				  @Override
				  public void onFailure(String exceptionMessage) { }
				});
			}catch(Exception ex){
			}
		}
	}
	
	private void prevAccessory(){
		if(accNum>0){
			nextAcc=accNum-1;
			mCurtainDir=1;
			playSound(SOUND_CURTAIN);
		}
	}
	
	private void nextChar(){
		// Ignored while a slide is under way (mRailOffset not 0) or at the last character. The -1
		// starts a leftward slide, and the centre curtain closes while the next slot's curtain
		// opens.
		if(mRailOffset==0 && charNum<chars.length-1){
			nextChar=charNum+1;
			nextAcc=accNum;
			mRailOffset=-1;
			mCurtainDir=1;
			mNextCurtainDir=2;
			playSound(SOUND_MOVE);
		}
	}
	
	private void prevChar(){
		// Mirrors nextChar: +1 starts a rightward slide and the previous slot's curtain opens.
		if(mRailOffset==0 && charNum>0){
			nextChar=charNum-1;
			nextAcc=accNum;
			mRailOffset=1;
			mCurtainDir=1;
			mPrevCurtainDir=2;
			playSound(SOUND_MOVE);
		}
	}

	public void playSound(int sound){
		// soundPool exists only if initSounds ran, which init does under this same soundFXEnabled
		// flag.
		if(soundFXEnabled){
			float volume = 1f;
			soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
		}
	}
	
	public void stopSoundLoops(){
		if(soundPool!=null)
			soundPool.release();
	}
	
	protected void initSounds() {
        // Up to four sounds can play at once on the music stream.
        this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer,Integer>();
        soundPoolMap.put(SOUND_CURTAIN, soundPool.load(getContext(), R.raw.curtaindouble, 1));
        soundPoolMap.put(SOUND_MOVE, soundPool.load(getContext(), R.raw.curtain, 3));
        soundPoolMap.put(SOUND_CLICK, soundPool.load(getContext(), R.raw.click, 2));

	}
	
	@Override
	protected void init(GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) {
		if(soundFXEnabled)
			initSounds();

        // GL_MODULATE multiplies textures by the current colour, which drawFrame uses to draw the
        // controls at half alpha.
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glClearColor(1,1,1,1);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_LIGHTING);
		// This second glClearColor call replaces the white set above.
		gl.glClearColor(0.94f, 0.83f, 0.64f, 1f);
		// Sprites are built after the texture state above, and doStart follows so the accessory
		// index is clamped before the first frame.
		setupSprites(gl, 0, getContext());
		doStart();

        // Enable Transparency
        gl.glEnable(GL10.GL_BLEND);
        // Alpha blending so sprite transparency shows.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Load identity into the model view matrix & enable the vertex array
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	}

	@Override
	protected void drawFrame(GL10 gl) {
  		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
  		
  		
  		//start rail
  		drawSprite(gl, chars[charNum].getRegularImage(), mCanvasWidth/2+mRailOffset, MIDDLE, 220, MIDDLE, 0,1, 1);
  		if(charNum+1<chars.length)
  			drawSprite(gl, chars[charNum+1].getRegularImage(), mCanvasWidth/2+171+mRailOffset, MIDDLE, 220, MIDDLE, 0,1, 1);
  		if(charNum>0)
  			drawSprite(gl, chars[charNum-1].getRegularImage(), mCanvasWidth/2-171+mRailOffset, MIDDLE, 220, MIDDLE, 0,1, 1);

  		// The accessory is drawn on all three slots with the same offsets and scale; index 0 draws
  		// none.
  		if(accNum!=0){
	  		drawSprite(gl, accessories[accNum].getImage(), mCanvasWidth/2+scrollXOffset+mRailOffset, MIDDLE, 220+scrollYOffset, MIDDLE, 0,scale, scale);
	  		drawSprite(gl, accessories[accNum].getImage(), mCanvasWidth/2+scrollXOffset+171+mRailOffset, MIDDLE, 220+scrollYOffset, MIDDLE, 0,scale, scale);
	  		drawSprite(gl, accessories[accNum].getImage(), mCanvasWidth/2+scrollXOffset-171+mRailOffset, MIDDLE, 220+scrollYOffset, MIDDLE, 0,scale, scale);
  		}
  		
  		// Five rail tiles, one sprite width apart, cover the screen while the rail is shifted.
  		drawSprite(gl, mRail, mCanvasWidth/2+mRailOffset, LEFT, 180, BOTTOM, 0,1, 1);
  		drawSprite(gl, mRail, mCanvasWidth/2-mRail.getWidth()+mRailOffset, LEFT, 180, BOTTOM, 0,1, 1);
  		drawSprite(gl, mRail, mCanvasWidth/2-mRail.getWidth()*2+mRailOffset, LEFT, 180, BOTTOM, 0,1, 1);
  		drawSprite(gl, mRail, mCanvasWidth/2+mRail.getWidth()+mRailOffset, LEFT, 180, BOTTOM, 0,1, 1);
  		drawSprite(gl, mRail, mCanvasWidth/2+mRail.getWidth()*2+mRailOffset, LEFT, 180, BOTTOM, 0,1, 1);
  		
  		// Each slot has three curtain panels per side, moving by offset/5, offset and offset*2. At
  		// offset 20 they shift 4, 20 and 40 units inwards. Right panels subtract the offset and
  		// left panels add it, so both close towards the centre.
  		drawSprite(gl, mCurtain, mCanvasWidth/2+53-(mCurtainOffset/5)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
  		drawSprite(gl, mCurtain, mCanvasWidth/2+33-(mCurtainOffset*2)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
  		drawSprite(gl, mCurtain, mCanvasWidth/2+43-(mCurtainOffset)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);

  		drawSprite(gl, mCurtain, mCanvasWidth/2-87+(mCurtainOffset/5)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		drawSprite(gl, mCurtain, mCanvasWidth/2-67+(mCurtainOffset*2)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		drawSprite(gl, mCurtain, mCanvasWidth/2-77+(mCurtainOffset)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		

  		drawSprite(gl, mCurtain, mCanvasWidth/2+53+171-(mNextCurtainOffset/5)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
  		drawSprite(gl, mCurtain, mCanvasWidth/2+33+171-(mNextCurtainOffset*2)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
  		drawSprite(gl, mCurtain, mCanvasWidth/2+43+171-(mNextCurtainOffset)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);

  		drawSprite(gl, mCurtain, mCanvasWidth/2-87+171+(mNextCurtainOffset/5)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		drawSprite(gl, mCurtain, mCanvasWidth/2-67+171+(mNextCurtainOffset*2)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		drawSprite(gl, mCurtain, mCanvasWidth/2-77+171+(mNextCurtainOffset)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		
 
  		// Slots two away, at +342 and -342, always show closed curtains at fixed positions.
  		drawSprite(gl, mCurtain, mCanvasWidth/2-83+342+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		drawSprite(gl, mCurtain, mCanvasWidth/2-27+342+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		drawSprite(gl, mCurtain, mCanvasWidth/2-57+342+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		

  		if(charNum>0){
	  		drawSprite(gl, mCurtain, mCanvasWidth/2+53-171-(mPrevCurtainOffset/5)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
	  		drawSprite(gl, mCurtain, mCanvasWidth/2+33-171-(mPrevCurtainOffset*2)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
	  		drawSprite(gl, mCurtain, mCanvasWidth/2+43-171-(mPrevCurtainOffset)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
	  		
	  		drawSprite(gl, mCurtain, mCanvasWidth/2-87-171+(mPrevCurtainOffset/5)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
	  		drawSprite(gl, mCurtain, mCanvasWidth/2-67-171+(mPrevCurtainOffset*2)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
	  		drawSprite(gl, mCurtain, mCanvasWidth/2-77-171+(mPrevCurtainOffset)+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		}else{
	  		// With no previous character, the left slot's curtains are drawn at fixed closed
	  		// positions.
	  		drawSprite(gl, mCurtain, mCanvasWidth/2+53-175+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
	  		drawSprite(gl, mCurtain, mCanvasWidth/2+33-211+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
	  		drawSprite(gl, mCurtain, mCanvasWidth/2+43-191+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
	  		
	  		drawSprite(gl, mCurtain, mCanvasWidth/2-87-167+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
	  		drawSprite(gl, mCurtain, mCanvasWidth/2-67-131+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
	  		drawSprite(gl, mCurtain, mCanvasWidth/2-77-151+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1, false, true, false, 0);
  		}
  		
  		drawSprite(gl, mCurtain, mCanvasWidth/2+49-342+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
  		drawSprite(gl, mCurtain, mCanvasWidth/2-7-342+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
  		drawSprite(gl, mCurtain, mCanvasWidth/2+23-342+mRailOffset, LEFT, 185, BOTTOM, 0,1, 1);
  		
  		
  		//end rail

  		textRenderer.drawString(gl, mCanvasWidth/2, 90, chars[charNum].getName().toCharArray(), true,1);
		// Arrows appear only where there is a character or accessory to step to, in pressed or
		// normal form by the matching flag.
		if(charNum>0)
  			if(charLeftArrowButtonOn){
  				drawSprite(gl, mArrowLeftOn, 28, MIDDLE, 100, MIDDLE, 0,1, 1, false);
  			}else{
  				drawSprite(gl, mArrowLeft, 28, MIDDLE, 100, MIDDLE, 0,1, 1, false);
  			}
  		if(charNum<chars.length-1)
  			if(charRightArrowButtonOn){
  				drawSprite(gl, mArrowRightOn, mCanvasWidth-28, MIDDLE, 100, MIDDLE, 0,1, 1, false);
  			}else{
  				drawSprite(gl, mArrowRight, mCanvasWidth-28, MIDDLE, 100, MIDDLE, 0,1, 1, false);
  			}
  		
  		textRenderer.drawString(gl, mCanvasWidth/2, 410, accessories[accNum].getName().toCharArray(), true,1);
  		if(accNum>0)
  			if(accLeftArrowButtonOn){
  				drawSprite(gl, mArrowLeftOn, 28, MIDDLE, 430, MIDDLE, 0,1, 1, false);
  			}else{
  				drawSprite(gl, mArrowLeft, 28, MIDDLE, 430, MIDDLE, 0,1, 1, false);
  			}
  		if(accNum<accessories.length-1)
  			if(accRightArrowButtonOn){
  				drawSprite(gl, mArrowRightOn, mCanvasWidth-28, MIDDLE, 430, MIDDLE, 0,1, 1, false);
  			}else{
  				drawSprite(gl, mArrowRight, mCanvasWidth-28, MIDDLE, 430, MIDDLE, 0,1, 1, false);
  			}
  		
  		
  		
  		
  		//positioning and scaling controls

  		gl.glColor4f(1f, 1f, 1f, 0.5f);

  		// The positioning controls are drawn at half alpha. Alpha is reset to 1 afterwards, or
  		// every later sprite would also be translucent.
  		drawSprite(gl, mArrowRightOn, 80, MIDDLE, 240, MIDDLE, 0,0.8f, 0.8f, false, true, false, 0);
  		drawSprite(gl, mArrowRightOn, mCanvasWidth-80, MIDDLE, 240, MIDDLE, 0,0.8f, 0.8f, false);
  		
  		drawSprite(gl, mZoomout, 20, MIDDLE, 160, MIDDLE, 0,0.8f, 0.8f, false, true, false, 0);
  		drawSprite(gl, mZoomin, mCanvasWidth-20, MIDDLE, 160, MIDDLE, 0,0.8f, 0.8f, false);

  		// The same arrow sprite, rotated by 90 and -90, gives the up and down controls at heights
  		// 320 and 160, matching their touch zones.
  		drawSprite(gl, mArrowRightOn, mCanvasWidth/2+5, MIDDLE, 320, MIDDLE, 90,0.8f, 0.8f, false);
  		drawSprite(gl, mArrowRightOn, mCanvasWidth/2+5, MIDDLE, 160, MIDDLE, -90,0.8f, 0.8f, false);

  		gl.glColor4f(1f, 1f, 1f, 1f);
  		

  		
	
  		
		if(backArrowButtonOn){
			drawSprite(gl, mBackArrowOn, 35, MIDDLE, 35, MIDDLE, 0,1, 1, false);
  		}else{
			drawSprite(gl, mBackArrow, 35, MIDDLE, 35, MIDDLE, 0,1, 1, false);
  		}
		
		// The logo shows only on tall canvases: a 480x800 screen gives about 533 and shows it,
		// while a 320x480 screen gives 480 and does not.
		if(mCanvasHeight>500){
			drawSprite(gl, mLogo, mCanvasWidth/2, MIDDLE, mCanvasHeight-70, BOTTOM, 0,1, 1);
		}

		// Drawn last so a tooltip sits over everything else.
		tooltipRenderer.drawToolTip(gl, mCanvasWidth, mCanvasHeight, false);
	}

	/**
	 * Real screen size in pixels, used to scale touch points to the canvas.
	 */
	private float mHeight;
	private float mWidth;
	
	@Override
	public boolean onTouchEvent(MotionEvent msg) {
		float x=msg.getX();
		float y=msg.getY();
		
		
		// Both axes use one factor because the canvas keeps the screen's ratio; on a 480-wide
		// screen, a tap at x 240 becomes 160.
		if(mWidth!=320){
			x*=(320/mWidth);
			y*=(320/mWidth);
		}
		if (msg.getAction() == MotionEvent.ACTION_UP) {
    		// While a tooltip is up, touches go only to it; its continue button advances tooltip 1
    		// to 2 and 2 to 3.
    		if(tooltipRenderer.toolTipIsActive()){
    			boolean result = tooltipRenderer.checkUpStatus(x,y,mCanvasWidth,mCanvasHeight);
    			if(result){
    				playSound(SOUND_CLICK);
    				int id = tooltipRenderer.getCurrenToolTip().getId();
    				switch(id){
		    			case 1:
		    				ToolTip tt2 = new ToolTip(2, "Purchase characters and accessories from the shop and then choose them here.", -1, -1);
		    				tooltipRenderer.setTooltip(tt2);
		    				break;
		    			case 2:
		    				ToolTip tt3 = new ToolTip(3, "With an accessory selected you can position and resize it using the buttons above.", -1, -1);
		    				tooltipRenderer.setTooltip(tt3);
		    				break;
	    			}
    			}
    		}else{
				// Touch y grows downward while drawn y grows upward, so a zone like y >
				// mCanvasHeight-70 matches the back arrow drawn at height 35. An action fires only
				// if its flag was set by the press, so the finger must go down and come up on the
				// same button.
				if(backArrowButtonOn && x<70 && y>mCanvasHeight-70){
					playSound(SOUND_CLICK);
					finishUp();
					mParent.finish();
				}else
				if(accLeftArrowButtonOn && x>0 && x<60 && y>mCanvasHeight-470 && y<mCanvasHeight-400){
					prevAccessory();
				}else
				if(accRightArrowButtonOn && x>260 && x<320 && y>mCanvasHeight-470 && y<mCanvasHeight-400){
					nextAccessory();
				}else
				if(charLeftArrowButtonOn && x>0 && x<60 && y>mCanvasHeight-120){
					prevChar();
				}else
				if(charRightArrowButtonOn && x>260 && x<320 && y>mCanvasHeight-120){
					nextChar();
				}
    		}
			// Clearing every flag on release also stops any held move or scale.
			backArrowButtonOn=false;
			charRightArrowButtonOn=false;
			charLeftArrowButtonOn=false;
			accRightArrowButtonOn=false;
			accLeftArrowButtonOn=false;
	  		accMoveUp=false;
	  		accMoveDown=false;
	  		accMoveRight=false;
	  		accMoveLeft=false;
	  		accScaleUp = false;
	  		accScaleDown = false;
		} else if (msg.getAction() == MotionEvent.ACTION_DOWN) {
    		if(tooltipRenderer.toolTipIsActive()){
    			tooltipRenderer.checkDownStatus(x,y,mCanvasWidth,mCanvasHeight);
    		}else{
				// Order matters where zones overlap. A press at x 30, 50 units above the bottom,
				// falls in both the back-arrow and left-character-arrow zones, and the back arrow
				// wins.
				if(x<70 && y>mCanvasHeight-70){
					backArrowButtonOn=true;
				}else
				if(x>0 && x<60 && y>mCanvasHeight-470 && y<mCanvasHeight-400){
					accLeftArrowButtonOn=true;
				}else
				if(x>260 && x<320 && y>mCanvasHeight-470 && y<mCanvasHeight-400){
					accRightArrowButtonOn=true;
				}else
				if(x>0 && x<60 && y>mCanvasHeight-120){
					charLeftArrowButtonOn=true;
				}else	
				if(x>260 && x<320 && y>mCanvasHeight-120){
					charRightArrowButtonOn=true;
				}else
				if(x<60 && y<mCanvasHeight-130 && y>mCanvasHeight-190){
					accScaleDown=true;
				}else
				if(x>mCanvasWidth-60 && y<mCanvasHeight-130 && y>mCanvasHeight-190){
					accScaleUp=true;
				}else
				if(x>230 && x<290 && y<mCanvasHeight-190 && y>mCanvasHeight-290){
					accMoveRight=true;
				}else
				if(x>30 && x<80 && y<mCanvasHeight-190 && y>mCanvasHeight-290){
					accMoveLeft=true;
				}else
				if(x>mCanvasWidth/2-30 && x<mCanvasWidth/2+30 && y<mCanvasHeight-120 && y>mCanvasHeight-190){
					accMoveDown=true;
				}else
				if(x>mCanvasWidth/2-30 && x<mCanvasWidth/2+30 && y<mCanvasHeight-280 && y>mCanvasHeight-350){
					accMoveUp=true;
				}
    		}
		}
		return true;
	}
	
	/**
	 * This saves the character number (type minus UNLOCK_CONSTANT) and the accessory with its scale
	 * and offsets. It adds the accessory when the profile had none and updates it otherwise, then
	 * closes the activity.
	 */
	public void finishUp() {			
		((Accesorize)mParent).setMusicContinues(true);
		
		//save character and accessory to db
		DbAdaptor dba = new DbAdaptor(getContext());
		dba.open();
		profile.setCharacter(chars[charNum].getType()-Character.UNLOCK_CONSTANT);
		// Both branches store the same new Accessory; only the database call differs, adding a row
		// when the profile had none.
		if(profile.getAccessory()==null){
			profile.setAccessory(new Accessory(accessories[accNum].getType(), scale, scrollXOffset, scrollYOffset));
			dba.addAccessory(profile);
		}else{
			profile.setAccessory(new Accessory(accessories[accNum].getType(), scale, scrollXOffset, scrollYOffset));
			dba.updateAccessory(profile);
		}
		dba.updateProfile(profile);
		dba.close();
		mParent.finish();		
	}
	
	
	public boolean onKeyDown(int keyCode){
    	

    	boolean result=false;
    	
    	// Back is always consumed. Saving waits for doStart, so accNum has been clamped before
    	// finishUp indexes with it.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		result=true;
    		if(haveLoaded)
    			finishUp();
    	}
    	return result;	
	}

	/**
	 * Only stores the flags; init creates sounds only if soundFXEnabled is true at that moment.
	 */
	public void setSound(boolean fx,boolean music){
		soundFXEnabled=fx;
		soundMusicEnabled=music;
		
	}
}
