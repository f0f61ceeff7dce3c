package evlelix.coach.property;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import evlelix.core.geometry.Vertex;

import org.junit.jupiter.api.Test;

/**
 * Rectangle drags: a corner drag keeps the opposite corner, with alt it grows about the centre;
 * the steps of one drag add up from the grab; rotate turns it a quarter as a vertex turns.
 */
class RectanglePropertyTest
{
   static double[] box( RectangleProperty r )
   {
      Vertex[] c = r.corners();
      // Corners 0 and 2 are opposite, so together they give the box.
      return new double[] { c[0].x, c[0].y, c[2].x, c[2].y };
   }

   @Test
   void cornerDragKeepsTheOppositeCornerOrWithAltTheCentre()
   {
      // Given as (4, 2) and (0, 0), the box reads 0, 0, 4, 2.
      RectangleProperty r = new RectangleProperty( null, null, new Vertex( 4, 2 ), new Vertex( 0, 0 ) );
      r.grab();
      r.corner( 1, 1, 2, false );
      // The steps add up from the grab: (1, 1) plus (1, 0) moves corner 2 from (4, 2) to (6, 3).
      r.corner( 1, 0, 2, false );
      assertArrayEquals( new double[] { 0, 0, 6, 3 }, box( r ) );
      r.grab();
      // Corner 2 moves from x = 6 to −2, past corner 0 at x = 0, so the sides swap.
      r.corner( -8, 0, 2, false );
      assertArrayEquals( new double[] { -2, 0, 0, 3 }, box( r ), "dragged past the opposite corner" );
      r.grab();
      r.corner( -1, -1, 0, true );
      r.corner( 0, -1, 0, true );
      // With alt, the opposite side moves the other way. Steps totalling (−1, −2) take −2, 0, 0, 3
      // to −3, −2, 1, 5.
      assertArrayEquals( new double[] { -3, -2, 1, 5 }, box( r ) );
      r.grab();
      // Edge 2 with alt widens by 1 on each side. Its y step of 5 changes nothing.
      r.edge( 1, 5, 2, true );
      assertArrayEquals( new double[] { -4, -2, 2, 5 }, box( r ), "edge with alt" );
   }

   @Test
   void rotateTurnsTheRectangleAQuarter()
   {
      RectangleProperty r = new RectangleProperty( null, null, new Vertex( 1, 0 ), new Vertex( 3, 2 ) );
      r.rotate( 10, 6, true );
      // The same turn as the polyline's: (1, 0) goes to (0, 9) and (3, 2) to (2, 7).
      assertArrayEquals( new double[] { 0, 7, 2, 9 }, box( r ) );
      r.rotate( 10, 6, false );
      assertArrayEquals( new double[] { 1, 0, 3, 2 }, box( r ) );
   }
}
