package com.ralreza.tacz_sewv.worldgen;

import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.Locale;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Which faction "owns" a structure — read from the structure's own path.
 */
public final class StructureOwner {
    private StructureOwner() {}

    /**
     * The faction named by the path's tokens, split on {@code /} and {@code _}
     * (case-insensitive), e.g. {@code .../RU/OilField.nbt} → {@code RU}.
     *
     * <p>Exactly one of {@code ru}/{@code us} gives that faction. If both or neither
     * appear, {@code pmc} gives PMC only when neither appears; otherwise there is no
     * faction.
     */
    @Nullable
    public static TankSpawner.TankFaction tokenOf(String path) {
        boolean ru = false, us = false, pmc = false;
        // Only whole tokens count, and the file extension stays on the last token: "ru_base"
        // matches RU, but "russia" and "ru.nbt" do not.
        for (String token : path.toLowerCase(Locale.ROOT).split("[/_]")) {
            switch (token) {
                case "ru" -> ru = true;
                case "us" -> us = true;
                case "pmc" -> pmc = true;
                default -> {}
            }
        }
        if (ru != us) return ru ? TankSpawner.TankFaction.RU : TankSpawner.TankFaction.US;
        // Here ru equals us: both present gives no faction even with pmc, and neither present
        // gives PMC only if pmc appeared.
        return ru || !pmc ? null : TankSpawner.TankFaction.PMC;
    }

    /**
     * Who supplies the vehicles for a structure.
     *
     * <p>{@code explicit} wins. Failing that, ownership is taken from the factions
     * present, and if both RU and US are present one is picked by {@code seed}.
     */
    @Nullable
    public static TankSpawner.TankFaction resolve(
            @Nullable TankSpawner.TankFaction explicit,
            Set<TankSpawner.TankFaction> present,
            long seed
    ) {
        if (explicit != null) return explicit;

        final boolean ru = present.contains(TankSpawner.TankFaction.RU);
        final boolean us = present.contains(TankSpawner.TankFaction.US);
        if (ru && us) {
            // A fresh Random is made on each call, so the same seed always picks the same faction.
            return new Random(seed).nextBoolean()
                    ? TankSpawner.TankFaction.RU : TankSpawner.TankFaction.US;
        }
        // PMC in present is never chosen here; an empty set or PMC alone gives null.
        return ru ? TankSpawner.TankFaction.RU : us ? TankSpawner.TankFaction.US : null;
    }

    /**
     * A seed for {@link #resolve} derived only from the world seed and the structure
     * itself, so the same structure always gets the same result.
     */
    public static long seed(long worldSeed, long startChunk, int structureHash) {
        // The int hash is sign-extended to long before multiplying. The shift–xor–multiply rounds
        // that follow spread every input bit across the result, so neighbouring chunks get
        // unrelated seeds.
        long h = worldSeed ^ (startChunk * 0x9E3779B97F4A7C15L) ^ (structureHash * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}
