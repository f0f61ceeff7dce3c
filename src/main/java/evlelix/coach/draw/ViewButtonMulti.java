/*
 * A bar button that cycles through a list of icons, each tied to an integer value, and reports the
 * selected value to switched(). The constructor loads the value stored under the option name,
 * passes it through initial() and selects it. A click steps to the next icon, wrapping to the
 * first, and saves the new value.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public abstract class ViewButtonMulti extends ViewButton {

	protected Box[] icons;
	protected int values[];
	protected String name;
	protected int active;

	public ViewButtonMulti(int number, int height, String option, String help,
			String[] res) {
		this(number, height, option, help, null, res);
	}

	public ViewButtonMulti(int number, int height, String option, String help,
			int[] values, String[] res) {
		super(number, height, res[0], help);
		name = option;
		// Missing or mismatched values default to the indices 0..n-1.
		if (values == null || values.length != res.length) {
			values = new int[res.length];
			for (int index = 0; index < values.length; ++index)
				values[index] = index;
		}
		this.values = values;
		icons = new Box[values.length];
		icons[0] = icon;
		for (int index = 1; index < res.length; ++index)
			icons[index] = Box.icon(res[index]);
		active = -1;
		value(initial(Sport.instance().preferences().integer(option,
				values[0])));
	}

	public void draw(Canvas canvas, int x, int y, int height) {
		icons[active].draw(canvas, x, y, width, height);
	}

	public void value(int set) {
		// A value not in the list selects the first entry. switched() runs only when the selection
		// changes or nothing is selected yet.
		if (active < 0 || values[active] != set) {
			for (int index = 0; index < values.length; ++index)
				if (values[index] == set) {
					active = index;
					switched(values[active]);
					return;
				}
			active = 0;
			switched(values[active]);
		}
	}

	public int value() {
		return values[active];
	}

	public void action() {
		if (++active >= values.length)
			active = 0;
		if (name != null) {
			Sport.instance().preferences().set(name, values[active]);
		}
		switched(values[active]);
	}

	public abstract void switched(int value);

	public int initial(int value) {
		return value;
	}
}
