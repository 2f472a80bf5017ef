// Stand-in for Forge 1.20.1 net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (not served by any registry).
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
