package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Preferences;

import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The application's main frame, a real Swing window. Its content pane holds the root Window
 * panel, sized to it. The form reads every key event of the frame: it keeps the modifier state,
 * moves the focus on Tab and offers Escape to the panels. Other keys of a Swing text component
 * go to it; for the other controls the form runs Accelerators and passes the keys to the
 * focused Navigable as typed characters or control codes.
 */
public class Form extends JFrame
{
    private static final long serialVersionUID = 1L;

    // Control codes handed to Navigable.control() and matched by Accelerator.
    public static final int COPY = 0x104;
    public static final int PASTE = 0x105;
    public static final int CUT = 0x106;
    public static final int ENTER = 0x10101;
    public static final int DELETE = 0x10102;
    public static final int BACKSPACE = 0x10103;
    public static final int HOME = 0x10301;
    public static final int END = 0x10302;
    public static final int LEFT = 0x10303;
    public static final int RIGHT = 0x10304;
    public static final int UP = 0x10305;
    public static final int DOWN = 0x10306;

    protected Window window;
    protected Preferences preferences;
    protected boolean ctrl, shift, alt;
    protected final List<Accelerator> accelerators = new ArrayList<Accelerator>();

    public Form()
    {
        // No layout manager: the root panel is sized by hand, here on every resize and in
        // window(Window).
        final JPanel content = new JPanel(null);
        this.setContentPane(content);
        content.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent event)
            {
                if (Form.this.window != null)
                    Form.this.window.move(0, 0, content.getWidth(), content.getHeight());
            }
        });
        // Closing goes through exit(), so when a panel refuses, the frame stays open.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent event)
            {
                if (Form.this.exit())
                    Form.this.shutdown();
            }
        });
        // The dispatcher sees key events of every window before their components do. key() passes
        // over those of other windows.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::key);
    }

    /** The root panel registers itself here and gets the content pane. */
    void window(Window window)
    {
        this.window = window;
        this.getContentPane().add(window.component());
        // Sized at once, since the pane may already have its size and send no resize event.
        window.move(0, 0, this.getContentPane().getWidth(), this.getContentPane().getHeight());
    }

    public void title(String title)
    {
        this.setTitle(title);
    }

    public void icon(Bitmap... icons)
    {
        List<Image> images = new ArrayList<Image>();
        for (Bitmap icon : icons)
            images.add(icon.bitmap());
        this.setIconImages(images);
    }

    /** Settings of the user interface (panel states and the like). */
    public Preferences preferences()
    {
        if (this.preferences == null)
            this.preferences = new Preferences("form.properties");
        return this.preferences;
    }

    public boolean ctrl()
    {
        return this.ctrl;
    }

    public boolean shift()
    {
        return this.shift;
    }

    public boolean alt()
    {
        return this.alt;
    }

    /** May the application quit? The panels decide (one with unsaved work may ask first). */
    public boolean exit()
    {
        return this.window == null || this.window.exit();
    }

    /** Stops the panels, saves the settings and ends the program. */
    public void shutdown()
    {
        // The panels stop before the settings are saved, and System.exit ends the process last.
        if (this.window != null)
            this.window.shutdown();
        if (this.preferences != null)
            this.preferences.save();
        this.dispose();
        System.exit(0);
    }

    public void focusNext()
    {
        this.focusStep(1);
    }

    public void focusPrevious()
    {
        this.focusStep(-1);
    }

    private void focusStep(int step)
    {
        if (this.window == null)
            return;
        List<Control> sequence = new ArrayList<Control>();
        this.window.focusable(sequence);
        // Tab skips controls that are not showing.
        sequence.removeIf(control -> !control.showing());
        if (sequence.isEmpty())
            return;
        int index = sequence.indexOf(this.window.focusedControl);
        // Wraps both ways: with 4 controls, index 0 and step -1 give (0 - 1 + 4) % 4 = 3. When the
        // focus lies outside the sequence, forward goes to the first control and backward to the
        // last.
        index = index < 0 ? (step > 0 ? 0 : sequence.size() - 1) : (index + step + sequence.size()) % sequence.size();
        this.window.focus(sequence.get(index));
    }

    void accelerator(Accelerator accelerator)
    {
        this.accelerators.add(accelerator);
    }

    /** Maps a pressed key to a control code, or 0 when it is not one. */
    protected static int code(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.VK_ENTER: return ENTER;
            case KeyEvent.VK_DELETE: return DELETE;
            case KeyEvent.VK_BACK_SPACE: return BACKSPACE;
            case KeyEvent.VK_HOME: return HOME;
            case KeyEvent.VK_END: return END;
            case KeyEvent.VK_LEFT: return LEFT;
            case KeyEvent.VK_RIGHT: return RIGHT;
            case KeyEvent.VK_UP: return UP;
            case KeyEvent.VK_DOWN: return DOWN;
        }
        // Control or Meta, so both platforms' shortcut keys give copy, paste and cut. The keys
        // above map whatever the modifiers.
        if (event.isControlDown() || event.isMetaDown())
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.VK_C: return COPY;
                case KeyEvent.VK_V: return PASTE;
                case KeyEvent.VK_X: return CUT;
            }
        }
        return 0;
    }

    /**
     * Tab and Escape belong to the form, whatever has the focus. A Swing text component keeps every
     * other key; for the other controls Accelerators come first, then the focused Navigable gets
     * editing keys through control() and printable characters through typed().
     */
    private boolean key(KeyEvent event)
    {
        // Events of other windows go on untouched. The frame has no window ancestor of its own,
        // hence the second test.
        if (this.window == null || SwingUtilities.getWindowAncestor(event.getComponent()) != this
            && event.getComponent() != this)
            return false;
        // The modifier state is refreshed from every event of this frame, releases included,
        // before any early return.
        this.ctrl = event.isControlDown() || event.isMetaDown();
        this.shift = event.isShiftDown();
        this.alt = event.isAltDown();
        // Tab is handled on press and consumed, so the focused component never receives it.
        if (event.getID() == KeyEvent.KEY_PRESSED && event.getKeyCode() == KeyEvent.VK_TAB)
        {
            if (this.shift)
                this.focusPrevious();
            else
                this.focusNext();
            return true;
        }
        if (event.getID() == KeyEvent.KEY_PRESSED && event.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            this.window.escape();
            return true;
        }
        // Text components do their own editing, so Accelerators and Navigables get nothing while
        // one has the focus.
        if (event.getComponent() instanceof JTextComponent)
            return false;
        Control focused = this.window.focusedControl;
        // A focused control that is not showing gets no keys.
        Navigable navigable = focused instanceof Navigable && focused.showing() ? (Navigable)focused : null;
        if (event.getID() == KeyEvent.KEY_PRESSED)
        {
            int code = code(event);
            // Keys without a control code go on to Swing.
            if (code == 0)
                return false;
            // Iterates a copy, so an action that registers an accelerator cannot disturb the loop.
            // The first match in registration order wins.
            for (Accelerator accelerator : new ArrayList<Accelerator>(this.accelerators))
                if (accelerator.matches(code, this.shift, this.ctrl, this.alt))
                {
                    accelerator.action();
                    return true;
                }
            if (navigable != null)
            {
                navigable.control(code, this.shift, this.ctrl, this.alt);
                return true;
            }
        }
        else if (event.getID() == KeyEvent.KEY_TYPED && navigable != null)
        {
            char c = event.getKeyChar();
            // Control characters, DEL, and characters typed with Ctrl or Alt are not text. The
            // character of Ctrl+C, for one, never reaches typed().
            if (c >= ' ' && c != 127 && !this.ctrl && !this.alt)
            {
                navigable.typed(c);
                return true;
            }
        }
        // Anything not handled above goes on to Swing.
        return false;
    }
}
