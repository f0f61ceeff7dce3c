/*
 * Recolours an SVG sprite by brush handle, with the "body" and "spark" handles looked up once when
 * the class loads. The body fills with color and takes frame as its outline unless frame is -1.
 * The spark outline takes color, and every other brush keeps the colour passed in.
 */
package evlelix.coach.draw;

import evlelix.core.svg.Sprite;
import evlelix.core.util.Atom;

public class SingleSprite extends Sprite
{
	private static int hBody;
	private static int hSpark;

	static
	{
		hBody = brush("body");
		hSpark = brush("spark");
	}

	protected int color;
	protected int frame;

	public SingleSprite(SingleSprite spin)
	{
		super(spin);
		// A frame of -1 keeps the body's own outline colour.
		color = -1;
		frame = -1;
	}

	public SingleSprite(SingleSprite s, int color)
	{
		super(s);
		this.color = color;
		frame = -1;
	}

	public SingleSprite(Atom atom)
	{
		super(atom);
	}

	public void color(int on)
	{
		color = on;
	}

	public void frame(int on)
	{
		frame = on;
	}

	@Override
	public int fill(int handle, int color)
	{
		if (handle == hBody)
		{
			return this.color;
		}
		return color;
	}

	@Override
	public int frame(int handle, int color)
	{
		if (handle == hBody && frame != -1)
		{
			return frame;
		}
		else if (handle == hSpark)
		{
			return this.color;
		}
		return color;
	}
}
