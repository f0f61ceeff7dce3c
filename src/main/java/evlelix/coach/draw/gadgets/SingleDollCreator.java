/*
 * Places a new SingleDoll at the snapped click position, while dragging pans the view. When
 * plan.increment() is on, the new doll's title is the smallest number from 1 to 39 not already
 * used as a title by any existing doll. The tool clears itself after each click unless
 * plan.serie() is set.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.util.List;

public class SingleDollCreator extends ChoiceTool {

  private Plan plan;
  private Group group;

  public SingleDollCreator (Plan plan, Group group) {
    super(7);
    this.plan = plan;
    this.group = group;
  }

  public void cancel () {
    group.release();
  }

  public void drag (Vertex around) {
    draw.view().pan(around);
    invalidate();
  }

  public boolean click (Vertex around, boolean primary, boolean drag) {
    Snap snap = model.snap(around, draw, null, null);
    
    if (primary) {
      String title = "";
      if (plan.increment()) {
        List<Sketch> items = plan.set().model().items();
        // bit mask of the numeric titles already in use
        long used = 0x01L;
        for (Sketch item: items) {
          if (item instanceof SingleDoll) {
            SingleDoll sd = (SingleDoll)item;
            try {
              int nr = Integer.parseInt(sd.title());
              // Titles "1", "2" and "4" set bits 1, 2 and 4, so the first free number is 3.
              // Non-numeric titles fail to parse and are skipped.
              if (nr > 0 && nr < 40) {
                used |= (0x01L << nr);
              }
            } catch (Exception ex) { }
          }
        }
        // If every number from 1 to 39 is taken, the title stays empty.
        for (int i = 1; i < 40; i ++) {
          if ((used & (0x01L << i)) == 0) {
            title = Integer.toString(i);
            break;
          }
        }

      }
      // The doll is added even when the title is empty.
      model.add(plan.last(new SingleDoll (plan, snap.mouse(), title)));
      model.invalidate();
    }
    // This also runs for non-primary clicks, which place nothing.
    if (!plan.serie()) {
      plan.tool(null);
    }
    return true;
  }

}
