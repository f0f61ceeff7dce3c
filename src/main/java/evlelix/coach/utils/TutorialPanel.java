/*
 * Shows a full-window tutorial slideshow of per-language images, with a bar of dots below.
 * Clicking the image advances one sheet, and clicking a dot jumps to any sheet up to next, the
 * furthest one reached. Loading index sheets ends the tutorial: it opens the help page, hides the
 * panel and runs the stored action. escape can close early only when the tutorial was not opened
 * from the beginning.
 */
package evlelix.coach.utils;

import evlelix.coach.draw.Action;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;

import java.util.Locale;

public class TutorialPanel extends Control {

	static TutorialPanel instance;

	Sport sport;
	Action action;
	String lang;
	Bitmap image;
	int sheet, sheets, margin, bar, knob, step, next;
	boolean begin;

	public TutorialPanel(Window parent, Sport sport) {
		super(parent.child());
		instance = this;
		this.sport = sport;
		sheets = sport.integer("tutorial_sheets", 8);
		margin = inch(0.02);
		bar = inch(0.3);
		knob = inch(0.05);
		step = inch(0.3);
		visible(false);
	}

	/**
	 * Open the knowledge base in the browser.
	 */
	public static void knowledge() {
		// Opens the knowledge page for the stored interface language, or the default locale's
		// language, and the sport's originalid.
		if (instance != null)
			Utility.browse("https://docs.example/knowledge.php?lang=" + instance.sport.preferences().string("gui_language", Locale.getDefault().getLanguage()) + "&sport=" + Integer.toString(instance.sport.originalid()));
	}

	/**
	 * Open the tutorial at the first sheet.
	 */
	public void open(boolean begin, Action action) {
		this.begin = begin;
		this.action = action;
		// When not started from the beginning, every sheet is reachable at once. begin also later
		// blocks escape.
		if (!begin)
			next = sheets;
		lang = sport.preferences().string("gui_language", Locale.getDefault().getLanguage());
		// Any language other than "hu" falls back to "en" image files.
		if (!lang.equals("hu"))
			lang = "en";
		visible(true);
		load(0);
	}

	public void draw(Canvas canvas, int width, int height) {
		canvas.solid(0);
		canvas.box(0, 0, width, height);
		if (image != null) {
			canvas.image(image, margin, margin, width - 2 * margin, height - margin - bar);

			int x = (width - sheets * step) / 2, y = height - bar / 2;
			// Draws sheets+1 dots, the last standing for the finish step. The current dot is
			// solid, reachable ones are light outlines and the rest are dark outlines.
			for (int index = 0; index <= sheets; index++) {
				if (index == sheet)
					canvas.solid(0x00E0E0E0);
				else
					canvas.color(index <= next ? 0x00E0E0E0 : 0x00606060);
				canvas.circle(x, y, knob);
				x += step;
			}
		}
	}

	public boolean click(Sprite.Vector point, Sprite.Click click) {
		if (point.y < height() - bar)
			load(sheet + 1);
		else {
			// Example: width 800, sheets 8 and step 30 give an offset of (800-270)/2 = 265, so x
			// 325 selects index 2. It is used only if reachable and not current.
			int index = ((int) point.x - (width() - (sheets + 1) * step) / 2) / step;
			if (index != sheet && index >= 0 && index <= next)
				load(index);
		}
		return true;
	}

	void load(int index) {
		// Reaching index sheets finishes the tutorial instead of loading an image.
		if (index == sheets) {
			Utility.browse("http://docs.example/help.php?lang=" + lang + "&sport=" + Integer.toString(sport.id()));
			visible(false);
			if (action != null)
				action.execute();
		} else {

			// Negative or too-large indexes restart at sheet 0. The next line widens the reachable
			// range to include the sheet after this one.
			if (index < 0 || index >= sheets)
				index = 0;
			sheet = index;
			if (sheet + 1 > next)
				next = sheet + 1;

			// Numbers are two-digit and one-based; index 2 loads lang + "03.jpeg" from the sport's
			// tutorial folder.
			String index2 = Integer.toString(index + 1);
			if (index2.length() < 2)
				index2 = "0" + index2;

			image = new Bitmap(sport.string("tutorial") + "/" + lang + index2 + ".jpeg");
			invalidate();
		}
	}

	public boolean escape() {
		// Returning true only when the panel was closed here lets other handlers take escape
		// otherwise.
		if (!begin && visible()) {
			visible(false);
			if (action != null)
				action.execute();
			return true;
		}
		return false;
	}
}
