/*
 * Reads the bundled languages.csv, a tab-separated table whose lines each hold one caption key
 * followed by one column per language, into a list of LanguageDefinition objects, one per column.
 * Once loaded, blanks in every language are filled from the English column if there is one, and
 * the list is sorted by each language's order key. choices offers the valid languages to a
 * chooser, and apply switches the captions to a language code.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Utility;
import evlelix.core.widget.Chooser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LanguageMap
{
   protected String active;
   protected ArrayList<LanguageDefinition> languages;

   public LanguageMap()
   {
      // English stays the active code until apply succeeds with another one.
      active = "en";
      languages = new ArrayList<LanguageDefinition>();

      try
      {
         InputStream is = Utility.resource("languages.csv");

         // A missing resource or a read error leaves the list empty or partly filled, with no
         // error raised.
         if (is != null)
         {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF8"));

            String line;

            while ((line = br.readLine()) != null)
            {
               String language = "";
               String result = "";
               int cell = 0, pos = -1;

               // The first cell becomes the key, trimmed and lowercased, and each later cell goes
               // to language column cell - 1; the text after the last tab is loaded below, so
               // "code\ten\tde" puts "en" in column 0 and "de" in column 1.
               while ((pos = line.indexOf('\t')) >= 0)
               {
                  result = line.substring(0, pos);
                  line = line.substring(pos + 1);

                  if (cell == 0)
                     language = result.trim().toLowerCase();
                  else
                     load(cell - 1, language, result);

                  ++cell;
               }

               // A line with no tab yields no cells and is skipped.
               if (cell > 0)
                  load(cell - 1, language, line);
            }

            br.close();
         }
      }
      catch (IOException e)
      {
      }

      for (LanguageDefinition definition : languages)
      {
         // Fills every language from the first definition whose code is en, itself included, where
         // fault returns at once.
         if (definition.code.equals("en"))
         {
            for (LanguageDefinition current : languages)
            {
               current.fault(definition);
            }
            
            break;
         }
      }
      
      Collections.sort(languages, new Comparator<LanguageDefinition>()
      {
         @Override
         public int compare(LanguageDefinition one, LanguageDefinition other)
         {
            return one.order.compareTo(other.order);
         }
      });
   }

   private void load(int cell, String key, String value)
   {
      LanguageDefinition current;
      
      // Columns are created the first time a line reaches them, so a later line with more cells
      // adds new definitions.
      if (cell < languages.size())
      {
         current = languages.get(cell);
      }
      else
      {
         current = new LanguageDefinition();
         languages.add(current);
      }
      
      current.load(key, value);
   }

   public Chooser.Content choices()
   {
      Chooser.Content content = new Chooser.Content();

      for (LanguageDefinition definition : languages)
      {
         if (definition.valid())
            content.add(definition.code, definition.name, definition.flag);
      }

      return content;
   }

   /**
    * Needs an exact code match; an unknown code changes nothing and returns false.
    */
   public boolean apply(String code)
   {
      for (LanguageDefinition definition : languages)
      {
         if (code.equals(definition.code))
         {
            definition.apply();
            
            active = code;
            
            return true;
         }
      }

      return false;
   }

   public String active()
   {
      return active;
   }
}
