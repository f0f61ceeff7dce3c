/*
 * Builds the popup controls for the active foot: delete, foot-size steps with a zoom label limited
 * to 1 to 4, a color picker and a left/right mirror. The size buttons change the plan-wide foot
 * size and then refresh texts, the set and the display in that order. The color and mirror buttons
 * cast the panel's active element to Foot, and load copies that foot's color into the picker.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class FootPanel extends PopupPanelOld {

  protected ColorButton colorButton;

  public FootPanel(Sprite.Context context, PlanPanel planPanel, Plan plan) {

    super(context, planPanel, plan, 3);

  }

  @Override
  public void build(@SuppressWarnings("hiding") Plan plan) {

    int b = inch(0.01);
    double r = 0.32;

    new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", b, r)) {

      @Override
      public void action() {

        plan.drop();

      }

    };

    new Button(new KnobContext(context, 2, 0), Box.icon("image/add.png", b, r)) {

      @Override
      public void action() {

        // Steps the shared size up; the texts and the set are updated before the repaint so they
        // use the new size.
        plan.step(Foot.FOOTSIZE, true);
        plan.texts().update();
        plan.set().update();
        plan.invalidate();

      }

    };

    new Button(new KnobContext(context, 1, 0), Box.icon("image/remove.png", b, r)) {

      @Override
      public void action() {

        plan.step(Foot.FOOTSIZE, false);
        plan.texts().update();
        plan.set().update();
        plan.invalidate();

      }

    };

    new DrawZoomLabel(new KnobContext(context, 1, 0, 2, 1), plan, Foot.FOOTSIZE, 1.0, 4.0);

    colorButton = new ColorButton(plan, new KnobContext(context, 0, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {

      @Override
      public void action(int color) {

        ((Foot) FootPanel.this.active).color(color);

      }

    };

    new Button(new KnobContext(context, 1, 1), Box.icon("image/mirror_vertical.png", b, r)) {

      @Override
      public void action() {

        ((Foot) FootPanel.this.active).turn();

      }

    };

  }

  @Override
  public boolean load() {

    // The color button exists only after build has run, so it is checked for null before use.
    if (colorButton != null) {
      colorButton.load(((Foot) active).color());
    }

    return true;

  }

}
