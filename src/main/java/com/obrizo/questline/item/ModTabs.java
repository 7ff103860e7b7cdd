/*
 * Registers one creative tab that lists the mod's five items and uses the quest journal as its
 * icon.
 */
package com.obrizo.questline.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "questline");

    /**
     * The icon and the item list are suppliers, so the ModItems entries are resolved only when the
     * tab is built or shown, which is after the items are registered; register(bus) must be called
     * for the tab to exist.
     */
    public static final Supplier<CreativeModeTab> QUESTLINE_TAB = TABS.register("questline",
        () -> CreativeModeTab.builder()
            .title(Component.literal("Questline"))
            .icon(() -> new ItemStack(ModItems.QUEST_JOURNAL.get()))
            .displayItems((params, output) -> {
                output.accept(ModItems.QUEST_JOURNAL.get());
                output.accept(ModItems.ADMIN_WAND.get());
                output.accept(ModItems.NPC_VILLAGER.get());
                output.accept(ModItems.NPC_HUMAN.get());
                output.accept(ModItems.NPC_PIGLIN.get());
            })
            .build());

    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
