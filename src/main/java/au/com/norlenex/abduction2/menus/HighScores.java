/*
 * Shows the stored high scores as a list bound to a database cursor. An options-menu entry opens a
 * confirmation dialog, and on Yes the scores are cleared and the list is rebound. onCreate reads
 * an optional difficulty extra and an optional spinner selection. fillData opens the database,
 * binds the name and score columns into rows, then closes it, and the Yes handler repeats that
 * refill after clearing.
 */
package au.com.norlenex.abduction2.menus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.db.DbAdaptor;

public class HighScores extends ListActivity {

	Spinner spinner;
    /**
     * Menu.NONE is 0. onOptionsItemSelected opens the clear dialog for any item without checking
     * this id.
     */
    private static final int MENU_CLEAR = Menu.NONE;
    private DbAdaptor mDbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.highscores);
	    
	    // One adaptor per activity; fillData opens and closes it around each query.
	    mDbHelper = new DbAdaptor(this);

	    Bundle extras = getIntent().getExtras();
	    
	    if(extras != null)
	    {
	    	// Missing key reads as 0. The selection maps -1 to entry 3, -2 to entry 4, and
	    	// otherwise diff/6000 - 1, e.g. 12000 gives entry 1; the layout has no spinner, so
	    	// there is none to select.
	    	int diff = extras.getInt("au.com.norlenex.difficulty");
	    	fillData(diff);
	    	if(spinner != null)
	    	{
	    		if(diff == -1)
	    			spinner.setSelection(3);
	    		else if(diff == -2)
	    			spinner.setSelection(4);
	    		else
	    			spinner.setSelection((diff / 6000) - 1);
	    	}
	    }
	    else
	    	fillData(6000);
	        
	}
	
	private void fillData(int difficulty) {
	    // Get all of the scores from the database and create the item list
	    mDbHelper.open();
	    Cursor notesCursor = mDbHelper.fetchHighScoresAsCursor(1);
	    // The activity manages the cursor from here on, deactivating and requerying it along with
	    // its own lifecycle.
	    startManagingCursor(notesCursor);

	    // Each column name must exist in the cursor; its value is copied into the view whose id
	    // sits at the same index in the to array.
	    String[] from = new String[] { "name", "score" };
	    int[] to = new int[] { R.id.name, R.id.score };
        
	    // Now create an array adapter and set it to display using our row
        SimpleCursorAdapter notes =
	        new SimpleCursorAdapter(this, R.layout.highscore_row, notesCursor, from, to);
       
	    setListAdapter(notes);
	    
	    mDbHelper.close();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	    // Do nothing.
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
        menu.add(0, MENU_CLEAR, 0, "Clear Scores");
        
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    	
    	// Every options item, currently only Clear Scores, shows dialog id 0. Android caches the
    	// dialog after its first creation and reuses it.
    	showDialog(0);
    	return true;
    }
    
    protected Dialog onCreateDialog(int id) {
    
	    LayoutInflater factory = LayoutInflater.from(this);
	    final View clearScoresView = factory.inflate(
	                     R.layout.clearscores, null);
	    
	    return new AlertDialog.Builder(HighScores.this)
	    .setIcon(android.R.drawable.ic_menu_preferences)
	    .setView(clearScoresView)
	    .setTitle("Clear Scores?")
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
	        {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A separate adaptor is opened just for the clear and closed before the list is
				// refilled.
				DbAdaptor mdb = new DbAdaptor(HighScores.this);
				mdb.open();
				mdb.clearScores(1);
				mdb.close();
				
				fillData(1);
	        }
	    }
	    )
	    .setNegativeButton("No", null)
	    .create();
    }
}
