package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

/**
 * The length picker of LengthButton drawn as a labelled tile for the PopupPanelNew grid: the
 * chosen length takes the icon area and the domain caption sits underneath.
 */
public abstract class LengthButton2 extends LengthButton {

	// No initializer: LengthButton's constructor already calls caption(String) before this
	// class's initializers would run.
	protected String value;

	public LengthButton2(Sprite.Context context, Plan plan, int def, int[] length, boolean big, String domain) {
		super(context, plan, def, length, big, domain);
		// The Box below uses this color for the length text.
		final int color = context.skin().foreground();
		LabelButton.Face face = new LabelButton.Face(new LabelButton.Renderer(new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double w, double h) {
				// value is null until caption() is first called, and nothing is drawn then.
				if (value != null) {
					canvas.font(h * 0.45);
					canvas.color(color);
					// Vertically centred from the font's ascent and descent.
					canvas.text(value, x + (w - canvas.width(value)) / 2, y + (h + canvas.ascent() - canvas.descent()) / 2);
				}
			}
		}, domain));
		face.color = color;
		// The tile, with the domain caption under the length, becomes the button's icon.
		icon(face);
	}

	@Override
	public void caption(String text) {
		// The length text is drawn as the icon instead of as a caption.
		value = text;
		invalidate();
	}
}
