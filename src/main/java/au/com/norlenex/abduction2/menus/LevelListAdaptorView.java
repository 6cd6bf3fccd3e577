/*
 * Builds one list row showing a level's name in white 24-size text inside a horizontal
 * LinearLayout.
 */
package au.com.norlenex.abduction2.menus;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.norlenex.abduction2.types.Level;

class LevelListAdaptorView extends LinearLayout
{
	public LevelListAdaptorView(Context context, Level level)
	{
		super(context);

		this.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView name = new TextView(context);
		name.setText(level.getName());

		// The one-argument setTextSize uses scaled pixels, so the size follows the user's font
		// scale.
		name.setTextSize(24);
		name.setTextColor(Color.WHITE);
		addView(name, params);	
	}
}
