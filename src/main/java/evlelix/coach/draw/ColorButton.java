/*
 * A push button that shows its current colour as a swatch or tinted shape and, when clicked, opens
 * a popup Choice of samples built from the given tones. Picking a sample calls set(), which stores
 * the value and passes it to the subclass's action(). When a Plan is present, action() runs while
 * holding the plan's lock, and GENERAL and SKIN buttons also push the colour to the plan's
 * selector as brush or face. Static palettes and "last used" colours are shared by all instances.
 * Static helpers derive a gray level, a contrasting gradient, and shadow and shine alpha colours
 * from a 0xRRGGBB value.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Control;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class ColorButton extends Control implements Group.Knob
{
	public static final int BACKGROUND = 0x404040;
	
	/**
	 * Palettes are plain 0xRRGGBB with no alpha; fill and frame differ only in their first two
	 * entries.
	 */
	public static final int[] fill =
		{
			0xffffff,	0x585858,	0,			0x8000,		0xff0000,	0x8b0000,	0xf000f0,	0xf000,
			0xf0f000,	0xffa500,	0xff4500,	0x904010,	0xf0f0,		0x2020ff,	0xa0,		0x8000f0,
		};

	public static final int[] frame =
		{
			0x404040,	0xffffff,	0,			0x8000,		0xff0000,	0x8b0000,	0xf000f0,	0xf000,
			0xf0f000,	0xffa500,	0xff4500,	0x904010,	0xf0f0,		0x2020ff,	0xa0,		0x8000f0,
		};

	public static final int[] skin =
		{
			0xffdbac, 0xf1c27d, 0xe0ac69, 0xc68642, 0xcd8032, 0x8d5524
		};
	
	/**
	 * Starts with the dark gray 0x404040 and then follows fill, except that it has no black entry.
	 */
	public static final int[] category =
		{
			0x404040, 0xffffff, 0x585858, 0x8000, 0xff0000, 0x8b0000, 0xf000f0, 0xf000,
			0xf0f000, 0xffa500, 0xff4500, 0x904010, 0xf0f0, 0x2020ff, 0xa0, 0x8000f0,
		};

	/**
	 * Shared by all buttons. The derived flags and gradients are updated only through
	 * lastColor(int) and lastFrame(int); lastSkin and lastGadget have plain setters.
	 */
	private static int lastSkin = 0xc4906a;
	private static int lastColor = 0xffffff;
	private static int lastGradient = 0xa0a0a0;
	private static int lastFrame = 0x404040;
	private static int lastGadget = 0x404040;
	private static int lastFrameGradient = 0xa0a0a0;
	private static boolean lastColorDark = false;
	private static boolean lastFrameDark = false;
	private static int defaultGate = 0xffffff;
	
	public static int smartBallColor()	{return 0x040404;}
	public static int lastColor()		{return lastColor;}
	/**
	 * Caches the darkness flag and gradient together with the colour, so the getters never
	 * recompute them.
	 */
	public static void lastColor(int color)
	{
		lastColor = color;
		lastColorDark = dark(color);
		lastGradient = gradient(color); 
	}
	public static int lastSkin() {return lastSkin;}
	public static void lastSkin(int c) {lastSkin = c;}
	public static boolean lastColorDark()	{return lastColorDark;}
	public static int lastGradient()		{return lastGradient;}
	
	public static int lastFrame()		{return lastFrame;}
	public static int lastGadget()		{return lastGadget;}
	public static int defaultGate()		{return defaultGate;}
	public static int lastFrameGradient()	{return lastFrameGradient;}
	public static boolean lastFrameDark()	{return lastFrameDark;}
	public static void lastFrame(int color)
	{
		lastFrame = color;
		// Weighted luminance with 0.072 on blue, 0.715 on green and 0.212 on red, the same formula
		// used by gray() and dark().
		double gray = 0.072*(color&255) + 0.715*(color>>8&255) + 0.212*(color>>16&255);
		// Very light frames (gray above 120) and near-black ones (below 5) keep their own colour
		// as the gradient. Example: 0x404040 has gray about 63.9, so it takes gradient(), which
		// gives 64*4/3+32 = 117 per channel, that is 0x757575.
		lastFrameGradient = (gray > 120.0 || gray < 5.0)?color:gradient(color); 
		lastFrameDark = gray < 120.0;
	}
	public static void lastGadget(int color)
	{
		lastGadget = color;
	}
	
	/**
	 * Truncates the luminance to an int. The weights sum to 0.999, so white gives 254.
	 */
	public static int gray(int color)
	{
		double gray = 0.072*(color&255) + 0.715*(color>>8&255) + 0.212*(color>>16&255);
		return (gray < 255.0)?(int) gray:255;
	}
	
	/**
	 * Each channel c becomes 0.85*c + 38.1, truncated, which moves it toward white. Example: 0
	 * becomes 38 and 255 becomes 254. The result carries no alpha.
	 */
	public static int ghost(int color)
	{
		double r = (color>>16)&255, g = (color>>8)&255, b = color&255, f = 0.85;
		double o = (1.0-f)*254.0;
		return ((int) (f*r+o)<<16) | ((int) (f*g+o)<<8) | (int) (f*b+o);
	}
	
	/**
	 * Black with only the alpha byte set to 80 + gray/2, which ranges from 80 to 207. Values of
	 * 128 and above make the int negative, but the bit pattern is what matters.
	 */
	public static int shadow(int color)
	{
		return (80 + gray(color)/2)<<24;
	}
	
	/**
	 * Same alpha scheme, ranging from 48 to 175, on white RGB.
	 */
	public static int shine(int color)
	{
		return (48 + gray(color)/2)<<24 | 0xffffff;
	}
	
	/**
	 * Threshold of 120 on the same luminance that lastFrame uses for lastFrameDark.
	 */
	public static boolean dark(int color)
	{
		double gray = 0.072*(color&255) + 0.715*(color>>8&255) + 0.212*(color>>16&255);
		if(gray < 120.0) return true;
		else return false;
	}
	/**
	 * Pushes the colour away from its own brightness. Dark colours are scaled by 4/3 plus 32 and
	 * clipped at 255; light ones are scaled by 3/4 minus 32 and clipped at 0. Example: 0xff0000
	 * has gray 54, so it counts as dark; red becomes 255*4/3+32 = 372, clipped to 255, and green
	 * and blue become 32, giving 0xff2020.
	 */
	public static int gradient(int color)
	{
		int r, g, b;
		if(dark(color))
		{
			r = ((color>>16&255) * 4/3) + 32;
			g = ((color>>8&255) * 4/3) + 32;
			b = ((color&255) * 4/3) + 32;
			if(r > 255) r = 255;
			if(g > 255) g = 255;
			if(b > 255) b = 255;
		}
		else
		{
			r = ((color>>16&255) * 3/4) - 32;
			g = ((color>>8&255) * 3/4) - 32;
			b = ((color&255) * 3/4) - 32;
			if(r < 0) r = 0;
			if(g < 0) g = 0;
			if(b < 0) b = 0;
		}
		return r<<16|g<<8|b;
	}
	
	private Plan plan;
	private Box normal;
	private Box active;
	private ColorSample icon;
	/**
	 * The colour currently chosen; the popup opens from it and a click sends it to the selector.
	 */
	private int value;
	/**
	 * pushed drives the pressed look; toggled is the active state reported to the Group.
	 */
	private boolean pushed, toggled;
	private Choice colors;
	private Group group;
	private Type type;
	private DoubleLineTitle caption;

	/**
	 * In the code here only GENERAL and SKIN reach the selector; PASSIVE and CATEGORY only call
	 * action().
	 */
	public static enum Type {PASSIVE, GENERAL, SKIN, CATEGORY};
	
	public ColorButton(Plan plan, Sprite.Context context, int[] tones, Type type)
	{
		this(plan, context, null, tones, null, null, null, type);
	}
	
	public ColorButton(Plan plan, Sprite.Context context, Group group, int[] tones, String caption, Type type)
	{
		this(plan, context, group, tones, caption, null, null, type);
	}
		
	public ColorButton(Plan plan, Sprite.Context context, int[] tones, Library lib, String shape, Type type)
	{
		this(plan, context, null, tones, null, lib, shape, type);
	}
	
	public ColorButton(Plan plan, Sprite.Context context, int[] tones, String caption,
			Library lib, String shape, Type type)
	{
		this(plan, context, null, tones, caption, lib, shape, type);
	}

	/**
	 * tones must hold at least one entry, because tones[0] becomes the initial value and icon
	 * colour. action() is not called here.
	 */
	public ColorButton(Plan plan, Sprite.Context context,
			Group group, int[] tones,
			String caption, Library lib, String shape,
			Type type)
	{
		super(context);
		this.caption = (caption == null)?null:new DoubleLineTitle(caption);
		this.group = group;		
		this.plan = plan;
		this.type = type;
		if(group != null) group.add(this);
		pushed = false;
		toggled = false;
		icon = new ColorSample(value = tones[0], lib, shape);
		
		ArrayList<Choice.Item> items = new ArrayList<>();
		int rowheight = inch(0.4);
		for(int i = 0; i < tones.length; i++)
		{
			int color = tones[i];
			// Each item builds its own sample from the icon's sprite, so the popup shows the
			// button's shape in every tone.
			ColorSample s = new ColorSample(icon, color);
			items.add(new Choice.Item(s) {
				// Mirrors click(): it pushes the colour to the selector for GENERAL or SKIN, then
				// set() stores it and runs action().
				public void selected()
				{
					if(ColorButton.this.plan != null)
					{
						if(ColorButton.this.type == Type.GENERAL)
							ColorButton.this.plan.selector().brush(color);
						if(ColorButton.this.type == Type.SKIN)
							ColorButton.this.plan.selector().face(color);
					}
					ColorButton.this.set(color);
				}
				public int height()
				{
					return rowheight;
				}
			});
		}
		
		// Sizes the popup as a grid of 0.4-inch cells plus a 6-pixel margin: 3 by 2 cells when
		// there are six tones, as in the skin palette, and 4 by 4 otherwise.
		int mw = inch(0.4);
		int w = 6 + mw * ((tones.length == 6)?3:4);
		int h = 6 + inch(0.4) * ((tones.length == 6)?2:4);
		Sprite.Context c = new PopupContext(this, w, h).domain("choice");
		colors = new Choice(c, inch(0.4), inch(0.4), false);
		colors.content(items);
		update();
	}

	/**
	 * Exact match only; returns -1 when the colour is not in fill.
	 */
	public static int fillIndex(int color)
	{
		for(int i = 0; i < fill.length; i++)
			if(fill[i] == color)
				return i;
		return -1;
	}
	public static int firstSkin()
	{
		return skin[0];
	}
	public static int firstColor()
	{
		return fill[0];
	}
	public static int firstGradient()
	{
		return fill[0];
	}
	public static int firstFrame()
	{
		return frame[0];
	}
	public static int secondFrame()
	{
		return frame[1];
	}

	/**
	 * Receives the chosen colour from set() and value(int), under the plan's lock whenever a plan
	 * is present.
	 */
	public abstract void action(int color);
	
	/**
	 * Invalidates only when the state actually changes.
	 */
	public void active(boolean doit)
	{
		if(doit != toggled)
		{
			toggled = doit;
			invalidate();
		}
	}

	public boolean active()
	{
		return toggled;
	}

	public Group group()
	{
		return group;
	}

	public int value()
	{
		return value;
	}
	
	/**
	 * Updates the icon and runs action() but does not assign the value field, so value() keeps
	 * returning the previous colour.
	 */
	public void value(int color)
	{
		icon.set(color);
		if(plan != null)
			synchronized(plan) {action(color);}
		else
			action(color);
		invalidate();
	}

	public void grab(Sprite.Vector pos)
	{
		super.grab(pos);
		if(!pushed)
		{
			pushed = true;
			invalidate();
		}
	}
		
	public void drag(Sprite.Vector pos)
	{
		// Any drag clears the pressed look, so a press that turns into a drag no longer appears
		// pushed.
		super.drag(pos);
		if(pushed)
		{
			pushed = false;
			invalidate();
		}
	}
		
	public void drop(Sprite.Vector pos)
	{
		super.drop(pos);
		if(pushed)
		{
			pushed = false;
			invalidate();
		}
	}
	
	/**
	 * Always returns true, so the click is consumed even when the button is disabled. When
	 * enabled, the current value goes to the selector before the popup opens.
	 */
	public boolean click(Sprite.Vector pos, Sprite.Click click)
	{
		if(enabled())
		{
			if(plan != null)
			{
				if(type == Type.GENERAL)
					plan.selector().brush(value);
				if(type == Type.SKIN)
					plan.selector().face(value);
			}
			colors.open(this);
			pushed = false;
			invalidate();
		}
		else
			if(pushed)
			{
				pushed = false;
				invalidate();
			}
		
		return true;
	}
	
	/**
	 * Rebuilds both boxes from the current skin, so a skin change takes effect only after update()
	 * runs.
	 */
	public void update()
	{
		super.update();
		normal = Box.build("box", context.skin().button());
		active = Box.build("box", context.skin().active());
	}
	
	/**
	 * Without a caption the icon fills the button with a 10% margin on each side. With one, the
	 * icon takes a square of 45% of the height near the top and the text sits below it.
	 */
	public void draw(Canvas gc, int w, int h)
	{
		if(pushed)
			active.draw(gc, 0, 0, w, h);
		else
			normal.draw(gc, 0, 0, w, h);
		
		if(caption == null)
		{
			int d = (int) (h*0.1);
			icon.draw(gc, d, d, w - 2*d, h - 2*d);
		}
		else
		{
			caption.check();
			int s = (int) (h*0.45);
			icon.draw(gc, (w - s)/2, (int) (h*0.05), s, s);
			gc.font(context.skin().font(), h*0.22);
			gc.color(context.skin().foreground());
			int lh = gc.ascent() - gc.descent();
			// A single line centres its text height around three quarters of the height; with two
			// lines the first baseline is placed higher, and the second goes one line height plus
			// descent below it.
			int baseline = (int) (caption.second == null?3*h/4 + lh/2:3*h/4 + gc.descent()/2);
			int width = gc.width(caption.first);
			gc.text(caption.first, (w - width)/2, baseline);
			if(caption.second != null)
			{
				width = gc.width(caption.second);
				baseline += lh + gc.descent();
				gc.text(caption.second, (w - width)/2, baseline);
			}
		}
	}

	public void set(int color)
	{
		value = color;
		icon.set(color);
		if(plan != null)
		{
			synchronized(plan) {action(color);}
		}
		else
			action(color);
		invalidate();
	}

	/**
	 * Changes the value and icon without calling action(), so a colour can be restored without
	 * side effects.
	 */
	public void load(int color)
	{
		value = color;
		icon.set(color);
		invalidate();
	}
}
