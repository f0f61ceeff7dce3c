package evlelix.coach.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.core.widget.Sprite;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * The tutorial pages through its sheets; a knob of a sheet not yet seen is refused, and a
 * click past the last sheet hands over to the help page in the browser and closes the tutorial.
 */
class TutorialPanelTest
{
   @Test
   void sheetsLeadToTheHelpPage() throws Exception
   {
      Workspace.start();
      AtomicBoolean closed = new AtomicBoolean();
      Workspace.edt( () -> {
         TutorialPanel tutorial = TutorialPanel.instance;
         tutorial.open( true, () -> closed.set( true ) );
         assertTrue( tutorial.visible() && tutorial.image.valid() );
         // The knobs are centred in the bottom bar, step pixels each. With a width of 400, 6
         // sheets and a step of 20, the fourth knob starts at 140 + 60 = 200.
         int knob = ( tutorial.width() - tutorial.sheets * tutorial.step ) / 2 + 3 * tutorial.step;
         tutorial.click( new Sprite.Vector( knob, tutorial.height() - tutorial.bar / 2 ), Sprite.Click.SINGLE );
         assertEquals( 0, tutorial.sheet, "sheet 4 is not reachable yet" );
         // Each click moves one sheet on, from sheet 0 to the last.
         for ( int sheet = 1; sheet < tutorial.sheets; sheet++ )
            tutorial.click( new Sprite.Vector( 10, 10 ), Sprite.Click.SINGLE );
         assertEquals( tutorial.sheets - 1, tutorial.sheet );
         assertFalse( closed.get() );
         // A click past the last sheet closes the tutorial and runs its callback.
         tutorial.click( new Sprite.Vector( 10, 10 ), Sprite.Click.SINGLE );
         assertFalse( tutorial.visible() );
         assertTrue( closed.get() );
         return null;
      } );
   }
}
