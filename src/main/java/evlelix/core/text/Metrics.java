package evlelix.core.text;

import evlelix.core.platform.Canvas;

/**
 * Measures text in pixels for layout. Device measures with the current font of a canvas.
 */
public abstract class Metrics {

  /** Width of the text in pixels. */
  public abstract int width(String text);

  /** Text measured with the current font of a canvas. */
  public static class Device extends Metrics {

    /**
     * The font in effect on the canvas at call time decides the width, so set the font before
     * measuring.
     */
    protected Canvas canvas;

    public Device(Canvas canvas) { this.canvas = canvas; }

    @Override
    public int width(String text) { return canvas.width(text); }
  }
}
