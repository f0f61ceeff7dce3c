/*
 * Defines the ball markers a plan can show. Each subclass draws a small icon for pickers and a
 * scaled symbol on the field. A shared table holds one instance per kind and is filled on first
 * use. type() reads the plan's ball_type parameter and the current sport id to pick an entry, and
 * types() lists every entry whose sport mask overlaps a given mask. Both call init() first, which
 * needs the plan's library because two kinds load sprites from it.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Library;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.svg.Sprite;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class BallType {

	public static final String BALLTYPE = "ball_type";
	public static final double CROSS_RADIUS = 0.15; // metre
	private static final double CROSS_THICKNESS = 0.15;
	private static final double DOT_RADIUS = 0.15;
	public static final int ORANGE = 0xf08000;

	/**
	 * Shared by all plans and filled once by the first init(), so later calls keep the instances
	 * and sprites loaded from the first plan's library.
	 */
	private static BallType types[];

	protected int index;
	/**
	 * Bit mask of sports this kind applies to; a kind is offered when this mask and the sport id
	 * share at least one set bit.
	 */
	protected int sports;

	private static void init(Plan plan) {
		if (types == null) {
			types = new BallType[7];
			types[0] = new Cross(0);
			types[1] = new Fullerene(1, plan.library());
			types[2] = new Dot(2);
			types[3] = new OrangeDot(3);
			types[4] = new FrisbieDisk(4);
			types[5] = new BasketBall(5, plan.library());
			types[6] = new Puck(6);
		}
	}

	public static BallType type(Plan plan) {
		init(plan);
		int sports = Sport.instance().id();
		// The stored index is a Double compared numerically with each int index below; when absent
		// it defaults to 2, the Dot.
		Double index = (Double) plan.parameters().get(BALLTYPE);
		if (index == null)
			index = 2.0;
		// Falls back to the first kind allowed for the sport, or to Cross when none match; e.g.
		// sport 4 with stored index 1 skips Cross (9 & 4 = 0) and Fullerene, keeps Dot (-50 & 4 =
		// 4) as fallback, finds no index 1, and returns Dot.
		BallType ret = null;
		for (BallType type : types) {
			if ((type.sports & sports) == 0)
				continue;
			if (type.index == index)
				return type;
			if (ret == null)
				ret = type;
		}
		return ret == null ? types[0] : ret;
	}

	public static int count() {
		// Reports 3 until init() has run, then the table length of 7.
		return types == null ? 3 : types.length;
	}

	public static BallType[] types(Plan plan, int sports) {
		init(plan);
		ArrayList<BallType> list = new ArrayList<BallType>();
		for (BallType type : types) {
			if ((type.sports & sports) == 0)
				continue;
			list.add(type);
		}
		// Keeps table order, so positions in the returned array need not equal each kind's index.
		return (BallType[]) list.toArray(new BallType[list.size()]);
	}

	BallType(int index, int sports) {
		this.index = index;
		this.sports = sports;
	}

	public Box icon() {
		return new Box() {

			public void draw(Canvas canvas, double x, double y, double width, double height) {
				BallType.this.icon(canvas, x, y, width, height);
			}

		};
	}

	abstract void icon(Canvas canvas, double x, double y, double width, double height);

	/**
	 * radius scales the symbol in metres; s3 selects the plain-disc fallback in kinds that
	 * otherwise draw a sprite.
	 */
	abstract void draw(Draw draw, Vertex origin, double radius, int color, boolean s3);

	public int index() {
		return index;
	}

	static class Cross extends BallType {

		Cross(int index) {
			super(index, 9);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double width, double height) {
			double r = height * 0.2;
			canvas.color(0xe0e0e0);
			// Scales stroke width by the same ratio as the arms so icon and field cross match:
			// height 40 gives r = 8 and a stroke of 8.
			canvas.stroke(r / CROSS_RADIUS * CROSS_THICKNESS, Canvas.Style.BUTT);
			double cx = x + width / 2;
			double cy = y + height / 2;
			canvas.line(cx + r, cy + r, cx - r, cy - r);
			canvas.line(cx - r, cy + r, cx + r, cy - r);
			// Restores a 1-unit round stroke so later canvas drawing is unaffected.
			canvas.stroke(1, Canvas.Style.ROUND);
		}

		@Override
		void draw(Draw draw, Vertex origin, double radius, int color, boolean s3) {
			// With radius 1 each arm reaches 0.15 m along both axes and the stroke is 0.15 m wide.
			double r = CROSS_RADIUS * radius;
			draw.color(color);
			draw.stroke(CROSS_THICKNESS * radius, Draw.Unit.METER, Canvas.Style.BUTT, 2);
			draw.line(origin.x + r, origin.y + r, origin.x - r, origin.y - r);
			draw.line(origin.x - r, origin.y + r, origin.x + r, origin.y - r);
		}

		void model(Model3D model, Vertex origin, Library library, double angle) {
			model.item(new Model3D.SVGObject(origin, 0xffffff, library.object(Sport.instance().string("ball_3d")),
					angle));
		}

	}

	static class Puck extends BallType {

		Puck(int index) {
			super(index, 32);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double width, double height) {
			double r = width * 0.25;
			canvas.solid(0xe0e0e0);
			canvas.circle(x + width / 2, y + height / 2, r);
		}

		@Override
		void draw(Draw draw, Vertex origin, double radius, int color, boolean s3) {
			draw.solid(color);
			draw.circle(origin, CROSS_RADIUS * radius);
		}

		void mmmodel(Model3D model, Vertex origin, Library library, double angle) {
			model.item(new Model3D.SVGObject(origin, 0xffffff, library.object(Sport.instance().string("ball_3d")),
					angle));
		}

	}

	static class Dot extends BallType {

		Dot(int index) {
			// Mask -50 in two's complement has every bit set except 0, 4 and 5, so Dot is offered
			// for any sport id with a bit outside those three.
			super(index, -50);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double width, double height) {
			double r = width * 0.25;
			canvas.solid(0xe0e0e0);
			canvas.circle(x + width / 2, y + height / 2, r);
		}

		@Override
		void draw(Draw draw, Vertex origin, double radius, int color, boolean s3) {
			draw.solid(color);
			draw.circle(origin, DOT_RADIUS * radius);
		}

		void model(Model3D model, Vertex origin, Library library, double angle) {
			model.item(new Model3D.SVGObject(origin, 0xffffff, library.object(Sport.instance().string("ball_3d")),
					angle));
		}

	}

	static class OrangeDot extends BallType {

		OrangeDot(int index) {
			super(index, 14);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double width, double height) {
			double r = width * 0.25;
			canvas.stroke(2);
			// Fills the disc orange, then outlines it in light grey with the 2-unit stroke set
			// above.
			canvas.solid(ORANGE);
			canvas.circle(x + width / 2, y + height / 2, r);
			canvas.color(0xe0e0e0);
			canvas.circle(x + width / 2, y + height / 2, r);
		}

		@Override
		void draw(Draw draw, Vertex origin, double radius, int color, boolean s3) {
			draw.solid(ORANGE);
			draw.circle(origin, CROSS_RADIUS * radius);
			// The outline takes the caller's colour while the fill stays orange.
			draw.stroke(.05, Draw.Unit.METER);
			draw.color(color);
			draw.circle(origin, CROSS_RADIUS * radius);
		}

	}

	static class Fullerene extends BallType {

		Bitmap icon;
		private Sprite svg;

		Fullerene(int index, Library library) {
			super(index, 1);
			svg = library.object("ball2d").sprite();
			int size = Utility.inch(0.4);
			icon = new Bitmap("image/football_ball.png").scale(size, size);

		}

		@Override
		void icon(Canvas canvas, double x, double y, double width, double height) {
			// Fits a square of the shorter side centred in the box: 60 by 40 gives a 40-pixel
			// image shifted 10 right.
			int s = (int) (width < height ? width : height);
			canvas.image(icon, x + (width - s) / 2, y + (height - s) / 2, s, s);
		}

		@Override
		void draw(Draw draw, Vertex origin, double radius, int color, boolean s3) {
			// Falls back to a plain disc of 0.15 times radius when the sprite is missing or s3 is
			// set.
			if (svg == null || s3) {
				double r = CROSS_RADIUS * radius;
				draw.solid(color);
				draw.circle(origin.x, origin.y, r);
			} else {
				draw.sprite(svg, origin, 0.01 * radius);
			}
		}

	}

	static class FrisbieDisk extends BallType {

		Bitmap icon;

		FrisbieDisk(int index) {
			super(index, 16);
			int size = Utility.inch(0.3);
			icon = new Bitmap("image/frizbi.png").scale(size, size);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double width, double height) {
			int s = (int) (width < height ? width : height);
			canvas.image(icon, x + (width - s) / 2, y + (height - s) / 2, s, s);
		}

		@Override
		void draw(Draw draw, Vertex origin, double radius, int color, boolean s3) {
			// White disc with an outer rim and an inner ring at two thirds of the radius, both in
			// the caller's colour.
			draw.solid(0xffffff);
			draw.circle(origin, CROSS_RADIUS * radius);
			draw.color(color);
			draw.stroke(.05, Draw.Unit.METER);
			draw.circle(origin, CROSS_RADIUS * radius);
			draw.stroke(.03, Draw.Unit.METER);
			draw.circle(origin, CROSS_RADIUS * radius * .66);
		}

	}

	static class BasketBall extends BallType {

		Bitmap icon;

		private Sprite svg;

		BasketBall(int index, Library library) {
			super(index, 4);
			svg = library.object("basketball-ball").sprite();
			int size = Utility.inch(0.4);
			icon = new Bitmap("image/football_ball.png").scale(size, size);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double width, double height) {
			// Draws nothing when the library has no sprite for this kind.
			if (svg != null) {
				double r = width * 0.03;
				svg.draw(canvas, x + width / 2, y + height / 2, r, r);
			}
		}

		@Override
		void draw(Draw draw, Vertex origin, double radius, int color, boolean s3) {
			if (svg == null || s3) {
				double r = CROSS_RADIUS * radius;
				draw.solid(color);
				draw.circle(origin.x, origin.y, r);
			} else {
				draw.sprite(svg, origin, 0.01 * radius);
			}
		}

	}

}
