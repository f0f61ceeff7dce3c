package evlelix.coach.draw.arrow;

import evlelix.core.widget.Button;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

/**
 * Shows an arrow type as its icon; a click opens the ArrowTypeBuilder, and each type chosen there
 * is shown and handed to action(type).
 */
public abstract class ArrowButton extends Button {

	private int type;
	private ArrowTypeBuilder choice;

	public ArrowButton(Sprite.Context context, Group group) {
		// Type 0 is shown until load or set runs, matching the field's initial 0.
		super(context, new ArrowIcon(0), group);
		choice = new ArrowTypeBuilder(this) {
			@Override
			public void set(int type) {
				// The icon is updated before action(type), so it already shows the new type while
				// the action runs.
				ArrowButton.this.set(type);
				ArrowButton.this.action(type);
			}
		};
	}

	public abstract void action(int type);

	@Override
	public void action() {
		choice.open(type);
	}

	/**
	 * Shows the type of the object being edited.
	 */
	public void load(int type) {
		set(type);
	}

	/**
	 * Shows the type without reporting it to action(type).
	 */
	public void set(int type) {
		this.type = type;
		icon(new ArrowIcon(type));
	}
}
