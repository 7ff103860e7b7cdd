/*
 * Covers the two places quests come from: JSON files under a datapack's
 * data/<namespace>/questline_quests folder, and quests saved by admins through SaveQuest into the
 * world's questline/quests folder. Datapack files are read when the host starts and again on
 * reload; a bad file is skipped and logged, not fatal. Admin quests are dynamic: they override a
 * datapack quest with the same id, survive a restart of the host on the same world folder, and are
 * the only ones DeleteQuest can remove. QuestManager.INSTANCE is read directly, so each assert
 * sees the registry as the last load left it.
 */
package com.obrizo.questline.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.obrizo.questline.HostTest;
import com.obrizo.questline.quest.Quest;
import com.obrizo.questline.quest.QuestManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/** J2 (datapack quests) and J3 (admin-made quests through SaveQuest / DeleteQuest). */
class QuestSourcesTest extends HostTest {

    /**
     * Creates the parent folders but not the file, so the caller writes the content; the quest id
     * becomes namespace:path without ".json".
     */
    private Path packFile(String pack, String ns, String path) throws Exception {
        Path f = world.resolve("datapacks/" + pack + "/data/" + ns + "/questline_quests/" + path);
        Files.createDirectories(f.getParent());
        return f;
    }

    private static long count(ServerPlayer p, Class<?> kind) {
        return p.received.stream().filter(kind::isInstance).count();
    }

    /**
     * The top-level keys of questsJson are the quest ids the client was sent.
     */
    private static Set<String> questKeys(Payloads.AdminData data) {
        return JsonParser.parseString(data.questsJson()).getAsJsonObject().keySet();
    }

    @Test
    void datapackQuestsLoadAtStartAndOnReloadSkippingBadFiles() throws Exception {
        Files.writeString(packFile("base", "questline", "intro.json"), quest("Intro", ""));
        // Sub-folder and other namespace: keyed ns:sub/path. "objectives" wins over the legacy field.
        Files.writeString(packFile("base", "demo", "town/baker.json"), quest("Baker",
                "\"objectives\":[{\"type\":\"kill\",\"target\":\"minecraft:zombie\"}],"
                        + "\"objective\":{\"type\":\"goto\",\"pos\":[1,2,3]}"));
        Files.writeString(packFile("base", "questline", "legacy.json"), quest("Legacy",
                "\"objective\":{\"type\":\"collect\",\"target\":\"minecraft:bread\",\"amount\":3}"));
        // Not valid JSON at all, while the next file is valid JSON without a name; neither may end
        // up in the registry.
        Files.writeString(packFile("base", "questline", "truncated.json"), "{\"name\": ");
        Files.writeString(packFile("base", "questline", "nameless.json"), "{\"dialog_intro\":\"Hi\",\"dialog_complete\":\"Bye\"}");

        // The host is stopped and restarted because datapack files are read at start; stderr is
        // swapped only for that start so the skip message can be checked.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        host.stop();
        System.setErr(new PrintStream(log, true));
        try {
            host = Host.start(world);
        } finally {
            // Restored in finally so that a failing start does not leave stderr redirected for
            // later tests.
            System.setErr(err);
        }
        // Only the nameless file's message is asserted; the truncated file is shown skipped by its
        // absence from the keys below.
        assertTrue(log.toString().contains("Quete datapack illisible questline:nameless"), log.toString());

        QuestManager qm = QuestManager.INSTANCE;
        assertEquals(Set.of("questline:intro", "demo:town/baker", "questline:legacy"), qm.all().keySet());
        // The single legacy "objective" becomes a one-element list.
        assertEquals(List.of(new Quest.Objective("collect", "minecraft:bread", 3, Optional.empty(), 4.0)),
                qm.get("questline:legacy").objectives());
        // With both fields present, only the "objectives" list is used; the missing amount
        // defaults to 1.
        assertEquals(List.of(new Quest.Objective("kill", "minecraft:zombie", 1, Optional.empty(), 4.0)),
                qm.get("demo:town/baker").objectives());
        assertFalse(qm.isDynamic("questline:intro"));

        // /reload picks up a new file and drops a removed one.
        Files.delete(packFile("base", "questline", "intro.json"));
        // The keys change right after this call, so it is what reloads: the new file appears and
        // intro, deleted just before, is gone.
        datapackQuest("added", quest("Added", ""));
        assertEquals(Set.of("questline:added", "demo:town/baker", "questline:legacy"), qm.all().keySet());
        assertEquals("Added", qm.get("questline:added").name());
    }

    @Test
    void adminQuestsAreSavedReloadedOverrideTheDatapackAndOnlyTheyCanBeDeleted() throws Exception {
        datapackQuest("mine", quest("Datapack Mine", ""));
        ServerPlayer admin = host.join("Admin", 2);
        QuestManager qm = QuestManager.INSTANCE;

        // The id is normalised: "Questline:Big Mine" is stored as questline:big_mine and written
        // to big_mine.json.
        PacketDistributor.sendToServer(new Payloads.SaveQuest("Questline:Big Mine", quest("Admin Mine", "\"reward_xp\":5")));
        // Same id as the datapack quest, so the admin version takes its place.
        PacketDistributor.sendToServer(new Payloads.SaveQuest("questline:mine", quest("Edited Mine", "")));
        host.tick(1);
        Path big = world.resolve("questline/quests/big_mine.json");
        assertEquals(5, JsonParser.parseString(Files.readString(big)).getAsJsonObject().get("reward_xp").getAsInt());
        assertTrue(qm.isDynamic("questline:big_mine"));
        assertEquals("Edited Mine", qm.get("questline:mine").name());
        // The first Notify is the answer to the first save, which names the saved quest.
        assertEquals(new Payloads.Notify("{t:questline.notif.quest_saved}", "Admin Mine", Notifier.SUCCESS),
                admin.received.stream().filter(Payloads.Notify.class::isInstance).findFirst().orElseThrow());
        // Each save sends a fresh AdminData; the last one holds both ids, with no NPC config since
        // none was asked for.
        assertEquals(2, count(admin, Payloads.AdminData.class));
        Payloads.AdminData data = lastReceived(admin, Payloads.AdminData.class);
        assertEquals(Set.of("questline:mine", "questline:big_mine"), questKeys(data));
        assertEquals("", data.npcConfigJson());

        // Restart: both dynamic quests come back from their files, still over the datapack one.
        host.stop();
        host = Host.start(world);
        // The player must join again because the old one belonged to the stopped host.
        admin = host.join("Admin", 2);
        assertEquals("Admin Mine", qm.get("questline:big_mine").name());
        assertEquals(5, qm.get("questline:big_mine").rewardXp());
        assertEquals("Edited Mine", qm.get("questline:mine").name());

        // Deleting the override brings the datapack quest back; the datapack-only id then cannot be deleted.
        PacketDistributor.sendToServer(new Payloads.DeleteQuest("questline:mine"));
        host.tick(1);
        assertFalse(Files.exists(world.resolve("questline/quests/mine.json")));
        assertEquals("Datapack Mine", qm.get("questline:mine").name());
        assertEquals(new Payloads.Notify("{t:questline.notif.quest_deleted}", "questline:mine", Notifier.INFO),
                lastReceived(admin, Payloads.Notify.class));
        // The same id is now only a datapack quest, so this delete fails and the quest stays.
        PacketDistributor.sendToServer(new Payloads.DeleteQuest("questline:mine"));
        host.tick(1);
        assertEquals("Datapack Mine", qm.get("questline:mine").name());
        assertEquals(new Payloads.Notify("{t:questline.notif.delete_failed.title}", "{t:questline.notif.delete_failed.msg}",
                Notifier.WARN), lastReceived(admin, Payloads.Notify.class));

        // Text that is not JSON: warned with the parser's message, nothing stored, list resent all the same.
        String bad = "{\"name\": \"Oops\"";
        PacketDistributor.sendToServer(new Payloads.SaveQuest("questline:oops", bad));
        host.tick(1);
        // The expected text is taken from Gson itself rather than written out, so it always
        // matches the parser's wording.
        String parseMessage = assertThrows(JsonParseException.class, () -> JsonParser.parseString(bad)).getMessage();
        assertEquals(new Payloads.Notify("{t:questline.notif.invalid_data}", parseMessage, Notifier.WARN),
                lastReceived(admin, Payloads.Notify.class));
        assertNull(qm.get("questline:oops"));
        assertFalse(Files.exists(world.resolve("questline/quests/oops.json")));
        // A third AdminData arrives even though the save failed, and its ids are unchanged.
        assertEquals(3, count(admin, Payloads.AdminData.class));
        assertEquals(Set.of("questline:mine", "questline:big_mine"), questKeys(lastReceived(admin, Payloads.AdminData.class)));
    }
}
