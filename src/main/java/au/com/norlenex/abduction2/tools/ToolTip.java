package au.com.norlenex.abduction2.tools;

/**
 * A tooltip shown by ToolTipRenderer. An x of -1 centres it with no pointer. It stays active until
 * its continue button dismisses it.
 */
public class ToolTip {

	private int id;
	private String text;
	private float x;
	private float y;
	/**
	 * A new tooltip starts active and not being clicked. Only the setters change either flag; the
	 * id, text and position are fixed.
	 */
	private boolean active = true;
	private boolean beingClicked = false;

	public ToolTip(int id, String text, float x, float y) {
		this.id = id;
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isBeingClicked() {
		return beingClicked;
	}

	public void setBeingClicked(boolean beingClicked) {
		this.beingClicked = beingClicked;
	}
}
