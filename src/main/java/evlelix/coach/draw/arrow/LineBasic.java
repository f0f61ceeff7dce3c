/*
 * Base for single-stroke line styles that draw a stored curve, with thickness, dash and join limit
 * set by subclasses. path() follows the separate path list, not curve.
 */
package evlelix.coach.draw.arrow;

import evlelix.core.draw.Draw;
import evlelix.core.draw.Path;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

public abstract class LineBasic extends AbstractLine {
	ArrayList<Vertex> curve;
	ArrayList<Vertex> path;
	double thickness = 0.05;
	double dash      = 0;
	int limit = 2;
	@Override
	public double thickness(double scale){
		// The reported thickness is at least 0.08 times scale, so the default 0.05 yields 0.16 at
		// scale 2. render, by contrast, strokes with the unclamped value.
		double t = thickness;
		if (t<0.08)t=0.08;
		return scale*t;
	}
	@Override
	public void render(Draw r,double scale,int color,boolean printer) {
		// Nothing is drawn until a subclass has set curve.
		if (curve!=null){
			if (printer){
			   r.stroke(1,Draw.Unit.PIXEL,Canvas.Style.SQUARE,1,dash*scale);			
			} else {
			   r.stroke(thickness*scale,Draw.Unit.METER,Canvas.Style.SQUARE,limit,dash*scale);
			}
		    r.line(curve);
		}
	}

	@Override
    public Path path(Vertex start){
    	return new BasicPath(path,length,start);
    }

}
