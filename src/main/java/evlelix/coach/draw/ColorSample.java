/*
 * A swatch that draws, in one colour, either a filled circle with darker and lighter rims or a
 * tinted library sprite. set() derives the rim colours from ColorButton.shadow and shine and
 * recolours the sprite, if there is one, using the shadow colour for its frame.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class ColorSample extends Box
{
	protected int color, dark, light;
	protected SingleSprite sprite;
	
	public ColorSample(ColorSample s, int color)
	{
		// Builds a new SingleSprite from the source's sprite instead of sharing the source's
		// sprite object.
		if(s.sprite != null)
			sprite = new SingleSprite(s.sprite);
		set(color);
	}
	
	public ColorSample(int color)
	{
		set(color);
	}

	public ColorSample(int color, Library lib, String shape)
	{
		if(lib != null && shape != null)
			sprite = lib.object(shape).sprite();
		set(color);
	}

	public void set(int color)
	{
		dark = ColorButton.shadow(color);
		light = ColorButton.shine(color);
		this.color = color;
		if(sprite != null)
		{
			sprite.color(color);
			sprite.frame(dark);
		}
	}
	
	public void draw(Canvas gc, double x, double y, double w, double h)
	{
		double cx = x + w/2, cy = y + h/2;
	
		if(sprite == null)
		{
			// Radius is 40% of the shorter side; the light rim is drawn 1 pixel inside the dark
			// one.
			double r = (w<h?w:h)*0.4;
			gc.solid(color);
			gc.circle(cx, cy, r);
			
			gc.stroke(1);
			gc.color(this.dark);
			gc.circle(cx, cy, r);
			gc.color(this.light);
			gc.circle(cx, cy, r - 1);
		}
		else
		{
			// Scales the sprite so that 32 of its units span 60% of the width.
			double s = w*0.6/32;
			sprite.draw(gc, cx, cy, s, s);
		}
	}
}
