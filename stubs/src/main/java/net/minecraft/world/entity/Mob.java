// Stand-in for Minecraft's Mob (not the real game): AI switch, persistence, target choice and a plain melee attack.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    private boolean noAi, persistenceRequired;
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public LivingEntity getTarget() { return target; }

    /** The change goes through LivingChangeTargetEvent first: a cancelled change leaves the old target. */
    public void setTarget(LivingEntity newTarget) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(
                new LivingChangeTargetEvent(this, newTarget, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (event.isCanceled()) return;
        this.target = event.getNewAboutToBeSetTarget();
    }

    /** With AI, a mob hits a target within reach once a second. */
    @Override
    public void tick() {
        super.tick();
        if (noAi || target == null || level().isClientSide()) return;
        if (!target.isAlive()) { target = null; return; }
        if (tickCount % 20 == 0 && distanceToSqr(target) <= 4.0) target.hurt(DamageSource.attack(this), 2f);
    }
}
