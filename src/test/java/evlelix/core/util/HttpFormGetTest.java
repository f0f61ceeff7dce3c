/*
 * Points HttpFormGet.SERVER at a local port that was just freed, so nothing listens there, and
 * checks that response() is empty and send() gives a stream with nothing available. The previous
 * property value is set back in finally.
 */
package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * An unreachable server gives an empty answer rather than an exception.
 */
class HttpFormGetTest
{
   @Test
   void unreachableServerGivesAnEmptyAnswer() throws Exception
   {
      String server = System.getProperty( HttpFormGet.SERVER );
      int port;
      // Port 0 lets the system pick a free port; closing the socket leaves it unused.
      try ( ServerSocket socket = new ServerSocket( 0 ) )
      {
         port = socket.getLocalPort();
      }
      System.setProperty( HttpFormGet.SERVER, "http://127.0.0.1:" + port );
      try
      {
         HttpFormGet get = new HttpFormGet( "https://licence.example/login.php" );
         assertEquals( "", get.response() );
         assertEquals( 0, get.send().available() );
         get.close();
      }
      finally
      {
         System.setProperty( HttpFormGet.SERVER, server );
      }
   }
}
