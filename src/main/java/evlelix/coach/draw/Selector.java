/*
 * Implements the plan's selection tool in two modes. In single selection, a grabbed part hands
 * control to that part's own tool. In group selection, ctrl-clicks or a dragged box collect parts.
 * The group is split into selections, which hold selectable parts, and invisibles, which hold
 * ghost or unselectable parts caught by the box. Copy, paste, rotate, move, recolour and drop act
 * on the group and end with a model commit. Group mode is on while ctrl is held or a cancel action
 * is pending, and from and to hold the box corners between grab, drag and drop.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.field.Field;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Part;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Selector extends Tool
{
	/**
	 * Element snapped under the pointer at the last grab, and the part held in single selection.
	 */
	private Element dragged;
	private Part selected;

	// paste clipboard
	protected ArrayList<Part> clipboard1;
	/**
	 * Copied selections go to the first clipboard and copied invisibles to the second, which paste
	 * restores as invisibles.
	 */
	protected ArrayList<Part> clipboard2;

	protected ArrayList<Part> selections;
	protected ArrayList<Part> invisibles;
	/**
	 * Selections saved by cancel and reset, which setAllPlayer uses later.
	 */
	protected ArrayList<Part> previous;

	/**
	 * Time of the last copy or box selection; paste only works within 30 seconds of it. cleared is
	 * the time of the last cancel or reset.
	 */
	private long clipped;
	private long cleared;
	private Plan plan;
	private PlanPanel panel;

	private Vertex from, to;
	private Action cancelMultiselect;

	/**
	 * Set after a paste so that moves are deep and drag invisibles along; most other actions clear
	 * it.
	 */
	private boolean deepmove;

	/**
	 * Scene index and count recorded at copy time, compared by paste.
	 */
	private int scene, scenes;

	public Selector(PlanPanel panel, Plan plan)
	{
		this.panel = panel;
		this.plan = plan;

		clipboard1 = new ArrayList<Part>();
		clipboard2 = new ArrayList<Part>();

		selections = new ArrayList<Part>();
		invisibles = new ArrayList<Part>();
		previous = new ArrayList<Part>();

		deepmove = false;
	}

	/**
	 * Group mode is active while ctrl is held or while a cancel action is pending.
	 */
	public boolean multiselect()
	{
		if (cancelMultiselect == null && !plan.ctrl())
		{
			return false;
		}
		return true;
	}

	/**
	 * Also true when a group still holds parts after group mode has ended.
	 */
	public boolean multiselected()
	{
		if (!multiselect() && selections.size() <= 0)
		{
			return false;
		}
		return true;
	}

	public void multiselect(Action cancelMultiselect)
	{
		this.cancelMultiselect = cancelMultiselect;
		this.to = null;
		this.from = null;
		this.deepmove = false;
		this.invisibles.clear();

		if (selected == null)
		{
			selections.size();
		}
	}

	public boolean singleselect()
	{
		if (!multiselect() && selections.size() == 0 && selected != null)
		{
			return true;
		}
		return false;
	}

	public void cancel()
	{
		dragged = null;
		to = null;
		from = null;
		deepmove = false;
		cleared = System.currentTimeMillis();

		// The cleared selections are kept in previous for setAllPlayer.
		previous.clear();
		previous.addAll(selections);
		selections.clear();
		invisibles.clear();
		invalidate();
	}

	public void reset()
	{
		dragged = null;
		to = null;
		from = null;
		selected = null;
		deepmove = false;
		cleared = System.currentTimeMillis();

		previous.clear();
		previous.addAll(selections);
		selections.clear();
		invisibles.clear();

		// Unlike cancel, reset also drops the single selection and clears the tool on both plan
		// and set.
		plan.select(null, null);
		set.tool(null, null);
		invalidate();
	}

	public void drop()
	{
		// Only Sketch parts of the group are dropped, and all of them go in one commit.
		if (multiselected())
		{
			for (Part part : selections)
			{
				if (part instanceof Sketch)
				{
					set.model().drop((Sketch) part);
				}
			}
			set.model().commit();
			reset();
		}
		else if (selected != null && selected instanceof Sketch)
		{
			set.model().drop((Sketch) selected);
			set.model().commit();
			reset();
		}
	}

	/**
	 * Each Sketch3D is copied into the given scene, added, shifted deeply by (2, 2), and its old
	 * id is mapped to the new one in sync. Parts that are not Sketch3D are skipped.
	 */
	private ArrayList<Sketch3D> paste(HashMap<Integer, Integer> sync, ArrayList<Part> clipboard, int scene)
	{
		Vertex v = new Vertex(2, 2);
		ArrayList<Sketch3D> pasted = new ArrayList<Sketch3D>();

		for (Part part : clipboard)
		{
			if (part instanceof Sketch3D)
			{
				Sketch3D sketch = (Sketch3D) part;
				Sketch3D copy = (Sketch3D) sketch.copy(plan.set().model(), scene);
				set.model().add(copy);
				copy.move(v, true);
				sync.put(sketch.id(), copy.id());
				pasted.add(copy);
			}
		}
		return pasted;
	}

	public void paste()
	{
		if (System.currentTimeMillis() - clipped < 30000)
		{
			HashMap<Integer, Integer> sync = new HashMap<Integer, Integer>();
			ArrayList<Part> objects = new ArrayList<Part>();

			selections.clear();
			invisibles.clear();

			// If the plan's scene and scene count match those at copy time, both clipboards are
			// pasted with scene -1. Otherwise only the first clipboard is pasted into plan.part(),
			// and the copied invisibles are left out.
			if (scene == plan.scene() && scenes == plan.scenes())
			{
				selections.addAll(paste(sync, clipboard1, -1));
				invisibles.addAll(paste(sync, clipboard2, -1));
				objects.addAll(invisibles);
			}
			else
			{
				selections.addAll(paste(sync, clipboard1, plan.part()));
			}
			objects.addAll(selections);

			// A pasted reference whose target was pasted too is re-pointed at the new copy;
			// references to parts that were not copied stay as they were.
			for (Part part : objects)
			{
				if (part instanceof ReferedObject)
				{
					ReferedObject reobj = (ReferedObject) part;
					Integer newId = sync.get(reobj.getReferenceObjectId());

					if (newId != null)
					{
						reobj.setReferenceId(newId);
					}
				}
			}

			// Deep moves let a drag of the pasted group also move its pasted invisibles.
			deepmove = true;
			set.model().commit();
			invalidate();
		}
	}

	public void copy()
	{
		clipboard1.clear();
		clipboard2.clear();

		if (multiselected())
		{
			clipboard1.addAll(selections);
			clipboard2.addAll(invisibles);
		}
		else if (selected != null)
		{
			clipboard1.add(selected);
		}

		// An empty copy zeroes clipped, so a later paste does nothing.
		if (clipboard1.size() + clipboard2.size() > 0)
		{
			clipped = System.currentTimeMillis();
			scene = plan.scene();
			scenes = plan.scenes();
		}
		else
		{
			clipped = 0;
		}
	}

	public void rotate(boolean cw)
	{
		if (multiselected())
		{
			ArrayList<Part> list = new ArrayList<Part>();
			list.addAll(selections);
			list.addAll(invisibles);

			rotate(list, cw);
		}
		else if (selected != null && selected instanceof Sketch3D)
		{
			ArrayList<Part> list = new ArrayList<Part>();
			list.add(selected);

			rotate(list, cw);
		}
	}

	private void rotate(ArrayList<Part> list, boolean cw)
	{
		// One quarter-turn step for clockwise and three for counter-clockwise.
		int k = cw ? 1 : 3;

		while (k > 0)
		{
			Bounds bounds = new Bounds();

			for (Part part : list)
			{
				bounds.add(part.bounds());
			}

			// The bounds are recomputed on each step from the parts' current positions; for a
			// middle c of (3, 1), the shift d is (2, 4).
			Vertex c = bounds.middle();
			Vertex d = new Vertex(-c.y + c.x, c.x + c.y);

			for (Part part : list)
			{
				if (part instanceof Sketch3D)
				{
					Sketch3D sketch = (Sketch3D) part;
					sketch.rotate(0, 0, true);
					sketch.move(d, true);
				}
			}
			k--;
		}

		deepmove = false;
		set.model().commit();
		invalidate();
	}

	/**
	 * brush, face, player and arrow only touch group selections, never invisibles or a single
	 * selection; player and arrow report whether they ran.
	 */
	public void brush(int color)
	{
		if (multiselected())
		{
			for (Part part : selections)
			{
				if (part instanceof Sketch3D)
				{
					Sketch3D sketch = (Sketch3D) part;
					sketch.color(color);
				}
			}
			set.model().commit();
			invalidate();
		}
	}

	public void face(int skin)
	{
		if (multiselected())
		{
			for (Part part : selections)
			{
				if (part instanceof Player)
				{
					Player player = (Player) part;
					player.skin(skin);
				}
			}
			set.model().commit();
			invalidate();
		}
	}

	public boolean player(String name)
	{
		if (multiselected())
		{
			for (Part part : selections)
			{
				if (part instanceof Player)
				{
					Player player = (Player) part;
					player.object(name);
				}
			}
			set.model().commit();
			invalidate();
			return true;
		}
		return false;
	}

	public boolean arrow(int type)
	{
		if (multiselected())
		{
			for (Part part : selections)
			{
				if (part instanceof Arrow)
				{
					Arrow arrow = (Arrow) part;
					arrow.typeBulk(type);
				}
			}
			set.model().commit();
			invalidate();
			return true;
		}
		return false;
	}

	public boolean grab(Vertex v, boolean touch)
	{
		// With no single selection, a touch grab only clears the drag; a pointer grab snaps to the
		// element at v.
		if (selected == null)
		{
			if (touch)
			{
				dragged = null;
				deepmove = false;
			}
			else
			{
				dragged = model.snap(v, draw, null, selected).element();

				// In group mode the grab starts a box at v; otherwise a non-field part hands
				// control to its own tool, which receives the grab when it is not this one.
				if (multiselect())
				{
					from = v;
					to = new Vertex(v);
				}
				else
				{
					if (dragged != null && dragged.part() != null && dragged.part() != plan.field())
					{
						if (!multiselected())
						{
							set.tool(dragged.part().tool(dragged), dragged);

							if (set.tool() != this)
							{
								set.tool().grab(v, touch);
							}
						}
						invalidate();
					}
				}
			}
		}
		else
		{
			// With a single selection and group mode on, the selected part becomes the first group
			// member and a box starts at v.
			if (multiselect())
			{
				Part part = selected;
				plan.tool(null);
				selections.clear();
				invisibles.clear();
				selections.add(part);

				selected = null;
				dragged = null;
				deepmove = false;

				from = v;
				to = new Vertex(v);
				invalidate();
			}
		}
		return true;
	}

	private void move(ArrayList<Part> list, Vertex d)
	{
		for (Part part : list)
		{
			if (part instanceof Sketch3D)
			{
				Sketch3D sketch = (Sketch3D) part;
				sketch.move(d, deepmove);
			}
		}
	}

	/**
	 * In group mode drag only updates the box end. Otherwise, when a group exists and a non-field
	 * part was grabbed, v is turned into meters with y negated and applied to the group.
	 * Invisibles follow only after a paste, and an empty grab pans when panning or shift is on.
	 */
	public void drag(Vertex v)
	{
		if (multiselect())
		{
			if (to != null)
			{
				to = new Vertex(to, v);
				invalidate();
			}
		}
		else
		{
			if (dragged != null && dragged.part() != null && dragged.part() != plan.field())
			{
				if (multiselected())
				{
					double mx = plan.set().view().meter(v.x);
					double my = -plan.set().view().meter(v.y);
					Vertex d = new Vertex(mx, my);
					move(selections, d);

					if (deepmove)
					{
						move(invisibles, d);
					}
					invalidate();
				}
			}
			else if (panel.pan() || plan.shift())
			{
				draw.view().pan(v);
				invalidate();
			}
		}
	}

	public void drop(Vertex v)
	{
		if (multiselect())
		{
			// Box selection is skipped right after a paste, while deepmove is set.
			if (from != null && to != null && !deepmove)
			{
				Bounds box = new Bounds();
				box.add(draw.view().meter(from));
				box.add(draw.view().meter(to));

				HashSet<Part> selectset = new HashSet<Part>();
				HashSet<Part> ghostset = new HashSet<Part>();

				selectset.addAll(selections);
				ghostset.addAll(invisibles);
				// A part already in selections is removed from the ghosts so it never sits in both
				// lists.
				ghostset.removeAll(selections);

				// Fields and sketches the model won't clone are ignored. Only vertex and
				// circle-centre elements are tested against the box.
				for (Sketch sketch : plan.set().model().items())
				{
					if (sketch == null)
					{
						continue;
					}
					if (sketch instanceof Field)
					{
						continue;
					}
					if (!model.cloneable(sketch))
					{
						continue;
					}

					boolean selectable = model.selectable(sketch);

					for (Element el : sketch.elements())
					{
						Vertex p = null;

						if (el instanceof Element.Vertex)
						{
							Element.Vertex point = (Element.Vertex) el;
							p = point.vertex();
						}
						if (el instanceof Element.Circle)
						{
							Element.Circle circle = (Element.Circle) el;
							p = circle.center();
						}
						if (p != null && box.inner(p))
						{
							// The first selectable, non-ghost element inside the box makes the
							// sketch a selection. Other hits make it an invisible unless it is
							// already selected.
							if (selectable && !el.ghost())
							{
								ghostset.remove(sketch);
								selectset.add(sketch);
								break;
							}
							else if (!selectset.contains(sketch))
							{
								ghostset.add(sketch);
							}
						}
					}
				}

				deepmove = false;
				selections.clear();
				selections.addAll(selectset);

				invisibles.clear();
				invisibles.addAll(ghostset);

				// Box selection also restarts the 30-second paste window.
				clipped = System.currentTimeMillis();
			}

			to = null;
			from = null;
			invalidate();
		}

		// The pending cancel action runs once on any drop, in either mode, and clearing it ends
		// group mode unless ctrl is held.
		if (cancelMultiselect != null)
		{
			cancelMultiselect.execute();
			cancelMultiselect = null;
		}
	}

	public boolean click(Vertex v, boolean primary, boolean secondary)
	{
		if (multiselect())
		{
			// A primary click toggles the grabbed non-ghost, non-field part in or out of the
			// group, except right after a paste.
			if (primary)
			{
				to = null;
				from = null;

				if (dragged != null && !dragged.ghost() && dragged.part() != null && dragged.part() != plan.field())
				{
					if (!deepmove)
					{
						Part part = dragged.part();

						boolean found = false;
						for (int i = 0; i < selections.size(); i++)
						{
							if (selections.get(i) == part)
							{
								selections.remove(i);
								invalidate();
								found = true;
							}
						}
						if (!found)
						{
							selections.add(part);
							selected = null;
							dragged = null;
						}
					}
					invalidate();
				}
			}
			else
			{
				to = null;
				from = null;
			}
		}
		else if (primary)
		{
			// Outside group mode, a primary click clears every selection, and other clicks fit the
			// view with 0.1.
			if (dragged != null || selected != null)
			{
				dragged = null;
				deepmove = false;
				selected = null;
				selections.clear();
				invisibles.clear();

				invalidate();
			}
		}
		else
		{
			set.fit(0.1);
		}
		return true;
	}

	public void draft(Draw draw)
	{
		if (multiselected())
		{
			if (from != null && to != null)
			{
				Vertex v1 = draw.view().meter(from);
				Vertex v2 = draw.view().meter(to);
				Vertex size = new Vertex(v2, v1.negative());

				// The box is filled translucent red, then outlined by a 3-pixel light grey stroke
				// under a 1-pixel red one.
				draw.solid(0x20A00000);
				draw.box(v1, size);
				draw.stroke(3, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
				draw.color(0xE0E0E0);
				draw.box(v1, size);
				draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
				draw.color(0xA00000);
				draw.box(v1, size);
			}

			for (Part part : selections)
			{
				part.draft(draw);
			}
		}
	}

	public void select(Part part, Tool tool)
	{
		// Ignored in group mode. The part is selected only if a grab found an element that is not
		// a ghost and the model allows selecting the part; otherwise selection and tools are
		// cleared.
		if (!multiselect())
		{
			if (dragged == null || dragged.ghost() || !model.selectable(part))
			{
				element = null;
				selected = null;
				set.tool(null, null);
				plan.select(null, null);
			}
			else
			{
				this.element = dragged;
				this.selected = part;
				set.tool(tool, this.element);
				plan.select(part, this.element);
			}

			dragged = null;
			deepmove = false;
			invisibles.clear();
		}
	}

	public Part selected()
	{
		return selected;
	}

	public void focus(Sketch sketch, Tool tool, Element element)
	{
		// Selects a sketch without a grab, activating the tool on the element first.
		if (!multiselect())
		{
			this.selected = sketch;
			this.dragged = null;
			this.deepmove = false;
			this.invisibles.clear();

			tool.active(set, element);
			set.tool(tool, element);
			plan.select(sketch, element);
		}
	}

	public boolean setAllPlayer(ShapeFactory shape)
	{
		// Applies the shape only within 400 seconds of the last clear. Each player gets its own
		// shape instance, and the closing reset refills previous from the current selections.
		if (previous.size() > 0 && System.currentTimeMillis() - cleared < (10 * 40 * 1000))
		{
			for (Part part : previous)
			{
				if (part instanceof Player)
				{
					Player player = (Player) part;
					player.shape(shape.instance());
				}
			}
			previous.clear();
			set.model().commit();
			reset();
			return true;
		}
		return false;
	}
}
