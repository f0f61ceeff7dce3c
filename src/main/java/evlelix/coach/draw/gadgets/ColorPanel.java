/*
 * Builds a two-knob popup for the active sketch. One knob calls plan.drop(), and the other applies
 * a picked color to the active sketch as a Sketch3D. load() copies that sketch's current color
 * into the color knob.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.Sketch3D;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class ColorPanel extends PopupPanelOld {

    protected ColorButton colorButton;

    public ColorPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
        super(context, panel, plan, 2);
    }

    @Override
    public void build(Plan plan) {

        int g = inch(0.01);
        new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", g, 0.320)) {
            @Override
            public void action() {
                plan.drop();
            }
        };
        colorButton = new ColorButton(plan, new KnobContext(context, 1, 0), ColorButton.frame, ColorButton.Type.PASSIVE) {
            @Override
            public void action(int colorValue) {
                ((Sketch3D) ColorPanel.this.active).color(colorValue);
            }
        };
    }

    @Override
    public boolean load() {
        // colorButton is set only once build has run, so until then load skips the color sync but
        // still returns true.
        if (colorButton != null) {
            colorButton.load(((Sketch3D) active).color());
        }
        return true;
    }

}
