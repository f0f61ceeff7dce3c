/*
 * A 3D scene item that stores one player's appearance and label settings. When drawn, it projects
 * its centre through the Perspective, derives screen scales and hands the body to
 * PlayerModel.draw. It then draws an optional boxed text label.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Perspective;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class Player3D extends Model3D.Item {

	private int skin, color0, color1, color2, ghost, textColor, boxColor;
	private double angle, size, zoom2d, baseheight;
	private PlayerModel model;
	private String text;
	private boolean flip, ball;
	private PlayerHeight playerheight;

	public Player3D(PlayerModel model, PlayerHeight playerheight, Vertex position, int skin, int color0, int color1, int color2, int ghost, int colorBox, int colorText, double angle, double size, double zoom2d, String text, boolean flip, boolean ball) {
		super(position);
		this.model = model;
		this.playerheight = playerheight;
		this.skin = skin;
		this.color0 = color0;
		this.color1 = color1;
		this.color2 = color2;
		this.ghost = ghost;
		boxColor = colorBox;
		// A negative box colour forces dark grey text and ignores colorText.
		textColor = boxColor < 0 ? 0x404040 : colorText;
		this.angle = angle;
		this.size = size;
		this.zoom2d = zoom2d;
		this.text = text;
		this.flip = flip;
		this.ball = ball;
		this.baseheight = 1.8;
	}

	@Override
	protected void draw(Canvas canvas, Perspective perspective, double alpha) {
		Vertex p = perspective.transformate(center);
		// s is the projected length of one unit at the centre, divided by 100.
		double s = perspective.length(center, 1.0) / 100.0;
		double ls = size * s;
		// Sizes of at least 1.25 use size·s as the width. Smaller sizes call playerheight.width
		// with s·10 and the model's smartScale, then divide the result by 10.
		double x = size >= 1.25 ? size * s : playerheight.width(s * 10.0, size, model.smartScale()) / 10.0;
		model.draw(canvas, skin, color0, color1, color2, ghost, p.x, p.y, x, ls, angle -perspective.angle, flip,  ball) ;
		if ( text != null && text.length() > 0 ) {
			// The label height is textZ − 1.8 + 1.8·size. Size 1.0 gives exactly textZ, and size
			// 0.5 lowers it by 0.9.
			Vertex c = new Vertex(center.x, center.y, model.textZ() - baseheight + baseheight * size);
			text(canvas, perspective, alpha, c, 0x404040, textColor, boxColor, text, zoom2d);
		}
	}
}
