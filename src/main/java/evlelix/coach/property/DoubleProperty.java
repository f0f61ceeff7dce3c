package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

/**
 * An undoable real-valued attribute of a sketch (a width, a rate, an angle), saved under its name.
 * A bounded property keeps its value inside the range set by constraint(). Angle and Radius fix
 * the name of common ones.
 */
public class DoubleProperty extends AbstractProperty
{
   protected double value;
   /**
    * When true the value is clamped into the constraint range, if one is set.
    */
   protected boolean bounded;
   protected MinMax constraint;

   /**
    * A closed range [min, max].
    */
   public static class MinMax
   {
      public final double min, max;

      public MinMax(double min, double max)
      {
         this.min = min;
         this.max = max;
      }

      public double clamp(double value)
      {
         // Example: on [0, 1], 1.5 gives 1 and -0.2 gives 0. NaN fails both comparisons and passes
         // through unchanged.
         return value < min ? min : value > max ? max : value;
      }
   }

   /**
    * A direction in radians, kept in [0, 2π); rotate() turns it a quarter.
    */
   public static class Angle extends DoubleProperty
   {
      public Angle(Plan plan, Sketch parent, double value)
      {
         // Angles are unbounded: a constraint set on them is stored but never applied. The angle
         // is wrapped instead.
         super(plan, "angle", false, parent, normal(value));
      }

      public Angle(Plan plan, Sketch parent, Atom atom, double fault)
      {
         super(plan, "angle", false, parent, atom, fault);
         // The value read from the atom is wrapped after the base constructor has stored it.
         value = normal(value);
      }

      public Angle(Angle property, Sketch parent)
      {
         super(property, parent);
      }

      /**
       * A quarter turn, clockwise or counter-clockwise, matching VertexProperty.rotate.
       */
      public void rotate(boolean clockwise)
      {
         // Example: from 0, a clockwise turn gives -π/2, stored as 3π/2.
         modify(normal(value + (clockwise ? -Math.PI / 2 : Math.PI / 2)));
      }

      private static double normal(double angle)
      {
         double turn = 2 * Math.PI;
         // Java's % keeps the sign of the dividend, so -1 % 2π is -1 and needs one turn added,
         // giving 2π - 1.
         angle %= turn;
         return angle < 0 ? angle + turn : angle;
      }
   }

   /**
    * A radius in metres.
    */
   public static class Radius extends DoubleProperty
   {
      public Radius(Plan plan, Sketch parent, double value)
      {
         super(plan, "radius", false, parent, value);
      }

      public Radius(Plan plan, Sketch parent, Atom atom, double fault)
      {
         super(plan, "radius", false, parent, atom, fault);
      }

      public Radius(Radius property, Sketch parent)
      {
         super(property, parent);
      }
   }

   public DoubleProperty(Plan plan, String name, boolean bounded, Sketch parent, double value)
   {
      super(plan, name, parent);
      this.bounded = bounded;
      this.value = value;
   }

   public DoubleProperty(Plan plan, String name, boolean bounded, Sketch parent, Atom atom, double fault)
   {
      super(plan, name, parent);
      this.bounded = bounded;
      this.value = atom.decimal(name, fault);
   }

   public DoubleProperty(DoubleProperty property, Sketch parent)
   {
      super(property, parent);
      this.bounded = property.bounded;
      // The copy shares the same MinMax; its fields are final, so neither copy can change the
      // range of the other.
      this.constraint = property.constraint;
      this.value = property.value;
   }

   public double value()
   {
      return value;
   }

   /**
    * Sets the range of a bounded property and brings the current value into it.
    */
   public void constraint(MinMax constraint)
   {
      // Neither storing the range nor clamping the current value records history, so undo does not
      // restore a value clamped here.
      this.constraint = constraint;
      value = bound(value);
   }

   public void modify(double value)
   {
      // Clamping comes before the comparison, so a request that clamps to the current value
      // records nothing.
      value = bound(value);
      if (this.value != value)
         change(this.value, value, v -> this.value = v);
   }

   public void load(double value)
   {
      // Loaded values are clamped too, without history.
      this.value = bound(value);
   }

   public void save(Atom atom)
   {
      atom.set(name, value);
   }

   private double bound(double value)
   {
      // An unbounded property, or one with no range yet, keeps any value.
      return bounded && constraint != null ? constraint.clamp(value) : value;
   }
}
