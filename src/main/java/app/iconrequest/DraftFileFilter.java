/*
 * Accepts only names ending in ".json", so a directory listing returns draft files alone.
 */
package app.iconrequest;

import java.io.File;
import java.io.FilenameFilter;

public final class DraftFileFilter implements FilenameFilter {
  @Override
  public final boolean accept(final File directory, final String fileName) {
    return fileName.endsWith(".json");
  }
}
