/*
 * Keeps a plan's photos as a three-level structure of parts, each holding scenes, each holding
 * ordered photos, and keeps a photo count capped at MAX_PHOTOS. load fills parts chosen by a bit
 * mask from photo atoms, and save writes parts back per mask bit. The editing methods move,
 * replace, insert or remove photos, scenes and parts. Most of them then renumber each photo's
 * part, mark the plan model modified and refresh the drawer. items() merges the photos with the
 * drawer's per-part drawing documents into one flat list of display items, which HTML() and
 * print() consume. talentix() writes a single part as hand-built JSON with base64 PNG images.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.ByteArray;
import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.HTMLBuilder;
import evlelix.coach.draw.MSSDFormat;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPart;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.Utilities;
import evlelix.core.platform.Base64;
import evlelix.core.platform.Bitmap;
import evlelix.core.util.Atom;
import evlelix.core.util.PNG;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Panel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoSet {

	public static final char BOLD_INDICATIOR = (char)0x200B;
	
	/**
	 * MAX_SCENES only clamps the argument of init; MAX_PHOTOS caps count in load and add.
	 */
	protected static final int MAX_SCENES = 10;
	protected static final int MAX_PHOTOS = 50;
	
	/**
	 * Index in this list is what recalcPart writes into each Photo.part, and items() and up/down
	 * rely on that number.
	 */
	protected List<PartScenes> parts;
	/**
	 * Cached total across all parts: add, load and delete adjust it directly, and count()
	 * recomputes it after changes that can drop many photos at once.
	 */
	protected int count;

	protected Drawer drawer;
	public ProjectDescriptionEditor.Data description;
	
// Initialisation
	
	public PhotoSet(Drawer drawer) {
		this.drawer = drawer;
		init(1);
	}
	
	/**
	 * Replaces the description and the part list with a fresh description and a single empty part,
	 * then recounts and redraws.
	 */
	private void init(int parts) {
		this.description = new ProjectDescriptionEditor.Data();
		if (parts < 1) parts = 1;
		if (parts >= MAX_SCENES) parts = MAX_SCENES - 1;
		this.parts = new ArrayList<PartScenes>();
		this.parts.add(new PartScenes());
		count();
		drawer.refresh();
	}
	
	private void count() {
		count = 0;
		for (PartScenes ps : parts) count += ps.count();
	}
	
	public boolean empty() {
		return count == 0;
	}
	
	public void clear() {
		init(0);
	}
	
	public ProjectDescriptionEditor.Data description() {
		return description;
	}
	
	public void rotate(int part, double content_x, double content_y, boolean clockwise) {
		// An out-of-range part is ignored, but the drawer is still refreshed.
		if ((part >= 0) && (part < parts.size())) parts.get(part).rotate(content_x, content_y, clockwise);
		drawer.refresh();
	}
	
	public void stepPercent(Photo photo) {
		photo.stepPercent();
	}
	
	public void drawLoaded() {
		drawer.drawLoaded();
	}

// Load and save
	
	public void load(String id, List<PlanPart> template, Atom parts, List<ByteArray> binaries, Bitmap logo, long source) {
		// A negative source means a full load: the description is read and existing parts and the
		// counter are discarded; otherwise loaded parts are appended after the current ones.
		if (source < 0) {
			this.description.load(id, parts, logo);
			this.parts = new ArrayList<PartScenes>();
			this.count = 0;
		}
		// to_part is the index each loaded part receives in this.parts and is passed to part.load
		// as the photos' part number.
		int to_part = this.parts.size();
		for (int i = 0; i < template.size(); i++) {
			Photo part_logo = null;
			// Bit i selects template part i; source 5 (binary 101) loads template parts 0 and 2 as
			// indices to_part and to_part+1, and -1 has every bit set so every template part
			// loads.
			if ((source & (1l << i)) != 0) {
				PartScenes part = new PartScenes(template.get(i).scenes());
				this.parts.add(part);
				for (Atom photo : parts.items("photo")) {
					// Photos past MAX_PHOTOS are skipped, and count only grows when part.load
					// returns a photo.
					if ((photo.integer("part", 0) == i) && (count < MAX_PHOTOS)) {
						Photo p = part.load(photo, binaries, to_part);
						if (p != null) {
							// The first loaded photo is kept unless a later one has old_thumbnail
							// set, which then replaces it.
							if ((part_logo == null) || p.old_thumbnail) part_logo = p;
							count++;
						}
					}
				}
				if (description.old && (part_logo != null) && Utilities.function(2)) {
					template.get(i).data.compatibiliyLoad(part_logo.description, part_logo.aspect);
				}
				to_part++;
			}
		}
		// Recomputes the total from the parts, replacing the incremental count kept above.
		count();
		drawer.refresh();
	}
	
	/**
	 * Bit i of why selects this.parts[i], and selected parts get consecutive save indices, so why
	 * 6 (binary 110) saves parts 1 and 2 as 0 and 1.
	 */
	public void save(Atom parts, List<ByteArray> binaries, long why) {
		description.save(parts);
		int p = 0;
		for (int i = 0; i < this.parts.size(); i++) {
			if ((why & (1l << i)) != 0) this.parts.get(i).save(p++, parts, binaries);
		}
	}

	public Bitmap getLogo() {
		return description.logo;
	}

// Base functions
	
	public boolean up(Photo photo) {
		boolean changed = false;
		for (int p = 0; (p < parts.size()) && !changed; p++) {
			PartScenes part = parts.get(p);
			for (int s = 0; (s < part.scenes.size()) && !changed; s++) {
				ScenePhotos scene = part.scenes.get(s);
				for (int i = 0; (i < scene.photos.size()) && !changed; i++) {
					Photo current = scene.photos.get(i);
					if (current == photo) {
						if (current.aspect.type == 0) {
							if (i == 0) {
								// At part 0, scene 0 the photo is already first overall, so
								// nothing changes.
								if ((p > 0) || (s > 0)) {
									scene.photos.remove(i);
									if (s > 0) part.scenes.get(s-1).add(photo);
									else { parts.get(p-1).last().add(photo); photo.part = p - 1; }
									changed = true;
								}
							}
							else {
								scene.photos.remove(i);
								scene.photos.add(i - 1, photo);
								changed = true;
							}
						}
						else {
							if (i > 0) {
								scene.photos.remove(i);
								scene.photos.add(i - 1, photo);
								changed = true;
							}
						}
					}
				}
			}
		}
		if (changed) {
			modify();
			drawer.refresh();
		}
		return changed;
	}

	/**
	 * Mirrors up(): a last type 0 photo goes to the front of the next scene, or of the next part's
	 * first scene with photo.part raised by one.
	 */
	public boolean down(Photo photo) {
		boolean changed = false;
		for (int p = 0; (p < parts.size()) && !changed; p++) {
			PartScenes part = parts.get(p);
			for (int s = 0; (s < part.scenes.size()) && !changed; s++) {
				ScenePhotos scene = part.scenes.get(s);
				for (int i = 0; (i < scene.photos.size()) && !changed; i++) {
					Photo current = scene.photos.get(i);
					if (current == photo) {
						if (current.aspect.type == 0) {
							if (i == scene.photos.size() - 1) {
								if (s < part.scenes.size() - 1) {
									scene.photos.remove(i);
									part.scenes.get(s+1).photos.add(0, photo);
									changed = true;
								}
								else if (p < parts.size() - 1) {
									scene.photos.remove(i);
									parts.get(p+1).scenes.get(0).photos.add(0, photo);
									photo.part = p + 1;
									changed = true;
								}
							}
							else {
								scene.photos.remove(i);
								scene.photos.add(i + 1, photo);
								changed = true;
							}
						}
						else {
							if (i < scene.photos.size() - 1) {
								scene.photos.remove(i);
								scene.photos.add(i + 1, photo);
								changed = true;
							}
						}
					}
				}
			}
		}
		if (changed) {
			modify();
			drawer.refresh();
		}
		return changed;
	}

	/**
	 * The photo goes to the drawer's selected part; it is dropped silently when the set is full or
	 * no valid part is selected.
	 */
	public void add(Photo photo) { 
		int p = drawer.part();
		if ((count < MAX_PHOTOS) && (p >= 0) && (p < parts.size())) { 
			parts.get(p).add(photo); 
			count++;
			drawer.refresh(); 
			modify();
		} 
	}

	/**
	 * The new photo takes the old one's position, description and scene number. The swap only
	 * happens when the old photo lies in the drawer's selected part. The count stays the same
	 * because one photo replaces one.
	 */
	public void change(Photo current, Photo photo) {
		int part = drawer.part();
		boolean found = false;
		for (int p = 0; (p < parts.size()) && !found; p++) {
			PartScenes part_scenes = parts.get(p);
			for (int s = 0; (s < part_scenes.scenes.size()) && !found; s++) {
				ScenePhotos scene = part_scenes.scenes.get(s);
				for (int i = 0; (i < scene.photos.size()) && !found; i++) {
					if (scene.photos.get(i) == current) {
						found = true;
						if (part == p) {
							photo.description.copy(current.description);
							photo.aspect.scene = current.aspect.scene;
							scene.photos.set(i, photo);
							modify();
							drawer.refresh();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Removes only the first identical instance and returns at once; false means the photo was not
	 * in any scene.
	 */
	public boolean delete(Photo photo) { 
		for (int p = 0; p < parts.size(); p++) {
			PartScenes part_scenes = parts.get(p);
			for (int s = 0; s < part_scenes.scenes.size(); s++) {
				ScenePhotos scene = part_scenes.scenes.get(s);
				for (int i = 0; i < scene.photos.size(); i++) {
					if (scene.photos.get(i) == photo) {
						scene.photos.remove(i);
						count--;
						modify();
						drawer.refresh();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Must run after any change to part order or membership, otherwise Photo.part no longer
	 * matches the list index.
	 */
	protected void recalcPart() {
		for (int p = 0; p < parts.size(); p++) {
			for (ScenePhotos scene : parts.get(p).scenes) {
				for (Photo photo : scene.photos) photo.part = p;
			}
		}
	}
	
// Part scenes
	
	public void insertScene(int scene_index) {
		int part_index = drawer.part();
		if ((part_index >= 0) && (part_index < parts.size())) {
			PartScenes part = parts.get(part_index);
			for (ScenePhotos scene : part.scenes) scene.moveScene(scene_index, +1);
			if (scene_index < part.scenes.size()) part.scenes.add(scene_index, new ScenePhotos());
			else part.scenes.add(new ScenePhotos());
			recalcPart();
			modify();
			drawer.refresh();
		}
		
	}
	
	public void deleteScene(int scene_index) {
		int part_index = drawer.part();
		if ((part_index >= 0) && (part_index < parts.size())) {	
			PartScenes part = parts.get(part_index);
			if ((scene_index >= 0) && (scene_index < part.scenes.size())) {
				for (ScenePhotos scene : part.scenes) scene.moveScene(scene_index, -1);
				// The only remaining scene is emptied instead of removed, so a part always keeps
				// at least one scene.
				if (part.scenes.size() == 1) part.scenes.get(0).clear();
				else part.scenes.remove(scene_index);
			}
			// Recount because the removed or cleared scene may have held photos.
			count();
			recalcPart();
			modify();
			drawer.refresh();
		}
	}
	
// Parts
	
	public void addPart(int index) {
		// The new part is always appended; index is only handed to the PartScenes constructor.
		parts.add(new PartScenes(index));
		count();
		recalcPart();
		modify();
		drawer.refresh();
	}
	
	public void deletePart(int part) {
		if ((part >= 0) && (part < parts.size())) {
			parts.remove(part);
			count();
			recalcPart();
			modify();
			drawer.refresh();
		}
	}
	
	public void movePartUp(int part) {
		if ((part > 0) && (part < parts.size())) {
			PartScenes scenes = parts.remove(part);
			parts.add(part - 1, scenes);
			recalcPart();
			modify();
			drawer.refresh();
		}
	}
	
	public void movePartDown(int part) {
		if ((part >= 0) && (part < parts.size() - 1)) {
			PartScenes scenes = parts.remove(part);
			parts.add(part + 1, scenes);
			recalcPart();
			modify();
			drawer.refresh();
		}
	}
	
	public void movePart(int from, int to) {
		if ((from != to) &&  (from >= 0) && (from < parts.size()) && (to >= 0) && (to < parts.size())) {
			// Remove then insert at to: parts A,B,C with from 0 and to 2 become B,C,A.
			PartScenes scenes = parts.remove(from);
			parts.add(to, scenes);
			recalcPart();
			modify();
			drawer.refresh();
		}
	}
	
// List items
	
	public List<ListItem> items(List<ListItem> old, Plan plan, int part) { // part < 0: all parts with description, >= 0: one part
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		
		if (part < 0) items.add(new DocItem(description.doc()));
		
		// p, s and i number parts, scenes and photos, and each is -1 when its level has fewer than
		// two entries. One part with scenes of 1 and 3 photos yields (-1,1,-1), (-1,2,0),
		// (-1,2,1), (-1,2,2).
		int p = (parts.size() < 2) ? -1 : 0;
		
		// drawDoc is the next drawer part whose drawing document has not been emitted yet.
		int drawDoc = (part < 0) ? 0 : part;
		
		for (PartScenes part_scenes : parts) {

			int s = (part_scenes.scenes.size() < 2) ? -1 : 1;
			
			for (ScenePhotos scene : part_scenes.scenes) {

				int i = (scene.photos.size() < 2) ? -1 : 0;
				
				for (Photo photo : scene.photos) {
					
					// Filtering by part does not stop p and s from advancing, so numbering matches
					// the full list.
					if ((part < 0) || (part == photo.part)) {
						
						if (part < 0) {
							// Documents of earlier parts are added only if non-empty, then this
							// photo's own part document always; the returned index stops each from
							// repeating.
							drawDoc = addPrefixDocs(drawDoc, photo.part - 1, items, false);
							drawDoc = addPrefixDocs(drawDoc, photo.part, items, true);
						}
						else {
							drawDoc = addPrefixDocs(drawDoc, photo.part, items, true);
						}
						
						PhotoItem item = new PhotoItem(photo, p, s, i++);
						
						// reuse already loaded images of the previous list
						if (old != null) {
							// Copying original and scaled lets the new list reuse images the old
							// list already loaded.
							for (ListItem o : old) {
								if ((o instanceof PhotoItem) && (photo == ((PhotoItem)o).photo)) {
									item.original = ((PhotoItem)o).original; 
									item.scaled = ((PhotoItem)o).scaled;
									break;
								}
							}
						}
						items.add(item);
						
					}
					
				}
				s++;
			}
			p++;
		}
		
		// Drawing documents of parts after the last photo are added if non-empty. For example,
		// with 3 drawer parts and drawDoc 1, parts 1 and 2 are checked. A single part's document
		// is added here when no photo of it has emitted it.
		if (part < 0) addPrefixDocs(drawDoc, drawer.parts(), items, false);
		else addPrefixDocs(drawDoc, part, items, true);
		
		return items;
	}

	/**
	 * Adds a DrawDocItem for each drawer part from index to max, bounded by drawer.parts();
	 * beforeEmpty emits it even when its data is empty. Returns the larger of index and max+1:
	 * index 0, max 1 adds parts 0 and 1 and returns 2, while index 2, max 0 adds nothing and
	 * returns 2.
	 */
	private int addPrefixDocs(int index, int max, ArrayList<ListItem> items, boolean beforeEmpty) {
		int i = index;
		while ((i <= max) && (i < drawer.parts())) {
			PlanPart part = drawer.part(i);
			if (beforeEmpty || !part.data.empty()) {
				Doc doc = part.data.doc(part.name, beforeEmpty);
				Doc tail = part.data.tail();
				DrawDocItem drawDocItem = new DrawDocItem(i, doc, part.data.thumbnail, tail, part.data.html());
				items.add(drawDocItem);
			}
			i++;
		}
		return (index > max + 1) ? index : max + 1;
	}
	
	protected void modify() {
		drawer.plan().set().model().modify(true);
	}

	public void HTML() {
		HTMLBuilder builder = new HTMLBuilder();
		// When save returns false nothing is written and done() is not called.
		if (builder.save(drawer, false, false)) {
			List<ListItem> items = items(null, drawer.plan(), -1);
			for (ListItem item : items) item.HTML(drawer, builder);
			builder.done();
		}
	}
	
// Export Talentix
	
	private void talentixImage(StringBuilder out, String i, Bitmap image) {
		// The image is always written as PNG after PNG.transparent, base64-encoded inline.
		String kiterjesztes = "png";
		out.append(i);		out.append("\"kep\": {\n");
		out.append(i);		out.append("\t\"mime\": \"image/"); out.append(kiterjesztes); out.append("\",\n");
		out.append(i);		out.append("\t\"kiterjesztes\": \""); out.append(kiterjesztes); out.append("\",\n");
		out.append(i);		out.append("\t\"base64\": \""); out.append(Base64.encode(PNG.transparent(image), true)); out.append("\"\n");
		out.append(i);		out.append("}");			
	}
	
	/**
	 * Builds the Talentix JSON for one part by hand; quotes and backslashes in the name are
	 * escaped. The optional header becomes scene 0, typed "fej".
	 */
	public String talentix(int part, String name, TalentixText[] description, Bitmap header) {
		// An invalid part index makes ArrayList.get throw IndexOutOfBoundsException.
		PartScenes scenes = parts.get(part);
		
		StringBuilder out = new StringBuilder();
		StringBuilder scenestr = new StringBuilder();
		
		out.append("{\n");
		out.append("\t\"verzio\": \"1.2\",\n");
		out.append("\t\"tartalom\": {\n");
		out.append("\t\t\"feladat\": {\n");
		out.append("\t\t\t\"nev\": \""); out.append(name.replace("\\", "\\\\").replace("\"", "\\\"")); out.append("\",\n");
		
		boolean first = true;
		// Only the first photo of each run with the same scene gets a numbered name (scene + 1);
		// the rest pass -1 and get an empty name. Scenes 0,0,1 give labels 1, empty, 2.
		int lastScene = -1;
	
		if (header != null) {
			talentix(scenestr, first, 0, description, header);
			first = false;
		}
		
		Iterator<ScenePhotos> itScene = scenes.scenes.iterator();
		while (itScene.hasNext()) {
			Iterator<Photo> itPhoto = itScene.next().photos.iterator();
			while (itPhoto.hasNext()) {
				Photo photo = itPhoto.next();
				talentix(scenestr, first, (lastScene == photo.aspect.scene) ? -1 : (photo.aspect.scene + 1), photo.description.talentix(), photo.bitmap());
				lastScene = photo.aspect.scene;
				first = false;
			}
		}
		
		out.append("\t\t\t\"fazisok\": [\n");
		out.append(scenestr.toString());
		out.append("\n\t\t\t]\n");
		out.append("\t\t}\n");
		out.append("\t}\n");
		out.append("}\n");
		
		return out.toString();
	}
	
	/**
	 * scene 0 writes the header entry typed "fej", a positive scene a numbered "fazis" entry, and
	 * -1 a "fazis" entry with an empty name. first suppresses the leading comma.
	 */
	private void talentix(StringBuilder out, boolean first, int scene, TalentixText[] description, Bitmap image) {
		if (!first) out.append(",\n");
		out.append("\t\t\t\t{\n");
		out.append("\t\t\t\t\t\"nev\": \"");
		if (scene == 0) out.append("Gyakorlat leírás");
		else if (scene > 0) {
			out.append(Integer.toString(scene));
			out.append(". fázis");
		}
		out.append("\",\n");
		out.append("\t\t\t\t\t\"tipus\": \"");
		out.append((scene == 0) ? "fej" : "fazis");
		out.append("\",\n");
		out.append("\t\t\t\t\t\"leirasok\": [\n");
		
		boolean firstDescription = true;
		for (int i = 0; i < description.length; i++) {
			// Blank texts are skipped entirely, so the description array may end up empty.
			String s = description[i].value.trim();
			if (s.length() > 0) {
				StringBuilder json = new StringBuilder();
				for (int j = 0; j < s.length(); j++) {
					char c = s.charAt(j);
					// circled digits are written as "(n)"
					if ((c >= 0x2780) && (c <= 0x2789)) {
						int x = c - 0x2780 + 1;
						json.append('(');
						json.append(Integer.toString(x));
						json.append(')');
					}
					else if ((c >= 0x2460) && (c <= 0x2469)) {
						int x = c - 0x2460 + 1;
						json.append('(');
						json.append(Integer.toString(x));
						json.append(')');
					}
					else {
						// Quotes, backslashes, newlines and tabs are escaped, carriage returns
						// dropped and bullets turned into hyphens.
						switch (s.charAt(j)) {
							case '•':	json.append("-");		break;
							case '"':	json.append("\\\"");	break;
							case '\\':	json.append("\\\\");	break;
							case '\n':	json.append("\\n");		break;
							case '\t':	json.append("\\t");		break;
							case '\r':							break;
							default:	json.append(s.charAt(j));
						}
					}
				}
				if (firstDescription) firstDescription = false;
				else out.append(",\n");
				
				// The caption of each text's caption key is written as the entry type through its
				// string form.
				Caption t = Environment.caption(description[i].caption);
				
				out.append("\t\t\t\t\t{\n");
				out.append("\t\t\t\t\t\t\"tipus\": \""); out.append(t); out.append("\",\n");
				out.append("\t\t\t\t\t\t\"szoveg\": \""); out.append(json.toString()); out.append("\"\n");
				out.append("\t\t\t\t\t}");
			}
		}
		
		out.append("\n\t\t\t\t\t],\n");
		talentixImage(out, "\t\t\t\t\t", image);
		out.append("\n\t\t\t\t}");
	}
	
// Export printing

	public void print(Panel panel, boolean draw, int part) {
		// The title comes from the plan part's name for a valid part, otherwise from the
		// description. An empty title falls back to a caption or sport string chosen by
		// description.type.
		String title = ((part >= 0) && (part < drawer.plan().parts())) ? drawer.plan().part(part).name : description.name();
		if ((title == null) || (title.length() == 0)) {
			if (description.type == 1) title = Environment.caption("drawer_exercise_type_training").value();
			else title = Sport.instance().string("title");
		}
		List<ListItem> items = items(null, drawer.plan(), part);
		// A NullItem keeps the print job from receiving an empty list.
		if (items.size() == 0) items.add(new NullItem());

		// A failed print is reported to the user as the IO error message.
		if (!PDFPrinter.print(panel, title, new PrintJob(draw, drawer.plan(), part, items), 0.50, true))
			drawer.message(MSSDFormat.errors(MSSDFormat.IO));
	}

}
