package evlelix.coach.draw.arrow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.PlanDriver;
import evlelix.coach.draw.player.BasketballPass;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Sprite;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * An arrow button of the tool column arms its arrow tool, a drag on the court draws the
 * arrow (and the tool lets go), a drag that ends off the court draws nothing; the short pass
 * button puts a pass mark where the court is clicked.
 */
class ArrowCreatorButtonTest
{
   @Test
   void dragDrawsAnArrowAndClickPutsAShortPass() throws Exception
   {
      PlanDriver d = new PlanDriver();
      // middle lies halfway between from and to, where the arrow must be painted.
      Vertex from = d.spot( -3, -4 ), to = d.spot( 3, -8 ), middle = d.spot( 0, -6 );
      BufferedImage before = d.shot();
      ArrowCreatorButton button = Workspace.edt( () -> d.tools( ArrowCreatorButton.class ).get( 0 ) );
      // A single click arms the button's arrow tool.
      Workspace.edt( () -> button.click( new Sprite.Vector( 1, 1 ), Sprite.Click.SINGLE ) );
      d.drag( from, to );
      Workspace.edt( () -> {
         assertEquals( 1, d.all( Arrow.class ).size() );
         // After one arrow the plan's tool is the selector again.
         assertSame( d.plan.selector(), d.plan.set().tool(), "the arrow tool lets go after one arrow" );
         return null;
      } );
      // Counts the pixels changed within 2 of the middle of the arrow.
      assertTrue( PlanDriver.changed( before, d.shot(), PlanDriver.around( middle, 2 ) ) > 0, "the arrow is drawn" );

      // Armed again, because the tool let go after the first arrow.
      Workspace.edt( () -> button.click( new Sprite.Vector( 1, 1 ), Sprite.Click.SINGLE ) );
      // The spot (40, 0) lies off the court, so this drag must add no arrow.
      d.drag( from, d.spot( 40, 0 ) );
      Workspace.edt( () -> {
         assertEquals( 1, d.all( Arrow.class ).size(), "no arrow ends off the court" );
         d.click( d.tool( "drawer_bp_baseball_short_pass", 0 ) );
         return null;
      } );
      // With the short pass armed, a tap puts one pass mark.
      d.tap( d.spot( 2, 2 ) );
      assertEquals( 1, Workspace.edt( () -> d.all( BasketballPass.class ).size() ) );
   }
}
