package evlelix.coach.draw.field;

import evlelix.core.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashed free-throw line of handball: the outline of an open Round cut into dashes of the
 * given length with gaps of the same length.
 */
public class Sixth extends Round {
    double dash;

    Sixth(Group group, VertexCalculator center, double straight, double radius, double dash, boolean reversed){
        super(group, center, straight, radius, reversed, false);
        this.dash = dash;
    }

    void calculate(double width, double length, boolean landscape){
        List<Vertex> path = path(width, length);
        ArrayList<Vertex[]> dashes = new ArrayList<>();
        ArrayList<Vertex> current = new ArrayList<>();
        // position runs along the outline; even periods of dash length are drawn, odd ones skipped.
        double position = 0;
        // Position 0 is in a drawn period, so the first dash starts where the outline starts.
        current.add(path.get(0));
        for(int i = 1; i < path.size(); i++){
            Vertex a = path.get(i - 1), b = path.get(i);
            double l = a.distance(b), done = 0;
            while(l - done > 1e-9){
                // The 1e-9 keeps a position that lies exactly on a period's end from counting in
                // the old period.
                int period = (int) Math.floor(position / dash + 1e-9);
                double next = (period + 1) * dash;
                // The step goes to the period's end or the piece's end, whichever is nearer, so
                // dashes bend round the outline's corners.
                double step = Math.min(next - position, l - done);
                done += step;
                position += step;
                Vertex p = Vertex.middle(a, b, done / l);
                boolean drawing = period % 2 == 0;
                if(drawing)
                    current.add(p);
                if(next - position < 1e-9){
                    // A period ends here: a finished dash is kept, a finished gap starts the next dash.
                    if(drawing && current.size() > 1)
                        dashes.add(orient(current, width, landscape));
                    current = new ArrayList<>();
                    // The gap's end point opens the next dash.
                    if(!drawing)
                        current.add(p);
                }
            }
        }
        // A dash cut short by the end of the outline is kept.
        if(current.size() > 1)
            dashes.add(orient(current, width, landscape));
        parts = dashes.toArray(new Vertex[dashes.size()][]);
    }
}
