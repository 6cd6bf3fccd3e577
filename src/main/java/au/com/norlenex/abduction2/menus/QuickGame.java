/*
 * Builds launch intents for MainLauncher, all in the space world: the plain climb, three climb
 * variants that change the weather, the world or turn on 3D, and the cow pie game. The active
 * profile's purchased unlockables decide which variant buttons open. Games start for a result,
 * with the game type as the request code, and onActivityResult turns a climb's positive result
 * into a high score and then opens HighScores. Music follows the other menus: pressing back or
 * opening high scores keeps the theme playing, and any other pause stops it.
 */
package au.com.norlenex.abduction2.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.SharedMusicApp;
import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.types.Extra;
import au.com.norlenex.abduction2.types.Level;

import java.util.Vector;

/**
 * The quick game menu: the climb against the high scores, its extras bought in the shop (sketchy,
 * 8-bit, 3D) and the cow pie game. A climb's height is entered as a high score.
 */
public class QuickGame extends Activity {

	/**
	 * This prefix starts every extra key, giving keys such as au.com.norlenex.abduction2.gametype.
	 */
	private static final String EXTRA = "au.com.norlenex.abduction2.";
	/**
	 * These game types are sent as the gametype extra and reused as request codes, which is how
	 * onActivityResult tells a climb from cow pie.
	 */
	private static final int CLIMB = 2;
	private static final int COW_PIE = 4;

	boolean continueMusic = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quickgame);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0x00, 0x00, 0x00)));

		DbAdaptor db = new DbAdaptor(this);
		db.open();
		// Purchases are read only in onCreate, so one made while this screen stays in the back
		// stack shows only after the screen is created again.
		Vector<Integer> purchased = db.getPurchasedUnlockablesList(db.getActiveProfile());
		db.close();

		// The plain climb is always open, so it passes 0 as a locked image that is never shown.
		startsGame(R.id.normal, true, R.drawable.normal, 0, climb());

		Intent sketchy = climb();
		sketchy.putExtra(EXTRA + "weather", Level.SKETCHY);
		// A purchase id is the extra's number plus Extra.UNLOCK_CONSTANT.
		startsGame(R.id.sketchy, purchased.contains(Extra.UNLOCK_CONSTANT + Extra.EXTRA_SKETCHY), R.drawable.sketchy,
				R.drawable.sketchy_l, sketchy);

		Intent eightBit = climb();
		// This overwrites the THEME_SPACE world set by game(), because putExtra replaces the value
		// under an existing key.
		eightBit.putExtra(EXTRA + "world", Level.THEME_8BIT);
		startsGame(R.id.eightbit, purchased.contains(Extra.UNLOCK_CONSTANT + Extra.EXTRA_8BIT), R.drawable.eightbit,
				R.drawable.eightbit_l, eightBit);

		Intent threeD = climb();
		threeD.putExtra(EXTRA + "threeD", true);
		startsGame(R.id.threedee, purchased.contains(Extra.UNLOCK_CONSTANT + Extra.EXTRA_3D), R.drawable.threedee,
				R.drawable.threedee_l, threeD);

		// Cow pie builds on game() directly, so it carries none of the climb's bomb, trampoline,
		// breakable, fan or moving frequencies, only difficulty 2 to 8, height 4000 and bonus
		// frequency 70.
		Intent cowPie = game(COW_PIE);
		cowPie.putExtra(EXTRA + "fromdifficulty", 2);
		cowPie.putExtra(EXTRA + "todifficulty", 8);
		cowPie.putExtra(EXTRA + "height", 4000);
		cowPie.putExtra(EXTRA + "bonusFrequency", 70);
		startsGame(R.id.piebutton, purchased.contains(Extra.UNLOCK_CONSTANT + Extra.EXTRA_COWPIE), R.drawable.piebutton,
				R.drawable.piebutton_l, cowPie);

		findViewById(R.id.highscores).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHighScores();
			}
		});
	}

	private Intent game(int type) {
		Intent myIntent = new Intent();
		myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.MainLauncher");
		myIntent.putExtra(EXTRA + "world", Level.THEME_SPACE);
		myIntent.putExtra(EXTRA + "gametype", type);
		return myIntent;
	}

	/**
	 * The climb: through the water and the clouds to space, Mars, Jupiter and Neptune.
	 */
	private Intent climb() {
		// Each climb variant starts from a fresh copy of these extras and then adds or overrides
		// one key.
		Intent myIntent = game(CLIMB);
		myIntent.putExtra(EXTRA + "fromdifficulty", 3);
		myIntent.putExtra(EXTRA + "todifficulty", 14);
		myIntent.putExtra(EXTRA + "height", 40000);
		myIntent.putExtra(EXTRA + "bombFrequency", 5);
		myIntent.putExtra(EXTRA + "bonusFrequency", 10);
		myIntent.putExtra(EXTRA + "trampolineFrequency", 0.1f);
		myIntent.putExtra(EXTRA + "breakableFrequency", 0.1f);
		myIntent.putExtra(EXTRA + "fanFrequency", 0.05f);
		myIntent.putExtra(EXTRA + "movingFrequency", 0.05f);
		return myIntent;
	}

	/**
	 * A locked game shows its locked image and starts nothing.
	 */
	private void startsGame(int button, boolean open, int openImage, int lockedImage, final Intent game) {
		ImageButton gameButton = (ImageButton) findViewById(button);
		gameButton.setImageResource(open ? openImage : lockedImage);
		if (open) {
			gameButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The request code is read back from the intent's gametype extra, so cow pie
					// starts with 4 and every climb with 2; CLIMB is only the fallback when the
					// key is missing.
					startActivityForResult(game, game.getIntExtra(EXTRA + "gametype", CLIMB));
				}
			});
		}
	}

	private void showHighScores() {
		// The flag is set before starting HighScores so the pause that follows keeps the theme
		// playing.
		continueMusic = true;

		Intent myIntent = new Intent();
		myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.menus.HighScores");
		startActivity(myIntent);
	}

	/**
	 * A climb ends with the height reached as its result code, entered as a high score under the
	 * profile's name; one quit before the start, and the cow pie game, enter nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Activity.RESULT_CANCELED is 0 and RESULT_OK is -1, so both are skipped and only a
		// positive height counts; for example, a result of 12500 is stored as 12500.
		if (requestCode == CLIMB && resultCode > 0) {
			DbAdaptor db = new DbAdaptor(this);
			db.open();
			// This relies on an active profile existing, which MainMenu adds on its first
			// creation.
			Profile profile = db.getActiveProfile();
			db.enterHighScore(profile.getName(), resultCode, 1);
			db.close();

			// The scores are shown right after the entry, again with the music kept going.
			showHighScores();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to the previous menu, so the theme should carry on; super still handles
			// the key as usual.
			continueMusic = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (!continueMusic) {
			((SharedMusicApp) getApplicationContext()).stopMusic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean music = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("soundPrefMusic", true);
		if (music) {
			((SharedMusicApp) getApplicationContext()).startMusic();
		}

		// The flag is reset so that only back or opening high scores keeps the next pause from
		// stopping the theme.
		continueMusic = false;
	}
}
