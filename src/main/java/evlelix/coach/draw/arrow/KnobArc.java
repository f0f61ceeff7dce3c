package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A half circle around the end point, bulging away from the line like a cup.
 */
public class KnobArc extends KnobAbstraction {

	private static final int PARTS = 12;

	@Override
	public int code() {
		return ARC;
	}

	@Override
	public double offset(double scale) {
		// A constant tiny offset, so the line stops almost at the end point whatever the scale.
		return 0.005;
	}

	@Override
	public boolean arrow() {
		return false;
	}

	/**
	 * The half circle of radius r around at, facing away from dir (the direction into the line).
	 */
	private static List<Vertex> cup(Vertex at, Vertex dir, double r) {
		Vertex n = dir.normal();
		ArrayList<Vertex> points = new ArrayList<>();
		for (int i = 0; i <= PARTS; i++) {
			double a = Math.PI * i / PARTS;
			// As a goes from 0 to pi, side runs from r to -r and out dips to -r at the middle, so
			// 13 points trace a half circle whose apex lies r beyond at, away from the line.
			double out = -Math.sin(a) * r, side = Math.cos(a) * r;
			points.add(new Vertex(at.x + dir.x * out + n.x * side, at.y + dir.y * out + n.y * side, at.z));
		}
		return points;
	}

	@Override
	public void render(Draw r, double scale, Vertex tip, Vertex pos, int color, boolean trans) {
		// dir points from the tip into the line; the radius is a quarter scale.
		r.line(cup(tip, new Vertex(pos, tip.negative()).unit(), scale / 4));
	}

	@Override
	public void build(Model3D m, Z zone, boolean fore, Vertex pos, Vertex tip, int color) {
		// In build pos is the end point and tip the inner one, the reverse of render.
		List<Vertex> points = cup(zone.bottom(pos, fore), new Vertex(tip, pos.negative()).unit(), zone.scale / 4);
		zone.place(m, new Model3D.Path(points, color, thickness(zone.scale), false));
	}

	@Override
	public double icon(Canvas p, double x, double y, double size) {
		// The line runs in along -(1, 1) for a positive size, so the cup opens towards it.
		double s = size / 1.414 * 0.1;
		double[] xs = new double[PARTS + 1], ys = new double[PARTS + 1];
		for (int i = 0; i <= PARTS; i++) {
			double a = Math.PI * i / PARTS;
			xs[i] = x + Math.sin(a) * s + Math.cos(a) * s;
			ys[i] = y + Math.sin(a) * s - Math.cos(a) * s;
		}
		p.line(xs, ys);
		return 0;
	}
}
