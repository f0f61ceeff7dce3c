package evlelix.coach.draw.field;

import evlelix.core.geometry.Vertex;

import java.util.ArrayList;

/**
 * An arc around a field point. Angles are in degrees, counted from the x axis towards the field's
 * y axis; a negative sweep runs the other way.
 */
public class Arc extends Line {
    VertexCalculator center;
    double radius;
    double start;
    double sweep;

    Arc(Group group, VertexCalculator center, double radius, double start, double sweep){
        super(group, false);
        this.center = center;
        this.radius = radius;
        this.start = start;
        this.sweep = sweep;
    }

    void calculate(double width, double length, boolean landscape){
        // The centre is taken upright; orient turns the finished points for landscape.
        Vertex c = center.vertex(width, length);
        // About one point every 3 degrees, at least a straight piece.
        int n = Math.max(2, (int) Math.ceil(Math.abs(sweep) / 3));
        ArrayList<Vertex> vertices = new ArrayList<>();
        for(int i = 0; i <= n; i++){
            // The last point lands exactly on start + sweep; e.g. a sweep of 90 gives n = 30.
            double a = Math.toRadians(start + sweep * i / n);
            vertices.add(new Vertex(c.x + radius * Math.cos(a), c.y + radius * Math.sin(a)));
        }
        parts = new Vertex[][]{orient(vertices, width, landscape)};
    }
}
