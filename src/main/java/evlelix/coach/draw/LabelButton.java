package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

/**
 * Button with an icon and a translated caption underneath. The face is drawn by a Renderer, which
 * the chooser items and the document lists share, so every labelled tile looks the same.
 */
public class LabelButton extends Button {

	protected Face face;

	public LabelButton(Sprite.Context context, String icon, String caption) {
		this(context, new Renderer(icon, caption), null);
	}

	public LabelButton(Sprite.Context context, Box icon, String caption) {
		this(context, new Renderer(icon, caption), null);
	}

	public LabelButton(Sprite.Context context, Renderer renderer, Group group) {
		this(context, new Face(renderer), group);
	}

	/**
	 * The same Face is kept in the field, so renderer() can change what it draws without replacing
	 * it.
	 */
	private LabelButton(Sprite.Context context, Face face, Group group) {
		super(context, face, group);
		this.face = face;
		// The skin's foreground replaces the Face's default grey.
		face.color = context.skin().foreground();
	}

	/**
	 * Swaps the face, for example when a switch or a chooser picks another item.
	 */
	protected void renderer(Renderer renderer) {
		face.renderer = renderer;
		invalidate();
	}

	/**
	 * The button's icon: it hands the whole tile to the renderer.
	 */
	protected static class Face extends Box {
		protected Renderer renderer;
		protected int color;
		protected boolean caption;

		protected Face(Renderer renderer) {
			this.renderer = renderer;
			this.color = 0xE0E0E0;
			this.caption = true;
		}

		@Override
		public void draw(Canvas canvas, double x, double y, double width, double height) {
			renderer.draw(canvas, x, y, width, height, color, caption);
		}
	}

	/**
	 * Draws an icon over a one- or two-line caption band that takes the lower 45% of the tile.
	 */
	public static class Renderer {
		protected Box icon;
		protected DoubleLineTitle caption;

		public Renderer(String icon, String caption) {
			this(Box.icon(icon, 0, 0.35), caption);
		}

		public Renderer(Box icon, String caption) {
			this.icon = icon;
			// A null or empty caption means no caption band at all.
			this.caption = caption == null || caption.length() == 0 ? null : new DoubleLineTitle(caption);
		}

		/**
		 * With caption false, or without a caption, the icon takes the whole tile.
		 */
		public void draw(Canvas canvas, double x, double y, double w, double h, int color, boolean caption) {
			boolean text = caption && this.caption != null;
			// For example, a 100-high tile gets a 45-high band and a font of 19.8.
			double band = text ? h * 0.45 : 0;
			// The margin is 5% of the shorter side. The icon's bottom meets the band with no gap.
			double margin = Math.min(w, h) * 0.05;
			if (icon != null)
				icon.draw(canvas, x + margin, y + margin, w - 2 * margin, h - band - margin);
			if (text) {
				// Re-split in case the language changed since the last draw.
				this.caption.check();
				canvas.font(band * 0.44);
				canvas.color(color);
				int line = canvas.ascent() + canvas.descent();
				String first = this.caption.first, second = this.caption.second;
				// One line is centred in the band; two lines are stacked around its middle.
				double base = second == null
						? y + h - band / 2 + (canvas.ascent() - canvas.descent()) / 2.0
						: y + h - band / 2 - line + canvas.ascent();
				canvas.text(first, x + (w - canvas.width(first)) / 2, base);
				if (second != null)
					canvas.text(second, x + (w - canvas.width(second)) / 2, base + line);
			}
		}
	}
}
