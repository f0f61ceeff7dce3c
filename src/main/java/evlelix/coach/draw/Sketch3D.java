/*
 * Base for plan sketches that build themselves into a Model3D for a scene and can be moved
 * shallowly or deeply. By default, colour reads as ColorButton's first colour and setting it does
 * nothing. The class also holds translucent ghost colours and a helper for animated positions
 * between two vertices.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Model;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;

public abstract class Sketch3D extends Sketch
{
	public Sketch3D(Model model)
	{
		super(model);
	}

	public abstract void build(Model3D m3d, int scene);

	public void move(Vertex v)
	{
		move(v, false);
	}

	public abstract void move(Vertex v, boolean deep);

	public void color(int rgb)
	{
	}

	public int color()
	{
		return ColorButton.firstColor();
	}

	/**
	 * ARGB ghost colours: translucent white for coloured sketches and translucent black for white
	 * ones.
	 */
	protected static final int COLOR_GHOST_FRAME = 0xA0FFFFFF;
	protected static final int COLOR_GHOST_FILL = 0x60FFFFFF;
	protected static final int COLOR_GHOST_TEXT = 0xC0FFFFFF;

	protected static final int WHITE_GHOST_FRAME = 0x38000000;
	protected static final int WHITE_GHOST_FILL = 0x18000000;
	protected static final int WHITE_GHOST_TEXT = 0x40000000;

	public Vertex aminationPosition(Vertex v1, Vertex v2, Path path, double t, boolean reversed)
	{
		// Near the ends, t snaps to the exact endpoints; without a path the position comes from
		// Vertex.middle, and otherwise from the path.
		if (t < 0.01)
		{
			return v1;
		}
		if (t > 0.99)
		{
			return v2;
		}
		if (path == null)
		{
			return Vertex.middle(v1, v2, t);
		}
		return path.position(t, v1, v2, reversed);
	}
}
