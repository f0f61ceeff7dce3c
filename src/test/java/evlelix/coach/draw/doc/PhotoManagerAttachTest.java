package evlelix.coach.draw.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.ConfirmPanel;
import evlelix.coach.draw.DrawerSideMenu;
import evlelix.coach.draw.LabelButton;
import evlelix.core.widget.Button;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J40-J42, J44: the document column opened from the side menu, photos attached from a file,
 * replaced, updated from the current view, and their description.
 */
class PhotoManagerAttachTest
{
   @Test
   void photoAttachedFromPngIsListed() throws Exception
   {
      PhotoManager manager = open( Workspace.open() );
      attach( Workspace.edt( () -> all( manager, LabelButton.class ).get( 2 ) ), png( 40, 30 ) );
      Photo photo = Workspace.edt( () -> photo( manager ) );
      assertEquals( 40, photo.bitmap().width() );
      assertEquals( photo, manager.items.get( manager.selected ).photo() );
   }

   @Test
   void listedPhotoIsReplacedFromFileAndUpdatedFromView() throws Exception
   {
      Workspace w = Workspace.open();
      PhotoManager manager = open( w );
      attach( Workspace.edt( () -> all( manager, LabelButton.class ).get( 2 ) ), png( 40, 30 ) );
      Photo first = Workspace.edt( () -> photo( manager ) );
      Workspace.edt( () -> {
         first.description.description = "kept";
         assertTrue( manager.buttons.get( 5 ).visible() );
         manager.buttons.get( 5 ).action();
         return null;
      } );
      attach( yes( w ), png( 20, 50 ) );
      Photo second = Workspace.edt( () -> photo( manager ) );
      assertNotEquals( first, second );
      assertEquals( 50, second.bitmap().height() );
      assertEquals( "kept", second.description.description );

      Workspace.edt( () -> {
         assertTrue( manager.buttons.get( 6 ).visible() );
         manager.buttons.get( 6 ).action();
         return null;
      } );
      Button yes = yes( w );
      Workspace.edt( () -> {
         yes.action();
         return null;
      } );
      Photo third = Workspace.edt( () -> photo( manager ) );
      assertNotEquals( second, third );
      assertEquals( Photo.D2, third.aspect.type );
      assertEquals( "kept", third.description.description );
   }

   @Test
   void photoDescriptionIsKept() throws Exception
   {
      PhotoManager manager = open( Workspace.open() );
      attach( Workspace.edt( () -> all( manager, LabelButton.class ).get( 2 ) ), png( 40, 30 ) );
      Workspace.edt( () -> {
         manager.buttons.get( 1 ).action();
         assertTrue( manager.photoDescEditor.visible() );
         manager.photoDescEditor.description.insert( "Two lines of cones" );
         assertTrue( manager.photoDescEditor.escape() );
         return null;
      } );
      assertEquals( "Two lines of cones", Workspace.edt( () -> photo( manager ) ).description.description );
   }

   /** Opens the document column with the side menu's button. */
   static PhotoManager open( Workspace w ) throws Exception
   {
      return Workspace.edt( () -> {
         DrawerSideMenu menu = (DrawerSideMenu) Workspace.children( w.drawer ).stream().filter( s -> s instanceof DrawerSideMenu ).findFirst().get();
         all( menu, Button.class ).get( 2 ).action();
         PhotoManager manager = (PhotoManager) Workspace.children( w.drawer ).stream().filter( s -> s instanceof PhotoManager ).findFirst().get();
         assertTrue( manager.visible() );
         return manager;
      } );
   }

   /** Presses the button, then answers the file dialog it opens with the file, as a user would. */
   static void attach( Button button, File file ) throws Exception
   {
      choose( button::action, file );
   }

   /** Does the action, then answers the file dialog it opens with the file, as a user would. */
   static void choose( Runnable action, File file ) throws Exception
   {
      SwingUtilities.invokeLater( action );
      JFileChooser chooser = null;
      for ( long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; Thread.sleep( 100 ) )
         for ( Window window : Window.getWindows() )
            if ( window instanceof JDialog && window.isShowing() && ( (JDialog) window ).getContentPane().getComponent( 0 ) instanceof JFileChooser )
               chooser = (JFileChooser) ( (JDialog) window ).getContentPane().getComponent( 0 );
      assertNotNull( chooser, "file dialog shown" );
      JFileChooser found = chooser;
      SwingUtilities.invokeAndWait( () -> {
         found.setSelectedFile( file );
         found.approveSelection();
      } );
      Workspace.edt( () -> null );
   }

   /** The OK button of the confirmation shown on top. */
   static Button yes( Workspace w ) throws Exception
   {
      return Workspace.edt( () -> {
         List<ConfirmPanel> open = new ArrayList<>();
         for ( Sprite s : Workspace.children( w.window ) )
            if ( s instanceof ConfirmPanel && s.visible() )
               open.add( (ConfirmPanel) s );
         return all( open.get( open.size() - 1 ), Button.class ).get( 0 );
      } );
   }

   static Photo photo( PhotoManager manager )
   {
      for ( ListItem item : manager.items )
         if ( item instanceof PhotoItem )
            return item.photo();
      return null;
   }

   static File png( int width, int height ) throws Exception
   {
      File file = Files.createTempFile( "photo", ".png" ).toFile();
      file.deleteOnExit();
      ImageIO.write( new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB ), "png", file );
      return file;
   }

   static <T> List<T> all( Panel panel, Class<T> type ) throws Exception
   {
      List<T> found = new ArrayList<>();
      for ( Sprite s : Workspace.children( panel ) )
      {
         if ( type.isInstance( s ) )
            found.add( type.cast( s ) );
         if ( s instanceof Panel )
            found.addAll( all( (Panel) s, type ) );
      }
      return found;
   }
}
