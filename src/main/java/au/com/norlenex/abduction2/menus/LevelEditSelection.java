/*
 * Lists level files for editing. Tapping a row opens the level properties screen in editor mode,
 * and a long press offers context-menu actions. reloadLevels rebuilds the adapter from
 * FileAdaptor's current list and runs on create, on every resume and after a confirmed delete, so
 * the list reflects files changed elsewhere. An entry with id -1 stands for a new level: tapping
 * it opens the properties screen with the id from FileAdaptor.getNextLevelId, and the context
 * actions return false for it. The context-menu callbacks record selectedLevel, which the delete
 * dialog reads, so that dialog must be built after a selection.
 */
package au.com.norlenex.abduction2.menus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.filesystem.FileAdaptor;
import au.com.norlenex.abduction2.types.Level;

public class LevelEditSelection extends Activity implements AdapterView.OnItemClickListener {
	
	ListView levelListView;
	
	private static final int MENU_ITEM_DELETE = Menu.FIRST;
	private static final int MENU_ITEM_UPLOAD = Menu.FIRST + 1;
	
	/**
	 * Set from the long-pressed row in both context-menu callbacks. onCreateDialog reads its name
	 * and id, so it stays null until a row has been long-pressed.
	 */
	private Level selectedLevel;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading here picks up levels created or deleted on other screens. onCreate also loads,
		// so the first display loads the list twice.
		reloadLevels();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.leveleditselection);
		
		reloadLevels();
		
		// levelListView is assigned after the first reloadLevels, so reloadLevels looks up the
		// ListView itself.
		levelListView = (ListView) findViewById(R.id.levellist);	
		levelListView.setOnItemClickListener(this);
		
        this.registerForContextMenu(levelListView);
	}
	
	private void reloadLevels(){
		Level[] levels = FileAdaptor.getLevelList();
		ListView listView = (ListView) findViewById(R.id.levellist);
		// Each reload installs a new adapter rather than refreshing the old one.
		listView.setAdapter(new LevelListAdaptor(this, levels));
	}
	
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
	    if(id == MENU_ITEM_UPLOAD){
		    LayoutInflater factory = LayoutInflater.from(this);
		    final View textEntryView = factory.inflate(R.layout.deletelevel, null);
		    
		    TextView tv;
		    tv = (TextView)textEntryView.findViewById(R.id.levelName);
		    tv.setText(selectedLevel.getName());
		    
		    // Copied to a final local so that the Delete handler removes the level shown in the
		    // dialog, even if selectedLevel changes before the button is pressed.
		    final int levelId = selectedLevel.getId();
		    
		    dialog = new AlertDialog.Builder(LevelEditSelection.this)
		    .setIcon(android.R.drawable.ic_menu_delete)
		    .setView(textEntryView)
		    .setTitle("Delete Level")
		    .setPositiveButton("Delete", new DialogInterface.OnClickListener()
		        {
				public void onClick(DialogInterface dialog, int whichButton) {
					FileAdaptor.deleteLevelFile(levelId);
					
					reloadLevels();
		        }
		    }
		    )
		    .setNegativeButton("Cancel", null)
		    .create();
	    }
	    
	    // Null for any other id.
	    return dialog;
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    	AdapterView.AdapterContextMenuInfo info;
    	
    	try {
    	         // Casts the incoming data object into the type for AdapterView objects.
    	         info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	} catch (ClassCastException e) {

    	         // If the menu object can't be cast, no menu is shown.
    	         return;
    	}

    	// Gets the data associated with the item at the selected position
    	selectedLevel = (Level) levelListView.getItemAtPosition(info.position);
    	
    	// Delete is shown before Upload because its order is 1 and Upload's is 2, even though it
    	// is added second.
    	menu.setHeaderTitle(selectedLevel.getName());
    	menu.add(0, MENU_ITEM_UPLOAD, 2, "Upload to Swarm");
    	menu.add(0, MENU_ITEM_DELETE, 1, "Delete");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {

    	AdapterView.AdapterContextMenuInfo info;
    	
    	try {
    	         // Casts the incoming data object into the type for AdapterView objects.
    	         info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	} catch (ClassCastException e) {

    	         // If the menu object can't be cast, the item is not handled.
    	         return false;
    	}

    	// Gets the data associated with the item at the selected position
    	selectedLevel = (Level) levelListView.getItemAtPosition(info.position);
    	
    	// check that this is not a new level
    	if(selectedLevel.getId() == -1)
    		return false;
    	
    	switch (item.getItemId()) {
    		case MENU_ITEM_DELETE: {
    			// ask for confirmation before deleting
    			removeDialog(MENU_ITEM_UPLOAD);
    			// removeDialog first discards the cached dialog, so onCreateDialog runs again and
    			// shows the level just selected rather than an earlier one.
    			showDialog(MENU_ITEM_UPLOAD);
    		
    			return true;
    		}
    		case MENU_ITEM_UPLOAD: {
    			FileAdaptor.loadLevelFromFile(selectedLevel.getId());
    			
    			return true;
    		}
    	}
    	return false;
    }
    
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Level level = (Level) parent.getItemAtPosition(position);
		// Both branches open the same screen in editor mode and differ only in the level id they
		// send.
		if(level.getId() == -1){
			Intent myIntent = new Intent();
	    	myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.menus.LevelProperties");
	    	myIntent.putExtra("au.com.norlenex.abduction2.editor", true);
	    	myIntent.putExtra("au.com.norlenex.abduction2.levelid", FileAdaptor.getNextLevelId());
	    	startActivity(myIntent);
		}
		else{
			Intent myIntent = new Intent();
	    	myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.menus.LevelProperties");
	    	myIntent.putExtra("au.com.norlenex.abduction2.editor", true);
	    	myIntent.putExtra("au.com.norlenex.abduction2.levelid", level.getId());
	    	startActivity(myIntent);
		}
		
	}
}
