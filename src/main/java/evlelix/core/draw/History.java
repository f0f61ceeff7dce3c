package evlelix.core.draw;

/**
 * One undoable change recorded in a Model: undo() puts the old state back, redo() applies the new
 * one again. The Model groups entries into undo steps by time: an entry made within treshold
 * milliseconds of the previous one joins its step, while entries made between bulk() and commit()
 * all share one time stamp, so they always form a single step.
 */
public abstract class History {

    /**
     * Grouping window of entries made with the id-only constructor, in milliseconds: long enough
     * for the changes caused by one user action, short enough to keep separate actions apart.
     */
    private static final long TRESHOLD = 100L;

    /**
     * Static, so one bulk group spans every Model at once, not just the one being edited.
     */
    private static boolean bulk = false;                // A bulk group is open
    private static long stamp;                          // Time shared by the entries of the bulk group

    /**
     * Creation time in milliseconds; the bulk group's start time while a group is open.
     */
    public final long time;

    /**
     * Longest gap, in milliseconds, after the previous entry for which this entry still joins the
     * previous entry's undo step.
     */
    public final long treshold;

    public History(int id) {
        this(id, TRESHOLD);
    }

    /** The id names the property (or ad hoc change) that made the entry; nothing reads it back. */
    public History(int id, long treshold) {
        this.treshold = treshold;
        // Inside a bulk group every entry gets the same time, so the gap between them is zero and
        // fits any treshold of zero or more.
        this.time = bulk ? stamp : System.currentTimeMillis();
    }

    /**
     * Opens a bulk group: every entry made until the next commit() gets the same time stamp, so
     * the Model records them as one undo step.
     */
    public static void bulk() {
        bulk = true;
        // Calling bulk() again while a group is open takes a new stamp. If the two stamps are
        // further apart than treshold, the entries split into two steps.
        stamp = System.currentTimeMillis();
    }

    /**
     * Closes the bulk group, if any; the Model calls it whenever it commits, undoes or redoes.
     */
    public static void commit() {
        // Harmless when no group is open.
        bulk = false;
    }

    /**
     * Puts back the state from before the change.
     */
    public abstract void undo();

    /**
     * Applies the change again.
     */
    public abstract void redo();

    /**
     * The sketch touched by the change, or null when it concerns no sketch.
     */
    public Sketch sketch() {
        return null;
    }

    /**
     * Called after undo() or redo(): lets the touched sketch rebuild what it derives from its
     * properties (bounds, snap elements).
     */
    public void update() {
        Sketch sketch = sketch();

        if (sketch != null) {
            sketch.update();
        }
    }
}
