package evlelix.core.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * A lock shared by all running copies of the program (a file lock in the temporary folder), so
 * that only one of them at a time does the guarded work, e.g. the licence login. If the lock
 * file cannot be used the work goes on unguarded.
 */
public class ProcessLock {

  protected static final String NAME = "evlelix.lock";

  protected RandomAccessFile file;
  protected FileLock lock;

  /** Waits until this process holds the lock. */
  public synchronized void lock() {
    // Calling again while holding the lock returns at once.
    if (lock != null) return;
    try {
      file = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), NAME), "rw");
      FileChannel channel = file.getChannel();
      // Blocks until no other process holds the lock on the whole file. Two ProcessLock objects in
      // one program make the second call throw OverlappingFileLockException.
      lock = channel.lock();
    }
    catch (IOException | RuntimeException e) {
      // On any failure nothing stays held and the caller goes on unguarded.
      release();
    }
  }

  /**
   * Does nothing when nothing is held; any failure while letting go is dropped.
   */
  public synchronized void release() {
    try {
      if (lock != null) lock.release();
    }
    catch (IOException e) {
    }
    try {
      if (file != null) file.close();
    }
    catch (IOException e) {
    }
    // Cleared so a later lock() opens the file again.
    lock = null;
    file = null;
  }
}
