package evlelix.coach.draw;

import evlelix.core.geometry.Vertex;

/**
 * A sketch with a position in each scene, which rulers and automatic arrows can attach to by id.
 */
public interface OriginedSketch {

    Vertex origin(int scene);

    /**
     * The id by which rulers and arrows find this sketch.
     */
    int id();
}
