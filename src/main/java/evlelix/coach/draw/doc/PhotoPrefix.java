/*
 * Holds a trimmed title and content and measures the height of the wrapped content.
 */
package evlelix.coach.draw.doc;

import evlelix.core.text.Wrap;

public class PhotoPrefix
{
	protected String title;
	protected String content;
	protected String[] text;
	protected int height;
	public PhotoPrefix()
	{
		title = content = "";
	}
	public PhotoPrefix(String title_, String content_)
	{
		title = title_.trim();
		content = content_.trim();
	}
	public int measure(Wrap wrap, int mw, int height_title, int margin)
	{
		// An empty title measures zero, whatever the content holds.
		if (title.length() == 0)
		{
			text = null;
			height = 0;
		}
		else
		{
			text = wrap.column(content, mw, false);
			// Three wrapped lines, height_title 20 and margin 5 give (1+3)*20+10 = 90.
			height = (1+text.length) * height_title + 2 * margin;
		}
		return height;
	}
}
