package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Root panel of a Form. Its component fills the form's content pane and every other widget hangs
 * below it. It hands out contexts for full-size children and for dialogs, opens and closes
 * dialogs and popups, and keeps track of the control that has the keyboard focus.
 */
public class Window extends Panel
{
    protected Form form;
    protected Control focusedControl;

    public Window(Form form)
    {
        super(new Context(form));
        this.form = form;
        // Must be set before any child context is made, because children copy the window from this
        // context.
        this.context.window = this;
        form.window(this);
    }

    @Override
    public Window window()
    {
        return this;
    }

    @Override
    public Form form()
    {
        return this.form;
    }

    /** Context for a child that fills the whole window. */
    public Context child()
    {
        return new Context(this, this.context, new Layout()
        {
            @Override
            public void move(Context context, Sprite sprite)
            {
                // Runs again on each resize, so the child always matches the window.
                sprite.move(0, 0, Window.this.width(), Window.this.height());
            }
        });
    }

    /** Context for a sprite centred in the window at its current size. */
    public Context center()
    {
        return new Context(this, this.context, new Layout()
        {
            @Override
            public void move(Context context, Sprite sprite)
            {
                // Keeps the sprite's size, so it must be sized first. For example, window 800×600
                // and sprite 200×100 give (300, 250).
                sprite.move((Window.this.width() - sprite.width()) / 2, (Window.this.height() - sprite.height()) / 2,
                    sprite.width(), sprite.height());
            }
        });
    }

    /** Context for a dialog or popup: centred, in the popup skin. */
    public Context dialog()
    {
        // A copy with the popup sub-skin; the centring layout is kept.
        return this.center().domain("popup");
    }

    /**
     * Shows a dialog or popup on top of everything, on a background of its skin's colour, and
     * focuses its first focusable control.
     */
    public void open(Control control)
    {
        // Replaced on every open with the skin's colour, with no frame or shading.
        control.background(Box.solid(control.context.skin().background(), -1, -1));
        // Showing runs the layout, so the control has its place before it comes to the front.
        control.visible(true);
        control.front();
        List<Control> sequence = new ArrayList<Control>();
        control.focusable(sequence);
        // With nothing focusable inside, the focus stays where it was.
        if (!sequence.isEmpty())
            this.focus(sequence.get(0));
        control.invalidate();
    }

    @Override
    public void close(Control control)
    {
        super.close(control);
        // The focus moves on only when the focused control no longer shows.
        if (this.focusedControl != null && !this.focusedControl.showing())
            this.findFocus();
    }

    /** Gives the keyboard focus to a control. */
    public void focus(Control control)
    {
        if (control == null)
            return;
        // A hidden control is still recorded as focused, but it is not asked to take the focus.
        if (control.visible())
            control.focusComponent().requestFocusInWindow();
        this.focusedControl = control;
    }

    /** A control got the focus (called by Control's focus listener). */
    public void setFocused(Control control)
    {
        this.focusedControl = control;
    }

    /** If the focused control is gone from the screen, the first showing focusable control gets the focus. */
    public void findFocus()
    {
        // When no focusable control is showing, the focus record stays unchanged.
        if (this.focusedControl != null && this.focusedControl.showing())
            return;
        List<Control> sequence = new ArrayList<Control>();
        this.focusable(sequence);
        for (Control control : sequence)
            if (control.showing())
            {
                this.focus(control);
                return;
            }
    }

    /**
     * A press on target while a popup (a Popup or a control in a popup context) is open outside of
     * it closes the popup and is swallowed. Returns false when no popup is in the way.
     */
    boolean dismiss(Sprite target)
    {
        // Only the top-most open popup is considered; it alone decides.
        for (Control control : this.controls())
        {
            if ((control instanceof Popup || control.context.popup) && control.visible())
            {
                // A press on the popup or on anything inside it goes through.
                for (Sprite sprite = target; sprite != null; sprite = sprite.context().owner())
                    if (sprite == control)
                        return false;
                // The press is swallowed, so the target gets no grab.
                this.close(control);
                return true;
            }
        }
        return false;
    }

    @Override
    public void render(Canvas canvas, int width, int height)
    {
        // The root is opaque: it fills with its component colour before anything is drawn.
        this.fill(canvas, width, height);
        super.render(canvas, width, height);
    }
}
