// Stand-in for Minecraft 1.20.1 net.minecraft.network.syncher.EntityDataSerializers (not served by any registry).
package net.minecraft.network.syncher;

/** Vanilla synched-data serializers. */
public class EntityDataSerializers {
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { };
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<java.util.Optional<java.util.UUID>> f_135041_ = new EntityDataSerializer<>() { };
}
