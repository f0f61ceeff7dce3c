package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Skin;

import javax.swing.Timer;

/**
 * Drag-to-scroll helper of a panel with a long content. The panel forwards its grab, drag and
 * drop; the scroller calls move(dx, dy) with the distance to scroll (positive: towards the end),
 * keeps gliding after a fast drop until stop() is called, and draw() paints a thin bar at the
 * right edge while the content moves. Subclasses override move(dx, dy).
 */
public class Scroller extends Sprite
{
    /** Orientation; only vertical scrolling exists, so the scroller does not keep it. */
    public enum Type
    {
        VERTICAL
    }

    protected Panel panel;
    protected Skin skin;
    protected double velocity;
    protected long last;
    protected long shown;
    protected Timer glide;

    public Scroller(Panel panel, Type type, Skin skin)
    {
        // Not a child, so the panel neither lays it out, paints it nor hit-tests it.
        super(panel.context(), false);
        this.panel = panel;
        this.skin = skin;
        // 20 ms matches the velocity unit, pixels per step. The Swing timer fires on the event
        // thread.
        this.glide = new Timer(20, event -> this.step());
    }

    /** Scrolls the content by dx, dy pixels; overridden by the user of the scroller. */
    @Override
    public void move(int dx, int dy)
    {
    }

    /** A press on the content: any glide stops. The extra values are not used. */
    public void grab(Vector vector, int a, int b, int c)
    {
        this.stop();
        this.velocity = 0;
        this.last = System.currentTimeMillis();
    }

    /** The content was dragged by vector; the extra values are not used. */
    public void drag(Vector vector, int a, int b)
    {
        long now = System.currentTimeMillis();
        // At least 1 ms, so two events in the same millisecond do not divide by zero.
        long time = Math.max(1, now - this.last);
        this.last = now;
        // Pixels per 20 ms step, smoothed over the last events.
        this.velocity = 0.5 * this.velocity + 0.5 * (-vector.y * 20.0 / time);
        this.moving();
        // Dragging up (negative y) scrolls towards the end. For example, y = −10 after 10 ms from
        // rest gives velocity 0.5·(10·20/10) = 10.
        this.move(0, -(int)vector.y);
    }

    /** The content was let go: a fast drag keeps gliding and slows down. */
    public void drop()
    {
        // Glides only when the drop comes within 100 ms of the last drag and the speed is at least
        // 1 px per step.
        if (System.currentTimeMillis() - this.last < 100 && Math.abs(this.velocity) >= 1)
            this.glide.start();
    }

    public void stop()
    {
        this.glide.stop();
        this.velocity = 0;
    }

    /** The content moved: the bar shows for a while. */
    public void moving()
    {
        this.shown = System.currentTimeMillis();
    }

    private void step()
    {
        // Loses 5% per step; from 10 px per step it falls below 1 after about 45 steps, roughly
        // 0.9 s.
        this.velocity *= 0.95;
        if (Math.abs(this.velocity) < 1)
        {
            this.stop();
            this.panel.invalidate();
            return;
        }
        this.moving();
        this.move(0, (int)Math.round(this.velocity));
    }

    /**
     * Paints the bar for a content total pixels long scrolled offset pixels down. The last three
     * values are accepted for the call shape and not used.
     */
    public void draw(Canvas canvas, int total, int offset, int a, int b, int c)
    {
        int height = this.panel.height();
        // && binds tighter than ||. The bar stays hidden when the content fits, or when more than
        // a second has passed since the last move and no glide runs.
        if (total <= height || height <= 0 || System.currentTimeMillis() - this.shown > 1000 && !this.glide.isRunning())
            return;
        int thickness = Math.max(3, inch(0.04));
        // Length is proportional to the visible share, but at least twice the thickness; for
        // example, height 400 and total 1600 give 100.
        int length = Math.max(thickness * 2, height * height / total);
        // Long arithmetic avoids overflow. For example, offset 600 of a 1200 range with length 100
        // gives top (400−100)·600/1200 = 150.
        int top = (int)((long)(height - length) * offset / Math.max(1, total - height));
        canvas.solid(this.skin.foreground());
        canvas.box(this.panel.width() - thickness - 2, top, thickness, length);
    }
}
