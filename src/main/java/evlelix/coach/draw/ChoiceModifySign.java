package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.Sign;
import evlelix.core.draw.Sketch;

/**
 * Changes the symbol of an existing sign; the item keys are the sign types, e.g. "drawer_bp_yes".
 */
public class ChoiceModifySign implements ChoiceModifySketch {

	/**
	 * Casts to Sign, so any other kind of sketch gives a ClassCastException.
	 */
	@Override
	public String key(Sketch sketch) {
		return ((Sign) sketch).type();
	}

	@Override
	public void modify(Sketch sketch, ChoiceToolItem item) {
		((Sign) sketch).type(item.key());
	}
}
