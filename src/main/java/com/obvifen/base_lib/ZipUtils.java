/*
 * Writes a folder tree into one zip file: ZipFolder opens the output stream, and zipFiles recurses
 * through the tree. Each directory gets an empty "name/" entry before its children, and each
 * file's bytes are streamed through Unity3DHelper.copy. The try-with-resources in ZipFolder closes
 * the zip, which is when it writes its central directory.
 */
package com.obvifen.base_lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips the folder srcFilePath, its sub-folders included, into zipFilePath. Entries are named
     * from the folder's own name down, e.g. "logs/a.txt" and "logs/sub/b.txt".
     */
    public static void ZipFolder(String srcFilePath, String zipFilePath) throws Exception {
        File src = new File(srcFilePath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            zipFiles(src, src.getName(), out);
        }
    }

    private static void zipFiles(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            // listFiles gives null when the folder can't be read; the directory entry is still
            // written, so that folder appears empty in the zip.
            if (children != null) {
                for (File child : children) {
                    zipFiles(child, entryName + "/" + child.getName(), out);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (FileInputStream in = new FileInputStream(file)) {
            Unity3DHelper.copy(in, out);
        }
        out.closeEntry();
    }
}
