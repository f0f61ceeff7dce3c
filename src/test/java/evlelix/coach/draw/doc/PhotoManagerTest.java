package evlelix.coach.draw.doc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.PhotoMask;
import evlelix.coach.draw.PlanPanel;
import evlelix.core.widget.Button;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J43, J45-J47: the document column's exports (project PDF, presentation HTML, a listed photo) and
 * the sheet editor's (sheet PDF, Talentix JSON), on a sheet with one cropped photo and a thumbnail.
 */
class PhotoManagerTest
{
   static final File DIR = new File( System.getProperty( "user.home" ), "exports" );

   Workspace w;
   PhotoManager manager;
   List<Button> header;

   @BeforeEach
   void document() throws Exception
   {
      DIR.mkdirs();
      w = Workspace.open();
      manager = (PhotoManager) field( Drawer.class, w.drawer, "manager" );
      PhotoMask mask = (PhotoMask) field( PlanPanel.class, field( Drawer.class, w.drawer, "plan" ), "photomask" );
      header = Workspace.edt( () -> {
         mask.addPhoto( 100, 50, 400, 300 );
         mask.addThumbnail( 100, 50, 400, 300 );
         return all( manager.header, Button.class );
      } );
      // The manager's background thread renders the thumbnail the printouts show.
      Thumbnail thumbnail = w.drawer.part( 0 ).data.thumbnail();
      for ( long end = System.currentTimeMillis() + 10000; thumbnail.bitmap == null && System.currentTimeMillis() < end; )
         Thread.sleep( 100 );
      assertTrue( thumbnail.bitmap != null );
   }

   @Test
   void projectPrintsToPdf() throws Exception
   {
      File file = export( "project.pdf", () -> header.get( 0 ).action() );
      try ( PDDocument pdf = Loader.loadPDF( file ) )
      {
         assertEquals( 2, pdf.getNumberOfPages() );
         String text = new PDFTextStripper().getText( pdf );
         assertTrue( text.contains( "Drawing 1" ) && text.contains( "2 / 2" ), text );
      }
   }

   @Test
   void presentationHoldsThumbnailAndPhoto() throws Exception
   {
      String html = Files.readString( export( "presentation.html", () -> header.get( 1 ).action() ).toPath() );
      assertEquals( 2, html.split( "\\{\"source\":\"data:image/png;base64,", -1 ).length - 1 );
   }

   @Test
   void listedPhotoIsSavedAtExportSize() throws Exception
   {
      Workspace.edt( () -> {
         manager.list.setActive( ( (PhotoItem) manager.items.get( manager.items.size() - 1 ) ).photo );
         return null;
      } );
      BufferedImage image = ImageIO.read( export( "photo.png", () -> manager.buttons.get( 4 ).action() ) );
      assertEquals( 1920, Math.max( image.getWidth(), image.getHeight() ) );
   }

   @Test
   void attachedPhotoIsSavedAsItsStoredImage() throws Exception
   {
      File in = new File( DIR, "attached.jpg" );
      ImageIO.write( new BufferedImage( 30, 20, BufferedImage.TYPE_INT_RGB ), "jpg", in );
      Workspace.answer( in );
      Photo photo = Workspace.edt( () -> {
         header.get( 2 ).action();
         return ( (PhotoItem) manager.items.get( manager.selected ) ).photo;
      } );
      for ( long end = System.currentTimeMillis() + 10000; photo.compressed == null && System.currentTimeMillis() < end; )
         Thread.sleep( 100 );
      // A plain image packs smaller as PNG, so it is kept and saved as PNG whatever its source.
      assertTrue( !photo.jpeg );
      new File( DIR, "attached-copy.png" ).delete();
      export( "attached-copy", () -> manager.buttons.get( 4 ).action() );
      assertArrayEquals( photo.compressed, Files.readAllBytes( new File( DIR, "attached-copy.png" ).toPath() ) );
   }

   interface Job
   {
      void run() throws Exception;
   }

   /** Presses a button, answers the save dialog with the file and returns it. */
   static File export( String name, Job press ) throws Exception
   {
      File file = new File( DIR, name );
      file.delete();
      Workspace.answer( file );
      Workspace.edt( () -> {
         press.run();
         return null;
      } );
      return file;
   }

   static Object field( Class<?> owner, Object object, String name ) throws Exception
   {
      Field field = owner.getDeclaredField( name );
      field.setAccessible( true );
      return field.get( object );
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
