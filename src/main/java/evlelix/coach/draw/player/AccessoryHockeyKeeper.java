/*
 * Draws a hockey keeper's stick as an accessory. icon paints a shaft with an angled tip into a
 * canvas slot, and draw renders the stick beside a player at a given facing. The down flag flips
 * only the icon vertically. mul sets how far the stick base sits out from the player's center.
 * draw strokes the shaft first and then the thicker tip, both scaled by _stick.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * Hockey keeper stick accessory.
 */
public class AccessoryHockeyKeeper
extends ShaleAccessory {
  
  /**
   * Stick is turned down.
   */
  boolean down;
  
  /**
   * Distance of the stick base from the center, as a multiple of _radius; it is 0.9 unless the
   * double constructor sets it.
   */
  double mul;
  
  /**
   * Radian offsets added to the facing for the tip direction: FEATHER_M when _direction is true,
   * FEATHER_N when false.
   */
  static final double FEATHER_N = 2.4;
  static final double FEATHER_M = 3.88;

  public AccessoryHockeyKeeper (boolean _down) {
    down = _down;
    mul = 0.9;
  }

  /**
   * This form always sets down to true.
   */
  public AccessoryHockeyKeeper (double _mul) {
    mul = _mul;
    down = true;
  }

  @Override
  public void icon (
    final Canvas _canvas, // Canvas
    final double _left,  // Slot left
    final double _top,   // Slot top
    final double _width,  // Slot width
    final double _height, // Slot height
    final double _diameter) {
    // _invert is -1 when down, which mirrors each y offset so the shaft sits _diameter on the
    // other side of the slot center.
    final double _invert = down ? -1 : 1;
    final double _l = _left + _width * 0.5;
    final double _t = _top + _width * 0.5;
    final double _stick = _diameter * 1.0;
    final double _feather = _diameter * 0.25;
    _canvas.line (_l - _stick, _t- _invert * _diameter, _l + _stick, _t - _invert * _diameter);
    // The tip starts at one end of the shaft and reaches _feather further outward and _feather
    // back toward the center row, a 45-degree hook; _invert picks the end.
    _canvas.line (_l - _invert * _stick, _t - _invert * _diameter, _l - _invert * (_stick + _feather), _t - _invert * _diameter + _invert * _feather);
  }
  
  @Override
  public void draw (final Draw _draw,
                    final Vertex _center,
                    final double _angle,
                    final double _radius,
                    final double _stick,
                    final int _playerColor,
                    final int _fill,
                    final int _fillto,
                    final int _numberColor,
                    final int _numberTo,
                    final String _name,
                    final boolean _direction) {
    final double _playerStick = _radius * mul;
    final double _playerFeather = _radius * 0.25;
    final double _c = Math.cos (_angle);
    final double _s = Math.sin (_angle);
    final double _sign = _direction ? -1 : 1;
    // _base lies _radius*mul along the facing.
    final Vertex _base = new Vertex (_center.x + _playerStick * _c, _center.y + _playerStick * _s);
    // 1.57 is about a quarter turn, so _side is a perpendicular offset of length _radius;
    // _direction true negates it, which puts the stick on the other side.
    final Vertex _side = new Vertex (_sign * _radius * Math.cos (_angle + 1.57), _sign * _radius * Math.sin (_angle + 1.57));
    final double _ang2 = _playerFeather * Math.cos (_angle + (_direction ? AccessoryHockeyKeeper.FEATHER_M : AccessoryHockeyKeeper.FEATHER_N));
    final double _ang3 = _playerFeather * Math.sin (_angle + (_direction ? AccessoryHockeyKeeper.FEATHER_M : AccessoryHockeyKeeper.FEATHER_N));
    final Vertex _feather = new Vertex (_ang2, _ang3);
    final Vertex _pivot = new Vertex (_base, _side);
    // The shaft runs from _base combined with -_side to _pivot, using the outline factor on
    // _stick; the tip is stroked afterwards with the thicker 0.1 factor.
    _draw.stroke (_stick * AbstractShape.LINETHICKNESS, Draw.Unit.METER, Canvas.Style.ROUND, 2);
    _draw.line (new Vertex (_base, _side.negative ()), _pivot);
    _draw.stroke (_stick * 0.1, Draw.Unit.METER, Canvas.Style.ROUND, 3);
    _draw.line (_pivot, new Vertex (_pivot, _feather));
  }
}
