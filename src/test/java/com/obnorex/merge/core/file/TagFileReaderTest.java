/*
 * Checks that TagFileReader.readText returns the UTF-8 value stored under CHANNEL in an APK
 * signing block, and empty text otherwise. block builds the block's bytes. apk writes a real zip,
 * splices the block in just before its central directory and patches the end record's offset. Each
 * test then hands the file to readText.
 */
package com.obnorex.merge.core.file;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TagFileReaderTest {
    private static final int CHANNEL = 0x71777777;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A signing block holding each id with its value. */
    private static byte[] block(int[] ids, String... values) {
        // 24 is the trailing size field (8) plus the 16-byte magic. Each pair adds an 8-byte
        // length, a 4-byte id and the value's UTF-8 bytes, so one "store" pair gives 41.
        int size = 24;
        for (String value : values) {
            size += 12 + value.getBytes(StandardCharsets.UTF_8).length;
        }
        // The leading size field is not counted in size, hence size + 8; both size fields hold the
        // same value.
        ByteBuffer block = ByteBuffer.allocate(size + 8).order(ByteOrder.LITTLE_ENDIAN).putLong(size);
        for (int i = 0; i < ids.length; i++) {
            byte[] value = values[i].getBytes(StandardCharsets.UTF_8);
            // A pair's length covers the id and the value, not the length field itself.
            block.putLong(value.length + 4).putInt(ids[i]).put(value);
        }
        block.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        return block.array();
    }

    /** A zip with a comment and the block just before its central directory. */
    private File apk(byte[] block) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[100]);
            zip.setComment("a comment");
        }
        byte[] zip = bytes.toByteArray();
        // The end record closes with the 4-byte central directory offset, the 2-byte comment
        // length and then the comment. The comment is ASCII, so its char count equals its byte
        // count.
        int offsetAt = zip.length - "a comment".length() - 6;
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int centralDirectory = in.getInt(offsetAt);
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(zip, 0, centralDirectory).put(block).put(zip, centralDirectory, zip.length - centralDirectory);
        // The insert shifts the directory and end record by block.length, so the offset field is
        // rewritten at its shifted place to point at the moved directory. An empty block leaves
        // the zip as written.
        out.putInt(offsetAt + block.length, centralDirectory + block.length);
        File file = folder.newFile();
        Files.write(file.toPath(), out.array());
        return file;
    }

    @Test
    public void readsTheChannelTextFromTheSigningBlock() throws Exception {
        // The value is non-ASCII, so its UTF-8 byte count, not its char count, sizes the block.
        File apk = apk(block(new int[] {0x7109871a, CHANNEL}, "signature", "渠道-store"));
        assertEquals("渠道-store", TagFileReader.readText(apk));
    }

    @Test
    public void givesEmptyTextWithoutABlockAnEntryOrAFile() throws Exception {
        // No block at all, a block without CHANNEL, and a file never created.
        assertEquals("", TagFileReader.readText(apk(new byte[0])));
        assertEquals("", TagFileReader.readText(apk(block(new int[] {0x7109871a}, "signature"))));
        assertEquals("", TagFileReader.readText(new File(folder.getRoot(), "missing.apk")));
    }

    @Test
    public void givesEmptyTextForABlockWhoseSizesDiffer() throws Exception {
        byte[] block = block(new int[] {CHANNEL}, "store");
        // Little endian makes byte 0 the lowest, so the leading size goes from 41 to 42 while the
        // trailing one stays 41.
        block[0]++;
        assertEquals("", TagFileReader.readText(apk(block)));
    }
}
