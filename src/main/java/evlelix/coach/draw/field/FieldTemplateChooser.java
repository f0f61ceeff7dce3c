/*
 * Template picker built on the generic Choice widget: each factory for the sport becomes an item
 * whose box paints the factory's sample. Selecting an item passes factory.template() to the
 * abstract set. The popup is sized for three columns and two rows of two-inch tiles plus 8 pixels.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class FieldTemplateChooser extends evlelix.core.widget.Choice {
  protected class FieldItem extends evlelix.core.widget.Choice.Item {
    private TemplateFactory factory;

    public FieldItem (TemplateFactory factory, final int margin) {
      super (new Box () {
        // Same square fit as FieldChooser: the shorter side minus twice the margin, centred along
        // the longer side.
        public void draw (Canvas picture, double x, double y, double width, double height) {
          double dx, dy, size;
          if (width <= height) {
            size = width - 2 * margin;
            dx = x + margin;
            dy = y + (height - size) / 2;
          } else {
            size = height - 2 * margin;
            dx = x + (width - size) / 2;
            dy = y + margin;
          }
          picture.clip (dx, dy, size, size);
          factory.sample.draw (picture, dx, dy, size, FieldTemplateChooser.this.context ().skin ().font ());
          picture.clip ();
        }
      });
      this.factory = factory;
    }

    public void selected () { FieldTemplateChooser.this.set (factory.template ()); }
  }

  private static final double COLS = 3.0;
  private static final double ROWS = 2.0;
  private static final double TILE = 2.0;

  public FieldTemplateChooser (Sprite anchor, Sport sport) {
    super (new PopupContext (anchor, inch (COLS * TILE) + 8, inch (ROWS * TILE) + 8).domain ("choice"), inch (TILE), inch (TILE));
    int margin = inch (0.09);
    ArrayList<Item> content = new ArrayList<Item> ();
    for (TemplateFactory factory : TemplateFactory.factories (sport.id ())) {
      content.add (new FieldItem (factory, margin));
    }
    subpixels = true;
    content (content);
  }

  public abstract void set (Template fieldtemplate);
}
