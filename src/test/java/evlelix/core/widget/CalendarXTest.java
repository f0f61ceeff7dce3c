package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.core.platform.Bitmap;
import evlelix.core.util.Formatter;

import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * CalendarX edits a date: typed in its own editor (the Form passes it the keys) a malformed one
 * is refused until it is mended; the button opens the date sheet as an opaque popup, which Escape
 * closes.
 */
class CalendarXTest
{
   @Test
   void malformedDateIsRefusedUntilMended() throws Exception
   {
      Bench bench = new Bench();
      CalendarX calendar = calendar( bench );
      // Months count from zero, so 2 is March.
      Date date = new GregorianCalendar( 2024, 2, 15 ).getTime();
      bench.focus( calendar );
      // Types the date in the text form the editor shows for the default time zone.
      Bench.type( Formatter.time( date, TimeZone.getDefault(), false ) );
      // The extra "/1" makes the date malformed, and the two backspaces below remove exactly those
      // two characters.
      Bench.type( "/1" );
      assertFalse( Workspace.edt( () -> calendar.lining().valid() ) );
      Bench.key( KeyEvent.VK_BACK_SPACE, '\b', 0 );
      Bench.key( KeyEvent.VK_BACK_SPACE, '\b', 0 );
      assertTrue( Workspace.edt( () -> calendar.lining().valid() ) );
      assertEquals( date, Workspace.edt( () -> calendar.value() ) );
   }

   @Test
   void sheetOpensOpaqueAndEscapeClosesIt() throws Exception
   {
      Bench bench = new Bench();
      CalendarX calendar = calendar( bench );
      // Clicks 5 pixels inside the right edge, where this test takes the button to be.
      Bench.click( calendar, calendar.width() - 5, 5 );
      Bench.idle();
      Popup sheet = CalendarX.Editor.dater;
      assertTrue( Workspace.edt( () -> sheet.showing() ) );
      int pixel = Workspace.edt( () -> {
         Bitmap shot = sheet.shot();
         // Reads the pixel 3 from the left and 4 rows above the bottom, with rows stored one after
         // another.
         return shot.pixels()[(int) ( shot.width() * ( shot.height() - 4 ) ) + 3];
      } );
      // The pixel comes with full alpha, so the skin's colour is compared with its alpha byte set.
      assertEquals( 0xFF000000 | sheet.context().skin().background(), pixel );
      Bench.key( KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED, 0 );
      assertFalse( Workspace.edt( () -> sheet.visible() ) );
   }

   /** The editors share popups, built in the window of the first editor made after a reset. */
   @AfterAll
   static void forgetPopups()
   {
      // The popups live in a static field, so a later test class would otherwise reach a window
      // this class had closed.
      CalendarX.Editor.global = null;
   }

   private static CalendarX calendar( Bench bench ) throws Exception
   {
      return Workspace.edt( () -> {
         // Each test has its own Bench window, and the reset makes this calendar build the shared
         // popups in that window.
         forgetPopups();
         CalendarX c = new CalendarX( bench.grid.cell( 1, 0 ), false, new CalendarX.Observer()
         {
            @Override
            public void changed( Date date )
            {
            }
         }, null );
         // Lays out the grid so the calendar has its size before it is clicked.
         bench.grid.arange();
         return c;
      } );
   }
}
