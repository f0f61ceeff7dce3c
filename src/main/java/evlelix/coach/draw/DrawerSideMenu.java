/*
 * Lays out a vertical strip of square icon buttons for the drawer's left edge: the 2D edit, 3D
 * view and document manager buttons are stacked up from the bottom, and the tool-panel toggle sits
 * at the top. Each button's action calls a drawer method, and its active() reports the matching
 * drawer state. Two lists of label buttons have their visibility driven by manage() and
 * selection() from the manager's visibility and selection.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Group;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

public class DrawerSideMenu extends Panel {

    protected Button manager;
    protected ArrayList<LabelButton> management;
    protected ArrayList<LabelButton> photoedit;

    protected Drawer drawer;

    protected static final double BUTTON_ICON_SIZE = 0.5;

    public DrawerSideMenu( Context c, Drawer drawer ) {
        super( c );
        this.drawer = drawer;

        // n starts at -1 and is decremented after each use, so the three buttons take positions
        // -1, -2 and -3 from the bottom.
        int n = -1;
        management = new ArrayList<LabelButton>();
        photoedit = new ArrayList<LabelButton>();

        // The 2D and 3D buttons share this Group.
        final Group action = new Group( true );

        new Button( new ButtonContext( n-- ), Box.icon( "image/2d.png", 0, BUTTON_ICON_SIZE ), action ) {
            public void action() {
                drawer.edit();
            }

            public boolean active() {
                return drawer.editing();
            }
        };

        new Button( new ButtonContext( n-- ), Box.icon( "image/3d_2.png", 0, BUTTON_ICON_SIZE ), action ) {
            public void action() {
                drawer.view3D();
            }

            public boolean active() {
                return drawer.viewing3D();
            }
        };

        manager = new Button(
                new ManagerButtonContext( n-- ),
                Box.icon( "image/doc.png", 0, BUTTON_ICON_SIZE ) ) {
            public void action() {
                drawer.manage(!drawer.manage());
            }

            public boolean active() {
                return drawer.manage();
            }
        };

        new Button(
                new ButtonContext( 0 ),
                Box.icon( "image/show_menu_v4.png", 0, BUTTON_ICON_SIZE ) ) {
            public void action() {
                drawer.flipBasicTools();
            }

            public boolean active() {
                return drawer.visibleBasicTools();
            }
        };

        manage( false, false );
    }

    /**
     * Photo buttons need both on and selected; non-short-circuit & on booleans gives the same
     * result as &&.
     */
    public void manage( boolean on, boolean selected ) {
        for( LabelButton b : management )
            b.visible( on );

        for( LabelButton b : photoedit )
            b.visible( on & selected );
    }

    /**
     * A missing manager counts as no selection.
     */
    public void selection() {
        boolean selected = drawer.manager == null ? false : drawer.manager.selected();
        for( LabelButton b : photoedit )
            b.visible( selected );
    }

    /**
     * Draws the frame line on the rightmost column and, when the skin's shading is not -1, a
     * shading line one column left of it.
     */
    public void draw( Canvas canvas, int width, int height ) {
        Skin skin = context.skin();

        canvas.color( skin.frame() );
        canvas.line( width - 1, 0, width - 1, height );

        int shading = skin.shading();
        if( shading != -1 ) {
            canvas.color( shading );
            canvas.line( width - 2, 0, width - 2, height );
        }
    }

    // negative positions are counted upwards from the bottom edge
    private Layout layoutButtonContext( final int page ) {
        return new Layout() {
            public void move( Context context, Sprite window ) {
                int m = context.owner().width() - 4;
                // The button side m is the owner width minus 4. For example, with width 44 and
                // height 600, m is 40: page -2 gives y 520 and page 0 gives y 0.
                int y = page < 0 ? context.owner().height() + page * m : page * m;
                window.move( 0, y, m, m );
            }
        };
    }

    public class ButtonContext extends Context {
        public ButtonContext( int page ) {
            super( DrawerSideMenu.this, DrawerSideMenu.this.context, layoutButtonContext( page ) );
        }
    }

    /**
     * Every page is taken as bottom-relative, so only negative values keep the button inside the
     * strip.
     */
    private Layout managerButtonContext( final int page ) {
        return new Layout() {
            public void move( Context context, Sprite window ) {
                int m = context.owner().width() - 4;
                window.move( 0, context.owner().height() + page * m, m, m );
            }
        };
    }

    public class ManagerButtonContext extends Context {
        public ManagerButtonContext( int page ) {
            super( DrawerSideMenu.this, DrawerSideMenu.this.context, managerButtonContext( page ) );
        }
    }
}
