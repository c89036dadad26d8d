package se.talviren.ui.favorites;

/**
 * One row of the favorites overview: a name and the number of favorites behind it.
 */
public class FavoriteListItem {

	private String name;
	private int count;

	public FavoriteListItem(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		return name + " " + count;
	}
}
