/*
 * Popup listing the divider choices of a field's template in two columns of two-inch cells; it
 * applies the clicked one to the field and closes. open() builds a sample template from the
 * factory, sizes the popup by row count and starts a bulk model change, which hiding the control
 * commits. layers combines the field's variant with the sample's sample bits, so each cell can
 * show whether it is active.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PopupLayout;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.util.List;

public class FieldVariantChooser extends Control {
  static final int COLS = 2;

  Plan plan;
  Sprite anchor;
  Field field;
  int margin, unit, frame;
  int layers;
  Template template;
  List<Choice> dividers;

  public FieldVariantChooser (Plan plan, Sprite anchor) {
    super (context (anchor).domain ("popup"));
    // plan must be set before visible(false) below, because that override commits the plan's
    // model.
    this.plan = plan;
    this.anchor = anchor;
    margin = inch (0.08);
    frame = 4 + inch (0.04);
    unit = inch (2.0);
    visible (false);
  }

  private static Context context (Sprite anchor) { return new Context (anchor.context ().window (), anchor.context (), new PopupLayout (anchor, 100, 100)); }
  public boolean subpixels () { return true; }

  public boolean click (Vector point, Click button) {
    if (template != null) {
      // Cells start at frame pixels, so frame is subtracted before dividing by unit; a click with
      // a negative row or column or an index past the end is consumed without change.
      int row = ((int)point.y - frame) / unit;
      int col = ((int)point.x - frame) / unit;
      int index = col + row * COLS;
      if (row < 0 || col < 0 || index >= dividers.size ()) return true;
      if (field.apply (dividers.get (index))) {
        // Keeps the bits under the first divider's mask and ORs in the sample value, the same
        // formula open uses.
        layers = field.variant () & dividers.get (0).mask | template.sample;
        invalidate ();
        window ().close (this);
      }
    }
    return true;
  }

  public void open (Field field) {
    this.field = field;
    // The sample comes from the factory found by template name with argument 0xFFFFFF and is
    // separate from the field's own template.
    template = TemplateFactory.factory (field.template ().name (), 0xFFFFFF).sample ();
    dividers = template.variants.dividers ();
    // With no dividers the popup is not opened and no bulk change begins.
    if (dividers.size () > 0) {
      layers = field.variant () & dividers.get (0).mask | template.sample;
      // Rows round up: 3 dividers give (3 + 1) / 2 = 2 rows.
      int rows = (dividers.size () + COLS - 1) / COLS;
      int width = COLS * unit + 2 * frame, height = rows * unit + 2 * frame;
      context.layout (new PopupLayout (anchor, width, height));
      context.move (this, anchor);
      window ().open (this);
      plan.set ().model ().bulk ();
    }
  }

  public void visible (boolean flag) {
    super.visible (flag);
    if (!flag) plan.set ().model ().commit ();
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
    if (template != null) {
      int unitwidth = unit - 2 * margin;
      for (int i = 0; i < dividers.size (); i++) {
        int col = i % COLS;
        int row = i / COLS;
        int x = col * unit + frame, y = row * unit + frame;
        Choice choice = dividers.get (i);
        // Active cells get a red outline; each choice then draws clipped inside its margin.
        if (choice.active (layers)) {
          picture.color (0xFF0000);
          picture.box (x, y, unit, unit);
        }
        picture.clip (x + margin, y + margin, unitwidth, unitwidth);
        choice.draw (picture, layers, x + margin, y + margin, unitwidth, context ().skin ().font ());
        picture.clip ();
      }
    }
  }
}
