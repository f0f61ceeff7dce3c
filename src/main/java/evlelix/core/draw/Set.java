package evlelix.core.draw;

import evlelix.coach.draw.AnimationProperties;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

/**
 * Facade to the model and tools.
 * 
 */
public class Set {

  private Sprite control;

  protected Model model;
  protected Draw draw;

  protected Tool tool;
  protected Tool selector;

  protected boolean bubbled;

  /**
   * Constructor.
   */
  public Set(Sprite control, Grid grid, Tool selector, Skin skin, Factory factory) {
    this.control = control;

    model = new Model(control, skin, factory);

    this.selector = selector;
    this.tool = selector;

    this.bubbled = false;

    draw = new Draw(grid);
    selector.active(this, null);
  }

  /**
   * Gives access to the model.
   */
  public Model model() {
    return model;
  }

  /**
   * @summary Gives access to the grid.
   */
  public Grid grid() {
    return draw.grid;
  }

  /**
   * Draws the content on the canvas.
   */
  public void draw(Canvas canvas, int width, int height, int dpi, boolean draft) {

    Bounds bounds = new Bounds();
    bounds.add(draw.view().meter(new Vertex()));
    bounds.add(draw.view().meter(new Vertex(width, height)));

    draw.prepare(canvas, width, height);
    model.draw(draw, bounds, draft, width, height);

    selector.draft(draw);
    // The selector always drafts; the active tool drafts as well only when it is a different tool,
    // so nothing is drawn twice.
    if(tool != selector) tool.draft(draw);
    cover(draw.canvas(), width, height);
  }

  /**
   * Prints the content to the canvas at the specified resolution.
   * 
   * @param canvas Canvas to print to.
   */
  public void print(Canvas canvas, View view, int width, int height, int dpi, boolean draft) {
    print(canvas, view, width, height, dpi, null, draft);
  }

  /**
   * Prints the content to the canvas at the specified resolution.
   * 
   * @param canvas Canvas to print to.
   */
  public void print(Canvas canvas, View view, int width, int height, int dpi, byte[] mask, boolean draft) {

    // The caller's mask replaces the model mask only for the duration of this print and is
    // restored at the end.
    byte[] mmask = model.mask;
    if(mask != null) model.mask = mask;

    Bounds bounds = new Bounds();

    // Swaps in the print view and keeps the previous one so it can be restored after drawing.
    View v = draw.view(view);
    bounds.add(view.meter(new Vertex()));
    bounds.add(view.meter(new Vertex(width, height)));

    draw.printing(true);
    draw.prepare(width, height, dpi);
    model.draw(draw, bounds, draft, width, height);
    draw.view(v);
    draw.apply(canvas);
    draw.printing(false);

    model.mask = mmask;
  }

  /**
   * Returns true if the current rendering is for printing or animation frame capture.
   */
  public boolean prnting() {
    return draw.printing();
  }

  /**
   * Renders an animation frame to the canvas at the specified resolution.
   * 
   * @param canvas Canvas to render to.
   */
  public void animate(Canvas canvas, View view, int width, int height, int dpi, byte[] mask, double frame, AnimationProperties properties) {

    View v = draw.view(view);

    draw.printing(true);
    draw.prepare(width, height, dpi);
    model.animate(draw, mask, frame, properties);
    draw.view(v);
    draw.apply(canvas);
    draw.printing(false);
  }

  /**
   * Draws additional content on top of the control.
   */
  public void cover(Canvas canvas, int width, int height) {
    // Do nothing
  }

  /**
   * Fits model bounds into control boundaries.
   */
  public void fit(double margin) {
    if(control != null){
      draw.view().fit(control.width(), control.height(), model.bounds(), margin);
      model.invalidate();
    }
  }

  /**
   * Fits model bounds into control boundaries.
   */
  public void fit() {
    fit(0.0);
  }

  /**
   * @summary Updates all persistent objects.
   */
  public void update() {
    model.update();
  }

  /**
   * Clears the model.
   */
  public void clear() {
    model.clear();
  }

  /**
   * Returns model boundaries.
   */
  public Bounds bounds() {
    return model.bounds();
  }

  /**
   * Gives access to the view.
   */
  public View view() {
    return draw.view();
  }

  /**
   * Assign a tool.
   */
  public void tool(Tool tool) {
    tool(tool, null);
  }

  /**
   * Assign a tool.
   */
  public void tool(Tool tool, Element element) {

    if(this.tool != tool) {

      // The selector is never cancelled here because it remains the fallback tool.
      if(this.tool != selector) {
        this.tool.cancel();
      }

      // Passing null returns to the selector.
      this.tool = tool == null ? selector : tool;
      this.tool.active(this, element);

      model.invalidate();
    }
  }

  /**
   * Gets current tool.
   */
  public Tool tool() {
    return this.tool;
  }

  /**
   * Cancels current operation.
   */
  public void cancel() {
    tool.cancel();
    tool = selector;
  }

  /**
   * Grab event received.
   */
  public void grab(Vertex position, boolean button) {

    // Only when the active tool accepts the grab, or when the selector is the active tool, does
    // the tool keep the gesture. Otherwise the selector takes it, and bubbled routes the following
    // drag and drop to the selector.
    if(button == false && (tool.grab(position, button) || tool == selector)){
      bubbled = false;

    } else {
      selector.grab(position, button);
      bubbled = true;
    }
  }

  /**
   * Drag event received.
   */
  public void drag(Vertex position) {
    if(bubbled) selector.drag(position);
    else tool.drag(position);
  }

  /**
   * Drop event received.
   */
  public void drop(Vertex position) {
    if(bubbled) {
      selector.drop(position);
      bubbled = false;

    } else {
      tool.drop(position);
    }
  }

  /**
   * Click event received.
   */
  public void click(Vertex position, boolean modifier, boolean button) {

    // A click that ends a bubbled gesture switches back to the selector and replays the grab and
    // click on it.
    if(bubbled) {
      tool(null);

      tool.reset();
      tool.grab(position, button);
      tool.click(position, modifier, button);

    } else if(!tool.click(position, modifier, button) && tool != selector) {
      tool(null);

      tool.reset();
      tool.click(position, modifier, button);
    }
  }

  /**
   * Returns the selection tool.
   */
  public Tool selector() {
    return this.selector;
  }
}
