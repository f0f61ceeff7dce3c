/*
 * Builds a popup of knobs for editing a Region and loads their states back from the region held in
 * the inherited active field. build places each button at a (column, row) knob slot. Each action
 * casts active to Region, writes the change into it, and usually repaints the plan. load reads the
 * region's frame color, title flag, fill level, global/local mode and buoy availability back into
 * the knobs, so build has to run before load because load uses the fields build assigns.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.SwitchButton;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class RegionPanel extends PopupPanelOld {

	private ColorButton frameButton;
	private Button titleButton;
	private Button bouyButton;
	private SwitchButton alpha;
	private SwitchButton global;

	public RegionPanel(Sprite.Context context, PlanPanel board, Plan plan) {
		super(context, board, plan, 5);
	}

	public void build(Plan plan) {
		int packet = inch(0.01);
		new Button(new PopupPanelOld.KnobContext(context, 0, 0), Box.icon("image/garbage.png", packet, 0.32)) {
			@Override
			public void action() {
				plan.drop();
			}
		};
		titleButton = new Button(new PopupPanelOld.KnobContext(context, 3, 0), Box.icon("image/measure.png", packet, 0.32)) {
			@Override
			public void action() {
				// Inside this anonymous Button, active() is the button's own toggle state, while
				// the qualified RegionPanel.this.active is the sketch being edited; the toggle is
				// flipped first and then mirrored into the region's title flag.
				active(!active());
				((Region)RegionPanel.this.active).title2D(active());
				plan.invalidate();
			}
		};
		new Button(new PopupPanelOld.KnobContext(context, 1, 0), Box.icon("image/add.png", packet, 0.32)) {
			public void action() {
				// The set is updated and repainted only when increase reports a change; a refused
				// step leaves everything as it was.
				if (plan.texts().increase()) {
					plan.set().update();
					plan.invalidate();
				}
			}
		};
		new Button(new PopupPanelOld.KnobContext(context, 2, 0), Box.icon("image/remove.png", packet, 0.32)) {
			public void action() {
				if (plan.texts().decrease()) {
					plan.set().update();
					plan.invalidate();
				}
			}
		};
		// Icon order fixes the meaning of the index: 0 is global and 1 is local, the same mapping
		// load uses when it sets the switch.
		global=new SwitchButton(new PopupPanelOld.KnobContext(context, 0, 1),SwitchButton.icons("128x128__global","128x128_local")) {
			@Override
			public void set(int index) {
				Region region=((Region)RegionPanel.this.active);
				region.global(index==0);
				// The buoy knob is shown only for a global region that also reports buoys,
				// matching the test in load.
				bouyButton.visible(index==0&&region.bouys());
			}
		};
		frameButton = new ColorButton(plan, new PopupPanelOld.KnobContext(context, 1, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				((Region) RegionPanel.this.active).color(color);
			}
		};
		
		alpha=new SwitchButton(new PopupPanelOld.KnobContext(context, 2, 1),SwitchButton.icons("128x128__kitolto_1","128x128__kitolto_2","128x128__kitolto_3","128x128__kitolto_4")) {
			@Override
			public void set(int index) {
				Region region=((Region)RegionPanel.this.active);
				// The four fill steps map to alpha 0, 48, 128 and 255; an index outside 0 to 3
				// leaves alpha unchanged but still repaints.
				switch(index) {
				case 0:
					region.alpha(0);
					break;
				case 1:
					region.alpha(48);
					break;
				case 2:
					region.alpha(128);
					break;
				case 3:
					region.alpha(255);
					break;
				}
				plan.invalidate();
			}
		};
		// The buoy icon type is 2 when Sport.instance().match(2) holds and 0 otherwise.
		int type= Sport.instance().match(2)?2:0;
		Box icon= BuoyType.icon(type);
		bouyButton = new Button(new PopupPanelOld.KnobContext(context, 3, 1), icon) {
			@Override
			public void action() {
				plan.handleBouyAccessories(true);
			}
		};
	}

	public boolean load() {
		// Knob states are loaded only for a Region; the method returns true in every case.
		if (active instanceof Region) {
			Region region=(Region) active;
			bouyButton.visible(region.global()&&region.bouys());
			frameButton.load(region.color());
			titleButton.active(region.title2D());
			int level;
			int at= region.alpha();
			// Buckets any stored alpha back to a switch level, so each value the switch writes
			// returns to its own step (48 gives 1, 128 gives 2), and a value such as 100 set
			// elsewhere lands on level 2.
			if(at<32) {
				level=0;
			} else if(at<80) {
				level=1;
			} else if(at<160) {
				level=2;
			} else {
				level=3;
			}
			alpha.value(level);
			global.value(region.global()?0:1);
		}
		return true;
	}
}
