package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The depth context that lifts the flat path of an arrow into space for the 3D view. Along the
 * arrow the height runs from the begin height to the end height plus the parabola bulge; the
 * place on the arrow is taken by length, counting the reach of both knobs.
 */
public abstract class Z {

	/**
	 * Metres of bulge per parabola step: the side view of Arrow3DProperties shows 99 as about 1.8 m.
	 */
	private static final double BULGE = 4 * 0.25 / 0.55 / 100;

	double scale;
	ArrowHeight height;
	/**
	 * Length of the begin knob, the line and the end knob.
	 */
	double lead, line, tail;

	Z(ArrowHeight height, double scale, double lead, double line, double tail) {
		this.height = height;
		this.scale = scale;
		this.lead = lead;
		this.line = line;
		this.tail = tail;
	}

	/**
	 * Height at the fraction t of the arrow, 0 at its begin and 1 at its end.
	 */
	double z(double t) {
		// 4t(1−t) is 0 at both ends and 1 at t = 0.5, so the bulge of parabola·BULGE peaks
		// mid-arrow on top of the straight rise.
		return height.begin() + (height.end() - height.begin()) * t + 4 * t * (1 - t) * height.parabola() * BULGE;
	}

	private double fraction(double along) {
		double total = lead + line + tail;
		// An arrow of no length counts as at its begin.
		return total > 0.0001 ? along / total : 0;
	}

	/**
	 * The path of the line in space; its own length is stretched to the line's, so the two
	 * parallel paths of a double line rise alike.
	 */
	public List<Vertex> elevate(List<Vertex> path) {
		double length = 0;
		for (int i = 1; i < path.size(); i++)
			length += path.get(i - 1).distance(path.get(i));
		// E.g. a path 8 long on a line of 10 stretches each step by 1.25. A path of no length
		// stays at the height where the line starts.
		double stretch = length > 0.0001 ? line / length : 0;
		ArrayList<Vertex> elevation = new ArrayList<>(path.size());
		double along = 0;
		for (int i = 0; i < path.size(); i++) {
			Vertex v = path.get(i);
			if (i > 0)
				along += path.get(i - 1).distance(v);
			// lead is added so that the line's heights fall between those of its two knobs.
			elevation.add(new Vertex(v.x, v.y, z(fraction(lead + along * stretch))));
		}
		return elevation;
	}

	/**
	 * The end point of the arrow in space: its begin when fore, else its end.
	 */
	public Vertex bottom(Vertex pos, boolean fore) {
		return new Vertex(pos.x, pos.y, z(fore ? 0 : 1));
	}

	/**
	 * A point of the knob's base, at the height where the line meets the knob.
	 */
	public Vertex arrow(Vertex v, boolean fore) {
		// The fore knob meets the line where it starts, the other where it ends.
		return new Vertex(v.x, v.y, z(fore ? fraction(lead) : fraction(lead + line)));
	}

	/**
	 * Adds a part of a knob to the model: on the floor for a flat arrow, else in space.
	 */
	void place(Model3D m, Model3D.Element part) {
		if (height.flat())
			m.floor(part);
		else
			m.item(part);
	}
}
