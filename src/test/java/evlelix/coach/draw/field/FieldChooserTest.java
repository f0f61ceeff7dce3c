/*
 * Drives the court chooser and the size button on the event thread, and with raw mouse and key
 * events sent to the tool column's component. The first test opens the chooser and clicks a
 * template tile found by its index in the factory list. It then clicks a colour knob after
 * computing the variant that knob should produce. The chooser is closed three ways, and the plan
 * is reopened to check both picks were saved. The second test sets a fixed template and reads the
 * size button's label and unit.
 */
package evlelix.coach.draw.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.LabelButton;
import evlelix.coach.draw.PlanDriver;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Sprite;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The court button's chooser (a template tile, then a colour knob; a press outside
 * it, on the court button again, or Escape closes it) and the size button, which shows the
 * court's size and keeps the fixed basketball courts as they are.
 */
class FieldChooserTest
{
   @Test
   void courtTemplateAndColourArePicked() throws Exception
   {
      PlanDriver d = new PlanDriver();
      BufferedImage fiba = d.shot();
      FieldChooser chooser = Workspace.edt( () -> {
         d.click( d.tool( "drawer_bp_filed", 0 ) );
         FieldChooser open = Workspace.find( d.w.window, FieldChooser.class ).get( 0 );
         assertTrue( open.visible() );
         // An alpha of 0xFF at the chooser's left edge means its own image is opaque there.
         assertEquals( 0xFF, open.shot().bitmap().getRGB( 4, open.height() / 2 ) >>> 24, "the chooser hides the plan under it" );
         List<TemplateFactory> factories = TemplateFactory.factories( 4 );
         int i = 0;
         // Searches the list for the template's index. If there is no match, the loop runs past
         // the end and throws.
         while ( !factories.get( i ).name().equals( "nba-portrait" ) )
            i++;
         int tile = Sprite.inch( 1.4 );
         // Tiles lie three to a row after an 8 px margin. For i = 4 the click lands at 8 + tile +
         // tile/2 across and the same distance down.
         open.click( new Sprite.Vector( 8 + ( i % 3 ) * tile + tile / 2, 8 + ( i / 3 ) * tile + tile / 2 ), Sprite.Click.SINGLE );
         return open;
      } );
      assertEquals( "nba-portrait", d.plan.field().template().name() );
      BufferedImage nba = d.shot();
      assertTrue( PlanDriver.changed( fiba, nba, null ) > 2000, "the NBA court is painted" );
      int variant = Workspace.edt( () -> {
         Field field = d.plan.field();
         int before = field.variant();
         for ( Choice knob : field.template().variants.choices )
         {
            // A single knob flips its mask bits; other knobs clear the mask and set their own
            // bits. With before 0101 and mask 0011, XOR gives 0110; with bits 0010, clearing and
            // setting also gives 0110.
            int target = knob.single ? before ^ knob.mask : ( before & ~knob.mask ) | knob.bits;
            // A knob without an icon, or one that leaves the variant unchanged, would show no
            // pick. So the first knob that changes the variant is the one clicked.
            if ( knob.icon != null && target != before )
            {
               int step = Sprite.inch( 0.17 );
               chooser.click( new Sprite.Vector( 8 + knob.x * step + step, chooser.height() - 8 - step ), Sprite.Click.SINGLE );
               assertEquals( target, field.variant() );
               return target;
            }
         }
         throw new AssertionError( "no colour knob" );
      } );
      assertTrue( PlanDriver.changed( nba, d.shot(), null ) > 2000, "the new colours are painted" );
      assertTrue( chooser.visible(), "a pick keeps the chooser open" );
      // x = 5 lies on the plan, outside the chooser.
      d.tap( new Vertex( 5, d.panel.height() / 2 ) );
      assertFalse( chooser.visible(), "a press on the plan closes the chooser" );
      LabelButton court = Workspace.edt( () -> d.tool( "drawer_bp_filed", 0 ) );
      Component column = court.context().owner().component();
      Vertex onCourt = new Vertex( court.x() + 5, court.y() + 5 );
      // The same start and end point make a press and release on the court button.
      PlanDriver.drag( column, onCourt, onCourt );
      assertTrue( chooser.visible(), "the court button opens the chooser" );
      PlanDriver.drag( column, onCourt, onCourt );
      assertFalse( chooser.visible(), "the court button closes it again" );
      // Opened again so that Escape has a chooser to close.
      PlanDriver.drag( column, onCourt, onCourt );
      Workspace.edt( () -> {
         column.dispatchEvent( new KeyEvent( column, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED ) );
         return null;
      } );
      assertFalse( chooser.visible(), "Escape closes the chooser" );
      Workspace.edt( () -> {
         d.reopen();
         assertEquals( "nba-portrait", d.plan.field().template().name() );
         assertEquals( variant, d.plan.field().variant() );
         d.plan.field( TemplateFactory.template( "fiba-portrait", 4 ) );
         return null;
      } );
   }

   @Test
   void sizeButtonShowsTheFixedCourtSize() throws Exception
   {
      PlanDriver d = new PlanDriver();
      Workspace.edt( () -> {
         DimensionButton size = Workspace.find( d.w.drawer, DimensionButton.class ).get( 0 );
         d.plan.field( TemplateFactory.template( "nba-landscape", 4 ) );
         // Refreshed by hand so the label follows the template just set.
         size.refresh();
         // The width 15 and the 28.65 m length checked below, shown as 29, joined by a
         // multiplication sign.
         assertEquals( "15\u00d729", size.label );
         assertEquals( "m", size.unit );
         size.click( new Sprite.Vector( 1, 1 ), Sprite.Click.SINGLE );
         assertFalse( size.slider.visible(), "a fixed court has no size slider" );
         assertEquals( 28.65, d.plan.field().template().length().value() );
         d.plan.field( TemplateFactory.template( "fiba-portrait", 4 ) );
         return null;
      } );
   }
}
