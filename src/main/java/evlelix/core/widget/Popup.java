package evlelix.core.widget;

import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * Panel of a fixed size that opens in the window next to an anchor control: below it when it
 * fits, otherwise above, kept inside the window. It is opaque: Window.open gives it a background
 * of its skin's colour. A press outside an open popup closes it (see Window.dismiss), and so
 * does Escape once no child panel wants it.
 */
public class Popup extends Panel
{
    /**
     * The wanted size. width() and height() give the laid-out bounds, which place() sets to these
     * values.
     */
    public int width;
    public int height;
    protected Control anchor;

    public Popup(Context context, int width, int height)
    {
        // Owned by the window, so its bounds are in window pixels. The layout is set just below.
        super(new Context(context.window(), context, null));
        this.width = width;
        this.height = height;
        // The layout ignores its context and works the place out again from the anchor on every
        // layout pass.
        this.context.layout(new Layout()
        {
            @Override
            public void move(Context context, Sprite sprite)
            {
                Popup.this.place();
            }
        });
        this.visible(false);
    }

    /** Context of a child that fills the popup. */
    public Context whole()
    {
        return new Context(this, this.context, new Layout()
        {
            @Override
            public void move(Context context, Sprite sprite)
            {
                sprite.move(0, 0, Popup.this.width(), Popup.this.height());
            }
        });
    }

    private void place()
    {
        Window window = this.window();
        // Centred when there is no usable anchor; for example, a window 800 wide and a popup 200
        // wide give x = 300.
        int x = (window.width() - this.width) / 2;
        int y = (window.height() - this.height) / 2;
        if (this.anchor != null && this.anchor.showing() && window.component().isShowing())
        {
            Point point = SwingUtilities.convertPoint(this.anchor.component(), 0, 0, window.component());
            x = point.x;
            y = point.y + this.anchor.height();
            // Flips above the anchor when it would reach past the bottom.
            if (y + this.height > window.height())
                y = point.y - this.height;
        }
        // A popup larger than the window is pinned at 0; for example, window 300 and popup 400
        // give min(x, −100), then 0.
        x = Math.max(0, Math.min(x, window.width() - this.width));
        y = Math.max(0, Math.min(y, window.height() - this.height));
        super.move(x, y, this.width, this.height);
    }

    /** Opens the popup next to the anchor. */
    public void around(Control anchor)
    {
        this.anchor = anchor;
        this.window().open(this);
    }

    public void open(Control anchor)
    {
        this.around(anchor);
    }

    @Override
    public boolean escape()
    {
        // Always true, so Escape stops at an open popup whether a child used it or the popup
        // closed.
        if (!super.escape())
            this.close();
        return true;
    }
}
