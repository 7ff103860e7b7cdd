/*
 * Builds one ItemStack per registered item except air, narrows that list by a lowercase substring
 * match on hover name or registry id, and hands the clicked item's registry id back to the parent
 * edit screen before returning to it. The full list is built once in the constructor. initContent
 * lays out the search box, cancel button and grid geometry, and each search edit refilters and
 * resets scrolling. Scrolling, clicking and rendering share scrollRow, cols and cellsPerPage to
 * map grid cells to indices in filtered, so all three must use the same cell layout.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Searchable grid of every registered item, filtered by display name or
 * registry id. The picked item is either added as a reward or set as the
 * target item on the parent {@link QuestEditScreen}, depending on the mode.
 */
public class ItemPickerScreen extends BaseScreen {

    private final QuestEditScreen parent;
    /**
     * Only the exact value "reward" adds a reward item; any other value sets the target item
     * instead.
     */
    private final String mode;
    private EditBox search;
    private final List<ItemStack> all = new ArrayList<>();
    private List<ItemStack> filtered = new ArrayList<>();
    /**
     * cols, rows and cellsPerPage are derived from the panel size in initContent; scrollRow counts
     * whole grid rows, not items.
     */
    private int gridTop, cols, rows, cellsPerPage, scrollRow = 0;
    private static final int CELL = 20;

    public ItemPickerScreen(QuestEditScreen parent, String mode) {
        super(Component.literal(mode.equals("reward") ? "Ajouter une récompense" : "Choisir un item"), 360, 300);
        this.parent = parent;
        this.mode = mode;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            all.add(new ItemStack(item));
        }
    }

    @Override
    protected void initContent() {
        int px = panelX + 14;
        int contentW = panelW - 28;
        // The query typed before a re-init is put back, so it matches the kept filtered list.
        String query = (search == null) ? "" : search.getValue();
        search = new EditBox(this.font, px, panelY + 30, contentW - 90, 16,
                Component.translatable("questline.gui.search"));
        search.setHint(Component.translatable("questline.gui.search_item").withStyle(ChatFormatting.DARK_GRAY));
        search.setValue(query);
        search.setResponder(s -> { applyFilter(s); scrollRow = 0; });
        addRenderableWidget(search);

        addRenderableWidget(new ThemedButton(px + contentW - 84, panelY + 28, 84, 18,
                Component.translatable("questline.gui.cancel"), () -> minecraft.setScreen(parent)));

        gridTop = panelY + 54;
        // Both counts are kept at least 1, so cols is never zero as a divisor below; for example,
        // a contentW of 332 gives 332 / 20 = 16 columns.
        cols = Math.max(1, contentW / CELL);
        rows = Math.max(1, (panelY + panelH - 14 - gridTop) / CELL);
        cellsPerPage = cols * rows;
        // On the first init the list is empty, so it is filled with every item.
        if (filtered.isEmpty()) applyFilter("");
    }

    private void applyFilter(String query) {
        // An empty or blank query keeps every item; otherwise an item matches when the query
        // appears anywhere in its lowercased hover name or registry id.
        String q = (query == null) ? "" : query.trim().toLowerCase();
        filtered = new ArrayList<>();
        for (ItemStack stack : all) {
            if (q.isEmpty()) {
                filtered.add(stack);
                continue;
            }
            String name = stack.getHoverName().getString().toLowerCase();
            ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String id = (rl == null) ? "" : rl.toString().toLowerCase();
            if (name.contains(q) || id.contains(q)) filtered.add(stack);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The total row count is rounded up, then the visible rows are subtracted. For example,
        // 300 items in 16 columns make 19 rows, so with 11 rows visible the scroll stops at row 8.
        int max = Math.max(0, (filtered.size() + cols - 1) / cols - rows);
        // A positive dy moves toward the top, and the result is clamped to the range 0..max.
        scrollRow = (int) Math.max(0, Math.min(max, scrollRow - dy));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        int px = panelX + 14;
        int startIdx = scrollRow * cols;
        // Uses the same cell positions as renderContent, so a click hits exactly the cell drawn
        // under the cursor.
        for (int i = 0; i < cellsPerPage; i++) {
            int idx = startIdx + i;
            if (idx >= filtered.size()) break;
            int col = i % cols, row = i / cols;
            int cx = px + col * CELL, cy = gridTop + row * CELL;
            if (mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL) {
                ItemStack stack = filtered.get(idx);
                ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (rl != null) {
                    if (mode.equals("reward")) parent.addRewardItem(rl.toString());
                    else parent.setTargetItem(rl.toString());
                    minecraft.setScreen(parent);
                }
                // The click is consumed even when the item has no registry key, in which case the
                // screen stays open.
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int px = panelX + 14;
        int startIdx = scrollRow * cols;
        ItemStack hovered = null;
        for (int i = 0; i < cellsPerPage; i++) {
            int idx = startIdx + i;
            if (idx >= filtered.size()) break;
            int col = i % cols, row = i / cols;
            int cx = px + col * CELL, cy = gridTop + row * CELL;
            boolean over = mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL;
            // The fill stops one pixel short of the cell size, which leaves a one-pixel gap
            // between cells.
            g.fill(cx, cy, cx + CELL - 1, cy + CELL - 1,
                    over ? GuiTheme.ROW_HOVER : GuiTheme.ROW);
            ItemStack stack = filtered.get(idx);
            g.renderItem(stack, cx + 2, cy + 2);
            if (over) hovered = stack;
        }

        g.drawString(font,
                Component.literal(filtered.size() + " item(s)").withStyle(ChatFormatting.GRAY),
                px, panelY + panelH - 12, GuiTheme.TEXT_DIM, false);

        // The tooltip is drawn after the grid and the count line, so it appears on top of them.
        if (hovered != null) g.renderTooltip(font, hovered, mouseX, mouseY);
    }
}
