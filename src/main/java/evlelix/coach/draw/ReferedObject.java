package evlelix.coach.draw;

/**
 * A sketch that refers to another sketch by id (plus a parameter such as a scene); a paste remaps
 * the id to the pasted copy.
 */
public interface ReferedObject {

    /**
     * The link is held as an id and a parameter, so a paste can remap it by calling the setters
     * below.
     */
    int getReferenceObjectId();

    int getReferenceObjectParameter();

    void setReferenceId(int id);

    void setReferenceParameter(int parameter);
}
