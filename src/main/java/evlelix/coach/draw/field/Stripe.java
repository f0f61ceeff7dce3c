package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * One marking of a Group. It is placed for the current field size by calculate(), then drawn on
 * the preview canvas, in the drawing and in the 3D model.
 */
public abstract class Stripe {

    Stripe(Group group){
        // Registers itself, so creating a stripe is enough to have it drawn. This runs before a
        // subclass sets its fields.
        group.add(this);
    }

    abstract void calculate(double width, double length, boolean landscape);

    abstract void draw(Canvas canvas, double left, double top, double middle, double zoom, int color);

    abstract void draw(Draw draw, int color);

    abstract void build(Model3D model, int frame, double thickness, int fill);

    /**
     * Field to preview pixels. The y axis is turned over around the panel middle, so the field's
     * y grows upwards as in the drawing, and the room Template.draw keeps for the title ends up
     * below the field.
     */
    Vertex transform(Vertex v, double left, double top, double middle, double zoom){
        // E.g. left 10, top 20, middle 200 and zoom 5 map (2, 3) to (20, 365).
        return new Vertex(left + v.x * zoom, 2 * middle - top - v.y * zoom);
    }
}
