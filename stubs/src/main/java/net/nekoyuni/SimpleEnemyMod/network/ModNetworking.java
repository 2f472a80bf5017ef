// Stand-in for the SEM mod's ModNetworking (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.nekoyuni.SimpleEnemyMod.network.packets.PacketIssueOrder;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;

/** The SEM channel; its messages are registered when this class initialises. */
public final class ModNetworking {

    private static final String VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(ModEntities.MODID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    static {
        CHANNEL.registerMessage(0, PacketIssueOrder.class, PacketIssueOrder::encode, PacketIssueOrder::decode,
                PacketIssueOrder::handle);
    }

    private ModNetworking() {}
}
