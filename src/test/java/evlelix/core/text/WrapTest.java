package evlelix.core.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import evlelix.core.platform.Canvas;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Word wrapping with a fixed-width measure (ten pixels a character): lines stay within the
 * width, the text's own line breaks stay, and an over-long word is cut only when asked.
 */
class WrapTest
{
   static final Wrap WRAP = new Wrap( new Canvas( new BufferedImage( 1, 1, BufferedImage.TYPE_INT_RGB ).createGraphics(), false )
   {
      @Override
      public int width( String text )
      {
         // Every character is 10 pixels wide, so a width of 90 holds nine characters.
         return 10 * text.length();
      }
   } );

   @Test
   void wrapsWithinTheWidthAndKeepsLineBreaks()
   {
      // "one two ab" needs 100 pixels and breaks. The double space goes, the blank line stays, and
      // the trailing newline adds no line.
      assertArrayEquals( new String[] { "one two", "ab", "", "four five", "six" }, WRAP.column( "one two ab\n\nfour  five six\n", 90, false ) );
      // beside a picture: the first line is narrower by the picture's 20 pixels, the rest take the full width
      assertArrayEquals( new String[] { "aa", "bb cc", "dd ee" }, WRAP.column( "aa bb cc dd ee", 50, false, 1, 20 ) );
   }

   @Test
   void overLongWordIsCutOnlyWhenAsked()
   {
      // A width of 50 holds five characters, so the long word is cut into fives, and "b" joins the
      // remainder.
      assertArrayEquals( new String[] { "a", "abcde", "fghij", "kl b" }, WRAP.column( "a abcdefghijkl b", 50, true ) );
      assertArrayEquals( new String[] { "a", "abcdefghijkl", "b" }, WRAP.column( "a abcdefghijkl b", 50, false ) );
   }
}
