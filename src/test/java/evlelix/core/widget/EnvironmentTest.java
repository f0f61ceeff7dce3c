package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A caption follows the active language, also when the language changes after the caption was
 * made, and shows its key while the language has no text for it.
 */
class EnvironmentTest
{
   @Test
   @SuppressWarnings( "unchecked" )
   void captionResolvesFromTheActiveLanguage() throws Exception
   {
      Field field = Environment.class.getDeclaredField( "captions" );
      field.setAccessible( true );
      HashMap<String, String> before = new HashMap<>( (Map<String, String>) field.get( null ) );
      try
      {
         Caption yes = Environment.caption( "test_yes" );
         Environment.captions( new HashMap<>( Map.of( "test_yes", "Yes" ) ) );
         assertEquals( "Yes", yes.value() );
         Environment.captions( new HashMap<>( Map.of( "test_yes", "Igen" ) ) );
         assertEquals( "Igen", yes.value() );
         assertEquals( "test_no", Environment.caption( "test_no" ).value() );
      }
      finally
      {
         Environment.captions( before );
      }
   }
}
