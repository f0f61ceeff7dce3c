/*
 * A modal, draggable dialog that asks the user for country, team, age and position. It also shows
 * a picture that can be set through image(). A caller must use open(key) to store the key and show
 * the dialog. When OK is pressed, the dialog closes and sends the key and the four entered values
 * as an HTTP GET form request on a background thread. The response is read and then thrown away.
 */
package com.zenletix;

import evlelix.coach.utils.DragableDialog;
import evlelix.core.platform.Bitmap;
import evlelix.core.util.HttpFormGet;
import evlelix.core.util.XThread;
import evlelix.core.widget.Button;
import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

/* Dialog asking the user for country, team, age and position. */

public class HTFRU extends DragableDialog {

  /** Grid for the dialog. */
  protected static int[] MATRIX = new int[] { 8, -20, -4, -6, -6, -8, 8 };
  /**
   * MATRIX has seven column entries and MATRIY has fifteen row entries, and the grid() and cell()
   * calls below index into them.
   */
  protected static int[] MATRIY = new int[] { 8, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -1, -2, 8 };

  /**
   * The photo frame starts empty and is filled by image().
   */
  Frame photo;

  Notes country;
  Notes team;
  Notes age;
  Chooser position;
  /**
   * The key is set by open() and sent as the "key" parameter, so it should be set before OK is
   * pressed.
   */
  String key;

  public HTFRU( Window window ) {

    super( window.context(), MATRIX, MATRIY, "htfru_dialog", null );
    modal = true;

    // y is a row cursor and each y++ moves one row down, so tracing it gives messages on rows 1
    // and 2, fields from row 4, the chooser on row 11, and y equal to 12 at the end.
    int y = 1;
    photo = new Frame( grid( 1, 4, 1, 11 ) );

    new Frame( grid( 1, y++, 3, 1 ), new Label.Single( context.skin(), Environment.caption( "htfru_message_1" ) ) );
    new Frame( grid( 1, y++, 3, 1 ), new Label.Single( context.skin(), Environment.caption( "htfru_message_2" ) ) );

    // This leaves one empty row between the messages and the first field.
    y += 1;

    new Frame( grid( 3, y++, 3, 1 ), new Label.Single( context.skin(), Environment.caption( "htfru_country" ) ) );
    country = new Notes( grid( 3, y++, 3, 1 ).domain( "editor" ) );
    new Frame( grid( 3, y++, 3, 1 ), new Label.Single( context.skin(), Environment.caption( "htfru_team" ) ) );
    team = new Notes( grid( 3, y++, 3, 1 ).domain( "editor" ) );
    new Frame( grid( 3, y++, 3, 1 ), new Label.Single( context.skin(), Environment.caption( "htfru_age" ) ) );
    age = new Notes( grid( 3, y++, 3, 1 ).domain( "editor" ) );

    new Frame( grid( 3, y++, 3, 1 ), new Label.Single( context.skin(), Environment.caption( "htfru_position" ) ) );
    // Positions carry ids 1 to 10, and 10 is preselected below, so an untouched chooser reports
    // the last entry.
    Chooser.Content selection = new Chooser.Content();
    selection.add( 1L, Environment.caption( "htfru_position_manager" ) );
    selection.add( 2L, Environment.caption( "htfru_position_director" ) );
    selection.add( 3L, Environment.caption( "htfru_position_sectionleader" ) );
    selection.add( 4L, Environment.caption( "htfru_position_headcoach" ) );
    selection.add( 5L, Environment.caption( "htfru_position_assistantcoach" ) );
    selection.add( 6L, Environment.caption( "htfru_position_goalkeepercoach" ) );
    selection.add( 7L, Environment.caption( "htfru_position_individualtrainer" ) );
    selection.add( 8L, Environment.caption( "htfru_position_fitnesscoach" ) );
    selection.add( 9L, Environment.caption( "htfru_position_videoanalyst" ) );
    selection.add( 10L, Environment.caption( "htfru_position_other" ) );
    position = new Chooser( grid( 3, y++, 3, 1 ).domain( "editor" ), selection );
    position.value( 10L );

    // With y at 12, the OK button sits in column 5, row 13, below the chooser.
    new Button( cell( 5, y + 1 ), new Button.Single( Environment.caption( "answer_ok" ) ) ) {
      public void action() {
        // The guard means a click while the dialog is hidden sends nothing.
        if( visible() ) {
          window().close( HTFRU.this );
          // The values are read from the fields when OK is clicked, after the dialog has closed.
          final HttpFormGet request = new HttpFormGet( "https://aca.coachtool.example/stat_position.php" );
          request.property( "key", key );
          request.property( "country", country.value() );
          request.property( "team", team.value() );
          request.property( "age", age.value() );
          request.property( "position", position.value() );
          // The request runs on its own thread so the GUI does not wait for the network, and the
          // response is read only to complete the request before it is closed.
          new XThread() {
            public void run() {
              request.response();
              request.close();
            }
          }.start();
        }
      }
    };

  } /* HTFRU */


  public void open( String _key ) {

    key = _key;
    window().open( HTFRU.this );

  } /* open */

  public void image( Bitmap source ) {

    photo.content( Box.icon( source, 0.0 ) );

  } /* image */


} /* HTFRU */
