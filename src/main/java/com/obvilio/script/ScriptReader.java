/*
 * Reads a script held in a byte array, which is either decoded from raw bytes with a key or loaded
 * whole from a stream after a size word. Byte 0 is kept as the version and the cursor starts at 1.
 * readInt and readString read at the cursor and then advance it through skip, which never moves it
 * past the end.
 */
package com.obvilio.script;

import com.obvilio.util.ResourceReader;

import java.io.IOException;
import java.io.InputStream;

public final class ScriptReader {
    private byte[] data;
    private int pos;
    private int version;

    public boolean loadBytes(byte[] bytes, int key) {
        this.data = null;
        // The buffer is replaced by what decode returns, and the version and cursor come from that
        // result rather than from the raw bytes.
        this.data = ResourceReader.decode(bytes, key);
        this.version = this.data[0];
        reset();
        return true;
    }

    public static ScriptReader fromStream(InputStream inputStream) {
        ScriptReader scriptReader = new ScriptReader();
        try {
            int size = ResourceReader.readWord(inputStream);
            scriptReader.data = new byte[size];
            // A stream that ends before size bytes are in yields null.
            ResourceReader.readFully(inputStream, scriptReader.data);
            scriptReader.version = scriptReader.data[0];
            scriptReader.reset();
            return scriptReader;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Byte 0 holds the version, so reading starts at 1.
    public void reset() {
        this.pos = 1;
    }

    public int skip(int n) {
        int length = this.data.length;
        // Moves are clamped at the end: with length 10 and pos 8, skip(5) moves 2, returns 2 and
        // leaves isEnd true.
        if (this.pos + n >= length) {
            n = length - this.pos;
        }
        this.pos += n;
        return n;
    }

    public int getPos() {
        return this.pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isEnd() {
        return this.pos >= this.data.length;
    }

    public int readInt(int length) {
        int val = ResourceReader.readInt(this.data, this.pos, length);
        skip(length);
        return val;
    }

    // A 2-byte byte count followed by 2-byte chars.
    public String readString() {
        int offset = this.pos;
        int length = ResourceReader.readInt(this.data, offset, 2);
        offset += 2;
        char[] chars = new char[(length / 2)];
        // A byte count of 6 gives 3 chars and advances 8 bytes; an odd count leaves its last byte
        // out of the text but still skips over it.
        for (int i = 0; i < length / 2; i++) {
            chars[i] = (char) ResourceReader.readInt(this.data, offset, 2);
            offset += 2;
        }
        String val = new String(chars);
        skip(length + 2);
        return val;
    }

    public int getVersion() {
        return this.version;
    }
}
