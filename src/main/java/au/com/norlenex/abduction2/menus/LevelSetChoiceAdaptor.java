/*
 * Gives an adapter-backed view one title image per level set. Each item is the drawable id at its
 * position, and its item id is the position itself.
 */
package au.com.norlenex.abduction2.menus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.norlenex.abduction2.R;

/**
 * The gallery of level sets in LevelList: the title of each set, in the order of LevelList's
 * mLevelMapping.
 */
public class LevelSetChoiceAdaptor extends BaseAdapter
{
	/**
	 * There are twelve entries, so getCount is 12, and position n shows the (n+1)th title.
	 */
	private static final int[] TITLES = { R.drawable.greenland_title, R.drawable.japan_title,
			R.drawable.australia_title, R.drawable.usa_title, R.drawable.netherlands_title, R.drawable.nepal_title,
			R.drawable.china_title, R.drawable.ocean_title, R.drawable.egypt_title, R.drawable.peru_title,
			R.drawable.india_title, R.drawable.indonesia_title };

	private Context context;

	public LevelSetChoiceAdaptor(Context context)
	{
		this.context = context;
	}

	public int getCount()
	{
		return TITLES.length;
	}

	public Object getItem(int position)
	{
		return TITLES[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new ImageView is built on each call and convertView is ignored, so every item shown
		// allocates a view.
		ImageView title = new ImageView(context);
		title.setImageResource(TITLES[position]);
		return title;
	}
}
