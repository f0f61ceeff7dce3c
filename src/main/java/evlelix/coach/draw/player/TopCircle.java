package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

/** A top-view circle. */
public class TopCircle extends TopView {

	/** Optional accessory drawn with the player. */
	ShaleAccessory accessory;

	/** Factorize and register shape variants. */
	static void factorize() {
		// The same prefix is registered for sport masks 1, 4 and 2; all three build the name
		// topcircle-N, so in the map each replaces the last, while the list keeps every entry.
		ShapeFactory.register(new ShapeFactory("topcircle", 1, "drawer_bp_d_male") {
			AbstractShape create() { return new TopCircle(true); }
		});
		ShapeFactory.register(new ShapeFactory("topcircle", 4, "drawer_bp_d_male") {
			AbstractShape create() { return new TopCircle(true); }
		});
		ShapeFactory.register(new ShapeFactory("topcircle", 2, "drawer_bp_d_male") {
			AbstractShape create() { return new TopCircle(true); }
		});
		// Non-boy variants for masks 128 and 32 also share the name topcircle-N, so in the map the
		// last registration is the one looked up.
		ShapeFactory.register(new ShapeFactory("topcircle", 128, "drawer_bp_a_player") {
			AbstractShape create() { return new TopCircle(false); }
		});
		ShapeFactory.register(new ShapeFactory("topcircle", 32, "") {
			AbstractShape create() { return new TopCircle(false); }
		});
		ShapeFactory.register(new ShapeFactory("topcircle-ahs", 32, "") {
			AbstractShape create() { return new TopCircle(new AccessoryHockeyStick(true)); }
		});
		ShapeFactory.register(new ShapeFactory("topcircle-ahks", 32, "") {
			AbstractShape create() { return new TopCircle(new AccessoryHockeyKeeper(0.7)); }
		});
	}

	/** Construct shape. */
	TopCircle(boolean boy) {
		super(false, false, false);
		this.boy = boy;
	}

	/** Construct shape. */
	TopCircle(ShaleAccessory accessory) {
		super(false, false, false);
		this.boy = true;
		this.accessory = accessory;
	}

	/** Create shape icon. */
	@Override
	Box icon() {
		return new Box() {
			@Override
			public void draw(Canvas g, double x, double y, double w, double h) {
				g.stroke(1.5);
				g.color(iconColor);
				oval(g, x, y, w, h);
				g.solid(iconColor);
				g.circle(x + w / 2, y + h * 0.56, w * 0.22);
				// The accessory icon is sized at 35% of the shorter icon edge.
				if (accessory != null)
					accessory.icon(g, x, y, w, h, ((w < h) ? w : h) * 0.35);
			}
		};
	}

	/**
	 * Draw shape.
	 * @param draw - drawing
	 * @param center - center 
	 * @param angle - orientation angle
	 * @param radius - radius
	 * @param color - line color
	 * @param shade - spot shade color (either positive or negative)
	 * @param style - token style
	 * @param textColor - text color (either positive or negative)
	 * @param textShade - text shade color (either positive or negative)
	 * @param text - text displayed at the center
	 * @param enhanced - enhance colors
	 */
	@Override
	void draw(Draw draw, Vertex center, double angle, double radius, int color, int shade, int style, int textColor, int textShade, String text, boolean enhanced) {
		double z = draw.view().zoom;
		double r = radius * 0.18;
		double o = r * 0.32;
		// The accessory is drawn first so the body and head drawn afterward cover it.
		if (accessory != null) {
			draw.color(color);
			accessory.draw(draw, center, angle,  0.5 * radius, radius, color, shade, style, textColor, textShade, text, enhanced);
		}
		draw.stroke(radius * 0.03, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		// q runs -1 then 1, drawing the shape outline mirrored on each side.
		for (int q = -1; q < 2; q += 2) {
			Vertex q0 = convert(HX, HY, 0, q, angle, z * radius);
			Path p = new Path(q0.x, q0.y);
			for (int i = 1; i < HX.length; i++) {
				Vertex pi = convert(HX, HY, i, q, angle, z * radius);
				p.line(pi.x, pi.y);
			}
			p.close();
			// The fill uses textShade and the outline uses color, filling before stroking each
			// side.
			draw.solid(textShade);
			draw.path(p, center);
			draw.color(color);
			draw.path(p, center);
		}
		draw(draw, center, angle, radius, color, shade);
		// The head is pushed 32% of its own radius forward along the facing angle.
		Vertex c = new Vertex(center.x + o * Math.cos(angle), center.y + o * Math.sin(angle));
		draw.solid(color);
		draw.circle(c, r);
	}

}
