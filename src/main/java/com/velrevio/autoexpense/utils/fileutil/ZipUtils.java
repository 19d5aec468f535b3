/*
 * Writes a directory tree into one zip and unpacks such a zip back into a folder. ZipFolder walks
 * srcDir recursively through zipFiles, naming each entry by its path relative to srcDir with /
 * separators, and copy streams the file bytes into the open entry. UnZipFolder reverses this: it
 * creates folders for entries ending in / and refuses any entry whose resolved path leaves outDir.
 */
package com.velrevio.autoexpense.utils.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's content (the Dropbox backup) and unzips it again (the restore).
 */
public class ZipUtils {

    /** Writes every file under srcDir into the zip zipPath, named by its path inside srcDir. */
    public static void ZipFolder(String srcDir, String zipPath) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            zipFiles(new File(srcDir), "", zos);
        }
    }

    private static void zipFiles(File dir, String prefix, ZipOutputStream zos) throws IOException {
        // listFiles returns null when dir is not a readable directory; the zip is then left with
        // no entries rather than failing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The trailing slash marks a directory entry, which keeps empty folders and lets
                // entry.isDirectory() recognise them on unzip.
                zos.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zos.closeEntry();
                zipFiles(file, prefix + file.getName() + "/", zos);
            } else {
                zos.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zos);
                }
                zos.closeEntry();
            }
        }
    }

    /** Unpacks the zip zipPath into outDir (made if missing), replacing files of the same name. */
    public static void UnZipFolder(String zipPath, String outDir) throws Exception {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            new File(outDir).mkdirs();
            String base = new File(outDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                String path = file.getCanonicalPath();
                // Canonical paths resolve .. and symlinks, so an entry such as ../x lands beside
                // outDir and is rejected; entries written before it stay on disk.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // Reads from zis only up to the end of the current entry, because
                        // ZipInputStream returns -1 there.
                        copy(zis, out);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
