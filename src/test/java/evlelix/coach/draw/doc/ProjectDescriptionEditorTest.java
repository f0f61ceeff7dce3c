/*
 * Opens the project description editor from the sheet strip's button 2. The test fills the date
 * field one keystroke at a time and sets the logo by answering the file chooser, then checks what
 * the drawer's description data keeps after escape. After erase, the stored time must read 0
 * again.
 */
package evlelix.coach.draw.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenletix.Workspace;

import evlelix.coach.draw.MultiDrawPanel;
import evlelix.core.util.Formatter;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The project/training description opened from the sheet strip, with its date and club logo; a
 * new plan's description opens without the date of the one before.
 */
class ProjectDescriptionEditorTest
{
   @Test
   void typedDateAndChosenLogoAreKept() throws Exception
   {
      Workspace w = Workspace.open();
      ProjectDescriptionEditor editor = Workspace.edt( () -> {
         MultiDrawPanel multi = Workspace.find( w.drawer.host2d(), MultiDrawPanel.class ).get( 0 );
         Workspace.find( multi, Button.class ).get( 2 ).action();
         return Workspace.find( w.window, ProjectDescriptionEditor.class ).stream().filter( ProjectDescriptionEditor::visible ).findFirst().get();
      } );
      Date date = new GregorianCalendar( 2026, 2, 14, 18, 30 ).getTime();
      Workspace.edt( () -> {
         editor.date.click( new Sprite.Vector( 5, 5 ), Sprite.Click.SINGLE );
         // The date is typed the way Formatter renders it in the default time zone, so the stored
         // time can be compared with getTime.
         for ( char c : Formatter.time( date, TimeZone.getDefault(), true ).toCharArray() )
            editor.date.typed( c );
         return null;
      } );
      // An 800 by 400 logo is scaled by 0.625 to 500 by 250, which keeps its 2:1 ratio.
      Workspace.answer( PhotoManagerTest.png( 800, 400 ), () -> editor.imager.click( new Sprite.Vector( 5, 5 ), Sprite.Click.DOUBLE ) );
      Workspace.edt( () -> editor.escape() );
      ProjectDescriptionEditor.Data data = w.drawer.photos().description();
      assertEquals( date.getTime(), data.time );
      assertEquals( 500, data.logo.width() );
      assertEquals( 250, data.logo.height() );
      Workspace.edt( () -> {
         // After erase the description is shown and escaped again, and the stored time is then
         // read back.
         w.drawer.erase();
         w.drawer.description();
         editor.escape();
         return null;
      } );
      assertEquals( 0, w.drawer.photos().description().time, "a new plan's description has no date" );
   }
}
