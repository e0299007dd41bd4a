package app.resource;

import archive.PathFilter;

public class JunkFileFilter implements PathFilter {

  private static final PathFilter instance;

  static {
    instance = new JunkFileFilter();
  }

  static PathFilter getInstance() {
    return JunkFileFilter.instance;
  }

  /**
   * Returns null to drop a path, or the path unchanged to keep it. Matches are substrings anywhere
   * in the path, so a folder name containing one of these is dropped too.
   */
  @Override
  public String filter(String filePath) {
    if (filePath.contains("__MACOSX/")) {
      return null;
    }

    if (filePath.contains(".DS_Store")) {
      return null;
    }

    if (filePath.contains("Thumbs.db")) {
      return null;
    }

    return filePath;
  }
}
