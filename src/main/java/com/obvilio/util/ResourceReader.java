package com.obvilio.util;

import com.obvilio.engine.TileMapLayer;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

/**
 * Reads the /res/*.bin packs. A pack holds a small index, u8 entry count then one s32 offset per
 * entry from the start of the file, and then the entries; each entry is an s32 length (its
 * header) and that many bytes. Numbers are big-endian.
 */
public class ResourceReader {

    /**
     * Returns the pack positioned at the header of the entry.
     */
    public static InputStream open(String path, int entry) throws IOException {
        InputStream in = ResourceReader.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        int count = in.read();
        if (entry < 0 || entry >= count) {
            in.close();
            throw new IOException(path + " " + entry);
        }
        skipFully(in, entry * 4);
        int offset = readInt(in);
        skipFully(in, offset - 1 - (entry + 1) * 4);
        return in;
    }

    /**
     * Skips the entry header and returns its length.
     */
    public static int readHeader(InputStream in) throws IOException {
        return readInt(in);
    }

    /**
     * Returns the bytes of the entry as a stream of their own.
     */
    public static InputStream openEntry(String path, int entry) throws IOException {
        return new ByteArrayInputStream(readEntryBytes(path, entry));
    }

    /**
     * As openEntry; a missing entry gives null.
     */
    public static InputStream openStream(String path, int entry) {
        try {
            return openEntry(path, entry);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readEntryBytes(String path, int entry) throws IOException {
        InputStream in = open(path, entry);
        byte[] data = new byte[readHeader(in)];
        readFully(in, data);
        in.close();
        return data;
    }

    /**
     * Reads until data is full; a stream that ends first throws.
     */
    public static void readFully(InputStream in, byte[] data) throws IOException {
        int n = 0;
        while (n < data.length) {
            int r = in.read(data, n, data.length - n);
            if (r < 0) {
                throw new EOFException();
            }
            n += r;
        }
    }

    public static byte readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException();
        }
        return (byte) b;
    }

    public static short readShort(InputStream in) throws IOException {
        return (short) ((readByte(in) << 8) | (readByte(in) & 0xFF));
    }

    public static int readInt(InputStream in) throws IOException {
        return (readShort(in) << 16) | (readShort(in) & 0xFFFF);
    }

    public static int readWord(InputStream in) throws IOException {
        return readShort(in) & 0xFFFF;
    }

    /**
     * Reads a big-endian number of length bytes, sign-extended from its top byte.
     */
    public static int readInt(byte[] data, int offset, int length) {
        int value = data[offset];
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * Scripts in the shipped packs are stored as they are; no key is applied to them.
     */
    public static byte[] decode(byte[] data, int key) {
        return data;
    }

    /**
     * A tile-sheet entry read without a variant patch.
     */
    public static Image loadImage(String path, int entry) {
        return TileMapLayer.loadTileImage(path, entry, -1);
    }

    /**
     * The first length characters of a UTF-8 text resource; null when it is missing.
     */
    public static String loadText(String path, int length) {
        try {
            InputStream in = ResourceReader.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer text = new StringBuffer();
            int c;
            while (text.length() < length && (c = reader.read()) >= 0) {
                text.append((char) c);
            }
            reader.close();
            return text.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                throw new IOException();
            }
            n -= s;
        }
    }
}
