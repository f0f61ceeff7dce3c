/*
 * Registers portrait and landscape handball templates and, in build, describes the field. build
 * sets scale values, adds fill choices and fills numbered layer groups with polygons, lines,
 * circles and arcs placed relative to a few anchor points. Each shape is handed the group it
 * belongs to at construction, so most results are discarded. build returns the outer border
 * polygon.
 */
package evlelix.coach.draw.field;

public class HandballTemplate extends Template {
	static void factorize() {
		// Both factories share id 2 and the sport key; only the name and the boolean differ, false
		// for portrait and true for landscape.
		TemplateFactory.register(new TemplateFactory(2, "handball-portrait", "handball", false) {
			@Override Template instance() { return new HandballTemplate(); }
		});
		TemplateFactory.register(new TemplateFactory(2, "handball-landscape", "handball", true) {
			@Override Template instance() { return new HandballTemplate(); }
		});
	}
	/**
	 * Clears bit 0x20000 and sets bit 0x80 in the given flags; for example 0x20001 becomes 0x81.
	 */
	@Override int sample(int positioning) { return (positioning & ~0x20000) | 0x80; }
	@Override VertexCalculator[] build() {
		focus = 30.0;
		distance = 60.0;
		font = 0.8;
		width = new Dimension(20.0);
		length = new Dimension(40.0);
		main = 4096;
		aux = 8192;
		basic = 110850;
		sample = 4226;
		// The first seven choices share mask 1919 and give plain or two-color diagonal fills; the
		// last four share mask 15728640 and take no fill.
		new Choice(variants, 1025, 1919, color(16777215));
		new Choice(variants, 2, 1919, color(6015474));
		new Choice(variants, 258, 1919, diagonal(6015474, 1224682));
		new Choice(variants, 4, 1919, color(15789885));
		new Choice(variants, 516, 1919, diagonal(15789885, 1224682));
		new Choice(variants, 8, 1919, color(14708736));
		new Choice(variants, 24, 1919, diagonal(14708736, 11554816));
		new Choice(variants, 0, 15728640);
		new Choice(variants, 1048576, 15728640);
		new Choice(variants, 2097152, 15728640);
		new Choice(variants, 4194304, 15728640);
		VertexCalculator[] borders = frame(2.0);
		VertexCalculator[] lines = frame();
		// Center and bottom sit at x 0.5 on the two ends y 0.0 and 1.0, left and right at y 0.5 on
		// the x ends; later shapes are offset from these with R.
		VertexCalculator center = F(0.5, 0.0);
		VertexCalculator bottom = F(0.5, 1.0);
		VertexCalculator left = F(0.0, 0.5);
		VertexCalculator right = F(1.0, 0.5);
		VertexCalculator middle = F(0.5, 0.5);
		Group svg = new Group(this, 0, 16777215, 16777215);
		new Group(this, svg, 1, 6015474);
		new Group(this, svg, 2, 15715635);
		new Group(this, svg, 3, 14708736);
		new Polygon(svg, borders);
		Group marks = new Group(this, 8, 1224682, 1224682);
		new Group(this, marks, 9, 1224682);
		new Group(this, marks, 4, 11554816);
		new Round(marks, center, 1.58, 6.0, false, true);
		new Round(marks, bottom, 1.58, 6.0, true, true);
		Group gray = new Group(this, 7, 0x40FFFFFF, 0x30000000);
		new Round(gray, center, 1.58, 9.0, false, false);
		new Round(gray, bottom, 1.58, 9.0, true, false);
		// Clears the same bit 0x80 that sample sets, once the gray arcs exist.
		uses &= ~0x80;
		Group holes = new Group(this, 13, 0x50000000, 16777215);
		for(VertexCalculator[] polygon : sides(2.0)) {
			new Polygon(holes, polygon);
		}
		new Polygon(new Group(this, 10, 0, 0x000000, 0.02), borders);
		Group grid = new Group(this, 12, 0xE0E0E0, 0x404040, 0.1);
		new Polygon(grid, lines);
		new Line(grid, left, right);
		new Circle(grid, middle, 2.0);
		new Round(grid, center, 1.58, 6.0, false, false);
		new Round(grid, bottom, 1.58, 6.0, true, false);
		// Cross bars 1.2 wide at 7 from center and bottom; the signs +7 and −7 point both into the
		// field.
		VertexCalculator bar = R(0.0, 7.0, center);
		new Line(grid, R(+0.6, 0.0, bar), R(-0.6, 0.0, bar));
		bar = R(0.0, -7.0, bottom);
		new Line(grid, R(+0.6, 0.0, bar), R(-0.6, 0.0, bar));
		Group lowmarks = new Group(this, 13, 0xE0E0E0, 0x404040, 0.1);
		new Sixth(lowmarks, center, 1.58, 9.0, 0.3, false);
		new Sixth(lowmarks, bottom, 1.58, 9.0, 0.3, true);
		bar = R(0.0, 4.0, center);
		new Line(lowmarks, R(+0.12, 0.0, bar), R(-0.12, 0.0, bar));
		bar = R(0.0, -4.0, bottom);
		new Line(lowmarks, R(+0.12, 0.0, bar), R(-0.12, 0.0, bar));
		double gateLeft = 4.45;
		double gateRight = 0.25;
		Group gates = new Group(this, 14, 0xE0E0E0, 0x404040, 0.1);
		// Each side gets two 0.25-long ticks at ±4.45 from its midpoint, pointing inward: +x from
		// left, −x from right.
		new Line(gates, R(0.0, gateLeft, left), R(gateRight, gateLeft, left));
		new Line(gates, R(0.0, -gateLeft, left), R(gateRight, -gateLeft, left));
		gates = new Group(this, 15, 0xE0E0E0, 0x404040, 0.1);
		new Line(gates, R(0.0, gateLeft, right), R(-gateRight, gateLeft, right));
		new Line(gates, R(0.0, -gateLeft, right), R(-gateRight, -gateLeft, right));
		double mark = 4.0;
		// Layers 20, 21 and 22 use mark 4, 5 and 6, so each draws mark−1 rays per anchor at
		// multiples of π/mark, e.g. layer 20 at 3π/4, π/2 and π/4 around center and the same plus
		// π around bottom. A ray runs from radius 1.0 to 11.1 − 2.3·sin(angle): 8.8 at π/2, about
		// 9.47 at π/4. The t > 0.1 bound ends the float countdown before 0.
		for(int layer = 20; layer <= 22; layer++) {
			Group text = new Group(this, layer, 0x40000000, 0x40000000, 0.007);
			double step = Math.PI / mark;
			for(double t = mark-1.0; t > 0.1; t -= 1.0) {
				double angleMark = step * t;
				double radius = 11.1 - Math.sin(angleMark) * 2.3;
				double thickness = 1.0;
				new Line(text, R(thickness*Math.cos(angleMark), thickness*Math.sin(angleMark), center), R(radius*Math.cos(angleMark), radius*Math.sin(angleMark), center));
				angleMark += Math.PI;
				new Line(text, R(thickness*Math.cos(angleMark), thickness*Math.sin(angleMark), bottom), R(radius*Math.cos(angleMark), radius*Math.sin(angleMark), bottom));
			}
			mark += 1.0;
		}
		Group center3sec = new Group(this, 13, 0xE0E0E0, 0x404040, 0.15);
		new Line(center3sec, R(-1.5, +0.05, center), R(1.5, +0.05, center));
		new Line(center3sec, R(-1.5, -0.05, bottom), R(1.5, -0.05, bottom));
		Group posts = new Group(this, 13, 0xD0D0D0, 0x404040, 0.1, false);
		new FixedGates(posts, 3.0, 2.0, 1.0, 1, 0.03);
		return borders;
	}
}
