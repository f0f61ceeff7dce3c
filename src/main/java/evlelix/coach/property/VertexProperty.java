/*
 * Holds a vertex-valued property of a sketch and stores it in an Atom under the keys "x", "y" and
 * "z", each prefixed by the property name when one is set. Each change made through modify or move
 * first records a VertexHistory with the model, then replaces the value and calls impact, so undo
 * and redo can swap the old and new vertex back in. The nested D3 variant differs only in also
 * saving z, while the base save writes x and y and load reads all three.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

public class VertexProperty extends AbstractProperty
{
   /**
    * Within this class the field is only ever replaced by a new Vertex and never changed in place,
    * which lets VertexHistory keep the earlier instance for undo.
    */
   protected Vertex value;

   /**
    * Same property, but save also writes the z coordinate.
    */
   public static class D3 extends VertexProperty
   {
      public D3(VertexProperty property, Sketch parent)
      {
         super(property, parent);
      }

      public D3(Plan plan, Sketch parent)
      {
         super(plan, null, parent, new Vertex());
      }

      public D3(Plan plan, String name, Sketch parent)
      {
         super(plan, name, parent, new Vertex());
      }

      public D3(Plan plan, String name, Sketch parent, double x, double y)
      {
         super(plan, name, parent, new Vertex(x, y));
      }

      public D3(Plan plan, Sketch parent, Vertex vertex)
      {
         super(plan, null, parent, vertex);
      }

      public D3(Plan plan, String name, Sketch parent, Vertex vertex)
      {
         super(plan, name, parent, vertex);
      }

      public D3(Plan plan, Sketch parent, Atom atom)
      {
         super(plan, null, parent, atom);
      }

      public D3(Plan plan, String name, Sketch parent, Atom atom)
      {
         super(plan, name, parent, atom);
      }

      @Override
      public void save(Atom atom)
      {
         // With the name "pos" the keys become "posx", "posy" and "posz"; without a name the bare
         // axis letters are used, the same keys load reads.
         if (name == null)
         {
            atom.set("x", value.x);
            atom.set("y", value.y);
            atom.set("z", value.z);
         }
         else
         {
            atom.set(name + "x", value.x);
            atom.set(name + "y", value.y);
            atom.set(name + "z", value.z);
         }
      }
   }

   /**
    * Builds a new Vertex from the source's value instead of sharing the source's instance.
    */
   public VertexProperty(VertexProperty property, Sketch parent)
   {
      super(property, parent);
      value = new Vertex(property.value);
   }

   public VertexProperty(Plan plan, Sketch parent)
   {
      this(plan, null, parent, new Vertex());
   }

   public VertexProperty(Plan plan, String name, Sketch parent)
   {
      this(plan, name, parent, new Vertex());
   }

   public VertexProperty(Plan plan, String name, Sketch parent, double x, double y)
   {
      this(plan, name, parent, new Vertex(x, y));
   }

   public VertexProperty(Plan plan, Sketch parent, Vertex vertex)
   {
      this(plan, null, parent, vertex);
   }

   /**
    * Stores the caller's vertex instance as it is; the other value constructors all lead here.
    */
   public VertexProperty(Plan plan, String name, Sketch parent, Vertex vertex)
   {
      super(plan, name, parent);
      this.value = vertex;
   }

   public VertexProperty(Plan plan, Sketch parent, Atom atom)
   {
      this(plan, null, parent, atom);
   }

   /**
    * load builds its keys from the name field, so the name decides which atom entries are read.
    */
   public VertexProperty(Plan plan, String name, Sketch parent, Atom atom)
   {
      super(plan, name, parent);
      load(atom);
   }

   public Vertex value()
   {
      return value;
   }

   public void save(Atom atom)
   {
      if (name == null)
      {
         atom.set("x", value.x);
         atom.set("y", value.y);
      }
      else
      {
         atom.set(name + "x", value.x);
         atom.set(name + "y", value.y);
      }
   }

   /**
    * Replaces the value without recording history or calling impact, unlike modify.
    */
   public void load(double x, double y)
   {
      value = new Vertex(x, y);
   }

   public void load(Atom atom)
   {
      if (name == null)
         value = new Vertex(atom.decimal("x"), atom.decimal("y"), atom.decimal("z"));
      else
         value = new Vertex(atom.decimal(name + "x"), atom.decimal(name + "y"), atom.decimal(name + "z"));
   }

   /**
    * This is an identity check only: passing the current instance does nothing, but an equal
    * vertex in a new object still records history and calls impact. The history is built before
    * the assignment because VertexHistory captures the old value in its constructor.
    */
   public void modify(Vertex value)
   {
      if (this.value != value)
      {
         model.modify(new VertexHistory(value));
         this.value = value;
         impact();
      }
   }

   /**
    * Turns the point a quarter turn within a width-wide area and keeps z: clockwise, (x, y)
    * becomes (y, width - x), so with width 10 the point (2, 3) goes to (3, 8); counterclockwise it
    * becomes (width - y, x), giving (7, 2).
    */
   public void rotate(double width, double height, boolean clockwise)
   {
      if (clockwise)
         modify(new Vertex(value.y, width - value.x, value.z));
      else
         modify(new Vertex(width - value.y, value.x, value.z));
   }

   /**
    * Builds the new value from the current one and step, then records history and calls impact
    * like modify but without its identity check.
    */
   public void move(Vertex step)
   {
      Vertex vertex = new Vertex(value, step);
      model.modify(new VertexHistory(vertex));
      value = vertex;
      impact();
   }

   /**
    * Undo record for one change of value; undo and redo only assign the stored vertex back and do
    * not call impact.
    */
   protected class VertexHistory extends History
   {
      Vertex original, last;

      public VertexHistory(Vertex vertex)
      {
         super(VertexProperty.this.id, 500L);
         // Must run before the property's value is replaced, because the current value read here
         // becomes the undo target.
         original = VertexProperty.this.value;
         last = vertex;
      }

      @Override
      public void undo()
      {
         VertexProperty.this.value = original;
      }

      @Override
      public void redo()
      {
         VertexProperty.this.value = last;
      }

      @Override
      public Sketch sketch()
      {
         return VertexProperty.this.sketch;
      }
   }
}
