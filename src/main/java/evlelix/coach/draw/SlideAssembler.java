package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;

/**
 * Receives rendered scene images one by one, with their title and description, to assemble them
 * into a slideshow or a sheet.
 */
public abstract class SlideAssembler {

    public abstract void slide(Bitmap bitmap, String title, String description);
}
