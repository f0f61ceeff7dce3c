package evlelix.core.draw;

import evlelix.core.geometry.Vertex;

/**
 * A path between two vertices.
 * 
 */
public abstract class Path {
  
  /**
   * Computes the start point of the path.
   */
  public abstract Vertex begin();
  
  /**
   * Computes the position at a given animation frame.
   */
  public abstract Vertex position(double frame, Vertex previous, Vertex next, boolean motion);
  
  /**
   * Computes the angle at the given position on the path.
   */
  public abstract double angle(double t);
}
