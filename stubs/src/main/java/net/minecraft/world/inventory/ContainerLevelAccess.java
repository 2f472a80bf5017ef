// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.ContainerLevelAccess (not served by any registry).
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Where a menu's block is, if anywhere. */
public interface ContainerLevelAccess {
    /** NULL */
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
        @Override
        public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> f) { return Optional.empty(); }
    };

    /** create(level, pos) */
    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> f) { return Optional.ofNullable(f.apply(level, pos)); }
        };
    }

    /** evaluate(f) */
    <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> f);

    /** evaluate(f, default) */
    default <T> T m_39299_(BiFunction<Level, BlockPos, T> f, T def) { return m_6721_(f).orElse(def); }
}
