/*
 * A two-half button that shrinks or grows the plan's player size and derives the other item sizes
 * from it. grab() records the pressed half (1 left, 2 right, 0 when hidden or outside),
 * highlight() shades that half, and action() steps player_size, then writes the dependent sizes
 * and refreshes texts, set and plan.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Panel;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public class ViewButtonSize extends ViewButton {

	Box right;
	Panel owner;
	Plan plan;
	String pahse;
	int pushed;
	int last;

	/**
	 * Glyph table indexed by decimal digit, used by convert() to build the displayed size.
	 */
	private static char sub[] = { (char) 0x2080, (char) 0x2081, (char) 0x2082,
			(char) 0x2083, (char) 0x2084, (char) 0x2085, (char) 0x2086,
			(char) 0x2087, (char) 0x2088, (char) 0x2089 };

	public ViewButtonSize(Panel parent, Plan base) {
		super(4, 1, "image/remove.png", "");
		owner = parent;
		plan = base;
		right = Box.icon("image/add.png");
		pushed = 0;
		pahse = "";
		last = -1;
	}

	public void grab(int x) {
		if (visible && x >= 0 && x < width)
			pushed = x < width / 2 ? 1 : 2;
		else
			pushed = 0;
	}

	public void release() {
		pushed = 0;
	}

	public void highlight(Canvas canvas, int x, int y, int height) {
		canvas.solid(highlight);
		canvas.box(x + (pushed < 2 ? 0 : width / 2), y, width / 2, height);
	}

	private String convert(int size) {
		StringBuffer buffer = new StringBuffer();
		// Shows up to two digits; 12 is built from entries 1 then 2.
		if (size > 9) {
			buffer.append(sub[(size / 10) % 10]);
		}
		buffer.append(sub[size % 10]);
		return buffer.toString();
	}

	public void draw(Canvas canvas, int x, int y, int height) {
		// The shown number is player_size * 4 - 3, so 1.5 shows 3.
		String size = convert((int) (plan.parameter("player_size") * 4 - 3));
		Skin skin = owner.context().skin();
		int w = (int) (width * 0.45);
		int h = (int) (height * 0.9);
		int a = (int) (height * 0.7 + (canvas.ascent() - canvas.descent()) / 2);
		icon.draw(canvas, x, y, w, h);
		right.draw(canvas, x + width - w, y, w, h);
		canvas.color(skin.foreground());
		canvas.font(skin.font().size() * 1.6);
		canvas.text(size, x + (width - canvas.width(size)) / 2, y + a);
	}

	public void action() {
		final double deelat = 0.2; // rounding step of the arrow size
		plan.step("player_size", pushed > 1);
		double pl = plan.parameter("player_size");
		double bl = pl;
		// Ball, buoy, label and foot sizes follow the player size but are capped at 3.75. Arrow
		// size is 0.8 times the player size rounded to 0.2 steps, e.g. 2.3 gives 1.84, then 1.8.
		// Sign size is the player size minus 1.
		if (bl > 4-0.25) bl = 4-0.25;
		double fl = Math.round(pl * 0.8 / deelat) * deelat;
		plan.parameter("ball_size", bl, true);
		plan.parameter("buoy_size", bl, true);
		plan.parameter("buoy_size", bl, true);
		plan.parameter("$label_size", bl, true);
		plan.parameter("foot_size", bl, true);
		plan.parameter("$arrow_size", fl, true);
		plan.parameter("sign_size", pl-1, true);
		System.out.println(pl + " " + fl);
		plan.texts().update();
		plan.set().update();
		plan.invalidate();
	}
}
