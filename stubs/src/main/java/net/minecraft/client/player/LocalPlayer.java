// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.LocalPlayer (not served by any registry).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The client's own player, mirroring the integrated server's player (as the connection would):
 * same id, profile, inventory, game mode and permissions; position and rotation are copied from
 * it each client tick.
 */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_20183_(), server.m_146908_(), server.m_36316_());
        this.server = server;
        m_20234_(server.m_19879_());
        follow();
        follow();
    }

    /** The client tick: takes over the server player's position and rotation, keeping the last ones as "old". */
    public void follow() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        m_146922_(server.m_146908_());
        m_146926_(server.m_146909_());
        m_20256_(server.m_20184_());
    }

    @Override
    public Inventory m_150109_() { return server.m_150109_(); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { return server.m_6844_(slot); }

    @Override
    public boolean m_20310_(int level) { return server.m_20310_(level); }

    @Override
    public boolean m_7500_() { return server.m_7500_(); }

    @Override
    public boolean m_5833_() { return server.m_5833_(); }

    /** closeContainer: the server closes the menu too */
    @Override
    public void m_6915_() {
        server.m_6915_();
        super.m_6915_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        host.Host.print((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }
}
