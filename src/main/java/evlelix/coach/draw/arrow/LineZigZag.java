package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

/**
 * A zig-zag line: straight strokes swinging to either side of the path, a whole number of half
 * periods long so that it starts and ends on the path. The 3D model follows the same zig-zag.
 */
public class LineZigZag extends LineBasic {

	private static final double HALF = 0.25, AMPLITUDE = 0.12;

	@Override
	public int code() {
		return ZIGZAG;
	}

	@Override
	public LineIcon icon() {
		return new LineIcon() {
			@Override
			public void draw(Canvas p, double w, double x0, double y0, double x1, double y1) {
				p.stroke(1);
				// Four half waves with two samples each; see undulate.
				LineWave.icon(p, w, x0, y0, x1, y1, 4, 2);
			}
		};
	}

	@Override
	public void build(double scale, ArrayList<Vertex> curve) {
		this.path = curve;
		// Two samples per half wave put the points alternately on the path and at the peaks, with
		// offsets 0, a, 0, −a. Straight strokes between them make the zig-zag.
		this.curve = LineWave.undulate(curve, HALF * scale, AMPLITUDE * scale, 2);
	}

	@Override
	public void build(Model3D m, Z zone, int mode, int color) {
		curve3D(m, zone, mode, curve, color);
	}
}
