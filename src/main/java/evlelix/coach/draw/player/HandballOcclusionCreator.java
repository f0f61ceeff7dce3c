package evlelix.coach.draw.player;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.gadgets.ClickCreator;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;
import evlelix.core.widget.skin.Box;

/**
 * Handball occlusion creator for model.
 */
public class HandballOcclusionCreator
extends ClickCreator
{
  public HandballOcclusionCreator (Plan _plan, Group _form)
  {
    // Handball only: 2 is the handball bit of the sport mask.
    super (2, _plan, _form);
  }

  @Override
  protected Sketch create (Vertex _point)
  {
    return new HandballOcclusion (plan, _point);
  }

  public static Box icon ()
  {
    return new Box () {

      @Override
      public void draw (final Canvas _canvas, final double _left, final double _top, final double _width, final double _height)
      {
        // One bar with its ends bent down and a short tick up from the middle, the bracket that
        // HandballOcclusion draws.
        final double _line = _top + _height / 2;
        final double _y = _height / 8;
        final double _center = Math.round (_left + _width / 2);
        // Example: a 24 px high icon gets a 14 px bar at top + 12, ends bent down 3 px and a 3 px
        // tick up from the middle.
        final double _x = Math.round (_height * 0.3);
        _canvas.color (0xE0E0E0);
        _canvas.line (_center - _x, _line, _center + _x, _line);
        _canvas.line (_center - _x, _line, _center - _x, _line + _y);
        _canvas.line (_center + _x, _line, _center + _x, _line + _y);
        _canvas.line (_center, _line, _center, _line - _y);
      }
    };
  }

}
