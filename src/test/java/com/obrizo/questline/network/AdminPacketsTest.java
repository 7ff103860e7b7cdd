/*
 * Checks that the server handlers for the admin packets refuse a player joined at level 0 and
 * carry out the request for one joined at level 2. Each test joins players on the shared host,
 * queues client payloads with PacketDistributor.sendToServer and then runs one host tick, since
 * nothing is handled until that tick. It then reads what each ServerPlayer collected in received,
 * along with the world state, quest registry and attachments. Quest ids, NPC configs and entity
 * positions are set up before the send, so any change made by a handler shows in the asserts.
 */
package com.obrizo.questline.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.obrizo.questline.HostTest;
import com.obrizo.questline.client.gui.AdminScreen;
import com.obrizo.questline.client.gui.JournalScreen;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.quest.JournalData;
import com.obrizo.questline.quest.QuestManager;
import com.obrizo.questline.skin.SkinPayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.network.PacketDistributor;

/** J26 (OpenAdmin, RefreshQuests, MoveNpc) and the server side of J22-J25 (ClearJournal, SaveNpc, DeleteNpc, RequestPlayers, ResetPlayer). */
class AdminPacketsTest extends HostTest {
    /**
     * The expected refusal, compared by equals against what the player got, so the title key,
     * message key and level must all match.
     */
    private static final Payloads.Notify NO_ACCESS =
            new Payloads.Notify("{t:questline.notif.no_access.title}", "{t:questline.notif.no_access.msg}", Notifier.WARN);
    private static final Payloads.Notify NPC_NOT_FOUND =
            new Payloads.Notify("{t:questline.notif.error.title}", "{t:questline.notif.npc_not_found}", Notifier.WARN);

    /**
     * Only queues, in argument order; the handlers run on the next host.tick.
     */
    private static void send(CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : payloads) PacketDistributor.sendToServer(p);
    }

    /**
     * Keeps arrival order, so callers can count replies of one type as well as compare them.
     */
    private static List<CustomPacketPayload> of(ServerPlayer p, Class<?> kind) {
        return p.received.stream().filter(kind::isInstance).toList();
    }

    @Test
    void everyAdminHandlerRefusesANonOp() throws Exception {
        datapackQuest("q1", quest("First", ""));
        ServerPlayer guest = host.join("Guest", 0);
        ServerPlayer admin = host.join("Admin", 2);
        NpcConfig cfg = NpcConfig.createDefaultNpc().withName("Bob").addQuest("questline:q1");
        Mob bob = npc(cfg, 3.5, 3.5);
        guest.getData(Attachments.PLAYER_QUESTS).start("questline:q1");
        admin.getData(Attachments.PLAYER_QUESTS).start("questline:q1");
        // The tick and the clears drop the packets from joining and starting the quest, so only
        // replies to the requests below are counted.
        host.tick(1);
        guest.received.clear();
        admin.received.clear();

        UUID id = bob.getUUID();
        // One payload per admin handler, all handled in the same tick; the replies reach the guest
        // and none reach the admin, so they are handled as coming from the guest.
        send(new Payloads.OpenAdmin(id), new Payloads.RefreshQuests(id),
                new Payloads.SaveQuest("questline:hack", quest("Hack", "")), new Payloads.DeleteQuest("questline:q1"),
                new Payloads.SaveNpc(id, NpcConfig.toJson(NpcConfig.EMPTY)), new Payloads.ClearJournal(),
                new Payloads.DeleteNpc(id), new Payloads.MoveNpc(id), new Payloads.RequestPlayers(),
                new Payloads.ResetPlayer("Admin"));
        host.tick(1);

        // OpenAdmin, ClearJournal, DeleteNpc, MoveNpc and ResetPlayer say why; the others drop the request silently.
        assertEquals(Collections.nCopies(5, NO_ACCESS), of(guest, Payloads.Notify.class));
        assertEquals(List.of(), of(guest, Payloads.AdminData.class));
        assertEquals(List.of(), of(guest, Payloads.PlayerList.class));
        assertEquals(List.of(), of(guest, Payloads.OpenJournal.class));
        // Not even ResetPlayer naming the admin reaches the admin.
        assertEquals(List.of(), admin.received);
        // Each following check matches one refused request: SaveQuest and DeleteQuest, SaveNpc,
        // DeleteNpc, MoveNpc, then ClearJournal and ResetPlayer.
        assertEquals(java.util.Set.of("questline:q1"), QuestManager.INSTANCE.all().keySet());
        assertEquals(cfg, bob.getData(Attachments.NPC_CONFIG));
        assertFalse(bob.isRemoved());
        assertEquals("(3.5, 64.0, 3.5)", bob.position().toString());
        assertTrue(guest.getData(Attachments.PLAYER_QUESTS).hasAccepted("questline:q1"));
        assertTrue(admin.getData(Attachments.PLAYER_QUESTS).hasAccepted("questline:q1"));
    }

    @Test
    void openAdminAndRefreshSendTheQuestsAndTheNpcConfigToAnOp() throws Exception {
        datapackQuest("q1", quest("First", ""));
        ServerPlayer admin = host.join("Admin", 2);
        NpcConfig cfg = NpcConfig.createDefaultNpc().withName("Bob").addQuest("questline:q1");
        Mob bob = npc(cfg, 3.5, 3.5);
        // A villager that was never given an NPC config, used for the empty-config reply.
        Mob plain = host.spawn(EntityType.VILLAGER, 5.5, 64, 5.5);

        send(new Payloads.OpenAdmin(bob.getUUID()));
        host.tick(1);
        Payloads.AdminData data = lastReceived(admin, Payloads.AdminData.class);
        // questsJson is one object keyed by the full quest id.
        assertEquals("First", JsonParser.parseString(data.questsJson()).getAsJsonObject()
                .getAsJsonObject("questline:q1").get("name").getAsString());
        assertEquals(bob.getUUID(), data.npcUuid());
        assertEquals(cfg, NpcConfig.fromJson(data.npcConfigJson()));
        // Receiving AdminData also opens the admin screen on the client side.
        assertInstanceOf(AdminScreen.class, host.screen());

        // An entity without a config sends an empty config.
        send(new Payloads.RefreshQuests(plain.getUUID()));
        host.tick(1);
        data = lastReceived(admin, Payloads.AdminData.class);
        assertEquals(plain.getUUID(), data.npcUuid());
        assertEquals("", data.npcConfigJson());
        // One AdminData per request, so OpenAdmin and RefreshQuests each answered once.
        assertEquals(2, of(admin, Payloads.AdminData.class).size());
    }

    @Test
    void moveNpcGoesToTheAimedBlockOrThreeBlocksAheadAndStops() {
        ServerPlayer admin = host.join("Admin", 2);
        // Unfrozen so that it has motion of its own, which MoveNpc must still clear.
        Mob bob = npc(NpcConfig.createDefaultNpc().withFrozen(false), 10.5, 10.5);

        // Looking 45 degrees down from eyes 1.53 above the ground: the ray meets it 1.53 blocks ahead.
        admin.setXRot(45f);
        // Set on purpose so the test can check that the move zeroes it.
        bob.setDeltaMovement(0.4, 0, 0.2);
        send(new Payloads.MoveNpc(bob.getUUID()));
        host.tick(1);
        // The NPC lands on the exact hit point rather than a block centre: z is 0.5 plus the eye
        // height, about 2.03.
        assertEquals(0.5, bob.getX(), 1e-6);
        assertEquals(64.0, bob.getY(), 1e-6);
        assertEquals(0.5 + admin.getEyeHeight(), bob.getZ(), 1e-6);
        assertEquals(0.0, bob.getDeltaMovement().lengthSqr());
        // The message shows whole coordinates: z 2.03 prints as 2 and x 0.5 as 0.
        assertEquals(new Payloads.Notify("{t:questline.notif.npc_moved}", "(0, 64, 2)", Notifier.SUCCESS),
                lastReceived(admin, Payloads.Notify.class));

        // Looking level (west, yaw 90): no block within 8, so 3 blocks ahead at the player's height.
        admin.setXRot(0f);
        admin.setYRot(90f);
        bob.setDeltaMovement(0.4, 0, 0.2);
        send(new Payloads.MoveNpc(bob.getUUID()));
        host.tick(1);
        // Yaw 90 faces west, so three blocks ahead of x 0.5 is -2.5 at the player's y of 64.
        assertEquals(-2.5, bob.getX(), 1e-6);
        assertEquals(64.0, bob.getY(), 1e-6);
        assertEquals(0.5, bob.getZ(), 1e-6);
        assertEquals(0.0, bob.getDeltaMovement().lengthSqr());
        // Coordinates are cut toward zero, so -2.5 prints as -2 rather than -3, and 0.5 as 0.
        assertEquals("(-2, 64, 0)", lastReceived(admin, Payloads.Notify.class).message());
    }

    @Test
    void saveNpcConfiguresNamesAndSkinsTheNpcAndDeleteNpcRemovesIt() {
        ServerPlayer admin = host.join("Admin", 2);
        ServerPlayer other = host.join("Other", 0);
        // Spawned as a plain villager, so SaveNpc has to attach the config itself.
        Mob bob = host.spawn(EntityType.VILLAGER, 3.5, 64, 3.5);
        host.tick(1);

        // No name and no skin: config stored, name untouched, nothing broadcast, "OK".
        NpcConfig unnamed = NpcConfig.createDefaultNpc().addQuest("questline:q1");
        send(new Payloads.SaveNpc(bob.getUUID(), NpcConfig.toJson(unnamed)));
        host.tick(1);
        assertEquals(unnamed, bob.getData(Attachments.NPC_CONFIG));
        assertFalse(bob.hasCustomName());
        // SaveNpc also sets persistence, so the mob does not despawn.
        assertTrue(bob.isPersistenceRequired());
        assertEquals(new Payloads.Notify("{t:questline.notif.npc_configured}", "OK", Notifier.SUCCESS),
                lastReceived(admin, Payloads.Notify.class));
        // With no skin in the config, no skin packet goes to anyone.
        assertNull(lastReceived(other, SkinPayload.class));

        // The hex colour "#ff8800" must come back as the name colour 0xff8800 below.
        NpcConfig named = unnamed.withName("Bob").withColor("#ff8800").withSkin("default", true);
        send(new Payloads.SaveNpc(bob.getUUID(), NpcConfig.toJson(named)));
        host.tick(1);
        assertEquals(named, bob.getData(Attachments.NPC_CONFIG));
        assertEquals("Bob", bob.getCustomName().getString());
        assertEquals(0xff8800, bob.getCustomName().getStyle().getColor().getValue());
        assertTrue(bob.isCustomNameVisible());
        SkinPayload skin = new SkinPayload(bob.getUUID(), "default", true);
        // The skin packet reaches every player, not only the sender.
        assertEquals(skin, lastReceived(admin, SkinPayload.class));
        assertEquals(skin, lastReceived(other, SkinPayload.class));
        // Once named, the success message carries the NPC's name instead of "OK".
        assertEquals("Bob", lastReceived(admin, Payloads.Notify.class).message());

        send(new Payloads.DeleteNpc(bob.getUUID()));
        host.tick(1);
        assertTrue(bob.isRemoved());
        // Removed from the level too, so a later lookup by UUID finds nothing.
        assertNull(host.level().getEntity(bob.getUUID()));
        assertEquals(new Payloads.Notify("{t:questline.notif.npc_deleted}", "Bob", Notifier.SUCCESS),
                lastReceived(admin, Payloads.Notify.class));

        // The NPC is gone now.
        send(new Payloads.DeleteNpc(bob.getUUID()));
        host.tick(1);
        assertEquals(NPC_NOT_FOUND, lastReceived(admin, Payloads.Notify.class));
    }

    @Test
    void clearJournalEmptiesTheOpsProgressAndResendsTheJournal() throws Exception {
        // Progress is started so that clearing it can be seen.
        datapackQuest("q1", quest("First", ""));
        ServerPlayer admin = host.join("Admin", 2);
        admin.getData(Attachments.PLAYER_QUESTS).start("questline:q1");

        send(new Payloads.ClearJournal());
        host.tick(1);
        assertTrue(admin.getData(Attachments.PLAYER_QUESTS).entries.isEmpty());
        assertEquals(new Payloads.Notify("{t:questline.notif.journal_cleared.title}", "{t:questline.notif.journal_cleared.msg}",
                Notifier.SUCCESS), lastReceived(admin, Payloads.Notify.class));
        // The journal is resent at once and holds no lines.
        assertEquals(List.of(), JournalData.fromJson(lastReceived(admin, Payloads.OpenJournal.class).journalJson()).lines());
        assertInstanceOf(JournalScreen.class, host.screen());
    }

    @Test
    void requestPlayersListsNamesAndResetPlayerEmptiesOneAndTellsBoth() throws Exception {
        datapackQuest("q1", quest("First", ""));
        ServerPlayer admin = host.join("Admin", 2);
        ServerPlayer steve = host.join("Steve", 0);
        steve.getData(Attachments.PLAYER_QUESTS).start("questline:q1");
        admin.getData(Attachments.PLAYER_QUESTS).start("questline:q1");

        send(new Payloads.RequestPlayers());
        host.tick(1);
        // Names are joined with '|'; join order and alphabetical order both give Admin before
        // Steve here.
        assertEquals(new Payloads.PlayerList("Admin|Steve"), lastReceived(admin, Payloads.PlayerList.class));

        // The reset touches only the named player; the admin's own progress stays.
        send(new Payloads.ResetPlayer("Steve"));
        host.tick(1);
        assertTrue(steve.getData(Attachments.PLAYER_QUESTS).entries.isEmpty());
        assertTrue(admin.getData(Attachments.PLAYER_QUESTS).hasAccepted("questline:q1"));
        // The target's name travels after '§§' as an argument of the lang key, so the client fills
        // it in.
        assertEquals(new Payloads.Notify("{t:questline.notif.quests_reset.title}", "{ta:questline.notif.quests_reset.for§§Steve}",
                Notifier.SUCCESS), lastReceived(admin, Payloads.Notify.class));
        assertEquals(new Payloads.Notify("{t:questline.notif.quests_reset.title}", "{t:questline.notif.quests_reset.by_admin}",
                Notifier.INFO), lastReceived(steve, Payloads.Notify.class));
        // A successful reset resends the player list, making two in all.
        assertEquals(2, of(admin, Payloads.PlayerList.class).size());

        // Unknown (offline) name: warned, no list resent.
        send(new Payloads.ResetPlayer("Nobody"));
        host.tick(1);
        assertEquals(new Payloads.Notify("{t:questline.notif.error.title}", "{ta:questline.notif.player_not_found§§Nobody}",
                Notifier.WARN), lastReceived(admin, Payloads.Notify.class));
        // A failed reset sends no list, so the count stays at two.
        assertEquals(2, of(admin, Payloads.PlayerList.class).size());
    }
}
