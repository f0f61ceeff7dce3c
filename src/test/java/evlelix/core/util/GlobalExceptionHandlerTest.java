package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J51: an exception nobody catches, here on the Swing thread, is reported to exceptions.php with
 * the program version.
 */
class GlobalExceptionHandlerTest
{
   @Test
   void uncaughtExceptionReachesTheReporter() throws Exception
   {
      Workspace.start();
      SwingUtilities.invokeLater( () -> {
         throw new IllegalStateException( "probe-j51" );
      } );
      String record = "";
      for ( long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !record.contains( "probe-j51" ); Thread.sleep( 100 ) )
         record = Workspace.RECORD.exists() ? Files.readString( Workspace.RECORD.toPath() ) : "";
      String line = record.lines().filter( l -> l.contains( "probe-j51" ) ).findFirst().orElse( "" );
      assertTrue( line.startsWith( "/exceptions.php?" ), record );
      assertTrue( line.contains( "version=24.05.2" ), line );
   }
}
