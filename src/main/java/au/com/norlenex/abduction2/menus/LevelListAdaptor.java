/*
 * Feeds a list of stored levels plus one trailing "Create New Level" row to an AdapterView. Any
 * position past the array, or the only position when the array is null, yields a new placeholder
 * Level with id -1, which is how that row can be told apart. getItem and getView build their own
 * separate placeholders, and every row view is created new rather than reusing convertView.
 */
package au.com.norlenex.abduction2.menus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import au.com.norlenex.abduction2.types.Level;

public class LevelListAdaptor extends BaseAdapter
{
	private Context context;
	private Level[] levelList;
	
	public LevelListAdaptor(Context context, Level[] levelList)
	{
		super();
		this.context = context;
		this.levelList = levelList;
	}
	public int getCount() {
		// Example: three levels give four rows, with position 3 as the create row.
		return levelList == null ? 1 : levelList.length + 1; // plus the create option...
	}

	public Object getItem(int position) {
		if (levelList != null && position < levelList.length)
			return levelList[position];
		else
		{
			Level createNew = new Level();
			createNew.setName("Create New Level");
			createNew.setId(-1);
			return createNew;
		}
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Level level;
		if (levelList != null && position < levelList.length)
			level = levelList[position];
		else
		{
			level = new Level();
			level.setName("Create New Level");
			level.setId(-1);
		}
		return new LevelListAdaptorView(context, level);
	}

}
