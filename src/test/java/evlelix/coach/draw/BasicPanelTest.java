/*
 * Each test builds a new PlanDriver and finds tool buttons with d.tool by caption key and index.
 * Widget steps run inside Workspace.edt, while taps and screenshots through d.tap and d.shot are
 * made between those blocks. Screenshots are compared pixel by pixel with PlanDriver.changed.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.player.Player;
import evlelix.coach.utils.Sport;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The tool column's own buttons: quitting, by the exit button or by the desktop, and a new
 * plan ask first while the plan has unsaved changes; the grid is painted and taken away
 * again; the ball focus turns the players toward the ball.
 */
class BasicPanelTest
{
   @Test
   void exitAsksWhileThePlanIsModified() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         // Marks the plan unsaved, which is the condition that makes quitting ask first.
         d.plan.modify();
         d.tool( "drawer_bp_exit", 0 ).action( Sprite.Click.SINGLE );
         // asking lists the open dialogs with that caption key. Exactly one is expected, so a
         // second click must not stack questions.
         assertEquals( 1, PlanDriver.asking( d.w, "drawer_close_app_confirm" ).size() );
         PlanDriver.asking( d.w, "drawer_close_app_confirm" ).get( 0 ).close();
         // The desktop quit answers false, keeping the program running, and raises the same
         // question again. That is why the count is back to one after the first dialog was closed.
         assertFalse( d.w.main.exit(), "the desktop quit is held back too" );
         assertEquals( 1, PlanDriver.asking( d.w, "drawer_close_app_confirm" ).size() );
         PlanDriver.asking( d.w, "drawer_close_app_confirm" ).get( 0 ).close();
         return null;
      } );
   }

   @Test
   void newPlanAsksThenErasesTheDrawing() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         d.click( d.tool( "drawer_bp_ball", 0 ) );
         return null;
      } );
      // Tapped outside edt. With the ball tool armed, this places one ball at (2, 3) metres from
      // the centre, which marks the plan modified.
      d.tap( d.spot( 2, 3 ) );
      Workspace.edt( () -> {
         assertTrue( d.plan.modified() );
         d.click( d.tool( "drawer_bp_new_draw", 0 ) );
         // The ball still stands while the question is open. Once d.confirm has handled it, the
         // dialog is hidden, the model holds one item and the modified flag is clear.
         assertEquals( 1, d.all( Ball.class ).size(), "nothing erased before the answer" );
         assertFalse( d.confirm( "drawer_new_draw_confirm" ).visible() );
         assertEquals( 1, d.plan.set().model().items().size(), "only the court is left" );
         assertFalse( d.plan.modified() );
         return null;
      } );
   }

   @Test
   void gridButtonShowsAndHidesTheGrid() throws Exception
   {
      PlanDriver d = new PlanDriver();
      // Reference image taken before the grid is turned on.
      BufferedImage plain = d.shot();
      Button grid = Workspace.edt( () -> d.tool( "drawer_bp_grid", 0 ) );
      Workspace.edt( () -> {
         d.click( grid );
         return null;
      } );
      assertTrue( grid.active() );
      // A null region compares the whole image. More than 1000 changed pixels means grid lines
      // were drawn, and after the second click exactly 0 must differ.
      int changed = PlanDriver.changed( plain, d.shot(), null );
      assertTrue( changed > 1000, "grid lines painted: " + changed );
      Workspace.edt( () -> {
         d.click( grid );
         return null;
      } );
      assertFalse( grid.active() );
      assertEquals( 0, PlanDriver.changed( plain, d.shot(), null ), "the grid is gone" );
   }

   @Test
   void ballFocusTurnsPlayersTowardTheBall() throws Exception
   {
      PlanDriver d = new PlanDriver();
      // The player stands at (-3, -3) metres and the ball will be tapped at (3, 3), so the two are
      // far apart.
      Player player = d.player( 0, d.spot( -3, -3 ) );
      Workspace.edt( () -> {
         d.click( d.tool( "drawer_bp_ball", 0 ) );
         return null;
      } );
      d.tap( d.spot( 3, 3 ) );
      Workspace.edt( () -> {
         // The focus button's caption key is looked up through the Sport's strings under
         // ball_focus, with drawer_bp_focus as the second argument.
         d.click( d.tool( Sport.instance().string( "ball_focus", "drawer_bp_focus" ), 0 ) );
         Vertex p = player.getOrigin( 0 ), b = d.all( Ball.class ).get( 0 ).getOrigin( 0 );
         // The expected facing is atan2 of the ball-minus-player offset, compared against the
         // scene's "angle" within 0.15 radians.
         assertEquals( Math.atan2( b.y - p.y, b.x - p.x ), PlanDriver.scene( player, 0 ).decimal( "angle" ), 0.15 );
         return null;
      } );
   }
}
