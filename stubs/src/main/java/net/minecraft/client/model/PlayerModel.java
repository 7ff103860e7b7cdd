// Stand-in for Minecraft's PlayerModel (not the real game): the player body, wide or slim arms.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) { this.slim = slim; }

    @Override protected String describe() { return slim ? "player_slim" : "player"; }
}
