/*
 * Draws a blocking marker for a handball extension sketch: a bar through the origin with two end
 * hooks on one side and a short stub on the other. Every length comes from the plan's
 * "player_size" parameter. copy builds a new instance through the copy constructor.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class HandballOcclusion extends HandballExtension {

	public HandballOcclusion(Plan plan, Vertex position) {
		super(plan, position);
	}

	public HandballOcclusion(Plan plan, Atom a) {
		super(plan, a);
	}

	public HandballOcclusion(Model model, int id, HandballOcclusion original) {
		super(model, id, original);
	}

	public void draw(Draw draw, int selected, boolean dark) {
		// All sizes scale from player_size; a value of 2 gives a half size of 1, a border of 0.1,
		// hooks of 0.25 and a bar of ±0.8 around the origin.
		double plenare = plan.parameter("player_size");
		double plplayer = plenare / 2;
		double plborder = plenare * 0.05;
		double plbar = plplayer * 0.25;
		double plzone = plplayer * 0.8;
		// ang is the angle plus about π/2. pos1 and pos2 at ang±π/2 therefore lie along the
		// sketch's own angle, and the hooks at ang−π point opposite to the stub drawn toward ang.
		double ang = angle.value() + 1.571;

		Vertex c0 = origin.value();
		Vertex pos1 = polar(c0, plzone, ang + 1.571);
		Vertex pos2 = polar(c0, plzone, ang + -1.571);
		// Selection state 1 draws in near-black; any other value draws in light grey.
		draw.color(selected == 1 ? 0x181818 : 0xe0e0e0);
		draw.stroke(plborder, Draw.Unit.METER, Canvas.Style.SQUARE, 2D);
		draw.line(pos1, pos2);
		draw.line(pos1, polar(pos1, plbar, ang - 3.141));
		draw.line(pos2, polar(pos2, plbar, ang - 3.141));
		draw.line(c0, polar(origin.value(), plbar, ang));

	}

	public Sketch copy(Model model, int minid) {
		return new HandballOcclusion(model, minid, this);
	}

	@Override
	public String name() {
		return "handball_occlusion";
	}
}
