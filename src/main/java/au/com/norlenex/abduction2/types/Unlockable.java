package au.com.norlenex.abduction2.types;

/**
 * Something a profile can unlock. Types: 1 opens level set id at its level subId, 2 an accessory
 * (ids below 1000), 3 a character (1000 to 1999), 4 an extra (2000 to 2999).
 */
public class Unlockable {

	private int type;
	private int id;
	private int subId;
	private String description;

	public Unlockable(int type, int id, int subId, String description) {
		this.type = type;
		this.id = id;
		this.subId = subId;
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public int getSubId() {
		return subId;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Equal by type and id, so an owned unlockable read back from the database matches its table
	 * entry whatever its description.
	 */
	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o != null && o instanceof Unlockable)
			eq = ((Unlockable) o).getType() == type && ((Unlockable) o).getId() == id;
		return eq;
	}

	@Override
	public int hashCode() {
		// Built from type and id only, like equals, so equal unlockables share a hash. Type 2 with
		// id 5 gives 67.
		return type * 31 + id;
	}
}
