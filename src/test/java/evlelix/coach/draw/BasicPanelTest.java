package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zenletix.Workspace;

import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * J7: quitting, by the tool column's exit button or by the desktop (the form's exit), asks first
 * while the plan has unsaved changes and leaves the program running.
 */
class BasicPanelTest
{
   @Test
   void exitAsksWhileThePlanIsModified() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         w.drawer.plan.plan().modify();
         String exit = Environment.caption( "drawer_bp_exit" ).value();
         Workspace.find( w.drawer.basic, ToolButton.class ).stream()
            .filter( b -> b.face.renderer.caption != null && exit.equals( b.face.renderer.caption.caption.value() ) )
            .findFirst().get().action( Sprite.Click.SINGLE );
         assertEquals( 1, asking( w ).size() );
         asking( w ).get( 0 ).close();
         assertFalse( w.main.exit(), "the desktop quit is held back too" );
         assertEquals( 1, asking( w ).size() );
         asking( w ).get( 0 ).close();
         return null;
      } );
   }

   private static List<ConfirmPanel> asking( Workspace w ) throws Exception
   {
      return Workspace.find( w.window, ConfirmPanel.class ).stream()
         .filter( c -> c.visible() && c.question.value().equals( Environment.caption( "drawer_close_app_confirm" ).value() ) ).collect( Collectors.toList() );
   }
}
