package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

/**
 * The editable line inside an Input. The Input owns the focus and the mouse; it hands the typed
 * characters, the editing keys (as the control codes of Form: ENTER, DELETE, LEFT, COPY...), the
 * clicks and the drawing of its text area to its Lining. A Lining may also open a popup (for example a calendar sheet) and
 * give the Input an icon for the button that opens it. It keeps whether its value is mandatory; the Input frames an
 * empty mandatory or an invalid value in red. By default a Lining draws nothing, ignores input and has an
 * empty, valid value and no icon.
 */
public abstract class Lining
{
    /** An empty value is an error: the owner draws its frame in the error colour. */
    protected boolean mandatory;

    /**
     * The Input this line belongs to.
     */
    public abstract Navigable owner();

    /**
     * Builds the icon of the popup button for the given context, or returns null for none.
     */
    public Box update(Sprite.Context context)
    {
        // Null means the Input shows no popup button.
        return null;
    }

    /**
     * Called when the owner gains the keyboard focus.
     */
    public void focus()
    {
    }

    public void caret(boolean visible)
    {
    }

    /**
     * The text area of the line inside its owner, in the owner's pixels.
     */
    public void move(int x, int y, int width, int height)
    {
    }

    public void draw(Canvas canvas, int x, int y, int width, int height)
    {
    }

    /**
     * A click at (x, y), relative to the left edge of the text area.
     */
    public void click(int x, int y, Sprite.Click click)
    {
    }

    public void typed(char code)
    {
    }

    public void control(int code, boolean shift, boolean control, boolean alt)
    {
    }

    public boolean empty()
    {
        return true;
    }

    public boolean valid()
    {
        return true;
    }

    public void open()
    {
    }

    /**
     * Opens the popup from the icon button at the given area of the owner.
     */
    public void open(int x, int y, int width, int height)
    {
        // The default ignores the button's area.
        this.open();
    }

    /** The owner's value became mandatory or optional: the line is drawn again. */
    public void mandatory(boolean mandatory)
    {
        this.mandatory = mandatory;
        // The owner's frame colour depends on this, so it is drawn again.
        this.invalidate();
    }

    public void invalidate()
    {
        // Without an owner nothing is drawn again.
        if (this.owner() != null)
            this.owner().invalidate();
    }
}
