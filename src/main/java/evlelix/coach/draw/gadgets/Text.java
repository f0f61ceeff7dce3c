/*
 * Text label gadget on the plan. Its position, color, title, centering flag and layer are plan
 * properties; save writes them to an atom and the atom constructor reads them back. update resets
 * the bounds and element list to the origin point and marks the text offset as unknown. The next
 * draw measures the string with the current label font, centers it on the origin, and adds the
 * measured box as a polygon element and to the bounds. Two lazily built tools move the label, and
 * dropping it outside the field bounds removes it from the model; build renders it in the 3D view
 * when the title is not empty.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Text extends Sketch3D implements SingleSceneSketch {
	public static final String TEXT_BOX = "text_boxed";
	private static final double SHADOWRADIUS = 0.2;

	/**
	 * Placeholder drawn when the title is empty, so an untitled label still has a visible,
	 * measurable box.
	 */
	private static String empty = "***";

	private VertexProperty origin;
	private ColorProperty color;
	private StringProperty.Title title;
	private BoolProperty centered;
	private LayerProperty layer;
	private Plan plan;
	private List<Element> elements;
	/**
	 * Half the drawn text width, used to center the text on the origin; -1 means draw has not
	 * measured it since the last update.
	 */
	private double offset;
	
	/**
	 * Created on first use; tool() builds the selector before the mover, because the mover's click
	 * hands the label to the selector.
	 */
	protected Tool selector, mover;

	public Text(Plan plan, Vertex location) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, location);
		color = new ColorProperty(plan, this, ColorButton.firstFrame());
		title = new StringProperty.Title(plan, this, "");
		layer = new LayerProperty(plan, this, plan.layerByScene(5));
		centered = new BoolProperty(plan, PN_CENTERED, this, true);
		elements = new ArrayList<Element>();
		// Fills bounds and elements at once, so a new label can be hit and drawn right away.
		update();
	}
	
	/**
	 * Restores a saved label; each property falls back to the given default when the atom lacks
	 * it.
	 */
	public Text(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		title = new StringProperty.Title(plan, this, atom, "");
		centered = new BoolProperty(plan, PN_CENTERED, this, atom, true);
		layer = new LayerProperty(plan, this, atom, 257);
		elements = new ArrayList<Element>();
	}
	
	public Text(Model model, int scene, Text source) {
		super(model);
		this.plan = source.plan;
		origin = new VertexProperty(source.origin, this);
		color = new ColorProperty(source.color, this);
		title = new StringProperty.Title(source.title, this);
		layer = new LayerProperty(source.layer, this);
		// The centering property is shared with the source, not copied, unlike the other
		// properties.
		centered = source.centered;
		elements = new ArrayList<Element>();
	}
	
	@Override
	public String name() { return "text";	}

	@Override
	public void rotate(double cos, double sin, boolean all) {
		origin.rotate(cos, sin, all);
		update();
	}
	
	@Override
	public int color() {
		return color.value();
	}
	
	@Override
	public void color(int color) {
		this.color.modify(color);
		plan.invalidate();
	}
	
	public void global(boolean global) { 
		// Global labels use the fixed layer 257; local ones use the layer of scene 5. global()
		// tests for that same value.
		layer.modify(global ? 257 : plan.layerByScene(5));
	}

	public boolean global() { return layer.value() == 257; }
	
	@Override
	public void update() {
		// Resets bounds to the single origin point and keeps only the vertex element. The text box
		// polygon is added again by the next draw.
		bounds = new Bounds(origin.value());
		elements.clear();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.NONE));
		offset = -1; // To be calculated when drawing
	}

	@Override
	public void move(Vertex offset, boolean all) {
		origin.modify(new Vertex(origin.value(), offset));
		update();
	}

	public Tool selector() {
		if (selector == null) selector = new Tool() {
			private int index = -1;
			
			@Override 
			public boolean click(Vertex point, boolean shift, boolean repeat) {
				// If the condition exceeds the view precision, the current tool is cleared and
				// grab and click are replayed on whatever set.tool() then returns.
				if (plan.set().view().meter(point).distance(point) > plan.set().view().precision()) {
					// Hand the click over to a fresh tool
					set.tool(null);
					set.tool().reset();
					set.tool().grab(point, repeat);
					set.tool().click(point, shift, repeat);
				}
				return true;
			}

			@Override
			public boolean grab(Vertex point, boolean shift) {
				// bounds can be null for a label restored from an atom until update runs, so grab
				// fails instead of throwing.
				if (bounds == null) return false;
				if (bounds.inner(plan.set().view().meter(point))) {
					Snap snap = model.snap(point, draw, null, Text.this);
					// index records the grabbed element only when the snap hits this label; drag
					// ignores the drag otherwise.
					if (snap.part() == Text.this) index = snap.element().index();
					return true;
				}
				return false;
			}

			@Override
			public void drag(Vertex pos) {
				if (index < 0) return;
				// Drag to move
				double x = origin.value().x + plan.set().view().meter(pos.x);
				// The screen delta is converted to metres. Its y is subtracted, so a positive
				// pos.y lowers origin.y.
				double y = origin.value().y - plan.set().view().meter(pos.y);
				origin.modify(new Vertex(x, y));
				update();
				invalidate();
			}
				
			@Override
			public void drop(Vertex pos) {
				// A label dropped outside the field is deleted and the tool is reset; index is
				// cleared either way so the next drag needs a new grab.
				if (!plan.field().bounds().inner(origin.value())) {
					model.drop(Text.this);
					set.tool(null);
					set.tool().reset();
				}
				index = -1;
			}
			
			@Override
			public void draft(Draw draw) { Text.this.draft(draw); }
		};
		return selector;
	}
	
	@Override
	public Tool tool(Element element) {
		if (mover == null) {
			selector();
			mover = new Tool() {
				
				@Override
				public void drag(Vertex pos) {
					Text.this.move(new Vertex(set.view().meter(pos.x), set.view().meter(-pos.y)));
					invalidate();
				}
				
				@Override
				public void drop(Vertex pos) {
					// Unlike the selector's drop, this always clears the tool, whether or not the
					// label was deleted.
					if (!plan.field().bounds().inner(origin.value())) model.drop(Text.this);
					set.tool(null);
				}

				@Override 
				public boolean click(Vertex point, boolean shift, boolean repeat) {
					((Selector) set.selector()).select(element.part(), 
							Text.this.selector);
					return true; 
				}
			};
		}
		return mover;
	}
	
	public void title(String value) {
		title.modify(value);
		update();
		plan.invalidate();
	}
	
	public String title() { return title.value(); }
		
	@Override
	public void draw(Draw draw, int layer, boolean selected) {
		draw.color(color.value(selected));
		draw.font(plan.labels().font());
		String text = title.value().length() == 0 ? empty : title.value();
		double x = origin.value().x;
		double y = origin.value().y;
		// Measured lazily, because width and font metrics need a Draw. For example, a width of 40
		// gives offset 20, so the box spans x-20 to x+20 and runs from the descent below the
		// baseline up to the ascent above it.
		if (offset < 0) {
			double w = draw.width(text);
			offset = w / 2;
			double dd = draw.descent();
			double da = draw.ascent();
			Vertex[] b = new Vertex[] {
					new Vertex(x - offset, y + da), 
					new Vertex(x - offset + w, y + da),		
					new Vertex(x - offset + w, y - dd),		
					new Vertex(x - offset, y - dd)	
			};
			elements.add(new Element.Polygon(0, this, new evlelix.core.geometry.Polygon(b)));
			bounds.add(b);
		}
		draw.text(text, new Vertex(x - offset, y));
	}
	
	@Override
	public void draft(Draw draw) {
		// The draft view reuses the offset measured by draw, then outlines the bounds twice with
		// different strokes and marks the origin with a cross.
		draw.color(0xe0e0e0);
		draw.font(plan.labels().font());
		draw.text(title.value().length() == 0 ? empty : title.value(), 
				new Vertex(origin.value().x - offset, origin.value().y));
		if (bounds.defined()) {
			draw.stroke(3, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
			draw.box(bounds.min, bounds.wide());
			draw.color(0xa00000);
			draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
			draw.box(bounds.min, bounds.wide());
			draw.cross(origin.value());
		}
	}
	
	@Override
	public List<Element> elements() { return elements; }
	
	@Override
	public boolean inner(Vertex point) { return false; }

	@Override
	public void insertScene(int target) {
		int scene = plan.sceneByLayer(layer.value());
		// Keeps the label attached to its scene when a scene is inserted before it. For example, a
		// label in scene 3 with target 2 moves to the layer of scene 4, while a label in scene 2
		// stays put.
		if (scene > target) layer.modify(plan.layerByScene(scene + 1, 5));
	}
	
	@Override
	public void deleteScene(int target) {
		int scene = plan.sceneByLayer(layer.value());
		// Mirror of insertScene: labels in later scenes move back one scene.
		if (scene > target) layer.modify(plan.layerByScene(scene - 1, 5));
	}
	
	@Override
	public int activeScene() { return plan.sceneByLayer(layer.value()); };

	@Override
	public void save(Atom atom) {
		origin.save(atom);
		color.save(atom);
		title.save(atom);
		centered.save(atom);
		layer.save(atom);
	}
		
	@Override
	public Sketch copy(Model model, int index) {
		return new Text(model, index, this);
	}
	
	private static final String PN_CENTERED = "centered";

	@Override
	public void build(Model3D viewer, int height) {
		// Untitled labels add nothing to the 3D view; the placeholder is drawn only in 2D.
		if (title.value().length() > 0) {
			int color = this.color.value(viewer.blanco());
			Vertex origin3d = new Vertex(origin.value().x, origin.value().y, 2.0);
			// TEXT_BOX above 0.5 selects boxed text. The panel toggles it between 0 and 1.
			if (plan.parameter(TEXT_BOX) > 0.5) {
				// Weighted brightness of the blue, green and red bytes picks a background that
				// contrasts with the text color. For example, black (0x000000) scores 0, which is
				// below 120, so the light background 0xf8f8f8 is chosen.
				int back = (0.072*(color&0xff) + 0.715*(color>>8&0xff) + 0.212*(color>>16&0xff) < 120.0 ? 0xf8f8f8 : 0x404040);
				viewer.top(new Model3D.Text(origin3d, 0x404040, back, color, title.value()));
			} else viewer.top(new Model3D.Text(origin3d, color, title.value(), 1.0));
			// One floor circle of radius 0.2 plus three smaller circles of radius 0.08 at heights
			// 0.45, 0.9 and 1.35 under the raised text.
			viewer.floor(new Model3D.Circle(origin.value(), SHADOWRADIUS, 0x40000000, 0x20000000, 0.05));
			viewer.item(new Model3D.Circle(new Vertex(origin.value().x, origin.value().y, 0.45),
					SHADOWRADIUS - 0.12, 0x40000000, 0x20000000, 0.02));
			viewer.item(new Model3D.Circle(new Vertex(origin.value().x, origin.value().y, 0.9),
					SHADOWRADIUS - 0.12, 0x40000000, 0x20000000, 0.02));
			viewer.item(new Model3D.Circle(new Vertex(origin.value().x, origin.value().y, 1.35),
					SHADOWRADIUS - 0.12, 0x40000000, 0x20000000, 0.02));
		}
	}
}
