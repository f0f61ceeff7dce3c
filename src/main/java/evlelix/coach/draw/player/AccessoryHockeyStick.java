/*
 * Draws a plain hockey stick accessory. icon paints a slanted shaft ending in a short blade. draw
 * renders the shaft from a point near the player's side out past the front along the facing, then
 * adds a blade stroke at the shaft end. The down flag mirrors only the icon vertically; draw
 * mirrors its geometry through _direction instead.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * Simple hockey stick accessory.
 */
public class AccessoryHockeyStick
extends ShaleAccessory {
  
  /**
   * Stick is turned down.
   */
  boolean down;
  
  /**
   * Radian offsets from the facing: FEATHER_O tilts the shaft end and FEATHER_M turns the blade
   * about a quarter turn; draw flips each sign when _direction is false.
   */
  static final double FEATHER_O = 0.1;
  static final double FEATHER_N = 1.56;
  static final double FEATHER_M = -1.56;

  public AccessoryHockeyStick (boolean _down) {
    down = _down;
  }

  @Override
  public void icon (
    final Canvas _canvas, // Canvas
    final double _left,  // Slot left
    final double _top,   // Slot top
    final double _width,  // Slot width
    final double _height, // Slot height
    final double _diameter) {
    final double _invert = down ? -1 : 1;
    final double _l = _left + _width * 0.5;
    final double _t = _top + _width * 0.5;
    // _bent is the shaft's horizontal reach, and _top2 is its upper end, 1.3 diameters from the
    // center row and on the other side when down.
    final double _bent = _diameter * 1.1;
    final double _top2 = _t - _invert * _diameter * 1.3;
    _canvas.line (_l + _invert * _bent, _t, _l, _top2);
    // The blade runs 0.4 diameters from the shaft top, toward the side opposite the shaft's lower
    // end.
    _canvas.line (_l, _top2, _l - _invert * (_diameter * 0.4), _top2);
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
    // The shaft end (_base) sits 1.4 radii out, turned 0.1 rad, and the lower point (_down) sits
    // 0.9 radii out, turned 1.3 rad, so the shaft runs from one side toward the front.
    final double _playerStick = _radius * 1.4;
    final double _playerFeather = _radius * 0.9;
    final double _feather = _radius * 0.25;
    final double _ang1 = _angle + (_direction ? FEATHER_O : -FEATHER_O);
    final double _ang2 = _angle + (_direction ? 1.3 : -1.3);
    final double _ang3 = _angle + (_direction ? FEATHER_M : -FEATHER_M);
    final Vertex _base = new Vertex (_center.x + _playerStick * Math.cos (_ang1), _center.y + _playerStick * Math.sin (_ang1));
    final Vertex _down = new Vertex (_center.x + _playerFeather * Math.cos (_ang2), _center.y + _playerFeather * Math.sin (_ang2));
    // _feather1 is a 0.25-radius offset turned about a quarter turn from the facing; combined with
    // _base, it gives the blade's far end.
    final Vertex _feather1 = new Vertex (_feather * Math.cos (_ang3), _feather * Math.sin (_ang3));
    // The shaft is stroked with the outline factor, then the blade with the thicker 0.1 factor.
    _draw.stroke (_stick * AbstractShape.LINETHICKNESS, Draw.Unit.METER, Canvas.Style.ROUND, 2);
    _draw.line (_down, _base);
    _draw.stroke (_stick * 0.1, Draw.Unit.METER, Canvas.Style.ROUND, 3);
    _draw.line (_base, new Vertex (_base, _feather1));
  }
}
