/*
 * Shows every quest in ClientAdminBridge.quests as a paged, name-sorted list with copy-id, edit
 * and delete buttons on each row. It also adds buttons for a new quest, NPC setup while an NPC is
 * being edited, the player list and closing. initContent creates the buttons for the current page,
 * and renderContent draws the matching rows at the same y positions; both work from a freshly
 * sorted copy of the map. Page changes, by arrow buttons or the mouse wheel, call rebuild, which
 * reruns initContent; ClientAdminBridge calls refresh when new server data arrives.
 */
package com.obrizo.questline.client.gui;

import com.obrizo.questline.network.Notifier;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.Quest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Gestion des quetes de la progression. Liste paginee + bouton pour editer. */
public class AdminScreen extends BaseScreen {

    private static final int ROW_H = 30;
    /**
     * Y of the first row, set by initContent and shared with renderContent.
     */
    private int listTop;
    private int rowsPerPage = 5;
    private int page = 0;

    public AdminScreen() {
        super(Component.translatable("questline.gui.admin_title"), 440, 360);
    }

    @Override
    protected void initContent() {
        int x = panelX + 14;
        int y = panelY + 30;
        listTop = y + 26;
        // Rows fill the panel below the toolbar, leaving 38 px for the footer, with a minimum of
        // two. A full 360 px panel gives listTop = panelY + 56 and (360 - 38 - 56) / 30 = 8 rows.
        rowsPerPage = Math.max(2, (panelY + panelH - 38 - listTop) / ROW_H);

        // The new-quest button narrows so the NPC button fits beside it.
        int newW = ClientAdminBridge.currentNpc != null ? 150 : 170;
        addRenderableWidget(new ThemedButton(x, y, newW, 20, Component.translatable("questline.gui.new_quest"),
                () -> minecraft.setScreen(new QuestEditScreen(this, null, null))).accent(GuiTheme.GREEN));
        if (ClientAdminBridge.currentNpc != null) {
            addRenderableWidget(new ThemedButton(x + newW + 6, y, 150, 20,
                    Component.translatable("questline.gui.configure_npc"), () -> minecraft.setScreen(new NpcEditScreen(this))));
        }
        addRenderableWidget(new ThemedButton(panelX + panelW - 14 - 20 - 84, y, 80, 20,
                          Component.translatable("questline.gui.players"),
                          () -> PacketDistributor.sendToServer(new Payloads.RequestPlayers())).accent(GuiTheme.ACCENT));
        addRenderableWidget(new ThemedButton(panelX + panelW - 14 - 20, y, 20, 20, Component.literal("✖"),
                this::onClose).accent(GuiTheme.RED));

        // Lignes paginees (molette pour changer de page).
        List<Map.Entry<String, Quest>> list = sorted();
        // Ceiling division, with at least one page even when the list is empty.
        int pageCount = Math.max(1, (list.size() + rowsPerPage - 1) / rowsPerPage);
        // Clamping here covers a list that shrank after a delete, and also the ▶ button, which
        // increments page without an upper-bound check.
        if (page >= pageCount) page = pageCount - 1;
        if (page < 0) page = 0;
        int from = page * rowsPerPage;
        int to = Math.min(list.size(), from + rowsPerPage);
        int bx = panelX + panelW - 14;
        for (int i = from; i < to; i++) {
            String id = list.get(i).getKey();
            Quest q = list.get(i).getValue();
            // Buttons sit 4 px into each 28 px tall row drawn by renderContent.
            int ry = listTop + (i - from) * ROW_H + 4;
            // Buttons are laid out leftwards from bx: copy at bx-200, edit at bx-136 and delete
            // flush against bx.
            addRenderableWidget(new ThemedButton(bx - 200, ry, 60, 22, Component.translatable("questline.gui.copy_id"),
                    () -> {
                        // id is captured per row, so each button acts on its own quest.
                        minecraft.keyboardHandler.setClipboard(id);
                        ClientNotify.show("Copié", "id : " + id, Notifier.SUCCESS);
                    }).accent(GuiTheme.ACCENT));
            addRenderableWidget(new ThemedButton(bx - 136, ry, 84, 22, Component.translatable("questline.gui.edit"),
                    () -> minecraft.setScreen(new QuestEditScreen(this, id, q))));
            // Deletion only sends a request; the row stays until new admin data replaces
            // ClientAdminBridge.quests.
            addRenderableWidget(new ThemedButton(bx - 48, ry, 48, 22, Component.literal("✖"),
                    () -> PacketDistributor.sendToServer(new Payloads.DeleteQuest(id))).accent(GuiTheme.RED));
        }
        if (pageCount > 1) {
            addRenderableWidget(new ThemedButton(x, panelY + panelH - 26, 24, 18, Component.literal("◀"), () -> { if (page > 0) { page--; rebuild(); } }));
            addRenderableWidget(new ThemedButton(x + 28, panelY + panelH - 26, 24, 18, Component.literal("▶"), () -> { page++; rebuild(); }));
        }
    }

    /**
     * Copies the entries and sorts them by quest name, ignoring case. Rebuilding from the map on
     * each call keeps buttons and drawn rows in the same order.
     */
    private List<Map.Entry<String, Quest>> sorted() {
        List<Map.Entry<String, Quest>> list = new ArrayList<>(ClientAdminBridge.quests.entrySet());
        list.sort((a, b) -> a.getValue().name().compareToIgnoreCase(b.getValue().name()));
        return list;
    }

    /** Reconstruit la liste des quetes. */
    public void refresh() { rebuild(); }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Wheel down (negative sy) moves to the next page and wheel up to the previous one; at
        // either end the event passes to the superclass.
        int pageCount = Math.max(1, (sorted().size() + rowsPerPage - 1) / rowsPerPage);
        if (sy < 0 && page < pageCount - 1) { page++; rebuild(); return true; }
        if (sy > 0 && page > 0) { page--; rebuild(); return true; }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float pt) {
        List<Map.Entry<String, Quest>> list = sorted();
        int x = panelX + 14;
        int lw = panelW - 28;
        int from = page * rowsPerPage;
        int to = Math.min(list.size(), from + rowsPerPage);
        for (int i = from; i < to; i++) {
            Map.Entry<String, Quest> e = list.get(i);
            int ry = listTop + (i - from) * ROW_H;
            // Hover covers the full row width and its 28 px height.
            boolean hover = mouseX >= x && mouseX <= x + lw && mouseY >= ry && mouseY <= ry + ROW_H - 2;
            // Shading alternates on the absolute index, so a page may start on either shade.
            GuiTheme.row(g, x, ry, lw, ROW_H - 2, hover, i % 2 == 1);
            Quest q = e.getValue();
            g.drawString(font, q.name(), x + 8, ry + 5, GuiTheme.TEXT, false);
            g.drawString(font, Component.literal("[" + q.objective().type().toUpperCase() + "] ").withStyle(ChatFormatting.AQUA)
                            .append(Component.literal(e.getKey()).withStyle(ChatFormatting.DARK_GRAY)),
                    x + 8, ry + 16, GuiTheme.TEXT_DIM, false);
        }
        if (list.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("questline.gui.no_quests_admin").withStyle(ChatFormatting.GRAY),
                    panelX + panelW / 2, panelY + panelH / 2, GuiTheme.TEXT_DIM);
        } else {
            int pages = Math.max(1, (list.size() + rowsPerPage - 1) / rowsPerPage);
            // The footer shows the one-based page number, the page count and the total quest
            // count.
            g.drawString(font, Component.translatable("questline.gui.admin_footer", page + 1, pages, list.size())
                    .withStyle(ChatFormatting.GRAY), panelX + 76, panelY + panelH - 22, GuiTheme.TEXT_DIM, false);
        }
    }
}
