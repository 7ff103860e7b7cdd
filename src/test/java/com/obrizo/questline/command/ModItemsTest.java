/*
 * Checks the mod's items as a player uses them in a hosted game: the quest journal given on first
 * join, the admin wand and three NPC spawner items. hold puts an item in hotbar slot 1 and selects
 * it, and assertWarned compares the last Notify a player received against a warning built from a
 * notification key. Every use is followed by a tick before the received payloads are inspected.
 * Permission level 2 versus 0 decides between the admin result and a no_access warning.
 */
package com.obrizo.questline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.HostTest;
import com.obrizo.questline.client.gui.JournalScreen;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.item.ModItems;
import com.obrizo.questline.network.Notifier;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.skin.SkinPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** J11-J13: the journal, the admin wand and the three NPC spawners, used by a player. */
class ModItemsTest extends HostTest {

    /**
     * Overwrites slot 1 and selects it, leaving slot 0 alone, which is where the first join puts
     * the journal.
     */
    private static void hold(ServerPlayer p, Item item, int count) {
        p.getInventory().selected = 1;
        p.getInventory().items.set(1, new ItemStack(item, count));
    }

    /**
     * Passes only if the latest Notify is exactly a WARN notice whose title and message are
     * translation placeholders for that key; for example, no_access gives
     * "{t:questline.notif.no_access.title}" and "{t:questline.notif.no_access.msg}".
     */
    private static void assertWarned(ServerPlayer p, String key) {
        Payloads.Notify n = lastReceived(p, Payloads.Notify.class);
        assertEquals(new Payloads.Notify("{t:questline.notif." + key + ".title}", "{t:questline.notif." + key + ".msg}", Notifier.WARN), n);
    }

    /**
     * A new player's first hotbar slot holds the journal; a quest is loaded but none is started,
     * so the journal sent is empty and the screen still opens.
     */
    @Test
    void theJournalFromTheFirstJoinOpensTheJournal() throws Exception {
        datapackQuest("q1", quest("Q One", ""));
        ServerPlayer p = host.join("Steve", 0);
        assertTrue(p.getInventory().items.get(0).is(ModItems.QUEST_JOURNAL.get()));
        p.getInventory().selected = 0;

        host.useItem(p);
        host.tick(1);
        assertEquals("{\"lines\":[]}", lastReceived(p, Payloads.OpenJournal.class).journalJson());
        assertInstanceOf(JournalScreen.class, host.screen());
    }

    @Test
    void adminWandOpensTheEditorTurnsOrConfiguresAnNpcAndWarnsOtherwise() throws Exception {
        datapackQuest("q1", quest("Q One", ""));
        ServerPlayer op = host.join("Admin", 2);
        ServerPlayer guest = host.join("Guest", 0);
        hold(op, ModItems.ADMIN_WAND.get(), 1);
        hold(guest, ModItems.ADMIN_WAND.get(), 1);

        host.useItem(op);
        host.useItem(guest);
        host.tick(1);
        // Used in the air, the wand sends editor data that names no NPC: UUID(0, 0) and an empty
        // config string.
        assertEquals(new UUID(0, 0), lastReceived(op, Payloads.AdminData.class).npcUuid());
        assertEquals("", lastReceived(op, Payloads.AdminData.class).npcConfigJson());
        // The non-op receives no editor data at all.
        assertNull(lastReceived(guest, Payloads.AdminData.class));

        // A quest giver in front of the player, turned sideways: a plain click turns it to face the player, no dialog.
        Villager npc = host.spawn(EntityType.VILLAGER, 0.5, 64, 3);
        // The NPC starts turned 90 degrees so that a turn toward the player shows in the yaw.
        npc.setYRot(90f);
        NpcConfig cfg = NpcConfig.createDefaultNpc().withName("Bob").addQuest("questline:q1");
        npc.setData(Attachments.NPC_CONFIG, cfg);
        // A plain wand click on a configured NPC returns SUCCESS and sets current, previous and
        // body yaw all to -180, facing back toward the player.
        assertEquals(InteractionResult.SUCCESS, host.interact(op, npc));
        host.tick(1);
        assertEquals(-180f, npc.getYRot(), 0.01f);
        assertEquals(-180f, npc.yRotO, 0.01f);
        assertEquals(-180f, npc.yBodyRot, 0.01f);
        assertTrue(npc.getXRot() > 0f && npc.getXRot() < 2f, "looks slightly down at the player's eyes: " + npc.getXRot());
        // No dialog opens, and the editor data is still the one from the use in the air.
        assertNull(lastReceived(op, Payloads.OpenDialog.class));
        assertEquals(new UUID(0, 0), lastReceived(op, Payloads.AdminData.class).npcUuid());

        // Using the wand on the NPC while sneaking sends that NPC's UUID and its full config to
        // the editor instead.
        op.setShiftKeyDown(true);
        host.interact(op, npc);
        host.tick(1);
        Payloads.AdminData data = lastReceived(op, Payloads.AdminData.class);
        assertEquals(npc.getUUID(), data.npcUuid());
        assertEquals(cfg, NpcConfig.fromJson(data.npcConfigJson()));

        // A cow has no NPC config, so the op is warned not_npc; the guest lacks permission and is
        // warned no_access, and neither player gets a dialog.
        host.interact(op, host.spawn(EntityType.COW, 3, 64, 3));
        host.interact(guest, npc);
        host.tick(1);
        assertWarned(op, "not_npc");
        assertWarned(guest, "no_access");
        assertNull(lastReceived(guest, Payloads.OpenDialog.class));
        assertNull(lastReceived(op, Payloads.OpenDialog.class));
    }

    @Test
    void spawnersPlaceAnAnchoredNamedNpcAboveTheBlockAndOpenItsEditor() {
        ServerPlayer op = host.join("Admin", 2);
        ServerPlayer guest = host.join("Guest", 0);
        guest.teleportTo(200, 64, 200); // out of tracking range: a skin it gets comes from the broadcast
        record Spawner(Item item, EntityType<?> type, String name, String skin) {}
        // Each case gives the spawner item, the entity type it makes, its default name and its
        // skin; only the human spawner sets a skin.
        for (Spawner s : List.of(new Spawner(ModItems.NPC_VILLAGER.get(), EntityType.VILLAGER, "Villageois PNJ", ""),
                new Spawner(ModItems.NPC_HUMAN.get(), EntityType.VILLAGER, "PNJ Humain", "default"),
                new Spawner(ModItems.NPC_PIGLIN.get(), EntityType.PIGLIN, "PNJ Piglin", ""))) {
            hold(op, s.item(), 2);
            // Used on block (2, 63, 5), the spawner places the NPC centred one block above, at
            // (2.5, 64.0, 5.5), and returns CONSUME.
            assertEquals(InteractionResult.CONSUME, host.useItemOn(op, new BlockPos(2, 63, 5)));
            host.tick(1);
            Payloads.AdminData data = lastReceived(op, Payloads.AdminData.class);
            // The AdminData sent after spawning names the new entity, which is then looked up in
            // the level by that UUID.
            LivingEntity mob = (LivingEntity) host.level().getEntity(data.npcUuid());
            assertEquals(s.type(), mob.getType(), s.name());
            assertEquals(List.of(2.5, 64.0, 5.5), List.of(mob.getX(), mob.getY(), mob.getZ()));
            // A spawned NPC faces yaw 180.
            assertEquals(180f, mob.getYRot(), 0.01f);
            // AI and gravity are off, and persistence is required so the NPC is not despawned.
            assertTrue(((Mob) mob).isNoAi() && mob.isNoGravity() && ((Mob) mob).isPersistenceRequired());
            NpcConfig cfg = mob.getData(Attachments.NPC_CONFIG);
            // The config is the default NPC with the spawner's name and skin, with the slim flag
            // off, and it is frozen and invulnerable.
            assertEquals(NpcConfig.createDefaultNpc().withName(s.name()).withSkin(s.skin(), false), cfg);
            assertTrue(cfg.frozen() && cfg.invulnerable());
            assertEquals(cfg, NpcConfig.fromJson(data.npcConfigJson()));
            assertEquals(s.name(), mob.getCustomName().getString());
            assertTrue(mob.isCustomNameVisible());
            SkinPayload skin = lastReceived(guest, SkinPayload.class);
            // A far guest gets a skin payload only when the NPC has a skin; with an empty skin,
            // any payload left is for an earlier mob, never this one.
            if (s.skin().isEmpty()) assertTrue(skin == null || !skin.entityId().equals(mob.getUUID()));
            else assertEquals(new SkinPayload(mob.getUUID(), "default", false), skin);
            // One of the two held spawners is used up.
            assertEquals(1, op.getMainHandItem().getCount());
        }

        int entities = host.level().allEntities().size();
        // In creative mode the held count stays at 1 while one more entity still appears.
        op.setCreative(true);
        host.useItemOn(op, new BlockPos(0, 63, 8));
        assertEquals(1, op.getMainHandItem().getCount());
        assertEquals(entities + 1, host.level().allEntities().size());

        hold(guest, ModItems.NPC_VILLAGER.get(), 2);
        // A non-op gets FAIL and a no_access warning, keeps both items and spawns nothing.
        assertEquals(InteractionResult.FAIL, host.useItemOn(guest, new BlockPos(0, 63, 8)));
        host.tick(1);
        assertWarned(guest, "no_access");
        assertEquals(2, guest.getMainHandItem().getCount());
        assertEquals(entities + 1, host.level().allEntities().size());
    }
}
