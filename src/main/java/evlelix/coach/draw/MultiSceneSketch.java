package evlelix.coach.draw;

import evlelix.coach.draw.arrow.ArrowHeight;

/**
 * A sketch that keeps one state per scene: scenes are inserted and deleted along with the plan's,
 * and movement arrows ("accessories") can be created from one scene's state to the next.
 */
public interface MultiSceneSketch {

    /**
     * The scene is the index at which the plan inserts one.
     */
    void insertScene(int scene);

    void deleteScene(int scene);

    /**
     * Arrows run from the state in scene to the next one.
     */
    void createAccessories(int scene, int type, ArrowHeight height);
}
