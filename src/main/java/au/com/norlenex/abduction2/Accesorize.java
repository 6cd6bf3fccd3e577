/*
 * Builds the screen for choosing an accessory and character. It reads the sound preferences, the
 * screen size and the active profile's purchased unlockables from the database, then sorts the
 * unlock ids into accessories and characters for an AccesorizeCore view. The activity holds a
 * screen-bright wake lock while it is in the foreground. On pause it stops the application's
 * shared music unless setMusicContinues(true) was called since the last resume, and on resume it
 * restarts that music when the music preference is on.
 */
package au.com.norlenex.abduction2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.objects.Accessory;
import au.com.norlenex.abduction2.types.Character;

import java.util.Vector;

public class Accesorize extends Activity {
	protected boolean isFullscreenOpaque() {
		return true;
	}
	
	PowerManager.WakeLock mWakeLock;
	AccesorizeCore core;
	private boolean continueMusic = false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock keeps the screen bright while the accessory screen is shown; it is released
        // on pause and taken again on resume, not counted.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "Fuel");
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();

        getIntent().getExtras();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean sfx = prefs.getBoolean("soundPrefSFX", true);
		boolean music = prefs.getBoolean("soundPrefMusic", true);
		
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    int height = dm.heightPixels;
	    int width = dm.widthPixels;
		
	    DbAdaptor db = new DbAdaptor(this);
		db.open();
		Profile p = db.getActiveProfile();
		
		// Unlocks are read from the profile that is active now, so a profile switched after
		// creation does not show here until the activity is recreated.
		Vector<Integer> unlocks = db.getPurchasedUnlockablesList(p);
		Vector<Accessory> accessoryV = new Vector<Accessory>();
		Vector<Character> characterV = new Vector<Character>();
		
		// Both lists are filled only after this, and the database is not needed again, so it is
		// closed before the view is built.
		db.close();
		
		// Id 0 is always first, so the accessory list is never empty even for a profile with no
		// purchases.
		Accessory none = new Accessory(0,1,0,0);
		// Add no accessory
		accessoryV.add(none);
		// Ids below 1000 (negatives too) become accessories and 1000 to 1999 become characters;
		// anything from 2000 up is dropped. For example 5 is an accessory, 1200 a character and
		// 2500 neither.
		for (Integer i: unlocks) {
			if (i<1000) {
				accessoryV.add(new Accessory(i,1,0,0));
			} else if (i>= 1000 && i < 2000) {
				characterV.add(new Character(i));
			}
		}

		Accessory[] accs = accessoryV.toArray(new Accessory[0]);
		Character[] chars = characterV.toArray(new Character[0]);

    	core = new AccesorizeCore(this, width, height, accs, chars);
    	setContentView(core);
    	// Sound flags are applied after the view is set, so the core is constructed with its
    	// default sound settings.
    	core.setSound(sfx, music);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Item ids 0 and 1 are the ones matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "Pause");
		menu.add(0, 1, 0, "Quit");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Pause
			return true;
		case 1:
			finish();
			return true;
		}
		// Unknown ids return false so Android's default menu handling runs.
		return false;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to the core, and its return value decides whether Android also handles
		// the key, for example back.
		return core.onKeyDown(keyCode);
	}
	
	 @Override
	 protected void onPause() {
		super.onPause();
		mWakeLock.release();
		if (!continueMusic) {
			((SharedMusicApp)this.getApplicationContext()).stopMusic();
		}
	 }

	 @Override
	 protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean music = prefs.getBoolean("soundPrefMusic", true);	
		if (music) {
			((SharedMusicApp)this.getApplicationContext()).startMusic();
		}
		// Cleared on each resume, so setMusicContinues(true) affects only the next pause.
		continueMusic = false;
	 }
	 
	 public void setMusicContinues(boolean continueMusic) {
		 this.continueMusic = continueMusic;
	 }
	 
	 @Override
     protected void onDestroy() {
		super.onDestroy();
		core.releaseResources();
		mWakeLock.release();
	 }
	
}
