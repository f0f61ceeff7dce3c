package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

/**
 * Message box with an OK button, centred in the window; used for file errors and other notices.
 */
public class MessagePanel extends DialogPanel {

	public MessagePanel(Sprite.Context context) {
		// One button column, with OK in column 2.
		super(context, new int[] { inch(MARGIN), -1, inch(BUTTON), inch(MARGIN) });

		new Button(cell(2, 3), new Button.Single(Environment.caption("answer_ok"))) {
			public void action() {
				window().close(MessagePanel.this);
			}
		};
	}

	public void open(String message) {
		// A null message shows an empty box.
		popup(message == null ? "" : message);
	}

	public void draw(Canvas canvas, int w, int h) {
		// Lines start at the left margin, unlike in ConfirmPanel.
		draw(canvas, w, h, false);
	}
}
