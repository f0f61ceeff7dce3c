/*
 * Draws, centred, a number derived from a plan parameter, (parameter - offset) * multiplier + 1
 * truncated toward zero. Example: offset 1, multiplier 10 and a parameter of 1.25 give 3.5, shown
 * as 3.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Patch;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

public class DrawZoomLabel extends Patch
{
	Plan plan;
	String key;
	double offset, multiplier;
	
	public DrawZoomLabel(Sprite.Context context,
			Plan plan, String key, double offset, double multiplier)
	{
		super(context);

		this.plan = plan;
		this.key = key;
		this.offset = offset;
		this.multiplier = multiplier;
	}

	public void draw(Canvas gc, int w, int h)
	{
		String text = Integer.toString((int) ((plan.parameter(key) - offset)*multiplier + 1.0));
		Skin skin = context.skin();
		// Baseline at mid-height, so the digits sit above the centre line.
		int baseline = (int) (h*0.5);

		gc.color(skin.foreground());
		gc.font(skin.font().size()*0.9);
		gc.text(text, (w - gc.width(text))/2, baseline);
	}
}
