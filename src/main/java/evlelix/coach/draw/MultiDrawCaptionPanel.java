/*
 * Builds the floating dialog that edits one sheet of a multi-sheet plan. A text field renames the
 * sheet, and a row of buttons clones, saves, prints or optionally exports it as JSON, or deletes
 * it after confirmation. open() must be called first, since the text field and the clone button
 * act on the part it stores. After each change to the plan's sheets, the code calls measure() and
 * normalize() on the owning MultiDrawPanel so the tab strip reflows and keeps the current sheet in
 * view.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.doc.DrawDescriptionEditor;
import evlelix.coach.utils.DragableDialog;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Utilities;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

import java.io.FileOutputStream;

public class MultiDrawCaptionPanel extends DragableDialog {
    
    private static final double MARGIN = 0.1;
    private static final double ITEM   = 0.3;

    private static final double BUTTON_WIDTH = 0.60;
    private static final double BUTTON_HEIGHT = 0.48;

    /**
     * Row heights: row 3 holds the text field at ITEM height and row 5 holds the buttons at
     * BUTTON_HEIGHT, with MARGIN rows around them; rows 1 and 2 get zero height.
     */
    private static int[] rows() {
        int rows[] = new int[7];
        rows[0] = Utility.inch(MARGIN);
        rows[1] = 0;
        rows[2] = 0;
        rows[3] = Utility.inch(ITEM);
        rows[4] = Utility.inch(MARGIN);
        rows[5] = Utility.inch(BUTTON_HEIGHT);
        rows[6] = Utility.inch(MARGIN);
        return rows;
    }
    
    /**
     * Column widths: MARGIN at both ends, columns 1 to 6 one button wide for the buttons placed
     * left to right, and column 10 one button wide for the delete button at the right edge.
     */
    private static int[] cols() {
        int rows[] = new int[12];
        rows[11] = Utility.inch(MARGIN);
        rows[0] = Utility.inch(MARGIN);
        for(int i=1; i<7; ++i)
            rows[i] = Utility.inch(BUTTON_WIDTH);
        rows[7] = 0;
        rows[8] = 0;
        rows[9] = -1;
        rows[10] = Utility.inch(BUTTON_WIDTH);
        return rows;
    }

    protected MultiDrawPanel mdp;
    protected PlanPart part;
    protected Notes notes;
    protected LabelButton deletor;
    
    static protected DrawDescriptionEditor drawDescription;

    public MultiDrawCaptionPanel(Sprite.Context context, final MultiDrawPanel mdp){
        super(context, cols(), rows(), "drawer_mdp_multi_draw", Box.icon("image/multi_pic_1.png", 0, ITEM));
        this.mdp = mdp;
        
        // Each edit trims the text and stores it as the sheet's name, then marks the plan modified
        // and re-measures the tab strip, because tab widths come from the names. Nothing happens
        // until open() has set a part.
        notes = new Notes(grid(1, 3,10,1).domain("editor"), new Notes.Observer() {
            @Override
            public int changed(String t) {
                if (part != null){
                    part.name(t.trim());
                    mdp.measure();
                    mdp.normalize();
                    mdp.plan().modify();
                    mdp.invalidate();
                }
                return 0;
            }
        }, Notes.Type.TEXT);

        // Deletion runs only through this confirmation; after the sheet is removed the tab strip
        // is rebuilt and the dialog closes.
        final ConfirmPanel eraser = new ConfirmPanel(context, "drawer_mdp_delete", false){
            public void yes(){
                mdp.plan().deletePart();
                mdp.measure();
                mdp.normalize();
                mdp.drawer.jumpOver();
                mdp.invalidate();
                
                MultiDrawCaptionPanel.this.close();
            }
        };
        
        deletor = new LabelButton(cell(10,5), "image/delete.png", "drawer_mdp_delete"){
            public void action(){
                eraser.open();
            }
        };
        
        // Buttons take consecutive columns from 1 on row 5, so the JSON export button gets the
        // column after print only when Utilities.function(4) adds it.
        int cell = 1;
        
        new LabelButton(cell(cell++,5), "image/clone.png", "drawer_mdp_clone"){
            public void action(){
                // Clones the current sheet and makes the copy the edited part. A null result
                // closes the dialog; otherwise the copy's name is loaded into the field and
                // focused for renaming.
                part = mdp.plan().addPart(mdp.plan().part());
                mdp.measure();
                mdp.normalize();
                mdp.drawer.jumpOver();
                
                if (part == null)
                    MultiDrawCaptionPanel.this.close();
                else {
                    notes.value(part.name);
                    context.window().focus(notes);
                }
                mdp.invalidate();
            }
        };

        new LabelButton(cell(cell++,5), "image/show_message.png", "drawer_mdp_draw_info"){
            public void action(){
            }
        };

        new LabelButton(cell(cell++,5), "image/field_sheet_save.png", "drawer_mdp_save_single_draw"){
            public void action(){
                mdp.saveActiveDraw();
            }
        };

        new LabelButton(cell(cell++,5), "image/print.png", "drawer_mdp_print"){
            public void action(){
                mdp.drawer.photos.print(window(), PreferencesPanel.econoMode(), mdp.drawer.plan.part());
            }
        };

        if (Utilities.function(4)){
            new LabelButton(cell(cell++,5), "image/talentx.png", "drawer_mdp_save_talentx"){
                public void action(){
                    saveTalentix();
                }
            };
        }

        visible(false);
        
        move(0,0, inch(4), inch(0.9));
    }
    
    
    //
    // L A U N C H E R
    //
    
    public void open(PlanPart part, boolean allowEdit){
        // The part is stored first, because the field's observer and the clone button act on it.
        this.part = part;
        notes.value(part.name);
        // The delete button shows only when the caller allows editing.
        deletor.visible(allowEdit);
        
        // The window opens only if hidden, so calling open() on a shown dialog just switches it to
        // another part.
        if (!visible())
            window().open(this);
        
        context.window().focus(notes);
    }
    
    
    
    protected void saveTalentix(){
        try{
            String extension = ".json";

            // Exports the current sheet of the drawer's plan; the stored part only supplies the
            // default file name.
            String name = Utilities.fileName(part, extension, "talentix");
            String file = Utility.save(context(), Environment.caption("drawer_bp_save_dialog").value(), name);
                
            if (file != null){
                // Appends ".json" unless the name already ends with it in any letter case; for
                // example "plan" becomes "plan.json" while "plan.JSON" is kept.
                if (file.length() <= 5 || !file.substring(file.length()-5, file.length()).toLowerCase().equals(extension))
                    file += extension;
                FileOutputStream stream = new FileOutputStream(file);
                int index = mdp.drawer.plan.part();
                
                DrawDescriptionEditor.Data pd = mdp.drawer.plan.part(index).data;
                stream.write(mdp.drawer.photos.talentix(index, name, pd.talentix(), pd.thumbnail().bitmap).getBytes("UTF-8"));
                stream.close();
            }
        }
        catch (Exception e){
            // Any exception while naming, opening or writing the file ends in the general
            // input/output error message.
            mdp.drawer.message(MSSDFormat.errors(MSSDFormat.IO));
        }
    }
}
