/*
 * Shows the 3D model of a plan scene in a panel, lets the user rotate, pan and zoom it, and
 * renders stills, slideshows and animations from the same camera. All view state lives in one
 * Perspective. Its zoom is a fit-to-panel base (zoom) times a user factor (zoom2), while its angle
 * and center are changed by drags, key accelerators and pan(). The constructor puts the buttons
 * into the host's bar and creates a PhotoMask overlay whose callbacks come back into capture() and
 * animate(). A capture stores the camera relative to the panel as a PhotoAspect, so
 * capture(PhotoAspect, dpi) can redraw any scene at any resolution.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.doc.Photo;
import evlelix.coach.draw.doc.PhotoAspect;
import evlelix.coach.draw.doc.PhotoItem;
import evlelix.coach.draw.doc.PhotoSet;
import evlelix.coach.draw.doc.Thumbnail;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PrograssBar;
import evlelix.coach.utils.Sport;
import evlelix.core.geometry.Perspective;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Accelerator;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

import java.io.File;
import java.io.IOException;

public class View3D extends Panel {

	protected static final double FOCUS = 70;
	protected static final double DISTANCE = 160;
	/**
	 * Used as the tilt of the live perspective and of every capture perspective, so photos are
	 * seen from the same elevation as the screen.
	 */
	protected static final double TILE = 0.46;

	protected Drawer drawer;
	protected Perspective perspective;
	protected Model3D model;
	protected String name;

	/**
	 * zoom is the base from model.zoom(width, height). zoom2 is the user magnification, kept
	 * within [1, 12] wherever it changes; once view() or center() has run, perspective.zoom is
	 * zoom * zoom2.
	 */
	protected double zoom;
	protected double zoom2;
	/**
	 * Pointer position accumulated during a rotate or pan drag, null when no drag is active;
	 * model.draw is told whether it is non-null.
	 */
	protected Sprite.Vector drag;
	/**
	 * Screen angle of the drag point around the panel center at the previous step; drag() rotates
	 * the view by the change from this value.
	 */
	protected double angle;

	protected ViewButtonSwitch panRotateSwitch;
	protected ViewButtonSwitch imgCutter;
	/**
	 * Model center seen at the previous view() call; null forces the next view() to recenter.
	 */
	protected Vertex lastCenter;

	protected PhotoMask photomask;
	protected boolean viewer;
	protected PhotoSet photoset;
	protected ViewButtonMulti casperP;
	protected ViewButtonMulti casperF;

	public View3D(Drawer draw, ViewHostPanel owner, PhotoSet set,
	              CloudConnection conn) {
		super(owner.viewContext());
		drawer = draw;
		photoset = set;
		viewer = false;

		buffered(true);
		perspective = new Perspective(FOCUS, DISTANCE);
		// Captures also set mirror to true, so screen and photos have the same handedness.
		perspective.mirror = true;
		perspective.zoom = 10;
		perspective.angle = 0;
		perspective.tilt = TILE;
		perspective.center.x = 34;
		perspective.center.y = 52;
		zoom2 = 1;
		zoom = 1;

		// Phase stepping only acts while a model is shown and the panel is visible.
		owner.center(new ViewButtonPhase(this, draw.plan()) {
			public void backward() {
				if (model != null && visible())
					drawer.setp3D(-1);
			}

			public void forward() {
				if (model != null && visible())
					drawer.setp3D(+1);
			}
		});
		String[] points = Plan.GHOST_PAST_ICONS;
		// ViewButtonMulti's constructor already calls switched() with the stored preference, so
		// drawer.ghostPast3D runs while this constructor is still executing.
		owner.center(casperP = new ViewButtonMulti(2, 2, "ghost_past_3D",
				"drawer_bp_ghost_prev_phase", points) {
			public void switched(int value) {
				drawer.ghostPast3D(value);
			}
		});
		casperF = new ViewButtonMulti(2, 2, "ghost_future_3D",
				"drawer_bp_ghost_next_phase", Plan.GHOST_FUTURE_ICONS) {
			public void switched(int value) {
				drawer.ghostFuture3D(value);
			}
		};
		owner.center(casperF);

		owner.right(panRotateSwitch = new ViewButtonSwitch(2, 1,
				"3DNavigationMode", 1, "drawer_bp_3d_rotate_pan",
				"image/pan_rotate.png", "image/rotate_pan.png") {
			// Switching does nothing here; pan() reads this button's value on every drag.
			public void switched(int value) {
			}
		});
		owner.right(imgCutter = new ViewButtonSwitch(2, 1,
				"drawer_bp_image_cropp", 
				"image/img_cut.png", "image/img_cut_neg.png") {
			public void switched(int value) {
				// Toggles the crop mask and the host bar's button set, choosing CUTTER_COMMON for
				// a single scene and CUTTER_ALL (common plus phase buttons) otherwise.
				if (photomask.active) {
					photomask.active(false);
					owner.visibility(ViewHostPanel.EDITOR);
				} else {
					photomask.active(true);
					owner.visibility(draw.scenes() == 1 ? ViewHostPanel.CUTTER_COMMON
							: ViewHostPanel.CUTTER_ALL);
				}
			}
		});
		owner.right(new ViewButtonZoom() {
			public void zoom(double count) {
				// Only the direction reaches zoom(), which uses a fixed step; 1.1 zooms in and 0.9
				// zooms out about the panel center.
				View3D.this.zoom(
						new Sprite.Vector(View3D.this.width() / 2, View3D.this
								.height() / 2), count > 0 ? 1.1 : .9);
			}
		});

		photomask = new PhotoMask(draw, this, set, conn, owner, true) {

			public void invalidate() {
				View3D.this.invalidate();
			}

			public void close() {
			}

			public Vertex crop(int x, int y, int width, int height) {
				return new Vertex(width, height);
			}

			public void slideshow(SlideAssembler builder, int x, int y,
					int width, int height, int size) {
				// The camera is captured once and the same Photo is redrawn for each scene,
				// labelled "total / number", e.g. "3 / 1", "3 / 2", "3 / 3".
				Photo ph = View3D.this.capture(x, y, width, height);
				for (int index = 0; index < drawer.scenes(); ++index) {
					String scene = Integer.toString(drawer.scenes()) + " / "
							+ Integer.toString(index + 1);
					ph.aspect.scene = index;
					View3D.this.capture(ph, size);
					builder.slide(ph.bitmap(), scene, "");
				}
			}

			public Photo photo(int x, int y, int width, int height, int dpi) {
				return View3D.this.capture(x, y, width, height, dpi);
			}

			public boolean animate(File file, PrograssBar bar,
					AnimationSets sets) throws IOException {
				return View3D.this.animate(file, bar, sets);
			}

			public int scene() {
				return drawer.scene();
			}
		};

		// Each of the four key codes is bound twice: these variants, with the second flag set,
		// rotate by 0.008 rad or zoom by 1 percent, and the later variants without the flag pan.
		new Accelerator(this, 66307, false, true, false) {
			public void action() {
				if (keyControl()) {
					perspective.angle += 0.008;
					invalidate();
				}
			}
		};
		new Accelerator(this, 66308, false, true, false) {
			public void action() {
				if (keyControl()) {
					perspective.angle -= 0.008;
					invalidate();
				}
			}
		};
		new Accelerator(this, 66310, false, true, false) {
			public void action() {
				if (keyControl()) {
					zoom2 /= 1.01;
					if (zoom2 < 1)
						zoom2 = 1;
					perspective.zoom = zoom * zoom2;
					invalidate();
				}
			}
		};
		new Accelerator(this, 66309, false, true, false) {
			public void action() {
				if (keyControl()) {
					zoom2 *= 1.01;
					if (zoom2 > 12)
						zoom2 = 12;
					perspective.zoom = zoom * zoom2;
					invalidate();
				}
			}
		};
		new Accelerator(this, 66307, false, false, false) {
			public void action() {
				pan(-1, 0);
			}
		};
		new Accelerator(this, 66308, false, false, false) {
			public void action() {
				pan(1, 0);
			}
		};
		new Accelerator(this, 66310, false, false, false) {
			public void action() {
				pan(0, 1);
			}
		};
		new Accelerator(this, 66309, false, false, false) {
			public void action() {
				pan(0, -1);
			}
		};
		// Starts with the editor button set; the cutter switch changes it later.
		owner.visibility(ViewHostPanel.EDITOR);
	}

	void refreshGhostButtons() {
		// value() calls switched() only when the selection changes, so the drawer is told only
		// about values that differ.
		casperP.value(drawer.plan.ghostPast3D());
		casperF.value(drawer.plan.ghostFuture3D());
	}

	/**
	 * Moves the view center by a screen offset (times 2) projected onto the ground. angle is the
	 * sight line through the offset row, ytm is where that line meets the ground, and dy is that
	 * point's distance from the line through the center. For y = 0, angle equals tilt, so ytm =
	 * hyp * cos(tilt) = ye and dy = 0. dx scales the horizontal offset by the depth of that point.
	 * The result is rotated by the view angle and accepted only if the model reports it as inside.
	 */
	void pan(double x, double y) {
		if (keyControl()) {
			final double DELTA = 2.0;
			x *= DELTA;
			y *= DELTA;
			double hyp = perspective.focus + perspective.distance;
			double angle = perspective.tilt
					+ Math.atan(-y / perspective.focus / perspective.zoom);
			double ye = hyp * Math.cos(perspective.tilt);
			double ytm = hyp * Math.sin(perspective.tilt) / Math.tan(angle);
			double dy = ytm - ye;
			double dx = -x / perspective.zoom * ytm / Math.cos(angle)
					/ perspective.focus;
			Vertex ve = new Vertex(perspective.center.x + dx,
					perspective.center.y + dy).rotate(perspective.center,
					perspective.angle);
			if (model.inner(ve)) {
				perspective.center = ve;
				invalidate();
			}
		}
	}

	boolean keyControl() {
		// Keyboard navigation works only while the drawer's manager is hidden.
		return !drawer.manager.visible();
	}

	public void viewer(boolean set) {
		if (viewer != set) {
			viewer = set;
			photomask.viewer(viewer);
			invalidate();
		}
	}

	public void move(int x, int y, int width, int height) {
		super.move(x, y, width, height);
		// Guards against a move arriving before the photo mask has been created.
		if (photomask != null)
			photomask.size(width, height);
	}

	public boolean subpixels() {
		return true;
	}

	protected boolean pan() {
		// Exclusive-or of the modifier with the switch. With the switch at 0, a plain drag pans
		// and shift or ctrl rotates; with any other value, a plain drag rotates and a modifier
		// pans.
		return (context.form().shift() || context.form().ctrl()) ^ (panRotateSwitch.value() == 0);
	}

	public void view(Model3D set, String lbl, boolean rst) {
		Vertex center = set.center();
		model = set;
		name = lbl;
		// Focus or distance changing by more than 1 adopts the model's values and clears
		// lastCenter, which forces a full recenter below.
		if (Math.abs(perspective.focus - set.focus) > 1
				|| Math.abs(perspective.distance - set.distance) > 1) {
			perspective.focus = set.focus;
			perspective.distance = set.distance;
			lastCenter = null;
		}
		// Recenter when the model center moved by 0.1 or more on either axis. Otherwise the user's
		// angle, center and zoom2 are kept, and only the base zoom is refitted to the panel size.
		if (lastCenter == null 
				|| Math.abs(lastCenter.x - center.x) >= 0.1 
						|| Math.abs(lastCenter.y - center.y) >= 0.1) {
			center();
		} else {
			zoom = model.zoom(width(), height());
			perspective.zoom = zoom * zoom2;
		}
		lastCenter = center;
		if (rst)
			imgCutter.value(0);
		visible(true);
	}

	public void center() {
		// Resets rotation and user zoom and fits the model; a double click also comes here.
		perspective.zoom = zoom = model.zoom(width(), height());
		perspective.angle = 0;
		perspective.center = model.center();
		zoom2 = 1;
	}

	public void draw(Canvas canvas, int width, int height) {
		canvas.solid(0x505050);
		canvas.box(0, 0, width, height);
		if (model != null) {
			perspective.x = width / 2;
			perspective.y = height / 2;
			model.draw(canvas, perspective, drag != null, drawer.plan()
					.field().font());
			if (name != null && !drawer.manage()) {
				canvas.bold(inch(0.15));
				int w = canvas.width(name);
				int a = canvas.ascent();
				int d = canvas.descent();
				// The title is centered, but it is pushed right to at least one descent from the
				// edge when it is wider than the panel.
				int x = (width - w) / 2;
				if (x < d)
					x = d;
				canvas.color(0xe0e0e0);
				canvas.text(name, x, a + d);
			}

			// The mask is drawn last so it lies over the model and the title.
			photomask.draw(canvas, width, height, -1);
		}
	}

	private double angle(Sprite.Vector at) {
		// Direction from the point toward the panel center, in radians.
		return Math.atan2(height() / 2 - at.y, width() / 2 - at.x);
	}

	public void grab(Sprite.Vector at) {
		// The mask gets the press first; if it takes it, no view drag starts.
		if (!photomask.grab(at)) {
			angle = angle(at);
			drag = at;
			invalidate();
		} else {
			drag = null;
		}
	}

	public void drag(Sprite.Vector at) {
		// at is treated as a step: in rotate mode it is added to drag. In pan mode it goes through
		// the same projection as pan(), without the factor 2 and without the keyboard check.
		if (!photomask.drag(at) && drag != null) {
			if (pan()) {
				double hyp = perspective.focus + perspective.distance;
				double angle = perspective.tilt
						+ Math.atan(-at.y / perspective.focus / perspective.zoom);
				double ye = hyp * Math.cos(perspective.tilt);
				double ytm = hyp * Math.sin(perspective.tilt) / Math.tan(angle);
				double dy = ytm - ye;
				double dx = -at.x / perspective.zoom * ytm / Math.cos(angle)
						/ perspective.focus;
				Vertex ve = new Vertex(perspective.center.x + dx,
						perspective.center.y + dy).rotate(perspective.center,
							perspective.angle);
				if (model.inner(ve)) {
					perspective.center = ve;
					invalidate();
				}
			} else {
				drag.x += at.x;
				drag.y += at.y;
				double fi = angle(drag);
				// Rotates by the change in the pointer's angle around the center, so circling the
				// center once turns the view by a full turn.
				perspective.angle += fi - angle;
				angle = fi;
				invalidate();
			}
		}
	}

	public void drop(Sprite.Vector at) {
		photomask.drop(at);
		release();
	}

	public void release() {
		drag = null;
		invalidate();
	}

	public void roll(Sprite.Vector at, int roll) {
		// zoom() only checks whether the factor is below 1.
		zoom(at, roll < 0 ? zoomStepRate : 1 / zoomStepRate);
	}

	public void zoom(Sprite.Vector at, double count) {
		// at is not used, and the step is a fixed 1.05. For example, zoom2 1.02 / 1.05 is about
		// 0.97, which is clamped to 1.
		if (count < 1) {
			if (zoom2 > 1) {
				zoom2 /= 1.05;
				if (zoom2 < 1)
					zoom2 = 1;
				perspective.zoom = zoom * zoom2;
				invalidate();
			}
		} else if (zoom2 < 12) {
			zoom2 *= 1.05;
			if (zoom2 > 12)
				zoom2 = 12;
			perspective.zoom = zoom * zoom2;
			invalidate();
		}
	}

	public boolean click(Sprite.Vector at, Sprite.Click type) {
		release();
		// A double click recenters and reports the click as handled; other clicks only end any
		// drag.
		if (type == Sprite.Click.DOUBLE) {
			center();
			return true;
		}
		return false;
	}

	public boolean escape() {
		// Escape closes an open cropper through its button and reports it handled.
		if (photomask.active) {
			imgCutter.value(0);
			return true;
		} else {
			return false;
		}
	}

	public boolean animate(File file, PrograssBar bar, AnimationSets sets)
			throws IOException {
		int scenes = drawer.plan.scenes();
		if (scenes > 0) {
			// For example, timing 2 gives 3000 per frame, passed to anim.frame.
			int timeFrame = (sets.timing + 1) * 1000;

			bar.start();
			AnimationSets.Animator anim = sets.animator(file);
			// The camera is taken from the live view once; each pass only changes the scene and
			// redraws.
			Photo ph = capture(sets.x, sets.y, sets.width, sets.height);
			for (int index = 0; index < drawer.plan.scenes(); ++index) {
				// On cancel the animator is closed and false is returned; the frames already
				// written stay with it.
				if (!bar.go()) {
					anim.close();
					return false;
				}
				ph.aspect.scene = index;
				capture(ph, sets.size());
				Bitmap bitmap = ph.bitmap();
				Canvas canvas = bitmap.canvas();
				double size = bitmap.height() * 0.06;
				String text = Integer.toString((int) Math.floor(index + 1));
				canvas.font(size);
				int width = canvas.width(text);
				int descent = canvas.descent();
				int ascent = canvas.ascent();
				canvas.solid(0xFF0000);
				// A red badge with the scene number sits at the top left, padded by one descent.
				canvas.box(descent, descent, 2 * descent + width, descent
						+ ascent);
				canvas.color(0xFFFFFF);
				canvas.text(text, 2 * descent, ascent + descent);

				text = Sport.instance().string("product");
				// The caption font is 1/35 of the smaller bitmap side, drawn in white with a black
				// outline at the bottom left.
				size = bitmap.width() < bitmap.height() ? bitmap.width()
						: bitmap.height();
				canvas.bold(size / 35.);
				descent = canvas.descent() * 2;
				canvas.color(0xFFFFFF);
				canvas.text(text, descent, bitmap.height() - descent);
				canvas.color(0x000000);
				canvas.stroke(1);
				canvas.frame(text, descent, bitmap.height() - descent);
				canvas.drop();
				anim.frame(bitmap, timeFrame);
				// Progress before the frame counter moves on: with 4 scenes it reports 0, .25, .5,
				// .75, then 1.0 after the loop.
				bar.progress((double) index / (double) scenes);
			}
			bar.progress(1.0);
			anim.close();
			return true;
		} else {
			// With no scenes nothing is written, and the result still counts as success.
			return true;
		}
	}

	protected Photo capture(int x, int y, int width, int height, int dpi) {
		Photo ph = capture(x, y, width, height);
		capture(ph, dpi);
		return ph;
	}

	protected Photo capture(int x, int y, double width, double height) {
		// Normalizes by the larger crop side. For 400x300, scale is 1/400, w = 1 and h = 0.75.
		// aspect.x and y are the panel center's offset from the crop origin in those units, so
		// multiplying by dpi restores pixel positions.
		Photo ph = new Photo(false, drawer.part(), drawer.scene());
		double scale = 1. / width, w = 1, h = height / width;
		if (width <= height) {
			scale = 1. / height;
			w = width / height;
			h = 1;
		}
		ph.aspect.center = new Vertex(perspective.center);
		ph.aspect.angle = perspective.angle;
		ph.aspect.zoom = scale * perspective.zoom;
		ph.aspect.x = scale * (width() / 2 - x);
		ph.aspect.y = scale * (height() / 2 - y);
		ph.aspect.width = w;
		ph.aspect.height = h;
		return ph;
	}

	protected void changePhoto(PhotoItem ph) {
		photomask.changePhoto(ph.photo, 0, 0, width(), height());
	}

	protected void capture(Photo ph, int dpi) {
		ph.bitmap(capture(ph.aspect, dpi));
	}

	protected Bitmap capture(Thumbnail tn, int dpi) {
		return capture(tn.aspect, dpi);
	}

	private Bitmap capture(PhotoAspect aspect, int dpi) {
		// Draws the scene stored in the aspect with that scene's own focus and distance, not the
		// live perspective's.
		Model3D m = drawer.model(aspect.scene);
		Perspective p = new Perspective(m.focus, m.distance);
		p.mirror = true;
		p.x = aspect.x * dpi;
		p.y = aspect.y * dpi;
		p.zoom = aspect.zoom * dpi;
		p.angle = aspect.angle;
		p.tilt = TILE;
		p.center = aspect.center;
		final int ALIGN = 16;
		// Sides are rounded to multiples of 16. For example, width 1 at dpi 1000 gives 1000 / 16 =
		// 62.5, rounded to 63, so 1008 pixels.
		Bitmap image = new Bitmap(
				ALIGN
						* (int) Math.round((double) (aspect.width * dpi)
								/ ALIGN), ALIGN
						* (int) Math.round((double) (aspect.height * dpi)
								/ ALIGN), -1);
		Canvas canvas = image.canvas();
		m.draw(canvas, p, false, drawer.plan().field().font());
		canvas.drop();
		return image;
	}
}
