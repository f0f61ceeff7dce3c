/*
 * Base for a sports field diagram that is drawn flat on a panel, drawn with Draw, and built as a
 * 3D model, all from the same list of groups. A subclass fills in dimensions, layer bits, variant
 * choices and groups inside build(), which the constructor calls. The corner calculators that
 * build() returns become the edges whose bounds calculate() reports. A state is an int bit set: a
 * group takes part only when its layer bits meet the state, main is always forced on, and the
 * blances bits mark a blanco rendering. The static calculator helpers give points as fractions of
 * width and length or as fixed offsets, so shapes follow the dimensions.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class Template {
    String name;
    String category;
    String title;
    ArrayList<Group> groups;
    Variants variants;
    boolean landscape;
    Dimension width;
    Dimension length;
    /**
     * Corner calculators returned by build(); calculate() takes the bounds of their vertices, so
     * they set the outer extent including any surround.
     */
    VertexCalculator[] edges;

    /**
     * Fallback state returned by validate() and written by skins() over non-positive entries.
     */
    int basic;
    /**
     * State used by the short preview draw overload.
     */
    int sample;
    int main; // main layer
    int aux; // auxiliary layer
    /**
     * Defaults to bit 1; blanco() and the draw and build methods test states against it.
     */
    int blances; // blanco - layer
    /**
     * OR of the layer of every group passed to add(); validate() masks incoming states with it.
     */
    int uses; // total of used layers
    int background;
    int kind;
    /**
     * Per-index states that validate() returns for a negative state; filled by skins().
     */
    int[] skins;

    double focus; // focus - lens in mm
    double distance; // default distance to field
    double font;
    double playersize;
    double previewsize;

    Template(){
        this(0);
    }

    /**
     * Defaults are set before build() so a subclass can override any of them, as the volleyball
     * template does with focus and distance; groups and variants must exist first because build
     * fills them.
     */
    Template(int kind){
        this.kind = kind;
        category = "";
        name = "";
        landscape = false;
        blances = 1;
        focus = 70.0;
        distance = 160.0;
        font = 1.0;
        groups = new ArrayList<>();
        variants = new Variants(this);
        background = 0x404040;
        playersize = 1.0;
        previewsize = 1.0;

        edges = build();
    }

    /**
     * Maps a state to the one used for samples; the subclass decides which bits it forces or
     * clears.
     */
    abstract int sample(int state);
    /**
     * Called from the constructor; its result is stored as edges.
     */
    abstract VertexCalculator[] build();

    public int background(){
        return background;
    }

    /**
     * Replaces each zero or negative entry with basic in place, so basic must already be set; e.g.
     * skins(0, 0x1082) keeps {basic, 0x1082}.
     */
    void skins(int... skins){
        for(int i = 0; i< skins.length; i++)
            if(skins[i] <= 0)
                skins[i] = basic;

        this.skins = skins;
    }

    /**
     * Validate state.
     */
    int validate(int state, int index){
        // A negative state selects a stored skin by index, falling back to basic when there are no
        // skins or the index is out of range.
        if(state < 0){
            if(skins != null && index >= 0 && index < skins.length)
                return skins[index];
            else
                return basic;
        } else {
            // Otherwise bits no group uses are dropped, and the result is kept only if it has both
            // a low-byte bit and a bit between 0x100 and 0x40000000; e.g. 0x1082 passes when uses
            // covers it, while 0x80 alone or 0x1000 alone yields basic.
            state &= uses;
            return (state & 0x000000ff) != 0 && (state & 0x7fffff00) != 0? state: basic;
        }
    }

    public String name(){
        return name;
    }

    public String category(){
        return category;
    }

    public boolean landscape(){
        return landscape;
    }

    public boolean portrait(){
        return !landscape;
    }

    public Dimension width(){
        return width;
    }

    public Dimension length(){
        return length;
    }

    public double playersize(){
        return playersize;
    }

    /**
     * True only above 2.1, so the default of 1.0 is not sizeable.
     */
    public boolean sizeablePlayer(){
        return playersize > 2.1;
    }

    public double previewsize(){
        return previewsize;
    }

    public boolean sizeable(){
        // The field counts as sizeable when either dimension is.
        return width.sizeable() || length.sizeable();
    }

    /**
     * Check whether the state has a blanco layer set.
     */
    public boolean blanco(int state){
        return (state & blances) != 0;
    }

    /**
     * Groups compute their geometry for the current width, length and orientation before the edges
     * are measured.
     */
    Bounds calculate(){

        for(Group group: groups)
            group.calculate(width.value, length.value, landscape);

        Bounds bounds = new Bounds();

        for(VertexCalculator vertex: edges)
            bounds.add(vertex.vertex(width.value, length.value, landscape));

        return bounds;
    }

    void draw(Canvas canvas, double sx, double sy, double size, Font font){
        // Preview of the sample state, centred on both axes at full scale.
        draw(canvas, sample, sx, sy, size, 0.5, 0.5, 1, font);
    }

    /**
     * Orientation free panel drawing.
     * @param sx - left of panel in pixels
     * @param sy - top of panel in pixels
     * @param size - size of panel in pixels, is that too big for landscape panel, to small for portrait
     * @param ox - orientation dependent x axle placement [0..1], is left for vertical, and top for horizontal
     * @param oy - orientation dependent y axle placement [0..1], is top for vertical, and right for horizontal
     */
    void draw(Canvas canvas, int state, double sx, double sy, double size, double ox, double oy, double scale, Font font){

        // The main layer always takes part here, whatever state was passed.
        state |= main;

        // Title space
        double prop, pos;
        // Without a title the board may fill 90% of the panel; a title shrinks that to 75% and
        // moves the board down by 9% of the size.
        if(title == null){
            prop = 0.9;
            pos = 0.0;
        } else {
            prop = 0.75;
            pos = 0.09 * size;
        }

        // Margin
        double margin = size * ((ox < -0.09 || oy < -0.09)? 0.15: 0.05);

        // The margin above grows from 5% to 15% of the size when either placement is below -0.09.
        // Zoom is the smaller fit so the whole board stays inside; e.g. size 100 with no title on
        // 9 by 18 gives dx 10, dy 5, zoom 5 and a 45 by 90 board before scale.
        double dx = size * prop / width.value();
        double dy = size * prop / length.value();
        double zoom = dx < dy? dx: dy;
        zoom *= scale;

        double boardw = width.value() * zoom;
        double boardl = length.value() * zoom;

        // In landscape the board's axes are swapped on screen, so ox is mirrored to keep its side.
        if(landscape)
            ox = 1 - ox;

        double ix, iy;
        // Placements below 0.05 or above 0.95 pin the board to the margin on that side; anything
        // between puts that fraction of the board at the panel centre, e.g. ox 0.5 with a 45 wide
        // board in size 100 gives ix 27.5.
        if(ox < 0.05)
            ix = margin;
        else if(ox > 0.95)
            ix = size - margin - boardw;
        else
            ix = size / 2 - boardw * ox;
        if(oy < 0.05)
            iy = margin;
        else if(oy > 0.95)
            iy = size - margin - boardl;
        else
            iy = size / 2 - boardl * oy;

        // Move to correct position
        double left, top;
        // In landscape the along-length offset iy becomes horizontal and ix vertical.
        if(landscape){
            left = sx + iy;
            top = sy + ix + pos;
        } else {
            left = sx + ix;
            top = sy + iy + pos;
        }

        // Draw elements
        for(Group group: groups){

            // Check active and valid state
            if((group.layer & state) != 0)
                group.draw(canvas, (state & blances) != 0, left, top, sy + size / 2, zoom);
        }

        // The title is centred horizontally along the panel bottom; pos is reused to hold its
        // pixel width.
        if(title != null){
            canvas.font(font);
            canvas.color(0xf0f0f0);
            pos = canvas.width(title);
            canvas.text(title, sx + (size - pos) / 2, sy + size - canvas.descent() - 1);
        }
    }

    /**
     * Draw 2D polygon
     */
    void draw(Draw draw, int state, boolean floor, boolean blanco){

        // Check blanco and select variant
        // Choice is applied if blanco forced
        Choice choice = variants.blanco(blances);
        // With blanco forced, the first choice active for the blanco bits overrides its masked
        // bits, e.g. mask 0x77f and bits 0x401 replace every state bit under 0x77f with 0x401.
        if(blanco && choice != null){
            state &= ~choice.mask;
            state |= choice.bits;
        }

        // Mandatory main
        state |= main;
        // Aux is forced on here and in the 3D build, while the canvas draw forces only main.
        state |= aux;

        // Draw polygons
        for(Group group: groups)
            if(group.floor == floor && (group.layer & state) != 0)
                group.draw(draw, blanco | (state & blances) != 0);
    }

    /**
     * Build 3D model.
     */
    void build(Model3D model, int state){

        // Check blanco and select variant
        // Choice is applied if blanco forced
        Choice choice = variants.blanco(blances);
        // Same variant override as the 2D draw, driven by the model's own blanco flag; groups are
        // not filtered by floor here.
        if(model.blanco() && choice != null){
            state &= ~choice.mask;
            state |= choice.bits;
        }

        // Mandatory main
        state |= main;
        state |= aux;

        // Build groups
        for(Group group: groups)
            if((group.layer & state) != 0)
                group.build(model, model.blanco() | (state & blances) != 0);
    }

    void add(Group group){
        groups.add(group);
        // Every added group widens uses, which validate() relies on.
        uses |= group.layer;
    }

    /**
     * Position as a fraction of the field, e.g. fixed(1, 0.5) on 9 by 18 is 9, 9.
     */
    static VertexCalculator fixed(double x, double y){
        return new VertexCalculator(){
            Vertex vertex(double width, double length){
                return new Vertex(width * x, length * y);
            }
        };
    }

    static VertexCalculator offset(double ox, double oy, VertexCalculator source){
        return offset(ox, oy, 0., source);
    }

    /**
     * Adds fixed offsets to the source point; the result's z is oz, not the source's z.
     */
    static VertexCalculator offset(double ox, double oy, double oz, VertexCalculator source){
        return new VertexCalculator(){
            Vertex vertex(double width, double length){
                Vertex v = source.vertex(width, length);
                return new Vertex(v.x + ox, v.y + oy, oz);
            }
        };
    }

    /**
     * Ignores the field size entirely.
     */
    static VertexCalculator absolute(double x, double y){
        return new VertexCalculator(){
            Vertex vertex(double width, double length){
                return new Vertex(x, y);
            }
        };
    }

    static VertexCalculator middle(VertexCalculator v1, VertexCalculator v2){
        return middle(v1, v2, 0.5);
    }

    /**
     * Resolves both ends for the current size and hands them to Vertex.middle with the rate.
     */
    static VertexCalculator middle(VertexCalculator v1, VertexCalculator v2, double rate){
        return new VertexCalculator(){
            Vertex vertex(double width, double length){
                Vertex vx1 = v1.vertex(width, length);
                Vertex vx2 = v2.vertex(width, length);
                return Vertex.middle(vx1, vx2, rate);
            }
        };
    }

    // Short names used by the templates, Pear and the Fixed* stripes.
    static VertexCalculator F(double x, double y){ return fixed(x, y); }
    static VertexCalculator R(double ox, double oy, VertexCalculator source){ return offset(ox, oy, source); }
    static VertexCalculator A(double x, double y){ return absolute(x, y); }
    static VertexCalculator M(VertexCalculator v1, VertexCalculator v2){ return middle(v1, v2); }

    /**
     * All border edges.
     */
    VertexCalculator[] frame(){
        // Corners in order around the rectangle, starting at 0, 0.
        VertexCalculator[] edges = new VertexCalculator[4];
        edges[0] = fixed(0., 0.);
        edges[1] = fixed(1., 0.);
        edges[2] = fixed(1., 1.);
        edges[3] = fixed(0., 1.);
        return edges;
    }

    /**
     * All border edges.
     */
    VertexCalculator[] frame(double size){
        // The same corners pushed outward by size on both axes, e.g. frame(4) on 9 by 18 gives -4,
        // -4 to 13, 22.
        VertexCalculator[] edges = new VertexCalculator[4];
        edges[0] = offset(-size, -size, fixed(0., 0.));
        edges[1] = offset(size, -size, fixed(1., 0.));
        edges[2] = offset(size, size, fixed(1., 1.));
        edges[3] = offset(-size, size, fixed(0., 1.));
        return edges;
    }

    /**
     * All four sides, each with its offset outer corners.
     */
    VertexCalculator[][] sides(double size){
        // Index 0 is the y = 0 side, 1 the y = 1 side, 2 the x = 0 side and 3 the x = 1 side; each
        // runs outer, inner, inner, outer corner, so neighbouring sides both cover the offset
        // corner squares.
        VertexCalculator[][] edges = new VertexCalculator[4][];
        edges[0] = new VertexCalculator[4];
        edges[0][0] = offset(-size, -size, fixed(0., 0.));
        edges[0][1] = fixed(0., 0.);
        edges[0][2] = fixed(1., 0.);
        edges[0][3] = offset(size, -size, fixed(1., 0.));
        edges[1] = new VertexCalculator[4];
        edges[1][0] = offset(-size, size, fixed(0., 1.));
        edges[1][1] = fixed(0., 1.);
        edges[1][2] = fixed(1., 1.);
        edges[1][3] = offset(size, size, fixed(1., 1.));
        edges[2] = new VertexCalculator[4];
        edges[2][0] = offset(-size, -size, fixed(0., 0.));
        edges[2][1] = fixed(0., 0.);
        edges[2][2] = fixed(0., 1.);
        edges[2][3] = offset(-size, size, fixed(0., 1.));
        edges[3] = new VertexCalculator[4];
        edges[3][0] = offset(size, -size, fixed(1., 0.));
        edges[3][1] = fixed(1., 0.);
        edges[3][2] = fixed(1., 1.);
        edges[3][3] = offset(size, size, fixed(1., 1.));
        return edges;
    }


    /**
     * Box of single solid color.
     */
    protected Box color(int c){
        return new Box(){
            public void draw(Canvas canvas, double x, double y, double w, double h){
                canvas.solid(c);
                canvas.box(x, y, w, h);
            }
        };
    }

    /**
     * Box equally divided by horizontal center.
     */
    protected Box horizontal(int color1, int color2){
        return new Box(){
            public void draw(Canvas canvas, double x, double y, double boxw, double boxh){
                // Fills the whole box with color1, then paints the lower half over with color2.
                canvas.solid(color1);
                canvas.box(x, y, boxw, boxh);
                canvas.solid(color2);
                canvas.box(x, y + boxh / 2, boxw, boxh / 2);
            }
        };
    }

    /**
     * Box equally divided by vertical center.
     */
    protected Box vertical(int color1, int color2){
        return new Box(){
            public void draw(Canvas canvas, double x, double y, double boxw, double boxh){
                // The right half is painted over with color2.
                canvas.solid(color1);
                canvas.box(x, y, boxw, boxh);
                canvas.solid(color2);
                canvas.box(x + boxw / 2, y, boxw / 2, boxh);
            }
        };
    }

    /**
     * Box equally divided by diagonal from top-right to bottom-left.
     */
    protected Box diagonal(int color1, int color2){
        return new Box(){
            public void draw(Canvas canvas, double x, double y, double boxw, double boxh){
                canvas.solid(color1);
                canvas.box(x, y, boxw, boxh);
                canvas.solid(color2);
                // The triangle covers the lower-right half, with its corners one pixel in from the
                // right and bottom edges.
                double[] xs = new double[3];
                double[] ys = new double[3];
                xs[0] = x + boxw - 1; ys[0] = y;
                xs[1] = x + boxw - 1; ys[1] = y + boxh - 1;
                xs[2] = x; ys[2] = y + boxh - 1;
                canvas.polygon(xs, ys);
            }
        };
    }
}
