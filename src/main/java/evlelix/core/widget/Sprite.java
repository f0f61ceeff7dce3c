package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.List;

/**
 * Base of every widget. A sprite lives in a Context, which names its owner panel, window, form,
 * skin and the Layout that places it. A plain sprite is lightweight: it keeps its own bounds in
 * the owner's pixels, the owner paints it through render() and hands it the mouse (grab, drag,
 * drop, click, hover, roll, zoom). Control overrides the geometry with a real AWT component.
 */
public class Sprite
{
    protected Context context;
    protected Box background;
    // Private, so that anonymous subclasses still see the fields of their enclosing classes.
    private int x, y, width, height;
    private boolean visible;

    public Sprite(Context context)
    {
        this(context, true);
    }

    /**
     * A sprite that is not a child (for example a Scroller helper) is kept out of the owner's list,
     * so the owner neither lays it out, paints it nor hit-tests it.
     */
    protected Sprite(Context context, boolean child)
    {
        // With a null context or an owner-less context, the sprite joins no list.
        this.context = context;
        this.visible = true;
        // Controls add themselves once their component exists (see Control).
        if (child && !(this instanceof Control) && context != null && context.owner() != null)
            context.owner().add(this);
    }

    public Context context()
    {
        return this.context;
    }

    public Window window()
    {
        return this.context.window();
    }

    public Form form()
    {
        return this.context.form();
    }

    public static int inch(double inches)
    {
        return Utility.inch(inches);
    }

// --- Geometry ----------------------------------------------------------------------------------------------------------------------

    public int x()
    {
        return this.x;
    }

    public int y()
    {
        return this.y;
    }

    public int width()
    {
        return this.width;
    }

    public int height()
    {
        return this.height;
    }

    public void move(int x, int y)
    {
        this.x = x;
        this.y = y;
        // Asks the owner to repaint; a sprite with no owner requests nothing.
        this.invalidate();
    }

    public void move(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.invalidate();
    }

    /**
     * Lays out the children of a container of the given size. Returns the size the container wants
     * instead, or null to keep it. A plain sprite has no children.
     */
    public Vector childMove(int width, int height)
    {
        return null;
    }

    /** Screen position of the top left corner. */
    public Vector location()
    {
        // Offsets are added up the owner chain from the root at (0, 0). For example, a sprite at
        // (10, 5) in an owner at (100, 50) gives (110, 55).
        Vector origin = this.context.owner() == null ? new Vector() : this.context.owner().location();
        return new Vector(origin.x + this.x, origin.y + this.y);
    }

    public boolean visible()
    {
        return this.visible;
    }

    public void visible(boolean visible)
    {
        this.visible = visible;
        // Showing runs the layout again, so a sprite hidden across a resize gets current bounds.
        // Hiding leaves its bounds as they are.
        if (visible)
            this.context.move(this);
        this.invalidate();
    }

    public boolean enabled()
    {
        return true;
    }

// --- Painting ----------------------------------------------------------------------------------------------------------------------

    public void background(int argb)
    {
        // −1 for frame and shading means those lines are not drawn.
        this.background = Box.solid(argb, -1, -1);
        this.invalidate();
    }

    public void background(Box background)
    {
        // No repaint is requested here.
        this.background = background;
    }

    public void invalidate()
    {
        if (this.context.owner() != null)
            this.context.owner().invalidate();
    }

    /** Paints the background box and then draw() into a canvas whose origin is the sprite's corner. */
    public void render(Canvas canvas, int width, int height)
    {
        // The background covers the whole given size, and draw() paints over it.
        if (this.background != null)
            this.background.draw(canvas, 0, 0, width, height);
        this.draw(canvas, width, height);
    }

    public void draw(Canvas canvas, int width, int height)
    {
    }

    /** Rebuilds what depends on the skin. */
    public void update()
    {
    }

// --- Mouse -------------------------------------------------------------------------------------------------------------------------

    public void grab(Vector vector)
    {
    }

    public void drag(Vector vector)
    {
    }

    public void drop(Vector vector)
    {
    }

    /** The pointer interaction ended without a drop (or the sprite was closed). */
    public void release()
    {
    }

    public boolean click(Vector vector, Click click)
    {
        return false;
    }

    public void hover(Vector vector)
    {
    }

    public void roll(Vector vector, int amount)
    {
        if (this.context.owner() != null)
            this.context.owner().roll(new Vector(vector.x + this.x(), vector.y + this.y()), amount);
    }

    public void zoom(Vector vector, double factor)
    {
        if (this.context.owner() != null)
            this.context.owner().zoom(new Vector(vector.x + this.x(), vector.y + this.y()), factor);
    }

    /**
     * Asked on a press before grab: true swallows the press. The window uses it to close an open
     * popup when the press lands outside of it.
     */
    public boolean grabBubble(Sprite target)
    {
        Window window = this.context.window();
        // With no window there is nothing to dismiss.
        return window != null && window.dismiss(target);
    }

    /** Asked before clickBubble: true means the click was taken. No sprite takes it by default. */
    public boolean clickBubbleTop(Vector vector, Click click)
    {
        return false;
    }

    /** Offers the click to this sprite and then to its owners, in their coordinates, until one takes it. */
    public void clickBubble(Vector vector, Click click)
    {
        Sprite sprite = this;
        Vector position = new Vector(vector);
        while (sprite != null)
        {
            // A hidden or disabled sprite does not get the click but still passes it up.
            if (sprite.visible() && sprite.enabled() && sprite.click(position, click))
                return;
            Panel owner = sprite.context.owner();
            if (owner == null)
                return;
            // Moves the point into the owner's pixels before asking the owner.
            position = new Vector(position.x + sprite.x(), position.y + sprite.y());
            sprite = owner;
        }
    }

    /** Adds the focusable controls of this sprite, in order, to the focus sequence. */
    public void focusable(List<Control> sequence)
    {
    }

// --- Nested types ------------------------------------------------------------------------------------------------------------------

    /** Kind of a mouse click. */
    public enum Click
    {
        SINGLE, DOUBLE, LONG
    }

    /** Pixel vector (positions and deltas of the mouse). */
    public static class Vector
    {
        public double x;
        public double y;

        public Vector()
        {
        }

        public Vector(double x, double y)
        {
            this.x = x;
            this.y = y;
        }

        public Vector(Vector vector)
        {
            this(vector.x, vector.y);
        }
    }

    /** Strategy that places a sprite within its owner: move(context, sprite) calls sprite.move(...). */
    public abstract static class Layout
    {
        public abstract void move(Context context, Sprite sprite);

        public static int inch(double inches)
        {
            return Utility.inch(inches);
        }
    }

    /** Layout that leaves the sprite where it is; the sprite moves itself. */
    public static class NullLayout extends Layout
    {
        @Override
        public void move(Context context, Sprite sprite)
        {
        }
    }

    /**
     * Where a sprite lives: the owner panel (whose pixels the layout uses), the window and form,
     * the skin, and the layout. Child contexts inherit window, form and skin from a parent context.
     */
    public static class Context
    {
        protected Panel owner;
        protected Window window;
        protected Form form;
        protected Skin skin;
        protected Layout layout;
        /** A popup context: what is opened in it closes on Escape and on a press outside of it, as a Popup does. */
        protected boolean popup;

        public Context(Panel owner, Context parent, Layout layout)
        {
            this.owner = owner;
            // Window, form and skin come from the parent; the popup flag does not. The parent must
            // not be null.
            this.window = parent.window();
            this.form = parent.form();
            this.skin = parent.skin;
            this.layout = layout;
        }

        /**
         * A fixed rectangle in the parent's owner, optionally in a named skin domain. A width or
         * height of 0 stretches to the owner's edge less right or bottom. The flags argument is
         * accepted for the call shape and not used.
         */
        public Context(Context parent, final int x, final int y, int flags, final int width, final int height,
            final int right, final int bottom, String domain)
        {
            this(parent.owner(), parent, new Layout()
            {
                @Override
                public void move(Context context, Sprite sprite)
                {
                    Panel owner = context.owner();
                    // For example, owner width 500, x 20 and right 10 give w = 470. Without an
                    // owner, the given width is kept even when it is 0.
                    int w = width > 0 || owner == null ? width : owner.width() - x - right;
                    int h = height > 0 || owner == null ? height : owner.height() - y - bottom;
                    sprite.move(x, y, w, h);
                }
            });
            if (domain != null)
                this.skin = this.skin.search(domain);
        }

        /** Root context of a window: the global skin, no owner. */
        Context(Form form)
        {
            // Has no owner, layout or window; Window fills in the window after constructing.
            this.form = form;
            this.skin = Environment.skin();
        }

        private Context(Context copy)
        {
            this.owner = copy.owner;
            this.window = copy.window;
            this.form = copy.form;
            this.skin = copy.skin;
            this.layout = copy.layout;
            // Keeps the layout and popup flag, so domain() changes only the skin.
            this.popup = copy.popup;
        }

        /** The same context with the named sub-skin (or the same skin if there is none). */
        public Context domain(String name)
        {
            Context context = new Context(this);
            context.skin = this.skin.search(name);
            return context;
        }

        public Panel owner()
        {
            return this.owner;
        }

        public Window window()
        {
            return this.window;
        }

        public Form form()
        {
            return this.form;
        }

        public Skin skin()
        {
            return this.skin;
        }

        public void layout(Layout layout)
        {
            this.layout = layout;
        }

        /** Places the sprite by the layout. */
        public void move(Sprite sprite)
        {
            // Without a layout, the sprite keeps its current bounds.
            if (this.layout != null)
                this.layout.move(this, sprite);
        }

        /** Places the sprite by the layout; the anchor is known to anchor layouts already, so it is only accepted. */
        public void move(Sprite sprite, Sprite anchor)
        {
            this.move(sprite);
        }
    }
}
