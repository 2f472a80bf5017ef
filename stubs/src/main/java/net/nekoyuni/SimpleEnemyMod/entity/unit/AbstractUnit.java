// Stand-in for the SEM mod's AbstractUnit (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.unit;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.RangedGunAttackGoal;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.SeekCoverGoal;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.UnitTargetGoal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.util.SoldierState;
import net.nekoyuni.SimpleEnemyMod.entity.unit.util.TacticalCombatState;

/**
 * A soldier: suppression that builds from near misses and decays, a soldier state, a tactical
 * combat state derived from target and pressure, and goal selectors filled by its role.
 */
public abstract class AbstractUnit extends Monster {

    /** Suppression lost per tick. */
    private static final float SUPPRESSION_DECAY = 0.01f;
    /** Farther than this from its cover block, a unit is out of cover. */
    private static final double COVER_LEAVE_DISTANCE = 2.5;

    private float suppression;
    private float threatPressure;
    private SoldierState soldierState = SoldierState.IDLE;
    @Nullable private BlockPos coverSearchOrigin;
    @Nullable private BlockPos coverBlock;
    private boolean movementLocked;
    @Nullable private Vec3 lastSuppressionPos;

    protected AbstractUnit(EntityType<? extends AbstractUnit> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(2, new UnitTargetGoal(this));
        setupRoleGoals();
    }

    /** Role goals of a rifleman; support roles override this. */
    public void setupRoleGoals() {
        this.f_21345_.m_25352_(2, new SeekCoverGoal(this));
        this.f_21345_.m_25352_(3, new RangedGunAttackGoal(this, 1.0, 48.0f));
    }

    /** Puts the unit's weapon in its main hand; each faction arms its own way. */
    public abstract void equipRandomGun();

    /** A freshly spawned unit is armed. */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        equipRandomGun();
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** Whether this unit fights the given entity: other factions, and players for hostile factions. */
    public boolean isHostileTo(LivingEntity other) {
        if (other == this || !other.m_6084_()) return false;
        if (other instanceof Player p) return hostileToPlayers() && !p.m_7500_() && !p.m_5833_();
        if (other instanceof AbstractUnit u) return !sameSide(u);
        return false;
    }

    /** Units of one faction (same base class) are on one side. */
    protected boolean sameSide(AbstractUnit other) {
        return factionClass(this) == factionClass(other);
    }

    private static Class<?> factionClass(AbstractUnit u) {
        Class<?> c = u.getClass();
        while (c.getSuperclass() != AbstractUnit.class) c = c.getSuperclass();
        return c;
    }

    protected boolean hostileToPlayers() {
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        suppression = Math.max(0.0f, suppression - SUPPRESSION_DECAY);
        LivingEntity target = m_5448_();
        float targetPressure = target != null && target.m_6084_()
                ? (float) Math.max(0.0, 1.0 - Math.sqrt(m_20280_(target)) / 64.0) : 0.0f;
        // Pressure follows suppression and the nearness of the current target, smoothed.
        float want = Math.min(1.0f, suppression + targetPressure * 0.5f);
        threatPressure += (want - threatPressure) * 0.1f;
        // Leaving the cover spot gives the cover up.
        if (coverBlock != null && m_20275_(coverBlock.m_123341_() + 0.5, coverBlock.m_123342_(),
                coverBlock.m_123343_() + 0.5) > COVER_LEAVE_DISTANCE * COVER_LEAVE_DISTANCE) {
            coverBlock = null;
        }
        if (soldierState == SoldierState.HOLD_COVER && coverBlock == null) soldierState = SoldierState.IDLE;
    }

    // ---- suppression ----

    public void addGenericSuppression(@Nullable Entity source, Vec3 pos, float amount) {
        if (amount <= 0.0f) return;
        suppression = Math.min(1.0f, suppression + amount);
        lastSuppressionPos = pos;
        if (soldierState == SoldierState.IDLE) soldierState = SoldierState.SUPPRESSED;
    }

    public float getGenericSuppressionLevel() {
        return suppression;
    }

    @Nullable
    public Vec3 getLastSuppressionPos() {
        return lastSuppressionPos;
    }

    public float getThreatPressure() {
        return threatPressure;
    }

    // ---- states ----

    public SoldierState getSoldierState() {
        return soldierState;
    }

    public void setSoldierState(SoldierState state) {
        this.soldierState = state;
    }

    public TacticalCombatState getTacticalCombatState() {
        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_()) return TacticalCombatState.PATROL;
        if (coverBlock != null) return TacticalCombatState.IN_COVER;
        if (suppression >= 0.6f) return TacticalCombatState.PINNED;
        if (threatPressure >= 0.5f) return TacticalCombatState.UNDER_PRESSURE;
        return TacticalCombatState.ENGAGING;
    }

    // ---- cover ----

    @Nullable
    public BlockPos getCoverSearchOrigin() {
        return coverSearchOrigin;
    }

    public void setCoverSearchOrigin(@Nullable BlockPos origin) {
        this.coverSearchOrigin = origin;
    }

    @Nullable
    public BlockPos getCoverBlock() {
        return coverBlock;
    }

    public void setCoverBlock(@Nullable BlockPos pos) {
        this.coverBlock = pos == null ? null : pos.m_7949_();
    }

    // ---- movement lock ----

    /** Locks the unit's movement to the goal that set it (combat goals then do not move it). */
    public void lockMovement() {
        movementLocked = true;
    }

    public boolean isMovementLocked() {
        return movementLocked;
    }

    public void releaseMovementLock() {
        movementLocked = false;
    }

    // ---- save ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Suppression", suppression);
        tag.m_128359_("SoldierState", soldierState.name());
        if (coverBlock != null) {
            tag.m_128405_("CoverX", coverBlock.m_123341_());
            tag.m_128405_("CoverY", coverBlock.m_123342_());
            tag.m_128405_("CoverZ", coverBlock.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        suppression = tag.m_128457_("Suppression");
        if (tag.m_128441_("SoldierState")) {
            try {
                soldierState = SoldierState.valueOf(tag.m_128461_("SoldierState"));
            } catch (IllegalArgumentException e) {
                soldierState = SoldierState.IDLE;
            }
        }
        coverBlock = tag.m_128441_("CoverX")
                ? new BlockPos(tag.m_128451_("CoverX"), tag.m_128451_("CoverY"), tag.m_128451_("CoverZ"))
                : null;
    }
}
