/*
 * Draws a round player shape that can carry an accessory drawn on top of it. factorize registers
 * three named factories, one with no accessory and two with a different accessory each. Both the
 * icon and the field drawing paint the circle first and then pass the same centre and radius to
 * the accessory, so the accessory is layered over the body.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class Circle extends AbstractShape {
	ShaleAccessory accessory;

	static void factorize() {
		ShapeFactory.register(new ShapeFactory("circle", 32, "") {
			@Override AbstractShape create() { return new Circle(null, false); }
		});
		ShapeFactory.register(new ShapeFactory("circle-ahs", 32, "") {
			@Override AbstractShape create() { return new Circle(new AccessoryHockeyStick(false), false); }
		});
		ShapeFactory.register(new ShapeFactory("circle-ahks", 32, "") {
			@Override AbstractShape create() { return new Circle(new AccessoryHockeyKeeper(false), false); }
		});
	}

	Circle(ShaleAccessory accessory, boolean fliped) {
		super(true, fliped, false);
		this.accessory = accessory; 
	}
	
	//--

	@Override
	Box icon() {
		return new Box() {
			@Override public void draw(Canvas canvas, double left, double top, 
					                   double width, double height) {

				canvas.stroke(1.5);
				canvas.color(iconColor);

				// The radius is 27% of the shorter side of the box. For example, a 40 by 30 box
				// gives a radius of 8.1.
				double r = width < height ? width : height;
				r = r * 0.27;
				canvas.circle(left + width / 2, top + height / 2, r);
				if (accessory != null) accessory.icon(canvas, left, top, width, height, r);
			}
		};
	}

	//--

	@Override
	void draw(Draw draw, Vertex origin, double angle, double size, int line, 
			  int fill, int InnerLine, int text, int layerOfAngle, String number, boolean active) {

		double area = prepare(draw, origin, size, fill, layerOfAngle);
		// The outline width is 5% of the player size, and the stroke call measures it in meters.
		double thicness = size * 0.05;

		// The same circle is drawn twice: first with the paint state that prepare leaves, then as
		// a stroked outline in the line color.
		draw.circle(origin, area);
		draw.color(line);
		draw.stroke(thicness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.circle(origin, area);

		if (accessory != null) {
			accessory.draw(draw, origin, angle, area, size, line, fill, InnerLine, text, layerOfAngle, number, active);
		}

		text(draw, origin, area, text, number);
	}

}
