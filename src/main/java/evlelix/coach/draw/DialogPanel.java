package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.text.Wrap;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

/**
 * Base of the popup boxes that show a wrapped message above one row of buttons (ConfirmPanel,
 * MessagePanel): it sizes the box to the message, centres it in the window and draws the lines.
 */
public abstract class DialogPanel extends Grid {

	protected static final double MARGIN = 0.07;
	protected static final double ITEM = 0.32;
	protected static final double BUTTON = 1.0;
	protected static final double TEXT = 3.5;

	/**
	 * The message wrapped to lines; null until the box is first opened.
	 */
	protected String[] text;

	/**
	 * The message takes the flexible row; the buttons sit in the given columns of the row below it.
	 */
	protected DialogPanel(Sprite.Context context, int[] columns) {
		// The NullLayout leaves placement to the move() in popup().
		super(new Sprite.Context(context.window(), context, new Sprite.NullLayout()).domain("popup"),
				columns, new int[] { inch(MARGIN), -1, inch(MARGIN), inch(ITEM), inch(MARGIN) });
		visible(false);
	}

	/**
	 * Wraps the message (a literal "\n" breaks a line) to TEXT wide, sizes the box to it and opens
	 * it centred in the window.
	 */
	protected void popup(String message) {
		// A throwaway 2x2 bitmap, used only for the font metrics and dropped once they are taken.
		Canvas canvas = new Bitmap(2, 2).canvas();
		canvas.font(context.skin().font());
		int margin = inch(MARGIN);
		// The message holds the two characters backslash and n, which become real line breaks
		// here.
		text = new Wrap(canvas).column(message.replace("\\n", "\n"), inch(TEXT), false);
		int line = canvas.ascent() + canvas.descent();
		canvas.drop();
		int width = inch(TEXT) + 2 * margin;
		// One spare line, four margins and the button row. For example, 3 lines of 20, margin 7
		// and a row of 32 give 80 + 28 + 32 = 140.
		int height = (text.length + 1) * line + 4 * margin + inch(ITEM);
		move((context.window().width() - width) / 2, (context.window().height() - height) / 2, width, height);
		window().open(this);
	}

	/**
	 * Draws the box (background, frame and shading) and the message lines from the top margin
	 * down, each centred or at the left margin.
	 */
	protected void draw(Canvas canvas, int w, int h, boolean centred) {
		Skin skin = context.skin();
		canvas.solid(skin.background());
		canvas.box(0, 0, w, h);
		canvas.color(skin.frame());
		canvas.box(0, 0, w, h);
		// A shading of -1 means the skin has none.
		if (skin.shading() != -1) {
			canvas.color(skin.shading());
			canvas.box(1, 1, w - 2, h - 2);
		}
		if (text != null) {
			canvas.color(context.skin().foreground());
			canvas.font(context.skin().font());
			int line = canvas.ascent() + canvas.descent();
			// y is a baseline, so the first line sits one line height below the top margin.
			int y = inch(MARGIN) + line;
			for (String row : text) {
				canvas.text(row, centred ? (w - canvas.width(row)) / 2 : inch(MARGIN), y);
				y += line;
			}
		}
	}
}
