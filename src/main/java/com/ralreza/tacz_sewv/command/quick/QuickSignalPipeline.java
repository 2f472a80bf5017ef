/*
 * Looks up the issuer's bound signal relay, resolves it, and passes the result and the stored
 * contact class to SignalOrders.attack, so one command orders an attack on one class only.
 */
package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.fpas.RadarContact;
import com.ralreza.tacz_sewv.fpas.SignalOrders;
import com.ralreza.tacz_sewv.item.SignalRelayItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Orders an attack on radar contacts of one class through the issuer's bound signal relay.
 */
public final class QuickSignalPipeline implements QuickCommandPipeline {
    private final RadarContact.Cls cls;

    public QuickSignalPipeline(final RadarContact.Cls cls) {
        this.cls = cls;
    }

    @Override
    public void execute(final ServerPlayer issuer, final QuickCommandContext context) {
        ItemStack held = SignalRelayItem.findBound(issuer);
        // Without a bound relay the issuer gets only a gray no_relay message, and no attack order
        // is issued.
        if (held.m_41619_()) {
            issuer.m_5661_(Component.m_237115_("message.tacz_sewv.signal.no_relay")
                .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        SignalOrders.attack(issuer, SignalRelayItem.resolve(issuer, held), cls);
    }
}
