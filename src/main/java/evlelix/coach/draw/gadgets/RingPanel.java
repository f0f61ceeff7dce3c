/*
 * Popup panel for editing a Ring. build makes the buttons once, and each button writes straight
 * into the Ring held in active. load copies that Ring's colour, diameter and title flag back into
 * the buttons. Both the buttons and load cast active to Ring, so they assume a Ring is the active
 * object.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class RingPanel extends PopupPanelOld {
  //fields
  private ColorButton frameButton;
  private LengthButton diameterButton;
  private Button titleButton;

  public RingPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
    super(context, panel, plan, 3);
  }

  public void build(Plan plan) {
    int icon_size = inch(0.01);

    new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", icon_size, 0.32)) {
      @Override
      public void action() {
        plan.drop();
      }
    };

    frameButton = new ColorButton(plan, new KnobContext(context, 1, 0), ColorButton.frame, ColorButton.Type.PASSIVE) {
      @Override
      public void action(int color) {
        ((Ring)RingPanel.this.active).color(color);
      }
    };

    // The title button works as a toggle, and its own active state is the value the Ring receives.
    titleButton = new Button(new KnobContext(context, 2, 0), Box.icon("image/measure.png", icon_size, 0.32)) {
      @Override
      public void action() {
        // The button flips first and then passes its new state to the Ring, so the two stay equal.
        // The plan is then invalidated so it redraws.
        active(!active());
        ((Ring)RingPanel.this.active).title(active());
        plan.invalidate();
      }
    };

    diameterButton = new LengthButton(new KnobContext(context, 0, 1, 2, 1), plan, 600, LengthButton.ringDiameter, false, "") {
      @Override
      public void action(int diameter) {
        ((Ring)RingPanel.this.active).diameter(diameter);
      }
    };
  }

  public boolean load() {
    frameButton.load(((Ring)active).color());
    diameterButton.set(((Ring)active).diameter());
    titleButton.active(((Ring)active).title());
    return true;
  }

}
