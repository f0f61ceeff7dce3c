/*
 * Builds a tabbed editor for one exercise description record and copies that record to and from a
 * Data object. The constructor fills a TabBar with sheets, each laid out on its own cell grid of
 * labels and input widgets. load(Data) pushes a record into the widgets, and save() writes them
 * back. Hiding the panel triggers save() and then a PhotoManager refresh. Data round-trips through
 * an Atom with load(String, Atom, Bitmap) and save(Atom), and doc() renders the same fields into a
 * Doc grouped under section titles.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.utils.Imager;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.TabBar;
import evlelix.core.physics.Dimension;
import evlelix.core.physics.Unit;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;
import evlelix.core.widget.CalendarX;
import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

import java.security.SecureRandom;
import java.util.Date;

public class ProjectDescriptionEditorPanel__inactive extends Grid {

    /**
     * Column spec passed to Grid; the middle column, index 1, holds both the tab bar at cell(1, 1)
     * and the sheets at cell(1, 3).
     */
    protected static final int[] COLS = {0, -55, 0};

    PhotoManager manager;
    TabBar bar;
    Notes name;
    Notes club;
    Notes coachnames;
    Notes location;
    Notes age;
    Notes period;
    Notes method;
    Notes development_main;
    Notes area;
    Chooser gender;
    Notes development_detail;
    Notes tools;
    Notes description;
    evlelix.core.widget.Number number;
    evlelix.core.widget.Number boy;
    evlelix.core.widget.Number girl;
    evlelix.core.widget.Number coach;
    evlelix.core.widget.Number intensity;
    /**
     * player and keeper are created only for the team layout and stay null otherwise; load(Number,
     * int) and save() both check for that.
     */
    evlelix.core.widget.Number player;
    evlelix.core.widget.Number keeper;
    evlelix.core.widget.Number duration;
    CalendarX date;
    Imager imager;

    /**
     * Record being edited, held by reference; while it is null, save() and the logo callback do
     * nothing.
     */
    Data data;

    public ProjectDescriptionEditorPanel__inactive(Sprite.Context context, PhotoManager manager) {
        super(context, COLS, rows());
        this.manager = manager;

        // Must exist before the first sheet() call, because sheet() adds a tab to it.
        bar = new TabBar(cell(1, 1));

        // c is the first column of a block of rows, d the label width in cells, and r the running
        // row, advanced by r++ only after a label and its field are both placed.
        DescriptionEditorBase.Sheet s;
        int c;
        int d;
        int r;

        s = sheet("drawer_exercise_sheet", "256__adatlap", 12, 8);
        c = 5;
        d = 2;
        r = 0;
        imager = new Imager(
                s.grid(0, 2, 11, 16).domain("editor"),
                500, new Imager.Observer() {
            // Logo changes go straight into the current record; before any load(Data) they are
            // dropped.
            @Override
            public void changed(Bitmap logo) {
                if (data != null) data.logo = logo;
            }
            @Override
            public Box empty() {
                // Placeholder for an empty picker: the picture is drawn as a half-inch square
                // centred in the box, e.g. w = 200 and size = 48 gives an x offset of 76.
                final Bitmap emp = new Bitmap("image/spicture_big.png");
                final int size = inch(0.5);
                return new Box() {
                    @Override
                    public void draw(Canvas c, double x, double y, double w, double h) {
                        c.image(emp, x + (w - size) / 2.0, y + (h - size) / 2.0, size, size);
                    }
                };
            }
            @Override
            public Box delete() {
                return Box.icon("image/delete.png");
            }
        });

        // Club sits on row 0 at the left: label in columns 0-1, field in columns 2-4 (width 5 - d
        // = 3), ending just before the right-hand block at column 5.
        s.label("drawer_exercise_club", "256__egyesulet", 0, 0, d);
        club = new Notes(s.field(d, 0, 5 - d));
        // Right-hand block: each label takes columns 5-6 and its field starts at column 7.
        s.label("drawer_exercise_name", "", c, r, d);
        name = new Notes(s.field(c + d, r++, 2));
        s.label("drawer_exercise_age", "256__korosztaly", c, r, d);
        age = new Notes(s.field(c + d, r++, 2));
        s.label("drawer_exercise_gender", "256__nem", c, r, d);
        // Chooser ids 1, 2 and 3 line up with GENDER[id - 1] in Data.doc(), and save() stores the
        // selected id as data.gender.
        Chooser.Content content = new Chooser.Content();
        content.add(1L, Environment.caption("drawer_exercise_gender_boy"));
        content.add(2L, Environment.caption("drawer_exercise_gender_girl"));
        content.add(3L, Environment.caption("drawer_exercise_gender_mixed"));
        gender = new Chooser(s.field(c + d, r++, 2), content);
        s.label("drawer_exercise_coach", "256__edzo-04", c, r, d);
        coachnames = new Notes(s.field(c + d, r++, 4));

        // Rows 0-3 hold name, age, gender and coach, so this leaves row 4 empty; time, location
        // and duration then fill rows 5-7 of the 8-row sheet.
        r++;
        s.label("drawer_exercise_time", "256__idopont", c, r, d);
        date = new CalendarX(s.field(c + d, r++, 3), true);
        s.label("drawer_exercise_location", "256__helyszin", c, r, d);
        location = new Notes(s.field(c + d, r++, 2));
        s.label("drawer_exercise_duration", "256__idotartam", c, r, d);
        // Duration is edited in whole minutes with no decimals, and save() truncates the value to
        // int.
        duration = new evlelix.core.widget.Number(s.field(c + d, r++, 2),
                new Dimension(new Unit("min", 1.0)).precision(0));

        s = sheet("drawer_exercise_development", "256__fejlesztesi terulet", 15, 4);
        r = 0;
        s.label("drawer_exercise_development_main", "256__fo fejlesztesi irany", 0, r, 3);
        development_main = new Notes(s.field(3, r++, 12));
        s.label("drawer_exercise_method", "256__modszer", 0, r, 3);
        // Method, period and intensity share one row: 3-wide labels at columns 0, 5 and 10, and
        // 2-wide fields at 3, 8 and 13, filling the 15-column sheet.
        method = new Notes(s.field(3, r, 2));
        s.label("drawer_exercise_periods", "256__periodizacio", 5, r, 3);
        period = new Notes(s.field(8, r, 2));
        // The r++ belongs to this last label on the row, so the intensity field uses r - 1 to stay
        // on that same row.
        s.label("drawer_exercise_avg_intensity", "256__intenzitas", 10, r++, 3);
        intensity = new evlelix.core.widget.Number(s.field(13, r - 1, 2),
                new DescriptionEditorBase.Percent());
        // Method is on row 1 and the label above already advanced r to 2, so ++r puts the detail
        // label on row 3 and leaves row 2 blank.
        s.label("drawer_exercise_development_details",
                "256__mellek fejlesztesi irany", 0, ++r, 5, Label.Align.LEFT);
        development_detail = s.text();

        s = sheet("drawer_exercise_organisation", "256__eszkozok", 12, 2);
        r = 0;
        s.label("drawer_exercise_area", "256__terulet merete",
            0, r, 2, Label.Align.LEFT);
        area = new Notes(s.field(2, r++, 4));
        s.label("drawer_exercise_tools", "256__eszkozok", 0, r++, 5, Label.Align.LEFT);
        tools = s.text();

        // The player and keeper counters are built only when the current sport matches 3;
        // otherwise those fields stay null.
        boolean team = Sport.instance().match(3);

        s = sheet("drawer_exercise_players", "256__letszam", 12, 4);
        c = 0;
        r = 0;
        // Here each counter label is 3 cells wide and each counter field 1 cell.
        d = 3;
        s.label("drawer_exercise_number", "256__letszam", c, r, d);
        number = new evlelix.core.widget.Number(s.field(c + d, r++, 1), Dimension.integer);
        s.label("drawer_exercise_number_boy", "256__ferfi", c, r, d);
        boy = new evlelix.core.widget.Number(s.field(c + d, r++, 1), Dimension.integer);
        if (team) {
            // Stepping r back puts the player counter on the boy row, with its label in columns
            // 4-6 and its field in column 7.
            --r;
            s.label("drawer_exercise_number_player", "256__mezonyjatekos", c + d + 1, r, d);
            player = new evlelix.core.widget.Number(s.field(c + d + 1 + d, r++, 1), Dimension.integer);
        }
        // r - 1 is the boy row in both layouts, so the coach label sits at column c + 2d + 2 = 8
        // and its field at c + 3d + 2 = 11, the last column of the 12-wide sheet.
        s.label("drawer_exercise_number_coach", "256__edzo-04", c + 2 * d + 2, r - 1, d);
        coach = new evlelix.core.widget.Number(s.field(c + 3 * d + 2, r - 1, 1), Dimension.integer);
        s.label("drawer_exercise_number_girl", "256__no", c, r, d);
        girl = new evlelix.core.widget.Number(s.field(c + d, r++, 1), Dimension.integer);
        if (team) {
            --r;
            s.label("drawer_exercise_number_keeper", "256__kapus", c + d + 1, r, d);
            keeper = new evlelix.core.widget.Number(s.field(c + d + 1 + d, r++, 1), Dimension.integer);
        }

        s = sheet("drawer_exercise_notes", "256__leiras", 5, 0);
        description = s.text();
    }

    /**
     * Row heights: thin spacers in rows 0 and 2 around the 0.32-inch tab bar row 1, and -1 for row
     * 3, where the sheets are placed.
     */
    private static int[] rows() {
        int r2 = inch(0.08);
        int r1 = inch(0.32);
        return new int[] {r2, r1, r2, -1};
    }

    protected DescriptionEditorBase.Sheet sheet(String id, String image, int w, int h) {
        // Every sheet is created in the same cell(1, 3) and is passed to its own tab.
        final DescriptionEditorBase.Sheet ret = new DescriptionEditorBase.Sheet(cell(1, 3), w, h, 0);
        bar.add(new TabBar.Tab(id,
                DescriptionEditorBase.icon(image, 0.22, 0.0), ret) {
            @Override
            public void show() {
                // Only on the first show, focus moves to the sheet's notes widget if it has one;
                // clearing initial leaves focus alone on later tab switches.
                if (ret.initial && ret.notes != null) {
                    ret.notes.context().window().focus(ret.notes);
                    ret.initial = false;
                }
            }
        });
        return ret;
    }

    @Override
    public void visible(boolean visible) {
        // Hiding commits edits into data before the manager refreshes, so the refresh sees the
        // saved values; showing reloads nothing.
        if (visible == false) {
            save();
            if (manager != null) manager.refresh();
        }
        super.visible(visible);
    }

    public void load(Data data) {
        // Kept by reference, so later save() calls and logo changes write into the caller's
        // object.
        this.data = data;

        name.value(data.name);
        club.value(data.club);
        coachnames.value(data.coachnames);
        location.value(data.location);
        age.value(data.age);
        period.value(data.period);
        method.value(data.method);
        development_main.value(data.development_main);
        development_detail.value(data.development_detail);
        area.value(data.area);
        tools.value(data.tools);
        description.value(data.description);
        gender.value(data.gender);
        period.value(data.period);
        // Numbers go through load(Number, int) so that 0 shows as an empty field and the null
        // player and keeper widgets are skipped.
        load(duration, data.duration);
        load(number, data.number);
        load(boy, data.boy);
        load(girl, data.girl);
        load(coach, data.coach);
        load(intensity, data.intensity);
        load(player, data.player);
        load(keeper, data.keeper);
        // A time of 0 or less means no date and clears the calendar; any other value is read as
        // epoch milliseconds.
        if (data.time <= 0) date.clear();
        else {
            Date dt = new Date(data.time);
            date.value(dt);
        }
        imager.load(data.logo);
    }

    /**
     * Maps 0 to NaN so an unset count shows blank; on save the (int) cast turns NaN back into 0,
     * so an empty field and 0 round-trip alike.
     */
    protected static void load(evlelix.core.widget.Number fld, int value) {
        if (fld != null) {
            fld.load(value == 0 ? Double.NaN : value);
        }
    }

    /**
     * Copies every widget back into data, truncating numbers with (int), e.g. 12.7 becomes 12.
     */
    protected void save() {
        if (data != null) {
            data.name = name.value();
            data.club = club.value();
            data.coachnames = coachnames.value();
            data.location = location.value();
            data.age = age.value();
            data.period = period.value();
            data.method = method.value();
            data.development_main = development_main.value();
            data.development_detail = development_detail.value();
            data.area = area.value();
            data.tools = tools.value();
            data.description = description.value();
            data.gender = (int) gender.id();
            data.period = period.value();
            data.duration = (int) duration.value();
            data.number = (int) number.value();
            data.boy = (int) boy.value();
            data.girl = (int) girl.value();
            data.coach = (int) coach.value();
            data.intensity = (int) intensity.value();
            // Written only when the widgets exist, so in the non-team layout the record keeps its
            // existing player and keeper counts.
            if (player != null) data.player = (int) player.value();
            if (keeper != null) data.keeper = (int) keeper.value();
            Date dt = date.value();
            // A cleared calendar stores 0, which load(Data) reads as no date.
            data.time = (dt == null) ? 0 : dt.getTime();
        }
    }

    /**
     * Record of one exercise description; the panel reads its package-private fields directly, and
     * four accessors expose name, file, club and logo.
     */
    public static class Data {
        Bitmap logo;
        String name = "";
        String file = "";
        String club = "";
        String coachnames = "";
        String location = "";
        String age = "";
        String period = "";
        String method = "";
        String development_main = "";
        String area = "";
        int gender;
        int sport;
        String development_detail = "";
        String tools = "";
        String description = "";
        /**
         * Each new record gets a fresh id; load(String, Atom, Bitmap) replaces it with the stored
         * one when there is one.
         */
        String quid = QUID();
        int duration;
        int number;
        int boy;
        int girl;
        int coach;
        int intensity;
        int player;
        int keeper;
        /**
         * Epoch milliseconds, but persisted in whole minutes, so seconds are lost on a save and
         * load round trip.
         */
        long time;
        /**
         * Caption keys indexed by gender - 1 in doc(), in the same order as the Chooser ids 1-3.
         */
        static final String[] GENDER = new String[] {
            "drawer_exercise_gender_boy", "drawer_exercise_gender_girl",
            "drawer_exercise_gender_mixed"
        };

        Data() {
            // Defaults to the current sport; load(String, Atom, Bitmap) overwrites it with the
            // stored value.
            sport = Sport.instance().id();
        }

        // Time-based id with three random bytes appended
        public static String QUID() {
            // Keeps the low 36 bits of the time counted in tenths of a second; the three bytes add
            // 24 bits, so the result fits in 60 bits and prints as a non-negative decimal.
            long n = System.currentTimeMillis() / 100 & 0xfffffffffL;
            byte[] b = SecureRandom.getSeed(3);
            // b[i] & 0xff turns each signed byte into 0-255 before it fills the low 8 bits freed
            // by n * 256.
            for (int i = 0; i < b.length; ++i) n = (n * 256L) | (b[i] & 0xff);
            return Long.toString(n);
        }

        /**
         * A missing name falls back to the file argument, and description, tools and
         * development_detail fall back to the notes, organisation and development strings of a
         * nested exercisedescription item, which stay empty when that item is absent.
         */
        public void load(String file, Atom a, Bitmap image) {
            String notes = "", organisation = "", development = "";
            Atom e = a.item("exercisedescription");
            if (e != null) {
                notes = e.string("notes");
                organisation = e.string("organisation");
                development = e.string("development");
            }
            // A record without a stored quid gets a fresh one here, which the next save(Atom)
            // writes out.
            this.quid = a.string("quid", QUID());
            this.name = a.string("name", file);
            this.file = file;
            this.club = a.string("club");
            this.coachnames = a.string("coachnames");
            this.location = a.string("location");
            this.age = a.string("age");
            this.period = a.string("period");
            this.method = a.string("method");
            this.development_main = a.string("development_main");
            this.development_detail = a.string("development_detail", development);
            this.tools = a.string("tools", organisation);
            this.area = a.string("area");
            this.description = a.string("description", notes);
            this.gender = a.integer("gender");
            this.duration = a.integer("duration");
            this.number = a.integer("number");
            this.boy = a.integer("boy");
            this.girl = a.integer("girl");
            this.coach = a.integer("coach");
            this.intensity = a.integer("intensity");
            this.player = a.integer("player");
            this.keeper = a.integer("keeper");
            // The stored value is in minutes; the 60000L operand makes the product a long, e.g. 2
            // becomes 120000 ms.
            this.time = a.integer("time") * 60000L;
            this.sport = a.integer("sport");
            // Only a valid bitmap is kept; anything else leaves the record without a logo.
            this.logo = (image != null && image.valid()) ? image : null;
        }

        /**
         * Writes the fields that load(String, Atom, Bitmap) reads, except file and logo, which are
         * not stored in the Atom.
         */
        public void save(Atom a) {
            a.set("quid", quid);
            a.set("name", name);
            a.set("club", club);
            a.set("coachnames", coachnames);
            a.set("location", location);
            a.set("age", age);
            a.set("period", period);
            a.set("method", method);
            a.set("development_main", development_main);
            a.set("development_detail", development_detail);
            a.set("tools", tools);
            a.set("area", area);
            a.set("description", description);
            a.set("gender", gender);
            a.set("duration", duration);
            a.set("number", number);
            a.set("boy", boy);
            a.set("girl", girl);
            a.set("coach", coach);
            a.set("intensity", intensity);
            a.set("player", player);
            a.set("keeper", keeper);
            // Milliseconds become minutes by integer division, e.g. 150000 ms is stored as 2.
            a.set("time", (int) (time / 60000));
            a.set("sport", sport);
        }

        public String name() { return this.name; }

        public String file() { return this.file; }

        public String club() { return this.club; }

        public Bitmap logo() { return this.logo; }

        /**
         * A title carries the name, single-property chains carry the header facts, and the chains
         * of three titled sections are registered as dependents of their title.
         */
        protected Doc doc() {
            Doc ret = new Doc();
            Doc.Chain chain;
            Doc.Title tab;

            new Doc.Title(ret, name, 1);
            chain = new Doc.Chain(ret);

            String g = "";
            // Gender 1-3 appends its caption to the age after two spaces, e.g. gender 2 uses
            // GENDER[1]; 0 or any out-of-range value adds nothing.
            if (gender > 0 && gender <= GENDER.length) {
                g = "  " + Environment.caption(GENDER[gender - 1]).value();
            }
            chain.property("", age + g, null, -1);

            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_coach", coachnames, "256__edzo-04", -1);

            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_time", new Date(time), "256__idopont", -1);

            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_location", location, "256__helyszin", -1);

            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_duration", duration, "min", "256__idotartam", -1);

            tab = new Doc.Title(ret, "drawer_exercise_development", "256__fejlesztesi terulet");
            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_development_main", development_main,
                    "256__fo fejlesztesi irany", -1);
            tab.dependent(chain);

            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_method", method, "256__modszer", -1);
            chain.property("drawer_exercise_periods", period, "256__periodizacio", -1);
            chain.property("drawer_exercise_avg_intensity", intensity, "%", "256__intenzitas", -1);
            tab.dependent(chain);

            tab.dependent(DescriptionEditorBase.description(ret, "drawer_exercise_development_details", development_detail,
                "256__mellek fejlesztesi irany", false));

            tab = new Doc.Title(ret, "drawer_exercise_organisation", "256__eszkozok");
            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_area", area, "256__terulet merete", -1);
            // The empty() calls pad the chain to three entries, matching the three-entry chains
            // under the same titles.
            chain.empty();
            chain.empty();
            tab.dependent(chain);

            tab.dependent(DescriptionEditorBase.description(ret, "drawer_exercise_tools", tools,
                "256__eszkozok", false));

            tab = new Doc.Title(ret, "drawer_exercise_act_number", "256__letszam");

            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_number", number, "256__letszam", -1);
            chain.empty();
            chain.empty();
            tab.dependent(chain);

            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_number_boy", boy, "256__ferfi", -1);
            chain.property("drawer_exercise_number_player", player, "256__mezonyjatekos", -1);
            chain.property("drawer_exercise_number_coach", coach, "256__edzo-13", -1);
            tab.dependent(chain);

            chain = new Doc.Chain(ret);
            chain.property("drawer_exercise_number_girl", girl, "256__no", -1);
            chain.property("drawer_exercise_number_keeper", keeper, "256__kapus", -1);
            chain.empty();
            tab.dependent(chain);

            // The closing notes block is not attached to any section title.
            DescriptionEditorBase.description(ret, "drawer_exercise_notes", description,
                    "256__leiras", true);

            return ret;
        }
    }
}
