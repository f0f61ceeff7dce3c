/*
 * Popup grid of ball types for the current sport, sized to 3 columns by 1 row of cells GRD inches
 * across, plus 8 on each dimension. Each item shows its type's icon and passes the type to the
 * abstract `set` when chosen. `count` reports how many types were offered.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

public abstract class BallChooser extends Choice {

    final static double GRD = 0.33;

    /**
     * Number of ball types offered; `BallPanel` hides its type button when this is 1 or less.
     */
    int count;

    public BallChooser(Plan plan, Sprite sprite) {
        super(new PopupContext(sprite, BallChooser.inch(GRD * cols()) + 8, //
                BallChooser.inch(GRD * rows()) + 8) //
                .domain("choice"), inch(GRD), inch(GRD));
        BallType[] set = BallType.types(plan, Sport.instance().id());
        count = set.length;
        ArrayList<Item> items = new ArrayList<>();
        int rowheight = BallChooser.inch(GRD);
        for (int index = 0; index < set.length; index++) {
            final BallType type = set[index];
            items.add(new Item(type.icon()) {

                @Override
                public void selected() {
                    BallChooser.this.set(type);
                }

                @Override
                public int height() {
                    return rowheight;
                }
            });
        }
        content(items);
    }

    static int cols() {
        return 3;
    }

    static int rows() {
        return 1;
    }

    public int count() {
        return count;
    }

    public abstract void set(BallType type);
}
