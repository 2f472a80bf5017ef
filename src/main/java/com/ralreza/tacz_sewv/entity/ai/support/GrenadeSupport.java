package com.ralreza.tacz_sewv.entity.ai.support;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Grenades of units. PMCs throw the grenades they carry (hands and pockets); other units have a
 * per-kind allowance ({@link #FACTION_ISSUE}). A grenade is thrown as the entity of its item's id.
 */
public final class GrenadeSupport {
    /** Grenades faction units carry, with how many of each. */
    static final List<Issue> FACTION_ISSUE = List.of(
            new Issue("superbwarfare:hand_grenade", 2), new Issue("superbwarfare:m18_smoke_grenade", 1));
    /** Throw range, blocks: frag grenades not closer than MIN_FRAG. */
    static final double MIN_FRAG = 5.0, MAX_RANGE = 24.0;
    /** Throw speed, blocks per tick, and grenade gravity. */
    static final double SPEED = 1.0, GRAVITY = 0.05;
    private static final String COOLDOWN = "sewv:grenade_cd";
    private static final String THROWN = "sewv:grenades_thrown";

    record Issue(String id, int cap) {}

    /** How often a unit may throw. */
    public enum Cadence {
        NONE(0), SPARING(400), FREE(160);

        /** Ticks between throws. */
        final int cooldown;

        Cadence(int cooldown) { this.cooldown = cooldown; }

        /** PMCs throw freely unless holding fire (own order or formation); faction units throw
         *  sparingly. */
        public static Cadence forUnit(AbstractUnit unit) {
            if (unit instanceof PmcUnitEntity pmc) return FormationSubjects.ceaseFire(pmc) ? NONE : FREE;
            return SPARING;
        }
    }

    private GrenadeSupport() {}

    public static boolean onCooldown(AbstractUnit unit) {
        return unit.m_9236_().m_46467_() < unit.getPersistentData().m_128454_(COOLDOWN);
    }

    public static void armCooldown(AbstractUnit unit) {
        unit.getPersistentData().m_128356_(COOLDOWN, unit.m_9236_().m_46467_() + Cadence.forUnit(unit).cooldown);
    }

    /** Nothing left to throw. */
    public static boolean allCapsExhausted(AbstractUnit unit) {
        for (String id : carried(unit)) if (id != null) return false;
        return true;
    }

    /** The grenade to throw at the target: a frag when it is far enough, else smoke; null when
     *  none is carried. */
    @Nullable
    public static String pick(AbstractUnit unit, LivingEntity target) {
        boolean fragOk = unit.m_20280_(target) >= MIN_FRAG * MIN_FRAG;
        String smoke = null;
        for (String id : carried(unit)) {
            if (id == null) continue;
            if (!isSmoke(id)) { if (fragOk) return id; } else if (smoke == null) smoke = id;
        }
        return smoke;
    }

    public static boolean inThrowRange(AbstractUnit unit, LivingEntity target, String id) {
        double d = unit.m_20280_(target);
        return d <= MAX_RANGE * MAX_RANGE && (isSmoke(id) || d >= MIN_FRAG * MIN_FRAG);
    }

    /** Takes one grenade of the kind out of the unit's stock; empty when none is left. */
    public static ItemStack takeForThrow(AbstractUnit unit, String id) {
        Item item = SmallArmsSupport.item(new ResourceLocation(id));
        if (item == null) return ItemStack.f_41583_;
        if (unit instanceof PmcUnitEntity pmc) {
            IItemHandlerModifiable inv = RoleKit.inventory(pmc);
            if (inv == null) return ItemStack.f_41583_;
            for (int i = 0; i < inv.getSlots(); i++) {
                if (inv.getStackInSlot(i).m_41720_() == item) return inv.extractItem(i, 1, false);
            }
            return ItemStack.f_41583_;
        }
        CompoundTag thrown = unit.getPersistentData().m_128469_(THROWN);
        if (thrown.m_128451_(id) >= cap(id)) return ItemStack.f_41583_;
        thrown.m_128405_(id, thrown.m_128451_(id) + 1);
        unit.getPersistentData().m_128365_(THROWN, thrown);
        return new ItemStack(item);
    }

    /** Gives back a grenade taken for a throw that never left the hand. */
    public static void refund(AbstractUnit unit, String id) {
        Item item = SmallArmsSupport.item(new ResourceLocation(id));
        if (item == null) return;
        if (unit instanceof PmcUnitEntity pmc) {
            IItemHandlerModifiable inv = RoleKit.inventory(pmc);
            ItemStack left = new ItemStack(item);
            for (int i = RoleKit.FIRST_POCKET; inv != null && i < inv.getSlots() && !left.m_41619_(); i++) {
                left = inv.insertItem(i, left, false);
            }
            if (!left.m_41619_()) {
                unit.m_9236_().m_7967_(new ItemEntity(unit.m_9236_(), unit.m_20185_(), unit.m_20186_(), unit.m_20189_(), left));
            }
            return;
        }
        CompoundTag thrown = unit.getPersistentData().m_128469_(THROWN);
        thrown.m_128405_(id, Math.max(0, thrown.m_128451_(id) - 1));
        unit.getPersistentData().m_128365_(THROWN, thrown);
    }

    /** Throws the grenade at the unit's target along a lobbed arc; false when it cannot be spawned. */
    public static boolean throwGrenade(AbstractUnit unit, String id) {
        LivingEntity target = unit.m_5448_();
        ResourceLocation key = new ResourceLocation(id);
        if (target == null || !ForgeRegistries.ENTITY_TYPES.containsKey(key)) return false;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
        Entity grenade = type.m_20615_(unit.m_9236_());
        if (grenade == null) return false;
        double x = unit.m_20185_(), y = unit.m_20188_() - 0.1, z = unit.m_20189_();
        grenade.m_6034_(x, y, z);
        double dx = target.m_20185_() - x, dy = target.m_20186_() - y, dz = target.m_20189_() - z;
        BallisticArc.Aim aim = BallisticArc.solve(dx, dy, dz, SPEED, GRAVITY, -30.0, 75.0);
        double h = Math.sqrt(dx * dx + dz * dz);
        double ax = aim != null ? aim.x() : dx / Math.max(h, 1e-6) * 0.7071;
        double ay = aim != null ? aim.y() : 0.7071;
        double az = aim != null ? aim.z() : dz / Math.max(h, 1e-6) * 0.7071;
        if (grenade instanceof Projectile p) {
            p.m_5602_(unit);
            p.m_6686_(ax, ay, az, (float) SPEED, 1.0F);
        } else {
            grenade.m_20334_(ax * SPEED, ay * SPEED, az * SPEED);
        }
        return unit.m_9236_().m_7967_(grenade);
    }

    /** Grenade items: ids ending in {@code grenade}. */
    public static boolean isGrenadeItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135815_().endsWith("grenade");
    }

    private static boolean isSmoke(String id) {
        return id.contains("smoke");
    }

    /** The kinds of grenade the unit can still throw (null entries for used-up kinds). */
    private static String[] carried(AbstractUnit unit) {
        if (unit instanceof PmcUnitEntity pmc) {
            IItemHandlerModifiable inv = RoleKit.inventory(pmc);
            if (inv == null) return new String[0];
            String[] out = new String[inv.getSlots()];
            for (int i = 0; i < out.length; i++) {
                ItemStack s = inv.getStackInSlot(i);
                if (isGrenadeItem(s)) out[i] = ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString();
            }
            return out;
        }
        CompoundTag thrown = unit.getPersistentData().m_128469_(THROWN);
        String[] out = new String[FACTION_ISSUE.size()];
        for (int i = 0; i < out.length; i++) {
            Issue is = FACTION_ISSUE.get(i);
            if (thrown.m_128451_(is.id()) < is.cap()) out[i] = is.id();
        }
        return out;
    }

    private static int cap(String id) {
        for (Issue is : FACTION_ISSUE) if (is.id().equals(id)) return is.cap();
        return 0;
    }
}
