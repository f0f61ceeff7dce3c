/*
 * Provides the 2D editing view over a Plan. The constructor puts the toolbar buttons into the host
 * and connects each one to Plan calls: adding, deleting and stepping phases, ghost past and future
 * levels, automatic arrows, ball focus, zoom, pan lock and image cropping. Pointer and key input
 * goes first to the PhotoMask overlay while it is active, and otherwise to the plan's current set.
 * The input, layout and draw handlers synchronize on the plan object. Selecting a part opens the
 * PopupPanel registered under that part's name, placed near the last click. The mask's capture and
 * crop requests are passed on to the plan.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.doc.Photo;
import evlelix.coach.draw.doc.PhotoItem;
import evlelix.coach.draw.doc.PhotoSet;
import evlelix.coach.draw.doc.Thumbnail;
import evlelix.coach.draw.field.Choice;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PrograssBar;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Element;
import evlelix.core.draw.Part;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Navigable;
import evlelix.core.widget.Sprite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class PlanPanel
    extends Navigable
{
    protected Drawer drawer;

    private Plan plan;
    /**
     * Popup panels keyed by part name; select(Part, Element) looks them up with part.name().
     */
    private Map<String, PopupPanel> panels;
    /**
     * The popup that is currently open, or null when none is open.
     */
    private PopupPanel panel;
    /**
     * Position of the last non-viewer click, used to place a popup; while it is null, popups open
     * at 0,0.
     */
    private Vector hotspot;

    /**
     * Image crop overlay; while it is active it gets input first and pan() reports true.
     */
    private PhotoMask photomask;

    /**
     * In viewer mode keys and control keys are ignored and clicks go to select().
     */
    private boolean viewer;
    private boolean enablePan;
    /**
     * Stays true until the first move that is larger than 40 by 40, which fits the plan once with
     * a 0.05 margin.
     */
    private boolean fitting;
    private String backgroundCredit;
    private ConfirmPanel deletePhase;
    private ViewButtonSwitch imgCutter;
    ViewButtonMulti casperP;
    ViewButtonMulti casperF;

    public PlanPanel(Drawer drawer, ViewHostPanel host, Library library, Map<String, PopupPanel> panels, PhotoSet photoset, CloudConnection exchange)
    {
        super(host.viewContext());
        this.drawer = drawer;
        // Each wheel step or zoom button step scales the view by 5 percent.
        zoomStepRate = 1.05;

        this.panels = panels;
        viewer = false;
        plan = new Plan(this, drawer.sport().preferences(), library, exchange, photoset, context.skin());

        // Confirmation for deleting a phase: the tool is cleared before the scene is deleted, the
        // completion action is empty, and the drawer is told through jumpOver afterwards.
        deletePhase = new ConfirmPanel(context, "drawer_delete_phase") {
            public void yes()
            {
                plan.tool(null);
                plan.deleteScene(new Action() {
                    public void execute()
                    {
                    }
                });
                drawer.jumpOver();
            }
        };

        host.center(new ViewButton(2, 2, "image/add_phase.png", "drawer_bp_add_phase") {
            public void action()
            {
                plan.tool(null);
                plan.addScene(new Action() {
                    public void execute()
                    {
                    }
                });
                drawer.jumpOver();
            }
        });
        host.center(new ViewButtonPhase(host, plan) {
            // A StepSceneHistory from the current scene to the previous one is recorded in the
            // model before the switch, so the step goes into the model history.
            public void backward()
            {
                PlanPanel.this.tool(null);
                plan.set().model().modify(plan.new StepSceneHistory(PlanPanel.this.scene(), PlanPanel.this.scene() - 1));
                PlanPanel.this.scene(PlanPanel.this.scene() - 1);
            }

            public void forward()
            {
                PlanPanel.this.tool(null);
                plan.set().model().modify(plan.new StepSceneHistory(PlanPanel.this.scene(), PlanPanel.this.scene() + 1));
                PlanPanel.this.scene(PlanPanel.this.scene() + 1);
            }
        });
        host.center(casperP = new ViewButtonMulti(2, 2, "ghost_past_2D", "drawer_bp_ghost_prev_phase", Plan.GHOST_PAST_ICONS) {
            public void switched(int n)
            {
                plan.tool(null);
                plan.ghostPast2D(n);
            }

            // A starting value of 0 becomes 1; any other value is kept.
            public int initial(int value)
            {
                return value == 0 ? 1 : value;
            }
        });
        host.center(casperF = new ViewButtonMulti(2, 2, "ghost_future_2D", "drawer_bp_ghost_next_phase", Plan.GHOST_FUTURE_ICONS) {
            public void switched(int n)
            {
                plan.tool(null);
                plan.ghostFuture2D(n);
            }
        });
        host.center(new ViewButton(2, 2, "image/a_arrow.png", "drawer_bp_auto_arrow") {
            public void action()
            {
                plan.tool(null);
                // When past ghosting is 0 it is first raised to 1 through the button, before the
                // arrows are created.
                if (plan.ghostPast2D() == 0)
                    casperP.value(1);
                plan.createArrowAccessories();
            }
        });

        host.center(new ViewButton(2, 2, "image/a_arrow_x.png", "drawer_bp_delete_auto_arrow") {
            public void action()
            {
                plan.tool(null);
                // Past ghosting is raised to 1 in the same way before the arrows are removed.
                if (plan.ghostPast2D() == 0)
                    casperP.value(1);
                plan.deleteArrowAccessories();
            }
        });

        host.center(new ViewButton(2, 2, "image/focus_2.png", Sport.instance().string("ball_focus", "drawer_bp_focus")) {
            public void action()
            {
                plan.focusOnBall();
            }
        });

        host.center(new ViewButton(2, 2, "image/delete.png", "drawer_bp_delete_phase") {
            public void action()
            {
                deletePhase.open();
            }
        });
        host.center(new ViewButtonSize(host, plan));

        // The pan lock switch keeps enablePan equal to value > 0.
        ViewButtonSwitch panSwitch = new ViewButtonSwitch(2, 2, "2DNavigationMode", 1, "drawer_bp_pan_lock", "image/arrow_lock.png", "image/pan.png") {
            @Override
            public void switched(int n)
            {
                enablePan = n > 0;
            }

        };
        host.right(panSwitch);
        // enablePan takes the switch's value at construction.
        enablePan = panSwitch.value() > 0;

        // Toggles the crop overlay under the plan lock after clearing the tool; the host
        // visibility code depends on whether the plan has exactly one scene.
        host.right(imgCutter = new ViewButtonSwitch(2, 1, "drawer_bp_image_cropp", "image/img_cut.png", "image/img_cut_neg.png") {
            @Override
            public void switched(int n)
            {
                synchronized (plan) {
                    PlanPanel.this.tool(null);
                    if (photomask.active) {
                        photomask.active(false);
                        host.visibility(2);
                    }
                    else {
                        photomask.active(true);
                        host.visibility(plan.scenes() == 1 ? 8 : 24);
                    }
                    PlanPanel.this.invalidate();
                }
            }
        });

        host.right(new ViewButtonZoom() {
            public void zoom(double amount)
            {
                // Zooms about the panel centre. A negative amount is divided by the step rate and
                // a positive one is multiplied by it, so 2 gives 2.1 and -2 gives about 1.905. The
                // model is refreshed only when plan.update reports a change.
                Vertex focus = new Vertex(PlanPanel.this.width() / 2, PlanPanel.this.height() / 2);
                double zf = amount < 0 ? -amount / zoomStepRate : amount * zoomStepRate;
                if (plan.update(plan.set().view().zooming(focus, zf))) plan.set().model().update();
            }
        });

        // The overlay passes its capture, crop, animation and scene queries back to this panel and
        // its plan; close does nothing.
        photomask = new PhotoMask(drawer, this, photoset, exchange, host, false) {
            @Override
            public void invalidate()
            {
                PlanPanel.this.invalidate();
            }

            @Override
            public void close()
            {

            }

            @Override
            public Photo photo(int x, int y, int width, int height, int resolution)
            {
                return PlanPanel.this.capture(x, y, width, height, resolution);
            }

            @Override
            public Vertex crop(int x, int y, int width, int height)
            {
                return PlanPanel.this.cutting(x, y, width, height);
            }

            @Override
            public void slideshow(SlideAssembler assembler, int x, int y, int width, int height, int resolution)
            {
                // The region is captured once. Then for each scene the photo's aspect scene is
                // set, the photo is rendered again at the given resolution and added as a slide,
                // so with drawer.scenes() at 3 the second slide reads "3 / 2". A null capture adds
                // no slides.
                Photo photo = PlanPanel.this.capture(x, y, width, height);
                if (photo == null) return;
                for (int s = 0; s < plan.scenes(); s++) {
                    String caption = Integer.toString(drawer.scenes()) + " / " + Integer.toString(s + 1);
                    photo.aspect.scene = s;
                    PlanPanel.this.capture(photo, resolution);
                    assembler.slide(photo.bitmap(), caption, "");
                }
            }

            @Override
            public boolean animate(File file, PrograssBar progress, AnimationSets config)
                throws IOException
            {
                return PlanPanel.this.plan.animate(file, progress, config);
            }

            @Override
            public int scene()
            {
                return PlanPanel.this.scene();
            }
        };

        // Starts with the same visibility code that the cutter uses when it is switched off.
        host.visibility(2);

        buffered(new Bitmap(drawer.sport().string("background")), true);
        backgroundCredit = drawer.sport().string("credit");
        // Grab tolerance is 16 pixels when the MOUSE flag is set, otherwise 0.2 inch.
        plan.set().view().latitude = Utility.flag(Utility.Flag.MOUSE) ? 16 : inch(0.2);
        fitting = true;
    }

    /**
     * Copies the plan's ghost levels into the 2D buttons here and into the drawer's 3D view
     * buttons.
     */
    void refreshGhostButtons()
    {
        casperP.value(plan.ghostPast2D());
        casperF.value(plan.ghostFuture2D());

        drawer.view3d.casperP.value(plan.ghostPast3D());
        drawer.view3d.casperF.value(plan.ghostFuture3D());
    }

    public Plan plan()
    {
        return plan;
    }

    public Sport sport()
    {
        return drawer.sport();
    }

    /**
     * The mask is updated and the panel repainted only when the mode actually changes.
     */
    public void viewer(boolean v)
    {
        if (viewer != v) {
            viewer = v;
            photomask.viewer(v);
            invalidate();
        }
    }

    /**
     * Asks every registered popup to refresh.
     */
    public void refreshPanel()
    {
        for (String pn : panels.keySet())
            panels.get(pn).refresh();
    }

    public boolean portrait()
    {
        return plan.portrait();
    }

    public int ghostPast2D()
    {
        return plan.ghostPast2D();
    }

    public void ghostPast2D(int v)
    {
        plan.ghostPast2D(v);
    }

    public int ghostFuture2D()
    {
        return plan.ghostFuture2D();
    }

    public void ghostFuture2D(int v)
    {
        plan.ghostFuture2D(v);
    }

    public int ghostPast3D()
    {
        return plan.ghostPast3D();
    }

    public void ghostPast3D(int v, boolean a)
    {
        plan.ghostPast3D(v, a);
    }

    public int ghostFuture3D()
    {
        return plan.ghostFuture3D();
    }

    public void ghostFuture3D(int v, boolean a)
    {
        plan.ghostFuture3D(v, a);
    }

    public PlanPart part(int i)
    {
        return plan.part(i);
    }

    public int part()
    {
        return plan.part();
    }

    public int parts()
    {
        return plan.parts();
    }

    /**
     * Unlike the phase buttons, this calls jumpOver first and records no scene history.
     */
    public void scene(int s)
    {
        drawer.jumpOver();
        plan.scene(s);
    }

    public int scene()
    {
        return plan.scene();
    }

    public int scenes()
    {
        return plan.scenes();
    }

    /**
     * When the 3D view comes back on another scene, a history step from the given scene to the
     * current one is recorded. The cutter switch is then reset to 0 and the panel takes focus.
     */
    public void backFrom3D(int scene)
    {
        synchronized (plan) {
            if (scene() != scene) plan.set().model().modify(plan.new StepSceneHistory(scene, scene()));
        }
        imgCutter.value(0);
        context.window().focus(this);
    }

    public int ambient(int i)
    {
        return plan.ambient(i);
    }

    public void erase()
    {
        plan.erase(true);
    }

    @Override
    public boolean subpixels()
    {
        return true;
    }

    public void typed(char ch)
    {
        if (!viewer && !photomask.active) plan.key(ch);
    }

    /**
     * The overlay's method for control keys is called conrol.
     */
    public void control(int k, boolean shift, boolean ctrl, boolean alt)
    {
        if (!viewer) {
            if (photomask.active) photomask.conrol(k, shift, ctrl, alt);
            else
                plan.control(k, shift, ctrl, alt);
        }
    }

    protected void variant(Choice change)
    {
        plan.variant(change);
    }

    public void grid(boolean v)
    {
        plan.grid(v);
    }

    /**
     * Panning is allowed when the pan lock switch is on or the crop overlay is active.
     */
    public boolean pan()
    {
        return enablePan || photomask.active ? true : false;
    }

    public void clear(Canvas canvas, int x, int y)
    {
    }

    /**
     * The overlay may consume the grab. If it does not, the plan's shift state is released unless
     * the form reports shift held, and the last argument is true when the overlay is active or in
     * viewer mode.
     */
    @Override
    public void grab(Vector postion)
    {
        synchronized (plan) {
            if (!photomask.grab(postion) ) {
                if(! context.form().shift()) plan.releaseShift();
                plan.set().grab(new Vertex(postion.x, postion.y), photomask.active || viewer);
            }
        }
    }

    @Override
    public void drag(Vector postion)
    {
        synchronized (plan) {
            if (!photomask.drag(postion)) plan.set().drag(new Vertex(postion.x, postion.y));
        }
    }

    @Override
    public void drop(Vector postion)
    {
        synchronized (plan) {
            if (!photomask.drop(postion))
            plan.set().drop(new Vertex(postion.x, postion.y));
        }
    }

    /**
     * checkFocus and select are empty hooks here. Any click other than a double click passes true
     * as the second argument, and the click is always reported as handled.
     */
    @Override
    public boolean click(Vector postion, Click state)
    {
        synchronized (plan) {
            checkFocus();

            if(viewer) {
                select();
            }
            else {
                hotspot = postion;
                plan.set().click(new Vertex(postion.x, postion.y), state != Click.DOUBLE, photomask.active || viewer);
            }
        }
        return true;
    }

    public Selector selector()
    {
        return plan.selector();
    }

    public void select()
    {
    }

    public void checkFocus()
    {
    }


    /**
     * Wheel amount below 0 zooms in by 1.05, otherwise it zooms out by 1/1.05, about 0.952.
     */
    @Override
    public void roll(Vector pivot, int amount)
    {
        zoom(pivot, amount < 0 ? zoomStepRate : 1.0 / zoomStepRate);
    }

    @Override
    public void zoom(Vector pivot, double factor)
    {
        synchronized (plan) {
            Vertex focus = new Vertex(pivot.x, pivot.y);
            if (plan.update(plan.set().view().zooming(focus, factor))) plan.set().model().update();
        }
    }

    /**
     * With the selector tool the gesture zooms the view; with any other tool it goes to that
     * tool's zoom.
     */
    public void sizing(Vector pivot, double factor)
    {
        synchronized (plan) {
            Vertex focus = new Vertex(pivot.x, pivot.y);
            if (plan.set().tool() == plan.selector()) {
                if (plan.update(plan.set().view().zooming(focus, factor))) plan.set().model().update();
            }
            else
                plan.set().tool().zoom(focus, factor);
        }
    }

    /**
     * The fit runs only once, and the overlay follows every later resize; both need plan to be
     * non-null.
     */
    @Override
    public void move(int _x, int _y, int _width, int _height)
    {
        super.move(_x, _y, _width, _height);
        if (plan != null) {
            synchronized (plan) {
                if (_width > 40 && _height > 40 && fitting) {
                    fitting = false;
                    plan.set().fit(0.05);
                }

                if (photomask != null) photomask.size(_width, _height);
            }
        }
    }

    public void tool(Tool tool)
    {
        plan.tool(tool);
    }

    /**
     * A null part, or a name with no registered popup, closes the open popup. The same popup is
     * left as it is. A different popup closes the old one and is opened only for a Sketch, at the
     * hotspot or at 0,0, but it is recorded as current even when the part is not a Sketch.
     */
    public void select(Part part, Element element)
    {
        PopupPanel nextpanel = part == null ? null : panels.get(part.name());

        if (nextpanel == null) {
            if (panel != null) {
                panel.close();
                panel = null;
            }
        }
        else if (nextpanel != panel) {
            if (panel != null) panel.close();
            if (part instanceof Sketch) {
                if (hotspot == null) {
                    nextpanel.open((Sketch)part, element, 0, 0, width(), height());
                }
                else {
                    nextpanel.open((Sketch)part, element, (int)hotspot.x, (int)hotspot.y, width(), height());
                }
            }
            panel = nextpanel;
        }
    }

    /**
     * Clears the tool and then resets whichever tool the set reports afterwards. It then closes
     * the popup and sets the cutter switch to 0 if the overlay is active, and always returns true.
     */
    @Override
    public boolean escape()
    {
        if (plan != null) {
            synchronized (plan) {
                plan.set().tool(null);
                plan.set().tool().reset();
            }
        }

        if (panel != null) {
            panel.close();
            panel = null;
        }

        if ( photomask != null && photomask.active) imgCutter.value(0);
        return true;
    }

    /**
     * Captures the region first and renders it at the given resolution only when the capture is
     * not null.
     */
    protected Photo capture(int x, int y, int width, int height, int resolution)
    {
        Photo photo = capture(x, y, width, height);
        if (photo != null) capture(photo, resolution);
        return photo;
    }

    protected Vertex cutting(int x, int y, int width, int height)
    {
        return plan.cutting(x, y, width, height);
    }

    protected Photo capture(int x, int y, int width, int height)
    {
        return plan.capture(x, y, width, height);
    }

    protected void capture(Photo photo, int resolution)
    {
        plan.capture(photo, resolution);
    }

    protected Bitmap capture(Thumbnail thumbnail, int resolution)
    {
        return plan.capture(thumbnail, resolution);
    }

    protected void changePhoto(PhotoItem item)
    {
        photomask.changePhoto(item.photo, 0, 0, width(), height());
    }

    /**
     * The credit text is drawn first, 0.1 inch from the left and 0.1 inch above _y, then the plan
     * set, then the overlay scaled by the current view zoom.
     */
    @Override
    public void draw(Canvas canvas, int _x, int _y)
    {
        canvas.font(inch(0.13));
        canvas.color(0xB0E0E0E0);
        canvas.text(backgroundCredit, inch(0.1), _y - inch(0.1));

        if (plan != null) {
            synchronized (plan) {
                plan.set().draw(canvas, _x, _y, 0, plan.field().blanco());
                photomask.draw(canvas, _x, _y, plan.set().view().zoom);
            }
        }
    }

    public void drop()
    {
        plan.drop();
    }

    public void serie(boolean on)
    {
        plan.serie(on);
    }

    public boolean serie()
    {
        return plan.serie();
    }

    public void increment(boolean on)
    {
        plan.increment(on);
    }

    public boolean increment()
    {
        return plan.increment();
    }

    public Model3D model(int scene)
    {
        return plan.model(scene);
    }

    public Model3D model()
    {
        return plan.model();
    }

    public boolean modified()
    {
        return plan.modified();
    }

    public boolean save(OutputStream stream)
    {
        return plan.save(stream, true);
    }

    /**
     * A load code of 0 means success; any other code is shown through MSSDFormat.errors and false
     * is returned.
     */
    public boolean load(String name, InputStream stream)
    {
        int code = plan.load(name, stream, false);
        if (code == 0) return true;
        drawer.message(MSSDFormat.errors(code));
        return false;
    }

    /**
     * Resets the cutter switch before passing the load details to the drawer.
     */
    public void loaded(String name, long modified, long loaded, boolean title)
    {
        imgCutter.value(0);
        drawer.loaded(name, modified, loaded, title);
    }

    public void generateAll(int drawmode)
    {
        drawer.generateAll(drawmode);
    }
}
