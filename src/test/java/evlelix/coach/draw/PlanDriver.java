package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * Test helper: a fresh workspace and a user's hands on it. It finds labelled buttons by caption
 * key and the view bars' buttons by help key, presses them as a click does, answers confirmations,
 * and sends real mouse presses, drags and releases to a component, on the plan at points given in
 * metres from the court's centre (x to the right, y up the screen).
 */
public class PlanDriver
{
   /** Where the last press ended and when: a press there within the double-click time is a double click. */
   private static Vertex pressed = new Vertex( -100, -100 );
   /**
    * Time of the last release, used with pressed to space out presses at the same place.
    */
   private static long released;

   /** Where the tests' exports go. */
   public static final File EXPORTS = new File( System.getProperty( "user.home" ), "exports" );

   public final Workspace w;
   public final PlanPanel panel;
   public final Plan plan;

   public PlanDriver() throws Exception
   {
      w = Workspace.open();
      panel = w.drawer.plan;
      plan = panel.plan();
   }

   /** The n-th labelled button below the panel with the caption of key. */
   public static LabelButton button( Panel panel, String key, int n ) throws Exception
   {
      // Buttons are matched on the caption text, not the key, and buttons without a caption are
      // passed over.
      String caption = Environment.caption( key ).value();
      return Workspace.find( panel, LabelButton.class ).stream()
         .filter( b -> b.face.renderer.caption != null && caption.equals( b.face.renderer.caption.caption.value() ) )
         .skip( n ).findFirst().orElseThrow( () -> new AssertionError( key ) );
   }

   /** The n-th tool column button with the caption of key. */
   public LabelButton tool( String key, int n ) throws Exception
   {
      return button( w.drawer.basic, key, n );
   }

   /** The crop mask of the drawer's 2D view (PlanPanel keeps it to itself). */
   public static PhotoMask mask( Drawer drawer ) throws Exception
   {
      // PlanPanel keeps the mask private, so it is read by reflection; the field name must follow
      // PlanPanel.
      Field field = PlanPanel.class.getDeclaredField( "photomask" );
      field.setAccessible( true );
      return (PhotoMask) field.get( drawer.plan );
   }

   /** The tool column's buttons of a type. */
   public <T> List<T> tools( Class<T> type ) throws Exception
   {
      return Workspace.find( w.drawer.basic, type );
   }

   /** The n-th button of the player list (n = 0 and 2 are different players). */
   public Button players( int n ) throws Exception
   {
      // get() throws when there are fewer than n + 1 player buttons.
      return Workspace.find( w.drawer.basic, ChoiceToolButton.class ).stream()
         .filter( b -> b.item != null && b.item.tool instanceof PlayerCreator ).skip( n ).findFirst().get();
   }

   public void click( Button button )
   {
      // (1, 1) lies just inside the button's top-left corner.
      button.click( new Sprite.Vector( 1, 1 ), Sprite.Click.SINGLE );
   }

   /** The button of the host's view bar with the help of key. */
   public static ViewButton view( ViewHostPanel host, String help )
   {
      String caption = Environment.caption( help ).value();
      return view( host, b -> b.help != null && b.help.value().equals( caption ) );
   }

   private static ViewButton view( ViewHostPanel host, Predicate<ViewButton> which )
   {
      // Center buttons are searched before right ones, and the first match wins.
      return Stream.concat( host.bar.center.stream(), host.bar.right.stream() ).filter( which ).findFirst().get();
   }

   /** Presses the left (or right) half of the 2D view bar's button with the help of key. */
   public void press( String help, boolean right ) throws Exception
   {
      press( w.drawer.host2d, help, right );
   }

   public static void press( ViewHostPanel host, String help, boolean right ) throws Exception
   {
      String caption = Environment.caption( help ).value();
      press( host, b -> b.help != null && b.help.value().equals( caption ), right );
   }

   /** Presses the left (or right) half of a view bar button as the mouse does (on the edt or off it). */
   public static void press( ViewHostPanel host, Predicate<ViewButton> which, boolean right ) throws Exception
   {
      // Off the edt the call is run again on it, and this call returns without pressing.
      if ( !SwingUtilities.isEventDispatchThread() )
      {
         Workspace.edt( () -> {
            press( host, which, right );
            return null;
         } );
         return;
      }
      ViewButtonPanel bar = host.bar;
      bar.hit( 0 );
      // Only visible buttons count, so a hidden one with the same help is passed over.
      ViewButton button = view( host, b -> b.visible && which.test( b ) );
      // Right half: 2 pixels in from the right edge; left half: 1 pixel in from the left.
      Sprite.Vector at = new Sprite.Vector( button.x + ( right ? button.width - 2 : 1 ), 5 );
      // The grab comes before the click, in the same order as a mouse press.
      bar.grab( at );
      bar.click( at, Sprite.Click.SINGLE );
   }

   /** The shown confirmations asking the question of key. */
   public static List<ConfirmPanel> asking( Workspace w, String key ) throws Exception
   {
      String question = Environment.caption( key ).value();
      // Only shown confirmations count, and the question must match the caption exactly.
      return Workspace.find( w.window, ConfirmPanel.class ).stream().filter( c -> c.visible() && c.question.value().equals( question ) )
         .collect( Collectors.toList() );
   }

   /** Answers yes to the shown question of key; the confirmation that asked it. */
   public static ConfirmPanel confirm( Workspace w, String key ) throws Exception
   {
      // get(0) throws when no such question is shown; button 0 of the panel is the yes answer.
      ConfirmPanel asking = asking( w, key ).get( 0 );
      Workspace.find( asking, Button.class ).get( 0 ).action();
      return asking;
   }

   public ConfirmPanel confirm( String key ) throws Exception
   {
      return confirm( w, key );
   }

   /** Does the press, answers the save dialog it opens with a new file of the name in EXPORTS and returns that file. */
   public static File export( String name, Workspace.Job press ) throws Exception
   {
      EXPORTS.mkdirs();
      File file = new File( EXPORTS, name );
      // A file left by an earlier run is deleted, so a file found afterwards was written by this
      // press.
      file.delete();
      Workspace.answer( file, press );
      return file;
   }

   /** The pixel of the point x, y metres from the court's centre. */
   public Vertex spot( double x, double y )
   {
      Vertex middle = plan.field().bounds().middle();
      // Offsets are taken in metres from the field's middle; spot(0, 0) is the pixel of the
      // centre.
      return plan.set().view().pixel( new Vertex( middle.x + x, middle.y + y ) );
   }

   /** Clicks at a pixel of the plan (off the edt). */
   public void tap( Vertex at ) throws Exception
   {
      drag( panel.component(), at, at );
   }

   /** Presses at one pixel of the plan, drags to the other and releases there (off the edt). */
   public void drag( Vertex from, Vertex to ) throws Exception
   {
      drag( panel.component(), from, to );
   }

   /**
    * Presses at one pixel of the component, drags to the other and releases there (off the edt). A
    * press within 3 pixels of where the last one ended first waits out Control's double-click time
    * (400 ms), so that it stays a click of its own.
    */
   public static void drag( Component c, Vertex from, Vertex to ) throws Exception
   {
      // Sleeps until 450 ms after the last release: a release 100 ms ago gives a 350 ms sleep, and
      // Math.max keeps an older one from going below zero.
      if ( from.distance( pressed ) <= 4 )
         Thread.sleep( Math.max( 0, released + 450 - System.currentTimeMillis() ) );
      Workspace.edt( () -> {
         mouse( c, MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1 );
         // A press and release at the same pixel send no drag, only a click.
         if ( from.distance( to ) > 0 )
         {
            // One drag event at the midpoint, then one at the end.
            mouse( c, MouseEvent.MOUSE_DRAGGED, new Vertex( ( from.x + to.x ) / 2, ( from.y + to.y ) / 2 ), 0 );
            mouse( c, MouseEvent.MOUSE_DRAGGED, to, 0 );
         }
         mouse( c, MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1 );
         return null;
      } );
      // Set after the events are sent, so the next press measures from this release.
      pressed = to;
      released = System.currentTimeMillis();
   }

   private static void mouse( Component c, int id, Vertex at, int button )
   {
      // Points are rounded to the nearest pixel.
      int x = (int) Math.round( at.x ), y = (int) Math.round( at.y );
      // Press and drags carry the held left button; the release carries no held button.
      int mask = id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
      // Press and release count as one click, drags as none; screen coordinates are given equal to
      // component ones.
      c.dispatchEvent( new MouseEvent( c, id, System.currentTimeMillis(), mask, x, y, x, y, button == 0 ? 0 : 1, false, button ) );
   }

   /** The plan's view as it is painted now. */
   public BufferedImage shot() throws Exception
   {
      return shot( panel.component() );
   }

   /** The component as it is painted now. */
   public static BufferedImage shot( Component c ) throws Exception
   {
      return Workspace.edt( () -> {
         // TYPE_INT_RGB has no alpha, so changed() compares opaque colours.
         BufferedImage image = new BufferedImage( c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB );
         Graphics2D g = image.createGraphics();
         // printAll paints the component with its children into the picture.
         c.printAll( g );
         g.dispose();
         return image;
      } );
   }

   /**
    * Lets the model's undo grouping time pass (History joins changes less than 100 ms apart into
    * one undo step), so that the next change is a step of its own, as a user's next action is.
    */
   public static void pause() throws Exception
   {
      // 150 ms is safely past the 100 ms joining window.
      Thread.sleep( 150 );
   }

   /** How many pixels differ between the two pictures inside the area (anywhere for null). */
   public static int changed( BufferedImage a, BufferedImage b, Rectangle area )
   {
      Rectangle in = new Rectangle( a.getWidth(), a.getHeight() );
      if ( area != null )
         in = in.intersection( area );
      int n = 0;
      for ( int x = in.x; x < in.x + in.width; x++ )
         for ( int y = in.y; y < in.y + in.height; y++ )
            if ( a.getRGB( x, y ) != b.getRGB( x, y ) )
               n++;
      return n;
   }

   /** The pixels within r of a point. */
   public static Rectangle around( Vertex at, int r )
   {
      // A square 2r + 1 wide: r = 2 at (10, 10) covers x and y 8 to 12. The cast drops fractions.
      return new Rectangle( (int) at.x - r, (int) at.y - r, 2 * r + 1, 2 * r + 1 );
   }

   /** Arms the n-th player tool and clicks at a spot: a player stands there. */
   public Player player( int n, Vertex at ) throws Exception
   {
      Workspace.edt( () -> {
         click( players( n ) );
         return null;
      } );
      tap( at );
      // The newest player in the model is the one the tap just placed.
      return Workspace.edt( () -> (Player) last( Player.class ) );
   }

   public <T> List<T> all( Class<T> type )
   {
      return plan.set().model().items().stream().filter( type::isInstance ).map( type::cast ).collect( Collectors.toList() );
   }

   public Sketch last( Class<?> type )
   {
      List<?> list = all( type );
      // null when the model holds nothing of the type.
      return list.isEmpty() ? null : (Sketch) list.get( list.size() - 1 );
   }

   /** The i-th scene of a player as the player saves it. */
   public static Atom scene( Player player, int i )
   {
      Atom atom = new Atom();
      player.save( atom );
      // get(i) throws when the player has fewer than i + 1 scenes.
      return atom.items( "scene" ).get( i );
   }

   /** Saves the plan, erases it and opens what was saved (on the edt). */
   public void reopen() throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The save must succeed before the plan is erased, or the erased work would be lost.
      assertTrue( plan.save( out, true ) );
      plan.erase( true );
      // load is expected to return 0 for a plan read back without error.
      assertEquals( 0, plan.load( "plan", new ByteArrayInputStream( out.toByteArray() ), false ) );
   }
}
