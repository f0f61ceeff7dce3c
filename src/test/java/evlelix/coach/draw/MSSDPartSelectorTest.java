/*
 * Saves a three-sheet plan to a file, then merges that file into a second workspace through the
 * merge button and the part selector. The first merge unchooses the middle sheet and expects only
 * the other two to be appended after the plan's own sheets. The second fills the plan to one below
 * the sheet limit and checks that OK is enabled only once a single sheet stays chosen. The
 * selector is read from the plan's private field, and the same instance is expected to serve both
 * merges.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Merging a file of several sheets through the merge button inserts only the sheets the user
 * keeps chosen in the part selector, and the selector refuses a merge past the sheet limit.
 */
class MSSDPartSelectorTest
{
   @Test
   void mergeInsertsOnlyTheChosenSheets() throws Exception
   {
      File file = new File( MSSDFormatTest.DIR, "three.mbsd" );
      Workspace w = Workspace.open();
      List<String> sheets = Workspace.edt( () -> {
         Plan plan = w.drawer.plan.plan();
         MSSDFormatTest.sheets( plan );
         // A third sheet, so that the file holds three.
         plan.addPart( 0 );
         try ( FileOutputStream out = new FileOutputStream( file ) )
         {
            assertTrue( plan.save( out, true ) );
         }
         return MSSDFormatTest.content( plan );
      } );

      Workspace o = Workspace.open();
      Plan plan = o.drawer.plan.plan();
      List<String> expected = new ArrayList<>( Workspace.edt( () -> MSSDFormatTest.content( plan ) ) );
      MSSDFormatTest.click( o, "drawer_bp_merge", file );
      MSSDPartSelector selector = selector( plan );
      Workspace.edt( () -> {
         assertTrue( selector.visible() );
         // Every sheet starts chosen, so this action unchooses the middle one, which is why sheets
         // 0 and 2 are expected.
         selector.items.get( 1 ).action();
         selector.ok.action();
         return null;
      } );
      expected.add( sheets.get( 0 ) );
      expected.add( sheets.get( 2 ) );
      assertEquals( expected, Workspace.edt( () -> MSSDFormatTest.content( plan ) ) );
      assertTrue( plan.modified(), "a merge changes the plan" );

      Workspace.edt( () -> {
         // At MAX_PARTS - 1 sheets there is room for exactly one more.
         while ( plan.parts() < MSSDFormat.MAX_PARTS - 1 )
            plan.addPart( -1 );
         o.drawer.basic.open( file.getPath(), false, true );
         assertFalse( selector.ok.enabled(), "three sheets do not fit" );
         selector.items.get( 0 ).action();
         selector.items.get( 1 ).action();
         assertTrue( selector.ok.enabled(), "one sheet fits" );
         selector.close();
         return null;
      } );
   }

   static MSSDPartSelector selector( Plan plan ) throws Exception
   {
      Field field = Plan.class.getDeclaredField( "partSelector" );
      field.setAccessible( true );
      return (MSSDPartSelector) field.get( plan );
   }
}
