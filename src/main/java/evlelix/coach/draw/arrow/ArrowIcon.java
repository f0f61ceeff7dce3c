/*
 * Draws a square preview of an arrow type whose code packs three bytes: the low byte selects the
 * line style, the next byte the begin knob and the third byte the end knob. The two-argument
 * constructor shifts a single value into one byte slot. With pos 1 or 2 it uses a shortened line
 * that shows mainly one knob.
 */
package evlelix.coach.draw.arrow;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class ArrowIcon extends Box {

	private int type;
	private KnobAbstraction begin;
	private KnobAbstraction end;
	private LineIcon line;

	public ArrowIcon(int type, int pos) {
		// Example: pos 1 moves type into bits 8 to 15, so only the begin knob is set.
		this.type = (type << (pos * 8));
		switch(pos) {
		case 1:
			line = new BeginLineIcon();
			break;
		case 2:
			line = new EndLineIcon();
			break;
		default:
			line = AbstractLine.icon(type);
			break;
		}
		begin = KnobAbstraction.instantiate((this.type >> 8) & 0xff);
		end = KnobAbstraction.instantiate((this.type >> 16) & 0xff);
	}

	public ArrowIcon(int type) {
		load(type);
	}

	public void load(int type) {
		// The line icon is rebuilt only when the low byte changes or none exists yet; the knobs
		// are always rebuilt.
		if (this.line == null || (type & 0xff) != (this.type & 0xff)) {
			this.line = AbstractLine.icon(type & 0xff);
		}
		begin = KnobAbstraction.instantiate((type >> 8) & 0xff);
		end = KnobAbstraction.instantiate((type >> 16) & 0xff);
		this.type = type;
	}

	public int type() {
		return this.type;
	}

	@Override
	public void draw(Canvas canvas, double x, double y, double width, double height) {
		// Centres a square within the given rectangle by trimming the longer side.
		if (width != height) {
			if (width < height) {
				y += (height - width) / 2;
				height = width;
			} else {
				x += (width - height) / 2;
				width = height;
			}
		}
		canvas.stroke(1);
		canvas.color(0xd0d0d0);
		double dh = width * 0.12;
		// Each knob draws at an inset corner and returns its size, and the line is shortened by
		// that size at each end; a negative width gives the begin knob the opposite direction.
		double sb = Math.abs(begin.icon(canvas, x + dh, y + dh, -width));
		double se = Math.abs(end.icon(canvas, x + width - dh, y + height - dh, width));
		line.draw(canvas, width, x + dh + sb, y + dh + sb, x + width - dh - se, y + height - dh - se);
	}
	
	protected static class BeginLineIcon extends LineIcon {
		@Override
		public void draw(Canvas canvas, double width, double x0, double y0, double x1, double y1) {
			double db = width / 3f;
			double sb = db;
			// Stops a third of the width before the end point.
			canvas.line(x0, y0, x1 - sb, y1 - sb);
		}
	}

	protected static class EndLineIcon extends LineIcon {
		@Override
		public void draw(Canvas canvas, double width, double x0, double y0, double x1, double y1) {
			double db = width / 3f;
			double sb = db;
			canvas.line(x0 + sb, y0 + sb, x1, y1);
		}
	}
}
