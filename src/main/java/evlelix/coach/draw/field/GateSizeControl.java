package evlelix.coach.draw.field;

import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.SizeIndicator;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

/**
 * Editor of a goal's width and height, drawn as the goal seen from the front: dragging the top
 * right corner resizes it within the LengthButton gate tables, the size shows on the
 * SizeIndicator and the result is pushed out through save(width, height) on drop or click.
 */
public abstract class GateSizeControl extends Control {

    private static final double MARGIN = 0.12;
    /**
     * The first table entries are the lower limits of a resize.
     */
    private static final double MIN_WIDTH = LengthButton.gateWidth[0];
    private static final double MIN_HEIGHT = LengthButton.gateHeight[0];

    protected Plan plan;
    protected SizeIndicator indicator;
    protected double width;
    protected double height;
    protected Sprite.Vector drag;

    public GateSizeControl(Plan plan, Sprite.Context context, SizeIndicator indicator) {
        super(context);
        this.plan = plan;
        this.indicator = indicator;
        width = LengthButton.gateWidth[0];
        height = LengthButton.gateHeight[0];
        buffered(true);
    }

    public abstract void save(double width, double height);

    public void load(double width, double height) {
        this.width = width;
        this.height = height;
        refresh();
    }

    private void refresh() {
        indicator.set(width, height, SizeIndicator.Unit.FT, plan.texts().metric());
        invalidate();
    }

    /**
     * Pixels per metre, so that the largest goal fits between the margins.
     */
    private double scale() {
        // The margin is a share of the control's width and applies on every side; e.g. a width of
        // 200 gives 24 px.
        double m = MARGIN * width();
        return Math.min((width() - 2 * m) / LengthButton.gateWidthMax, (height() - 2 * m) / LengthButton.gateHeightMax);
    }

    private double ground() {
        // The ground line lies one margin, as a share of the height, above the bottom.
        return height() * (1 - MARGIN);
    }

    /**
     * Takes the size from a corner position in pixels, in steps of 0.1 m; returns whether it changed.
     */
    private boolean corner(double x, double y) {
        double s = scale();
        // The corner lies right of the centre, so the goal is twice that distance wide. E.g. 30 px
        // right at 20 px/m gives 3.0 m.
        double w = Math.round(2 * (x - width() / 2.0) / s * 10) / 10.0;
        double h = Math.round((ground() - y) / s * 10) / 10.0;
        w = Math.max(MIN_WIDTH, Math.min(LengthButton.gateWidthMax, w));
        h = Math.max(MIN_HEIGHT, Math.min(LengthButton.gateHeightMax, h));
        // A change under half a step counts as none, so the caller does not save an unchanged
        // size.
        if (Math.abs(w - width) < 0.05 && Math.abs(h - height) < 0.05)
            return false;
        width = w;
        height = h;
        refresh();
        return true;
    }

    @Override
    public void grab(Vector p) {
        double s = scale();
        // The drag starts at the corner handle, whatever point was grabbed; drag() adds deltas.
        drag = new Sprite.Vector(width() / 2.0 + width * s / 2, ground() - height * s);
    }

    @Override
    public void drag(Vector p) {
        // Deltas that arrive without a grab are ignored.
        if (drag != null) {
            drag.x += p.x;
            drag.y += p.y;
            // drag keeps the unrounded position, so slow moves add up instead of being lost to the
            // 0.1 m steps.
            corner(drag.x, drag.y);
        }
    }

    @Override
    public void drop(Vector p) {
        // Only a drag that began with a grab saves, and release always ends it.
        if (drag != null)
            save(width, height);
        release();
    }

    @Override
    public void release() {
        drag = null;
    }

    @Override
    public boolean click(Vector p, Click cl) {
        // A click moves the corner straight to the point; nothing is saved when the size stays the
        // same.
        if (corner(p.x, p.y))
            save(width, height);
        // The click is always taken.
        return true;
    }

    @Override
    public void draw(Canvas canvas, int w, int h) {
        double s = scale();
        double cx = w / 2.0;
        double y0 = ground();
        // Largest goal as a faint outline, the current one in the foreground colour.
        double mx = LengthButton.gateWidthMax * s / 2, my = LengthButton.gateHeightMax * s;
        canvas.color(0x808080);
        canvas.stroke(1);
        canvas.line(cx - mx, y0, cx - mx, y0 - my);
        canvas.line(cx - mx, y0 - my, cx + mx, y0 - my);
        canvas.line(cx + mx, y0 - my, cx + mx, y0);
        // The ground line reaches half a margin past the goal posts on both sides.
        canvas.line(w * MARGIN / 2, y0, w * (1 - MARGIN / 2), y0);
        double gx = width * s / 2, gy = height * s;
        canvas.color(context.skin().foreground());
        canvas.stroke(3, Canvas.Style.ROUND);
        canvas.line(cx - gx, y0, cx - gx, y0 - gy);
        canvas.line(cx - gx, y0 - gy, cx + gx, y0 - gy);
        canvas.line(cx + gx, y0 - gy, cx + gx, y0);
        // The corner handle.
        canvas.stroke(1);
        canvas.solid(context.skin().foreground());
        // At least 3 px, so the handle stays visible on a small control.
        canvas.circle(cx + gx, y0 - gy, Math.max(3, w * 0.02));
    }
}
