/*
 * Vertical height picker for the ball that draws a standing player, the ball at the chosen height
 * and, for tall enough baskets, a rim line. Dragging or clicking turns a screen y into a height
 * from 0 up to `Ball.MAX_HEIGHT` in 0.2 steps, and `draw` uses the same mapping to place the ball.
 * `save` goes to the subclass only on drop or click, and only when the value differs from the last
 * one set or saved.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.ObjectModel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.player.PlayerModel;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

public abstract class Ball3DControl extends Control {

	protected static final double TOP_MARGIN = 0.15;

	protected static final double BOTTOM_MARGIN = 0.07;

	protected static final double LEFT_MARGIN = 0.7;

	protected PlayerModel player;

	protected ObjectModel ball;

	/**
	 * Last value set or saved; drop and click compare against it so unchanged heights are not
	 * saved.
	 */
	protected double old;

	protected double elevation, dragy;

	protected double basketHeight;

	public Ball3DControl(Sprite.Context context, Plan plan) {
		super(context);
		elevation = 0.0;
		dragy = 0.0;
		player = plan.library().player(plan.sport().string("standard_player"));
		ball = plan.library().object(plan.sport().string("ball_3d"));
		// The sport setting is in thousandths, so a value of 3050 gives 3.05.
		basketHeight = Sport.instance().integer("arrow_basket_height") / 1000.0f;
		buffered(true);
	}

	public boolean subpixel() {
		return true;
	}

	public void set(double elevation) {
		this.old = elevation;
		this.elevation = elevation;
		invalidate();
	}

	public abstract void save(double elevation);

	private double calcHeight(double dragy) {
		// The usable band runs from the top margin down to a baseline above the bottom margin.
		// Example: with a height of 100, the baseline is 93 and the band is 78 px, so one unit is
		// 19.5 px and y = 54 gives (93 - 54) / 19.5 = 2.0.
		double basey = height() * (1.0 - BOTTOM_MARGIN);
		double delta = (basey - dragy) / (height() * (1.0 - TOP_MARGIN - BOTTOM_MARGIN) / Ball.MAX_HEIGHT);
		if (delta < 0.0) { delta = 0.0; }
		if (delta > Ball.MAX_HEIGHT) { delta = Ball.MAX_HEIGHT; }
		// Rounds down, so 1.99 becomes 1.8.
		return Math.floor(delta * 5.0) / 5.0; // truncate to nearest 0.2m interval
	}

	@Override
	public void grab(Sprite.Vector display) {
		// Starts the running y that `drag` keeps adding to.
		dragy = display.y;
	}

	@Override
	public void drag(Sprite.Vector display) {
		dragy += display.y;
		elevation = calcHeight(dragy);
		invalidate();
	}

	@Override
	public void drop(Sprite.Vector display) {
		if (old != elevation) {
			old = elevation;
			save(elevation);
		}
	}

	@Override
	public boolean click(Sprite.Vector display, Sprite.Click modifiers) {
		elevation = calcHeight(display.y);
		if (old != elevation) {
			old = elevation;
			save(elevation);
		}
		invalidate();
		return true;
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		// Same mapping as `calcHeight`, so a drawn ball lines up with the y that selects that
		// height.
		double zero = height * (1.0 - BOTTOM_MARGIN);
		double sizing = height * (1.0 - TOP_MARGIN - BOTTOM_MARGIN) / Ball.MAX_HEIGHT;
		double ballpos = zero - sizing * elevation;
		double scale = 0.01 * sizing;
		player.draw(canvas, ColorButton.firstSkin(), 0xffffff, 0xffffff,
				0xffffff, 0,
				width * 0.5, zero, scale, scale, 0.7, false, false);
		ball.draw(canvas, 0xff0000, width * LEFT_MARGIN, ballpos, scale * 1.2);
		// The rim is drawn only for baskets above 2.0.
		if (basketHeight > 2.0) {
			canvas.color(context.skin().foreground());
			double offset = zero - sizing * basketHeight;
			double radius = width * 0.03;
			double center = width * 0.9;
			canvas.line(center - radius, offset, center + radius, offset);
			canvas.ellipse(center - 3.0 * radius, offset - radius / 2.0, 2.0 * radius, radius);
		}
	}

}
