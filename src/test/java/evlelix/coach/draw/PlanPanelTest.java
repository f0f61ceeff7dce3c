/*
 * Checks the plan view through a PlanDriver, which supplies a workspace, court spots, taps, drags,
 * tool lookups and button presses by resource key. Taps and drags run outside Workspace.edt, and
 * their assertions follow in a later edt block. Button presses and model reads happen inside one
 * block. Undo is checked through the drawer_bp_undo tool. Several tests read plan parameters or
 * per-phase origins before and after a step and compare them.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.BallPanel;
import evlelix.coach.draw.gadgets.Nimbolo;
import evlelix.coach.draw.gadgets.NimboloCreator;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerPanel;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Sprite;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

import org.junit.jupiter.api.Test;

/**
 * The plan's view: the pop-up editors of a clicked player and ball, the phase buttons of the view bar
 * (a deleted phase taking its positions along), the automatic arrows between phases,
 * the size button, and panning and zooming.
 */
class PlanPanelTest
{
   @Test
   void popupEditsTheClickedPlayerInOneUndoStep() throws Exception
   {
      PlanDriver d = new PlanDriver();
      // Places a player in phase 0 and taps its pixel, which leaves the player's pop-up visible.
      Player player = d.player( 0, d.spot( -3, -3 ) );
      d.tap( d.plan.set().view().pixel( player.getOrigin( 0 ) ) );
      Workspace.edt( () -> {
         PlayerPanel popup = Workspace.find( d.w.window, PlayerPanel.class ).stream().filter( PlayerPanel::visible ).findFirst().get();
         // The mirror button flips the player. The typed '5' goes to the plan panel and becomes
         // the title while the pop-up is open.
         PlanDriver.button( popup, "drawer_player_mirror", 0 ).action();
         d.panel.typed( '5' );
         assertTrue( player.flip() );
         assertEquals( "5", player.title() );
         return null;
      } );
      // Tapping empty court clears the selection and closes the pop-up.
      d.tap( d.spot( 4, 8 ) );
      Workspace.edt( () -> {
         assertNull( d.plan.selector().selected() );
         assertEquals( 0, Workspace.find( d.w.window, PlayerPanel.class ).stream().filter( PlayerPanel::visible ).count(), "the pop-up closes" );
         // A single undo must revert both the flip and the title, and must leave the player in
         // place.
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         assertFalse( player.flip(), "one undo takes back every edit of the pop-up" );
         assertEquals( "", player.title() );
         assertEquals( 1, d.all( Player.class ).size() );
         return null;
      } );
   }

   @Test
   void plusUnderTheSizeLabelOfAGadgetPopupStepsTheSize() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         // Picks the ball tool. Two taps at the same spot then leave a visible ball pop-up.
         d.click( d.tool( "drawer_bp_ball", 0 ) );
         return null;
      } );
      d.tap( d.spot( 3, 3 ) );
      d.tap( d.spot( 3, 3 ) );
      BallPanel popup = Workspace.edt( () -> Workspace.find( d.w.window, BallPanel.class ).stream().filter( BallPanel::visible ).findFirst().get() );
      double size = Workspace.edt( () -> d.plan.parameter( Ball.BALLSIZE ) );
      // Hits the plus control at its centre: x is the margin plus two and a half cells, and y is
      // the margin plus half a cell. For example, margin 4 and size 20 give (54, 14).
      Vertex plus = new Vertex( PopupPanelOld.margin + 2.5 * PopupPanelOld.size, PopupPanelOld.margin + PopupPanelOld.size / 2 );
      // A drag that starts and ends at one point acts as a click on the pop-up component, and the
      // ball size parameter must grow.
      PlanDriver.drag( popup.component(), plus, plus );
      assertTrue( Workspace.edt( () -> d.plan.parameter( Ball.BALLSIZE ) ) > size );
   }

   @Test
   void phasesAreAddedSteppedAndDeleted() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         // Two adds leave three phases, with the last one added, index 2, current.
         d.press( "drawer_bp_add_phase", false );
         d.press( "drawer_bp_add_phase", false );
         assertEquals( 2, d.plan.scene() );
         assertEquals( 3, d.plan.scenes() );
         // drawer_bp_phase with false steps back. Three presses from phase 2 go 1, 0 and then stay
         // at 0.
         d.press( "drawer_bp_phase", false );
         d.press( "drawer_bp_phase", false );
         d.press( "drawer_bp_phase", false );
         assertEquals( 0, d.plan.scene(), "no step before the first phase" );
         // With true it steps forward to phase 1, which is then deleted after the confirmation.
         // The current phase falls back to 0 and two phases remain.
         d.press( "drawer_bp_phase", true );
         d.press( "drawer_bp_delete_phase", false );
         d.confirm( "drawer_delete_phase" );
         assertEquals( 0, d.plan.scene() );
         assertEquals( 2, d.plan.scenes() );
         // The ghost button cycles through GHOST_PAST_ICONS and wraps after the last one. For
         // example, with 3 icons a value of 2 becomes 0.
         int ghosts = d.plan.ghostPast2D();
         d.press( "drawer_bp_ghost_prev_phase", false );
         assertEquals( ( ghosts + 1 ) % Plan.GHOST_PAST_ICONS.length, d.plan.ghostPast2D() );
         return null;
      } );
   }

   @Test
   void deletedPhaseTakesItsPositionsAlongAndUndoBringsThemBack() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Player player = d.player( 0, d.spot( -3, -3 ) );
      // Copied so the later comparison uses this value even if the vertex returned by getOrigin
      // changes.
      Vertex first = new Vertex( player.getOrigin( 0 ) );
      d.press( "drawer_bp_add_phase", false );
      // Adding a phase makes it current, so the drag moves only the player's phase 1 position.
      d.drag( d.plan.set().view().pixel( first ), d.spot( 3, -6 ) );
      PlanDriver.pause();
      Workspace.edt( () -> {
         Vertex second = new Vertex( player.getOrigin( 1 ) );
         d.press( "drawer_bp_delete_phase", false );
         d.confirm( "drawer_delete_phase" );
         assertEquals( 1, d.plan.scenes() );
         d.press( "drawer_bp_add_phase", false );
         assertTrue( player.getOrigin( 1 ).distance( first ) < 1e-9, "a new phase starts from the one before, not from the deleted one" );
         // Two undos are needed: the first takes back the new phase and the second takes back the
         // delete, which restores phase 1 with its dragged position.
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         assertEquals( 2, d.plan.scenes() );
         assertTrue( player.getOrigin( 1 ).distance( second ) < 1e-9, "undo of the delete brings the phase's position back" );
         return null;
      } );
   }

   @Test
   void deletingTheFirstPhaseKeepsANimboloPlacedInItOnTheCourt() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         // Adds a phase, then steps back to phase 0 so the nimbolo is placed in the first phase.
         d.press( "drawer_bp_add_phase", false );
         d.press( "drawer_bp_phase", false );
         // The nimbolo tool sits in a choice button's list. A long click opens the list, selecting
         // the item makes it the tool, and the return stops the search at the first match.
         for ( ChoiceToolButton button : d.tools( ChoiceToolButton.class ) )
            for ( ChoiceToolItem item : button.list.items )
               if ( item.tool instanceof NimboloCreator )
               {
                  button.click( new Sprite.Vector( 1, 1 ), Sprite.Click.LONG );
                  item.selected();
                  return null;
               }
         return null;
      } );
      // A tap on the court places the nimbolo.
      d.tap( d.spot( 3, 3 ) );
      Nimbolo nimbolo = Workspace.edt( () -> {
         d.press( "drawer_bp_delete_phase", false );
         d.confirm( "drawer_delete_phase" );
         // Deleting phase 0 leaves the added phase as the only one. The remaining nimbolo is taken
         // as the last Nimbolo found.
         return (Nimbolo) d.last( Nimbolo.class );
      } );
      d.shot();
      int color = Workspace.edt( nimbolo::color );
      assertEquals( ColorButton.lastGadget(), color, "the phase left keeps the nimbolo's colour" );
   }

   @Test
   void automaticArrowsFollowTheMovesOfThePhase() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Player player = d.player( 0, d.spot( -3, -3 ) );
      // A second player stays put, so only the first player moves between the phases.
      d.player( 2, d.spot( 3, 3 ) );
      d.press( "drawer_bp_add_phase", false );
      d.drag( d.plan.set().view().pixel( player.getOrigin( 1 ) ), d.spot( 3, -8 ) );
      Workspace.edt( () -> {
         // Two presses must not duplicate the arrow: one arrow is made, for the moved player, in
         // phase 1.
         d.press( "drawer_bp_auto_arrow", false );
         d.press( "drawer_bp_auto_arrow", false );
         assertEquals( 1, d.all( Arrow.class ).size(), "one arrow, for the one player that moved, once" );
         Arrow arrow = d.all( Arrow.class ).get( 0 );
         assertEquals( player.id(), arrow.getReferenceObjectId() );
         assertEquals( 1, arrow.scene() );
         // The delete button removes the arrows that were made automatically.
         d.press( "drawer_bp_delete_auto_arrow", false );
         assertEquals( 0, d.all( Arrow.class ).size() );
         return null;
      } );
   }

   @Test
   void sizeButtonStepsThePlayerSizeAndItsFollowers() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         // Arrow size before the press, kept for the undo check.
         double arrows = d.plan.parameter( "$arrow_size" );
         // The size button is found by its type on the drawer host and pressed forward.
         PlanDriver.press( d.w.drawer.host2d, b -> b instanceof ViewButtonSize, true );
         double player = d.plan.parameter( "player_size" );
         assertEquals( 1, player, "a basketball court holds the player size at 1" );
         // Arrow size follows as 0.8 times the player size, rounded to a 0.2 step. For player size
         // 1, 0.8 / 0.2 = 4, and 4 × 0.2 = 0.8.
         assertEquals( Math.round( player * 0.8 / 0.2 ) * 0.2, d.plan.parameter( "$arrow_size" ), 1e-9 );
         // Undo restores the arrow size, which shows that the size change and its follower form
         // one step.
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         assertEquals( arrows, d.plan.parameter( "$arrow_size" ), 1e-9 );
         return null;
      } );
   }

   @Test
   void dragPansWheelAndButtonZoom() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Vertex offset = Workspace.edt( () -> {
         // Pan lock is pressed only when pan is off, so the drag below pans the view.
         if ( !d.panel.pan() )
            d.press( "drawer_bp_pan_lock", false );
         return new Vertex( d.plan.set().view().offset );
      } );
      Vertex from = d.spot( 4, 8 );
      // A drag of (40, 20) pixels must move the view offset by 40 in x.
      d.drag( from, new Vertex( from.x + 40, from.y + 20 ) );
      Workspace.edt( () -> {
         assertEquals( 40, d.plan.set().view().offset.x - offset.x, 1e-6 );
         double zoom = d.plan.set().view().zoom;
         Component c = d.panel.component();
         // One wheel unit with rotation -1 must zoom in by a factor of 1.05.
         c.dispatchEvent( new MouseWheelEvent( c, MouseWheelEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 100, 100, 100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1 ) );
         assertEquals( zoom * 1.05, d.plan.set().view().zoom, 1e-6 );
         // The zoom button's visibility is set through a static call, so it is switched off again
         // at the end of the block.
         ViewButtonZoom.visible( true );
         // A forward press multiplies the zoom by 1.05 again; the backward press must move it away
         // from that value.
         d.press( "drawer_bp_zoom", true );
         assertEquals( zoom * 1.05 * 1.05, d.plan.set().view().zoom, 1e-6 );
         d.press( "drawer_bp_zoom", false );
         assertNotEquals( zoom * 1.05 * 1.05, d.plan.set().view().zoom );
         ViewButtonZoom.visible( false );
         return null;
      } );
   }
}
