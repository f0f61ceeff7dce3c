/*
 * Gathers the key/value settings of a user account, one call to property per pair, keeping every
 * pair in a map and turning a few known keys into typed fields. Numeric keys fall back to a
 * default when missing or unparsable, the logo is Base64-decoded into a bitmap, and the message is
 * chosen by the account's language with English as the fallback. free and accessible then answer
 * access checks from the parsed access bits.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Base64;
import evlelix.core.platform.Bitmap;

import java.util.HashMap;

public class Account
{
   /**
    * Bit in access that separates free accounts from others; free and accessible test this bit
    * first.
    */
   public static final int ACCESS_BASIC    = 0x0001;

   public static final String ID = "id";
   public static final String NAME = "name";
   public static final String LOGO = "logo";
   public static final String TYPE = "licence";
   public static final String EXPR = "expiration";
   public static final String FUNC = "functions";

   HashMap<String, String> map;

   String name, language, message;

   /**
    * id and expiration stay -1 until their keys are seen, and access stays 0, which free treats as
    * a free account.
    */
   int id, access, expiration;

   Bitmap logo;

   public Account(String language)
   {
      this.language = language;
      this.map = new HashMap<String, String>();
      this.name = "";
      this.id = -1;
      this.access = 0;
      this.expiration = -1;
   }

   public void property(String key, String value)
   {
      if (key.equals(NAME))
         name = value;

      if (key.equals(LOGO))
      {
         logo = new Bitmap(Base64.decode(value));

         // A logo that does not decode into a valid bitmap leaves logo null.
         if (!logo.valid())
            logo = null;
      }

      if (key.equals(ID))
         id = parse(value, -1);

      if (key.equals(TYPE))
         access = parse(value, 0);

      // Writes shared static state in Utilities rather than a field of this account, so the last
      // account given this key decides it.
      if (key.equals(FUNC))
         Utilities.functions = parse(value, 0);

      if (key.equals(EXPR))
      {
         try
         {
            // Turns an absolute time in seconds into whole days remaining: a value 172800 seconds
            // ahead of now gives 2. An unparsable value keeps the previous expiration.
            expiration = (int) (Long.parseLong(value) - System.currentTimeMillis() / 1000) / 86400;
         }
         catch (NumberFormatException e)
         {
         }
      }

      // A message in the account language always wins, and English is taken only while no message
      // is set, so the order in which the two keys arrive does not change the result.
      if (key.equals("message_" + language))
      {
         message = value;
         map.put("message", value);
      }
      else if (key.equals("message_en") && message == null)
      {
         message = value;
         map.put("message", value);
      }

      // Every key, including the ones parsed above, is also kept raw for integer and string.
      map.put(key, value);
   }

   private int parse(String value, int preset)
   {
      if (value == null)
         return preset;

      try
      {
         return Integer.parseInt(value);
      }
      catch (NumberFormatException e)
      {
         return preset;
      }
   }

   public int integer(String key, int preset)
   {
      return parse(map.get(key), preset);
   }

   public String string(String key)
   {
      String value = map.get(key);
      return (value == null) ? "" : value;
   }

   public boolean free()
   {
      if ((access & ACCESS_BASIC) == 0)
         return true;

      return false;
   }

   public boolean accessible(int userId, int required)
   {
      // A free account grants access only to the user whose id matches the account id. Otherwise a
      // required value of 0 always passes, and a non-zero one passes when it shares at least one
      // bit with access.
      if ((access & ACCESS_BASIC) == 0)
      {
         if (userId == id)
            return true;

         return false;
      }

      if (required != 0 && (required & access) == 0)
         return false;

      return true;
   }

   public int id()
   {
      return id;
   }

   public String name()
   {
      return name;
   }

   public int expiration()
   {
      return expiration;
   }

   public Bitmap logo()
   {
      return logo;
   }
}
