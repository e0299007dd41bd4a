/*
 * Zip name mapper that drops macOS and Windows metadata entries by returning null, which zt-zip
 * treats as skip, and keeps every other path unchanged.
 */
package app.resource;

import org.zeroturnaround.zip.NameMapper;

public class JunkFileFilter implements NameMapper {

  private static final NameMapper instance;

  static {
    instance = new JunkFileFilter();
  }

  static NameMapper getInstance() {
    return JunkFileFilter.instance;
  }

  @Override
  public String map(String filePath) {
    if (filePath.contains("__MACOSX/")) {
      return null;
    }

    // This is a substring match, so a path containing ".DS_Store" anywhere is dropped.
    if (filePath.contains(".DS_Store")) {
      return null;
    }

    if (filePath.contains("Thumbs.db")) {
      return null;
    }

    return filePath;
  }
}
