/*
 * Keeps one int per sketch. The constructors take it directly, read it from an Atom under the
 * property's name, or copy it from another property for a new parent. modify sends a differing
 * value to the inherited change() with a setter lambda, load assigns it without history, and save
 * writes it under the name. Height, Skin and Length only fix that name.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

/**
 * An undoable whole-number attribute of a sketch (a type, an alpha, a size in millimetres), saved
 * under its name. The nested classes fix the name of common ones.
 */
public class IntegerProperty extends AbstractProperty
{
   /**
    * The only state; the nested subclasses use it unchanged.
    */
   protected int value;

   /**
    * Height in centimetres (players, hurdles).
    */
   public static class Height extends IntegerProperty
   {
      public Height(Plan plan, Sketch parent, int value)
      {
         super(plan, "height", parent, value);
      }

      public Height(Plan plan, Sketch parent, Atom atom, int fault)
      {
         super(plan, "height", parent, atom, fault);
      }

      public Height(Height property, Sketch parent)
      {
         super(property, parent);
      }
   }

   /**
    * Skin colour of a player.
    */
   public static class Skin extends IntegerProperty
   {
      public Skin(Plan plan, Sketch parent, int value)
      {
         super(plan, "skin", parent, value);
      }

      public Skin(Plan plan, Sketch parent, Atom atom, int fault)
      {
         super(plan, "skin", parent, atom, fault);
      }

      public Skin(Skin property, Sketch parent)
      {
         super(property, parent);
      }
   }

   /**
    * A length such as a ladder step.
    */
   public static class Length extends IntegerProperty
   {
      public Length(Plan plan, Sketch parent, int value)
      {
         super(plan, "length", parent, value);
      }

      public Length(Plan plan, Sketch parent, Atom atom, int fault)
      {
         super(plan, "length", parent, atom, fault);
      }

      public Length(Length property, Sketch parent)
      {
         super(property, parent);
      }
   }

   public IntegerProperty(Plan plan, String name, Sketch parent, int value)
   {
      super(plan, name, parent);
      this.value = value;
   }

   public IntegerProperty(Plan plan, String name, Sketch parent, Atom atom, int fault)
   {
      super(plan, name, parent);
      this.value = atom.integer(name, fault);
   }

   public IntegerProperty(IntegerProperty property, Sketch parent)
   {
      super(property, parent);
      // An int copy is independent of the source property's later changes.
      this.value = property.value;
   }

   public int value()
   {
      return value;
   }

   public void modify(int value)
   {
      // For example, with value 5, modify(5) does nothing, while modify(6) calls change(5, 6,
      // setter), and the setter performs the assignment.
      if (this.value != value)
         change(this.value, value, v -> this.value = v);
   }

   public void load(int value)
   {
      // Skips change(), so no history entry is made.
      this.value = value;
   }

   public void save(Atom atom)
   {
      // The key is the property's name, such as "height" for Height.
      atom.set(name, value);
   }
}
