/*
 * Builds PolylineProperty outlines from flat coordinate lists and compares them back as flat
 * arrays. In these calls, the last two flags of valid, move, insert and remove act as convex and
 * closed. A refused edit returns false and leaves the corners unchanged.
 */
package evlelix.coach.property;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.core.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The outline rules of polygons and arrow paths: checked edits refuse a crossing, folded,
 * zero-length or (when asked) non-convex outline and leave it as it was; rotate turns it a
 * quarter as a vertex turns.
 */
class PolylinePropertyTest
{
   static PolylineProperty outline( double... xy )
   {
      List<Vertex> list = new ArrayList<>();
      // Coordinates come in x, y pairs; an odd count reads past the end of the array and throws.
      for ( int i = 0; i < xy.length; i += 2 )
         list.add( new Vertex( xy[i], xy[i + 1] ) );
      return new PolylineProperty( null, "corner", null, list );
   }

   static double[] flat( PolylineProperty p )
   {
      double[] xy = new double[2 * p.size()];
      for ( int i = 0; i < p.size(); i++ )
      {
         xy[2 * i] = p.get( i ).x;
         xy[2 * i + 1] = p.get( i ).y;
      }
      return xy;
   }

   @Test
   void checkedEditsKeepTheOutlineValid()
   {
      double[] square = { 0, 0, 4, 0, 4, 4, 0, 4 };
      PolylineProperty p = outline( square );
      assertTrue( p.valid( true, true ) );
      assertFalse( outline( 0, 0, 4, 4, 4, 0, 0, 4 ).valid( false, true ), "bow tie" );
      // Moving (4, 4) to (2, -2) makes the edge from (2, -2) to (0, 4) cross the edge from (0, 0)
      // to (4, 0), near x = 1.33.
      assertFalse( p.move( 2, new Vertex( 2, -2 ), false, true ), "crossing" );
      assertFalse( outline( 0, 0, 4, 0 ).insert( 2, new Vertex( 2, 0 ), false, false ), "folded back" );
      assertFalse( outline( 0, 0, 4, 0 ).insert( 2, new Vertex( 4, 0 ), false, false ), "zero-length edge" );
      assertFalse( p.move( 2, new Vertex( 2, 1 ), true, true ), "concave when convex is asked" );
      // The refused edits above left the square's corners as they were.
      assertArrayEquals( square, flat( p ) );
      assertTrue( p.move( 2, new Vertex( 2, 1 ), false, true ) );
      assertArrayEquals( new double[] { 0, 0, 4, 0, 2, 1, 0, 4 }, flat( p ) );
      PolylineProperty triangle = outline( 1, 0, 3, 0, 1, 2 );
      assertFalse( triangle.remove( 2, false, true ), "a closed outline keeps three corners" );
      assertTrue( triangle.remove( 2, false, false ) );
      assertTrue( outline( 0, 0, 4, 0, 4, 4, 0, 4 ).valid( false, false ) );
      // The last edge, from (4, 4) to (2, -1), crosses the first edge at x = 2.4.
      assertFalse( outline( 0, 0, 4, 0, 4, 4, 2, -1 ).valid( false, false ), "open path crossing itself" );
   }

   @Test
   void rotateTurnsEveryCornerAQuarter()
   {
      PolylineProperty p = outline( 1, 0, 3, 0, 1, 2 );
      // Each corner (x, y) goes to (y, 10 - x): (1, 0) to (0, 9), (3, 0) to (0, 7), and (1, 2) to
      // (2, 9).
      p.rotate( 10, 6, true );
      assertArrayEquals( new double[] { 0, 9, 0, 7, 2, 9 }, flat( p ) );
      // A turn keeps the winding order; the shoelace sum is 4 both before and after.
      assertFalse( p.clockwise() );
      // The false turn maps (x, y) to (10 - y, x), undoing the first turn.
      p.rotate( 10, 6, false );
      assertArrayEquals( new double[] { 1, 0, 3, 0, 1, 2 }, flat( p ) );
   }
}
