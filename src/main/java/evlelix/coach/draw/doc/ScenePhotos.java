/*
 * Holds a document's photos in list order and applies bulk operations to each of them. moveScene
 * renumbers scene indexes from a given scene onward, while rotate and save delegate to every
 * Photo.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.ByteArray;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class ScenePhotos {

    protected static final double THUMBNAIL_SIZE = 300.0;

    protected List<Photo> photos = new ArrayList<Photo>();

    /**
     * Shifts the photos on scene at or later by delta, e.g. at = 2 and delta = 1 move scene 2 to 3
     * and leave scene 1 alone.
     */
    public void moveScene(int at, int delta) {
        for (Photo p : photos) {
            if (p.aspect.scene >= at) {
                p.aspect.scene += delta;
            }
        }
    }

    public int count() { return photos.size(); }

    public void rotate(double rot, double per, boolean mirror) {
        for (Photo p : photos) p.rotate(rot, per, mirror);
    }

    public void clear() { photos.clear(); }

    public void add(Photo p) { photos.add(p); }

    public void save(int scene, Atom pics, List<ByteArray> files) {
        for (Photo p : photos) {
            p.save(scene, pics, files);
        }
    }
}
