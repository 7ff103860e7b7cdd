/*
 * Exercises the quest journal screen that the /questline journal command opens. The test pages
 * through active quests, switches between the In Progress, Completed and All tabs, opens a quest's
 * detail view by clicking its row, abandons that quest and clears the whole journal. Rows are
 * drawn text rather than widgets, so the test finds them by pixel position and counts rendered
 * lines that start with "Job ". Round trips such as Abandon and Clear Journal are checked after a
 * tick, while tab and page changes are checked right after the click.
 */
package com.obrizo.questline.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.PlayerQuests;

import net.minecraft.server.level.ServerPlayer;
import standin.Frame;

/** J4 and J22: /questline journal opens the journal; tabs, pages, detail view, Abandon and the op-only clean button. */
class JournalScreenTest extends GuiHostTest {

    /** Journal rows: the panel is 520x340 centred in 640x400, rows start 52 px down and are 38 px apart. */
    private static final int ROW_X = 60 + 14, ROW_Y = 30 + 52;

    /**
     * Only the active quests, named Job 1 to Job 7, match; the completed quest is named Old Job so
     * it is never counted.
     */
    private long rows(String frame) { return frame.lines().filter(l -> l.startsWith("Job ")).count(); }

    @Test
    void journalCommandOpensTabsPagesDetailAbandonAndClean() throws Exception {
        // Eight quests: seven stay active and the eighth is marked completed twice, so In Progress
        // spans two pages and Completed fits on one.
        for (int i = 1; i <= 8; i++)
            datapackQuest("j" + i, quest(i == 8 ? "Old Job" : "Job " + i,
                    "\"objectives\":[{\"type\":\"collect\",\"target\":\"minecraft:diamond\"}]"));
        // The player joins with permission level 2, which is what shows the Clear Journal button.
        ServerPlayer p = host.join("Alex", 2);
        PlayerQuests pq = p.getData(Attachments.PLAYER_QUESTS);
        for (int i = 1; i <= 8; i++) pq.start("questline:j" + i);
        pq.get("questline:j8").completed = true;
        pq.get("questline:j8").timesCompleted = 2;
        p.setData(Attachments.PLAYER_QUESTS, pq);

        host.command(p, "/questline journal");
        host.tick(1);
        assertInstanceOf(JournalScreen.class, host.screen());
        String f = frame();
        // "0 / 1" is the progress of a one-diamond objective with no diamond held.
        assertTrue(f.contains("Quest Journal") && f.contains("Page 1/2") && f.contains("0 / 1"), f);
        assertFalse(f.contains("&") || f.contains("Old Job"), f);
        // Six of the seven active quests fit on the first page, and the seventh lands on page 2.
        assertEquals(6, rows(f));
        assertTrue(buttons().containsAll(List.of("In Progress", "Completed", "All", "Clear Journal", "◀", "▶", "✖ Close")));
        host.click("▶");
        f = frame();
        assertTrue(f.contains("Page 2/2"), f);
        assertEquals(1, rows(f));
        host.click("Completed");
        f = frame();
        // The Completed tab shows the stored completion count, here x2.
        assertTrue(f.contains("Old Job") && f.contains("Completed x2") && f.contains("Page 1/1"), f);
        host.click("All");
        // All holds all eight quests, again over two pages.
        assertTrue(frame().contains("Page 1/2"));
        host.click("In Progress");

        // Rows are not widgets: a click inside the first row opens its detail view.
        frame();
        // The first row's name is read from the text drawn at that row's offset, so the test does
        // not depend on which quest is listed first.
        String name = Frame.texts().stream().filter(t -> t.x() == ROW_X + 18 && t.y() == ROW_Y + 5).findFirst().orElseThrow().text();
        assertTrue(host.clickAt(ROW_X + 40, ROW_Y + 10));
        f = frame();
        assertTrue(f.contains(name) && f.contains("In progress (0/1)") && f.contains("▢ Collect 1 Diamond (0/1)"), f);
        // The detail view replaces the tabs and paging with Close, Back and Abandon.
        assertEquals(List.of("✖ Close", "◀ Back", "Abandon"), buttons());
        host.click("◀ Back");
        assertTrue(frame().contains("Page 1/2"));
        host.clickAt(ROW_X + 40, ROW_Y + 10);
        // Abandon closes the screen at once; after the tick the journal is open again, together
        // with the abandon toast.
        host.click("Abandon");
        assertNull(host.screen());
        host.tick(1);
        assertInstanceOf(JournalScreen.class, host.screen());
        assertEquals(List.of("Quest abandoned: You abandoned: " + name), host.newToasts());
        f = frame();
        assertTrue(f.contains("Page 1/1") && !f.contains(name), f);
        // With one quest gone, the remaining six fit on a single page.
        assertEquals(6, rows(f));

        // Clear Journal removes every entry, the completed one included, as the empty entries
        // check below confirms.
        host.click("Clear Journal");
        host.tick(1);
        assertEquals(List.of("Journal cleared: Your quest journal has been cleared."), host.newToasts());
        f = frame();
        // An empty In Progress tab shows a two-line hint instead of rows.
        assertTrue(f.contains("No active quests.") && f.contains("Talk to an NPC to start a quest."), f);
        assertTrue(p.getData(Attachments.PLAYER_QUESTS).entries.isEmpty());

        // The clean button is for ops only.
        host.server().setOpLevel("Alex", 0);
        // The command is run again after the level drops to 0, and the reopened journal no longer
        // offers the button.
        host.command(p, "/questline journal");
        host.tick(1);
        assertFalse(buttons().contains("Clear Journal"));
        assertTrue(buttons().contains("All"));
    }
}
