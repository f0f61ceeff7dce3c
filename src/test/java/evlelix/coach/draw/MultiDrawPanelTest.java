/*
 * Drives the sheet strip of a newly opened workspace through its buttons and tab clicks, and
 * checks the plan's sheet list after each step. Each test opens its own workspace and runs its
 * whole body in one block passed to Workspace.edt, which returns null because the block must yield
 * a value. Tabs are hit at a point worked out from a sheet's left and right edges. Buttons are
 * picked by their index among the panel's Button descendants, so every test depends on the order
 * of those buttons. The editor's private description field is reached by reflection.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.doc.DrawDescriptionEditor;
import evlelix.core.util.Atom;
import evlelix.core.widget.Button;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * The sheet tabs above the plan (add, switch, reorder, rows scrolled) and the sheet description
 * editor they open (rename, colour, clone, delete, the description kept with its sheet).
 */
class MultiDrawPanelTest
{
   @Test
   void sheetsAreSwitchedAndReorderedOnTheirTabs() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         MultiDrawPanel multi = w.drawer.host2d.multi;
         Plan plan = multi.plan();
         // Button 1 of the strip adds a sheet. A new workspace holds one sheet, so one press gives
         // the two parts checked next.
         button( multi, 1 ).action();
         assertEquals( 2, plan.parts() );
         assertEquals( 1, plan.part(), "the added sheet is shown" );
         String first = plan.part( 0 ).name;
         // A single click on a tab makes its sheet the current one.
         multi.click( tab( plan, 0 ), Sprite.Click.SINGLE );
         assertEquals( 0, plan.part() );
         // Grabbing the first tab and dropping it on the second swaps the two. The sheet that was
         // first moves to index 1, and because it was current it stays current at its new index.
         multi.grab( tab( plan, 0 ) );
         multi.drop( tab( plan, 1 ) );
         assertEquals( first, plan.part( 1 ).name );
         assertEquals( 1, plan.part() );
         return null;
      } );
   }

   @Test
   void firstTabRowShowsAgainWhenTheTabsFitOnceMore() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         MultiDrawPanel multi = w.drawer.host2d.multi;
         Plan plan = multi.plan();
         // Adds sheets until the tabs need more rows than MAX_ROWS allows.
         while ( multi.rows <= MultiDrawPanel.MAX_ROWS )
            button( multi, 1 ).action();
         // Then removes sheets one at a time until the tabs fit again. Button 0 opens the current
         // sheet's editor, its delete button asks, and the confirmation carries it out.
         while ( multi.rows > MultiDrawPanel.MAX_ROWS )
         {
            button( multi, 0 ).action();
            PlanDriver.button( multi.drawDescriptor, "drawer_mdp_delete", 0 ).action();
            PlanDriver.confirm( w, "drawer_mdp_delete" );
         }
         // Once the rows fit again, the first tab must be back at the top, so a click at its
         // middle selects sheet 0.
         multi.click( tab( plan, 0 ), Sprite.Click.SINGLE );
         assertEquals( 0, plan.part() );
         return null;
      } );
   }

   @Test
   void descriptionIsKeptAfterSwitchingSheets() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         MultiDrawPanel multi = w.drawer.host2d.multi;
         Plan plan = multi.plan();
         // Button 0 opens the description editor of the current sheet, which is the only sheet at
         // this point.
         button( multi, 0 ).action();
         description( multi.drawDescriptor ).insert( "Three-man weave" );
         // Escape must report that it was used; the editor closes with the typed text kept.
         assertTrue( multi.drawDescriptor.escape() );
         button( multi, 1 ).action();
         // A single click selects sheet 0 and a double click opens its editor again, so the text
         // must come back from that sheet.
         multi.click( tab( plan, 0 ), Sprite.Click.SINGLE );
         multi.click( tab( plan, 0 ), Sprite.Click.DOUBLE );
         assertTrue( multi.drawDescriptor.visible() );
         assertEquals( "Three-man weave", description( multi.drawDescriptor ).value() );
         multi.drawDescriptor.escape();
         // The sheet added after the text was typed starts with an empty description, so no text
         // carries over from another sheet.
         multi.click( tab( plan, 1 ), Sprite.Click.SINGLE );
         multi.click( tab( plan, 1 ), Sprite.Click.DOUBLE );
         assertEquals( "", description( multi.drawDescriptor ).value() );
         multi.drawDescriptor.escape();
         return null;
      } );
   }

   @Test
   void editorRenamesColoursClonesAndDeletesTheSheet() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         MultiDrawPanel multi = w.drawer.host2d.multi;
         Plan plan = multi.plan();
         button( multi, 0 ).action();
         // The first Notes field of the editor holds the sheet name. Edits reach the part's name
         // at once, with no escape needed.
         Notes name = Workspace.find( multi.drawDescriptor, Notes.class ).get( 0 );
         name.clear();
         name.insert( "Warm-up" );
         assertEquals( "Warm-up", plan.part( 0 ).name );
         // Calling action on the colour button with an RGB value sets the sheet's colour directly.
         Workspace.find( multi.drawDescriptor, ColorButton.class ).get( 0 ).action( 0xC03030 );
         assertEquals( 0xC03030, plan.part( 0 ).color() );
         description( multi.drawDescriptor ).insert( "Jog" );
         // Cloning adds a second sheet at index 1 that carries the current colour and the
         // description typed so far.
         PlanDriver.button( multi.drawDescriptor, "drawer_mdp_clone", 0 ).action();
         assertEquals( 2, plan.parts() );
         assertEquals( 0xC03030, plan.part( 1 ).color() );
         assertEquals( "Jog", text( plan.part( 1 ), "description" ), "text typed before the copy goes with it" );
         // Colour and text given after the copy go to the copy; the original keeps its own.
         Workspace.find( multi.drawDescriptor, ColorButton.class ).get( 0 ).action( 0x3030C0 );
         description( multi.drawDescriptor ).clear();
         description( multi.drawDescriptor ).insert( "Sprint" );
         assertTrue( multi.drawDescriptor.escape() );
         assertEquals( 0x3030C0, plan.part( 1 ).color() );
         assertEquals( 0xC03030, plan.part( 0 ).color() );
         assertEquals( "Sprint", text( plan.part( 1 ), "description" ) );
         assertEquals( "Jog", text( plan.part( 0 ), "description" ) );
         // A double click on the copy's tab opens its editor. Deleting the copy leaves one sheet
         // and closes the editor.
         multi.click( tab( plan, 1 ), Sprite.Click.DOUBLE );
         PlanDriver.button( multi.drawDescriptor, "drawer_mdp_delete", 0 ).action();
         PlanDriver.confirm( w, "drawer_mdp_delete" );
         assertEquals( 1, plan.parts() );
         assertFalse( multi.drawDescriptor.visible() );
         return null;
      } );
   }

   /** The middle of a sheet's tab in the panel. */
   static Sprite.Vector tab( Plan plan, int i )
   {
      PlanPart part = plan.part( i );
      // Uses the integer midpoint of the tab's edges; for example, left 10 and right 71 give x 40.
      // The y value of 4 is a point near the top of the strip.
      return new Sprite.Vector( ( part.left + part.right ) / 2, 4 );
   }

   /** A text field of a sheet's description data. */
   static String text( PlanPart part, String key )
   {
      // The description data is read by saving it into an empty Atom and then looking up the key.
      Atom data = new Atom();
      part.data.save( data );
      return data.string( key );
   }

   static Notes description( DrawDescriptionEditor editor ) throws Exception
   {
      // The field is private to the editor, so reflection opens it. If the field is renamed,
      // getDeclaredField throws NoSuchFieldException and these tests fail.
      Field field = DrawDescriptionEditor.class.getDeclaredField( "description" );
      field.setAccessible( true );
      return (Notes) field.get( editor );
   }

   static Button button( Panel panel, int i ) throws Exception
   {
      // Indexes into the Button list that find returns for the panel, in that list's order.
      return Workspace.find( panel, Button.class ).get( i );
   }
}
