/*
 * Edits a custom level's name, medal times, platform speed and five spinner-chosen attributes,
 * then saves it and opens the editor. onCreate loads the level for the id in the intent, or makes
 * a new one called "New Level", and fills the fields from it. onResume reloads the file so a level
 * the editor saved replaces mLevel. The Edit button copies every field into mLevel, saves it
 * through FileAdaptor and starts the launcher in editor mode with the same id. Spinner positions
 * are stored directly as the level's values, so each array resource's order must match them.
 */
package au.com.norlenex.abduction2.menus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.filesystem.FileAdaptor;
import au.com.norlenex.abduction2.types.Level;

public class LevelProperties extends Activity
{
	/**
	 * Read from the intent and used alike for loading, saving and the editor launch.
	 */
	private int levelId;
	private Level mLevel;
	
	/**
	 * Also runs right after onCreate on first start, so the file is then read twice.
	 */
	protected void onResume() {
		super.onResume();

		// Reloaded on each resume to pick up saves made by the editor; a level not saved yet
		// keeps the one made in onCreate.
		Level saved = FileAdaptor.loadLevelFromFile(levelId);
		if (saved != null)
			mLevel = saved;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.levelproperties);

		Bundle extras = getIntent().getExtras() ;
		// The starting intent must carry extras, since getExtras is used without a check.
		levelId = extras.getInt("au.com.norlenex.abduction2.levelid");

		mLevel = FileAdaptor.loadLevelFromFile(levelId);

		if (mLevel == null)
		{
			mLevel = new Level();
			mLevel.setId(levelId);
			mLevel.setName("New Level");
		}

		// setup boxes...
		final EditText name = (EditText)(findViewById(R.id.levelname));
		final EditText silverTime = (EditText)(findViewById(R.id.silvertime));
		final EditText goldTime = (EditText)(findViewById(R.id.goldtime));
		final EditText platformSpeed = (EditText)(findViewById(R.id.platformspeed));

		// heights spinner
		final Spinner height = (Spinner) findViewById(R.id.heightspinner);
		ArrayAdapter<CharSequence> adaptor = ArrayAdapter.createFromResource(
				this, R.array.heights, android.R.layout.simple_spinner_item);
		adaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		height.setAdapter(adaptor);
				
		// weather spinner
		final Spinner weather = (Spinner) findViewById(R.id.weatherspinner);
		ArrayAdapter<CharSequence> weatheradaptor = ArrayAdapter.createFromResource(
				this, R.array.weathers, android.R.layout.simple_spinner_item);
		weatheradaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weather.setAdapter(weatheradaptor);
		
		// theme spinner
		final Spinner theme = (Spinner) findViewById(R.id.themespinner);
		ArrayAdapter<CharSequence> themeadaptor = ArrayAdapter.createFromResource(
				this, R.array.themes, android.R.layout.simple_spinner_item);
		themeadaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		theme.setAdapter(themeadaptor);

		// subthemes spinner
		final Spinner subtheme = (Spinner) findViewById(R.id.subthemespinner);
		ArrayAdapter<CharSequence> subthemeadaptor = ArrayAdapter.createFromResource(
				this, R.array.subthemes, android.R.layout.simple_spinner_item);
		subthemeadaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subtheme.setAdapter(subthemeadaptor);
		
		// animal spinner
		final Spinner animal = (Spinner) findViewById(R.id.animalspinner);
		ArrayAdapter<CharSequence> animaladaptor = ArrayAdapter.createFromResource(
				this, R.array.characters, android.R.layout.simple_spinner_item);
		animaladaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		animal.setAdapter(animaladaptor);

		// set values
		name.setText(mLevel.getName());
		silverTime.setText(mLevel.getSilverTime()+"");
		goldTime.setText(mLevel.getGoldTime()+"");
		platformSpeed.setText(mLevel.getPlatformSpeed()+"");
		// Each stored int is used as a spinner position, e.g. weather 2 selects the third entry of
		// R.array.weathers.
		weather.setSelection(mLevel.getWeather());
		height.setSelection(mLevel.getHeight());
		theme.setSelection(mLevel.getTheme());
		subtheme.setSelection(mLevel.getSubTheme());
		animal.setSelection(mLevel.getAnimalType());
		
		Button editButton = (Button)findViewById(R.id.editbutton);
		
		editButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			// Reads every field at click time, so edits made after onCreate are saved.
			public void onClick (View v)
			{
				// change the level object last loaded, so the editor's saved layout is kept...
				
				Intent myIntent = new Intent();
				mLevel.setHeight(height.getSelectedItemPosition());
				mLevel.setWeather(weather.getSelectedItemPosition());
				mLevel.setTheme(theme.getSelectedItemPosition());
				mLevel.setSubTheme(subtheme.getSelectedItemPosition());
				mLevel.setAnimalType(animal.getSelectedItemPosition());
				mLevel.setName(name.getText().toString());
				// Number fields are parsed as ints; an empty or non-numeric one keeps its value.
				mLevel.setSilverTime(number(silverTime, mLevel.getSilverTime()));
				mLevel.setGoldTime(number(goldTime, mLevel.getGoldTime()));
				mLevel.setPlatformSpeed(number(platformSpeed, mLevel.getPlatformSpeed()));
				
				// save level...
				FileAdaptor.saveLevelFile(mLevel);
				
				// go into the editor with the level ID
				myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.MainLauncher");
				myIntent.putExtra("au.com.norlenex.abduction2.editor", true);
				myIntent.putExtra("au.com.norlenex.abduction2.levelid", levelId);
		 		
				// Started without a result so this screen stays underneath, and its onResume
				// reloads the level when the editor returns.
				startActivity(myIntent);
			}
		});
		Button cancelButton = (Button)findViewById(R.id.cancelbutton);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick (View v)
			{
				// Leaves without saving; changes in the fields are lost.
				finish();
			}
	});
	}

	/**
	 * Example: "45" gives 45, while "" or "4.5" throws NumberFormatException and returns current.
	 */
	private static int number(EditText field, int current) {
		try {
			return Integer.parseInt(field.getText().toString());
		} catch (NumberFormatException e) {
			return current;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
