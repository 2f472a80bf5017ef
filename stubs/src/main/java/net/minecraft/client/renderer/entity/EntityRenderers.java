// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.EntityRenderers (not served by any registry).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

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
    }

    /** createEntityRenderers: makes the renderer of every registered type, its layers baked from the context (as the client's resource load does) */
    public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
        RENDERERS.clear();
        PROVIDERS.forEach((type, provider) -> RENDERERS.put(type, provider.m_174009_(context)));
        return Map.copyOf(RENDERERS);
    }

    /** The renderer made for an entity's type at the client's resource load, or null when none is registered. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T> rendererFor(T entity) {
        return (EntityRenderer<T>) RENDERERS.get(entity.m_6095_());
    }
}
