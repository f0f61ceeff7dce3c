/*
 * Draws and handles the strip of sheet tabs above a multi-sheet drawing. A block of buttons sits
 * on the left, then one tab per plan part, wrapped into rows of height size, of which at most
 * MAX_ROWS show at a time. measure() sets each part's width, cut, row, left and right and the
 * total rows, and normalize() then picks the scroll offset that keeps the current part visible.
 * draw() and hit() both read those part fields, so measure() and normalize() must run after any
 * change to the parts or their names. A click switches sheets, a double click or the stand button
 * opens the description editor, and dropping a grabbed tab onto another reorders the parts.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.doc.DrawDescriptionEditor;
import evlelix.coach.draw.doc.Thumbnail;
import evlelix.coach.utils.Utilities;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.svg.Path;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.io.FileOutputStream;
import java.io.IOException;

public class MultiDrawPanel extends Panel {

    /**
     * Number of tab rows visible at once; further rows scroll with the up and down buttons or the
     * wheel.
     */
    static final int MAX_ROWS = 3;
    
    protected Drawer    drawer;
    /**
     * Total tab rows from the last arrangement; it is -1 until the first measure, which lets
     * draw() measure lazily.
     */
    protected int       rows;
    /**
     * Index of the first visible row.
     */
    protected int       offset;
    /**
     * Row height and grid unit: buttons are size pixels square and tabs are size pixels high.
     */
    protected int       size;
    protected int       font;
    protected int       smallfont;
    protected int       ear;
    /**
     * Width of the swatch at the left of each tab, where the part color and scene count are drawn.
     */
    protected int       thumb;
    
    /**
     * Count of grid columns taken by the left button block; tabs start at buttons * size.
     */
    protected int       buttons;
    
    protected int       highlight;
    
    /**
     * Index of the tab being dragged, or -1 when none.
     */
    protected int       grabbed;
    /**
     * True when tabs show full names, false when they show the shorter tab labels.
     */
    protected boolean   big;
    
    protected DrawDescriptionEditor drawDescriptor;
    
    /**
     * Top-left of the dragged tab in panel pixels.
     */
    protected Sprite.Vector draggig;
    
    protected Button    up;
    protected Button    down;

    
    
    public MultiDrawPanel(Sprite.Context context, Drawer drawer){
        super(context);
        highlight = drawer.sport().integer("highlight_background");
        this.drawer = drawer;

        // Buttons are placed by column: stand at 0, add at 1 and the description button over
        // columns 2 to 7, which leaves buttons at 8. Up and down then sit at column 7 in rows 1
        // and 2, under the description button's last column.
        buttons = 0;
        
        grabbed = -1;
        
        size = inch(0.31);
        font = inch(0.11);
        smallfont = inch(0.08);
        ear = inch(0.07);
        thumb = (int)(size*0.95);
        
        rows = -1;
        offset = 0;
        big = true;
        
        draggig = new Sprite.Vector();
        
        
        
        //
        // S T A N D
        //

        new Button(new Sprite.Context(this, context, new ButtonLayout(buttons++, 0)), new Button.Single(Box.icon("image/3_point_stand.png"))){
            @Override
            public void action(){
                Plan plan = drawer.plan.plan();
                openDrawDescriptor(plan, plan.part());
            }
        };
        
        new Button(new Sprite.Context(this, context, new ButtonLayout(buttons++, 0)), new Button.Single(Box.icon("image/add.png"))){
            @Override
            public void action(){
                // Reflows the tabs after the part is added, so layout and scroll position are
                // current before the drawer updates.
                drawer.plan.plan().addPart(-1);
                measure();
                normalize();
                drawer.jumpOver();
            }
        };
        
        new Button(new Sprite.Context(this, context, new ButtonLayout(buttons, 0, 6)).domain(""),
                new Button.Single(Environment.caption("drawer_lp_global_description"))){
            @Override
            public void action(){
                drawer.description();
            }
        };
        buttons += 6;

        
        
        
        
        //
        // U P / D O W N
        //
        
        up = new Button(new Sprite.Context(this, context, new ButtonLayout(buttons-1, 1)), new Button.Single(Box.icon("image/up.png"))){
            @Override
            public void action(){
                if (offset > 0){
                    offset --;
                    invalidate();
                }
            }
        };

        down = new Button(new Sprite.Context(this, context, new ButtonLayout(buttons-1, 2)), new Button.Single(Box.icon("image/down.png"))){
            @Override
            public void action(){
                // Scrolls only while rows beyond the window remain; with 5 rows the offset stops
                // at 2.
                if (offset < rows - MAX_ROWS){
                    offset ++;
                    invalidate();
                }
            }
        };
        
        up.visible(false);
        down.visible(false);
    }

    
    
    public Plan plan(){
        return drawer.plan.plan();
    }
    
    
    
    public Drawer drawer(){
        return drawer;
    }

    
    
    /**
     * Returns the panel height wanted for a width: min(rows, MAX_ROWS) rows plus 2 pixels, or one
     * row with no plan. With 5 rows and size 30 this gives 92. Measuring here also updates the
     * layout for that width.
     */
    public int size(int width){
        if (drawer.plan == null)
            return size + 2;
        else{
            measure(width);
            normalize();
            return ((rows < MAX_ROWS) ? rows : MAX_ROWS) * size + 2;
        }
    }
    
    
    

    
    public void saveActiveDraw(){
        try{
            Plan plan = drawer.plan.plan();
            
            String extension = plan.sport().string("drawing_extension");

            String name = Utilities.fileName(drawer, true, extension, "sheet");
            String file = Utility.save(context(), Environment.caption("drawer_bp_save_dialog").value(), name);
                
            if (file != null){
                // Appends the sport's drawing extension when the chosen name is five characters or
                // shorter, or when its last five characters, lowercased, differ from the
                // extension.
                if (file.length() <= 5 || !file.substring(file.length()-5, file.length()).toLowerCase().equals(extension))
                    file += extension;
                FileOutputStream stream = new FileOutputStream(file);
                boolean saved = plan.save(stream, false);
                stream.close();
                // A false result from save becomes an exception, so it reaches the same error
                // message as a failed write.
                if (!saved) throw new IOException();
            }
        }
        catch (Exception e){
            drawer.message(MSSDFormat.errors(MSSDFormat.IO));
        }
    }

    
    
    public void measure(){
        measure(width());
    }
    
    
    
    protected void measure(int width){
        // A 2 by 2 bitmap supplies a canvas with the tab font set, used only to measure text and
        // dropped afterwards.
        Canvas canvas = new Bitmap(2,2).canvas();
        canvas.font(context.skin().font(), font);
        measure(canvas, width);
        canvas.drop();
    }
    
    
    
    protected void measure(Canvas canvas, int width){
        Plan plan = drawer.plan.plan();
        int tabs = plan.parts();
        // Padding grows with the font descent, and each tab also reserves thumb pixels for its
        // swatch.
        int pad = 2 + 4*canvas.descent();
        
        for(int i=0; i<tabs; ++i){
            PlanPart partt = plan.part(i);
            partt.width = canvas.width(partt.name) + pad + thumb;
            partt.cut = canvas.width(partt.tab) + pad + thumb;
        }

        // Lays out with full names first. If that needs more than MAX_ROWS rows, it lays out again
        // with the shorter tab labels and keeps that layout even if it still has to scroll.
        arange(width, true);
        if (rows > MAX_ROWS)
            arange(width, false);
    }

    
    
    public void normalize(){
        Plan plan = drawer.plan.plan();
        PlanPart part = plan.part(plan.part());
        
        if (part != null){
            // The offset jumps to the current part's row only when that row is outside the window.
            // For example, with offset 0, 5 rows and the current part on row 4, offset becomes 4
            // and the clamp below lowers it to 2.
            if ((part.row < offset) || (part.row >= offset + MAX_ROWS)){
                offset = part.row;
            }
        }
        // Then clamps: offset never exceeds rows - MAX_ROWS, is zero when every row fits, and
        // never goes below zero.
        if (rows > MAX_ROWS){
            if (offset > rows - MAX_ROWS){
                offset = rows - MAX_ROWS;
            }
        }
        else
            offset = 0;
        if (offset < 0){
            offset = 0;
        }
    }
    
    
    
    /**
     * Greedy wrapping: each row starts at shift, right of the buttons. A tab that does not fit
     * moves to the next row, unless it is first on its row, in which case its width is cut to the
     * space left. Example: size 30 gives shift 240; with width 500 (498 usable), two tabs of 150
     * take 240 to 390 on row 0 and 240 to 390 on row 1.
     */
    private void arange(int width, boolean big){
        Plan plan = drawer.plan.plan();
        int tabs = plan.parts();
        int shift = buttons * size;
        int x = shift;
        int y = 0;
        int w;
        boolean first = true;
        
        rows = y;
        this.big = big;
        // Two pixels are kept free at the right edge.
        width -= 2;
        
        for(int i=0; i<tabs; ++i){
            
            PlanPart partt = plan.part(i);
            w = big ? partt.width : partt.cut;
            
            if (x + w > width){
                if (first)
                    w = width - x;
                else{
                    ++ y;
                    x = shift;
                    first = true;
                }
            }
            
            partt.first = first;
            partt.row = y;
            partt.left = x;
            x += w;
            partt.right = x;
            first = false;
        }
        // rows is the last row index plus one, so zero tabs still give one row.
        rows = ++ y;
        
        // Scroll buttons show only when there are more rows than fit.
        up.visible(rows > MAX_ROWS);
        down.visible(rows > MAX_ROWS);
    }
    
    
    
    private int hit(Sprite.Vector point){
        Plan plan = drawer.plan.plan();
        
        // Maps the point's screen row to a plan row through offset, then searches from the last
        // part down for one on that row with x strictly between left and right; -99 means no tab.
        int y = (int)(point.y / size);
        if ((y >= 0) && (y < MAX_ROWS)){
            y += offset;
            
            for(int i=plan.parts()-1; i>=0; --i){
                PlanPart partt = plan.part(i);
                if ((partt.row == y) && (partt.left < point.x) && (point.x < partt.right))
                    return i;
            }
            return -99;
        }
            
        return -99;
    }
    
    
    
    public boolean click(Vector point, Click type){
        int hit = hit(point);
        // Any click cancels a pending drag.
        grabbed = -1;
        
        if (hit >= 0){
            drawer.edit();

            Plan plan = drawer.plan.plan();
            
            // A single click switches the shown sheet and reflows the tabs; a double click opens
            // the description editor for the plan's current part.
            if (type == Sprite.Click.SINGLE){
                plan.jumpPart(hit);
                drawer.refresh();
                
                measure();
                normalize();
                drawer.jumpOver();
            }

            if (type == Sprite.Click.DOUBLE)
                openDrawDescriptor(plan, plan.part());
        }
        
        if (hit == -1)
            drawer.description();
        
        // Returns true so every click counts as handled.
        return true;
    }

    
    
    public void grab(Vector point){
        grabbed = hit(point);
        if (grabbed >= 0){
            PlanPart partt = drawer.plan.plan().part(grabbed);
            // The drag starts from the tab's top-left corner in pixels.
            draggig = new Vector(partt.left, partt.row * size);
            invalidate();
        }
        else
            grabbed = -1;
    }
    
    
    
    public void drag(Vector point){
        if (grabbed >= 0){
            // Adds the incoming point to the position, so each point is taken as the movement
            // since the previous call.
            draggig.x += point.x;
            draggig.y += point.y;
            invalidate();
        }
    }
    
    
    
    public void drop(Vector point){
        if (grabbed >= 0){
            int drop = hit(point);
            // Parts move only when the tab is dropped on a different tab; dropping anywhere else
            // just ends the drag.
            if ((drop >= 0) && (grabbed != drop)){
                drawer.plan.plan().move(grabbed, drop);
                measure();
                normalize();
            }

            grabbed = -1;
            invalidate();
        }
    }

    
    
    public void release(Vector point){
        if (grabbed >= 0){
            grabbed = -1;
            invalidate();
        }
    }
    
    
    
    /**
     * A negative gain scrolls up one row and any other gain scrolls down one row, each staying
     * within 0 to rows - MAX_ROWS.
     */
    public void roll(Vector zero, int gain){
        boolean modify = false;
        
        if (gain < 0){
            if (offset > 0){
                offset --;
                modify = true;
            }
        }
        else if (offset < rows - MAX_ROWS){
            offset ++;
            modify = true;
        }

        if (modify)
            invalidate();
    }
    
    

    
    public void refresh(){
        int r = rows;
        measure();
        normalize();
        // A changed row count changes the height returned by size(), so the owner is asked to lay
        // out again.
        if (r != rows)
            context.owner().arange();
        invalidate();
    }
    
    
    
    public void draw(Canvas canvas, int width, int height){
        Skin skin = context.skin();
        canvas.font(skin.font(), font);

        // rows is -1 until the first measure, so the first draw lays out the tabs with this canvas
        // and width.
        if (rows < 0)
            measure(canvas, width);
        
        Plan plan = drawer.plan.plan();
        int tabs = plan.parts();
        // Baseline that centers the text vertically within a row.
        int ty = (size + canvas.ascent() - canvas.descent()) / 2;
        int current = plan.part();

        for(int i=0; i<tabs; ++i)
            draw(canvas, skin, i, plan, ty, current);
        
        // The dragged tab is drawn last, on top, at the drag position and without a frame.
        if (grabbed >= 0){
            Plan ps = plan;
            PlanPart part = ps.part(grabbed);
            // The current part's scene count is read from the plan; other parts use their own
            // stored count.
            tab(canvas, skin, grabbed == current ? ps.scenes() : part.scenes(), (int)draggig.x, 0, (int)draggig.y, ty, big ? part.name : part.tab, part.color(), false, false, true);
        }
    }
    
    
    

    public void openDrawDescriptor(Plan plan, int part){
        // The editor is built on first use and then kept.
        if (drawDescriptor == null)
            drawDescriptor = new DrawDescriptionEditor(drawer.manager, this);
        if (part < 0)
            part = 0;

        Thumbnail thumb = plan.part(part).data.thumbnail();
        // Refreshes the thumbnail capture before the editor opens, so it shows the current
        // drawing; only the shown sheet's drawing is there to capture.
        if (part == plan.part())
            thumb.bitmap = drawer.capture(thumb, 800);
        
        // The second argument is true only when the plan has more than one part.
        drawDescriptor.open(plan.part(part), plan.parts() > 1);
    }

    
    
    private void draw(Canvas canvas, Skin skin, int id, Plan plan, int ty, int current){
        PlanPart part = plan.part(id);
        // Converts the plan row to a screen row; rows outside the window are skipped.
        int y = part.row - offset;

        if ((y >= 0) && (y < MAX_ROWS))
            tab(canvas, skin, id == current ? plan.scenes() : part.scenes(), part.left, part.right, y * size, ty, big ? part.name : part.tab, part.color(), true, id == current, grabbed != id);
    }
    
    
    /**
     * Draws one tab. The frame has a cut top-right corner of size ear and is filled when active.
     * Unless the tab is being dragged, it also draws a colored swatch, the label and the scene
     * count.
     */
    private void tab(Canvas canvas, Skin skin, int scenes, int left, int right, int top, int baseline, String name, int color, boolean frame, boolean active, boolean paintDecorator){
        int border = 14737632;
        int background = highlight;
        // The part color replaces the default border and the highlight background only when it is
        // set and at least one channel is above 0x40. For example, 0x203040 keeps the defaults,
        // while 0x500000 is used.
        if ((color>=0) && (((color & 0xFF0000)>0x400000) || ((color & 0xFF00)>0x4000) || ((color & 0xFF)>0x40))){
            border = color;
            background = color;
        }
        
        int m = 3;
        
        if (frame) {
            // The path runs from bottom-left up, right to the start of the cut corner, diagonally
            // down by ear, then down to the bottom, all inset by m.
            Path path = new Path(left+m, top+size-m);
            path.line    (left+m, top+m);
            path.line    (right-ear-m, top+m);
            path.line    (right-m, top+ear+m);
            path.line    (right-m, top+size-m);
            
            if (active){
                canvas.solid(background);
                path.close();
                canvas.path(path, 0, 0, 1);
            }
            
            canvas.stroke(2);

            canvas.color(border);
            canvas.path(path, 0, 0, 1);
            
            canvas.stroke(1);
        }

        
        if (paintDecorator){
            if (color >= 0){
                canvas.solid(border);
                canvas.box(left+m, top+m, thumb-2*m, size-2*m+1);
            }

            // The active tab's label gets a dark outline of width 4, drawn under the light text.
            if (active){
                canvas.stroke(4);
                canvas.color(0x404040);
                canvas.frame(name, left + canvas.descent() + thumb, top+baseline);
            }

            canvas.color(0xF0F0F0);
            canvas.text(name, left + canvas.descent() + thumb, top+baseline);
            
            // With more than one scene, a circle over the swatch shows the count in the small
            // font, and the normal font is set back afterwards.
            if (scenes > 1){
                canvas.font(smallfont);
                canvas.solid(-0x50000000);
                canvas.circle(left + thumb/2, top + size/2, size*0.28);
                canvas.color(0xC0C0C0);
                String text = Integer.toString(scenes);
                canvas.text(text, left + (thumb-canvas.width(text))/2, top+baseline - (font-smallfont)/2);
                canvas.font(font);
            }
        }
    }
    
    
    
    
    
    /**
     * Places a sprite on a grid of size-square cells at column and row, width cells wide and one
     * cell high.
     */
    protected class ButtonLayout extends Sprite.Layout{
        
        int row;
        int column;
        int width;
        
        public ButtonLayout(int column, int row){
            this(column, row, 1);
        }
        
        public ButtonLayout(int column, int row, int width){
            this.row = row;
            this.column = column;
            this.width = width;
        }
        
        public void move(Sprite.Context context, Sprite sprite){
            sprite.move(size * column, size*row, size*width, size);
        }
    }
}
