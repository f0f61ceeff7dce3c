package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * The evlelix.server setting sends every request to that server, keeping path and query; an
 * unreachable server gives an empty answer rather than an exception.
 */
class HttpFormGetTest
{
   @Test
   void serverSettingReplacesSchemeHostAndPort()
   {
      String server = System.getProperty( HttpFormGet.SERVER );
      HttpFormGet get = new HttpFormGet( "https://licence.example:8443/a/login.php?v=2" );
      get.property( "key", "a b&c" );
      get.property( "free", 1 );
      assertEquals( server + "/a/login.php?v=2&key=a+b%26c&free=1", get.target() );
      assertEquals( server + "/img/x y.png", new HttpFormGet( "http://img.example/img/x y.png" ).target() );
   }

   @Test
   void unreachableServerGivesAnEmptyAnswer() throws Exception
   {
      String server = System.getProperty( HttpFormGet.SERVER );
      int port;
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
