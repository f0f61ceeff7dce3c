/*
 * Tool for drawing a new Ruler by dragging. grab starts a preview at the pointer if its snap lands
 * inside the field bounds, and drag adds pointer deltas to the free end. drop adds the Ruler only
 * if the release point also snaps inside the field. cancel releases the group passed in.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class RulerCreator extends ChoiceTool {
  //fields
  private Plan plan;
  private Group group;
  private Vertex from;
  private Vertex to;

  public RulerCreator(Plan plan, Group group) {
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
    Snap snap = model.snap(origin, draw,null, null);
    if(plan.field().bounds().inner(snap.point())){
      from = set.view().meter(origin);
      to = new Vertex(from);
    }else{
      // Outside the field both ends are cleared, so drag, drop and draft do nothing for this
      // gesture.
      from = to = null;
    }
    return true;
  }

  @Override
  public void drag(Vertex current) {
    if(to != null){
      // Each drag adds a pixel delta converted to meters, with y subtracted, matching Ruler's own
      // tools.
      to.x += set.view().meter(current.x);
      to.y -= set.view().meter(current.y);
      invalidate();
    }
  }

  @Override
  public void drop(Vertex current) {
    if(from != null){
      Snap snap = model.snap(current, draw,null, null);
      if(plan.field().bounds().inner(snap.point())){
        model.add(plan.last(new Ruler(plan, from, to)));
        // Unless plan.serie() is true, the tool is cleared after one ruler.
        if(!plan.serie()) plan.tool(null);
      }
    }
    // Reset in every case, so no preview from an earlier gesture is drawn.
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
