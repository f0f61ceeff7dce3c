/*
 * A popup panel of knobs for editing the active Nimbolo sketch and stepping the plan's "buoy_size"
 * parameter. build creates every widget once, placing each by column and row through a
 * KnobContext, and the widget callbacks cast the panel's active sketch to Nimbolo to write its
 * color, blink and height. load later pushes those three values from the active sketch back into
 * the widgets, so it needs build to have run and active to hold a Nimbolo.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.SwitchButton;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class NimboloPanel extends PopupPanelOld {

    protected ColorButton colorButton;
    protected SwitchButton blinkButton;
    protected LengthButton heightButton;

    public NimboloPanel(Sprite.Context context, PlanPanel parent, Plan plan) {
        super(context, parent, plan, 4);
    }

    @Override
    public void build(Plan plan) {
        final int w = inch(0.01);
        new Button(new PopupPanelOld.KnobContext(context, 0, 0), Box.icon("image/garbage.png", w, 0.32)) {
            @Override
            public void action() {
                plan.drop();
            }
        };

        new Button(new PopupPanelOld.KnobContext(context, 2, 0), Box.icon("image/add.png", w, 0.32)) {
            @Override
            public void action() {
                // Steps the shared "buoy_size" parameter up, then refreshes the plan's texts and
                // set and invalidates it; Picket.draw scales its 2D radius and height by this
                // parameter, so pickets redraw at the new size.
                plan.step("buoy_size", true);
                plan.texts().update();
                plan.set().update();
                plan.invalidate();
            }
        };

        new Button(new PopupPanelOld.KnobContext(context, 1, 0), Box.icon("image/remove.png", w, 0.32)) {
            @Override
            public void action() {
                // Same refresh chain as the add button, stepping "buoy_size" down instead.
                plan.step("buoy_size", false);
                plan.texts().update();
                plan.set().update();
                plan.invalidate();
            }
        };

        new DrawZoomLabel(new PopupPanelOld.KnobContext(context, 1, 0, 2, 1), plan, "buoy_size", 1, 4);

        // The callback casts active without a null check, so it relies on a Nimbolo being active
        // whenever a color is picked.
        colorButton = new ColorButton(plan, new PopupPanelOld.KnobContext(context, 0, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {
            @Override
            public void action(int color) {
                ((Nimbolo) NimboloPanel.this.active).color(color);
            }
        };

        // The switch reports an int; any nonzero value turns blinking on.
        blinkButton = new SwitchButton(new PopupPanelOld.KnobContext(context, 1, 1), SwitchButton.icons("favorites", "favorite_filled")) {
            @Override
            public void set(int value) {
                ((Nimbolo) NimboloPanel.this.active).blink(value != 0);
            }
        };

        heightButton = new LengthButton(new PopupPanelOld.KnobContext(context, 2, 1, 2, 1), plan, 0, LengthButton.nimboloLength, false, "drawer_player_height") {
            @Override
            public void action(int value) {
                // The only callback that skips when no sketch is active.
                if (NimboloPanel.this.active != null) {
                    ((Nimbolo) NimboloPanel.this.active).height(value);
                }
            }
        };
    }

    @Override
    public boolean load() {
        // Copies color, blink (as 1 or 0) and height from the active Nimbolo into the widgets; it
        // always reports success.
        colorButton.load(((Nimbolo) active).color());
        blinkButton.value(((Nimbolo) active).blink() ? 1 : 0);
        heightButton.set(((Nimbolo) active).height());
        return true;
    }
}
