package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.gadgets.Sign;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

/**
 * An undoable text attribute of a sketch, saved under its name. Title is the caption of a sketch;
 * Figure is the symbol of a sign.
 */
public class StringProperty extends AbstractProperty
{
   protected String value;

   /**
    * The caption typed on a sketch.
    */
   public static class Title extends StringProperty
   {
      public Title(Plan plan, Sketch parent, String value)
      {
         super(plan, "title", parent, value);
      }

      public Title(Plan plan, Sketch parent, Atom atom, String fault)
      {
         super(plan, "title", parent, atom, fault);
      }

      public Title(Title property, Sketch parent)
      {
         super(property, parent);
      }
   }

   /**
    * The symbol of a sign; an unknown stored symbol falls back to the default one.
    */
   public static class Figure extends StringProperty
   {
      public Figure(Plan plan, Sketch parent, String value)
      {
         super(plan, "figure", parent, value);
      }

      public Figure(Plan plan, Sketch parent, Atom atom)
      {
         super(plan, "figure", parent, atom, Sign.fault());
         // Only a figure read from an atom is checked; one passed to the other constructors is
         // kept as given.
         if (!Sign.valid(value))
            value = Sign.fault();
      }

      public Figure(Figure property, Sketch parent)
      {
         super(property, parent);
      }
   }

   public StringProperty(Plan plan, String name, Sketch parent)
   {
      this(plan, name, parent, "");
   }

   public StringProperty(Plan plan, String name, Sketch parent, String value)
   {
      super(plan, name, parent);
      // Null text is stored as the empty string, so the equals() in modify() has a value to call
      // it on.
      this.value = value == null ? "" : value;
   }

   public StringProperty(Plan plan, String name, Sketch parent, Atom atom, String fault)
   {
      super(plan, name, parent);
      // A null fault is turned into the empty string before it is passed to the atom.
      this.value = atom.string(name, fault == null ? "" : fault);
   }

   public StringProperty(StringProperty property, Sketch parent)
   {
      super(property, parent);
      this.value = property.value;
   }

   public String value()
   {
      return value;
   }

   public void modify(String value)
   {
      if (value == null)
         value = "";
      // The same text records no undo step.
      if (!this.value.equals(value))
         change(this.value, value, v -> { this.value = v; refresh(); });
   }

   public void load(String value)
   {
      this.value = value == null ? "" : value;
      // The constructors do not call refresh(); only modify(), undo, redo and load() do.
      refresh();
   }

   /**
    * Called after every change of the value, including undo and redo; subclasses keep what they
    * derive from the text in step here. Does nothing by default.
    */
   public void refresh()
   {
   }

   public void save(Atom atom)
   {
      atom.set(name, value);
   }
}
