package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.field.BlackboardCreator;
import evlelix.coach.draw.gadgets.AngleRulerCreator;
import evlelix.coach.draw.gadgets.AttackCreator;
import evlelix.coach.draw.gadgets.BallCreator;
import evlelix.coach.draw.gadgets.BuoyCreator;
import evlelix.coach.draw.gadgets.CircleCreator;
import evlelix.coach.draw.gadgets.HurdleCreator;
import evlelix.coach.draw.gadgets.LadderCreator;
import evlelix.coach.draw.gadgets.PolygonCreator;
import evlelix.coach.draw.gadgets.RectangleCreator;
import evlelix.coach.draw.gadgets.RingCreator;
import evlelix.coach.draw.gadgets.RulerCreator;
import evlelix.coach.draw.gadgets.SignCreator;
import evlelix.coach.draw.gadgets.TextCreator;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Sprite;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tool column's surface, equipment and measuring tools. Each is picked as a user
 * picks it (a tool button, or a long press on a chooser button and an item of its list), then
 * placed with real mouse events on the plan; the model holds it, it comes back from a saved and
 * reopened plan, and it is painted where it was placed.
 */
class ChoiceToolButtonTest
{
   /**
    * JUnit makes a new test instance per method by default, so tests never share this driver.
    */
   private PlanDriver d;

   @Test
   void surfacesAreDrawnOnTheCourt() throws Exception
   {
      d = new PlanDriver();
      BufferedImage before = d.shot();
      // Each shape is dragged from its first spot to its second, in metres from the centre.
      place( RectangleCreator.class, -5, -5, -2, -2 );
      place( CircleCreator.class, 4, -4, 6, -4 );
      place( AttackCreator.class, -5, 2, -2, 5 );
      pick( PolygonCreator.class );
      // The last tap on the first corner closes the polygon.
      for ( Vertex corner : new Vertex[] { d.spot( 2, 2 ), d.spot( 5, 2 ), d.spot( 3.5, 5 ), d.spot( 2, 2 ) } )
         d.tap( corner );
      assertEquals( List.of( "Rectangle", "Circle", "Attack", "Polygon" ), added() );
      BufferedImage after = d.shot();
      // Points inside each shape: the rectangle's and circle's centres, the middle of the attack
      // area and a point inside the triangle.
      for ( Vertex at : new Vertex[] { d.spot( -3.5, -3.5 ), d.spot( 4, -4 ), d.spot( -3.5, 3.5 ), d.spot( 3.5, 3 ) } )
         assertTrue( PlanDriver.changed( before, after, PlanDriver.around( at, 8 ) ) > 20, "painted at " + at );
      assertEquals( List.of( "Rectangle", "Circle", "Attack", "Polygon" ), reopened() );
   }

   @Test
   void equipmentIsPlacedByOneClick() throws Exception
   {
      d = new PlanDriver();
      BufferedImage before = d.shot();
      Class<?>[] tools = { BallCreator.class, BlackboardCreator.class, BuoyCreator.class, HurdleCreator.class, LadderCreator.class, RingCreator.class };
      for ( int i = 0; i < tools.length; i++ )
         place( tools[i], -5 + 2 * i, 4 * ( i % 2 ) - 2, 0, 0 );
      List<String> expected = List.of( "Ball", "Blackboard", "Buoy", "Hurdle", "Ladder", "Ring" );
      assertEquals( expected, added() );
      BufferedImage after = d.shot();
      for ( int i = 0; i < tools.length; i++ )
         assertTrue( PlanDriver.changed( before, after, PlanDriver.around( d.spot( -5 + 2 * i, 4 * ( i % 2 ) - 2 ), 8 ) ) > 5, expected.get( i ) + " painted" );
      assertEquals( expected, reopened() );
   }

   @Test
   void rulersTextAndSignsAreMarked() throws Exception
   {
      d = new PlanDriver();
      BufferedImage before = d.shot();
      place( RulerCreator.class, -5, -5, 0, -5 );
      place( AngleRulerCreator.class, 2, -5, 5, -3 );
      // The text's spot is left out of the paint check below.
      place( TextCreator.class, -4, 4, 0, 0 );
      place( SignCreator.class, 4, 4, 0, 0 );
      assertEquals( List.of( "Ruler", "AngleRuler", "Text", "Sign" ), added() );
      BufferedImage after = d.shot();
      for ( Vertex at : new Vertex[] { d.spot( -2.5, -5 ), d.spot( 3, -4.5 ), d.spot( 4, 4 ) } )
         assertTrue( PlanDriver.changed( before, after, PlanDriver.around( at, 8 ) ) > 5, "painted at " + at );
      assertEquals( List.of( "Ruler", "AngleRuler", "Text", "Sign" ), reopened() );
   }

   @Test
   void theSurfacesChooserShowsItsCaptionsWhole() throws Exception
   {
      d = new PlanDriver();
      Choice choice = Workspace.edt( () -> {
         for ( ChoiceToolButton button : Workspace.find( d.w.drawer.basic, ChoiceToolButton.class ) )
            if ( button.list.items.get( 0 ).tool instanceof RectangleCreator )
            {
               // A long press at (1, 1) opens the chooser's list.
               button.click( new Sprite.Vector( 1, 1 ), Sprite.Click.LONG );
               return button.list.choice;
            }
         throw new AssertionError( "no surfaces button" );
      } );
      BufferedImage shot = PlanDriver.shot( choice.component() );
      // The list is closed after the shot, so later picks start without it.
      Workspace.edt( choice::escape );
      // The lowest row the captions colour, inside the frame: above the inner margin, not cut by the edge.
      int bottom = 0;
      // The 1-pixel border is skipped. The colour at (2, 2) is taken as the background.
      for ( int y = 1; y < shot.getHeight() - 1; y++ )
         for ( int x = 1; x < shot.getWidth() - 1; x++ )
            if ( shot.getRGB( x, y ) != shot.getRGB( 2, 2 ) )
               bottom = y;
      // The captions must reach the lower half and end at least 4 rows above the bottom edge.
      assertTrue( bottom > shot.getHeight() / 2 && bottom < shot.getHeight() - 4, "captions end at " + bottom + " of " + shot.getHeight() );
   }

   /** Arms the tool of the given kind as the user does: its own button, or a chooser's item. */
   private void pick( Class<?> tool ) throws Exception
   {
      Workspace.edt( () -> {
         // Tools with their own button are tried before the items of chooser lists.
         for ( ToolButton button : Workspace.find( d.w.drawer.basic, ToolButton.class ) )
            if ( tool.isInstance( button.tool ) )
            {
               d.click( button );
               return null;
            }
         for ( ChoiceToolButton button : Workspace.find( d.w.drawer.basic, ChoiceToolButton.class ) )
            for ( ChoiceToolItem item : button.list.items )
               if ( tool.isInstance( item.tool ) )
               {
                  button.click( new Sprite.Vector( 1, 1 ), Sprite.Click.LONG );
                  item.selected();
                  return null;
               }
         throw new AssertionError( "no button for " + tool.getSimpleName() );
      } );
      // Fails unless the picked tool is now the plan's armed tool.
      assertTrue( tool.isInstance( d.plan.set().tool() ), tool.getSimpleName() + " armed" );
   }

   /** Picks the tool and clicks at x, y metres from the centre, or drags from there to x2, y2. */
   private void place( Class<?> tool, double x, double y, double x2, double y2 ) throws Exception
   {
      pick( tool );
      // An end of exactly 0, 0 means a tap, so a drag cannot end at the centre.
      if ( x2 == 0 && y2 == 0 )
         d.tap( d.spot( x, y ) );
      else
         d.drag( d.spot( x, y ), d.spot( x2, y2 ) );
   }

   /** Kinds of the sketches on the plan besides the court. */
   private List<String> added() throws Exception
   {
      return Workspace.edt( () -> {
         List<String> names = new ArrayList<>();
         for ( Sketch sketch : d.plan.set().model().items() )
            if ( sketch != null && sketch != d.plan.field() )
               names.add( sketch.getClass().getSimpleName() );
         return names;
      } );
   }

   /** Saves the plan, erases it and opens what was saved; the kinds on it then. */
   private List<String> reopened() throws Exception
   {
      Workspace.edt( () -> {
         // Saves, erases and opens the saved plan again.
         d.reopen();
         return null;
      } );
      return added();
   }
}
