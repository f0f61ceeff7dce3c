/*
 * Registers and draws a square basketball defender marker. factorize gives ShapeFactory an
 * anonymous factory under "basketball-A" that builds this shape. icon paints a boxed square with a
 * filled band and two diagonal arms. draw fills and outlines a square turned to the facing, shades
 * its front strip, adds two curved arm strokes and centers the name. As a striker with no neutral
 * or keeper flag, model returns 1 and the default rotation is PI/2.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class BasketballAltDefender
extends AbstractShape {
  
  static void factorize ()
  {
    ShapeFactory.register (new ShapeFactory ("basketball-A", 0, "drawer_bp_c_player") {
      @Override
      AbstractShape create () {
        return new BasketballAltDefender ();
      }
    });
  }

  BasketballAltDefender ()
  {
    super (false, true, false);
  }

  @Override
  Box icon ()
  {
    return new Box () {
      @Override
      public void draw (final Canvas _canvas, final double _left, final double _top, final double _width, final double _height) {
        // The icon radius is 0.27 of the slot's smaller side, and the square spans twice that
        // around the slot center.
        final double _diameter = (_width < _height ? _width : _height) * ICON_RADIUS;
        final double _boxLeft = _left + _width / 2 - _diameter;
        final double _boxTop = _top + _height / 2 - _diameter;
        final double _d2 = _diameter * 2;
        _canvas.solid (iconColor);
        // The band is 0.7*_diameter tall, out of a 2*_diameter square, and is filled before the
        // outline.
        _canvas.box (_boxLeft, _boxTop, _d2, _diameter * 0.7);
        _canvas.stroke (ICON_THICKNESS);
        _canvas.color (iconColor);
        _canvas.box (_boxLeft, _boxTop, _d2, _d2);
        // Arm endpoints are rounded; each arm runs from 0.8 to 1.5 radii sideways, with y offsets
        // of 0.1 to 0.8 radii subtracted.
        final double _centerX = Math.round (_left + _width / 2);
        final double _centerY = Math.round (_top + _height / 2);
        final double _left1 = Math.round (0.8 * _diameter);
        final double _left2 = Math.round (0.1 * _diameter);
        final double _right1 = Math.round (1.5 * _diameter);
        final double _right2 = Math.round (0.8 * _diameter);
        _canvas.line (_centerX - _left1, _centerY - _left2, _centerX - _right1, _centerY - _right2);
        _canvas.line (_centerX + _left1, _centerY - _left2, _centerX + _right1, _centerY - _right2);
      }
    };
  }

  @Override
  void draw (final Draw _draw,
             final Vertex _pos, // Absolute vertex
             final double _angle, // Absolute radian
             final double _radius,
             final int _playerLineColor,
             final int _playerFillFrom,
             final int _playerFillTo,
             final int _numberColor,
             final int _numberTo,
             final String _name,
             final boolean _reverse) {
    // View zoom; the arm paths scale their start point and reach by it.
    double _ratio = _draw.view ().zoom;
    double _diameter = prepare (_draw, _pos, _radius, _playerFillFrom, _playerFillTo);
    double _corner = _radius * PLAYERSTICK * 2;
    {
      // The circumradius is 1.41 body radii with corners 45 degrees off the facing, so each side
      // is about 2*_diameter long and one side faces _angle.
      Vertex[] _points = polygon (_pos, _diameter * 1.41, 4, _angle + Math.PI / 4);
      // The first call fills with the fill set by prepare; the second, after the colour and stroke
      // are set, outlines the same points.
      _draw.polygon (_points);
      _draw.color (_playerLineColor);
      _draw.stroke (_radius * LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 2);
      _draw.polygon (_points);
      // Points 1 and 2 are replaced by Vertex.middle points toward points 3 and 0 with factor 0.3,
      // so the refilled polygon is a strip along the side facing _angle.
      _points[1] = Vertex.middle (_points[0], _points[1], 0.3);
      _points[2] = Vertex.middle (_points[3], _points[2], 0.3);
      _draw.solid (_playerLineColor);
      _draw.polygon (_points);
    }
    {
      // corner
      int _cornerFrom = _playerLineColor;
      _draw.color (_cornerFrom);
      // Arm reach is the body radius plus _corner (0.34 radius units), scaled by zoom.
      double _leftX = _ratio * (_diameter + _corner);
      // Each arm starts on the edge a quarter turn (1.57) to one side of the facing and ends 1.0
      // rad off it; y terms are negated for the path coordinates.
      Path _r = new Path (_ratio * (Math.cos (_angle + 1.57) * _diameter),
                          -_ratio * (Math.sin (_angle + 1.57) * _diameter));
      _r.curve (Math.cos (_angle + 1.57) * _leftX,
                -Math.sin (_angle + 1.57) * _leftX,
                Math.cos (_angle + 1.0) * _leftX,
                -Math.sin (_angle + 1.0) * _leftX);
      // The path is placed relative to _pos.
      _draw.path (_r, _pos);
      _r = new Path (_ratio * (Math.cos (_angle - 1.57) * _diameter),
                     -_ratio * (Math.sin (_angle - 1.57) * _diameter));
      _r.curve (Math.cos (_angle - 1.57) * _leftX,
                -Math.sin (_angle - 1.57) * _leftX,
                Math.cos (_angle - 1.0) * _leftX,
                -Math.sin (_angle - 1.0) * _leftX);
      _draw.path (_r, _pos);
    }
    // The label center moves 0.2 body radii behind the facing, with the text sized for 0.82 of the
    // body radius.
    Vertex _nameOut = polar (_pos, _diameter * 0.2, _angle + Math.PI);
    text (_draw, _nameOut, _diameter * 0.82, _numberColor, _name);
  }
}
