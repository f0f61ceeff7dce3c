/*
 * Shows a plan's court as a sketch: it holds a Template chosen by name and sport, an integer
 * variant of bit flags, and a grid that starts disabled. Width, length and variant come from the
 * plan's preferences or from a saved Atom when built, and are written back under keys prefixed by
 * the template category when they change. Drawing, bounds and 3D building all delegate to the
 * template with the current variant, and size changes go through the model as an undoable
 * SizeHistory.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.IntegerProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Grid;
import evlelix.core.draw.History;
import evlelix.core.draw.Model;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Field extends Sketch3D {
  private static final String PN_SKIN_ = "skin";
  private static final String PN_VARIANT = "variant";

  private Plan plan;
  private List<Element> elements;
  private Template template;
  private Grid grid;
  private IntegerProperty variant;

  public Field (Model model, Field field) {
    // Copies only the plan and template name, so the copy reads variant and sizes from preferences
    // again instead of taking the other field's values.
    this (model, field.plan, field.template ().name ());
  }

  public Field (Model model, Plan plan, String template) {
    super (model);
    this.plan = plan;
    this.template = TemplateFactory.template (template, plan.sport ().id ());
    elements = new ArrayList<Element> ();
    layer = 0;
    grid = new Grid (1.0);
    grid.enabled = false;
    // A stored preference wins; template.basic is used only when no value exists under the
    // category key.
    variant = new IntegerProperty (plan, PN_VARIANT, this,
      plan.preferences ().integer (variantName (), this.template.basic));
    // Preferences override the template's own dimensions, which serve as the fallback.
    this.template.width ().value (plan.preferences ().decimal (widthName (), this.template.width ().value ()));
    this.template.length ().value (plan.preferences ().decimal (lengthName (), this.template.length ().value ()));
  }

  public Field (Plan plan, Atom atom) {
    super (plan.set ().model ());
    this.plan = plan;
    template = TemplateFactory.template (atom.node (), plan.sport ().id ());
    elements = new ArrayList<Element> ();
    // -1 marks a missing key; template.validate turns the variant and skin pair into the starting
    // variant.
    int variant = atom.integer (PN_VARIANT, -1);
    int skin = atom.integer (PN_SKIN_, -1);
    this.variant = new IntegerProperty (plan, PN_VARIANT, this, template.validate (variant, skin));
    this.template.width ().value (atom.decimal ("width", this.template.width ().value ()));
    this.template.length ().value (atom.decimal ("length", this.template.length ().value ()));
    layer = 0;
    grid = new Grid (1.0);
    grid.enabled = false;
  }

  public String name () { return "field"; }
  private String variantName () { return template.category () + "Variant"; }
  private String widthName () { return template.category () + "Width"; }
  private String lengthName () { return template.category () + "Length"; }
  public boolean persistent () { return false; }
  public void rotate (double cos, double sin, boolean allowrotate) {}

  public void size (double newwidth, double newlength, Action action) {
    // The history is created before the new values are written, because its constructor reads the
    // current width and length as the undo state.
    plan.set ().model ().modify (new SizeHistory (newwidth, newlength, action));
    template.width ().value (newwidth);
    template.length ().value (newlength);
    plan.preferences ().set (widthName (), newwidth);
    plan.preferences ().set (lengthName (), newlength);
  }

  public void template (Template aTemplate) {
    template = aTemplate;
    // Switching templates reloads the variant saved for the new category and recomputes bounds
    // through update().
    variant.load (plan.preferences ().integer (variantName (), template.basic));
    update ();
  }

  public Template template () { return template; }
  public double focus () { return template.focus; }
  public double distance () { return template.distance; }
  public boolean blanco () { return template.blanco (variant.value ()); }

  public void grid (boolean flag) { grid.enabled = flag; }
  public boolean grid () { return grid.enabled; }
  public double font () { return template.font; }

  public void apply (int newVariant) {
    // Only a changed value is modified, invalidated and saved, so applying the current variant
    // does nothing.
    if (newVariant != variant.value ()) {
      variant.modify (newVariant);
      invalidate ();
      plan.preferences ().set (variantName (), newVariant);
    }
  }

  public boolean apply (Choice choice) {
    if (choice.variants.template.name () == template.name ()) {
      // Clears the choice's mask bits and ORs in its bits: variant 0x0001 with mask 0xFFFF and
      // bits 0x0202 gives 0x0202. Only a choice whose template name matches the current one is
      // applied, and true is returned only when the variant changed.
      int newvariant = variant.value () & ~choice.mask | choice.bits;
      if (newvariant != variant.value ()) {
        variant.modify (newvariant);
        invalidate ();
        plan.preferences ().set (variantName (), newvariant);
        return true;
      }
    }
    return false;
  }

  public void load (double atwidth, double atlength, int skin, int variant) {
    // Sizes of 1.0 or less leave the template's dimensions unchanged; the variant is validated and
    // loaded only when skin or variant is positive.
    if (atwidth > 1.0 && atlength > 1.0) {
      template.width ().value (atwidth);
      template.length ().value (atlength);
    }
    if (skin > 0 || variant > 0) this.variant.load (template.validate (variant, skin));
  }

  public int variant () { return variant.value (); }
  public void density (double factor) { grid.density (factor); }
  public void move (Vertex delta, boolean all) {}
  public void rotate (Vertex origin, double angle) {}

  public void update () {
    if (template != null) {
      // bounds feeds grid drawing and build(), so update must run after the template changes.
      bounds = template.calculate ();
    }
  }

  public int foreground () { return 306; }
  /**
   * foreground passes paint false and draw passes true; paint gates the grid, which is also never
   * drawn while the Draw is printing.
   */
  public void foreground (Draw draw, int stage, boolean printing) { draw (draw, stage, printing, false); }
  public void draw (Draw draw, int stage, boolean printing) { draw (draw, stage, printing, true); }
  /**
   * Animation draws stage 1 and paints only on frame 0.
   */
  public void animate (Draw draw, int frame, double progress, Path path) { draw (draw, 1, false, frame == 0); }

  private void draw (Draw draw, int stage, boolean printing, boolean paint) {
    if (template != null) {
      template.draw (draw, variant.value (), paint, printing);
      if (paint && grid != null && !draw.printing ()) {
        grid.draw (draw.canvas (), draw.view (), bounds.middle (), bounds, model.window.x, model.window.y);
      }
    }
  }

  public void draft (Draw draw) {
  }

  public void build (Model3D model3d, int edge) {
    // The 3D model gets the current bounds before the template adds its geometry for the current
    // variant.
    model3d.bounds (bounds);
    template.build (model3d, variant.value ());
  }

  public List<Element> elements () { return elements; }
  public boolean inner (Vertex point) { return false; }
  public void save (Atom atom) {}
  public Sketch copy (Model model, int forSelect) { return new Field (model, this); }

  /**
   * Undo entry holding old and new sizes; undo and redo write only the template dimensions and
   * then run the refresh action.
   */
  protected class SizeHistory extends History {
    double oldwidth, oldlength, newwidth, newlength;
    Action refresh;

    public SizeHistory (double aWidth, double aLength, Action refresh) {
      super (Field.this.id);
      oldwidth = template.width ().value ();
      oldlength = template.length ().value ();
      newwidth = aWidth;
      newlength = aLength;
      this.refresh = refresh;
    }

    public void undo () {
      template.width ().value (oldwidth);
      template.length ().value (oldlength);
      refresh.execute ();
    }

    public void redo () {
      template.width ().value (newwidth);
      template.length ().value (newlength);
      refresh.execute ();
    }

    public Sketch sketch () { return Field.this; }
  }
}
