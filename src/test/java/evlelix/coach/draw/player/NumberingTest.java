package evlelix.coach.draw.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenletix.Workspace;

import evlelix.coach.draw.PlanDriver;

import org.junit.jupiter.api.Test;

/**
 * With numbering and series on, players placed one after another get the next free numbers
 * and the player tool stays armed; series off lets the tool go after one placement.
 */
class NumberingTest
{
   @Test
   void seriesNumbersPlayersAndKeepsTheToolArmed() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         // Numbering and series are both turned on before the player tool is armed.
         d.tool( "drawer_bp_numbering", 0 ).action();
         d.tool( "drawer_bp_serie", 0 ).action();
         d.click( d.players( 0 ) );
         return null;
      } );
      try
      {
         d.tap( d.spot( -3, -4 ) );
         d.tap( d.spot( 3, -4 ) );
         assertEquals( 2, d.all( Player.class ).size(), "the tool stays armed in series mode" );
         assertEquals( "1", d.all( Player.class ).get( 0 ).title() );
         assertEquals( "2", d.all( Player.class ).get( 1 ).title() );
      }
      finally
      {
         // Turned off in reverse order, even if an assertion fails.
         Workspace.edt( () -> {
            d.tool( "drawer_bp_serie", 0 ).action();
            d.tool( "drawer_bp_numbering", 0 ).action();
            return null;
         } );
      }
      // Turning series off let go of the armed tool, so this tap places no player.
      d.tap( d.spot( 0, 4 ) );
      assertEquals( 2, d.all( Player.class ).size(), "series off released the tool after the last one" );
   }
}
