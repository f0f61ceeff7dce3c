package evlelix.coach.draw.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.MultiDrawPanel;
import evlelix.coach.draw.PhotoMask;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.ViewHostPanel;
import evlelix.core.widget.Button;
import evlelix.core.widget.Notes;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J45/J47: the sheet editor's print (one sheet to PDF) and Talentix JSON buttons, on a sheet with
 * a thumbnail and one cropped photo.
 */
class DrawDescriptionEditorTest
{
   Workspace w;
   List<Button> head = new ArrayList<>();
   DrawDescriptionEditor editor;

   @BeforeEach
   void sheet() throws Exception
   {
      PhotoManagerTest.DIR.mkdirs();
      w = Workspace.open();
      PhotoMask mask = (PhotoMask) PhotoManagerTest.field( PlanPanel.class, PhotoManagerTest.field( Drawer.class, w.drawer, "plan" ), "photomask" );
      Workspace.edt( () -> {
         mask.addPhoto( 100, 50, 400, 300 );
         mask.addThumbnail( 100, 50, 400, 300 );
         return null;
      } );
      Thumbnail thumbnail = w.drawer.part( 0 ).data.thumbnail();
      for ( long end = System.currentTimeMillis() + 10000; thumbnail.bitmap == null && System.currentTimeMillis() < end; )
         Thread.sleep( 100 );
      editor = Workspace.edt( () -> {
         w.drawer.host2d().openDrawDwscriptor( w.drawer.plan(), 0 );
         Object multi = PhotoManagerTest.field( ViewHostPanel.class, w.drawer.host2d(), "multi" );
         return (DrawDescriptionEditor) PhotoManagerTest.field( MultiDrawPanel.class, multi, "drawDescriptor" );
      } );
      // The head's own buttons, in order: clone, save, print, Talentix, delete.
      for ( Button b : Workspace.edt( () -> PhotoManagerTest.all( editor, Button.class ) ) )
         if ( b.getClass().getName().startsWith( DrawDescriptionEditor.class.getName() + "$" ) )
            head.add( b );
   }

   @Test
   void sheetPrintsToPdf() throws Exception
   {
      File file = PhotoManagerTest.export( "sheet.pdf", () -> head.get( 2 ).action() );
      try ( PDDocument pdf = Loader.loadPDF( file ) )
      {
         assertEquals( 2, pdf.getNumberOfPages() );
      }
   }

   @Test
   void talentixJsonParsesWhateverTheSheetName() throws Exception
   {
      Workspace.edt( () -> {
         Notes name = PhotoManagerTest.all( editor, Notes.class ).get( 0 );
         name.clear();
         name.insert( "Pass \"A\" \\ B" );
         editor.description.insert( "Run\tpass" );
         return null;
      } );
      File file = PhotoManagerTest.export( "sheet.json", () -> head.get( 3 ).action() );
      String json = Files.readString( file.toPath() );
      assertEquals( json.length(), space( json, value( json, 0 ) ) );
      assertTrue( json.contains( "\"nev\": \"Pass \\\"A\\\" \\\\ B" ) && json.contains( "Run\\tpass" ), json.substring( 0, 600 ) );
      // The sheet's thumbnail heads the phases, then the photo of phase 1.
      assertEquals( 2, json.split( "\"base64\": \"iVBOR", -1 ).length - 1 );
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
         Matcher m = Pattern.compile( "-?[0-9.eE+-]+|true|false|null" ).matcher( s ).region( i, s.length() );
         assertTrue( m.lookingAt(), "value at " + i );
         return m.end();
      }
      char end = c == '{' ? '}' : ']';
      i = space( s, i + 1 );
      if ( s.charAt( i ) == end )
         return i + 1;
      while ( true )
      {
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
         assertTrue( s.charAt( i ) >= ' ', "control character at " + i );
         if ( s.charAt( i ) == '\\' )
            i++;
      }
      return i + 1;
   }

   static int space( String s, int i )
   {
      while ( i < s.length() && Character.isWhitespace( s.charAt( i ) ) )
         i++;
      return i;
   }
}
