package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Label;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * J1: the licence login, behind which nothing opens while the licence server refuses, and the
 * player/object library the starter loads in parallel.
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
      String shown = "";
      for ( long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !shown.equals( expected ); Thread.sleep( 100 ) )
         shown = message( w.starter );
      assertEquals( expected, shown );
      assertTrue( ( w.starter.done & StarterPanel.DONE_LOGIN ) == 0, "no workspace behind a refused login" );
   }

   @Test
   void libraryLoadsTheShippedPlayersAndObjects() throws Exception
   {
      Workspace w = Workspace.start();
      assertTrue( ( w.starter.done & StarterPanel.DONE_BUILD ) != 0 );
      assertNotNull( w.starter.library.defaultModel() );
   }

   private static String message( StarterPanel starter ) throws Exception
   {
      Field field = Label.Single.class.getDeclaredField( "caption" );
      field.setAccessible( true );
      Caption caption = (Caption) field.get( starter.msg );
      return caption == null ? "" : caption.value();
   }
}
