package com.ralreza.tacz_sewv.compat;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * Hands a tree to Enhanced Falling Trees to fell, with any entity (a hull, a unit) as the one who
 * cut it: the mod's tree entity takes the tree's blocks and topples away from the owner. Does
 * nothing without the mod.
 */
public final class EnhancedFallingTreesFeller {

  private static final String TREES = "me.adda.enhanced_falling_trees.api.TreeRegistry";
  private static final String ENTITIES = "me.adda.enhanced_falling_trees.registry.EntityRegistry";

  private static final SoftApi API = new SoftApi("Enhanced Falling Trees");

  private EnhancedFallingTreesFeller() {}

  /** Fells the tree whose block is at {@code pos}; false when it is no tree the mod knows. */
  public static boolean tryFell(ServerLevel level, BlockPos pos, Entity owner) {
    if (!EnhancedFallingTreesCompat.present()
        || !(API.callStatic(TREES, "getTreeType", level.m_8055_(pos)) instanceof Optional<?> type)
        || type.isEmpty()
        || !(API.call(type.get(), "blockGatheringAlgorithm", pos, level) instanceof Set<?> blocks)
        || blocks.isEmpty()
        || !(API.call(API.staticField(ENTITIES, "TREE"), "get") instanceof EntityType<?> treeType)) {
      return false;
    }
    Entity tree = treeType.m_20615_(level);
    if (tree == null) {
      return false;
    }
    tree.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    // The tree entity copies the blocks first; the owner's side decides the fall direction.
    if (!API.run(tree, "setData", blocks, pos, type.get(), owner, ItemStack.f_41583_)) {
      return false;
    }
    level.m_7967_(tree);
    for (Object block : blocks) {
      // Flag 2: clients see the block go, without neighbour updates (no leaf decay or drops).
      level.m_7731_((BlockPos) block, Blocks.f_50016_.m_49966_(), 2);
    }
    return true;
  }
}
