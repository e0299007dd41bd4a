/*
 * A ZipEntryCallback for ZipUtil.iterate that writes each entry under targetDir after mapping its
 * name through the NameMapper. A null mapped name skips the entry, an entry whose canonical path
 * lies outside targetDir is skipped with a warning, and every written file or directory is made
 * readable and executable by all users. Messages go to ZipUtil's logger.
 */
package jp.zenvania.support;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipEntryCallback;
import org.zeroturnaround.zip.ZipUtil;
import org.zeroturnaround.zip.commons.FileUtils;

public class UnpackerEx implements ZipEntryCallback {

    private static final Logger LOG = LoggerFactory.getLogger(ZipUtil.class);

    private final File targetDir;
    private final NameMapper nameMapper;

    public UnpackerEx(File targetDir, NameMapper nameMapper) {
        this.targetDir = targetDir;
        this.nameMapper = nameMapper;
    }

    @Override
    public void process(InputStream in, ZipEntry zipEntry) throws IOException {
        String name = nameMapper.map(zipEntry.getName());
        if (name != null) {
            File file = new File(targetDir, name);
            if (!isInsideTargetDir(file)) {
                LOG.warn("Skipping entry '{}' outside of target directory.", zipEntry.getName());
                return;
            }
            if (zipEntry.isDirectory()) {
                FileUtils.forceMkdir(file);
            } else {
                // The parent is created first because an archive can list a file before, or
                // without, its directory entry.
                FileUtils.forceMkdir(file.getParentFile());
                if (LOG.isDebugEnabled() && file.exists()) {
                    LOG.debug("Overwriting file '{}'.", zipEntry.getName());
                }

                FileUtils.copy(in, file);
            }
            file.setReadable(true, false);
            file.setExecutable(true, false);
        }
    }

    private boolean isInsideTargetDir(File file) throws IOException {
        String basePath = targetDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Canonical paths resolve ".." and symbolic links, so an entry "../x" lands outside and is
        // rejected; the added separator stops a sibling such as "/data/resX" passing as inside
        // "/data/res".
        return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
