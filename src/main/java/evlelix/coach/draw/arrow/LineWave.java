package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A wavy line: a sine wave around the path, a whole number of half waves long so that it starts
 * and ends on the path where the knobs sit. The 3D model follows the same wave.
 */
public class LineWave extends LineBasic {

	/**
	 * Half wave and amplitude as parts of the arrow scale, and points per half wave.
	 */
	private static final double HALF = 0.3, AMPLITUDE = 0.12;
	private static final int SAMPLES = 8;

	@Override
	public int code() {
		return WAVE;
	}

	@Override
	public LineIcon icon() {
		return new LineIcon() {
			@Override
			public void draw(Canvas p, double w, double x0, double y0, double x1, double y1) {
				p.stroke(1);
				// Three half waves fill the icon at any length, as icon() fits them to the axis.
				icon(p, w, x0, y0, x1, y1, 3, SAMPLES);
			}
		};
	}

	/**
	 * Draws the undulation from (x0, y0) to (x1, y1) with the given number of half waves.
	 */
	static void icon(Canvas p, double w, double x0, double y0, double x1, double y1, int halves, int samples) {
		ArrayList<Vertex> axis = new ArrayList<>();
		axis.add(new Vertex(x0, y0));
		axis.add(new Vertex(x1, y1));
		double length = Math.hypot(x1 - x0, y1 - y0);
		// The half is length/halves, so undulate's rounding gives exactly that many halves. The
		// amplitude is 6% of the icon width, e.g. 1.2 for width 20.
		List<Vertex> wave = undulate(axis, length / halves, w * 0.06, samples);
		double[] xs = new double[wave.size()], ys = new double[wave.size()];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = wave.get(i).x;
			ys[i] = wave.get(i).y;
		}
		p.line(xs, ys);
	}

	@Override
	public void build(double scale, ArrayList<Vertex> curve) {
		this.path = curve;
		// path keeps the plain line and curve the wave; e.g. scale 10 gives half waves of 3 and an
		// amplitude of 1.2.
		this.curve = undulate(curve, HALF * scale, AMPLITUDE * scale, SAMPLES);
	}

	@Override
	public void build(Model3D m, Z zone, int mode, int color) {
		curve3D(m, zone, mode, curve, color);
	}

	/**
	 * The path with a sine offset to its left, amplitude·sin(π·s/half) at the length s along it;
	 * the half wave is stretched so a whole number of them fits. Two samples per half wave make a
	 * zig-zag.
	 */
	static ArrayList<Vertex> undulate(List<Vertex> path, double half, double amplitude, int samples) {
		// Repeated points are left out, as they give no direction.
		ArrayList<Vertex> points = new ArrayList<>();
		for (Vertex v : path)
			if (points.isEmpty() || points.get(points.size() - 1).distance(v) > 1e-9)
				points.add(v);
		double length = 0;
		for (int i = 1; i < points.size(); i++)
			length += points.get(i - 1).distance(points.get(i));
		// With fewer than two distinct points, a half of zero or less, or no length, a copy of the
		// path comes back unchanged.
		if (points.size() < 2 || half <= 0 || length < 1e-6)
			return new ArrayList<>(path);
		// E.g. length 10 and half 3: 3.33 rounds to 3 halves, so h becomes 3.33. At least one half
		// is kept, so short paths still get one bump.
		int halves = Math.max(1, (int) Math.round(length / half));
		double h = length / halves;
		int n = halves * samples;
		ArrayList<Vertex> wave = new ArrayList<>(n + 1);
		int segment = 0;
		double start = 0;
		for (int i = 0; i <= n; i++) {
			double s = length * i / n;
			// segment stops at the last piece, so rounding at s = length cannot run past the end.
			// start is the length before segment.
			while (segment < points.size() - 2 && start + points.get(segment).distance(points.get(segment + 1)) < s) {
				start += points.get(segment).distance(points.get(segment + 1));
				segment++;
			}
			Vertex a = points.get(segment), b = points.get(segment + 1);
			double l = a.distance(b);
			// l is above zero, since repeated points were dropped.
			double ux = (b.x - a.x) / l, uy = (b.y - a.y) / l;
			double along = s - start;
			// sin(π·s/h) is 0 at every multiple of h, and length = halves·h, so both ends lie on
			// the path.
			double offset = amplitude * Math.sin(Math.PI * s / h);
			wave.add(new Vertex(a.x + ux * along - uy * offset, a.y + uy * along + ux * offset));
		}
		return wave;
	}
}
