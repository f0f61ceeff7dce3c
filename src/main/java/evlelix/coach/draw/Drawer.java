/*
 * Hosts a drawing workspace in which a 2D plan editor (PlanPanel in host2d) and a 3D view (View3D
 * in host3d) share one PhotoSet and CloudConnection. A side menu, a tool panel (BasicPanel) and a
 * photo manager are placed around them by four inner layouts. The constructor hands PlanPanel a
 * map of property popups keyed by item kind. Mode switches such as edit, view3D, view, manage and
 * viewer change which children are visible and then call rearange so each visible child re-runs
 * its layout. The loading flag is read and cleared only while synchronized on the drawer.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.ArrowPanel;
import evlelix.coach.draw.doc.Photo;
import evlelix.coach.draw.doc.PhotoItem;
import evlelix.coach.draw.doc.PhotoManager;
import evlelix.coach.draw.doc.PhotoSet;
import evlelix.coach.draw.doc.ProjectDescriptionEditor;
import evlelix.coach.draw.doc.Thumbnail;
import evlelix.coach.draw.field.GatePanel;
import evlelix.coach.draw.gadgets.AngleRulerPanel;
import evlelix.coach.draw.gadgets.AttackPanel;
import evlelix.coach.draw.gadgets.BallPanel;
import evlelix.coach.draw.gadgets.BuoyPanel;
import evlelix.coach.draw.gadgets.ColorPanel;
import evlelix.coach.draw.gadgets.FootPanel;
import evlelix.coach.draw.gadgets.HurdlePanel;
import evlelix.coach.draw.gadgets.LadderPanel;
import evlelix.coach.draw.gadgets.NimboloBuoyPanel;
import evlelix.coach.draw.gadgets.NimboloPanel;
import evlelix.coach.draw.gadgets.RegionPanel;
import evlelix.coach.draw.gadgets.RibbonPanel;
import evlelix.coach.draw.gadgets.RingPanel;
import evlelix.coach.draw.gadgets.RulerPanel;
import evlelix.coach.draw.gadgets.SignPanel;
import evlelix.coach.draw.gadgets.StepBoxPanel;
import evlelix.coach.draw.gadgets.StickPanel;
import evlelix.coach.draw.gadgets.TextPanel;
import evlelix.coach.draw.player.PlayerPanel;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.print.Part;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Drawer extends Panel {

    protected ViewHostPanel host2d;
    protected ViewHostPanel host3d;

    protected View3D view3d;
    protected PlanPanel plan;
    protected ProjectDescriptionEditor description;
    protected PhotoSet photos;

    /**
     * Bar widths in pixels, derived from inches; only managerBar changes later, through
     * setManagerSize.
     */
    protected int toolBar;
    protected int menuBar;
    protected int managerBar;
    protected int clientMin;
    /**
     * Scene the plan showed when the 2D view was left, so edit() can hand it back through
     * backFrom3D.
     */
    protected int oldScene;

    protected BasicPanel basic;
    protected PhotoManager manager;
    protected DrawerSideMenu menu;

    protected CloudConnection cloud;

    private static final String KEY_MANAGER_SIZE = "DrawerPhotoManagerWidth";

    protected boolean viewer;
    protected boolean basictools;
    protected boolean loading;
    /**
     * True until move() has applied the manager width stored in preferences.
     */
    protected boolean firstarange;

    protected MessagePanel messenger;

    public Drawer( Sprite.Context c, Library library, CloudConnection cloud ) {
        super( c.domain( "drawer" ) );
        this.cloud = cloud;

        visible( false );
        viewer = false;
        loading = false;
        basictools = true;
        firstarange = true;

        toolBar = inch( 2.4 );
        menuBar = inch( 0.4 ) + 4;
        managerBar = inch( 5.2 );
        clientMin = inch( 7.0 );

        photos = new PhotoSet( this );
        // The map is handed to PlanPanel before it is filled, so every popup entry is added after
        // the plan panel exists.
        Map<String,PopupPanel> panels = new TreeMap<String,PopupPanel>();

        host2d = new ViewHostPanel( new Context( this, c, new ClientLayout() ), true, this );

        messenger = new MessagePanel( c );
        // The anonymous subclass forwards select() to Drawer.select(), and checkFocus() asks the
        // window for focus only when the plan is not already focused.
        plan = new PlanPanel( this, host2d, library, panels, photos, cloud ) {
            public void select() {
                Drawer.this.select();
            }

            public void checkFocus() {
                if( !Drawer.this.plan.focused() )
                    context.window().focus( Drawer.this.plan );
            }
        };

        // host3d starts hidden, so the drawer opens in 2D editing.
        host3d = new ViewHostPanel( new Context( this, c, new ClientLayout() ), false, this );
        host3d.visible( false );
        view3d = new View3D( this, host3d, photos, cloud );

        // One ColorPanel instance is shared by bosu, gymmat, picket and gymbench, while singledoll
        // and airbody each get their own.
        ColorPanel colorbox = new ColorPanel( c, plan, plan.plan() );

        PreferencesPanel.assign( this, plan.plan() );

        panels.put( "player", new PlayerPanel( c, plan, plan.plan() ) );
        panels.put( "buoy", new BuoyPanel( c, plan, plan.plan() ) );
        panels.put( "ball", new BallPanel( c, plan, plan.plan() ) );
        panels.put( "gate", new GatePanel( c, plan, plan.plan() ) );
        panels.put( "arrow", new ArrowPanel( c, plan, plan.plan() ) );
        // A single RegionPanel serves the rectangle, circle and polygon kinds.
        RegionPanel region = new RegionPanel( c, plan, plan.plan() );
        panels.put( "rectangle", region );
        panels.put( "circle", region );
        panels.put( "polygon", region );
        panels.put( "text", new TextPanel( c, plan, plan.plan() ) );
        panels.put( "ruler", new RulerPanel( c, plan, plan.plan() ) );
        panels.put( "angleruler", new AngleRulerPanel( c, plan, plan.plan() ) );
        panels.put( "ladder", new LadderPanel( c, plan, plan.plan() ) );
        panels.put( "attack", new AttackPanel( c, plan, plan.plan() ) );
        panels.put( "foot", new FootPanel( c, plan, plan.plan() ) );
        panels.put( "hurdle", new HurdlePanel( c, plan, plan.plan() ) );
        panels.put( "singledoll", new ColorPanel( c, plan, plan.plan() ) );
        panels.put( "airbody", new ColorPanel( c, plan, plan.plan() ) );
        panels.put( "ring", new RingPanel( c, plan, plan.plan() ) );
        panels.put( "stepbox", new StepBoxPanel( c, plan, plan.plan() ) );
        panels.put( "stick", new StickPanel( c, plan, plan.plan() ) );
        panels.put( "sign", new SignPanel( c, plan, plan.plan() ) );
        panels.put( "ribbon", new RibbonPanel( c, plan, plan.plan() ) );
        panels.put( "nimbolo", new NimboloPanel( c, plan, plan.plan() ) );
        panels.put( "nimbolobuoy", new NimboloBuoyPanel( c, plan, plan.plan() ) );
        panels.put( "bosu", colorbox );
        panels.put( "gymmat", colorbox );
        panels.put( "picket", colorbox );
        panels.put( "gymbench", colorbox );

        menu = new DrawerSideMenu( new Context( this, c, new MenuLayout() ), this );

        // The tool panel is arranged and its controls updated right away; the manager and
        // description editor are built hidden.
        basic = new BasicPanel( new Context( this, c, new ToolLayout() ), this, plan, cloud );
        basic.visible( true );
        basic.arange();

        basic.updateControls();
        manager = new PhotoManager( new Context( this, c, new ManagerLayout() ), this, photos, cloud );
        manager.visible( false );

        description = new ProjectDescriptionEditor( manager );
        description.visible( false );
    }

    public ViewHostPanel host2d() {
        return host2d;
    }

    public Sport sport() {
        return cloud.sport();
    }

    public void message( String message ) {
        messenger.open( message );
    }

    public PhotoSet photos() {
        return photos;
    }

    /**
     * When the stored width is not applied, the current managerBar is clamped again against the
     * new width, so shrinking the drawer can shrink the manager.
     */
    public void move( int x, int y, int width, int height ) {
        // the stored manager width is applied once the drawer first gets a usable width
        if( firstarange && width > inch( 6.0 ) && plan != null ) {
            setManagerSize( context.form().preferences().integer( KEY_MANAGER_SIZE ), width );
            firstarange = false;
        } else
            setManagerSize( managerBar, width );
        super.move( x, y, width, height );
    }

    public void updateUnit() {
        if( basic != null )
            basic.updateControls();
    }

    public void setEconoMode( boolean on ) {
        manager.setEconoMode( on );
        manager.refresh();
    }

    /**
     * Clamps to the maximum first and the minimum second, so the minimum wins on narrow drawers:
     * at 8 inches wide vmax is 4 inches, a value of 7 inches drops to 4 and is then raised to 5.2.
     * Returns true only when managerBar actually changed.
     */
    protected boolean setManagerSize( int value, int width ) {
        int vmin = inch( 5.2 );
        int vmax = width / 2;
        if( value > vmax )
            value = vmax;
        if( value < vmin )
            value = vmin;

        if( managerBar != value ) {
            managerBar = value;
            return true;
        }

        return false;
    }

    /**
     * Re-lays out and stores the requested value, not the clamped one, and only when the size
     * changed; the stored value is clamped again when move() reads it.
     */
    public boolean resizeManager( int value ) {
        if( setManagerSize( value, width() ) ) {
            arange();
            context().form().preferences().set( KEY_MANAGER_SIZE, value );
            return true;
        }
        else
            return false;
    }

    public Plan plan() {
        return plan.plan();
    }

    /**
     * Does nothing when the mode is unchanged; otherwise tells the plan and the 3D view, then
     * re-lays out the children.
     */
    public void viewer( boolean value ) {
        if( viewer != value ) {
            viewer = value;
            plan.viewer( value );
            view3d.viewer( value );
            rearange();
        }
    }

    public void visible( boolean v ) {
        super.visible( v );
    }

    public void select() {
    }

    /**
     * Each call builds a new context using ClientLayout.
     */
    public Sprite.Context client() {
        return new Sprite.Context( this, context, new ClientLayout() );
    }

    public void refresh() {
        if( manager != null )
            manager.refresh();

        if( host2d != null )
            host2d.refresh();
        if( host3d != null )
            host3d.refresh();
    }

    /**
     * Unlike refresh(), host2d is dereferenced without a null check, so this needs the constructor
     * to have finished.
     */
    public void jumpOver() {
        if( manager != null )
            manager.jumpOver();
        host2d.multi.invalidate();
    }

    public boolean manage() {
        return manager.visible();
    }

    /**
     * Only visible children are moved, and the tool panel also re-arranges its contents. The menu
     * is always moved and repainted, because it sits left of everything.
     */
    private void rearange() {
        if( basic != null && basic.visible() ) {
            basic.context().move( basic, null );
            basic.arange();
        }
        if( host2d != null && host2d.visible() )
            host2d.context().move( host2d, null );
        if( host3d != null && host3d.visible() )
            host3d.context().move( host3d, null );
        if( plan != null && plan.visible() )
            plan.context().move( plan, null );
        if( menu != null )
            menu.context().move( menu, null );
        menu.invalidate();
    }

    /**
     * Showing the manager shows the menu's management buttons, and its photo buttons only when the
     * manager has a selection. Hiding reverses this. Either way rearange runs, because
     * ClientLayout's left edge depends on whether the manager is visible.
     */
    public void manage( boolean on ) {
        if( on ) {
            if( !manager.visible() ) {
                menu.manage( true, manager.selected() );
                manager.visible( true );
                rearange();
            }
        } else if( manager.visible() ) {
            manager.visible( false );
            menu.manage( false, false );
            rearange();
        }
    }

    public Bitmap thumbnail() {
        return null;
    }

    public boolean viewing3D() {
        return host3d.visible();
    }

    /**
     * Remembers the scene, builds the model with setBox true, swaps 2D for 3D, hides the tools and
     * copies the plan's ghost past and future settings into the 3D controls.
     */
    protected void view3D() {
        if( !host3d.visible() ) {
            oldScene = plan.scene();

            view( plan.model(), true );

            host3d.visible( true );
            host2d.visible( false );

            basic.visible( false );

            view3d.casperP.value( plan.ghostPast3D() );
            view3d.casperF.value( plan.ghostFuture3D() );

            rearange();
        }
    }

    /**
     * The title is the description name, plus " - " and the part name when the plan has more than
     * one part. For example, "Drill" with part "Warmup" gives "Drill - Warmup", and an empty name
     * gives just "Warmup".
     */
    public void view( Model3D model, boolean setBox ) {
        if( plan.visible() ) {
            oldScene = plan.scene();

            host2d.visible( false );
            basic.visible( false );
            rearange();
        }

        String title = photos.description().name();
        if( plan.plan().parts() > 1 ) {
            if( title.length() > 0 )
                title += " - ";
            title += plan.plan().partName();
        }

        view3d.view( model, title, setBox );
        host3d.visible( true );
    }

    /**
     * Sends the photo to whichever view is showing, preferring 3D when it is visible.
     */
    public void changePhoto( PhotoItem photo ) {
        if( host3d.visible() )
            view3d.changePhoto( photo );
        else
            plan.changePhoto( photo );
    }

    /**
     * Steps the plan's scene by s, which may be negative, and rebuilds the 3D model without
     * resetting its box.
     */
    public void setp3D( int s ) {
        plan.scene( plan.scene() + s );
        view( plan.model(), false );
        manager.jumpOver();
    }

    public Model3D model( int part ) {
        return plan.model( part );
    }

    /**
     * The plan is told whether 3D is showing; the 3D model is rebuilt only in that case.
     */
    public void ghostPast3D( int v ) {
        plan.ghostPast3D( v, host3d.visible() );
        if( host3d.visible() ) {
            view( plan.model(), false );
            manager.jumpOver();
        }
    }

    public void ghostFuture3D( int v ) {
        plan.ghostFuture3D( v, host3d.visible() );
        if( host3d.visible() ) {
            view( plan.model(), false );
            manager.jumpOver();
        }
    }

    public PlanPart part( int part3D ) {
        return plan.part( part3D );
    }

    public int part() {
        return plan.part();
    }

    public int parts() {
        return plan.parts();
    }

    public int scenes() {
        return plan.scenes();
    }

    public int scene() {
        return plan.scene();
    }

    public boolean editing() {
        return host2d.visible();
    }

    /**
     * Acts when 2D is hidden or the description editor is open. The tool panel stays hidden in
     * viewer mode, and backFrom3D runs after the layout so the plan returns to oldScene. host2d is
     * refreshed in every case.
     */
    public void edit() {
        if( !host2d.visible() || description.visible() ) {
            host3d.visible( false );
            host2d.visible( true );
            host2d.bar.visible( true );
            plan.visible( true );
            description.visible( false );
            if( !viewer )
                basic.visible( true );
            rearange();
            plan.backFrom3D( oldScene );
        }
        host2d.refresh();
    }

    protected void flipBasicTools() {
        basictools = !basictools;
        arange();
    }

    protected boolean visibleBasicTools() {
        return basictools;
    }

    /**
     * Opens the editor on the project description only if it is not already open.
     */
    public void description() {
        if( !description.visible() )
            description.open( photos.description );
        host2d.refresh();
    }

    public boolean descripting() {
        return description.visible();
    }

    public void setPhotoListSelection() {
        menu.selection();
    }

    public void drawLoaded() {
        basic.opened();
    }

    public void erase() {
        plan.erase();
        photos.clear();
        manager.erase();
    }

    public void open( String fileName ) {
        basic.open( fileName, true, false );
    }

    public boolean loading() {
        synchronized( this ) {
            return loading;
        }
    }

    public void loaded() {
        synchronized( this ) {
            loading = false;
            host2d.refresh();
        }
    }

    /**
     * The plan loads and loading is cleared while the drawer lock is held, so loading() cannot
     * read the flag in the middle of a load. The flag is cleared after plan.load returns, whether
     * or not it succeeded.
     */
    public boolean load( String name, InputStream input, boolean key ) {
        boolean result = true;
        synchronized( this ) {
            result = plan.load( name, input);
            loading = false;
            manager.refresh();
        }
        return result;
    }

    /**
     * With a null file name only the 2D host is refreshed.
     */
    public void loaded( String fileName, long size, long guid, boolean saved ) {

        host2d.refresh();

        if( fileName != null ) {
            manager.loaded( fileName, size, guid, saved );
        }
    }

    /**
     * The manager's flag is true only for a positive count.
     */
    public void generateAll( int n ) {
        manager.generateAll( n, n > 0 );
        manager.refresh();
    }

    public List<Part> printHeader( evlelix.core.platform.Canvas canvas, int indent, int page, int width ) {
        return manager.printHeader( canvas, indent, page, width );
    }

    public boolean modified() {
        return plan.modified();
    }

    public boolean save( OutputStream output ) {
        viewer( viewer );
        return plan.save( output );
    }

    /**
     * Captures at a default size of 2400.
     */
    public void capture( Photo photo ) {
        capture( photo, 2400 );
    }

    // aspect type 1 is a 2D plan, 2 a 3D view
    public void capture( Photo photo, int size ) {
        if( photo.aspect.type == 1 )
            plan.capture( photo, size );
        else if( photo.aspect.type == 2 )
            view3d.capture( photo, size );
    }

    /**
     * Returns null for any aspect type other than 1 or 2; the Photo overload above does nothing in
     * that case.
     */
    public Bitmap capture( Thumbnail thumb, int size ) {
        if( thumb.aspect.type == 1 )
            return plan.capture( thumb, size );
        else if( thumb.aspect.type == 2 )
            return view3d.capture( thumb, size );
        else
            return null;
    }

    public boolean econo() {
        return manager.econoMode();
    }

    /**
     * Draws the frame colour across the top row and, when the skin's shading is not -1, a shading
     * line one pixel below it; child layouts start at y 2 to leave these lines clear.
     */
    public void draw( Canvas canvas, int width, int height ) {
        Skin skin = context.skin();

        canvas.color( skin.frame() );
        canvas.line( 0, 0, width, 0 );

        int shading = skin.shading();
        if( shading != -1 ) {
            canvas.color( shading );
            canvas.line( 0, 1, width, 1 );
        }
    }

    /**
     * The client area starts right of the menu, plus the manager when it is shown. Its width also
     * subtracts the tool panel, which is added back when basic tools are flipped off. For example,
     * with owner 1000, menuBar 40, manager 500 and toolBar 240, the width is 220, or 460 with
     * tools hidden.
     */
    protected class ClientLayout extends Layout {
        public ClientLayout() {
        }

        public void move( Context context, Sprite owner ) {
            int mb = manager != null && manager.visible() ? managerBar + menuBar : menuBar;
            int tb = basic != null && basic.visible() ? toolBar : 0;
            int width = context.owner().width() - mb - tb;
            if( !basictools )
                width += tb;
            owner.move( mb, 2, width, context.owner().height() - 2 );
        }
    }

    /**
     * Puts the tool panel flush right with a 2-pixel gap. When basic tools are off, x equals the
     * owner width, so the panel sits just past the right edge.
     */
    protected class ToolLayout extends Layout {
        private int margin;

        public ToolLayout() {
            margin = 2;
        }

        public void move( Context context, Sprite owner ) {
            int tb = basic != null && basic.visible() ? toolBar : 0;
            int width = context.owner().width();
            owner.move( !basictools ? width : ( width - tb + margin ), 2, tb - margin, context.owner().height() - 2 );
        }
    }

    /**
     * The menu fills the leftmost strip, 2 pixels narrower than menuBar, leaving room for its own
     * border lines.
     */
    protected class MenuLayout extends Layout {
        private int margin;

        public MenuLayout() {
            margin = 2;
        }

        public void move( Context context, Sprite owner ) {
            owner.move( 0, 2, menuBar - margin, context.owner().height() - 2 );
        }
    }

    /**
     * The manager sits immediately right of the menu strip.
     */
    protected class ManagerLayout extends Layout {
        private int margin;

        public ManagerLayout() {
            margin = 2;
        }

        public void move( Context context, Sprite owner ) {
            owner.move( menuBar, 2, managerBar - margin, context.owner().height() - 2 );
        }
    }
}
