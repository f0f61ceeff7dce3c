/*
 * Holds one named part of a plan together with its scene count, source text and description data.
 * The constructor scans the parsed source for a "field" parameter and turns its value into a
 * sports code with TemplateFactory. name() stores the trimmed name and builds a short tab label
 * from it.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.doc.DrawDescriptionEditor;
import evlelix.coach.draw.field.TemplateFactory;
import evlelix.core.util.Atom;
import evlelix.core.util.Parser;

import java.util.Iterator;

public class PlanPart
{
    /**
     * Longest name that is used unchanged as the tab label.
     */
    static final int MAX = 30;
    protected MSSDAuthor author;
    public String name;
    public String tab;
    public String source;
    public DrawDescriptionEditor.Data data;
    protected int scenes;
    protected int sports;
    protected int row;
    protected int left;
    protected int right;
    protected int width;
    protected int cut;
    protected boolean first;

    public PlanPart(MSSDAuthor author, String name,  int scenes, String source, DrawDescriptionEditor.Data data)
    {
        this.author = author;
        this.source = source;
        this.scenes = scenes;
        this.data = data;
        // The row and column layout fields start at zero.
        this.cut = this.width = this.right = this.left = this.row = 0;
        name(name);

        try {
            // Stops at the first parameter named "field". Any exception during parsing, including
            // a null source, is swallowed and leaves sports at 0.
            Iterator<Atom> iter = new Atom(new Parser(source.trim())).items("parameter").iterator();

            while (iter.hasNext()) {
                Atom atom = iter.next();
                if (atom.string("name").equals("field")) {
                    sports = TemplateFactory.sports(atom.string("value"));
                    return;
                }
            }
        }
        catch (Exception e) {
        }
    }

    public int scenes()
    {
        return scenes;
    }

    public int color()
    {
        // Returns -1 when there is no description data.
        return data == null ? -1 : data.color();
    }

    public void name(String name)
    {
        // A name up to 30 characters is its own tab. A longer name is cut to 30 characters plus "
        // ..." when its last word is longer than 3 characters or there is no space. Otherwise the
        // last word is kept: for a 40-character name ending " abc" (s = 36) the label is the first
        // 27 characters, trimmed, then " ... abc".
        this.name = name.trim();
        if (this.name.length() <= MAX) tab = this.name;
        else {
            int l = this.name.length();
            int s = this.name.lastIndexOf(' ');
            if (s < l - 4) tab = this.name.substring(0, MAX) + " ...";
            else
                tab = this.name.substring(0, MAX + s + 1 - l).trim() + " ... " + this.name.substring(s + 1);
        }
    }

    public String name()
    {
        return name;
    }

    public void rotate(double x, double z, boolean b)
    {
        data.rotate(x, z, b);
    }
}
