package evlelix.core.widget;

/**
 * A piece of global UI state (for example the shared popups of the date editors) that has to be
 * built for the current skin and scale. Subclasses build it in update(); it is built as soon as
 * the Global is created, so whatever update() makes is there for the code that follows.
 */
public abstract class Global
{
    public Global()
    {
        // This runs before the subclass's field initialisers and constructor body, so update()
        // must not rely on them, and a field initialiser would overwrite what update() stored.
        this.update();
    }

    public abstract void update();
}
