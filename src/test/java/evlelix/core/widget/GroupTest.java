package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.utils.PreferencesPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A Group keeps one button active: the preferences' choices start with the stored one lit, and a
 * real click lights another button after the first lets go and the group is released (or, in a
 * group that is not sticky, a second click lets the button go and releases the group).
 */
class GroupTest
{
   @Test
   void preferenceChoicesStartWithOneButtonActive() throws Exception
   {
      Workspace w = Workspace.start();
      Workspace.edt( () -> {
         PreferencesPanel preferences = Workspace.find( w.window, PreferencesPanel.class ).get( 0 );
         Map<Group, Integer> lit = new HashMap<>();
         for ( Button b : Workspace.find( preferences, Button.class ) )
            if ( b.group() != null )
               lit.merge( b.group(), b.active() ? 1 : 0, Integer::sum );
         assertFalse( lit.isEmpty() );
         lit.values().forEach( count -> assertEquals( 1, count ) );
         return null;
      } );
   }

   @Test
   void clickMovesTheActiveButton() throws Exception
   {
      Bench bench = new Bench();
      List<String> done = new ArrayList<>();
      Button[] b = Workspace.edt( () -> {
         Group group = new Group( false )
         {
            @Override
            public void action()
            {
               done.add( "released" );
            }
         };
         Button[] made = new Button[2];
         for ( int i = 0; i < 2; i++ )
         {
            String name = "b" + i;
            made[i] = new Button( bench.grid.cell( i, 1 ), new Button.Single( new Caption( name ) ), group )
            {
               @Override
               public void action()
               {
                  done.add( name );
               }
            };
         }
         bench.grid.arange();
         return made;
      } );
      Bench.click( bench.grid, 10, 60 );
      Bench.click( bench.grid, 110, 60 );
      assertTrue( b[1].active() && !b[0].active() );
      Bench.click( bench.grid, 110, 60 );
      assertFalse( b[1].active() );
      assertEquals( List.of( "b0", "released", "b1", "released" ), done );
   }
}
