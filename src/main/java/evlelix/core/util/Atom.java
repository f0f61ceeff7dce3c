package evlelix.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the program's tree text format: a node name, named attributes and child items.
 * Models, plans, sprite files and player lists are all Atoms. The text form is written by
 * {@link #script()} and read back by {@link Parser}; script() always parses back to an equal
 * tree.
 *
 * <p>Grammar (UTF-8 text, whitespace and line breaks are free):
 * <pre>
 *   document  := ( attribute | item )*           the root: no name of its own
 *   item      := name attribute* ( '{' ( attribute | item )* '}' )?
 *   attribute := name '=' value
 *   value     := string | word                   word: number, true, false or any bare word
 *   name      := word | string                   word: letters, digits, _ . - $ : + and others
 *   string    := '"' chars '"'                   escapes: \" \\ \n \r \t and backslash-u with 4 hex digits
 *   comment   := '#' to the end of the line
 * </pre>
 * A word followed by '=' is an attribute of the current node, any other word starts a new child
 * item. Numbers are written bare, strings quoted. Example:
 * <pre>
 *   # a player list
 *   player file="basketball/man.spt" name="Man" gender=male favorite=true
 *   sprite angle=22 {
 *     path d="M 0 0 L 10 10" brush=shirt
 *   }
 * </pre>
 */
public class Atom {

  protected String node;
  /**
   * Insertion order is kept, so script() writes attributes in the order they were set or read.
   */
  protected Map<String, String> values = new LinkedHashMap<String, String>();
  /** Attributes written quoted (strings); the rest are written bare (numbers, booleans). */
  protected Map<String, Boolean> quoted = new LinkedHashMap<String, Boolean>();
  protected List<Atom> items = new ArrayList<Atom>();

  /** An empty root. */
  public Atom() {}

  /** A new child item named node, appended to parent (when parent is not null). */
  public Atom(Atom parent, String node) {
    this.node = node;
    // With a null parent the item stays detached.
    if (parent != null) parent.items.add(this);
  }

  /** The root of a parsed document. */
  public Atom(Parser parser) throws Parser.SyntaxException {
    parser.document(this);
  }

  /** The node name (null for a root). */
  public String node() { return node; }

  /** First child item with the name, or null. */
  public Atom item(String name) {
    for (Atom a : items) if (name.equals(a.node)) return a;
    return null;
  }

  /** All child items. */
  public List<Atom> items() { return items; }

  /** All child items with the name. */
  public List<Atom> items(String name) {
    List<Atom> list = new ArrayList<Atom>();
    for (Atom a : items) if (name.equals(a.node)) list.add(a);
    return list;
  }

  public boolean contains(String name) { return values.containsKey(name); }

  public void set(String name, String value) {
    // Null is stored as "", written quoted.
    values.put(name, value == null ? "" : value);
    quoted.put(name, Boolean.TRUE);
  }

  public void set(String name, double value) {
    // Written bare: 3.0 as "3", 2.5 as "2.5".
    values.put(name, number(value));
    quoted.put(name, Boolean.FALSE);
  }

  /** Used by the parser. */
  void put(String name, String value, boolean quote) {
    values.put(name, value);
    quoted.put(name, quote);
  }

  public String string(String name) { return string(name, ""); }

  public String string(String name, String fault) {
    String v = values.get(name);
    return v == null ? fault : v;
  }

  public double decimal(String name) { return decimal(name, 0); }

  public double decimal(String name, double fault) {
    String v = values.get(name);
    if (v == null) return fault;
    try {
      return Double.parseDouble(v.trim());
    }
    catch (NumberFormatException e) {
      return fault;
    }
  }

  public int integer(String name) { return integer(name, 0); }

  public int integer(String name, int fault) {
    String v = values.get(name);
    if (v == null) return fault;
    try {
      return Integer.parseInt(v.trim());
    }
    catch (NumberFormatException e) {
      double d = decimal(name, Double.NaN);
      // Decimal text is rounded: "2.6" gives 3, "-2.5" gives -2, and "1e3" gives 1000.
      return Double.isNaN(d) ? fault : (int) Math.round(d);
    }
  }

  /** Integer clamped to min..max. */
  public int integer(String name, int fault, int min, int max) {
    int v = integer(name, fault);
    // The default is clamped too, so min..max always holds.
    return v < min ? min : v > max ? max : v;
  }

  /** true/yes/on or a non-zero number are true. */
  public boolean bool(String name, boolean fault) {
    String v = values.get(name);
    if (v == null) return fault;
    v = v.trim().toLowerCase();
    if (v.equals("true") || v.equals("yes") || v.equals("on")) return true;
    // An empty value is false, not the default.
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.isEmpty()) return false;
    try {
      // Any other number counts: "0.0" is false and "2" is true.
      return Double.parseDouble(v) != 0;
    }
    catch (NumberFormatException e) {
      return fault;
    }
  }

  /** The text form of this node's content (its attributes and items), as a document. */
  public String script() {
    StringBuilder b = new StringBuilder();
    // A root has no name, so only its content is written, without braces.
    content(b, "");
    return b.toString();
  }

  private void content(StringBuilder b, String indent) {
    // All attributes go on one line before the items, so their interleaving with items is not
    // kept. Equality ignores it.
    if (!values.isEmpty()) {
      b.append(indent);
      attributes(b);
      b.append('\n');
    }
    for (Atom a : items) a.write(b, indent);
  }

  private void attributes(StringBuilder b) {
    boolean first = true;
    for (Map.Entry<String, String> e : values.entrySet()) {
      if (!first) b.append(' ');
      first = false;
      name(b, e.getKey());
      b.append('=');
      // A value is quoted when set as a string, or when it would not read back as a bare word
      // (e.g. it contains a space).
      if (Boolean.TRUE.equals(quoted.get(e.getKey())) || !Parser.word(e.getValue())) quote(b, e.getValue());
      else b.append(e.getValue());
    }
  }

  private void write(StringBuilder b, String indent) {
    b.append(indent);
    name(b, node == null ? "" : node);
    if (!values.isEmpty()) {
      b.append(' ');
      attributes(b);
    }
    if (!items.isEmpty()) {
      // Braces appear only when there are items, matching the optional block in the grammar.
      b.append(" {\n");
      for (Atom a : items) a.write(b, indent + "  ");
      b.append(indent).append('}');
    }
    b.append('\n');
  }

  private static void name(StringBuilder b, String name) {
    if (Parser.word(name)) b.append(name);
    else quote(b, name);
  }

  private static void quote(StringBuilder b, String s) {
    b.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': b.append("\\\""); break;
        case '\\': b.append("\\\\"); break;
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        case '\t': b.append("\\t"); break;
        default:
          if (c < 0x20 || c == 0x7F) b.append(String.format("\\u%04x", (int) c));
          else b.append(c);
      }
    }
    b.append('"');
  }

  private static String number(double v) {
    // Whole values under 1e15 are written without ".0"; larger ones keep Double's form, e.g. 1e20
    // as "1.0E20".
    if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
    return Double.toString(v);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Atom)) return false;
    Atom a = (Atom) o;
    // The quoted flags take no part: "3" set as a string equals 3 set as a number.
    return (node == null ? a.node == null : node.equals(a.node)) && values.equals(a.values) && items.equals(a.items);
  }

  @Override
  public int hashCode() { return values.hashCode() * 31 + items.hashCode(); }

  @Override
  public String toString() { return script(); }
}
