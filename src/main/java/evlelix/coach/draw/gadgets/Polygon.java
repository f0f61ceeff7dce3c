/*
 * Editable closed polygon region on the plan, with its vertex list kept in a PolylineProperty.
 * Every geometry change (rotate, move, vertex edits) is followed by update(), which rebuilds the
 * bounds and the snap elements that hit tests and tools rely on. tool() returns a mover that pans
 * the whole shape; a click on the mover installs a second tool that drags single vertices, inserts
 * vertices on edges or moves the shape. draw() and draft() render the normal and the editing view,
 * build() adds a floor path to the 3D model for scene 1, and save() writes the region properties
 * followed by the vertices.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.property.PolylineProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.util.Atom;

public class Polygon extends Region {
    /**
     * Passed as the first flag to valid, move, remove and insert of the polyline; being static and
     * non-final, it is shared by every polygon.
     */
    protected static boolean CONVEX = false;
    private static final String VERTICES = "vertices";
    /**
     * Floor thickness for build(). Inside this class the name resolves to this static field and
     * hides Region's instance THICKNESS of 0.06, which fill() still uses for the outline stroke.
     */
    protected static final double THICKNESS = 0.05;
    /**
     * Vertex list of the shape; every edit goes through it and must be followed by update().
     */
    private PolylineProperty polygon;
    /**
     * Both tools are created together on the first tool() call and reused afterwards; mover is the
     * one returned, and selector is installed by mover's click.
     */
    private Tool mover;
    private Tool selector;

    /**
     * New polygon with a single default vertex on layer 6, the layer Region.global() treats as
     * global.
     */
    public Polygon( Plan plan ) {
        super( plan, 6 );
        polygon = new PolylineProperty( new Vertex() );
        update();
    }

    public Polygon( Plan plan, PolylineProperty parent, int scene ) {
        super( plan, 6 );
        polygon = new PolylineProperty( parent, plan, VERTICES, this );
        update();
    }

    /**
     * Loads the vertices from the stored entry; a shape that fails the polyline validity check is
     * kept but marked inactive rather than rejected.
     */
    public Polygon( Plan plan, Atom entry ) {
        super( plan, entry, 6 );
        polygon = new PolylineProperty( plan, VERTICES, this, entry );
        if ( ! polygon.valid( CONVEX, true ) ) active = false;
        update();
    }

    /**
     * Copy used by copy(): region properties come from Region's copy constructor, and the vertices
     * from source's polyline, bound to this shape.
     */
    public Polygon( Model model, int scene, Polygon source ) {
        super( model, scene, source );
        polygon = new PolylineProperty( source.polygon, plan, VERTICES, this );
        update();
    }

    @Override
    public void rotate( double cx, double cy, boolean ccw ) {
        polygon.rotate( cx, cy, ccw );
        update();
    }

    public String name() { return "polygon"; }
    public PolylineProperty polygon() { return polygon; }
    public boolean bouys() { return true; }
    @Override public Vertex[] vertices() { return polygon.vertices(); }

    /**
     * Rebuilds bounds and snap elements from scratch, walking from the last vertex down. Each
     * index i gets a Vertex element and a Line element for edge i to i+1, with the last vertex
     * wrapping to 0; with 3 vertices the edges are 2-0, 1-2 and 0-1.
     */
    @Override public void update() {
        bounds = new Bounds();
        elements.clear();
        Vertex[] vs = polygon.value();
        for ( int i = vs.length - 1; i >= 0; i-- ) {
            int i1 = i + 1;
            if ( i1 >= vs.length ) i1 = 0;
            bounds.add( vs[ i ] );

            elements.add( new Element.Vertex( i, this, vs[ i ], Element.Vertex.Type.NONE ) );
            elements.add( new Element.Line( i, this, new Line( vs[ i ], vs[ i1 ] ) ) );
        }
        // Index 99 is at or past the vertex count for polygons of up to 99 points, so the
        // selector's drag treats a grab on the fill as a whole-shape move.
        elements.add( new Element.Polygon( 99, this, new evlelix.core.geometry.Polygon( vs ) ) );
    }

    /**
     * Shifts all vertices by diff whatever end is, then rebuilds the elements.
     */
    @Override public void move( Vertex diff, boolean end ) {
        polygon.move( diff );
        update();
    }

    @Override
    public Tool tool( Element elm ) {
        // The tools capture elm from the first call, so later calls return the same mover, whose
        // click still selects that first element's part.
        if ( mover == null ) {
            // selector edits the shape once it has been selected.
            selector = new Tool() {
                // Kinds of element a grab can land on; dragged is 0 for the fill element and -1
                // when the grab missed.
                private static final int VERTEX = 1, LINE = 2;

                private int index = -1;
                private int dragged = -1;
                private Vertex position;

                // Snaps the press point against this shape only. On a hit it stores the element
                // index, the press point in meters and the element kind; on a miss it clears all
                // three. It returns true either way, so the grab is always accepted.
                @Override public boolean grab( Vertex position, boolean dragged ) {
                    Snap snap = model.snap( position, draw, null, Polygon.this );
                    if ( snap.part() == Polygon.this ) {
                        index = snap.element().index();
                        this.position = set.view().meter( position );
                        this.dragged = 0;
                        if ( snap.element() instanceof Element.Vertex ) this.dragged = VERTEX;
                        if ( snap.element() instanceof Element.Line ) this.dragged = LINE;
                    } else {
                        index = -1;
                        this.dragged = -1;
                        this.position = null;
                    }
                    return true;
                }

                // position is handled as a step in screen units; y is negated when it is turned
                // into meters.
                @Override public void drag( Vertex position ) {
                    if ( index >= 0 ) {
                        // A missing start point, or an index at or past the vertex count (the fill
                        // element), moves the whole shape instead.
                        if ( this.position != null && index < polygon.size() ) {
                            if ( dragged == VERTEX ) {
                                // Neighbour indices wrap around: for index 0 in a 5-vertex polygon
                                // they are 4 and 1.
                                int i1 = index - 1;
                                int i2 = index + 1;
                                if ( i1 < 0 ) i1 = polygon.size() - 1;
                                if ( i2 >= polygon.size() ) i2 = 0;
                                Vertex d = new Vertex( set.view().meter( position.x ), set.view().meter( -position.y ) );
                                // Accumulates the steps, so the tracked point follows the pointer
                                // from the press position.
                                this.position = new Vertex( this.position, d );
                                // a vertex dragged onto one of its neighbours is removed
                                if ( this.position.distance( polygon.get( i2 ) ) < 0.15
                                  || this.position.distance( polygon.get( i1 ) ) < 0.15 ) {
                                    // After a removal, index becomes -1, so the rest of this drag
                                    // does nothing until a new grab.
                                    if ( polygon.remove( index, CONVEX, true ) ) {
                                        index = -1;
                                        update();
                                        invalidate();
                                    }
                                } else if ( polygon.move( index, this.position, CONVEX, true ) ) {
                                    update();
                                    invalidate();
                                }
                            }
                            // Dragging an edge inserts a new vertex after index at the press
                            // point, then switches to vertex mode on that vertex so the following
                            // steps move it; grabbing edge 2 inserts vertex 3.
                            if ( dragged == LINE ) {
                                int i2 = index + 1;
                                if ( i2 >= polygon.size() ) i2 = 0;
                                if ( polygon.insert( index + 1, this.position, CONVEX, true ) ) {
                                    index += 1;
                                    dragged = VERTEX;
                                    update();
                                    invalidate();
                                }
                            }
                        } else {
                            Polygon.this.move( new Vertex( set.view().meter( position.x ), set.view().meter( -position.y ) ) );
                            invalidate();
                        }
                    }
                }

                // Clears the grab; dragged keeps its value but has no effect while index is -1.
                @Override public void drop( Vertex position ) {
                    index = -1;
                    this.position = null;
                }

                // Never consumes clicks.
                @Override public boolean click( Vertex position, boolean grab, boolean done ) {
                    return false;
                }

                @Override public void draft( Draw draw ) {
                    Polygon.this.draft( draw );
                }
            };

            // Tool for an unselected shape: it moves the whole polygon only while the plan is in
            // pan mode, and its drop clears the active tool.
            mover = new Tool() {
                @Override public void drag( Vertex delta ) {
                    if ( plan.pan() ) {
                        Polygon.this.move( new Vertex( set.view().meter( delta.x ), set.view().meter( -delta.y ) ) );
                        invalidate();
                    }
                }

                @Override public void drop( Vertex position ) {
                    set.tool( null );
                }

                // Switches selection to this element's part with the editing tool above; returning
                // true consumes the click.
                @Override public boolean click( Vertex position, boolean grab, boolean done ) {
                    ((Selector) set.selector() ).select( elm.part(), selector );
                    return true;
                }
            };
        }
        return mover;
    }

    /**
     * Writes each edge's length at its midpoint. For a closed outline the loop starts at 0, so the
     * closing edge from last to first is labelled too; for an open one it starts at 1. Angles up
     * to PI align LEFT; angles strictly between PI/2 and 3PI/2 count as down, and labels that are
     * not down shift by OFFSET in y. ccw flips both choices: angle PI gives LEFT and down, and
     * with ccw set it gives RIGHT and shifted.
     */
    protected static void title( Plan plan, Draw draw, int color, Vertex[] pg, boolean closed, boolean ccw ) {
        // 1.3 times the plan's text font value keeps the label clear of the edge.
        final double OFFSET = plan.texts().font() * 1.3;
        for ( int i = closed ? 0 : 1; i < pg.length; i++ ) {
            Vertex a = pg[ i == 0 ? pg.length - 1 : i - 1 ];
            Vertex b = pg[ i ];
            Vertex p0 = Vertex.middle( a, b );
            double angle = Vertex.angle( a, b );
            double length = Vertex.distance( a, b );
            boolean left = angle <= Math.PI;
            boolean down = angle > Math.PI / 2.0 && angle < Math.PI * 3.0 / 2.0;
            if ( ccw ) {
                down = ! down;
                left = ! left;
            }
            if ( ! down ) p0.y -= OFFSET;
            drawLength( plan, draw, color, null, length, p0, 0, left ? Align.LEFT : Align.RIGHT );
        }
    }

    /**
     * On layer 1, fill() sets the outline stroke and, when alpha is above zero, a solid fill that
     * the first polygon call paints. The second call draws the outline, in the region colour on
     * layer 1 and otherwise in fixed colours chosen by selection.
     */
    @Override public void draw( Draw draw, int layer, boolean selected ) {
        double[] xs = draw.transform( polygon.value(), View.Axis.X );
        double[] ys = draw.transform( polygon.value(), View.Axis.Y );
        if ( fill( draw, layer, selected ) ) draw.polygon( xs, ys, true );
        draw.color( layer == 1 ? color.value( selected ) : selected ? 0x38000000 : 0xa0ffffff );
        draw.polygon( xs, ys, true );
        // The last argument is polygon.clockwise(), passed as title's ccw flag.
        if ( title2D.value() )
            title( plan, draw, color.value( selected ), polygon.value(), true, polygon.clockwise() );
    }

    /**
     * Editing view: a 3-pixel pass, then a 1-pixel pass in a second colour, so the thin outline
     * and the vertex spots sit on a wider band.
     */
    @Override public void draft( Draw draw ) {
        Vertex[] pline = polygon.value();
        double[] xs = draw.transform( pline, View.Axis.X );
        double[] ys = draw.transform( pline, View.Axis.Y );
        for ( int pass = 0; pass < 2; pass++ ) {
            if ( pass == 0 ) {
                draw.stroke( 3, Draw.Unit.PIXEL );
                draw.color( 0x00e0e0e0 );
            } else {
                draw.stroke( 1, Draw.Unit.PIXEL );
                draw.color( 0x00a00000 );
            }
            draw.polygon( xs, ys, true );
            for ( int i = 0; i < pline.length; i++ ) draw.spot( pline[ i ] );
        }
        // Edge lengths appear here only when draw() does not already show them.
        if ( ! title2D.value() )
            title( plan, draw, 0x00a00000, polygon.value(), true, polygon.clockwise() );
    }

    @Override
    public void build( Model3D model, int scene ) {
        // Only scene 1 produces 3D output: a floor path with this class's THICKNESS of 0.05 and
        // the ARGB from fill(boolean).
        if ( scene == 1 ) {
            int color = this.color.value( model.blanco() );
            model.floor( new Model3D.Path( polygon.value(), color, THICKNESS, fill( model.blanco() ), true ) );
        }
    }

    /**
     * Region properties are written first, then the vertices, into the same parent atom.
     */
    @Override public void save( Atom parent ) {
        super.save( parent );
        polygon.save( parent );
    }

    @Override public Sketch copy( Model parent, int scene ) {
        return new Polygon( parent, scene, this );
    }
}
