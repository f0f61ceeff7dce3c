/*
 * Starts the desktop program and acts as its main frame. On non-Windows systems main() turns on
 * the OpenGL pipeline, then builds Main on the Swing event thread, passing the first argument or
 * an empty string. The constructor loads the spec for sport id 4 and applies a clamped DPI scale.
 * It also sets the taskbar icon and the desktop about and quit handlers when supported, sizes and
 * maximizes the frame, and then creates the Application before making the frame visible.
 */
package com.zenletix;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Form;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Taskbar;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

import javax.swing.SwingUtilities;

import caldalor.SportID;

public class Main extends Form {

  static final long serialVersionUID = 1L;

  /**
   * These give the content size, and the frame insets are added to them later.
   */
  private static final int width = 1000;
  private static final int height = 600;

  public Application application;

  public static void main( final String[] args ) {

    // The OS name is lowercased and searched for "win".
    if( !Utility.os().toLowerCase().contains( "win" ) ) System.setProperty( "sun.java2d.opengl", "true" );

    SwingUtilities.invokeLater( new Runnable() {
      public void run() { new Main( args.length > 0 ? args[0] : "" ); }
    } );

  } /* main */

  public Main( final String invalid ) {

    /* Determine the appearance/behaviour of this application. */
    Sport spec = Sport.factory( SportID.get( 4 ) );
    // Integer division rounds down to tens, so a stored 117 becomes 110. A value outside 70 to
    // 130, such as 65 rounding to 60, is reset to 100 and written back.
    int dpi = spec.preferences().integer( "dpi_correction", 100 ) / 10 * 10;
    if( dpi < 70 || dpi > 130 ) spec.preferences().set( "dpi_correction", dpi = 100 );
    // For example, 110 gives a scale of 1.1 and 90 gives 0.9, while 100 leaves scaling unchanged.
    if( dpi != 100 ) Utility.scale( 1.0 + ( dpi - 100 ) * 0.01 );

    /* Configure operating system specifics. */
    System.setProperty( "com.apple.mrj.application.apple.menu.about.name", spec.string( "title" ) );
    final Bitmap bitmap = new Bitmap( spec.string( "icon" ) );
    if( Taskbar.isTaskbarSupported() ) {
      Taskbar taskbar = Taskbar.getTaskbar();
      if( taskbar.isSupported( Taskbar.Feature.ICON_IMAGE ) ) taskbar.setIconImage( bitmap.bitmap() );
    }
    if( Desktop.isDesktopSupported() ) {
      Desktop desktop = Desktop.getDesktop();
      if( desktop.isSupported( Desktop.Action.APP_ABOUT ) ) {
        desktop.setAboutHandler( new AboutHandler() {
          public void handleAbout( AboutEvent e ) { application.about(); }
        } );
      }
      if( desktop.isSupported( Desktop.Action.APP_QUIT_HANDLER ) ) {
        desktop.setQuitHandler( new QuitHandler() {
          public void handleQuitRequestWith( QuitEvent qe, QuitResponse response ) {
            // If the inherited exit() returns false, the quit is cancelled; otherwise shutdown()
            // runs before the quit goes ahead.
            if( exit() ) {
              shutdown();
              response.performQuit();
            } else response.cancelQuit();
          } /* handleQuitRequestWith */
        } );
      }
    } /* Desktop */

    /* Configure main form. */
    Insets insets = getInsets();
    // Adding the insets keeps the inner area at 1000 by 600 before the frame is maximized.
    int width = insets.left + insets.right + Main.width;
    int height = insets.top + insets.bottom + Main.height;
    setMinimumSize( new Dimension( Utility.inch( 8.5 ), Utility.inch( 4.9 ) ) );
    setBounds( 0, 0, width, height );
    setExtendedState( MAXIMIZED_BOTH );
    setBackground( new Color( 0x404040 ) );

    /* Finally, create the application. */
    application = new Application( this, spec, invalid );
    setVisible( true );

  } /* Main */

} /* Main */
