/*
 * Implements a date or time input field whose text editor keeps the value as a raw string and
 * converts it to a Date only through parse, using the region's day, month and year order. Each
 * keystroke, paste or popup selection rewrites that string and runs the editor's changed step,
 * which parses, validates and notifies an optional Observer. Two popups are held in static fields
 * and shared by every editor: Dater shows a calendar Sheet, and Timer shows a Sheet above hour and
 * minute rulers. A popup writes its result back through Editor.value, so the same validation path
 * runs. The popups are created only when the Global installed by the first editor is updated. Each
 * editor picks up whichever popup instance exists at the moment it is constructed.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Clipboard;
import evlelix.core.util.Formatter;
import evlelix.core.util.ISO8601;
import evlelix.core.util.TimeZoneProvider;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarX extends Input {
    /**
     * Sheet and timer sizes are in inches and are converted with inch(). THINLINE is a pixel line
     * width, and four of them are added around the sheet to make room for its double frame.
     */
    static protected final double SHEETWIDTH = 2.1;
    static protected final double SHEETHEIGHT = 2.25;
    static protected final double TIMERHEIGHT = 1.2;
    static protected final int THINLINE = 1;

    /**
     * Icon names passed to Box.build for the editor's open button and the sheet's page arrows.
     */
    static public final String ICON_OPEN = "calendar-open";
    static public final String ICON_LEFT = "calendar-left";
    static public final String ICON_RIGHT = "calendar-right";

    /**
     * Parse a string into a date.
     * The method is used by time and date editors to check the validity of the edited fields.
     * It is also used to convert a raw string into date object.
     * <p>
     * The method parses a series of numeric (integer) components separated by spaces or special characters:
     * <p><ul>
     * <li>.
     * <li>,
     * <li>-
     * <li>/
     * <li>:
     * </ul><p>
     * The method expects to receive either three components for date input or five components for a date-time input.
     * The order of the day, month and year depends on a region format, for example:
     * <p>dd.mm.yyyy or yyyy-mm-dd
     * <p>Two-digit years are expanded to the nearest matching century.
     * @param string raw string.
     * @param withTime true to parse minutes and hours (time editor).
     * @param zone time zone.
     * @return a date object or null if the input string does not correspond to the expected format or if the values are out of range.
     */
    static protected Date parse(String string, boolean withTime, TimeZone zone) {
        // index is the read cursor into the trimmed string. number counts the components read so
        // far.
        int index = 0;
        int a;
        char c;
        int[] components = new int[5]; // 5 provides space for the hours and minutes if any
        string = string.trim();
        int number;

        // Read components
        for (number = 0; number < 5 && index < string.length(); number++) {
            // verify a number is there
            a = 0;
            // Each component must start with a digit, so a leading separator or sign fails at
            // once: "-1.2.2024" returns null.
            c = string.charAt(index);
            if (c < '0' || c > '9') return null;

            // read a number
            while (c >= '0' && c <= '9') {
                // Digits accumulate in base ten. For "12.03.2024" the loop reads 12, then 3, then
                // 2024, each stopping at the first non-digit.
                a = a * 10 + (c - '0');
                index++;
                if (index >= string.length()) break;
                c = string.charAt(index);
            }
            components[number] = a;

            // skip spaces
            while (index < string.length() && string.charAt(index) == ' ') index++;

            // skip separators
            if (index < string.length()) {
                // At most one separator is consumed between numbers, with spaces allowed on either
                // side. "1..2.2024" therefore fails on the next pass, because the second '.' is
                // not a digit. Plain spaces also separate numbers: "1 2 2024".
                c = string.charAt(index);
                if (
                    c == '.' ||
                    c == ',' ||
                    c == '-' ||
                    c == '/' ||
                    c == ':'
                ) {
                    index++;
                    // skip spaces
                    while (index < string.length() && string.charAt(index) == ' ') index++;
                }
            }
        }

        // Verify the list of number
        if ((number != 3 && number != 5) || index < string.length()) return null;

        // Assign the components
        int year = 0;
        // Reaching this point means exactly three or five numbers were read and the whole string
        // was consumed. A trailing separator, as in "1.2.2024.", is still accepted because it was
        // skipped after the last number. Any text left after a fifth number makes the result null.
        int month = 0;
        int day = 0;
        // Only the first three components are the date; their meaning depends on the region order.
        // With DMY, "12.03.2024" gives day 12, month 3, year 2024. The range check that follows
        // accepts any day of at least 1; the upper bound per month is checked after the calendar
        // is built.
        switch (Formatter.dateComponentOrder()) {
            case YMD:
                year = components[0];
                month = components[1];
                day = components[2];
                break;
            case MDY:
                month = components[0];
                day = components[1];
                year = components[2];
                break;
            case DMY:
                day = components[0];
                month = components[1];
                year = components[2];
                break;
        }

        // Validate ranges
        if (
            year < 1 || year > 3000 ||
            month < 1 || month > Formatter.months() ||
            day < 1 ||
            withTime && (components[3] > 23 || components[4] > 59)
        ) return null;

        // Handle the date
        Calendar calendar = Calendar.getInstance(zone);
        // abbreviations
        if (year < 100) {
            // Years below 100 are moved into the current century and then shifted by a century
            // when they are too far ahead. With a current year of 2024, "24" gives 2024, "30"
            // gives 2030, and "99" gives 2099, which is more than 20 years ahead and becomes 1999.
            // Year 0 was already rejected, and three-digit years are kept as they are.
            calendar.setTime(new Date());
            int current = calendar.get(Calendar.YEAR);
            year += (current / 100) * 100;
            if (year + 80 < current) year = year + 100;
            if (year - 20 > current) year = year - 100;
        }
        // clear() wipes the fields left over from setTime(new Date()) above, including seconds and
        // milliseconds. This makes the result exact to the minute.
        calendar.clear();
        // A three-number string in time mode leaves components 3 and 4 at zero, so it means
        // midnight. A five-number string in date mode has its time dropped here.
        if (!withTime) {
            // no time
            components[4] = 0;
            components[3] = 0;
        }
        // The day is first set to 1 so that getActualMaximum describes the requested month rather
        // than a lenient rollover. With DMY, "30.02.2024" finds a maximum of 29 and returns null
        // instead of rolling into March.
        calendar.set(year, month - 1, 1, /* hour */ components[3], /* minute */ components[4], /* second */ 0);
        if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) < day) return null;

        // Apply the verified date
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * Base of the two shared popups. Each subclass is opened for a specific editor, whose value
     * and zone it reads and writes back.
     */
    private static abstract class Popper extends Popup {
        public Popper(Context context, int width, int height) {
            super(context, width, height);
        }

        protected abstract void open(Editor editor);
    }

    /**
     * Receives parsed dates from the editor or from a Sheet. The editor calls valid first and
     * calls changed only when valid returns true. Both calls receive null when the editor text is
     * empty.
     */
    public abstract static class Observer {
        public abstract void changed(Date date);

        public boolean valid(Date date) {
            return true;
        }
    }

    /**
     * Date-time editor Input Piece.
     * The Editor can edit a date or a time value.
     * The editor opens a popup with a Sheet to select a date, or a Timer to enter the value of time.
     */
    public abstract static class Editor extends Lining {
        /**
         * Static, so every editor of the same kind shares one popup instance.
         */
        protected static Popper timer;
        protected static Popper dater;
        public static Global global;

        // The popups are created when the global scope is updated
        private static void initialize(final Context context) {
            // Only the Global is installed here. The Dater and Timer are built later, each time
            // this Global's update runs, using the context of the first editor that was
            // constructed.
            global = new Global() {
                @Override public void update() {
                    dater = new Dater(context);
                    timer = new Timer(context);
                }
            };
        }

        protected Context context;
        /**
         * Geometry recorded by move. draw works from its own arguments.
         */
        protected int x, y, width, height;
        /**
         * Index into raw, from 0 (before the first character) to raw.length() (after the last).
         */
        protected int caretPosition;

        // Horizontal offset of the text from the left edge of the input field.
        // It changes to adjust caret position within the visible span when the caret position exceeds allowed bound.
        protected int xOffset;
        // Global setting used by editor to align text left or right.
        protected static boolean lefty = true;

        /**
         * Raw string representing current value of the input.
         * The empty string represents NULL value.
         */
        protected String raw;
        /**
         * A value of -1 in slot 0 marks the table as stale. draw then rebuilds it from text widths
         * before it is read again.
         */
        protected int[] positions; // horizontal positions of the caret for every position in the raw string.
        protected boolean caretVisible;
        /**
         * Starts true, and an empty string counts as valid.
         */
        protected boolean isValid; // validity of the edited value
        protected boolean time; // is used as time editor vs. date editor
        protected Popper popup;
        /**
         * The provider is asked for its zone on every parse and format, rather than once.
         */
        protected TimeZoneProvider zone;
        protected Observer observer;

        public Editor(Context context, boolean time) {
            this(context, time, null, null);
        }

        public Editor(Context context, boolean time, Observer observer) {
            this(context, time, observer, null);
        }

        public Editor(Context context, boolean time, TimeZoneProvider zone) {
            this(context, time, null, zone);
        }

        public Editor(Context context, boolean time, Observer observer, TimeZoneProvider zone) {
            pupopIconPrototype(ICON_OPEN);
            // Only the first editor triggers initialize. Later editors share its Global.
            if (global == null) initialize(context);
            this.context = context;
            this.observer = observer;
            this.zone = zone == null ? TimeZoneProvider.basic() : zone;
            this.time = time;
            // Copies the popup reference as it is at this moment. Time editors use the Timer and
            // date editors use the Dater.
            popup = time ? timer : dater;
            isValid = true;
            // Twenty-five slots hold caret offsets for the raw string; typed input is capped at 17
            // characters. Slot 0 is set to -1 so the first draw computes the offsets.
            positions = new int[25];
            positions[0] = -1;
            raw = "";
        }

        public void observer(Observer observer) {
            this.observer = observer;
        }

        public Observer observer() {
            return observer;
        }

        @Override public Box update(Context context) {
            return Box.build(ICON_OPEN, context.skin().button(), Box.empty());
        }

        @Override public void focus() {
        }

        @Override public void move(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Repaints only when visibility actually changes, which avoids redundant invalidations
         * from blink calls.
         */
        @Override public void caret(boolean visible) {
            if (caretVisible != visible) {
                caretVisible = visible;
                owner().invalidate();
            }
        }

        /**
         * Without an observer, the value is valid when the text is empty or parses. With an
         * observer, text that is non-empty but unparsable is invalid and the observer is not told.
         * Otherwise the observer's valid decides, and changed receives the date, or null for empty
         * text. In every case the caret offsets are marked stale and the field repaints.
         */
        private void changed() {
            if (observer == null) {
                isValid = raw.length() == 0 ? true : parse(raw, time, zone.get()) != null;
            } else {
                Date date = parse(raw, time, zone.get());
                isValid = date == null && raw.length() > 0 ? false : observer.valid(date);
                if (isValid) observer.changed(date);
            }
            positions[0] = -1;
            owner().invalidate();
        }

        @Override public boolean valid() {
            return isValid;
        }

        @Override public boolean empty() {
            return raw.length() == 0;
        }

        /**
         * Removes the character under the caret, that is, the one just after it, and leaves the
         * caret where it is. With the caret at the end nothing happens.
         */
        private void delete() {
            int length = raw.length();
            if (length == 0) return;
            if (caretPosition == 0) {
                raw = raw.substring(1);
                changed();
            } else if (caretPosition < length) {
                // When the caret is on the last character, this keeps the prefix; otherwise it
                // joins the prefix and the suffix around the removed character.
                raw = caretPosition == length - 1 ?
                        raw.substring(0, caretPosition)
                        : raw.substring(0, caretPosition) + raw.substring(caretPosition + 1);
                changed();
            }
        }

        /**
         * Accepts only digits, space and the five separators parse understands, and only while the
         * text is shorter than 17 characters. Other keys are silently ignored. The character is
         * inserted at the caret, the caret moves past it, and the result is revalidated.
         */
        @Override public void typed(char code) {
            int length = raw.length();
            if (length < 17 && (
                code >= '0' && code <= '9' ||
                code == ' ' ||
                code == '.' ||
                code == ',' ||
                code == '-' ||
                code == '/' ||
                code == ':'

            )) {
                if (caretPosition == 0) {
                    raw = code + raw;
                } else if (caretPosition < length) {
                    raw = raw.substring(0, caretPosition) + code + raw.substring(caretPosition);
                } else {
                    raw += code;
                }
                caretPosition++;
                changed();
            }
        }

        /**
         * Does nothing while the text is invalid or empty, so the clipboard keeps its previous
         * content.
         */
        private void copy() {
            if (isValid && raw.length() > 0) {
                // Clipboard copy converts the editor text with parse and writes it as a formatted date.
                // The paste and cut cases sit under the ISO date heading.
                Clipboard.string(Formatter.date(parse(raw, time, zone.get()), zone.get()));
            }
        }

        /**
         * Dispatches editing, clipboard and caret keys by numeric code. Codes not listed here are
         * ignored.
         */
        @Override public void control(int code, boolean shift, boolean control, boolean alt) {
            switch (code) {
                case 65794: // delete forward
                    delete();
                    break;
                case 65795: // delete back
                    // Backspace is done as "step left, then delete forward", so at position 0
                    // nothing is removed.
                    if (caretPosition > 0) {
                        caretPosition--;
                        delete();
                    }
                    break;
                case 65793: // enter
                    // The popup is closed before enter, so focus can move on without it left open.
                    if (popup.visible()) popup.close();
                    enter();
                    break;

                // Editing of the ISO date

                case 260: // copy
                    copy();
                    break;
                case 261: // paste
                    // The clipboard text is read as an ISO 8601 date. If that succeeds, value()
                    // reformats it in the editor's own format and notifies observers; unparsable
                    // clipboard text is ignored.
                    Date date = ISO8601.parse(Clipboard.string());
                    if (date != null) value(date);
                    break;
                case 262: // cut
                    // Copies first, then empties the field. changed then reports the empty value
                    // to the observer.
                    copy();
                    raw = "";
                    caretPosition = 0;
                    changed();
                    break;

                // Caret navigation
                case 66307: // left
                    if (caretPosition > 0) {
                        caretPosition--;
                        owner().invalidate();
                    }
                    break;
                case 66308: // right
                    if (caretPosition < raw.length()) {
                        caretPosition++;
                        owner().invalidate();
                    }
                    break;
                case 66305: // home
                    if (caretPosition > 0) {
                        caretPosition = 0;
                        owner().invalidate();
                    }
                    break;
                case 66306: // end
                    if (caretPosition < raw.length()) {
                        caretPosition = raw.length();
                        owner().invalidate();
                    }
                    break;
            }
        }

        /**
         * Maps a click to the nearest caret slot. x is shifted by xOffset into text coordinates
         * and compared with every cached offset. Scanning runs from the end down with a strict
         * comparison, so on a tie the higher index is kept. Clicks are ignored while the owner
         * does not have focus.
         */
        @Override public void click(int x, int y, Click click) {
            if (owner().focused()) {
                int position = -1;
                int distance = 10000;
                x -= xOffset;
                for (int i = raw.length(); i >= 0; i--) {
                    int d = Math.abs(positions[i] - x);
                    if (d < distance) {
                        distance = d;
                        position = i;
                    }
                }
                if (position >= 0 && caretPosition != position) {
                    caretPosition = position;
                    owner().invalidate();
                }
            }
        }

        @Override public void draw(Canvas canvas, int x, int y, int width, int height) {
            Skin skin = context.skin();
            canvas.font(skin.font());
            // Moves y from the top of the box to the text baseline, centring the ascent and
            // descent vertically.
            y += (height + canvas.ascent() - canvas.descent()) / 2;

            // text
            int textWidth = canvas.width(raw);
            // Reserves two pixels so text and caret do not touch the right border.
            width -= 2;
            // correct caret positions if the string has been updated
            if (positions[0] < 0) {
                positions[0] = 0;
                int index;
                for (index = 1; index < raw.length() && index < positions.length; index++) {
                    positions[index] = canvas.width(raw.substring(0, index));
                }
                if (index < positions.length) positions[index] = positions[positions.length - 1] = canvas.width(raw);
            }
            // A caret index beyond the table uses the last slot, which holds the full text width.
            int caretX = positions[caretPosition < positions.length ? caretPosition : positions.length - 1];

            // Align text to the left or right
            // Adjust the offset so that the caret is visible
            if (textWidth <= width) {
                xOffset = lefty ? 2 : width - textWidth;
            } else {
                if (xOffset + caretX > width) xOffset = width - caretX;
                if (xOffset + caretX < 0) xOffset = -caretX;
            }

            // caret
            if (caretVisible) {
                // The caret is a vertical line from ascent to descent, drawn in the active
                // background colour.
                canvas.color(skin.active().background());
                canvas.line(x + xOffset + caretX, y - canvas.ascent(), x + xOffset + caretX, y + canvas.descent());
            }
            canvas.color(skin.foreground());
            canvas.text(raw, x + xOffset, y);
        }

        @Override public void open() {
            popup.open(this);
        }

        @Override public void open(int x, int y, int width, int height) {
            open();
        }

        public abstract void enter();

        /**
         * Replaces the text with the formatted date and puts the caret at its end, without
         * validating or notifying. Use value(Date) when observers must hear of the change.
         */
        public void load(Date date) {
            raw = Formatter.time(date, zone.get(), time);
            caretPosition = raw.length();
        }

        public void value(Date date) {
            load(date);
            changed();
        }

        /**
         * Re-parses on every call. The result is null for empty text and for text that does not
         * parse.
         */
        public Date value() {
            return parse(raw, time, zone.get());
        }
    } // Editor

    /**
     * Calendar-like sheet used to select a date for another piece.
     * The sheet can operate with three modes.
     * The default mode shows all days of the month.
     * Tapping on month's name toggles to the month selection mode, which is a grid of months within a year.
     * Tapping on the year number activates year selection mode, which shows 30 years including the current one.
     */
    public static class Sheet extends Panel {
        /**
         * Display modes. The header click cycles day, then month, then year; picks in the grid
         * move back down.
         */
        protected static final int MODE_DAY = 0;
        protected static final int MODE_MONTH = 1;
        protected static final int MODE_YEAR = 2;
        /**
         * month is the zero-based Calendar month. day is -1 when no day should be highlighted.
         */
        protected int year, month, day;
        // fdom is an index of the first day of the month within a group of days represented as a cell in the grid
        // The number is 0 if the first day is on the left; number is 6 if the first day is on the right.
        protected int fdom, ldom, ldow;
        protected int panelwidth, headerheight, panelheight;
        protected int fontsize;
        /**
         * Sum of horizontal drag movement since the last grab. Its sign tells the direction.
         */
        protected int dragx; // drag delta on a horizontal plane
        /**
         * Past the low threshold a fade is drawn. Past the high threshold a drop turns the page.
         */
        protected int xlowtreshold, xhightreshold;
        /**
         * Columns and rows of the grid for the current mode, used by grab to turn a point into a
         * cell index.
         */
        protected int xgrid, ygrid; // grid x and y dimensions
        /**
         * Top of the grid, below the header.
         */
        protected int yoffset;
        /**
         * Grid cell index under the pointer, counted row by row from the top-left, or -1 when
         * nothing is pressed.
         */
        protected int pushed; // index of the pushed button
        protected Date date;
        protected TimeZone zone;
        protected int mode;
        protected Box leftarrow;
        protected Box rightarrow;

        protected Observer observer;

        public Sheet(Context context, Observer observer) {
            this(context, observer, inch(SHEETWIDTH) + 4 * THINLINE, inch(SHEETHEIGHT) + 4 * THINLINE);
        }

        public Sheet(final Context context, Observer observer, int width, int height) {
            super(context);
            this.observer = observer;
            zone = TimeZone.getDefault();
            // Removes the frame lines. The header takes 3/15 of the remaining height and the grid
            // takes 12/15: an inner height of 150 gives a 120-pixel grid and a 30-pixel header.
            panelwidth = width - 4 * THINLINE;
            panelheight = (height - 4 * THINLINE) * 12 / 15;
            headerheight = height - 4 * THINLINE - panelheight;
            fontsize = inch(0.13);
            xlowtreshold = inch(0.1);
            xhightreshold = inch(0.6);
            mode = MODE_DAY;
            // Opens on today's month in day mode with today highlighted.
            day(new Date(), true);
        }

        /**
         * The arrow boxes depend on the skin, so they are rebuilt here rather than in the
         * constructor.
         */
        @Override public void update() {
            super.update();
            Skin skin = context.skin();
            leftarrow = Box.build(ICON_LEFT, skin.button(), null);
            rightarrow = Box.build(ICON_RIGHT, skin.button(), null);
        }

        /**
         * Always returns to day mode and highlights the given day. A null date shows today.
         */
        public void date(Date date, TimeZone zone) {
            mode = MODE_DAY;
            this.zone = zone;
            day(date, true);
            invalidate();
        }

        /**
         * Get a current date-time.
         * @return date object.
         */
        public Date now() {
            return new Date();
        }

        /**
         * Recomputes the month layout for date. move decides whether that day is highlighted;
         * paging passes false so no day is marked.
         */
        private void day(Date date, boolean move) {
            // A null date falls back to the current moment.
            if (date == null) date = this.date = new Date();
            this.date = date;

            // Calendar
            Calendar calendar = Calendar.getInstance(zone);
            calendar.setTime(date);

            // get schema
            int columns = Formatter.days();

            // get values
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = move ? calendar.get(Calendar.DAY_OF_MONTH) : -1;
            ldom = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Works out the column of the month's first day from the weekday and day number of the
            // given date. The 10 * columns term keeps the sum positive before the modulo. With 7
            // columns, an offset of 0 and Sunday in column 0, a Wednesday the 15th gives (4 - 15 +
            // 70) % 7 = 3, so the 1st sits in the Wednesday column.
            fdom = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.get(Calendar.DAY_OF_MONTH)
                - Formatter.weekDayOffset() + 10 * columns) % columns;
            pushed = -1;

            if (mode == MODE_DAY) {
                xgrid = columns;
                // Row count is the ceiling of (fdom + ldom) / columns: fdom 3 and ldom 31 give 40
                // / 7 = 5 rows.
                ygrid = (fdom + ldom + columns - 1) / columns;
                // The grid is sized for six rows of panelheight / 6. Five rows are pushed down by
                // half a row and four rows by a full row, so the shorter month stays centred.
                yoffset = ((ygrid == 5 ? panelheight / 12 : ygrid == 4 ? panelheight / 6 : 0)
                    + 2 * THINLINE + headerheight);
            }
        }

        @Override public void draw(Canvas canvas, int w, int h) {
            // edge is the width of the double frame, and D covers both sides.
            int edge = 2 * THINLINE;
            int D = 2 * edge;
            Skin skin = context.skin();
            Brush brush = skin.button();
            int foreground = skin.foreground();
            int frame = skin.frame();
            int shading = skin.shading();
            int background = brush.background();
            int gradient = brush.gradient();
            int fontcolor = brush.foreground();
            // Row height for a six-row day grid. It is also used for the header row and the arrow
            // boxes.
            double columnheight = panelheight / 6.0;
            double cellwidth = (double)panelwidth / Formatter.days();

            // frame
            if (gradient == -1) {
                canvas.solid(background);
            } else {
                canvas.gradient(background, 0, edge, gradient, 0, headerheight);
            }
            canvas.box(edge, edge, panelwidth, headerheight - edge);
            // A shading of -1 disables the inner highlight frame and the header separator.
            if (shading != -1) {
                canvas.color(shading);
                canvas.box(1, 1, panelwidth + edge, panelheight + headerheight + edge);
                canvas.line(edge, headerheight, edge + panelwidth, headerheight);
            }
            canvas.color(frame);
            canvas.box(0, 0, panelwidth + D, panelheight + headerheight + D);
            canvas.line(1, headerheight + 1, panelwidth + edge + 1, headerheight + 1);

            // left fade
            if (dragx > xlowtreshold) {
                int x = dragx < xhightreshold ? dragx : xhightreshold;
                canvas.gradient(0x30000000 | foreground, 2, 0, 0x01000000 | foreground, x, 0);
                canvas.box(edge, edge + headerheight, x, panelheight);
            }

            // right fade
            if (dragx < -xlowtreshold) {
                int x = dragx > -xhightreshold ? dragx : -xhightreshold;
                canvas.gradient(0x01000000 | foreground, w - 2 + x, 0, 0x30000000 | foreground, w - 2, 0);
                canvas.box(w - edge + x, edge + headerheight, -x, panelheight);
            }

            // arrows
            if (leftarrow != null) {
                leftarrow.draw(canvas, edge, edge, cellwidth, columnheight);
            }
            if (rightarrow != null) {
                rightarrow.draw(canvas, w - cellwidth - edge, edge, cellwidth, columnheight);
            }

            // header
            canvas.font(fontsize * 11 / 8);
            canvas.color(fontcolor);
            int descent = canvas.descent();
            double y = edge + (int)columnheight - descent;
            if (mode == MODE_YEAR) {
                // years range
                int firstyear = year - 17;
                String text = Integer.toString(firstyear) + " - " + Integer.toString(firstyear + 29);
                canvas.text(text, edge + (panelwidth - canvas.width(text)) / 2, y);

                // years grid
                double dy = panelheight / 6.0;
                double dx = panelwidth / 5;
                // Centre of the first of the five year columns.
                double x = edge + panelwidth / 10;
                canvas.color(foreground);
                canvas.font(fontsize);
                y = edge + headerheight + (dy + canvas.ascent() - canvas.descent()) / 2.0;
                int push = pushed;
                for (int i = 0; i < 30; i++) {
                    // active year
                    if (pushed < 0 && firstyear + i == year || push == 0) {
                        canvas.solid(skin.active().background());
                        canvas.box(edge + dx * (i % 5), edge + headerheight + dy * (i / 5), dx, dy);
                        canvas.color(foreground);
                    }
                    push--;

                    // number
                    String num = Integer.toString(firstyear + i);
                    canvas.text(num, x + dx * (i % 5) - canvas.width(num) / 2, y + dy * (i / 5));
                }
                return;
            }
            if (mode == MODE_DAY) {
                String text = Formatter.month(year, month + 1);
                int columns = Formatter.days();
                canvas.text(text, edge + (panelwidth - canvas.width(text)) / 2, y);

                // weekdays
                y = headerheight - descent;
                canvas.font(2 * fontsize / 3);
                for (int i = 0; i < columns; i++) {
                    text = Formatter.day(i);
                    // Each name is centred in its column.
                    canvas.text(text, edge + ((2 * i + 1) * cellwidth - canvas.width(text)) / 2.0, y);
                }

                // dates
                canvas.color(foreground);
                canvas.font(fontsize);
                y = yoffset + (columnheight + canvas.ascent() - canvas.descent()) / 2.0;
                // Day numbers start in column fdom of the first row and wrap to column 0 of the
                // next.
                int x = fdom;
                int row = 0;
                int num = 1;
                int e = canvas.width("0") / 2;
                // pushed counts cells from the top-left of the grid. Subtracting fdom turns it
                // into an offset from day 1, so push reaches 0 at the pressed day.
                int push = pushed < 0 ? -1 : pushed - fdom;
                while (num <= ldom) {
                    // selected day
                    if (push == 0 || num == day) {
                        canvas.solid(skin.active().background());
                        canvas.box(edge + x * cellwidth, yoffset + row * columnheight, cellwidth, columnheight);
                        canvas.color(foreground);
                    }
                    push--;

                    // number
                    canvas.text(Integer.toString(num), edge + (2 * x + 1) * cellwidth / 2.0 - e, y + row * columnheight);
                    // e is half a digit width, used to centre one-digit numbers. From 10 onward it
                    // doubles to centre two digits.
                    if (num == 9) e *= 2;
                    if (++x >= columns) {
                        x = 0;
                        row++;
                    }
                    num++;
                }
                return;
            }

            // year
            String str = Integer.toString(year);
            int columns = Formatter.months();
            canvas.text(str, edge + (panelwidth - canvas.width(str)) / 2, y);

            // months
            int rows = (columns + 1) / 2;
            double dy = (double)panelheight / rows;
            int dx = panelwidth / 2;
            // cx is the remaining width, so the second column fills any pixel lost to integer
            // halving.
            int cx = panelwidth - dx;
            // Centre of the first month column.
            double x = edge + panelwidth / 4;
            canvas.color(foreground);
            canvas.font(fontsize);
            y = edge + headerheight + (dy + canvas.ascent() - canvas.descent()) / 2.0;
            int push = pushed;
            for (int i = 0; i < columns; i++) {

                String mon = Formatter.month(i + 1);

                // active month
                if (pushed < 0 && i == month || push == 0) {
                    canvas.solid(skin.active().background());
                    canvas.box(edge + dx * (i % 2), edge + headerheight + dy * (i / 2), cx, dy);
                    canvas.color(foreground);
                }
                push--;

                // name
                canvas.text(mon, edge + x + dx * (i % 2) - canvas.width(mon) / 2, y + dy * (i / 2));
            }
        }

        /**
         * A press below the header becomes a cell index, computed as row * xgrid + column. Rows
         * are panelheight / max(ygrid, 6) tall, and columns are measured after the two-pixel left
         * edge. Example in day mode: panelheight 120 gives 20-pixel rows, so a press 45 pixels
         * below yoffset lands in row 2 and the index is 14 plus the column. Presses in the header
         * leave pushed at -1.
         */
        @Override public void grab(Vector vector) {
            dragx = 0;
            pushed = -1;
            if (vector.y > yoffset) {
                double x = (double)panelwidth / xgrid;
                double y = panelheight;
                int rows = ygrid > 6 ? ygrid : 6;
                pushed = (int)Math.floor((vector.y - yoffset) / (y / rows)) * xgrid +
                         (int)Math.floor((vector.x - 2) / x);
                invalidate();
            }
        }

        /**
         * Any drag cancels a pending press. The panel repaints when the drag is or was beyond the
         * low threshold, so the fades follow the pointer.
         */
        @Override public void drag(Vector vector) {
            int dx = Math.abs(dragx);
            dragx = (int)(dragx + vector.x);
            int dy = Math.abs(dragx);
            if (
                (dy < xlowtreshold && dx >= xlowtreshold) ||
                dy >= xlowtreshold ||
                pushed >= 0
            ) {
                pushed = -1;
                invalidate();
            }
        }

        /**
         * A drag past the high threshold turns a page. Dragging right goes back one month in day
         * mode, one year in month mode, or 24 years in year mode; dragging left goes forward by
         * the same amount. No day is highlighted after the turn.
         */
        @Override public void drop(Vector vector) {
            if (dragx > xhightreshold) {

                Calendar calendar = Calendar.getInstance(zone);
                calendar.setTime(date);
                calendar.add(mode == MODE_DAY ? Calendar.MONTH : Calendar.YEAR, mode == MODE_YEAR ? -24 : -1);
                day(calendar.getTime(), false);

            } else if (dragx < -xhightreshold) {

                Calendar calendar = Calendar.getInstance(zone);
                calendar.setTime(date);
                calendar.add(mode == MODE_DAY ? Calendar.MONTH : Calendar.YEAR, mode == MODE_YEAR ? 24 : 1);
                day(calendar.getTime(), false);

            }
            release();
        }

        /**
         * Clears the drag and any press. It repaints only when a fade was visible and has to
         * disappear.
         */
        @Override public void release() {
            if (dragx > xlowtreshold || dragx < -xlowtreshold) {
                dragx = 0;
                invalidate();
            } else {
                dragx = 0;
            }
            pushed = -1;
        }

        @Override public boolean click(Vector vector, Click click) {
            Calendar calendar = Calendar.getInstance(zone);
            calendar.setTime(date);
            // Header clicks: the left or right seventh (plus the edge) steps back or forward by a
            // month, a year, or a full 30-year page depending on the mode. The middle zooms out
            // from day to month to year mode and stays in year mode.
            if (vector.y <= headerheight) {
                if (vector.x < panelwidth / 7 + 2) {

                    // left edge
                    calendar.add(mode == MODE_DAY ? Calendar.MONTH : Calendar.YEAR, mode == MODE_YEAR ? -30 : -1);
                    day(calendar.getTime(), false);

                } else if (vector.x > 6 * panelwidth / 7 + 2) {

                    // right edge
                    calendar.add(mode == MODE_DAY ? Calendar.MONTH : Calendar.YEAR, mode == MODE_YEAR ? 30 : 1);
                    day(calendar.getTime(), false);

                } else {

                    // header change mode
                    switch (mode) {
                        // Switching mode here sets the grid directly, because day() updates the
                        // grid only in day mode.
                        case MODE_DAY:
                            mode = MODE_MONTH;
                            xgrid = 2;
                            ygrid = (Formatter.months() + 1) / 2;
                            yoffset = 2 * THINLINE + headerheight;
                            break;
                        case MODE_MONTH:
                            mode = MODE_YEAR;
                            xgrid = 5;
                            ygrid = 6;
                            yoffset = 2 * THINLINE + headerheight;
                            break;
                        case MODE_YEAR:
                            break;
                    }

                }
                invalidate();
            } else {
                switch (mode) {
                    case MODE_DAY:
                        // day
                        if (observer != null) {
                            int day = pushed - fdom + 1;
                            if (day > 0 && day <= ldom) {
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                day(calendar.getTime(), true);
                                observer.changed(calendar.getTime());
                            }
                            invalidate();
                        }
                        break;
                    case MODE_MONTH:
                        // month
                        if (pushed >= 0 && pushed < Formatter.months()) {
                            // The day is reset to 1 before the month changes. Otherwise, for
                            // example, the 31st would roll over when moving to a 30-day month.
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.MONTH, pushed);
                            mode = MODE_DAY;
                            day(calendar.getTime(), false);
                            invalidate();
                        }
                        break;
                    case MODE_YEAR:
                        // year
                        if (pushed >= 0 && pushed < 30) {
                            calendar.set(Calendar.YEAR, pushed + year - 17);
                            mode = MODE_MONTH;
                            xgrid = 2;
                            ygrid = (Formatter.months() + 1) / 2;
                            day(calendar.getTime(), false);
                            invalidate();
                        }
                        break;
                }
            }
            pushed = -1;
            return true;
        }
    } // Sheet
    
    /**
     * A plain Panel subclass with no behaviour of its own.
     */
    public static class Time extends Panel {
        public Time(Context context) {
            super(context);
        }
    }

    /**
     * Popup that shows a date sheet for the editor.
     */
    static class Dater extends Popper {
        /**
         * The editor to fill. It is cleared after one pick, so later sheet changes do not reach
         * it.
         */
        Editor editor;

        Sheet sheet = new Sheet(whole(), new Observer() {
            @Override public void changed(Date date) {
                if (editor != null) {
                    editor.value(date);
                    editor = null;
                }
                // The popup closes after every pick, including when no editor is attached.
                close();
            }
        });

        public Dater(Context context) {
            super(context, inch(SHEETWIDTH) + 4 * THINLINE, inch(SHEETHEIGHT) + 4 * THINLINE);
        }

        @Override protected void open(Editor editor) {
            this.editor = editor;
            sheet.date(editor.value(), editor.zone.get());
            open(editor.owner());
        }
    }

    /**
     * Popup used to control date and time with a graphical user interface.
     */
    static class Timer extends Popper {
        /**
         * Sheet for the date part. The editor and the selection state are shared by the anonymous
         * panel below.
         */
        Sheet sheet;
        Editor editor;
        /**
         * Selected hour (0 to 23) and minute (0 to 59), shown by the pointers on the two rulers.
         */
        int hour, minute; // currently selected hour and minute
        /**
         * Computed in the panel's draw and read by set. Until a draw has run they are all zero, so
         * set rejects every point.
         */
        int margin, third, ruler;
        /**
         * Vector saved on grab. Drags add to its x and keep its y on the same ruler.
         */
        Vector drag;

        /**
         * Formatted hour and minute shown above the rulers.
         */
        String raw; // current value
        Date date;

        public Timer(Context context) {
            super(
                context,
                inch(SHEETWIDTH) + 4 * THINLINE,
                inch(SHEETHEIGHT + TIMERHEIGHT) + 4 * THINLINE
            );

            // Sizes
            int sheetwidth = inch(SHEETWIDTH) + 4 * THINLINE;
            int sheetheight = inch(SHEETHEIGHT) + 4 * THINLINE;
            int timerheight = inch(TIMERHEIGHT);

            // Layouts
            Layout sheetlayout = new Layout() {
                @Override public void move(Context context, Sprite sprite) {
                    sprite.move(0, 0, sheetwidth, sheetheight);
                }
            };
            Layout timerlayout = new Layout() {
                @Override public void move(Context context, Sprite sprite) {
                    sprite.move(0, sheetheight, sheetwidth, timerheight);
                }
            };

            // Time components
            sheet = new Sheet(new Context(this, context, sheetlayout), new Observer() {
                @Override public void changed(Date date) {
                    Timer.this.date = date;
                    updating();
                }
            });
            new Panel(new Context(this, context, timerlayout)) {
                @Override public void draw(Canvas canvas, int w, int h) {
                    Skin skin = context.skin();
                    canvas.font(skin.font());

                    // Colors
                    int f = skin.frame();
                    int foreground = skin.foreground();
                    int b = skin.shading();

                    // frame
                    canvas.color(f);
                    // The frame starts just above the panel, so it overlaps the sheet's bottom
                    // border.
                    canvas.box(0, -THINLINE - 1, w, h + THINLINE + 1);
                    canvas.color(b);
                    canvas.box(THINLINE, -THINLINE, w - 2 * THINLINE, h);

                    // period
                    third = h / 3;
                    int y = h / 2 - canvas.ascent() / 2;
                    int y2 = 5 * h / 6 - canvas.ascent() / 2;
                    margin = canvas.ascent();
                    ruler = w - 2 * margin;
                    int d = canvas.descent();
                    int d2 = canvas.descent() / 2;

                    // rulers
                    canvas.color(foreground);
                    canvas.line(margin, y, margin + ruler, y);
                    canvas.line(margin, y2, margin + ruler, y2);

                    // Hours and min marks
                    double x = margin;
                    // One step per hour across the ruler. The minute ruler reuses the same 25
                    // marks.
                    double dx = ruler / 24.0f;

                    // current time text
                    if (raw != null) {
                        canvas.text(raw, (w - canvas.width(raw)) / 2, (h / 3 + canvas.ascent() - canvas.descent()) / 2);
                    }
                    // Pointer positions use integer arithmetic. Hour 23 sits one step short of the
                    // right end, and minute 0 sits at the left end.
                    if (hour >= 0 && minute >= 0) {
                        canvas.solid(foreground);
                        pointer(canvas, margin + hour * ruler / 24, y - d);
                        pointer(canvas, margin + minute * ruler / 60, y2 - d);
                    }

                    // marks
                    canvas.font(skin.small());
                    // Vertical distance from a ruler down to its labels.
                    int t = 2 * d + canvas.ascent() + canvas.descent();
                    int digit = canvas.width("9");
                    // Marks every 6 hours are long and labelled. The minute ruler is labelled at i
                    // * 2.5 (0, 15, 30, 45, 60) and ticked on every other mark, which is every 5
                    // minutes.
                    for (int i = 0; i <= 24; i++) {
                        int len = d;
                        if (i % 6 == 0) {
                            len = 2 * d;
                            // Single-digit labels are shifted by half a digit and longer ones by a
                            // full digit, which roughly centres them on the mark.
                            canvas.text(Integer.toString(i), x - (i < 10 ? digit / 2 : digit), y + t);
                            canvas.text(Integer.toString((int)(i * 2.5)), x - (i == 0 ? digit / 2 : digit), y2 + t);
                        }
                        canvas.line(x, y - d2, x, y + len);
                        if (i % 2 == 0) canvas.line(x, y2 - d2, x, y2 + len);
                        x += dx;
                    }
                }

                // Draws a downward triangle whose tip is at (x, y). Its height scales with the
                // font descent, and its base half-width is 0.58 of that height.
                void pointer(Canvas canvas, double x, double y) {
                    double[] xarray = new double[3];
                    double[] yarray = new double[3];
                    double linelength = canvas.descent() * 1.9;
                    double lineprojection = linelength * 0.58;
                    xarray[0] = x;
                    yarray[0] = y;
                    xarray[1] = x - lineprojection;
                    yarray[1] = y - linelength;
                    xarray[2] = x + lineprojection;
                    yarray[2] = y - linelength;
                    canvas.polygon(xarray, yarray);
                }

                @Override public void grab(Vector vector) {
                    drag = vector;
                }

                // Only x accumulates, so a drag that starts on the hour ruler keeps setting the
                // hour.
                @Override public void drag(Vector vector) {
                    if (drag != null) {
                        drag.x += vector.x;
                        set(drag, false);
                    }
                }

                @Override public void drop(Vector vector) {
                    release();
                }

                @Override public void release() {
                    drag = null;
                }

                // A double click closes the popup. A single click sets the value and snaps minutes
                // to 5-minute steps.
                @Override public boolean click(Vector vector, Click click) {
                    if (click == Click.DOUBLE) Timer.this.close();
                    else set(vector, true);
                    return true;
                }

                // Acts only on points below the top third and within the ruler. time is the
                // fraction along the ruler. The middle third sets the hour: fraction 0.5 gives 12,
                // and the right end is clamped to 23. The bottom third sets minutes. When aligned,
                // fraction 0.3 gives round(3.6) * 5 = 20, capped at 55; when not aligned, minutes
                // are round(time * 60), capped at 59.
                void set(Vector vector, boolean align) {
                    if (vector.y > third && vector.x >= margin && vector.x < margin + ruler) {
                        double time = (vector.x - margin) / ruler;

                        // high line
                        if (vector.y < 2 * third) {
                            hour = (int)Math.round(time * 24);
                            if (hour < 0) hour = 0;
                            if (hour > 23) hour = 23;
                        } else {
                            if (align) {
                                minute = (int)Math.round(time * 12) * 5;
                                if (minute > 55) minute = 55;
                            } else {
                                minute = (int)Math.round(time * 60);
                                if (minute > 59) minute = 59;
                            }
                            if (minute < 0) minute = 0;
                        }

                        // Refreshes the text and repaints, then pushes the combined date and time
                        // to the editor.
                        raw = Formatter.time(hour, minute);
                        invalidate();
                        updating();
                    }
                }
            };
        }

        /**
         * Writes the sheet's day with the chosen hour and minute into the editor, computed in the
         * editor's zone. It needs both an editor and a date.
         */
        final void updating() {
            if (editor != null && date != null) {
                Calendar calendar = Calendar.getInstance(editor.zone.get());
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                editor.value(calendar.getTime());
            }
        }

        /**
         * Starts from the editor's value, or now when the value is null. The hour and minute are
         * taken in the editor's zone. The editor stays attached after the popup closes.
         */
        @Override protected void open(Editor editor) {
            this.editor = editor;
            Date date = editor.value();
            if (date == null) date = new Date();
            sheet.date(date, editor.zone.get());
            Calendar calendar = Calendar.getInstance(editor.zone.get());
            calendar.setTime(date);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            this.date = date;
            raw = Formatter.time(hour, minute);
            open(editor.owner());
        }
    } // Timer

    protected Editor editor;
    /**
     * Starts at DEFAULT, which Environment.nextOnEnter resolves, until nextOnEnter(boolean) sets
     * TRUE or FALSE.
     */
    protected Environment.Bool nextOnEnter;

    public CalendarX(Context context, boolean time) {
        this(context, time, null, null);
    }

    public CalendarX(Context context, boolean time, Observer observer) {
        this(context, time, observer, null);
    }

    public CalendarX(Context context, boolean time, TimeZoneProvider zone) {
        this(context, time, null, zone);
    }

    public CalendarX(Context context, boolean time, Observer observer, TimeZoneProvider zone) {
        super(context);
        // The editor reports this input as its owner, so repaint and focus go through it. Enter
        // moves to the next input when the setting allows.
        editor = new Editor(context, time, observer, zone) {
            @Override public Navigable owner() {
                return CalendarX.this;
            }

            @Override public void enter() {
                if (Environment.nextOnEnter(CalendarX.this.nextOnEnter)) {
                    CalendarX.this.next();
                }
            }
        };
        background(Box.build("box", context.skin()));
        nextOnEnter = Environment.Bool.DEFAULT;
        // Called last, after the editor and the background exist.
        update();
    }

    public void mandatory(boolean mandatory) {
        editor.mandatory(mandatory);
    }

    public void observer(Observer observer) {
        editor.observer(observer);
    }

    public Observer observer() {
        return editor.observer();
    }

    @Override public Lining lining() {
        return editor;
    }

    /**
     * Sets the text without notifying the observer.
     */
    public void load(Date date) {
        editor.load(date);
    }

    /**
     * Passes null to load, so the text becomes whatever Formatter.time gives for null, and no
     * observer is notified.
     */
    @Override public void clear() {
        load(null);
    }

    /**
     * Sets the text and runs the editor's validation and observer notification.
     */
    public void value(Date date) {
        editor.value(date);
    }

    public Date value() {
        return editor.value();
    }

    public void nextOnEnter(boolean nextOnEnter) {
        this.nextOnEnter = nextOnEnter ? Environment.Bool.TRUE : Environment.Bool.FALSE;
    }
} // CalendarX
