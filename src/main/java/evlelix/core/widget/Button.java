package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;

/**
 * A push button: a sprite drawn as the skin's "box" (in the button brush, or the active brush while
 * it is pressed or active) with a face on it, a Label that draws an icon, a caption or both. A
 * click runs action(click), which runs action() by default. A button of a Group asks toggle(click)
 * whether the click selects it; if so the Group makes it the active one and tells whether to run
 * the action. A disabled button ignores clicks and is drawn dimmed.
 */
public class Button extends Sprite
{
    /** The face of a button, drawn over its box. */
    public abstract static class Label
    {
        public abstract void caption(String caption);

        public abstract void icon(Box icon);

        /**
         * Draws the face into a width by height area in the given text colour and font;
         * highlighted is set while the button is pressed or active.
         */
        public abstract void draw(Canvas canvas, double width, double height, int color, Font font, boolean highlighted);
    }

    /** A face of one icon or one caption (or both: the icon left of the caption). */
    public static class Single extends Label
    {
        protected Box icon;
        protected Caption caption;
        /** Margin around the icon in pixels; negative means a tenth of the height. */
        protected double margin = -1;

        public Single(Box icon)
        {
            this.icon = icon;
        }

        public Single(Caption caption)
        {
            this.caption = caption;
        }

        @Override
        public void caption(String caption)
        {
            this.caption = caption == null ? null : new Caption(caption);
        }

        @Override
        public void icon(Box icon)
        {
            this.icon = icon;
        }

        @Override
        public void draw(Canvas canvas, double width, double height, int color, Font font, boolean highlighted)
        {
            // For example, a height of 40 gives a margin of 4.
            double margin = this.margin < 0 ? height / 10 : this.margin;
            String text = this.caption == null ? null : this.caption.value();
            boolean written = text != null && text.length() > 0;
            double left = 0;
            if (this.icon != null)
            {
                // With a caption the icon takes a square-ish area on the left, and the text starts
                // after height pixels. On 120×40 with margin 4, the icon is drawn 32×32 at (4, 4)
                // and the text is centred in the last 80 pixels, never left of x = 44.
                double size = written ? height - 2 * margin : width - 2 * margin;
                this.icon.draw(canvas, margin, margin, size, height - 2 * margin);
                left = written ? height : 0;
            }
            if (written)
            {
                canvas.font(font);
                canvas.color(color);
                double x = left + (width - left - canvas.width(text)) / 2;
                // The baseline centres the text's ascent and descent within the height.
                canvas.text(text, Math.max(left + margin, x), (height + canvas.ascent() - canvas.descent()) / 2);
            }
        }
    }

    /** A face for a tile of a mosaic: the icon fills the button but for a margin of given pixels. */
    public static class Mosaic extends Single
    {
        public Mosaic(int margin)
        {
            // The cast picks the Box constructor, since null fits both.
            super((Box)null);
            this.margin = margin;
        }
    }

    protected Label label;
    protected Group group;
    private boolean active;
    protected boolean pushed;
    protected boolean enabled;
    private Box normal;
    private Box highlighted;

    public Button(Context context)
    {
        this(context, (Label)null, null);
    }

    public Button(Context context, Box icon)
    {
        this(context, new Single(icon), null);
    }

    public Button(Context context, Box icon, Group group)
    {
        this(context, new Single(icon), group);
    }

    public Button(Context context, Label label)
    {
        this(context, label, null);
    }

    public Button(Context context, Label label, Group group)
    {
        super(context);
        this.label = label;
        this.group = group;
        this.enabled = true;
    }

    /**
     * Called on a click; the plain action of the button.
     */
    public void action()
    {
    }

    /**
     * Called on a click of the given kind; runs action() unless overridden.
     */
    public void action(Click click)
    {
        this.action();
    }

    /**
     * Whether a click of this kind selects the button in its group.
     */
    public boolean toggle(Click click)
    {
        return true;
    }

    @Override
    public boolean click(Vector vector, Click click)
    {
        if (this.enabled())
        {
            // When toggle() refuses, the click runs the action without touching the group.
            // Otherwise the group decides whether the action runs.
            if (this.group != null && this.toggle(click))
            {
                if (this.group.click(this))
                    this.action(click);
            }
            else
                this.action(click);
        }
        // A click is always consumed and always lets the button up, even when disabled.
        this.release();
        return true;
    }

    @Override
    public void grab(Vector vector)
    {
        if (this.enabled())
        {
            this.pushed = true;
            this.invalidate();
        }
    }

    @Override
    public void drop(Vector vector)
    {
        this.release();
    }

    /**
     * Lets the button up after a press.
     */
    @Override
    public void release()
    {
        super.release();
        if (this.pushed)
        {
            this.pushed = false;
            this.invalidate();
        }
    }

    public boolean active()
    {
        return this.active;
    }

    public void active(boolean active)
    {
        // Only a real change redraws the button and tells the group.
        if (this.active != active)
        {
            this.active = active;
            this.invalidate();
            if (this.group != null)
                this.group.active(this, active);
        }
    }

    @Override
    public boolean enabled()
    {
        return this.enabled;
    }

    public void enabled(boolean enabled)
    {
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            // Disabling or enabling drops a press in progress.
            this.pushed = false;
            this.invalidate();
        }
    }

    public Group group()
    {
        return this.group;
    }

    public void caption(String caption)
    {
        // Without a label, the first caption or icon creates one.
        if (this.label == null)
            this.label = new Single(new Caption(caption));
        else
            this.label.caption(caption);
        this.invalidate();
    }

    public void icon(Box icon)
    {
        if (this.label == null)
            this.label = new Single(icon);
        else
            this.label.icon(icon);
        this.invalidate();
    }

    /**
     * Takes the button out of use: it is let up and hidden.
     */
    public void destroy()
    {
        // No redraw here, as the button is hidden anyway.
        this.pushed = false;
        this.visible(false);
    }

    /**
     * Rebuilds the boxes for the current skin.
     */
    @Override
    public void update()
    {
        super.update();
        // The boxes are rebuilt from the new skin on the next draw.
        this.normal = null;
        this.highlighted = null;
        this.invalidate();
    }

    @Override
    public void draw(Canvas canvas, int width, int height)
    {
        // A disabled button is never lit, even when active.
        boolean lit = this.enabled() && (this.active() || this.pushed);
        Brush brush = lit ? this.context.skin().active() : this.context.skin().button();
        // Each box is built once per skin, on first need; a null box is tried again on every draw.
        if (lit && this.highlighted == null)
            this.highlighted = Box.build("box", brush);
        if (!lit && this.normal == null)
            this.normal = Box.build("box", brush);
        Box box = lit ? this.highlighted : this.normal;
        // If the skin gives no box, only the face is drawn.
        if (box != null)
            box.draw(canvas, 0, 0, width, height);
        if (this.label != null)
        {
            // Disabled faces use the foreground at 40% alpha.
            int color = this.enabled() ? brush.foreground() : Canvas.alpha(brush.foreground(), 0.4);
            this.label.draw(canvas, width, height, color, this.context.skin().font(), lit);
        }
    }
}
