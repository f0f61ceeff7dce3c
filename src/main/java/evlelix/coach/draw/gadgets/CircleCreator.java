package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool that creates a circle region by dragging from its centre to its rim; the press point must
 * snap inside the field bounds.
 */
public class CircleCreator extends DragCreator {

  /**
   * 0.2 metres; a smaller radius counts as a click and creates nothing.
   */
  private static final double LIMIT = 0.2;

  public CircleCreator(Plan plan, Group group) {
    super(0x0FFFFFFF, plan, group);
  }

  @Override
  protected boolean valid() {
    return from.distance(to) > LIMIT;
  }

  /**
   * Unlike the ruler, the rim may lie outside the field: only the centre is checked, at grab.
   */
  @Override
  protected boolean accept(Vertex drop) {
    // Only the size of the gesture matters at drop, so the rim may be dragged past the field edge.
    return valid();
  }

  @Override
  protected Sketch create() {
    // from is the centre and to a point on the rim.
    return new Circle(plan, from, to);
  }

  @Override
  public void draft(Draw draw) {
    if(from != null && to != null){
      // The radius is the same distance valid() tests.
      double radius = from.distance(to);
      draw.stroke(3.0, Draw.Unit.PIXEL);
      draw.color(0xE0E0E0);
      // Circle and radius line each get the light wide stroke first, then the dark thin one on
      // top.
      draw.circle(from, radius);
      draw.line(from, to);
      draw.stroke(1.0, Draw.Unit.PIXEL);
      draw.color(0xA00000);
      draw.circle(from, radius);
      draw.line(from, to);
    }
  }
}
