package evlelix.core.widget;

import evlelix.core.platform.Canvas;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Container control. Child controls put their AWT components into this panel's component; plain
 * sprites are painted by render() on top of draw() and, except patches, which only paint, get the
 * mouse through clickTarget(). Every resize lays the children, hidden ones too, out again through
 * their contexts (childMove).
 */
public class Panel extends Control
{
    public boolean modal;
    private List<Sprite> children;

    public Panel(Context context)
    {
        super(context);
    }

    /** Takes a child; a control's component goes on top of the earlier ones. */
    public void add(Sprite sprite)
    {
        if (this.children == null)
            this.children = new ArrayList<Sprite>();
        this.children.add(sprite);
        if (sprite instanceof Control)
            ((Container)this.component).add(((Control)sprite).component(), 0);
    }

    protected List<Sprite> children()
    {
        return this.children == null ? new ArrayList<Sprite>() : new ArrayList<Sprite>(this.children);
    }

    /** Child controls, the top-most (lowest AWT z-order) first. */
    protected List<Control> controls()
    {
        final Container container = (Container)this.component;
        List<Control> controls = new ArrayList<Control>();
        for (Sprite sprite : this.children())
            if (sprite instanceof Control && ((Control)sprite).component().getParent() == container)
                controls.add((Control)sprite);
        controls.sort(Comparator.comparingInt(control -> container.getComponentZOrder(control.component())));
        return controls;
    }

    @Override
    public Vector childMove(int width, int height)
    {
        for (Sprite sprite : this.children())
            sprite.context().move(sprite);
        return null;
    }

    /** Fills the area with the component's background colour, for a panel that hides what lies behind it. */
    protected void fill(Canvas canvas, int width, int height)
    {
        canvas.solid(this.component.getBackground().getRGB() & 0xFFFFFF);
        canvas.box(0, 0, width, height);
    }

    @Override
    public void render(Canvas canvas, int width, int height)
    {
        super.render(canvas, width, height);
        for (Sprite sprite : this.children())
        {
            if (sprite instanceof Control || !sprite.visible() || sprite.width() <= 0 || sprite.height() <= 0)
                continue;
            Graphics2D g = (Graphics2D)canvas.graphics().create(sprite.x(), sprite.y(), sprite.width(), sprite.height());
            try
            {
                sprite.render(new Canvas(g, this.subpixels()), sprite.width(), sprite.height());
            }
            finally
            {
                g.dispose();
            }
        }
    }

    @Override
    protected Sprite clickTarget(int x, int y)
    {
        List<Sprite> sprites = this.children();
        for (int i = sprites.size() - 1; i >= 0; i--)
        {
            Sprite sprite = sprites.get(i);
            if (!(sprite instanceof Control) && !(sprite instanceof Patch) && sprite.visible() && x >= sprite.x() && y >= sprite.y()
                && x < sprite.x() + sprite.width() && y < sprite.y() + sprite.height())
                return sprite;
        }
        return this;
    }

    @Override
    public void focusable(List<Control> sequence)
    {
        super.focusable(sequence);
        if (!this.visible())
            return;
        for (Sprite sprite : this.children())
            if (sprite instanceof Control)
                sprite.focusable(sequence);
    }

    /** A child control took the keyboard focus; a panel that cares overrides this. */
    public void focusedChild(Control control)
    {
    }

    public boolean focused()
    {
        Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        return owner != null && owner == this.focusComponent();
    }

    /** Rebuilds skin-dependent parts of the panel and its children. */
    @Override
    public void update()
    {
        for (Sprite sprite : this.children())
            sprite.update();
    }

    /**
     * Escape key: offered to the visible child panels, top-most first; true when one used it. A
     * control in a popup context that does not use it closes, as a Popup does.
     */
    public boolean escape()
    {
        for (Control control : this.controls())
        {
            if (control instanceof Panel && control.visible() && ((Panel)control).escape())
                return true;
            if (control.context.popup && control.visible())
            {
                this.close(control);
                return true;
            }
        }
        return false;
    }

    /** May the application quit? Asks every child panel. */
    public boolean exit()
    {
        for (Sprite sprite : this.children())
            if (sprite instanceof Panel && !((Panel)sprite).exit())
                return false;
        return true;
    }

    /** The application is closing: children stop their work. */
    public void shutdown()
    {
        for (Sprite sprite : this.children())
            if (sprite instanceof Panel)
                ((Panel)sprite).shutdown();
    }

    public void close()
    {
        if (this.window() != null && this.window() != this)
            this.window().close(this);
        else
            this.visible(false);
    }

    public void close(Control control)
    {
        control.visible(false);
        control.release();
    }
}
