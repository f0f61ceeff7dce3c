package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

/**
 * A plain solid line along the path; also the fallback for unknown line codes.
 */
public class LineSingle extends LineBasic {

	@Override
	public int code() {
		return SINGLE;
	}

	@Override
	public LineIcon icon() {
		return new LineIcon() {
			@Override
			public void draw(Canvas p, double w, double x0, double y0, double x1, double y1) {
				p.stroke(1);
				p.line(x0, y0, x1, y1);
			}
		};
	}

	@Override
	public void build(double scale, ArrayList<Vertex> curve) {
		// A plain line adds no shape, so the curve and the path are the same list and the scale is
		// unused.
		this.curve = curve;
		this.path = curve;
	}

	/**
	 * The path is cut into short pieces first, so a raised line can follow its height.
	 */
	@Override
	public void build(Model3D m, Z zone, int mode, int color) {
		// Pieces of about 3, cut from the scale and the mode, let the raised line follow its
		// height.
		curve3D(m, zone, mode, pieces(zone.scale, curve, mode, 3), color);
	}
}
