// Stand-in for Minecraft's Items (not the real game): a dozen vanilla items, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item APPLE = register("apple", 64);
    public static final Item STICK = register("stick", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64);
    public static final Item BONE = register("bone", 64);
    public static final Item ARROW = register("arrow", 64);
    /**
     * A plain item here, with no durability or attack, unlike the game's sword.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);

    private static Item register(String name, int stack) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties().stacksTo(stack)));
    }
}
