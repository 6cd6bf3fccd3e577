package au.com.norlenex.abduction2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import au.com.norlenex.abduction2.menus.MainMenu;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a phone would, by its launcher screen, says what the screen shows and saves a
 * picture of it to target/main-menu.png. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// visible() lays the window out. Without it the decor view is 0 × 0 and createBitmap
		// throws.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().visible().get();
		View screen = menu.getWindow().getDecorView();

		System.out.println(menu.getTitle() + " shows its main menu, " + screen.getWidth() + "x" + screen.getHeight()
				+ ", with the buttons:");
		// The listed buttons are the ImageButton siblings of the New Game button.
		ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.newgame).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof ImageButton) {
				System.out.println("  " + menu.getResources().getResourceEntryName(buttons.getChildAt(i).getId()));
			}
		}

		// NATIVE graphics mode is what makes draw() put real pixels in the bitmap.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target directory must exist, or FileOutputStream throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/main-menu.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture saved to target/main-menu.png");
	}
}
