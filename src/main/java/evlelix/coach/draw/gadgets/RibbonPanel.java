/*
 * Builds a two-knob popup for the active Ribbon, with one knob that removes it from the plan and
 * one that sets its color, and loads the ribbon's current color into the color knob.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class RibbonPanel extends PopupPanelOld {

	protected ColorButton colorButton;

	public RibbonPanel(Sprite.Context context, PlanPanel board, Plan plan) {
		super(context, board, plan, 2);
	}
	
	public void build(Plan plan) {
		int packet=inch(0.01);
		new Button(new PopupPanelOld.KnobContext(context,0,0),Box.icon("image/garbage.png",packet,0.32)) {
			@Override
			public void action() {
				plan.drop();
			}
		};
		colorButton=new ColorButton(plan,new PopupPanelOld.KnobContext(context,1,0), ColorButton.frame,ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				((Ribbon)RibbonPanel.this.active).color(color);
			}
		};
	}
	
	public boolean load() {
		// load does nothing before build assigns colorButton; the cast expects active to be a
		// Ribbon.
		if(colorButton!=null) {
			colorButton.load(((Ribbon)active).color());
		}
		return true;
	}
}
