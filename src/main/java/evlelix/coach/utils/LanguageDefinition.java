/*
 * Holds one language's captions, gathered key by key from one column of the language table, and
 * picks its code, native name, sort order and flag icon out of reserved keys. fault fills gaps
 * from another definition, and apply hands the caption map to the widget environment.
 */
package evlelix.coach.utils;

import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Box;

import java.util.HashMap;

public class LanguageDefinition
{
   protected static final double FLAG_SIZE = 0.32;
   
   protected String code, name, order;
   
   protected Box flag;
   
   protected HashMap<String, String> captionz;
   
   protected LanguageDefinition()
   {
      order = "";
      name = "";
      code = "";
      
      flag = Box.empty();
      
      captionz = new HashMap<String, String>();
   }
   
   protected boolean valid()
   {
      // A definition without a code or native name is left out of the language chooser.
      if (code.length() == 0 || name.length() == 0)
         return false;
      
      return true;
   }
   
   protected void load(String key, String value)
   {
      captionz.put(key, value);
      
      if (key.equals("language_code"))
         code = value;
      
      if (key.equals("language_name_native"))
      {
         name = value;

         // The lowercased native name is the sort key only until a non-empty language_order
         // arrives, which wins whichever of the two keys comes first.
         if (order.length() == 0)
            order = value.toLowerCase();
      }
      
      if (key.equals("language_order") && value.length() > 0)
         order = value.toLowerCase();
      
      if (key.equals("language_flag"))
         flag = Box.icon("flag/" + value + ".png", 0, FLAG_SIZE);
   }
   
   public void fault(LanguageDefinition definition)
   {
      if (definition == this)
         return;
      
      for (String key : definition.captionz.keySet())
      {
         String value = captionz.get(key);
         
         // Copies only keys that are missing here or hold blank text, so existing translations are
         // kept.
         if (value == null || value.trim().length() == 0)
            captionz.put(key, definition.captionz.get(key));
      }
   }
   
   public void apply()
   {
      Environment.captions(captionz);
   }
}
