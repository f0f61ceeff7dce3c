package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Button;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The 3D view, the side menu and the crop mask, driven through the real workspace:
 * the side menu's buttons, the views' bars and mouse events sent to the views' components.
 */
class View3DTest
{
   /** Side menu buttons from the bottom: 2D, 3D, documents; the tool column one is at the top. */
   static Button menu( PlanDriver d, int n ) throws Exception
   {
      // The list order fixes the index passed by callers: 0 is 2D, 1 is 3D, 2 documents, 3 the
      // tool column.
      List<Button> buttons = Workspace.find( d.w.drawer.menu, Button.class );
      return buttons.get( n );
   }

   static void tapMenu( PlanDriver d, int n ) throws Exception
   {
      Button b = menu( d, n );
      // Five pixels inside the corner lands on the button; a drag to the same point is a tap.
      Vertex at = new Vertex( b.x() + 5, b.y() + 5 );
      PlanDriver.drag( d.w.drawer.menu.component(), at, at );
   }

   /** The painted colour just inside the corner of a side menu button (lit buttons have another). */
   static int shade( PlanDriver d, int n ) throws Exception
   {
      Button b = menu( d, n );
      // Three pixels inside the corner reads the button's own paint, not the menu behind it.
      return PlanDriver.shot( d.w.drawer.menu.component() ).getRGB( b.x() + 3, b.y() + 3 );
   }

   static void drag( Component c, int x0, int y0, int x1, int y1 ) throws Exception
   {
      PlanDriver.drag( c, new Vertex( x0, y0 ), new Vertex( x1, y1 ) );
   }

   /** The smallest rectangle holding every pixel that differs between the two images. */
   static Rectangle changed( BufferedImage a, BufferedImage b )
   {
      Rectangle box = null;
      // Both images must be the same size; every pixel of a is read from b too.
      for ( int x = 0; x < a.getWidth(); x++ )
         for ( int y = 0; y < a.getHeight(); y++ )
            if ( a.getRGB( x, y ) != b.getRGB( x, y ) )
               if ( box == null )
                  box = new Rectangle( x, y, 1, 1 );
               else
                  box.add( x, y );
      // Null when the images are identical.
      return box;
   }

   @Test
   void aPlayerShownIn3DStandsWhereTheProjectionPutsHim() throws Exception
   {
      PlanDriver d = new PlanDriver();
      View3D view = d.w.drawer.view3d;
      tapMenu( d, 1 );
      // The empty court in 3D, to tell the player's pixels apart later.
      BufferedImage empty = PlanDriver.shot( view.component() );
      // Back to 2D, where the player is placed by a spot on the plan.
      tapMenu( d, 0 );
      Vertex at = d.spot( -3, 4 );
      Vertex ground = d.plan.set().view().meter( at );
      d.player( 0, at );
      tapMenu( d, 1 );
      Rectangle player = changed( empty, PlanDriver.shot( view.component() ) );
      Vertex feet = view.perspective.transformate( new Vertex( ground.x, ground.y, 0 ) );
      // A figure 1.8 m tall: the height projected here is compared with the painted pixels.
      Vertex head = view.perspective.transformate( new Vertex( ground.x, ground.y, 1.8 ) );
      double tall = feet.y - head.y;
      // The court is fitted to the view, so a player is a figure, not a dot.
      assertTrue( tall > view.height() / 20, "figure of " + tall + " px" );
      assertTrue( player.x < feet.x && feet.x < player.x + player.width, player + " around " + feet );
      // Feet and head are allowed a fifth of the figure's height either way.
      assertEquals( feet.y, player.y + player.height, tall / 5, player + " standing on " + feet );
      assertEquals( head.y, player.y, tall / 5, player + " head at " + head );
      assertTrue( player.width < tall, player + " upright" );
   }

   @Test
   void theViewTurnsWithADragZoomsWithTheWheelAndStepsPhases() throws Exception
   {
      PlanDriver d = new PlanDriver();
      d.press( "drawer_bp_add_phase", false );
      View3D view = d.w.drawer.view3d;
      tapMenu( d, 1 );
      Component c = view.component();
      int cx = view.width() / 2, cy = view.height() / 2;
      // A drag from right of the centre to above it turns the court a quarter round the centre.
      drag( c, cx + 200, cy, cx, cy - 200 );
      // From (cx + 200, cy) to (cx, cy - 200) is a quarter turn, giving an angle of -π/2.
      assertEquals( -Math.PI / 2, view.perspective.angle, 1e-9 );
      double fitted = view.perspective.zoom;
      // -1 zooms in one step, 0 checks it (fitted × 1.05), then two +1 zoom out; the second must
      // stop at fitted.
      for ( int turn : new int[] { -1, 0, 1, 1 } )
      {
         if ( turn == 0 )
            assertEquals( fitted * 1.05, view.perspective.zoom, 1e-9 );
         else
            Workspace.edt( () -> {
               c.dispatchEvent( new MouseWheelEvent( c, MouseWheelEvent.MOUSE_WHEEL, 0, 0, cx, cy, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, turn ) );
               return null;
            } );
      }
      assertEquals( fitted, view.perspective.zoom, 1e-9, "zooming out stops at the fitted view" );
      // The phase button's left half steps back from the second phase; the turned view stays.
      assertEquals( 1, d.plan.scene() );
      // The 3D view's bar steps the same plan's phases.
      PlanDriver.press( d.w.drawer.host3d, "drawer_bp_phase", false );
      assertEquals( 0, d.plan.scene() );
      assertEquals( -Math.PI / 2, view.perspective.angle, 1e-9 );
      PlanDriver.press( d.w.drawer.host3d, "drawer_bp_phase", false );
      assertEquals( 0, d.plan.scene(), "no phase before the first" );
   }

   @Test
   void theSideMenuSwitches2DAnd3DAndShowsTheColumns() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Drawer drawer = d.w.drawer;
      assertTrue( menu( d, 0 ).active() && !menu( d, 1 ).active() );
      tapMenu( d, 1 );
      assertTrue( drawer.viewing3D() && !drawer.editing() && !drawer.basic.visible() );
      assertTrue( menu( d, 1 ).active() && !menu( d, 0 ).active() );
      tapMenu( d, 0 );
      assertTrue( drawer.editing() && !drawer.viewing3D() && drawer.basic.visible() );
      int wide = d.panel.width();
      // Index 3 is the tool column's button; while the column shows it is painted differently from
      // the documents button.
      assertNotEquals( shade( d, 2 ), shade( d, 3 ), "the tool column's button is lit while the column shows" );
      tapMenu( d, 3 );
      assertEquals( shade( d, 2 ), shade( d, 3 ) );
      assertTrue( d.panel.width() > wide, "the plan takes the tool column's room" );
      tapMenu( d, 3 );
      assertEquals( wide, d.panel.width() );
      // The documents button opens the manager and lights; a second tap closes it.
      tapMenu( d, 2 );
      assertTrue( drawer.manage() && drawer.manager.visible() && menu( d, 2 ).active() );
      tapMenu( d, 2 );
      assertFalse( drawer.manage() );
   }

   @Test
   void theCropMaskFollowsADragIn2DAnd3D() throws Exception
   {
      PlanDriver d = new PlanDriver();
      d.press( "drawer_bp_image_cropp", false );
      PhotoMask flat = PlanDriver.mask( d.w.drawer );
      assertTrue( flat.active );
      int right = flat.right, top = flat.top, bottom = flat.bottom;
      // Grabs the right edge at mid-height; the 30 pixels of vertical motion must not move top or
      // bottom.
      drag( d.panel.component(), right, ( top + bottom ) / 2, right - 40, ( top + bottom ) / 2 + 30 );
      assertEquals( right - 40, flat.right );
      assertEquals( top, flat.top, "only the grabbed edge moves" );
      // A drag on toward the left edge stops before the crop gets narrower than the smallest.
      drag( d.panel.component(), flat.right, ( top + bottom ) / 2, flat.left + 10, ( top + bottom ) / 2 );
      assertTrue( flat.right < right - 40 && flat.right - flat.left >= PhotoMask.MIN_SIZE, flat.left + ".." + flat.right );

      tapMenu( d, 1 );
      View3D view = d.w.drawer.view3d;
      PlanDriver.press( d.w.drawer.host3d, "drawer_bp_image_cropp", false );
      PhotoMask deep = view.photomask;
      // While the cutter is on, the bar's first centre button is hidden.
      assertTrue( deep.active && !d.w.drawer.host3d.bar.center.get( 0 ).visible, "the bar shows the cutter's buttons" );
      int left = deep.left, low = deep.bottom;
      // Grabs the bottom-left corner, so both the left and bottom edges move.
      drag( view.component(), left, low, left + 30, low - 20 );
      assertEquals( left + 30, deep.left );
      assertEquals( low - 20, deep.bottom );
      // The mask takes the drag, so the perspective's angle stays 0.
      assertEquals( 0, view.perspective.angle, "the view does not turn under the mask" );
      // Escape ends the crop and gives the bar its buttons back.
      Workspace.edt( () -> view.escape() );
      assertFalse( deep.active );
      assertTrue( d.w.drawer.host3d.bar.center.get( 0 ).visible );
   }
}
