/*
 * Defines the base for player markers drawn on a plan. Each subclass supplies an icon Box for a
 * picker and a draw method that renders the player at a position and facing. The subclasses shown
 * call prepare first to set the fill and get the scaled body radius, then build outlines with
 * polygon and polar, and finish with text to center a label. The three constructor flags fix the
 * default facing and what model returns.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.skin.Box;

public abstract class AbstractShape
{
  /**
   * Player radius.
   */
  public static final double PLAYERRADIUS = 0.3;
  /**
   * For human shape, extra stick thickness.
   */
  static final double PLAYERSTICK = 0.17;
  /**
   * For human shape, black outline thickness.
   */
  static final double LINETHICKNESS = 0.05;
  
  /**
   * ICON_RADIUS scales the smaller side of an icon slot into the icon radius, so a 40x30 slot
   * gives 30*0.27 = 8.1; ICON_THICKNESS is the icon stroke width.
   */
  static final double ICON_RADIUS = 0.27;
  static final double ICON_STICK = 0.39;
  static final double ICON_THICKNESS = 1.5;
  
  /**
   * Shared by every subclass icon for both strokes and fills; it is static and not final, so a
   * change applies to all icons drawn afterwards.
   */
  static int iconColor = 0xF0F0F0;
  
  /**
   * Only neutral, boy, girl and keeper affect what model returns; striker only chooses the initial
   * rotation.
   */
  boolean old;
  boolean neutral;
  boolean numbered;
  boolean boy;
  boolean girl;
  boolean striker;
  boolean keeper;
  /**
   * Default facing in radians: PI/2 for strikers, -PI/2 otherwise.
   */
  double rotation;
  
  String name;
  
  /**
   * Every shape starts with numbered on, boy, girl and old off, and an empty name, so text draws
   * nothing until a name is set.
   */
  AbstractShape (boolean neutral, boolean striker, boolean keeper)
  {
    this.neutral = neutral;
    this.striker = striker;
    this.keeper = keeper;
    boy = false;
    girl = false;
    old = false;
    numbered = true;
    name = "";
    rotation = striker ? Math.PI / 2 : -Math.PI / 2;
    
  }
  
  double rotation ()
  {
    return rotation;
  }
  
  /**
   * Convert this instance into model number.
   */
  int model ()
  {
    // Checks run in priority order: neutral wins over boy and girl, and keeper counts only when
    // none of those is set, so a neutral keeper still gives 0 and a plain striker gives 1.
    if (neutral) return 0;
    if (boy) return 3;
    if (girl) return 4;
    return keeper ? 2 : 1;
  }
  
  abstract Box icon ();
  
  /**
   * _fillto below zero asks for a solid fill when passed on to prepare.
   */
  abstract void draw (Draw _draw, Vertex _center, double _angle, double _radius,
                      int _player,
                      int _fill,
                      int _fillto,
                      int _number,
                      int _numberTo,
                      String _name,
                      boolean _direction);
  
  /**
   * Prepare player circle.
   */
  double prepare (Draw _draw,
                  Vertex _center,
                  double _radius,
                  int _fill,
                  int _fillto)
  {
    // Body radius is the given scale times 0.3, so a radius of 2 gives 0.6; prepare only sets the
    // fill, and the caller draws the shape afterwards.
    final double _playerRadius = _radius * PLAYERRADIUS;
    // A negative _fillto selects a solid fill; otherwise the gradient runs across the body's
    // bounding square, from center+(r,r) to center-(r,r).
    if (_fillto < 0)
    {
      _draw.solid (_fill);
    }
    else
    {
      _draw.gradient (_fill,
                      _fillto,
                      new Vertex (_center.x + _playerRadius, _center.y + _playerRadius),
                      new Vertex (_center.x - _playerRadius, _center.y - _playerRadius));
    }
    return _playerRadius;
  }
  
  /**
   * Create vertex at circle from angle.
   */
  Vertex polar (Vertex _center, double _radius, double _angle)
  {
    // Angle 0 points along +x, so center (1,1), radius 2, angle PI/2 gives about (1,3).
    return new Vertex (_center.x + _radius * Math.cos (_angle),
                       _center.y + _radius * Math.sin (_angle));
  }
  
  //---------------------------------------------------------------------------
  // pure drawing tools
  //---------------------------------------------------------------------------
  
  Vertex[] polygon (Vertex _center, double _radius, int _points, double _angle)
  {
    // Vertices start at _angle and step by 2*PI/_points; 4 points at PI/4 land at 45, 135, 225 and
    // 315 degrees. Zero points returns an empty array; a negative count throws
    // NegativeArraySizeException.
    final Vertex[] _out = new Vertex[_points];
    final double step = ((double)Math.PI * 2) / _points;
    for (int i = 0; i < _points; ++i)
    {
      _out[i] = polar (_center, _radius, _angle);
      _angle += step;
    }
    return _out;
  }
  
  /**
   * Effect arrow
   */
  Vertex[] arrow (Vertex[] _vertexes,
                  Vertex _center,
                  double _radius,
                  double _angle,
                  int _vertex)
  {
    // The inserted point lies opposite _angle.
    _angle += Math.PI;
    // The output is one longer than the input, and the new point goes just before index _vertex:
    // with 3 vertices and _vertex 1 the order is v0, tip, v1, v2. If _vertex is outside
    // 0..length-1, the last slot stays null.
    final Vertex[] _out = new Vertex[_vertexes.length + 1];
    int j = 0;
    for (int i = 0; i < _vertexes.length; ++i)
    {
      if (i == _vertex)
      {
        _out[j++] = polar (_center, _radius, _angle);
      }
      _out[j++] = _vertexes[i];
    }
    return _out;
  }
  
  /**
   * Splits coordinates into a parallel array of the same order and length, for array-based polygon
   * calls.
   */
  double[] X (Vertex[] _vertexes)
  {
    final double[] _out = new double[_vertexes.length];
    for (int i = 0; i < _vertexes.length; ++i)
    {
      _out[i] = _vertexes[i].x;
    }
    return _out;
  }
  
  double[] Y (Vertex[] _vertexes)
  {
    final double[] _out = new double[_vertexes.length];
    for (int i = 0; i < _vertexes.length; ++i)
    {
      _out[i] = _vertexes[i].y;
    }
    return _out;
  }
  
  void text (Draw _draw, Vertex _center, double _radius, int _color, String _text)
  {
    // Empty text draws nothing and leaves the font and colour unchanged.
    final int _count = _text.length ();
    if (_count > 0)
    {
      double _fontSize;
      // font size by text length
      switch (_count)
      {
        // Font height is 2*_radius times the factor: one character gives 1.5*_radius, two give
        // 1.14*_radius, and three or more give 0.76*_radius.
        case 1:
          _fontSize = 0.75;
          break;
        case 2:
          _fontSize = 0.57;
          break;
        default:
          _fontSize = 0.38;
          break;
      }
      _draw.font (2 * _radius * _fontSize);
      final double _width = _draw.width (_text);
      final double _height = _draw.ascent () - _draw.descent ();
      // Offsets by half the measured width and half the ascent-minus-descent height to center the
      // label on _center.
      final Vertex _point = new Vertex (_center.x - _width / 2,
                                        _center.y - _height / 2);
      _draw.color (_color);
      _draw.text (_text, _point);
    }
  }
}
