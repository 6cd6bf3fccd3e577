/*
 * Adapts the levels of one LevelSet to list rows. Each row shows the level name, or "???" when the
 * level is locked, three cage icons lit according to the rescue count, and a medal icon. A new row
 * is inflated on every getView call, and convertView is not reused.
 */
package au.com.norlenex.abduction2.menus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.types.LevelDescription;
import au.com.norlenex.abduction2.types.LevelSet;

public class LevelAdaptor extends BaseAdapter {
	
	private LevelSet levelSet;
	/**
	 * When false, every row hides its cages.
	 */
	private boolean showCages = true;
	
	public LevelAdaptor(Context context, LevelSet levelSet, boolean showCages){
		this.levelSet = levelSet;
		this.showCages = showCages;
	}
	
	public int getCount() {
		// getLevels() is read on every call, so the count and rows follow whatever array the set
		// returns at that moment.
		return levelSet.getLevels().length;
	}

	public Object getItem(int position) {
		return levelSet.getLevels()[position];
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the array order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LevelDescription level = levelSet.getLevels()[position];
		
		LayoutInflater li = LayoutInflater.from(parent.getContext());
		View myView = li.inflate(R.layout.levellistrow, null);
		
		if(level.isLocked())
		{
			((TextView)myView.findViewById(R.id.levelname)).setText("???");
		}
		else
		{
			((TextView)myView.findViewById(R.id.levelname)).setText(level.getName());
		}
		
		ImageView cage1 = (ImageView) myView.findViewById(R.id.cage1);
		ImageView cage2 = (ImageView) myView.findViewById(R.id.cage2);	
		ImageView cage3 = (ImageView) myView.findViewById(R.id.cage3);
		if(showCages)
		{
			// Rescues light cages from left to right; for example, 2 rescues gives cage, cage,
			// cage_off. A count outside 0 to 3 leaves all three with the layout's own images.
			if(level.getRescues() == 3)
			{
				cage1.setImageResource(R.drawable.cage);
				cage2.setImageResource(R.drawable.cage);
				cage3.setImageResource(R.drawable.cage);
			}
			else if(level.getRescues() == 2)
			{
				cage1.setImageResource(R.drawable.cage);
				cage2.setImageResource(R.drawable.cage);
				cage3.setImageResource(R.drawable.cage_off);
			}
			else if(level.getRescues() == 1)
			{
				cage1.setImageResource(R.drawable.cage);
				cage2.setImageResource(R.drawable.cage_off);
				cage3.setImageResource(R.drawable.cage_off);
			}
			else if(level.getRescues() == 0)
			{
				cage1.setImageResource(R.drawable.cage_off);
				cage2.setImageResource(R.drawable.cage_off);
				cage3.setImageResource(R.drawable.cage_off);
			}
		}
		else
		{
			// INVISIBLE rather than GONE, so the cages still take up their space and every row
			// keeps the same layout.
			cage1.setVisibility(View.INVISIBLE);
			cage2.setVisibility(View.INVISIBLE);
			cage3.setVisibility(View.INVISIBLE);
		}
		
		ImageView medal = (ImageView) myView.findViewById(R.id.medal);	
		
		// Any medal value other than gold, silver or bronze shows the unlit bronze icon.
		if(level.getMedal() == LevelDescription.MEDAL_GOLD)
			medal.setImageResource(R.drawable.medalg_s);
		else if(level.getMedal() == LevelDescription.MEDAL_SILVER)
			medal.setImageResource(R.drawable.medals_s);
		else if(level.getMedal() == LevelDescription.MEDAL_BRONZE)
			medal.setImageResource(R.drawable.medalb_s);
		else
			medal.setImageResource(R.drawable.medalb_off);
		
		return myView;
	}
}
