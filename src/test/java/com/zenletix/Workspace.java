package com.zenletix;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.Drawer;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as Main does (the licence login is shown and, having no key,
 * stays refused), waits for the starter's library to load, and builds the workspace behind the
 * login from the real classes the way StarterPanel.done does.
 */
public final class Workspace
{
   public final Main main;
   public final Window window;
   public final StarterPanel starter;
   /** The program's one Sport (Main's), which StarterPanel.done hands to the workspace too. */
   public final Sport sport;
   public Drawer drawer;
   public final StringBuilder title = new StringBuilder();

   private static Workspace shared;

   /** Where the services stand-in records the reports and surveys it is sent. */
   public static final File RECORD = new File( System.getProperty( "user.home" ), "../stubs-record.txt" );

   private static final File LOG = new File( System.getProperty( "user.home" ), "../stubs.log" );

   private Workspace() throws Exception
   {
      new File( System.getProperty( "user.home" ) ).mkdirs();
      // Removes the last run's files, so recorded() and the start wait see only this run. Both
      // files lie in the parent of user.home.
      RECORD.delete();
      LOG.delete();
      // evlelix.server must be set, otherwise this throws NullPointerException. Everything up to
      // the last ':' is dropped: "localhost:8080" gives "8080".
      String port = System.getProperty( "evlelix.server" ).replaceAll( ".*:", "" );
      // The stub is run as a single-file source program by the same Java that runs the tests.
      Process stub = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "stubs/ServiceStub.java", port, RECORD.getPath() )
         .redirectErrorStream( true ).redirectOutput( LOG ).start();
      // Stops the stub process when the test JVM exits.
      Runtime.getRuntime().addShutdownHook( new Thread( stub::destroy ) );
      // The stub's first log output is taken as its start, and Main is not built before it. After
      // 20 s without output the start goes on anyway.
      until( () -> LOG.length() > 0 );
      // Main is built on the Swing thread, with an empty argument.
      main = edt( () -> new Main( "" ) );
      sport = Sport.instance();
      // window is private in Application.
      Field field = Application.class.getDeclaredField( "window" );
      field.setAccessible( true );
      window = (Window) field.get( main.application );
      // get() throws NoSuchElementException if the window holds no StarterPanel.
      starter = (StarterPanel) children( window ).stream().filter( s -> s instanceof StarterPanel ).findFirst().get();
      // Tests may rely on the starter's library being loaded.
      until( () -> ( starter.done & StarterPanel.DONE_BUILD ) != 0 );
   }

   /** The program started once for the whole test run. */
   public static synchronized Workspace start() throws Exception
   {
      // One program per JVM, shared by all test classes. State left by earlier tests remains.
      if ( shared == null )
         shared = new Workspace();
      return shared;
   }

   /** The started program with a new workspace behind the login, as StarterPanel.done builds it. */
   public static synchronized Workspace open() throws Exception
   {
      return open( "" );
   }

   /** As open(), with file standing for Main's argument: StarterPanel.done opens it in the drawer. */
   public static synchronized Workspace open( String file ) throws Exception
   {
      Workspace w = start();
      edt( () -> {
         // The previous drawer is only hidden. Each open() adds a new one.
         if ( w.drawer != null )
            w.drawer.visible( false );
         // title() goes to w.title for tests to read. dropKey() runs the key release through
         // StarterPanel.
         CloudConnection connection = new CloudConnection( w.sport, w.starter.account, true, false )
         {
            @Override
            public void title( String text )
            {
               w.title.setLength( 0 );
               w.title.append( text );
            }

            @Override
            public void dropKey( Action done )
            {
               StarterPanel.clearKeyDone = done;
               StarterPanel.doClearKey();
            }
         };
         w.drawer = new Drawer( w.window.child(), w.starter.library, connection );
         // An empty name, or one starting with "*", opens no file.
         if ( file.length() > 0 && !file.startsWith( "*" ) )
            w.drawer.open( file );
         w.drawer.loaded( w.starter.account.name(), System.currentTimeMillis(), 0, true );
         w.starter.visible( false );
         w.drawer.visible( true );
         w.window.focus( w.drawer );
         return null;
      } );
      return w;
   }

   /** A user's step that may end in a file dialog. */
   public interface Job
   {
      void run() throws Exception;
   }

   public static <T> T edt( Callable<T> job ) throws Exception
   {
      AtomicReference<T> result = new AtomicReference<>();
      AtomicReference<Exception> error = new AtomicReference<>();
      // invokeAndWait fails if called on the Swing thread itself, so edt must not be nested inside
      // another edt job. Checked exceptions are passed back to the caller. Errors, AssertionError
      // among them, reach the caller wrapped by invokeAndWait.
      SwingUtilities.invokeAndWait( () -> {
         try
         {
            result.set( job.call() );
         }
         catch ( Exception e )
         {
            error.set( e );
         }
      } );
      if ( error.get() != null )
         throw error.get();
      return result.get();
   }

   @SuppressWarnings( "unchecked" )
   public static List<Sprite> children( Panel panel ) throws Exception
   {
      // children() is private in Panel.
      Method method = Panel.class.getDeclaredMethod( "children" );
      method.setAccessible( true );
      return (List<Sprite>) method.invoke( panel );
   }

   /**
    * Does the action on the Swing thread and answers the file dialog it opens as a user would: a
    * helper thread finds the shown JFileChooser among the windows, sets the file and approves it.
    */
   public static void answer( File file, Job action ) throws Exception
   {
      AtomicBoolean answered = new AtomicBoolean();
      // While the modal dialog is open, Swing keeps handling events, so this helper's edt calls
      // run even though the action's edt call has not returned. It polls every 50 ms.
      Thread thread = new Thread( () -> {
         try
         {
            while ( true )
            {
               JFileChooser chooser = edt( () -> {
                  for ( java.awt.Window window : java.awt.Window.getWindows() )
                     if ( window.isShowing() && chooser( window ) != null )
                        return chooser( window );
                  return null;
               } );
               if ( chooser != null )
               {
                  edt( () -> {
                     chooser.setSelectedFile( file );
                     chooser.approveSelection();
                     return null;
                  } );
                  answered.set( true );
                  return;
               }
               Thread.sleep( 50 );
            }
         }
         catch ( Exception e )
         {
            // Interrupted: no dialog came.
         }
      } );
      // A daemon thread, so a helper still waiting for a dialog never keeps the JVM alive.
      thread.setDaemon( true );
      thread.start();
      try
      {
         edt( () -> {
            action.run();
            return null;
         } );
         // The helper gets up to 20 s. It is then interrupted, and "answered" decides whether the
         // dialog was handled.
         thread.join( 20000 );
      }
      finally
      {
         thread.interrupt();
      }
      if ( !answered.get() )
         throw new AssertionError( "no file dialog for " + file.getName() );
   }

   /** Waits up to 20 seconds for the condition, checked off the Swing thread; whether it came. */
   public static boolean until( Callable<Boolean> condition ) throws Exception
   {
      return until( 20, condition );
   }

   public static boolean until( int seconds, Callable<Boolean> condition ) throws Exception
   {
      // The condition is checked before any sleep, so one that is already true returns at once.
      // Exceptions from the condition propagate.
      for ( long end = System.currentTimeMillis() + 1000L * seconds; !condition.call(); Thread.sleep( 50 ) )
         if ( System.currentTimeMillis() > end )
            return false;
      return true;
   }

   /** The request with the marker in it that the services stand-in recorded, once it has come ("" if none). */
   public static String recorded( String marker ) throws Exception
   {
      AtomicReference<String> line = new AtomicReference<>( "" );
      until( () -> {
         if ( RECORD.exists() )
            line.set( Files.readString( RECORD.toPath() ).lines().filter( l -> l.contains( marker ) ).findFirst().orElse( "" ) );
         return !line.get().isEmpty();
      } );
      return line.get();
   }

   private static JFileChooser chooser( java.awt.Container container )
   {
      // Depth-first search. The first chooser found wins.
      for ( java.awt.Component child : container.getComponents() )
      {
         if ( child instanceof JFileChooser )
            return (JFileChooser) child;
         if ( child instanceof java.awt.Container )
         {
            JFileChooser found = chooser( (java.awt.Container) child );
            if ( found != null )
               return found;
         }
      }
      return null;
   }

   /** The sprites of the given kind anywhere below the panel, in the order they were added. */
   public static <T> List<T> find( Panel panel, Class<T> type ) throws Exception
   {
      List<T> found = new java.util.ArrayList<>();
      for ( Sprite sprite : children( panel ) )
      {
         // Pre-order: a matching panel comes before matches among its children.
         if ( type.isInstance( sprite ) )
            found.add( type.cast( sprite ) );
         if ( sprite instanceof Panel )
            found.addAll( find( (Panel) sprite, type ) );
      }
      return found;
   }
}
