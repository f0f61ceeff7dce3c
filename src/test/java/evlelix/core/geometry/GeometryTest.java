/*
 * Checks Line, Polygon, View and Bounds directly with small numeric cases; near() compares
 * vertices through Vertex.near and prints both points when they differ.
 */
package evlelix.core.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The geometry the drawing rests on: line crossings and distances, hit tests on a concave
 * outline, and the view's metre / pixel mapping under zoom and fit.
 */
class GeometryTest
{
   static void near( Vertex expected, Vertex actual )
   {
      assertTrue( expected.near( actual ), expected.x + "," + expected.y + " != " + actual.x + "," + actual.y );
   }

   @Test
   void linesCrossUnlessParallelAndSegmentsMeasureToTheirNearerEnd()
   {
      Line a = new Line( new Vertex( 0, 0 ), new Vertex( 4, 4 ) );
      // The second line has slope -1 through (0, 4), so it meets y = x at (2, 2).
      near( new Vertex( 2, 2 ), a.intersection( new Line( new Vertex( 0, 4 ), new Vertex( 1, 3 ) ) ) );
      // Both lines have slope 1, and parallel lines give null.
      assertNull( a.intersection( new Line( new Vertex( 1, 0 ), new Vertex( 5, 4 ) ) ) );
      Line b = new Line( new Vertex( 0, 0 ), new Vertex( 4, 0 ) );
      // With true the distance is measured to the segment: (6, 3) lies past the end (4, 0), so it
      // is the square root of 2² + 3² = 13; (-3, 4) lies past (0, 0), giving 5.
      assertEquals( Math.sqrt( 13 ), b.distance( new Vertex( 6, 3 ), true ), 1e-9 );
      assertEquals( 5, b.distance( new Vertex( -3, 4 ), true ), 1e-9 );
      assertEquals( 3, b.distance( new Vertex( 2, -3 ), true ), 1e-9 );
      // With false the result is signed and taken to the whole line: (2, -3) gives -3, and (9, 3)
      // gives 3 even though x = 9 is past the segment's end.
      assertEquals( -3, b.distance( new Vertex( 2, -3 ), false ), 1e-9 );
      assertEquals( 3, b.distance( new Vertex( 9, 3 ), false ), 1e-9 );
   }

   @Test
   void concavePolygonLeavesItsNotchOutside()
   {
      // A U shape: the notch from x 2 to 4 and y 2 to 6 is cut out of the 6 by 6 square.
      Polygon u = new Polygon( new Vertex[] { new Vertex( 0, 0 ), new Vertex( 6, 0 ), new Vertex( 6, 6 ), new Vertex( 4, 6 ),
         new Vertex( 4, 2 ), new Vertex( 2, 2 ), new Vertex( 2, 6 ), new Vertex( 0, 6 ) } );
      for ( Vertex in : new Vertex[] { new Vertex( 1, 4 ), new Vertex( 5, 4 ), new Vertex( 3, 1 ), new Vertex( 1, 2 ) } )
         assertTrue( u.inner( in ), in.x + "," + in.y );
      // (3, 4) sits in the notch, (3, 6) on its open top, and (7, 1) and (-1, 2) beside the
      // square.
      for ( Vertex out : new Vertex[] { new Vertex( 3, 4 ), new Vertex( 7, 1 ), new Vertex( 3, 6 ), new Vertex( -1, 2 ) } )
         assertFalse( u.inner( out ), out.x + "," + out.y );
   }

   @Test
   void viewMapsBothWaysZoomsAboutTheFocusAndFitsBounds()
   {
      View v = new View();
      v.zoom = 25;
      v.scale = 2;
      v.offset = new Vertex( 100, -300 );
      Vertex p = new Vertex( 3.5, -1.25 );
      // Going to pixels and back gives the same point, so the two mappings are inverses.
      near( p, v.meter( v.pixel( p ) ) );
      assertTrue( v.pixel( 0, 1 ).y < v.pixel( 0, 0 ).y, "model y grows upward" );
      Vertex focus = new Vertex( 321, 123 );
      View z = v.zooming( focus, 1.5 );
      near( v.meter( focus ), z.meter( focus ) );
      // One metre spans zoom times scale, 25 × 2 = 50 pixels, and zooming by 1.5 makes it 75.
      assertEquals( 75, z.pixel( 1 ), 1e-9 );
      assertEquals( 50, v.pixel( 1 ), 1e-9 );
      Bounds b = new Bounds();
      for ( Vertex corner : new Vertex[] { new Vertex( 2, 3 ), new Vertex( -2, -1 ), new Vertex( 6, 0 ) } )
         b.add( corner );
      // The bounds span x -2 to 6 and y -1 to 3; the corner (6, 3) counts as inside.
      assertTrue( b.inner( new Vertex( 6, 3 ) ) && !b.inner( new Vertex( 6.5, 0 ) ) && !b.inner( new Vertex( 0, -1.5 ) ) );
      // Fitting the 8 by 4 metre bounds into 400 by 300 with a margin of 0.1 makes the width fill
      // 80 % of 400, which is 320 pixels or 40 per metre; the 4 metres of height then take 160
      // pixels, under 240, and the middle lands at the centre (200, 150).
      v.fit( 400, 300, b, 0.1 );
      near( new Vertex( 200, 150 ), v.pixel( b.middle() ) );
      assertEquals( 320, v.pixel( b.max ).x - v.pixel( b.min ).x, 1e-9 );
      assertTrue( v.pixel( b.min ).y - v.pixel( b.max ).y < 240 );
   }
}
