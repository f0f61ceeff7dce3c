/*
 * Provides pentagon-shaped player shapes, marked as neutral by the first constructor flag, for
 * several groups. One variant adds a hockey-stick accessory. Both the icon and the board drawing
 * draw a pentagon, then hand the extra mark to the accessory when there is one, or draw a plain
 * direction line otherwise.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class Pentagon extends AbstractShape {

	/**
	 * Null selects the built-in direction line; otherwise the accessory draws its own mark in both
	 * icon and draw.
	 */
	ShaleAccessory accessory;

	static void factorize() {
		// the same factory is registered for "other" and the default group
		ShapeFactory coach = new ShapeFactory("pentagon", 1, "drawer_bp_coach") {

			@Override
			AbstractShape create() {
				return new Pentagon(null);
			}
		};
		ShapeFactory.register(coach, "other");
		ShapeFactory.register(coach);

		ShapeFactory.register(new ShapeFactory("pentagon", 32, "drawer_bp_coach") {

			@Override
			AbstractShape create() {
				return new Pentagon(null);
			}
		});

		// This variant differs from "pentagon" only in the accessory it attaches.
		ShapeFactory.register(new ShapeFactory("pentagon-ahs", 32, "drawer_bp_coach") {

			@Override
			AbstractShape create() {
				return new Pentagon(new AccessoryHockeyStick(false));
			}
		});
	}

	Pentagon(ShaleAccessory accessory) {
		super(true, false, false);
		this.accessory = accessory;
		// Set after the superclass constructor, so this value is the one kept.
		rotation = 0;
	}

	@Override
	Box icon() {
		return new Box() {

			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				canvas.stroke(1.5);
				canvas.color(iconColor);
				double radius = (width < height ? width : height) * 0.27 * 1.2;
				double cx = x + width * 0.5;
				double cy = y + height * 0.5;
				// The five vertices start at π/2 and step 72°. With y growing downward, the first
				// vertex is at the bottom and the top edge is flat at about cy−0.81r. The line
				// from cy−0.6r to cy−1.2r therefore crosses that edge.
				double radiant0 = Math.PI / 2d;
				double deltaradiant = 2d / 5d * Math.PI;
				double[] xn = new double[5];
				double[] yn = new double[5];
				for (int i = 0; i < 5; i++) {
					xn[i] = cx + Math.cos(radiant0) * radius;
					yn[i] = cy + Math.sin(radiant0) * radius;
					radiant0 += deltaradiant;
				}
				canvas.polygon(xn, yn);
				if ( accessory == null ) {
					canvas.line(cx, cy - radius * 0.6, cx, cy - radius * 1.2);
				} else {
					accessory.icon(canvas, x, y, width, height, radius);
				}
			}
		};
	}

	/**
	 * The parameter names sit in different positions than in the other shapes: textcolor and
	 * partColour are passed to prepare in the Style/Style0 positions, text is the outline colour
	 * and icon is the label colour.
	 */
	@Override
	void draw(Draw draw, Vertex c0, double rotation, double r0, int text, int textcolor, int partColour, int icon, int image, String label, boolean darkbackground) {
		double r = prepare(draw, c0, r0, textcolor, partColour);
		double width = r0 * 0.05;
		// The radius is 1.23r, with an extra π/5 added to the rotation.
		Vertex[] v = polygon(c0, r * 1.23, 5, rotation + Math.PI / 5.0);
		draw.polygon(v);
		draw.color(text);
		draw.stroke(width, Draw.Unit.METER, Canvas.Style.BUTT, 2d);
		draw.polygon(v);

		if ( accessory == null ) {
			// The line runs from 0.5r to 1.5r along the rotation, so it starts inside the pentagon
			// and sticks out past its edge.
			draw.line(new Vertex(c0.x + r * 1.5 * Math.cos(rotation), c0.y + r * 1.5 * Math.sin(rotation)),
					new Vertex(c0.x + r * 0.5 * Math.cos(rotation), c0.y + r * 0.5 * Math.sin(rotation)));
		} else {
			accessory.draw(draw, c0, rotation, r, r0, text, textcolor, partColour, icon, image, label, darkbackground);
		}
		text(draw, c0, r, icon, label);
	}

}
