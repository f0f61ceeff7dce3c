package evlelix.coach.draw;

import evlelix.coach.utils.Sport;

/**
 * Two-state toggle of the view bar. With a preference key the state is stored and restored;
 * without one it starts at 0 each time. Unlike ViewButtonMulti, building it does not call
 * switched(): only clicks and later value() changes do.
 */
public abstract class ViewButtonSwitch extends ViewButtonMulti {

	// No initializer: it must still be false while ViewButtonMulti's constructor runs.
	private boolean built;

	public ViewButtonSwitch(int width, int mask, String option, int initial, String help, String icon0, String icon1) {
		// Arguments run before the super constructor, so the preference is defined with its
		// initial value before ViewButtonMulti reads it.
		super(width, mask, define(option, initial), help, new String[] { icon0, icon1 });
		built = true;
	}

	public ViewButtonSwitch(int width, int mask, String help, String icon0, String icon1) {
		// The key is never written, so the read in ViewButtonMulti always gives 0.
		super(width, mask, "ViewButtonSwitch_" + help, help, new String[] { icon0, icon1 });
		name = null;
		built = true;
	}

	private static String define(String option, int initial) {
		Sport.instance().define(option, initial);
		return option;
	}

	@Override
	public void value(int set) {
		// Any value other than values[1] counts as state 0.
		if (built)
			super.value(set);
		else
			active = set == values[1] ? 1 : 0;
	}
}
