/*
 * Popup for the selected angle ruler, with controls laid out by column and row. The first row
 * deletes the ruler and enlarges or shrinks the plan's text. The second row sets the ruler's color
 * and switches between global and local. build must create the buttons before load copies the
 * active ruler's color and scope into them. Each button then writes back to the ruler cast from
 * `active`.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.SwitchButton;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class AngleRulerPanel extends PopupPanelOld {

    private ColorButton frameButton;
    private SwitchButton global;

    public AngleRulerPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
        super(context, panel, plan, 3);
    }

    @Override
    public void build(Plan plan) {
        int inch = inch(0.01);

        new Button(new KnobContext(context, 0, 0),
            Box.icon("image/garbage.png", inch, 0.32)){ //basura
            @Override
            public void action() {
                plan.drop();
            }
        };
        new Button(new KnobContext(context, 1, 0),
            Box.icon("image/add.png", inch, 0.32)) { //mayor
            @Override
            public void action() {
                // The set is refreshed and redrawn only when the size actually changed.
                if (plan.texts().increase()) {
                    plan.set().update();
                    plan.invalidate();
                }
            }
        };
        new Button(new KnobContext(context, 2, 0),
            Box.icon("image/remove.png", inch, 0.32)) { //menor
            @Override
            public void action() {
                if (plan.texts().decrease()) {
                    plan.set().update();
                    plan.invalidate();
                }
            }
        };

        frameButton = new ColorButton(plan, new KnobContext(context, 0, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {
            @Override
            public void action(int color) {
                ((AngleRuler) AngleRulerPanel.this.active).color(color);
            }
        };
        global = new SwitchButton(new KnobContext(context, 1, 1),
                SwitchButton.icons("128x128__global", "128x128_local")) {
            @Override
            public void set(int value) {
                ((AngleRuler) AngleRulerPanel.this.active).global(value == 0);
            }
        };
    }

    @Override
    public boolean load() {
        frameButton.load(((AngleRuler) active).color());
        global.value(((AngleRuler) active).global() ? 0 : 1);
        return true;
    }
}
