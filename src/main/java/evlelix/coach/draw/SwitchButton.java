/*
 * A button that cycles through a list of boxes. Each action advances value, wrapping to 0, shows
 * that box and calls the subclass's set. value(int) changes the shown box without calling set.
 * symbols and icons build the box arrays from characters or image names.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public abstract class SwitchButton extends Button
{
	public static Box[] symbols(char... chars)
	{
		Box[] boxes = new Box[chars.length];
		for (int i = 0; i < chars.length; i++)
		{
			boxes[i] = Box.symbol(chars[i], 0xE0E0E0);
		}
		return boxes;
	}

	public static Box[] icons(String... files)
	{
		Box[] boxes = new Box[files.length];
		for (int i = 0; i < files.length; i++)
		{
			boxes[i] = Box.icon("image/" + files[i] + ".png", 0.05, 0.34);
		}
		return boxes;
	}

	Box[] icons;
	int value;

	public SwitchButton(Sprite.Context context, Box... icons)
	{
		// icons must hold at least one box, and the first is shown at start.
		super(context, icons[0]);
		this.icons = icons;
		this.value = 0;
	}

	@Override
	public void action()
	{
		value++;
		// With 3 icons, an action at value 2 wraps to 0.
		if (value >= icons.length)
		{
			value = 0;
		}
		icon(icons[value]);
		invalidate();
		set(value);
	}

	public abstract void set(int value);

	public void value(int value)
	{
		// Out-of-range or unchanged values are ignored, and no set call or invalidate follows.
		if (value >= 0 && value < icons.length && this.value != value)
		{
			icon(icons[value]);
			this.value = value;
		}
	}

	public int value()
	{
		return value;
	}

}
