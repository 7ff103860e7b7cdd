// Stand-in for Mojang's VertexConsumer (not the real game): where a model's vertices would go; here it only names its render type.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** Stand-in: what this buffer draws with (render type and texture). */
    String describe();
}
