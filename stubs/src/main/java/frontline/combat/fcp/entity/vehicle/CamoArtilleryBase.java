// Stand-in for the Frontline Combat Pack mod's CamoArtilleryBase (not served by any registry).
package frontline.combat.fcp.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;

import frontline.combat.fcp.entity.vehicle.engine.EngineControlled;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A pack artillery piece: an SBW vehicle with a hold and the pack's engine start sequence (inputs do nothing
 * until the engine runs).
 */
public class CamoArtilleryBase extends ArtilleryEntity implements VehicleInventory, EngineControlled {
    private final SimpleContainer hold = new SimpleContainer(27);
    private byte engineState;
    private int startTicks;

    public CamoArtilleryBase(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override public boolean hasVehicleInventory() { return true; }
    @Override public SimpleContainer getVehicleInventory() { return hold; }
    @Override public byte fcp$getEngineState() { return engineState; }
    @Override public void fcp$setEngineState(byte state) { this.engineState = state; }
    @Override public int fcp$getStartTicks() { return startTicks; }
    @Override public void fcp$setStartTicks(int ticks) { this.startTicks = ticks; }

    @Override
    public void m_6075_() {
        PackHold.tickEngine(this);
        super.m_6075_();
    }

    /** remove: a destroyed vehicle spills its hold where it stood. */
    @Override
    public void m_142687_(RemovalReason reason) {
        PackHold.spill(this, hold, reason);
        super.m_142687_(reason);
    }

    /** interact: a sneaking player's use of the hull opens its hold (on the server); else the player boards. */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!player.m_6144_()) return super.m_6096_(player, hand);
        if (player instanceof ServerPlayer serverPlayer) openVehicleInventory(serverPlayer);
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /** Shows the hold to the player. */
    public void openVehicleInventory(ServerPlayer player) {
        PackHold.open(this, hold, player);
    }
}
