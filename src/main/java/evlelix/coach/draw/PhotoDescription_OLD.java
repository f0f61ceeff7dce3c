/*
 * Holds the text parts of an exercise description, using three keys when global and four
 * otherwise, each paired with a caption key. Parts are loaded from and saved to an Atom, with
 * global parts kept under a nested exercisedescription item. They can be rendered as plain text or
 * HTML, with captions as headings.
 */
package evlelix.coach.draw;

import evlelix.core.util.Atom;
import evlelix.core.widget.Environment;

public class PhotoDescription_OLD
{
    private final static String[] GLOBAL_C = {
        "drawer_exercise_notes",
        "drawer_exercise_development",
        "drawer_exercise_organisation"
    };
    private final static String[] LOCAL_C = {
        "drawer_exercise_notes",
        "drawer_exercise_description",
        "drawer_exercise_coachingpoints",
        "drawer_exercise_variations"
        };
    private final static String[] GLOBAL_K = {
        "notes",
        "development",
        "organisation"
    };
    private final static String[] LOCAL_K = {
        "notes",
        "description",
        "coachingpoints",
        "variations"
        };
    
    protected String[] parts;
    protected String[] captions;
    protected String[] keys;
    protected boolean global;
    
    protected PhotoDescription_OLD(boolean global)
    {
        this.global = global;
        captions = global ? GLOBAL_C : LOCAL_C;
        keys = global ? GLOBAL_K : LOCAL_K;
        // Every part starts as an empty string, so plain() and html() can trim without null
        // checks.
        parts = new String[keys.length];
        for( int i=0; i<parts.length; i++ )
            parts[i] = "";
    }
    
    protected PhotoDescription_OLD(Atom A, boolean global)
    {
        this(global);
        load(A);
    }
    
    protected String part(int i) 
        { return i < 0 || i >= parts.length ? "" : parts[i]; }
    
    protected void part(int i, String text) 
        { if( i >= 0 && i < parts.length ) parts[i] = text.trim(); }
    
    protected void load(Atom A)
    {
        if( global )
            A = A.item("exercisedescription");
        for( int i=0; i<keys.length; i++ )
            parts[i] = A == null ? "" : A.string(keys[i]).trim();
    }
    
    protected void save(Atom A)
    {
        // Global parts go into a child atom, matching where load() reads them.
        if( global )
            A = new Atom(A, "exercisedescription");
        for( int i=0; i<keys.length; i++ )
            A.set(keys[i], parts[i]);
    }
    
    protected String plain()
    {
        StringBuilder plain = new StringBuilder();
        boolean some = false;
        for( int i=0; i<keys.length; i++ )
        {
            String text = parts[i].trim();
            if( text.length() > 0 )
            {
                if( some ) plain.append("\n\n");
                if( i > 0 )
                {
                    plain.append('\u200B');
                    plain.append(Environment.caption(captions[i]).value());
                    plain.append("\n");
                }
                plain.append(text);
                some = true;
            }
        }
        return plain.toString();
    }
    
    protected String html()
    {
        StringBuilder html = new StringBuilder();
        for( int i=0; i<keys.length; i++ )
        {
            String text = parts[i].trim();
            if( text.length() > 0 )
            {
                // Unlike plain(), parts are joined without separators, and headings for parts
                // after the first are wrapped in h1.
                if( i > 0 )
                    html.append("<h1>").append(Environment.caption(captions[i]).value()).append("</h1>");
                // HTML characters are escaped, then newlines become <br>.
                text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
                while( text.indexOf('\n') >= 0 )
                    text = text.replace("\n", "<br>");
                html.append(text);
            }
        }
        return html.toString();
    }

    protected void copy(PhotoDescription_OLD olddesc)
    {
        // The caption and key arrays are shared, but parts is a fresh array, so later part edits
        // on this object leave olddesc unchanged.
        captions = olddesc.captions;
        keys = olddesc.keys;
        global = olddesc.global;
        parts = new String[olddesc.parts.length];
        for( int i=0; i<parts.length; i++ )
            parts[i] = olddesc.parts[i];
    }
    
}
