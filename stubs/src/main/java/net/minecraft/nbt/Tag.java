// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.Tag (not served by any registry).
package net.minecraft.nbt;

/** One NBT value. Type ids as vanilla: 1 byte .. 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]; 99 = any number. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    int TAG_ANY_NUMERIC = 99;

    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();

    /** getAsString */
    default String m_7916_() {
        return toString();
    }
}
