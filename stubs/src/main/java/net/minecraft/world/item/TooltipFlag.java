// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.TooltipFlag (not served by any registry).
package net.minecraft.world.item;

/** Whether advanced tooltips are on. */
public interface TooltipFlag {
    Default f_256752_ = new Default(false);
    Default f_256730_ = new Default(true);

    /** isAdvanced */
    boolean m_7050_();

    /** The plain flag. */
    record Default(boolean advanced) implements TooltipFlag {
        @Override
        public boolean m_7050_() { return advanced; }
    }
}
