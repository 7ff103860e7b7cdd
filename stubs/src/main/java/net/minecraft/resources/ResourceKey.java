// Stand-in for Minecraft's ResourceKey (not the real game): names a registry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> createRegistryKey(ResourceLocation id) { return new ResourceKey<>(id); }
}
