/*
 * Provides a toolbar button that arms a buoy-creation tool, with the chosen buoy style remembered
 * per sport under PREFERENCE_KEY (default 0). A single click activates the current creator. A long
 * press clears the plan tool and opens a popup grid of every BuoyType; picking one stores the
 * preference, rebuilds the creator, updates the icon and activates it.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Button;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

public class BuoyCreatorButton extends Button {
	public static final String PREFERENCE_KEY = "BuoyCreatorButtonType";
	private Plan plan;
	private BuoyCreator creator;
	private BuoyChoice choice;

	
	public BuoyCreatorButton(Sprite.Context context, Plan plan, Sport sport, Group group) {
		super(context, BuoyType.icon(type(sport)), group);
		this.plan = plan;
		creator = new BuoyCreator(plan, group, type(sport));
		choice = new BuoyChoice(this) {
			@Override
			public void set(int type) {
				sport.preferences().set(PREFERENCE_KEY, type);
				creator = new BuoyCreator(plan, BuoyCreatorButton.this.group(), type);
				BuoyCreatorButton.this.icon(BuoyType.icon(type));
				plan.tool(creator);
				BuoyCreatorButton.this.active(true);
			}
		};
	}


	private static int type(Sport sport) {
		return sport.preferences().integer(PREFERENCE_KEY, 0);
	}


	@Override
	public boolean toggle(Sprite.Click mode) {
		if (mode==Sprite.Click.SINGLE)
			return true;
		else
			return false;
	}


	@Override
	public void action(Sprite.Click mode) {
		switch (mode) {
		case SINGLE:
			plan.tool(creator);
			break;
		case LONG:
			choice.open();
			plan.tool(null);
			break;
		}
	}

	
	public abstract static class BuoyChoice extends Choice {
		/**
		 * Four styles use a 2x2 grid; other counts use three columns, for example 5 styles give 3
		 * columns by (5+2)/3 = 2 rows and 7 give 3 rows.
		 */
		static int cols() {
			return BuoyType.count()==4? 2: 3;
		}


		static int rows() {
			int count = BuoyType.count();
			return count==4? 2: (count+2)/3;
		}

		
		public BuoyChoice(Sprite sprite) {
			// The popup is sized 0.33 inch per cell plus 8 pixels, and each cell is 0.33 inch
			// square.
			super (	new PopupContext(sprite, inch(0.33*cols())+8, inch(0.33*rows())+8).domain("choice"),
					inch(0.33), inch(0.33));
			ArrayList<Sprite> buttons = new ArrayList<>();
			int gap = inch(0.33);
			for (int type = 0; type<BuoyType.count(); type++) {
				// A final copy is captured so each button reports its own index.
				final int buttonType = type;
				Button button = new Button(new Sprite.Context(context, 0, 0, 0, gap, gap, 0, 0, "control"),
										BuoyType.icon(type), group()) {
					public boolean toggle(Sprite.Click mode) {
						return true;
					}


					public void action(Sprite.Click mode) {
						set(buttonType);
						// The popup closes itself once a style is chosen.
						destroy();
					}
				};
				buttons.add(button);
			}
			content(buttons);
		}
		
		
		public abstract void set(int type);
	}
}
