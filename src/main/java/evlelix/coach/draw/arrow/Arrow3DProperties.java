/*
 * Edits an arrow's side-view height profile: a start elevation and an end elevation, each from 0
 * to 4 units, plus a parabola bulge from 0 to 99. Clicks and drags are routed by their x position
 * to one of three sections: start, end or bulge. Each accepted change updates the fields, then
 * calls save(), which passes a new ArrowHeight to the abstract save(ArrowHeight), and then
 * repaints. Input is handled only after set() has enabled it; disable() zeroes the profile and
 * makes input ignored.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.player.PlayerModel;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;

public abstract class Arrow3DProperties extends Control {

	// fractions of the picture size covered by the margins
	protected static final double TOP_MARGIN = 0.35;
	protected static final double BOTTOM_MARGIN = 0.1;
	protected static final double LEFT_MARGIN = 0.25;
	protected static final double RIGHT_MARGIN = 0.08;

	protected PlayerModel player;
	/**
	 * Index 0 is the start elevation and index 1 is the end elevation, both in the 0 to 4 vertical
	 * units that draw() scales.
	 */
	protected double[] elevation = new double[2];
	protected double dragPosition;
	protected double dragBase;
	protected double basketHeight;
	protected int parabola;
	/**
	 * -1 means no drag is in progress; 0 and 1 select an elevation slot, and 2 selects the
	 * parabola.
	 */
	protected int dragSection;
	protected boolean enabled;

	public Arrow3DProperties(Context context, Plan plan) {
		super(context);
		elevation[0] = 0;
		elevation[1] = 0;
		dragPosition = 0;
		parabola = 0;
		dragSection = -1;
		player = plan.library().player(plan.sport().string("standard_player"));
		// The sport value is in thousandths, so dividing by 1000 gives the same units as
		// elevation.
		basketHeight = Sport.instance().integer("arrow_basket_height") / 1000f;
		buffered(true);
	}

	@Override
	public boolean subpixels() {
		return true;
	}

	public void disable() {
		elevation[0] = 0;
		elevation[1] = 0;
		parabola = 0;
		enabled = false;
	}

	public void set(ArrowHeight height) {
		elevation[0] = height.begin();
		elevation[1] = height.end();
		parabola = height.parabola();
		enabled = true;
	}

	protected void save() {
		save(new ArrowHeight(elevation[0], elevation[1], parabola));
	}

	public abstract void save(ArrowHeight height);

	private double calcHeight(double height) {
		// Maps a pixel y to units above the baseline at 0.9 * height(), where one unit is a
		// quarter of the area between the margins. It clamps to 0..4 and floors to steps of 0.2.
		// Example: height 400 gives 55 px per unit, and y = 300 gives 60 / 55 = 1.09, which
		// becomes 1.0.
		double h = (0.9 * height() - height) / (height() * (1f - TOP_MARGIN - BOTTOM_MARGIN) / 4f);
		return (h < 0) ? 0 : ((h > 4f) ? 4f : Math.floor(h * 5) / 5);
	}

	private double convertHeight(double y) {
		// The sign is negated because screen y grows downward, so moving up gives a positive
		// height change.
		return -y / (height() * (1.0 - TOP_MARGIN - BOTTOM_MARGIN) / 4f);
	}

	private int getSection(double x) {
		double l0 = width() * LEFT_MARGIN;
		double l1 = width() * (1f - RIGHT_MARGIN);
		double d0 = Math.abs(x - l0);
		double d2 = Math.abs(x - (l0 + l1) / 2f);
		double d1 = Math.abs(x - l1);
		// Picks the nearest of the left bound, the right bound and their midpoint, with the
		// midpoint winning ties. Example: width 200 gives 50, 184 and 117, so x = 60 returns 0 and
		// x = 110 returns 2.
		return (d0 < d2) ? 0 : ((d1 < d2) ? 1 : 2);
	}

	@Override
	public void grab(Vector p) {
		if (enabled) {
			dragSection = getSection(p.x);
			dragPosition = 0;
			// The value at grab time is kept so that drag() applies its accumulated offset to it
			// rather than to an already moved value.
			dragBase = (dragSection == 0 || dragSection == 1) ? elevation[dragSection] : parabola;
		}
	}

	@Override
	public void drag(Vector p) {
		if (enabled) {
			// p.y is summed over the calls, so each call treats it as an increment since the grab.
			dragPosition += p.y;
			if (dragSection == 0 || dragSection == 1) {
				// The 0.75 factor slows elevation changes; the 0.1 threshold avoids a save and
				// repaint on every tiny move.
				double h = dragBase + convertHeight(dragPosition * 0.75);
				if (h < 0) h = 0;
				if (h > 4) h = 4;
				if (Math.abs(h - elevation[dragSection]) > 0.1) {
					elevation[dragSection] = h;
					save();
					invalidate();
				}
			} else if (dragSection == 2) {
				// Snaps the bulge to multiples of 16, so the rounding yields 0, 16, ... 96 and
				// anything larger is clamped to 99.
				int p1 = (int) Math.round((dragBase + convertHeight(dragPosition) * 50f) / 16f) * 16;
				if (p1 < 0) p1 = 0;
				if (p1 > 99) p1 = 99;
				if (parabola != p1) {
					parabola = p1;
					save();
					invalidate();
				}
			}
		}
	}

	@Override
	public void drop(Vector p) {
		release();
	}

	@Override
	public void release() {
		dragSection = -1;
	}

	@Override
	public boolean click(Vector p, Click cl) {
		if (enabled) {
			dragSection = -1;
			double height = calcHeight(p.y);
			int section = getSection(p.x);
			if (section == 2) {
				double ph = height() * (1f - TOP_MARGIN - BOTTOM_MARGIN) / 4f * (elevation[0] + elevation[1]) / 2f;
				// yp is the midpoint of the curve as draw() paints it; a click below it lowers the
				// bulge by 16 and a click above raises it.
				double yp = 0.9 * height() - ph - height() * (TOP_MARGIN - BOTTOM_MARGIN) / 100f * parabola;
				if (p.y > yp) {
					if (parabola > 0) {
						parabola -= 16;
						if (parabola < 0) parabola = 0;
						save();
						invalidate();
					}
				} else {
					if (parabola < 99) {
						parabola += 16;
						if (parabola > 99) parabola = 99;
						save();
						invalidate();
					}
				}
			} else {
				// Here section is 0 or 1, so it indexes elevation directly.
				if (Math.abs(height - elevation[section]) > 0.1) {
					elevation[section] = height;
					save();
					invalidate();
				}
			}
		}
		return true;
	}

	private void arrow(Canvas canvas, double xb, double yb, double xe, double ye, double size) {
		double dx = xe - xb;
		double dy = ye - yb;
		// sc rescales the direction from begin to end to the length size.
		double sc = size / Math.sqrt(dx * dx + dy * dy);
		double xa = dx * sc;
		double ya = dy * sc;
		double[] xBuf = new double[3];
		double[] yBuf = new double[3];
		// The tip lies 3 * size beyond the end point, and the two base corners sit size to either
		// side along the perpendicular.
		xBuf[0] = xe + xa * 3;
		yBuf[0] = ye + ya * 3;
		xBuf[1] = xe - ya;
		yBuf[1] = ye + xa;
		xBuf[2] = xe + ya;
		yBuf[2] = ye - xa;
		canvas.polygon(xBuf, yBuf);
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		double l0 = width * LEFT_MARGIN;
		double l1 = width * (1f - RIGHT_MARGIN);
		// pp is one unit in pixels, y0 is the ground line and ym is the 4-unit top.
		double pp = height * (1f - TOP_MARGIN - BOTTOM_MARGIN) / 4f;
		double y0 = 0.9 * height;
		double ym = y0 - 4f * pp;
		double ds = width * RIGHT_MARGIN * 0.2;

		double c2 = l1 + 2 * ds;
		double yb = y0 - elevation[0] * pp;
		double ye = y0 - elevation[1] * pp;
		double dy = pp * 0.01;

		double xm = (l0 + l1) / 2f;
		double ym2 = (yb + ye) / 2f;

		double x2 = l0 / 2f;

		player.draw(canvas, ColorButton.firstSkin(), 0xffffff, 0xffffff, 0xffffff, 0, x2, y0, dy, dy, 0.7, false, true);

		canvas.color(0);
		canvas.line(l0, y0, l0, ym); // the left vertical vector bound
		canvas.line(l0 - ds, y0, l0 + ds, y0); // the left horizontal strap of its bottom
		canvas.line(l0 - ds, ym, l0 + ds, ym); // the left horizontal strap of its top
		canvas.line(c2, y0, c2, ym); // the right vertical vector bound
		canvas.line(c2 - ds, y0, c2 + ds, y0); // the right horizontal strap of its bottom
		canvas.line(c2 - ds, ym, c2 + ds, ym); // the right horizontal strap of its top
		canvas.line(xm, ym2, xm, ym2 - height * (TOP_MARGIN - BOTTOM_MARGIN)); // vertical height vector
		for (double dh = 0; dh < 1f; dh += 0.165) {
			double h = ym2 - height * (TOP_MARGIN - BOTTOM_MARGIN) * dh;
			canvas.line(xm - ds, h, xm + ds, h);
		}

		canvas.color(context.skin().foreground());
		// The basket mark is drawn only when the basket height is above 2 units.
		if (basketHeight > 2) {
			double cy = y0 - basketHeight * pp;
			canvas.line(c2 - ds, cy, c2 + ds, cy);
			canvas.ellipse(c2 - 3 * ds, cy - ds / 2, 2 * ds, ds);
		}

		if (parabola > 0) {
			double[] xData = new double[21];
			double[] yData = new double[21];
			for (int i = -10; i <= 10; i++) {
				double t = (i + 10.0) / 20.0;
				double p = i / 10.0;
				xData[i + 10] = l0 * (1 - t) + l1 * t;
				// (p * p - 1) is 0 at both ends and -1 in the middle, so the curve rises most at
				// its midpoint. Example: height 400 and parabola 48 give 400 * 0.25 * 48 / 100 =
				// 48 px.
				yData[i + 10] = yb * (1 - t) + ye * t + (p * p - 1) * parabola * height * (TOP_MARGIN - BOTTOM_MARGIN) / 100f;
			}
			canvas.line(xData, yData);
			// Sample 20 is exactly (l1, ye), so sample 19 is used to give the head the curve's
			// final direction rather than a zero-length one.
			arrow(canvas, xData[19], yData[19], l1, ye, ds);
		} else {
			canvas.line(l0, yb, l1, ye);
			arrow(canvas, l0, yb, l1, ye, ds);
		}
	}
}
