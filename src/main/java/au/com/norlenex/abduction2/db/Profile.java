package au.com.norlenex.abduction2.db;

import au.com.norlenex.abduction2.objects.Accessory;

/**
 * A player profile: its name, the character it plays and the accessory it wears (null until one
 * is saved).
 */
public class Profile {

	private int id;
	private String name;
	private int character;
	private boolean active;
	private Accessory accessory;

	/**
	 * Leaves the accessory null; only setAccessory gives one. The id, name and active flag have no
	 * setters, so they are fixed once built.
	 */
	public Profile(int id, String name, int character, boolean active) {
		this.id = id;
		this.name = name;
		this.character = character;
		this.active = active;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCharacter() {
		return character;
	}

	public void setCharacter(int character) {
		this.character = character;
	}

	public boolean isActive() {
		return active;
	}

	public Accessory getAccessory() {
		return accessory;
	}

	public void setAccessory(Accessory accessory) {
		this.accessory = accessory;
	}
}
