/*
 * Draws a button label as an icon above a caption band whose height follows the font size,
 * centring the caption and, when it is too wide, splitting it at a space near the middle into two
 * lines.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.skin.Box;

public class ButtonLabelTile extends Button.Label {
  private Box icon;
  private Caption caption;

  public ButtonLabelTile(Caption caption) {
    this(caption, null);
  }

  public ButtonLabelTile(Box icon) {
    this(null, icon);
  }

  public ButtonLabelTile(Caption caption, Box icon) {
    this.icon = icon;
    this.caption = caption;
  }

  @Override
  public void caption(String value) {
    this.caption = new Caption(value);
  }

  public void caption(Caption caption) {
    this.caption = caption;
  }

  @Override
  public void icon(Box icon) {
    this.icon = icon;
  }

  @Override
  public void draw(Canvas canvas, double w, double h, int color, evlelix.core.platform.Font font, boolean updated) {
    // The band is 3.2 font sizes tall and the margin a tenth of that, so a font size of 10 gives a
    // band of 32 and a margin of 3.2, and the icon gets the box from (3.2, 3.2) sized w - 6.4 by h
    // - 35.2.
    double captionHeight = font.size() * 3.2;
    double margin = captionHeight * 0.1;
    if (icon != null) {
      icon.draw(canvas, margin, margin, w - 2 * margin, h - captionHeight - margin);
    }
    if (caption != null) {
      canvas.font(font);
      canvas.color(color);
      String text = caption.value();
      double width = canvas.width(text);
      int textLength = text.length();
      int spaceIndex = -1;
      // look for the space closest to the middle, to wrap long captions onto two lines
      if (textLength > 10) {
        // Tests the left position before the right, moving outward, so "Sprint drills" (13 chars)
        // checks 5, then finds the space at 6; the first and last characters are never tested.
        int left = textLength / 2 - 1;
        int right = left + 1;
        while (left > 0 && right < textLength - 1) {
          if (text.charAt(left) == ' ') {
            spaceIndex = left;
            break;
          }
          if (text.charAt(right) == ' ') {
            spaceIndex = right;
            break;
          }
          left--;
          right++;
        }
      }
      // Two lines are drawn only when the whole text is wider than the space inside the margins
      // and a split point was found; otherwise one line goes in the band.
      if (width > w - 2 * margin && spaceIndex > 0) {
        String part1 = text.substring(0, spaceIndex);
        String part2 = text.substring(spaceIndex + 1);
        // The first baseline sits one line height below the band top, and the second a further
        // ascent plus descent lower.
        double textY = h - captionHeight + canvas.ascent() + canvas.descent();
        for (int i = 0; i < 2; i++) {
          String part = i == 0 ? part1 : part2;
          double textWidth = canvas.width(part);
          canvas.text(part, (w - textWidth) / 2f, textY);
          textY = textY + canvas.ascent() + canvas.descent();
        }
      } else {
        canvas.text(text, (w - width) / 2f, h + (canvas.ascent() - canvas.descent() - captionHeight) / 2);
      }
    }
  }

}
