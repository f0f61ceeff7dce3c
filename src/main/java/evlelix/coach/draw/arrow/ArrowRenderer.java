/*
 * Holds one arrow style as a line plus begin and end knobs, decoded from a code whose three low
 * bytes select each part. code() packs them back in the same layout. build() must run before
 * render(), because it lays out the line geometry that the knobs attach to and sets scale. model()
 * feeds the same parts into a 3D model, and path() exposes the line's path.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.gadgets.TextProperties;
import evlelix.coach.property.PolylineProperty;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Path;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class ArrowRenderer {

	public static final int PURPOSE_GENERAL = 0;
	public static final int PURPOSE_RUN = 1;
	/**
	 * 0x11 is PURPOSE_BALL | PURPOSE_RUN, and 0x30 also contains the 0x10 bit.
	 */
	public static final int PURPOSE_RUN_BALL = 0x11;
	public static final int PURPOSE_BALL = 0x10;
	public static final int PURPOSE_SHOT = 0x30;

	AbstractLine line;
	KnobAbstraction begin;
	KnobAbstraction end;
	double scale;
	String length;

	public static int purpose(int code) {
		if (code == PreferencesPanel.arrow_run) return PURPOSE_RUN;
		if (code == PreferencesPanel.arrow_run_ball) return PURPOSE_RUN_BALL;
		if (code == PreferencesPanel.arrow_ball) return PURPOSE_BALL;
		if (code == PreferencesPanel.arrow_shot) return PURPOSE_SHOT;
		// Any code without a matching preference falls back to PURPOSE_GENERAL.
		return PURPOSE_GENERAL;
	}

	public ArrowRenderer(int code) {
		load(code);
	}

	protected void build(Arrow arrow, PolylineProperty property, int userTransform, double scale, TextProperties tp) {
		line.build(arrow, property, userTransform, scale, begin, end);
		this.scale = scale;
		// The length label includes both knob offsets at this scale, in addition to the line
		// length.
		this.length = tp.convert(line.length + begin.offset(scale) + end.offset(scale), 1);
	}

	public void load(int code) {
		line = AbstractLine.instantiate((code) & 0xff);
		begin = KnobAbstraction.instantiate((code >> 8) & 0xff);
		end = KnobAbstraction.instantiate((code >> 16) & 0xff);
	}

	public int code() {
		return line.code() | (begin.code() << 8) | (end.code() << 16);
	}

	public int purpose() {
		return purpose(code());
	}

	public void render(Draw draw, int userTransform, boolean output) {
		draw.color(userTransform);
		line.render(draw, scale, userTransform, output);
		// This stroke is set after the line is drawn, so it applies only to the two knobs.
		draw.stroke(0.05 * scale, Draw.Unit.METER, Canvas.Style.SQUARE, 2);
		// The begin knob attaches at line.from facing backward, and the end knob at line.to facing
		// forward.
		begin.render(draw, scale, line.from, line.backward, userTransform, output);
		end.render(draw, scale, line.to, line.forward, userTransform, output);
	}

	public void model(Model3D model, Z z, int userTransform, int facet) {
		line.build(model, z, userTransform, facet);
		begin.build(model, z, true, line.from, line.backward, facet);
		end.build(model, z, false, line.to, line.forward, facet);
	}

	public Path path(Vertex z) {
		return line.path(z);
	}
}
