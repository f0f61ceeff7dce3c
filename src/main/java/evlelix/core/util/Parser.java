/*
 * Walks the text with a cursor pos and a line counter that all methods share and advance.
 * document() resets both and calls content(), which turns each name=value into an attribute of the
 * current atom and each bare name into a child item. item() then reads that child's attributes
 * until it meets a '{' block (parsed recursively by content with nested set), a '}', the end of
 * the text, or a bare word, which it leaves for the enclosing loop. token() reads words or quoted
 * strings; skip() passes blanks and comments, counting lines.
 */
package evlelix.core.util;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reader of the Atom text format (the grammar is in {@link Atom}). The text is taken from a
 * String or read whole from a reader; new Atom(parser) then builds the tree, or throws
 * {@link SyntaxException} with the line of the first error.
 */
public class Parser {

  /** Malformed Atom text. */
  public static class SyntaxException extends Exception {
    public SyntaxException(String message, int line) { super("line " + line + ": " + message); }
  }

  protected String text;
  /**
   * pos is an index into text; line counts from 1 and grows on each newline passed, inside strings
   * too.
   */
  protected int pos, line = 1;

  public Parser(String text) { this.text = text == null ? "" : text; }

  /** Reads the whole reader (and closes it). */
  public Parser(BufferedReader reader) throws IOException {
    StringBuilder b = new StringBuilder();
    char[] buffer = new char[8192];
    try {
      // read() gives -1 at the end of the stream; the reader is closed in finally even when
      // reading fails.
      for (int n; (n = reader.read(buffer)) > 0;) b.append(buffer, 0, n);
    }
    finally {
      reader.close();
    }
    text = b.toString();
    // A leading byte order mark is dropped; it is above ' ' and would otherwise be read as part of
    // the first word.
    if (text.startsWith("\uFEFF")) text = text.substring(1);
  }

  /** Whether s can be written bare, as a word. */
  static boolean word(String s) {
    if (s.isEmpty()) return false;
    for (int i = 0; i < s.length(); i++) if (!wordChar(s.charAt(i))) return false;
    return true;
  }

  private static boolean wordChar(char c) {
    // Any character above space counts except the quote, '=', braces, '#' and DEL, so non-ASCII
    // letters are word characters.
    return c > ' ' && c != '"' && c != '=' && c != '{' && c != '}' && c != '#' && c != 0x7F;
  }

  /** Fills root with the document's attributes and items. */
  void document(Atom root) throws SyntaxException {
    // Resetting the cursor lets the same parser fill another root.
    pos = 0;
    line = 1;
    content(root, false);
  }

  private void content(Atom atom, boolean nested) throws SyntaxException {
    while (true) {
      skip();
      if (pos >= text.length()) {
        // Reaching the end is an error only inside a '{' block; at the top level it ends the
        // document.
        if (nested) throw new SyntaxException("missing '}'", line);
        return;
      }
      char c = text.charAt(pos);
      if (c == '}') {
        if (!nested) throw new SyntaxException("unexpected '}'", line);
        pos++;
        return;
      }
      // For "a=1 b x=2 {c}": a becomes an attribute of the atom, b a child with attribute x and a
      // child c of its own.
      String name = token("name");
      skip();
      if (pos < text.length() && text.charAt(pos) == '=') {
        pos++;
        value(atom, name);
      }
      else item(new Atom(atom, name));
    }
  }

  private void item(Atom atom) throws SyntaxException {
    while (true) {
      skip();
      if (pos >= text.length()) return;
      char c = text.charAt(pos);
      if (c == '{') {
        pos++;
        content(atom, true);
        return;
      }
      if (c == '}') return;
      // Saved so that a word without '=' can be read again by the enclosing content loop as the
      // next item's name.
      int mark = pos, mline = line;
      String name = token("name");
      skip();
      if (pos < text.length() && text.charAt(pos) == '=') {
        pos++;
        value(atom, name);
      }
      else {
        // a word without '=' starts the next item
        pos = mark;
        line = mline;
        return;
      }
    }
  }

  private void value(Atom atom, String name) throws SyntaxException {
    skip();
    if (pos >= text.length()) throw new SyntaxException("missing value of " + name, line);
    // Whether the value was quoted goes to put, so "1" and 1 can be told apart.
    boolean quote = text.charAt(pos) == '"';
    atom.put(name, token("value of " + name), quote);
  }

  private String token(String what) throws SyntaxException {
    char c = text.charAt(pos);
    if (c == '"') return string();
    int start = pos;
    while (pos < text.length() && wordChar(text.charAt(pos))) pos++;
    // A word of no characters means the character at pos cannot start a token, as with '=' where a
    // name should be.
    if (pos == start) throw new SyntaxException("unexpected '" + c + "' where a " + what + " should be", line);
    return text.substring(start, pos);
  }

  private String string() throws SyntaxException {
    // An unterminated string is reported at the line where it began.
    int start = line;
    StringBuilder b = new StringBuilder();
    pos++;
    while (true) {
      if (pos >= text.length()) throw new SyntaxException("unterminated string", start);
      char c = text.charAt(pos++);
      if (c == '"') return b.toString();
      if (c == '\n') line++;
      if (c != '\\') {
        b.append(c);
        continue;
      }
      if (pos >= text.length()) throw new SyntaxException("unterminated string", start);
      c = text.charAt(pos++);
      switch (c) {
        case 'n': b.append('\n'); break;
        case 'r': b.append('\r'); break;
        case 't': b.append('\t'); break;
        case 'u':
          if (pos + 4 > text.length()) throw new SyntaxException("bad \\u escape", line);
          try {
            b.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
          }
          catch (NumberFormatException e) {
            throw new SyntaxException("bad \\u escape", line);
          }
          pos += 4;
          break;
        default: b.append(c);
      }
    }
  }

  /** Skips white space and # comments. */
  private void skip() {
    // A '#' comment stops before its newline, so the newline branch still counts that line.
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (c == '\n') {
        line++;
        pos++;
      }
      else if (c <= ' ') pos++;
      else if (c == '#') {
        while (pos < text.length() && text.charAt(pos) != '\n') pos++;
      }
      else return;
    }
  }
}
