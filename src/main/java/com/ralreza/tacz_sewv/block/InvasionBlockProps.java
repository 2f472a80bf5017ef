package com.ralreza.tacz_sewv.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Block-state properties shared by the invasion node blocks. */
public final class InvasionBlockProps {
    /** Hides the node's model (the block keeps working). */
    public static final BooleanProperty INVISIBLE = BooleanProperty.m_61465_("invisible");

    private InvasionBlockProps() {}
}
