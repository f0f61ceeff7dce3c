package evlelix.coach.utils;

import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

/**
 * The About box: the sport's logo beside the product title, the version and the sport, with an
 * OK button. One instance is built at start-up and open() shows it.
 */
public class AboutPanel extends DragableDialog {

	protected static final double GAP = 0.1, LOGO = 1.2, TEXT = 2.4, ITEM = 0.3, BUTTON = 1.0;

	protected static AboutPanel instance;

	public AboutPanel(Window parent, Sport sport, String version) {
		// The columns add up to 3.9 inches, and the last two together are TEXT wide. The rows add
		// up to 1.5 inches: three text rows, a gap, then the button row.
		super(parent.context(),
				array(inch(GAP), inch(LOGO), inch(GAP), inch(TEXT - BUTTON), inch(BUTTON), inch(GAP)),
				array(inch(GAP), inch(ITEM), inch(ITEM), inch(ITEM), inch(GAP), inch(ITEM), inch(GAP)),
				null, Box.icon(sport.string("icon"), 0, HEADER));
		label(sport.string("product"));

		// The logo takes column 1 beside all the text rows.
		new Frame(grid(1, 1, 1, 5), Box.icon(sport.string("logo")));
		line(1, sport.string("title"));
		line(2, version);
		// The sport is shown by its class's simple name.
		line(3, sport.getClass().getSimpleName());

		new Button(cell(4, 5), new Button.Single(Environment.caption("answer_ok"))) {
			public void action() {
				AboutPanel.this.close();
			}
		};
		// Only the last panel built is kept. open() does nothing until one has been built.
		instance = this;
	}

	private void line(int row, String text) {
		new Frame(grid(3, row, 2, 1), new Label.Single(context.skin(), new Caption(text), Label.Align.LEFT));
	}

	public static void open() {
		if (instance != null)
			instance.window().open(instance);
	}
}
