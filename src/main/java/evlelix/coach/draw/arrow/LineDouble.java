/*
 * Line style of code 1, drawn as two parallel edges offset by scale/16 on either side of the
 * curve, each with its own dash length (0 by default). build computes both edges and sets backward
 * and forward from their end points. render strokes each edge with its own dash, and
 * build(Model3D,…) turns each edge into continuous or dashed 3D geometry. The icon draws two
 * offset lines, and path() follows the left edge.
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

public class LineDouble extends AbstractLine {
    List<Vertex> left;
    List<Vertex> right;
	double ldash;
	double rdash;

	public LineDouble(){
		ldash = 0;
		rdash = 0;
	}
	@Override
	public int code() {
		return 1;
	}

	@Override
	public LineIcon icon() {
		return new LineIcon()  {
			@Override
			public void draw(Canvas p,double w,double jx, double jy, double ax, double ay) {
		    	 double j   = w*0.02;
		    	 float[] oldpat = null;
		    	 // The dash length is a quarter of the icon's horizontal extent; for example, from
		    	 // jx=10 to ax=50 it is 10.
		    	 float dlen   = (float)(((ax-jx)/4));

		    	 oldpat = stroke(p,rdash,oldpat,dlen);
	    
		    	 // The right-dash line is drawn first at (-j,+j) and the left-dash line second at
		    	 // (+j,-j), each after its own stroke call.
		    	 if (j<1)j=1;
			     p.line(jx-j,jy+j,ax-j,ay+j);
		    	 oldpat = stroke(p,ldash,oldpat,dlen);
		    	 p.line(jx+j,jy-j,ax+j,ay-j);
		    	 // A non-null pattern means a dashed stroke was set, so the canvas is reset to a
		    	 // plain width-1 stroke.
		    	 if (oldpat != null){
		    		   p.stroke(1);
		    	 }
		    }
		    private float[] stroke(Canvas p,double v,float[] oldpat, float dlen) {
		    	// Dash values under 0.01, or a dash shorter than 1 unit, get a plain stroke.
		    	// Otherwise the [dlen,dlen] pattern is built once and reused for the second line.
		    	if (v<0.01 || dlen<1){
		    		p.stroke(1);
		    	} else {
		    	   if (oldpat == null){
		    		   oldpat = new float[2];
		    		   oldpat[0] = oldpat[1] = dlen;
		    	   }
		           p.stroke(1,Canvas.Style.BUTT,oldpat,0);
		    	}
				return oldpat;
			}
		
		};
	}

	@Override
	public void build(double scale,ArrayList<Vertex> curve) {
		 Stripe  s          = new Stripe(curve);
		 double  arcR       = scale/16;
		 left               = s.offset(-arcR).vertices();
		 right              = s.offset(arcR).vertices();
		 backward           = Vertex.middle(left.get(0),right.get(0));
		 forward            = Vertex.middle(left.get(left.size()-1),right.get(right.size()-1));
	}

	@Override
	public void render(Draw r,double scale,int color,boolean printer) {
		if (left !=null){
			if (printer){
				r.stroke(1,Draw.Unit.PIXEL,Canvas.Style.SQUARE,1,ldash*scale);
				r.line(left);
				r.stroke(1,Draw.Unit.PIXEL,Canvas.Style.SQUARE,1,rdash*scale);
				r.line(right);
			} else {
				r.stroke(0.05*scale,Draw.Unit.METER,Canvas.Style.SQUARE,1,ldash*scale);
				r.line(left);
				r.stroke(0.05*scale,Draw.Unit.METER,Canvas.Style.SQUARE,1,rdash*scale);
				r.line(right);
			}
		}
	}

	private void build(Model3D m,Z zone,int mode,List<Vertex> line,int color,double dash){
		List<Vertex> curve = pieces(zone.scale,line,mode,3);
		// A dash below 0.01 is built as one continuous curve. Otherwise dash3D receives the dash
		// scaled by zone.scale, e.g. 0.33 at scale 3 gives 0.99.
		if (dash<0.01){
		     curve3D(m,zone,mode,curve,color);
		} else {
		     dash3D(m,zone,mode,curve,color,dash*zone.scale);
		}

	}
	
	@Override
	public void build(Model3D m, Z zone,int mode, int color) {       
		 build(m,zone,mode,left,color,ldash);
		 build(m,zone,mode,right,color,rdash);
	}
	@Override
    public Path path(Vertex start){
    	return new BasicPath(left,length,start);
    }

}
