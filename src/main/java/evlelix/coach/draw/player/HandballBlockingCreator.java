package evlelix.coach.draw.player;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.gadgets.ClickCreator;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;
import evlelix.core.widget.skin.Box;

/**
 * Handball blocking creator for model.
 */
public class HandballBlockingCreator
extends ClickCreator
{
  public HandballBlockingCreator (Plan _plan, Group _form)
  {
    // Handball only: 2 is the handball bit of the sport mask.
    super (2, _plan, _form);
  }

  @Override
  protected Sketch create (Vertex _point)
  {
    return new HandballBlocking (plan, _point);
  }

  public static Box icon ()
  {
    return new Box () {

      @Override
      public void draw (final Canvas _canvas, final double _left, final double _top, final double _width, final double _height)
      {
        // Two parallel bars across the icon, the stem rising from the front bar, as HandballBlocking
        // draws it.
        final double _line1 = _top + 5 * _height / 12;
        // Example: a 24 px high icon gets bars 14 px wide (2 × round(7.2)) at top + 10 and top +
        // 14, with a 4 px stem above the upper bar.
        final double _line2 = _top + 7 * _height / 12;
        final double _y = _height / 6;
        // The centre and half-width are rounded to whole pixels, so the lines land on pixel
        // columns.
        final double _center = Math.round (_left + _width / 2);
        final double _x = Math.round (_height * 0.3);
        _canvas.color (0xE0E0E0);
        _canvas.line (_center - _x, _line1, _center + _x, _line1);
        _canvas.line (_center - _x, _line2, _center + _x, _line2);
        _canvas.line (_center, _line1 - _y, _center, _line1);
      }
    };
  }

}
