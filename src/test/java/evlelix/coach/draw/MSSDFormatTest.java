package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Workspace;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;
import evlelix.core.util.Parser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Group;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A plan saved through the file buttons and opened again into a fresh workspace, the
 * file named on the command line, one sheet saved alone, and the status messages of bad files.
 */
class MSSDFormatTest
{
   static final File DIR = new File( System.getProperty( "user.home" ), "plans" );

   static
   {
      DIR.mkdirs();
   }

   @Test
   void savedPlanOpensAgainWithTheSameSheets() throws Exception
   {
      File file = new File( DIR, "round.mbsd" );
      file.delete();
      Workspace w = Workspace.open();
      List<String> before = Workspace.edt( () -> sheets( w.drawer.plan.plan() ) );
      click( w, "drawer_bp_save", new File( DIR, "round" ) );
      assertTrue( file.isFile(), "the drawing extension is added" );

      Workspace o = Workspace.open();
      click( o, "drawer_bp_open", file );
      Plan plan = o.drawer.plan.plan();
      assertEquals( before, Workspace.edt( () -> content( plan ) ) );
      assertFalse( plan.modified() );
      File template = new File( DIR, "round.mbst" );
      long saved = System.currentTimeMillis();
      click( o, "drawer_bp_save", template );
      assertTrue( template.isFile(), "a template name keeps its extension" );
      assertTrue( head( template ).decimal( "created", 0 ) >= saved, "a save writes its own date" );
   }

   @Test
   void fileNamedOnTheCommandLineOpensBehindTheLogin() throws Exception
   {
      Workspace w = Workspace.open();
      File file = new File( DIR, "start.mbsd" );
      List<String> before = Workspace.edt( () -> {
         List<String> sheets = sheets( w.drawer.plan.plan() );
         try ( FileOutputStream out = new FileOutputStream( file ) )
         {
            assertTrue( w.drawer.plan.save( out ) );
         }
         return sheets;
      } );
      Workspace o = Workspace.open( new File( DIR, "start" ).getPath() );
      assertEquals( before, Workspace.edt( () -> content( o.drawer.plan.plan() ) ) );
   }

   @Test
   void oneSheetIsSavedAlone() throws Exception
   {
      Workspace w = Workspace.open();
      File file = new File( DIR, "sheet.mbsd" );
      file.delete();
      String name = Workspace.edt( () -> {
         Plan plan = w.drawer.plan.plan();
         sheets( plan );
         plan.jumpPart( 0, 0, 0 );
         w.drawer.host2d.multi.openDrawDescriptor( plan, plan.part() );
         MultiDrawPanelTest.description( w.drawer.host2d.multi.drawDescriptor ).clear();
         MultiDrawPanelTest.description( w.drawer.host2d.multi.drawDescriptor ).insert( "Typed drill" );
         return plan.part( plan.part() ).name;
      } );
      Workspace.answer( file, () -> PlanDriver.button( w.drawer.host2d.multi.drawDescriptor, "drawer_mdp_save_single_draw", 0 ).action() );
      assertTrue( Workspace.edt( () -> {
         boolean modified = w.drawer.plan.plan().modified();
         w.drawer.host2d.multi.drawDescriptor.visible( false );
         return modified;
      } ), "the plan's own file is not written" );
      MSSDFormat format = new MSSDFormat( null );
      try ( FileInputStream in = new FileInputStream( file ) )
      {
         assertEquals( MSSDFormat.OK, format.load( in ) );
      }
      assertEquals( List.of( name ), format.names() );
      ArrayList<PlanPart> parts = new ArrayList<>();
      format.build( file.getPath(), -1, parts, null );
      assertEquals( "Typed drill", MultiDrawPanelTest.text( parts.get( 0 ), "description" ), "the typed text is in the file" );
   }

   @Test
   void badFilesGiveTheirMessageAndLeaveThePlan() throws Exception
   {
      Workspace w = Workspace.open();
      File good = new File( DIR, "good.mbsd" );
      String text = Workspace.edt( () -> {
         sheets( w.drawer.plan.plan() );
         try ( FileOutputStream out = new FileOutputStream( good ) )
         {
            w.drawer.plan.save( out );
         }
         return Files.readString( good.toPath() );
      } );
      StringBuilder many = new StringBuilder( "mssd format=1\n" );
      for ( int i = 0; i <= MSSDFormat.MAX_PARTS; i++ )
         many.append( "part name=\"" + i + "\" scenes=1 source=\"\"\n" );
      String[][] cases = { { text.substring( 0, text.length() / 2 ), "error_file_damaged" }, { text.substring( 0, text.lastIndexOf( "end" ) ), "error_file_damaged" },
         { "\u0089PNG\r\n\u001a\n\u0000\u0000", "error_file_foreign" }, { "player name=x", "error_file_foreign" }, { text.replace( "format=1", "format=9" ), "error_file_newer" },
         { many + "end\n", "error_file_parts" } };
      File bad = new File( DIR, "bad.mbsd" );
      for ( String[] c : cases )
      {
         Files.writeString( bad.toPath(), c[0] );
         Workspace.edt( () -> {
            List<String> before = content( w.drawer.plan.plan() );
            w.drawer.basic.open( bad.getPath(), false, false );
            assertTrue( w.drawer.messenger.visible(), c[1] );
            assertEquals( Environment.caption( c[1] ).value(), String.join( " ", w.drawer.messenger.text ) );
            assertEquals( before, content( w.drawer.plan.plan() ) );
            w.drawer.messenger.visible( false );
            return null;
         } );
      }
      Workspace.edt( () -> {
         w.drawer.basic.open( new File( DIR, "missing" ).getPath(), false, false );
         assertEquals( Environment.caption( "error_file_io" ).value(), String.join( " ", w.drawer.messenger.text ) );
         w.drawer.messenger.visible( false );
         return null;
      } );
   }

   @Test
   void unwritableSaveGivesTheFileMessageAndKeepsTheTitle() throws Exception
   {
      Workspace w = Workspace.open();
      String title = w.title.toString();
      click( w, "drawer_bp_save", new File( new File( DIR, "missing" ), "plan.mbsd" ) );
      Workspace.edt( () -> {
         assertTrue( w.drawer.messenger.visible(), "the failed save is told" );
         assertEquals( MSSDFormat.errors( MSSDFormat.IO ), String.join( " ", w.drawer.messenger.text ) );
         assertEquals( title, w.title.toString() );
         w.drawer.messenger.visible( false );
         return null;
      } );
   }

   /** Draws two sheets, each with a player (from the real creator tool), an arrow and a description. */
   static List<String> sheets( Plan plan ) throws Exception
   {
      for ( int i = 0; i < 2; i++ )
      {
         if ( i > 0 )
            plan.addPart( -1 );
         plan.tool( new PlayerCreator( plan, new Group( false ), ShapeFactory.factories( 4 ).get( 0 ) ) );
         plan.set().tool().click( new Vertex( 200 + 100 * i, 200 ), true, false );
         plan.set().model().add( new Arrow( plan, new Vertex( i, 2 ), new Vertex( i + 2, 4 ), 0 ) );
         Atom data = new Atom();
         plan.part( i ).data.save( data );
         data.set( "description", "Sheet " + i + " drill" );
         plan.part( i ).data.load( data );
      }
      return content( plan );
   }

   /** Name, scenes, description and sketches of every sheet (without the model's save counter). */
   static List<String> content( Plan plan ) throws Exception
   {
      plan.saveActiveModel();
      List<String> list = new ArrayList<>();
      for ( int i = 0; i < plan.parts(); i++ )
      {
         PlanPart part = plan.part( i );
         Atom data = new Atom();
         part.data.save( data );
         Atom model = new Atom( new Parser( part.source.trim() ) ).item( "model" );
         list.add( part.name + "|" + part.scenes() + "|" + data.script() + "|" + ( model == null ? "" : model.script().replaceAll( "version=\\d+", "" ) ) );
      }
      return list;
   }

   static Atom head( File file ) throws Exception
   {
      return new Atom( new Parser( Files.readString( file.toPath() ) ) ).item( "mssd" );
   }

   /** Presses the file button of the tool column named by key and answers its file dialog with file. */
   static void click( Workspace w, String key, File file ) throws Exception
   {
      Workspace.answer( file, () -> PlanDriver.button( w.drawer.basic, key, 0 ).action( null ) );
   }
}
