/*
 * A level editor view on top of AbductionCore: it loads the level's platforms and bonuses, draws
 * them without running physics, and lets touch gestures select, drag, add, retype, configure and
 * delete items. A touch down either presses one of three context buttons drawn around the last
 * selected item, picks an item under the finger (platforms before bonuses), or, in an add mode,
 * creates a new item there. A move drags the picked item or scrolls the view, and an up fires a
 * pressed button only if the finger is still over it. saveLevel sorts both lists by height and
 * writes the level to file.
 */
package au.com.norlenex.abduction2;

import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.filesystem.FileAdaptor;
import au.com.norlenex.abduction2.framework.Button;
import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Item;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.objects.SceneryLayer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class EditorCore extends AbductionCore {

	/**
	 * Used by ACTION_MOVE; gridSize cycles through 20, 10 and 5 in toggleGridSize.
	 */
	private boolean snapToGrid = true;
	private int gridSize = 20;

	/**
	 * Kept one above the largest id loaded in createPlatforms/createBonuses, so new items get ids
	 * that no loaded item has.
	 */
	private int nextPlatformId = 0;
	private int nextBonusId = 0;

	/**
	 * mSelectedItem is the item being dragged in the current gesture and is cleared on every
	 * ACTION_UP; mLastSelectedItem is the item the context buttons sit around between gestures.
	 */
	private Item mSelectedItem;
	private Item mLastSelectedItem;
	/**
	 * Last touch y, so a move scrolls by the finger's change since the previous event.
	 */
	private float mLastY;

	private static final int MODE_MOVE = 0;
	private static final int MODE_ADD_PLATFORM = 1;
	private static final int MODE_ADD_BONUS = 2;

	private static final int BUTTON_CONTEXT_CHANGE = 1;
	private static final int BUTTON_CONTEXT_CONFIG = 2;
	private static final int BUTTON_CONTEXT_DELETE = 3;

	private int mMode = MODE_MOVE;

	/**
	 * Indexed directly by the BUTTON_CONTEXT_* constants, so slot 0 stays null and the loops over
	 * it skip nulls.
	 */
	private Button[] buttons;

	public static Comparator<Item> itemHeightComparator = new Comparator<Item>() {
		@Override
		public int compare(Item member, Item anotherMember) {
			// Sorts by ascending y; the difference is cut to an int, so y values 10.7 and 10.2
			// compare as equal (0).
			return (int) (member.getY() - anotherMember.getY());
		}
	};

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param width
	 * @param height
	 */
	public EditorCore(MainLauncher parent, float width, float height) {
		// Fixes the logical width at 320 and keeps the screen's aspect ratio, e.g. a 480x800
		// screen gives 320 by about 533.3.
		super(parent, 320, height / width * 320);
	}

	@Override
	protected void setupSprites(GL10 gl) {
		textRenderer.setupImages(gl);
		createLayers(gl);
		buttons = new Button[4];
		buttons[BUTTON_CONTEXT_CHANGE] = new Button(createSprite(gl, getContext(), R.drawable.arrow, 40, 40));
		buttons[BUTTON_CONTEXT_CONFIG] = new Button(createSprite(gl, getContext(), R.drawable.cog, 40, 40));
		buttons[BUTTON_CONTEXT_DELETE] = new Button(createSprite(gl, getContext(), R.drawable.mine, 40, 40));
	}

	@Override
	protected void createPlatforms() {
		mPlatforms = new Vector<Platform>();
		Platform[] plats = mLevel.getPlatforms();
		System.out.println("Found " + plats.length + " platforms");
		for (Platform p : plats) {
			setImageBasedOnType(p, platformImages);
			mPlatforms.addElement(p);
			// Tracks the highest id so createPlatform continues the sequence.
			if (p.getId() >= nextPlatformId) {
				nextPlatformId = p.getId() + 1;
			}
		}
	}

	@Override
	protected void createBonuses() {
		mBonuses = new Vector<Bonus>();
		Bonus[] boni = mLevel.getBonuses();
		// A null bonus array means the level has none; the platform array gets no such check.
		if (boni != null) {
			for (Bonus b : boni) {
				setImageBasedOnType(b, platformImages);
				mBonuses.addElement(b);
				if (b.getId() >= nextBonusId) {
					nextBonusId = b.getId() + 1;
				}
			}
		}
	}

	/**
	 * Adds a new platform.
	 * 
	 * @param type
	 * @param x
	 * @param y
	 */
	private Platform createPlatform(int type, int x, int y) {
		// A new platform uses one of the first four platform images at random, size 28x30, and the
		// level's platform speed with a random sign.
		Platform p = new Platform(nextPlatformId++, type,
				platformImages[(int) (Math.random() * 4)], x, y, 28, 30,
				(Math.random() > .5 ? -mLevel.getPlatformSpeed() : mLevel
						.getPlatformSpeed()));
		mPlatforms.add(p);
		return p;
	}

	/**
	 * Adds a new bonus.
	 * 
	 * @param type
	 * @param x
	 * @param y
	 */
	private Bonus createBonus(int type, int x, int y) {
		// New bonuses start with the first bonus image and subtype 0; the subtype is later set
		// through the config dialog.
		Bonus b = new Bonus(nextBonusId++, bonusImages[0], -1, x, y, type);
		b.setSubType(0);
		mBonuses.add(b);
		return b;
	}

	/**
	 * @param keyCode
	 * @return True if a key action performed otherwise false.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishUp();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys scroll by 100, clamped to the range 0 to mLevelHeight.
			mCurrentHeight += 100;
			if (mCurrentHeight > mLevelHeight) {
				mCurrentHeight = mLevelHeight;
			}
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mCurrentHeight -= 100;
			if (mCurrentHeight < 0) {
				mCurrentHeight = 0;
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Nothing to release.
	 */
	@Override
	public void releaseResources() {
		// Nothing to do
	}

	/**
	 * Nothing to do.
	 */
	@Override
	protected void updatePhysics() {
		// Nothing to do
	}

	/**
	 * Render the level being edited.
	 */
	@Override
	protected void drawFrame(GL10 gl) {

		/* Clear surface */
		gl.glClearColor(.7f, .7f, 1.0f, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		/**
		 * The order of rendering scene elements determines occlusion.
		 */
		/* Render the scrolling background */
		for (SceneryLayer sceneryLayer : mSceneryLayers) {
			if (!sceneryLayer.isForeground()) {
				sceneryLayer.draw(this, gl, mCurrentHeight, threeD);
			}
		}

		synchronized (mPlatforms) {
			/*
			 * Render all the platforms in their new positions
			 */
			for (Platform p : mPlatforms) {
				// Moveable platforms also draw their alternate image at three heights 64 apart
				// around their middle.
				if (p.getType() == Platform.MOVEABLE) {
					// Moveable platforms draw their alternate image at their middle y and 64 above
					// and below it.
					drawSprite(gl, p.getAlternateImage(), p.getX(), MIDDLE,
							p.getMiddleY() - mCurrentHeight - p.getHeight(), BOTTOM,
							0, 1, 1);
					drawSprite(gl, p.getAlternateImage(), p.getX(), MIDDLE, p
							.getMiddleY()
							+ 64 - mCurrentHeight - p.getHeight(), BOTTOM, 0, 1, 1);
					drawSprite(gl, p.getAlternateImage(), p.getX(), MIDDLE, p
							.getMiddleY()
							- 64 - mCurrentHeight - p.getHeight(), BOTTOM, 0, 1, 1);
				}
				// Screen y is world y minus the scroll height minus the item height, anchored at
				// the sprite's bottom.
				drawSprite(gl, p.getImage(), p.getX(), MIDDLE, p.getY()
						- mCurrentHeight - p.getHeight(), BOTTOM, 0, 1, 1);
			}
		}

		/*
		 * Render all the Bonuses in their new positions
		 */
		synchronized (mBonuses) {
			for (Bonus b : mBonuses) {
				b.draw(this, gl, mCurrentHeight);
			}
		}

		/* Render foreground */
		for (SceneryLayer sceneryLayer : mSceneryLayers) {
			if (sceneryLayer.isForeground()) {
				sceneryLayer.draw(this, gl, mCurrentHeight, threeD);
			}
		}

		// Read once into a local so a touch event clearing the field cannot make it null partway
		// through drawing.
		Item selected = mLastSelectedItem;
		if (selected != null) {
			float y, x;
			synchronized (selected) {
				y = selected.getY() - mCurrentHeight
						- selected.getHeight();
				x = selected.getX();
			}

			// Config goes 40 to the left, delete 40 to the right, and change in the centre, 10
			// higher than the other two.
			buttons[BUTTON_CONTEXT_CONFIG].move(x - 40, y + 50, 0, 0, 0, 0);
			buttons[BUTTON_CONTEXT_CHANGE].move(x, y + 60, 0, 0, 0, 0);
			buttons[BUTTON_CONTEXT_DELETE].move(x + 40, y + 50, 0, 0, 0, 0);
		}

		for (Button b : buttons) {
			if (b != null) {
				b.draw(this, gl);
			}
		}

		switch (mMode) {
		case MODE_ADD_PLATFORM:
			textRenderer.drawString(gl, 10, 10, "Platforms".toCharArray(),
					false, 1);
			break;
		case MODE_ADD_BONUS:
			textRenderer.drawString(gl, 10, 10, "Bonuses".toCharArray(), false,
					1);
			break;
		}
	}

	/* Simple gesture interface. */
	@Override
	public boolean onTouchEvent(MotionEvent msg) {
		switch (msg.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch y is turned into world y as mCanvasHeight - touchY + mCurrentHeight; a hit on
			// the button row lies within 60 horizontally and within 35 of the item's y + 40.
			if (mLastSelectedItem != null
					&& Math.abs(msg.getX() - mLastSelectedItem.getX()) < 60
					&& Math.abs(mCanvasHeight - msg.getY() + mCurrentHeight
							- (mLastSelectedItem.getY() + 40)) < 35) {
				// in the buttons
				if (Math.abs(msg.getX() - (mLastSelectedItem.getX() - 40)) < 20) {
					buttons[BUTTON_CONTEXT_CONFIG].setOn(true);
				} else if (Math.abs(msg.getX() - (mLastSelectedItem.getX() + 40)) < 20) {
					buttons[BUTTON_CONTEXT_DELETE].setOn(true);
				} else {
					buttons[BUTTON_CONTEXT_CHANGE].setOn(true);
				}
			} else {
				// figure out if we are in a platform or a bonus
				synchronized (mPlatforms) {
					for (Platform p : mPlatforms) {
						if (Math.abs(msg.getX() - p.getX()) < 40
								&& Math.abs(mCanvasHeight - msg.getY()
										+ mCurrentHeight - p.getY()) < 40) {
							mSelectedItem = p;
							mLastSelectedItem = p;
							break;
						}
					}
				}

				synchronized (mBonuses) {
					if (mSelectedItem == null) {
						for (Bonus b : mBonuses) {
							if (Math.abs(msg.getX() - b.getX()) < 40
									&& Math.abs(mCanvasHeight - msg.getY()
											+ mCurrentHeight - b.getY()) < 40) {
								mSelectedItem = b;
								mLastSelectedItem = b;
								break;
							}
						}
					}
				}

				// Adding happens only when the tap hit nothing, so tapping an existing item in an
				// add mode selects it instead.
				if (mMode == MODE_ADD_PLATFORM) {
					if (mSelectedItem == null) {
						mLastSelectedItem = createPlatform(1,
								(int) msg.getX(), (int) (mCanvasHeight
										- msg.getY() + mCurrentHeight));
					}
				} else if (mMode == MODE_ADD_BONUS) {
					if (mSelectedItem == null) {
						mLastSelectedItem = createBonus(0, (int) msg
								.getX(), (int) (mCanvasHeight - msg.getY()
								+ mCurrentHeight));
					}
				}
			}
			mLastY = msg.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With nothing picked, the drag scrolls: moving the finger 10 pixels down raises
			// mCurrentHeight by 10, clamped to 0 to mLevelHeight.
			if (mSelectedItem == null) {
				mCurrentHeight -= (mLastY - msg.getY());
				if (mCurrentHeight < 0) {
					mCurrentHeight = 0;
				} else if (mCurrentHeight > mLevelHeight) {
					mCurrentHeight = mLevelHeight;
				}
			} else {
				// Snapping floors to a grid multiple after a 70 offset on y; with grid 20, x 137
				// becomes 120 and a world y of 133 becomes 203, then 200.
				if (snapToGrid) {
					// Drag the selectedOne across
					mSelectedItem.setX((int) (msg.getX() / gridSize)
							* gridSize);
					mSelectedItem
							.setY((int) (mCanvasHeight - msg.getY()
									+ mCurrentHeight + 70)
									/ gridSize * gridSize);
				} else {
					// Drag the selectedOne across
					mSelectedItem.setX((int) msg.getX());
					mSelectedItem
							.setY((int) (mCanvasHeight - msg.getY()
									+ mCurrentHeight + 70));
				}
			}
			mLastY = msg.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A button acts only if it was pressed on the down and the release is still within its
			// area.
			if (buttons[BUTTON_CONTEXT_DELETE].isOn()
					&& mLastSelectedItem != null
					&& Math.abs(msg.getX() - (mLastSelectedItem.getX() + 40)) < 20
					&& Math.abs(mCanvasHeight - msg.getY() + mCurrentHeight
							- (mLastSelectedItem.getY() + 40)) < 35) {
				synchronized (mLastSelectedItem) {
					if (mLastSelectedItem instanceof Platform) {
						mPlatforms.remove(mLastSelectedItem);
					} else {
						mBonuses.remove(mLastSelectedItem);
					}
					mSelectedItem = null;
					mLastSelectedItem = null;
				}
			} else if (buttons[BUTTON_CONTEXT_CHANGE].isOn()
					&& mLastSelectedItem != null
					&& Math.abs(msg.getX() - mLastSelectedItem.getX()) < 20
					&& Math.abs(mCanvasHeight - msg.getY() + mCurrentHeight
							- (mLastSelectedItem.getY() + 40)) < 35) {
				// Cycles the item's type and reloads its image to match.
				synchronized (mLastSelectedItem) {
					mLastSelectedItem.nextType();
					setImageBasedOnType(mLastSelectedItem, platformImages);
				}
				mSelectedItem = mLastSelectedItem;
			} else if (buttons[BUTTON_CONTEXT_CONFIG].isOn()
					&& mLastSelectedItem != null
					&& Math.abs(msg.getX() - (mLastSelectedItem.getX() - 40)) < 20
					&& Math.abs(mCanvasHeight - msg.getY() + mCurrentHeight
							- (mLastSelectedItem.getY() + 40)) < 35) {
				// Only bonuses open a dialog; the chosen value comes back through
				// responseFromDialog.
				if (mLastSelectedItem instanceof Bonus) {
					mParent.showBonusDialog(1,
							((Bonus) mLastSelectedItem).getSubType());
				}
				mSelectedItem = mLastSelectedItem;
			}

			// Carries the gesture's pick over as the selection; after a delete both are null, so
			// the buttons are deactivated below.
			mLastSelectedItem = mSelectedItem;
			mSelectedItem = null;

			if (mLastSelectedItem == null) {
				buttons[BUTTON_CONTEXT_CONFIG].setActive(false);
				buttons[BUTTON_CONTEXT_CHANGE].setActive(false);
				buttons[BUTTON_CONTEXT_DELETE].setActive(false);
			}

			// Every press ends with the gesture, so no button stays on into the next touch.
			for (Button b : buttons) {
				if (b != null) {
					b.setOn(false);
				}
			}
			break;
		}

		return true;
	}

	@Override
	public void responseFromDialog(int selectedItemId) {
		// Applies the dialog's choice as the subtype of the selected bonus; ignored when the
		// selection is a platform or empty.
		if (mLastSelectedItem instanceof Bonus) {
			((Bonus) mLastSelectedItem).setSubType(selectedItemId);
		}
	}

	@Override
	public void finishUp() {
		mParent.finish();
	}

	@Override
	protected void saveLevel() {
		/* Store updated details to an object */
		Collections.sort(mPlatforms, itemHeightComparator);
		mLevel.setPlatforms((Platform[]) mPlatforms.toArray(new Platform[0]));

		Collections.sort(mBonuses, itemHeightComparator);
		mLevel.setBonuses((Bonus[]) mBonuses.toArray(new Bonus[0]));

		System.out.println(mLevel.toString());
		/* Save object to file */
		if (!FileAdaptor.saveLevelFile(mLevel)) {
			System.out.println("Save failed");
		} else {
			System.out.println("Save success");
		}
	}

	@Override
	protected void toggleSnapTo() {
		snapToGrid = !snapToGrid;
	}

	@Override
	protected void toggleGridSize() {
		switch (gridSize) {
		case 20:
			gridSize = 10;
			break;
		case 10:
			gridSize = 5;
			break;
		case 5:
			gridSize = 20;
			break;
		}
	}

	@Override
	protected void toggleMode() {
		mMode++;
		// Cycles move, add platform, add bonus, then back to move.
		if (mMode > MODE_ADD_BONUS) {
			mMode = MODE_MOVE;
		}
	}
}
