/*
 * A list entry for one photo in a plan that measures, draws, prints and exports it as an HTML
 * slide. The constructor builds the scene label and the description Doc once. measure must run
 * before draw, because it sets y, height, the image size and the scaled bitmap that draw uses. The
 * layout from the top is the scene title, a header holding the percent badge, the image, and then
 * the description text. The wrap-around icon and the extern icon are static and shared by all
 * items.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.HTMLBuilder;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPart;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.print.Part;

public class PhotoItem extends ListItem
{
	/**
	 * Icon for photos with an attachment, drawn only when non-null.
	 */
	protected static Bitmap extern = null;
	/**
	 * Loaded by the first constructor call and then shared by every item.
	 */
	protected static Bitmap around = null;
	public Photo photo; //!< The photo associated with this item.
	protected Doc docx;

	/** Source photo bitmap.
	  The scaled bitmap was made from this one. */
	protected Bitmap original;

	/** Scaled photo bitmap.
	  This will be what is actually drawn. */
	protected Bitmap scaled;

	/**
	 * Includes titleHeight, so the header band is 0.48 + 0.32 = 0.80 inch.
	 */
	protected int headerHeight;
	protected int titleHeight;
	protected int imageHeight;
	protected int imageWidth;
	protected int lastWidth; ///< Width the scaled bitmap was last made for.
	protected int page;
	protected int part; ///< Plan part this item belongs to.
	protected String sceneText; ///< Scene number and take letter shown as the title.

	public PhotoItem(Photo photo_, int part_, int scena_, int take_)
	{
		if (around == null)
			around = new Bitmap("image/wrap_around.png");
		photo = photo_;
		part = part_;
		StringBuilder ret = new StringBuilder();
		// A negative scene or take leaves its part out; with both negative the label is "1".
		if (scena_ >= 0)
			ret.append(Integer.toString(scena_));
		if (take_ >= 0)
		{
			if (take_ < 0)
				take_ = 0;
			// Take 0 gives 'a' and take 1 gives 'b', so scene 3 take 1 is labelled "3b".
			ret.append(Character.toString((char)('a' + take_)));
		}
		if (ret.length() == 0)
			ret.append("1");
		sceneText = ret.toString();
		docx = photo.description.doc();
	}

	@Override public Photo photo() { return photo; }

	@Override public boolean buttons() { return true; }
	@Override public int part() { return part; }
	@Override public int scene() { return photo.aspect.scene; }
	@Override public int type() { return photo.aspect.type; }
	@Override public int measure(Canvas pageprops_, Font desc1_, Font desc2_, int y_, int width_, int height_, boolean scale_)
	{
		y = y_;
		// Height starts as the description's measured height plus one font ascent; the image and
		// title bands are added at the end.
		height = docx.measure(pageprops_, desc1_, desc2_, width_) + pageprops_.ascent();
		titleHeight = Utility.inch(0.32);
		headerHeight = Utility.inch(0.48) + titleHeight;
		int margin = pageprops_.descent();
		// The image leaves a descent-sized margin on each side and is never narrower than 40.
		int imageWidth_ = width_ - 2 * margin;
		if (imageWidth_ < 40)
			imageWidth_ = 40;

		// Compute bitmap size from the aspect ratio, not from the image size,
		// so the geometry is known even if the image cannot be displayed.
		double aspect = photo.aspect.height / photo.aspect.width;
		// With aspect 0.75 and width 400 the height is 300; if the available height_ is only 200,
		// the width shrinks to 266 and the height to 200.
		imageHeight = (int)(aspect * imageWidth_);
		if (imageHeight <= height_)
			imageWidth = imageWidth_;
		else
		{
			imageWidth = (int)(height_ / aspect);
			imageHeight = height_;
		}

		// Rescale the image if the bitmap or its width has changed.
		Bitmap bitmap = photo.bitmap();
		// Rescaling happens only when the photo returns a different bitmap object, or when scale_
		// is set and the width changed; a missing bitmap drops both cached bitmaps.
		if (bitmap == null)
			scaled = original = null;
		else if (original != bitmap || (scale_ && lastWidth != imageWidth))
		{
			lastWidth = imageWidth;
			original = bitmap;
			scaled = bitmap.scale(imageWidth, imageHeight);
		}

		// titleHeight is counted twice in total (once on its own and once inside headerHeight),
		// which matches the offset draw uses for the description.
		height += imageHeight + titleHeight + headerHeight;
		return height;
	}
	protected String partText(Plan plan)
	{
		// An unknown part number yields an empty name.
		PlanPart part_ = plan.part(part);
		return part_ == null ? "" : part_.name;
	}
	/**
	 * Gives for example "Warmup  3b", with two spaces, or just "3b" when the part has no name.
	 */
	public String stamp(Plan plan) // Stamp text: part name and scene
	{
		String ret = partText(plan);
		if (ret.length() > 0)
			ret += "  ";
		ret += sceneText;
		return ret;
	}
	/**
	 * Unlike stamp, no separator is used, so "Warmup" and "3b" give "Warmup3b".
	 */
	public String fileNameSufix(Plan plan)
	{
		String ret = partText(plan);
		if (ret == null || ret.length() == 0)
			return sceneText;
		return ret + sceneText;
	}


	@Override
	public void draw(Canvas pageprops_, Font desc1_, Font desc2_, int x_, int y_, int width_, boolean selected_, Plan plan_, Bitmap drawerIcon_)
	{
		// Left column, half an inch wide, that holds the percent badge.
		int width56 = Utility.inch(0.5);
		int imarg = pageprops_.descent();

		Bitmap bitmap = photo.bitmap();
		// A changed bitmap is rescaled to the last measured size; a bitmap that became null keeps
		// the previous cached images.
		if (original != bitmap)
			if (bitmap != null)
			{
				original = bitmap;
				scaled = bitmap.scale(imageWidth, imageHeight);
			}

		// Falls back to the unscaled bitmap when the scaled one is missing or invalid, still drawn
		// into the measured box.
		Bitmap mybits = (scaled != null && scaled.valid())? scaled : bitmap;
		if (mybits != null)
		{
			pageprops_.image(mybits, x_ + imarg, y_ + headerHeight, imageWidth, imageHeight);
			// Type 0 photos get the drawer icon, 0.35 inch wide, in the image's top-left corner.
			if (photo.aspect.type == 0)
			{
				int drawersize = Utility.inch(0.35);
				int drawermergin = Utility.inch(0.05);
				pageprops_.image(drawerIcon_, x_ + imarg + drawermergin, y_ + headerHeight + drawermergin, drawersize, drawersize);
			}
		}

		if (sceneText.length() > 0)
		{
			pageprops_.text(sceneText, x_ + imarg, y_ + (titleHeight-imarg));
			Doc.FancyLine.draw(pageprops_, sceneText, x_, y_, width_, titleHeight, false, Sport.instance().integer("highlight_background"));
		}
		pageprops_.font(desc1_);
		int bubblewidth = Utility.inch(0.27);
		// Centres the 0.27-inch badge within the half-inch column.
		int topx = x_ + (width56 - bubblewidth) / 2;
		int topy = y_ + titleHeight;

		//
		// A zero percent shows the wrap-around icon,
		// otherwise the percentage is written as text.
		//
		int ctxt = topy + (bubblewidth + pageprops_.ascent() - imarg)/2;
		if (photo.percent == 0)
			pageprops_.image(around, topx, topy, bubblewidth, bubblewidth);
		else
		{
			String prc = Integer.toString(photo.percent) + "%";
			pageprops_.text(prc, x_ + (width56 - pageprops_.width(prc)) / 2, ctxt);
		}

		// The attachment icon sits one column to the right of the badge.
		if (extern != null)
			if (photo.attached())
				pageprops_.image(extern, topx + width56, topy, bubblewidth, bubblewidth);
		docx.draw(pageprops_, desc1_, desc2_, x_, y_ + titleHeight + imageHeight + headerHeight, width_);
	}
	@Override
	public void print(PrintJob job_, Canvas pageprops_, int x_, int y_, int width_)
	{
		// A negative part on either the job or the item means no filtering; otherwise only the
		// job's part is printed.
		if (job_.part >= 0 && part >= 0)
			if (part != job_.part)
				return;
		ImagePrinterPart part = createImagePart(job_, photo.aspect, photo.bitmap(), docx, photo.widthRate(), pageprops_, x_, width_);
		// The spacer, scene title and spacer lines go together with the image part in a single
		// Doc.Orphans; the image part's remaining pieces follow as separate parts.
		if (sceneText.length() > 0)
			job_.add(new Doc.Orphans(
				new Doc.Line("", 0.08),
				new Doc.FancyLine(sceneText, docx.printcolor, 0.12, false),
				new Doc.Line("", 0.08),
				part
			));
		else
			job_.add(part);
		for (Part p : part.rest())
			job_.add(p);
	}

	@Override
	public void HTML(Drawer drawer_, HTMLBuilder builder_)
	{
		// The slide title is the part name, a space and the scene label, for example "Warmup 3b";
		// the slide text holds only the coaching points.
		String name = sceneText;
		if (part >= 0)
		{
			PlanPart plp = drawer_.plan().part(part);
			if (plp != null)
				name = plp.name + " " + name;
		}
		builder_.slide(photo.bitmap(), name, photo.description.html().html());
	}
}
