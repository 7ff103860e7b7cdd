/*
 * Lets the user choose an entity type for the parent quest editor. The constructor collects every
 * registered entity type outside the MISC category as an id and display name, sorted by name
 * ignoring case. The search box narrows that list into filtered, which render, scroll and click
 * all read, starting from scrollRow as the first visible row. Clicking a row passes its id to the
 * parent through setTargetMob and switches back to it, while Cancel goes back without a choice.
 */
package com.obrizo.questline.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Picker de mob. resout via BuiltInRegistries.ENTITY_TYPE. */
public class MobPickerScreen extends BaseScreen {

    private final QuestEditScreen parent;
    private EditBox search;

    /**
     * id is the registry key as text and name is the display name used for sorting and matching.
     */
    private record Mob(String id, String name) {}

    private final List<Mob> all = new ArrayList<>();
    private List<Mob> filtered = new ArrayList<>();
    private int listTop;
    /**
     * rowsPerPage is set in initContent from the panel height.
     */
    private int rowH = 14, rowsPerPage;
    /**
     * Index in filtered of the first visible row.
     */
    private int scrollRow = 0;

    public MobPickerScreen(QuestEditScreen parent) {
        super(Component.translatable("questline.gui.choose_mob"), 360, 300);
        this.parent = parent;
        // Exclut la categorie MISC.
        for (EntityType<?> et : BuiltInRegistries.ENTITY_TYPE) {
            if (et.getCategory() == MobCategory.MISC) continue;
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(et);
            // Entity types without a registry key are skipped.
            if (key == null) continue;
            all.add(new Mob(key.toString(), et.getDescription().getString()));
        }
        all.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
    }

    @Override protected void initContent() {
        int x = panelX + 14; int w = panelW - 28;
        search = new EditBox(font, x, panelY + 30, w - 90, 16, Component.translatable("questline.gui.search"));
        search.setHint(Component.translatable("questline.gui.search_mob").withStyle(ChatFormatting.DARK_GRAY));
        // Each edit filters again and jumps back to the top, so scrollRow cannot point past the
        // shorter list.
        search.setResponder(s -> { applyFilter(s); scrollRow = 0; });
        addRenderableWidget(search);
        addRenderableWidget(new ThemedButton(x + w - 84, panelY + 28, 84, 18,
                Component.translatable("questline.gui.cancel"), () -> minecraft.setScreen(parent)));

        listTop = panelY + 54;
        // Rows fit between listTop and 16 px above the panel bottom, with at least one row.
        rowsPerPage = Math.max(1, (panelY + panelH - 16 - listTop) / rowH);
        // Fills the list on first setup, while filtered is still empty; otherwise the current
        // filtered list is kept.
        if (filtered.isEmpty()) applyFilter("");
    }

    private void applyFilter(String q) {
        String qn = q == null ? "" : q.trim().toLowerCase();
        filtered = new ArrayList<>();
        for (var m : all) {
            // An empty query matches everything; otherwise the lower-cased query must appear in
            // the lower-cased name or id.
            if (!qn.isEmpty() && !m.name().toLowerCase().contains(qn) && !m.id().toLowerCase().contains(qn)) continue;
            filtered.add(m);
        }
    }

    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling up (positive sy) lowers scrollRow, clamped to 0 through size - rowsPerPage,
        // e.g. 100 mobs with 16 rows stops at 82; the event is always consumed.
        scrollRow = (int) Math.max(0, Math.min(Math.max(0, filtered.size() - rowsPerPage), scrollRow - sy));
        return true;
    }

    @Override public boolean mouseClicked(double mx, double my, int btn) {
        int x = panelX + 14; int w = panelW - 28;
        for (int r = 0; r < rowsPerPage; r++) {
            int idx = scrollRow + r;
            if (idx >= filtered.size()) break;
            int ry = listTop + r * rowH;
            // Same row boxes as in renderContent, so a click selects the row shown under the
            // cursor.
            if (mx >= x && mx < x + w && my >= ry && my < ry + rowH) {
                parent.setTargetMob(filtered.get(idx).id());
                minecraft.setScreen(parent);
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        int x = panelX + 14; int w = panelW - 28;
        for (int r = 0; r < rowsPerPage; r++) {
            int idx = scrollRow + r;
            if (idx >= filtered.size()) break;
            int ry = listTop + r * rowH;
            boolean hover = mx >= x && mx < x + w && my >= ry && my < ry + rowH;
            g.fill(x, ry, x + w, ry + rowH - 1, hover ? GuiTheme.ROW_HOVER : (idx % 2 == 0 ? GuiTheme.ROW : GuiTheme.ROW_ALT));
            var m = filtered.get(idx);
            g.drawString(font, m.name(), x + 4, ry + 3, GuiTheme.TEXT, false);
            // The id is right-aligned with the minecraft: namespace removed; other namespaces stay
            // visible.
            g.drawString(font, m.id().replace("minecraft:", ""),
                    x + w - font.width(m.id().replace("minecraft:", "")) - 4, ry + 3, GuiTheme.TEXT_DIM, false);
        }
        // Footer shows how many entries match the current search.
        g.drawString(font, Component.literal("" + filtered.size() + " mob(s)  •  ↕ molette").withStyle(ChatFormatting.GRAY),
                x, panelY + panelH - 12, GuiTheme.TEXT_DIM, false);
    }
}
