package com.ralreza.tacz_sewv.map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The player's FOB on the map; {@code valid} is false while the FOB does not meet its requirements. */
public record FobMarker(ResourceKey<Level> dimension, double x, double y, double z, boolean valid) {}
