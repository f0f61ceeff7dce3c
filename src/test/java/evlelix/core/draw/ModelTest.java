/*
 * Places a player through PlanDriver, drags it, then clicks the undo and redo tools on the Swing
 * thread, checking the player's origin and the count of players after each click. The history is
 * placing first and moving second, so the first undo reverts the move and the second removes the
 * player.
 */
package evlelix.core.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.PlanDriver;
import evlelix.coach.draw.player.Player;
import evlelix.core.geometry.Vertex;

import org.junit.jupiter.api.Test;

/**
 * The undo and redo buttons step back and forth through the user's changes (a placed player,
 * its move); a new change after an undo drops what could have been redone.
 */
class ModelTest
{
   @Test
   void undoAndRedoStepThroughChanges() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Player player = d.player( 0, d.spot( -3, -3 ) );
      Vertex placed = new Vertex( player.getOrigin( 0 ) );
      // The drag starts at the player's own pixel position, so it grabs the player and carries it
      // toward spot (3, -5).
      d.drag( d.plan.set().view().pixel( placed ), d.spot( 3, -5 ) );
      Workspace.edt( () -> {
         Vertex moved = new Vertex( player.getOrigin( 0 ) );
         assertTrue( moved.distance( placed ) > 3 );
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         assertTrue( player.getOrigin( 0 ).distance( placed ) < 1e-9, "undo puts the player back" );
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         assertEquals( 0, d.all( Player.class ).size(), "undo takes the player away" );
         d.click( d.tool( "drawer_bp_redo", 0 ) );
         d.click( d.tool( "drawer_bp_redo", 0 ) );
         assertEquals( 1, d.all( Player.class ).size() );
         assertTrue( player.getOrigin( 0 ).distance( moved ) < 1e-9, "redo moves it again" );
         // This undo leaves the move redoable; placing a second player below must discard it.
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         return null;
      } );
      d.player( 2, d.spot( 3, 3 ) );
      Workspace.edt( () -> {
         d.click( d.tool( "drawer_bp_redo", 0 ) );
         // With nothing left to redo, the first player stays at its placed position rather than
         // moving again.
         assertTrue( player.getOrigin( 0 ).distance( placed ) < 1e-9, "nothing to redo after a new change" );
         return null;
      } );
   }
}
