/*
 * Exercises the plan's Selector through PlanDriver. Two players are placed, multiselect is armed
 * on the event thread, and the box drag runs off it. One event-thread block then turns, copies,
 * pastes and deletes, holding the same Selector and its live selections list throughout. A final
 * tap selects a player by its pixel position, and a key typed on the panel renames it.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.player.Player;
import evlelix.core.geometry.Vertex;

import org.junit.jupiter.api.Test;

/**
 * A box drawn in multiselect mode selects the players in it; the selection turns a quarter,
 * is copied and pasted two metres off, and the pasted copies are deleted; a typed character names
 * the player selected by a click.
 */
class SelectorTest
{
   @Test
   void boxSelectionTurnsCopiesPastesAndDeletes() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Player a = d.player( 0, d.spot( -2, 0 ) ), b = d.player( 2, d.spot( 2, 2 ) );
      Workspace.edt( () -> {
         d.click( d.tool( "drawer_bp_multiselect", 0 ) );
         return null;
      } );
      d.drag( d.spot( -4, -2 ), d.spot( 4, 4 ) );
      Workspace.edt( () -> {
         Selector selector = d.plan.selector();
         assertEquals( 2, selector.selections.size() );
         assertFalse( d.tool( "drawer_bp_multiselect", 0 ).active(), "multiselect ends with the box" );
         // The two-vertex constructor adds its arguments, as the paste offset below shows, so
         // apart is a minus b. If a lay 4 m left of b and 2 m below it, apart would be (-4, -2).
         Vertex apart = new Vertex( a.getOrigin( 0 ), b.getOrigin( 0 ).negative() );
         d.click( d.tool( "drawer_bp_rotate_selection", 1 ) );
         // Read after the turn, so an apart of (-4, -2) becomes (±2, ±4). The asserts compare
         // absolute values, so the direction of the turn does not matter.
         Vertex turned = new Vertex( a.getOrigin( 0 ), b.getOrigin( 0 ).negative() );
         assertEquals( Math.abs( apart.y ), Math.abs( turned.x ), 1e-6, "a quarter turn swaps the distances across and along" );
         assertEquals( Math.abs( apart.x ), Math.abs( turned.y ), 1e-6 );
         d.click( d.tool( "drawer_bp_copy", 0 ) );
         d.click( d.tool( "drawer_bp_paste", 0 ) );
         assertEquals( 4, d.all( Player.class ).size() );
         Vertex off = new Vertex( a.getOrigin( 0 ), new Vertex( 2, 2 ) );
         // The cast holds because only players were boxed. Finding a copy at a plus (2, 2) shows
         // that paste both offset the copy and left it selected.
         assertTrue( selector.selections.stream().anyMatch( p -> ( (Player) p ).getOrigin( 0 ).distance( off ) < 1e-6 ), "pasted 2 m off and selected" );
         d.click( d.tool( "drawer_bp_delete", 0 ) );
         assertEquals( 2, d.all( Player.class ).size() );
         // Delete removed only the selected pasted copies, which shows the selection had moved
         // from the originals to the copies.
         assertTrue( d.all( Player.class ).contains( a ) && d.all( Player.class ).contains( b ), "the originals stay" );
         return null;
      } );
      // Converting the origin back to pixels taps a where the turn moved it.
      d.tap( d.panel.plan().set().view().pixel( a.getOrigin( 0 ) ) );
      Workspace.edt( () -> {
         // The typed key reaches a only because the tap above selected it.
         d.panel.typed( '7' );
         assertEquals( "7", a.title() );
         return null;
      } );
   }
}
