/*
 * Registers and draws a triangular basketball striker marker. factorize registers a factory under
 * "basketball" with 0. icon paints an outlined triangle with a filled tip and two short arms. draw
 * fills and outlines a triangle pointing along the facing, fills its tip in the line colour, adds
 * two curved arm strokes and centers the name. As a striker with no neutral or keeper flag, model
 * returns 1 and the default rotation is PI/2.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class BasketballStriker
extends AbstractShape
{
  
  static void factorize ()
  {
    ShapeFactory.register (new ShapeFactory ("basketball", 0, "drawer_bp_b_player") {
      @Override
      AbstractShape create () {
        return new BasketballStriker ();
      }
    });
  }

  BasketballStriker ()
  {
    super (false, true, false);
  }

  @Override
  Box icon ()
  {
    return new Box () {
      @Override
      public void draw (final Canvas _canvas, final double _left, final double _top, final double _width, final double _height) {
        // _base is 1.2 times the usual icon radius, and the center is shifted 0.1*_base in +y.
        double _base = (_width < _height ? _width : _height) * ICON_RADIUS * 1.2;
        final double _centerX = Math.round (_left + _width / 2);
        final double _centerY = Math.round (_top + _height / 2 + _base * 0.1);
        // Equilateral triangle on a circle of radius _base: the apex is _base toward -y, and the
        // other corners are at ±sin(60°)*_base in x and +cos(60°)*_base in y, rounded.
        final double _x = Math.round (Math.sin (Math.PI / 3) * _base);
        final double _y = Math.round (Math.cos (Math.PI / 3) * _base);
        final double _ratio = 0.9;
        final double _xx[] = new double[3];
        final double _yy[] = new double[3];
        _xx[0] = _centerX;
        _yy[0] = _centerY - _base;
        _xx[1] = _centerX + _x;
        _yy[1] = _centerY + _y;
        _xx[2] = _centerX - _x;
        _yy[2] = _centerY + _y;
        _canvas.stroke (ICON_THICKNESS);
        _canvas.color (iconColor);
        _canvas.polygon (_xx, _yy);
        // The arrays are reused for a smaller triangle at the apex: corners ±0.9*_y across and
        // 0.9*_x along y, filled solid.
        _xx[1] = _xx[0] + (_y * _ratio);
        _xx[2] = _xx[0] - (_y * _ratio);
        _yy[1] = _yy[2] = _yy[0] + (_x * _ratio);
        _canvas.solid (iconColor);
        _canvas.polygon (_xx, _yy);
        // The arms run from 0.8 to 1.5 radii sideways, with y offsets of 0.01 to 0.5 radii
        // subtracted.
        final double _left1 = Math.round (0.8 * _base);
        final double _left2 = Math.round (0.01 * _base);
        final double _right1 = Math.round (1.5 * _base);
        final double _right2 = Math.round (0.5 * _base);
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
             final boolean _reverse)
  {
    double _diameter = prepare (_draw, _pos, _radius, _playerFillFrom, _playerFillTo);
    double _corner = _radius * PLAYERSTICK * 2;
    // View zoom; the arm paths scale their start and reach by it.
    double _ratio = _draw.view ().zoom;
    {
      // The first vertex is at _angle, so one corner points along the facing; the circumradius is
      // 1.4 body radii.
      Vertex[] _points = polygon (_pos, _diameter * 1.4, 3, _angle);
      _draw.polygon (_points);
      _draw.color (_playerLineColor);
      _draw.stroke (_radius * LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 2);
      _draw.polygon (_points);
      // Points 1 and 2 become Vertex.middle points between the front corner and themselves with
      // factor 0.4, so the refilled polygon is a smaller triangle at the front corner.
      _points[1] = Vertex.middle (_points[0], _points[1], 0.4);
      _points[2] = Vertex.middle (_points[0], _points[2], 0.4);
      _draw.solid (_playerLineColor);
      _draw.polygon (_points);
    }
    {
      // corner
      int _cornerFrom = _playerLineColor;
      _draw.color (_cornerFrom);
      double _leftX = _ratio * (_diameter + _corner);
      // The arms start at 0.85 radius a quarter turn to either side, bend through full reach on
      // that line and end at full reach 1.0 rad off the facing.
      Path _r = new Path (_ratio * (Math.cos (_angle + 1.57) * _diameter * 0.85),
                          -_ratio * (Math.sin (_angle + 1.57) * _diameter * 0.85));
      _r.curve (Math.cos (_angle + 1.57) * _leftX,
                -Math.sin (_angle + 1.57) * _leftX,
                Math.cos (_angle + 1.0) * _leftX,
                -Math.sin (_angle + 1.0) * _leftX);
      _draw.path (_r, _pos);
      _r = new Path (_ratio * (Math.cos (_angle - 1.57) * _diameter * 0.85),
                     -_ratio * (Math.sin (_angle - 1.57) * _diameter * 0.85));
      _r.curve (Math.cos (_angle - 1.57) * _leftX,
                -Math.sin (_angle - 1.57) * _leftX,
                Math.cos (_angle - 1.0) * _leftX,
                -Math.sin (_angle - 1.0) * _leftX);
      _draw.path (_r, _pos);
    }
    
    // The text is sized for 0.7 radius, which equals the triangle's inscribed radius (half the 1.4
    // circumradius), and moved only 0.07 radius back.
    Vertex _nameOut = polar (_pos, _diameter * 0.07, _angle + Math.PI);
    text (_draw, _nameOut, _diameter * 0.7, _numberColor, _name);
  }
}
