/*
 * Places an angle ruler by press, drag and release. grab stores the press point in meters as
 * `from` and starts `to` there, drag adds each pointer movement to `to`, and draft previews the
 * two arms from `from` toward `to` while dragging. drop builds an AngleRuler centred on `from` and
 * aimed at `to`. If the press or the release falls outside the field bounds, nothing is added.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Coloca un transportador angular
 */
public class AngleRulerCreator extends ChoiceTool {

    private Plan plan; //área de trabajo
    private Group group; //objetos seleccionados
    private Vertex from;
    private Vertex to;

    public AngleRulerCreator(Plan plan, Group group) {

        super(0x0FFFFFFF);
        this.plan = plan;
        this.group = group;
    }

    @Override
    public void cancel() {
        group.release();
    }

    @Override
    public boolean grab(Vertex screen, boolean snapping) {
        Snap snap = model.snap(screen, draw, null, null);
        // A press outside the field nulls both points, so drag, draft and drop then do nothing.
        if (!plan.field().bounds().inner(snap.point()))
            to = from = null;
        else {
            from = set.view().meter(screen); //asigna la anterior posición en el vertex
            to = new Vertex(from); //origen en el punto donde se puso
        }
        return true;
    }

    /**
     * Crear dibujo dinámico
     */
    @Override
    public void drag(Vertex screen) {
        if (to != null) {
            // The screen value is taken as a movement delta in pixels, and y is subtracted so that
            // dragging up raises y in meters.
            to.x += set.view().meter(screen.x);
            to.y -= set.view().meter(screen.y);
            invalidate();
        }
    }

    /**
     * Objeto colocado
     */
    @Override
    public void drop(Vertex screen) {
        if (from != null) {
            Snap snap = model.snap(screen, draw, null, null);
            if (plan.field().bounds().inner(snap.point())) {
                // The ruler opens 1 radian around the from→to direction, with arms 1.14 times the
                // dragged distance, held between 2 and 40 meters.
                model.add(plan.last(new AngleRuler(
                        plan,
                        from, //punto de partida/creación
                        to))); //direccion del transportador
                // Outside serie mode the tool is cleared after one ruler; in serie mode it stays
                // active for the next one.
                if (!plan.serie()) plan.tool(null);
            }
        }
        // Both points are reset even when nothing was added, so the next grab starts fresh.
        to = from = null;
        model.invalidate();
    }

    /**
     * Draw for cursor
     */
    @Override
    public void draft(Draw draw) {
        if (from != null && to != null) {

            //sacado de AngleRuler
            double angulo = Vertex.angle(from, to);
            //mayor en un 14 porciento que la distancia arrastrada
            double slong = from.distance(to) * 1.14;
            // The arms sit at plus and minus 0.5 rad, the same 1 rad opening as the built ruler,
            // but with no 2 to 40 m limit: a 10 m drag previews 11.4 m arms.
            Vertex right = new Vertex(from.x + slong * Math.cos(angulo + 0.5),
                    from.y + slong * Math.sin(angulo + 0.5));
            Vertex left = new Vertex(from.x + slong * Math.cos(angulo - 0.5),
                    from.y + slong * Math.sin(angulo - 0.5));

            draw.stroke(3.0, Draw.Unit.PIXEL);
            draw.color(14737632);
            draw.line(from, right);
            draw.line(from, left);
            // A thin line is drawn over the wide one so each arm shows an outline.
            draw.stroke(1.0, Draw.Unit.PIXEL);
            draw.color(10485760);
            draw.line(from, right);
            draw.line(from, left);
        }
    }
}
