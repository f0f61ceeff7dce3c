package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * No end shape: the line runs to the end point and nothing is drawn there.
 */
public class KnobNone extends KnobAbstraction {

	@Override
	public int code() {
		return NONE;
	}

	@Override
	public double offset(double scale) {
		// Zero offset: the line runs all the way to the end point.
		return 0;
	}

	@Override
	public boolean arrow() {
		return false;
	}

	@Override
	public void render(Draw r, double scale, Vertex tip, Vertex pos, int color, boolean trans) {
	}

	@Override
	public void build(Model3D m, Z zone, boolean fore, Vertex pos, Vertex tip, int color) {
	}

	@Override
	public double icon(Canvas p, double x, double y, double size) {
		return 0;
	}
}
