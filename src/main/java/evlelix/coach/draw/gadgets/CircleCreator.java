package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool that creates a circle region by dragging from its centre to its rim; the press point must
 * snap inside the field bounds.
 */
public class CircleCreator extends ChoiceTool {

  /**
   * 0.2 metres; a smaller radius counts as a click and creates nothing.
   */
  private static final double LIMIT = 0.2;
  private Plan plan;
  private Group group;
  private Vertex from;
  private Vertex to;

  public CircleCreator(Plan plan, Group group) {
    super(0x0FFFFFFF);
    this.plan = plan;
    this.group = group;
  }

  @Override
  public void cancel() {
    group.release();
  }

  @Override
  public boolean grab(Vertex origin, boolean touch) {
    Snap snap = model.snap(origin, draw, null, null);
    if(plan.field().bounds().inner(snap.point())){
      from = set.view().meter(origin);
      to = new Vertex(from);
    }else{
      from = to = null;
    }
    return true;
  }

  @Override
  public void drag(Vertex current) {
    if(to != null){
      to.x += set.view().meter(current.x);
      to.y -= set.view().meter(current.y);
      invalidate();
    }
  }

  @Override
  public void drop(Vertex current) {
    // Unlike the ruler, the rim may lie outside the field: only the centre is checked.
    if(from != null && from.distance(to) > LIMIT){
      model.add(plan.last(new Circle(plan, from, to)));
      if(!plan.serie()) plan.tool(null);
    }
    from = to = null;
    model.invalidate();
  }

  @Override
  public void draft(Draw draw) {
    if(from != null && to != null){
      double radius = from.distance(to);
      draw.stroke(3.0, Draw.Unit.PIXEL);
      draw.color(0xE0E0E0);
      draw.circle(from, radius);
      draw.line(from, to);
      draw.stroke(1.0, Draw.Unit.PIXEL);
      draw.color(0xA00000);
      draw.circle(from, radius);
      draw.line(from, to);
    }
  }
}
