// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.TagParser (not served by any registry).
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Reads SNBT: compounds, lists, quoted or bare strings, numbers with their suffixes (b s L f d;
 * a bare integer is an int, a bare decimal a double), true/false as bytes.
 */
public class TagParser {
    private static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = new SimpleCommandExceptionType(
            new LiteralMessage("Expected value"));
    private static final SimpleCommandExceptionType ERROR_TRAILING_DATA = new SimpleCommandExceptionType(
            new LiteralMessage("Unexpected trailing data"));

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** parseTag: the whole text as one compound */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.m_129373_();
        parser.skipWhitespace();
        if (parser.reader.canRead()) throw ERROR_TRAILING_DATA.createWithContext(parser.reader);
        return tag;
    }

    /** readStruct */
    public CompoundTag m_129373_() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            skipWhitespace();
            String key = reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'') ? quoted() : reader.readUnquotedString();
            if (key.isEmpty()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
            expect(':');
            tag.m_128365_(key, value());
            if (!next()) break;
        }
        expect('}');
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return m_129373_();
        // Typed array forms such as [I;1,2] fail here, while vanilla reads them as byte, int or
        // long array tags.
        if (c == '[') {
            reader.skip();
            ListTag list = new ListTag();
            skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                // A list that mixes element types makes ListTag throw
                // UnsupportedOperationException, where vanilla reports a CommandSyntaxException.
                list.add(value());
                if (!next()) break;
            }
            expect(']');
            return list;
        }
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        return scalar(word);
    }

    private static Tag scalar(String w) {
        if (w.equalsIgnoreCase("true")) return ByteTag.m_128273_(true);
        if (w.equalsIgnoreCase("false")) return ByteTag.m_128273_(false);
        try {
            // Java's parse methods take more than vanilla's number patterns, so words such as 007b
            // or NaNd become numbers here but stay strings in vanilla.
            char end = Character.toLowerCase(w.charAt(w.length() - 1));
            String n = w.substring(0, w.length() - 1);
            switch (end) {
                case 'b': return ByteTag.m_128266_(Byte.parseByte(n));
                case 's': return ShortTag.m_129258_(Short.parseShort(n));
                case 'l': return LongTag.m_128882_(Long.parseLong(n));
                case 'f': return FloatTag.m_128566_(Float.parseFloat(n));
                case 'd': return DoubleTag.m_128500_(Double.parseDouble(n));
                default:
                    if (w.matches("[-+]?\\d+")) return IntTag.m_128679_(Integer.parseInt(w));
                    if (w.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return DoubleTag.m_128500_(Double.parseDouble(w));
            }
        } catch (NumberFormatException e) {
            // not a number: a bare string
        }
        return StringTag.m_129297_(w);
    }

    /** After an entry: a comma (true, another entry follows) or the closing bracket (false). */
    private boolean next() {
        skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        reader.skip();
    }

    private void skipWhitespace() {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) reader.skip();
    }

    /** A string in double or single quotes, with backslash escapes. */
    private String quoted() throws CommandSyntaxException {
        char q = reader.read();
        StringBuilder b = new StringBuilder();
        while (reader.canRead()) {
            char c = reader.read();
            if (c == q) return b.toString();
            // Any character after a backslash is kept as it is, while Brigadier's reader used by
            // vanilla accepts only the quote or a backslash there.
            b.append(c == '\\' && reader.canRead() ? reader.read() : c);
        }
        throw ERROR_EXPECTED_VALUE.createWithContext(reader);
    }
}
