// Stand-in for Minecraft's LivingEntityRenderer (not the real game): draws an entity with its own model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> {
    private final M model;

    public LivingEntityRenderer(M model) { this.model = model; }

}
