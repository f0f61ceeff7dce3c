/*
 * Draws a width × height label with a unit line under it inside a skin box. set converts metres to
 * feet or yards when not metric, formats both numbers to the chosen precision and invalidates the
 * owner so it repaints.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public class SizeIndicator extends Box
{
	public enum Unit { M, FT, YD }

	protected Control owner;
	protected String label, unit;
	protected int precision;
	protected Skin skin;
	protected boolean small;

	public SizeIndicator(Control owner, Skin skin, int precision, boolean small)
	{
		this.owner = owner;
		this.skin = skin;
		this.small = small;
		// Precision is clamped to 0, 1 or 2 decimals.
		this.precision = precision <= 0 ? 0 : (precision == 1 ? 1 : 2);
		this.unit = "";
		this.label = "";
	}

	public void set(double x, double y)
	{
		set(x, y, Unit.M, true);
	}

	/**
	 * Rounds to the precision and drops trailing zeros. With precision 2, 3.456 gives 346 and
	 * "3.46", 3.05 gives 305 and "3.05" thanks to the padding zero, 3.5 gives 350 and "3.5", and
	 * 3.0 gives "3".
	 */
	private void convert(double x, StringBuffer sb)
	{
		if (precision == 0)
		{
			sb.append(Integer.toString((int) Math.round(x)));
		}
		else
		{
			int rx1 = precision == 1 ? 10 : 100;
			int rx = (int) Math.round(x * rx1);
			sb.append(Integer.toString(rx / rx1));

			int r = rx % rx1;
			if (r > 0)
			{
				sb.append('.');
				if (precision == 2)
				{
					if (r < 10)
					{
						sb.append('0');
					}
					else if (r % 10 == 0)
					{
						r /= 10;
					}
				}
				sb.append(Integer.toString(r));
			}
		}
	}

	public void set(double x, double y, Unit unit, boolean metric)
	{
		double scale = 1;
		this.unit = "m";

		// unit only matters when not metric; a metric call, or M without metric, stays in metres.
		// Ten metres in feet becomes 32.808, shown as "32.81" at precision 2.
		if (!metric)
		{
			switch (unit)
			{
				case FT:
					scale = 0.3048;
					this.unit = "ft";
					break;
				case YD:
					scale = 0.9144;
					this.unit = "yd";
					break;
			}

			x /= scale;
			y /= scale;
		}

		StringBuffer sb = new StringBuffer();
		convert(x, sb);
		sb.append("\u00D7");
		convert(y, sb);
		label = sb.toString();

		owner.invalidate();
	}

	@Override
	public void draw(Canvas canvas, double x, double y, double width, double height)
	{
		canvas.color(skin.button().foreground());
		canvas.font(small ? skin.small() : skin.font());
		canvas.text(label, (width - canvas.width(label)) / 2, height / 2);

		// The unit line is drawn below the centred label, switching to the small font when the
		// indicator is not already small.
		double u = height / 2 + 2 * canvas.descent();

		if (!small)
		{
			canvas.font(skin.small());
		}
		canvas.text(unit, (width - canvas.width(unit)) / 2, u +  2 * canvas.descent());
	}
}
