package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Panel;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J35-J39: the crop mask's toolbar exports of the plan on screen, each answered in its file
 * dialog as a user would: the crop as PNG, into the document and as the sheet thumbnail, the
 * phase slideshow, the cartoon sheet and the 2D GIF / 3D APNG animations.
 */
class PhotoMaskTest
{
   static final File DIR = new File( System.getProperty( "user.home" ), "exports" );

   Workspace w;
   PhotoMask mask;

   /** A plan with three phases and the 2D crop mask switched on. */
   @BeforeEach
   void crop() throws Exception
   {
      DIR.mkdirs();
      w = Workspace.open();
      mask = Workspace.edt( () -> {
         button( w.drawer.host2d, "drawer_bp_add_phase" ).action();
         button( w.drawer.host2d, "drawer_bp_add_phase" ).action();
         ( (ViewButtonSwitch) button( w.drawer.host2d, "drawer_bp_image_cropp" ) ).value( 1 );
         Field field = PlanPanel.class.getDeclaredField( "photomask" );
         field.setAccessible( true );
         return (PhotoMask) field.get( w.drawer.plan );
      } );
      assertEquals( 3, w.drawer.scenes() );
      assertTrue( mask.active && mask.right > mask.left && mask.bottom > mask.top );
   }

   @Test
   void cropIsSavedAsPngOfItsShape() throws Exception
   {
      File file = export( w.drawer.host2d, "drawer_cutter_menu_image", "crop.png" );
      BufferedImage image = ImageIO.read( file );
      Vertex crop = mask.crop( mask.left, mask.top, mask.right - mask.left, mask.bottom - mask.top );
      assertEquals( PhotoMask.PNG_MAX_LOCAL, Math.max( image.getWidth(), image.getHeight() ) );
      assertEquals( crop.x / crop.y, (double) image.getWidth() / image.getHeight(), 0.01 );
   }

   @Test
   void cropBecomesTheSheetThumbnailAndGoesIntoTheDocument() throws Exception
   {
      Workspace.edt( () -> {
         button( w.drawer.host2d, "drawer_cutter_menu_thumbnail" ).action();
         assertTrue( w.drawer.part( w.drawer.part() ).data.thumbnail().aspect.width > 0 );
         assertTrue( w.drawer.host2d.multi.drawDescriptor.visible() );
         w.drawer.host2d.multi.drawDescriptor.visible( false );
         button( w.drawer.host2d, "drawer_cutter_menu_editor" ).action();
         assertEquals( 1, w.drawer.photos.items( null, w.drawer.plan(), -1 ).stream().filter( i -> i.photo() != null ).count() );
         assertTrue( w.drawer.manage() );
         return null;
      } );
   }

   @Test
   void phaseSlideshowHoldsOneSlidePerScene() throws Exception
   {
      String html = Files.readString( export( w.drawer.host2d, "drawer_cutter_menu_phases", "phases.html" ).toPath() );
      assertEquals( 3, html.split( "\\{\"source\":\"data:image/png;base64,iVBOR", -1 ).length - 1 );
      assertTrue( html.contains( "\"caption\":\"3 &frasl; 3\"" ) && html.trim().endsWith( "</html>" ) );
   }

   @Test
   void cartoonSheetHasTheChosenLayout() throws Exception
   {
      File file = new File( DIR, "cartoon.png" );
      file.delete();
      Workspace.answer( file );
      CartoonBuilder.CartoonLayout layout = Workspace.edt( () -> {
         button( w.drawer.host2d, "drawer_cutter_menu_cartoon" ).action();
         CartoonBuilder.LayoutItem item = CartoonBuilder.LayoutSelector.instance.items.get( 0 );
         item.action();
         return item.layout;
      } );
      BufferedImage image = ImageIO.read( file );
      assertEquals( 3, layout.inserts );
      assertEquals( layout.resultwidth, image.getWidth() );
      assertEquals( layout.resultheight, image.getHeight() );
   }

   @Test
   void gifHasOneFramePerPhaseStep() throws Exception
   {
      File file = new File( DIR, "animation.gif" );
      animate( AnimationDialog.class, false, w.drawer.host2d, file );
      ImageReader reader = ImageIO.getImageReadersByFormatName( "gif" ).next();
      reader.setInput( ImageIO.createImageInputStream( file ) );
      // Without movers each transition takes ten steps, times 1.8 at the default (middle) timing.
      assertEquals( 2 * 18 + 1, reader.getNumImages( true ) );
      assertEquals( 1280, Math.max( reader.getWidth( 0 ), reader.getHeight( 0 ) ) );
   }

   @Test
   void apngOf3DViewHasOneFramePerPhase() throws Exception
   {
      Workspace.edt( () -> {
         ( (ViewButtonSwitch) button( w.drawer.host2d, "drawer_bp_image_cropp" ) ).value( 0 );
         w.drawer.view3D();
         ( (ViewButtonSwitch) button( w.drawer.host3d, "drawer_bp_image_cropp" ) ).value( 1 );
         return null;
      } );
      Thread.sleep( 500 );
      File file = new File( DIR, "animation.apng" );
      animate( AnimationDialog3D.class, true, w.drawer.host3d, file );
      int frames = 0;
      try ( DataInputStream in = new DataInputStream( new FileInputStream( file ) ) )
      {
         in.skipBytes( 8 );
         for ( int length; in.available() > 0; in.skipBytes( length + 4 ) )
         {
            length = in.readInt();
            byte[] type = new byte[4];
            in.readFully( type );
            frames += new String( type ).equals( "fcTL" ) ? 1 : 0;
         }
      }
      assertEquals( 3, frames );
      Workspace.edt( () -> {
         w.drawer.edit();
         return null;
      } );
   }

   /** Presses the mask's button, answers the save dialog with the file and returns it. */
   static File export( ViewHostPanel host, String help, String name ) throws Exception
   {
      File file = new File( DIR, name );
      file.delete();
      Workspace.answer( file );
      Workspace.edt( () -> {
         button( host, help ).action();
         return null;
      } );
      assertTrue( file.length() > 0, name );
      return file;
   }

   /**
    * Opens the animation dialog from the mask, steps its format from the medium GIF default to
    * APNG when asked (two presses of the format button), presses Go, answers the save dialog and
    * waits for the file.
    */
   static void animate( Class<?> dialog, boolean apng, ViewHostPanel host, File file ) throws Exception
   {
      file.delete();
      Workspace.answer( file );
      Workspace.edt( () -> {
         button( host, "drawer_cutter_menu_animation" ).action();
         Field field = dialog.getDeclaredField( "instance" );
         field.setAccessible( true );
         List<Button> buttons = MultiDrawPanelTest.all( (Panel) field.get( null ), Button.class );
         // 2D: timing, delay, format, go, stop; 3D: timing, format, go.
         int format = dialog == AnimationDialog.class ? 2 : 1;
         for ( int i = 0; apng && i < 2; i++ )
            buttons.get( format ).action();
         buttons.get( format + 1 ).action();
         return null;
      } );
      for ( long end = System.currentTimeMillis() + 120000; animating() && System.currentTimeMillis() < end; )
         Thread.sleep( 200 );
      assertTrue( file.length() > 0 );
   }

   static boolean animating()
   {
      return Thread.getAllStackTraces().keySet().stream().anyMatch( t -> t.getName().equals( "animator" ) );
   }

   static ViewButton button( ViewHostPanel host, String help )
   {
      String text = Environment.caption( help ).value();
      for ( List<ViewButton> list : List.of( host.bar.right, host.bar.center ) )
         for ( ViewButton b : list )
            if ( b.help != null && b.help.value().equals( text ) )
               return b;
      throw new AssertionError( help );
   }
}
