package evlelix.coach.draw;

import evlelix.core.draw.Sketch;

/**
 * Strategy that links a ChoiceToolList to an existing sketch: key() names the item that matches
 * the sketch, and modify() applies a chosen item to it.
 */
public interface ChoiceModifySketch {

	/**
	 * The key of the item that matches the sketch's current variant.
	 */
	String key(Sketch sketch);

	void modify(Sketch sketch, ChoiceToolItem item);
}
