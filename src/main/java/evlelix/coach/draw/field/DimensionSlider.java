/*
 * Popup for resizing the field by dragging a rectangle's corner: horizontal movement sets width
 * and vertical movement sets length, each within the template's limits. around loads the template
 * and remembers the button. grab and drag turn pointer movement into rounded values. drop writes
 * them to the field and refreshes the button. Values stay in meters even when shown in yards.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.Plan;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Popup;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

public class DimensionSlider extends Popup {

	private static final double HEIGHT = 3.5;
	private static final double WIDTH = 3.5;
	private static final double MARGIN = 0.1;
	private static final double CORNER = 0.3;

	/**
	 * One dimension: value and limits in meters, plus min and max captions in the display unit.
	 */
	private class Part {
		public double value;
		public double min;
		public double max;
		public String cmin;
		public String cmax;

		public Part() {
			cmax = "";
			cmin = "";
		}
		/**
		 * Clamps the loaded value into [min, max] so the handle starts on the track.
		 */
		public void load(Dimension current) {
			value = current.value();
			min = current.min();
			max = current.max();
			if (value < min)
				value = min;
			if (value > max)
				value = max;
			cmin = caption(min, metric);
			cmax = caption(max, metric);
		}
		/**
		 * Maps a value onto the span full − 2·margin − corner; span 287 with range 90–120 and
		 * value 105 gives 143.
		 */
		public int position(int full) {
			return (int)((full - 2 * margin - corner) * (value - min) / (max - min));
		}
		public int position(int full, double some) {
			return (int)((full - 2 * margin - corner) * (some - min) / (max - min));
		}
		/**
		 * Inverse of position, rounded to whole meters or whole yards (kept in meters), then
		 * clamped. It returns false when the change is under 0.1 m, so drags within one step cause
		 * no repaint. For example, 143.5 px on span 287 gives 105.
		 */
		public boolean value(double pixels, int full, boolean metric) {
			double new_value = pixels / (full - 2 * margin - corner) * (max - min) + min;
			if (metric)
				new_value = Math.round(new_value);
			else
				new_value = Math.round(new_value / 0.9144) * 0.9144;
			if (new_value < min)
				new_value = min;
			if (new_value > max)
				new_value = max;
			if (Math.abs(value - new_value) < 0.1)
				return false;
			value = new_value;
			return true;
		}
	};

	protected Part fwidth;
	protected Part flength;
	protected boolean metric;
	protected Plan plan;
	protected int margin;
	protected int corner;
	protected String size;
	protected Sprite.Vector drag;
	protected DimensionButton activator;
	protected int background;

	public DimensionSlider(Sprite.Context context, Plan plan) {
		super(context, inch(WIDTH), inch(HEIGHT));
		this.plan = plan;
		margin = inch(MARGIN);
		corner = inch(CORNER);
		fwidth = new Part();
		flength = new Part();
		metric = true;
		size = "";
	}

	protected String caption(double meters, boolean meter) {
		return Integer.toString((int)Math.round(meter ? meters : meters / 0.9144));
	}
	
	protected void refresh() {
		size = caption(fwidth.value, metric) + "\u00d7" + caption(flength.value, metric) + (metric ? " m" : " yd");
	}

	public void draw(Canvas canvas, int width, int height) {
		// The handle sits at face_x, face_y; the filled box is the field rectangle from the left
		// margin to the handle, grown by half a margin.
		double face_x = fwidth.position(width) + margin + corner;
		double face_y = height - corner - margin - flength.position(height);
		int sw = margin / 3;
		int o = margin / 2;

		canvas.solid(background);
		canvas.box(margin, face_y - o, face_x - margin + o, height - face_y - margin + o);

		canvas.color(0xe0e0e0);
		canvas.stroke(3, Canvas.Style.ROUND);
		canvas.line(margin, face_y, face_x, face_y);
		canvas.line(face_x, height - margin, face_x, face_y);
		canvas.stroke(2);

		Skin skin = context.skin();
		canvas.color(skin.foreground());
		canvas.font(skin.font());
		canvas.stroke(1);
		
		int fy0 = height - margin - corner;
		int fy1 = margin - sw;
		int fy2 = margin + sw;
		int fy3 = fy2 + canvas.descent();
		int fy4 = canvas.ascent() / 2;
		
		canvas.line(margin, margin, margin, fy0);
		canvas.line(fy1, margin, fy2, margin);
		canvas.line(fy1, fy0, fy2, fy0);
		canvas.text(flength.cmax, fy3, margin + fy4 );
		canvas.text(flength.cmin, fy3, fy0 + fy4);
		
		int fx0 = height - margin;
		int fx1 = fx0 - sw;
		int fx2 = fx0 + sw;
		int fx3 = margin + corner;
		int fx4 = width - margin;
		int fx5 = fx1 - canvas.descent();

		canvas.line(fx3, fx0, fx4, fx0);
		canvas.line(fx3, fx1, fx3, fx2);
		canvas.line(fx4, fx1, fx4, fx2);
		canvas.text(fwidth.cmin, fx3 - canvas.width(fwidth.cmin) / 2, fx5);
		canvas.text(fwidth.cmax, fx4 - canvas.width(fwidth.cmax) / 2, fx5);

		// Ticks every 10 m or 10 yd (9.144 m), skipping the ends, which have their own marks;
		// range 90–120 m gives ticks at 100 and 110.
		double step = metric ? 10 : 10 * 0.9144;
		double limit = Math.floor(flength.max / step - 0.1) * step + 0.00001;
		for (double value = Math.floor(flength.min / step + 1.1) * step; value < limit; value += step) {
			double y = height - corner - margin - flength.position(height, value);
			canvas.line(fy1, y, fy2, y);
		}

		limit = Math.floor(fwidth.max / step - 0.1) * step + 0.00001;
		for (double value = Math.floor(fwidth.min / step + 1.1) * step; value < limit; value += step) {
			double x = fwidth.position(width, value) + margin + corner;
			canvas.line(x, fx1, x, fx2);
		}

		// The size text sits left of the handle, clamped so it stays right of the axis start and
		// no lower than the length axis end.
		double length_x = face_x - canvas.width(size);
		if (length_x < fx3)
			length_x = fx3;
		double length_y = face_y + canvas.ascent();
		if (length_y > fy0)
			length_y = fy0;
		canvas.text(size, length_x, length_y);
	}

	@Override
	public void grab(Sprite.Vector at) {
		// The drag starts from the handle's pixel position, not the pointer, so the deltas move
		// the handle.
		double face_x = fwidth.position(width) + margin + corner;
		double face_y = height - corner - margin - flength.position(height);
		drag = new Sprite.Vector(face_x, face_y);
	}

	@Override
	public void drag(Sprite.Vector at) {
		// Deltas accumulate in drag; length is measured upward from the bottom of the track.
		drag.x += at.x;
		drag.y += at.y;
		boolean size1 = fwidth.value(drag.x - margin - corner, width(), metric);
		boolean size2 = flength.value(height - margin - corner - drag.y, height(), metric);
		if (size1 || size2) {
			refresh();
			invalidate();
			plan.invalidate();
		}
	}

	@Override
	public void drop(Sprite.Vector at) {
		// Commits both values; the action refreshes the button again when it runs, and the button
		// is also refreshed now.
		plan.field().size(fwidth.value, flength.value, new Action() {
			@Override
			public void execute() {
				activator.refresh();
			}
		});
		activator.refresh();
		plan.set().update();
		plan.invalidate();
		release();
	}

	@Override
	public void release() {
		drag = null;
	}

	@Override
	public boolean click(Sprite.Vector at, Sprite.Click action) {
		close();
	    return true;
	}

	public void around(DimensionButton active) {
		// drop relies on activator, so it must be set here.
		activator = active;
		Template template = plan.field().template();
		background = template.background();
		metric = plan.texts().metric();
		fwidth.load(template.width());
		flength.load(template.length());
		refresh();
		super.around(active);
	}
}
