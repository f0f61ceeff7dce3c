package evlelix.coach.draw;

/**
 * The author or editor recorded in a drawing file: the name of the user who made or last saved
 * it.
 */
public class MSSDAuthor {

  public String name;

  /**
   * The constructor never stores null; a missing name becomes "".
   */
  public MSSDAuthor(String name) { this.name = name == null ? "" : name; }
}
