package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Plan;
import evlelix.coach.property.AbstractProperty;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

/**
 * The undoable height of an arrow, saved under the keys "heightbegin", "heightend" and
 * "heightparabola"; a drawing without them loads as a flat arrow.
 */
public class ArrowHeightProperty extends AbstractProperty {

	ArrowHeight value;

	public ArrowHeightProperty(Plan plan, Sketch parent, ArrowHeight value) {
		super(plan, "height", parent);
		this.value = value;
	}

	public ArrowHeightProperty(ArrowHeightProperty property, Sketch parent) {
		super(property, parent);
		// ArrowHeight cannot be changed, so the copy may share it.
		value = property.value;
	}

	public ArrowHeightProperty(Plan plan, Sketch parent, Atom atom) {
		super(plan, "height", parent);
		// The keys are name plus a suffix, so renaming the property changes the saved keys.
		value = new ArrowHeight(atom.decimal(name + "begin", 0), atom.decimal(name + "end", 0),
				atom.integer(name + "parabola", 0));
	}

	/**
	 * The history entry is written before the value changes; undo and redo set the field directly.
	 */
	public void modify(ArrowHeight value) {
		// Compared by reference: an equal profile in a new object still records a step.
		if (this.value != value) {
			record(this.value, value, v -> this.value = v);
			this.value = value;
			// Runs after the field holds the new value.
			impact();
		}
	}

	public void save(Atom atom) {
		atom.set(name + "begin", value.begin());
		atom.set(name + "end", value.end());
		atom.set(name + "parabola", value.parabola());
	}
}
