/*
 * Exercises the photo manager and the sheet editors end to end. Each export is written through
 * PlanDriver.export and read back with PDFBox, ImageIO or as text. File choosers are answered by
 * Workspace.answer with a prepared file, and confirmations by PlanDriver.confirm with the dialog's
 * key. document() builds a sheet with a cropped photo and a thumbnail, then waits up to the limit
 * given to Workspace.until for the thumbnail bitmap, so later exports see it rendered. open()
 * shows the column through the side menu's button 2.
 */
package evlelix.coach.draw.doc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.DrawerSideMenu;
import evlelix.coach.draw.MultiDrawPanel;
import evlelix.coach.draw.PhotoMask;
import evlelix.coach.draw.PlanDriver;
import evlelix.core.util.Atom;
import evlelix.core.widget.Button;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * The document column: opened from the side menu, a photo attached from a file,
 * described, replaced and updated from the view, and saved as its stored image; and the exports
 * of a sheet with a cropped photo and a thumbnail: the project and the sheet (from its editor) as
 * PDF, the presentation HTML and a listed photo at export size; and a sheet with no photo printed
 * from its editor; the editor of a sheet not shown, opened from the keyboard, keeps that sheet's
 * thumbnail. The manager's buttons by index:
 * 1 description, 4 save, 5 attach (replace), 6 update from the view.
 */
class PhotoManagerTest
{
   @Test
   void projectAndSheetPrintToPdf() throws Exception
   {
      Workspace w = document();
      PhotoManager manager = manager( w );
      // The project PDF comes from the manager's print button, and the sheet PDF from the sheet's
      // editor.
      File project = PlanDriver.export( "project.pdf", () -> PlanDriver.button( manager, "drawer_lp_print", 0 ).action() );
      DrawDescriptionEditor editor = editor( w );
      File sheet = PlanDriver.export( "sheet.pdf", () -> PlanDriver.button( editor, "drawer_mdp_print", 0 ).action() );
      try ( PDDocument pdf = Loader.loadPDF( project ) )
      {
         // The project text must hold the drawing title and the page mark 2 / 2.
         assertEquals( 2, pdf.getNumberOfPages() );
         String text = new PDFTextStripper().getText( pdf );
         assertTrue( text.contains( "Drawing 1" ) && text.contains( "2 / 2" ), text );
      }
      try ( PDDocument pdf = Loader.loadPDF( sheet ) )
      {
         assertEquals( 2, pdf.getNumberOfPages() );
      }

      // A second workspace gets a thumbnail but no photo. Its description is set by saving the
      // sheet's data, changing the key and loading the data back.
      Workspace bare = Workspace.open();
      Workspace.edt( () -> {
         PlanDriver.mask( bare.drawer ).addThumbnail( 100, 50, 400, 300 );
         Atom data = new Atom();
         bare.drawer.part( 0 ).data.save( data );
         data.set( "description", "Cones in a line" );
         bare.drawer.part( 0 ).data.load( data );
         return null;
      } );
      // Waits for the thumbnail to be rendered before printing, up to the limit given to until.
      assertTrue( Workspace.until( 10, () -> bare.drawer.part( 0 ).data.thumbnail().bitmap != null ) );
      DrawDescriptionEditor bareEditor = editor( bare );
      File alone = PlanDriver.export( "sheet-alone.pdf", () -> PlanDriver.button( bareEditor, "drawer_mdp_print", 0 ).action() );
      try ( PDDocument pdf = Loader.loadPDF( alone ) )
      {
         String text = new PDFTextStripper().getText( pdf );
         assertTrue( text.contains( "Cones in a line" ), "a sheet without photos prints its texts: " + text );
      }
   }

   @Test
   void presentationHoldsThumbnailAndPhoto() throws Exception
   {
      PhotoManager manager = manager( document() );
      File file = PlanDriver.export( "presentation.html", () -> PlanDriver.button( manager, "drawer_lp_slideshow", 0 ).action() );
      // Counts the embedded PNG images. Splitting with limit -1 keeps trailing pieces, so n
      // occurrences give n + 1 pieces. Two images are expected: the thumbnail and the photo.
      assertEquals( 2, Files.readString( file.toPath() ).split( "\\{\"source\":\"data:image/png;base64,", -1 ).length - 1 );
   }

   @Test
   void listedPhotoIsSavedAtExportSize() throws Exception
   {
      PhotoManager manager = manager( document() );
      Workspace.edt( () -> {
         // The last list item is a photo entry. Making it active lets button 4 save that photo.
         manager.list.setActive( ( (PhotoItem) manager.items.get( manager.items.size() - 1 ) ).photo );
         return null;
      } );
      BufferedImage image = ImageIO.read( PlanDriver.export( "photo.png", () -> manager.buttons.get( 4 ).action() ) );
      // The longer side is scaled to 1920 pixels, whichever way the image is oriented.
      assertEquals( 1920, Math.max( image.getWidth(), image.getHeight() ) );
   }

   @Test
   void attachedPhotoIsSavedAsItsStoredImage() throws Exception
   {
      PhotoManager manager = open( Workspace.open() );
      File in = new File( PlanDriver.EXPORTS, "attached.jpg" );
      // A blank 30 by 20 JPEG serves as the source file.
      ImageIO.write( new BufferedImage( 30, 20, BufferedImage.TYPE_INT_RGB ), "jpg", in );
      // Answers the file chooser that the attach button opens with that JPEG.
      Workspace.answer( in, () -> PlanDriver.button( manager, "drawer_lp_attach_photo", 0 ).action() );
      Photo photo = Workspace.edt( () -> photo( manager ) );
      // Waits for the compressed bytes to be filled, up to the limit given.
      Workspace.until( 10, () -> photo.compressed != null );
      // A plain image packs smaller as PNG, so it is kept and saved as PNG whatever its source.
      assertFalse( photo.jpeg );
      // The copy is saved without an extension and comes out as .png. Its bytes must equal the
      // stored compressed bytes exactly.
      PlanDriver.export( "attached-copy", () -> manager.buttons.get( 4 ).action() );
      assertArrayEquals( photo.compressed, Files.readAllBytes( new File( PlanDriver.EXPORTS, "attached-copy.png" ).toPath() ) );
   }

   @Test
   void attachedPhotoIsDescribedReplacedAndUpdatedFromTheView() throws Exception
   {
      Workspace w = Workspace.open();
      PhotoManager manager = open( w );
      Workspace.answer( png( 40, 30 ), () -> PlanDriver.button( manager, "drawer_lp_attach_photo", 0 ).action() );
      Photo first = Workspace.edt( () -> {
         Photo photo = photo( manager );
         // The photo keeps the width of the chosen file.
         assertEquals( 40, photo.bitmap().width() );
         assertEquals( photo, manager.items.get( manager.selected ).photo(), "the attached photo is listed and selected" );
         // Button 1 opens the photo's description editor. Escape writes the typed text into the
         // photo's description.
         manager.buttons.get( 1 ).action();
         assertTrue( manager.photoDescEditor.visible() );
         manager.photoDescEditor.description.insert( "Two lines of cones" );
         assertTrue( manager.photoDescEditor.escape() );
         assertEquals( "Two lines of cones", photo.description.description );
         assertTrue( manager.buttons.get( 5 ).visible() );
         // Button 5 replaces the photo, and its confirmation is answered with a 20 by 50 PNG.
         manager.buttons.get( 5 ).action();
         return photo;
      } );
      Workspace.answer( png( 20, 50 ), () -> PlanDriver.confirm( w, "drawer_pm_update_photo" ) );
      Photo second = Workspace.edt( () -> photo( manager ) );
      // Replacing creates a new Photo object that takes over the old photo's description.
      assertNotEquals( first, second );
      assertEquals( 50, second.bitmap().height() );
      assertEquals( "Two lines of cones", second.description.description );

      Workspace.edt( () -> {
         // Button 6 takes a new picture from the view. The result has aspect type D2 and keeps the
         // description.
         assertTrue( manager.buttons.get( 6 ).visible() );
         manager.buttons.get( 6 ).action();
         PlanDriver.confirm( w, "drawer_pm_update_photo" );
         Photo third = photo( manager );
         assertNotEquals( second, third );
         assertEquals( Photo.D2, third.aspect.type );
         assertEquals( "Two lines of cones", third.description.description );
         return null;
      } );
   }

   @Test
   void sheetEditorOpenedFromTheKeyboardKeepsTheThumbnailOfASheetNotShown() throws Exception
   {
      Workspace w = document();
      PhotoManager manager = open( w );
      Workspace.edt( () -> {
         // Button 1 of the sheet strip adds a second sheet, which becomes the current one.
         Workspace.find( Workspace.find( w.drawer.host2d(), MultiDrawPanel.class ).get( 0 ), Button.class ).get( 1 ).action();
         Thumbnail first = w.drawer.part( 0 ).data.thumbnail();
         // Keeps sheet 0's bitmap object so its identity can be checked after the editor opens.
         Object picture = first.bitmap;
         manager.refresh();
         // Down until the first sheet's entry is selected, then Enter.
         while ( manager.selected < 0 || !( manager.items.get( manager.selected ) instanceof DrawDocItem ) )
            manager.control( 66310, false, false, false );
         // Sheet 1 must stay shown. assertSame needs the very same bitmap object, so any re-render
         // of sheet 0's thumbnail fails the test.
         manager.control( 65793, false, false, false );
         assertEquals( 1, w.drawer.part() );
         assertSame( picture, first.bitmap, "the first sheet's thumbnail is not replaced by a picture of the second" );
         return null;
      } );
   }

   /**
    * A workspace whose sheet has a cropped photo and a thumbnail, once the manager's background
    * thread has rendered the thumbnail the exports show.
    */
   static Workspace document() throws Exception
   {
      Workspace w = Workspace.open();
      PhotoMask mask = PlanDriver.mask( w.drawer );
      Workspace.edt( () -> {
         // The photo and the thumbnail use the same crop rectangle.
         mask.addPhoto( 100, 50, 400, 300 );
         mask.addThumbnail( 100, 50, 400, 300 );
         return null;
      } );
      Thumbnail thumbnail = w.drawer.part( 0 ).data.thumbnail();
      // Thumbnail rendering is awaited so that any export that embeds it finds a bitmap.
      assertTrue( Workspace.until( 10, () -> thumbnail.bitmap != null ) );
      return w;
   }

   static PhotoManager manager( Workspace w ) throws Exception
   {
      return Workspace.find( w.drawer, PhotoManager.class ).get( 0 );
   }

   /** The description editor of the first sheet, opened as its tab opens it. */
   static DrawDescriptionEditor editor( Workspace w ) throws Exception
   {
      return Workspace.edt( () -> {
         // Opens the editor the way a tab does for sheet 0. It then picks the visible editor bound
         // to that part, because the window may hold other editors.
         w.drawer.host2d().openDrawDwscriptor( w.drawer.plan(), 0 );
         return Workspace.find( w.window, DrawDescriptionEditor.class ).stream().filter( e -> e.visible() && e.part == w.drawer.part( 0 ) ).findFirst().get();
      } );
   }

   /** Opens the document column with the side menu's button. */
   static PhotoManager open( Workspace w ) throws Exception
   {
      return Workspace.edt( () -> {
         // Button 2 of the side menu shows the document column.
         Workspace.find( Workspace.find( w.drawer, DrawerSideMenu.class ).get( 0 ), Button.class ).get( 2 ).action();
         PhotoManager manager = manager( w );
         assertTrue( manager.visible() );
         return manager;
      } );
   }

   static Photo photo( PhotoManager manager )
   {
      // Returns the first photo entry in list order, or null when no photo is listed.
      for ( ListItem item : manager.items )
         if ( item instanceof PhotoItem )
            return item.photo();
      return null;
   }

   static File png( int width, int height ) throws Exception
   {
      // Creates a temp file, deleted when the JVM exits, that holds a blank image of the given
      // size.
      File file = Files.createTempFile( "photo", ".png" ).toFile();
      file.deleteOnExit();
      ImageIO.write( new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB ), "png", file );
      return file;
   }
}
