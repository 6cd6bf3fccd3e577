/*
 * Shows the level sets of one game type as a gallery of set choices above a list of levels, and
 * launches a chosen unlocked level. onCreate reads the type from the intent and builds pins from
 * LevelConstants. It then replays each stored GameProgress of the active profile through
 * updateLevelData, so medals, rescues and lock states match the database before any adapter is
 * built. Gallery positions become pins indexes through mLevelMapping, and both the list and the
 * click handling read through it. A finished level comes back to onActivityResult, which saves it,
 * re-runs updateLevelData with dialogs enabled and rebuilds the list.
 */
package au.com.norlenex.abduction2.menus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.SharedMusicApp;
import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.tools.AbductionUtils;
import au.com.norlenex.abduction2.types.CageUnlockConstants;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.Level;
import au.com.norlenex.abduction2.types.LevelConstants;
import au.com.norlenex.abduction2.types.LevelDescription;
import au.com.norlenex.abduction2.types.LevelSet;
import au.com.norlenex.abduction2.types.Unlockable;

import com.openfeint.api.resource.Achievement;

import java.util.Vector;

public class LevelList extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	ListView mList;
	/**
	 * Level sets for mType, indexed by world; updateLevelData changes their lock, medal and rescue
	 * state in place, and each adapter is built over one of them.
	 */
	LevelSet[] pins;
	/**
	 * Game type from the intent, 0 when absent; type 1 launches levels with per-level speed and
	 * frequencies, and type 0 passes true to LevelAdaptor.
	 */
	private int mType;
	/**
	 * Current gallery position, not a pins index; it goes through mLevelMapping before pins is
	 * indexed.
	 */
	private int mLevelSet;
    private DbAdaptor mdb;
	/**
	 * Unlocks waiting to be announced; each updateLevelData call replaces this with an empty
	 * Vector.
	 */
	private Vector<Unlockable> unLocks;
	/**
	 * Description for the next unlock dialog, read by onCreateDialog when it builds the view.
	 */
	private String mUnlockResource;
	/**
	 * Set before leaving for the map or on Back so onPause keeps the shared music playing;
	 * onResume clears it.
	 */
	private boolean continueMusic = false;
	private boolean noMap = false;
	
	// maps gallery position to level set index; position 6 stays 0
	int[] mLevelMapping = new int[12];
	{
		// Example: gallery position 0 shows pins[10], which is also the set the list shows before
		// the gallery reports any selection.
		mLevelMapping[0] = 10;
		mLevelMapping[1] = 13;
		mLevelMapping[2] = 2;
		mLevelMapping[3] = 4;
		mLevelMapping[4] = 8;
		mLevelMapping[5] = 1;
		
		mLevelMapping[7] = 11;
		mLevelMapping[8] = 3;
		mLevelMapping[9] = 7;
		mLevelMapping[10] = 5;
		mLevelMapping[11] = 12;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras !=null)
		{
			mType = extras.getInt("au.com.norlenex.abduction2.type", 0);
			noMap = extras.getBoolean("au.com.norlenex.abduction2.noMap", false);		
		}

		// pins must exist before the progress replay below, because updateLevelData indexes into
		// it.
		pins = LevelConstants.getLevelSet(mType);

		mLevelSet = 0;

        // Kept as a field because updateLevelData and onActivityResult reopen and close it later.
        mdb = new DbAdaptor(this);
        mdb.open();
        Profile profile = mdb.getActiveProfile();
        
        // load from the profile...
        GameProgress[] progress = mdb.getGameProgress(profile, mType);
        // Reads progress a second time for the percentage; a value of exactly 100 triggers the
        // completion achievement for this type.
        float scoreWorld = AbductionUtils.getPercentageComplete(mdb.getGameProgress(profile,mType), mType);

        if (scoreWorld == 100)
        {
        	// submit achievement to openfeint
			try
			{
				// Types 0 and 1 have separate achievement ids and other types submit nothing; any
				// exception from the unlock call is swallowed so the screen still opens.
				if (mType == 0)
				new Achievement("661352").unlock(new Achievement.UnlockCB() { public void onSuccess(boolean newUnlock) { } public void onFailure(String exceptionMessage) { } });
				else if (mType == 1)
					new Achievement("661422").unlock(new Achievement.UnlockCB() { public void onSuccess(boolean newUnlock) { } public void onFailure(String exceptionMessage) { } });
			}
			catch (Exception exc)
			{

			}
        }
        // Closed before the replay, since updateLevelData opens and closes its own connection for
        // each record.
        mdb.close();
        
        for (GameProgress gameProgress: progress)
        {
        	// Replays quietly with a zeroed two-element cage array, so set unlocks of type 1 add
        	// no dialogs; type 3 and 4 unlocks still queue one if the submit returns true.
        	updateLevelData(gameProgress, true, 0, new int[2]);	
        }
        
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));	

		super.onCreate(savedInstanceState);

		setContentView(R.layout.levellist);

		TextView percentComplete = (TextView) findViewById(R.id.percentComplete);
		// Truncates to one decimal: 87.65 gives 87 and (int)(876.5 % 10) = 6, shown as "87.6%
		// Complete".
		String completeText = ((int) scoreWorld) + "." + ((int)((10 * scoreWorld) % 10)) + "% Complete";
		percentComplete.setText(completeText);

        
		mList = (ListView)findViewById(R.id.challengelistview);
		mList.setAdapter(new LevelAdaptor(this, pins[mLevelMapping[0]], mType==0));
		mList.setOnItemClickListener(this);
		final Gallery gallery = (Gallery)findViewById(R.id.modegallery);
		gallery.setAdapter(new LevelSetChoiceAdaptor(this));
		gallery.setOnItemSelectedListener(this);
		if (noMap)
			findViewById(R.id.mapbutton).setVisibility(View.INVISIBLE);
		else
		findViewById(R.id.mapbutton).setOnClickListener(new View.OnClickListener()
				{
					public void onClick (View v)
					{
						// Set before starting the map so this activity's onPause leaves the music
						// running.
						continueMusic = true;

						Intent myIntent = new Intent();

						myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.Map");
						myIntent.putExtra("au.com.norlenex.abduction2.type", mType);

						// If a Map is already in this task, the activities above it, this one
						// included, are finished instead of stacking another Map.
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(myIntent);				
					}
		}
				);
		findViewById(R.id.leftarrow).setOnClickListener(new View.OnClickListener()
				{
					public void onClick (View v)
					{
						// Bounds checks keep the selection inside the gallery; setSelection then
						// fires onItemSelected, which swaps the list.
						if (gallery.getSelectedItemPosition() > 0)
							gallery.setSelection(gallery.getSelectedItemPosition() - 1, true);
					}
				}
				);
		findViewById(R.id.rightarrow).setOnClickListener(new View.OnClickListener()
				{
					public void onClick (View v)
					{
						if (gallery.getSelectedItemPosition() < gallery.getCount() - 1)
							gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);					
					}
				}
				);

	}
	private int mCurrentUnlock = 0;
	private int mUnlockType = 0;
	/**
	 * Applies one progress record to pins: sets the level's medal and rescues, rechecks the set's
	 * completion and unlocks the next level in the set. It then gives the cage counts to
	 * CageUnlockConstants along with the profile's held unlockables and queues any unlock it
	 * returns once the database accepts it. Type 3 and 4 unlockables of the level are submitted
	 * and queued the same way, and type 1 ones open pins[id] and level subId of that set. quietly
	 * suppresses dialogs for the type 1 unlocks only.
	 */
	public void updateLevelData(GameProgress gameProgress, boolean quietly, float points, int[] cages)
	{
		// A fresh queue per call, so dialogs queued by an earlier call are not shown again.
		unLocks = new Vector<Unlockable>();
		// A world of -1 skips every update, including unlocks.
		if (gameProgress.getWorld() != -1)
		{
			// Worlds of 30 or more are shifted down by 30 before indexing pins, e.g. 41 becomes
			// pins[11]; the passed record itself is changed.
			if (gameProgress.getWorld() >= 30)
			{
				gameProgress.setWorld(gameProgress.getWorld() - 30);
			}
			LevelDescription level = pins[gameProgress.getWorld()].getLevels()[gameProgress.getLevel()];

			level.setMedal(gameProgress.getMedal());
			level.setRescues(gameProgress.getCages());
			pins[gameProgress.getWorld()].checkComplete();

			// unlock the next level in this set
			if (pins[gameProgress.getWorld()].getLevels().length>(gameProgress.getLevel()+1))
				pins[gameProgress.getWorld()].getLevels()[gameProgress.getLevel()+1].setLocked(false);

			mdb.open();
			Profile profile = mdb.getActiveProfile();

			Vector<Unlockable> unlock = mdb.getUnlockablesList(profile);
			Unlockable gotUnlock = CageUnlockConstants.getUnlock(cages, unlock);
			if (gotUnlock != null)
			{
				// Queued only when submitUnlockable returns true, so a refused submit shows no
				// dialog.
				if (mdb.submitUnlockable(profile, gotUnlock.getId()))
				{
					addUnlock(gotUnlock);
					
					if (gotUnlock.getId() == 39)
					{
						// submit achievement to openfeint
						try
						{
							new Achievement("661462").unlock(new Achievement.UnlockCB() { public void onSuccess(boolean newUnlock) { } public void onFailure(String exceptionMessage) { } });
						}
						catch (Exception exc)
						{

						}
					}
				}
			}


			if (level.getUnlocks() != null)
			{
				for (Unlockable unlockable: level.getUnlocks())
				{
					if (unlockable.getType() == 3 || unlockable.getType() == 4)
					{
						// add to the db
						if (mdb.submitUnlockable(profile, unlockable.getId()))
							addUnlock(unlockable);
					}					
				}

				// Runs after the type 3 and 4 pass, so their dialogs are queued ahead of set
				// unlocks.
				for (Unlockable unlockable: level.getUnlocks())
				{
					// Only sets still locked are opened, so replaying the same record adds no
					// second dialog for it.
					if (unlockable.getType() == 1 && pins[unlockable.getId()].isLocked())
					{
						// unlock this
						pins[unlockable.getId()].setLocked(false);
						pins[unlockable.getId()].getLevels()[unlockable.getSubId()].setLocked(false);
						if (!quietly)
							addUnlock(unlockable);
					}
				}
			}
			mdb.close();
		}		
	}

	/**
	 * Resets the index to -1 so showNextUnlock starts again from the first queued entry.
	 */
	private void addUnlock(Unlockable unlock)
	{
		unLocks.add(unlock);
		// next?
		mCurrentUnlock = -1;
		showNextUnlock();
	}
	
	/**
	 * Steps one entry per call; the dialog's Continue button calls it again until the index passes
	 * the end of the queue.
	 */
	private void showNextUnlock()
	{
	  mCurrentUnlock++;
	  if (mCurrentUnlock < unLocks.size())  
	  {
		  // pop a dialog box up
		  mUnlockResource = unLocks.elementAt(mCurrentUnlock).getDescription();
		  mUnlockType = unLocks.elementAt(mCurrentUnlock).getType();
		  // removeDialog drops the cached dialog so onCreateDialog builds it again with the new
		  // text; showDialog alone would reuse the earlier one.
		  removeDialog(0);
		  showDialog(0);
	  }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Taps on locked levels do nothing. Type 1 sends the full set of generated-level parameters,
	 * other types only world and sub-level.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {		
		if (!pins[mLevelMapping[mLevelSet]].getLevels()[position].isLocked())
		{
			Intent myIntent = new Intent();

			myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.MainLauncher");

			if (mType == 1)
			{
				LevelDescription cageDash = pins[mLevelMapping[mLevelSet]].getLevels()[position];
				
				// Speed is 40 by default, 80 in world 12 and 60 in worlds 0 and 5; world 11 also
				// gets underwater weather below.
				int speed = 40;
				if (cageDash.getWorld() == 12)
					speed = 80;
				if (cageDash.getWorld() == 0 || cageDash.getWorld() == 5)
					speed = 60;
				
		 		myIntent.putExtra("au.com.norlenex.abduction2.world", cageDash.getWorld());
				myIntent.putExtra("au.com.norlenex.abduction2.level", cageDash.getSubLevel());
				myIntent.putExtra("au.com.norlenex.abduction2.fromdifficulty", cageDash.getFromDifficulty());
				myIntent.putExtra("au.com.norlenex.abduction2.speed", speed);
				myIntent.putExtra("au.com.norlenex.abduction2.todifficulty", cageDash.getToDifficulty());
				myIntent.putExtra("au.com.norlenex.abduction2.bombFrequency", cageDash.getBombFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.bonusFrequency", cageDash.getBonusFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.trampolineFrequency", cageDash.getTrampolineFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.breakableFrequency", cageDash.getBreakableFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.fanFrequency", cageDash.getFanFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.movingFrequency", cageDash.getMovingFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.height", cageDash.getHeight());
				if (cageDash.getWorld() == 11)
					myIntent.putExtra("au.com.norlenex.abduction2.weather", Level.UNDERWATER);
			}
			else
			{
				myIntent.putExtra("au.com.norlenex.abduction2.world", pins[mLevelMapping[mLevelSet]].getLevels()[position].getWorld());
				myIntent.putExtra("au.com.norlenex.abduction2.level", pins[mLevelMapping[mLevelSet]].getLevels()[position].getSubLevel());
			}
			// Started for a result so onActivityResult can record the outcome; it does not check
			// the request code.
			startActivityForResult(myIntent, 1);
		}
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		mLevelSet = position;
		changeChallengeSet();
	}
	/**
	 * A new adapter is built each time so the list shows the set's current lock and medal state.
	 */
	private void changeChallengeSet()
	{
		mList.setAdapter(new LevelAdaptor(this, pins[mLevelMapping[mLevelSet]], mType==0));
	}
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Results without extras, or whose medal is MEDAL_NONE, change nothing. Otherwise the progress
	 * is saved, the percentage label refreshed, and the record run through updateLevelData with
	 * dialogs on before the list is rebuilt.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// Missing keys read as 0 through getInt.
				int world = extras.getInt("world");
				int level = extras.getInt("level");
				int medal = extras.getInt("medal");
				
				int cages = extras.getInt("cages");
				float time = extras.getFloat("time");
				if (medal != LevelDescription.MEDAL_NONE)
				{
					// submit this...
					mdb.open();
					Profile profile = mdb.getActiveProfile();

					GameProgress gameProgress = new GameProgress(world, level, medal, cages, time);
					// The cage counts returned by the save feed the cage-unlock check in
					// updateLevelData.
					int[] cageCounts = mdb.submitGameProgress(profile, gameProgress);
					
					float scoreWorld = AbductionUtils.getPercentageComplete(mdb.getGameProgress(profile,mType), mType);
					
					TextView percentComplete = (TextView) findViewById(R.id.percentComplete);
					String completeText = ((int) scoreWorld) + "." + ((int)((10 * scoreWorld) % 10)) + "% Complete";
					percentComplete.setText(completeText);

			        if (scoreWorld == 100)
			        {
			        	// submit achievement to openfeint
						try
						{
							if (mType == 0)
							new Achievement("661352").unlock(new Achievement.UnlockCB() { public void onSuccess(boolean newUnlock) { } public void onFailure(String exceptionMessage) { } });
							else if (mType == 1)
								new Achievement("661422").unlock(new Achievement.UnlockCB() { public void onSuccess(boolean newUnlock) { } public void onFailure(String exceptionMessage) { } });
						}
						catch (Exception exc)
						{

						}
			        }


					// Closed before updateLevelData, which opens its own connection.
					mdb.close();
					updateLevelData(gameProgress, false, 0, cageCounts);
					changeChallengeSet();
				}
			}
		}
	}

	/**
	 * The view reads mUnlockResource and mUnlockType only when the dialog is built, which is why
	 * showNextUnlock removes it first; type 1 unlocks also replace the subtitle text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    View dialogView = LayoutInflater.from(this).inflate(R.layout.unlock, null);
	    TextView unlockedItem = (TextView) dialogView.findViewById(R.id.unlockedItem);
	    unlockedItem.setText(mUnlockResource);
	    if (mUnlockType == 1)
	    {
	    	TextView unlockText = (TextView) dialogView.findViewById(R.id.unlockedText);
	    	unlockText.setText("Levels now unlocked!");
	    }
	    return new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_menu_info_details)
	            .setView(dialogView)
	            .setTitle("Congratulations!")
	            .setPositiveButton(
	                "Continue",
	                new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                		// Continue moves on to the next queued unlock, if any.
	                		showNextUnlock();
	                	}
	            	}
	            )
	            .create();		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leads to another screen of the game, so the music is kept running through onPause.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			continueMusic = true;
		}   
		return super.onKeyDown(keyCode, event);

	}

	protected void onPause()
	{
		super.onPause();
	    if (!continueMusic)
	    {
	    	((SharedMusicApp) getApplicationContext()).stopMusic();
		}
	}		

	protected void onResume()
	{
		super.onResume();
	    // Music defaults to on; clearing continueMusic means a later pause for any reason other
	    // than Map or Back stops it.
	    boolean playMusic = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("soundPrefMusic", true);

	    if (playMusic)
	    	((SharedMusicApp) getApplicationContext()).startMusic();
	    continueMusic = false;
	}
}
