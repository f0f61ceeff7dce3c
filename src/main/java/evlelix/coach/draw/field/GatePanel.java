/*
 * Edits the active gate. build() adds a delete button, a color button and a size control whose
 * callbacks write to the active Gate, and load() fills those controls from it.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.SizeIndicator;
import evlelix.core.widget.Button;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class GatePanel extends PopupPanelOld {

    protected ColorButton colorButton;
    protected GateSizeControl gateSize;

    protected SizeIndicator sizeIndicator;

    public GatePanel(Sprite.Context context, PlanPanel panel, Plan plan) {
        super(context, panel, plan, 6);
    }


    public void build(Plan plan) {
        int d = inch(0.01);
        new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", d, 0.32)) {
            public void action() {
                plan.drop();
            }
        };
        // The callbacks cast active to Gate on every call, so the panel must only be active on a
        // gate.
        colorButton = new ColorButton(plan, new KnobContext(context, 1, 0),ColorButton.frame, ColorButton.Type.PASSIVE) {
            public void action(int color) {
                ((Gate) GatePanel.this.active).color(color);
            }
        };

        sizeIndicator = new SizeIndicator(this, context.skin(), 2, false);
        new Frame(new KnobContext(context, 2, 0, 4, 1), sizeIndicator);
        gateSize = new GateSizeControl(plan, new KnobContext(context, 0, 1, 6, 3), sizeIndicator) {
            public void save(double width, double height) {
                ((Gate) GatePanel.this.active).size(width, height);
            }
        };
    }

    /**
     * While colorButton is still null, load() returns true without reading active. After build()
     * it returns false and loads nothing for any gate whose type is not 0, such as the type 2 made
     * by GateCreator.HandballKid.
     */
    public boolean load() {
        if (colorButton != null) {
            Gate gate = (Gate) active;
            if (gate.type() != 0) {
                return false;
            }
            colorButton.load(gate.color());
            gateSize.load(gate.width(), gate.height());
        }
        return true;
    }
}
