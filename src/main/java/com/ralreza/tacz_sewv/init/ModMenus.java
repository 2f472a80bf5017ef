package com.ralreza.tacz_sewv.init;

import com.ralreza.tacz_sewv.inventory.ZoneBeaconMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Menu types; the client builds each from the extra data the server wrote when opening it. */
public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "tacz_sewv");

    /** Opened with the beacon's BlockPos in the buffer. */
    public static final RegistryObject<MenuType<ZoneBeaconMenu>> ZONE_BEACON = MENUS.register("zone_beacon",
            () -> IForgeMenuType.create(ZoneBeaconMenu::new));

    private ModMenus() {}
}
