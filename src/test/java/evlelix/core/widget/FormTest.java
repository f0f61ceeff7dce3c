package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenletix.Workspace;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Form's keyboard path: a focused control that is not a text component gets Accelerators
 * first and then its keys through typed() and control(); Tab moves the focus on; a focused text
 * component keeps its keys, even those an Accelerator would match.
 */
class FormTest
{
   @Test
   void keysGoToNavigableOrTextComponent() throws Exception
   {
      Bench bench = new Bench();
      List<String> got = new ArrayList<>();
      Object[] made = Workspace.edt( () -> {
         Navigable pad = new Navigable( bench.grid.cell( 0, 1 ) )
         {
            @Override
            public void typed( char character )
            {
               got.add( "typed " + character );
            }

            @Override
            public void control( int code, boolean shift, boolean ctrl, boolean alt )
            {
               // The code is recorded in hexadecimal, as the expected list below spells it.
               got.add( "control " + Integer.toHexString( code ) );
            }
         };
         Notes notes = new Notes( bench.grid.cell( 1, 1 ) );
         // Up on the pad goes to this Accelerator, so it never reaches control().
         new Accelerator( pad, Form.UP, false, false, false )
         {
            @Override
            public void action()
            {
               got.add( "accelerator" );
            }
         };
         bench.grid.arange();
         return new Object[] { pad, notes };
      } );
      Notes notes = (Notes) made[1];
      bench.focus( (Navigable) made[0] );
      Bench.type( "a" );
      // Left has no Accelerator, so it arrives through control().
      Bench.key( KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0 );
      Bench.key( KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED, 0 );
      // Tab moves the focus on and is not reported to typed().
      Bench.key( KeyEvent.VK_TAB, '\t', 0 );
      assertEquals( notes.focusComponent(), KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() );
      Bench.type( "xy" );
      // Up in the text area stays there: "accelerator" appears only once in the list.
      Bench.key( KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED, 0 );
      // Left puts the caret between x and y, so the z below gives "xzy".
      Bench.key( KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0 );
      Bench.type( "z" );
      assertEquals( "xzy", Workspace.edt( () -> notes.value() ) );
      assertEquals( List.of( "typed a", "control 10303", "accelerator" ), got );
   }
}
