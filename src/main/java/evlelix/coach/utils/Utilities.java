/*
 * Builds export file names and titles for a drawer's plan, and tests optional feature flags held
 * in a static bit mask. fileName picks a base name from the current plan part, the photos
 * description or a shared title string. It then may add an upper-cased suffix and adds an
 * extension. fileTitle uses the same part-or-description choice with no fallback.
 */
package evlelix.coach.utils;

import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.PlanPart;

public class Utilities {

    static final public String PROJECT = "";
    static final public String PDF = "";

    static final public String PICTURE_2D = "picture 2D";
    static final public String PICTURE_3D = "picture 3D";
    static final public String CARTOON_2D = "cartoon 2D";
    static final public String CARTOON_3D = "cartoon 3D";
    static final public String SHEET = "sheet";

    static final public String ANIMATION_2D = "animation 2D";
    static final public String ANIMATION_3D = "animation 3D";

    static final public String PRESENTATION = "presentation";
    static final public String HTMLPHASE_2D = "phase 2D";
    static final public String HTMLPHASE_3D = "phase 3D";
    static final public String TALENTIX = "talentix";

    /**
     * The FUNCTION_* values are single bits (1, 2, 4), so several can be combined in functions
     * with bitwise OR.
     */
    static final public int FUNCTION_NAME_EXTENSION = 1;

    static final public int FUNCTION_WIERD_MERGE = 2;

    static final public int FUNCTION_TALENTIX = 4;

    /**
     * Bit mask of enabled FUNCTION_* flags, read by function(); starts with every flag off.
     */
    static int functions = 0;

    // true when any of the given FUNCTION_* flags is enabled
    static public boolean function(int what)
	{
		// For example, with functions = 5 (bits 1 and 4), function(2) is false and function(6) is
		// true because bit 4 overlaps.
		if ((functions & what) != 0)
			return true;

		return false;
	}

    /**
     * Base name comes from the current part when part is requested and parts exist, otherwise from
     * the photos description; e.g. part "Warmup", name "drill", typ "pdf" with the extension flag
     * on gives "Warmup - DRILL.pdf".
     */
    static public String fileName(Drawer drawer, boolean part, String typ, String name)
    {
        StringBuilder s = new StringBuilder();

        // A null current part leaves the builder empty, so the title fallback below applies.
        if (part && drawer.parts() > 0) {
            PlanPart p = drawer.part(drawer.part());
            if (p != null)
                s.append(p.name);
        } else {
            String n = drawer.photos().description().name();
            if (n != null && n.length() != 0)
                s.append(n);
            else {
                // With an empty description, a single-part plan still borrows that part's name,
                // while several parts fall through to the title.
                if (drawer.parts() == 1) {
                    PlanPart p = drawer.part(drawer.part());
                    if (p != null)
                        s.append(p.name);
                }
            }
        }

        // Fallback so the name is never empty before a suffix or extension is added.
        if (s.length() == 0)
            s.append(Sport.instance().string("title"));

        // The suffix is added only when the flag is on and name has non-blank text, though the
        // untrimmed name is what gets appended.
        if (function(FUNCTION_NAME_EXTENSION) && name != null && name.trim().length() > 0) {
            s.append(" - ");
            s.append(name.toUpperCase());

        }


        if (typ != null && typ.length() > 0) {
            // Accepts the extension with or without its dot, so "pdf" and ".pdf" both end up as
            // ".pdf".
            if (! typ.startsWith(".")) s.append(".");
            s.append(typ);
        }

        return s.toString();
    }

    /**
     * Same suffix and extension rules as the drawer variant, but the base is always the given
     * part's name; p must not be null.
     */
    static public String fileName(PlanPart p, String typ, String name)
    {
        StringBuilder s = new StringBuilder();

        s.append(p.name);

        if (s.length() == 0)
            s.append(Sport.instance().string("title"));

        if (function(FUNCTION_NAME_EXTENSION) && name != null && name.trim().length() > 0) {
            s.append(" - ");
            s.append(name.toUpperCase());

        }


        if (typ != null && typ.length() > 0) {
            if (! typ.startsWith(".")) s.append(".");
            s.append(typ);
        }

        return s.toString();
    }

    /**
     * Unlike fileName this has no title fallback and no extension, and maps a null name to an
     * empty string.
     */
    static public String fileTitle(Drawer drawer, boolean part)
    {
        String n = "";

        if (part && drawer.parts() > 0) {
            PlanPart p = drawer.part(drawer.part());
            if (p != null)
                n = p.name;
        } else {
            n = drawer.photos().description().name();
        }

        return (n == null ? "" : n);
    }



}
