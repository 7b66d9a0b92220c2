package com.welrerio.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welrerio.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** A RAR archive opened with the app, as Android does for a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class UnrarTest {
    private File dir;

    @Before
    public void folder() {
        // A fresh folder per test, so files left by an earlier test never show up as extracted.
        dir = new File("target/unrar/" + System.nanoTime()).getAbsoluteFile();
        dir.mkdirs();
        Host.registerStorage(dir.getPath());
    }

    /**
     * Block layout: the low 16 bits of a CRC32 over everything after it, then type, flags, and a
     * size counting the whole block. For example, 6 field bytes give a size of 7 + 6 = 13.
     */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] fields) {
        ByteBuffer header = ByteBuffer.allocate(5 + fields.length).order(ByteOrder.LITTLE_ENDIAN);
        header.put((byte) type).putShort((short) flags).putShort((short) (7 + fields.length)).put(fields);
        CRC32 crc = new CRC32();
        crc.update(header.array());
        out.write((int) crc.getValue());
        // The cast applies before the shift; write keeps only the low byte, so this is CRC byte 1.
        out.write((int) crc.getValue() >> 8);
        out.write(header.array(), 0, header.capacity());
    }

    /**
     * A RAR 4 archive of stored entries: pairs of a name and its text, null for a folder; a name
     * that starts with '*' is marked encrypted.
     */
    static File rar(File file, String... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The seven-byte RAR 4 marker must come first, or the archive is not recognised.
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        block(out, 0x73, 0, new byte[6]);
        for (int i = 0; i < entries.length; i += 2) {
            boolean encrypted = entries[i].startsWith("*");
            // Names keep '\' as the folder separator, as RAR stores them.
            byte[] name = entries[i].substring(encrypted ? 1 : 0).getBytes(StandardCharsets.US_ASCII);
            byte[] data = entries[i + 1] == null ? new byte[0] : entries[i + 1].getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(data);
            // 25 fixed bytes: two 4-byte sizes, 1 host byte, a 4-byte CRC, a 4-byte time, version
            // and method bytes, a 2-byte name length, and 4-byte attributes.
            ByteBuffer fields = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            // Method 0x30 is stored, so the packed and unpacked sizes both equal the text length.
            fields.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                    .putInt(0x57700000).put((byte) 20).put((byte) 0x30).putShort((short) name.length)
                    .putInt(entries[i + 1] == null ? 0x10 : 0x20).put(name);
            // 0x8000 says packed data follows the header; 0xe0 marks a folder; 0x04 marks an
            // encrypted entry.
            block(out, 0x74, 0x8000 | (entries[i + 1] == null ? 0xe0 : 0) | (encrypted ? 0x04 : 0), fields.array());
            out.write(data);
        }
        block(out, 0x7b, 0x4000, new byte[0]);
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(out.toByteArray());
        stream.close();
        return file;
    }

    /** Opens the archive with the app and waits for the operation to end or ask. */
    private void open(File archive) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(archive), "application/x-rar-compressed");
        Class<?> handler = Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(handler.asSubclass(android.app.Activity.class), view).setup();
        // Returns only once the operation has ended or asks, so the checks see its result.
        awaitDialog();
    }

    private AlertDialog awaitDialog() throws Exception {
        Host.awaitDialogOrEnd();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    public void aFileAndAFolderAreExtractedBesideTheArchiveAndScanned() throws Exception {
        open(rar(new File(dir, "a.rar"), "notes.txt", "hello", "docs", null, "docs\\b.txt", "inner"));
        assertEquals("hello", read(new File(dir, "notes.txt")));
        assertEquals("inner", read(new File(dir, "docs/b.txt")));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "docs/b.txt").getPath()));
    }

    @Test
    public void anExistingFolderOfTheArchivesNameIsAskedForFirst() throws Exception {
        // A folder named like the archive without ".rar" makes the app ask before extracting.
        new File(dir, "a").mkdirs();
        File archive = rar(new File(dir, "a.rar"), "notes.txt", "hello");
        open(archive);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.op_file_exists), message(question));
        // Refusing must extract nothing.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitDialog();
        assertFalse(new File(dir, "notes.txt").exists());

        open(archive);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog();
        assertEquals("hello", read(new File(dir, "notes.txt")));
    }

    @Test
    public void anUnreadableArchiveIsAReadError() throws Exception {
        File archive = new File(dir, "broken.rar");
        FileOutputStream out = new FileOutputStream(archive);
        out.write("this is no archive".getBytes(StandardCharsets.US_ASCII));
        out.close();
        open(archive);
        assertEquals(string(R.string.op_read_rar_error), message(awaitDialog()));
    }

    @Test
    public void anEntryThatClimbsOutOfTheFolderIsSkippedAndReported() throws Exception {
        // The first entry would land in the parent folder. Only it is skipped, and the next entry
        // is still extracted.
        open(rar(new File(dir, "a.rar"), "..\\escaped.txt", "x", "kept.txt", "k"));
        assertEquals(string(R.string.op_unrar_file_error), message(awaitDialog()));
        assertFalse(new File(dir.getParentFile(), "escaped.txt").exists());
        assertEquals("k", read(new File(dir, "kept.txt")));
    }

    @Test
    public void anEntryWhoseFolderCannotBeMadeIsSkippedAndReported() throws Exception {
        // a file beside the archive has the name of the entry's folder
        new File(dir, "docs").createNewFile();
        open(rar(new File(dir, "a.rar"), "docs\\b.txt", "inner", "kept.txt", "k"));
        assertEquals(string(R.string.op_unrar_file_error), message(awaitDialog()));
        assertEquals("k", read(new File(dir, "kept.txt")));
        // The entry must not fall back to a file literally named "docs\b.txt".
        assertFalse(new File(dir, "docs\\b.txt").exists());
    }

    @Test
    public void anEncryptedEntryIsSkippedAndReported() throws Exception {
        open(rar(new File(dir, "a.rar"), "*secret.txt", "s", "kept.txt", "k"));
        assertEquals(string(R.string.op_encrypted_error), message(awaitDialog()));
        assertFalse(new File(dir, "secret.txt").exists());
        assertEquals("k", read(new File(dir, "kept.txt")));
    }

    @Test
    public void aFolderThatCannotBeWrittenIsReported() throws Exception {
        File archive = rar(new File(dir, "a.rar"), "notes.txt", "hello");
        // root writes everywhere, except in a folder marked immutable
        assertEquals(0, new ProcessBuilder("chattr", "+i", dir.getPath()).inheritIO().start().waitFor());
        try {
            open(archive);
            assertEquals(string(R.string.file_unwrite), message(awaitDialog()));
        } finally {
            // Runs even on failure so the folder loses the immutable mark and can be written
            // again.
            new ProcessBuilder("chattr", "-i", dir.getPath()).inheritIO().start().waitFor();
        }
    }
}
