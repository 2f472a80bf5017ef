package com.ralreza.tacz_sewv.units;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralreza.tacz_sewv.entity.unit.RuMedicEntity;
import com.ralreza.tacz_sewv.entity.unit.UsEngineerEntity;

import host.Host;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The support units' work scan over entities of every kind. */
class SupportUnitScanTest {

    /** A medic and an engineer next to a player (no unit, no hull) scan past him without a crash. */
    @Test
    void workScanSkipsOtherKinds() {
        Host h = Host.boot();
        h.command("summon tacz_sewv:ru_medic 3 64 3");
        h.command("summon tacz_sewv:us_engineer 3 64 -3");
        assertDoesNotThrow(() -> h.tick(5));
        AABB box = new AABB(-8, 60, -8, 8, 70, 8);
        assertEquals(1, h.level.m_45976_(RuMedicEntity.class, box).size());
        assertEquals(1, h.level.m_45976_(UsEngineerEntity.class, box).size());
    }
}
