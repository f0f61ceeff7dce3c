/*
 * Pop-up panel for editing a selected sign, together with a static factory that builds the tool
 * list offering the three sign kinds. signs stores that list in a static field, which load later
 * hands to the kind chooser, so signs must run before load. build lays out a delete button, the
 * chooser, two plan-sizing buttons and a zoom label bound to Sign.SIGNSIZE.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceModifyButton;
import evlelix.coach.draw.ChoiceModifySign;
import evlelix.coach.draw.ChoiceToolItem;
import evlelix.coach.draw.ChoiceToolList;
import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Button;
import evlelix.core.widget.Group;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class SignPanel extends PopupPanelOld {

  /**
   * Shared by all panels; each call to signs replaces it.
   */
  private static ChoiceToolList list;

  private ChoiceModifyButton signButton;

  /**
   * Each item is named PREFIX plus its kind, the same form that Sign.type() returns.
   */
  public static ChoiceToolList signs (Plan plan, Panel panel, Sport sport, final Group group) {
    list = new ChoiceToolList(plan, panel, sport, "SignSketch", 1, 3, new ChoiceModifySign());
    new ChoiceToolItem (list, "image/warning_sign.png", Sign.PREFIX + "exclamation", new SignCreator(plan, group, "exclamation"));
    new ChoiceToolItem (list, "image/apply.png", Sign.PREFIX + "yes", new SignCreator(plan, group, "yes"));
    new ChoiceToolItem (list, "image/circle_x.png", Sign.PREFIX + "no", new SignCreator(plan, group, "no"));
    return list;
  }

  public SignPanel (Sprite.Context context, PlanPanel panel, Plan plan) {
    super (context, panel, plan, 2);
  }

  public void build (final Plan plan) {
    int height = inch(0.01);
    new Button (new KnobContext (context, 0, 0), Box.icon("image/garbage.png", height, 0.32)) {
      public void action () { plan.drop(); }
    };
    signButton = new ChoiceModifyButton (new KnobContext (context, 1, 0));
    new Button (new KnobContext (context, 1, 1), Box.icon("image/add.png", height, 0.32)) {
      // The factors 1.25 and 0.8 are reciprocals (1.25 × 0.8 = 1), both applied about the plan's
      // centre.
      public void action () { plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 1.25); }
    };
    new Button (new KnobContext (context, 0, 1), Box.icon("image/remove.png", height, 0.32)) {
      public void action () { plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 0.8); }
    };
    new DrawZoomLabel (new KnobContext (context, 0, 1, 2, 1), plan, Sign.SIGNSIZE, 0.75, 4);
  }

  /**
   * Fills the chooser from the stored list using the panel's active selection.
   */
  public boolean load () {
    signButton.load (list, active);
    return true;
  }

}
