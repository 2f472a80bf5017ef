// Stand-in for the TACZ gun mod's IGunOperator (not served by any registry).
package com.tacz.guns.api.entity;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.items.IItemHandler;

/**
 * The gun state of an entity: the drawn gun, aiming, draw / reload / bolt in progress and the fire
 * interval. Timed actions finish once their game time is reached. A shot is a straight line from
 * the eyes: the first entity on it before terrain takes the gun's damage. Players reload from
 * matching ammo in their inventory, other entities from their item handler; an entity without one
 * carries its ammo with it.
 */
public interface IGunOperator {

    /** Range of a shot, blocks. */
    double RANGE = 160.0;

    static IGunOperator fromLivingEntity(LivingEntity entity) {
        // State is kept in a weak map keyed by entity and guarded by this lock; in TACZ the living
        // entity itself is the operator, with its gun state mixed in.
        synchronized (Operator.ALL) {
            return Operator.ALL.computeIfAbsent(entity, Operator::new);
        }
    }

    void aim(boolean aiming);

    boolean isAiming();

    /** Draws the gun the supplier gives (taking a fixed draw time). */
    void draw(Supplier<ItemStack> gun);

    void reload();

    void bolt();

    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    /** The operator state kept per entity. */
    final class Operator implements IGunOperator {
        static final Map<LivingEntity, Operator> ALL = new WeakHashMap<>();
        private static final int DRAW_TICKS = 10;
        /**
         * Fixed for every gun here; TACZ takes the bolt time from the gun's data.
         */
        private static final int BOLT_TICKS = 15;

        private final LivingEntity entity;
        private boolean aiming;
        private ItemStack drawn = ItemStack.f_41583_;
        private long drawDoneAt;
        private long reloadDoneAt = -1;
        private long boltDoneAt = -1;
        private boolean needBolt;
        private long nextShotAt;

        private Operator(LivingEntity entity) {
            this.entity = entity;
        }

        private long now() {
            return entity.m_9236_().m_46467_();
        }

        /**
         * Aiming switches at once here; TACZ moves an aiming progress toward full over the gun's
         * aim time.
         */
        @Override public void aim(boolean aiming) { this.aiming = aiming; }
        @Override public boolean isAiming() { return aiming; }

        @Override
        public void draw(Supplier<ItemStack> gun) {
            ItemStack stack = gun.get();
            if (IGun.getIGunOrNull(stack) == null) return;
            drawn = stack;
            drawDoneAt = now() + DRAW_TICKS;
            reloadDoneAt = -1;
            boltDoneAt = -1;
        }

        @Override
        public void reload() {
            finishTimed();
            ItemStack stack = entity.m_21205_();
            IGun gun = IGun.getIGunOrNull(stack);
            GunData data = data(stack);
            if (gun == null || data == null || reloadDoneAt >= 0 || stack != drawn) return;
            if (gun.getCurrentAmmoCount(stack) >= data.getAmmoAmount()) return;
            if (entity instanceof Player p && !p.m_150110_().f_35937_ && countAmmo(p.m_150109_(), data.getAmmoId()) == 0) return;
            IItemHandler items = items(entity);
            if (items != null && takeAmmo(items, data.getAmmoId(), 1, true) == 0) return;
            reloadDoneAt = now() + data.getReloadTicks();
        }

        @Override
        public void bolt() {
            finishTimed();
            if (needBolt && boltDoneAt < 0) boltDoneAt = now() + BOLT_TICKS;
        }

        @Override
        public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
            finishTimed();
            ItemStack stack = entity.m_21205_();
            IGun gun = IGun.getIGunOrNull(stack);
            if (gun == null) return ShootResult.NOT_GUN;
            GunData data = data(stack);
            if (data == null) return ShootResult.ID_NOT_EXIST;
            if (stack != drawn) return ShootResult.NOT_DRAW;
            if (now() < drawDoneAt) return ShootResult.IS_DRAWING;
            if (reloadDoneAt >= 0) return ShootResult.IS_RELOADING;
            if (boltDoneAt >= 0) return ShootResult.IS_BOLTING;
            if (now() < nextShotAt) return ShootResult.COOL_DOWN;
            if (gun.getCurrentAmmoCount(stack) <= 0) return ShootResult.NO_AMMO;
            if (needBolt) return ShootResult.NEED_BOLT;
            Level level = entity.m_9236_();
            LogicalSide side = level.m_5776_() ? LogicalSide.CLIENT : LogicalSide.SERVER;
            if (MinecraftForge.EVENT_BUS.post(new GunFireEvent(entity, stack, side))) return ShootResult.FORGE_EVENT_CANCEL;
            gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) - 1);
            nextShotAt = now() + Math.max(1, Math.round(1200f / Math.max(1, data.getRoundsPerMinute())));
            if (data.isBoltAction()) needBolt = true;
            // The shot is an instant line hit on the first entity within RANGE; TACZ instead
            // spawns bullet entities that travel through the world.
            if (!level.m_5776_()) fire(level, pitch.get(), yaw.get(), data.getDamage());
            return ShootResult.SUCCESS;
        }

        private void fire(Level level, float pitch, float yaw, float damage) {
            Vec3 from = entity.m_146892_();
            Vec3 to = from.m_82549_(Vec3.m_82498_(pitch, yaw).m_82490_(RANGE));
            HitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
            Vec3 end = block.m_6662_() == HitResult.Type.MISS ? to : block.m_82450_();
            Entity hit = null;
            double best = Double.MAX_VALUE;
            for (Entity e : level.m_6249_(entity, new AABB(from, end).m_82400_(1.0), e -> e.m_6084_() && e != entity.m_20202_())) {
                var at = e.m_20191_().m_82400_(0.3).m_82371_(from, end);
                if (at.isPresent() && at.get().m_82557_(from) < best) {
                    best = at.get().m_82557_(from);
                    hit = e;
                }
            }
            if (hit != null) hit.m_6469_(source(level), damage);
        }

        private DamageSource source(Level level) {
            return entity instanceof Player p ? level.m_269111_().m_269075_(p) : level.m_269111_().m_269333_(entity);
        }

        /** Completes the draw, reload and bolt whose time has come. */
        private void finishTimed() {
            long now = now();
            ItemStack stack = entity.m_21205_();
            if (stack != drawn) {
                reloadDoneAt = -1;
                boltDoneAt = -1;
                return;
            }
            if (boltDoneAt >= 0 && now >= boltDoneAt) {
                boltDoneAt = -1;
                needBolt = false;
            }
            if (reloadDoneAt >= 0 && now >= reloadDoneAt) {
                reloadDoneAt = -1;
                IGun gun = IGun.getIGunOrNull(stack);
                GunData data = data(stack);
                if (gun == null || data == null) return;
                int want = data.getAmmoAmount() - gun.getCurrentAmmoCount(stack);
                if (entity instanceof Player p && !p.m_150110_().f_35937_) want = takeAmmo(p.m_150109_(), data.getAmmoId(), want);
                IItemHandler items = items(entity);
                if (items != null) want = takeAmmo(items, data.getAmmoId(), want, false);
                gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) + want);
                needBolt = false;
            }
        }

        private static GunData data(ItemStack stack) {
            IGun gun = IGun.getIGunOrNull(stack);
            ResourceLocation id = gun == null ? null : gun.getGunId(stack);
            return id == null ? null : TimelessAPI.getCommonGunIndex(id).map(CommonGunIndex::getGunData).orElse(null);
        }

        private static boolean matches(ItemStack s, ResourceLocation ammoId) {
            IAmmo ammo = IAmmo.getIAmmoOrNull(s);
            return ammo != null && ammoId.equals(ammo.getAmmoId(s));
        }

        private static int countAmmo(Inventory inv, ResourceLocation ammoId) {
            int n = 0;
            for (int i = 0; i < inv.m_6643_(); i++) if (matches(inv.m_8020_(i), ammoId)) n += inv.m_8020_(i).m_41613_();
            return n;
        }

        /** The item handler of an entity other than a player, if it has one. */
        private static IItemHandler items(LivingEntity entity) {
            return entity instanceof Player ? null : entity.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve().orElse(null);
        }

        private static int takeAmmo(IItemHandler items, ResourceLocation ammoId, int want, boolean simulate) {
            int took = 0;
            for (int i = 0; i < items.getSlots() && took < want; i++) {
                if (matches(items.getStackInSlot(i), ammoId)) took += items.extractItem(i, want - took, simulate).m_41613_();
            }
            return took;
        }

        private static int takeAmmo(Inventory inv, ResourceLocation ammoId, int want) {
            int took = 0;
            for (int i = 0; i < inv.m_6643_() && took < want; i++) {
                if (matches(inv.m_8020_(i), ammoId)) took += inv.m_7407_(i, want - took).m_41613_();
            }
            return took;
        }
    }
}
