/*
 * Abstract base for flat plan regions. It keeps the shared properties (colour, fill alpha, title
 * text and flags, layer) and turns them into fill colours and length labels. Subclasses own the
 * geometry: they fill the elements list for snapping and supply vertices() and bouys(). The three
 * constructors build a new shape, restore one from a stored Atom, or copy one into another model.
 * The layer ties the shape to a scene, and insertScene and deleteScene keep it on that scene when
 * scenes before it are added or removed.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public abstract class Region extends Sketch3D implements SingleSceneSketch {
    private static final String PN_TITLETEXT = "titletext";
    private static final String PN_TITLE2D = "title";
    private static final String PN_TITLE3D = "title3d";
    private static final String PN_ALPHA = "alpha";

    /**
     * Stroke width in meters for the layer-1 outline set by fill(Draw, ...), and the floor
     * thickness for subclasses that do not declare their own.
     */
    protected double THICKNESS = 0.06;
    protected Plan plan;
    /**
     * Snap elements, rebuilt by the subclasses' update(); elements() returns this list itself.
     */
    protected List<Element> elements;
    protected ColorProperty color;
    /**
     * Fill opacity placed in the top byte of the ARGB, where 0 means no fill; new regions start at
     * 48.
     */
    protected IntegerProperty alpha;
    protected StringProperty title;
    protected BoolProperty title2D, title3D;
    protected LayerProperty layer;

    /**
     * layer is the initial layer; 6 is the value global() reports as global.
     */
    public Region( Plan plan, int layer ) {
        super( plan.set().model() );
        this.plan = plan;
        elements = new ArrayList<>();
        // New shapes take their colour from ColorButton.lastFrame().
        color = new ColorProperty( plan, this, ColorButton.lastFrame() );
        alpha = new IntegerProperty( plan, PN_ALPHA, this, 48 );
        title = new StringProperty( plan, PN_TITLETEXT, this );
        title2D = new BoolProperty( plan, PN_TITLE2D, this, false );
        title3D = new BoolProperty( plan, PN_TITLE3D, this, false );
        this.layer = new LayerProperty( plan, this, layer );
    }

    public Region( Plan plan, Atom entry, int layer ) {
        super( plan.set().model() );
        this.plan = plan;
        elements = new ArrayList<>();
        color = new ColorProperty( plan, this, entry, ColorButton.lastFrame() );
        alpha = new IntegerProperty( plan, PN_ALPHA, this, entry, 48 );
        title = new StringProperty( plan, PN_TITLETEXT, this, entry, "" );
        title2D = new BoolProperty( plan, PN_TITLE2D, this, entry, false );
        title3D = new BoolProperty( plan, PN_TITLE3D, this, entry, false );
        this.layer = new LayerProperty( plan, this, entry, layer );
    }

    /**
     * Copies each property from source, bound to this region. The layer is copied when scene is
     * negative or the source layer is below 8; otherwise the copy gets plan.layerByScene(scene,
     * 0), using the plan just taken from source.
     */
    public Region( Model parent, int scene, Region source ) {
        super( parent );
        plan = source.plan;
        elements = new ArrayList<>();
        color = new ColorProperty( source.color, this );
        alpha = new IntegerProperty( source.alpha, this );
        title = new StringProperty( source.title, this );
        title2D = new BoolProperty( source.title2D, this );
        title3D = new BoolProperty( source.title3D, this );
        if ( scene < 0 || source.layer.value() < 8 ) layer = new LayerProperty( source.layer, this );
        else layer = new LayerProperty( source.plan, this, plan.layerByScene( scene, 0 ) );
    }

    @Override public List<Element> elements() { return elements; }

    /**
     * Regions never report a point as inside through this method.
     */
    @Override public boolean inner( Vertex p ) { return false; }

    public abstract boolean bouys();
    public abstract Vertex[] vertices();

    /**
     * Keeps the region on its scene when a scene is inserted before it: a region on scene 3 moves
     * to scene 4's layer when scene 1 is inserted, but stays put when scene 3 is inserted.
     */
    @Override
    public void insertScene( int scene ) {
        int s = plan.sceneByLayer( layer.value() );
        if ( s > scene ) layer.modify( plan.layerByScene( s + 1, 0 ) );
    }

    /**
     * Mirror of insertScene: a region on a scene after the deleted one moves down one scene, while
     * one on the deleted scene itself is not moved.
     */
    @Override
    public void deleteScene( int scene ) {
        int s = plan.sceneByLayer( layer.value() );
        if ( s > scene ) layer.modify( plan.layerByScene( s - 1, 0 ) );
    }

    @Override public int activeScene() { return plan.sceneByLayer( layer.value() ); }

    @Override public void save( Atom parent ) {
        color.save( parent );
        alpha.save( parent );
        title.save( parent );
        title2D.save( parent );
        title3D.save( parent );
        layer.save( parent );
    }

    public void color( int rgb ) { color.modify( rgb ); }
    @Override public int color() { return color.value(); }
    public void alpha( int a ) { alpha.modify( a ); }
    public int alpha() { return alpha.value(); }
    /**
     * Global means layer 6; turning it off puts the region on the layer for scene 0.
     */
    public void global( boolean global ) {
        layer.modify( global ? 6 : plan.layerByScene( 0 ) );
    }
    public boolean global() { return layer.value() == 6; }
    public void title2D( boolean title ) { title2D.modify( title ); }
    public boolean title2D() { return title2D.value(); }
    public void title3D( boolean title ) { title3D.modify( title ); }
    public boolean title3D() { return title3D.value(); }
    public void title( String text ) { title.modify( text ); }
    public String title() { return title.value(); }

    /**
     * Only layer 1 paints fills. It always sets the outline stroke to THICKNESS meters, and when
     * alpha is above 0 it sets a solid ARGB fill and returns true so the caller paints it; alpha
     * 48 (0x30) over colour 0x00ff00 gives 0x3000ff00.
     */
    boolean fill( Draw draw, int layer, boolean selected ) {
        if ( layer == 1 ) {
            int a = alpha.value();
            draw.stroke( THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0 );
            if ( a > 0 ) {
                draw.solid( ( ((int) a ) << 24 ) | color.value( selected ) );
                return true;
            }
        }
        return false;
    }

    /**
     * ARGB fill for 3D output. 0xffffffff is the result for alpha 0, so a real colour that would
     * equal it is changed to 0xfeffffff to stay distinct.
     */
    int fill( boolean selected ) {
        int a = alpha.value();
        if ( a > 0 ) {
            int rgb = ( ((int) a ) << 24 ) | color.value( selected );
            return rgb == 0xffffffff ? 0xfeffffff : rgb;
        } else return 0xffffffff;
    }

    protected enum Align { CENTER, LEFT, RIGHT };

    /**
     * Convenience overloads: this one uses the region colour for the selection state, and the next
     * one a given colour.
     */
    protected void drawLength( Draw draw, String head, double length, Vertex start, double angle,
                               Align align, boolean selected ) {
        drawLength( plan, draw, color.value( selected ), head, length, start, angle, align );
    }

    protected void drawLength( Draw draw, String head, double length, Vertex start, double angle,
                               Align align, int rgb ) {
        drawLength( plan, draw, rgb, head, length, start, angle, align );
    }

    /**
     * Draws length, converted to text by the plan and prefixed by unit when that is non-empty,
     * rotated by angle at start. offset moves the text back along its direction: CENTER by half
     * its width, RIGHT by its width plus half an ascent so it ends just before start, and LEFT by
     * minus half an ascent so it begins just after start. The descent then shifts it across that
     * direction; at angle 0, RIGHT with width 40 and ascent 10 gives x = start.x - 45 and y =
     * start.y + descent.
     */
    protected static void drawLength( Plan plan, Draw draw, int color, String unit, double length,
                                      Vertex start, double angle, Align align ) {
        draw.color( color );
        // Stroke width follows the plan's text size.
        draw.stroke( 0.05 * plan.texts().size(), Draw.Unit.METER, Canvas.Style.SQUARE, 2.0 );
        String name = plan.texts().convert( length );
        if ( unit != null && unit.length() > 0 ) name = unit + name;
        draw.font( plan.texts().font() );
        double offset = 0.0;
        double dscent = draw.descent();
        switch ( align ) {
            case CENTER: offset = draw.width( name ) / 2.0; break;
            case LEFT:   offset = - draw.ascent() / 2.0; break;
            case RIGHT:  offset = draw.width( name ) + draw.ascent() / 2.0; break;
        }
        draw.text( name, new Vertex( start.x - offset * Math.cos( angle ) - dscent * Math.sin( angle ),
                start.y - offset * Math.sin( angle ) + dscent * Math.cos( angle ) ), angle );
    }
}
