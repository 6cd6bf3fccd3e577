/*
 * Presents the game-mode menu and routes each choice to the next screen by class name. The two
 * campaign buttons go to either a level list or a map, depending on the device model and a saved
 * preference. The quick button opens a quick-game menu, and the kids button launches play directly
 * with fixed parameters. The continueMusic flag ties the click, key and lifecycle callbacks
 * together: any path that sets it before the activity pauses keeps the shared application music
 * playing, and onResume clears it and restarts music when the music preference is on.
 */
package au.com.norlenex.abduction2.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.SharedMusicApp;

import java.util.HashSet;
import java.util.Set;

public class GameType extends Activity {
	
	/**
	 * True while leaving for another screen of this app. onPause reads it to decide whether to
	 * stop the shared music, and onResume resets it so that a later pause from outside the app
	 * stops the music.
	 */
	boolean continueMusic = false;
	
	/**
	 * Model names are matched exactly against Build.MODEL with its spaces written as '+', so
	 * spelling and case must match the device string character for character.
	 */
	Set<String> negModels = new HashSet<String>();
	/**
	 * Listed devices still show the map but are reported to it as confirmed through the
	 * confirmedMap extra. Unlisted devices also get the map, with that extra false.
	 */
	Set<String> posModels = new HashSet<String>();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        // These phones skip the level map
        negModels.add("HTC+Dream");
        negModels.add("T-Mobile+G1");
        negModels.add("Era+G1");
        negModels.add("HTC+Magic");
        negModels.add("HTC+Sapphire");
        negModels.add("T-Mobile+myTouch+3G");
        negModels.add("Docomo+HT-03A");
        negModels.add("HTC+Hero");
        negModels.add("HERO200");
        negModels.add("T-Mobile+G2+Touch");
        negModels.add("ERA+G2+Touch");
        
        // These phones have confirmed that they do in fact have good performance on the map screen
        // Note that other phones that don't exist in the lists will also show the map
        posModels.add("PC36100");
        posModels.add("Milestone");
        posModels.add("XT701");
        posModels.add("Nexus+One");
        posModels.add("Galaxy");
        posModels.add("GT-I5700");
        posModels.add("GT-I9000");
        posModels.add("SHW-M110S");
        posModels.add("X10i");
        posModels.add("X10+mini");
        
        // Example: a model reported as "HTC Magic" becomes "HTC+Magic" and matches the skip list.
        String model = android.os.Build.MODEL.replace(' ', '+');
        boolean skipMapT = negModels.contains(model);
        boolean okMap = posModels.contains(model);
        
        // The user may choose to skip the map anyway
        if(!skipMapT)
        {
        	// The preference defaults to false and is read only when the model is not already on
        	// the skip list, so the user cannot turn the map back on for those devices.
        	skipMapT = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("skipMap", false);
        }
        
        // Anonymous listeners can capture only final locals, so the value is fixed at creation. A
        // change to the skipMap preference takes effect only when this activity is created again.
        final boolean skipMap = skipMapT; // final copy for the listeners
        
        setContentView(R.layout.gametype);
        getWindow().setBackgroundDrawable( new ColorDrawable(Color.argb(255, 0x00, 0x00, 0x00)) );
        
        ImageButton newButton = (ImageButton) findViewById(R.id.adventuregame);
        newButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// Set before starting the next screen so that the pause which follows keeps the
            	// music running.
            	continueMusic = true;
            	
            	Intent myIntent = new Intent();
            	
            	if(skipMap)
            	{
            		myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.menus.LevelList");
            		// noMap is sent only on the level-list path and confirmedMap only on the map
            		// path, so the receiving screen gets one or the other.
            		myIntent.putExtra("au.com.norlenex.abduction2.noMap", true);
            	}
            	else
            	{
            		myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.Map");
            		myIntent.putExtra("au.com.norlenex.abduction2.confirmedMap", okMap);
            	}
            	
        		// The adventure button sends type 0. The traditional button below is identical
        		// apart from sending type 1.
        		myIntent.putExtra("au.com.norlenex.abduction2.type", 0);
            	startActivity(myIntent);
            }
        });
        
        ImageButton traditionalButton = (ImageButton) findViewById(R.id.traditionalgame);
        traditionalButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	continueMusic = true;
            	
            	Intent myIntent = new Intent();
            	
            	if(skipMap)
            	{
            		myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.menus.LevelList");
            		myIntent.putExtra("au.com.norlenex.abduction2.noMap", true);
            	}
            	else
            	{
            		myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.Map");
            		myIntent.putExtra("au.com.norlenex.abduction2.confirmedMap", okMap);
            	}
            	
        		myIntent.putExtra("au.com.norlenex.abduction2.type", 1);
            	startActivity(myIntent);
            }
        });
  
        ImageButton quickButton = (ImageButton) findViewById(R.id.quickgame);
        quickButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	continueMusic = true;
            	
            	Intent myIntent = new Intent();
            	myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.menus.QuickGame");
            	startActivity(myIntent);
            }
        });
        
        ImageButton kidsButton = (ImageButton) findViewById(R.id.kidsgame);
        kidsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// continueMusic is not set here, so the pause caused by this launch stops the
            	// music in onPause.
            	Intent myIntent = new Intent();
				myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.MainLauncher");
						
				// Parameters
				myIntent.putExtra("au.com.norlenex.abduction2.world", 22);
				myIntent.putExtra("au.com.norlenex.abduction2.fromdifficulty", 3);
				myIntent.putExtra("au.com.norlenex.abduction2.todifficulty", 13);
				myIntent.putExtra("au.com.norlenex.abduction2.height", 19000);
				myIntent.putExtra("au.com.norlenex.abduction2.gametype", 3);
				myIntent.putExtra("au.com.norlenex.abduction2.kids", true);
				
				// Request code 1 identifies this launch to any result handling.
				startActivityForResult(myIntent, 1);
            }
        });
    }   
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back still reaches the superclass, which finishes the activity. The flag keeps the music
        // going into the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	continueMusic = true;
        }
           
        return super.onKeyDown(keyCode, event);
    }
   
    @Override
    protected void onPause() {
        super.onPause();
        
        // Stops the app-wide music only when the pause did not come from an in-app navigation or
        // Back.
        if(!continueMusic)
        {
        	((SharedMusicApp)getApplicationContext()).stopMusic();
        }
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        
        // Music defaults to on when the preference has never been saved.
        boolean music = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("soundPrefMusic", true);
        if(music)
        {
        	((SharedMusicApp)getApplicationContext()).startMusic();
        }        
        
        // Cleared after music starts so that a pause from leaving the app, such as pressing home,
        // stops it.
        continueMusic = false;
    }
  
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
