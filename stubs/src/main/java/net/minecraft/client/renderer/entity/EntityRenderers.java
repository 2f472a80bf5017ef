// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.EntityRenderers (not served by any registry).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer made for each entity type. */
public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();

    private EntityRenderers() {}

    /** register(type, provider) */
    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** The renderer of an entity's type (made on first use, its layers baked from the client's model set), or null when none is registered. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T> rendererFor(T entity) {
        EntityRendererProvider<?> provider = PROVIDERS.get(entity.m_6095_());
        if (provider == null) return null;
        return (EntityRenderer<T>) RENDERERS.computeIfAbsent(entity.m_6095_(),
                t -> provider.m_174009_(new EntityRendererProvider.Context(Minecraft.m_91087_().m_167973_())));
    }
}
