package evlelix.core.text;

import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Word wrapping: column() breaks a text into lines no wider than a pixel width, at spaces, and
 * keeps the line breaks of the text.
 */
public class Wrap {

  protected Metrics metrics;

  public Wrap(Canvas canvas) { this(new Metrics.Device(canvas)); }

  /**
   * Only a Device is accepted, so widths always come from a canvas font.
   */
  public Wrap(Metrics.Device device) { metrics = device; }

  /**
   * The lines of text within width pixels. A word wider than the width gets a line of its own,
   * cut into pieces when split is set.
   */
  public String[] column(String text, int width, boolean split) { return column(text, width, split, 0, 0); }

  /** Like column(text, width, split), but the first count lines are narrower by indent pixels. */
  public String[] column(String text, int width, boolean split, int count, int indent) {
    List<String> lines = new ArrayList<String>();
    if (text == null) return new String[0];
    // The -1 limit keeps trailing empty strings, so blank lines survive. \r is dropped, so CRLF
    // text breaks like LF text.
    for (String paragraph : text.replace("\r", "").split("\n", -1)) {
      String[] words = paragraph.trim().split("[ \t]+");
      StringBuilder line = new StringBuilder();
      for (String word : words) {
        // A blank paragraph splits to a single empty word, which is skipped, leaving an empty
        // line.
        if (word.isEmpty()) continue;
        // The limit depends on how many lines exist: with count 1, indent 20 and width 200, the
        // first line may be 180 pixels and the rest 200.
        int limit = lines.size() < count ? width - indent : width;
        String candidate = line.length() == 0 ? word : line + " " + word;
        if (metrics.width(candidate) <= limit) {
          line.setLength(0);
          line.append(candidate);
          continue;
        }
        if (line.length() > 0) {
          lines.add(line.toString());
          line.setLength(0);
          // The limit is recomputed because adding a line may move past the indented ones.
          limit = lines.size() < count ? width - indent : width;
        }
        while (split && word.length() > 1 && metrics.width(word) > limit) {
          int n = word.length() - 1;
          while (n > 1 && metrics.width(word.substring(0, n)) > limit) n--;
          lines.add(word.substring(0, n));
          word = word.substring(n);
          limit = lines.size() < count ? width - indent : width;
        }
        // The remaining, fitting piece starts the next line.
        line.append(word);
      }
      lines.add(line.toString());
    }
    // no trailing empty line from a final line break
    while (lines.size() > 1 && lines.get(lines.size() - 1).isEmpty()) lines.remove(lines.size() - 1);
    // Empty or all-blank text yields no lines rather than one empty line.
    if (lines.size() == 1 && lines.get(0).isEmpty()) lines.clear();
    return lines.toArray(new String[0]);
  }
}
