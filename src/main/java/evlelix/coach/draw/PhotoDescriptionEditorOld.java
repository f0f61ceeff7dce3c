/*
 * Shows a draggable dialog for editing the text parts of a PhotoDescription_OLD through one shared
 * Notes editor and a row of tab buttons. Seven tabs are built, three for global descriptions and
 * four for local ones, each bound to a part index. open() shows only the tabs that match the
 * description's global flag. The activetab field is the shared state: the Notes observer writes
 * edited text into that tab's part, and clicking a tab makes it active and reloads the editor.
 * Buttons below the editor insert symbol characters at the cursor.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.doc.PhotoManager;
import evlelix.coach.utils.DragableDialog;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Calendar;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Clock;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.List;

public class PhotoDescriptionEditorOld extends DragableDialog
{
    protected PhotoManager manager;
    /**
     * Set by open(); until then every tab's value() is empty and edits are dropped.
     */
    protected PhotoDescription_OLD description;
    protected Notes notes;
    /**
     * The tab whose part the Notes editor currently shows and edits; the first TabButton
     * constructed becomes it, so before any open() it is the global notes tab.
     */
    protected TabButton activetab;
    protected ArrayList<TabButton> tabs;
    protected Calendar calendar;
    protected Clock clock;
 
    public PhotoDescriptionEditorOld(final PhotoManager manager)
    {
        super(manager.context(), grid(manager,true), grid(manager,false), null, Box.icon("image/document.png", 0, 0.3));
        this.manager = manager;
        notes = new Notes(grid(1, 6, 9, 1).domain("editor"), new Notes.Observer()
            {
                @Override
                public int changed(String text)
                {
                    // Each change is trimmed and stored straight into the description, so this
                    // dialog has no separate save step.
                    if( activetab != null )
                        activetab.value(text.trim());
                    return 0;
                }
            }, Notes.Type.NOTES);
        notes.visible(true);
        
        tabs = new ArrayList<TabButton>();
        // Global and local tabs share cells 5, 7 and 9 in row 2, and open() hides one set so they
        // never show together; the indices follow the part order of PhotoDescription_OLD's key
        // arrays.
        new TabButton(cell(5,2), tabs, Environment.caption("drawer_exercise_notes"), 0, true); 
        new TabButton(cell(7,2), tabs, Environment.caption("drawer_exercise_development"), 1, true); 
        new TabButton(cell(9,2), tabs, Environment.caption("drawer_exercise_organisation"), 2, true);
        new TabButton(cell(3,2), tabs, Environment.caption("drawer_exercise_notes"), 0, false); 
        new TabButton(cell(5,2), tabs, Environment.caption("drawer_exercise_description"), 1, false); 
        new TabButton(cell(7,2), tabs, Environment.caption("drawer_exercise_coachingpoints"), 2, false); 
        new TabButton(cell(9,2), tabs, Environment.caption("drawer_exercise_variations"), 3, false);
        
        new Calendar(cell(5,4));
        new Clock(cell(7,4));
        
        // special chars
        int S = inch(0.3);
        // Buttons sit in even columns 0, 2, ..., 20, leaving the odd columns as gaps between them.
        Grid special = new Grid(grid(1, 8, 9, 1), array(S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S,1,S), array(S));
        new Button(special.cell(0,0), Box.symbol('\u2022', 0xE0E0E0))
            {
                @Override
                public void action()
                {
                    notes.insert("\u2022 ");
                }
            };
        for( int i=1; i<=10; i++ )
        {
            final char ch = (char)('\u277F'+i);
            new Button(special.cell(2*i,0), Box.symbol(ch, 0xE0E0E0))
                {
                    @Override
                    public void action()
                    {
                        notes.insert(Character.toString(ch)+" ");
                    }
                };
        }
    }

    protected void open(String caption, PhotoDescription_OLD description)
    {
        label(caption);
        this.description = description;
        // Keeps the current tab when the new description is of the same kind, so moving between
        // two local descriptions stays on, say, the variations tab; otherwise the first matching
        // tab is picked in the loop below.
        if( activetab.global != description.global )
            activetab = null;
        for( TabButton tab: tabs )
        {
            if( tab.global == description.global )
            {
                tab.visible(true);
                if( activetab == null )
                    activetab = tab;
            }
            else
                tab.visible(false);
        }
        // Loads the chosen part into the editor; this must come after the description is assigned
        // above, since value() reads from it.
        if( activetab != null )
            notes.value(activetab.value());
        // Opening a dialog that is already visible only relabels it and swaps content, without
        // reopening it or moving focus.
        if( !visible() )
        {
            window().open(this);
            context.window().focus(notes);
        }
    }
    
    // ---------------------------------------------------------------------------------------------
    
    private static int[] grid(PhotoManager manager, boolean yaxis)
    {
        int G = inch(0.1);
        int E = inch(0.5);
        int S = inch(0.3);
        // Gives the rows for the y axis and the columns for the x axis, built from tenth-, half-
        // and three-tenths-inch sizes.
        return yaxis ? 
            array(G, E, G, -12, G, -12, G, -12, G, -12, G) :
            array(G, 0, S, G, S, G, -30, G, S, G);
    }
    
    // ---------------------------------------------------------------------------------------------
    
    protected class TabButton extends Control
    {
        protected List<TabButton> list;
        protected Caption caption;
        protected boolean global;
        protected int index;
        
        public TabButton(Sprite.Context c, List<TabButton> list, Caption caption, int index, boolean global)
        {
            super(c);
            this.list = list;
            this.index = index;
            this.caption = caption;
            this.global = global;
            // Registering in the shared list lets open() show or hide this tab by its global flag.
            list.add(this);
            if( activetab == null )
                activetab = this;
        }
        
        public boolean click(Sprite.Vector at, Sprite.Click click)
        {
            // Hidden tabs and the already active tab ignore clicks; either way true is returned,
            // so the click is consumed.
            if( visible() && activetab != this )
            {
                TabButton prev = activetab;
                activetab = this;
                // Both tabs are repainted because draw() underlines only the active one.
                prev.invalidate();
                invalidate();
                notes.value(value());
            }
            return true;
        }
        
        public void draw(Canvas canvas, int w, int h)
        {
            canvas.font(context.skin().font());
            canvas.color(context.skin().foreground());
            int W = canvas.width(caption.value());
            // Centres the caption: for w = 100 and a caption 40 wide, X = 30.
            int X = (w-W) / 2;
            int Y = (h+canvas.ascent()-canvas.descent()) / 2;
            canvas.text(caption.value(), X, Y);
            if( activetab == this )
            {
                // The underline sits two descents below the baseline and spans exactly the caption
                // width.
                Y += 2*canvas.descent();
                canvas.line(X, Y, X+W, Y);
            }
        }
        
        public String value()
            { return description == null ? "" : description.part(index); }
        
        public void value(String text)
            { if( description != null ) description.part(index, text); }
    }
}
