/*
 * End marker that is only a crossbar, one scale long and perpendicular to the line at its end. It
 * reports no arrowhead and an offset of 0.005 whatever the scale. render, build and icon draw that
 * bar in 2D, in a Model3D and on a Canvas.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class KnobLongStick extends KnobAbstraction {
	@Override
	public int code() {
		return LONGSTICK;
	}

	@Override
	public double offset(double scale) {
		return 0.005;
	}

	@Override
	public boolean arrow() {
		return false;
	}

	@Override
	public void render(Draw r, double scale, Vertex tip,Vertex pos,int color, boolean trans) {
		// A half-length of scale/2 on each side of tip gives a bar whose total length is scale.
		double w = scale/2;
		Vertex  n = new Vertex(pos,tip.negative()).normal();
		
		r.line(new Vertex(tip,new Vertex(n,w)),
			   new Vertex(tip,new Vertex(n.negative(),w)));
		   
	}

	@Override
	public void build(Model3D m, Z zone, boolean fore, Vertex pos,Vertex tip, int color) {
		Vertex bottom = zone.bottom(pos, fore);
		double w = zone.scale/2;
		Vertex  n = new Vertex(tip,pos.negative()).normal();
		
        // Flat zones draw the bar on the floor at pos. Raised zones draw it as an item at the
        // zone's bottom point.
        if (zone.height.flat()){
        	m.floor(new Model3D.Line(new Vertex(pos,new Vertex(n,w)),
					                 new Vertex(pos,new Vertex(n.negative(),w)),color,thickness(zone.scale)));
        } else {
        	m.item(new Model3D.Line(new Vertex(bottom,new Vertex(n,w)),
        			                new Vertex(bottom,new Vertex(n.negative(),w)),color,thickness(zone.scale)));		
        }
 
	}
	@Override
	public double icon(Canvas p,double x, double y,double size) {
		// Example size 100: l=14, so the diagonal runs from (x, y-14) to (x-14, y) and the method
		// returns about 9.9.
		double l = size*0.14;
		p.line(x,y-l,x-l,y);
		return l/1.414;
	}
}
