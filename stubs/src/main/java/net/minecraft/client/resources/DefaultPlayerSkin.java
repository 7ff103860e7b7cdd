// Stand-in for Minecraft's DefaultPlayerSkin (not the real game): the built-in skin texture.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation DEFAULT = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public static ResourceLocation getDefaultTexture() { return DEFAULT; }
}
