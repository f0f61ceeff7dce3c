/*
 * Arrow-head end marker with an optional crossbar. The head is a triangle whose base sits
 * offset(scale) back from its point, and when stick is true a perpendicular bar of the same
 * half-width is added. render draws this in 2D, build adds the same shapes to a Model3D through
 * the zone helpers, and icon draws a small diagonal version on a Canvas.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

public class KnobArrowStick extends KnobAbstraction {
	/**
	 * KnobAbstraction holds one instance of this class, so this flag is seen by every caller of
	 * instantiate(ARROWSTICK).
	 */
	boolean stick = true;
	@Override
	public int code() {
		return ARROWSTICK;
	}

	@Override
	public double offset(double scale) {
		return scale/2;
	}

	@Override
	public boolean arrow() {
		return true;
	}

	@Override
	public void render(Draw r,double scale,Vertex tip, Vertex pos,int color,boolean trans) {
		// Half the base width of the head. At scale 1 the base lies 0.5 back from the tip and
		// spans ±0.167 across it.
		double width = offset(scale)/3;
		Vertex  dir  = new Vertex(pos,tip.negative()).unit();
		Vertex  norm = dir.normal();
		Vertex  c    = new Vertex(tip,new Vertex(dir,offset(scale)));
		ArrayList<Vertex> l = new ArrayList<Vertex>();
		
		l.add(tip);
		l.add(new Vertex(c,new Vertex(norm,width)));
		l.add(new Vertex(c,new Vertex(norm.negative(),width)));

		// When not translucent, the triangle is filled with the solid colour and then color is set
		// for the strokes that follow. Otherwise the polygon is drawn with whatever state is
		// current.
		if (!trans){
		   r.solid(color);
		   r.polygon(l);
		   r.color(color);
		} else {
		   r.polygon(l);
		}
		if (stick){
			  r.line(new Vertex(tip,new Vertex(norm,width)),
						  new Vertex(tip,new Vertex(norm.negative(),width)));
		}
	   
	}
	 
	@Override
	public void build(Model3D m, Z zone, boolean fore, Vertex pos,Vertex tip, int color) {
		Vertex bottom = zone.bottom(pos, fore);
		double width = offset(zone.scale)/3;
		Vertex  dir  = new Vertex(tip,pos.negative()).unit();
		Vertex  norm = dir.normal();
		Vertex  c    = new Vertex(pos,new Vertex(dir,offset(zone.scale)));
		ArrayList<Vertex> l = new ArrayList<Vertex>();     
			l.add(bottom);
			l.add(zone.arrow(new Vertex(c,new Vertex(norm,width)),fore));
			l.add(zone.arrow(new Vertex(c,new Vertex(norm.negative(),width)),fore));
			// In a flat zone the head and crossbar go on the floor at pos. Otherwise they become
			// items, with the bar moved to the zone's bottom point.
			if (zone.height.flat()){
				m.floor(new Model3D.Path(l,-1,0,color));
				if (stick){
					  m.floor(new Model3D.Line(new Vertex(pos,new Vertex(norm,width)),
											   new Vertex(pos,new Vertex(norm.negative(),width)),
											   color,thickness(zone.scale)));
				}
			} else {
				m.item(new Model3D.Path(l,color,0,color));
				if (stick){
					  m.item(new Model3D.Line(new Vertex(bottom,new Vertex(norm,width)),
											  new Vertex(bottom,new Vertex(norm.negative(),width)),
											  color,thickness(zone.scale)));
				}
			}   
	}

	@Override
	public double icon(Canvas p,double x, double y,double size) {
		// Example size 100: l=-11, h≈-7.78 and r=-12, which puts the head apex at (x-7.78, y-7.78)
		// and returns 2h+r≈-27.6.
		double l = -0.11*size;
		double h = (l/1.414);
		double r = -0.12*size;
		if (stick){
		   p.line(x,y+l,x+l,y);
		}
		p.line(x+h,y+h,x+h+r+l,y+h+r);
		p.line(x+h,y+h,x+h+r,y+h+r+l);
		p.line(x+h+r,y+h+r+l,x+h+r+l,y+h+r);
		return 2*h+r;
	}

}
