// Stand-in for Minecraft's ModelPart (not the real game): a baked model layer, known only by its name.
package net.minecraft.client.model.geom;

public class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) { this.layer = layer; }

    public ModelLayerLocation layer() { return layer; }
}
