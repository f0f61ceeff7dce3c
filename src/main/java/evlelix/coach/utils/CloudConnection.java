package evlelix.coach.utils;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.MSSDAuthor;

/**
 * The login context of a session: the sport, the signed-in author, whether the program runs
 * locally and whether the licence is a paid (vip) one. The starter subclasses it to put the
 * window title and to release the licence key.
 */
public class CloudConnection {

  protected Sport sport;
  protected Account account;
  protected MSSDAuthor author;
  protected boolean local;
  /** The licence belongs to an older version of the program. */
  protected boolean old;

  /**
   * account may be null; the author then gets an empty name and vip() is false.
   */
  public CloudConnection(Sport sport, Account account, boolean local, boolean old) {
    this.sport = sport;
    this.account = account;
    // author() is never null, even when the session has no account.
    this.author = new MSSDAuthor(account == null ? "" : account.name());
    this.local = local;
    this.old = old;
  }

  public Sport sport() { return sport; }

  public MSSDAuthor author() { return author; }

  public boolean local() { return local; }

  /** A paid licence (one with the basic access bit). */
  public boolean vip() { return account != null && !account.free(); }

  /** Shows text in the window title; the starter supplies it. */
  public void title(String text) {}

  /** Releases the licence key of this machine and runs done once the licence server agrees; the starter supplies it. */
  public void dropKey(Action done) {}
}
