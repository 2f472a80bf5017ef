package com.ralreza.tacz_sewv.block;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.sensor.CombatantIndex;
import com.ralreza.tacz_sewv.fob.FobSupport;
import com.ralreza.tacz_sewv.fpas.RadarContact;
import com.ralreza.tacz_sewv.init.ModBlockEntities;
import com.ralreza.tacz_sewv.init.ModSounds;
import com.ralreza.tacz_sewv.inventory.ZoneBeaconMenu;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketRadarContacts;
import com.ralreza.tacz_sewv.notify.HudNotify;
import com.ralreza.tacz_sewv.zone.SpawnZoneData;
import com.ralreza.tacz_sewv.zone.ZoneGeometry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.PacketDistributor;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * One zone beacon. Power is a {@link Buffer} fed by a battery slot and drained every game tick by
 * upkeep. In ECM mode a powered beacon publishes its zone; in MTI mode it scans for hostile contacts
 * and aims at the nearest one.
 *
 * <p>A beacon below its upkeep for {@value #STARVE_TICKS} consecutive ticks loses power.
 */
public class ZoneBeaconBlockEntity extends BlockEntity implements MenuProvider {

    /** Consecutive underfed ticks before the beacon powers down. */
    public static final int STARVE_TICKS = 20;
    /** Ticks of upkeep that must be stored before an unpowered beacon comes back on. */
    private static final int RESUME_TICKS = 20;
    /** Marks the block entity dirty at least this often. */
    private static final int SAVE_EVERY_TICKS = 20;
    /** Ticks between radar scans in MTI mode. */
    private static final int SCAN_TICKS = 20;
    /** Most contacts kept per scan, nearest first. */
    private static final int MAX_CONTACTS = 64;
    /** Render bounds relative to the block position. */
    private static final AABB RENDER_EXTENT = new AABB(-3.0D, 0.0D, -3.0D, 4.0D, 7.0D, 4.0D);
    /** Ticks between "new contact" notifications to the owner. */
    private static final long CONTACT_NOTIFY_COOLDOWN = 600L;

    /** Throttled battery drain: a battery must not dump its whole stock in one tick. */
    private static final int BATTERY_DRAIN_PER_TICK = 4_000;

    /**
     * What the upkeep buys. Saved by {@link #name}, so renaming a constant breaks existing saves.
     */
    public enum Mode {
        ECM,
        MTI
    }

    /**
     * The capacity is read once here, and tickServer resizes it whenever the configured size
     * differs. With no extract rate, outside callers cannot pull energy; spend is the only drain.
     */
    private final Buffer energy = new Buffer(bufferSize());
    private final ItemStackHandler battery = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only items that can give energy go into the battery slot.
            return stack.getCapability(ForgeCapabilities.ENERGY).map(IEnergyStorage::canExtract).orElse(false);
        }

        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    private LazyOptional<IEnergyStorage> energyCap = LazyOptional.empty();
    private LazyOptional<ItemStackHandler> itemCap = LazyOptional.empty();

    @Nullable
    private UUID owner;
    private int radius = 2;
    private Mode mode = Mode.ECM;
    private List<RadarContact> contacts = List.of();
    private boolean powered;
    private int starved;
    private boolean chunkUnloaded;
    private int sinceSave;
    private long nextScan;
    @Nullable
    private Vec3 aim;
    private int lastTarget = -1;
    private boolean hadContacts;
    private long nextContactNotify;

    /**
     * Synced to the menu: stored energy, capacity and upkeep split into 16-bit halves, plus radius,
     * power state, max radius and mode.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Upkeep is a long; clamp to int for the sync slots.
            int upkeep = (int) Math.min(Integer.MAX_VALUE, upkeep());
            return switch (index) {
                // The value is split into low and high 16 bits. For example, 100_000 gives 34464
                // in slot 0 and 1 in slot 1, and (1 << 16) + 34464 rebuilds it.
                case 0 -> energy.getEnergyStored() & 0xffff;
                case 1 -> energy.getEnergyStored() >>> 16;
                case 2 -> energy.getMaxEnergyStored() & 0xffff;
                case 3 -> energy.getMaxEnergyStored() >>> 16;
                case 4 -> radius;
                case 5 -> powered ? 1 : 0;
                case 6 -> upkeep & 0xffff;
                case 7 -> upkeep >>> 16;
                case 8 -> maxRadius();
                case 9 -> mode.ordinal();
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Server-authoritative: the client never writes through here.
        }

        @Override
        public int m_6499_() {
            // This must equal the number of cases in the switch above, 0 through 9.
            return 10;
        }
    };

    public ZoneBeaconBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ZONE_BEACON.get(), pos, state);
    }

    private static int bufferSize() {
        // Config not loaded yet: fall back to the default.
        try {
            return SewvConfig.ZONE_BEACON_BUFFER_FE.get();
        } catch (IllegalStateException unbound) {
            return 100_000;
        }
    }

    private static int maxRadius() {
        try {
            return SewvConfig.ZONE_BEACON_MAX_RADIUS.get();
        } catch (IllegalStateException unbound) {
            return 10;
        }
    }

    public long upkeep() {
        long base = ZoneGeometry.upkeepPerTick(radius, SewvConfig.ZONE_BEACON_FE_PER_CHUNK.get());
        // MTI costs more; round up.
        return mode == Mode.MTI
                ? (long) Math.ceil(base * SewvConfig.ZONE_BEACON_MTI_UPKEEP_MULT.get())
                : base;
    }

    public Mode mode() {
        return mode;
    }

    /** Powered, in MTI mode and not removed. */
    public boolean radarOnline() {
        return powered && mode == Mode.MTI && !m_58901_();
    }

    /** The horizontal reach radius around the beacon. */
    public double reach() {
        // For example, radius 2 gives 40 blocks and radius 0 gives 8.
        return radius * 16d + 8d;
    }

    /** Hostile contacts inside reach, nearest first. */
    public List<RadarContact> contacts() {
        return contacts;
    }

    public void toggleMode() {
        mode = mode == Mode.ECM ? Mode.MTI : Mode.ECM;
        // Resetting lastTarget makes the next acquired target play the target sound again.
        contacts = List.of();
        lastTarget = -1;
        aim = null;
        m_6596_();
        if (this.f_58857_ instanceof ServerLevel sl) {
            // The published zone is only active in ECM mode, so it has to be republished after a
            // toggle.
            publish(sl);
            sl.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
            sendContacts(sl);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ZoneBeaconBlockEntity be) {
        be.tickServer((ServerLevel) level);
    }

    private void tickServer(ServerLevel level) {
        // Resize live if the configured buffer size changed.
        if (this.energy.getMaxEnergyStored() != bufferSize()) {
            this.energy.resize(bufferSize());
        }
        // The battery is drained before upkeep is checked, so energy taken this tick already
        // counts toward it.
        drainBattery();

        long upkeep = upkeep();
        boolean was = this.powered;
        // Powered beacons pay upkeep or starve; unpowered ones come back once enough is stored.
        if (this.powered) {
            if (this.energy.getEnergyStored() >= upkeep) {
                // This cast cannot overflow, because stored energy is an int and is at least the
                // upkeep here.
                this.energy.spend((int) upkeep);
                this.starved = 0;
            } else if (++this.starved >= STARVE_TICKS) {
                this.powered = false;
                this.starved = 0;
            }
        } else if (this.energy.getEnergyStored() >= Math.min(upkeep * RESUME_TICKS, (long) this.energy.getMaxEnergyStored())) {
            this.powered = true;
            this.energy.spend((int) upkeep);
        }

        // nextScan is not saved, so after a load the first powered MTI tick scans at once.
        if (powered && mode == Mode.MTI && level.m_46467_() >= nextScan) {
            nextScan = level.m_46467_() + SCAN_TICKS;
            scan(level);
            if (contacts.isEmpty()) {
                clearAim(level);
            }
            sendContacts(level);
        } else if (!powered && !contacts.isEmpty()) {
            contacts = List.of();
            sendContacts(level);
        }

        // An unpowered beacon holds no aim.
        if (!powered) {
            clearAim(level);
        }

        // The published zone depends on the powered flag, so it is republished on every change.
        if (was != powered) {
            ServerPlayer o = onlineOwner(level);
            if (o != null) {
                HudNotify.fpasPower(o, this.powered, this.f_58858_);
            }
            publish(level);
            level.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
            m_6596_();
            this.sinceSave = 0;
        } else if (++this.sinceSave >= SAVE_EVERY_TICKS) {
            m_6596_();
            this.sinceSave = 0;
        }
    }

    @Nullable
    private ServerPlayer onlineOwner(ServerLevel level) {
        return owner == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
    }

    /**
     * Collects hostile units inside the reach circle from {@link CombatantIndex}, one contact per
     * vehicle, nearest first, then aims at the nearest one.
     */
    private void scan(ServerLevel level) {
        // The list is cleared first, so every early return below leaves no contacts.
        this.contacts = List.of();
        // Without an owner there is nobody to judge hostility against.
        if (owner == null) {
            return;
        }
        Player subject = level.m_46003_(owner);
        // With the owner offline, judge from the owner's own unit, which is never a contact itself.
        AbstractUnit pmc = subject == null ? FobSupport.ownerPerspective(level, owner) : null;
        if (subject == null && pmc == null) {
            return;
        }
        CombatantIndex.Snapshot snap = CombatantIndex.snapshot(level);
        if (snap == null) {
            return;
        }
        double r = reach();
        Vec3 from = Vec3.m_82512_(f_58858_);
        List<RadarContact> found = new ArrayList<>();
        List<Integer> seenHulls = new ArrayList<>();
        for (CombatantIndex.Entry e : snap.query(from.f_82479_, from.f_82481_, r, level.m_141937_(), level.m_151558_())) {
            // Dead units are skipped, and so is the unit used as the owner's perspective.
            if (!(e.living instanceof AbstractUnit unit) || !unit.m_6084_() || unit == pmc) {
                continue;
            }
            // The query is a square; the reach is a circle.
            double dx = e.x - from.f_82479_;
            double dz = e.z - from.f_82481_;
            if (dx * dx + dz * dz > r * r) {
                continue;
            }
            // Hostility is judged against the online owner, or else against the owner's unit.
            boolean hostile = subject != null ? hostileToOwner(unit, subject) : !VehicleTargeting.isNonHostile(pmc, unit);
            if (!hostile) {
                continue;
            }
            if (unit.m_20202_() instanceof VehicleEntity hull) {
                if (seenHulls.contains(hull.m_19879_())) {
                    continue;
                }
                seenHulls.add(hull.m_19879_());
                // One contact per vehicle, targeting its controlling passenger if living, else this unit.
                int target = hull.m_146895_() instanceof LivingEntity l ? l.m_19879_() : unit.m_19879_();
                // The contact's position comes from the vehicle, not from the unit riding it.
                found.add(new RadarContact(target, hull.m_20185_(), hull.m_20186_(), hull.m_20189_(),
                        RadarContact.Cls.of(HullFacts.engineType(hull))));
            } else {
                found.add(new RadarContact(unit.m_19879_(), unit.m_20185_(), unit.m_20186_(), unit.m_20189_(),
                        RadarContact.Cls.INFANTRY));
            }
        }
        // Squared distance keeps the same order as distance without a square root.
        found.sort(Comparator.comparingDouble(c -> from.m_82531_(c.x(), c.y(), c.z())));
        // Contacts beyond MAX_CONTACTS are dropped, and the kept list is copied into an immutable
        // one.
        this.contacts = List.copyOf(found.size() > MAX_CONTACTS ? found.subList(0, MAX_CONTACTS) : found);

        if (contacts.isEmpty()) {
            lastTarget = -1;
            // Clearing hadContacts lets the next non-empty scan notify again.
            hadContacts = false;
            return;
        }
        // First contact after an empty scan: notify the owner, at most once per cooldown.
        if (!hadContacts) {
            // This flag is set even when the cooldown blocks the message, so that wave of contacts
            // is never reported later. nextContactNotify is not saved and starts at 0.
            hadContacts = true;
            long now = level.m_46467_();
            ServerPlayer o = onlineOwner(level);
            if (o != null && now >= nextContactNotify) {
                nextContactNotify = now + CONTACT_NOTIFY_COOLDOWN;
                RadarContact near = this.contacts.get(0);
                HudNotify.fpasContact(o, this.contacts.size(), near.cls(),
                        (int) Math.sqrt(from.m_82531_(near.x(), near.y(), near.z())), this.f_58858_);
            }
        }
        // Aim at the nearest contact; a mounted target is aimed at through its vehicle.
        Entity targetEntity = level.m_6815_(this.contacts.get(0).targetId());
        Entity spotted = targetEntity == null ? null
                : targetEntity.m_20202_() != null ? targetEntity.m_20202_() : targetEntity;
        if (spotted == null) {
            return;
        }
        if (spotted.m_19879_() != lastTarget) {
            lastTarget = spotted.m_19879_();
            level.m_5594_(null, this.f_58858_, ModSounds.FPAS_TARGET.get(), SoundSource.BLOCKS, 1.5F, 1.0F);
        }
        Vec3 next = spotted.m_20191_().m_82399_();
        // Skip the update while the target has moved less than a block.
        if (aim != null && aim.m_82557_(next) < 1.0D) {
            return;
        }
        this.aim = next;
        m_6596_();
        level.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
    }

    /**
     * PMC units count as hostile only when diplomacy makes them enemies of the owner; any other unit
     * counts unless it is non-hostile to the owner regardless of game mode.
     */
    private static boolean hostileToOwner(AbstractUnit unit, Player owner) {
        if (unit instanceof PmcUnitEntity) {
            return VehicleTargeting.isDiplomacyEnemy(unit, owner);
        }
        return !VehicleTargeting.isNonHostileIgnoringGameMode(unit, owner);
    }

    private void sendContacts(ServerLevel level) {
        for (ServerPlayer p : level.m_6907_()) {
            // Contacts go only to players who have this beacon's menu open.
            if (p.f_36096_ instanceof ZoneBeaconMenu menu && menu.isFor(this)) {
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> p),
                        new PacketRadarContacts(this.f_58858_, this.contacts));
            }
        }
    }

    /** Where the beacon aims; {@code null} when it has no target. */
    @Nullable
    public Vec3 aim() {
        return aim;
    }

    public boolean powered() {
        return powered;
    }

    private void clearAim(ServerLevel level) {
        if (aim == null) {
            return;
        }
        this.aim = null;
        m_6596_();
        level.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    public AABB getRenderBoundingBox() {
        return RENDER_EXTENT.m_82338_(this.f_58858_);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    private void drainBattery() {
        ItemStack stack = battery.getStackInSlot(0);
        if (stack.m_41619_()) {
            return;
        }
        int room = energy.getMaxEnergyStored() - energy.getEnergyStored();
        if (room <= 0) {
            return;
        }
        stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(source -> {
            // At most BATTERY_DRAIN_PER_TICK is taken and never more than the free room. For
            // example, with 1_500 free it takes 1_500, and with 100_000 free it takes 4_000.
            int got = source.extractEnergy(Math.min(room, BATTERY_DRAIN_PER_TICK), false);
            if (got > 0) {
                // The receive rate equals the capacity and the amount fits the room, so all of it
                // is accepted.
                energy.receiveEnergy(got, false);
            }
        });
    }

    private void publish(ServerLevel level) {
        SpawnZoneData.get(level).putBeacon(this.f_58858_, owner, radius,
                powered && mode == Mode.ECM);
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        m_6596_();
        if (this.f_58857_ instanceof ServerLevel sl) {
            publish(sl);
        }
    }

    public boolean mayEdit(Player player) {
        // With no owner set, only the m_20310_(2) check can grant editing.
        return player.m_20310_(2) || (owner != null && owner.equals(player.m_20148_()));
    }

    public boolean stepRadius(int delta) {
        int next = ZoneGeometry.clampRadius(radius + delta, maxRadius());
        if (next == radius) {
            return false;
        }
        this.radius = next;
        m_6596_();
        if (this.f_58857_ instanceof ServerLevel sl) {
            // Publish the new radius right away.
            publish(sl);
        }
        return true;
    }

    public ItemStackHandler battery() {
        return battery;
    }

    public ContainerData data() {
        return data;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.energyCap = LazyOptional.of(() -> energy);
        this.itemCap = LazyOptional.of(() -> battery);
        // The configured max radius may have shrunk since the save.
        this.radius = ZoneGeometry.clampRadius(radius, maxRadius());
        if (this.f_58857_ instanceof ServerLevel sl) {
            publish(sl);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // An unloaded chunk is not a destroyed beacon: its zone stays registered.
        this.chunkUnloaded = true;
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Removing the block ends the zone, unlike unloading.
        if (!this.chunkUnloaded && this.f_58857_ instanceof ServerLevel sl) {
            SpawnZoneData.get(sl).removeBeacon(this.f_58858_);
        }
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.energyCap.invalidate();
        this.itemCap.invalidate();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            // Outside code gets the same buffer. Insertion works up to capacity per call, and
            // extraction always returns 0.
            return energyCap.cast();
        }
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.tacz_sewv.zone_beacon");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new ZoneBeaconMenu(id, inv, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        tag.m_128405_("Radius", radius);
        tag.m_128379_("Powered", powered);
        // The mode is saved by name. Loading maps "MTI" to MTI and anything else, including a
        // missing tag, to ECM.
        tag.m_128359_("Mode", mode.name());
        // The raw amount is saved. On load, set clamps it to the current capacity, so a smaller
        // configured buffer clips it.
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128365_("Battery", battery.serializeNBT());
        if (aim != null) {
            tag.m_128347_("AimX", aim.f_82479_);
            tag.m_128347_("AimY", aim.f_82480_);
            tag.m_128347_("AimZ", aim.f_82481_);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // The default 2 matches the field initializer.
        radius = tag.m_128441_("Radius") ? tag.m_128451_("Radius") : 2;
        // starved, sinceSave and lastTarget are not saved and restart from their initial values.
        powered = tag.m_128471_("Powered");
        mode = "MTI".equals(tag.m_128461_("Mode")) ? Mode.MTI : Mode.ECM;
        energy.set(tag.m_128451_("Energy"));
        battery.deserializeNBT(tag.m_128469_("Battery"));
        // Only AimX is checked. AimY and AimZ are always written together with it.
        aim = tag.m_128441_("AimX") ? new Vec3(tag.m_128459_("AimX"), tag.m_128459_("AimY"), tag.m_128459_("AimZ")) : null;
    }

    /** Receive-only energy store with direct spend, set and resize. */
    private static final class Buffer extends EnergyStorage {
        Buffer(int capacity) {
            // Receive rate equals capacity and extract rate is 0.
            super(capacity, capacity, 0);
        }

        void spend(int amount) {
            // Spending more than is stored leaves 0, never a negative amount.
            this.energy = Math.max(0, this.energy - amount);
        }

        void set(int amount) {
            this.energy = Math.max(0, Math.min(this.capacity, amount));
        }

        void resize(int capacity) {
            this.capacity = capacity;
            this.maxReceive = capacity;
            // Shrinking the buffer drops any energy above the new capacity.
            this.energy = Math.min(this.energy, capacity);
        }
    }
}
