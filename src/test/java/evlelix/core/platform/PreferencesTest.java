package evlelix.core.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Settings survive save() into a new instance; set() alone stays in memory, and an absent or
 * removed key gives the default.
 */
class PreferencesTest
{
   @Test
   void savedValuesComeBackAndAbsentKeysGiveTheDefault()
   {
      Preferences p = new Preferences( "coretests" );
      // Quotes, an equals sign, a newline and a hash must all survive the file format.
      p.set( "name", "Zoë = \"coach\"\n#2" );
      p.set( "count", 7 );
      p.set( "ratio", 0.25 );
      p.set( "gone", "x" );
      p.set( "gone", null );
      p.save();
      // This change comes after save(), so it is not written and q still reads 7.
      p.set( "count", 9 );
      // The name with the .properties ending reaches the same settings that p saved.
      Preferences q = new Preferences( "coretests.properties" );
      assertEquals( "Zoë = \"coach\"\n#2", q.string( "name" ) );
      assertEquals( 7, q.integer( "count" ) );
      assertEquals( 0.25, q.decimal( "ratio", 0 ) );
      assertFalse( q.contains( "gone" ) );
      assertEquals( 5, q.integer( "absent", 5 ) );
      // A value that is not a number gives the default.
      assertEquals( 5, q.integer( "name", 5 ) );
      assertEquals( "", q.string( "absent" ) );
   }
}
