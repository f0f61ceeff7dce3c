package evlelix.core.widget;

import com.zenletix.Workspace;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Test bench: a shown 400 by 250 Form with its root Window and a 3 by 2 Grid filling it (columns
 * of 100 pixels and shares 1 and 2 of the rest; rows of 50 pixels and the rest), and real input
 * events sent the way AWT delivers them: key events posted to the focus owner, mouse events
 * dispatched to a component.
 */
final class Bench
{
   final Form form;
   final Window window;
   final Grid grid;

   Bench() throws Exception
   {
      Object[] made = Workspace.edt( () -> {
         Form form = new Form();
         Window window = new Window( form );
         // On a width of 400 the columns are 100, 100 and 200 pixels: the rest of 300 is split 1 :
         // 2. The rows are 50 and 200 pixels.
         Grid grid = new Grid( window.child(), Grid.array( 100, -1, -2 ), Grid.array( 50, -1 ) );
         // The content pane gets the size, not the frame, so window borders do not shrink the
         // grid.
         form.getContentPane().setPreferredSize( new java.awt.Dimension( 400, 250 ) );
         form.pack();
         form.setVisible( true );
         // The window must be in front to receive the focus that focus() waits for.
         form.toFront();
         return new Object[] { form, window, grid };
      } );
      // The fields are assigned here because a lambda cannot assign final fields.
      form = (Form) made[0];
      window = (Window) made[1];
      grid = (Grid) made[2];
      idle();
   }

   /** Lets the Swing thread finish what is queued. */
   static void idle() throws Exception
   {
      // Draws on the screen before the queue is drained.
      Toolkit.getDefaultToolkit().sync();
      // Several empty rounds give the events posted by earlier handlers their turn too.
      for ( int i = 0; i < 3; i++ )
         EventQueue.invokeAndWait( () -> { } );
   }

   /** Gives a control the focus and waits until AWT has moved it there. */
   void focus( Control control ) throws Exception
   {
      Workspace.edt( () -> { window.focus( control ); return null; } );
      // The focus moves asynchronously, so this polls for up to five seconds.
      for ( long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep( 20 ) )
         if ( KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == control.focusComponent() )
            return;
      throw new AssertionError( "no focus" );
   }

   /** Types the text as keys: a press, the typed character and a release for each. */
   static void type( String text ) throws Exception
   {
      for ( char c : text.toCharArray() )
         key( KeyEvent.getExtendedKeyCodeForChar( c ), c, 0 );
   }

   /** One key stroke to the focus owner; c is the typed character or CHAR_UNDEFINED. */
   static void key( int code, char c, int modifiers ) throws Exception
   {
      Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      long now = System.currentTimeMillis();
      EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      // The events are posted to the queue rather than dispatched, so the focus manager and the
      // Form route them as they route real keys.
      queue.postEvent( new KeyEvent( owner, KeyEvent.KEY_PRESSED, now, modifiers, code, c ) );
      // Keys without a character, such as the arrows, get no KEY_TYPED event. AWT requires
      // VK_UNDEFINED as the key code of a typed event.
      if ( c != KeyEvent.CHAR_UNDEFINED )
         queue.postEvent( new KeyEvent( owner, KeyEvent.KEY_TYPED, now, modifiers, KeyEvent.VK_UNDEFINED, c ) );
      queue.postEvent( new KeyEvent( owner, KeyEvent.KEY_RELEASED, now, modifiers, code, c ) );
      idle();
   }

   /** A left click (press and release) at x, y of the control's component. */
   static void click( Control control, int x, int y ) throws Exception
   {
      // Dispatching on the Swing thread makes the click handled before this method returns.
      Workspace.edt( () -> {
         Component c = control.component();
         long now = System.currentTimeMillis();
         // The press carries the button-down mask, and the release carries none because the button
         // is up by then.
         c.dispatchEvent( new MouseEvent( c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1 ) );
         c.dispatchEvent( new MouseEvent( c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1 ) );
         return null;
      } );
   }
}
