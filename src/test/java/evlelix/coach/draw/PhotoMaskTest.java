package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.widget.Button;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The crop mask's toolbar exports of the plan on screen: the crop as PNG, into the
 * document and as the sheet thumbnail, the phase slideshow, the cartoon sheet and the 2D GIF / 3D
 * APNG animations, the files answered in their save dialogs as a user would.
 */
class PhotoMaskTest
{
   Workspace w;
   PhotoMask mask;

   /** A plan with three phases and the 2D crop mask switched on. */
   @BeforeEach
   void crop() throws Exception
   {
      w = Workspace.open();
      mask = Workspace.edt( () -> {
         // Two added phases plus the first make the three scenes checked below.
         PlanDriver.view( w.drawer.host2d, "drawer_bp_add_phase" ).action();
         PlanDriver.view( w.drawer.host2d, "drawer_bp_add_phase" ).action();
         ( (ViewButtonSwitch) PlanDriver.view( w.drawer.host2d, "drawer_bp_image_cropp" ) ).value( 1 );
         return PlanDriver.mask( w.drawer );
      } );
      assertEquals( 3, w.drawer.scenes() );
      // The mask must be on and cover a non-empty area before any export.
      assertTrue( mask.active && mask.right > mask.left && mask.bottom > mask.top );
   }

   @Test
   void cropIsSavedAsPngOfItsShape() throws Exception
   {
      File file = export( "drawer_cutter_menu_image", "crop.png" );
      BufferedImage image = ImageIO.read( file );
      // crop.x / crop.y is the crop's aspect; the PNG must keep it to within 0.01.
      Vertex crop = mask.crop( mask.left, mask.top, mask.right - mask.left, mask.bottom - mask.top );
      // The longer side of the PNG is scaled to PNG_MAX_LOCAL, whatever the crop's size on screen.
      assertEquals( PhotoMask.PNG_MAX_LOCAL, Math.max( image.getWidth(), image.getHeight() ) );
      assertEquals( crop.x / crop.y, (double) image.getWidth() / image.getHeight(), 0.01 );
   }

   @Test
   void cropBecomesTheSheetThumbnailAndGoesIntoTheDocument() throws Exception
   {
      Workspace.edt( () -> {
         PlanDriver.view( w.drawer.host2d, "drawer_cutter_menu_thumbnail" ).action();
         assertTrue( w.drawer.part( w.drawer.part() ).data.thumbnail().aspect.width > 0 );
         assertTrue( w.drawer.host2d.multi.drawDescriptor.visible() );
         w.drawer.host2d.multi.drawDescriptor.visible( false );
         PlanDriver.view( w.drawer.host2d, "drawer_cutter_menu_editor" ).action();
         // Exactly one photo item in the document after the crop is inserted.
         assertEquals( 1, w.drawer.photos.items( null, w.drawer.plan(), -1 ).stream().filter( i -> i.photo() != null ).count() );
         assertTrue( w.drawer.manage() );
         return null;
      } );
   }

   @Test
   void phaseSlideshowHoldsOneSlidePerScene() throws Exception
   {
      String html = Files.readString( export( "drawer_cutter_menu_phases", "phases.html" ).toPath() );
      // The -1 limit keeps trailing empty pieces, so pieces minus one is the number of inline PNG
      // slide sources, one per scene.
      assertEquals( 3, html.split( "\\{\"source\":\"data:image/png;base64,iVBOR", -1 ).length - 1 );
      // The last slide is captioned 3 of 3, and the closing tag shows the page was written to the
      // end.
      assertTrue( html.contains( "\"caption\":\"3 &frasl; 3\"" ) && html.trim().endsWith( "</html>" ) );
   }

   @Test
   void cartoonSheetHasTheChosenLayout() throws Exception
   {
      BufferedImage image = ImageIO.read( PlanDriver.export( "cartoon.png", () -> {
         PlanDriver.view( w.drawer.host2d, "drawer_cutter_menu_cartoon" ).action();
         // Chooses the first layout; the saved sheet must have that layout's result size.
         CartoonBuilder.LayoutSelector.instance.items.get( 0 ).action();
      } ) );
      CartoonBuilder.CartoonLayout layout = CartoonBuilder.LayoutSelector.instance.items.get( 0 ).layout;
      // Three inserts, one for each scene of the plan.
      assertEquals( 3, layout.inserts );
      assertEquals( layout.resultwidth, image.getWidth() );
      assertEquals( layout.resultheight, image.getHeight() );
   }

   @Test
   void gifHasOneFramePerPhaseStep() throws Exception
   {
      File file = animate( false, "animation.gif" );
      ImageReader reader = ImageIO.getImageReadersByFormatName( "gif" ).next();
      reader.setInput( ImageIO.createImageInputStream( file ) );
      // Without movers each transition takes ten steps, times 1.8 at the default (middle) timing.
      assertEquals( 2 * 18 + 1, reader.getNumImages( true ) );
      // The longer side of the GIF is 1280 pixels.
      assertEquals( 1280, Math.max( reader.getWidth( 0 ), reader.getHeight( 0 ) ) );
   }

   @Test
   void gifOnOneProcessorIsWrittenWithoutHanging() throws Exception
   {
      PlanDriver.EXPORTS.mkdirs();
      File file = new File( PlanDriver.EXPORTS, "single.gif" );
      AGIF2 gif = new AGIF2( file, true );
      // One worker thread is the case under test; the timeout fails the test instead of letting it
      // hang.
      gif.threads = 1;
      // Three frames of one size, then one of another size that is skipped.
      assertTimeoutPreemptively( Duration.ofSeconds( 30 ), () -> {
         for ( int i = 1; i <= 3; i++ )
            gif.frame( new Bitmap( 128, 72, 0x224466 * i ) );
         gif.frame( new Bitmap( 64, 36, 0x224466 ) );
         gif.close();
      } );
      ImageReader reader = ImageIO.getImageReadersByFormatName( "gif" ).next();
      reader.setInput( ImageIO.createImageInputStream( file ) );
      // Only the three frames of the first size are in the file.
      assertEquals( 3, reader.getNumImages( true ) );
   }

   @Test
   void apngOf3DViewHasOneFramePerPhase() throws Exception
   {
      Workspace.edt( () -> {
         ( (ViewButtonSwitch) PlanDriver.view( w.drawer.host2d, "drawer_bp_image_cropp" ) ).value( 0 );
         // The 2D mask is switched off before the 3D view takes its own.
         w.drawer.view3D();
         ( (ViewButtonSwitch) PlanDriver.view( w.drawer.host3d, "drawer_bp_image_cropp" ) ).value( 1 );
         return null;
      } );
      File file = animate( true, "animation.apng" );
      // The animation chunks with their leading number: the frame count, then one running sequence.
      StringBuilder chunks = new StringBuilder();
      try ( DataInputStream in = new DataInputStream( new FileInputStream( file ) ) )
      {
         // Skips the 8-byte PNG signature.
         in.skipBytes( 8 );
         // A PNG chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC; the step
         // skips the data and the CRC.
         for ( int length; in.available() > 0; in.skipBytes( length + 4 ) )
         {
            length = in.readInt();
            byte[] type = new byte[4];
            in.readFully( type );
            if ( new String( type ).matches( "acTL|fcTL|fdAT" ) )
            {
               // Four bytes of data are read here, so length shrinks by four to keep the skip on
               // the chunk's end.
               chunks.append( new String( type ) ).append( in.readInt() ).append( ' ' );
               length -= 4;
            }
         }
      }
      // acTL gives 3 frames; fcTL and fdAT share one sequence from 0, and the first frame's data
      // sits in IDAT, so no fdAT follows fcTL0.
      assertEquals( "acTL3 fcTL0 fcTL1 fdAT2 fcTL3 fdAT4 ", chunks.toString() );
      Workspace.edt( () -> {
         w.drawer.edit();
         return null;
      } );
   }

   /** Presses the 2D mask's button of the help key, answers the save dialog with the name and returns the file. */
   File export( String help, String name ) throws Exception
   {
      return PlanDriver.export( name, () -> PlanDriver.view( w.drawer.host2d, help ).action() );
   }

   /**
    * Opens the animation dialog from the mask of the 2D (or 3D) view, steps the 3D format from the
    * medium GIF default to APNG (two presses of the format button), presses Go, answers the save
    * dialog and waits for the animation to be written.
    */
   File animate( boolean deep, String name ) throws Exception
   {
      File file = PlanDriver.export( name, () -> {
         PlanDriver.view( deep ? w.drawer.host3d : w.drawer.host2d, "drawer_cutter_menu_animation" ).action();
         // 2D: timing, delay, format, go, stop; 3D: timing, format, go.
         List<Button> buttons = Workspace.find( deep ? AnimationDialog3D.instance : AnimationDialog.instance, Button.class );
         // Format button index: 2 in the 2D dialog, 1 in the 3D one; Go is the next button.
         int format = deep ? 1 : 2;
         // Only the 3D format is stepped, twice, from GIF to APNG.
         for ( int i = 0; deep && i < 2; i++ )
            buttons.get( format ).action();
         buttons.get( format + 1 ).action();
      } );
      // The file is written on threads named animator; waits until none is left before reading the
      // file.
      Workspace.until( 120, () -> Thread.getAllStackTraces().keySet().stream().noneMatch( t -> t.getName().equals( "animator" ) ) );
      assertTrue( file.length() > 0 );
      return file;
   }
}
