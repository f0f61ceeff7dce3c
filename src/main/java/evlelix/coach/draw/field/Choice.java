/*
 * A bit pattern under a mask over a template's property flags, registered with its variants when
 * constructed.
 */
package evlelix.coach.draw.field;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.skin.Box;

public class Choice {

	Variants variants;
	int bits;
	int mask;
	int x;
	boolean single;
	Box icon;

	Choice(Variants variants, int bits, int mask, Box icon) {
		this.variants = variants;
		this.bits = bits & mask;
		this.mask = mask;
		this.icon = icon;
		single = false;
		variants.register(this);
	}

	Choice(Variants variants, int bits, int mask) {
		this(variants, bits, mask, null);
	}


	/**
	 * Single-flag form, where the bits serve as their own mask.
	 */
	Choice(Variants variants, int bits, Box icon) {
		this(variants, bits, bits, icon);
		single = true;
	}

	/**
	 * Mask 0b0110 with bits 0b0100 matches 0b1100 but not 0b1110.
	 */
	public boolean active(int properties) {
		if ((properties & mask) == bits)
			return true;
		return false;
	}

	void draw(Canvas canvas, int properties, double x, double y, double width, Font font) {
		// Forces the choice's bits into the sampled properties: sample 0b1011, mask 0b0011 and
		// bits 0b0001 give 0b1001.
		int closest = (variants.template.sample(properties) & ~mask) | bits;
		variants.template.draw(canvas, closest, x, y, width, 0.5, 0.0, 2.0, font);
	}
}
