package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

/**
 * A layer of field markings in one colour: with a line width its stripes are stroked, without
 * one they are filled. The layer is the bit 1 << index of the template state, and a group made
 * from a parent paints the parent's stripes in another colour on its own bit.
 */
class Group {
    int layer;
    boolean floor;
    int color;
    int blanco;
    double thickness;
    ArrayList<Stripe> stripes;
    Group parent;

    Group(Template template, int index, int color, int blanco){
        this(template, index, color, blanco, 0.0, true);
    }

    Group(Template template, int index, int color, int blanco, double thickness){
        this(template, index, color, blanco, thickness, true);
    }

    Group(Template template, int index, int color, int blanco, double thickness, boolean floor){
        // Only indexes 0 to 31 give a bit of their own, as Java's int shift wraps past that.
        this.layer = 1 << index;
        this.color = color;
        this.blanco = blanco;
        this.thickness = thickness;
        this.floor = floor;
        stripes = new ArrayList<>();
        // Every group registers itself on creation.
        template.add(this);
    }

    /**
     * Shares the parent's list, so stripes added to the parent later are painted here too.
     */
    Group(Template template, Group parent, int index, int color){
        this.parent = parent;
        this.layer = 1 << index;
        this.color = color;
        // Blanco colour, width and floor come from the parent, as the stripes are the same; only
        // the layer and the colour differ.
        this.blanco = parent.blanco;
        this.thickness = parent.thickness;
        this.floor = parent.floor;
        stripes = parent.stripes;
        template.add(this);
    }

    void add(Stripe stripe){
        stripes.add(stripe);
    }

    void calculate(double width, double length, boolean landscape){
        // The shared stripes are calculated once, by the group that owns them.
        if(parent == null)
            for(Stripe stripe: stripes)
                stripe.calculate(width, length, landscape);
    }

    void draw(Canvas canvas, boolean blanco, double left, double top, double middle, double zoom){
        // In blanco mode every stripe of the group takes the second colour.
        int c = blanco? this.blanco: color;
        if(thickness > 0){
            // At least one pixel wide however far it is zoomed out; e.g. 0.08 m at 5 px/m gives
            // 0.4, which is drawn as 1.
            canvas.stroke(Math.max(1.0, thickness * zoom), Canvas.Style.BUTT);
            canvas.color(c);
        } else {
            canvas.stroke(1.0);
            canvas.solid(c);
        }
        for(Stripe stripe: stripes)
            stripe.draw(canvas, left, top, middle, zoom, c);
    }

    void draw(Draw draw, boolean blanco){
        int c = blanco? this.blanco: color;
        if(thickness > 0){
            // In the drawing the width stays in metres, so the drawing scales it itself.
            draw.stroke(thickness, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
            draw.color(c);
        } else {
            draw.stroke(1.0, Draw.Unit.PIXEL);
            draw.solid(c);
        }
        for(Stripe stripe: stripes)
            stripe.draw(draw, c);
    }

    /**
     * Stroked groups pass their colour as the frame, filled groups as the fill.
     */
    void build(Model3D model, boolean blanco){
        int c = blanco? this.blanco: color;
        for(Stripe stripe: stripes)
            if(thickness > 0)
                stripe.build(model, c, thickness, Model3D.UNDEFINED_COLOR);
            else
                stripe.build(model, Model3D.UNDEFINED_COLOR, 0.0, c);
    }
}
