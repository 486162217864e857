package app.calendar.model;

/**
 * One day of the weekly repeat picker: its place in the row (1 = first), its Calendar day number
 * (weekId, 1 = Sunday ... 7 = Saturday) and whether it is checked.
 */
public class TextBoundsUtil {
	public final int index;
	public final int weekId;
	public boolean checked;

	public TextBoundsUtil(int index, int weekId, boolean checked) {
		this.index = index;
		this.weekId = weekId;
		this.checked = checked;
	}

	/** The day number written into the weekly repeat string. */
	public int getWeekValue() {
		return weekId;
	}

	public boolean isChecked() {
		return checked;
	}
}
