/*
 * Registers and draws a round basketball defender marker. factorize registers a factory under
 * "basketball" with 4 that creates this shape. icon paints a circle with a filled cap and two
 * arms. draw fills a circle, overlays a solid front cap bounded by two curves, outlines the
 * circle, adds two curved arm strokes and centers the name. All three flags are false, so model
 * returns 1 and the default rotation is -PI/2.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class BasketballDefender
extends AbstractShape
{
  
  static void factorize ()
  {
    ShapeFactory.register (new ShapeFactory ("basketball", 4, "drawer_bp_a_player") {
      @Override
      AbstractShape create () {
        return new BasketballDefender ();
      }
    });
  }
  
  BasketballDefender ()
  {
    super (false, false, false);
  }

  @Override
  Box icon ()
  {
    return new Box () {
      @Override
      public void draw (final Canvas _canvas, final double _left, final double _top, final double _width, final double _height) {
        _canvas.stroke (ICON_THICKNESS);
        _canvas.color (iconColor);
        // The rounded icon radius is 0.27 of the smaller slot side, so a 30x40 slot gives
        // round(8.1) = 8.
        int _d = (int)Math.round ((_width < _height ? _width : _height) * ICON_RADIUS);
        final double _centerX = Math.round (_left + _width / 2);
        final double _centerY = Math.round (_top + _height / 2);
        _canvas.circle (_centerX, _centerY, _d);
        // The cap ends lie on the circle 1.2 rad from the +y axis on each side; the curve passes
        // control (0, 1.7*_d) to (-_x,_y) and closes, which gives a filled cap.
        final double _x = Math.round (Math.sin (1.2) * _d);
        final double _y = Math.round (Math.cos (1.2) * _d);
        final Path _bowl = new Path (_x, _y);
        _bowl.curve (0, _d * 1.7, -_x, _y);
        _bowl.close ();
        _canvas.solid (iconColor);
        // Path coordinates are relative to the icon center.
        _canvas.path (_bowl, _centerX, _centerY, 1);
        final double _left1 = Math.round (0.8 * _d);
        final double _left2 = Math.round (0.1 * _d);
        final double _right1 = Math.round (1.5 * _d);
        final double _right2 = Math.round (0.8 * _d);
        // The arms run from 0.8 to 1.5 radii sideways, with y offsets of 0.1 to 0.8 radii added.
        _canvas.line (_centerX - _left1, _centerY + _left2, _centerX - _right1, _centerY + _right2);
        _canvas.line (_centerX + _left1, _centerY + _left2, _centerX + _right1, _centerY + _right2);
      }
    };
  }

  @Override
  void draw (final Draw _draw,
             final Vertex _pos, // Absolute vertex
             final double _angle, // Absolute radian
             final double _radius,
             final int playerLineColor,
             final int playerFillFrom,
             final int playerFillTo,
             final int _numberColor,
             final int _numberTo,
             final String _name,
             final boolean _reverse)
  {
    double _diameter = prepare (_draw, _pos, _radius, playerFillFrom, playerFillTo);
    double _ratio = _draw.view ().zoom;
    // Reach beyond the body for the arms: 0.17*2 = 0.34 times _radius.
    double _corner = _radius * PLAYERSTICK * 2;
    // The circle is filled first with the fill set by prepare.
    _draw.circle (_pos, _diameter);
    Vertex _points[] = new Vertex[3];
    // Negating the angle gives (cos a, -sin a) offsets, the same y flip the arm paths below apply
    // by hand; the cap is built around the origin and placed at _pos by path.
    double _angle2 = -_angle;
    // The cap corners are on the circle ARM_ANGLE (1.2 rad) either side of the facing, the control
    // points are ARM_SCALE radii out at ±0.6 rad, and _vertex is straight ahead on the circle.
    _points[0] = polar (new Vertex (), _diameter, _angle2 - ARM_ANGLE);
    _points[1] = polar (new Vertex (), _diameter, _angle2 + ARM_ANGLE);
    final Vertex _vertex = polar (new Vertex (), _diameter, _angle2);
    _points[2] = polar (new Vertex (), _diameter * ARM_SCALE, _angle2 - 0.6);
    final Vertex _o = polar (new Vertex (), _diameter * ARM_SCALE, _angle2 + 0.6);
    final Vertex _nameOut = polar (_pos, _diameter * 0.2, _angle + Math.PI);
    // fill the front part of the player
    Path _bowl = new Path (_points[0].x, _points[0].y);
    // One curve runs from the first corner to the front point and the next runs on to the other
    // corner; close joins the corners across the body.
    _bowl.curve (_points[2].x, _points[2].y, _vertex.x, _vertex.y);
    _bowl.curve (_o.x, _o.y, _points[1].x, _points[1].y);
    _bowl.close ();
    _draw.solid (playerLineColor);
    _draw.path (_bowl, _pos, 1);

    // outline
    _draw.color (playerLineColor);
    // The outline is stroked after the cap fill, so it lies over the cap edge.
    _draw.stroke (_radius * LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 2);
    _draw.circle (_pos, _diameter);

    {
      // quarter
      int _cornerFrom = playerLineColor;
      _draw.color (_cornerFrom);
      // Each arm starts on the circle at ±1.57 rad, bends through a control point at 0.88 of the
      // reach at ±1.5 rad, and ends at full reach at ±1.1 rad; start and reach scale with the
      // zoom.
      double _leftX = _ratio * (_diameter + _corner);
      Path _r = new Path (_ratio * (Math.cos (_angle + 1.57) * _diameter),
                          -_ratio * (Math.sin (_angle + 1.57) * _diameter));
      _r.curve (Math.cos (_angle + 1.5) * _leftX * 0.88,
                -Math.sin (_angle + 1.5) * _leftX * 0.88,
                Math.cos (_angle + 1.1) * _leftX,
                -Math.sin (_angle + 1.1) * _leftX);
      _draw.path (_r, _pos);
      _r = new Path (_ratio * (Math.cos (_angle - 1.57) * _diameter),
                     -_ratio * (Math.sin (_angle - 1.57) * _diameter));
      _r.curve (Math.cos (_angle - 1.5) * _leftX * 0.88,
                -Math.sin (_angle - 1.5) * _leftX * 0.88,
                Math.cos (_angle - 1.1) * _leftX,
                -Math.sin (_angle - 1.1) * _leftX);
      _draw.path (_r, _pos);
    }
    
    // The label center is 0.2 radii behind the facing, sized for 0.82 of the body radius.
    text (_draw, _nameOut, _diameter * 0.82, _numberColor, _name);
  }
  
  /**
   * Arm angle
   */
  final static private double ARM_ANGLE = 1.2;
  /**
   * Pushes the cap's control points 15% outside the circle, so the cap edges bow outward.
   */
  final static private double ARM_SCALE = 1.15;
  final static private double CURVE_SCALE = 1.7;

}
