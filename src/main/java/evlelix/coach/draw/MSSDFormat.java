package evlelix.coach.draw;

import evlelix.coach.draw.doc.DrawDescriptionEditor;
import evlelix.coach.draw.doc.PhotoSet;
import evlelix.core.platform.Base64;
import evlelix.core.platform.Bitmap;
import evlelix.core.util.Atom;
import evlelix.core.util.PNG;
import evlelix.core.util.Parser;
import evlelix.core.widget.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The codec of drawing files (the sport's drawing_extension, e.g. .mbsd, and template_extension,
 * e.g. .mbst; both hold the same format). A file is UTF-8 Atom text:
 * <pre>
 *   mssd format=1 editor="Name" created=1716000000000 modified=1716000000000
 *   part name="Sheet 1" scenes=3 author="Name" source="...the part's model script..." {
 *     data description="..." color=-1 ...        (DrawDescriptionEditor.Data)
 *   }
 *   photos name="..." ... { photo type=2d part=0 scene=1 ... }   (PhotoSet.save)
 *   binary data="...Base64..."                   (attached images, referred to by index)
 *   logo data="...Base64 PNG..."                 (the project's club logo)
 *   end                                          (a file without it was cut short)
 * </pre>
 * load() never throws: a damaged or foreign file gives a status code, errors(code) its message.
 */
public class MSSDFormat {

  /**
   * Status codes returned by load(). errors() shows any unknown code as the IO message.
   */
  public static final int OK = 0;
  public static final int IO = 1;
  public static final int FOREIGN = 2;
  public static final int DAMAGED = 3;
  public static final int NEWER = 4;
  public static final int TOO_MANY = 8;

  /** Parts a file may hold. */
  public static final int MAX_PARTS = 50;

  protected static final String HEAD = "mssd";
  protected static final String END = "end";
  protected static final int VERSION = 1;

  /** Who saved the file (on save: the current user). */
  public MSSDAuthor editor;
  /** Time the file was written, in milliseconds (on load: the file's). */
  public long createdate;

  protected Atom root;

  public MSSDFormat(MSSDAuthor user) {
    editor = user == null ? new MSSDAuthor("") : user;
    createdate = System.currentTimeMillis();
  }

  /** The message shown to the user for a load status ("" for OK). */
  public static String errors(int code) {
    switch (code) {
      case OK: return "";
      case FOREIGN: return Environment.caption("error_file_foreign").value();
      case DAMAGED: return Environment.caption("error_file_damaged").value();
      case NEWER: return Environment.caption("error_file_newer").value();
      case TOO_MANY: return Environment.caption("error_file_parts").value();
      default: return Environment.caption("error_file_io").value();
    }
  }

  /**
   * A negative mask selects everything. Bits cover only parts 0 to 62, so later parts are selected
   * only by a negative mask. For example, mask 5 selects parts 0 and 2.
   */
  private static boolean selected(long mask, int index) { return mask < 0 || (index < 63 && (mask & (1L << index)) != 0); }

  /**
   * Writes the parts selected by mask (bit i for part i, -1 for all) and their photos; false when
   * the stream fails.
   */
  public boolean save(OutputStream out, long mask, ArrayList<PlanPart> parts, PhotoSet photoset) {
    try {
      long now = System.currentTimeMillis();
      Atom file = new Atom();
      // The head comes first, and load() looks it up with item(HEAD).
      Atom head = new Atom(file, HEAD);
      head.set("format", VERSION);
      head.set("editor", editor.name);
      // created keeps the time from construction or from the loaded file; only modified is the
      // time of this save.
      head.set("created", createdate);
      head.set("modified", now);
      for (int i = 0; i < parts.size(); i++) {
        if (!selected(mask, i)) continue;
        PlanPart part = parts.get(i);
        Atom a = new Atom(file, "part");
        a.set("name", part.name);
        a.set("scenes", part.scenes());
        // A part without its own author is credited to the current editor.
        a.set("author", part.author == null ? editor.name : part.author.name);
        a.set("source", part.source == null ? "" : part.source);
        if (part.data != null) part.data.save(new Atom(a, "data"));
      }
      if (photoset != null) {
        List<ByteArray> binaries = new ArrayList<ByteArray>();
        // The photos get the same mask, and binaries collects their image bytes in the order the
        // photos refer to by index.
        photoset.save(new Atom(file, "photos"), binaries, mask);
        for (ByteArray b : binaries) new Atom(file, "binary").set("data", Base64.encode(b.bytes, true));
        Bitmap logo = photoset.getLogo();
        // A logo that is missing or not valid is left out.
        if (logo != null && logo.valid()) new Atom(file, "logo").set("data", Base64.encode(PNG.transparent(logo), true));
      }
      // The end marker must stay last, because load() reports DAMAGED when the last item is
      // anything else.
      new Atom(file, END);
      out.write(file.script().getBytes(StandardCharsets.UTF_8));
      out.flush();
      return true;
    }
    catch (IOException | RuntimeException e) {
      e.printStackTrace();
      return false;
    }
  }

  /** Reads a file; 0 when it is a valid drawing file, else the error code. */
  public int load(InputStream in) {
    // Cleared first, so after a failed load parts(), names() and build() see nothing of an earlier
    // file.
    root = null;
    byte[] bytes;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      // Reads the whole stream into memory. The stream is not closed here.
      in.transferTo(buffer);
      bytes = buffer.toByteArray();
    }
    catch (IOException | RuntimeException e) {
      return IO;
    }
    // binary (e.g. zipped or old) files are not Atom text
    for (int i = 0; i < Math.min(bytes.length, 4096); i++) if (bytes[i] == 0) return FOREIGN;
    String text = new String(bytes, StandardCharsets.UTF_8);
    // A leading UTF-8 byte order mark is dropped before the head check.
    if (text.startsWith("\uFEFF")) text = text.substring(1);
    // A quick test before parsing; leading whitespace is allowed.
    if (!text.trim().startsWith(HEAD)) return FOREIGN;
    Atom file;
    try {
      file = new Atom(new Parser(text));
    }
    catch (Parser.SyntaxException | RuntimeException e) {
      return DAMAGED;
    }
    // The text may start with "mssd" and still have no item of that name.
    Atom head = file.item(HEAD);
    if (head == null) return FOREIGN;
    // A missing format counts as 0; any value above VERSION is refused.
    if (head.integer("format", 0) > VERSION) return NEWER;
    List<Atom> items = file.items();
    if (!END.equals(items.get(items.size() - 1).node())) return DAMAGED;
    // More than MAX_PARTS is refused; for example, 51 parts give TOO_MANY.
    if (file.items("part").size() > MAX_PARTS) return TOO_MANY;
    // Each attachment is decoded here only to reject empty data; build() decodes it again.
    for (Atom b : file.items("binary")) if (Base64.decode(b.string("data")).length == 0) return DAMAGED;
    for (Atom b : file.items("logo")) if (Base64.decode(b.string("data")).length == 0) return DAMAGED;
    // The editor and creation time are taken over only after every check has passed.
    editor = new MSSDAuthor(head.string("editor"));
    // Read as a decimal and truncated to long.
    createdate = (long) head.decimal("created", 0);
    root = file;
    return OK;
  }

  /** Number of parts in the loaded file. */
  public int parts() { return root == null ? 0 : root.items("part").size(); }

  /** Names of the parts in the loaded file. */
  public List<String> names() {
    List<String> names = new ArrayList<String>();
    if (root != null) for (Atom a : root.items("part")) names.add(a.string("name"));
    return names;
  }

  /**
   * Puts the loaded content into parts and photoset: negative flags replace everything, otherwise
   * the parts selected by flags (bit i for part i) are appended with their photos.
   */
  public void build(String url, long flags, ArrayList<PlanPart> parts, PhotoSet photoset) {
    // Does nothing unless the last load() succeeded.
    if (root == null) return;
    // Negative flags replace: the existing parts are removed first.
    if (flags < 0) parts.clear();
    // photoset.load gets every part of the file in file order, while parts receives only the
    // selected ones.
    List<PlanPart> template = new ArrayList<PlanPart>();
    List<Atom> items = root.items("part");
    for (int i = 0; i < items.size(); i++) {
      Atom a = items.get(i);
      // A part without an author is credited to the file's editor.
      String author = a.string("author", editor.name);
      // scenes is at least 1, even when the file says 0 or less.
      PlanPart part = new PlanPart(new MSSDAuthor(author), a.string("name"), Math.max(1, a.integer("scenes", 1)),
          a.string("source"), new DrawDescriptionEditor.Data(a.item("data")));
      template.add(part);
      if (selected(flags, i)) parts.add(part);
    }
    if (photoset != null) {
      List<ByteArray> binaries = new ArrayList<ByteArray>();
      for (Atom b : root.items("binary")) binaries.add(new ByteArray(Base64.decode(b.string("data"))));
      Bitmap logo = null;
      Atom l = root.item("logo");
      if (l != null) {
        logo = new Bitmap(Base64.decode(l.string("data")));
        // A logo that does not decode as an image is dropped without an error.
        if (!logo.valid()) logo = null;
      }
      Atom photos = root.item("photos");
      // A file without photos gets an empty Atom, and negative flags are passed on as -1.
      photoset.load(url, template, photos == null ? new Atom() : photos, binaries, logo, flags < 0 ? -1 : flags);
    }
  }
}
