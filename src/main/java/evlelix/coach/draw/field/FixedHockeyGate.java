/*
 * Places two hockey goals at +delta and -delta from the two ends and forwards them to HockeyGate
 * for Draw and Model3D output; canvas drawing is empty. calculate sets the vertices and angle that
 * the other calls read, so it must come first.
 */
package evlelix.coach.draw.field;

import static java.lang.Math.PI;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class FixedHockeyGate extends Stripe {

  int type;
  VertexCalculator home, guest;
  Vertex homeVertex, guestVertex;
  double angle;

  FixedHockeyGate (Group group, double delta) {
    super(group);
    home = Template.R(0, +delta, Template.F(0.5, 0));
    guest = Template.R(0, -delta, Template.F(0.5, 1));
  }

  void calculate (double a, double b, boolean x) {
    homeVertex = home.vertex(a, b, x);
    guestVertex = guest.vertex(a, b, x);
    angle = x ? 0 : PI/2;
  }

  void draw (Canvas canvas, double x, double y, double z, double scale, int flags) {
  }

  void draw (Draw draw, int flags) {
    // The guest goal turns by PI on the Draw path and sits at -PI/2 against +PI/2 on the model
    // path, so the two goals stay opposed on both paths.
    HockeyGate.draw(draw, homeVertex, angle, flags);
    HockeyGate.draw(draw, guestVertex, angle+PI, flags);
  }

  void build (Model3D model, int flags, double v, int size) {
    HockeyGate.build(model, homeVertex, angle+PI/2, flags);
    HockeyGate.build(model, guestVertex, angle-PI/2, flags);
  }
}
