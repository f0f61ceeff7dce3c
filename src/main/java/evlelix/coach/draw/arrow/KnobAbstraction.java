/*
 * Base for arrow end markers, each identified by an integer code and able to draw itself in 2D,
 * add itself to a 3D model and paint a small icon. instantiate maps a code to a shared instance
 * held in the static fields below, so callers asking for the same code get the same object.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public abstract class KnobAbstraction {
    public static final int NONE      = 0;
    public static final int STICK     = 1;
    public static final int ARROW     = 2;
	public static final int ARROWSTICK= 3;
	public static final int CIRCLE    = 4;
	public static final int ARC       = 5;
	public static final int DOUBLESTICK= 6;
	public static final int V         = 7;
	public static final int LONGSTICK = 8;

	/**
	 * Codes with no case, including NONE (0) and any negative or unknown value, return the none
	 * instance rather than null.
	 */
	public static KnobAbstraction instantiate(int type){
		switch (type){
		   case STICK                : return stick;
		   case ARROW                : return arrow;
		   case ARROWSTICK           : return arrowstick;
		   case CIRCLE               : return circle;
		   case ARC                  : return arc;
		   case DOUBLESTICK          : return doublestick;
		   case V                    : return v;
		   case LONGSTICK            : return longstick;
		}
	    
		return none;

	}


	public abstract int code();
	public abstract double offset(double scale);
	/**
	 * The default stroke width is 5% of scale, e.g. 0.1 at scale 2. The subclasses here use it for
	 * their 3D lines.
	 */
	public double thickness(double scale){
		return scale*0.05;
	}
	public abstract boolean arrow();
	public abstract void render(Draw draw,double scale,Vertex pos,Vertex dir,int color,boolean fore);
	public abstract void build(Model3D m,Z zone,boolean fore,Vertex pos,Vertex dir,int color);
	/**
	 * Returns a double whose meaning is up to each subclass; the two shown here return amounts
	 * derived from size.
	 */
	public abstract double               icon(Canvas p,double x,double y,double size);
	
	static final KnobAbstraction none  = new KnobNone();
	static final KnobAbstraction stick = new KnobStick();
	static final KnobAbstraction arrow = new KnobArrow();
	static final KnobAbstraction arrowstick = new KnobArrowStick();
	static final KnobAbstraction circle = new KnobCircle();
	static final KnobAbstraction arc = new KnobArc();
	static final KnobAbstraction doublestick = new KnobDoubleStick();
	static final KnobAbstraction v  = new KnobV();
	static final KnobAbstraction longstick  = new KnobLongStick();
}
