/*
 * Holds per-sport settings behind one abstract type. Each nested subclass fills a string map and
 * an integer map with fixed resource names, file extensions and numbers. It also writes default
 * values into a per-sport Preferences store, builds its PlayerHeight lazily, and decides whether a
 * point on a field template counts as a goal spot. factory(id) builds the subclass for one sport
 * bit, and every constructor records the new object in the static instance, so instance() returns
 * whichever sport was built last. string, integer, bool and real read only the fixed maps and fall
 * back to a default, while define, file and files read and write the Preferences store.
 */
package evlelix.coach.utils;

import evlelix.coach.draw.field.Template;
import evlelix.coach.draw.player.PlayerHeight;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ez az osztály a szabályozható méréseket és a specifikus stringeket
 * tartalmazza.
 */
public abstract class Sport
{

    /**
     * Keys into the integer map. Subclasses store values under the same literal strings, so a
     * lookup such as integer(HIGHLIGHT_BACKGROUND) finds them.
     */
    static public final String HIGHLIGHT_BACKGROUND = "highlight_background";
    static public final String HIGHLIGHT_PRING_BACKGROUND = "highlight_print_background";
    static public final String EDITOR_TEXT_COLOR = "editor_text_color";
    static public final String FLOATING_BUTTON = "floating_button";

    /**
     * Each sport id is a distinct bit, so ids can be OR-ed into masks for match; for example
     * SOCCER | HANDBALL is 3.
     */
    static public final int SOCCER = 0x00000001;
    static public final int HANDBALL = 0x00000002;
    static public final int BASKETBALL = 0x00000004;
    static public final int KORFBALL = 0x00000008;
    static public final int FRISBEE = 0x00000010;
    static public final int HOCKEY = 0x00000020;
	static public final int WATEPOLO = 0x00000040;
    static public final int VOLLEYBALL = 0x00000080;


    /**
     * Only Football uses this value, and only as its oid; its id stays SOCCER.
     */
    static public final int FOOTBALL_X = 0x10000000;
    /**
     * OTHERS has every bit from 0x40 upward set, so it covers WATEPOLO, VOLLEYBALL and FOOTBALL_X
     * but none of the six lower sport bits. ALL shares a bit with every id.
     */
    static public final int OTHERS = 0xffffffC0;
    static public final int ALL = 0xffffffff;



    /**
     * Builds a new object for exactly one listed id. Any other value, including a mask such as ALL
     * or OTHERS, returns null. Because each constructor overwrites the static instance, every
     * successful call also changes what instance() returns.
     */
    static public Sport factory(int id)
    {
        switch (id)
        {
            case SOCCER:
                return new Soccer();
            case HANDBALL:
                return new Handball();
            case BASKETBALL:
                return new Basketball();
            case KORFBALL:
                return new Korfball();
            case FRISBEE:
                return new Frisbee();
            case HOCKEY:
                return new Hockey();
            case VOLLEYBALL:
                return new Volleyball();
            case FOOTBALL_X:
                return new Football();
        }
        return null;
    }



    /**
     * Written by every constructor, so it is null until the first sport is built and afterwards
     * refers to the most recently constructed one.
     */
    static Sport instance;

    static public Sport instance()
    {
        return instance;
    }

    /**
     * Private, so only the nested subclasses can extend Sport. Their constructor bodies call
     * stringz.put, integerz.put and define, which rely on the maps and the store created here
     * before the subclass body runs. id and oid start equal.
     */
    private Sport(int id)
    {
        instance = this;
        this.oid = id;
        this.id = id;

        stringz = new HashMap<String, String>();
        integerz = new HashMap<String, Integer>();

        // The store name embeds the numeric id, e.g. sport_2.properties for HANDBALL and
        // sport_1.properties for SOCCER. Sports with different ids therefore keep separate stored
        // values.
        preferences = new Preferences("sport_"  + Integer.toString(id) + ".properties");

    }

    /**
     * A sport méreteinek lekérdezéséhez szükséges super class definíciója
     */
    abstract public PlayerHeight player();
    /**
     * Returns whether point v on template t counts as a goal spot. The subclasses that test
     * anything measure v along the field and across it from the centre line, swapping x and y
     * depending on t.landscape().
     */
    abstract public boolean goal(Template t, Vertex v);

    /**
     * Soccer settings. This is also the base of Football, which runs this constructor and so
     * inherits everything written here.
     */
    static public class Soccer extends Sport
    {
        /**
         * One PlayerHeight per subclass, shared by all its instances and built on the first
         * player() call.
         */
        static PlayerHeight heights;
        Soccer()
        {
            super(SOCCER);

            stringz.put("title", "ZenleTix");
            stringz.put("product", "ZenleTix \u00ae");
            stringz.put("icon", "soccer/icon.png");
            stringz.put("logo", "soccer/logo.png");
            stringz.put("doc_logo", "soccer/doc_logo.png");
            stringz.put("animation_ball_line_active", "image/x_labda_animacio_negativ.png");
            stringz.put("animation_ball_line_inactive", "image/x_labda_animacio.png");
            stringz.put("animation_ball_line_title", "drawer_cutter_save_animation_ballline");
            stringz.put("launcher", "soccer/login.jpg");
            stringz.put("background", "soccer/background.jpg");
            stringz.put("players", "soccer/players.txt");
            stringz.put("credit", "Puskás Aréna");
            stringz.put("drawing_extension", ".mssd");
            stringz.put("template_extension", ".msst");
            stringz.put("file_type", "");
            stringz.put("ball_3d", "soccer-ball");
            stringz.put("standard_player", "standing");
            stringz.put("tutorial", "tutorial");

            // Numbers read back through integer(). Keys not put here read as the caller's default,
            // so integer("arrow_longstick") is 0 for this sport.
            integerz.put("tutorial_sheets", 8);
            integerz.put("buoytype", 0);
            integerz.put("arrow_height_ball", 0);
            integerz.put("arrow_basket_height", -1);
            integerz.put("player_chooser_size", 5);
            integerz.put("player_view_length", 15);

            // These strings live in stringz and are separate from the integer values stored under
            // the same key names in preferences below.
            stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
            stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
            stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
            stringz.put("pref_arrow_shot", "drawer_preference_shot_arrow");

            integerz.put("highlight_background", 0x001C903A);
            integerz.put("highlight_print_background", 0x001C903A);
            integerz.put("editor_text_color", 0x00A0FFA0);
            integerz.put(FLOATING_BUTTON, 0x0000A000);


            // define writes each default only if the key is not yet in the store, so a value
            // already held there wins over these numbers.
            define("pref_unit", 1);
            define("pref_tools", 1);
            define("pref_arrow_run", 131074);
            define("pref_arrow_runball", 131075);
            define("pref_arrow_ball", 131072);
            define("pref_arrow_shot", 131073);
            define("pref_smart_line_color", 2);
            define("pref_auto_numbering", 1);
            define("pref_print_mode", 1);
            define("BuoyCreatorButtonType", 0);
            define("ball_type", 1);
            // The pref_arrow_* entries are defined first, so these reads see either the stored
            // value or the default just written. Once ArrowCreatorButtonType0 is in the store,
            // define leaves it unchanged, even if pref_arrow_run changes later.
            define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run") );
            define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
            define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
            define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));
        }

        @Override
        public PlayerHeight player()
        {
            // Built on first use and then reused. The two constructor numbers differ between
            // sports, e.g. 1800 and 1700 here against 1950 and 1800 for Basketball.
            if (heights == null)
            {
                heights = new PlayerHeight(1800, 1700){
                    @Override
                    public double width(double width, double height, double elev)
                    {
                        // Scales the width by (480 + (height - 1) * base1() * elev) / (480 *
                        // height). With height 1 the factor is 1 whatever elev is. With elev 0 it
                        // reduces to width / height, so width 10 and height 2 give 5. A height of
                        // 0 divides a double by zero, giving an infinite or NaN result.
                        return width * ( 480.0 + (height - 1.0) * base1() * elev ) / (480.0 * height);
                    }
                };
            }
            return heights;
        }

        // near either end line and within the goal's reach of the centre line
        @Override
        public boolean goal(Template t, Vertex v)
        {
            // length runs along the field and width is the distance across from the centre line,
            // so the same test works for either orientation of the template.
            double length = t.landscape()? v.x : v.y;
            double width = Math.abs((t.width().value() / 2) - (t.landscape() ? v.y : v.x));
            // Example: a landscape template 105 by 68 and v = (1.0, 36) give length 1 < 1.5 and
            // width |34 - 36| = 2 < 5, so true. Both bounds are strict, so a length of exactly 1.5
            // gives false.
            if ((length < 1.5 || length > t.length().value() - 1.5) && width < 5){
                return true;
            }
            return false;
        }
    }

    /**
     * Runs Soccer's constructor first, so it keeps Soccer's id, preferences file, defaults, player
     * heights and goal test, and replaces only four strings. id() returns SOCCER while
     * originalid() returns FOOTBALL_X. match(FOOTBALL_X) is false, since 1 & 0x10000000 is 0.
     */
    static public class Football extends Soccer
    {
    public Football()
    {
        stringz.put("title", "MyFootballSystem");
        stringz.put("product", "MyFootballSystem \u00ae");
        stringz.put("logo", "football/logo.png");
        stringz.put("launcher", "football/login.jpg");
        // Overwrites the oid that Sport's constructor set to SOCCER; id keeps SOCCER.
        oid = FOOTBALL_X;
    }
    }

    /**
     * Handball settings with its own id, and hence its own preferences file, plus a narrower goal
     * test than Soccer's.
     */
    static public class Handball extends Sport
    {
        static PlayerHeight heights;
        public Handball()
        {
            super(HANDBALL);

            stringz.put("title", "MyHandballSystem");
            stringz.put("product", "MyHandballSystem \u00ae");
            stringz.put("icon", "handball/icon.png");
            stringz.put("logo", "handball/logo.png");
            stringz.put("doc_logo", "handball/doc_logo.png");
            stringz.put("animation_ball_line_active", "image/x_kezilabda_animacio_negativ.png");
            stringz.put("animation_ball_line_inactive", "image/x_kezilabda_animacio.png");
            stringz.put("animation_ball_line_title", "drawer_cutter_save_animation_ballline");
            stringz.put("launcher", "handball/login.jpg");
            stringz.put("background", "handball/background.jpg");
            stringz.put("players", "handball/players.txt");
            stringz.put("drawing_extension", ".mhsd");
            stringz.put("template_extension", ".mhst");
            stringz.put("file_type", "");
            stringz.put("ball_3d", "handball-ball");
            stringz.put("standard_player", "standing");
            stringz.put("tutorial", "tutorial/handball");

            integerz.put("tutorial_sheets", 6);


            // Unlike Soccer, a non-zero arrow_height_ball; arrow_basket_height is -1, which bool()
            // reads as false.
            integerz.put("buoytype", 2);
            integerz.put("arrow_height_ball", 1600);
            integerz.put("arrow_basket_height", -1);
            integerz.put("player_chooser_size", 5);
            integerz.put("player_view_length", 7);

            stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
            stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
            stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
            stringz.put("pref_arrow_shot", "drawer_preference_throw_arrow");

            integerz.put("highlight_background", 0x0012AFEA);
            integerz.put("highlight_print_background", 0x001288E0);
            integerz.put("editor_text_color", 0x00C0C0FF);
            integerz.put(FLOATING_BUTTON, 0x000000F0);


            define("pref_unit", 1);
            define("pref_tools", 1);
            // The four arrow defaults are a different arrangement of the same four values Soccer
            // uses: here run gets the value Soccer gives to ball, and ball gets Soccer's run
            // value.
            define("pref_arrow_run", 131072);
            define("pref_arrow_runball", 131075);
            define("pref_arrow_ball", 131074);
            define("pref_arrow_shot", 131073);
            define("pref_smart_line_color", 2);
            define("pref_auto_numbering", 1);
            define("pref_print_mode", 1);
            define("BuoyCreatorButtonType", 2);
            define("ball_type", 2);
            define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run") );
            define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
            define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
            define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));
            // A fifth button type with a fixed default rather than one copied from a pref_arrow_*
            // entry.
            define("ArrowCreatorButtonType4", 131079);
        }

        @Override
        public PlayerHeight player()
        {
            if (heights == null)
            {
                heights = new PlayerHeight(1850, 1750){
                    @Override
                    public double width(double width, double height, double elev)
                    {
                        return width * ( 480.0 + (height - 1.0) * base1() * elev ) / (480.0 * height);
                    }
                };
            }
            return heights;
        }

        // near either end line and within the goal's reach of the centre line
        @Override
        public boolean goal(Template t, Vertex v)
        {
            double length = t.landscape()? v.x : v.y;
            double width = Math.abs((t.width().value() / 2) - (t.landscape() ? v.y : v.x));
            // Example: a landscape template 40 by 20 and v = (39.5, 11) give 39.5 > 39 and |10 -
            // 11| = 1 < 2, so true; v = (39.5, 12.5) fails because the width is 2.5.
            if ((length < 1 || length > t.length().value() - 1) && width < 2){
                return true;
            }
            return false;
        }
    }

    /**
     * Its numbers, defaults and goal test equal Handball's. It differs in titles, file paths,
     * extensions and tutorial folder, and its own id gives it a separate preferences file.
     */
    static public class Volleyball extends Sport
    {
        static PlayerHeight heights;
        public Volleyball()
        {
            super(VOLLEYBALL);

            stringz.put("title", "MyVolleyballSystem");
            stringz.put("product", "MyVolleyballSystem \u00ae");
            stringz.put("icon", "volleyball/icon.png");
            stringz.put("logo", "volleyball/logo.png");
            stringz.put("doc_logo", "volleyball/doc_logo.png");
            stringz.put("animation_ball_line_active", "image/x_kezilabda_animacio_negativ.png");
            stringz.put("animation_ball_line_inactive", "image/x_kezilabda_animacio.png");
            stringz.put("animation_ball_line_title", "drawer_cutter_save_animation_ballline");
            stringz.put("launcher", "volleyball/login.jpg");
            stringz.put("background", "volleyball/background.jpg");
            stringz.put("players", "volleyball/players.txt");
            stringz.put("drawing_extension", ".vhsd");
            stringz.put("template_extension", ".vhst");
            stringz.put("file_type", "");
            stringz.put("ball_3d", "handball-ball");
            stringz.put("standard_player", "standing");
            stringz.put("tutorial", "tutorial/volleyball");

            integerz.put("tutorial_sheets", 6);


            integerz.put("buoytype", 2);
            integerz.put("arrow_height_ball", 1600);
            integerz.put("arrow_basket_height", -1);
            integerz.put("player_chooser_size", 5);
            integerz.put("player_view_length", 7);

            stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
            stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
            stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
            stringz.put("pref_arrow_shot", "drawer_preference_throw_arrow");

            integerz.put("highlight_background", 0x0012AFEA);
            integerz.put("highlight_print_background", 0x001288E0);
            integerz.put("editor_text_color", 0x00C0C0FF);
            integerz.put(FLOATING_BUTTON, 0x000000F0);


            define("pref_unit", 1);
            define("pref_tools", 1);
            define("pref_arrow_run", 131072);
            define("pref_arrow_runball", 131075);
            define("pref_arrow_ball", 131074);
            define("pref_arrow_shot", 131073);
            define("pref_smart_line_color", 2);
            define("pref_auto_numbering", 1);
            define("pref_print_mode", 1);
            define("BuoyCreatorButtonType", 2);
            define("ball_type", 2);
            define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run") );
            define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
            define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
            define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));
            define("ArrowCreatorButtonType4", 131079);
        }

        @Override
        public PlayerHeight player()
        {
            if (heights == null)
            {
                heights = new PlayerHeight(1850, 1750){
                    @Override
                    public double width(double width, double height, double elev)
                    {
                        return width * ( 480.0 + (height - 1.0) * base1() * elev ) / (480.0 * height);
                    }
                };
            }
            return heights;
        }

        // near either end line and within the goal's reach of the centre line
        @Override
        public boolean goal(Template t, Vertex v)
        {
            double length = t.landscape()? v.x : v.y;
            double width = Math.abs((t.width().value() / 2) - (t.landscape() ? v.y : v.x));
            // Same thresholds as Handball: within 1 of either end and within 2 of the centre line,
            // both strict.
            if ((length < 1 || length > t.length().value() - 1) && width < 2){
                return true;
            }
            return false;
        }
    }

    /**
     * Basketball settings; goal tests a small circle around a point near each end instead of a
     * rectangle.
     */
    static public class Basketball extends Sport
    {
        static PlayerHeight heights;

        public Basketball()
        {
            super(BASKETBALL);

            stringz.put("title", "MyBasketballSystem");
            stringz.put("product", "MyBasketballSystem \u00ae");
            stringz.put("icon", "basketball/icon.png");
            stringz.put("logo", "basketball/logo.png");
            stringz.put("doc_logo", "basketball/doc_logo.png");
            stringz.put("animation_ball_line_active", "image/x_kosárlabda_animacio_negativ.png");
            stringz.put("animation_ball_line_inactive", "image/x_kosárlabda_animacio.png");
            stringz.put("animation_ball_line_title", "drawer_cutter_save_animation_ballline");
            stringz.put("launcher", "basketball/login.jpg");
            stringz.put("background", "basketball/background.jpg");
            stringz.put("players", "basketball/players.txt");
            stringz.put("credit", "");
            stringz.put("drawing_extension", ".mbsd");
            stringz.put("template_extension", ".mbst");
            stringz.put("file_type", "");
            stringz.put("ball_3d", "basketball-ball");
            stringz.put("standard_player", "11_atadas_egykezes_also_fiu");
            stringz.put("tutorial", "tutorial");

            integerz.put("tutorial_sheets", 8);
            integerz.put("buoytype", 0);
            integerz.put("arrow_height_ball", 1600);
            // The only sports here with a non-negative arrow_basket_height are this one (3050) and
            // Korfball (3500); the others store -1.
            integerz.put("arrow_basket_height", 3050);
            // arrow_longstick is put only by this sport, so integer("arrow_longstick") is 0 for
            // every other sport.
            integerz.put("arrow_longstick", 1);
            integerz.put("player_view_length", 7);

            stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
            stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
            stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
            stringz.put("pref_arrow_shot", "drawer_preference_basket_throw_arrow");

            integerz.put("highlight_background", 0x002CA05A);
            integerz.put("highlight_print_background", 0x002CA05A);
            integerz.put("editor_text_color", 0x00F0F0F0);
            integerz.put(FLOATING_BUTTON, 0x0000A000);

            define("pref_unit", 1);
            define("pref_tools", 1);
            define("pref_arrow_run", 131072);
            define("pref_arrow_runball", 131075);
            define("pref_arrow_ball", 131074);
            define("pref_arrow_shot", 131073);
            define("pref_smart_line_color", 2);
            define("pref_auto_numbering", 1);
            define("pref_print_mode", 1);
            define("BuoyCreatorButtonType", 0);
            define("ball_type", 2);
            define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run") );
            define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
            define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
            define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));
        }

        @Override
        public PlayerHeight player()
        {
            if (heights == null)
            {
                heights = new PlayerHeight(1950, 1800){
                    @Override
                    public double width(double width, double height, double elev)
                    {
                        return width * ( 480.0 + (height - 1.0) * base1() * elev ) / (480.0 * height);
                    }
                };
            }
            return heights;
        }


        // within 0.5 of the basket on the nearer half
        @Override
        public boolean goal(Template t, Vertex v)
        {
            double length;
            double width;
            if (t.landscape()){
                length = v.x;
                width = v.y;
            } else {
                length = v.y;
                width = v.x;
            }
            // depth is half the field length. Points on the first half are measured from 1.58 in
            // from the near end, and the rest from 1.58 in from the far end. A point at exactly
            // half length uses the far end.
            double depth = t.length().value() / 2;
            width = Math.abs((t.width().value() / 2) - width);
            if (length < depth) length -= 1.58;
            else length += 1.58 - t.length().value();
            // A squared distance under 0.25 means closer than 0.5. Example: a landscape template
            // 28 by 15 and v = (26.42, 7.5) fall on the far half, so length = 26.42 + 1.58 - 28 =
            // 0 and width = 0, giving 0 < 0.25 and true.
            if ((length * length + width * width) < 0.25 ){
                return true;
            }

            return false;
        }
    }

    /**
     * Korfball settings; its goal test has the same shape as Basketball's but is centred 6.67 in
     * from each end.
     */
    static public class Korfball extends Sport
    {
        static PlayerHeight heights;

        public Korfball()
        {
            super(KORFBALL);


            stringz.put("title", "MyKorfballSystem");
            stringz.put("product", "MyKorfballSystem \u00ae");
            stringz.put("icon", "korfball/icon.png");
            stringz.put("logo", "korfball/logo.png");
            stringz.put("doc_logo", "korfball/doc_logo.png");
            stringz.put("animation_ball_line_active", "image/x_labda_animacio_negativ.png");
            stringz.put("animation_ball_line_inactive", "image/x_labda_animacio.png");
            stringz.put("animation_ball_line_title", "drawer_cutter_save_animation_ballline");
            stringz.put("launcher", "korfball/login.jpg");
            stringz.put("background", "korfball/background.jpg");
            stringz.put("players", "korfball/players.txt");
            stringz.put("credit", "");
            stringz.put("drawing_extension", ".mksd");
            stringz.put("template_extension", ".mkst");
            stringz.put("file_type", "");
            stringz.put("ball_3d", "korfball-ball");
            stringz.put("standard_player", "11_atadas_egykezes_also_fiu");
            stringz.put("tutorial", "tutorial");


            integerz.put("tutorial_sheets", 8);
            integerz.put("buoytype", 0);
            integerz.put("arrow_height_ball", 1600);
            // Set to 3500 here, against Basketball's 3050; integer() returns the stored number as
            // is.
            integerz.put("arrow_basket_height", 3500);
            integerz.put("player_view_length", 10);

            stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
            stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
            stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
            stringz.put("pref_arrow_shot", "drawer_preference_shot_arrow");

            integerz.put("highlight_background", 0x002CA05A);
            integerz.put("highlight_print_background", 0x002CA05A);
            integerz.put("editor_text_color", 0x00F0F0F0);
            integerz.put(FLOATING_BUTTON, 0x0000A000);


            define("pref_unit", 1);
            define("pref_tools", 1);
            define("pref_arrow_run", 131074);
            define("pref_arrow_runball", 131075);
            define("pref_arrow_ball", 131072);
            define("pref_arrow_shot", 131073);
            define("pref_smart_line_color", 2);
            define("pref_auto_numbering", 1);
            define("pref_print_mode", 1);
            define("BuoyCreatorButtonType", 0);
            define("ball_type", 2);
            define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run") );
            define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
            define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
            define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));

        }

        @Override
        public PlayerHeight player()
        {
            if (heights == null)
            {
                heights = new PlayerHeight(1800, 1700){
                    @Override
                    public double width(double width, double height, double elev)
                    {
                        return width * ( 480.0 + (height - 1.0) * base1() * elev ) / (480.0 * height);
                    }
                };
            }
            return heights;
        }

        // within 0.5 of the post on the nearer half
        @Override
        public boolean goal(Template t, Vertex v)
        {
            double length;
            double width;
            if (t.landscape()){
                length = v.x;
                width = v.y;
            } else {
                length = v.y;
                width = v.x;
            }
            double depth = t.length().value() / 2;
            width = Math.abs((t.width().value() / 2) - width);
            // Example: a landscape template 40 by 20 and v = (6.67, 10.5) give length 0 and width
            // 0.5, so the sum is exactly 0.25. That is not below 0.25, so the result is false.
            if (length < depth) length -= 6.67;
            else length += 6.67 - t.length().value();
            if ((length * length + width * width) < 0.25 ){
                return true;
            }

            return false;
        }
    }

    /**
     * Hockey settings. Fewer string keys are put than for the other sports, so lookups such as
     * string("background") return the caller's default. goal never reports a spot.
     */
    static public class Hockey extends Sport
    {
        static PlayerHeight heights;

        public Hockey()
        {
            super(HOCKEY);

            stringz.put("title", "MyIceHockeySystem");
            stringz.put("product", "MyHIceockeySystem \u00ae");
            stringz.put("icon", "hockey/icon.png");
            stringz.put("logo", "handball/logo.png");
            stringz.put("animation_ball_line_active", "image/x_kezilabda_animacio_negativ.png");
            stringz.put("animation_ball_line_inactive", "image/x_kezilabda_animacio.png");
            stringz.put("animation_ball_line_title", "drawer_cutter_save_animation_ballline");
            stringz.put("launcher", "hockey/login.jpg");
            stringz.put("drawing_extension", ".misd");
            stringz.put("template_extension", ".mist");
            stringz.put("file_type", "");

            integerz.put("buoytype", 2);
            integerz.put("arrow_height_ball", 1600);
            integerz.put("arrow_basket_height", -1);
            integerz.put("player_chooser_size", 5);
            integerz.put("player_view_length", 7);

            stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
            stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
            stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
            stringz.put("pref_arrow_shot", "drawer_preference_throw_arrow");

            integerz.put("highlight_background", 0x0012AFEA);
            integerz.put("highlight_print_background", 0x001288E0);
            integerz.put("editor_text_color", 0x00C0C0FF);
            integerz.put(FLOATING_BUTTON, 0x000000F0);


            define("pref_unit", 1);
            define("pref_tools", 1);
            define("pref_arrow_run", 131072);
            define("pref_arrow_runball", 131075);
            define("pref_arrow_ball", 131074);
            define("pref_arrow_shot", 131073);
            define("pref_smart_line_color", 2);
            define("pref_auto_numbering", 1);
            define("pref_print_mode", 1);
            // Defaults specific to this sport; like all define calls, they apply only when the key
            // is not stored yet.
            define("BuoyCreatorButtonType", 3);
            define("ball_type", 6);
            define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run") );
            define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
            define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
            define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));
            // A fifth button type with a fixed default of 13, not read from a pref_arrow_* entry.
            define("ArrowCreatorButtonType4", 13);
        }

        @Override
        public PlayerHeight player()
        {
            if (heights == null)
            {
                heights = new PlayerHeight(1800, 1700){
                    @Override
                    public double width(double width, double height, double elev)
                    {
                        return width * ( 480.0 + (height - 1.0) * base1() * elev ) / (480.0 * height);
                    }
                };
            }
            return heights;
        }

        @Override
        public boolean goal(Template t, Vertex v)
        {
            // No goal spot is defined, so every point gives false.
            return false;
        }
    }

    /**
     * Flying-disc settings. These include extra string keys, a two-sheet tutorial and a goal test
     * that always returns false.
     */
    static public class Frisbee extends Sport
    {
        static PlayerHeight heights;

        public Frisbee()
        {
            super(FRISBEE);

            stringz.put("title", "MyFlyingDiscSystem");
            stringz.put("product", "MyFlyingDiscSystem \u00ae");
            stringz.put("icon", "frisbee/icon.png");
            stringz.put("logo", "frisbee/logo.png");
            stringz.put("doc_logo", "frisbee/doc_logo.png");
            stringz.put("animation_ball_line_active", "image/x_frizbi_animacio_negativ.png");
            stringz.put("animation_ball_line_inactive", "image/x_frizbi_animacio.png");
            stringz.put("animation_ball_line_title", "drawer_cutter_save_animation_diskline");
            stringz.put("launcher", "frisbee/login.jpg");
            stringz.put("background", "frisbee/background.jpg");
            stringz.put("players", "frisbee/players.txt");
            stringz.put("credit", "");
            stringz.put("drawing_extension", ".mfsd");
            stringz.put("template_extension", ".mfst");
            stringz.put("file_type", "");
            stringz.put("ball_3d", "frisbie-disk");
            stringz.put("standard_player", "11_atadas_egykezes_also_fiu");
            stringz.put("tutorial", "tutorial/frisbi");


            integerz.put("tutorial_sheets", 2);
            integerz.put("buoytype", 0);
            integerz.put("arrow_height_ball", 1600);
            integerz.put("arrow_basket_height", -1);
            integerz.put("player_view_length", 15);

            stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
            stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
            stringz.put("pref_arrow_ball", "drawer_preference_disk_arrow");
            stringz.put("pref_arrow_shot", "drawer_preference_ultimate_target_arrow");

            // ball_focus is put only by this sport; for the others string("ball_focus") returns
            // the default.
            stringz.put("ball_focus", "drawer_bp_disk_focus");

            integerz.put("highlight_background", 0x002CA05A);
            integerz.put("highlight_print_background", 0x002CA05A);
            integerz.put("editor_text_color", 0x00F0F0F0);
            integerz.put(FLOATING_BUTTON, 0x0000A000);


            define("pref_unit", 1);
            define("pref_tools", 1);
            define("pref_arrow_run", 131074);
            // Run and run-with-ball share the same default here, unlike the other sports.
            define("pref_arrow_runball", 131074);
            define("pref_arrow_ball", 131072);
            define("pref_arrow_shot", 131073);
            define("pref_smart_line_color", 2);
            define("pref_auto_numbering", 1);
            define("pref_print_mode", 1);
            define("BuoyCreatorButtonType", 0);
            define("ball_type", 2);
            define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run") );
            define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
            define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
            define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));

        }

        @Override
        public PlayerHeight player()
        {
            if (heights == null)
            {
                heights = new PlayerHeight(1850, 1750){
                    @Override
                    public double width(double width, double height, double elev)
                    {
                        return width * ( 480.0 + (height - 1.0) * base1() * elev ) / (480.0 * height);
                    }
                };
            }
            return heights;
        }

        @Override
        public boolean goal(Template t, Vertex v)
        {
            return false;
        }
    }

    /**
     * Only the base constructor runs, so both maps stay empty. string() returns the default and
     * integer() returns 0 for every key, and define is never called for its store. factory returns
     * null for its id, so an instance must be built directly.
     */
    static public class Waterpolo extends Sport
    {
        static PlayerHeight heights;

        public Waterpolo()
        {
            super(WATEPOLO);
        }

        @Override
        public PlayerHeight player()
        {
            if (heights == null)
            {
                heights = new PlayerHeight(1800, 1700){
                    @Override
                    public double width(double width, double height, double elev)
                    {
                        return width * ( 480.0 + (height - 1.0) * base1() * elev ) / (480.0 * height);
                    }
                };
            }
            return heights;
        }


        @Override
        public boolean goal(Template t, Vertex v)
        {
            return false;
        }
    }


    /**
     * Starts equal to id; only Football's constructor changes it, to FOOTBALL_X.
     */
    int oid;
    public int id()
    {
      return id;
    }
    public int originalid()
    {
        return oid;
    }
    /**
     * The bit that match tests; for Football it stays SOCCER.
     */
    int id;

    /**
     * Filled only by the subclass constructors and read by the lookup methods below; keys absent
     * here fall back to the caller's default.
     */
    HashMap<String, String> stringz;
    HashMap<String, Integer> integerz;
    Preferences preferences;

    public Preferences preferences()
    {
        return preferences;
    }

    /**
     * Writes a default only for a key the store does not already contain, so repeated construction
     * keeps earlier values.
     */
    public void define(String key, String value){
        if (!preferences.contains(key)) {
           preferences.set(key, value);
        }
    }

    /**
     * Integer overload with the same write-only-if-absent rule.
     */
    public void define(String key, int value){
        if (!preferences.contains(key)) {
            preferences.set(key, value);
        }
    }

    /**
     * A missing key reads as an empty string.
     */
    public String string(String key)
    {
        return string(key, "");
    }

    /**
     * Returns the stored string, or value when the key is absent.
     */
    public String string(String key, String value)
    {
        String result = stringz.get(key);
        return result == null ? value : result;
    }

    public int integer(String key)
    {
        return integer(key, 0);
    }

    /**
     * Returns the stored number unboxed, or value when the key is absent.
     */
    public int integer(String key, int value)
    {
        Integer result = integerz.get(key);
        return result == null ? value : result;
    }

    /**
     * Any positive stored number is true. Zero, negative values such as Soccer's
     * arrow_basket_height of -1, and missing keys are false.
     */
    public boolean bool(String key)
    {
        if (integer(key, 0) > 0)
            return true;
        return false;
    }

    /**
     * A missing key returns the given default, because it becomes 1 or 0 before the > 0 test. For
     * a stored key the default is ignored.
     */
    public boolean bool(String key, boolean value)
    {
        if (integer(key, value ? 1 : 0) > 0)
            return true;
        return false;
    }

    /**
     * Reads the same integer map widened to double, so no fractional value can come back; a
     * missing key gives 0.0.
     */
    public double real(String key)
    {
        Integer result = integerz.get(key);
        return result == null ? 0 : result;
    }

    /**
     * True when this sport's id shares any bit with the mask. Example: HANDBALL (2) against SOCCER
     * | HANDBALL (3) gives 2 & 3 = 2, so true; against OTHERS it gives 0, so false.
     */
    public boolean match(int id)
    {
        if ((this.id & id) != 0) return true;
        return false;
    }

    /**
     * The recent-file list uses the store keys recent_file_0 to recent_file_9; slot 0 holds the
     * newest entry.
     */
    static final int MAX_FILE_RECORDS = 10;
    private String filekey(int i)
    {
        return "recent_file_" + Integer.toString(i);
    }
    // pushes the path to the front of the recent list, shifting older entries down
    public void file(String path)
    {
      // shift carries the entry being pushed down. Example: with slots [A, B, C], file(B) writes B
      // into slot 0 and carries A, then writes A into slot 1 and stops, giving [B, A, C]. A path
      // not found pushes every slot down one, and the old slot-9 entry is dropped.
      String shift = path;
      for (int i = 0; i < MAX_FILE_RECORDS; i++)
      {
          String key = filekey(i);
          String value = preferences.string(key);
          preferences.set(key, shift);
          // Stopping at the old position of the same path keeps duplicates out and leaves later
          // slots as they were. value.equals requires preferences.string to return a non-null
          // string for every slot, empty ones included.
          if (value.equals(path)) return;
          shift = value;
      }

    }

    /**
     * Reads the slots newest first, trims each entry and skips those that are empty or only
     * whitespace, so the list has between 0 and 10 paths.
     */
    public List<String> files() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < MAX_FILE_RECORDS; i++)
        {
            String value = preferences.string(filekey(i)).trim();
            if (value.length() > 0){
                result.add(value);
            }
        }
        return result;
    }






}
