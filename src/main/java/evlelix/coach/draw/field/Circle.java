package evlelix.coach.draw.field;

import evlelix.core.geometry.Vertex;

import java.util.ArrayList;

/**
 * A circle of a fixed radius around a field point (centre circle, spots), kept as a closed
 * polygon of 64 points.
 */
public class Circle extends Line {
    private static final int PARTS = 64;
    VertexCalculator center;
    double radius;

    Circle(Group group, VertexCalculator center, double radius){
        super(group, true);
        this.center = center;
        this.radius = radius;
    }

    void calculate(double width, double length, boolean landscape){
        // The centre is taken upright; orient turns the points for landscape.
        Vertex c = center.vertex(width, length);
        ArrayList<Vertex> vertices = new ArrayList<>();
        // i stops before PARTS, because that point would repeat the first; the closed polygon
        // joins the ends itself.
        for(int i = 0; i < PARTS; i++){
            double a = 2 * Math.PI * i / PARTS;
            vertices.add(new Vertex(c.x + radius * Math.cos(a), c.y + radius * Math.sin(a)));
        }
        parts = new Vertex[][]{orient(vertices, width, landscape)};
    }
}
