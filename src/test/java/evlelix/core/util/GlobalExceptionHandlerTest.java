package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * An exception nobody catches, here on the Swing thread, is reported to exceptions.php with
 * the program version.
 */
class GlobalExceptionHandlerTest
{
   @Test
   void uncaughtExceptionReachesTheReporter() throws Exception
   {
      Workspace.start();
      SwingUtilities.invokeLater( () -> {
         // Nothing catches this on the Swing thread, so only the global handler can report it.
         throw new IllegalStateException( "probe-j51" );
      } );
      // The unique text picks out this report's line among the other recorded lines.
      String line = Workspace.recorded( "probe-j51" );
      assertTrue( line.startsWith( "/exceptions.php?" ), line );
      assertTrue( line.contains( "version=24.05.2" ), line );
   }
}
