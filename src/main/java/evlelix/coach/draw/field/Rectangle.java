/*
 * Builds a closed four-point outline from two opposite field points, worked out upright and turned
 * by orient for a landscape field, so Line draws and models it as a polygon.
 */
package evlelix.coach.draw.field;

import evlelix.core.geometry.Vertex;

import java.util.Arrays;

/**
 * An axis-parallel rectangle between two opposite field corners.
 */
public class Rectangle extends Line {
    VertexCalculator corner1;
    VertexCalculator corner2;

    Rectangle(Group group, VertexCalculator corner1, VertexCalculator corner2){
        super(group, true);
        this.corner1 = corner1;
        this.corner2 = corner2;
    }

    void calculate(double width, double length, boolean landscape){
        // The corners are taken upright, without the landscape flag, as orient turns the finished
        // outline afterwards.
        Vertex a = corner1.vertex(width, length);
        Vertex b = corner2.vertex(width, length);
        parts = new Vertex[][]{orient(Arrays.asList(
                new Vertex(a.x, a.y), new Vertex(b.x, a.y), new Vertex(b.x, b.y), new Vertex(a.x, b.y)), width, landscape)};
    }
}
