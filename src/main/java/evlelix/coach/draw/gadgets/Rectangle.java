/*
 * Rectangle region on the plan whose corners come from a RectangleProperty, which handles resizing
 * by corner or edge and moving. update() rebuilds the bounds and snap elements from the four
 * corners, and geometry changes are followed by it. tool() returns a mover that pans the shape
 * and, on click, installs an editing selector. Both tools hand the rectangle to model.drop when it
 * is released with both diagonal corners outside the field; the mover does so only in pan mode.
 * draw() and draft() render it with side lengths, and build() adds a floor path for scene 1.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.property.RectangleProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class Rectangle extends Region {
    private RectangleProperty rect;
    /**
     * Created together on the first tool() call; mover is returned, and selector is installed by
     * mover's click.
     */
    private Tool mover, selector;

    /**
     * Built from an axis point and a corner, on layer 6, which Region.global() reports as global.
     */
    public Rectangle( Plan plan, Vertex axis, Vertex corner ) {
        super( plan, 6 );
        rect = new RectangleProperty( plan, this , axis, corner );
        update();
    }

    /**
     * Built from a start point and an angle.
     */
    public Rectangle( Plan plan, Vertex start, double angle ) {
        super( plan, 6 );
        rect = new RectangleProperty( plan, this, start, angle );
        update();
    }

    /**
     * Restores the corners from the stored entry.
     */
    public Rectangle( Plan plan, Atom entry ) {
        super( plan, entry, 6 );
        rect = new RectangleProperty( plan, this, entry );
    }

    /**
     * Copy used by copy(), with the corners taken from source and bound to this shape.
     */
    public Rectangle( Model model, int scene, Rectangle source ) {
        super( model, scene, source );
        rect = new RectangleProperty( source.rect, this );
    }

    public String name() { return "rectangle"; }
    public RectangleProperty rectangle() { return rect; }
    public boolean bouys() { return true; }

    @Override public Vertex[] vertices() { return rect.corners(); }
    @Override public void rotate( double cx, double cy, boolean ccw ) { rect.rotate( cx, cy, ccw ); update(); }

    /**
     * Each of corners 0 to 3 gets a Vertex element and a Line element to the next corner, with 3
     * wrapping to 0. The fill polygon uses index 0, like corner 0 and edge 0, and is told apart
     * only by its element type.
     */
    @Override public void update() {
        Vertex[] vs = rect.corners();
        bounds = new Bounds( vs );
        elements.clear();
        for ( int i = 0; i < 4; i++ ) {
            int i1 = i + 1;
            if ( i1 >= 4 ) i1 = 0;
            elements.add( new Element.Vertex( i, this, vs[ i ], Element.Vertex.Type.NONE ) );
            elements.add( new Element.Line( i, this, new Line( vs[ i ], vs[ i1 ] ) ) );
        }
        elements.add( new Element.Polygon( 0, this, new evlelix.core.geometry.Polygon( vs ) ) );
    }

    @Override public void move( Vertex diff, boolean end ) {
        rect.move( diff );
        update();
    }

    @Override public Tool tool( Element elm ) {
        if ( mover == null ) {
            selector = new Tool() {
                private int index = -1;
                private boolean point, line;

                // rect.grab() runs before the hit test on every press. On a hit the index and
                // element kind are stored and the grab is accepted; on a miss it returns false and
                // index keeps its previous value (-1 after any drop).
                @Override public boolean grab( Vertex position, boolean done ) {
                    Snap snap = model.snap( position, draw, null, Rectangle.this );
                    rect.grab();
                    if ( snap.part() == Rectangle.this ) {
                        index = snap.element().index();
                        point = snap.element() instanceof Element.Vertex;
                        line = snap.element() instanceof Element.Line;
                        return true;
                    }
                    return false;
                }

                // Converts the pointer to meters with y negated, then resizes by corner or by
                // edge, passing plan.alt() through as a modifier. The fill element, being neither
                // kind, moves the whole rectangle. Bounds and elements are rebuilt on every call,
                // even when nothing was grabbed.
                @Override public void drag( Vertex position ) {
                    double x = plan.set().view().meter( position.x );
                    double y = - plan.set().view().meter( position.y );
                    if ( index >= 0 ) {
                        if ( point ) rect.corner( x, y, index, plan.alt() );
                        if ( line ) rect.edge( x, y, index, plan.alt() );
                        if ( ! point && ! line ) {
                            Rectangle.this.move( new Vertex( set.view().meter( position.x ), set.view().meter( -position.y ) ) );
                            invalidate();
                        }
                    }
                    update();
                    invalidate();
                }

                // Corners 0 and 2 are the diagonal pair draw() uses for the box. When neither lies
                // inside the field bounds, the rectangle goes to model.drop and the active tool is
                // cleared and reset.
                @Override public void drop( Vertex position ) {
                    if ( ! plan.field().bounds().inner( rect.corners()[ 0 ] )
                      && ! plan.field().bounds().inner( rect.corners()[ 2 ] ) ) {
                        model.drop( Rectangle.this );
                        set.tool( null );
                        set.tool().reset();
                    }
                    index = -1;
                }

                // Consumes a click only when it lands inside the bounds and grab is set.
                @Override public boolean click( Vertex position, boolean grab, boolean done ) {
                    if ( bounds.inner( plan.set().view().meter( position ) ) ) {
                       if ( ! grab ) return false;
                        return true;
                    }
                    return false;
                }

                @Override public void draft( Draw draw ) { Rectangle.this.draft( draw ); }
            };

            // Moves the whole rectangle only in pan mode; on release in pan mode outside the field
            // it goes to model.drop, and the tool is cleared in every case.
            mover = new Tool() {
                @Override public void drag( Vertex delta ) {
                    if ( plan.pan() ) {
                        Rectangle.this.move( new Vertex( set.view().meter( delta.x ), set.view().meter( -delta.y ) ) );
                        invalidate();
                    }
                }

                @Override public void drop( Vertex position ) {
                    if ( plan.pan()
                      && ! plan.field().bounds().inner( rect.corners()[ 0 ] )
                      && ! plan.field().bounds().inner( rect.corners()[ 2 ] ) )
                        model.drop( Rectangle.this );
                    set.tool( null );
                }

                // Switches to the editing selector for the part of the element given to the first
                // tool() call.
                @Override public boolean click( Vertex position, boolean grab, boolean done ) {
                    ((Selector) set.selector() ).select( elm.part(), selector );
                    return true;
                }
            };
        }
        return mover;
    }

    /**
     * va is corner 2 relative to corner 0, the extent passed to box. On layer 1, fill() prepares
     * the stroke and, when alpha is above zero, a fill that the first box paints; the second box
     * draws the outline.
     */
    @Override public void draw( Draw draw, int layer, boolean selected ) {
        Vertex[] vs = rect.corners();
        Vertex va = new Vertex( vs[ 2 ], vs[ 0 ].negative() );
        if ( fill( draw, layer, selected ) ) draw.box( vs[ 0 ], va );
        draw.color( layer == 1 ? color.value( selected ) : selected ? 0x38000000 : 0xa0ffffff );
        draw.box( vs[ 0 ], va );
        // Side lengths are labelled at rect.lefttop(): side 2-3 rotated by PI/2 and right-aligned,
        // side 0-3 horizontal and left-aligned, both in the region colour.
        if ( title2D.value() ) {
            drawLength( draw, null, vs[ 2 ].distance( vs[ 3 ] ), rect.lefttop(), Math.PI / 2.0,
                    Align.RIGHT, selected );
            drawLength( draw, null, vs[ 0 ].distance( vs[ 3 ] ), rect.lefttop(), 0.0,
                    Align.LEFT, selected );
        }
    }

    /**
     * Editing view: a 3-pixel square-capped pass under a 1-pixel pass, plus a cross at the centre
     * between corners 0 and 2.
     */
    @Override public void draft( Draw draw ) {
        Vertex[] vs = rect.corners();
        Vertex va = new Vertex( vs[ 2 ], vs[ 0 ].negative() );
        draw.color( 0x00e0e0e0 );
        draw.stroke( 3, Draw.Unit.PIXEL, Canvas.Style.SQUARE );
        draw.box( vs[ 0 ], va );
        draw.color( 0x00a00000 );
        draw.stroke( 1, Draw.Unit.PIXEL, Canvas.Style.SQUARE );
        draw.box( vs[ 0 ], va );
        draw.cross( Vertex.middle( vs[ 0 ], vs[ 2 ] ) );
        // Lengths are drawn here only when draw() does not show them.
        if ( ! title2D.value() ) {
            drawLength( draw, null, vs[ 2 ].distance( vs[ 3 ] ), rect.lefttop(), Math.PI / 2.0,
                    Align.RIGHT, 0x00a00000 );
            drawLength( draw, null, vs[ 0 ].distance( vs[ 3 ] ), rect.lefttop(), 0.0,
                    Align.LEFT, 0x00a00000 );
        }
    }

    @Override public void save( Atom parent ) { super.save( parent ); rect.save( parent ); }

    @Override public Sketch copy( Model parent, int scene ) {
        return new Rectangle( parent, scene, this );
    }

    /**
     * Only scene 1 adds a floor path; here THICKNESS is Region's instance field of 0.06, not
     * Polygon's 0.05.
     */
    @Override public void build( Model3D model, int scene ) {
        if ( scene == 1 ) {
            int color = this.color.value( model.blanco() );
            model.floor( new Model3D.Path( rect.corners(), color, THICKNESS, fill( model.blanco() ), true ) );
        }
    }
}
