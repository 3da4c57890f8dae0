/*
 * Opens one zip when constructed and keeps it in a map keyed by File. getInputStream looks for an
 * entry with exactly the given path in each open zip and returns the stream of the first match.
 * Because the ZipFile is opened at once, a missing or unreadable file makes the constructor throw
 * IOException.
 */
package com.obvifen.x3dgame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of an expansion (zip) file.
 */
public class ZipResourceFile {

    public HashMap<File, ZipFile> mZipFiles = new HashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        mZipFiles.put(file, new ZipFile(file));
    }

    /**
     * Throws FileNotFoundException when no file holds the entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zip : mZipFiles.values()) {
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry != null) {
                return zip.getInputStream(entry);
            }
        }
        throw new FileNotFoundException(assetPath);
    }
}
