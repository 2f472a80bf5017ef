// Stand-in for Forge 1.20.1 net.minecraftforge.fml.common.Mod (not served by any registry).
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;

/** Marks a mod's main class; the value is the mod id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /** A class whose static {@code @SubscribeEvent} methods are registered on a bus at mod load. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            /** MinecraftForge.EVENT_BUS: game events. */
            FORGE,
            /** The mod's own bus: lifecycle and registration events. */
            MOD
        }
    }
}
