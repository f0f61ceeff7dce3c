/*
 * Holds one boolean for a sketch. modify sends a differing value to the inherited change() with a
 * setter, load assigns it without history, and save writes it to an Atom as 1 or 0.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

/**
 * An undoable on/off attribute of a sketch, saved under its name.
 */
public class BoolProperty extends AbstractProperty
{
   protected boolean value;

   public BoolProperty(Plan plan, String name, Sketch parent, boolean value)
   {
      super(plan, name, parent);
      this.value = value;
   }

   public BoolProperty(Plan plan, String name, Sketch parent, Atom atom, boolean fault)
   {
      super(plan, name, parent);
      this.value = atom.bool(name, fault);
   }

   public BoolProperty(BoolProperty property, Sketch parent)
   {
      super(property, parent);
      this.value = property.value;
   }

   public boolean value()
   {
      return value;
   }

   public void modify(boolean value)
   {
      // Equal values stop here, so an unchanged value never reaches change().
      if (this.value != value)
         change(this.value, value, v -> this.value = v);
   }

   public void load(boolean value)
   {
      // Assigns directly and skips change(), so nothing is recorded.
      this.value = value;
   }

   public void save(Atom atom)
   {
      // Stored as the integer 1 or 0 under the property's name.
      atom.set(name, value ? 1 : 0);
   }
}
