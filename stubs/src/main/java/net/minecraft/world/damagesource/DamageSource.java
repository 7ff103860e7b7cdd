// Stand-in for Minecraft's DamageSource (not the real game): what hurt an entity and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** Damage dealt by an entity itself (player or mob attack). */
    public static DamageSource attack(Entity attacker) {
        return new DamageSource(attacker instanceof net.minecraft.world.entity.player.Player ? "player" : "mob", attacker, attacker);
    }

    /** The entity responsible: the shooter of a projectile, or the attacker itself. */
    public Entity getEntity() { return causingEntity; }
}
