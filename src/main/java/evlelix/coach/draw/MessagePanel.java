package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.text.Wrap;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

/**
 * Message box with an OK button, centred in the window; used for file errors and other notices.
 */
public class MessagePanel extends Grid {

	protected static final double MARGIN = 0.07;
	protected static final double ITEM = 0.32;
	protected static final double BUTTON = 1.0;
	protected static final double TEXT = 3.5;

	protected String[] text;

	public MessagePanel(Sprite.Context context) {
		super(new Sprite.Context(context.window(), context, new Sprite.NullLayout()).domain("popup"),
				new int[] { inch(MARGIN), -1, inch(BUTTON), inch(MARGIN) },
				new int[] { inch(MARGIN), -1, inch(MARGIN), inch(ITEM), inch(MARGIN) });
		visible(false);

		new Button(cell(2, 3), new Button.Single(Environment.caption("answer_ok"))) {
			public void action() {
				window().close(MessagePanel.this);
			}
		};
	}

	public void open(String message) {
		Canvas canvas = new Bitmap(2, 2).canvas();
		canvas.font(context.skin().font());
		int margin = inch(MARGIN);
		text = new Wrap(canvas).column(message == null ? "" : message.replace("\\n", "\n"), inch(TEXT), false);
		int line = canvas.ascent() + canvas.descent();
		canvas.drop();
		int width = inch(TEXT) + 2 * margin;
		int height = (text.length + 1) * line + 4 * margin + inch(ITEM);
		move((context.window().width() - width) / 2, (context.window().height() - height) / 2, width, height);
		window().open(this);
	}

	public void draw(Canvas canvas, int w, int h) {
		Skin skin = context.skin();
		canvas.solid(skin.frame());
		canvas.box(0, 0, w, h);
		int shading = skin.shading();
		if (shading != -1) {
			canvas.solid(shading);
			canvas.box(1, 1, w - 2, h - 2);
		}
		if (text != null) {
			canvas.color(skin.foreground());
			canvas.font(skin.font());
			int line = canvas.ascent() + canvas.descent();
			int y = inch(MARGIN) + line;
			for (String row : text) {
				canvas.text(row, inch(MARGIN), y);
				y += line;
			}
		}
	}
}
