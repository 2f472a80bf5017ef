package com.ralreza.tacz_sewv.map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A registered helipad on the map. */
public record HelipadMarker(ResourceKey<Level> dimension, double x, double y, double z) {}
