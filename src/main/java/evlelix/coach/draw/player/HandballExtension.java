/*
 * Abstract base for handball markers placed on a plan, holding an origin, an angle and a layer as
 * plan-bound properties. There are three ways to construct one: at a point on scene 1's layer,
 * from a saved node, or as a copy of a master for a model and scene. Every constructor ends with
 * update, which rebuilds the bounds. Scene insertion and deletion shift the layer so the marker
 * keeps its scene. tool lazily builds a mover and a selector that drag, rotate, resize and remove
 * the marker.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

// COACH DRAW HANDBALL EXTENSION

public abstract class HandballExtension extends Sketch3D implements SingleSceneSketch, OriginedSketch {
	/**
	 * The quarter-turn offset between the stored angle and the drawn direction. click subtracts
	 * it, and transform adds it back.
	 */
	private final static double BASEROTATION = Math.PI / 2;
	
	protected final static double LINETHICKNESS = 0.05;
	protected final static int LINECOLOR = 0x181818;
	
	protected Plan plan;
	protected VertexProperty origin;
	protected LayerProperty layer;
	protected DoubleProperty.Angle angle;
	protected Tool mover;
	protected Tool selector;

	public HandballExtension(Plan plan, Vertex origin) {
		super(plan.set().model());
		
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		this.angle = new DoubleProperty.Angle(plan, this, 0.);
		this.layer = new LayerProperty(plan, this, plan.layerByScene(1));
		
		update();
	}

	public HandballExtension(Plan plan, Atom node) {
		super(plan.set().model());
		
		this.plan = plan; 
		this.origin = new VertexProperty(plan, this, node);
		this.angle = new DoubleProperty.Angle(plan, this, node, 0.);
		this.layer = new LayerProperty(plan, this, node, 58);
		
		update();
	}

	public HandballExtension(Model model, int scene, HandballExtension master) {
		super(model);
		
		this.plan = master.plan; 
		this.origin = new VertexProperty(master.origin, this);
		this.angle = new DoubleProperty.Angle(master.angle, this);
		// A negative scene keeps the master's layer. Otherwise the copy goes on the layer that the
		// plan gives for that scene.
		if (scene < 0) this.layer = new LayerProperty(plan, this, master.layer.value());
		else this.layer = new LayerProperty(plan, this, plan.layerByScene(scene, 1));
		
		update();
	}

	//--

	@Override
	public void insertScene(int scene) { 
		// Shifts the layer only when the marker's scene comes after the inserted one. For example,
		// with the marker at scene 3, inserting at 2 moves it to 4, while markers at or before 2
		// stay put.
		int s = plan.sceneByLayer(layer.value());
		if (s > scene)
			layer.modify(plan.layerByScene(s + 1, 1)); 
	}

	@Override
	public void deleteScene(int scene) { 
		// Later scenes move down by one; for example, 4 becomes 3 after deleting 2. A marker on
		// the deleted scene itself keeps its layer.
		int s = plan.sceneByLayer(layer.value());
		if (s > scene)
			layer.modify(plan.layerByScene(s - 1, 1)); 
	}

	@Override
	public int activeScene() { return plan.sceneByLayer(layer.value()); }


	//--

	@Override
	public void rotate(double base, double point, boolean immediately) {
		origin.rotate(base, point, immediately);
		angle.rotate(immediately);
		update();
	}


	/**
	 * Snaps the angle to the nearest π/8. For example, 0.41 rad gives 8·0.41/π ≈ 1.04, which
	 * rounds to 1, so the result is π/8 ≈ 0.393.
	 */
	public double angle() { return Math.PI * Math.round((8 * angle.value()) / Math.PI) / 8.; }

	@Override
	public Vertex origin(int scene) { return origin.value(); }


	//--

	@Override
	public void move(Vertex safeVertex, boolean immediately) {
		origin.modify(new Vertex(origin.value(), safeVertex));
		// update follows the move so the bounds surround the new origin.
		update();
	}

	//--

	@Override
	public Tool tool(Element requester) { 
		// Both tools are built together on the first call, guarded only by mover, and reused
		// afterwards. requester is not consulted.
		if (mover == null) {
			selector = new Tool() {
				private Vertex last;
				
				@Override
				public boolean grab(Vertex visionPoint, boolean multi) {
					Vertex safePoint = plan.set().view().meter(visionPoint);
					// Only points within 0.7·player_size meters of the origin are accepted, the
					// same radius that bounds, draft and elements use.
					if (origin.value().distance(safePoint) > plan.parameter("player_size") * 0.7) return false;
					
					last = new Vertex(visionPoint);
					return true;
				}
				
				@Override
				public void drag(Vertex visionPoint) { 
					last = new Vertex(last, visionPoint);
					
					// The y coordinate is negated before conversion to meters.
					move(new Vertex(set.view().meter(visionPoint.x), set.view().meter(-visionPoint.y)));
					
					invalidate();
				}
				
				
				@Override
				public void drop(Vertex visionPoint) {  
					// Dropping the marker with its origin outside the field bounds removes it from
					// the model and clears the tool.
					if (!plan.field().bounds().inner(origin.value())) { 
						model.drop(HandballExtension.this); 
						set.tool(null);
						set.tool().reset();
					}
					
					last = null;
				}
				
				@Override
				public boolean click(Vertex visionPoint, boolean accomplish, boolean multi) {
					Vertex safePoint = plan.set().view().meter(visionPoint);
					if (origin.value().distance(safePoint) > plan.parameter("player_size") * 0.7) return false;
					
					if (accomplish) {
						// A NaN angle is left as it is. Otherwise the new angle points from the
						// origin to the click, minus BASEROTATION.
						if (!Double.isNaN(angle.value()))
							angle.modify(Vertex.angle(origin.value(), safePoint) - BASEROTATION);
						
						update();
						invalidate();
					}

					return true;
				}
				
				@Override
				public void zoom(Vertex visionPoint, double factor) { 
					// Zoom steps the shared player_size parameter rather than this marker, so the
					// whole set is updated and the plan is repainted.
					if (plan.step("player_size", factor > 1)) {
						plan.set().update();  
						plan.invalidate();
					}
				
				}
				
				@Override public void draft(Draw draw) {
					HandballExtension.this.draft(draw);
				}
			};

			mover = new Tool() {
				
				@Override
				public void drag(Vertex visionPoint) { 
					
					move(new Vertex(set.view().meter(visionPoint.x), set.view().meter(-visionPoint.y)));
					
					invalidate();
				}
				
				@Override
				public void drop(Vertex visionPoint) {  
					// Unlike the selector's drop, the mover clears the tool whether or not the
					// marker left the field.
					if (!plan.field().bounds().inner(origin.value())) { 
						model.drop(HandballExtension.this); 
					}

					set.tool(null);
				}
				
				@Override
				public boolean click(Vertex visionPoint, boolean accomplish, boolean multi) {
					((Selector)set.selector()).select(element.part(), selector);
					return true;
				}
				
			};
		}

		return mover; 
	}


	//--

	@Override
	public void update() {
		// The bounds are a square with half-side 0.7·player_size around the origin. For example, a
		// size of 1 at (2,3) gives (1.3,2.3) to (2.7,3.7).
		double size = 0.7 * plan.parameter("player_size");

		double x = origin.value().x;
		double y = origin.value().y;

		bounds = new Bounds();
		bounds.add(new Vertex(x + size, y + size));
		bounds.add(new Vertex(x - size, y - size));
	}

	//--

	protected Vertex transform(double length, double angle) {
		// The direction is the given angle plus the snapped angle() and the quarter turn. For
		// example, a stored angle of 0 and an argument of 0 point at π/2.
		angle = BASEROTATION + angle + angle();
		double x = this.origin.value().x + Math.cos(angle) * length;
		double y = this.origin.value().y + Math.sin(angle) * length;
		return new Vertex(x, y);
	}

	/**
	 * A plain polar offset from any point, without the snapping or base rotation that transform
	 * applies.
	 */
	Vertex polar(Vertex origin, double length, double angle) {
		double x = origin.x + Math.cos(angle) * length;
		double y = origin.y + Math.sin(angle) * length;
		return new Vertex(x, y);
	}

	@Override
	public void draft(Draw draw) {
		double size = 0.7 * plan.parameter("player_size");
		// Three circles of the same 0.7·player_size radius: a translucent fill, then a 3-pixel
		// ring, then a 1-pixel ring on top.
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), size);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(origin.value(), size);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(origin.value(), size);

	}

	//--

	@Override public void build(Model3D model, int scene) {}


	//--

	@Override
	public List<Element> elements() {
		ArrayList<Element> elements = new ArrayList<>();
		// These are a gizmo vertex at the origin and the 0.7·player_size circle used for
		// selection.
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), plan.parameter("player_size") * 0.7));
		return elements;
	}


	//--

	@Override 
	public boolean inner(Vertex visionPoint) { return  false; }

	//--

	@Override
	public void save(Atom node) {
		// name() comes from the subclass and is written before the origin, angle and layer
		// properties.
		node.set("name", name());
		origin.save(node);
		angle.save(node);
		layer.save(node);
	}

}
