// Stand-in for the SBW mod's ModSounds (not served by any registry).
package com.atsuishio.superbwarfare.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** SBW sound events, put into the sound registry when this class initialises. */
public final class ModSounds {

    public static final RegistryObject<SoundEvent> MEDIUM_ROCKET_FIRE = register("medium_rocket_fire");
    public static final RegistryObject<SoundEvent> TURRET_TURN = register("turret_turn");
    public static final RegistryObject<SoundEvent> MINE_TRIGGER = register("mine_trigger");

    private ModSounds() {}

    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation(ModEntities.MODID, name);
        if (!ForgeRegistries.SOUND_EVENTS.containsKey(id)) {
            ForgeRegistries.SOUND_EVENTS.register(id, SoundEvent.m_262824_(id));
        }
        return RegistryObject.create(id, ForgeRegistries.SOUND_EVENTS);
    }
}
