/*
 * Shows the field's width×length in meters or yards above a caption. On click it opens a
 * DimensionSlider beside itself when the field template is sizeable. pushed selects which skin box
 * is painted. refresh rebuilds the label from the template, and the slider calls it on drop.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Plan;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public class DimensionButton extends Control {

	protected Box normal;
	protected Box active;
    protected Box frame;
	protected boolean pushed;
	protected String label;
	protected String unit;
	protected Caption caption;
	protected DimensionSlider slider;
	protected Plan plan;
	
	public DimensionButton(Sprite.Context context, Plan plan) {
		super(context);
		this.plan = plan;
		pushed = false;
		label = "";
		unit = "";
		// One slider per button, reused on every click.
		slider = new DimensionSlider(window().dialog(), plan);
		caption = Environment.caption("drawer_bp_size");
		update();
	}

	public void grab(Sprite.Vector at) {
		pushed = true;
		invalidate();
	}

	public void drag(Sprite.Vector at) {
		release();
	}

	public void drop(Sprite.Vector at) {
		release();
	}

	public void release() {
		if (pushed) {
			pushed = false;
			invalidate();
		}
	}

	public boolean click(Sprite.Vector at, Sprite.Click action) {
		// Clears the plan's tool first; a non-sizeable template only resets the button.
		plan.tool(null);
		if (plan.field().template().sizeable())
			slider.around(this);
		pushed = false;
		invalidate();
	    return true;
	}

	public void update() {
		super.update();
		Skin skin = context.skin();
		normal = Box.build("box", skin.button());
		active = Box.build("box", skin.active());
		refresh();
	}

	public void refresh() {
		if (plan != null) {
			Template template = plan.field().template();
			double width = template.width().value();
			double length = template.length().value();
			if (plan.texts().metric())
				unit = "m";
			else {
				unit = "yd";
				// 68 m / 0.9144 ≈ 74.4, shown as 74.
				width /= 0.9144;
				length /= 0.9144;
			}
			label = Long.toString(Math.round(width)) + "\u00d7" + Long.toString(Math.round(length));
			invalidate();
		}
	}

	public void draw(Canvas canvas, int width, int height) {
		Skin skin = context.skin();
        if (pushed)
        	active.draw(canvas, 0, 0, width, height);
        else
        	normal.draw(canvas, 0, 0, width, height);
		canvas.color(skin.button().foreground());
		canvas.font(skin.font());
		// Three centred lines end at half, three-quarter and full height, each lifted by 1.5
		// descents: size, unit in small font, caption.
		int spacerh = (int)(1.5 * canvas.descent());
		int h1 = (int)(height * 0.5) - spacerh;
		int h2 = (int)(height * 0.75) - spacerh;
		int h3 = (int)(height) - spacerh;
		canvas.text(label, (width - canvas.width(label)) / 2, h1);
		canvas.font(skin.small());
		canvas.text(unit, (width - canvas.width(unit)) / 2, h2);
		String caption_value = caption.value();
		canvas.text(caption_value, (width - canvas.width(caption_value)) / 2, h3);
	}
}
