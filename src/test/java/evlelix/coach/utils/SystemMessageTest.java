package evlelix.coach.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import org.junit.jupiter.api.Test;

/**
 * The server's message shows its lines; Details (only there with a link) opens the link in
 * the browser, which under a bare X server does nothing, and closes the message.
 */
class SystemMessageTest
{
   @Test
   void messageShowsAndDetailsOpensTheLink() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         SystemMessage message = Workspace.find( w.window, SystemMessage.class ).get( 0 );
         // "\\n" is a backslash and an n in the text, and the message splits its lines there.
         message.open( "Season plans are out.\\nSee the site.", System.getProperty( "evlelix.server" ) + "/news" );
         assertTrue( message.visible() && message.goo.visible() );
         assertArrayEquals( new String[] { "Season plans are out.", "See the site." }, message.text );
         message.goo.action();
         assertFalse( message.visible() );
         // With an empty link, the Details button is hidden.
         message.open( "No link here", "" );
         assertFalse( message.goo.visible() );
         message.ok.action();
         assertFalse( message.visible() );
         return null;
      } );
   }
}
