// Stand-in for Minecraft's EntityModel (not the real game): a model whose draw is recorded, not drawn.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import standin.Frame;

public abstract class EntityModel<T extends Entity> {
    public RenderType renderType(ResourceLocation texture) { return RenderType.entityCutoutNoCull(texture); }


    /** Stand-in: the model's name as recorded. */
    protected abstract String describe();

    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        Frame.note("model " + describe() + " " + buffer.describe());
    }

    public final void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay) {
        renderToBuffer(pose, buffer, packedLight, packedOverlay, -1);
    }
}
