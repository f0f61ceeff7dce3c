/*
 * Draws a handball blocking marker: two parallel bars across the facing direction, joined by a
 * short stem. copy makes per-scene copies through the HandballExtension copy constructor. Sizes
 * come from the shared player_size parameter, so the marker scales with the players.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class HandballBlocking extends HandballExtension {
	
	public HandballBlocking(Plan plan, Vertex origin) { super(plan, origin); }
	public HandballBlocking(Plan plan, Atom node) { super(plan, node); }

	public HandballBlocking(Model model, int scene, HandballBlocking master) { 
		super(model, scene, master); 
	}

	//--

	@Override
	public void draw(Draw draw, int scene, boolean active) {
		double size = plan.parameter("player_size");
		double r = size / 2;
		double thick = size * LINETHICKNESS;
		double h = r * 0.25; 
		double z = r * 0.8;
		// 1.571 is about π/2. It turns the stored angle a quarter turn, so the bars run across it.
		double a = angle.value() + 1.571;
		Vertex origin = this.origin.value();
		// The second bar sits h = r/4 behind the origin along a. The stem runs the same distance h
		// forward from the origin.
		Vertex offset = polar(this.origin.value(), -h, a);

	    // Only scene 1 gets the dark line color; every other scene draws the marker in light gray.
	    draw.color(scene == 1 ? LINECOLOR : 0xE0E0E0);
		draw.stroke(thick, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.line(polar(origin, z, a + 1.571), polar(origin, z, a - 1.571));
		draw.line(polar(offset, z, a + 1.571), polar(offset, z, a - 1.571));
		draw.line(origin, polar(this.origin.value(), h, a));
	}

	//--

	@Override
	public Sketch copy(Model model, int scene) {
		return new HandballBlocking(model, scene, this);  
	} 

	//--

	@Override
	public String name() { return "handball_blocking"; }
}
