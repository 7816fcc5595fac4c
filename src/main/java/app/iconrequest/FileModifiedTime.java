/*
 * Exposes File.lastModified, in milliseconds since the epoch, as a ToLongFunction usable as a sort
 * key.
 */
package app.iconrequest;

import java.io.File;
import java.util.function.ToLongFunction;

/**
 * A missing file yields 0.
 */
public final class FileModifiedTime implements ToLongFunction<File> {
  @Override
  public final long applyAsLong(File file) {
    return file.lastModified();
  }
}
