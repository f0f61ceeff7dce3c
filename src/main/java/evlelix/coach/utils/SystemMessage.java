/*
 * Shows a centred popup with word-wrapped text in a right-hand column and an optional image in the
 * left one. OK closes it, and the details button opens the stored url in the browser before
 * closing. open must run before drawing because it computes the margin, column width and wrapped
 * lines that draw uses.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.text.Wrap;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

public class SystemMessage extends Grid {

	protected static final double MARGIN = 0.07;
	protected static final double ITEM = 0.32;
	protected static final double BUTTON = 1.0;
	protected static final double SUM = 0.5;

	protected int column, width, height, margin;
	protected String[] text;
	protected String url;
	protected Button ok, goo;
	protected Bitmap bitmap;

	public SystemMessage(Sprite.Context context) {
		super(
				new Sprite.Context(context.window(), context, new Sprite.NullLayout()).domain("popup"),
				array(inch(MARGIN), -1, inch(SUM), inch(MARGIN), -1, inch(BUTTON), inch(MARGIN), inch(BUTTON), inch(MARGIN)),
				array(inch(MARGIN), -1, inch(MARGIN), inch(ITEM), inch(MARGIN))
				);
		visible(false);

		// OK button
		ok = new Button(cell(7, 3), new Button.Single(Environment.caption("answer_ok"))) {
			public void action() {
				window().close(SystemMessage.this);
			}
		};

		// Details button
		goo = new Button(cell(5, 3), new Button.Single(Environment.caption("answer_details"))) {
			public void action() {
				if (url != null)
					Utility.browse(url);
				window().close(SystemMessage.this);
			}
		};
	}

	/**
	 * Assign an image.
	 */
	public void image(Bitmap bitmap) {
		// Invalid bitmaps are dropped so that draw skips the image area.
		this.bitmap = (bitmap.valid() ? bitmap : null);
	}

	/**
	 * Display the message and open the popup.
	 */
	public void open(String message, String url) {

		// Format
		Canvas canvas = new Bitmap(2, 2).canvas();
		canvas.font(context.skin().font());
		// Literal backslash-n sequences in the message become real line breaks before wrapping.
		message = message.replace("\\n", "\n");
		Wrap wrap = new Wrap(canvas);
		margin = inch(MARGIN);
		column = inch(4);
		// Two 4-inch columns plus three margins. The text is wrapped to one column, and the other
		// column holds the image.
		width = 2 * column + 3 * margin;
		text = wrap.column(message, column, false);

		height = inch(6);
		move((context.window().width() - width) / 2, (context.window().height() - height) / 2, width, height);

		// Goo visible?
		if (url == null || url.trim().length() == 0)
			goo.visible(false);
		else
			goo.visible(true);
		this.url = url;
		window().open(this);
	}

	public void draw(Canvas canvas, int w, int h) {
		Skin skin = context.skin();

		canvas.color(skin.frame());
		canvas.box(0, 0, w, h);
		int shading = skin.shading();
		// A shading of -1 means no inner fill.
		if (shading != -1) {
			canvas.color(shading);
			canvas.box(1, 1, w - 2, h - 2);
		}

		// Image
		if (bitmap != null) {
			// The image is scaled to the inner height, keeping its aspect ratio, and clipped to
			// the left column so a wide image cannot cover the text.
			int side = h - 2 * margin;
			canvas.clip(margin, margin, column, side);
			canvas.image(bitmap, margin, margin, side * bitmap.width() / bitmap.height(), side);
			canvas.clip();
		}

		// Text
		if (text != null) {
			canvas.color(skin.foreground());
			canvas.font(skin.font());
			int left = column + 2 * margin;
			// The first baseline sits two ascents below the top margin. Each next line then moves
			// down by ascent plus descent.
			int y = margin + 2 * canvas.ascent();

			for (String line : text) {
				canvas.text(line, left, y);
				y += canvas.ascent() + canvas.descent();
			}
		}
	}

}
