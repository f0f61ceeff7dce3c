/*
 * Stand-in for the outside services the program calls, for local runs and tests only: the licence
 * server (login.php, free.php), the exception reporter (exceptions.php) and the statistics endpoint
 * (stat_position.php). It is not the real service. The licence answers always refuse: login.php
 * answers "account" and free.php "server", both refusal lines the program knows. The reporter and
 * statistics calls are answered "ok" and each request's path and query is appended as one line to
 * the record file.
 *
 * Run: java stubs/ServiceStub.java [port] [record file]   (defaults: 8765, stubs-record.txt)
 * and start the program with -Devlelix.server=http://127.0.0.1:<port>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class ServiceStub
{
   public static void main( String[] args ) throws IOException
   {
      int port = args.length > 0 ? Integer.parseInt( args[0] ) : 8765;
      Path record = Path.of( args.length > 1 ? args[1] : "stubs-record.txt" );
      HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );

      server.createContext( "/", exchange -> {
         String path = exchange.getRequestURI().getPath();
         String query = exchange.getRequestURI().getRawQuery();
         String answer;

         if ( path.endsWith( "/login.php" ) )
            answer = "account\n";
         else if ( path.endsWith( "/free.php" ) )
            answer = "server\n";
         else if ( path.endsWith( "/exceptions.php" ) || path.endsWith( "/stat_position.php" ) )
         {
            synchronized ( ServiceStub.class )
            {
               Files.writeString( record, path + "?" + ( query == null ? "" : query ) + "\n", StandardCharsets.UTF_8,
                                  StandardOpenOption.CREATE, StandardOpenOption.APPEND );
            }
            answer = "ok\n";
         }
         else
            answer = null;
         reply( exchange, answer );
      } );
      server.start();
      System.out.println( "service stub on port " + port + ", recording to " + record );
   }

   private static void reply( HttpExchange exchange, String answer ) throws IOException
   {
      byte[] body = ( answer == null ? "" : answer ).getBytes( StandardCharsets.UTF_8 );

      exchange.sendResponseHeaders( answer == null ? 404 : 200, body.length == 0 ? -1 : body.length );
      try ( OutputStream out = exchange.getResponseBody() )
      {
         out.write( body );
      }
   }
}
