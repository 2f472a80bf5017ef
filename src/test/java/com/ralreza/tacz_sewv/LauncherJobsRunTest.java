/*
 * Checks the out-of-ammo warning sent to a PMC's owner by arming an owned PMC with an empty gun.
 * It ticks the world, first with matching ammo in its first pocket and then with that pocket
 * cleared.
 */
package com.ralreza.tacz_sewv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;

import host.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** Jobs reached with the player's commands as the launcher gives them. */
class LauncherJobsRunTest {

    /** A PMC handed an empty TaCZ gun warns its owner only once it carries no rounds for it. */
    @Test
    void ammoWarningWaitsForEmptyPockets() {
        Host h = Host.boot();
        PmcUnitEntity pmc = ModEntities.PMCUNIT.get().m_20615_(h.level);
        pmc.m_6034_(-7, 64, 7);
        h.level.m_7967_(pmc);
        pmc.setOwner(h.player.m_20148_());
        // The gun's current ammo count is 0, so only the pocket decides whether the unit still has
        // rounds.
        assertEquals(1, h.command("item replace entity " + pmc.m_19879_()
                + " weapon.mainhand with tacz:modern_kinetic_gun{GunId:\"tacz:ak47\",GunCurrentAmmoCount:0}"));
        RoleKit.inventory(pmc).setStackInSlot(RoleKit.FIRST_POCKET,
                AmmoItemBuilder.create().setId(new ResourceLocation("tacz", "762x39")).setCount(30).build());
        int before = Host.OUTPUT.size();
        h.tick(60);
        // Sixty ticks with 30 rounds in the pocket must produce no warning.
        assertEquals(0, warnings(before));
        RoleKit.inventory(pmc).setStackInSlot(RoleKit.FIRST_POCKET, ItemStack.f_41583_);
        h.tick(60);
        // The count starts from the same index as before, so exactly one warning in total means it
        // was sent once after the pocket emptied and not repeated over the 60 ticks.
        assertEquals(1, warnings(before));
    }

    /**
     * Counts only the exact action-bar line for the PMC unit, not other action-bar output.
     */
    private static long warnings(int from) {
        return Host.OUTPUT.subList(from, Host.OUTPUT.size()).stream()
                .filter(l -> l.equals("[actionbar] entity.simpleenemymod.pmc_unit is out of ammo")).count();
    }
}
