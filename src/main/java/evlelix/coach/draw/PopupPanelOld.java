/*
 * Lays out a popup panel as a grid of square cells whose size and margin are static and shared by
 * every instance. The constructor sets the column count and zeroes the row count, then calls the
 * subclass's build and then update. Inside build, each KnobContext or BarContext places its sprite
 * by cell coordinates and raises rows to cover the cells it uses. The panel's own PanelContext
 * layout then sizes the panel from columns and rows.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Sprite;

public abstract class PopupPanelOld extends PopupPanel
{
	protected static int size;
	protected static int margin;

	static
	{
		margin = 0;
		size = 0;
	}

	public abstract void build(Plan plan);

	protected int rows;
	protected int columns;

	public PopupPanelOld(Context context, PlanPanel panel, Plan plan, int columns)
	{
		super(new PanelContext(panel, context), panel, plan);

		// shared layout metrics are set up on first use
		if (size == 0)
		{
			margin = 2;
			size = inch(0.34);
		}

		// Columns must be set and rows zeroed before build runs, because the contexts created in
		// build read columns and grow rows.
		this.columns = columns;
		this.rows = 0;
		build(plan);
		update();
	}

	protected static class PanelContext extends Context
	{
		public PanelContext(PlanPanel panel, Context context)
		{
			super(panel, context, new Layout()
			{
				public void move(Context context, Sprite sprite)
				{
					if (sprite instanceof PopupPanel)
					{
						PopupPanelOld p = (PopupPanelOld) sprite;
						// With margin 2, size 30, 4 columns and 3 rows, the panel becomes 128 wide
						// and 98 high.
						sprite.move(
								sprite.x(),
								sprite.y(),
								margin * 2 + p.columns * size,
								margin * 2 + p.rows * size);
					}
				}
			});
		}
	}

	public class KnobContext extends Context
	{
		public KnobContext(Context context, int x, int y)
		{
			this(context, x, y, 1, 1);
		}

		public KnobContext(Context context, final int x, final int y, final int cx, final int cy)
		{
			super(PopupPanelOld.this, context, new Layout()
			{
				public void move(Context context, Sprite sprite)
				{
					// With margin 2 and size 30, a knob at x 1, y 2 spanning cx 2, cy 1 lands at
					// (32, 62) and is 60 by 30.
					sprite.move(
							margin + x * size,
							margin + y * size,
							cx * size,
							cy * size);
				}
			});

			// rows ends up one past the lowest occupied cell row, so that knob makes rows at least
			// 3.
			if (rows < y + cy)
			{
				rows = y + cy;
			}
		}
	}

	public class BarContext extends Context
	{
		public BarContext(Context context, final int y)
		{
			super(PopupPanelOld.this, context, new Layout()
			{
				public void move(Context context, Sprite sprite)
				{
					// A bar spans every column and is one cell tall at row y.
					sprite.move(
							margin,
							y * size,
							size * columns,
							size);
				}
			});

			if (rows < y + 1)
			{
				rows = y + 1;
			}
		}
	}

}
