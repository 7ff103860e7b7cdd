/*
 * Drives the client GUI through a hosted game: Notify payloads sent to a player become system
 * toasts, NPC interaction opens the dialog or quest-menu screen, and button clicks send the
 * player's choices back to the server. Each test registers quests from JSON with datapackQuest,
 * joins a player and places an NPC carrying an NpcConfig, then alternates interact, tick and
 * click. Server answers reach the client only after host.tick, so every check of a toast or a
 * newly opened screen comes after a tick. Screen-local steps such as paging with Next are checked
 * right after the click.
 */
package com.obrizo.questline.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.network.Payloads;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** J28 toasts, the NPC dialog (J14/J15 screens) and the quest menu. */
class DialogScreensTest extends GuiHostTest {

    /**
     * Three notifications of kinds 1, 2 and 0 are sent before one tick, so all three toasts appear
     * together in send order, and their title colours come out green, red and aqua.
     */
    @Test
    void notifyShowsToastWithPlaceholdersResolvedInTheKindColour() {
        ServerPlayer p = host.join("Alex", 0);
        // A {t:key} placeholder becomes the translated text, and {ta:key§§arg} becomes the
        // translation with its §§-separated arguments filled in, giving "You abandoned: Wolf".
        PacketDistributor.sendToPlayer(p, new Payloads.Notify("{t:questline.notif.abandoned.title}", "{ta:questline.notif.abandoned.msg§§Wolf}", 1));
        // A literal title is kept as it is, and text after the closing brace stays, so both
        // arguments land in "Objectives: 1/3 ok".
        PacketDistributor.sendToPlayer(p, new Payloads.Notify("Plain", "{ta:questline.notif.objectives_count§§1§§3} ok", 2));
        // An empty message still produces a toast, rendered as the title followed by ": " and
        // nothing after it.
        PacketDistributor.sendToPlayer(p, new Payloads.Notify("{t:questline.notif.error.title}", "", 0));
        host.tick(1);
        // Each toast is compared as its title, a colon and its message, in the order the payloads
        // were sent.
        assertEquals(List.of("Quest abandoned: You abandoned: Wolf", "Plain: Objectives: 1/3 ok", "Error: "), host.newToasts());
        // The toast manager's list is read directly to get each title's style colour; the cast
        // expects every toast here to be a SystemToast.
        List<TextColor> colours = Minecraft.getInstance().getToasts().getToasts().stream()
                .map(t -> ((SystemToast) t).getTitle().getStyle().getColor()).toList();
        // fromLegacyFormat turns the ChatFormatting constants into TextColor values so the two
        // lists compare by equality.
        assertEquals(List.of(ChatFormatting.GREEN, ChatFormatting.RED, ChatFormatting.AQUA).stream()
                .map(TextColor::fromLegacyFormat).toList(), colours);
    }

    /**
     * Walks one repeatable quest through every dialog state its NPC offers (intro pages, decline,
     * accept, in progress, completion and restart), then checks a paged done message on a second
     * NPC.
     */
    @Test
    void dialogFollowsTheQuestFromIntroToRestart() throws Exception {
        // The dialog texts carry &-codes (&6, &l), which must be stripped from the rendered frame,
        // and dialog_pages adds a second page after the intro.
        datapackQuest("wolf", "{\"name\":\"Wolf Hunt\",\"dialog_intro\":\"Hello &6traveler\",\"dialog_pages\":[\"Second &lpage\"],"
                + "\"dialog_progress\":\"Not yet\",\"dialog_complete\":\"Thanks!\",\"reward_xp\":5,"
                + "\"objectives\":[{\"type\":\"collect\",\"target\":\"minecraft:bread\",\"amount\":2}],"
                + "\"rewards\":[{\"item\":\"minecraft:emerald\",\"count\":3}]}");
        ServerPlayer p = host.join("Alex", 0);
        // The NPC is marked repeatable; the last visit in this test expects a Restart button.
        LivingEntity bob = npc(NpcConfig.createDefaultNpc().withName("Bob").withRepeatable(true).addQuest("questline:wolf"), 0.5, 3);

        // interact only sends the request, so the dialog screen exists only after the following
        // tick.
        host.interact(p, bob);
        host.tick(1);
        assertInstanceOf(DialogScreen.class, host.screen());
        String f = frame();
        // The first of two pages shows the intro text and the page counter; objectives stay hidden
        // until the last page.
        assertTrue(f.contains("Hello traveler") && f.contains("1/2") && !f.contains("Objectives"), f);
        assertEquals(List.of("Next"), buttons());
        // Paging needs no tick: the next frame already shows the second page after Next is
        // clicked.
        assertTrue(host.click("Next"));
        f = frame();
        // The last page lists the objective with an empty box and 0/2 progress, the item and XP
        // rewards as bullets, and a Repeatable tag.
        for (String s : List.of("Second page", "2/2", "Objectives", "▢ Collect 2 Bread (0/2)", "Rewards", "• 3 x Emerald", "• 5 XP", "Repeatable"))
            assertTrue(f.contains(s), s + " in " + f);
        // No raw & format code and no unresolved {…} placeholder may reach the screen.
        assertFalse(f.contains("&") || f.contains("{"), f);
        assertEquals(List.of("Accept", "Decline"), buttons());
        // Declining closes the screen immediately, while the decline toast arrives only after the
        // next tick.
        host.click("Decline");
        assertNull(host.screen());
        host.tick(1);
        assertEquals(List.of("Quest declined: Come back whenever you like."), host.newToasts());

        // A new visit starts again on the intro page, so Next comes before Accept.
        host.interact(p, bob);
        host.tick(1);
        host.click("Next");
        host.click("Accept");
        // The screen closes at once; the server's answer comes with the next tick.
        assertNull(host.screen());
        // Finding no toast before the tick shows that the accepted toast comes from the server's
        // answer, not from the click itself.
        assertEquals(List.of(), host.newToasts());
        host.tick(1);
        // The accepted toast gives the quest name, then each objective on its own line.
        assertEquals(List.of("Quest accepted: Wolf Hunt\nCollect 2 Bread"), host.newToasts());
        assertNull(host.screen());

        // With the quest active and nothing collected, the NPC shows its progress text and only
        // Close.
        host.interact(p, bob);
        host.tick(1);
        assertTrue(frame().contains("Not yet"));
        assertEquals(List.of("Close"), buttons());
        host.click("Close");
        assertNull(host.screen());

        // Adding the bread straight to the inventory is enough for the objective to read 2/2 on
        // the next visit.
        p.getInventory().add(new ItemStack(Items.BREAD, 2));
        host.interact(p, bob);
        host.tick(1);
        f = frame();
        // A finished objective is drawn with a check mark instead of the empty box.
        assertTrue(f.contains("Thanks!") && f.contains("✔ Collect 2 Bread (2/2)"), f);
        assertEquals(List.of("Complete Quest"), buttons());
        host.click("Complete Quest");
        host.tick(1);
        // The completion toast lists every reward line, item count first and then XP.
        assertEquals(List.of("Quest complete: Wolf Hunt: • 3x Emerald\n• 5 XP"), host.newToasts());

        // After completion, this repeatable quest offers to start over.
        host.interact(p, bob);
        host.tick(1);
        assertTrue(frame().contains("Back again? Want to do it once more?"));
        assertEquals(List.of("Restart"), buttons());
        host.click("Restart");
        host.tick(1);
        // Only the start of the toast is checked; isCompletedNow turning false shows that the
        // restart cleared the completed state.
        assertTrue(host.newToasts().get(0).startsWith("Quest accepted: Wolf Hunt"));
        assertFalse(p.getData(Attachments.PLAYER_QUESTS).isCompletedNow("questline:wolf"));

        // A done message is paged on '|' too: Next, then Close on its last page.
        host.interact(p, npc(NpcConfig.createDefaultNpc().withName("Gus").withDoneMessage("Farewell.|Safe travels."), -3, 0.5));
        host.tick(1);
        // The first page holds only the part of the done message before the separator.
        assertTrue(frame().contains("Farewell."));
        assertEquals(List.of("Next"), buttons());
        // Next shows the second part; as that is the last page, the only button is Close.
        host.click("Next");
        assertTrue(frame().contains("Safe travels."));
        assertEquals(List.of("Close"), buttons());
    }

    /**
     * Gives one NPC four quests in four different states for the player: available, started
     * without its item, started with its item held, and locked behind a prerequisite.
     */
    @Test
    void questMenuListsQuestsWithStateIconsAndOpensTheChosenDialog() throws Exception {
        datapackQuest("first", quest("First", ""));
        datapackQuest("second", quest("Second", "\"objectives\":[{\"type\":\"collect\",\"target\":\"minecraft:diamond\"}]"));
        datapackQuest("third", quest("Third", "\"objectives\":[{\"type\":\"collect\",\"target\":\"minecraft:bread\"}]"));
        // Fourth requires First to be completed, so it stays locked, and its locked text carries a
        // &c code that must be stripped.
        datapackQuest("fourth", quest("Fourth", "\"dialog_locked\":\"Not ready &cyet\",\"prerequisites\":[\"questline:first\"]"));
        ServerPlayer p = host.join("Alex", 0);
        PlayerQuests pq = p.getData(Attachments.PLAYER_QUESTS);
        pq.start("questline:second");
        pq.start("questline:third");
        // The quests are started on the object read from the attachment, which is then stored back
        // with setData.
        p.setData(Attachments.PLAYER_QUESTS, pq);
        // One bread covers Third's collect objective, while Second's diamond is still missing.
        p.getInventory().add(new ItemStack(Items.BREAD, 1));
        NpcConfig cfg = NpcConfig.createDefaultNpc().withName("Ann");
        for (String q : List.of("first", "second", "third", "fourth")) cfg = cfg.addQuest("questline:" + q);
        LivingEntity ann = npc(cfg, 0.5, 3);

        host.interact(p, ann);
        host.tick(1);
        assertInstanceOf(QuestMenuScreen.class, host.screen());
        // The menu shows a ✖ button and one active row per quest with a state icon: ✦ available, ▷
        // started but not done, ★ ready to hand in. The locked Fourth has no active button.
        assertEquals(List.of("✖", "✦ First", "▷ Second", "★ Third"), buttons());
        assertTrue(frame().contains("Choose a quest:"));
        // Choosing a row sends a request, and the dialog for that quest opens only after the tick.
        host.click("✦ First");
        host.tick(1);
        assertInstanceOf(DialogScreen.class, host.screen());
        assertTrue(frame().contains("Hello"));
        assertEquals(List.of("Accept", "Decline"), buttons());

        // A locked quest, asked for by id, shows its locked text, the prerequisites and only Close.
        PacketDistributor.sendToServer(new Payloads.OpenQuestFromNpc(ann.getUUID(), "questline:fourth"));
        host.tick(1);
        String f = frame();
        // The locked text appears with its colour code removed, followed by the ids of the
        // prerequisites.
        assertTrue(f.contains("Not ready yet") && f.contains("Requires: questline:first"), f);
        assertEquals(List.of("Close"), buttons());
    }
}
