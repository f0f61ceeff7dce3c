package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool that creates a big attack arrow by dragging from its tail to its head; both the press point
 * and the release point must snap inside the field bounds.
 */
public class AttackCreator extends ChoiceTool {

  /**
   * 0.2 metres; shorter drags count as clicks and create nothing.
   */
  private static final double LIMIT = 0.2;
  private Plan plan;
  private Group group;
  private Vertex from;
  private Vertex to;

  public AttackCreator(Plan plan, Group group) {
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
      // Screen y points down, so the y delta is subtracted.
      to.x += set.view().meter(current.x);
      to.y -= set.view().meter(current.y);
      invalidate();
    }
  }

  @Override
  public void drop(Vertex current) {
    if(from != null){
      Snap snap = model.snap(current, draw, null, null);
      if(plan.field().bounds().inner(snap.point()) && from.distance(to) > LIMIT){
        // The arrow takes the last frame colour picked in the drawer.
        model.add(plan.last(new Attack(plan, from, to, ColorButton.lastFrame())));
        if(!plan.serie()) plan.tool(null);
      }
    }
    from = to = null;
    model.invalidate();
  }

  @Override
  public void draft(Draw draw) {
    if(from != null && to != null){
      draw.stroke(3.0, Draw.Unit.PIXEL);
      draw.color(0xE0E0E0);
      draw.line(from, to);
      draw.stroke(1.0, Draw.Unit.PIXEL);
      draw.color(0xA00000);
      draw.line(from, to);
    }
  }
}
