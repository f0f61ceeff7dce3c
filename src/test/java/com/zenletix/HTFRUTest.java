/*
 * Opens the survey with a marker key and fills its four fields on the Swing thread. It then fires
 * the survey's first button and expects the survey closed, and finally reads back the request the
 * services process recorded.
 */
package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import evlelix.core.widget.Button;

import org.junit.jupiter.api.Test;

/**
 * The coach survey's OK closes it and sends the answers to the statistics service.
 */
class HTFRUTest
{
   @Test
   void okSendsTheAnswersToTheStatistics() throws Exception
   {
      Workspace.start();
      HTFRU survey = StarterPanel.htfru;
      Workspace.edt( () -> {
         survey.open( "KEY-J3" );
         survey.country.value( "Hungary" );
         survey.team.value( "Falcons U14" );
         survey.age.value( "38" );
         survey.position.value( 4L );
         Workspace.find( survey, Button.class ).get( 0 ).action();
         assertFalse( survey.visible() );
         return null;
      } );
      // Checked outside edt because recorded polls the record file for up to 20 seconds. The space
      // in the team value arrives as "+", and the long 4 arrives as "4".
      assertEquals( "/stat_position.php?key=KEY-J3&country=Hungary&team=Falcons+U14&age=38&position=4", Workspace.recorded( "KEY-J3" ) );
   }
}
