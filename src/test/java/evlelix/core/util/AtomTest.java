package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The tree text format: script() parses back to the same tree (written again, it gives the same
 * text) whatever the names and values hold, and malformed text is refused with the line of the
 * fault.
 */
class AtomTest
{
   @Test
   void scriptParsesBackToAnEqualTree() throws Exception
   {
      Atom root = new Atom();
      String title = "say \"hi\" \\ # no comment\n\tnext\r\u0001";
      root.set( "title", title );
      root.set( "count", 3 );
      Atom player = new Atom( root, "player" );
      player.set( "x", -1.25 );
      player.set( "empty", "" );
      Atom odd = new Atom( new Atom( player, "sprite" ), "a b=c{}" );
      odd.set( "=#", "{x}" );
      new Atom( root, "last" ).set( "word", "true" );
      new Atom( root, "bare" );
      Atom back = new Atom( new Parser( root.script() ) );
      assertEquals( title, back.string( "title" ) );
      assertEquals( root.script(), back.script() );
   }

   @Test
   void malformedTextIsRefusedWithItsLine()
   {
      String[][] cases = { { "a x=1\nb\n}", "3" }, { "a {\n b=1\n", "3" }, { "a\nb=\"open\n\nc", "2" },
         { "\n\nx=\"\\uZZ12\"", "3" }, { "x=1\na b=", "2" } };
      for ( String[] c : cases )
         assertEquals( "line " + c[1], assertThrows( Parser.SyntaxException.class, () -> new Atom( new Parser( c[0] ) ), c[0] )
            .getMessage().replaceAll( ":.*", "" ), c[0] );
   }
}
