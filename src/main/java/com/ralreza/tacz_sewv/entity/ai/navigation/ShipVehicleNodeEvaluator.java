/*
 * Extends swim pathfinding for mobs riding a ship: setup sizes the node grid from the ridden
 * vehicle or LV hull, node creation raises the penalty of water shallower than three blocks, and
 * neighbour search returns only same-level horizontal moves. Setup must run before neighbour
 * search so the grid size and region are in place.
 */
package com.ralreza.tacz_sewv.entity.ai.navigation;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.entity.ai.core.HullProfile;
import com.ralreza.tacz_sewv.entity.ai.support.WaterSupport;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;

/**
 * Warship-aware swim node evaluator: enlarges the node grid to the vessel / LV
 * dimensions and penalises shallow water so commanded ships keep clear of reefs.
 */
public class ShipVehicleNodeEvaluator extends SwimNodeEvaluator {

    /**
     * Depth at or above this carries no extra penalty; each block short of it adds
     * SHALLOW_PENALTY.
     */
    private static final int COMFORTABLE_DEPTH = 3;
    private static final float SHALLOW_PENALTY = 6.0f;

    public ShipVehicleNodeEvaluator() {
        super(false);
    }

    @Override
    public void m_6028_(PathNavigationRegion region, Mob mob) {
        // The super call runs first so the defaults it sets are only overwritten when a vehicle or
        // hull size is known.
        super.m_6028_(region, mob);
        if (mob.m_20202_() instanceof VehicleEntity vehicle) {
            // A vehicle 4.5 wide gives 5.5, which Mth turns into an int grid width; the extra
            // block adds clearance.
            this.f_77315_ = Mth.m_14143_(vehicle.m_20205_() + 1.0F);
            this.f_77316_ = Mth.m_14143_(vehicle.m_20206_() + 1.0F);
            this.f_77317_ = Mth.m_14143_(vehicle.m_20205_() + 1.0F);
        } else {
            // LV hull — size the node grid from the LvCompat footprint read.
            HullProfile profile = LvCompat.profileOf(mob.m_20202_());
            // No hull profile leaves the sizes the super call set.
            if (profile != null) {
                this.f_77315_ = Mth.m_14107_(profile.width() + 1.0);
                this.f_77316_ = Mth.m_14107_(profile.height() + 1.0);
                this.f_77317_ = Mth.m_14107_(profile.width() + 1.0);
            }
        }
    }

    @Override
    protected Node m_262844_(int x, int y, int z) {
        Node node = super.m_262844_(x, y, z);
        // A null node means super rejected the position, so it is returned unpenalised.
        if (node == null) return null;

        int depth = WaterSupport.depthAt(this.f_77312_, x, y, z, COMFORTABLE_DEPTH);
        if (depth < COMFORTABLE_DEPTH) {
            // Depth 1 gives 6 × 2 = 12 on top of the mob's value for the node's type; max keeps
            // any larger existing penalty.
            node.f_77281_ = Math.max(node.f_77281_, this.f_77313_.m_21439_(node.f_77282_) + SHALLOW_PENALTY * (COMFORTABLE_DEPTH - depth));
        }
        return node;
    }

    @Override
    public int m_6065_(Node[] nodes, Node node) {
        int found = 0;
        // Each side is kept so the second loop can check both sides next to a diagonal.
        Map<Direction, Node> sides = new EnumMap<>(Direction.class);
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            Node neighbor = m_262844_(node.f_77271_ + dir.m_122429_(), node.f_77272_, node.f_77273_ + dir.m_122431_());
            sides.put(dir, neighbor);
            if (m_192961_(neighbor)) {
                // The array must have room for eight entries: four sides plus four diagonals.
                nodes[found++] = neighbor;
            }
        }
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            Direction cw = dir.m_122427_();
            Node diagonal = m_262844_(node.f_77271_ + dir.m_122429_() + cw.m_122429_(), node.f_77272_, node.f_77273_ + dir.m_122431_() + cw.m_122431_());
            if (m_192963_(diagonal, sides.get(dir), sides.get(cw))) {
                nodes[found++] = diagonal;
            }
        }
        return found;
    }
}
