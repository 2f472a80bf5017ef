// Stand-in for Minecraft 1.20.1 net.minecraft.core.HolderSet (not served by any registry).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** An ordered set of holders; Named is the contents of one tag. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** stream */
    Stream<Holder<T>> m_203614_();

    /** size */
    int m_203632_();

    /** contains(holder) */
    boolean m_203333_(Holder<T> holder);

    /** The holders in one tag. */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        /** key */
        public TagKey<T> m_205839_() { return key; }

        @Override
        public Stream<Holder<T>> m_203614_() { return contents.stream(); }

        @Override
        public int m_203632_() { return contents.size(); }

        @Override
        public boolean m_203333_(Holder<T> holder) { return contents.contains(holder); }

        @Override
        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
