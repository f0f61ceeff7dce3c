/*
 * Marks a basketball pass as three strokes: two parallel bars on either side of the origin and a
 * longer bar crossing both, all turned by the stored angle. Sizes come from the plan's
 * "player_size" parameter. The three constructors pass straight to HandballExtension to create at
 * a point, restore from stored data, or copy into a model, and copy uses the last. name returns
 * "basketball_pass".
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class BasketballPass
extends HandballExtension
{

  /**
   * @param _plan - plan
   * @param _angle - initial position
   */
  public BasketballPass (Plan _plan, Vertex _angle)
  {
    super (_plan, _angle);
  }

  /**
   * @param _plan - plan
   * @param _current - stored data
   */
  public BasketballPass (Plan _plan, Atom _current)
  {
    super (_plan, _current);
  }

  /**
   * @param _model - model
   * @param _parent - father
   * @param _source - original
   */
  public BasketballPass (Model _model, int _parent, BasketballPass _source)
  {
    super (_model, _parent, _source);
  }

  @Override
  public void draw (final Draw _draw, final int _alpha, final boolean _colored)
  {
    // With player_size 1: radius 0.5, stroke 0.05, bars 0.075 either side of the origin and 0.5
    // long, and a crossing bar 0.4 long.
    final double _diameter = plan.parameter ("player_size");
    final double _radius = _diameter / 2;
    final double _thickness = _diameter * 0.05;
    final double _player = _radius * 0.15;
    final double _c = _radius * 0.4;
    final double _cc = _radius * 0.5;
    // 1.571 is about a quarter turn, so offsets along _ang are perpendicular to the stored angle
    // and the bars run along it.
    final double _ang = angle.value () + 1.571;

    final Vertex _start = polar (origin.value (), _player, _ang);
    final Vertex _end1 = polar (origin.value (), -_player, _ang);
    
    // Only _alpha exactly 1 gives the dark stroke; any other value draws the lighter one.
    _draw.color (_alpha == 1 ? 0x181818 : 0xE0E0E0);
    _draw.stroke (_thickness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
    _draw.line (polar (_start, _cc, _ang + 1.571), polar (_start, _cc, _ang - 1.571));
    _draw.line (polar (_end1, _cc, _ang + 1.571), polar (_end1, _cc, _ang - 1.571));
    _draw.line (polar (origin.value (), _c, _ang), polar (origin.value (), -_c, _ang));
  }
  
  @Override
  public Sketch copy (Model _model, int _parent)
  {
    return new BasketballPass (_model, _parent, this);
  }
  
  @Override
  public String name ()
  {
    return "basketball_pass";
  }
}
