/*
 * Popup panel for the active Ruler. build makes buttons for delete, larger and smaller text,
 * colour, and a global/local switch. The colour and switch buttons act on the Ruler in active, and
 * the text buttons act on the plan's shared text settings. load copies the Ruler's colour and
 * global flag back into the buttons and casts active to Ruler, so it assumes a Ruler is active.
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

public class RulerPanel extends PopupPanelOld {
  //fields
  private ColorButton frameButton;
  private SwitchButton global;

  public RulerPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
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

    new Button(new KnobContext(context, 1, 0), Box.icon("image/add.png", icon_size, 0.32)) {
      @Override
      public void action() {
        // Text size belongs to plan.texts(), so this affects every ruler, not only the active one.
        // The set and plan are refreshed only when increase reports a change.
        if(plan.texts().increase()) {
          plan.set().update();
          plan.invalidate();
        }
      }
    };

    new Button(new KnobContext(context, 2, 0), Box.icon("image/remove.png", icon_size, 0.32)) {
      @Override
      public void action() {
        // Same as the add button, shrinking the text instead.
        if(plan.texts().decrease()) {
          plan.set().update();
          plan.invalidate();
        }
      }
    };

    frameButton = new ColorButton(plan, new KnobContext(context, 0, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {
      @Override
      public void action(int color) {
        ((Ruler)RulerPanel.this.active).color(color);
      }
    };

    // Switch value 0 means global and 1 means local. load uses the same mapping to show the
    // current state.
    global = new SwitchButton(new KnobContext(context, 1, 1), SwitchButton.icons("128x128__global", "128x128_local")) {
      @Override
      public void set(int layerShift) {
        ((Ruler)RulerPanel.this.active).global(layerShift == 0);
      }
    };

  }

  public boolean load() {
    frameButton.load(((Ruler)active).color());
    global.value(((Ruler)active).global()? 0 : 1 );
    return true;
  }

}
