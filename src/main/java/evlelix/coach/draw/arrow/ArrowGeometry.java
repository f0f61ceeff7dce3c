package evlelix.coach.draw.arrow;

import evlelix.core.geometry.Vertex;

/**
 * The depth context of one arrow, taken from its renderer (scale, knobs and line length); it also
 * places the arrow's title in space.
 */
public class ArrowGeometry extends Z {

	private final Vertex from, to;

	public ArrowGeometry(ArrowHeight height, ArrowRenderer renderer) {
		super(height, renderer.scale, renderer.begin.offset(renderer.scale), renderer.line.length(),
				renderer.end.offset(renderer.scale));
		from = renderer.line.from;
		to = renderer.line.to;
	}

	/**
	 * The point lifted over the arrow where it passes, by lift metres; the place on the arrow is
	 * the projection onto the line from begin to end.
	 */
	public Vertex top(Vertex v, double lift) {
		double dx = to.x - from.x, dy = to.y - from.y;
		double d = dx * dx + dy * dy;
		// t is 0 at begin and 1 at end; a line shorter than 0.001 uses its middle.
		double t = d > 0.000001 ? ((v.x - from.x) * dx + (v.y - from.y) * dy) / d : 0.5;
		// Clamped so points past either end take that end's height.
		return new Vertex(v.x, v.y, z(Math.max(0, Math.min(1, t))) + lift);
	}
}
