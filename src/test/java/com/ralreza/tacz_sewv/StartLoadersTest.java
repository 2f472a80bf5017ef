package com.ralreza.tacz_sewv;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.entity.ai.formation.FormationTemplates;
import com.ralreza.tacz_sewv.wing.data.WingAirframes;

import host.Host;
import org.junit.jupiter.api.Test;

/** The host's data reload at start reaches the formation and airframe loaders (m_5787_). */
class StartLoadersTest {

    @Test
    void formationTemplatesAndAirframeRowsLoadAtStart() {
        int before = WingAirframes.generation();
        Host.boot();
        assertTrue(FormationTemplates.active().defines("flank"));
        assertTrue(WingAirframes.generation() > before);
    }
}
