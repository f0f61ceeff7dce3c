/*
 * Builds a Chooser with three entries in the bench grid, clicks it to open its popup menu, reads
 * the offered captions and clicks the second item through Swing, then gives the chooser the focus
 * and types a letter. The observer records both changed callbacks in the order they come.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenletix.Workspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

/**
 * A Chooser offers its content in a drop-down list on a click and reports the entry picked there;
 * a typed letter jumps to the next entry starting with it.
 */
class ChooserTest
{
   @Test
   void chooserReportsTheChoice() throws Exception
   {
      Bench bench = new Bench();
      List<String> heard = new ArrayList<>();
      Chooser chooser = Workspace.edt( () -> {
         Chooser.Content content = new Chooser.Content();
         content.add( 7, "Apple" );
         content.add( 8, "Banana" );
         content.add( 9, "Blueberry" );
         Chooser c = new Chooser( bench.grid.cell( 1, 0 ), content, new Chooser.Observer()
         {
            @Override
            public void changed( long id )
            {
               heard.add( "id " + id );
            }

            @Override
            public void changed( String key )
            {
               heard.add( "key " + key );
            }
         } );
         bench.grid.arange();
         return c;
      } );
      Bench.click( chooser, 10, 10 );
      Bench.idle();
      List<String> offered = Workspace.edt( () -> {
         // The open popup is the first element of the menu selection path, so this only works
         // while the menu opened by the click is showing.
         JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
         List<String> captions = new ArrayList<>();
         for ( int i = 0; i < menu.getComponentCount(); i++ )
            captions.add( ( (JMenuItem) menu.getComponent( i ) ).getText() );
         ( (JMenuItem) menu.getComponent( 1 ) ).doClick();
         return captions;
      } );
      assertEquals( List.of( "Apple", "Banana", "Blueberry" ), offered );
      // One pick calls changed(long) and then changed(String), the key being the id as text.
      assertEquals( List.of( "id 8", "key 8" ), heard );
      bench.focus( chooser );
      // With Banana chosen, typing b moves on to the next entry starting with b, Blueberry with id
      // 9, rather than staying on Banana.
      Bench.type( "b" );
      assertEquals( 9, Workspace.edt( () -> chooser.id() ) );
   }
}
