/*
 * Runs the /questline commands as players type them and checks the chat lines, payloads and
 * attachments they produce. run records the size of the player's chat, executes the command, ticks
 * once and returns only the lines added since, so each assertion sees only that command's output.
 * Non-ops may use only journal; the other subcommands need permission level 2 and are hidden from
 * their suggestions. Commands that act on an NPC use either the entity the player aims at, placed
 * by npcAhead, or its UUID given as an argument.
 */
package com.obrizo.questline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.HostTest;
import com.obrizo.questline.client.gui.JournalScreen;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.JournalData;
import com.obrizo.questline.quest.QuestJson;
import com.obrizo.questline.skin.SkinPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import standin.Host;

/** J4-J10: the /questline commands as typed by players, and who may type them. */
class QuestCommandsTest extends HostTest {

    /**
     * Lines already in chat are skipped by taking the sublist from the earlier size up to the size
     * after the tick.
     */
    private List<String> run(ServerPlayer p, String command) {
        int before = p.chat.size();
        host.command(p, command);
        host.tick(1);
        return Host.chat(p).subList(before, p.chat.size());
    }

    /** A villager 2.5 blocks in front of a player standing at spawn facing +Z. */
    private Villager npcAhead() {
        // Commands that look for an aimed entity find this villager only while the player faces
        // +Z.
        return host.spawn(EntityType.VILLAGER, 0.5, 64, 3);
    }

    @Test
    void journalIsOpenToEveryoneAndEverythingElseNeedsPermissionTwo() throws Exception {
        datapackQuest("q1", quest("Q One", ""));
        ServerPlayer p = host.join("Steve", 0);
        PlayerQuests pq = p.getData(Attachments.PLAYER_QUESTS);
        pq.start("questline:q1");
        pq.start("questline:gone"); // no longer loaded: left out of the journal
        p.setData(Attachments.PLAYER_QUESTS, pq);

        // The journal command writes nothing to chat; its result is the OpenJournal payload and
        // the open screen.
        assertEquals(List.of(), run(p, "/questline journal"));
        List<JournalData.Line> lines = JournalData.fromJson(lastReceived(p, Payloads.OpenJournal.class).journalJson()).lines();
        // Of the two started quests, only the loaded one makes a journal line.
        assertEquals(1, lines.size());
        assertEquals("questline:q1", lines.get(0).questId());
        assertEquals("Q One", lines.get(0).name());
        assertInstanceOf(JournalScreen.class, host.screen());

        // Every other subcommand is unknown to a non-op: not offered, and rejected as the game does.
        assertEquals(List.of("journal"), host.suggest(p, "/questline "));
        // To a non-op, admin and list fail at argument parsing with the same error an unknown word
        // gives.
        assertEquals(List.of("Incorrect argument for command", "questline admin<--[HERE]"), run(p, "/questline admin"));
        assertEquals(List.of("Incorrect argument for command", "questline list<--[HERE]"), run(p, "/questline list"));
        // An op is offered all seven subcommands, in this order.
        assertEquals(List.of("admin", "assign", "journal", "list", "reset", "set", "unassign"),
                host.suggest(host.join("Op", 2), "/questline "));
    }

    /**
     * Runs admin with nothing aimed, then at a plain villager, then at the same villager once
     * configured, and checks what AdminData carries each time.
     */
    @Test
    void adminSendsAllQuestsWithTheAimedNpc() throws Exception {
        datapackQuest("q1", quest("Q One", ""));
        ServerPlayer op = host.join("Admin", 2);

        run(op, "/questline admin");
        Payloads.AdminData none = lastReceived(op, Payloads.AdminData.class);
        assertEquals(new UUID(0, 0), none.npcUuid());
        assertEquals("", none.npcConfigJson());
        // questsJson maps every loaded quest id to its definition.
        assertTrue(QuestJson.mapFromJson(none.questsJson()).containsKey("questline:q1"));

        Villager plain = npcAhead();
        run(op, "/questline admin");
        // An unconfigured villager is still reported by its UUID, with an empty config string.
        assertEquals(plain.getUUID(), lastReceived(op, Payloads.AdminData.class).npcUuid());
        assertEquals("", lastReceived(op, Payloads.AdminData.class).npcConfigJson());

        NpcConfig cfg = NpcConfig.createDefaultNpc().withName("Bob").addQuest("questline:q1");
        plain.setData(Attachments.NPC_CONFIG, cfg);
        run(op, "/questline admin");
        assertEquals(plain.getUUID(), lastReceived(op, Payloads.AdminData.class).npcUuid());
        assertEquals(cfg, NpcConfig.fromJson(lastReceived(op, Payloads.AdminData.class).npcConfigJson()));
    }

    @Test
    void assignAddsTheQuestToTheAimedEntityAndUnassignRemovesItsConfig() throws Exception {
        datapackQuest("q1", quest("Q One", ""));
        datapackQuest("q2", quest("Q Two", ""));
        ServerPlayer op = host.join("Admin", 2);
        // Loaded quest ids are offered as suggestions for the assign argument.
        assertEquals(List.of("questline:q1", "questline:q2"), host.suggest(op, "/questline assign "));

        // At yaw 180 the player faces away from the villager, so both commands fail with the same
        // hint.
        op.setYRot(180f); // looking away: nothing aimed
        Villager npc = npcAhead();
        assertEquals(List.of("Look at an NPC first."), run(op, "/questline assign questline:q1"));
        assertEquals(List.of("Look at an NPC first."), run(op, "/questline unassign"));
        op.setYRot(0f);

        // An unknown quest id is rejected before any config is attached to the NPC.
        assertEquals(List.of("Unknown quest: questline:nope"), run(op, "/questline assign questline:nope"));
        assertFalse(npc.hasData(Attachments.NPC_CONFIG));

        assertEquals(List.of("Quest Q One assigned to this NPC."), run(op, "/questline assign questline:q1"));
        // Assigning to an NPC without a config creates a default config holding only that quest
        // and makes the villager persistent.
        assertEquals(NpcConfig.createDefaultNpc().addQuest("questline:q1"), npc.getData(Attachments.NPC_CONFIG));
        assertTrue(npc.isPersistenceRequired());

        // A name is set between the two assigns to show that the second assign keeps existing
        // fields and appends its quest after the first.
        npc.setData(Attachments.NPC_CONFIG, npc.getData(Attachments.NPC_CONFIG).withName("Bob"));
        run(op, "/questline assign questline:q2");
        NpcConfig both = npc.getData(Attachments.NPC_CONFIG);
        assertEquals(List.of("questline:q1", "questline:q2"), both.questIds());
        assertEquals("Bob", both.displayName());

        // unassign removes the whole config attachment, not just the quests.
        assertEquals(List.of("NPC configuration removed."), run(op, "/questline unassign"));
        assertFalse(npc.hasData(Attachments.NPC_CONFIG));
    }

    @Test
    void listShowsEveryQuestOrFailsWhenNoneIsLoaded() throws Exception {
        ServerPlayer op = host.join("Admin", 2);
        // With no quests loaded, the command says so instead of printing an empty list.
        assertEquals(List.of("No quests loaded."), run(op, "/questline list"));

        datapackQuest("q1", quest("Q One", ""));
        datapackQuest("q2", quest("Q Two", ""));
        // A header with the count, then one line per quest: its id, two spaces and the name in
        // parentheses.
        assertEquals(List.of("Loaded quests (2):", " - questline:q1  (Q One)", " - questline:q2  (Q Two)"),
                run(op, "/questline list"));
    }

    @Test
    void resetEmptiesTheNamedPlayersProgress() throws Exception {
        datapackQuest("q1", quest("Q One", ""));
        ServerPlayer op = host.join("Admin", 2);
        ServerPlayer bob = host.join("Bob", 0);
        PlayerQuests pq = bob.getData(Attachments.PLAYER_QUESTS);
        pq.start("questline:q1");
        bob.setData(Attachments.PLAYER_QUESTS, pq);

        assertEquals(List.of("Quest progress reset for Bob."), run(op, "/questline reset Bob"));
        assertTrue(bob.getData(Attachments.PLAYER_QUESTS).entries.isEmpty());
        // An unknown player name gives the game's standard player-argument error.
        assertEquals(List.of("No player was found"), run(op, "/questline reset Nobody"));
    }

    @Test
    void setChangesOneFieldOfTheNpcConfig() {
        ServerPlayer op = host.join("Admin", 2);
        ServerPlayer other = host.join("Alex", 0);
        // The villager starts without a config; the set commands create one from the default NPC.
        Villager npc = host.spawn(EntityType.VILLAGER, 5, 64, 5);
        String u = npc.getUUID().toString();

        // The name argument takes the rest of the line, spaces included.
        assertEquals(List.of("Name set to Old Tom."), run(op, "/questline set name " + u + " Old Tom"));
        assertEquals(List.of("Name color set to gold."), run(op, "/questline set color " + u + " gold"));
        assertEquals(List.of("Cooldown set to 30 seconds."), run(op, "/questline set cooldown " + u + " 30"));
        // The integer bound rejects -5 and echoes only the tail of the input, hence the UUID
        // substring; the cooldown keeps its earlier 30.
        assertEquals(List.of("Integer must not be less than 0, found -5", "..." + u.substring(u.length() - 9) + " -5<--[HERE]"),
                run(op, "/questline set cooldown " + u + " -5"));
        NpcConfig cfg = npc.getData(Attachments.NPC_CONFIG);
        assertEquals(NpcConfig.createDefaultNpc().withName("Old Tom").withColor("gold").withCooldown(30), cfg);

        // The skin value is quoted so the string argument takes it whole, and the skin with its
        // slim flag reaches the other player as well as the op.
        assertEquals(List.of("Skin set (model: slim)."), run(op, "/questline set skin " + u + " \"http://s.example/a.png\" slim"));
        assertEquals(new SkinPayload(npc.getUUID(), "http://s.example/a.png", true), lastReceived(other, SkinPayload.class));
        assertEquals(new SkinPayload(npc.getUUID(), "http://s.example/a.png", true), lastReceived(op, SkinPayload.class));
        // Setting default sends the default skin with slim off, and the name set earlier is kept.
        assertEquals(List.of("Skin set (model: default)."), run(op, "/questline set skin " + u + " default"));
        assertEquals(new SkinPayload(npc.getUUID(), "default", false), lastReceived(other, SkinPayload.class));
        assertEquals("Old Tom", npc.getData(Attachments.NPC_CONFIG).displayName());

        assertEquals(List.of("Done message set to: Come back tomorrow"), run(op, "/questline set donemsg " + u + " Come back tomorrow"));
        assertEquals("Come back tomorrow", npc.getData(Attachments.NPC_CONFIG).doneMessage());
        // Each of these three words empties the done message; it is set to "x" first so every pass
        // starts from a non-empty value.
        for (String clear : List.of("clear", "RESET", "-")) {
            npc.setData(Attachments.NPC_CONFIG, npc.getData(Attachments.NPC_CONFIG).withDoneMessage("x"));
            assertEquals(List.of("Done message set to: default message"), run(op, "/questline set donemsg " + u + " " + clear));
            assertEquals("", npc.getData(Attachments.NPC_CONFIG).doneMessage());
        }

        // Neither a string that is not a UUID nor a UUID matching no entity finds an NPC.
        assertEquals(List.of("NPC not found."), run(op, "/questline set name not-a-uuid Bob"));
        assertEquals(List.of("NPC not found."), run(op, "/questline set name " + UUID.randomUUID() + " Bob"));
    }
}
