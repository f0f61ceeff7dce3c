/*
 * Keeps the ordered list of sketches with an id index, draws and animates them layer by layer
 * through a byte mask, snaps pointer positions to their elements, and records changes as history
 * for undo and redo. add and drop record CreateHistory and DeleteHistory entries through modify,
 * which groups entries that are close in time into one pending operation. commit pushes that group
 * onto the undo stack, undo replays a group backwards into the redo stack, and redo replays it
 * forwards. A dropped sketch leaves a null slot, so each sketch's index stays its position in
 * items. mask must be assigned before snap, selectable, cloneable or draw run, since neither the
 * constructor nor clear sets it.
 */
package evlelix.core.draw;

import evlelix.coach.draw.AnimationProperties;
import evlelix.coach.property.AbstractProperty;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.util.Atom;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The container of sketches.
 * 
 * Also responsible for the history mechanism.
 * 
 */
public class Model {

    /**
     * Once the undo stack holds more than this many committed operations, commit discards the
     * oldest one.
     */
    private static final int UNDO_LIMIT = 500;

    /**
     * Slots are set to null on drop or on undo of a create rather than removed, so positions keep
     * matching each sketch's index; every loop over items skips nulls.
     */
    protected ArrayList<Sketch> items;                  // The objects

    private Sprite control;                             // The owner

    /**
     * Entries recorded by modify since the last commit; undo consumes these first, before popping
     * the undo stack.
     */
    private ArrayList<History> history;                 // History of current operation
    private ArrayList<ArrayList<History>> undo;         // History of operations to undo
    /**
     * Null stands for an empty redo stack; modify and commit reset it to null, so any new change
     * discards operations that could have been redone.
     */
    private ArrayList<ArrayList<History>> redo;         // History of operations to redo.

    /**
     * Read from the atom on load; save writes it incremented by one.
     */
    private int version;                                // Model version      
    /**
     * Starts at 1 after clear; load raises it past the largest loaded id, so add never reuses an
     * id.
     */
    private int iid;                                    // Next sketch id to assign
    /**
     * Incremented by every change, commit, undo, redo and fix; clear does not reset it, so callers
     * can compare two readings to detect any change.
     */
    private int modifications;                          // Model modifications counter
    private boolean modified;                           // Model modified flag

    /**
     * Ids of dropped sketches stay as keys mapped to null, so search returns null for them.
     */
    private HashMap<Integer, Sketch> byid;              // Indexes
    private Factory factory;

    private Skin skin;

    /**
     * One byte per layer: above zero means the layer is drawn and snappable, exactly 1 means its
     * parts are selectable, and the byte is passed to the draw calls as the pattern.
     */
    public byte[] mask;
    public Vertex window;

    /**
     * Constructor.
     */
    public Model(Sprite control, Skin skin, Factory factory) {
        this.control = control;
        this.skin = skin;
        this.factory = factory;

        modifications = 1;
        modified = false;
        window = new Vertex();

        clear();
    }

    public Skin skin() {
        return skin;
    }

    /**
     * Snaps a horizontal or vertical line, intersection point between two lines or some such.
     * 
     */
    public Snap snap(Vertex position, Draw draw, Element current, Part part) {
        // The view precision serves as the snap radius that SnapPair.put compares against,
        // measured after the position is converted by meter.
        double distance = draw.view().precision();
        position = draw.view().meter(position);

        SnapPair pair = new SnapPair();

        // Both grid lines are offered as unselected candidates; when both fall within the radius,
        // element2 is no longer the sentinel, and both lines then carry their crossing point as
        // their vertex.
        if (draw.grid != null && draw.grid.enabled) {

            double density = draw.grid.density(draw.view());
            Element.XGrid horizontal = new Element.XGrid(density);
            Element.YGrid vertical = new Element.YGrid(density);

            Vertex vertex = vertical.fit(horizontal, position);
            
            pair.put(horizontal, false, position, distance);
            pair.put(vertical, false, position, distance);

            if(pair.element2 != SnapPair.nvl) {
                horizontal.vertex(vertex);
                vertical.vertex(vertex);
            }
        }

        // Sketches are visited from last added to first, and only when their layer is visible in
        // the mask and their bounds contain the position within the radius. Elements ranking below
        // the current second candidate are skipped, and elements of the given part are flagged as
        // selected, which put then prefers.
        for (int index = items.size() - 1; index >= 0; index--) {

            Sketch item = items.get(index);

            if (item != null && item.layer >= 0 && item.layer < mask.length && mask[item.layer] > 0 && item.bounds().inner (position, distance)) {

                for(Element element : item.elements()){
                    if(element.priority() >= pair.element2.priority() && element.relevant(current)){
                        pair.put(element, item == part, position, distance);
                    }
                }
            }
        }

        if (current == null) {
            return new Snap(position, pair.element1.fit(position), pair.element1);

        } else {

            // A vertex candidate snaps exactly onto its own vertex instead of a projection.
            if (pair.element1 instanceof Element.Vertex) {
                return new Snap(position, ((Element.Vertex)pair.element1).vertex(), pair.element1);    

            } else {
                // Otherwise the intersection of the two best candidates is tried first; without
                // one, the projection onto the best is used, and if that also fails the raw
                // position is returned with no element. An intersection is wrapped in a new CROSS
                // vertex element.
                Vertex fit = pair.fit(position);

                if (fit == null) {
                    if ((fit = pair.element1.fit(position)) == null) {
                        return new Snap(position, position, null); 
                    }

                    return new Snap(position, fit, pair.element1);  

                } else {
                    return new Snap(position, fit, new Element.Vertex(0, null, fit, Element.Vertex.Type.CROSS));
                }
            }
        }
    }

    /**
     * Invalidation method.
     */
    public void invalidate() {
        if(control != null) {
            control.invalidate();
        }
    }

    /**
     * @summary Updates all persistent objects.
     */
    public void update() {

        for (Sketch object : items) {
            if (object != null) object.update();
        }
    }

    /**
     * Returns true if the part is currently selectable.
     */
    public boolean selectable(Part part) {
        // Selection needs the layer's mask byte to be exactly 1, whereas cloneable only needs the
        // layer to lie inside the mask, whatever its value.
        if(part != null && part.layer >= 0 && part.layer < mask.length && mask[part.layer] == 1){
            return true;
        }

        return false;
    }

    /**
     * Returns true if the part is currently cloneable.
     */
    public boolean cloneable(Part part) {
        if(part != null && part.layer >= 0 && part.layer < mask.length){
            return true;
        }

        return false;
    }

    /**
     * Draws the model.
     */
    public void draw(Draw draw, Bounds bounds, boolean print, double width, double height) {

        // Layers are painted in ascending order and each pass visits every item in list order, so
        // lower layers and earlier items end up underneath; one item may paint its background,
        // foreground and body on three different layers.
        window = new Vertex(width, height);

        for(int layer = 0; layer < mask.length; layer++){

            byte pattern = mask[layer];

            if(pattern > 0){
                for (Sketch item : items) {
                    if (item != null) {
                        if(item.background(layer)){
                            item.background(draw, pattern, print);
                        }

                        if(item.foreground() == layer){
                            item.foreground(draw, pattern, print);
                        }

                        if(item.layer == layer){
                            item.draw(draw, pattern, print);
                        }
                    }
                }
            }
        }
    }

    /**
     * Animate the model.
     */
    public void animate(Draw draw, byte[] animationMask, double animationFrame, AnimationProperties properties) {

        int frame = (int)Math.floor(animationFrame);
        // Backgrounds are repainted only near a whole frame: 3.02 gives frame 3 with blit true,
        // while 3.5 gives blit false.
        boolean blit = animationFrame - frame < 0.05;

        for(int layer = 0; layer < animationMask.length; layer++){

            if(animationMask[layer] > 0){

                for (Sketch item : items) {

                    if (item != null) {
                        if(blit && item.background(layer, frame)){
                            item.background(draw, frame, 1, false);
                        }

                        if(item.foreground() == layer){
                            item.foreground(draw, 1, false);
                        }

                        if(item.layer == layer){
                            // Each item looks up its own path in the properties; without a paths
                            // map it animates with a null path.
                            item.animate(draw, layer, animationFrame, properties.paths == null ? null : properties.paths.get(item));
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels selection of all items.
     */
    public void cancel() {

        for (Sketch part : items) {

            if (part != null) {
                part.selected = false;
            }
        }
    }

    /**
     * Returns the selected Sketch objects.
     */
    public ArrayList<Sketch> selection() {

        ArrayList<Sketch> selection = new ArrayList<Sketch>();

        for (Sketch part : items) {

            if (part != null && part.selected) {
                selection.add(part);
            }
        }

        return selection;
    }

    /**
     * Returns the bounds for the whole model.
     */
    public Bounds bounds() {
        Bounds bounds = new Bounds();

        for (Sketch item : items) {
            if (item != null) {
                bounds.add(item.bounds());
            }
        }

        return bounds;
    }

    /**
     * Clears the model.
     */
    public void clear() {
        version = 1;
        iid = 1;

        items = new ArrayList<Sketch>();

        history = new ArrayList<History>();
        undo = new ArrayList<ArrayList<History>>();
        redo = null;

        byid = new HashMap<Integer, Sketch>();

        modified = false;
    }

    /**
     * Find a sketch by its ID.
     */
    public Sketch search(int id) {
        return byid.get(id);
    }

    /**
     * Find the sketch at the specified index.
     */
    public Sketch get(int index) {
        return index < 0 || index >= items.size() ? null : items.get(index);
    }

    public List<Sketch> items() {
        return items;
    }

    /**
     * Adds an item.
     */
    public void add(Sketch item) {
        // The sketch takes the next id and the index of the slot it is about to occupy at the end
        // of the list, and its creation is recorded before impact runs.
        item.model = this;
        item.index = items.size();
        item.id = iid++;
        item.active = true;

        items.add(item);

        byid.put(item.id, item);
        modify (new CreateHistory(item));

        item.impact();
    }

    /**
     * Drops an item.
     */
    public void drop(Sketch item) {
        // Sketches owned by another model are ignored; the deletion is recorded before the slot is
        // cleared.
        if(item.model == this){
            modify(new DeleteHistory(item));

            item.active = false;

            items.set(item.index, null);
            byid.put(item.id, null);

            item.impact();
        }
    }

    /**
     * Bulks together and commits the last history blocks.
     */
    public void bulk() {
        // Pending entries are committed before History.bulk runs.
        commit();

        History.bulk();
    }

    /**
     * Records a history item. 
     */
    public void modify(History item) {

        // A new entry joins the pending group when its time lies no later than the smaller of the
        // two thresholds after the last entry. Example: last at 1000 with threshold 300, new at
        // 1200 with threshold 500 gives 300, and 1200 ≤ 1300 joins; 1400 or any earlier time
        // commits first.
        if(history.size() > 0) {

            History lastItem = history.get(history.size() - 1);
            long treshold = item.treshold < lastItem.treshold ? item.treshold : lastItem.treshold;

            if(item.time < lastItem.time || item.time > lastItem.time + treshold) {
                commit();
            }
        }

        history.add(item);

        redo = null;

        modified = true;
        modifications++;
    }

    /**
     * Commits recorded history items as a single operation.
     */
    public void commit() {

        // Each sketch touched by the group gets impact before the group is pushed; History.commit
        // and the counter run even when nothing is pending.
        if (history.size() > 0) {

            impact(history);

            undo.add(history);
            history = new ArrayList<History>();

            if (undo.size() > UNDO_LIMIT) {
                undo.remove(0);
            }

            redo = null;
        }

        History.commit();
        modifications++;
    }

    /**
     * Call the impact method on all objects in history.
     */
    private void impact(List<History> history) {

        for (History item : history) {

            Sketch object = item.sketch();

            if (object != null) {
                object.impact();
            }
        }
    }

    /**
     * @summary Clears the undo/redo stacks while keeping the current state of the model.
     */
    public void fix() {

        // Discards pending entries and both stacks while keeping the items as they are, and marks
        // the model unmodified.
        history = new ArrayList<History>();
        undo = new ArrayList<ArrayList<History>>();
        redo = null;

        History.commit();
        modifications++;

        modified = false;
    }

    /**
     * Makes undo operation.
     */
    public void undo() {

        // Uncommitted entries are undone first as their own group; only when there are none is the
        // latest committed group popped.
        if(history.size() == 0) {
            if(undo.size() == 0) {
                return;
            }

            history = undo.get(undo.size() - 1);
            undo.remove(undo.size() - 1);
        }

        // Entries are reverted in the reverse of their recording order, each followed by update.
        for(int index = history.size() - 1; index >= 0; index--) {

            History item = history.get(index);

            item.undo();
            item.update();
        }

        if(redo == null) {
            redo = new ArrayList<ArrayList<History>>();
        }

        // Undo leaves the redo stack intact, so several undos stack up and redo replays them
        // newest first.
        redo.add(history);

        History.commit();
        modifications++;

        modified = true;

        impact(history);

        // A fresh list ensures the next modify starts a new group instead of appending to the
        // undone one.
        history = new ArrayList<History>();
    }

    /**
     * Makes redo operation.
     */
    public void redo() {

        if(redo == null || redo.size() == 0) {
            return;
        }

        // The most recently undone group is replayed in recording order and pushed back onto the
        // undo stack; UNDO_LIMIT is not applied here.
        ArrayList<History> todo = redo.get(redo.size() - 1);

        redo.remove(redo.size() - 1);

        for(History item : todo) {
            item.redo();
            item.update();
        }

        undo.add(todo);

        History.commit();
        modifications++;

        modified = true;

        impact(todo);
    }

    public int modifications() {
        return modifications;
    }

    public boolean modified() {
        return modified;
    }

    /**
     * Marks the model as modified.
     */
    public void modify(boolean recorded) {
        if(recorded) {
            modified = true;
        }

        modifications++;
    }

    /**
     * Saves the model to an atom.
     */
    public Atom save(Atom parent) {
        return save(parent, null);
    }

    /**
     * Saves the model to an atom.
     */
    public Atom save(Atom parent, View view) {

        Atom mo = new Atom(parent, "model");

        if(view != null) {
            mo.set("x", view.offset.x);
            mo.set("y", view.offset.y);
            mo.set("zoom", view.zoom);
            mo.set("scale", view.scale);
        }

        mo.set("version", version + 1);

        for(Sketch item : items) {

            // Only non-null persistent items are written; id and layer are set after item.save, so
            // they overwrite any keys of the same name.
            if (item != null && item.persistent()) {

                Atom it = new Atom(mo, item.name());
                item.save(it);

                it.set("id", item.id);
                it.set("layer", item.layer);
            }
        }

        modified = false;

        return mo;
    }

    /**
     * Loads the model from an atom.
     */
    public void load(Atom atom) {
        load(atom, null);
    }

    /**
     * Loads the model from an atom.
     */
    public void load(Atom atom, View view) {

        // Clearing first discards all history; zoom and scale default to 20 and 1 and are clamped
        // to the range 0.1 to 10000.
        clear();

        if(view != null) {
            view.offset = new Vertex(atom.decimal("x"), atom.decimal("y"));

            view.zoom = atom.decimal("zoom", 20.0);
            if(view.zoom > 10000.0) view.zoom = 10000.0;
            if(view.zoom < 0.1) view.zoom = 0.1;

            view.scale = atom.decimal("scale", 1.0);
            if(view.scale > 10000.0) view.scale = 10000.0;
            if(view.scale < 0.1) view.scale = 0.1;
        }

        version = atom.integer("version");

        for(Atom at : atom.items()) {

            // The factory builds a sketch from the node name, and a null result is skipped. Loaded
            // sketches bypass add, so they keep their saved ids and record no history.
            Sketch item = factory.instantiate(at.node(), at);

            if(item != null) {

                item.model = this;
                item.id = at.integer("id");
                item.index = items.size();
                item.active = true;

                item.update();

                byid.put(item.id, item);
                items.add(item);

                if(iid <= item.id) {
                    iid = item.id + 1;
                }
            }
        }

        modified = false;

        invalidate();
    }

    /**
     * Registers results of the snapping of an element to a part.
     */
    private static class SnapPair {

        /**
         * Shared sentinel that keeps element1 and element2 from ever being null, so priority
         * comparisons always have something to compare against.
         */
        private static Element nvl = new Element.Null();

        public Element element1;
        public Element element2;

        public double distance1;
        public double distance2;

        public boolean selection;

        public SnapPair() {
            element1 = element2 = nvl;
            distance2 = distance1 = 0.0;

            selection = false;
        }

        /**
         * Keeps the two best candidates within the radius, ranked by priority and then by
         * distance. The first selected element clears any unselected candidates, and from then on
         * unselected ones are ignored.
         */
        public void put(Element element, boolean selected, Vertex position, double distance) {

            double ds = element.distance(position);

            if (ds < distance && (selected || (!selected && !selection))) {

                if (selected && !selection) {
                    element1 = element2 = nvl;
                    distance2 = distance1 = 0.0;
                    selection = true;
                }

                if (element.priority() > element1.priority() || (element.priority() == element1.priority() && ds < distance1)) {
                    element2 = element1;
                    distance2 = distance1;

                    element1 = element;
                    distance1 = ds;

                } else if (element.priority() > element2.priority() || (element.priority() == element2.priority() && ds < distance2)) {
                    element2 = element;
                    distance2 = ds;
                }
            }
        }

        /**
         * The intersection is tried in both orders because either element may be the one able to
         * compute it.
         */
        public Vertex fit(Vertex position) {

            Vertex vertex = element1.fit(element2, position);

            if (vertex == null) {
                return element2.fit(element1, position);
            }

            return vertex;
        }
    }

    /**
     * Undoing a creation empties the sketch's slot and id entry, and redo puts the same object
     * back into both.
     */
    private class CreateHistory extends History {    

        private Sketch sketch;

        public CreateHistory(Sketch sketch) {
            super(AbstractProperty.adhoc());
            this.sketch = sketch;
        }

        public Sketch sketch() {
            return sketch;
        }

        public void undo() {
            sketch.active = false;
            items.set(sketch.index, null);
            byid.put(sketch.id, null);
        }

        public void redo() {
            sketch.active = true;
            items.set(sketch.index, sketch);
            byid.put(sketch.id, sketch);
        }
    }

    /**
     * The mirror of CreateHistory: undo restores the dropped sketch to its slot and id entry, and
     * redo empties them again.
     */
    private class DeleteHistory extends History {    

        private Sketch sketch;

        public DeleteHistory(Sketch sketch) {
            super(AbstractProperty.adhoc());
            this.sketch = sketch;
        }

        public Sketch sketch() {
            return sketch;
        }

        public void undo() {
            sketch.active = true;
            items.set(sketch.index, sketch);
            byid.put(sketch.id, sketch);
        }

        public void redo() {
            sketch.active = false;
            items.set(sketch.index, null);
            byid.put(sketch.id, null);
        }
    }
}
