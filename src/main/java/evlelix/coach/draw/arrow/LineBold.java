package evlelix.coach.draw.arrow;

import evlelix.core.platform.Canvas;

/**
 * A solid line about two and a half times as thick as the single line, in 2D and in 3D.
 */
public class LineBold extends LineSingle {

	public LineBold() {
		// Set after LineSingle's constructor, so this overrides its thickness.
		thickness = 0.12;
	}

	@Override
	public int code() {
		return BOLD;
	}

	@Override
	public LineIcon icon() {
		return new LineIcon() {
			@Override
			public void draw(Canvas p, double w, double x0, double y0, double x1, double y1) {
				// At least 2 pixels, else 5% of the icon width; reset to 1 afterwards so later
				// icon drawing stays thin.
				p.stroke(Math.max(2, w * 0.05));
				p.line(x0, y0, x1, y1);
				p.stroke(1);
			}
		};
	}

	/**
	 * The title keeps clear of the thick stroke.
	 */
	@Override
	public boolean thin() {
		return false;
	}
}
