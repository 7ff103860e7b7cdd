/*
 * Shows one NPC's quests as a paged list of buttons, built from a JSON string handed to the
 * constructor. The constructor parses that string once into the NPC name, its colour and an
 * ordered list of entries. On each layout pass, initContent works out how many rows fit, keeps the
 * current page in range and adds one button per visible entry. A button click sends
 * OpenQuestFromNpc with the NPC UUID and that quest id to the server. The scroll wheel and the two
 * arrow buttons change the shared page field and then call rebuild, while renderContent draws the
 * header and the empty-list message.
 */
package com.obrizo.questline.client.gui;

import com.obrizo.questline.network.Payloads;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Boîte de dialogue PNJ : liste des quêtes disponibles avec état (disponible / en cours / terminé). */
public class QuestMenuScreen extends BaseScreen {

    private final UUID npcUuid;
    private final List<Entry> entries = new ArrayList<>();
    private String npcName = "PNJ";
    private String npcColor = "white";
    /**
     * Only 1 and 2 have their own icon and accent colour; 0 and any other value fall through to
     * the "available" look in stateIcon and accentFor.
     */
    private record Entry(String id, String name, int state) {} // state: 0 dispo, 1 en cours, 2 terminé

    /** Hauteur d'une ligne ; le nombre de lignes par page dépend de la taille du panneau. */
    private static final int ROW_H = 26;
    private int listTop;
    private int rowsPerPage = 6;
    private int page = 0;

    public QuestMenuScreen(UUID npcUuid, String json) {
        super(Component.translatable("questline.gui.available_quests"), 360, 280);
        this.npcUuid = npcUuid;
        parse(json);
    }

    private void parse(String json) {
        try {
            // Any exception is swallowed and the screen opens anyway. Causes include malformed
            // JSON, a missing entries array (the null array throws on iteration) or an entry
            // without id or name. Entries added before the failure are kept, so the list can be
            // partial. The name and colour stay at their defaults if the failure comes first.
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            npcName = o.has("npcName") ? o.get("npcName").getAsString() : "PNJ";
            npcColor = o.has("npcColor") ? o.get("npcColor").getAsString() : "white";
            for (JsonElement e : o.getAsJsonArray("entries")) {
                JsonObject entryJson = e.getAsJsonObject();
                entries.add(new Entry(entryJson.get("id").getAsString(), entryJson.get("name").getAsString(),
                        entryJson.has("state") ? entryJson.get("state").getAsInt() : 0));
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void initContent() {
        int x = panelX + 14;
        listTop = panelY + 50;
        // The usable height runs from listTop to 16 px above the panel bottom and is divided by
        // ROW_H, with a floor of 2 rows. For example, with panelH 280 the list starts 50 px down,
        // so (280 - 16 - 50) / 26 = 214 / 26 = 8 rows.
        rowsPerPage = Math.max(2, (panelY + panelH - 16 - listTop) / ROW_H);
        addRenderableWidget(new ThemedButton(panelX + panelW - 14 - 20, panelY + 28, 20, 20,
                Component.literal("✖"), this::onClose).accent(GuiTheme.RED));
        // This is a ceiling division with at least one page, so an empty list still has page 0.
        // For example, 17 entries at 8 rows give (17 + 7) / 8 = 3 pages.
        int pages = Math.max(1, (entries.size() + rowsPerPage - 1) / rowsPerPage);
        // Pulls the page back when the list has fewer pages than the stored index, for example
        // after rowsPerPage grew.
        if (page >= pages) page = pages - 1;
        int from = page * rowsPerPage, to = Math.min(entries.size(), from + rowsPerPage);
        for (int i = from; i < to; i++) {
            Entry en = entries.get(i);
            // The row index is relative to the page start, and the 2 px offset centres the 22 px
            // button inside the 26 px row.
            int y = listTop + (i - from) * ROW_H + 2;
            String label = stateIcon(en.state()) + " " + en.name();
            addRenderableWidget(new ThemedButton(x, y, panelW - 28, 22, Component.literal(label),
                    () -> PacketDistributor.sendToServer(new Payloads.OpenQuestFromNpc(npcUuid, en.id())))
                    .accent(accentFor(en.state())));
        }
        if (pages > 1) {
            addRenderableWidget(new ThemedButton(x, panelY + panelH - 26, 24, 18, Component.literal("◀"),
                    () -> { if (page > 0) { page--; rebuild(); } }));
            addRenderableWidget(new ThemedButton(x + 28, panelY + panelH - 26, 24, 18, Component.literal("▶"),
                    () -> { page++; rebuild(); }));
        }
    }

    private static String stateIcon(int s) {
        return s == 1 ? "▷" : (s == 2 ? "★" : "✦");
    }

    private static int accentFor(int s) {
        return s == 1 ? GuiTheme.ACCENT : (s == 2 ? GuiTheme.GOLD : GuiTheme.GREEN);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Uses the same page count formula as initContent. A negative vertical scroll moves to the
        // next page and a positive one to the previous page, and both stop at the ends, where the
        // event is passed to the parent.
        int pages = Math.max(1, (entries.size() + rowsPerPage - 1) / rowsPerPage);
        if (sy < 0 && page < pages - 1) { page++; rebuild(); return true; }
        if (sy > 0 && page > 0) { page--; rebuild(); return true; }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        // OR-ing in 0xFF000000 forces the alpha byte to full, so the name is drawn opaque whatever
        // colorOf returns in the top byte.
        int color = GuiTheme.colorOf(npcColor) | 0xFF000000;
        g.drawString(font, Component.literal(npcName), panelX + 14, panelY + 30, color, false);
        g.drawString(font, Component.translatable("questline.gui.choose_quest").withStyle(ChatFormatting.GRAY),
                panelX + 14, panelY + 40, GuiTheme.TEXT_DIM, false);
        // Only the empty-list hint is drawn here; the rows themselves are the buttons added in
        // initContent.
        if (entries.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("questline.gui.no_available_quest").withStyle(ChatFormatting.GRAY),
                    panelX + panelW / 2, panelY + panelH / 2, GuiTheme.TEXT_DIM);
        }
    }
}
