package evlelix.coach.draw;

import com.zenletix.Workspace;

import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * Test helper: a fresh workspace and a user's hands on it. It finds the tool column's buttons by
 * caption key and the view bar's by help key, presses them as a click does, and sends real mouse
 * presses, drags and releases to the plan's component at points given in metres from the court's
 * centre (x to the right, y up the screen).
 */
public class PlanDriver
{
   public final Workspace w;
   public final PlanPanel panel;
   public final Plan plan;

   public PlanDriver() throws Exception
   {
      w = Workspace.open();
      panel = w.drawer.plan;
      plan = panel.plan();
   }

   /** The n-th tool column button with the caption of key. */
   public Button tool( String key, int n ) throws Exception
   {
      String caption = Environment.caption( key ).value();
      return Workspace.find( w.drawer.basic, Button.class ).stream()
         .filter( b -> b instanceof LabelButton && ( (LabelButton) b ).face.renderer.caption != null
            && caption.equals( ( (LabelButton) b ).face.renderer.caption.caption.value() ) )
         .skip( n ).findFirst().get();
   }

   /** The tool column's buttons of a type. */
   public <T> List<T> tools( Class<T> type ) throws Exception
   {
      return Workspace.find( w.drawer.basic, type );
   }

   /** The n-th button of the player list (n = 0 and 2 are different players). */
   public Button players( int n ) throws Exception
   {
      return Workspace.find( w.drawer.basic, ChoiceToolButton.class ).stream()
         .filter( b -> b.item != null && b.item.tool instanceof PlayerCreator ).skip( n ).findFirst().get();
   }

   public void click( Button button )
   {
      button.click( new Sprite.Vector( 1, 1 ), Sprite.Click.SINGLE );
   }

   /** Presses the left (or right) half of the view bar button with the help of key. */
   public void press( String help, boolean right ) throws Exception
   {
      String caption = Environment.caption( help ).value();
      press( b -> b.help != null && b.help.value().equals( caption ), right );
   }

   /** Presses the left (or right) half of a view bar button as the mouse does (on the edt or off it). */
   public void press( Predicate<ViewButton> which, boolean right ) throws Exception
   {
      if ( !SwingUtilities.isEventDispatchThread() )
      {
         Workspace.edt( () -> {
            press( which, right );
            return null;
         } );
         return;
      }
      ViewButtonPanel bar = w.drawer.host2d.bar;
      bar.hit( 0 );
      ViewButton button = Stream.concat( bar.center.stream(), bar.right.stream() ).filter( b -> b.visible && which.test( b ) ).findFirst().get();
      Sprite.Vector at = new Sprite.Vector( button.x + ( right ? button.width - 2 : 1 ), 5 );
      bar.grab( at );
      bar.click( at, Sprite.Click.SINGLE );
   }

   /** Answers yes to the open question of key. */
   public void confirm( String key ) throws Exception
   {
      ConfirmPanel asking = Workspace.find( w.window, ConfirmPanel.class ).stream()
         .filter( c -> c.visible() && c.question.value().equals( Environment.caption( key ).value() ) ).findFirst().get();
      Workspace.find( asking, Button.class ).get( 0 ).action();
   }

   /** The pixel of the point x, y metres from the court's centre. */
   public Vertex spot( double x, double y )
   {
      Vertex middle = plan.field().bounds().middle();
      return plan.set().view().pixel( new Vertex( middle.x + x, middle.y + y ) );
   }

   /** Clicks at a spot (off the edt). */
   public void tap( Vertex at ) throws Exception
   {
      drag( at, at );
      Thread.sleep( 450 );
   }

   /** Presses at one spot, drags to the other and releases there (off the edt). */
   public void drag( Vertex from, Vertex to ) throws Exception
   {
      Component c = panel.component();
      Workspace.edt( () -> {
         mouse( c, MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1 );
         if ( from.distance( to ) > 0 )
         {
            mouse( c, MouseEvent.MOUSE_DRAGGED, new Vertex( ( from.x + to.x ) / 2, ( from.y + to.y ) / 2 ), 0 );
            mouse( c, MouseEvent.MOUSE_DRAGGED, to, 0 );
         }
         mouse( c, MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1 );
         return null;
      } );
   }

   /** The plan's view as it is painted now. */
   public BufferedImage shot() throws Exception
   {
      return Workspace.edt( () -> {
         Component c = panel.component();
         BufferedImage image = new BufferedImage( c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB );
         Graphics2D g = image.createGraphics();
         c.printAll( g );
         g.dispose();
         return image;
      } );
   }

   private static void mouse( Component c, int id, Vertex at, int button )
   {
      int x = (int) Math.round( at.x ), y = (int) Math.round( at.y );
      int mask = id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
      c.dispatchEvent( new MouseEvent( c, id, System.currentTimeMillis(), mask, x, y, x, y, button == 0 ? 0 : 1, false, button ) );
   }

   /** Arms the n-th player tool and clicks at a spot: a player stands there. */
   public Player player( int n, Vertex at ) throws Exception
   {
      Workspace.edt( () -> {
         click( players( n ) );
         return null;
      } );
      tap( at );
      return Workspace.edt( () -> (Player) last( Player.class ) );
   }

   public <T> List<T> all( Class<T> type )
   {
      return plan.set().model().items().stream().filter( type::isInstance ).map( type::cast ).collect( Collectors.toList() );
   }

   public Sketch last( Class<?> type )
   {
      List<?> list = all( type );
      return list.isEmpty() ? null : (Sketch) list.get( list.size() - 1 );
   }
}
