/*
 * Finds the preferences panel in a started workspace and tallies the active buttons of each group;
 * there must be at least one group, and each group's tally must be exactly one.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zenletix.Workspace;

import evlelix.coach.utils.PreferencesPanel;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A Group keeps one button active: the preferences' choices start with the stored one lit.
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
         // Buttons without a group are skipped, and merge adds 0 or 1, so a group with one lit
         // button out of three sums to 1.
         for ( Button b : Workspace.find( preferences, Button.class ) )
            if ( b.group() != null )
               lit.merge( b.group(), b.active() ? 1 : 0, Integer::sum );
         assertFalse( lit.isEmpty() );
         lit.values().forEach( count -> assertEquals( 1, count ) );
         return null;
      } );
   }
}
