package evlelix.coach.draw;

/**
 * A deferred piece of work handed to another object, such as a refresh after undo or the end of a
 * one-shot mode.
 */
public interface Action {

    /**
     * Run by the object it was handed to, whenever that object decides.
     */
    void execute();
}
