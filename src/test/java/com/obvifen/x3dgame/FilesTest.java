/*
 * Robolectric tests that start the game activity through StartTest.start and check how it moves
 * bundled assets onto storage: single files and asset folders copied under the sdcard root or
 * another folder, listing asset folders from sdcard-rooted paths, zipping a folder tree, and
 * reading entries from the obb expansion file. Copies are compared byte for byte with
 * readBytesFromAssets output, so that method serves as the reference for what an asset holds.
 * Overwrite behaviour is checked both ways by placing an "old" file first. The obb tests create or
 * block the expansion file before the activity starts, and afterwards check only what the activity
 * reports.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Assets out to the sdcard root, asset folders, ZipFolder and the obb expansion file. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Reads the whole file into memory so a written copy can be compared byte for byte with the
     * asset.
     */
    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    private static void write(File f, String text) throws Exception {
        // Parent folders are made first so nested paths such as logs/sub/deeper/b.txt can be
        // written. In the obb-folder test this also lets a plain file be written where the folder
        // was.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void assetsFoldersAndZipFromTheGame() throws Exception {
        X3DGameActivity a = StartTest.start();
        String root = a.getSdcardRootPath();
        // These bytes are the reference copy. The plat_url check confirms that the expected
        // statistics.json was read and not some other content.
        byte[] asset = a.readBytesFromAssets("statistics.json");
        assertTrue(new String(asset, StandardCharsets.UTF_8).contains("\"plat_url\""));

        // With overwrite false and no file at the root yet, the export must still write the copy
        // and return true.
        assertTrue(a.exportResourceFile("statistics.json", false));
        assertArrayEquals(asset, read(new File(root, "statistics.json")));

        // The game passes paths under the sdcard root; the root is cut off to reach the asset folder.
        List<String> images = Arrays.asList(a.getPakFiles(root + "images/"));
        assertTrue(images.toString(), images.contains("clock_font.png"));
        // A path that names a file instead of an asset folder gives null, whereas a missing folder
        // gives an empty array (see missingAssetAnswersFalseAndWritesNothing).
        assertNull(a.getPakFiles(root + "statistics.json"));

        // Every name the listing returned must be exported under root/images with identical bytes,
        // so listing and folder export are checked to agree.
        assertTrue(a.exportResourceDirectory("images", false));
        for (String name : images) {
            assertArrayEquals(a.readBytesFromAssets("images/" + name), read(new File(root, "images/" + name)));
        }

        // A two-level tree, so the archive has to hold nested folders as well as files.
        File logs = new File(root, "logs");
        write(new File(logs, "a.txt"), "a");
        write(new File(logs, "sub/deeper/b.txt"), "bb");
        File zip = new File(root, "logs.zip");
        // Folder and target are passed as path strings. The zip sits beside the folder, so it is
        // not part of the tree being zipped.
        a.ZipFolder(logs.getPath(), zip.getPath());
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                names.add(e.getName());
            }
            assertEquals("bb", new String(z.getInputStream(z.getEntry("logs/sub/deeper/b.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }
        // Entries are sorted before comparing so the check does not depend on write order. The
        // expected list shows that every entry is prefixed with the folder name and that every
        // folder, at any depth, gets its own entry ending in a slash.
        Collections.sort(names);
        assertEquals(Arrays.asList("logs/", "logs/a.txt", "logs/sub/", "logs/sub/deeper/", "logs/sub/deeper/b.txt"), names);
    }

    @Test
    public void obbEntryIsReadFromTheExpansionFile() throws Exception {
        // As the store does: the expansion file is in place before the app starts.
        byte[] ui = new byte[10000];
        // Fills 10000 bytes with a varying pattern, so a truncated or shifted read would not
        // match.
        for (int i = 0; i < ui.length; i++) {
            ui[i] = (byte) (i * 31);
        }
        // The expansion file is written at the path obbHelper gives for the application and holds
        // a single entry.
        File obb = new File(obbHelper.GetObbPath(RuntimeEnvironment.getApplication()));
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(obb))) {
            out.putNextEntry(new ZipEntry("assetbundle/ui.ab"));
            out.write(ui);
            out.closeEntry();
        }
        X3DGameActivity a = StartTest.start();
        // IsOpenObb must return 1 once start has found the expansion file.
        assertEquals(1, a.IsOpenObb());
        // The requested name starts with a slash while the zip entry name does not, so the lookup
        // has to accept the leading slash.
        assertArrayEquals(ui, a.readObbBytesFromAssets4K("/assetbundle/ui.ab"));
        // Read again once loading has ended, without the wait.
        assertArrayEquals(ui, a.readObbBytesFromAssets4K("/assetbundle/ui.ab"));
        // An entry that is not in the archive gives null, not an empty array.
        assertNull(a.readObbBytesFromAssets4K("/assetbundle/missing.ab"));
    }

    @Test
    public void unwritableObbFolderAsksForStorageWithoutBlockingTheStart() throws Exception {
        // A file stands where the obb folder should be, so the read-write probe fails.
        File obbDir = new File(obbHelper.GetObbPath(RuntimeEnvironment.getApplication())).getParentFile();
        // The folder is removed first so that write can put a plain empty file in its place.
        obbDir.delete();
        write(obbDir, "");
        StartTest.start();
        // Start still completes, and the most recent alert dialog is the one titled Storage.
        assertEquals("Storage", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void existingFileIsKeptUnlessOverwrite() throws Exception {
        X3DGameActivity a = StartTest.start();
        byte[] asset = a.readBytesFromAssets("statistics.json");
        File kept = new File(a.getSdcardRootPath(), "statistics.json");
        // A copy with different content shows whether the export replaced it.
        write(kept, "old");
        assertTrue(a.exportResourceFile("statistics.json", false));
        assertEquals("old", new String(read(kept), StandardCharsets.UTF_8));
        assertTrue(a.exportResourceFile("statistics.json", true));
        assertArrayEquals(asset, read(kept));

        // The same overwrite rule is checked for a target folder outside the sdcard root, here
        // under the app files dir.
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "other");
        File copy = new File(other, "statistics.json");
        write(copy, "old");
        assertTrue(a.exportResourceFile2OtherPath("statistics.json", other.getPath(), false));
        assertEquals("old", new String(read(copy), StandardCharsets.UTF_8));
        assertTrue(a.exportResourceFile2OtherPath("statistics.json", other.getPath(), true));
        assertArrayEquals(asset, read(copy));

        File image = new File(a.getSdcardRootPath(), "images/clock_font.png");
        write(image, "old");
        // Folder export with overwrite false leaves a file that already exists inside the target
        // folder untouched.
        assertTrue(a.exportResourceDirectory("images", false));
        assertEquals("old", new String(read(image), StandardCharsets.UTF_8));
        assertTrue(a.exportResourceDirectory("images", true));
        assertArrayEquals(a.readBytesFromAssets("images/clock_font.png"), read(image));
    }

    @Test
    public void missingAssetAnswersFalseAndWritesNothing() {
        X3DGameActivity a = StartTest.start();
        String root = a.getSdcardRootPath();
        // For a missing asset, every export call returns false and no file is left behind.
        assertNull(a.readBytesFromAssets("missing.json"));
        assertFalse(a.exportResourceFile("missing.json", true));
        assertFalse(new File(root, "missing.json").exists());
        assertFalse(a.exportResourceFile2OtherPath("missing.json", root + "other", false));
        assertFalse(new File(root, "other/missing.json").exists());
        assertFalse(a.exportResourceDirectory("missing", false));
        // A missing asset folder is listed as an empty array, not null.
        assertEquals(0, a.getPakFiles(root + "missing").length);
        // No expansion file was put in place.
        assertNull(a.readObbBytesFromAssets4K("/assetbundle/ui.ab"));
    }
}
