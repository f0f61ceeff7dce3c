/*
 * Line style for codes 9 to 12 that decorates a path with short arcs. build samples the curve into
 * main and stores the neighbour angle at each interior point; for codes 11 and 12 it also builds a
 * parallel side line offset by scale/16. render draws arcs at chosen points, then the side line,
 * then dots for code 10, and falls back to a straight segment for short paths. ArcIcon paints the
 * same pattern in miniature, and path() follows main.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Path;
import evlelix.core.geometry.Stripe;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

public class LineArcs extends AbstractLine {
	int code;
    List<Vertex>  main;
    List<Vertex>  side;
    double[]      angle;

    public LineArcs(int c){
    	code = c;
    }
	
	static class ArcIcon extends LineIcon {
		int code;
		ArcIcon(int c){code = c;}
		@Override
		public void draw(Canvas p,double w,double jx, double jy, double ax, double ay) {
			// Offsets grow with the icon width but never drop below 1; for example, 0.4 for w=20
			// becomes 1.
			double  j = w*0.02;
			if (j<1)j=1;
			p.stroke(1);
			if (code == 11){
			   p.line(jx+j,jy-j,ax+j,ay-j);
			   arc(p,w,jx,jy,ax,ay,0.3,1);
			   arc(p,w,jx,jy,ax,ay,0.7,1);
			}
			if (code == 12){
			   p.line(jx-j,jy+j,ax-j,ay+j);
			   arc(p,w,jx,jy,ax,ay,0.3,-1);
			   arc(p,w,jx,jy,ax,ay,0.7,-1);
			}
			if (code == 9 || code == 10){
			   arc(p,w,jx,jy,ax,ay,0.3,1);
			   arc(p,w,jx,jy,ax,ay,0.7,1);
			   arc(p,w,jx,jy,ax,ay,0.5,-1);
			   if (code == 10){
				   p.solid();
				   p.circle((ax+jx)/2, (ay+jy)/2, 2*j);
			   }
			}
			
		}
		/**
		 * Places a quarter circle of radius 0.15w at the tension fraction along the segment,
		 * shifted 0.03w diagonally by dir. A negative dir starts it at angle 0, otherwise at π.
		 */
		private void arc(Canvas p,double w,double jx, double jy, double ax, double ay,double tension,double dir){
			p.arc(jx+(ax-jx)*tension+w*0.03*dir,
			      jy+(ay-jy)*tension-w*0.03*dir,
			      w*0.15,
			      dir<0?0:Math.PI,Math.PI/2);
		}
		
	}
	
	@Override
	public int code() {
		return code;
	}

	@Override
	public LineIcon icon() {
		return new ArcIcon(code);
	}

	@Override
	public void build (double scale,ArrayList<Vertex> curve) {
		Stripe  s          = new Stripe(curve);
		double  arcR       = scale/16;
		main               = pieces(scale,curve,0,4);
		// Angles are computed only for more than three points, the same test render uses before
		// reading them. Indices 0 and last stay 0.
		if (main.size()>3){
			angle = new double[main.size()];
		    for (int i = main.size()-2;i>0;i--){ 
		        angle[i] = Vertex.angle(main.get(i-1),main.get(i+1));
		    }
		}
		// Code 12 offsets the side line by +scale/16 and code 11 by -scale/16; the other codes get
		// no side line.
		side               = (code==12||code==11)?s.offset(code==12?arcR:-arcR).vertices():null;
		backward           = main.get(0);
		forward            = main.get(main.size()-1);
	}

	@Override
	public void render(Draw r,double scale,int color,boolean printer) {
		if (printer){
 		    r.stroke(1,Draw.Unit.PIXEL,Canvas.Style.SQUARE);			
		} else {
		    r.stroke(0.05*scale,Draw.Unit.METER,Canvas.Style.SQUARE);
		}
		if (main.size()>3){
		  // Each arc spans ±60° around the direction perpendicular to the local angle.
		  double ang = 2*Math.PI/6;
		  for (int i=angle.length-2;i>0;i--){
		      // Odd points get arcs on the +90° side, or on the -90° side for code 11. Even points
		      // get -90° arcs only for codes 9 and 10. With six points, code 9 draws at i=4, 3, 2
		      // and 1 on alternating sides, while codes 11 and 12 draw only at i=3 and 1.
		      int dir = 0;
			  if ((i & 1)==1){
				  if (code==11){
					  dir = -1;
				  }else 
				  dir = 1;
			  } else if (code==9||code==10){
				  dir = -1;
			  }
			  if (dir!=0){
			     double dangle = angle[i]+dir*Math.PI/2;
			     r.arc(main.get(i),0.2*scale,dangle-ang,2*ang);
			  }
		  }
		  if (side!=null){
		     r.line(side);
		  }
		  // Dots have a fixed radius of 0.09 whatever the scale. They go on every second point,
		  // counting down from length-2.
		  if (code==10){
			 r.solid(color);
		     for (int i=angle.length-2;i>=0;i-=2){
		    	 r.circle(main.get(i),0.09);
		     }
		  }
		} else {
		   // Three or fewer sampled points collapse to one straight segment from the first point
		   // to the last.
		   r.line(main.get(0),main.get(main.size()-1));
		}
		   
	}

	@Override
	public void build(Model3D m, Z zone,int mode,int color) {}
    
	@Override
    public Path path(Vertex start){
    	return new BasicPath(main,length,start);
    }


}
