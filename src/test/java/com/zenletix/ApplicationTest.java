/*
 * Runs the About action on the Swing thread through Workspace.edt and takes the first AboutPanel
 * under the window. It checks that the panel is shown within the window bounds, then fires its
 * first Button and expects the panel hidden.
 */
package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.utils.AboutPanel;
import evlelix.core.widget.Button;

import org.junit.jupiter.api.Test;

/**
 * The desktop About entry opens the About box over the workspace; its OK closes it.
 */
class ApplicationTest
{
   @Test
   void aboutOpensTheAboutBox() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         w.main.application.about();
         AboutPanel about = Workspace.find( w.window, AboutPanel.class ).get( 0 );
         assertTrue( about.visible() );
         assertTrue( about.x() >= 0 && about.y() >= 0 && about.x() + about.width() <= w.window.width(), "inside the window" );
         // The first Button found, in the order children were added, is taken as the box's OK.
         Workspace.find( about, Button.class ).get( 0 ).action();
         assertFalse( about.visible() );
         return null;
      } );
   }
}
