/*
 * Doubles KnobStick's crossbar: render draws the inherited bar at the end point and again a fifth
 * of a scale back toward pos, and build places both bars in the 3D model.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * Two parallel crossbars at the end of the line, the second a fifth of a scale further in.
 */
public class KnobDoubleStick extends KnobStick {

	@Override
	public int code() {
		return DOUBLESTICK;
	}

	@Override
	public void render(Draw r, double scale, Vertex tip, Vertex pos, int color, boolean trans) {
		super.render(r, scale, tip, pos, color, trans);
		Vertex in = new Vertex(tip, new Vertex(new Vertex(pos, tip.negative()).unit(), scale / 5));
		super.render(r, scale, in, pos, color, trans);
	}

	@Override
	public void build(Model3D m, Z zone, boolean fore, Vertex pos, Vertex tip, int color) {
		Vertex dir = new Vertex(tip, pos.negative()).unit();
		Vertex n = dir.normal();
		double w = bar(zone.scale);
		bar(m, zone, zone.bottom(pos, fore), n, w, color);
		// The inner bar is placed with zone.arrow while the first uses zone.bottom.
		bar(m, zone, zone.arrow(new Vertex(pos, new Vertex(dir, zone.scale / 5)), fore), n, w, color);
	}

	@Override
	public double icon(Canvas p, double x, double y, double size) {
		// The second stroke is shifted by d = size·0.05 on both axes, so the return adds d to the
		// single bar's l/√2.
		double l = size * 0.1, d = size * 0.05;
		p.line(x, y - l, x - l, y);
		p.line(x - d, y - l - d, x - l - d, y - d);
		return l / 1.414 + d;
	}
}
