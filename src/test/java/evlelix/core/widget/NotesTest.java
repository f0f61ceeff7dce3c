package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenletix.Workspace;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/**
 * Typing into a Notes: the keys reach its text area through the Form, the Observer hears each
 * edit, and Enter in a single line moves on to the next field.
 */
class NotesTest
{
   @Test
   void typingEditsTheValueAndTheObserverHearsIt() throws Exception
   {
      Bench bench = new Bench();
      StringBuilder heard = new StringBuilder();
      Notes[] notes = Workspace.edt( () -> new Notes[] {
         new Notes( bench.grid.cell( 1, 0 ), new Notes.Observer()
         {
            @Override
            public int changed( String text )
            {
               heard.setLength( 0 );
               heard.append( text );
               return 0;
            }
         } ),
         new Notes( bench.grid.cell( 2, 0 ) ) } );
      Workspace.edt( () -> { bench.grid.arange(); return null; } );
      bench.focus( notes[0] );
      Bench.type( "Hi there" );
      Bench.key( KeyEvent.VK_BACK_SPACE, '\b', 0 );
      Bench.key( KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0 );
      Bench.type( "!" );
      assertEquals( "Hi the!r", Workspace.edt( () -> notes[0].value() ) );
      assertEquals( "Hi the!r", heard.toString() );
      Bench.key( KeyEvent.VK_ENTER, '\n', 0 );
      assertEquals( notes[1].focusComponent(), KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() );
      assertEquals( "Hi the!r", Workspace.edt( () -> notes[0].value() ) );
   }
}
