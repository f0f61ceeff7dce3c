/*
 * Sets up the process-wide look and behaviour of the coaching application, then builds its main
 * window on a given form. The constructor runs in a fixed order: it installs exception reporting
 * and default fonts, registers the calendar arrow boxes, and derives named skins from one base
 * skin. It then applies TLS settings, installs the skin, and picks a language. After that it
 * registers the version, creates the window with its title and icons, and attaches the preference,
 * layout, starter, about and tutorial panels. The about() method and the static horizontal()
 * method serve callers once construction is done.
 */
package com.zenletix;

import evlelix.coach.draw.CartoonBuilder;
import evlelix.coach.utils.AboutPanel;
import evlelix.coach.utils.LanguageMap;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.TutorialPanel;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.util.GlobalExceptionHandler;
import evlelix.core.util.SSL;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Form;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

import java.util.Locale;

public class Application {

  private Window window;

  /**
   * The spec supplies the title, icon path, preferences and two colours, and invalid is handed
   * unchanged to StarterPanel.
   */
  public Application( Form form, final Sport spec, final String invalid ) {

    /* Handle uncatched exceptions. */
    new GlobalExceptionHandler( "https://aca.coachtool.example/exceptions.php" );

    /* Set default fonts. */
    Font.global( "DejaVuSans.ttf", Utility.inch( 0.14 ) );
    Font.bold( "DejaVuSans-Bold.ttf", Utility.inch( 0.14 ) );

    /* Create arrow graphics for the calendar. */
    Box.prototype( "calendar-left", new Box.Prototype() {
      // Each prototype is registered under a name, and its builder ignores the brush and returns a
      // fixed glyph in a fixed colour.
      public Box build( Brush brush ) { return Box.symbol( '\u25C2', 0xE0E0E0 ); }
    } );
    Box.prototype( "calendar-right", new Box.Prototype() {
      public Box build( Brush brush ) { return Box.symbol( '\u25B8', 0xE0E0E0 ); }
    } );

    /* The main look-and-feels. */
    Skin skin = new Skin( Skin.graphite() );
    skin.active().background( 0xB0B0B0 );
    skin.active().foreground( 0xFFFFFF );
    skin.active().frame( 0x101010 );
    skin.active().shading( 0x909090 );
    skin.button().background( 0x202020 );
    skin.button().foreground( 0xF0F0F0 );
    skin.button().frame( 0x303030 );
    skin.button().shading( 0x808080 );

    // Each derived skin copies the base skin under a name, and later calls override single
    // properties; HTFRU picks the "editor" skin through domain("editor").
    Skin scroll = new Skin( skin, "scroll" );
    scroll.background( 0x40FFFFFF );
    scroll.foreground( 0x50FFFFFF );

    Skin editor = new Skin( skin, "editor" );
    // Only the editor text colour and the drawer highlight come from the sport spec; every other
    // colour here is fixed.
    editor.foreground( spec.integer( "editor_text_color" ) );
    editor.background( 0x383838 );
    editor.frame( 0x202020 );
    editor.shading( 0x484848 );

    Skin bignotes = new Skin( skin, "bignotes" );
    bignotes.font( Font.bold() );
    bignotes.foreground( 0xF0F0F0 );
    bignotes.background( 0x606060 );

    Skin error = new Skin( skin, "error" );
    error.foreground( 0xF00000 );
    error.font( Font.bold() );

    Skin choice = new Skin( skin, "choice" );
    choice.background( 0x505050 );

    Skin popup = new Skin( skin, "popup" );
    popup.background( 0x242424 );
    popup.frame( 0x141414 );
    popup.shading( 0x383838 );
    popup.button().background( 0x303030 );
    popup.button().frame( 0xFFFFFFFF );
    popup.active().background( 0x606060 );

    Skin drawer = new Skin( skin, "drawer" );
    drawer.background( 0x2D2D2D );
    drawer.frame( 0x181818 );
    drawer.shading( 0x484848 );
    drawer.button().background( 0x2D2D2D );
    drawer.button().frame( 0xFFFFFFFF );
    drawer.active().background( spec.integer( "highlight_background" ) );

    /* Set TLS version for https connections. */
    SSL.TLS1_2.apply();

    /* Load and activate last used language. */
    String language = spec.preferences().string( "gui_language", Locale.getDefault().getLanguage() );
    // The base skin is installed in Environment before any panel below is built.
    Environment.skin( skin );
    LanguageMap languages = new LanguageMap();
    // If the stored or default language is rejected, English is tried, and the result of that
    // second call is not checked.
    if( !languages.apply( language ) ) languages.apply( "en" );

    String version = "24.05.2";
    // The same version string also goes into the window title, StarterPanel and AboutPanel.
    GlobalExceptionHandler.version( version );

    window = new Window( form );
    window.background( 0x1B1B1B );
    window.form().title( spec.string( "title" ) + " " + version );
    Bitmap source = new Bitmap( spec.string( "icon" ) );
    // One source bitmap is scaled to the three icon sizes given to the form.
    window.form().icon( source.scale( 16, 16 ), source.scale( 32, 32 ), source.scale( 64, 64 ) );

    // The panels are not stored here, and about() reaches the about panel only through the static
    // AboutPanel.open().
    new PreferencesPanel( window, spec, languages );
    new CartoonBuilder.LayoutSelector( window );
    // StarterPanel gets horizontal(), which is always false, and the language that is active after
    // the fallback above.
    new StarterPanel( window, spec, horizontal(), invalid, version, languages.active() );
    new AboutPanel( window, spec, version );
    new TutorialPanel( window, spec );

  } /* Application */

  /**
   * Main's desktop about handler calls this.
   */
  public void about() {

    AboutPanel.open();

  } /* about */

  public static boolean horizontal() {

    // Fixed to false, so the starter panel is always built in the non-horizontal variant.
    return false;

  } /* horizontal */

} /* Application */
