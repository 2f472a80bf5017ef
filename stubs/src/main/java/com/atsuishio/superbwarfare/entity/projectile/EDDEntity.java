// Stand-in for the SBW mod's EDDEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A charge stuck to a wall face; goes off when something comes in front of it. */
public class EDDEntity extends MineEntity {

    public static final double RANGE = 3.0;

    private BlockPos wall = BlockPos.f_121853_;
    private Direction face = Direction.NORTH;

    public EDDEntity(EntityType<? extends EDDEntity> type, Level level) {
        super(type, level);
    }

    /** Stuck to the wall block at pos, on the given face; delay is extra arming time in ticks. */
    public EDDEntity(EntityType<? extends EDDEntity> type, @Nullable LivingEntity owner, Level level, BlockPos pos,
                     Direction face, int delay) {
        super(type, level);
        this.wall = pos.m_7949_();
        this.face = face;
        setArmDelay(delay);
        if (owner != null) setOwnerUUID(owner.m_20148_());
        Vec3 at = Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.55, face.m_122430_() * 0.55, face.m_122431_() * 0.55);
        this.m_6034_(at.f_82479_, at.f_82480_ - 0.25, at.f_82481_);
        this.m_146922_(face.m_122435_());
    }

    /** Holds while the wall behind it is solid. */
    public boolean m_7088_() {
        var state = this.m_9236_().m_8055_(wall);
        return !state.m_60795_() && state.m_60815_();
    }

    /** It stays stuck to its wall. */
    @Override
    protected boolean settles() {
        return false;
    }

    @Override
    protected float blastDamage() {
        return 60.0f;
    }

    @Override
    protected float blastRadius() {
        return 3.0f;
    }

    @Override
    protected double touchRange() {
        return RANGE;
    }

    @Override
    public void m_8119_() {
        if (!this.m_9236_().m_5776_() && !m_7088_()) {
            this.m_146870_();
            return;
        }
        super.m_8119_();
    }

    @Override
    protected boolean touches(Entity e) {
        return tick$lambda$2(this, e);
    }

    /** The trigger predicate: in front of the face. */
    private static boolean tick$lambda$2(EDDEntity self, Entity e) {
        if (!triggerable(e)) return false;
        Vec3 to = e.m_20182_().m_82546_(self.m_20182_());
        return to.f_82479_ * self.face.m_122429_() + to.f_82480_ * self.face.m_122430_()
                + to.f_82481_ * self.face.m_122431_() > 0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("WallX", wall.m_123341_());
        tag.m_128405_("WallY", wall.m_123342_());
        tag.m_128405_("WallZ", wall.m_123343_());
        tag.m_128405_("Face", face.m_122411_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        wall = new BlockPos(tag.m_128451_("WallX"), tag.m_128451_("WallY"), tag.m_128451_("WallZ"));
        face = Direction.m_122376_(tag.m_128451_("Face"));
    }
}
