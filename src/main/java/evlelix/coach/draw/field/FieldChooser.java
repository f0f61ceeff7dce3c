/*
 * Popup with one square tile for each registered template of a sport in three columns, plus a
 * strip of variant controls along the bottom. A click on a tile passes that factory's template to
 * the abstract set(Template); other clicks go to the current field template's variants, and a
 * non-negative id goes to set(int). open() supplies the field that click and draw read; while it
 * is null, draw paints only the frame.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

public abstract class FieldChooser extends Control {
  private static final double TILE = 1.4;
  private static final double BAR = 0.5;

  private static final int COLS = 3;

  private class FieldItem {
    TemplateFactory factory;
    Box icon;

    FieldItem (TemplateFactory factory) {
      this.factory = factory;
      icon = new Box () {
        // Fits the largest square that keeps margin on the shorter side and centres it along the
        // longer side: width 100, height 60 and margin 5 give size 50 at dx = x + 25, dy = y + 5.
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
          factory.sample.draw (picture, dx, dy, size, context ().skin ().font ());
          picture.clip ();
        }
      };
    }
  }

  Sprite anchor;
  ArrayList<FieldItem> templates;
  Field field;
  int margin, tile, knob;

  public FieldChooser (Sprite anchor, Sport sport) {
    // The height is half an inch plus one tile per row, with rows rounded up, so 4 templates give
    // (4 + 2) / 3 = 2 rows; 8 pixels are added to each side's total.
    super (new PopupContext (anchor, COLS * inch (TILE) + 8, inch (0.5) + inch (TILE) * ((TemplateFactory.count (sport.id ()) + COLS - 1) / COLS) + 8).domain ("choice"));
    visible (false);
    this.anchor = anchor;
    margin = inch (0.05);
    tile = inch (TILE);
    knob = inch (0.17);
    templates = new ArrayList<FieldItem> ();
    for (TemplateFactory factory : TemplateFactory.factories (sport.id ())) {
      templates.add (new FieldItem (factory));
    }
  }

  public boolean subpixels () { return true; }

  public boolean click (Vector point, Click button) {
    for (int i = 0; i < templates.size (); i++) {
      int col = i % COLS;
      int row = i / COLS;
      int left = col * tile + 8, top = row * tile + 8;
      // Tiles start 8 pixels in and are tile pixels square; right and bottom edges are exclusive,
      // so neighbouring tiles never both match.
      if (point.x >= left && point.y >= top && point.x < left + tile && point.y < top + tile) {
        set (templates.get (i).factory.template ());
        invalidate ();
        return true;
      }
    }
    // A click outside the tiles is consumed even when the variant strip returns a negative id.
    int id = field.template ().variants.click (point, 8, height () - 8 - 2 * knob, knob, field.variant ());
    if (id >= 0) set (id);
    return true;
  }

  public abstract void set (Template template);
  public abstract void set (int variant);

  public void open (Field field) {
    this.field = field;
    context.window ().open (this);
  }

  public void draw (Canvas picture, int width, int height) {
    Skin skin = context.skin ();
    picture.color (skin.frame ());
    picture.box (0, 0, width, height);
    int shading = skin.shading ();
    if (shading != -1) {
      picture.color (shading);
      picture.box (1, 1, width - 2, height - 2);
    }
    if (templates == null || field == null) return;
    for (int i = 0; i < templates.size (); i++) {
      FieldItem item = templates.get (i);
      int col = i % COLS;
      int row = i / COLS;
      int x = col * tile + 8, y = row * tile + 8;
      // The tile whose factory name matches the field's template name gets a filled box and a red
      // outline.
      if (item.factory.name == field.template ().name) {
        picture.solid (0x505050);
        picture.box (x, y, tile, tile);
        picture.color (0xFF0000);
        picture.box (x, y, tile, tile);
      }
      item.icon.draw (picture, x, y, tile, tile);
    }
    field.template ().variants.draw (picture, 8, height - 8 - 2 * knob, knob, field.variant ());
  }
}
