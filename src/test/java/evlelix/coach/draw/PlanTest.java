package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.player.Player;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.utils.Sport;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J8 and J15 on the tool column: a new plan (Plan.erase, asked first while there are changes) and
 * the court's grid switched on and off; the plan's services for J25-J27 (ball focus, phases,
 * automatic arrows).
 */
class PlanTest
{
   @Test
   void newPlanAsksThenErasesTheDrawing() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         d.click( d.tool( "drawer_bp_ball", 0 ) );
         return null;
      } );
      d.tap( d.spot( 2, 3 ) );
      Workspace.edt( () -> {
         assertTrue( d.plan.modified() );
         d.click( d.tool( "drawer_bp_new_draw", 0 ) );
         ConfirmPanel ask = Workspace.find( d.w.window, ConfirmPanel.class ).stream().filter( Sprite::visible ).findFirst().get();
         assertEquals( 1, d.all( Ball.class ).size(), "nothing erased before the answer" );
         Workspace.find( ask, Button.class ).get( 0 ).click( new Sprite.Vector( 1, 1 ), Sprite.Click.SINGLE );
         assertFalse( ask.visible() );
         assertEquals( 1, d.plan.set().model().items().size(), "only the court is left" );
         assertFalse( d.plan.modified() );
         return null;
      } );
   }

   @Test
   void gridButtonShowsAndHidesTheGrid() throws Exception
   {
      PlanDriver d = new PlanDriver();
      BufferedImage plain = d.shot();
      Button grid = Workspace.edt( () -> d.tool( "drawer_bp_grid", 0 ) );
      Workspace.edt( () -> {
         d.click( grid );
         return null;
      } );
      assertTrue( grid.active() );
      BufferedImage lined = d.shot();
      int changed = 0;
      for ( int x = 0; x < plain.getWidth(); x++ )
         for ( int y = 0; y < plain.getHeight(); y++ )
            if ( plain.getRGB( x, y ) != lined.getRGB( x, y ) )
               changed++;
      assertTrue( changed > 1000, "grid lines painted: " + changed );
      Workspace.edt( () -> {
         d.click( grid );
         return null;
      } );
      assertFalse( grid.active() );
      BufferedImage again = d.shot();
      for ( int x = 0; x < plain.getWidth(); x += 3 )
         for ( int y = 0; y < plain.getHeight(); y += 3 )
            assertEquals( plain.getRGB( x, y ), again.getRGB( x, y ) );
   }

   /** J25: the ball focus button turns the players toward the ball. */
   @Test
   void ballFocusTurnsPlayersTowardTheBall() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Player player = d.player( 0, d.spot( -3, -3 ) );
      Workspace.edt( () -> {
         d.click( d.tool( "drawer_bp_ball", 0 ) );
         return null;
      } );
      d.tap( d.spot( 3, 3 ) );
      Workspace.edt( () -> {
         d.click( d.tool( Sport.instance().string( "ball_focus", "drawer_bp_focus" ), 0 ) );
         Vertex p = player.getOrigin( 0 ), b = d.all( Ball.class ).get( 0 ).getOrigin( 0 );
         assertEquals( Math.atan2( b.y - p.y, b.x - p.x ), angle( player, 0 ), 0.15 );
         return null;
      } );
   }

   /** J26: a deleted phase takes the positions made in it along; undo brings them back. */
   @Test
   void deletedPhaseTakesItsPositionsAlongAndUndoBringsThemBack() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Player player = d.player( 0, d.spot( -3, -3 ) );
      Vertex first = new Vertex( player.getOrigin( 0 ) );
      d.press( "drawer_bp_add_phase", false );
      d.drag( d.plan.set().view().pixel( first ), d.spot( 3, -6 ) );
      Thread.sleep( 450 );
      Workspace.edt( () -> {
         Vertex second = new Vertex( player.getOrigin( 1 ) );
         d.press( "drawer_bp_delete_phase", false );
         d.confirm( "drawer_delete_phase" );
         assertEquals( 1, d.plan.scenes() );
         d.press( "drawer_bp_add_phase", false );
         assertTrue( player.getOrigin( 1 ).distance( first ) < 1e-9, "a new phase starts from the one before, not from the deleted one" );
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         d.click( d.tool( "drawer_bp_undo", 0 ) );
         assertEquals( 2, d.plan.scenes() );
         assertTrue( player.getOrigin( 1 ).distance( second ) < 1e-9, "undo of the delete brings the phase's position back" );
         return null;
      } );
   }

   /** J27: automatic arrows follow the moves into the phase, once, and are deleted again. */
   @Test
   void automaticArrowsFollowTheMovesOfThePhase() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Player player = d.player( 0, d.spot( -3, -3 ) );
      d.player( 2, d.spot( 3, 3 ) );
      d.press( "drawer_bp_add_phase", false );
      d.drag( d.plan.set().view().pixel( player.getOrigin( 1 ) ), d.spot( 3, -8 ) );
      Thread.sleep( 450 );
      Workspace.edt( () -> {
         d.press( "drawer_bp_auto_arrow", false );
         d.press( "drawer_bp_auto_arrow", false );
         assertEquals( 1, d.all( Arrow.class ).size(), "one arrow, for the one player that moved, once" );
         Arrow arrow = d.all( Arrow.class ).get( 0 );
         assertEquals( player.id(), arrow.getReferenceObjectId() );
         assertEquals( 1, arrow.scene() );
         d.press( "drawer_bp_delete_auto_arrow", false );
         assertEquals( 0, d.all( Arrow.class ).size() );
         return null;
      } );
   }

   private static double angle( Player player, int scene ) throws Exception
   {
      Field scenes = Player.class.getDeclaredField( "scenes" );
      scenes.setAccessible( true );
      Object state = ( (List<?>) scenes.get( player ) ).get( scene );
      Field angle = state.getClass().getDeclaredField( "angle" );
      angle.setAccessible( true );
      return ( (DoubleProperty) angle.get( state ) ).value();
   }
}
