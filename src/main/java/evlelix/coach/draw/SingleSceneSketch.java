package evlelix.coach.draw;

/**
 * A sketch that lives in exactly one scene, kept in its layer; it shifts when scenes are inserted
 * or deleted before it.
 */
public interface SingleSceneSketch {

    void insertScene(int scene);

    void deleteScene(int scene);

    int activeScene();
}
