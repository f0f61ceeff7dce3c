/*
 * Edits and prints the descriptive sheet of a training plan: a nested data holder reads and writes
 * its fields through an Atom, and the dialog mirrors those fields into tabbed form widgets.
 * Data.load fills the holder from stored attributes, merging an older "exercisedescription" block
 * into a single description when one is present, and Data.save writes the same keys back. Data.doc
 * turns the holder into a printable Doc. The editor binds one Data instance through load, copies
 * widget values back into it in save, and calls save whenever the dialog is hidden.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.utils.Imager;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.TabBar;
import evlelix.coach.utils.Utilities;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;
import evlelix.core.util.Formatter;
import evlelix.core.widget.Button;
import evlelix.core.widget.CalendarX;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Group;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Number;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label.Align;

import java.security.SecureRandom;
import java.util.Date;

@SuppressWarnings({"UnaryPlus", "Convert2Diamond"})
public class ProjectDescriptionEditor
    extends DescriptionEditorBase {

  protected static final int[] COLS = { 0, -55, 0 };

  // Plain holder for one plan description; every text field starts as an empty string so load,
  // save and doc can concatenate and measure lengths without null checks, except merged, which is
  // set only by load.
  public static class Data {
    Bitmap   logo;
    String   name              = "";
    String   file              = "";
    String   club              = "";
    String   coachnames        = "";
    String   location          = "";
    String   age               = "";
    String   period            = "";
    String   method            = "";
    String   development_main  = "";
    String   area              = "";
    String   merged;

    int      type;
    int      gender;
    String   development_detail = "";
    String   tools              = "";
    String   description        = "";
    String   quid               = QUID();
    int      duration;
    int      number;
    int      boy;
    int      girl;
    int      coach;
    int      intensity;
    int      player;
    int      keeper;
    long     time;

    /**
     * True only when load found the older "exercisedescription" block; it then also controls the
     * default for development_main.
     */
    boolean  old;

    /**
     * Indexed by gender minus one, so a stored gender of 1 maps to the first caption key and 0
     * means no gender is printed.
     */
    static final String[] GENDER = { "drawer_exercise_gender_boy",
                                     "drawer_exercise_gender_girl",
                                     "drawer_exercise_gender_mixed",
    };

    Data() {
    }

    // time in tenths of a second, followed by three random bytes
    public static String QUID() {
      // Tenths of a second masked to 36 bits and then shifted left by the three random bytes (24
      // bits), so the result uses at most 60 bits and the decimal string is never negative. For
      // example, x = 1 with bytes 1, 2, 3 gives (1 << 24) | 0x010203 = 16843267.
      long x = java.lang.System.currentTimeMillis() / 100L & 0xfffffffffL;
      byte[] ba = SecureRandom.getSeed(3);

      for(int i=0; i<ba.length; i++) {
        x = (x << 8) | (ba[i] & 0xff);
      }

      return Long.toString(x);
    }

    public boolean old() {
      return old;
    }

    public void load(String name, Atom data, Bitmap image) {
      // A missing block means the description was saved in the newer format, so merged stays empty
      // and old is false.
      Atom a = data.item("exercisedescription");

      if(a==null) {
        merged = "";
        old = false;
      } else {
        StringBuilder sb = new StringBuilder();

        // trim ends any non-empty part with a newline, and the extra "\n" added between parts
        // leaves a blank line: notes "a" and development "b" merge to "a\n\nb\n".
        sb.append(trim(a.string("notes")));

        String s;

        s = trim(a.string("development"));

        if(sb.length() > 0 && s.length() > 0) sb.append("\n");
        sb.append(s);

        s = trim(a.string("organisation"));

        if(sb.length() > 0 && s.length() > 0) sb.append("\n");
        sb.append(s);

        merged = sb.toString();
        old = true;
      }

      // Must run before the name and development_main lookups, which use the cleaned file name as
      // their default.
      file(name);
      quid = data.string("quid", QUID());
      this.name = data.string("name", file);
      type = data.integer("type", 0);
      club = data.string("club");
      coachnames = data.string("coachnames");
      location = data.string("location");
      age = data.string("age");
      period = data.string("period");
      method = data.string("method");
      // The file name becomes the default main direction only for old-format data and only when
      // Utilities.function(2) is true; otherwise the default is empty.
      development_main = data.string("development_main", old && Utilities.function(2) ? file : "");
      development_detail = data.string("development_detail");
      tools = ToolsBlock.load(data.string("tools_table"), data.string("tools_table"));
      area = data.string("area");
      // A stored description wins; if none is stored, the text merged from the old block above is
      // used.
      description = data.string("description", merged);
      gender = data.integer("gender");
      duration = data.integer("duration");
      number = data.integer("number");
      boy = data.integer("boy");
      girl = data.integer("girl");
      coach = data.integer("coach");
      intensity = data.integer("intensity");
      player = data.integer("player");
      keeper = data.integer("keeper");
      // Stored as whole minutes and held as milliseconds; the long multiplier avoids int overflow,
      // so 90 minutes becomes 5,400,000 ms.
      time = data.integer("time") * 60000L;

      // Only a non-null image that reports itself valid is kept as the logo; anything else leaves
      // no logo.
      logo = image == null ? null : image.valid() ? image : null;
    }

    public void save(Atom data) {
      data.set("quid", quid);
      data.set("name", name);
      data.set("type", type);
      data.set("club", club);
      data.set("coachnames", coachnames);
      data.set("location", location);
      data.set("age", age);
      data.set("period", period);
      data.set("method", method);
      data.set("development_main", development_main);
      data.set("development_detail", development_detail);
      data.set("tools_table", tools);
      data.set("area", area);
      data.set("description", description);
      data.set("gender", gender);
      data.set("duration", duration);
      data.set("number", number);
      data.set("boy", boy);
      data.set("girl", girl);
      data.set("coach", coach);
      data.set("intensity", intensity);
      data.set("player", player);
      data.set("keeper", keeper);
      // Converts the milliseconds back to whole minutes, so any seconds set elsewhere are lost on
      // the round trip.
      data.set("time", (int)(time / 60000L));
    }

    /**
     * Strips leading whitespace, removes every carriage return, and keeps an inner run of spaces,
     * tabs or newlines only when a visible character follows it, so trailing whitespace
     * disappears. For example, "  x \r\n y  \n" becomes "x \n y\n".
     */
    String trim(String notes) {
      StringBuilder r = new StringBuilder();
      StringBuilder w = new StringBuilder();

      int i = 0;

      while(i<notes.length()) {
        char c = notes.charAt(i);
        if(c != ' ' && c != '\t' && c != '\r' && c != '\n') break;
        i++;
      }

      while(i<notes.length()) {
        char c = notes.charAt(i++);

        switch(c) {
        case ' ': case '\t': case '\n':
          w.append(c);
          break;
        case '\r':
          break;
        default:
          // Flushes the pending whitespace only once a visible character arrives, which is how
          // trailing runs are dropped.
          if(w.length() > 0) {
            r.append(w.toString());
            w = new StringBuilder();
          }

          r.append(c);
          break;
        }
      }

      // A non-empty result always ends with exactly one newline, which the merge in load relies
      // on; an all-blank input returns "".
      if(r.length() > 0) r.append("\n");

      return r.toString();
    }

    public String name() {
      return name;
    }

    public String file() {
      return file;
    }

    /**
     * Drops the last extension unless the only dot is the first character: "plan.xml" becomes
     * "plan", while ".plan" and "plan" stay unchanged.
     */
    public void file(String data) {
      int i = data.lastIndexOf('.');

      this.file = i <= 0 ? data : data.substring(0, i);
    }

    public String club() {
      return club;
    }

    public Bitmap logo() {
      return logo;
    }

    /**
     * Builds the printable page top down: logo intro, heading, club line, main direction, coaches,
     * location, time, a duration/period/intensity row, the count rows merged with tools and detail
     * lists, and finally the description.
     */
    protected Doc doc() {
      Doc doc = new Doc();

      new Doc.Intro(doc, logo, new Bitmap(Sport.instance().string("doc_logo")));
      // Type 0 prints the project name as the heading; any other type prints the generic training
      // caption instead.
      new Doc.Centered(doc, type == 0 ? name : Environment.caption("drawer_exercise_type_training").value(), "",
          null, doc.printcolor, 0.2);

      // A gender outside 1 to GENDER.length, including the default 0, adds nothing to the club
      // line.
      String id = !(gender > 0 && gender <= GENDER.length) ? "" : " - " + Environment.caption(GENDER[gender-1]).value();
      String ia = age.length() <= 0 ? "" : " - " + age;

      new Doc.Chain(doc)
        .text(club + ia + id, -1);
      new Doc.EmptyLine(doc);

      new Doc.Centered(doc,
          "drawer_exercise_development_main",
          development_main,
          "256__fo fejlesztesi irany",
          doc.printcolor);
      {
        StringBuilder sb = new StringBuilder();
        // Coach names are kept one per line; this loop joins the non-blank lines with ", ", so
        // "a\n\n b" prints as "a, b".
        String p = coachnames.trim();

        while(p.length() > 0) {
          String n = "";

          int i = p.indexOf('\n');

          // Both halves are trimmed, so blank lines and the spaces around each name are removed
          // before the name is counted.
          if(i > 0) {
            n = p.substring(0, i).trim();
            p = p.substring(i+1).trim();
          } else {
            n = p;
            p = "";
          }

          if(n.length() > 0) {
            if(sb.length() > 0) sb.append(", ");
            sb.append(n);
          }
        }

        new Doc.Centered(doc, "drawer_exercise_coach", sb.toString(), "256__edzo-04");
      }
      new Doc.Centered(doc, "drawer_exercise_location", location, "256__helyszin");

      {
        Date date = new Date(time);

        // A time of zero means no date was set, and the row is then left out.
        if(date.getTime() > 0) {
          new Doc.Centered(doc, "drawer_exercise_time", Formatter.time(date), "256__idopont");
        }
      }

      new Doc.EmptyLine(doc);

      {
        Doc.Chain chapter = new Doc.Chain(doc);
        chapter.property("drawer_exercise_duration", duration, new Minute().unit().label(), "256__idotartam", doc.printcolor, true);
        chapter.property("drawer_exercise_periods",  period, "256__periodizacio", -1);
        chapter.property("drawer_exercise_avg_intensity", intensity, "%", "256__intenzitas", doc.printcolor, true);
      }

      new Doc.EmptyLine(doc);

      FlowList tools = ToolsBlock.flow(this.tools);
      FlowList details = new FlowList(split(development_detail), "drawer_exercise_development_details", "256__mellek fejlesztesi irany", true);

      boolean players = Sport.instance().match(3);
      boolean keepers = Sport.instance().match(24);

      // The blank line before the description is needed only if some row below gets printed; this
      // flag starts true whenever the tools or detail lists have entries.
      boolean space = !tools.empty() || !details.empty();

      if(number > 0) {
        space = true;

        Doc.Chain chapter = new Doc.Chain(doc);
        // Each count row also takes the next entry from the tools and detail lists, so both lists
        // print beside the counts instead of below them.
        tools.get(chapter);
        details.get(chapter);
        chapter.property("drawer_exercise_number", number, "256__letszam", -1);
      }

      // Field-player and keeper counts print only when Sport.instance().match(3) is true, the same
      // test the players tab uses to create those inputs.
      if(players) {
        if(player > 0) {
          space = true;

          Doc.Chain chapter = new Doc.Chain(doc);
          tools.get(chapter);
          details.get(chapter);
          chapter.property("drawer_exercise_act_number_player", player, "256__mezonyjatekos", -1);
        }

        if(keeper > 0) {
          space = true;

          Doc.Chain chapter = new Doc.Chain(doc);
          tools.get(chapter);
          details.get(chapter);
          chapter.property("drawer_exercise_act_number_keeper", keeper, "256__kapus", -1);
        }
      }

      // Boy and girl counts follow Sport.instance().match(24), matching the inputs created in the
      // players tab.
      if(keepers) {
        if(boy > 0) {
          space = true;

          Doc.Chain chapter = new Doc.Chain(doc);
          tools.get(chapter);
          details.get(chapter);
          chapter.property("drawer_exercise_act_number_boy", boy, "male", -1);
        }

        if(girl > 0) {
          space = true;

          Doc.Chain chapter = new Doc.Chain(doc);
          tools.get(chapter);
          details.get(chapter);
          chapter.property("drawer_exercise_act_number_girl", girl, "female", -1);
        }
      }

      if(coach > 0) {
        space = true;

        Doc.Chain chapter = new Doc.Chain(doc);
        tools.get(chapter);
        details.get(chapter);
        chapter.property("drawer_exercise_act_number_coach", coach, "256__edzo-04", -1);
      }

      // Whatever tool or detail entries the count rows did not use are drained into rows that have
      // no count of their own.
      while(tools.more() || details.more()) {
        Doc.Chain chapter = new Doc.Chain(doc);
        tools.get(chapter);
        details.get(chapter);
        chapter.empty();
      }

      if(space) {
        new Doc.EmptyLine(doc);
      }

      description(doc,
          "drawer_exercise_notes",
          description,
          "256__leiras", true);

      return doc;
    }
  }

  // Asked to refresh after the dialog closes; may be null, in which case closing only saves.
  PhotoManager  manager;

  TabBar        bar;
  // The holder currently being edited; null until the first load, and save and the type buttons do
  // nothing to it before then.
  Data          data;

  Notes         name;
  Notes         club;
  Notes         location;
  Notes         age;
  Notes         period;
  Notes         methodxx;
  Notes         development_main;
  Notes         area;
  // Six coach-name fields in two columns; merge and split in the base class convert them to and
  // from the newline-separated coachnames text.
  Notes[]       coachnames;
  // Eighteen detail fields in two columns of nine, stored in Data as one joined string.
  Notes[]       development_detail;
  Chooser       gender;

  Notes         description;

  Number        duration;
  // The player, keeper, boy and girl fields exist only when the sport test in the constructor
  // creates them; otherwise they stay null and load and save pass null to the base-class helpers.
  Number        number,
                boy,
                girl, coach,
                intensity,
                player,
                keeper;

  CalendarX     date;

  Imager        imager;

  Group         group_type;
  Button        type_project;
  Button        type_training;

  // Label of the name field, shown and hidden together with it by setAsProject.
  Frame         label_name;

  ToolsBlock    tools;

  // Builds five tabs in order: data sheet, development, player counts, area and tools, and free
  // notes.
  public ProjectDescriptionEditor(PhotoManager manager) {
    super(manager,
        "drawer_exercise_project_dialog",
        0, 2, 4);

    this.manager = manager;

    {
      Sheet sheet = sheet("drawer_exercise_sheet",
          "256__adatlap",
          16, 12);

      {
        int col = 4, row = 0;

        sheet.label("drawer_exercise_type", "", col, row, 2);

        group_type = new Group(true);

        //noinspection unchecked
        type_project = new Button(sheet.field(col+2, row, 3),
            new Button.Single(Environment.caption("drawer_exercise_type_project")),
            group_type) {
          @Override
          public void action() {
            // A click here or on the training button passes init false, so the choice is written
            // to data.type immediately rather than waiting for save.
            setAsProject(true, false);
          }
        };

        type_training = new Button(sheet.field(col+5, row, 3),
            new Button.Single(Environment.caption("drawer_exercise_type_training")),
            group_type) {
          @Override
          public void action() {
            setAsProject(false, false);
          }
        };

        row++;

        label_name = sheet.label("drawer_exercise_name", "", col-1, row, 3);
        name = new Notes(sheet.field(col+2, row++, 10));

        imager = new Imager(sheet.grid(1, 3, 5, 8).domain("editor"),
            500,
            new Imager.Observer() {
          // The chosen logo is written straight into the bound data as soon as it changes, so it
          // does not depend on save.
          @Override public void changed(Bitmap image) {
            if(data != null) {
              data.logo = image;
            }
          }

          // Placeholder drawn when there is no logo: a half-inch picture centred in the cell with
          // the club-logo caption centred just below it.
          @Override public Box empty() {
            final Bitmap emp = new Bitmap("image/spicture_big.png");
            final Caption cpt = Environment.caption("drawer_exercise_club_logo");
            final int emps = inch(0.5);

            return new Box() {
              @Override
              public void draw(Canvas canvas, double x, double y, double w, double h) {
                canvas.image(emp, x + (w - emps) / 2, y + (h - emps) / 2, emps, emps);
                canvas.color(0xf0f0f0);
                canvas.font(inch(0.14));
                int t = canvas.width(cpt.value());
                canvas.text(cpt.value(), x + (w - t) / 2, y + (h + emps) / 2 + canvas.ascent() + canvas.descent());
              }
            };
          }

          @Override public Box delete() {
            return Box.icon("image/delete.png");
          }
        });

        row++;

        sheet.label("drawer_exercise_club", "256__egyesulet", col, row, 2);
        club = new Notes(sheet.field(col+2, row++, 10));

        sheet.label("drawer_exercise_age", "256__korosztaly", col, row, 2);
        age = new Notes(sheet.field(col+2, row, 4));

        col = 10;
        {
          sheet.label("drawer_exercise_location", "256__helyszin", col, row, 2);
          location = new Notes(sheet.field(col+2, row++, 4));
        }

        col = 4;
        {
          sheet.label("drawer_exercise_gender", "256__nem", col, row, 2);

          Chooser.Content content = new Chooser.Content();

          // Only values 1 and 2 are offered, although Data.GENDER also has a third key.
          content.add(1L, Environment.caption("drawer_exercise_gender_boy"));
          content.add(2L, Environment.caption("drawer_exercise_gender_girl"));

          gender = new Chooser(sheet.field(col+2, row, 2), content);
        }

        col = 10;

        {
          sheet.label("drawer_exercise_time", "256__idopont", col, row, 2);
          date = new CalendarX(sheet.field(col+2, row++, 4), true);
        }

        col = 4;

        final int ccp = 3;

        final Caption cpt_coach = Environment.caption("drawer_exercise_coach");

        coachnames = new Notes[ccp * 2];

        for(int i=0; i<2; i++) {
          for(int ii=0; ii<ccp; ii++) {
            // With six fields this is i * 3 + ii, so the left column holds coaches 1 to 3 and the
            // right column 4 to 6, in the same order merge uses.
            final int index = i * coachnames.length / 2 + ii;

            final String num = " #" + Integer.toString(index + 1);

            sheet.label(new Caption() {
              @Override public String value() {
                // Built on each call so the label follows the current caption text and adds the
                // field number, for example " #4".
                return cpt_coach + num;
              }

              @Override public int length() {
                return num.length() + cpt_coach.length();
              }
            }, "256__edzo-04", i == 0 ? col : 6 + col, ii + 7, 2, Align.RIGHT);
            coachnames[index] = new Notes(sheet.field(i == 0 ? col + 2 : 6 + col + 2, ii + 7, 4));
          }
        }
      }
    }

      {
        int col = 4, row;

        Sheet sheet = sheet("drawer_exercise_development",
            "256__fejlesztesi terulet",
            12, 12);

        row = 0;
        {
          sheet.label("drawer_exercise_development_main", "256__fo fejlesztesi irany",
              col-4, row, 3, Align.LEFT);
          development_main = new Notes(sheet.field(col-1, row, 9));
        }

        row++;
        {
          sheet.label("drawer_exercise_planned_duration", "256__idotartam",
              col-4, row, 3, Align.LEFT);
          duration = new Number(sheet.field(col-1, row, 1), new Minute());
          duration.limit(3);

          sheet.label("drawer_exercise_periods", "256__periodizacio", col, row, 2);
          period = new Notes(sheet.field(col + 2, row, 2));

          col += 4;
          sheet.label("drawer_exercise_avg_intensity", "256__intenzitas", col, row, 3);
          intensity = new Number(sheet.field(col + 3, row, 1), new Percent());
          intensity.limit(3);
        }

        row++;
        {
          sheet.label("drawer_exercise_development_details", "256__mellek fejlesztesi irany",
              0, row, 5, Align.LEFT);

          row++;

          int rows = 9;

          development_detail = new Notes[rows * 2];

          for(int i=0; i<2; i++) {
            for(int ii=0; ii<rows; ii++) {
              // i * 9 + ii: the left column holds details 1 to 9 and the right column 10 to 18.
              int index = i * development_detail.length / 2 + ii;

              sheet.label(new Caption("#" + Integer.toString(index + 1) + "  "), i * 6, row + ii, 1, Align.RIGHT);
              development_detail[index] = new Notes(sheet.field(i * 6 + 1, row + ii, 5));
              development_detail[index].limit(30);
            }
          }
        }
      }

      {
        int col = 4, row = 1;

        final Sheet sheet = sheet("drawer_exercise_players",
            "256__letszam",
            12, 8);

        // These two sport tests decide which count inputs exist; Data.doc uses the same tests when
        // printing the counts.
        final boolean normal_training = Sport.instance().match(3);
        final boolean keeper_training = Sport.instance().match(24);

        sheet.label("drawer_exercise_number", "256__letszam", col-2, row, col-2,
            Align.LEFT);
        number = new Number(sheet.field(col, row++, 1), new Persons());
        number.limit(3);

        if(normal_training) {
          sheet.label("drawer_exercise_number_player", "256__mezonyjatekos", col-2, row, col-2,
              Align.LEFT);
          player = new Number(sheet.field(col, row++, 1), new Persons());
          player.limit(3);
        }

        if(keeper_training) {
          sheet.label("drawer_exercise_number_boy", "male", col-2, row, col-2,
              Align.LEFT);
          boy = new Number(sheet.field(col, row++, 1), new Persons());
          boy.limit(3);

          sheet.label("drawer_exercise_number_girl", "female", col-2, row, col-2,
              Align.LEFT);
          girl = new Number(sheet.field(col, row++, 1), new Persons());
          girl.limit(3);
        }

        if(normal_training) {
          sheet.label("drawer_exercise_number_keeper", "256__kapus", col-2, row, col-2,
              Align.LEFT);
          keeper = new Number(sheet.field(col, row++, 1), new Persons());
          keeper.limit(3);
        }

        sheet.label("drawer_exercise_number_coach", "256__edzo-04", col-2, row, col-2,
            Align.LEFT);
        coach = new Number(sheet.field(col, row++, 1), new Persons());
        coach.limit(3);
      }

      {
        int col = 0, row = 0;

        Sheet sheet = sheet("drawer_exercise_organisation",
            "256__eszkozok",
            12, 12);

        sheet.label("drawer_exercise_area", "256__terulet merete", col, row, 2, Align.LEFT);
        area = new Notes(sheet.field(col+2, row, 4));

        row++;
        {
          sheet.label("drawer_exercise_tools", "256__eszkozok", col, row, 5, Align.LEFT);

          row++;

          sheet.label("drawer_exercise_tools_pieces", null, col+1, row, 1, Align.CENTER);
          sheet.label("drawer_exercise_tools_name",   null, col+2, row, 4, Align.CENTER);

          sheet.label("drawer_exercise_tools_pieces", null, col+7, row, 1, Align.CENTER);
          sheet.label("drawer_exercise_tools_name",   null, col+8, row, 4, Align.CENTER);

          row++;
          // Tool rows start directly under the two header rows written above, which label two
          // side-by-side columns of pieces and names.
          tools = new ToolsBlock(8 + 1, sheet, col, row, 6);
        }
      }

      Sheet notes = sheet("drawer_exercise_notes",
          "256__leiras",
          5, 0);

      // The notes tab holds a single text area, bound to Data.description.
      description = notes.text();
  }

  // Loads only when the dialog is closed, so calling open again while it is showing does not
  // overwrite unsaved edits.
  public void open(Data data) {
    if(!visible()) {
      load(data);
      window().open(this);
    }
  }

  // Hiding the dialog commits widget values into data before the manager refreshes, so the refresh
  // and the plan's modified mark see the new values.
  @Override
  public void visible(boolean visible) {
    if(!visible) {
      save();

      if(manager != null) {
        manager.refresh();

        if(data != null) manager.drawer.plan().modify();
      }
    }

    super.visible(visible);
  }

  // b true means project (type 0), which shows the name field and its label. With init true only
  // the button states are set to match loaded data; otherwise the choice is stored in data.type.
  void setAsProject(boolean b, boolean init) {
    name.visible(b);
    label_name.visible(b);

    if(init) {
      if(b) {
        type_project.active(true);
        type_training.active(false);
      } else {
        type_training.active(true);
        type_project.active(false);
      }
    } else if(data != null) {
      data.type = b ? 0 : 1;
    }
  }

  // Binds data as the edited holder and copies every field into its widget; must run before save
  // so that save writes into the right object.
  public void load(Data data) {
    this.data = data;

    name.value(data.name);
    club.value(data.club);
    split(data.coachnames, coachnames);
    location.value(data.location);
    age.value(data.age);
    period.value(data.period);
    development_main.value(data.development_main);
    split(data.development_detail, development_detail);
    area.value(data.area);
    tools.value(data.tools);

    description.value(data.description);

    gender.value(data.gender);
    period.value(data.period);

    load(duration, data.duration);
    load(number, data.number);
    load(boy, data.boy);
    load(girl, data.girl);
    load(this.coach, data.coach);
    load(intensity, data.intensity);
    load(player, data.player);
    load(keeper, data.keeper);

    // A non-positive time means no date and clears the calendar instead of showing the epoch.
    if(data.time <= 0) {
      date.clear();
    } else {
      Date date = new Date(data.time);

      this.date.value(date);
    }

    // init is true here, so restoring the buttons does not write data.type back.
    setAsProject(data.type == 0, true);
    imager.load(data.logo);
  }

  // Reverses load, widget by widget, into the bound holder; nothing happens if no holder was ever
  // loaded.
  protected void save() {
    if(data != null) {
      data.name = name.value();
      data.club = club.value();
      data.coachnames = merge(coachnames);
      data.location = location.value();
      data.age = age.value();
      data.period = period.value();
      data.development_main = development_main.value();
      data.development_detail = merge(development_detail);
      data.area = area.value();
      data.tools = tools.value();
      data.description = description.value();
      data.period = period.value();
      data.gender = save(gender);
      data.duration = save(duration);
      data.number = save(number);
      data.boy = save(boy);
      data.girl = save(girl);
      data.coach = save(coach);
      data.player = save(player);
      data.keeper = save(keeper);
      data.intensity = save(intensity);

      Date date = this.date.value();

      // An empty calendar is stored as 0, which doc and load treat as no date.
      data.time = date == null ? 0 : date.getTime();
    }
  }
}
