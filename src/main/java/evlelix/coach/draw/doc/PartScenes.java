/*
 * Keeps a part's photos grouped by scene index, one ScenePhotos per scene, and passes save, count
 * and rotate on to each group in scene order.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.ByteArray;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class PartScenes {
	protected List<ScenePhotos> scenes;
	
	public PartScenes() {
		this(1);
	}

	public PartScenes(int objectCount) {
		scenes = new ArrayList<ScenePhotos>();
		for(int i = 0; i < objectCount; i++)
			scenes.add(new ScenePhotos());
	}
	
	protected ScenePhotos last() {
		return scenes.get(scenes.size() - 1);
	}

	public void add(Photo photo) {
		// Photos whose scene is out of range are dropped without notice.
		if(photo.aspect.scene >= 0 && photo.aspect.scene < scenes.size()) {
			scenes.get(photo.aspect.scene).add(photo);
		}
	}

	public Photo load(Atom atom, List<ByteArray> compressed, int id) {
		Photo photo = new Photo(atom, compressed, id);
		// A scene one past the end is accepted and gets a new group, so loading can grow the list
		// by one; any scene beyond that is refused with null.
		if(photo.aspect.scene < 0 || photo.aspect.scene > scenes.size())
			return null;
		ScenePhotos scene;
		if(photo.aspect.scene < scenes.size())
			scene = scenes.get(photo.aspect.scene);
		else {
			scene = new ScenePhotos();
			scenes.add(scene);
		}
		scene.add(photo);
		return photo;
	}

	public void save(int id, Atom atom, List<ByteArray> compressed) {
		for(ScenePhotos list : scenes)
			list.save(id, atom, compressed);
	}

	public int count() {
		int size = 0;
		for(ScenePhotos list : scenes)
			size += list.count();
		return size;
	}

	public void clear() {
		// One empty scene is kept so that last() still finds an element.
		scenes.clear();
		scenes.add(new ScenePhotos());
	}

	public void rotate(double size, double w, boolean clockwise) {
		for(ScenePhotos scene : scenes) 
			scene.rotate(size, w, clockwise);
	}
}
