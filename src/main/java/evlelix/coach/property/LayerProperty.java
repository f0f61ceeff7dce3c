package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

/**
 * The undoable drawing layer of a sketch, saved as "layer". The value is mirrored into the
 * sketch's layer field, which the model reads to draw, snap and select by layer; the plan maps
 * layers to scenes.
 */
public class LayerProperty extends AbstractProperty
{
   protected int value;

   /**
    * Every constructor goes through set() so sketch.layer matches the value from the start.
    */
   public LayerProperty(Plan plan, Sketch parent, int layer)
   {
      super(plan, "layer", parent);
      set(layer);
   }

   public LayerProperty(Plan plan, Sketch parent, Atom atom, int fault)
   {
      super(plan, "layer", parent);
      set(atom.integer(name, fault));
   }

   public LayerProperty(LayerProperty property, Sketch parent)
   {
      super(property, parent);
      set(property.value);
   }

   public int value()
   {
      return value;
   }

   public void modify(int layer)
   {
      // Undo and redo also go through set(), so the sketch's layer field follows them.
      if (value != layer)
         change(value, layer, this::set);
   }

   /**
    * Sets the layer without recording history.
    */
   public void set(int layer)
   {
      value = layer;
      // With no sketch only the value is kept.
      if (sketch != null)
         sketch.layer = layer;
   }

   public void save(Atom atom)
   {
      atom.set(name, value);
   }
}
