package evlelix.coach.draw;

import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;

/**
 * A translated caption kept as one or two lines: captions longer than ten characters are split at
 * the space nearest the middle, and check() splits again after the language changes.
 */
public class DoubleLineTitle {

	public String first;
	public String second;

	protected Caption caption;
	protected String text;

	public DoubleLineTitle(String caption) {
		this.caption = Environment.caption(caption);
		check();
	}

	/**
	 * Cheap when nothing has changed: the caption's value is compared with the last text that was
	 * split.
	 */
	public void check() {
		String value = caption.value();
		// A missing value counts as empty and stays on one line.
		if (value == null)
			value = "";
		if (value.equals(text))
			return;
		text = value;
		first = value;
		second = null;
		int length = value.length();
		// Ten characters or fewer always stay on one line. For example, "Training plans" (14)
		// splits at index 8 into "Training" and "plans". Without a usable space the text stays
		// whole in first.
		if (length > 10) {
			// Scans outward from the middle, left side first; a space at either end is never
			// chosen, so both lines stay non-empty.
			int left = length / 2 - 1;
			int right = left + 1;
			while (left > 0 && right < length - 1) {
				int split = value.charAt(left) == ' ' ? left : value.charAt(right) == ' ' ? right : -1;
				if (split > 0) {
					first = value.substring(0, split);
					second = value.substring(split + 1);
					return;
				}
				left--;
				right++;
			}
		}
	}
}
