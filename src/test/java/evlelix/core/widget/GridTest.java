/*
 * Puts sprites into cells of the bench's 3 by 2 grid, then either widens the form by 100 pixels
 * and checks each sprite's x, y, width and height, or sends real clicks through Bench and records
 * which sprite's click() receives them and at what local point.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenletix.Workspace;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Grid of a shown Form: its cells take the pixel sizes and shares its arrays say, also after
 * the window is resized, and a real mouse click on the grid reaches the sprite under it.
 */
class GridTest
{
   @Test
   void cellsTakeTheSizesOfTheArrays() throws Exception
   {
      Bench bench = new Bench();
      Sprite[] s = Workspace.edt( () -> new Sprite[] {
         new Sprite( bench.grid.cell( 0, 0 ) ), new Sprite( bench.grid.cell( 2, 1 ) ), new Sprite( bench.grid.grid( 1, 0, 2, 2 ) ) } );
      Workspace.edt( () -> { bench.form.setSize( bench.form.getWidth() + 100, bench.form.getHeight() ); return null; } );
      Bench.idle();
      Workspace.edt( () -> {
         // At 500 pixels wide the rest after the 100-pixel column is 400, split 1 : 2 into 133 and
         // 267, so column 2 starts at 233; row 0 is 50 pixels and row 1 the remaining 200.
         assertEquals( 500, bench.grid.width() );
         assertArrayEquals( new int[] { 0, 0, 100, 50 }, bounds( s[0] ) );
         assertArrayEquals( new int[] { 233, 50, 267, 200 }, bounds( s[1] ) );
         // grid(1, 0, 2, 2) spans columns 1 and 2 and both rows, so 400 wide from x 100 and 250
         // high.
         assertArrayEquals( new int[] { 100, 0, 400, 250 }, bounds( s[2] ) );
         return null;
      } );
   }

   @Test
   void clickReachesTheSpriteUnderIt() throws Exception
   {
      Bench bench = new Bench();
      List<String> clicks = new ArrayList<>();
      Workspace.edt( () -> {
         for ( int i = 0; i < 3; i++ )
         {
            String name = "cell " + i;
            new Sprite( bench.grid.cell( i, 1 ) )
            {
               @Override
               public boolean click( Vector vector, Click click )
               {
                  clicks.add( name + " " + (int) vector.x + "," + (int) vector.y + " " + click );
                  return true;
               }
            };
         }
         bench.grid.arange();
         return null;
      } );
      // At 400 wide the columns are 100, 100 and 200 pixels, so (150, 60) lies in cell 1 of row 1
      // at local point (50, 10).
      Bench.click( bench.grid, 150, 60 );
      // (150, 20) is in row 0, where no sprite sits, so no click is recorded.
      Bench.click( bench.grid, 150, 20 );
      assertEquals( List.of( "cell 1 50,10 SINGLE" ), clicks );
   }

   private static int[] bounds( Sprite s )
   {
      // Bounds are returned as x, y, width, height, matching the expected arrays above.
      return new int[] { s.x(), s.y(), s.width(), s.height() };
   }
}
