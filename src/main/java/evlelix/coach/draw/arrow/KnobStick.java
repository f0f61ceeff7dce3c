package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * A crossbar across the end of the line (a screen), half a scale long; a shorter KnobLongStick.
 */
public class KnobStick extends KnobAbstraction {

	@Override
	public int code() {
		return STICK;
	}

	/**
	 * A constant, so the bar sits on the end point whatever the scale.
	 */
	@Override
	public double offset(double scale) {
		return 0.005;
	}

	@Override
	public boolean arrow() {
		return false;
	}

	/**
	 * Half the length of a bar.
	 */
	double bar(double scale) {
		// scale / 4 on each side: at scale 2 the bar reaches 0.5 each way, 1 in all, half the
		// scale.
		return scale / 4;
	}

	@Override
	public void render(Draw r, double scale, Vertex tip, Vertex pos, int color, boolean trans) {
		Vertex n = new Vertex(pos, tip.negative()).normal();
		double w = bar(scale);
		r.line(new Vertex(tip, new Vertex(n, w)), new Vertex(tip, new Vertex(n, -w)));
	}

	@Override
	public void build(Model3D m, Z zone, boolean fore, Vertex pos, Vertex tip, int color) {
		Vertex n = new Vertex(tip, pos.negative()).normal();
		bar(m, zone, zone.bottom(pos, fore), n, bar(zone.scale), color);
	}

	/**
	 * One bar of half length w across at, on the floor for a flat arrow, else in space.
	 */
	void bar(Model3D m, Z zone, Vertex at, Vertex n, double w, int color) {
		zone.place(m, new Model3D.Line(new Vertex(at, new Vertex(n, w)), new Vertex(at, new Vertex(n, -w)),
				color, thickness(zone.scale)));
	}

	@Override
	public double icon(Canvas p, double x, double y, double size) {
		double l = size * 0.1;
		p.line(x, y - l, x - l, y);
		return l / 1.414;
	}
}
