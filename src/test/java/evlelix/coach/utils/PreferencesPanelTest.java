/*
 * Drives the settings dialog on the Swing thread through Workspace.edt: it picks a unit button or
 * a language, then reads the result back from static state, a rebuilt panel, the sport's
 * preferences or the captions. Each test sets the unit back to 1 or the language back to en in a
 * finally block, so later tests start from those values.
 */
package evlelix.coach.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenletix.Workspace;

import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;

import org.junit.jupiter.api.Test;

/**
 * The settings dialog keeps a choice in the sport's preferences, and the language
 * chooser switches the captions at once.
 */
class PreferencesPanelTest
{
   @Test
   void unitChoiceIsReadBackByARebuiltPanel() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         PreferencesPanel.open();
         PreferencesPanel panel = PreferencesPanel.instance();
         try
         {
            // Pressing the second unit button is expected to set the static unit_sys to 2 at once.
            panel.f_unit.btn2.action();
            assertEquals( 2, PreferencesPanel.unit_sys );
            // A new panel over the same sport reads the stored unit back, so 2 here shows the
            // choice reached the preferences and not only the old panel.
            PreferencesPanel rebuilt = new PreferencesPanel( w.window, panel.sport, new LanguageMap() );
            assertEquals( 2, rebuilt.f_unit.value );
         }
         finally
         {
            panel.f_unit.btn1.action();
            // instance is pointed at the first panel again before close(), so the panel that gets
            // closed is the one this test opened.
            PreferencesPanel.instance = panel;
            panel.close();
         }
         // Reading 1 after close shows that the reset choice was stored as well.
         assertEquals( 1, panel.sport.preferences().integer( PreferencesPanel.KEY_UNIT_SYS ) );
         return null;
      } );
   }

   @Test
   void languageSwitchChangesTheCaptionsAtOnce() throws Exception
   {
      Workspace.open();
      Workspace.edt( () -> {
         PreferencesPanel panel = PreferencesPanel.instance();
         // The first Chooser.Touch found in the panel is taken as the language chooser.
         Chooser.Touch languages = Workspace.find( panel, Chooser.Touch.class ).get( 0 );
         try
         {
            languages.value( "hu" );
            assertEquals( "Beállítások", panel.title.value() );
            assertEquals( "hu", panel.sport.preferences().string( "gui_language" ) );
         }
         finally
         {
            // Switching back to en lets the checks below see the English title and language code
            // again.
            languages.value( "en" );
         }
         assertEquals( "Settings", panel.title.value() );
         assertEquals( "en", Environment.caption( "language_code" ).value() );
         return null;
      } );
   }
}
