/*
 * Control wraps an AWT container as a Sprite. The constructor builds the container through
 * createControl, registers the control as its mouse, motion and wheel listener, and adds it to the
 * context owner. Painting goes through bufferdraw, which lays down an optional wallpaper and then
 * calls render, either directly or through a volatile image. Position and size are read back from
 * the component, and childMove may adjust the bounds after each resize. Mouse events update one
 * shared Mouse state, which tracks the press point, timing, drag threshold and click count. The
 * press picks a target, and later grab, drag, drop, click, hover, zoom and roll calls go to that
 * target.
 */
package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.VolatileImage;
import java.util.List;

import javax.swing.SwingUtilities;

public class Control extends Sprite
    implements MouseMotionListener, MouseListener, MouseWheelListener
{
    protected Component component;
    protected Mouse mouse;
    protected Wallpaper wallpaper;
    protected double zoomStepRate;

    public Control(Context context)
    {
        this(context, null);
    }

    public Control(Context context, Object parent)
    {
        super(context);
        // The mouse state must exist before the listeners below are registered, because any event
        // reads mouse.target, which Mouse.init sets to this control.
        this.mouse = new Mouse();
        this.component = this.createControl();
        // The component starts 10 by 10 pixels at x -100, to the left of the origin, until a move
        // call sets its real bounds.
        this.component.setBounds(-100, 0, 10, 10);
        this.component.addMouseMotionListener(this);
        this.component.addMouseListener(this);
        this.component.addMouseWheelListener(this);
        if (context.owner() != null)
            context.owner().add(this);
        // new Color(int) reads only the low 24 RGB bits of the skin value and makes the colour
        // fully opaque.
        this.component.setBackground(new Color(context.skin().background()));
        // focusable() is called while the superclass constructor is still running, so a subclass
        // override cannot rely on its own fields being initialised yet.
        if (this.focusable())
        {
            this.focusComponent().setFocusable(true);
            this.focusComponent().addFocusListener(new FocusListener()
            {
                @Override
                public void focusGained(FocusEvent event)
                {
                    // When focus is gained, the owner and the window both record this control
                    // before the visual focus hook runs.
                    context().owner().focusedChild(Control.this);
                    context().window().setFocused(Control.this);
                    focus(true);
                }

                @Override
                public void focusLost(FocusEvent event) { focus(false); }
            });
        }
        // A wheel step with Ctrl held zooms by this factor: 1.05 when rolling up and 1/1.05 (about
        // 0.952) when rolling down.
        this.zoomStepRate = 1.05;
    }

    public Component component()
    {
        return this.component;
    }

    public Object locker()
    {
        // Mouse targeting synchronises on the AWT tree lock while a component exists, so hit
        // testing does not run alongside changes to the component hierarchy. Without a component
        // it falls back to the control itself.
        return this.component == null ? this : this.component.getTreeLock();
    }

    public void focus(boolean visually) {
    }

    public void next()
    {
        this.context.form().focusNext();
    }

    public void previous()
    {
        this.context.form().focusPrevious();
    }

    public boolean focusable()
    {
        return false;
    }

    @Override
    public void focusable(List<Control> sequence)
    {
        // The control joins the focus traversal sequence only when it accepts focus and is
        // currently visible.
        if (this.focusable() && this.visible())
            sequence.add(this);
    }

    protected Component focusComponent()
    {
        return this.component;
    }

    public void front()
    {
        // A z-order of 0 places the component above its siblings in the owner's container.
        if (this.context.owner() != null)
            ((java.awt.Container)this.context.owner().component()).setComponentZOrder(this.component, 0);
    }

    protected Component createControl(Object parent)
    {
        return this.createControl();
    }

    protected Component createControl()
    {
        // The container uses a null layout, so children keep the bounds given by move. paint draws
        // the control's own content first, and super.paint then draws the children on top of it.
        java.awt.Container control = new java.awt.Container()
        {
            private static final long serialVersionUID = 1;

            @Override
            public void paint(Graphics graphics) {
            	Control.this.bufferdraw(graphics);
            	super.paint(graphics);
            }

            @Override
            public void update(Graphics graphics) {
            	// update goes straight to paint instead of the default update, which may clear the
            	// area first and cause flicker.
            	this.paint(graphics);
            }
        };
        control.setLayout(null);
        return control;
    }

    @Override
    public void background(int argb)
    {
        // The sprite-level background is cleared, and the colour is applied to the AWT component
        // instead.
        super.background(null);
        if (this.component != null)
            this.component.setBackground(new Color(argb));
    }

// --- Streaming ---------------------------------------------------------------------------------------------------------------------

    public boolean buffered()
    {
    	return false;
    }

    public void buffered(boolean multimedia)
    {
    }

    public void buffered(Bitmap wallpaper, boolean stretch)
    {
        // A wallpaper replaces the plain background field; bufferdraw paints the wallpaper before
        // render on every paint.
        this.background = null;
    	this.wallpaper = new Wallpaper(wallpaper, stretch);
    }

    public boolean accelerated()
    {
        return false;
    }

    private VolatileImage vbuffer;
    protected void bufferdraw(Graphics graphics)
    {
        int width = this.component.getWidth();
        int height = this.component.getHeight();
        if (this.accelerated())
        {
            // The accelerated path draws into an off-screen volatile image for the default screen
            // device and then copies it onto the target graphics.
            GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration();
            do
            {
                // The buffer is recreated when the component size changes or when validate reports
                // anything other than IMAGE_OK, including a restored image.
                if (this.vbuffer == null || this.vbuffer.getWidth() != width || this.vbuffer.getHeight() != height
                    || this.vbuffer.validate(gc) != VolatileImage.IMAGE_OK)
                    this.vbuffer = gc.createCompatibleVolatileImage(width, height);
                Graphics2D g = null;
                try
                {
                    g = this.vbuffer.createGraphics();
                    if (this.wallpaper != null)
                        this.wallpaper.draw(g, width, height);
                    this.render(new Canvas(g, this.subpixels()), width, height);
                    graphics.drawImage(this.vbuffer, 0, 0, null);
                }
                finally
                {
                	g.dispose();
                }
            }
            while (this.vbuffer.contentsLost());
        }
        else
        {
            if (this.wallpaper != null)
                this.wallpaper.draw((Graphics2D)graphics, width, height);
            this.render(new Canvas((Graphics2D) graphics, this.subpixels()), width, height);
        }
        // sync flushes any queued drawing to the display so the frame appears without delay.
        Toolkit.getDefaultToolkit().sync();
    }

    public boolean subpixels()
    {
        return false;
    }

    public Bitmap shot()
    {
		// The snapshot bitmap has the component's current size, and paintAll draws the component
		// together with its children into it.
		Bitmap bitmap = new Bitmap(this.width(), this.height());
		Canvas canvas = bitmap.canvas();
		this.component.paintAll(canvas.graphics());
		canvas.drop();
		return bitmap;
    }

    @Override
    public void invalidate()
    {
        // Repainting is skipped while the component is not on screen.
        if (this.component.isShowing())
        {
            this.component.repaint();
        }
    }

    @Override
    public void move(int x, int y)
    {
        if (this.component != null)
            this.component.setLocation(x, y);
    }

    @Override
    public void move(int x, int y, int width, int height)
    {
        if (this.component != null)
        {
            this.component.setBounds(x, y, width, height);
            // childMove receives the requested size and may return a different one. For example,
            // move(0, 0, 100, 50) with childMove returning (120, 50) leaves the bounds at 120 by
            // 50, and a null result keeps 100 by 50.
            Vector vector = this.childMove(width, height);
            if (vector != null && (vector.x != width || vector.y != height))
                this.component.setBounds(x, y, (int)vector.x, (int)vector.y);
        }
    }

    public void arange()
    {
        if (this.component != null)
        {
            int width = this.width();
            int height = this.height();
            Vector vector = this.childMove(width, height);
            if (vector != null && (vector.x != width || vector.y != height))
                this.component.setBounds(this.x(), this.y(), (int)vector.x, (int)vector.y);
        }
    }

    @Override
    public int x()
    {
        return this.component == null ? 0 : this.component.getX();
    }

    @Override
    public int y()
    {
        return this.component == null ? 0 : this.component.getY();
    }

    @Override
    public int width()
    {
        return this.component == null ? 0 : this.component.getWidth();
    }

    @Override
    public int height()
    {
        return this.component == null ? 0 : this.component.getHeight();
    }

    @Override
    public Vector location()
    {
        // getLocationOnScreen throws when the component is not showing, so in that case the
        // location falls back to (0, 0).
        if (this.component != null && this.component.isShowing())
        {
            Point p = this.component.getLocationOnScreen();
            return new Vector(p.x, p.y);
        }
        else
            return new Vector(0.0, 0.0);
    }

    @Override
    public void visible(boolean visible)
    {
        this.component.setVisible(visible);
        if (visible)
        {
            // Making the control visible also asks the context to reposition it.
            this.context.move(this);
        }
    }

    @Override
    public boolean visible()
    {
        return this.component.isVisible();
    }

    public boolean showing()
    {
        return this.component.isShowing();
    }

    protected Sprite clickTarget(int x, int y)
    {
        // The default hit test returns the control itself; overrides can return a child sprite to
        // receive the gesture.
        return this;
    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        // A plain move goes through the drag path, which only hovers because the button is not
        // down.
        this.mouseDragged(event);
    }

    @Override
    public void mouseDragged(MouseEvent event)
    {
        if (this.mouse.down)
        {
            Vector vector = new Vector(event.getXOnScreen() - this.mouse.position.x,
                event.getYOnScreen() - this.mouse.position.y);
            if (!this.mouse.drag)
                this.mouse.drag = (vector.x * vector.x + vector.y * vector.y) > this.mouse.radius2;
            if (this.mouse.drag)
            {
                // Once dragging, the reference point follows the pointer, so each drag vector is
                // the step since the previous event, and the first one is measured from the press
                // point.
                this.mouse.position.x = event.getXOnScreen();
                this.mouse.position.y = event.getYOnScreen();
                if (vector.x != 0 || vector.y != 0)
                {
                    this.mouse.target.drag(vector);
                }
            }
        }
        else
        {
            // Without a pressed button, the hover goes to the target of the last press, in this
            // control's coordinates.
            this.mouse.target.hover(new Vector(event.getX(), event.getY()));
        }
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        // NOTE: mouseClicked() isn't used by mouse state handling logic in this algorithm
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        this.mouse.right = SwingUtilities.isRightMouseButton(event);
        if (this.mouse.right || SwingUtilities.isLeftMouseButton(event))
        {
            synchronized (this.locker())
            {
                // The target is chosen under the lock, so the component tree cannot change during
                // the hit test.
                this.mouse.target = this.clickTarget(event.getX(), event.getY());
            }
            // d2 is the squared distance from the previous press point and limits double clicks to
            // the same 3 pixel radius used for dragging.
            int dx = (int)this.mouse.position.x - event.getXOnScreen();
            int dy = (int)this.mouse.position.y - event.getYOnScreen();
            int d2 = dx * dx + dy * dy;
            this.mouse.position.x = event.getXOnScreen();
            this.mouse.position.y = event.getYOnScreen();
            Vector position;
            // Positions passed to a child target are made relative to that child by subtracting
            // its x and y.
            if (this.mouse.target == this)
                position = new Vector(event.getPoint().x, event.getPoint().y);
            else
                position = new Vector(event.getPoint().x - this.mouse.target.x(),
                    event.getPoint().y - this.mouse.target.y());
            long time = System.currentTimeMillis();
            // mouse.time was last set on release, so a double click needs the new press within 400
            // ms of the previous release, after a single-click press.
            if (this.mouse.count == 1 && time - this.mouse.time < this.mouse.delay && d2 <= this.mouse.radius2)
                this.mouse.count = 2;
            else
                this.mouse.count = 1;
            // When the target grabs the bubble, count and down are cleared, so the matching
            // release sends no click or drop.
            if (this.mouse.target.grabBubble(this.mouse.target)) // NOTE: prevent propagation
            {
                this.mouse.count = 0;
                this.mouse.time = 0;
                this.mouse.down = false;
            }
            else
            {
                this.mouse.time = time;
                this.mouse.down = true;
                this.mouse.target.grab(new Vector(position));
            }
        }
        else
        {
            // Any other button cancels the gesture, so the release does nothing.
            this.mouse.count = 0;
            this.mouse.down = false;
        }
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
        // count is 0 after a cancelled or other-button press, and such releases send no event.
        if (this.mouse.count > 0)
        {
            Vector position;
            if (this.mouse.target == this)
                position = new Vector(event.getPoint().x, event.getPoint().y);
            else
                position = new Vector(event.getPoint().x - this.mouse.target.x(),
                    event.getPoint().y - this.mouse.target.y());
            if (this.mouse.right)
            {
                // A right-button release is always reported as a LONG click. clickBubbleTop is
                // tried first, and clickBubble runs only if it returns false.
                if (!this.mouse.target.clickBubbleTop(position, Click.LONG))
                    this.mouse.target.clickBubble(position, Click.LONG);
            }
            else if (this.mouse.drag)
                this.mouse.target.drop(position);
            else
            {
                long time = System.currentTimeMillis();
                Click click;
                if (this.mouse.count == 1)
                    click = time - this.mouse.time < this.mouse.delay ? Click.SINGLE : Click.LONG;
                else
                    click = Click.DOUBLE;
                this.mouse.time = time;
                if (!this.mouse.target.clickBubbleTop(position, click))
                    this.mouse.target.clickBubble(position, click);
            }
        }
        // count is not cleared here, so the next press can detect a double click.
        this.mouse.drag = false;
        this.mouse.down = false;
        this.mouse.right = false;
    }

    @Override
    public void mouseEntered(MouseEvent event)
    {
        // Entering the component hovers the target of the last press.
        this.mouse.target.hover(new Vector(event.getX(), event.getY()));
    }

    @Override
    public void mouseExited(MouseEvent event)
    {
        this.hover(null);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event)
    {
        int rotation = event.getWheelRotation();
        if (rotation != 0)
        {
            if (this.context.form().ctrl())
            {
                // Holding Ctrl turns the wheel into zoom around the pointer. Otherwise it rolls
                // one step: -1 for a negative (upward) rotation and 1 for downward.
                this.mouse.target.zoom(new Vector(event.getPoint().x, event.getPoint().y),
                    rotation < 0 ? this.zoomStepRate : 1 / this.zoomStepRate);
            }
            else
                this.mouse.target.roll(new Vector(event.getPoint().x, event.getPoint().y), rotation < 0 ? -1 : 1);
        }
    }

    private class Mouse
    {
        /**
         * radius2 is a squared distance in pixels, and delay is in milliseconds.
         */
        public int radius2 = 9;
        public int delay = 400;
        public Vector position;
        public long time;
        public boolean down;
        public boolean drag;
        public boolean right;
        public int count;
        public Sprite target;

        public Mouse()
        {
            this.init();
        }

        public void init()
        {
            this.target = Control.this;
            // The starting position of (0, 0) is used only for the distance check on the first
            // press.
            this.position = new Vector();
            this.time = 0;
            this.right = false;
            this.drag = false;
            this.down = false;
            this.count = 0;
        }
    }

    protected class Wallpaper
    {
        protected Bitmap wallpaper;
        protected boolean stretch;

        public Wallpaper(Bitmap wallpaper, boolean stretch)
        {
            // NOTE: If wallpaper image is wider than screen, scale it to screen width
            double screenWidth = Utility.screenWidth() * Utility.dpi();
            double wallpaperWidth = wallpaper.width();
            this.wallpaper = !stretch && screenWidth < wallpaperWidth ?
                wallpaper.scale(screenWidth / wallpaperWidth) : wallpaper;
            this.stretch = stretch;
        }

        public void draw(Graphics2D g, int width, int height)
        {
            if (this.wallpaper != null && this.wallpaper.valid())
            {
                // Areas of 1 pixel or less in either direction draw nothing.
                if (width > 1 && height > 1)
                {
                    if (this.stretch)
                    {
                        double wallpaperWidth = this.wallpaper.width();
                        double wallpaperHeight = this.wallpaper.height();
                        // In stretch mode the scale ratios of width and height decide which source
                        // window is cut from the image, and that window is drawn scaled over the
                        // whole area.
                        if (width / wallpaperWidth > height / wallpaperHeight)
                        {
                            int windowWidth = (int)(wallpaperWidth * height / width);
                            int left = (int)((wallpaperHeight - windowWidth) / 2.0);
                            g.drawImage(this.wallpaper.bitmap(), 0, 0, width, height,
                                0, left, (int)wallpaperWidth, left + windowWidth, null);
                        }
                        else
                        {
                            int windowHeight = (int)(wallpaperHeight * width / height);
                            int top = (int)((wallpaperWidth - windowHeight) / 2.0);
                            g.drawImage(this.wallpaper.bitmap(), 0, 0, width, height,
                                top, 0, top + windowHeight, (int)wallpaperHeight, null);
                        }
                    }
                    else
                    {
                        int wallpaperWidth = (int)this.wallpaper.width();
                        int wallpaperHeight = (int)this.wallpaper.height();
                        // In non-stretch mode the area is filled with the component background,
                        // and the image is drawn at its own size, centred horizontally and aligned
                        // to the top. For a width of 800 and a 600-wide image, left is 100.
                        g.setColor(component.getBackground());
                        g.fillRect(0, 0, width, height);
                        int left = (width - wallpaperWidth) / 2;
                        g.drawImage(this.wallpaper.bitmap(), left, 0, left + wallpaperWidth, wallpaperHeight,
                            0, 0, wallpaperWidth, wallpaperHeight, null);
                    }
                }
            }
        }
    }
}
