package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenletix.Workspace;

import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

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
               // Every edit reports the whole text, so only the latest one is kept.
               heard.setLength( 0 );
               heard.append( text );
               return 0;
            }
         } ),
         new Notes( bench.grid.cell( 2, 0 ) ) } );
      Workspace.edt( () -> { bench.grid.arange(); return null; } );
      bench.focus( notes[0] );
      Bench.type( "Hi there" );
      // "Hi there" loses its last e. Left then puts the caret before r, so "!" gives "Hi the!r".
      Bench.key( KeyEvent.VK_BACK_SPACE, '\b', 0 );
      Bench.key( KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0 );
      Bench.type( "!" );
      assertEquals( "Hi the!r", Workspace.edt( () -> notes[0].value() ) );
      assertEquals( "Hi the!r", heard.toString() );
      // Enter in a single line moves to the next Notes and adds no newline, as the value checked
      // below shows.
      Bench.key( KeyEvent.VK_ENTER, '\n', 0 );
      assertEquals( notes[1].focusComponent(), KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() );
      assertEquals( "Hi the!r", Workspace.edt( () -> notes[0].value() ) );
   }

   /**
    * The typed text looks the same whether the field is painted again with the form or its text
    * area repaints itself after a key, so no letter is left half of one and half of the other.
    */
   @Test
   void theFieldPaintsItsTextAsTheTextAreaDoes() throws Exception
   {
      Bench bench = new Bench();
      Notes notes = Workspace.edt( () -> new Notes( bench.grid.cell( 1, 0 ) ) );
      Workspace.edt( () -> { bench.grid.arange(); return null; } );
      bench.focus( notes );
      Bench.type( "trailer. wing." );
      Workspace.edt( () -> {
         // Paints the whole field and its text area separately, to compare the two.
         BufferedImage field = paint( notes.component() ), text = paint( notes.text );
         // The text area's top left corner in the field's coordinates.
         Point at = SwingUtilities.convertPoint( notes.text, 0, 0, notes.component() );
         // Every pixel of the text area's own painting must match the same spot in the field's
         // painting.
         for ( int x = 0; x < text.getWidth(); x++ )
            for ( int y = 0; y < text.getHeight(); y++ )
               assertEquals( text.getRGB( x, y ), field.getRGB( at.x + x, at.y + y ), "at " + x + ", " + y );
         return null;
      } );
   }

   private static BufferedImage paint( java.awt.Component component )
   {
      // TYPE_INT_RGB has no alpha, so both paintings compare as opaque colours.
      BufferedImage image = new BufferedImage( component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB );
      Graphics2D graphics = image.createGraphics();
      component.paint( graphics );
      graphics.dispose();
      return image;
   }
}
