// Stand-in for the Frontline Combat Pack mod's vehicle hold and engine-start handling shared by its vehicle bases (not served by any registry).
package frontline.combat.fcp.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import frontline.combat.fcp.entity.vehicle.engine.EngineControl;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity.RemovalReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * What a pack vehicle base does each tick and with its hold: the engine start sequence (inputs do
 * nothing until the engine runs), spilling the hold when destroyed, and showing the hold.
 */
final class PackHold {
    static {
        // The pack's client shows a hold in a container screen.
        if (FMLEnvironment.dist.isClient()) MenuScreens.m_96206_(HoldMenu.TYPE, HoldScreen::new);
    }

    private PackHold() {}

    static void tickEngine(VehicleEntity vehicle) {
        EngineControl.tick(vehicle);
        if (EngineControl.blocksInput(vehicle)) {
            vehicle.setForwardInputDown(false);
            vehicle.setBackInputDown(false);
            vehicle.setLeftInputDown(false);
            vehicle.setRightInputDown(false);
            vehicle.setUpInputDown(false);
            vehicle.setDownInputDown(false);
        }
    }

    /** A destroyed vehicle spills its hold where it stood. */
    static void spill(VehicleEntity vehicle, SimpleContainer hold, RemovalReason reason) {
        if (reason == RemovalReason.KILLED && !vehicle.m_9236_().m_5776_()) {
            for (int i = 0; i < hold.m_6643_(); i++) {
                ItemStack s = hold.m_8016_(i);
                if (!s.m_41619_()) Containers.m_18992_(vehicle.m_9236_(), vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_(), s);
            }
        }
    }

    static void open(VehicleEntity vehicle, SimpleContainer hold, ServerPlayer player) {
        player.m_5893_(new MenuProvider() {
            @Override
            public Component m_5446_() {
                return vehicle.m_5446_();
            }

            @Override
            public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                return new HoldMenu(id, hold);
            }
        });
    }

    /** The hold's slots. */
    static final class HoldMenu extends AbstractContainerMenu {
        /** The hold's menu type; a client makes its copy over an empty hold of the same size. */
        static final MenuType<HoldMenu> TYPE = new MenuType<>((id, inv) -> new HoldMenu(id, new SimpleContainer(27)), null);
        private final Container hold;

        HoldMenu(int id, Container hold) {
            super(TYPE, id);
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

    /** The hold's screen on the client. */
    static final class HoldScreen extends AbstractContainerScreen<HoldMenu> {
        HoldScreen(HoldMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
        }

        @Override
        protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        }
    }
}
