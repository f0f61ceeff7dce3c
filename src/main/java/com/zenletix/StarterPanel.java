/*
 * Shows a start-up screen that gets a licence key and checks it with a licence server, while a
 * background thread loads player, object and air-body definitions into a Library. Each of the two
 * jobs sets one bit in `done`. Whichever finishes second builds a Drawer editor over a
 * CloudConnection and hides this panel; DONE_FINAL makes sure that hand-off happens only once.
 * Login and key release each run on their own XThread, with at most one of each in flight, and
 * both touch the licence preferences file only while holding a ProcessLock. Static fields hold the
 * message and HTFRU panels built by the latest constructor, plus a retry confirm panel that is
 * created once.
 */
package com.zenletix;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.ConfirmPanel;
import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.Library;
import evlelix.coach.utils.Account;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.SystemMessage;
import evlelix.coach.utils.TutorialPanel;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Preferences;
import evlelix.core.platform.Utility;
import evlelix.core.util.Atom;
import evlelix.core.util.GlobalExceptionHandler;
import evlelix.core.util.Hash;
import evlelix.core.util.HttpFormGet;
import evlelix.core.util.Parser;
import evlelix.core.util.ProcessLock;
import evlelix.core.util.XThread;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class StarterPanel
  extends Grid
{
   /**
    * Status words the server may send as the first line of a failed login reply. A match becomes
    * the caption "error_" plus that word; any other word becomes "error_internal".
    */
   protected static final String[] errs = { "protocol", "server", "account", "expired", "licences", "access", "locked" };

   /**
    * The first two names are preference keys for the stored licence key and device pin; the MAP_
    * names are account properties filled from the login reply.
    */
   protected static final String LICENCE_KEY   = "node";
   protected static final String DEVICE_PIN    = "step";
   protected static final String MAP_STEP      = "code";
   protected static final String MAP_PROTOCOL  = "protocol";
   protected static final String MAP_VERSION   = "application";

   /**
    * Bit flags for `done`. DONE means both login and library build have finished; DONE_FINAL is
    * added on top so the value no longer equals DONE and the hand-off cannot run again.
    */
   protected static final int DONE_LOGIN   = 1;
   protected static final int DONE_BUILD   = 2;
   protected static final int DONE_FINAL   = 256;
   protected static final int DONE         = ( DONE_LOGIN | DONE_BUILD );

   /**
    * Preferences file holding the licence key, the pin and the last message id seen; RUNPREV is a
    * form preference set to 1 once the first-run tutorial has been shown.
    */
   protected static final String LICENCE_PROPERTIES = "logging.properties";
   protected static final String RUNPREV            = "MSSRunPreviously";

   /**
    * Minimum time in milliseconds the start screen stays up while the library loads.
    */
   protected static final long START_DELAY = 4000L;

   protected Window        window;
   protected Notes         code;
   /**
    * Bitmask of finished steps; it is changed only inside done() while holding the instance lock.
    */
   protected int           done;
   protected Account       account;
   protected String        file;
   protected String        key;
   protected String        appVersion;
   protected int           version;
   protected evlelix.core.widget.skin.Label  msg;
   protected Button        button;
   protected Library       library;

   /**
    * The pending login thread; while it is non-null, further login() calls do nothing.
    */
   protected XThread login;

   /**
    * Created by the first constructor and opened when a key-release reply is not accepted.
    */
   protected static ConfirmPanel clearKeyProblem;
   protected static SystemMessage systemMessage;
   protected static HTFRU         htfru;
   /**
    * Pending key-release thread. Both it and the reply handling are guarded by mutex.
    */
   protected static XThread clearKeyThred;

   protected static Object mutex       = new Object();

   /**
    * Callback run once the stored key has been cleared; CloudConnection.dropKey sets it.
    */
   protected static Action clearKeyDone;


   //## constructor()...
   public StarterPanel( Window window, Sport sport, boolean verified, String file, String appVersion, String msg )
   {
      super( window.child(), array(-1,0,0,0,inch(0.8),inch(0.8),inch(0.8),-1), array(-2,inch(1.5),inch(0.2),inch(0.3),4,inch(0.3),4,inch(0.3),-3) );

      systemMessage = new SystemMessage( context );
      htfru = new HTFRU( context.window() );

      this.appVersion = appVersion;
      this.window   = window;
      this.file     = file;
      this.account  = new Account( msg );
      this.done     = 0;

      // An unverified launch shows a splash bitmap, named by the sport's "launcher" string, over a
      // solid background.
      if ( !verified )
      {
         background( 1778731 );
         buffered( new Bitmap( sport.string( "launcher" ) ), false );
      }

      this.msg = new evlelix.core.widget.skin.Label.Single( context.skin().search( "error" ), Caption.empty(), evlelix.core.widget.skin.Label.Align.CENTER );

      new Frame( grid( 0,7,8,1 ), this.msg );

      this.code = new Notes( grid( 4,3,3,1 ).domain( "editor" ) );

      // Clears the error text, stores the trimmed editor text in `key`, and logs in only when that
      // text is not empty, so pressing the button on an empty field does nothing.
      this.button = new Button( cell( 5,5 ), new Button.Single( Environment.caption( "login_login" ) ) )
                             {
        @Override
        public void action()
        {
           StarterPanel.this.msg.caption( "" );
           invalidate();

           StarterPanel.this.key = StarterPanel.this.code.value().trim();

           if ( StarterPanel.this.key.length() > 0 )
           {
              login( sport, StarterPanel.this.key );
           }
        }
      };

      if ( verified )
      {
         // only the expected launch file is accepted
         if ( Hash.CRC64(file) == -5787379121569522097L )
         {
            // After a hash match the login bit is set directly, with no server call, so only the
            // library build remains before the hand-off.
            this.button.visible( false );
            this.code.visible(   false );

            done( sport, DONE_LOGIN, 0 );
         }
         else
         {
            System.out.println(Hash.CRC64(file));
            window.form().shutdown();
         }
      }
      else
      {
         // A key saved by an earlier successful login starts an automatic login, with null key so
         // the stored key and pin are sent; without a saved key the editor and button stay up for
         // manual entry. `key` also keeps the stored value so a failed reply can put it back in
         // the editor.
         Preferences preferences = new Preferences( LICENCE_PROPERTIES );

         key = preferences.string( LICENCE_KEY );

         if ( key.length() > 0 )
         {
            this.button.visible( false );
            this.code.visible(   false );

            login( sport, null );
         }
      }


      // Created only once across all instances; answering yes retries the key release.
      if ( clearKeyProblem == null )
      {
         clearKeyProblem = new ConfirmPanel( this.context, "confirm_retry_clear_key" )
                           {
            @Override
            public void yes()
            {
               StarterPanel.doClearKey();
            }
         };
      }

      // Build thread. It reads the player index named by the sport's "players" string and parses
      // and adds each entry's "file" resource, then parses object.spt and airbody.spt. Missing
      // resources are skipped. An IO or syntax error is printed and ends only its own block, so a
      // failed player load still lets the objects load.
      new XThread()
      {
         @Override
         public void run()
         {
            long start = System.currentTimeMillis();

            library = new Library();

            try
            {
               InputStream resource = Utility.resource( sport.string( "players" ) );

               if ( resource != null )
               {
                  for ( Atom a : new Atom( new Parser( new BufferedReader( new InputStreamReader( resource, "UTF8" ) ) ) ).items() )
                  {
                     resource = Utility.resource( a.string( "file" ) );

                     if ( resource != null )
                     {
                        library.player( a, new Atom( new Parser( new BufferedReader( new InputStreamReader( resource, "UTF8" ) ) ) ) );
                     }
                  }
               }
            }
            catch ( IOException error )
            {
               System.out.println( error.getMessage() );
            }
            catch ( Parser.SyntaxException error )
            {
               System.out.println( error.getMessage() );
            }

            try
            {
               InputStream resource = Utility.resource( "object.spt" );

               if ( resource != null )
               {
                  library.objects( new Atom( new Parser( new BufferedReader( new InputStreamReader( resource, "UTF8" ) ) ) ) );
               }

               resource = Utility.resource( "airbody.spt" );

               if ( resource != null )
               {
                  library.airbody( new Atom( new Parser( new BufferedReader( new InputStreamReader( resource, "UTF8" ) ) ) ) );
               }
            }
            catch ( IOException error )
            {
               System.out.println( error.getMessage() );
            }
            catch ( Parser.SyntaxException error )
            {
               System.out.println( error.getMessage() );
            }

            long stop = System.currentTimeMillis();

            // Pads the load time up to START_DELAY. For example, if loading took 1500 ms then 1500
            // < 3900, so the thread sleeps 2500 ms for 4000 ms in all. Within 100 ms of the delay
            // it does not sleep.
            if ( start + START_DELAY - 100 > stop )
            {
               try
               {
                  Thread.sleep( start + START_DELAY - stop );
               }
               catch ( InterruptedException | IllegalArgumentException e )
               {
               }
            }

            // If login has already set its bit, the hand-off runs on this thread.
            done( sport, DONE_BUILD, 0 );
         }
      }.start();
   }


   //## login()...
   private void login( final Sport sport, final String key )
   {
      // The instance lock together with the `login` field lets only one login run at a time; a
      // call made while one is pending is ignored.
      synchronized ( this )
      {
         if (login == null)
         {
            final HttpFormGet request;
            final Preferences preferences;
            final ProcessLock locker;
            final long start;

            request = new HttpFormGet("https://licence.example/login.php");

            locker = new ProcessLock();

            start = System.currentTimeMillis();

            // The lock is taken before the preferences are read and released by the reply thread
            // after they are saved, so their reading and writing cannot interleave with other
            // holders of the lock.
            locker.lock();
            preferences = new Preferences(LICENCE_PROPERTIES);

            // A null key means automatic login, which sends the stored key and pin. A typed key
            // goes with an empty pin; on success the pin from the reply's MAP_STEP property is
            // stored.
            if (key == null)
            {
               request.property("k", preferences.string(LICENCE_KEY));
               request.property("p", preferences.string(DEVICE_PIN));
            }
            else
            {
               request.property("k", key);
               request.property("p", "");
            }

            request.property("a", sport.originalid());
            // The language comes from the sport's "gui_language" preference, falling back to the
            // JVM default language.
            request.property("l", sport.preferences().string("gui_language",
                                 Locale.getDefault().getLanguage()));

            // Entry stays hidden while the request is pending and comes back only on an error
            // status line.
            this.button.visible(false);
            this.code.visible(false);

            invalidate();

            this.login = new XThread()
            {
               @Override
               public void run()
               {
                  // The network response is read outside the lock; the reply is handled under the
                  // instance lock so done() cannot run at the same time.
                  String msg = request.response();
                  boolean ok = false;
                  boolean commit = true;
                  int pos, coll;

                  synchronized ( StarterPanel.this )
                  {
                     if ( msg.length() != 0 )
                     {
                        boolean first = true;

                        // Lines are split on '\n' and a trailing '\r' is dropped. The first line
                        // is the status; each later line with a tab becomes an account property,
                        // trimmed name to trimmed value; lines without a tab are ignored, as is
                        // text after the last newline. Example: "ok\r\ncode\t1234\n" gives status
                        // ok and code=1234.
                        while ( ( pos = msg.indexOf( '\n' ) ) >= 0 )
                        {
                           String line = msg.substring( 0, pos > 0 && msg.charAt(pos-1) == '\r' ? pos - 1 : pos );

                           msg = msg.substring( pos + 1 );

                           if ( first )
                           {
                              // A status other than "ok" shows the mapped error, puts the key back
                              // in the editor and shows the entry again.
                              if ( ! line.equals( "ok" ) )
                              {
                                 request.close();

                                 String err = "error_internal";

                                 for ( String e : StarterPanel.errs )
                                 {
                                    if ( e.equals( line ) )
                                    {
                                       err = "error_" + e;
                                       break;
                                    }
                                 }

                                 StarterPanel.this.msg.caption( Environment.caption( err ) );
                                 StarterPanel.this.code.value(  StarterPanel.this.key );
                                 StarterPanel.this.button.visible( true );
                                 StarterPanel.this.code.visible(   true );

                                 StarterPanel.this.invalidate();
                              }
                              else
                              {
                                 ok    = true;
                              }

                              first = false;
                           }
                           else
                           {
                              if ( ( coll = line.indexOf( '\t' ) ) >= 0 )
                              {
                                 StarterPanel.this.account.property( line.substring( 0, coll ).trim(),
                                                     line.substring( coll + 1 ).trim() );
                              }
                           }
                        }

                        if ( ok )
                        {
                           request.close();

                           // A protocol value above 1 is rejected with error_protocol, but the key
                           // and pin below are still stored.
                           if ( StarterPanel.this.account.integer( MAP_PROTOCOL, 0 ) > 1 )
                           {
                              StarterPanel.this.msg.caption( Environment.caption( "error_protocol" ) );
                              ok = false;
                           }

                           preferences.set( LICENCE_KEY, StarterPanel.this.key );
                           preferences.set( DEVICE_PIN,  StarterPanel.this.account.string( MAP_STEP ) );

                           if ( ok )
                           {
                              // Keeps the start screen up for about 5 s from the start of login.
                              // For example, elapsed 1200 ms means a 3800 ms sleep; between 4800
                              // and 5000 ms there is no sleep.
                              long elapsed = System.currentTimeMillis() - start;

                              if ( elapsed < 4800 )
                              {
                                 try
                                 {
                                    Thread.sleep( 5000 - elapsed );
                                 }
                                 catch ( InterruptedException e )
                                 {
                                 }
                              }

                              // The optional HTFRU image is fetched at once, while still holding
                              // the instance lock.
                              if ( StarterPanel.this.account.string( "htfru_image" ).length() > 0 )
                              {
                                 HttpFormGet htfruImage = new HttpFormGet( StarterPanel.this.account.string( "htfru_image" ) );

                                 htfru.image( new Bitmap( htfruImage.send() ) );

                                 htfruImage.close();
                              }

                              // A new positive message id is remembered in preferences and its
                              // image, if any, is fetched. An id equal to the stored one blanks
                              // the account's message_id so the message already seen is not
                              // treated as new.
                              int id = StarterPanel.this.account.integer( "message_id", 0 );
                              String imgFile = StarterPanel.this.account.string( "message_image" );

                              if ( id > 0 )
                              {
                                 if ( id != preferences.integer( "message_id" ) )
                                 {
                                    preferences.set( "message_id", id );

                                    if ( imgFile.length() > 0 )
                                    {
                                       HttpFormGet messageImage = new HttpFormGet( imgFile );

                                       systemMessage.image( new Bitmap( messageImage.send() ) );

                                       messageImage.close();
                                    }
                                 }
                                 else
                                 {
                                    StarterPanel.this.account.property( "message_id", "" );
                                 }
                              }

                              StarterPanel.this.account.integer( "message_id", 0 );

                              // Success saves and releases the lock here, and clearing commit
                              // stops the shared tail from saving a second time.
                              preferences.save();
                              locker.release();
                              commit = false;

                              done( sport, DONE_LOGIN, (int)( 5000L - System.currentTimeMillis() + start ) );
                           }
                        }
                     }
                     else
                     {
                        // An empty reply is shown as a server error.
                        StarterPanel.this.msg.caption( Environment.caption( "error_server" ) );

                        StarterPanel.this.invalidate();
                     }

                     if ( commit )
                     {
                        preferences.save();
                     }

                     // Clearing the field lets a later call start a new login.
                     StarterPanel.this.login = null;

                     locker.release();
                  }
               }
            };

            this.login.start();
         }
      }
   }


   //## done()...
   private void done( Sport sport, int bit, int halt )
   {
      // Example: the build finishes first, so done = 2; login then makes it 3 == DONE, and adding
      // DONE_FINAL makes it 259, so any later call no longer matches.
      synchronized ( this )
      {
         this.done |= bit;

         if ( this.done == DONE && account != null )
         {
            this.done |= DONE_FINAL;

            GlobalExceptionHandler.client(this.key);

            String application = "Training Planner Local";

            // title() builds the window title from the application name and version. If the
            // connection is old it adds the "message_old" caption. Otherwise it adds the author
            // name and, when days >= 0, the expiration caption with '%' replaced by the day count
            // (e.g. 12 days turns "% days" into "12 days"), followed by any text. dropKey() stores
            // the callback and starts the key release.
            CloudConnection connection = new CloudConnection( sport, account, true, version > 1 )
                                         {
               @Override
               public void title( String text )
               {
                  StringBuilder sb = new StringBuilder();

                  sb.append( application ).append( " " ).append( StarterPanel.this.appVersion );

                  if ( old )
                  {
                     sb.append( " - " ).append( Environment.caption( "message_old" ).value() );
                  }
                  else
                  {
                     if ( author.name.length() > 0 )
                     {
                        sb.append( " - " ).append( author.name );

                        int days = account.expiration();

                        if ( days >= 0 )
                        {
                           sb.append( " (" ).append( Environment.caption( "login_expiration_days" ).value().replace( "%", Integer.toString( days ) ) ).append( ")" );
                        }
                     }

                     if ( text.length() > 0 )
                     {
                        sb.append( " - " ).append( text );
                     }
                  }

                  StarterPanel.this.window.form().title( sb.toString() );
               }

               @Override
               public void dropKey( Action done )
               {
                  StarterPanel.clearKeyDone = done;
                  StarterPanel.doClearKey();
               }
            };

            connection.title( "" );

            Drawer drawer = new Drawer( this.window.child(), library, connection );

            // A file is opened only if it is non-empty and does not start with "*".
            if ( this.file != null && this.file.length() > 0 && !this.file.startsWith( "*" ) )
            {
               drawer.open( this.file );
            }

            drawer.loaded( account.name(), System.currentTimeMillis(), 0, true );

            visible( false );

            // The tutorial is shown on the first run, recorded through RUNPREV.
            if ( form().preferences().integer( RUNPREV ) == 0 )
            {
               form().preferences().set( RUNPREV, 1 );
               TutorialPanel.knowledge();
            }

            drawer.visible( true );

            this.window.focus( drawer );

            // Once the drawer is showing, the HTFRU dialog opens if the account asks for it;
            // otherwise a positive message_id opens the system message.
            if ( account.integer( "htfru", 0 ) == 1 )
            {
               htfru.open( key );
            }
            else if ( account.integer( "message_id", 0 ) > 0 )
            {
               systemMessage.open( account.string( "message" ), account.string( "message_url" ) );
            }
         }
      }
   }

   public static void doClearKey()
   {
      // Only one key release can be in flight at a time. The process lock is held until the reply
      // thread has handled the result.
      synchronized ( mutex )
      {
         if ( clearKeyThred == null )
         {
            final HttpFormGet request;
            final Preferences preferences;
            final ProcessLock locker;

            locker = new ProcessLock();

            locker.lock();
            preferences = new Preferences(LICENCE_PROPERTIES);

            request = new HttpFormGet("https://licence.example/free.php");

            request.property("k", preferences.string(LICENCE_KEY));
            request.property("p", preferences.string(DEVICE_PIN));

            clearKeyThred = new XThread()
            {
               @Override
               public void run()
               {
                  // The response is read and the request closed before taking mutex, so other
                  // callers are not blocked by the network wait.
                  String msg = request.response();

                  request.close();

                  synchronized (StarterPanel.mutex)
                  {
                     clearKeyThred = null;

                     // Only the first line is compared; a reply starting with a newline is
                     // compared whole.
                     int pos = msg.indexOf('\n');

                     if (pos > 0)
                     {
                        msg = msg.substring(0, pos);
                     }

                     // "ok", "access" and "account" all clear the stored key and pin and then run
                     // clearKeyDone if it is set; any other reply opens the retry confirm panel.
                     if (msg.equals("ok") || msg.equals("access") || msg.equals("account"))
                     {
                        preferences.set(LICENCE_KEY, "");
                        preferences.set(DEVICE_PIN,  "");

                        preferences.save();

                        if (clearKeyDone != null)
                        {
                           clearKeyDone.execute();
                        }
                     }
                     else if (clearKeyProblem != null)
                     {
                        clearKeyProblem.open();
                     }

                     locker.release();
                  }
               }
            };

            clearKeyThred.start();
         }
      }
   }
}
