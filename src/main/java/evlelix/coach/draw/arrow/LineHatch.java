/*
 * Line style of code 13, drawn as short cross ticks along the curve. build samples the curve into
 * main and stores, for each point, the direction perpendicular to the path. render draws a tick of
 * half-length 0.2·scale through every point along that direction. The icon draws evenly spaced
 * ticks, and path() follows main.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Path;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

public class LineHatch extends AbstractLine {
    List<Vertex> main;
    double[]     angle;

	@Override
	public int code() {
		return 13;
	}

	@Override
	public LineIcon icon() {
		return new LineIcon() {
			@Override
			public void draw(Canvas p, double w, double jx, double jy, double ax, double ay) {
				double  wx   = ax-jx;
				double  wy   = ay-jy;
				double  bx   = wx*0.15;
				double  by   = wy*0.15;
				p.stroke(1);
				// Ticks at 0.12, 0.26, … 0.82 of the segment give six marks. Each reaches 15% of
				// the segment vector to either side along the mirrored diagonal.
				for (double d =0.12;d<0.93;d+=0.14){
				    double x = jx+d*wx;
				    double y = jy+d*wy;
				    p.line(x+bx,y-by,x-bx,y+by);
				}				
			}
		};
	}

	@Override
	public void build(double scale, ArrayList<Vertex> curve) {
		main          = pieces(scale,curve,0,4);
		double dangle = Math.PI/2;
		// Interior points take the angle between their neighbours, and the two end points take
		// their single segment; π/2 is then added to turn each angle across the path. With fewer
		// than two points, angle is left unset and render skips drawing.
		if (main.size()>1){
			angle = new double[main.size()];
		    for (int i = main.size()-2;i>0;i--){ 
		        angle[i] = Vertex.angle(main.get(i-1),main.get(i+1))+dangle;
		    }
		    angle[0] = Vertex.angle(main.get(0),main.get(1)) + dangle;
		    angle[angle.length-1] = Vertex.angle(main.get(angle.length-2),main.get(angle.length-1))+dangle;
		}
		backward           = main.get(0);
		forward            = main.get(main.size()-1);
	}

	@Override
	public void render(Draw r, double scale, int color, boolean printer) {
		if (printer){
		    r.stroke(1,Draw.Unit.PIXEL,Canvas.Style.SQUARE);			
		} else {
	 	    r.stroke(0.05*scale,Draw.Unit.METER,Canvas.Style.SQUARE);
		}
		if (main.size()>1){
		  double l = scale*0.2;
		  for (int i=main.size()-1;i>=0;i--){
			  // Example at scale 1: each tick runs 0.2 either side of its point, 0.4 long in all.
			  Vertex v = new Vertex(l*Math.cos(angle[i]),l*Math.sin(angle[i]));
			  r.line(new Vertex(main.get(i),v),new Vertex(main.get(i),v.negative()));
		  }

		}
		   
	}

	@Override
	public void build(Model3D m, Z zone, int mode, int color) {
	}
    
	@Override
    public Path path(Vertex start){
    	return new BasicPath(main,length,start);
    }

}
