/*
 * Draws a progress bar as an outlined box with a filled inner bar that grows with value. It also
 * carries a go flag that stop clears and start sets again.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

public class PrograssBar extends Control {

	long updated;
	double value;
	boolean go = true;

	public PrograssBar(Sprite.Context context) {
		super(context);
	}

	public void start() {
		visible(true);
		go = true;
		value = 0;
		updated = System.currentTimeMillis();
		invalidate();
	}

	public void progress(double progress) {
		long now = System.currentTimeMillis();
		// The bar only moves forward and redraws at most once per 50 ms. Input above 1 is clamped;
		// for example, 1.4 arriving 60 ms after the last update sets value to 1.
		if (value < progress && updated + 50 < now) {
			value = (progress < 1 ? progress : 1);
			updated = now;
			invalidate();
		}
	}

	public void draw(Canvas canvas, int width, int height) {
		int color = context.skin().foreground();
		canvas.color(color);
		canvas.box(0, 0, width, height);
		canvas.solid(color);
		canvas.box(2, 2, 4 + (width - 8) * value, height - 4);
	}

	public void stop() {
		go = false;
	}

	public boolean go() {
		return go;
	}

}
