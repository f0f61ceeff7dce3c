package evlelix.coach.draw.field;

/**
 * A closed marking through the given points: an outline in a group with line width, a filled area
 * otherwise.
 */
public class Polygon extends Line {

    Polygon(Group group, VertexCalculator... points){
        // The calculators place and turn the points, as for a plain Line.
        super(group, true, points);
    }
}
