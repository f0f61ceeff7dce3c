package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;

import java.util.function.Consumer;

/**
 * Base of the undoable, persisted attributes of a sketch. A property knows its sketch, the model
 * that records its history and its name, which prefixes or names its keys in the saved atom.
 * Subclasses change their value through modify(), which goes through change() (recorded, set,
 * then impact()), or load() (not recorded).
 */
public abstract class AbstractProperty
{
   /**
    * Starts at 1 and only grows, so no id is ever 0 or reused within the session.
    */
   private static int serial = 1;

   /**
    * Identifier of the property in the history records of the session.
    */
   protected final int id;

   protected String name;
   protected Plan plan;
   /**
    * The model recording the history; null for a detached property (no plan), whose changes are
    * not recorded.
    */
   protected Model model;
   protected Sketch sketch;

   public AbstractProperty(Plan plan, String name, Sketch parent)
   {
      this.id = adhoc();
      this.plan = plan;
      this.name = name;
      // Without a plan there is no model, and record() then keeps no history.
      this.model = plan == null ? null : plan.set().model();
      this.sketch = parent;
   }

   /**
    * Copy for another sketch: same plan, model and name, a new id.
    */
   public AbstractProperty(AbstractProperty source, Sketch parent)
   {
      // A copy gets its own id, so its history entries stay apart from the source's.
      this.id = adhoc();
      this.plan = source.plan;
      this.name = source.name;
      this.model = source.model;
      this.sketch = parent;
   }

   /**
    * A fresh history id that belongs to no property, for changes recorded by sketches and the
    * plan themselves.
    */
   public static synchronized int adhoc()
   {
      // Synchronized, so concurrent callers never receive the same id.
      return serial++;
   }

   /**
    * Tells the sketch that one of its properties has changed.
    */
   public void impact()
   {
      if (sketch != null)
         sketch.impact();
   }

   /**
    * Records a change from original to last in the model's history; undo and redo hand the
    * matching value to the setter. Nothing is recorded for a detached property.
    */
   protected <T> void record(T original, T last, Consumer<T> setter)
   {
      if (model != null)
         model.modify(new Change<T>(original, last, setter));
   }

   /**
    * Changes the value from original to last: records the change, hands last to the setter and
    * tells the sketch.
    */
   protected <T> void change(T original, T last, Consumer<T> setter)
   {
      // The order is record, set, then impact, so the sketch is told only after the new value is
      // in place.
      record(original, last, setter);
      setter.accept(last);
      impact();
   }

   private class Change<T> extends History
   {
      private final T original, last;
      private final Consumer<T> setter;

      Change(T original, T last, Consumer<T> setter)
      {
         super(AbstractProperty.this.id, 500L);
         this.original = original;
         this.last = last;
         this.setter = setter;
      }

      @Override
      public void undo()
      {
         // Undo and redo call only the setter: they record nothing new and call no impact().
         setter.accept(original);
      }

      @Override
      public void redo()
      {
         setter.accept(last);
      }

      @Override
      public Sketch sketch()
      {
         return AbstractProperty.this.sketch;
      }
   }
}
