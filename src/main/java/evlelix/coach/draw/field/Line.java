package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.List;

/**
 * A polyline marking through the given points. It is also the base of the computed markings
 * (Polygon, Circle, Arc, Round, Rectangle, Zebra), which fill parts with their own polylines;
 * closed parts are drawn as polygons, so they are filled in a group without line width.
 */
public class Line extends Stripe {
    VertexCalculator[] points;
    boolean closed;
    Vertex[][] parts;

    Line(Group group, VertexCalculator... points){
        this(group, false, points);
    }

    Line(Group group, boolean closed, VertexCalculator... points){
        super(group);
        this.points = points;
        this.closed = closed;
        // Empty until calculate() runs, so drawing before that draws nothing.
        parts = new Vertex[0][];
    }

    void calculate(double width, double length, boolean landscape){
        Vertex[] vertices = new Vertex[points.length];
        for(int i = 0; i < points.length; i++)
            vertices[i] = points[i].vertex(width, length, landscape);
        parts = new Vertex[][]{vertices};
    }

    /**
     * The computed markings are worked out upright, then turned for a landscape field as
     * VertexCalculator turns it.
     */
    static Vertex[] orient(List<Vertex> vertices, double width, boolean landscape){
        Vertex[] oriented = new Vertex[vertices.size()];
        for(int i = 0; i < oriented.length; i++){
            Vertex v = vertices.get(i);
            // A quarter turn, (x, y) to (y, width − x); e.g. width 20 turns (5, 30) into (30, 15).
            // Upright points are kept as they are.
            oriented[i] = landscape? new Vertex(v.y, width - v.x): v;
        }
        return oriented;
    }

    void draw(Canvas canvas, double left, double top, double middle, double zoom, int color){
        for(Vertex[] part: parts){
            double[] x = new double[part.length];
            double[] y = new double[part.length];
            for(int i = 0; i < part.length; i++){
                Vertex v = transform(part[i], left, top, middle, zoom);
                x[i] = v.x;
                y[i] = v.y;
            }
            if(closed)
                canvas.polygon(x, y);
            else
                canvas.line(x, y);
        }
    }

    void draw(Draw draw, int color){
        for(Vertex[] part: parts)
            if(closed)
                draw.polygon(part);
            else
                draw.line(part);
    }

    /**
     * An open line in a filled group is drawn thin in the fill colour.
     */
    void build(Model3D model, int frame, double thickness, int fill){
        for(Vertex[] part: parts){
            // A part of fewer than two points makes no path.
            if(part.length < 2)
                continue;
            if(closed)
                model.floor(new Model3D.Path(part, frame, thickness, fill, true));
            else
                model.floor(new Model3D.Path(part, frame != Model3D.UNDEFINED_COLOR? frame: fill,
                        thickness > 0? thickness: 0.02, Model3D.UNDEFINED_COLOR, false));
        }
    }
}
