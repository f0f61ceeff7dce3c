package evlelix.core.print;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Paging of a print job: a part that does not fit in the rest of a page starts the next one
 * (spacing is dropped at a page top, a part taller than a page runs over on its own), and the
 * footer is drawn at the bottom of every page with that page's number.
 */
class JobTest
{
   final List<String> drawn = new ArrayList<>();

   /** A part of a fixed height that notes where and on which page it is drawn. */
   Part block( String name, int extent )
   {
      return new Part()
      {
         @Override
         public int height( int width, int dpi )
         {
            return extent;
         }

         @Override
         public void draw( Canvas canvas, int x, int y, int width, int height, int dpi, int page, int pages )
         {
            // The footer gets pages, then page.
            drawn.add( name.equals( "foot" ) ? name + "@" + y + " " + pages + "/" + page : name + "@" + y + " " + page + "/" + pages );
         }
      };
   }

   @Test
   void partsFlowOverPagesAndEveryPageHasItsNumberedFooter()
   {
      Job job = new Job()
      {
         @Override
         public void build( int width, int height, int dpi )
         {
            footer( block( "foot", 20 ) );
            for ( Part part : new Part[] { block( "a", 40 ), block( "b", 30 ), new Space( 1 ), block( "c", 15 ), block( "big", 200 ), new Space( 1 ), block( "d", 10 ) } )
               add( part );
         }
      };
      job.arange( 50, 100, 10 );
      for ( int page = 0; page < job.pages(); page++ )
         job.draw( null, 0, 5, 50, 100, 10, page );
      assertEquals( List.of( "a@5 1/4", "b@45 1/4", "foot@85 1/4", "c@5 2/4", "foot@85 2/4", "big@5 3/4", "foot@85 3/4", "d@5 4/4", "foot@85 4/4" ), drawn );
   }
}
