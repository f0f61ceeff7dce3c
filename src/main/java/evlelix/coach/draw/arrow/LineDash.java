package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.platform.Canvas;

/**
 * A dashed line: dashes and gaps of a quarter of the arrow scale, in 2D and in 3D.
 */
public class LineDash extends LineSingle {

	public LineDash() {
		dash = 0.25;
	}

	@Override
	public int code() {
		return DASH;
	}

	@Override
	public LineIcon icon() {
		return new LineIcon() {
			@Override
			public void draw(Canvas p, double w, double x0, double y0, double x1, double y1) {
				// About five dashes over the icon; below two pixels the line stays solid.
				float d = (float) (Math.hypot(x1 - x0, y1 - y0) / 9);
				if (d < 2)
					p.stroke(1);
				else
					p.stroke(1, Canvas.Style.BUTT, new float[] { d }, 0);
				p.line(x0, y0, x1, y1);
				// Reset so the dash pattern does not carry over to later drawing.
				p.stroke(1);
			}
		};
	}

	@Override
	public void build(Model3D m, Z zone, int mode, int color) {
		// Dash length in 3D is a quarter of the scale: 0.5 at scale 2.
		dash3D(m, zone, mode, pieces(zone.scale, curve, mode, 3), color, dash * zone.scale);
	}
}
