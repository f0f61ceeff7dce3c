/*
 * Holds a template's variant choices and lays out those with an icon as a row of square buttons,
 * mapping clicks on that row to a new state. Each icon choice gets a slot offset in step units;
 * draw() and click() turn it into the same pixel squares, so they stay aligned. Choices without an
 * icon are kept apart as dividers. blanco() picks the first choice that reports itself active for
 * a state.
 */
package evlelix.coach.draw.field;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;
import java.util.List;

public class Variants {

    Template template;
    ArrayList<Choice> choices;
    ArrayList<Choice> dividers;
    /**
     * Next free slot in step units; each button takes two.
     */
    int items;

    Variants(Template template){
        this.template = template;
        choices = new ArrayList<Choice>();
        dividers = new ArrayList<Choice>();
        items = 0;
    }

    void register(Choice choice){
        if(choice.icon == null)
            dividers.add(choice);
        else {
            // A change of mask from the previous icon choice leaves one unit of gap; seven choices
            // with one mask get x 0, 2, and so on up to 12.
            if(choices.size() > 0){
                if(choices.get(choices.size() - 1).mask != choice.mask)
                    items++;
            }
            choice.x = items;
            items += 2;
            choices.add(choice);
        }
    }

    public Template template(){
        return template;
    }

    public void draw(Canvas canvas, int x, int y, int step, int value){
        int activwd = Utility.inch(0.04);
        int wd = step * 2;
        for(Choice choice: choices){
            if(choice.icon != null){
                // A red square marks each choice whose bits equal the value's masked bits, and the
                // icon is drawn inset by activwd on every side.
                if((value & choice.mask) == choice.bits){
                    canvas.color(0xff0000);
                    canvas.box(x + choice.x * step, y, wd, wd);
                }
                choice.icon.draw(canvas, x + choice.x * step + activwd, y + activwd, wd - 2 * activwd, wd - 2 * activwd);
            }
        }
    }

    public int click(Sprite.Vector position, int x, int y, int step, int value){
        int wd = step * 2;
        for(Choice choice: choices){
            if(choice.icon != null){
                int xc = x + choice.x * step;
                if(position.x >= xc && position.x < xc + wd && position.y >= y && position.y < y + wd){
                    // A single choice toggles its mask bits; others replace the masked bits with
                    // their own, e.g. value 0x1082, mask 0x77f, bits 0x004 gives 0x1084.
                    if(choice.single)
                        return value ^ choice.mask;
                    else
                        return (value  & ~choice.mask) | choice.bits;
                }
            }
        }
        // -1 means the click hit no icon.
        return -1;
    }

    public List<Choice> dividers(){
        return dividers;
    }

    public Choice blanco(int state){
        for(Choice choice : choices){
            if(choice.active(state))
                return choice;
        }
        return null;
    }
}
