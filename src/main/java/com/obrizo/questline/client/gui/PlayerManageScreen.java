/*
 * Shows a paginated list of player names, with a button on each row that sends a ResetPlayer
 * request for that name to the server. initContent works out how many rows fit, clamps the page
 * and creates buttons for that page only. renderContent draws the matching row backgrounds and
 * names at the same positions. Page changes from the arrows, the wheel and update all go through
 * rebuild, so the widgets are recreated for the current page and list.
 */
package com.obrizo.questline.client.gui;

import com.obrizo.questline.network.Payloads;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Panneau de gestion des joueurs en ligne. Permet de réinitialiser les quêtes
 * d'un joueur. Pagination par boutons ou molette.
 */
public class PlayerManageScreen extends BaseScreen {
    /**
     * Row pitch: 24 pixels of row plus a 2-pixel gap.
     */
    private static final int ROW_H = 26;

    private List<String> players;
    private int listTop;        // y du premier élément de la liste
    /**
     * Starting value only; initContent replaces it from the panel height.
     */
    private int rowsPerPage = 6;
    private int page = 0;

    public PlayerManageScreen(List<String> players) {
        super(Component.translatable("questline.gui.players_title"), 380, 320);
        this.players = players;
    }

    /**
     * A shorter list can leave page past the end; initContent clamps it during the rebuild.
     */
    public void update(List<String> players) {
        this.players = players;
        this.rebuild();
    }

    @Override
    protected void initContent() {
        int x = panelX + 14, w = panelW - 28;
        listTop = panelY + 44;
        int listBottom = panelY + panelH - 38; // au-dessus de la pagination
        // At least two rows per page; with a panel height of 320 the list spans 238 pixels, giving
        // 238 / 26 = 9 rows.
        rowsPerPage = Math.max(2, (listBottom - listTop) / ROW_H);

        addRenderableWidget(new ThemedButton(panelX + panelW - 14 - 20, panelY + 28, 20, 20, Component.literal("✖"), this::onClose)
                .accent(GuiTheme.RED));

        // Ceiling division, never below 1: 10 players at 9 rows give 2 pages, and an empty list
        // gives 1.
        int totalPages = Math.max(1, (players.size() + rowsPerPage - 1) / rowsPerPage);
        // Brings page back in range after the list shrank or the next arrow pushed it past the
        // last page.
        if (page >= totalPages) page = totalPages - 1;
        if (page < 0) page = 0;

        int start = page * rowsPerPage;
        int end = Math.min(players.size(), start + rowsPerPage);
        for (int i = start; i < end; i++) {
            final String name = players.get(i);
            int ry = listTop + (i - start) * ROW_H + 2;
            // Sits 2 pixels below the row top to fit inside the 24-pixel row drawn in
            // renderContent; name is captured per row, so each button resets its own player.
            addRenderableWidget(new ThemedButton(x + w - 160, ry, 160, 20, Component.translatable("questline.gui.reset_quests"),
                    () -> PacketDistributor.sendToServer(new Payloads.ResetPlayer(name)))
                    .accent(GuiTheme.GOLD));
        }

        // pagination (si besoin)
        if (totalPages > 1) {
            addRenderableWidget(new ThemedButton(x, panelY + panelH - 26, 24, 18, Component.literal("◀"), () -> { if (page > 0) { page--; rebuild(); } }));
            // No upper bound here; the clamp in initContent holds page at the last page.
            addRenderableWidget(new ThemedButton(x + 28, panelY + panelH - 26, 24, 18, Component.literal("▶"), () -> { page++; rebuild(); }));
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int totalPages = Math.max(1, (players.size() + rowsPerPage - 1) / rowsPerPage);
        // Wheel down (negative dy) goes forward and wheel up goes back; at either end the event is
        // passed on.
        if (dy < 0 && page < totalPages - 1) { page++; rebuild(); return true; }
        if (dy > 0 && page > 0) { page--; rebuild(); return true; }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable("questline.gui.online_players").withStyle(ChatFormatting.AQUA),
                panelX + 14, panelY + 30, GuiTheme.ACCENT, false);
        int x = panelX + 14, w = panelW - 28;
        int start = page * rowsPerPage;
        int end = Math.min(players.size(), start + rowsPerPage);
        for (int i = start; i < end; i++) {
            int ry = listTop + (i - start) * ROW_H;
            // Hover covers the drawn row height only, not the 2-pixel gap.
            boolean hover = mouseX >= x && mouseX <= x + w && mouseY >= ry && mouseY <= ry + ROW_H - 2;
            // Striping uses the absolute index, so the pattern continues across pages instead of
            // restarting.
            GuiTheme.row(g, x, ry, w, ROW_H - 2, hover, (i % 2) == 1);
            g.drawString(font, players.get(i), x + 8, ry + 6, GuiTheme.TEXT, false);
        }
        if (players.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("questline.gui.no_online_players").withStyle(ChatFormatting.GRAY), panelX + panelW / 2, panelY + panelH / 2, GuiTheme.TEXT_DIM);
        } else {
            int totalPages = Math.max(1, (players.size() + rowsPerPage - 1) / rowsPerPage);
            // The page number is shown 1-based.
            String lbl = I18n.get("questline.gui.page", page + 1, totalPages);
            g.drawString(font, lbl, panelX + 76, panelY + panelH - 22, GuiTheme.TEXT_DIM, false);
        }
    }
}
