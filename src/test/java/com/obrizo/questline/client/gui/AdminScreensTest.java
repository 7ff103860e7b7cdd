/*
 * Walks the admin screens through the test host as an operator: the quest list with its pages,
 * copy, edit and delete, the tabbed quest editor with its item and mob pickers, the NPC editor and
 * the online players screen. Each step clicks, types or scrolls on the client, ticks so the server
 * can answer, then checks the frame text, the open screen, the toasts and the server-side data the
 * edit produced. Field indexes given to host.field and host.type count only the fields shown in
 * the current tab or scroll position.
 */
package com.obrizo.questline.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.Quest;
import com.obrizo.questline.quest.QuestManager;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** J5 and J23 (admin list, quest editor, pickers), J24 (NPC editor), J25 (players). */
class AdminScreensTest extends GuiHostTest {

    /** First grid cell of the item picker and first row of the mob picker (360x300 panels at 140,50). */
    private static final int PICK_X = 164, PICK_Y = 112;

    /**
     * The tick lets the server's reply to the command open the admin screen.
     */
    private void admin(ServerPlayer p) {
        host.command(p, "/questline admin");
        host.tick(1);
    }

    @Test
    void adminListPagesCopiesEditsAndTheEditorSavesAndDeletes() throws Exception {
        // The names are nine quests given in reverse order, so the list's alphabetical sort and
        // its 8-row pages are both visible.
        List<String> names = List.of("Iota", "Theta", "Eta", "Zeta", "Epsilon", "Delta", "Gamma", "Beta", "Alpha");
        for (int i = 0; i < names.size(); i++) datapackQuest("q" + i, quest(names.get(i), ""));
        ServerPlayer p = host.join("Alex", 2);
        admin(p);
        assertInstanceOf(AdminScreen.class, host.screen());
        List<String> f = host.frame();
        // Zeta sorts last and is the only quest pushed onto page 2.
        assertEquals(List.of("Alpha", "Beta", "Delta", "Epsilon", "Eta", "Gamma", "Iota", "Theta"), f.stream().filter(names::contains).toList());
        assertTrue(f.contains("Page 1/2 · 9 quests") && f.contains("Quest Admin"), f.toString());
        // Scrolling down by one moves to the next page; scroll reports whether a screen handled
        // it.
        assertTrue(host.scroll(-1));
        assertTrue(host.frame().containsAll(List.of("Zeta", "Page 2/2 · 9 quests")));
        host.scroll(1);

        host.click("Copy ID");
        // Alpha was written as q8, and the first row's Copy ID puts its full id on the clipboard.
        assertEquals("questline:q8", Minecraft.getInstance().keyboardHandler.getClipboard());
        assertEquals(List.of("Copié: id : questline:q8"), host.newToasts());
        host.click("Edit");
        assertInstanceOf(QuestEditScreen.class, host.screen());
        assertTrue(host.frame().contains("Edit Quest"));
        // The editor shows the id without its namespace and the name in the first two fields.
        assertEquals(List.of("q8", "Alpha"), List.of(host.field(0), host.field(1)));
        host.click("Cancel");

        host.click("+ New Quest");
        assertTrue(host.frame().contains("New Quest"));
        // Saving with an empty id keeps the editor open with an error instead of sending anything.
        host.click("Save");
        assertTrue(host.frame().contains("A quest ID is required."));
        host.type(0, "fresh");
        host.type(1, "Aaa Fresh");
        host.click("Dialogs");
        // On the Dialogs tab field 0 is the intro text; the &e stays as typed and is stored that
        // way.
        host.type(0, "Hi &ethere");
        host.click("Info");
        // Switching tabs and back keeps what was typed in every tab.
        assertEquals(List.of("fresh", "Aaa Fresh"), List.of(host.field(0), host.field(1)));
        host.click("Dialogs");
        assertEquals("Hi &ethere", host.field(0));
        host.click("Info");
        host.click("+ Item");
        assertInstanceOf(ItemPickerScreen.class, host.screen());
        host.type(0, "emer");
        // The picker filters as you type; "emer" leaves one match, placed in the first cell.
        assertTrue(host.frame().contains("1 item(s)"));
        host.clickAt(PICK_X, PICK_Y);
        // The picked reward is written into field 5 as id*count, with a count of 1.
        assertEquals("minecraft:emerald*1", host.field(5));

        host.click("Objectives");
        host.click("📦");
        host.type(0, "diam");
        assertTrue(host.frame().contains("2 item(s)"));
        host.clickAt(PICK_X, PICK_Y);
        // The 📦 button opens the item picker for a collect objective and fills the type and target
        // fields.
        assertEquals(List.of("collect", "minecraft:diamond"), List.of(host.field(0), host.field(1)));
        host.click("🗡");
        assertInstanceOf(MobPickerScreen.class, host.screen());
        host.type(0, "zomb");
        assertTrue(host.frame().contains("1 mob(s)  •  ↕ molette"));
        host.clickAt(PICK_X, PICK_Y);
        // Picking a mob replaces the collect objective with a kill objective on the same fields.
        assertEquals(List.of("kill", "minecraft:zombie"), List.of(host.field(0), host.field(1)));
        p.teleportTo(-3.5, 64, 7.2);
        host.click("Here");
        // Here fills the player's block position: -3.5 floors to -4 and 7.2 to 7.
        assertEquals("-4,64,7", host.field(4));
        host.type(2, "3");
        host.click("Save");
        assertInstanceOf(AdminScreen.class, host.screen());
        host.tick(1);
        assertEquals(List.of("Quest saved: Aaa Fresh"), host.newToasts());
        // "Aaa Fresh" sorts before Alpha, so the new quest is on page 1, bringing the total to 10.
        assertTrue(host.frame().containsAll(List.of("Aaa Fresh", "Page 1/2 · 10 quests")));
        Quest q = QuestManager.INSTANCE.get("questline:fresh");
        assertEquals("Hi &ethere", q.dialogIntro());
        // The amount typed as 3, the position from Here, and a radius of 4.0 from the untouched
        // radius field.
        assertEquals(new Quest.Objective("kill", "minecraft:zombie", 3, java.util.Optional.of(List.of(-4.0, 64.0, 7.0)), 4.0), q.objective());
        assertEquals(List.of(new Quest.Reward("minecraft:emerald", 1)), q.rewards());

        clickNth("✖", 1); // the first row's delete button (the first ✖ closes the screen)
        host.tick(1);
        assertEquals(List.of("Quest deleted: questline:fresh"), host.newToasts());
        assertTrue(host.frame().contains("Page 1/2 · 9 quests"));
        assertNull(QuestManager.INSTANCE.get("questline:fresh"));
    }

    @Test
    void npcEditorEditsTogglesScrollsSavesAndDeletes() {
        ServerPlayer p = host.join("Alex", 2);
        LivingEntity bob = npc(NpcConfig.createDefaultNpc().withName("Bob").withColor("gold").withCooldown(30).addQuest("questline:q1"), 0.5, 2.5);
        admin(p); // aimed at Bob
        host.click("Configure NPC");
        assertInstanceOf(NpcEditScreen.class, host.screen());
        // The fields hold the quest ids, name, colour, an empty fourth field and the cooldown as
        // text.
        assertEquals(List.of("questline:q1", "Bob", "gold", "", "30"), List.of(host.field(0), host.field(1), host.field(2), host.field(3), host.field(4)));
        assertTrue(buttons().containsAll(List.of("●", "Classic (Steve)", "No", "Yes", "Delete NPC", "Save", "Back")));
        host.click("●");
        // One click moves the name mode from always to midway; the tooltip of the hovered button
        // names the new mode.
        assertTrue(host.frame().contains("Name display: Medium range")); // tooltip of the hovered button
        host.click("Classic (Steve)");
        clickNth("No", 0);  // repeatable
        clickNth("Yes", 1); // invulnerable
        // Toggles: the name mode button now shows ◐, the skin type is slim, repeatable is on and
        // invulnerable is off.
        assertEquals(List.of("◐", "Slim (Alex)", "Yes", "No"), buttons().subList(0, 4));
        host.type(1, "Robert");
        assertTrue(host.scroll(-1));
        // After scrolling, the quest ids row is out of view, so index 0 now points at the name
        // field.
        assertEquals("Robert", host.field(0)); // the quest ids row scrolled out of view
        host.scroll(1);
        assertEquals(List.of("questline:q1", "Robert"), List.of(host.field(0), host.field(1)));
        host.click("Save");
        assertInstanceOf(AdminScreen.class, host.screen());
        host.tick(1);
        assertEquals(List.of("NPC configured: Robert"), host.newToasts());
        // The saved config keeps the quest list, colour and cooldown, with the new name, the
        // toggled flags and name mode 1 (midway).
        assertEquals(new NpcConfig(List.of("questline:q1"), "Robert", "gold", "", true, true, 30, true, false, 1, ""),
                bob.getData(Attachments.NPC_CONFIG));
        // Saving the reopened editor without changes sends the same values again and gives the
        // same toast.
        host.click("Configure NPC"); // reopened after Save: the saved values, saved again as they are
        assertEquals("Robert", host.field(1));
        host.click("Save");
        host.tick(1);
        assertEquals(List.of("NPC configured: Robert"), host.newToasts());

        admin(p);
        host.click("Configure NPC");
        host.click("Delete NPC");
        // Delete NPC closes the screen at once; the entity is removed on the server after the next
        // tick.
        assertNull(host.screen());
        host.tick(1);
        assertTrue(bob.isRemoved());
        assertEquals(List.of("NPC deleted: Robert"), host.newToasts());
    }

    @Test
    void playersScreenListsOnlinePlayersAndResetsOne() {
        ServerPlayer p = host.join("Alex", 2);
        ServerPlayer bea = host.join("Bea", 0);
        // Bea gets a started quest so the reset has an entry to clear.
        bea.getData(Attachments.PLAYER_QUESTS).start("questline:any");
        admin(p);
        host.click("Players");
        host.tick(1);
        assertInstanceOf(PlayerManageScreen.class, host.screen());
        assertTrue(host.frame().containsAll(List.of("Online players", "Alex", "Bea", "Page 1/1")));
        // Cid joins after the list was sent, so he appears only once the list is refreshed.
        host.join("Cid", 0);
        // Index 1 is the second row's Reset Quests button, which belongs to Bea, listed after
        // Alex.
        clickNth("Reset Quests", 1);
        host.tick(1);
        assertTrue(bea.getData(Attachments.PLAYER_QUESTS).entries.isEmpty());
        assertEquals(List.of("Quests reset: Quests reset for Bea."), host.newToasts());
        // The player who was reset gets a Notify carrying a translation key rather than finished
        // text.
        assertEquals("{t:questline.notif.quests_reset.by_admin}", lastReceived(bea, Payloads.Notify.class).message());
        assertTrue(host.frame().contains("Cid"), "the list is sent again after the reset");
    }
}
