/*
 * Picks a shirt colour and toggles gender and the 3D preview through the tool column on the event
 * thread. A player is placed between the colour pick and the other steps, so it takes that colour.
 * The colour button and its choice are private fields of BasicPanel and ColorButton, read by
 * reflection through field. Gender is read from the player's first scene through the plan's
 * library, and a reopen checks that colour and gender both survive saving.
 */
package evlelix.coach.draw.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.BasicPanel;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.PlanDriver;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Button;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Sprite;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * A shirt colour picked on the tool column dresses the next player placed on the court; the
 * gender button turns the players into the other gender's model, and the 3D preview button shows
 * each player's figure over its top view. The player keeps all of it through a save and reopen.
 */
class PlayerCreatorTest
{
   @Test
   void playerIsDressedTurnedAndPreviewed() throws Exception
   {
      PlanDriver d = new PlanDriver();
      int shirt = Workspace.edt( () -> {
         // Reflection reaches the private colour button of the first BasicPanel found.
         ColorButton button = (ColorButton) field( BasicPanel.class, "fillButton0" ).get( basic( d ) );
         button.click( new Sprite.Vector( 1, 1 ), Sprite.Click.SINGLE );
         Choice colours = (Choice) field( ColorButton.class, "colors" ).get( button );
         assertTrue( colours.visible() );
         int cell = Sprite.inch( 0.4 );
         // With cells 0.4 inch square after a 3 px margin, 2.5 cells across and half a cell down
         // is the middle of the third cell in the first row.
         colours.click( new Sprite.Vector( 3 + cell * 2.5, 3 + cell / 2 ), Sprite.Click.SINGLE );
         assertEquals( ColorButton.lastColor(), button.value() );
         return button.value();
      } );
      assertTrue( shirt != 0xFFFFFF, "another shirt than the first" );
      Vertex at = d.spot( 0, -5 );
      Player player = d.player( 0, at );
      assertEquals( shirt, player.color() );
      BufferedImage top = d.shot();
      Workspace.edt( () -> {
         assertEquals( 1, gender( d, player ) );
         d.click( d.tool( "drawer_bp_change_gender", 0 ) );
         assertEquals( 2, gender( d, player ) );
         return null;
      } );
      Button preview = Workspace.edt( () -> d.tool( "drawer_bp_preview3d", 0 ) );
      // The finally block turns the preview back off even if the pixel check fails, so the reopen
      // below runs with preview off.
      try
      {
         Workspace.edt( () -> {
            d.click( preview );
            return null;
         } );
         assertTrue( preview.active() );
         // The 41 by 61 px box spans 20 px either side of the spot and 60 px above it, where an
         // upright figure would paint.
         int changed = PlanDriver.changed( top, d.shot(), new Rectangle( (int) at.x - 20, (int) at.y - 60, 41, 61 ) );
         assertTrue( changed > 50, "figure painted over the player: " + changed );
      }
      finally
      {
         Workspace.edt( () -> {
            d.click( preview );
            return null;
         } );
      }
      assertFalse( preview.active() );
      Workspace.edt( () -> {
         d.reopen();
         // The reference from before the reopen is not reused; the last player is fetched from the
         // reloaded plan.
         Player loaded = (Player) d.last( Player.class );
         assertEquals( shirt, loaded.color() );
         assertEquals( 2, gender( d, loaded ) );
         return null;
      } );
   }

   /** The gender of the player's model in its first scene (1 male, 2 female). */
   private static int gender( PlanDriver d, Player player )
   {
      return d.plan.library().gender( PlanDriver.scene( player, 0 ).string( "object" ) );
   }

   private static Object basic( PlanDriver d ) throws Exception
   {
      return Workspace.find( d.w.drawer, BasicPanel.class ).get( 0 );
   }

   private static Field field( Class<?> type, String name ) throws Exception
   {
      // getDeclaredField finds only fields declared on that class itself, private ones included.
      // setAccessible lets get read them.
      Field field = type.getDeclaredField( name );
      field.setAccessible( true );
      return field;
   }
}
