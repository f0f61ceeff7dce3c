/*
 * All three tests share the one program started by Workspace.start or open. Widget changes run
 * inside Workspace.edt on the Swing thread, while waits for asynchronous answers poll with
 * Workspace.until from the test thread. Private fields, the label's caption and the preferences'
 * release button, are reached by reflection.
 */
package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.draw.Library;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Label;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * The licence login, behind which nothing opens while the licence server refuses, and the
 * player/object library the starter loads in parallel. Releasing the key from the settings,
 * which the licence server refuses, offers the retry.
 */
class StarterPanelTest
{
   @Test
   void typedKeyIsRefusedWithTheLicenceError() throws Exception
   {
      Workspace w = Workspace.start();
      Workspace.edt( () -> {
         w.starter.code.value( "ABCD-1234" );
         w.starter.button.action();
         return null;
      } );
      String expected = Environment.caption( "error_account" ).value();
      // The refusal arrives asynchronously, so this polls. until returns false rather than
      // throwing on timeout, so the assertEquals after it is what fails with a readable message.
      Workspace.until( () -> message( w.starter ).equals( expected ) );
      assertEquals( expected, message( w.starter ) );
      // done is a bit set, and only the DONE_LOGIN bit is tested here.
      assertTrue( ( w.starter.done & StarterPanel.DONE_LOGIN ) == 0, "no workspace behind a refused login" );
   }

   @Test
   void libraryLoadsTheShippedPlayersAndObjects() throws Exception
   {
      Workspace w = Workspace.start();
      // No wait is needed: constructing the Workspace already blocks until DONE_BUILD is set.
      assertTrue( ( w.starter.done & StarterPanel.DONE_BUILD ) != 0 );
      Library library = w.starter.library;
      assertNotNull( library.defaultModel() );
      String standard = library.defaultModel().name();
      assertNotNull( library.player( library.player( Library.KEEPER, standard ) ) );
      assertNotNull( library.pair( library.defaultModel() ), "the other gender's model" );
      assertNotNull( library.object( "basketball-ball" ) );
      assertNotNull( library.object( "nimbolobuoy" ) );
   }

   @Test
   void refusedKeyReleaseOffersTheRetry() throws Exception
   {
      Workspace.open();
      // The button is taken from the singleton instance, so the same object can still be checked
      // after the panel has closed.
      Field field = PreferencesPanel.class.getDeclaredField( "dropKey" );
      field.setAccessible( true );
      Button drop = (Button) field.get( PreferencesPanel.instance() );
      Workspace.edt( () -> {
         PreferencesPanel.open();
         drop.action();
         assertFalse( PreferencesPanel.instance().visible() );
         return null;
      } );
      // The retry dialog shows only after the server's refusal comes back, hence the poll.
      assertTrue( Workspace.until( () -> StarterPanel.clearKeyProblem.visible() ) );
      assertTrue( drop.visible(), "a refused release keeps the button" );
      Workspace.edt( () -> {
         // Closed again so that the dialog does not stay open in the shared program for later
         // tests.
         StarterPanel.clearKeyProblem.close();
         return null;
      } );
   }

   /**
    * Reads Single's protected caption field. Like Single.draw, it treats a null caption as the
    * empty string.
    */
   private static String message( StarterPanel starter ) throws Exception
   {
      Field field = Label.Single.class.getDeclaredField( "caption" );
      field.setAccessible( true );
      Caption caption = (Caption) field.get( starter.msg );
      return caption == null ? "" : caption.value();
   }
}
