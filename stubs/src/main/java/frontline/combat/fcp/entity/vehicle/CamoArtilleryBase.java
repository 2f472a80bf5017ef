// Stand-in for the Frontline Combat Pack mod's CamoArtilleryBase (not served by any registry).
package frontline.combat.fcp.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;

import frontline.combat.fcp.entity.vehicle.engine.EngineControl;
import frontline.combat.fcp.entity.vehicle.engine.EngineControlled;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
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
        EngineControl.tick(this);
        if (EngineControl.blocksInput(this)) {
            setForwardInputDown(false);
            setBackInputDown(false);
            setLeftInputDown(false);
            setRightInputDown(false);
            setUpInputDown(false);
            setDownInputDown(false);
        }
        super.m_6075_();
    }

    /** remove: a destroyed vehicle spills its hold where it stood. */
    @Override
    public void m_142687_(RemovalReason reason) {
        if (reason == RemovalReason.KILLED && !m_9236_().m_5776_()) {
            for (int i = 0; i < hold.m_6643_(); i++) {
                ItemStack s = hold.m_8016_(i);
                if (!s.m_41619_()) Containers.m_18992_(m_9236_(), m_20185_(), m_20186_(), m_20189_(), s);
            }
        }
        super.m_142687_(reason);
    }

    /** Shows the hold to the player. */
    public void openVehicleInventory(ServerPlayer player) {
        player.m_5893_(new MenuProvider() {
            @Override
            public Component m_5446_() {
                return CamoArtilleryBase.this.m_5446_();
            }

            @Override
            public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                return new HoldMenu(id, hold);
            }
        });
    }

    /** The hold's slots. */
    static final class HoldMenu extends AbstractContainerMenu {
        private final Container hold;

        HoldMenu(int id, Container hold) {
            super(null, id);
            this.hold = hold;
            for (int i = 0; i < hold.m_6643_(); i++) m_38897_(new Slot(hold, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        }

        @Override
        public boolean m_6875_(Player player) {
            return hold.m_6542_(player);
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }
    }
}
