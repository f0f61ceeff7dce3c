/*
 * Places up to two blackboards at the mirrored offsets +1.22 and -1.22 from the two ends and draws
 * or builds them through Blackboard. calculate must run first, because draw and build skip any
 * vertex that is still null. The canvas draw does nothing.
 */
package evlelix.coach.draw.field;

import static java.lang.Math.PI;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class FixedBlackboards extends Stripe {

  VertexCalculator home, guest;
  Vertex homeVertex, guestVertex;

  double angle;

  public FixedBlackboards (Group group, boolean home, boolean guest) {
    super(group);
    // Leaving home or guest null here makes calculate, draw and build skip that side entirely.
    if (home) this.home = Template.R(0, +1.22, Template.F(0.5, 0));
    if (guest) this.guest = Template.R(0, -1.22, Template.F(0.5, 1));
  }

  void calculate (double a, double b, boolean x) {
    if (home != null) homeVertex = home.vertex(a, b, x);
    if (guest != null) guestVertex = guest.vertex(a, b, x);
    // The guest board is drawn and built at angle+PI, so it faces opposite the home board.
    angle = x ? 0 : PI/2;
  }

  void draw (Canvas canvas, double x, double y, double z, double a, int layer) { }

  void draw (Draw draw, int anim) {
    if (homeVertex != null) Blackboard.draw(draw, anim, homeVertex, angle);
    if (guestVertex != null) Blackboard.draw(draw, anim, guestVertex, angle+PI);
  }

  void build (Model3D model, int anim, double size, int flags) {
    if (homeVertex != null) Blackboard.build(model, anim, homeVertex, angle);
    if (guestVertex != null) Blackboard.build(model, anim, guestVertex, angle+PI);
  }
}
