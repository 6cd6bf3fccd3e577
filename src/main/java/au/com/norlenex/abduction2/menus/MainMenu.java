/*
 * Launches the menu screens. On creation it makes sure an active profile exists, adding one named
 * Player with character 0 when there is none. It then wires four buttons and a Level Editor
 * options item to start activities by class name. Every route through openScreen sets
 * continueMusic, so the following onPause leaves the shared theme playing. Any other pause, such
 * as leaving the app, stops it. onResume starts the theme when the music preference is on and
 * clears the flag.
 */
package au.com.norlenex.abduction2.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.SharedMusicApp;
import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;

/**
 * The launcher: new game, shop, customize and options, and the level editor from its menu. A first
 * start creates the profile every other screen reads.
 */
public class MainMenu extends Activity {

	private static final int MENU_LEVEL_EDITOR = Menu.FIRST;

	boolean continueMusic = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DbAdaptor db = new DbAdaptor(this);
		db.open();
		// This check runs on every creation but adds a profile only when none is active, and the
		// new one is created with active set to true.
		if (db.getActiveProfile() == null) {
			db.addProfile(new Profile(0, "Player", 0, true));
		}
		db.close();

		setContentView(R.layout.mainmenu);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0x00, 0x00, 0x00)));

		opensScreen(R.id.newgame, "au.com.norlenex.abduction2.menus.GameType");
		opensScreen(R.id.shop, "au.com.norlenex.abduction2.Shop");
		opensScreen(R.id.customize, "au.com.norlenex.abduction2.Accesorize");
		opensScreen(R.id.options, "au.com.norlenex.abduction2.menus.Options");
	}

	/**
	 * The screen name is final so the listener can capture it; each click goes through openScreen,
	 * which also keeps the music going.
	 */
	private void opensScreen(int button, final String screen) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openScreen(screen);
			}
		});
	}

	private void openScreen(String screen) {
		continueMusic = true;

		Intent myIntent = new Intent();
		// Targets are given as class-name strings, so a wrong name surfaces only when its button
		// is pressed, as an ActivityNotFoundException from startActivity.
		myIntent.setClassName("au.com.norlenex.abduction2", screen);
		startActivity(myIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_LEVEL_EDITOR, 0, "Level Editor");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The chosen item is not checked, because the menu only ever holds MENU_LEVEL_EDITOR.
		openScreen("au.com.norlenex.abduction2.menus.LevelEditSelection");
		return true;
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

		// The flag is reset so that a pause not started by openScreen stops the theme.
		continueMusic = false;
	}
}
