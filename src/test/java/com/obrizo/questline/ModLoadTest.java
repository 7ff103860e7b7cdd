/*
 * Boots the mod through the test host and checks, through the game's registries and the host's
 * network and subscriber lists, that the five items, the creative tab, both attachment types,
 * every payload type and the questline command can be reached once Questline is constructed. The
 * payload part ties the number of nested classes in Payloads, plus SkinPayload, to the number of
 * payloads the network knows, so adding or removing a payload changes the expected total.
 */
package com.obrizo.questline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.command.QuestCommands;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.events.QuestEvents;
import com.obrizo.questline.item.ModItems;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.skin.SkinPayload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import standin.Host;
import standin.Network;

/** J1: the host constructs Questline and everything it registers resolves. */
class ModLoadTest extends HostTest {

    @Test
    void modLoadRegistersItemsTabAttachmentsPayloadsSubscribersAndCommands() throws Exception {
        for (String item : List.of("quest_journal", "admin_wand", "npc_villager", "npc_human", "npc_piglin")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("questline", item)), item);
        }
        // The English hover name shows the item's translation is loaded, not just its registry
        // entry.
        assertEquals("Quest Journal", new ItemStack(ModItems.QUEST_JOURNAL.get()).getHoverName().getString());

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("questline", "questline"));
        // The tab's items are compared as a list, so their order matters as well as which items
        // are there.
        assertEquals(List.of(ModItems.QUEST_JOURNAL.get(), ModItems.ADMIN_WAND.get(), ModItems.NPC_VILLAGER.get(),
                ModItems.NPC_HUMAN.get(), ModItems.NPC_PIGLIN.get()), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertTrue(tab.getIconItem().is(ModItems.QUEST_JOURNAL.get()));

        assertEquals(Attachments.PLAYER_QUESTS.get(), NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.fromNamespaceAndPath("questline", "player_quests")));
        assertEquals(Attachments.NPC_CONFIG.get(), NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.fromNamespaceAndPath("questline", "npc_config")));

        int payloads = 0;
        // Each nested class of Payloads must have a public static TYPE field, read with get(null);
        // a nested class without one throws and fails the test.
        for (Class<?> c : Payloads.class.getDeclaredClasses()) {
            CustomPacketPayload.Type<?> type = (CustomPacketPayload.Type<?>) c.getField("TYPE").get(null);
            assertTrue(Network.isRegistered(type.id()), type.id().toString());
            payloads++;
        }
        assertTrue(Network.isRegistered(SkinPayload.TYPE.id()));
        // Both counts must be 23: 22 nested payload classes plus SkinPayload, with nothing else
        // registered on the network.
        assertEquals(23, payloads + 1);
        assertEquals(23, Network.registeredCount());

        assertTrue(Host.loaded().subscribers.containsAll(List.of(QuestEvents.class, QuestCommands.class)));
        // The questline literal must sit directly under the command root.
        assertNotNull(host.server().getCommands().getDispatcher().getRoot().getChild("questline"));
    }
}
