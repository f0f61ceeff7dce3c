/*
 * Checks the sheet editor's JSON export and the copying of a sheet's data when a part is
 * duplicated. The export test writes text needing escapes into the name and description and runs
 * the save button through PlanDriver.export. It then checks the file with value, string and space,
 * a small recursive reader whose methods each return the index just past what they consumed.
 */
package evlelix.coach.draw.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanDriver;
import evlelix.core.util.Atom;
import evlelix.core.widget.Notes;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The sheet editor's Talentix JSON button, on a sheet with a thumbnail and one cropped photo.
 * (Its print button is tested with the project's print in PhotoManagerTest.)
 */
class DrawDescriptionEditorTest
{
   @Test
   void talentixJsonParsesWhateverTheSheetName() throws Exception
   {
      DrawDescriptionEditor editor = PhotoManagerTest.editor( PhotoManagerTest.document() );
      Workspace.edt( () -> {
         Notes name = Workspace.find( editor, Notes.class ).get( 0 );
         name.clear();
         // A quote and a backslash in the name, and a tab in the description, must come out
         // escaped.
         name.insert( "Pass \"A\" \\ B" );
         editor.description.insert( "Run\tpass" );
         return null;
      } );
      File file = PlanDriver.export( "sheet.json", () -> PlanDriver.button( editor, "drawer_mdp_save_talentx", 0 ).action() );
      String json = Files.readString( file.toPath() );
      // Equal to the length only when one value parsed and nothing but whitespace follows it.
      assertEquals( json.length(), space( json, value( json, 0 ) ) );
      assertTrue( json.contains( "\"nev\": \"Pass \\\"A\\\" \\\\ B" ) && json.contains( "Run\\tpass" ), json.substring( 0, 600 ) );
      // The sheet's thumbnail heads the phases, then the photo of phase 1.
      assertEquals( 2, json.split( "\"base64\": \"iVBOR", -1 ).length - 1 );
   }

   @Test
   void duplicatedSheetKeepsItsLoadRowsAndWorkUnit() throws Exception
   {
      Workspace w = Workspace.open();
      Workspace.edt( () -> {
         Plan plan = w.drawer.plan();
         Atom data = new Atom();
         // Saving first and loading back changes only these two keys, leaving the part's other
         // data as it was.
         plan.part( 0 ).data.save( data );
         data.set( "workunit", 1 );
         data.set( "load_data", "Run\t3\t4\t70\t60\t0\n" );
         plan.part( 0 ).data.load( data );
         DrawDescriptionEditor.Data copy = plan.addPart( 0 ).data;
         Atom saved = new Atom();
         copy.save( saved );
         assertEquals( 1, saved.integer( "workunit" ) );
         assertEquals( "Run\t3\t4\t70\t60\t0\n", saved.string( "load_data" ) );
         // Different row objects show the duplicate copied its load rows rather than sharing them.
         assertNotSame( plan.part( 0 ).data.loads.get( 0 ), copy.loads.get( 0 ), "the copy has its own rows" );
         return null;
      } );
   }

   /** A small JSON reader: the index just after the value at i; fails on malformed text. */
   static int value( String s, int i )
   {
      i = space( s, i );
      char c = s.charAt( i );
      if ( c == '"' )
         return string( s, i );
      if ( c != '{' && c != '[' )
      {
         // region keeps indexes absolute in s and lookingAt anchors the match at i, so m.end() is
         // the index after the number or literal.
         Matcher m = Pattern.compile( "-?[0-9.eE+-]+|true|false|null" ).matcher( s ).region( i, s.length() );
         assertTrue( m.lookingAt(), "value at " + i );
         return m.end();
      }
      char end = c == '{' ? '}' : ']';
      i = space( s, i + 1 );
      // An empty object or array ends right after its closing bracket.
      if ( s.charAt( i ) == end )
         return i + 1;
      while ( true )
      {
         // Trace for {"a": 1} from 0: the key string ends at 4, the colon moves i to 5, the value
         // 1 ends at 7, and the brace returns 8.
         if ( c == '{' )
         {
            i = space( s, string( s, i ) );
            assertEquals( ':', s.charAt( i++ ) );
         }
         i = space( s, value( s, i ) );
         if ( s.charAt( i ) == end )
            return i + 1;
         assertEquals( ',', s.charAt( i ), "at " + i );
         i = space( s, i + 1 );
      }
   }

   static int string( String s, int i )
   {
      assertEquals( '"', s.charAt( i ), "string at " + i );
      for ( i++; s.charAt( i ) != '"'; i++ )
      {
         // Raw characters below space fail here, which is how an unescaped tab in the text would
         // be caught.
         assertTrue( s.charAt( i ) >= ' ', "control character at " + i );
         // Skipping the character after a backslash keeps an escaped quote from ending the string.
         // Text that never closes runs off the end and throws.
         if ( s.charAt( i ) == '\\' )
            i++;
      }
      return i + 1;
   }

   static int space( String s, int i )
   {
      // Returns s.length() at the end of the text. Callers then call charAt there, which throws,
      // so truncated JSON fails the test.
      while ( i < s.length() && Character.isWhitespace( s.charAt( i ) ) )
         i++;
      return i;
   }
}
