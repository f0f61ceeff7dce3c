package evlelix.coach.property;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

/**
 * The undoable colour (0xAARRGGBB) of a sketch: an integer property saved as "color" that can
 * also give a colour that stands out on a white field.
 */
public class ColorProperty extends IntegerProperty
{
   /**
    * Drawn instead of a light colour where it would vanish: on a white (blanco) field or when
    * selected.
    */
   private static final int CONTRAST = 0x303030;

   public ColorProperty(Plan plan, Sketch parent, int value)
   {
      // The key is always "color", so a sketch has at most one colour stored under that key.
      super(plan, "color", parent, value);
   }

   public ColorProperty(Plan plan, Sketch parent, Atom atom, int fault)
   {
      super(plan, "color", parent, atom, fault);
   }

   public ColorProperty(ColorProperty property, Sketch parent)
   {
      super(property, parent);
   }

   /**
    * The colour to draw with: when contrast is asked for (a white field, or a selected sketch) a
    * light colour, gray above 224, is replaced by a dark one, keeping its alpha.
    */
   public int value(boolean contrast)
   {
      // Alpha is kept and only RGB is replaced, so 0x80F8F8F8 becomes 0x80303030 when
      // ColorButton.gray rates it above 224. Without contrast the stored value is returned
      // unchanged.
      if (contrast && ColorButton.gray(value) > 224)
         return (value & 0xFF000000) | CONTRAST;
      return value;
   }
}
