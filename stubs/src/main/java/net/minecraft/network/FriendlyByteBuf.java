// Stand-in for Minecraft 1.20.1 net.minecraft.network.FriendlyByteBuf (not served by any registry).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;

/**
 * A plain growable big-endian byte buffer with a reader and a writer index: netty-named primitives
 * (writeInt/readInt ...) plus Minecraft's encodings (VarInt, UTF strings, arrays, block positions, collections).
 * Reading past the written bytes throws IndexOutOfBoundsException, as netty does.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        // Vanilla's FriendlyByteBuf wraps a netty ByteBuf passed to its constructor and offers all
        // of that buffer's methods; this one owns a plain array that starts at 64 bytes and at
        // least doubles when it fills.
        this.data = new byte[64];
    }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    // ---- buffer state ----

    public int readableBytes() { return writerIndex - readerIndex; }

    public boolean isReadable() { return writerIndex > readerIndex; }

    public int readerIndex() { return readerIndex; }

    public int writerIndex() { return writerIndex; }

    /** The readable bytes, as a copy. */
    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    private void ensure(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
    }

    private int take(int n) {
        if (readerIndex + n > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
        }
        int at = readerIndex;
        readerIndex += n;
        return at;
    }

    // ---- netty primitives ----

    public FriendlyByteBuf writeByte(int v) {
        ensure(1);
        data[writerIndex++] = (byte) v;
        return this;
    }

    public byte readByte() { return data[take(1)]; }

    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeShort(int v) { return writeByte(v >> 8).writeByte(v); }

    public short readShort() {
        int at = take(2);
        return (short) ((data[at] & 0xFF) << 8 | data[at + 1] & 0xFF);
    }

    public FriendlyByteBuf writeInt(int v) { return writeShort(v >> 16).writeShort(v); }

    public int readInt() { return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF; }

    public FriendlyByteBuf writeLong(long v) { return writeInt((int) (v >> 32)).writeInt((int) v); }

    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }

    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToRawIntBits(v)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToRawLongBits(v)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        System.arraycopy(data, take(into.length), into, 0, into.length);
        return this;
    }

    // ---- Minecraft encodings ----

    /** writeVarInt: 7 bits a byte, low groups first */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & -128) != 0) {
            writeByte(v & 127 | 128);
            v >>>= 7;
        }
        return writeByte(v);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    /** writeByteArray: length then bytes */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readByteArray(maxLength) */
    public byte[] m_130101_(int max) {
        int n = m_130242_();
        // Size limits here fail with IllegalStateException, whereas vanilla throws netty's
        // DecoderException, so a handler that catches only that type misses these failures; the
        // VarInt array and string readers below act the same way.
        if (n > max) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
        if (n < 0) throw new IllegalStateException("ByteArray with negative size " + n);
        byte[] out = new byte[n];
        readBytes(out);
        return out;
    }

    /** writeVarIntArray: length then each value as a VarInt */
    public FriendlyByteBuf m_130089_(int[] values) {
        m_130130_(values.length);
        for (int v : values) m_130130_(v);
        return this;
    }

    /** readVarIntArray(maxLength) */
    public int[] m_130116_(int max) {
        int n = m_130242_();
        if (n > max) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = m_130242_();
        return out;
    }

    /** writeUtf(text) with the default limit of 32767 characters */
    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, MAX_STRING_LENGTH);
    }

    /** writeUtf(text, maxLength): VarInt byte length then UTF-8 bytes */
    public FriendlyByteBuf m_130072_(String s, int max) {
        // An oversized string fails here with IllegalArgumentException; vanilla throws netty's
        // EncoderException for both length checks.
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        int maxBytes = max * 3;
        if (bytes.length > maxBytes) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readUtf() with the default limit of 32767 characters */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf(maxLength) */
    public String m_130136_(int max) {
        int maxBytes = max * 3;
        int n = m_130242_();
        if (n > maxBytes) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxBytes + ")");
        }
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = new String(data, take(n), n, StandardCharsets.UTF_8);
        if (s.length() > max) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        }
        return s;
    }

    /** writeBlockPos: the packed long */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        return writeLong(pos.m_121878_());
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    /** writeCollection: size then each element through the writer */
    public <T> void m_236828_(Collection<T> items, Writer<T> writer) {
        m_130130_(items.size());
        for (T t : items) writer.accept(this, t);
    }

    /** readList: size then each element through the reader */
    public <T> List<T> m_236845_(Reader<T> reader) {
        int n = m_130242_();
        // Only the initial capacity is capped, at 65536 slots; vanilla reserves the full count
        // read, but both return the same list.
        List<T> out = new ArrayList<>(Math.min(n, 65536));
        for (int i = 0; i < n; i++) out.add(reader.apply(this));
        return out;
    }

    @FunctionalInterface
    public interface Writer<T> extends BiConsumer<FriendlyByteBuf, T> {
    }

    @FunctionalInterface
    public interface Reader<T> extends Function<FriendlyByteBuf, T> {
    }
}
