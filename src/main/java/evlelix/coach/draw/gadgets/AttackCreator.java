package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool that creates a big attack arrow by dragging from its tail to its head; both the press point
 * and the release point must snap inside the field bounds.
 */
public class AttackCreator extends DragCreator {

  /**
   * 0.2 metres; shorter drags count as clicks and create nothing.
   */
  private static final double LIMIT = 0.2;

  public AttackCreator(Plan plan, Group group) {
    super(0x0FFFFFFF, plan, group);
  }

  @Override
  protected boolean valid() {
    // Strictly longer than LIMIT; the press point was already checked at grab and the release
    // point by accept.
    return from.distance(to) > LIMIT;
  }

  @Override
  protected Sketch create() {
    // The arrow takes the last frame colour picked in the drawer.
    return new Attack(plan, from, to, ColorButton.lastFrame());
  }

  @Override
  public void draft(Draw draw) {
    // Nothing is drawn before a gesture starts or after a press outside the field.
    if(from != null && to != null){
      // A wide light stroke under a thin dark one keeps the draft visible on light and dark areas
      // alike.
      draw.stroke(3.0, Draw.Unit.PIXEL);
      draw.color(0xE0E0E0);
      draw.line(from, to);
      draw.stroke(1.0, Draw.Unit.PIXEL);
      draw.color(0xA00000);
      draw.line(from, to);
    }
  }
}
