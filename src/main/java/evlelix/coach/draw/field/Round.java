package evlelix.coach.draw.field;

import evlelix.core.geometry.Vertex;

import java.util.ArrayList;

/**
 * A goal area line: two quarter circles of the radius around the points halfStraight either side
 * of the centre, joined by a straight parallel to the goal line. The arcs are cut at the side
 * lines. Reversed opens it towards -y (the far goal); closed makes it an area along the goal line.
 */
public class Round extends Line {
    private static final int PARTS = 24;
    VertexCalculator center;
    double straight;
    double radius;
    boolean reversed;

    Round(Group group, VertexCalculator center, double straight, double radius, boolean reversed, boolean closed){
        super(group, closed);
        this.center = center;
        this.straight = straight;
        this.radius = radius;
        this.reversed = reversed;
    }

    void calculate(double width, double length, boolean landscape){
        parts = new Vertex[][]{orient(path(width, length), width, landscape)};
    }

    /**
     * The upright outline from the right end on the goal line to the left one.
     */
    ArrayList<Vertex> path(double width, double length){
        Vertex c = center.vertex(width, length);
        // d flips the y offsets, so the same angles bulge towards −y.
        double d = reversed? -1: 1;
        // Angles at which the arcs reach the side lines, 0 when they end inside the field.
        double right = Math.acos(Math.min(1, (width - c.x - straight) / radius));
        double left = Math.acos(Math.min(1, (c.x - straight) / radius));
        ArrayList<Vertex> vertices = new ArrayList<>();
        if(closed)
            vertices.add(new Vertex(c.x + straight + radius * Math.cos(right), c.y));
        for(int i = 0; i <= PARTS; i++){
            // From the cut angle, or 0, up to π/2, the top of the right arc.
            double a = right + (Math.PI / 2 - right) * i / PARTS;
            vertices.add(new Vertex(c.x + straight + radius * Math.cos(a), c.y + d * radius * Math.sin(a)));
        }
        for(int i = 0; i <= PARTS; i++){
            // From π/2 on to π − left, the left arc's cut end.
            double a = Math.PI / 2 + (Math.PI / 2 - left) * i / PARTS;
            vertices.add(new Vertex(c.x - straight + radius * Math.cos(a), c.y + d * radius * Math.sin(a)));
        }
        if(closed)
            vertices.add(new Vertex(c.x - straight - radius * Math.cos(left), c.y));
        return vertices;
    }
}
