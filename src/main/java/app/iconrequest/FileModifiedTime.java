package app.iconrequest;

import java.io.File;
import java.util.function.ToLongFunction;

/**
 * Casts its argument to File, so any other type throws; a missing file yields 0.
 */
public final class FileModifiedTime implements ToLongFunction {
  @Override
  public final long applyAsLong(Object file) {
    return ((File) file).lastModified();
  }
}
