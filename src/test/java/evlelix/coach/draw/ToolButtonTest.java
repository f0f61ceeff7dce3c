package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import org.junit.jupiter.api.Test;

/**
 * The tool column's buttons share one group: picking another tool while one is armed arms the
 * new tool and lights its button, and multiselect picked while a tool is armed starts at once;
 * after a frame selection one press on multiselect starts the next one.
 */
class ToolButtonTest
{
   @Test
   void anotherToolTakesOverWhileOneIsArmed() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         ToolButton pass = (ToolButton) d.tool( "drawer_bp_baseball_short_pass", 0 );
         ToolButton text = (ToolButton) d.tool( "drawer_bp_text", 0 );
         ToolButton multiselect = (ToolButton) d.tool( "drawer_bp_multiselect", 0 );
         // The pass tool is armed first, so text is picked while another tool is armed.
         d.click( pass );
         d.click( text );
         assertTrue( text.active() );
         assertFalse( pass.active() );
         // The plan's active tool becomes the text tool itself.
         assertSame( text.tool, d.plan.set().tool() );
         // Picked while text is armed, multiselect starts at once.
         d.click( multiselect );
         assertTrue( multiselect.active() );
         assertFalse( text.active() );
         assertTrue( d.plan.selector().multiselect() );
         // A second press ends multiselect.
         d.click( multiselect );
         assertFalse( d.plan.selector().multiselect() );
         return null;
      } );
   }

   @Test
   void onePressStartsMultiselectAgainAfterAFrame() throws Exception
   {
      PlanDriver d = new PlanDriver();
      d.player( 0, d.spot( -2, 0 ) );
      ToolButton multiselect = Workspace.edt( () -> (ToolButton) d.tool( "drawer_bp_multiselect", 0 ) );
      Workspace.edt( () -> {
         d.click( multiselect );
         return null;
      } );
      // This frame holds no player, so multiselect ends with an empty selection.
      d.drag( d.spot( 3, 3 ), d.spot( 6, 6 ) );
      Workspace.edt( () -> {
         // One press after a frame must be enough to arm multiselect again.
         d.click( multiselect );
         assertTrue( multiselect.active() );
         return null;
      } );
      d.drag( d.spot( -4, -2 ), d.spot( 0, 2 ) );
      // The second frame holds the player placed at (-2, 0).
      assertEquals( 1, Workspace.edt( () -> d.plan.selector().selections.size() ), "the second frame selects the player" );
   }
}
