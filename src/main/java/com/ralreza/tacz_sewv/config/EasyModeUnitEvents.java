package com.ralreza.tacz_sewv.config;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class EasyModeUnitEvents {

    // Fixed IDs so the modifiers can be found and removed again.
    private static final UUID HOSTILE_UUID = UUID.fromString("9b2d61e4-3f0a-4c8e-b5d7-2a6e81c4f913");
    private static final UUID PMC_UUID     = UUID.fromString("c47a0e95-1d6b-4f23-8e9a-6b5f2d3c7a10");

    /**
     * MULTIPLY_TOTAL scales the total by (1 + amount), so subtracting 1 turns the multiplier into
     * that amount: 0.7 gives -0.3, and a max health of 20 becomes 14.
     */
    private static final AttributeModifier HOSTILE =
            new AttributeModifier(HOSTILE_UUID, "tacz_sewv easy mode frail",
                    EasyTuning.HOSTILE_HEALTH_MULT - 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /**
     * 1.5 gives +0.5, so a max health of 20 becomes 30. If a unit carries both modifiers they
     * multiply: 20 × 0.7 × 1.5 = 21.
     */
    private static final AttributeModifier PMC =
            new AttributeModifier(PMC_UUID, "tacz_sewv easy mode sturdy",
                    EasyTuning.PMC_HEALTH_MULT - 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

    private EasyModeUnitEvents() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof AbstractUnit unit) {
            refresh(unit);
        }
    }

    /**
     * Re-apply / strip the modifiers so they track the current Easy-mode state. Idempotent —
     * the add/remove only fires when the desired state differs from the attribute instance's state,
     * so calling this repeatedly never stacks.
     */
    public static void refresh(AbstractUnit unit) {
        AttributeInstance max = unit.m_21051_(Attributes.f_22276_);
        // A unit without this attribute instance is left unchanged.
        if (max == null) return;
        apply(unit, max, HOSTILE, EasyMode.softInfantry(unit));
        apply(unit, max, PMC, EasyMode.buffPmc() && EasyMode.isFriendlySide(unit));
    }

    private static void apply(AbstractUnit unit, AttributeInstance max, AttributeModifier mod, boolean want) {
        boolean has = max.m_22111_(mod.m_22209_()) != null;
        // Returning when the state already matches is what keeps repeated calls from stacking the
        // modifier or touching health.
        if (want == has) return;
        float before = unit.m_21233_();
        // A unit at full health follows a raised cap up; otherwise health is only clamped
        // into the new range.
        boolean wasFull = unit.m_21223_() >= before - 0.01f;

        if (want) max.m_22118_(mod);
        else      max.m_22120_(mod.m_22209_());

        float after = unit.m_21233_();
        // Removing the frail modifier from a unit at 14/14 raises the cap to 20 and heals it to
        // 20. A unit at 10/14 stays at 10.
        if (wasFull && after > before) {
            unit.m_21153_(after);
        } else if (unit.m_21223_() > after) {
            unit.m_21153_(after);
        }
    }
}
