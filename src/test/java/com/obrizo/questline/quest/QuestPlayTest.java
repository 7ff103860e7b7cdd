/*
 * Plays quests through an NPC the way a client does: right-click, read the dialog or menu that
 * comes back, then send dialog actions. The dialog mode tells which state the server chose, and
 * the pages, objective line and extra line are compared as text with lang placeholders resolved.
 * The tests also cover what the server rechecks when an action arrives: that a dialog is open,
 * that the NPC is there and near enough, that it still offers the quest, prerequisites, cooldowns
 * and the items to hand in. Turn-in rewards, commands and the proposed next quest are checked as
 * well.
 */
package com.obrizo.questline.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.network.Payloads;

import net.minecraft.commands.Commands;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** J14 talking to a quest giver, J15 the dialog actions (accept, decline, complete, abandon). */
class QuestPlayTest extends QuestHostTest {
    /**
     * Toast text shown when an action arrives without a matching open dialog.
     */
    private static final String EXPIRED = "Dialog expired: This dialog is no longer valid. Talk to the NPC again.";
    /**
     * Toast text for an accept refused by cooldown or a lost repeatable flag.
     */
    private static final String AGAIN = "Error: You can't take this quest again yet.";

    private static List<String> pages(DialogData d) {
        return d.pages().stream().map(QuestHostTest::text).toList();
    }

    /** The menu's entries as "id=state". */
    private List<String> menu() {
        List<String> out = new ArrayList<>();
        // Reads the "entries" array of the last menu sent.
        for (JsonElement e : JsonParser.parseString(lastReceived(player, Payloads.OpenQuestMenu.class).menuJson())
                .getAsJsonObject().getAsJsonArray("entries")) {
            out.add(e.getAsJsonObject().get("id").getAsString() + "=" + e.getAsJsonObject().get("state").getAsInt());
        }
        return out;
    }

    @Test
    void talkOpensTheDialogOfTheQuestState() throws Exception {
        datapackQuest("a", quest("Alpha", "\"dialog_pages\":[\"Page two\"],\"dialog_progress\":\"Not yet\","
                + "\"objectives\":[{\"type\":\"kill\",\"target\":\"minecraft:zombie\"}],\"rewards\":[{\"item\":\"minecraft:diamond\",\"count\":2}]"));
        datapackQuest("b", quest("Beta", "\"dialog_locked\":\"Later\",\"prerequisites\":[\"questline:a\"]"));
        player = host.join("Alex", 0);
        // A '|' in the done message splits it into pages, as the last talk in this test shows.
        LivingEntity bob = npc(giver("Bob", "a", "b").withDoneMessage("Bye|See you"), 0.5, 3.5);

        DialogData d = talk(bob); // b is locked, so only a is open: no menu
        // Mode 0 offers the quest; the intro page comes first, followed by dialog_pages.
        assertEquals(List.of("Bob", 0, "questline:a", List.of("Hello", "Page two")), List.of(d.npcName(), d.mode(), d.questId(), d.pages()));
        assertEquals(List.of("&e▢ &rKill 1 Zombie &7(0/1)&r", "2 x Diamond"), List.of(text(d.objective()), text(d.extra())));
        send(new Payloads.OpenQuestFromNpc(bob.getUUID(), "questline:b"));
        d = dialog();
        // Opening the locked quest by hand gives mode 3 with its locked text and the missing
        // prerequisite.
        assertEquals(List.of(3, List.of("Later"), "Requires: questline:a"), List.of(d.mode(), d.pages(), text(d.objective())));

        act("a", "accept");
        d = talk(bob);
        // Accepted but not done: mode 1 shows dialog_progress.
        assertEquals(List.of(1, List.of("Not yet")), List.of(d.mode(), d.pages()));
        host.attack(player, host.spawn(EntityType.ZOMBIE, 2, 64, 2), 100);
        d = talk(bob);
        // After the kill, mode 2 shows the completion text.
        assertEquals(List.of(2, List.of("Thanks")), List.of(d.mode(), d.pages()));
        act("a", "complete");
        send(new Payloads.OpenQuestFromNpc(bob.getUUID(), "questline:a"));
        d = dialog();
        // A finished, non-repeatable quest reopens in mode 4 with a fixed thank-you page.
        assertEquals(List.of(4, List.of("Thanks again for your help!")), List.of(d.mode(), pages(d)));

        d = talk(bob); // a done unlocks b
        assertEquals(List.of(0, "questline:b"), List.of(d.mode(), d.questId()));
        act("b", "accept");
        talk(bob);
        act("b", "complete");
        d = talk(bob);
        // With every quest done, the done message comes back as two pages.
        assertEquals(List.of(1, List.of("Bye", "See you")), List.of(d.mode(), d.pages()));
        bob.setData(Attachments.NPC_CONFIG, giver("Bob", "a", "b"));
        // Without a done message, a fixed page is used instead.
        assertEquals(List.of("I have nothing more for you. Thanks again!"), pages(talk(bob)));
    }

    @Test
    void severalOpenQuestsGiveAMenuWhoseChoiceOpensThatQuest() throws Exception {
        datapackQuest("c", quest("Gamma", "\"objectives\":[{\"type\":\"kill\",\"target\":\"minecraft:zombie\"}]"));
        datapackQuest("d", quest("Delta", ""));
        player = host.join("Alex", 0);
        LivingEntity ann = npc(giver("Ann", "c", "d", "gone").withColor("aqua"), 0.5, 3.5);

        // Two open quests give a menu instead of a dialog, so talk returns null.
        assertNull(talk(ann));
        assertEquals(ann.getUUID(), lastReceived(player, Payloads.OpenQuestMenu.class).npcUuid());
        assertTrue(lastReceived(player, Payloads.OpenQuestMenu.class).menuJson().startsWith("{\"npcName\":\"Ann\",\"npcColor\":\"aqua\""));
        // "gone" is not loaded, so it is left out of the menu.
        assertEquals(List.of("questline:c=0", "questline:d=0"), menu());
        for (String q : List.of("c", "d")) {
            send(new Payloads.OpenQuestFromNpc(ann.getUUID(), "questline:" + q));
            assertEquals(List.of(0, "questline:" + q), List.of(dialog().mode(), dialog().questId()));
            act(q, "accept");
        }
        talk(ann);
        // c still needs its kill (state 1), while d has no objectives and is ready at once (state
        // 2).
        assertEquals(List.of("questline:c=1", "questline:d=2"), menu());

        send(new Payloads.OpenQuestFromNpc(ann.getUUID(), "questline:other")); // not one of Ann's quests
        // A quest the NPC does not offer opens no dialog at all.
        assertNull(dialog());
        send(new Payloads.OpenQuestFromNpc(ann.getUUID(), "questline:gone")); // Ann's, but not loaded
        // A quest the NPC lists but that is not loaded opens a dialog whose only page is "...".
        assertEquals(List.of("..."), dialog().pages());
        assertEquals(List.of("..."), talk(npc(NpcConfig.createDefaultNpc().withName("Mute"), 3.5, 0.5)).pages()); // no quests
    }

    @Test
    void repeatableQuestWaitsForItsCooldownThenRestarts() throws Exception {
        datapackQuest("r", quest("Chore", ""));
        player = host.join("Alex", 0);
        NpcConfig cfg = giver("Rae", "r").withRepeatable(true).withCooldown(3600);
        LivingEntity rae = npc(cfg, 0.5, 3.5);
        assertTrue(talk(rae).canRepeat());
        act("r", "accept");
        talk(rae);
        act("r", "complete");

        DialogData d = talk(rae);
        assertEquals(List.of(4, List.of("Come back later, I may have more work for you.")), List.of(d.mode(), pages(d)));
        // Either form is accepted, since a second boundary may pass between completing and
        // talking.
        assertTrue(text(d.objective()).matches("Available in (1h 0m|59m 59s)"), d.objective());

        // Moving the completion time back an hour ends the cooldown without waiting.
        entry("r").lastCompleted -= 3600;
        d = talk(rae);
        assertEquals(List.of(4, List.of("Back again? Want to do it once more?"), true), List.of(d.mode(), pages(d), d.canRepeat()));
        // The server rechecks the cooldown when the accept arrives, not only when the dialog
        // opens.
        entry("r").lastCompleted += 3600; // back in its cooldown before the click
        host.newToasts();
        act("r", "accept");
        entry("r").lastCompleted -= 3600;
        talk(rae);
        rae.setData(Attachments.NPC_CONFIG, cfg.withRepeatable(false)); // no longer repeatable before the click
        act("r", "accept");
        // The cooldown refusal and the lost repeatable flag each give one refusal toast.
        assertEquals(List.of(AGAIN, AGAIN), host.newToasts());
        assertTrue(entry("r").completed);

        rae.setData(Attachments.NPC_CONFIG, cfg);
        talk(rae);
        act("r", "accept");
        // Restarting clears completed and keeps the completion count.
        assertEquals(List.of(false, 1), List.of(entry("r").completed, entry("r").timesCompleted));
    }

    @Test
    void acceptRemembersTheGiverDeclineEndsTheDialogAbandonDropsTheQuest() throws Exception {
        datapackQuest("g", quest("Trip", "\"objectives\":[{\"type\":\"goto\",\"target\":\"Camp\",\"pos\":[20,64,-5],\"radius\":3}]"));
        player = host.join("Alex", 0);
        LivingEntity bob = npc(giver("Bob", "g"), 0.5, 3.5);
        host.tick(20); // the NPC gets its name on the once-a-second pass
        // No dialog was opened yet, so this accept expires.
        act("g", "accept");
        talk(bob);
        act("g", "decline");
        // The decline ended the dialog, so this accept expires too.
        act("g", "accept");
        assertEquals(List.of(EXPIRED, "Quest declined: Come back whenever you like.", EXPIRED), host.newToasts());
        assertNull(entry("g"));

        talk(bob);
        act("g", "accept");
        PlayerQuests.Entry e = entry("g");
        // The giver's name and exact position are kept on the entry.
        assertEquals(List.of(true, "Bob", 0.5, 64.0, 3.5), List.of(e.hasGiver, e.giverName, e.gx, e.gy, e.gz));
        // Goto waypoints are name, x, y, z and radius joined by '|'; no return point yet, since
        // nothing is done.
        assertEquals("Camp|20|64|-5|3", lastReceived(player, Payloads.GotoWaypoints.class).data());
        assertEquals("", lastReceived(player, Payloads.ReturnPoints.class).data());
        assertEquals(List.of("Quest accepted: Trip\nGo to Camp at (20, 64, -5)"), host.newToasts());

        // Abandoning removes the entry, reopens the journal and clears the waypoints; the second
        // abandon then fails.
        act("g", "abandon");
        assertNull(entry("g"));
        assertNotNull(lastReceived(player, Payloads.OpenJournal.class));
        assertEquals("", lastReceived(player, Payloads.GotoWaypoints.class).data());
        act("g", "abandon");
        assertEquals(List.of("Quest abandoned: You abandoned: Trip", "Error: This quest can't be abandoned."), host.newToasts());
    }

    @Test
    void acceptIsRefusedWhenTheNpcOrTheQuestNoLongerFits() throws Exception {
        datapackQuest("q", quest("Task", ""));
        player = host.join("Alex", 0);
        NpcConfig cfg = giver("Bob", "q");
        LivingEntity gone = npc(cfg, 0.5, 3.5);
        // Each refusal case below first opens a dialog, so the only thing wrong is the changed
        // condition.
        talk(gone);
        gone.discard();
        act("q", "accept");
        LivingEntity bob = npc(cfg, 0.5, 3.5);
        talk(bob);
        player.teleportTo(0.5, 64, 20.5); // 17 blocks away
        act("q", "accept");
        player.teleportTo(0.5, 64, 0.5);
        talk(bob);
        bob.setData(Attachments.NPC_CONFIG, giver("Bob", "other"));
        act("q", "accept");
        bob.setData(Attachments.NPC_CONFIG, cfg);
        talk(bob);
        // Redefining the quest reloads it with a prerequisite the player lacks.
        datapackQuest("q", quest("Task", "\"prerequisites\":[\"questline:other\"]"));
        act("q", "accept");
        assertEquals(List.of("Error: NPC not found.", "Too far: You are too far away from the NPC.",
                "Quest unavailable: This NPC doesn't offer that quest.",
                "Quest locked: You don't meet this quest's prerequisites yet."), host.newToasts());
        assertNull(entry("q"));
    }

    @Test
    void turnInTakesTheItemsGivesTheRewardsAndProposesTheNextQuest() throws Exception {
        List<String> ran = new ArrayList<>();
        // A test command records whether it ran with level-4 permission and which name it was
        // given.
        host.server().getCommands().getDispatcher().register(Commands.literal("qtest")
                .then(Commands.argument("who", StringArgumentType.word()).executes(c -> {
                    ran.add(c.getSource().hasPermission(4) + " " + StringArgumentType.getString(c, "who"));
                    return 1;
                })));
        datapackQuest("deliver", quest("Deliver", "\"objectives\":[{\"type\":\"collect\",\"target\":\"minecraft:iron_ingot\",\"amount\":5}],"
                + "\"rewards\":[{\"item\":\"minecraft:diamond\",\"count\":2},{\"item\":\"minecraft:emerald\",\"count\":64}],\"reward_xp\":30,"
                + "\"reward_commands\":[\"/qtest {player}\"],\"next_quest\":\"questline:next\",\"auto_accept_next\":true"));
        datapackQuest("next", quest("Next", ""));
        player = host.join("Alex", 0);
        LivingEntity bob = npc(giver("Bob", "deliver"), 0.5, 3.5);
        npc(giver("Nia", "next"), 200.5, 0.5);
        talk(bob);
        act("deliver", "accept");
        Inventory inv = player.getInventory();
        // Slots 1 to 35 are full, so the 7 ingots sit only in slot 0 (4) and the offhand (3).
        for (int i = 1; i < 36; i++) inv.items.set(i, new ItemStack(Items.STICK, 64));
        inv.items.set(0, new ItemStack(Items.IRON_INGOT, 4));
        inv.offhand.set(0, new ItemStack(Items.IRON_INGOT, 3));
        host.newToasts();
        talk(bob);
        act("deliver", "complete");

        // Taking 5 empties slot 0 and leaves 2 in the offhand; the diamonds go into the freed
        // slot.
        assertEquals(List.of(Items.DIAMOND, 2, 2), List.of(inv.items.get(0).getItem(), inv.items.get(0).getCount(), inv.offhand.get(0).getCount()));
        // There is no room for the emeralds, so they are dropped as one stack of 64.
        assertTrue(host.level().allEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(Items.EMERALD) && i.getItem().getCount() == 64));
        assertEquals(30, player.totalExperience);
        // "{player}" was replaced with Alex, and the command ran with level-4 permission.
        assertEquals(List.of("true Alex"), ran);
        assertEquals(List.of("Quest complete: Deliver: • 2x Diamond\n• 64x Emerald\n• 30 XP", "New quest unlocked: Next"), host.newToasts());
        assertTrue(entry("deliver").completed);
        DialogData d = dialog();
        // The next quest is proposed in the dialog of Nia, who offers it, not Bob.
        assertEquals(List.of("Nia", 0, "questline:next"), List.of(d.npcName(), d.mode(), d.questId()));
        act("next", "accept"); // the proposal is Nia's dialog, and Nia is far away
        assertEquals(List.of("Too far: You are too far away from the NPC."), host.newToasts());
    }

    @Test
    void turnInIsRefusedWithoutTheItemsAndTheNextQuestIsProposedWithoutAGiver() throws Exception {
        // Two collect objectives on the same item, 3 bread each.
        datapackQuest("two", quest("Two", "\"objectives\":[{\"type\":\"collect\",\"target\":\"minecraft:bread\",\"amount\":3},"
                + "{\"type\":\"collect\",\"target\":\"minecraft:bread\",\"amount\":3}],\"next_quest\":\"questline:solo\",\"auto_accept_next\":true"));
        datapackQuest("solo", quest("Solo", ""));
        player = host.join("Alex", 0);
        LivingEntity bob = npc(giver("Bob", "two"), 0.5, 3.5);
        talk(bob);
        act("two", "accept");
        Inventory inv = player.getInventory();
        inv.items.set(1, new ItemStack(Items.BREAD, 4));
        host.newToasts();
        talk(bob);
        inv.items.set(1, ItemStack.EMPTY); // the bread is gone before the click
        // The bread left before the click, so the server finds the quest not finished.
        act("two", "complete");
        inv.items.set(1, new ItemStack(Items.BREAD, 4)); // each objective sees 3 of 4, together they need 6
        talk(bob);
        // Each objective is met alone, but the turn-in needs 6 and only 4 are held.
        act("two", "complete");
        assertEquals(List.of("Quest incomplete: You haven't finished all the objectives yet.",
                "Missing items: You don't have all the required items."), host.newToasts());
        // A refused turn-in takes nothing.
        assertEquals(List.of(false, 4), List.of(entry("two").completed, inv.countItem(Items.BREAD)));

        inv.add(new ItemStack(Items.BREAD, 2));
        talk(bob);
        act("two", "complete");
        // Adding 2 makes 6, so the turn-in completes and takes all of them.
        assertEquals(List.of(true, 0), List.of(entry("two").completed, inv.countItem(Items.BREAD)));
        DialogData d = dialog();
        // With no NPC offering solo, the dialog speaks with the quest's name in gold.
        assertEquals(List.of("Solo", "gold", 0, "questline:solo"), List.of(d.npcName(), d.npcColor(), d.mode(), d.questId()));
        act("solo", "accept");
        // Accepted from that dialog, the entry records no giver.
        assertFalse(entry("solo").hasGiver);
    }
}
