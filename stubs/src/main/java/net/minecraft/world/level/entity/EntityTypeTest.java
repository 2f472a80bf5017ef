// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.entity.EntityTypeTest (not served by any registry).
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

/** Narrows a base type to a subtype, or null. */
public interface EntityTypeTest<B, T extends B> {
    /** forClass */
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> cls) {
        return new EntityTypeTest<>() {
            @Override
            @Nullable
            public T m_141992_(B obj) { return cls.isInstance(obj) ? cls.cast(obj) : null; }

            @Override
            public Class<? extends B> m_142225_() { return cls; }
        };
    }

    /** tryCast */
    @Nullable
    T m_141992_(B obj);

    /** getBaseClass */
    Class<? extends B> m_142225_();
}
