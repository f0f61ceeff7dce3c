/*
 * Wraps a platform Canvas and maps world coordinates to pixels through a View, so callers draw
 * plan geometry in world units. A frame starts with one of the prepare methods, which either
 * target a caller's canvas directly or an offscreen Bitmap that apply later copies onto a canvas.
 * Lengths can be given in pixels, in dots at a 96 dpi reference scaled to the device dpi, or in
 * world units scaled by view.zoom. The "direct" methods skip the View and take pixel coordinates.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.svg.Sprite;

import java.util.List;

public class Draw
{
	/**
	 * PIXEL passes values unchanged, DOT scales by dpi/96 and METER scales by view.zoom in the
	 * conversions below.
	 */
	static public enum Unit { PIXEL, DOT, METER }
		
	private int width;
	private int height;

	/**
	 * Offscreen bitmap, kept across frames by the sized prepare and dropped when drawing straight
	 * to a given canvas.
	 */
	private Bitmap buffer;

	public Grid grid;

	/**
	 * Canvas that every drawing call goes to; it is null after apply until the next prepare.
	 */
	private Canvas active;

	private View view;

	/**
	 * Device resolution used to scale DOT lengths from the 96 dpi reference.
	 */
	private double dpi;

	private boolean printing;

	public Draw ()
	{
		this(null, Utility.dpi());
	}
	
	public Draw (double dpi)
	{
		this(null, dpi);
	}

	public Draw (Grid grid)
	{
		this(grid, Utility.dpi());
	}

	public Draw (Grid grid, double dpi)
	{
		this.grid = grid;

		this.dpi = dpi;
		 
		view = new View();

		height = 0;
		width = 0;

		printing = false;
	}

	public View view() { return view; }

	/**
	 * Swaps in a new view and returns the old one so the caller can restore it after drawing.
	 */
	protected View view(View v)
	{
		View tmp = view;
		view = v;
		return tmp;
	}

	public boolean printing() { return printing; }

	protected void printing(boolean flag) { printing = flag; }

	/**
	 * Draws straight onto c with no buffering; w and h are only recorded for grid().
	 */
	public void prepare(Canvas c, int w, int h)
	{
		width = w; height = h;

		buffer = null;
		active = c;
	}

	public void prepare(int w, int h, int color)
	{
		// The bitmap is reallocated only when the size changes or none exists yet, so repeated
		// frames of the same size reuse it.
		if (width != w || height != h || buffer == null) {
			width = w; height = h;

			buffer = new Bitmap(w, h);
			}
		
		// Each frame starts from a bitmap filled with the given color, whether or not it was
		// reused.
		buffer.erase(color);
		active = buffer.canvas();
	}


	public void grid()
	{
		if (grid != null)
			grid.draw(active, view, width, height);
	}

	/**
	 * Ends a buffered frame: releases the buffer's canvas, copies the bitmap at full size to c,
	 * and clears active so later drawing needs another prepare.
	 */
	public void apply(Canvas c)
	{
		active.drop();

		c.image(buffer, 0, 0, width, height);
		active = null;
	}

	public Canvas canvas() { return active; }
	
	/**
	 * The font size is given in world units and turned into an integer pixel size; e.g. size 0.5
	 * with zoom 20 and scale 1 gives 10.
	 */
	public void font(double size)
	{
		active.font((int) (size * view.zoom * view.scale));
	}

	/**
	 * Text metrics come back from the canvas in pixels and are divided by zoom and scale to return
	 * world units, the inverse of font().
	 */
	public double width(String str)
	{
		return (active.width(str) / view.zoom / view.scale);
	}

	public double ascent() { return active.ascent() / view.zoom / view.scale; }

	public double descent() { return active.descent() / view.zoom / view.scale; }

	static public int alpha(int color, double value)
	{
		return Canvas.alpha(color, value);
	}

	public void color(int color)
	{
		active.color(color);
	}

	public void textcolor(int color)
	{
		active.color(color);
	}

	public void solid(int color)
	{
		active.solid(color);
	}

	public void frame()
	{
		active.frame();
	}
	
	// scales a length given at 96 dpi to the device resolution
	public double dots(double l)
	{
		// For example, at 144 dpi a length of 2 becomes 3.
		return l * dpi / 96.0D;
	}

    /**
     * Scales l by the factor of the target unit, then by the inverse of the source unit's factor;
     * e.g. PIXEL to DOT at 192 dpi turns 10 into 20, and DOT to METER at 192 dpi with zoom 10
     * turns 3 into 15.
     */
    public double convert(Unit from, double l, Unit to)
	{
		double m;

		switch (to) {
			case METER:	m = l * view.zoom; break;
			case DOT:	m = dots(l); break;
			default:	m = l; break;
			}
	
		switch (from) {
			case METER:	return m / view.zoom;
			case DOT:	return (m * 96.0D / dpi);
			default:	return m;
			}
	}

    /**
     * Width is turned into pixels by its unit before being set on the canvas, with no lower limit.
     */
    public void stroke(double w, Unit unit)
	{
		double l;

		switch (unit) {
			case METER:	l = w * view.zoom; break;
			case DOT:	l = w * dpi / 96.0D; break;
			default:	l = w; break;
			}

		active.stroke(l);
	}
	
    public void stroke(double w, Unit unit, Canvas.Style cap)
	{
		stroke(w, unit, cap, 1.0D);
	}
	
    public void stroke(double w, Unit unit, Canvas.Style cap, double min)
	{
		stroke(w, unit, cap, min, 0.0D);
	}
	
    /**
     * Width and dash length use the same unit scaling; e.g. METER width 0.01 with zoom 50 gives
     * 0.5 pixels, which the default min of 1 raises to 1.
     */
    public void stroke(double w, Unit unit, Canvas.Style cap, double min, double dash)
	{
		double l, d;

		double px = dash * view.zoom;

		switch (unit) {
			case METER:	l = w * view.zoom; d = dash * view.zoom; break;
			case DOT:	l = w * dpi / 96.0D; d = dash * dpi / 96.0D; break;
			default:	l = w; d = dash; break;
			}

		if (l < min) l = min;

		// A dash shorter than 2 pixels, including the default 0, selects a solid stroke.
		if (d < 2.0D) {
			active.stroke(l, cap);
			}
		else {
		    // The dash pattern has a single entry of the scaled dash length, starting at offset 0.
		    float[] space = new float[1];
			space[0] = (float) d;
			active.stroke(l, cap, space, 0.0D);
			}
	}
	
    public void gradient(int color1, int color2, Vertex p1, Vertex p2)
	{
		Vertex q1 = view.pixel(p1);
		Vertex q2 = view.pixel(p2);

		active.gradient(color1, q1.x, q1.y, color2, q2.x, q2.y);
	}
	
    public void gradient(int color1, int color2, Vertex p1, Vertex p2, Canvas.Gradient type)
	{
		Vertex q1 = view.pixel(p1);
		Vertex q2 = view.pixel(p2);

		active.gradient(color1, q1.x, q1.y, color2, q2.x, q2.y, type);
	}

	public void line(Line l)
	{
		Vertex a = view.pixel(l.from);
		Vertex b = view.pixel(l.to);

		active.line(a.x, a.y, b.x, b.y);
	}

	public void line(Vertex a, Vertex b)
	{
		a = view.pixel(a);
		b = view.pixel(b);

		active.line(a.x, a.y, b.x, b.y);
	}

    public void directLine(double x1, double y1, double x2, double y2)
	{
		active.line(x1, y1, x2, y2);
	}

    public void line(double x1, double y1, double x2, double y2)
	{
		active.line(
			view.pixel(x1, View.Axis.X),
			view.pixel(y1, View.Axis.Y),
			view.pixel(x2, View.Axis.X),
			view.pixel(y2, View.Axis.Y));
	}
	
	/**
	 * Fewer than two points draw nothing; points are converted to pixels one by one and stored at
	 * their own index, so the order is kept despite the reverse loop.
	 */
	public void line(List<Vertex> v)
	{
		if (v.size() < 2) return;

        double[] xs, ys;

		xs = new double[v.size()];
		ys = new double[v.size()];

		for (int i = v.size() - 1; i >= 0; i--) {
			Vertex tmp = view.pixel(v.get(i));
			xs[i] = tmp.x;
			ys[i] = tmp.y;
			}

		active.line(xs, ys);
	}

	public void line(Vertex[] v)
	{
		if (v.length < 2) return;

        double[] xs, ys;

		xs = new double[v.length];
		ys = new double[v.length];

		for (int i = v.length - 1; i >= 0; i--) {
			Vertex tmp = view.pixel(v[i]);
			xs[i] = tmp.x;
			ys[i] = tmp.y;
			}

		active.line(xs, ys);
	}
	
	/**
	 * Two points are enough to reach the canvas here, unlike a closed shape's usual three.
	 */
	public void polygon(Vertex[] v)
	{
		if (v.length < 2) return;

        double[] xs, ys;

		xs = new double[v.length];
		ys = new double[v.length];

		for (int i = v.length - 1; i >= 0; i--) {
			Vertex tmp = view.pixel(v[i]);
			xs[i] = tmp.x;
			ys[i] = tmp.y;
			}

		active.polygon(xs, ys);
	}

	public void polygon(List<Vertex> v)
	{
		if (v.size() < 2) return;

        double[] xs, ys;

		xs = new double[v.size()];
		ys = new double[v.size()];

		for (int i = v.size() - 1; i >= 0; i--) {
			Vertex tmp = view.pixel(v.get(i));
			xs[i] = tmp.x;
			ys[i] = tmp.y;
			}

		active.polygon(xs, ys);
	}
	
	/**
	 * With direct set, xs and ys are already pixels and go straight to the canvas; otherwise each
	 * value is mapped on its own axis.
	 */
	public void polygon(double[] xs, double[] ys, boolean direct)
	{
		if (! direct) {
            double[] u, v;
			u = new double[xs.length];
			v = new double[xs.length];

			for (int i = xs.length - 1; i >= 0; i--) {
				u[i] = view.pixel(xs[i], View.Axis.X);
				v[i] = view.pixel(ys[i], View.Axis.Y);
				}
			active.polygon(u, v);
			}
		else {
			active.polygon(xs, ys);
			}
	}

	public void polyline(double[] xs, double[] ys, boolean direct)
	{
		if (! direct) {
            double[] u, v;
			u = new double[xs.length];
			v = new double[xs.length];

			for (int i = xs.length - 1; i >= 0; i--) {
				u[i] = view.pixel(xs[i], View.Axis.X);
				v[i] = view.pixel(ys[i], View.Axis.Y);
				}
			active.line(u, v);
			}
		else {
			active.line(xs, ys);
			}
	}

	/**
	 * Returns pixel positions for one axis only, so a caller needs two calls to get both
	 * coordinate arrays.
	 */
	public double[] transform(Vertex[] v, View.Axis axis)
	{
        double[] out;

		out = new double[v.length];

		for (int i = v.length - 1; i >= 0; i--) {
			if (axis == View.Axis.X)
				out[i] = view.pixel(v[i].x, View.Axis.X);
			else
				out[i] = view.pixel(v[i].y, View.Axis.Y);
			}
		
		return out;
	}

	public double[] transform(double[] val, View.Axis axis)
	{
        double[] out;

		out = new double[val.length];

		for (int i = val.length - 1; i >= 0; i--)
			out[i] = view.pixel(val[i], axis);

		return out;
	}

	public void directPolygon(double[] xs, double[] ys)
	{
		active.polygon(xs, ys);
	}

	/**
	 * The radius is passed through the single-argument view.pixel, which converts a length, while
	 * the centre uses axis mapping.
	 */
	public void circle(Vertex c, double r)
	{
		active.circle(
			view.pixel(c.x, View.Axis.X),
			view.pixel(c.y, View.Axis.Y),
			view.pixel(r));
	}

	public void circle(double x, double y, double r)
	{
		active.circle(
			view.pixel(x, View.Axis.X),
			view.pixel(y, View.Axis.Y),
			view.pixel(r));
	}

	public void arc(Vertex c, double r, double angle, double sweep)
	{
		active.arc(
			view.pixel(c.x, View.Axis.X),
			view.pixel(c.y, View.Axis.Y),
			view.pixel(r),
			angle, sweep);
	}

	public void arc(double x, double y, double r, double angle, double sweep)
	{
		active.arc(
			view.pixel(x, View.Axis.X),
			view.pixel(y, View.Axis.Y),
			view.pixel(r),
			angle, sweep);
	}

	/**
	 * The y extent is negated after scaling while the x extent is not, so a positive d.y reaches
	 * Canvas.box as a negative height.
	 */
	public void box(Vertex c, Vertex d)
	{
		active.box(
			view.pixel(c.x, View.Axis.X),
			view.pixel(c.y, View.Axis.Y),
			view.pixel(d.x),
			-view.pixel(d.y));
	}

	public void box(double x, double y, double w, double h)
	{
		active.box(
			view.pixel(x, View.Axis.X),
			view.pixel(y, View.Axis.Y),
			view.pixel(w),
			-view.pixel(h));
	}

	public void text(String text, Vertex p)
	{
		p = view.pixel(p);

		active.text(text, p.x, p.y);
	}

	public void text(String text, Vertex p, double angle)
	{
		p = view.pixel(p);

		active.text(text, p.x, p.y, angle);
	}

	public void text(String text, double x, double y)
	{
		active.text(text,
			view.pixel(x, View.Axis.X),
			view.pixel(y, View.Axis.Y));
	}

	public void text(String text, double x, double y, double angle)
	{
		active.text(text,
			view.pixel(x, View.Axis.X),
			view.pixel(y, View.Axis.Y),
			angle);
	}

	public void image(Bitmap map, double x, double y, double w, double h)
	{
		active.image(map,
			view.pixel(x, View.Axis.X),
			view.pixel(y, View.Axis.Y),
			view.pixel(w),
			view.pixel(h));
	}

	/**
	 * Handles use the view's knob size, which is already in pixels and is not scaled by zoom.
	 */
	public void gizmo(Vertex p)
	{
        double r;
		
		r = view.knob;
		
		gizmo(p, r);
	}

	/**
	 * r is in pixels; the square is offset by half of r so it is centred on the mapped point.
	 */
	public void gizmo(Vertex p, double r)
	{
        double d;
		
		d = r / 2.0D;

		active.box(view.pixel(p.x, View.Axis.X) - d,
			view.pixel(p.y, View.Axis.Y) - d,
			r, r);
	}

	public void spot(Vertex p)
	{
        double r;
		
		r = view.knob / 2.0D;
		
		spot(p, r);
	}

	/**
	 * Unlike circle, r here is a pixel radius and is not scaled by the view.
	 */
	public void spot(Vertex p, double r)
	{
		active.circle(
			view.pixel(p.x, View.Axis.X),
			view.pixel(p.y, View.Axis.Y),
			r);
	}

	public void cross(Vertex c)
	{
        double r;

		r = view.knob / 2.0D;

		c = view.pixel(c);

		active.line(c.x - r, c.y, c.x + r, c.y);
		active.line(c.x, c.y - r, c.x, c.y + r);
	}

	public void cross(Vertex p, boolean horizontal)
	{
        double r;

		r = view.knob / 2.0D;

		p = view.pixel(p);

		if (horizontal)
			active.line(p.x - r, p.y, p.x + r, p.y);
		else
			active.line(p.x, p.y - r, p.x, p.y + r);
	}

	/**
	 * Draws one tick of half-length knob/2 centred on a, aligned with the pixel-space direction
	 * between a and c, or with its normal when horizontal is set.
	 */
	public void cross(Vertex a, Vertex c, boolean horizontal)
	{
		a = view.pixel(a);

		Vertex p = new Vertex(new Vertex(view.pixel(c), a.negative()).unit(), view.knob / 2.0D);

		if (horizontal)
			p = p.normal();

		active.line(a.x - p.x, a.y - p.y, a.x + p.x, a.y + p.y);
	}

	public void path(evlelix.core.svg.Path p, Vertex c)
	{
		c = view.pixel(c);

		p.draw(active, c.x, c.y, 1.0D, 1.0D);
	}

	/**
	 * The scale given in world units is multiplied by the pixel size of one world unit, so the
	 * path grows and shrinks with zoom.
	 */
	public void path(evlelix.core.svg.Path p, Vertex c, double scale)
	{
		c = view.pixel(c);

		scale = scale * view.pixel(1.0D);
		
		p.draw(active, c.x, c.y, scale, scale);
	}


	public void sprite(Sprite s, Vertex c, double scale)
	{
		sprite(s, c, scale, 0x0FFFFFFF);
	}

	/**
	 * Scale works as in path(); the shorter overload supplies a fixed default color value.
	 */
	public void sprite(Sprite s, Vertex c, double scale, int color)
	{
		c = view.pixel(c);

		scale = scale * view.pixel(1.0D);
		
		s.draw(active, c.x, c.y, scale, scale, color);
	}
}
