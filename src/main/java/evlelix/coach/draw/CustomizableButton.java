package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

/**
 * Tool button whose face (icon and caption) can be swapped at run time. A small corner mark tells
 * that a long press opens a chooser for the face.
 */
public class CustomizableButton extends LabelButton {

	public CustomizableButton(Sprite.Context context, LabelButton.Renderer renderer, Group group) {
		super(context, renderer, group);
	}

	public void update(LabelButton.Renderer renderer) {
		renderer(renderer);
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		super.draw(canvas, width, height);
		// Drawn after the face so the mark stays on top; 0.6 keeps it smaller than full size.
		accessory(canvas, width, height, 0.6);
	}

	/**
	 * Draws the corner triangle; size scales it, 1 being a quarter of the shorter side.
	 */
	public static void accessory(Canvas canvas, int width, int height, double size) {
		// For example, an 80-pixel shorter side and size 0.6 give side 12 and margin 3.6.
		double side = Math.min(width, height) * 0.25 * size;
		double margin = side * 0.3;
		double right = width - margin, bottom = height - margin;
		canvas.solid(0xE0E0E0);
		// A right triangle with its square corner at the bottom right, inset by margin on both
		// sides.
		canvas.polygon(new double[] { right, right, right - side }, new double[] { bottom - side, bottom, bottom });
	}
}
