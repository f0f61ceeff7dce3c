/*
 * Toolbar button that holds one arrow type, persisted in sport preferences under PREFERENCE_KEY
 * plus id, together with an ArrowCreatorEx tool built for that type. A single click runs the
 * switcharrow action and installs the creator as the plan's tool. A long click opens the type
 * chooser and clears the plan's tool. When the chooser reports a type, set() stores it, rebuilds
 * the creator and icon, and activates it only outside multiselect. The creator's type is then
 * passed to the plan's selector.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.CustomizableButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

public class ArrowCreatorButton extends Button {

	public final static String PREFERENCE_KEY = "ArrowCreatorButtonType";
	private Plan plan;
	private Sport sport;
	private String id;
	private ArrowCreatorEx creator;
	private ArrowTypeBuilder choice;
	private int type;
	private Action switcharrow;

	public ArrowCreatorButton(Sprite.Context context, Plan plan, Group group, Sport sport, String id, int defaultType, Action switcharrow) {
		super(context, ArrowCreatorButton.icon(context, sport, id, defaultType), group);
		this.plan = plan;
		this.sport = sport;
		this.id = id;
		// The stored preference overrides defaultType, so the button reopens with the last chosen
		// type.
		this.type = sport.preferences().integer(PREFERENCE_KEY + id, defaultType);
		this.switcharrow = switcharrow;
		creator = new ArrowCreatorEx(plan, group, type);
		choice = new ArrowTypeBuilder(this) {
			@Override
			public void set(int type) {
				ArrowCreatorButton.this.set(type, !ArrowCreatorButton.this.plan.selector().multiselect());
				ArrowCreatorButton.this.plan.selector().arrow(ArrowCreatorButton.this.creator.type());
			}
		};
	}

	/**
	 * This is static because it runs inside the super() call, before any field exists, so it reads
	 * the preference itself.
	 */
	private static ArrowIcon icon(Sprite.Context context, Sport sport, String id, int defaultType) {
		return new ArrowIcon(sport.preferences().integer(PREFERENCE_KEY + id, defaultType));
	}

	@Override
	public boolean enabled() {
		return true;
	}

	@Override
	public boolean toggle(Click cl) {
		// Only a single click takes part in group toggling; long and double clicks go straight to
		// action().
		if (cl == Click.SINGLE) return true; else return false;
	}

	// changes the arrow type of this button,
	// if state is true the new creator becomes the active tool, otherwise only the icon is updated
	private void set(int type, boolean state) {
		// stores the type as a preference
		sport.preferences().set(PREFERENCE_KEY + id, type);
		this.type = type;
		// creates a new creator of the chosen type
		creator = new ArrowCreatorEx(plan, group(), this.type);
		icon(new ArrowIcon(type));
		if (state) {
			plan.tool(creator);
			active(true);
		}
	}

	@Override
	public boolean click(Vector p, Click cl) {
		if (enabled()) {
			Group group = group();
			// When the selector's arrow() returns true for the current type, the click opens the
			// chooser instead of toggling the group. Either way, release() runs and the click
			// counts as handled.
			if (plan.selector().arrow(creator.type())) {
				if (group != null) choice.open(type);
			} else {
				if (group != null && toggle(cl)) {
					if (group.click(this)) action(cl);
				} else action(cl);
			}
		}
		release();
		return true;
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		if (enabled()) {
			super.draw(canvas, width, height);
			CustomizableButton.accessory(canvas, width, height, 0.6);
		}
	}

	@Override
	public void action(Click cl) {
		switch (cl) {
		case SINGLE: {
			// The switcharrow action runs before the creator becomes the tool.
			switcharrow.execute();
			plan.tool(creator);
		}
		break;
		case LONG: {
			choice.open(type);
			plan.tool(null);
		}
		break;
		case DOUBLE: {
		}
		break;
		}
	}
}
