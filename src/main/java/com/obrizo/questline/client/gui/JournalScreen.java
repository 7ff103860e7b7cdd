/*
 * Shows the player's quest journal from a received JournalData snapshot in a themed panel with two
 * modes: a paged, tab-filtered list and a details view for one selected line. The mode depends on
 * selected, which is an index into the current filtered list. Every change of tab, page or
 * selection calls rebuild, which clears the widgets and runs init again so the buttons match the
 * mode. render and mouseClicked work out the same row positions from listTop, ROW_H and page,
 * which init sets, so init must run before either of them. Quest text passes through colorize and
 * then clip before it is drawn.
 */
package com.obrizo.questline.client.gui;

import com.obrizo.questline.client.I18nNames;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.JournalData;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class JournalScreen extends Screen {

    /**
     * Height of one list slot in pixels; rows are drawn and hit-tested 4 px shorter, which leaves
     * a gap between them.
     */
    private static final int ROW_H = 38;
    private final JournalData data;
    private int panelX, panelY, panelW, panelH;
    private int listTop;
    /**
     * Recomputed in init from the panel height, so the 5 only holds before init runs.
     */
    private int rowsPerPage = 5;
    private int page = 0;
    /**
     * Index into the list from getFiltered, not into data.lines(); -1 means the list view is
     * shown.
     */
    private int selected = -1;
    /**
     * Filter chosen by the tab buttons; getFiltered gives the meaning of 0, 1 and 2.
     */
    private int tab = 0;

    public JournalScreen(JournalData data) {
        super(Component.translatable("questline.gui.journal_title"));
        this.data = data;
    }

    /** Vues : 0=En cours, 1=Terminees, 2=Toutes. */
    private List<JournalData.Line> getFiltered() {
        List<JournalData.Line> all = data.lines();
        return switch (tab) {
            // State 2 counts as completed throughout this screen, so tab 0 keeps every other
            // state, including quests waiting to be turned in.
            case 0 -> all.stream().filter(l -> l.state() != 2).collect(Collectors.toList());
            case 1 -> all.stream().filter(l -> l.state() == 2).collect(Collectors.toList());
            default -> all;
        };
    }

    /** questId de la ligne selectionnee, "" si aucune ligne n'est selectionnee. */
    private String getQuestIdForSelected() {
        List<JournalData.Line> f = getFiltered();
        // The range check covers both no selection and an index left out of range after the
        // filtered list shrank.
        if (selected < 0 || selected >= f.size()) return "";
        return f.get(selected).questId();
    }

    /** Helper static : questId d'une ligne ("" si absent des donnees recues). */
    private static String getQuestId(JournalData.Line l) {
        return l.questId();
    }

    @Override
    protected void init() {
        // The panel is capped at 520 by 340 and keeps a 10 px margin on each side in smaller
        // windows, e.g. a 400 px wide window gives panelW 380, centred at panelX 10.
        panelW = Math.min(520, width - 20);
        panelH = Math.min(340, height - 20);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        listTop = panelY + 52;

        // Space between the list top and the bottom button strip; with panelH 340 it is 340 - 86 =
        // 254 px, so 254 / 38 = 6 rows, and never fewer than 2 even in a tiny window.
        int available = (panelY + panelH - 34) - listTop;
        rowsPerPage = Math.max(2, available / ROW_H);

        int x = panelX + 14;
        int innerW = panelW - 28;
        // The close button is added before the details-view early return so that both views have
        // it.
        addRenderableWidget(new ThemedButton(panelX + panelW - 94, panelY + panelH - 28, 80, 20,
                Component.translatable("questline.gui.close_x"), this::onClose)
                .accent(GuiTheme.RED));

        // ----- Vue details -----
        List<JournalData.Line> filtered = getFiltered();
        // Same bounds check as in render, so init and render agree on which view is shown.
        if (selected >= 0 && selected < filtered.size()) {
            JournalData.Line l = filtered.get(selected);
            addRenderableWidget(new ThemedButton(x, panelY + panelH - 28, 90, 20,
                    Component.translatable("questline.gui.back"), () -> { selected = -1; rebuild(); }));
            String qid = getQuestId(l);
            // Bouton Abandonner (visible uniquement pour les quetes en cours, pas terminees).
            if (l.state() != 2 && qid != null && !qid.isEmpty()) {
                addRenderableWidget(new ThemedButton(x + 100, panelY + panelH - 28, 100, 20,
                        Component.translatable("questline.gui.abandon"), () -> {
                    // The abandon request carries the quest id to the server, and the screen
                    // closes at once instead of waiting for an updated journal.
                    PacketDistributor.sendToServer(new Payloads.DialogAction(qid, "abandon"));
                    onClose();
                }).accent(GuiTheme.RED));
            }
            // Returning here keeps the tab, admin and paging buttons out of the details view.
            return;
        }

        // ----- Vue liste -----
        // Tabs En cours / Terminees / Toutes
        int tabY = panelY + 26;
        // Three equal tabs with two 4 px gaps fill innerW, so each is (innerW - 8) / 3 wide.
        int tabW = (innerW - 8) / 3;
        // Each tab switch resets page and selection, because the old page number and index belong
        // to the previous filtered list.
        addRenderableWidget(new ThemedButton(x, tabY, tabW, 18,
                Component.translatable("questline.gui.tab_active"),
                () -> { tab = 0; page = 0; selected = -1; rebuild(); })
                .selected(tab == 0));
        addRenderableWidget(new ThemedButton(x + tabW + 4, tabY, tabW, 18,
                Component.translatable("questline.gui.tab_done"),
                () -> { tab = 1; page = 0; selected = -1; rebuild(); })
                .selected(tab == 1));
        addRenderableWidget(new ThemedButton(x + (tabW + 4) * 2, tabY, tabW, 18,
                Component.translatable("questline.gui.tab_all"),
                () -> { tab = 2; page = 0; selected = -1; rebuild(); })
                .selected(tab == 2));

        // Clean journal admin button
        boolean admin = minecraft != null && minecraft.player != null
                && minecraft.player.hasPermissions(2);
        // Shown only to players with permission level 2 or higher; the clear request carries no
        // data.
        if (admin) {
            addRenderableWidget(new ThemedButton(panelX + panelW - 94 - 130, panelY + panelH - 28, 124, 20,
                    Component.translatable("questline.gui.clean_admin"),
                    () -> PacketDistributor.sendToServer(new Payloads.ClearJournal()))
                    .accent(GuiTheme.GOLD));
        }

        // Ceiling division with at least one page, e.g. 11 lines at 5 per page gives (11 + 4) / 5
        // = 3 pages.
        int pages = Math.max(1, (filtered.size() + rowsPerPage - 1) / rowsPerPage);
        // This clamp bounds the forward button, whose action increments page with no check, and it
        // corrects the page after a resize lowers rowsPerPage.
        if (page >= pages) page = pages - 1;
        if (pages > 1) {
            addRenderableWidget(new ThemedButton(x, panelY + panelH - 28, 24, 20, Component.literal("◀"), () -> {
                if (page > 0) { page--; rebuild(); }
            }));
            addRenderableWidget(new ThemedButton(x + 28, panelY + panelH - 28, 24, 20, Component.literal("▶"), () -> {
                page++; rebuild();
            }));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clic direct sur une ligne pour ouvrir les details.
        if (selected < 0) {
            // Rows are painted, not widgets, so clicks on them are caught here before super passes
            // the event to the buttons.
            int x = panelX + 14;
            int innerW = panelW - 28;
            List<JournalData.Line> filtered = getFiltered();
            int startIdx = page * rowsPerPage;
            int endIdx = Math.min(filtered.size(), startIdx + rowsPerPage);
            for (int i = startIdx; i < endIdx; i++) {
                // Same geometry as in render: row k of the page starts at listTop + k * 38 and is
                // 34 px tall across innerW.
                int y = listTop + (i - startIdx) * ROW_H;
                if (mouseX >= x && mouseX <= x + innerW && mouseY >= y && mouseY <= y + ROW_H - 4) {
                    // Stores the absolute filtered index, not the row on the page, so render and
                    // init find the same line.
                    selected = i;
                    rebuild();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Widgets are rebuilt from scratch because the set of buttons depends on tab, page, selection
     * and permission.
     */
    private void rebuild() {
        clearWidgets();
        init();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling down (negative scrollY) moves forward a page and scrolling up moves back, each
        // only within range; otherwise the event goes to super.
        int pages = Math.max(1, (getFiltered().size() + rowsPerPage - 1) / rowsPerPage);
        if (scrollY < 0 && page < pages - 1) { page++; rebuild(); return true; }
        if (scrollY > 0 && page > 0) { page--; rebuild(); return true; }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Left empty because render draws its own overlay first through GuiTheme.overlay.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) { /* overlay dans render */ }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.overlay(g, width, height);
        GuiTheme.panel(g, panelX, panelY, panelW, panelH);

        List<JournalData.Line> filtered = getFiltered();
        if (selected >= 0 && selected < filtered.size()) {
            JournalData.Line l = filtered.get(selected);
            GuiTheme.header(g, font, panelX, panelY, panelW, Component.literal(l.name()).withStyle(ChatFormatting.GOLD));
            // Subtitle by state: 1 asks the player to turn in; 2 shows done with a repeat count
            // only above 1, e.g. x3; any other state shows current and goal.
            String sub = switch (l.state()) {
                case 1 -> I18n.get("questline.status.to_turn_in");
                case 2 -> I18n.get("questline.status.done") + (l.timesDone() > 1 ? " x" + l.timesDone() : "");
                default -> I18n.get("questline.status.in_progress_n", l.current(), l.goal());
            };
            int subCol = switch (l.state()) { case 1 -> GuiTheme.GOLD; case 2 -> GuiTheme.GREEN; default -> GuiTheme.ACCENT; };
            g.drawString(font, Component.literal(sub), panelX + 16, panelY + 34, subCol, false);
            g.drawString(font, Component.translatable("questline.gui.objectives").withStyle(ChatFormatting.GOLD),
                    panelX + 16, panelY + 50, GuiTheme.GOLD, false);
            int oy = panelY + 64;
            int avail = panelW - 32;
            // The objective is split on newlines and blank segments are skipped; each line is
            // colorized, clipped to the panel width and drawn 12 px below the one before.
            for (String seg : l.objective().split("\\n")) {
                if (seg.isBlank()) continue;
                String fit = clip(font, colorize(seg), avail);
                g.drawString(font, Component.literal(fit), panelX + 20, oy, GuiTheme.TEXT, false);
                oy += 12;
            }
            // super.render draws the back and abandon buttons on top of the details text.
            super.render(g, mx, my, pt);
            return;
        }

        GuiTheme.header(g, font, panelX, panelY, panelW, Component.translatable("questline.gui.journal_title").withStyle(ChatFormatting.GOLD));

        int x = panelX + 14;
        int innerW = panelW - 28;
        int startIdx = page * rowsPerPage;
        int endIdx = Math.min(filtered.size(), startIdx + rowsPerPage);
        for (int i = startIdx; i < endIdx; i++) {
            JournalData.Line l = filtered.get(i);
            int y = listTop + (i - startIdx) * ROW_H;
            // Same box as the click test, so the hover highlight matches the clickable area.
            boolean hover = mx >= x && mx <= x + innerW && my >= y && my <= y + ROW_H - 4;
            // Odd filtered indexes get the alternate row shade.
            GuiTheme.row(g, x, y, innerW, ROW_H - 4, hover, (i % 2) == 1);
            int accent = switch (l.state()) {
                case 1 -> GuiTheme.GOLD;
                case 2 -> GuiTheme.GREEN;
                default -> GuiTheme.ACCENT;
            };
            // puce d'etat
            g.fill(x + 6, y + 6, x + 12, y + 12, accent);
            g.drawString(font, l.name(), x + 18, y + 5, GuiTheme.TEXT, false);
            // In the list the multi-line objective is joined with middle dots into one line,
            // clipped to leave 104 px on the right for the status text and the bar.
            String obj = clip(font, colorize(l.objective().replace("\n", " · ")), innerW - 18 - 104);
            g.drawString(font, Component.literal(obj), x + 18, y + 5 + 11, GuiTheme.TEXT_DIM, false);
            String stat = switch (l.state()) {
                case 1 -> I18n.get("questline.status.to_turn_in");
                case 2 -> I18n.get("questline.status.done") + (l.timesDone() > 1 ? " x" + l.timesDone() : "");
                default -> l.current() + " / " + l.goal();
            };
            // Status text is right-aligned 8 px from the row edge in the state colour.
            g.drawString(font, stat, x + innerW - font.width(stat) - 8, y + 5, accent, false);
            // mini barre de progression pour les quetes en cours
            if (l.state() != 2 && l.goal() > 0) {
                int bx = x + innerW - 100;
                int by = y + 18;
                int bw = 92;
                g.fill(bx, by, bx + bw, by + 5, 0xFF11111A);
                // The fill is capped at the full 92 px bar, e.g. 3 of 10 gives (int)(92 * 0.3) =
                // 27 px and 12 of 10 gives 92.
                int fill = (int)(bw * Math.min(1.0, (double) l.current() / l.goal()));
                g.fill(bx, by, bx + fill, by + 5, accent);
            }
        }

        if (filtered.isEmpty()) {
            // The empty message depends on the tab, and the hint to talk to someone is left out on
            // the completed tab.
            String emptyKey = tab == 0 ? "questline.gui.no_active_quests"
                    : tab == 1 ? "questline.gui.no_completed_quests"
                    : "questline.gui.no_quests";
            g.drawCenteredString(font, Component.translatable(emptyKey).withStyle(ChatFormatting.GRAY),
                    panelX + panelW / 2, panelY + panelH / 2 - 8, GuiTheme.TEXT_DIM);
            if (tab != 1) {
                g.drawCenteredString(font, Component.translatable("questline.gui.talk_to_start").withStyle(ChatFormatting.DARK_GRAY),
                        panelX + panelW / 2, panelY + panelH / 2 + 4, GuiTheme.TEXT_DIM);
            }
        } else {
            int pages = Math.max(1, (filtered.size() + rowsPerPage - 1) / rowsPerPage);
            // The page number is shown 1-based next to the total.
            g.drawString(font, Component.translatable("questline.gui.page", page + 1, pages).withStyle(ChatFormatting.GRAY),
                    panelX + 140, panelY + panelH - 22, GuiTheme.TEXT_DIM, false);
        }
        super.render(g, mx, my, pt);
    }

    /** Remplace les codes &X par le " section sign " attendu par le rendu Minecraft. */
    private static String colorize(String s) {
        // Text first goes through I18nNames.resolve; a null result gives an empty string, and text
        // with no '&' is returned as it is.
        s = I18nNames.resolve(s);
        if (s == null) return "";
        if (s.indexOf('&') < 0) return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // && becomes a literal &, and & followed by a code character becomes § plus the
            // lower-cased code, e.g. &Ahi becomes §ahi; a trailing & or an & before any other
            // character is kept unchanged.
            if (c == '&' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                if (n == '&') { out.append('&'); i++; continue; }
                if ("0123456789abcdefklmnor".indexOf(Character.toLowerCase(n)) >= 0) {
                    out.append('\u00A7').append(Character.toLowerCase(n));
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Returning false keeps the game running while the journal is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /** Tronque une String colorée au maxWidth en preservant les codes § et ajoutant "…". */
    private String clip(Font f, String s, int maxWidth) {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (f.width(s) <= maxWidth) return s;
        String ellipsis = "…";
        int w = f.width(ellipsis);
        StringBuilder out = new StringBuilder();
        int acc = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A § and the character after it are copied without counting their width, so
            // formatting codes survive the cut.
            if (c == '§' && i + 1 < s.length()) {
                out.append(c).append(s.charAt(i + 1));
                i++;
                continue;
            }
            int cw = f.width(String.valueOf(c));
            // Widths are summed character by character with room kept for the ellipsis, and the
            // first character that would overflow ends the copy, e.g. with maxWidth 60 and an
            // ellipsis 6 px wide, characters are taken while their total stays within 54.
            if (acc + cw + w > maxWidth) break;
            out.append(c);
            acc += cw;
        }
        out.append(ellipsis);
        return out.toString();
    }
}
