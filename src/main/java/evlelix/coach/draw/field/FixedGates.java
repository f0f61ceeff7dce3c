/*
 * Holds a pair of goals whose anchors sit at +delta and -delta from the two ends. calculate
 * resolves the anchors and an angle, and the goals are then rendered through Gate on a Canvas, a
 * Draw or a Model3D. calculate must run before any draw or build, because those methods use the
 * vertices it stores.
 */
package evlelix.coach.draw.field;

import static java.lang.Math.PI;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class FixedGates extends Stripe {

  int type;
  VertexCalculator home, guest;
  Vertex homeVertex, guestVertex;
  double angle, width, height, depth;

  FixedGates (Group group, double width, double height, double depth, int type) {
    // With a delta of 0, both anchors sit exactly at the two end points.
    this(group, width, height, depth, type, 0);
  }

  FixedGates (Group group, double width, double height, double depth, int type, double delta) {
    super(group);
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.type = type;
    home = Template.R(0, +delta, Template.F(0.5, 0));
    guest = Template.R(0, -delta, Template.F(0.5, 1));
  }

  void calculate (double a, double b, boolean x) {
    homeVertex = home.vertex(a, b, x);
    guestVertex = guest.vertex(a, b, x);
    angle = x ? 0 : PI/2;
  }

  void draw (Canvas canvas, double x, double y, double z, double a, int layer) {
    var h = transform(homeVertex, x, y, z, a);
    var g = transform(guestVertex, x, y, z, a);
    // Every size on the canvas path is multiplied by a; for example, a = 2 gives a thickness of
    // 0.2 and 0.24 for the fixed 0.12 term. height is not passed on this path.
    double thick = a*0.1;
    Gate.draw(canvas, h, thick, angle, a*width, a*depth, a*0.12, layer, type);
    Gate.draw(canvas, g, thick, angle+PI, a*width, a*depth, a*0.12, layer, type);
  }

  void draw (Draw draw, int anim) {
    Gate.draw(draw, homeVertex, angle, width, depth, anim, type);
    Gate.draw(draw, guestVertex, angle+PI, width, depth, anim, type);
  }

  void build (Model3D model, int anim, double size, int flags) {
    // The model path uses angle+PI/2 and angle-PI/2 instead of angle and angle+PI. These still
    // differ by PI, so the goals stay opposed; for example, x true gives PI/2 and -PI/2.
    Gate.build(model, homeVertex, angle+PI/2, width, height, depth, anim, type);
    Gate.build(model, guestVertex, angle-PI/2, width, height, depth, anim, type);
  }
}
