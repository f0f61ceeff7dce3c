package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.core.physics.Dimension;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Typing into a Number of limit 3 that takes at most 100: only digits go in, a fourth character
 * is refused, and a number past what the Observer allows is not passed on but shown as faulty.
 */
class NumberTest
{
   @Test
   void numberKeepsWithinItsLimit() throws Exception
   {
      Bench bench = new Bench();
      List<Double> heard = new ArrayList<>();
      Number number = Workspace.edt( () -> {
         Number n = new Number( bench.grid.cell( 1, 0 ), Dimension.integer, new Number.Observer()
         {
            @Override
            public boolean valid( double value, Dimension dimension )
            {
               return value <= 100;
            }

            @Override
            public void changed( double value, Dimension dimension )
            {
               heard.add( value );
            }
         } );
         // At most three characters go in.
         n.limit( 3 );
         bench.grid.arange();
         return n;
      } );
      bench.focus( number );
      // The x is refused. Then "4" and "42" pass, and "420" fills the limit but is over 100.
      Bench.type( "4x20" );
      assertEquals( 420, Workspace.edt( () -> number.value() ) );
      // 420 is not heard, because changed() gets only values that valid() accepts, and the field
      // stays faulty.
      assertEquals( List.of( 4.0, 42.0 ), heard );
      assertTrue( Workspace.edt( () -> number.faulty() ) );
   }
}
