/*
 * Builds a short title from typed keys and passes each change to title. Printable characters
 * append up to titleLengthLimit, which starts at 3, and a pause of over 3 seconds starts the title
 * afresh. Char 0 deletes the last character and other control characters clear the title.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Model;

public abstract class TitleSketch extends Sketch3D
{
	protected int titleLengthLimit;
	private String titlebuffer;
	private long titletime;

	public TitleSketch(Model model)
	{
		super(model);
		this.titletime = 0;
		this.titlebuffer = "";
		this.titleLengthLimit = 3;
	}

	public void key(char c)
	{
		long when = System.currentTimeMillis();

		if (c < 0x20)
		{
			// Deleting from a one-character title clears it.
			if (c == 0 && titlebuffer.length() > 1)
			{
				titlebuffer = titlebuffer.substring(0, titlebuffer.length() - 1);
			}
			else
			{
				titlebuffer = "";
			}
			title(titlebuffer);
		}
		else
		{
			if (titletime + 3000 < when)
			{
				titlebuffer = "";
			}

			// A full buffer ignores keys, but titletime still advances, so steady typing doesn't
			// restart it.
			if (titlebuffer.length() < titleLengthLimit)
			{
				titlebuffer += c;
				title(titlebuffer);
			}
		}
		titletime = when;
	}

	public abstract void title(String title);
}
