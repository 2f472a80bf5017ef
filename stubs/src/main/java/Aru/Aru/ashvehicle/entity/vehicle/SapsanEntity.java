// Stand-in for the Ash vehicles pack's SapsanEntity, a missile-pod hull on SBW (not served by any registry).
package Aru.Aru.ashvehicle.entity.vehicle;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A wheeled launcher with a missile pod: toggled up, the pod swings to upright (90 degrees) over
 * some ticks, and toggled down it lowers again; it launches missiles at a point.
 */
public class SapsanEntity extends VehicleEntity {
    /** Degrees the pod turns per tick. */
    private static final float POD_SPEED = 3.0f;
    private static final float MISSILE_VELOCITY = 3.0f;
    private static final float MISSILE_DAMAGE = 250.0f;
    /** Height of the raised pod's tubes above the hull's top, where missiles leave. */
    private static final double TUBE_HEIGHT = 2.5;

    private boolean podToggled;
    private float podRot;

    public SapsanEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean getPodToggled() {
        return podToggled;
    }

    public void setPodToggled(boolean toggled) {
        this.podToggled = toggled;
    }

    /** The pod's angle in degrees: 0 lowered, 90 upright. */
    public float getPodRot() {
        return podRot;
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        podRot = podToggled ? Math.min(90.0f, podRot + POD_SPEED) : Math.max(0.0f, podRot - POD_SPEED);
    }

    /** Launches one missile from the raised pod's tubes toward the point; the player (if any) owns it. */
    public void shootMissileTo(@Nullable Player player, Vec3 target) {
        if (this.m_9236_().m_5776_()) return;
        MissileProjectile missile = new MissileProjectile(ModEntities.MISSILE.get(), this.m_9236_());
        Vec3 from = this.m_20182_().m_82520_(0, this.m_20206_() + TUBE_HEIGHT, 0);
        Vec3 dir = target.m_82546_(from);
        if (player != null) missile.m_5602_(player);
        missile.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        missile.setDamage(MISSILE_DAMAGE);
        missile.setExplosion(MISSILE_DAMAGE, 5.0f);
        missile.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, MISSILE_VELOCITY, 0.0f);
        this.m_9236_().m_7967_(missile);
    }
}
