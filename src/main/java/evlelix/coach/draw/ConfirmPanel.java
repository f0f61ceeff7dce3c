package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

/**
 * Yes/no confirmation popup centred in the window. Yes closes it and runs yes(); No only closes
 * it. A modal one must be answered, other ones also close on escape.
 */
public abstract class ConfirmPanel extends DialogPanel {

	protected Caption question;

	/**
	 * Modal by default, so escape does not close it.
	 */
	public ConfirmPanel(Sprite.Context context, String caption) {
		this(context, caption, true);
	}

	public ConfirmPanel(Sprite.Context context, String caption, boolean modal) {
		// The message takes the flexible row; the buttons sit in the row below it, Yes in column 2
		// and No in column 4.
		super(context, new int[] { inch(MARGIN), -1, inch(BUTTON), inch(MARGIN), inch(BUTTON), inch(MARGIN) });
		this.modal = modal;
		question = Environment.caption(caption);

		// The box is already closed when yes() runs.
		new Button(cell(2, 3), new Button.Single(Environment.caption("answer_ok"))) {
			public void action() {
				window().close(ConfirmPanel.this);
				yes();
			}
		};

		new Button(cell(4, 3), new Button.Single(Environment.caption("answer_cancel"))) {
			public void action() {
				window().close(ConfirmPanel.this);
			}
		};
	}

	public abstract void yes();

	/**
	 * The caption's value is read on every open, not once at construction.
	 */
	public void open() {
		popup(question.value());
	}

	@Override
	public boolean escape() {
		// A hidden or modal box leaves the escape unhandled and returns false.
		if (visible() && !modal) {
			window().close(this);
			return true;
		}
		return false;
	}

	/**
	 * Message lines are centred, unlike in MessagePanel.
	 */
	public void draw(Canvas canvas, int w, int h) {
		draw(canvas, w, h, true);
	}
}
