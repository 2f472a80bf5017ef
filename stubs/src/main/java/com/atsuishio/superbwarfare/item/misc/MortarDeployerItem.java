// Stand-in for the SBW mod's MortarDeployerItem (not served by any registry).
package com.atsuishio.superbwarfare.item.misc;

import net.minecraft.world.item.Item;

/** The packed mortar; deploying it sets up a mortar. */
public class MortarDeployerItem extends Item {

    public MortarDeployerItem(Item.Properties properties) {
        super(properties);
    }
}
