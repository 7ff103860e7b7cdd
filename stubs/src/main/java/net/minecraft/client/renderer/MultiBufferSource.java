// Stand-in for Minecraft's MultiBufferSource (not the real game): the vertex buffers a draw call would write to.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
